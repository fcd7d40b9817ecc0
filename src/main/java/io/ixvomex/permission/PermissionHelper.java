/*
 * Routes runtime permission and screen-capture requests through RequestPermissionActivity and
 * returns the results to callers through callbacks. requestPermissions answers at once when
 * nothing needs asking. Otherwise it stores the callback in one static slot and starts the
 * activity, which reports back through onPermissionsResult. Capture results arrive through
 * onProjectionResult, which turns the returned intent into a MediaProjection for each reachable
 * callback.
 */
package io.ixvomex.permission;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Results from RequestPermissionActivity land in static state. The pending permission callback is
 * held until its result arrives; projection callbacks are held weakly, so a collected one simply
 * gets no result.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class PermissionHelper {

    /**
     * Held weakly; when it is unset or collected, onProjectionResult notifies no projection
     * callbacks.
     */
    private static WeakReference<Context> context;
    private static Intent projectionIntent;

    public interface PermissionCallback {
        void onPermissionResult(String permissions[], int[] grantResults);
    }

    public interface ProjectionCallback {
        void onDenied();

        void onGranted(MediaProjection mediaProjection);

        void onError(String error);
    }

    /**
     * Only one request waits at a time: a second request made before the first result replaces
     * this callback, and the first caller then gets nothing.
     */
    private static PermissionCallback pendingCallback;
    private static List<WeakReference<ProjectionCallback>> callbacks = new ArrayList<>();

    public static void requestPermissions(
            Context context,
            String[] permissions,
            PermissionCallback callback) {
        // A null or empty permission list returns without calling the callback at all.
        if (permissions == null || permissions.length == 0) {
            return;
        }

        // Before Android M, permissions are granted at install, so every entry is reported granted
        // without checking.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (callback != null) {
                int[] grantResults = new int[permissions.length];
                for (int i = 0; i < grantResults.length; i++) {
                    grantResults[i] = PackageManager.PERMISSION_GRANTED;
                }
                callback.onPermissionResult(permissions, grantResults);
            }
            return;
        }

        boolean granted = true;
        int[] grantResults = new int[permissions.length];
        // The loop stops at the first missing permission: for [A, B, C] with B missing, granted
        // becomes false and the whole array, including A and C, is requested through the activity.
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(context, permissions[i])
                    != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                break;
            } else {
                grantResults[i] = PackageManager.PERMISSION_GRANTED;
            }
        }

        if (granted) {
            if (callback != null) {
                callback.onPermissionResult(permissions, grantResults);
            }
        } else {
            pendingCallback = callback;
            Intent intent = new Intent(context, RequestPermissionActivity.class);
            intent.putExtra("extra_permissions", permissions);
            // NEW_TASK lets the activity start from a Context that is not an Activity, such as an
            // application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * A null stored intent or a null projection is reported as denied; an exception from the
     * manager is reported only through onError, with its message.
     */
    private static void dispatchProjection(
            Context context,
            ProjectionCallback callback) {
        MediaProjection mediaProjection = null;
        if (projectionIntent != null) {
            try {
                MediaProjectionManager mediaProjectionManager =
                        (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                // Each callback gets its own copy of the stored intent; RESULT_OK is passed
                // because the activity hands over an intent only for a successful result and null
                // otherwise.
                mediaProjection = mediaProjectionManager.getMediaProjection(
                        Activity.RESULT_OK,
                        new Intent(projectionIntent));
            } catch (Exception e) {
                callback.onError(e.getMessage());
                return;
            }
        }

        if (mediaProjection != null) {
            callback.onGranted(mediaProjection);
        } else {
            callback.onDenied();
        }
    }

    public static synchronized void onProjectionResult(Intent intent) {
        projectionIntent = intent;
        Context context = PermissionHelper.context != null ? PermissionHelper.context.get() : null;
        if (context != null) {
            for (WeakReference<ProjectionCallback> callbackRef : callbacks) {
                ProjectionCallback callback = callbackRef.get();
                if (callback != null) {
                    dispatchProjection(context, callback);
                }
            }
        }
        // The list is cleared even when no context was available, so each registered callback
        // hears about at most one result.
        callbacks.clear();
    }

    public static void onPermissionsResult(String[] permissions, int[] grantResults) {
        if (pendingCallback != null) {
            PermissionCallback callback = pendingCallback;
            // Cleared before delivery so a later result cannot reach the same callback twice, while
            // a request made from the callback stays pending.
            pendingCallback = null;
            callback.onPermissionResult(permissions, grantResults);
        }
    }
}
