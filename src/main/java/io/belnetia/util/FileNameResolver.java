/*
 * Derives a download file name from a URL, a MIME type and a Content-Disposition header. A match
 * of the header pattern wins outright. Otherwise the name comes from the URI's last path segment,
 * or from its query and fragment, or from FileUtils.getFileName. When that name has no dot, or
 * more than four characters follow its last dot, an extension chosen by the ending of the MIME
 * type is appended.
 */
package io.belnetia.util;

import android.net.Uri;

import app.crypto.XorDecoder;

import cn.uc.library.easydownload.speed.FileUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileNameResolver {

    private static final Pattern dispositionPattern = Pattern.compile(
            XorDecoder.decode(new byte[]{}, ""),
            Pattern.CASE_INSENSITIVE
    );

    public static String guessFileName(String url, String contentType, String contentDisposition) {
        if (contentDisposition != null) {
            Matcher matcher = dispositionPattern.matcher(contentDisposition);
            if (matcher.find()) {
                // Group 2 of the decoded pattern is returned as it stands, with no extension
                // check, so the pattern must define at least two groups.
                return matcher.group(2);
            }
        }
        String filename = getFilenameFromURI(Uri.parse(url));
        if (filename == null || filename.isEmpty()) {
            // Falls back when the URI yields neither a path segment nor a query or fragment.
            filename = FileUtils.getFileName(url);
        }
        String extension = null;
        int extensionIndex = filename.lastIndexOf('.');
        // Example: "clip.mp4" has its dot at index 4 and length 8; 9 < 8 fails, so no extension is
        // added. "watch" has no dot and is checked against the MIME type. contentType must be
        // non-null here, or endsWith throws.
        if (extensionIndex == -1 || (extensionIndex + 5) < filename.length()) {
            if (contentType.endsWith(XorDecoder.decode(new byte[]{}, ""))
                    || contentType.endsWith(XorDecoder.decode(new byte[]{}, ""))
                    || contentType.endsWith(XorDecoder.decode(new byte[]{}, ""))) {
                extension = XorDecoder.decode(new byte[]{}, "");
            } else if (contentType.endsWith(XorDecoder.decode(new byte[]{}, ""))) {
                extension = XorDecoder.decode(new byte[]{}, "");
            } else if (contentType.endsWith(XorDecoder.decode(new byte[]{}, ""))
                    || contentType.endsWith(XorDecoder.decode(new byte[]{}, ""))) {
                extension = XorDecoder.decode(new byte[]{}, "");
            } else if (contentType.endsWith(XorDecoder.decode(new byte[]{}, ""))) {
                extension = XorDecoder.decode(new byte[]{}, "");
            } else if (contentType.endsWith(XorDecoder.decode(new byte[]{}, ""))) {
                extension = XorDecoder.decode(new byte[]{}, "");
            } else if (contentType.endsWith(XorDecoder.decode(new byte[]{}, ""))) {
                extension = XorDecoder.decode(new byte[]{}, "");
            } else if (contentType.endsWith(XorDecoder.decode(new byte[]{}, ""))) {
                extension = XorDecoder.decode(new byte[]{}, "");
            } else if (contentType.endsWith(XorDecoder.decode(new byte[]{}, ""))) {
                extension = XorDecoder.decode(new byte[]{}, "");
            } else if (contentType.endsWith(XorDecoder.decode(new byte[]{}, ""))) {
                extension = XorDecoder.decode(new byte[]{}, "");
            }
        }
        // When no MIME suffix matches, extension stays null and the name is returned unchanged.
        return (extension != null) ? (filename + extension) : filename;
    }

    private static String getFilenameFromURI(Uri uri) {
        String name = uri.getLastPathSegment();
        if (name == null || name.isEmpty()) {
            // name starts empty so the query and fragment can be appended to it. With neither
            // present, the empty string sends the caller on to FileUtils.
            name = "";
            String query = uri.getEncodedQuery();
            if (query != null) {
                name = XorDecoder.decode(new byte[]{}, "") + query;
            }
            String fragment = uri.getEncodedFragment();
            if (fragment != null) {
                name += XorDecoder.decode(new byte[]{}, "") + fragment;
            }
        }
        return name;
    }

}
