/*
 * Shows the address bar, a two-page home pager and a container that holds the current tab's web
 * view, and switches between the pager and the container as the session's current page changes.
 * onViewCreated registers this view on the view model's PageStack and then replays the current
 * page through onPageChanged. Each page forwards its web events here only while it is current,
 * because onPageChanged moves the listener from the old page to the new one. Download requests
 * open FileInfoView, and extracted video results open VideoInfoView or VideoInfoListView.
 */
package io.belnetia.mvvm.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import app.crypto.XorDecoder;

import cn.uc.android.lib.easyfragment.EasyFragment;
import cn.uc.android.lib.easyfragment.annotation.FragmentId;
import cn.uc.android.lib.easyfragment.annotation.ViewId;

import com.fensadex.Extractor;
import com.fensadex.VideoInfo;

import io.fusiond.R;
import io.belnetia.common.ui.CountDrawable;
import io.belnetia.common.ui.TabPagerHelper;
import io.belnetia.mvvm.viewmodel.BrowserViewModel;
import io.belnetia.pojo.BrowserPage;
import io.belnetia.pojo.PageStack;
import io.belnetia.pojo.FileInfo;
import io.belnetia.pojo.WebViewListener;
import io.belnetia.source.model.SourceItem;
import io.belnetia.support.UpdateListEvent;
import io.belnetia.util.FileNameResolver;
import io.belnetia.util.OfflineWebCache;
import io.belnetia.util.UrlUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * The main screen: the address bar, the home pages while no tab is open, and the current tab's page.
 */
