/*
 * Accepts only files that exist and are not hidden, for any code that takes a FileFilter.
 */
package com.file.manager.util;

import java.io.File;
import java.io.FileFilter;

/**
 * Visible files filter
 */
final class VisibleFileFilter implements FileFilter {
    VisibleFileFilter() {
    }

    @Override
    public boolean accept(File file) {
        return file.exists() && !file.isHidden();
    }
}
