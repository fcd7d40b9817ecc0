/*
 * Keeps the process-wide list of open BrowserPage objects and which one is current, capped at ten
 * by the private no-argument constructor. createPage builds a page, links its parent and hands it
 * to addPage, which appends it, makes it current and then notifies page listeners and count
 * listeners. At the cap, only onStackFull fires and null is returned. setCurrent pauses the old
 * page before the onPageChanged calls and resumes the new one after them. removePage falls back to
 * the removed page's parent, or else to the last listed page, before destroying it.
 */
package io.belnetia.pojo;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class PageStack {
	/**
	 * Built eagerly, so every caller shares the same pages, current page and listeners.
	 */
	private static PageStack instance = new PageStack();
	private final int maxPages;
	private List<BrowserPage> pages = new ArrayList<>();
	/**
	 * Null before any page is added, after clear, and after the last page is removed.
	 */
	private BrowserPage current;
	/**
	 * Sets, so registering the same listener twice adds it once; the order in which listeners are
	 * notified is not defined.
	 */
	private Set<StackFullListener> fullListeners = new HashSet<>();
	private Set<PageListener> pageListeners = new HashSet<>();

	private PageStack() {
		this(10);
	}

	private PageStack(int maxPages) {
		this.maxPages = maxPages;
	}

	public static PageStack getInstance() {
		return instance;
	}

	public BrowserPage openPage(Activity activity, String url) {
		return createPage(activity, url, null);
	}

	public BrowserPage getCurrent() {
		return current;
	}

	public List<BrowserPage> getPages() {
		return pages;
	}

	// Steps back in the current page; if it cannot, closes it or selects the last page.
	public void ensureCurrent() {
		// With current null but pages listed, the last page becomes current; with an empty list
		// nothing changes, even when current is non-null and cannot go back.
		if(current==null||!current.goBack()){
			if(!pages.isEmpty()) {
				if(current!=null){
					removePage(current);
				} else {
					setCurrent(pages.get(pages.size() - 1));
				}
			}
		}
	}

	public boolean isFull() {
		// Uses ==, while createPage guards with >=.
		return pages.size() == maxPages;
	}

	/**
	 * Destroys and drops every page and also unregisters all listeners without notifying them, so
	 * anything listening must register again; current is reset without pause or onPageChanged.
	 */
	public void clear(){
		for(Iterator<BrowserPage> iterator = pages.iterator(); iterator.hasNext();){
			BrowserPage page = iterator.next();
			page.destroy();
			iterator.remove();
		}
		pageListeners.clear();
		fullListeners.clear();
		current = null;
	}

	private void addPage(BrowserPage page) {
		// The title is settled before any listener sees the page.
		page.ensureTitle();
		pages.add(page);
		// setCurrent runs first, so onPageChanged reaches listeners before onPageAdded does, and
		// by then the new page is already current.
		setCurrent(page);
		for(PageListener listener : pageListeners) {
			listener.onPageAdded(current);
		}
		for(StackFullListener listener : fullListeners) {
			listener.onPageCountChanged(pages.size());
		}
	}

	public BrowserPage createPage(Activity activity, String url,BrowserPage parent) {
		// Example: with 10 pages open, an eleventh request only notifies onStackFull listeners and
		// returns null, so callers must handle null.
		if (pages.size() >= maxPages) {
			for (StackFullListener listener : fullListeners) {
				listener.onStackFull();
			}
			return null;
		}
		BrowserPage page = new BrowserPage(activity, url);
		page.setParent(parent);
		addPage(page);
		return page;
	}

	public BrowserPage setCurrent(BrowserPage page) {
		// With nothing to switch from or to, no listener is called; switching to the page that is
		// already current still pauses it, notifies and resumes it.
		if (page == null && current == null) {
			return null;
		}
		BrowserPage oldCurrent = current;
		if (current != null) {
			current.pause();
		}
		current = page;
		for(PageListener listener : pageListeners) {
			listener.onPageChanged(oldCurrent, current);
		}
		if (current != null) {
			current.resume();
		}
		return oldCurrent;
	}

	public boolean removePage(BrowserPage page) {
		// The boolean is only returned; a page that was not in the list still triggers listeners
		// and count updates and is still destroyed.
		boolean removed = pages.remove(page);
		if(current==page){
			BrowserPage parent = page.getParent();
			if(parent!=null){
				setCurrent(parent);
			}else {
				// Example: removing the current page from three pages leaves two, so i is 1 and
				// the second remaining page becomes current; with none left, current becomes null.
				int i = pages.size() - 1;
				BrowserPage last = null;
				if(i>=0){
					last = pages.get(i);
				}
				setCurrent(last);
			}
		}
		for(PageListener listener : pageListeners){
			listener.onPageRemoved(page);
		}
		for(StackFullListener listener : fullListeners) {
			listener.onPageCountChanged(pages.size());
		}
		// Destroyed last, after every listener has been handed the page.
		page.destroy();
		return removed;
	}


	public void addFullListener(StackFullListener listener) {
		fullListeners.add(listener);
	}

	public void addPageListener(PageListener listener){
		pageListeners.add(listener);
	}

	public boolean hasPages() {
		// && binds tighter than ||, so this is true when any page is listed, or when the current
		// page reports busy even though the list is empty.
		return current != null && current.isBusy()||(!pages.isEmpty());
	}

	/**
	 * onPageChanged can receive null for either the old page or the new page.
	 */
	public interface PageListener {
		void onPageAdded(BrowserPage page);

		void onPageRemoved(BrowserPage page);

		void onPageChanged(BrowserPage oldPage, BrowserPage newPage);

	}

	/**
	 * onPageCountChanged follows every add and remove with the new list size; onStackFull replaces
	 * an add when the cap is reached.
	 */
	public interface StackFullListener {
		void onPageCountChanged(int count);

		void onStackFull();
	}
}
