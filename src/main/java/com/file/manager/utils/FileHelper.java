/*
 * Finds a file's MIME type from its extension and starts an ACTION_VIEW intent for it through a
 * FileProvider URI.
 */
package com.file.manager.utils;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import java.io.File;

/**
 * Opens files with the app the system picks for their type.
 */
public class FileHelper {

    /**
     * The MIME type of the file's extension, or null when it has none or it is unknown.
     */
    public static String getMimeType(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // Names without a dot have no extension, so no type.
        if (dot < 0) {
            return null;
        }
        // Only the part after the last dot is used, lowercased: "Photo.JPG" looks up "jpg", and
        // "a.tar.gz" looks up "gz".
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
    }

    public static void openFile(Context context, String mimeType, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The authority, package name plus ".filemanager", must match a declared FileProvider, or
        // getUriForFile throws.
        intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".filemanager", file), mimeType);
        // The read grant lets the receiving app open the URI; NEW_TASK lets a non-Activity context
        // start it.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
