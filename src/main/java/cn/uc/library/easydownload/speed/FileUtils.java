/*
 * Static helpers shared by the download code: deleting files, checking and converting untyped maps
 * and collections, turning sizes, speeds, remaining time and progress into display strings, taking
 * a file name from a url, and making MD5-based task ids. The methods keep no state and can be
 * called from any thread.
 */
package cn.uc.library.easydownload.speed;

import java.io.File;
import java.lang.reflect.Array;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * File, collection, formatting and hashing helpers of the download engine and its screens.
 */
public final class FileUtils {

    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    /**
     * A null path deletes nothing.
     */
    public static boolean deleteFile(String path) {
        return path != null && new File(path).delete();
    }

    /**
     * True for a map whose keys and values are all of the given types.
     */
    public static boolean isMapOf(Object o, Class<?> keyType, Class<?> valueType) {
        if (!(o instanceof Map)) {
            return false;
        }
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) o).entrySet()) {
            // An empty map passes. A null key or value fails, because isInstance is false for
            // null.
            if (!keyType.isInstance(entry.getKey()) || !valueType.isInstance(entry.getValue())) {
                return false;
            }
        }
        return true;
    }

    /**
     * A collection or an array becomes a list; null or any other object gives an empty list.
     */
    public static <T> List<T> toList(Object o, Class<T> type) {
        List<T> list = new ArrayList<>();
        if (o instanceof Collection) {
            for (Object e : (Collection<?>) o) {
                // An element of the wrong type throws ClassCastException midway; null elements are
                // added as null.
                list.add(type.cast(e));
            }
        } else if (o != null && o.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(o); i++) {
                list.add(type.cast(Array.get(o, i)));
            }
        }
        return list;
    }

    public static String formatSize(long bytes) {
        double value = Math.max(bytes, 0);
        int unit = 0;
        // The value is divided by 1024 until it drops below 1024 or reaches TB. For example, 1536
        // becomes 1.5 and shows as 1.50KB, 500 shows as 500B, and a negative size shows as 0B.
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        return unit == 0 ? (long) value + UNITS[0] : String.format(Locale.US, "%.2f%s", value, UNITS[unit]);
    }

    public static String formatSpeed(long bytesPerSec) {
        return formatSize(bytesPerSec) + "/s";
    }

    /**
     * HH:MM:SS until {@code remaining} bytes are done at {@code speed} bytes per second;
     * "--:--:--" while the speed or the remaining size is unknown.
     */
    public static String formatTimeRemaining(long speed, long remaining) {
        if (speed <= 0 || remaining < 0) {
            return "--:--:--";
        }
        // Integer division drops part-seconds. With speed 1000 and remaining 7265000, this gives
        // 7265 s, shown as 02:01:05. Hours are not wrapped and can go past 99.
        long seconds = remaining / speed;
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    public static String formatRemainingTime(long speed, long remaining) {
        return formatTimeRemaining(speed, remaining);
    }

    /**
     * @param fraction 0 to 1
     */
    public static String formatPercent(double fraction) {
        // 0.4567 shows as 45.7%. Values outside 0 to 1 are formatted as they are, without
        // clamping.
        return String.format(Locale.US, "%.1f%%", fraction * 100);
    }

    public static String formatProgress(double fraction) {
        return formatPercent(fraction);
    }

    /**
     * The last path segment of a url, without query or fragment.
     */
    public static String getFileName(String url) {
        // For example, a url ending in /a/b.zip?x=1#y gives b.zip. A url ending in a slash gives
        // an empty name.
        String path = url.split("[?#]", 2)[0];
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * 32 hex digits of the MD5 of the text.
     */
    public static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
            // Signum 1 reads the digest as positive, and %032x keeps any leading zeros so the
            // result is always 32 characters long.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String makeTaskId(String text) {
        // The same text always yields the same task id.
        return hash(text);
    }
}
