/*
 * Drives the app's secondary pages the way a user would, starting through AppHost and idling after
 * each transition. It covers the first-run guide, the menu's user guide, sponsored, settings,
 * feedback, the tabs dialog, the video list, the file download dialog and the toolbar download
 * icon. Downloads are served by a local HttpServer from serve(), and tests that need a tab open
 * one through startWithTab. PageStack is cleared after each test because every test in the process
 * shares it.
 */
package io.belnetia.mvvm.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import app.crypto.XorDecoder;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.fensadex.VideoFormat;

import com.fensadex.VideoInfo;
import com.sun.net.httpserver.HttpServer;

import io.belnetia.app.AppHost;
import io.belnetia.app.MainActivity;
import io.belnetia.mvvm.viewmodel.TabsDialogViewModel;
import io.belnetia.pojo.BrowserPage;
import io.belnetia.pojo.PageStack;
import io.belnetia.util.OfflineWebCache;
import io.belnetia.util.PrefsHelper;
import io.belnetia.util.StorageDirs;
import io.fusiond.R;

import java.io.File;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PagesTest {
    @After
    public void closeTabs() {
        PageStack.getInstance().clear();
    }

    @Test
    public void guidePagesAdvanceAndEnterClosesTheGuide() throws Exception {
        MainActivity activity = AppHost.start(AppHost.launchIntent(null));
        GuideView guide = (GuideView) activity.getFragmentStack().getTopFragment();
        // The cast takes the banner's first child as its ViewPager; paging it is what reveals the
        // enter button.
        ViewPager pager = (ViewPager) ((BGABanner) guide.findView(R.id.banner_guide_content)).getChildAt(0);
        View enter = guide.findView(R.id.tv_enter);
        assertEquals(4, pager.getAdapter().getCount());
        // Enter stays hidden until the last of the 4 pages, index 3, is current.
        assertFalse(enter.isShown());
        pager.setCurrentItem(3);
        assertTrue(enter.isShown());
        enter.performClick();
        AppHost.idle();
        assertTrue(activity.getFragmentStack().getTopFragment() instanceof BrowserView);
        // The flag is read with a default of true, so false proves that closing the guide wrote
        // it.
        assertFalse(PrefsHelper.getBoolean(activity, XorDecoder.decode(new byte[]{}, ""), true));
    }

    @Test
    public void userGuideFromTheMenuAdvancesAndEnterCloses() throws Exception {
        BrowserView main = AppHost.startAtMainScreen();
        UserGuideView guide = (UserGuideView) AppHost.openFromMenu(main, R.id.mi_user_guide);
        ViewPager pager = (ViewPager) ((BGABanner) guide.findView(R.id.banner_guide_content)).getChildAt(0);
        // There are 3 pages here, so index 2 is the last one, the page that shows enter.
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        guide.findView(R.id.tv_enter).performClick();
        AppHost.idle();
        // Enter closes the guide, and the same main screen instance is on top again.
        assertSame(main, main.getFragmentHost().getFragmentStack().getTopFragment());
    }

    @Test
    public void sponsoredWithoutAConfiguredListShowsTheErrorView() throws Exception {
        BrowserView main = AppHost.startAtMainScreen();
        SponsoredView sponsored = (SponsoredView) AppHost.openFromMenu(main, R.id.mi_sponsored);
        // With no list configured, the page shows its error text and takes the content container
        // out of the layout (GONE, not INVISIBLE).
        assertTrue(sponsored.findView(R.id.easyfragment_tv_error_text).isShown());
        assertEquals(View.GONE, sponsored.findView(R.id.easyfragment_layout_content_container).getVisibility());
    }

    @Test
    public void settingsToggleAdBlock() throws Exception {
        BrowserView main = AppHost.startAtMainScreen();
        SettingView settings = (SettingView) AppHost.openFromMenu(main, R.id.mi_settings);
        CheckBox adBlock = settings.findView(R.id.cb_ad_block);
        // The checkbox starts from OfflineWebCache's current state, whichever it is, and one click
        // flips that state in OfflineWebCache itself.
        boolean enabled = OfflineWebCache.getInstance().isEnabled();
        assertEquals(enabled, adBlock.isChecked());
        adBlock.performClick();
        assertEquals(!enabled, OfflineWebCache.getInstance().isEnabled());
    }

    @Test
    public void feedbackRefusesTextUnder10OrOver1024Characters() throws Exception {
        BrowserView main = AppHost.startAtMainScreen();
        FeedbackView feedback = (FeedbackView) AppHost.openFromMenu(main, R.id.mi_feedback);
        EditText content = feedback.findView(R.id.et_content);
        View submit = feedback.findView(R.id.btn_submit);
        // "too short" has 9 characters, one below the minimum of 10, so the first toast is
        // counted.
        content.setText("too short");
        submit.performClick();
        assertEquals(1, ShadowToast.shownToastCount());
        // 1025 copies of x, one past the limit of 1024, give a second toast, and the button is
        // still enabled afterwards.
        content.setText(new String(new char[1025]).replace('\0', 'x'));
        submit.performClick();
        assertEquals(2, ShadowToast.shownToastCount());
        assertTrue(submit.isEnabled());
    }

    @Test
    public void tabsListSwitchAndClose() throws Exception {
        // startWithTab opens the first tab from the launch extras; the web container is visible
        // while a tab is current.
        BrowserView main = AppHost.startWithTab("http://127.0.0.1/first");
        PageStack stack = PageStack.getInstance();
        BrowserPage first = stack.getCurrent();
        assertEquals(View.VISIBLE, main.getView().findViewById(R.id.layout_web_container).getVisibility());
        // the dialog's view model: setCurrentTab selects a tab, removeTab closes one
        TabsDialogViewModel model = new TabsDialogViewModel();
        // A second tab is opened directly through PageStack and then closed through the view
        // model, leaving only first.
        BrowserPage second = stack.openPage(main.getActivity(), "http://127.0.0.1/second");
        model.setCurrentTab(first);
        assertSame(first, stack.getCurrent());
        model.removeTab(second);
        assertEquals(1, stack.getPages().size());

        TabsDialogView tabs = (TabsDialogView) AppHost.openFromMenu(main, R.id.mi_tabs);
        RecyclerView list = tabs.findView(R.id.rv_tab_list);
        assertEquals(1, list.getAdapter().getItemCount());
        // Tapping the only row selects its tab and closes the dialog, so first stays current and
        // the main screen is back on top.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        AppHost.idle();
        assertSame(first, stack.getCurrent());
        assertSame(main, main.getFragmentHost().getFragmentStack().getTopFragment());

        tabs = (TabsDialogView) AppHost.openFromMenu(main, R.id.mi_tabs);
        list = tabs.findView(R.id.rv_tab_list);
        // The row's delete action closes the last tab: the stack and the list empty, and the main
        // screen falls back to its home container.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.deleteAction).performClick();
        AppHost.idle();
        assertTrue(stack.getPages().isEmpty());
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, main.getView().findViewById(R.id.layout_home_container).getVisibility());
    }

    @Test
    public void pageWithSeveralVideosListsThemAndDownloadsOne() throws Exception {
        // 5000 zero bytes are returned for every path, so each video URL resolves to the same
        // body.
        HttpServer server = serve(new byte[5000]);
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort();
            BrowserView main = AppHost.startWithTab(url);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // Two videos whose single format URL is the server root plus title.mp4, e.g.
            // .../one.mp4; only the first is given the mp4 container.
            VideoInfo[] videos = {video(url, "one"), video(url, "two")};
            videos[0].detailList.get(0).setContainer("mp4");
            // what the tab's JsBridge reports once the page's scripts found the videos
            PageStack.getInstance().getCurrent().onLoaded(url, videos, true);
            AppHost.idle();
            // The video list page is pushed on top, and its rows follow the array order, so row 1
            // shows "two".
            VideoInfoListView page = (VideoInfoListView) main.getFragmentHost().getFragmentStack().getTopFragment();
            assertTrue(page.getView().isShown());
            RecyclerView list = page.findView(R.id.rv_list);
            assertEquals(2, list.getAdapter().getItemCount());
            View row = list.findViewHolderForAdapterPosition(1).itemView;
            assertEquals("two", ((TextView) row.findViewById(R.id.tv_video_title)).getText().toString());

            // The download of row 0 ("one") is checked by polling the primary storage dir up to 40
            // times, idling and sleeping 250 ms each time. The loop looks for a file named one_
            // plus eight word characters plus .mp4 that holds all 5000 bytes.
            list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_download).performClick();
            File[] saved = {};
            for (int i = 0; i < 40 && (saved.length == 0 || saved[0].length() != 5000); i++) {
                AppHost.idle();
                Thread.sleep(250);
                saved = StorageDirs.getPrimaryDir().listFiles((dir, name) -> name.matches("one_\\w{8}\\.mp4"));
            }
            assertEquals(1, saved.length);
            assertEquals(5000, saved[0].length());
        } finally {
            server.stop(0);
        }
    }

    static HttpServer serve(byte[] body) throws Exception {
        // Port 0 lets the system pick a free port, which callers read back through getAddress; a
        // backlog of 0 asks for the system default. Every request gets status 200 with the full
        // body, and then the exchange is closed.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    @Test
    public void fileDownloadDialogStartsTheDownload() throws Exception {
        byte[] body = new byte[5000];
        HttpServer server = serve(body);
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/file.bin";
            BrowserView main = AppHost.startWithTab("http://127.0.0.1/");
            // the user allows the storage permission the download engine asks for
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // what the tab's JsBridge reports for a link to a file
            PageStack.getInstance().getCurrent().onDownloadDialog(url, "file.bin", "application/octet-stream");
            AppHost.idle();
            FileInfoView page = (FileInfoView) main.getFragmentHost().getFragmentStack().getTopFragment();
            assertTrue(page.getView().isShown());
            assertEquals("file.bin", ((TextView) page.findView(R.id.tv_file_name)).getText().toString());
            // The target path is built from the page's location text, so the test follows whatever
            // directory the page offers.
            File target = new File(((TextView) page.findView(R.id.tv_location)).getText().toString(), "file.bin");
            page.findView(R.id.btn_download).performClick();
            // Polls up to 40 times, 250 ms apart, until the file reaches the body's 5000 bytes. By
            // then the dialog page must have closed back to the main screen.
            for (int i = 0; i < 40 && target.length() != body.length; i++) {
                AppHost.idle();
                Thread.sleep(250);
            }
            assertEquals(body.length, target.length());
            assertSame(main, main.getFragmentHost().getFragmentStack().getTopFragment());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void fileDownloadDialogAsksBeforeDownloadingAnExistingFileAgain() throws Exception {
        BrowserView main = AppHost.startWithTab("http://127.0.0.1/");
        // Nothing is ever downloaded from this URL here; the test stops at the confirmation.
        PageStack.getInstance().getCurrent().onDownloadDialog("http://127.0.0.1:9/file.bin", "file.bin", "application/octet-stream");
        AppHost.idle();
        FileInfoView page = (FileInfoView) main.getFragmentHost().getFragmentStack().getTopFragment();
        // An empty file is created at the path the page would write to, before the button is
        // pressed.
        File existing = new File(((TextView) page.findView(R.id.tv_location)).getText().toString(), "file.bin");
        existing.getParentFile().mkdirs();
        assertTrue(existing.createNewFile());
        page.findView(R.id.btn_download).performClick();
        // Instead of starting a download, the button opens an alert whose message is the existing
        // file's absolute path.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(existing.getAbsolutePath(), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void toolbarDownloadIconOpensTheDownloadManager() throws Exception {
        BrowserView main = AppHost.startAtMainScreen();
        // One tap on iv_icon and an idle bring up the download manager on top of the main screen.
        main.getView().findViewById(R.id.iv_icon).performClick();
        AppHost.idle();
        assertTrue(main.getFragmentHost().getFragmentStack().getTopFragment() instanceof DownloadManagerView);
    }

    static VideoInfo video(String page, String title) {
        VideoInfo info = new VideoInfo(page, title, null);
        VideoFormat format = new VideoFormat();
        format.setUrls(new String[]{page + "/" + title + ".mp4"});
        info.detailList.add(format);
        return info;
    }
}
