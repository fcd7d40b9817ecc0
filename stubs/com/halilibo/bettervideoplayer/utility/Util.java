// Stand-in for BetterVideoPlayer's utility class (the library is not served): sets the activity's orientation.
package com.halilibo.bettervideoplayer.utility;

import android.app.Activity;

public class Util {
    public static void setOrientation(Activity activity, int orientation) {
        activity.setRequestedOrientation(orientation);
    }
}
