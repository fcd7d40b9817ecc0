/*
 * Gives browser screens one place to reach a page stack and a SourceManager of source records.
 * Page calls go to the PageStack from PageStack.getInstance(). Each instance builds its own
 * SourceManager, and the record calls pass their Context through to it. findHandlerPrefix asks the
 * handler registry for the handler of a URL and returns its prefix.
 */
package io.belnetia.mvvm.viewmodel;

import app.crypto.XorDecoder;
import android.content.Context;

import cn.uc.android.lib.valuebinding.mvvm.BaseViewModel;

import com.fensadex.source.SourceHandlerRegistry;
import com.fensadex.source.SourceHandler;

import io.belnetia.pojo.BrowserPage;
import io.belnetia.pojo.PageStack;
import io.belnetia.search.SourceManager;
import io.belnetia.source.model.SourceItem;

import java.util.List;

public class BrowserViewModel extends BaseViewModel {
    public static final String CLEAR_EVENT = XorDecoder.decode(new byte[]{}, "");
    public static final String OTHER_EVENT = XorDecoder.decode(new byte[]{}, "");
    private PageStack session;
    private SourceManager history;

    public BrowserViewModel() {
        session = PageStack.getInstance();
        history = new SourceManager();
    }

    public void addRecord(Context context,SourceItem item){
        history.setCurrent(context,item);
    }

    public int getRecordCount(Context context){
        // Returns the manager's current index, not the size of the record list.
        return history.getCurrentIndex(context);
    }

    public BrowserPage getCurrent() {
        return session.getCurrent();
    }

    public List<SourceItem> getRecords(){
        return history.getSources();
    }

    public PageStack getSession() {
        return session;
    }

    public void closeSession() {
        session.clear();
    }

    public void clearCurrent() {
        // Resets the current page, then fires CLEAR_EVENT with no payload so observers can
        // refresh.
        getCurrent().reset();
        this.setValue(CLEAR_EVENT, null);
    }

    public SourceItem getLatestRecord(Context context){
        return history.getCurrent(context);
    }

    public String findHandlerPrefix(String url){
        SourceHandler handler = SourceHandlerRegistry.findHandler(url);
        if(handler != null){
          return handler.getPrefix();
        }
        // null means the registry found no handler for this URL.
        return null;
    }
}
