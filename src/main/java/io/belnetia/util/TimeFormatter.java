/*
 * Formats counts and past dates as short strings. abbreviate scales a number by the largest
 * power-of-thousand key in unitMap that is not above it and attaches that unit's suffix, keeping
 * one decimal only for results below 10. timeAgo measures the gap from now back to a date and
 * picks a unit by range. timeAgoFromText first parses text with the shared dateFormat and then
 * calls timeAgo. Month and year counts assume 30-day months and 12-month years.
 */
package io.belnetia.util;

import android.text.format.DateUtils;

import app.crypto.XorDecoder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;
import java.util.regex.Pattern;

public class TimeFormatter {
    private static final String secondsSuffix = XorDecoder.decode(new byte[]{}, "");
    private static final String minutesSuffix = XorDecoder.decode(new byte[]{}, "");
    private static final String hoursSuffix = XorDecoder.decode(new byte[]{}, "");
    private static final String daysSuffix = XorDecoder.decode(new byte[]{}, "");
    private static final String monthsSuffix = XorDecoder.decode(new byte[]{}, "");
    private static final String yearsSuffix = XorDecoder.decode(new byte[]{}, "");
    private static final String yesterdayText = XorDecoder.decode(new byte[]{}, "");
    private static final Pattern unwantedPattern = Pattern.compile(XorDecoder.decode(new byte[]{}, ""));
    /**
     * Keys run from 10^3 to 10^18, each mapped to its suffix; floorEntry picks the largest key not
     * above the value.
     */
    private static final NavigableMap<Long, String> unitMap = new TreeMap<>();
    /**
     * Built once in the static block, using the default locale at class load.
     */
    static SimpleDateFormat dateFormat;

    static {
        unitMap.put(1_000L, XorDecoder.decode(new byte[]{}, ""));
        unitMap.put(1_000_000L, XorDecoder.decode(new byte[]{}, ""));
        unitMap.put(1_000_000_000L, XorDecoder.decode(new byte[]{}, ""));
        unitMap.put(1_000_000_000_000L, XorDecoder.decode(new byte[]{}, ""));
        unitMap.put(1_000_000_000_000_000L, XorDecoder.decode(new byte[]{}, ""));
        unitMap.put(1_000_000_000_000_000_000L, XorDecoder.decode(new byte[]{}, ""));
        dateFormat = new SimpleDateFormat(XorDecoder.decode(new byte[]{}, ""), Locale.getDefault());
    }

    public static String abbreviate(long value) {
        // Long.MIN_VALUE has no positive counterpart, so it is moved up by one before negation.
        if (value == Long.MIN_VALUE) return abbreviate(Long.MIN_VALUE + 1);
        if (value < 0) return XorDecoder.decode(new byte[]{}, "") + abbreviate(-value);
        if (value < 1000) return Long.toString(value);

        Map.Entry<Long, String> e = unitMap.floorEntry(value);
        Long divideBy = e.getKey();
        String suffix = e.getValue();

        // Example: 1,560 floors to key 1,000, so truncated is 1,560 / 100 = 15 and the result is
        // 1.5 plus the suffix. 15,600 gives 156, which is not below 100, so it prints as 15.
        long truncated = value / (divideBy / 10); // the number part of the output times 10
        // The decimal is kept only when the number part is below 10 and its tenths digit is not
        // zero, so 2,000 prints as 2 rather than 2.0.
        boolean hasDecimal = truncated < 100 && (truncated / 10d) != (truncated / 10);
        return hasDecimal ? (truncated / 10d) + suffix : (truncated / 10) + suffix;
    }

    public static final String sanitize(String source) {
        // Every match of the decoded pattern is replaced with the decoded replacement string.
        return unwantedPattern.matcher(source).replaceAll(XorDecoder.decode(new byte[]{}, ""));
    }

    private static long toDays(long millis) {
        return toHours(millis) / 24;
    }

    private static long toHours(long millis) {
        return toMinutes(millis) / 60;
    }

    private static long toMinutes(long millis) {
        return toSeconds(millis) / 60;
    }

    private static long toMonths(long millis) {
        return toDays(millis) / 30;
    }

    private static long toSeconds(long millis) {
        return millis / 1000;
    }

    private static long toYears(long millis) {
        return toMonths(millis) / 12;
    }

    public static String abbreviateWithSuffix(long value) {
        return abbreviate(value) + XorDecoder.decode(new byte[]{}, "");
    }

    public static String timeAgoFromText(String text) {
        String timeAgo = null;
        try {
            // A parse failure is logged, and null is returned.
            Date date = dateFormat.parse(text);
            timeAgo = timeAgo(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timeAgo;
    }

    public static String timeAgo(Date date) {
        // A date in the future gives a negative gap, which falls into the seconds branch and is
        // shown as 1.
        long time = (new Date()).getTime() - date.getTime();
        long amount;

        if (time < DateUtils.MINUTE_IN_MILLIS) {
            amount = toSeconds(time);
            // Counts that truncate to zero are shown as 1, so a 300 ms gap still reads as 1 plus
            // the seconds suffix.
            return amount <= 0 ? "1" + secondsSuffix : amount + secondsSuffix;
        } else if (time < 45 * DateUtils.MINUTE_IN_MILLIS) {
            amount = toMinutes(time);
            return amount <= 0 ? "1" + minutesSuffix : amount + minutesSuffix;
        } else if (time < DateUtils.DAY_IN_MILLIS) {
            // Gaps from 45 minutes up to a day are given in hours; 50 minutes gives toHours = 0,
            // which is shown as 1.
            amount = toHours(time);
            return amount <= 0 ? "1" + hoursSuffix : amount + hoursSuffix;
        } else if (time < 2 * DateUtils.DAY_IN_MILLIS) {
            // Any gap from one up to two days uses the fixed text.
            return yesterdayText;
        } else if (time < 30 * DateUtils.DAY_IN_MILLIS) {
            amount = toDays(time);
            return amount <= 0 ? "1" + daysSuffix : amount + daysSuffix;
        } else if (time < 336 * DateUtils.DAY_IN_MILLIS) {
            // Gaps from 30 up to 336 days are counted in 30-day months; 40 days gives 1.
            amount = toMonths(time);
            return amount <= 0 ? "1" + monthsSuffix : amount + monthsSuffix;
        } else {
            // From 336 days on, the count is in years; 336 days is 11 months, which divides to 0
            // years and is shown as 1.
            amount = toYears(time);
            return amount <= 0 ? "1" + yearsSuffix : amount + yearsSuffix;
        }
    }
}
