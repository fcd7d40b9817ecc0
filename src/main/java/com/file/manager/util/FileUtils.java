/*
 * Static helpers over java.io.File for the file manager: storage roots, resolving a folder to
 * show, recursive copy and delete, and sorted listing of visible files. Storage usage runs on a
 * new thread and reports to a Handler. Copy and delete recurse through folders and fail with
 * IOException at the first file they cannot handle.
 */
package com.file.manager.util;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * File operations of the file manager.
 */
public class FileUtils {

    public static File getPrimaryStorage() {
        return Environment.getExternalStorageDirectory();
    }

    /**
     * The removable storage the system names, or null.
     */
    public static File getSecondaryStorage() {
        // The variable may list several paths separated by colons; only the first is used.
        String path = System.getenv("SECONDARY_STORAGE");
        if (path == null || path.isEmpty()) {
            return null;
        }
        File dir = new File(path.split(":")[0]);
        // A path that is not an existing folder gives null.
        return dir.isDirectory() ? dir : null;
    }

    public static File getPublicDirectory(String type) {
        return Environment.getExternalStoragePublicDirectory(type);
    }

    /**
     * The folder to show for file: the file itself, which must be a readable folder.
     */
    public static File getTargetDirectory(File file) throws IOException {
        // Missing, non-folder or unreadable paths all end in FileNotFoundException.
        if (!file.isDirectory() || !file.canRead()) {
            throw new FileNotFoundException(file.getPath());
        }
        // Canonical form resolves "..", "." and symbolic links, so one folder always has one path.
        return file.getCanonicalFile();
    }

    /**
     * Copies src (a file or a whole folder) into dir and returns the copy. An existing target is
     * never overwritten.
     */
    public static File copyToDirectory(File src, File dir) throws IOException {
        // The copy keeps the source's name inside dir.
        File target = new File(dir, src.getName());
        if (target.exists()) {
            // Refuses before writing anything, for files and folders alike.
            throw new IOException(target.getPath() + " exists");
        }
        if (src.isDirectory()) {
            // mkdirs also creates any missing parent folders; false means nothing was created.
            if (!target.mkdirs()) {
                throw new IOException(target.getPath());
            }
            for (File child : src.listFiles()) {
                // Each child is copied into the new folder, recursing through subfolders.
                copyToDirectory(child, target);
            }
            return target;
        }
        // try-with-resources closes both streams even if a read or write fails.
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            // read() returns -1 at end of stream, which ends the loop; data moves in 8 KB chunks.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        return target;
    }

    public static void deleteFile(File file) throws IOException {
        // listFiles() gives null for a plain file, so only folders recurse.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        // A folder can be deleted only once empty, so its children go first.
        if (!file.delete()) {
            throw new IOException(file.getPath());
        }
    }

    /**
     * The visible files of dir, folders first, each part by name.
     */
    public static File[] listFiles(File dir) {
        // listFiles() gives null when dir is not a readable folder; that becomes an empty array.
        File[] files = dir.listFiles(new VisibleFileFilter());
        if (files == null) {
            return new File[0];
        }
        // Folders sort before files, then names ignore case: folder "zip" comes before file
        // "Apple", and "apple" before "Banana".
        Arrays.sort(files, (a, b) -> a.isDirectory() != b.isDirectory()
                ? (a.isDirectory() ? -1 : 1) : a.getName().compareToIgnoreCase(b.getName()));
        return files;
    }

    /**
     * Works out the storage usage on a thread and sends it to handler.
     */
    public static void updateStorageInfo(Context context, Handler handler) {
        // Returns at once; the result reaches handler later from the worker thread.
        new Thread(new StorageUsageRunnable(context, handler)).start();
    }
}
