// Stands in for the app's missing stats report to its own server (not known): it sends nothing.
package io.belnetia.analytics;

import android.content.Context;

import com.fensadex.VideoInfo;

public class StatReporter {

    /** Would tell the stats server which page a download was found on; there is no server here. */
    public static void sendCallbackReport(Context context, VideoInfo videoInfo) {
    }
}
