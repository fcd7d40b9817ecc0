package io.belnetia.search;

import android.content.Context;

import app.crypto.XorDecoder;

import io.belnetia.source.model.SourceItem;
import io.belnetia.util.PrefsHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The search engines, with the selected one kept in the preferences.
 */
public class SourceManager {
    private static final String CURRENT_KEY = XorDecoder.decode(new byte[]{}, "");
    private final List<SourceItem> sources = new ArrayList<>();

    public List<SourceItem> getSources() {
        return sources;
    }

    public int getCurrentIndex(Context context) {
        return PrefsHelper.getInt(context, CURRENT_KEY, 0);
    }

    public void setCurrent(Context context, SourceItem item) {
        PrefsHelper.putInt(context, CURRENT_KEY, sources.indexOf(item));
    }

    public SourceItem getCurrent(Context context) {
        int index = getCurrentIndex(context);
        return index >= 0 && index < sources.size() ? sources.get(index) : null;
    }
}
