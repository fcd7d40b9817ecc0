/*
 * Sends the app's logging to outside services by implementing Logger. The log method turns an
 * alternating key/value argument list into a map and records it as a Firebase Analytics event
 * named by logName. The exception methods forward to Crashlytics. The static onEvent sends events
 * through whatever Logger Logs.getLogger returns, rather than through a particular instance. The
 * static onResume and onPause hand page timing to Umeng's MobclickAgent, and callers must pair
 * them for each page.
 */
package io.belnetia.analytics;

import android.content.Context;
import android.support.annotation.Nullable;

import app.crypto.XorDecoder;
import com.crashlytics.android.Crashlytics;
import com.fensadex.Logger;
import com.fensadex.Logs;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsTracker implements Logger {

    /**
     * Each of these public constants is computed once, when the class is initialized, by passing a
     * byte array and a key to XorDecoder.decode; an exception thrown there would surface as an
     * ExceptionInInitializerError the first time the class is used.
     */
    public static final
    String encodedString01 = XorDecoder.decode( new byte[] {}, "");
    public static final
    String encodedString02 = XorDecoder.decode( new byte[] {}, "");
    public static final
    String encodedString03 = XorDecoder.decode( new byte[] {}, "");
    public static final
    String encodedString04 = XorDecoder.decode( new byte[] {}, "");
    public static final
    String encodedString05 = XorDecoder.decode( new byte[] {}, "");
    public static final
    String encodedString06 = XorDecoder.decode( new byte[] {}, "");
    public static final
    String encodedString07 = XorDecoder.decode( new byte[] {}, "");
    public static final
    String encodedString08 = XorDecoder.decode( new byte[] {}, "");
    public static final
    String encodedString09 = XorDecoder.decode( new byte[] {}, "");
    public static final
    String encodedString10 = XorDecoder.decode( new byte[] {}, "");
    public static final
    String encodedString11 = XorDecoder.decode( new byte[] {}, "");
    public static final
    String encodedString12 = XorDecoder.decode( new byte[] {}, "");
    public static final
    String encodedString13 = XorDecoder.decode( new byte[] {}, "");
    public static final
    String encodedString14 = XorDecoder.decode( new byte[] {}, "");
    public static final
    String encodedString15 = XorDecoder.decode( new byte[] {}, "");
    public static final
    String encodedString16 = XorDecoder.decode( new byte[] {}, "");
    public static final
    String encodedString17 = XorDecoder.decode( new byte[] {}, "");
    public static final
    String encodedString18 = XorDecoder.decode( new byte[] {}, "");
    public static final
    String encodedString19 = XorDecoder.decode( new byte[] {}, "");
    public static final
    String encodedString20 = XorDecoder.decode( new byte[] {}, "");
    public static final
    String encodedString21 = XorDecoder.decode( new byte[] {}, "");
    public static final
    String encodedString22 = XorDecoder.decode( new byte[] {}, "");
    public static final
    String encodedString23 = XorDecoder.decode( new byte[] {}, "");
    public static final
    String encodedString24 = XorDecoder.decode( new byte[] {}, "");
    public static final
    String encodedString25 = XorDecoder.decode( new byte[] {}, "");
    public static final
    String encodedString26 = XorDecoder.decode( new byte[] {}, "");
    public static final
    String encodedString27 = XorDecoder.decode( new byte[] {}, "");
    public static final
    String encodedString28 = XorDecoder.decode( new byte[] {}, "");
    public static final
    String encodedString29 = XorDecoder.decode( new byte[] {}, "");
    public static final
    String encodedString30 = XorDecoder.decode( new byte[] {}, "");
    public static final
    String encodedString31 = XorDecoder.decode( new byte[] {}, "");
    public static final
    String encodedString32 = XorDecoder.decode( new byte[] {}, "");
    public static final
    String encodedString33 = XorDecoder.decode( new byte[] {}, "");
    public static final
    String encodedString34 = XorDecoder.decode( new byte[] {}, "");
    public static final
    String encodedString35 = XorDecoder.decode( new byte[] {}, "");
    public static final
    String encodedString36 = XorDecoder.decode( new byte[] {}, "");
    public static final
    String encodedString37 = XorDecoder.decode( new byte[] {}, "");
    public static final
    String encodedString38 = XorDecoder.decode( new byte[] {}, "");
    public static final
    String encodedString39 = XorDecoder.decode( new byte[] {}, "");
    public static final
    String encodedString40 = XorDecoder.decode( new byte[] {}, "");
    public static final
    String encodedString41 = XorDecoder.decode( new byte[] {}, "");
    public static final
    String encodedString42 = XorDecoder.decode( new byte[] {}, "");
    public static final
    String encodedString43 = XorDecoder.decode( new byte[] {}, "");
    public static final
    String encodedString44 = XorDecoder.decode( new byte[] {}, "");
    public static final
    String encodedString45 = XorDecoder.decode( new byte[] {}, "");
    public static final
    String encodedString46 = XorDecoder.decode( new byte[] {}, "");
    public static final
    String encodedString47 = XorDecoder.decode( new byte[] {}, "");
    public static final
    String encodedString48 = XorDecoder.decode( new byte[] {}, "");
    public static final
    String encodedString49 = XorDecoder.decode( new byte[] {}, "");
    public static final
    String encodedString50 = XorDecoder.decode( new byte[] {}, "");
    public static final
    String encodedString51 = XorDecoder.decode( new byte[] {}, "");
    public static final
    String encodedString52 = XorDecoder.decode( new byte[] {}, "");
    public static final
    String encodedString53 = XorDecoder.decode( new byte[] {}, "");
    public static final
    String encodedString54 = XorDecoder.decode( new byte[] {}, "");
    public static final
    String encodedString55 = XorDecoder.decode( new byte[] {}, "");
    public static final
    String encodedString56 = XorDecoder.decode( new byte[] {}, "");
    public static final
    String encodedString57 = XorDecoder.decode( new byte[] {}, "");
    public static final
    String encodedString58 = XorDecoder.decode( new byte[] {}, "");

    /**
     * Held only so each log call can look up the FirebaseAnalytics instance; it is never checked
     * for null.
     */
    private Context appContext;

    public AnalyticsTracker(Context appContext) {
        this.appContext = appContext;
    }

    /**
     * Converts varargs laid out as key, value, key, value into a map. It returns null, not an
     * empty map, when params is null or has no elements, and log relies on that to choose between
     * its two branches.
     */
    @Nullable
    private static Map<String,String> toParamMap(String[] params) {

        if(params!=null && params.length>0)
        {
            // An odd count means a key has no value, so the whole call is rejected instead of
            // dropping the last key.
            if(params.length%2==1) {
                throw new IllegalArgumentException(XorDecoder.decode( new byte[] {}, ""));
            }

            Map<String,String> eventMap = new HashMap<>();

            // Steps by two so that i always indexes a key and i+1 its value; the odd-length check
            // above keeps i+1 in range.
            for(int i=0; i<params.length; i+=2) {
                String value = params[i+1];

                // A null value is stored as an empty string, so for example
                // {"screen","home","id",null} becomes {screen=home, id=""}.
                if (value==null) {
                    value = "";
                }

                // Values longer than 240 characters are cut to their first 240, so a 300-character
                // value keeps characters 0 to 239 and the rest is lost.
                if (value.length()>240){
                    value = value.substring(0,240);
                }

                // Keys are not checked, so a key repeated later in the array overwrites the
                // earlier value because HashMap.put replaces it.
                eventMap.put(
                    params[i],value);
            }

            return (eventMap);
        }

        return null;
    }

    /**
     * Does no checking itself; pairing and truncation happen only if the registered Logger is an
     * instance of this class. In that case an odd argument count throws from here back to the
     * caller.
     */
    public static void onEvent(String logName, String...params) {
        Logs.getLogger().log(logName, params);
    }

    /**
     * 页面开始,结合MobclickAgent.onPause使用，分析页面时长
     * */
    public static void onResume(Context context) {
        MobclickAgent.onResume(context);
    }

    /**
     * 结合MobclickAgent.onResume使用,分析页面的时长
     * */
    public static void onPause(Context context) {
        MobclickAgent.onPause(context);
    }

    @Override
    public void logExceptionFor(Throwable throwable, String key){
        // The key is sent as a plain log line before the exception, so it is recorded ahead of the
        // throwable for the same report.
        Crashlytics.log(key);
        Crashlytics.logException(throwable);
    }

    @Override
    public void logException(Throwable throwable){
        // Same as logExceptionFor but without any key, so nothing identifies which caller reported
        // it.
        Crashlytics.logException(throwable);
    }

    @Override
    public void log(String logName, String...params) {
        // Any IllegalArgumentException from an odd argument count escapes before Firebase is
        // called, so no event is logged.
        Map<String,String> eventMap = toParamMap(params);
        if(eventMap!=null) {
            // The map goes through Logs.toBundle because Firebase takes event parameters as an
            // Android Bundle.
            com.google.firebase.analytics.FirebaseAnalytics
                    .getInstance(appContext).logEvent(logName, Logs.toBundle(eventMap));
        }
        else {
            // With no parameters the event is still logged, under its name alone, by passing a
            // null Bundle.
            com.google.firebase.analytics.FirebaseAnalytics
                    .getInstance(appContext).logEvent(logName, null);
        }
    }
}
