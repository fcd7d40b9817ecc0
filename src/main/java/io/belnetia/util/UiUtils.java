/*
 * Static UI helpers for activities: converting dp to pixels, hiding the soft keyboard, switching
 * the system bars between immersive and normal, showing a short snackbar and setting orientation.
 * setScreenMode ties several of these together. Landscape hides the system UI, portrait restores
 * it, and the orientation request follows in either case.
 */
package io.belnetia.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.crypto.XorDecoder;

public class UiUtils {

    public static int dpToPx(Context c, int dp) {
        Resources r = c.getResources();
        // Adding 0.5 before the int cast rounds to the nearest pixel; 3 dp at density 1.5 is 4.5,
        // which becomes 5.
        return (int) (TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()) + 0.5f);
    }

    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(
                XorDecoder.decode(new byte[]{},
                        ""));
        // Nothing is done when the input method manager is missing or not active.
        if (imm == null || !imm.isActive()) {
            return;
        }

        // Hiding needs the window token of the focused view, so with no focus there is nothing to
        // hide.
        View view = activity.getCurrentFocus();
        if (view == null) {
            return;
        }

        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void hideSystemUi(Activity activity) {
        int uiFlags;
        // Below Jelly Bean only low profile and hidden navigation are applied. From Jelly Bean on,
        // fullscreen and stable layout flags are added. From KitKat on, the sticky immersive flags
        // are added too, so bars swiped into view hide again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            uiFlags = View.SYSTEM_UI_FLAG_LOW_PROFILE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                uiFlags |= View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            }
        } else {
            uiFlags = View.SYSTEM_UI_FLAG_LOW_PROFILE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }

        View decorView = activity.getWindow().getDecorView();
        if (decorView != null) {
            decorView.setSystemUiVisibility(uiFlags);
        }
    }

    public static void showSystemUi(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        if (decorView != null) {
            // Zero clears every flag that hideSystemUi set.
            decorView.setSystemUiVisibility(0);
        }
    }

    public static void showSnackbar(@NonNull Activity activity,
            @StringRes int messageResId) {
        View contentView = activity.findViewById(android.R.id.content);
        // Without a content view the snackbar has nothing to anchor to, so an error is logged with
        // a NullPointerException and nothing is shown.
        if (contentView == null) {
            Log.e(
                    XorDecoder.decode(new byte[]{},
                            ""),
                    XorDecoder.decode(new byte[]{},
                            ""),
                    new NullPointerException(XorDecoder.decode(new byte[]{},
                            "")));
            return;
        }
        Snackbar.make(contentView, messageResId, Snackbar.LENGTH_SHORT)
                .show();
    }

    public static void setScreenMode(Activity activity, int mode) {
        if (activity == null) {
            return;
        }

        // Only the landscape and portrait constants change the system UI; other modes just set the
        // orientation.
        if (mode == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            hideSystemUi(activity);
        } else if (mode == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            showSystemUi(activity);
        }

        // Applied after any system UI change, for every mode value.
        activity.setRequestedOrientation(mode);
    }
}
