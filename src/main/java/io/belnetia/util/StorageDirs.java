/*
 * Picks a folder under external storage for a file based on its name's suffix, and creates it if
 * needed. chooseDir sends names matching the first suffix group to the primary folder and the
 * second group to the secondary folder. Every other name goes to the default folder. Each getter
 * goes through ensureDir, so creation of the returned folder has been attempted.
 */
package io.belnetia.util;

import android.os.Environment;
import android.support.annotation.NonNull;

import app.crypto.XorDecoder;

import java.io.File;

public class StorageDirs {

    public final static String primaryDirName = XorDecoder.decode(new byte[]{}, "");
    public final static String secondaryDirName = XorDecoder.decode(new byte[]{}, "");
    public final static String defaultDirName = XorDecoder.decode(new byte[]{}, "");

    public static File getSecondaryDir() {
        return ensureDir(StorageDirs.secondaryDirName);
    }

    public static File getDefaultDir() {
        return ensureDir(StorageDirs.defaultDirName);
    }

    public static File getPrimaryDir() {
        return ensureDir(StorageDirs.primaryDirName);
    }

    public static File chooseDir(String name) {
        // Lowercasing first makes the suffix tests ignore the case of the name. A null name throws
        // NullPointerException.
        name = name.toLowerCase();
        if (name.endsWith(XorDecoder.decode(new byte[]{}, "")) ||
                name.endsWith(XorDecoder.decode(new byte[]{}, "")) ||
                name.endsWith(XorDecoder.decode(new byte[]{}, "")) ||
                name.endsWith(XorDecoder.decode(new byte[]{}, "")) ||
                name.endsWith(XorDecoder.decode(new byte[]{}, "")) ||
                name.endsWith(XorDecoder.decode(new byte[]{}, "")) ||
                name.endsWith(XorDecoder.decode(new byte[]{}, "")) ||
                name.endsWith(XorDecoder.decode(new byte[]{}, "")) ||
                name.endsWith(XorDecoder.decode(new byte[]{}, ""))) {
            return getPrimaryDir();
        }
        if (name.endsWith(XorDecoder.decode(new byte[]{}, "")) ||
                name.endsWith(XorDecoder.decode(new byte[]{}, "")) ||
                name.endsWith(XorDecoder.decode(new byte[]{}, "")) ||
                name.endsWith(XorDecoder.decode(new byte[]{}, "")) ||
                name.endsWith(XorDecoder.decode(new byte[]{}, "")) ||
                name.endsWith(XorDecoder.decode(new byte[]{}, "")) ||
                name.endsWith(XorDecoder.decode(new byte[]{}, "")) ||
                name.endsWith(XorDecoder.decode(new byte[]{}, ""))) {
            return getSecondaryDir();
        }
        return getDefaultDir();
    }

    @NonNull
    private static File ensureDir(String name) {
        // A plain file occupying the path is deleted before mkdirs. The results of delete and
        // mkdirs are not checked, and the same File is returned either way.
        final File dir = new File(Environment.getExternalStorageDirectory(), name);
        if (!dir.isDirectory()) {
            if (dir.exists()) {
                dir.delete();
            }
            dir.mkdirs();
        }
        return dir;
    }
}
