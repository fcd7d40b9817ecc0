/*
 * Callback the adapter fires after every change to its selection.
 */
package com.file.manager.recycler;

/**
 * Told whenever the selected files change.
 */
public interface SelectionListener {
    void onSelectionChanged();
}
