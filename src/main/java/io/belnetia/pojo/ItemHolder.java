/*
 * Wraps one HistoryEntry for display, passing its icon, id, url and title straight through from
 * the entry and adding a selection flag that lives only in this wrapper.
 */
package io.belnetia.pojo;

import android.graphics.Bitmap;

import io.belnetia.db.model.HistoryEntry;

public class ItemHolder {
	HistoryEntry data;
	/**
	 * Starts false and is never written back to the entry, so a fresh holder for the same entry
	 * starts unselected again.
	 */
	boolean selected;

	public ItemHolder(HistoryEntry historyEntry) {
		this.data = historyEntry;
	}


	public Bitmap getIcon() {
		return data.icon;
	}

	public HistoryEntry getData() {
		return data;
	}

	public int getId() {
		return data.id;
	}

	public String getUrl() {
		return data.url;
	}

	public String getTitle() {
		return data.title;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

}
