/*
 * Keeps search sources in an in-memory list and remembers the current one only as its list index
 * in preferences.
 */
package io.belnetia.search;

import android.content.Context;

import io.belnetia.source.model.SourceItem;
import io.belnetia.util.PrefsHelper;

import java.util.ArrayList;
import java.util.List;

/** The sources the browser went through, and which one is current (kept in the prefs). */
public class SourceManager {
    private static final String CURRENT_KEY = "current_source";
    private final List<SourceItem> sources = new ArrayList<>();

    /**
     * An item not yet in the list is appended first, found by identity since SourceItem keeps
     * Object's equals; with two sources, a new one is stored as index 2.
     */
    public void setCurrent(Context context, SourceItem item) {
        int index = sources.indexOf(item);
        if (index == -1) {
            sources.add(item);
            index = sources.size() - 1;
        }
        PrefsHelper.putInt(context, CURRENT_KEY, index);
    }

    public int getCurrentIndex(Context context) {
        return PrefsHelper.getInt(context, CURRENT_KEY, -1);
    }

    public List<SourceItem> getSources() {
        // Returns the live list, so callers that change it also shift the indices stored by
        // setCurrent.
        return sources;
    }

    public SourceItem getCurrent(Context context) {
        int index = getCurrentIndex(context);
        // Null for the default -1 or for an index past the list's end.
        return index >= 0 && index < sources.size() ? sources.get(index) : null;
    }
}