@FragmentId(parent = R.id.easyfragment_layout_content_container, value = R.layout.fragment_browser)
public class BrowserView extends DownloadManagerAwareView<BrowserViewModel>
        implements WebViewListener, PageStack.PageListener {
    /**
     * The request code by which onActivityResult recognises the bookmark screen's answer.
     */
    private static final int REQUEST_BOOKMARK = 1;

    /**
     * A toolbar icon that displays a number; onViewCreated sets that number once from the
     * session's page count.
     */
    CountDrawable tabSwitcherButton;

    @ViewId(R.id.et_address)
    private SearchView addressBar;
    @ViewId(R.id.layout_home_container)
    private View homeContainer;
    @ViewId(R.id.layout_web_container)
    private ViewGroup webContainer;
    @ViewId(R.id.tl_home_tabs)
    private TabLayout homeTabs;

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        tabSwitcherButton = new CountDrawable(getContext());
        // Every menu item goes through openMenuPage, which returns false for ids it does not know.
        setMenu(R.menu.menu_browser, item -> openMenuPage(item.getItemId()));
        getToolbar().getMenu().findItem(R.id.mi_tabs).setIcon(tabSwitcherButton);

        // Of the two pages, index 0 builds HomeView and any other index builds VideoListView.
        new TabPagerHelper.Builder()
                .setFragment(this)
                .setRootView(getView())
                .setContainerId(R.id.layout_home_pager)
                .setTabLayout(homeTabs)
                .setTitles(getResources().getStringArray(R.array.home_tabs))
                .setPageCount(2)
                .setOffscreenLimit(1)
                .setProvider(index -> index == 0 ? new HomeView() : new VideoListView())
                .build();

        // Submits on the keyboard's Go action or on an Enter key event, and returns true to
        // consume it. The null check is needed because editor actions can arrive without a
        // KeyEvent.
        addressBar.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_GO
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                openInput(v.getText().toString());
                return true;
            }
            return false;
        });

        // The listeners are added before the current page is replayed. The first onPageChanged
        // call therefore fills the container and address bar for a page that is already open, or
        // shows the home pager when none is open.
        PageStack stack = getViewModel().getSession();
        stack.addFullListener(new BrowserViewListener(this));
        stack.addPageListener(this);
        tabSwitcherButton.setCount(stack.getPages().size());
        onPageChanged(null, stack.getCurrent());
    }

    /**
     * Opens a new page only when the value under the decoded key is non-empty; a missing or empty
     * value leaves the session unchanged.
     */
    public void loadFromArguments(Bundle data) {
        String url = data.getString(XorDecoder.decode(new byte[]{}, ""));
        if (!TextUtils.isEmpty(url)) {
            getViewModel().getSession().openPage(getActivity(), url);
        }
    }

    /**
     * Passes the latest source record, when there is one, to UrlUtils.resolveInput together with a
     * flag for its presence, and ignores an empty result. A typed address reloads the current page
     * in place, and opens a new page when none is current.
     */
    private void openInput(String input) {
        SourceItem source = getViewModel().getLatestRecord(getContext());
        String url = UrlUtils.resolveInput(input, source != null, source == null ? null : source.getUrl());
        if (TextUtils.isEmpty(url)) {
            return;
        }
        BrowserPage current = getViewModel().getCurrent();
        if (current != null) {
            current.updateUrl(url);
        } else {
            getViewModel().getSession().openPage(getActivity(), url);
        }
    }

    /**
     * Builds the screen for a menu id and shows it, returning true; ids not listed return false so
     * the item stays unhandled.
     */
    private boolean openMenuPage(int itemId) {
        EasyFragment page;
        switch (itemId) {
            case R.id.mi_tabs:
                page = new TabsDialogView();
                break;
            case R.id.mi_bookmarks:
                page = new BookmarkView();
                // The bookmark screen answers through onActivityResult with this request code.
                page.setTargetFragment(this, REQUEST_BOOKMARK);
                break;
            case R.id.mi_history:
                page = new HistoryView();
                break;
            case R.id.mi_downloads:
                page = new DownloadManagerView();
                break;
            case R.id.mi_settings:
                page = new SettingView();
                break;
            case R.id.mi_sponsored:
                page = new SponsoredView();
                break;
            case R.id.mi_user_guide:
                page = new UserGuideView();
                break;
            case R.id.mi_feedback:
                page = new FeedbackView();
                break;
            case R.id.mi_about:
                page = new AboutView();
                break;
            default:
                return false;
        }
        page.show(getFragmentHost(), true);
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_BOOKMARK && resultCode == Activity.RESULT_OK) {
            // Opens the chosen bookmark in a new page; an OK result is expected to carry an Intent
            // with the URL extra.
            getViewModel().getSession().openPage(getActivity(), data.getStringExtra(BookmarkView.EXTRA_URL));
        }
    }

    /**
     * While a page is current, back is consumed and passed to the session's ensureCurrent; only
     * the home state hands it to the superclass.
     */
    @Override
    public boolean onBackPressed() {
        if (getViewModel().getCurrent() != null) {
            getViewModel().getSession().ensureCurrent();
            return true;
        }
        return super.onBackPressed();
    }

    /**
     * Packs the URL, name and size into one serializable FileInfo for FileInfoView; callers that
     * do not know the size pass 0.
     */
    private void showFileInfo(String url, String fileName, long size) {
        Bundle args = new Bundle();
        args.putSerializable(FileInfoView.KEY_FILE_INFO, new FileInfo(url, fileName, size));
        FileInfoView page = new FileInfoView();
        page.setArguments(args);
        page.show(getFragmentHost(), true);
    }

    /**
     * A page added to the session starts loading its URL at once.
     */
    @Override
    public void onPageAdded(BrowserPage page) {
        page.load();
    }

    @Override
    public void onPageRemoved(BrowserPage page) {
    }

    /**
     * Moves the web view and the listener from the old page to the new one. Detaching the old
     * page's listener empties its queue, and its later events queue inside that page until a
     * listener is attached again.
     */
    @Override
    public void onPageChanged(BrowserPage oldPage, BrowserPage newPage) {
        if (oldPage != null) {
            oldPage.setListener(null);
            webContainer.removeView(oldPage.getView());
        }
        if (newPage != null) {
            // a page of an earlier activity instance is still in that instance's container
            if (newPage.getView().getParent() != null) {
                ((ViewGroup) newPage.getView().getParent()).removeView(newPage.getView());
            }
            webContainer.addView(newPage.getView());
            newPage.setListener(this);
            // The download listener is attached again each time a page becomes current; file names
            // are guessed from the URL, MIME type and Content-Disposition.
            newPage.setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) ->
                    showFileInfo(url, FileNameResolver.guessFileName(url, mimeType, contentDisposition), contentLength));
            addressBar.setText(newPage.getUrl());
        } else {
            addressBar.setText(null);
        }
        // The home pager is visible exactly when no page is current, and the web container
        // otherwise.
        homeContainer.setVisibility(newPage == null ? View.VISIBLE : View.GONE);
        webContainer.setVisibility(newPage == null ? View.GONE : View.VISIBLE);
    }

    /**
     * multiple chooses between a list screen given the whole array and a single screen given only
     * infos[0], so a single result needs at least one entry.
     */
    @Override
    public void onLoaded(String url, VideoInfo[] infos, boolean multiple) {
        Bundle args = new Bundle();
        EasyFragment page;
        if (multiple) {
            args.putParcelableArray(VideoInfoListView.VIDEO_INFO_ARGS, infos);
            page = new VideoInfoListView();
        } else {
            args.putParcelable(VideoInfoView.VIDEO_INFO_ARGS, infos[0]);
            page = new VideoInfoView();
        }
        page.setArguments(args);
        page.show(getFragmentHost(), true);
    }

    @Override
    public void onDownloadDialog(String url, String fileName, String mimeType) {
        // Bridge download requests carry no Content-Disposition or size, so the name comes from
        // the URL and MIME type alone and the size is 0.
        showFileInfo(url, FileNameResolver.guessFileName(url, mimeType, null), 0);
    }

    @Override
    public void onResult(String url, Extractor extractor, boolean success) {
    }

    @Override
    public void onError(String url, Throwable throwable, boolean success) {
    }

    @Override
    public void onLoading(String url, boolean success) {
    }

    @Override
    public void onBlock(boolean isBlocked) {
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        // Title and icon changes both post UpdateListEvent, so EventBus subscribers can read the
        // page again.
        EventBus.getDefault().post(new UpdateListEvent());
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        EventBus.getDefault().post(new UpdateListEvent());
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // The address bar follows every navigation that the current page starts.
        addressBar.setText(url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Hands the finished URL to the current page's open, which serves cached extraction
        // results or asks the bridge to process the URL.
        getViewModel().getCurrent().open(url);
    }

    @Override
    public void onDoUpdateVisitedHistory(WebView view, String url, boolean isReload) {
    }

    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
    }

    @Override
    public void onHideCustomView() {
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        // Returning false lets the WebView load every link itself.
        return false;
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // Returning false declines every request for a new window.
        return false;
    }

    @Override
    public void onReceivedError(WebView webview, WebResourceRequest request, int errorCode, CharSequence description) {
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // Returning false leaves console messages to the default handling.
        return false;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
        // When the offline cache is enabled and the URL's host is listed, the request gets the
        // cache's blank response; null lets the WebView fetch it normally.
        OfflineWebCache cache = OfflineWebCache.getInstance();
        return cache.isEnabled() && cache.isHostListed(url) ? cache.getBlankResponse() : null;
    }
}
