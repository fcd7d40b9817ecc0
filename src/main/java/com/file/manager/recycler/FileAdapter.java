/*
 * RecyclerView adapter holding a list of files and a set of selected files. Every change to either
 * (setFiles, select, clearSelection, toggle) redraws the whole list and calls SelectionListener so
 * the activity can refresh its title and buttons. A long press always toggles; a tap toggles while
 * the selection is non-empty and otherwise goes to OpenListener.
 */
package com.file.manager.recycler;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.file.manager.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The files of one folder. A long press selects; while something is selected a tap toggles the
 * selection, otherwise it opens the file.
 */
public class FileAdapter extends RecyclerView.Adapter<FileAdapter.FileHolder> {

    public interface OpenListener {
        void onOpen(File file);
    }

    /**
     * Display order: setFiles keeps the order given, and select() appends files not yet shown.
     */
    private final List<File> files = new ArrayList<>();
    /**
     * A LinkedHashSet rejects duplicates and keeps the order files were selected in, which
     * getSelection() passes on.
     */
    private final Set<File> selection = new LinkedHashSet<>();
    private final SelectionListener selectionListener;
    private final OpenListener openListener;

    public FileAdapter(SelectionListener selectionListener, OpenListener openListener) {
        this.selectionListener = selectionListener;
        this.openListener = openListener;
    }

    /**
     * A new list always starts with nothing selected.
     */
    public void setFiles(File[] files) {
        this.files.clear();
        this.files.addAll(Arrays.asList(files));
        selection.clear();
        notifyDataSetChanged();
        selectionListener.onSelectionChanged();
    }

    public List<File> getSelection() {
        // A copy, so callers may keep it or change it without touching the adapter's state.
        return new ArrayList<>(selection);
    }

    /**
     * Selects the files, adding those the list does not show yet.
     */
    public void select(File[] selected) {
        for (File file : selected) {
            // A linear search per file, so large selections on long lists cost quadratic time.
            if (!files.contains(file)) {
                files.add(file);
            }
            selection.add(file);
        }
        notifyDataSetChanged();
        selectionListener.onSelectionChanged();
    }

    public void clearSelection() {
        selection.clear();
        notifyDataSetChanged();
        selectionListener.onSelectionChanged();
    }

    private void toggle(File file) {
        // remove() returns false when the file was not selected, and then it is added instead.
        if (!selection.remove(file)) {
            selection.add(file);
        }
        notifyDataSetChanged();
        selectionListener.onSelectionChanged();
    }

    @Override
    public FileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FileHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.fm_item_file, parent, false));
    }

    @Override
    public void onBindViewHolder(FileHolder holder, int position) {
        File file = files.get(position);
        // A trailing slash marks folders.
        holder.name.setText(file.isDirectory() ? file.getName() + "/" : file.getName());
        // The activated state shows the selection; the item layout decides how it looks.
        holder.itemView.setActivated(selection.contains(file));
        holder.itemView.setOnClickListener(v -> {
            // Once anything is selected, taps only change the selection and open nothing.
            if (selection.isEmpty()) {
                openListener.onOpen(file);
            } else {
                toggle(file);
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            toggle(file);
            // Returning true consumes the long press, so no click follows it.
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    static class FileHolder extends RecyclerView.ViewHolder {
        final TextView name;

        FileHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.fm_file_name);
        }
    }
}
