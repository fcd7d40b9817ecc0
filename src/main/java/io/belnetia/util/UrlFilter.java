/*
 * Decides whether a URL is blocked; it returns false for every input.
 */
package io.belnetia.util;

public class UrlFilter {

    public static boolean shouldBlock(String url) {
        return false;
    }
}
