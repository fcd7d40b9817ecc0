/*
 * Static entry point for logging: getLogger returns the logger set through setLogger, or the
 * DefaultLogger otherwise. summarize shortens a url to its host so that log entries stay short.
 */
package com.fensadex;

import android.os.Bundle;
import android.text.TextUtils;

import okhttp3.HttpUrl;

import java.util.Iterator;
import java.util.Map;

public class Logs {

    static Logger defaultLogger = new DefaultLogger();
    private static Logger logger;

    public static void setLogger(Logger newLogger){
        logger = newLogger;
    }
    public static Logger getLogger(){
        // Passing null to setLogger brings back the default logger.
        return logger != null?logger:defaultLogger;
    }

    public static Bundle toBundle(Map<String,String> map){
        // Copies every entry as a string extra; a null map throws when entrySet is called on it.
        Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator();
        Bundle bundle = new Bundle();
        while(iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            bundle.putString(entry.getKey(),entry.getValue());
        }
        return bundle;
    }

    public static String truncate(String text,int maxLength) {
        // null stays null, and text no longer than maxLength is returned unchanged.
        return text != null && text.length() > maxLength?text.substring(0,maxLength):text;
    }

    public static String summarize(String url) {
        if(TextUtils.isEmpty(url)) {
            return "";
        } else {
            HttpUrl parsed = HttpUrl.parse(url);
            // HttpUrl.parse gives null for anything that is not an http or https URL; such input
            // keeps its first 100 characters instead, so a 150-character string becomes its first
            // 100.
            return parsed != null?parsed.host():truncate(url,100);
        }
    }
}
