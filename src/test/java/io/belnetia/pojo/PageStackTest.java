/*
 * Drives the PageStack singleton with real BrowserPage instances on a Robolectric activity. Every
 * listener callback is logged as a string, so tests can assert the order and content of
 * notifications. Because the stack is shared by all tests, setUp adds fresh listeners that write
 * to this test's events list, and tearDown clears the stack. The tests cover the ten-page limit,
 * which page becomes current after a close, the answer to the geolocation prompt, and found videos
 * being cached and replayed to a listener set later.
 */
package io.belnetia.pojo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import com.fensadex.VideoInfo;
import io.belnetia.util.ResultCache;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PageStackTest {
    /**
     * The singleton carries state across tests, which is why tearDown must clear it.
     */
    private final PageStack stack = PageStack.getInstance();
    private final List<String> events = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        stack.addPageListener(new PageStack.PageListener() {
            @Override
            public void onPageAdded(BrowserPage page) {
                // Logs whether the page is already in getPages() when the callback fires, so the
                // tests can check that the list is updated before listeners hear of it.
                events.add("added " + page.getUrl() + " in list " + stack.getPages().contains(page));
            }

            @Override
            public void onPageRemoved(BrowserPage page) {
                events.add("removed " + page.getUrl());
            }

            @Override
            public void onPageChanged(BrowserPage oldPage, BrowserPage newPage) {
                events.add("current " + (newPage == null ? null : newPage.getUrl()) + " in list " + stack.getPages().contains(newPage));
            }
        });
        stack.addFullListener(new PageStack.StackFullListener() {
            @Override
            public void onPageCountChanged(int count) {
                events.add("count " + count);
            }

            @Override
            public void onStackFull() {
                events.add("full");
            }
        });
    }

    @After
    public void tearDown() {
        stack.clear();
    }

    @Test
    public void openedPageBecomesCurrentAndTheEleventhIsRefused() {
        BrowserPage first = stack.openPage(activity, "https://example.com/1");
        assertSame(first, stack.getCurrent());
        assertEquals("https://example.com/1", first.getTitle());
        // On the first open, onPageChanged fires before onPageAdded and then the count of 1. Both
        // callbacks already see the page in the list.
        assertEquals("current https://example.com/1 in list true", events.get(0));
        assertEquals("added https://example.com/1 in list true", events.get(1));
        assertEquals("count 1", events.get(2));
        // Pages 2 through 10 fill the stack to its limit of ten.
        for (int i = 2; i <= 10; i++) {
            stack.openPage(activity, "https://example.com/" + i);
        }
        assertTrue(stack.isFull());
        // Clears the log so that only what the refused open triggers remains.
        events.clear();
        // The eleventh open returns null, leaves ten pages with the tenth still current, and fires
        // only onStackFull, with no count, added or current events.
        assertNull(stack.openPage(activity, "https://example.com/11"));
        assertEquals(10, stack.getPages().size());
        assertEquals("https://example.com/10", stack.getCurrent().getUrl());
        assertEquals("[full]", events.toString());
    }

    @Test
    public void closingStepsBackToTheParentOrTheLastPage() {
        BrowserPage first = stack.openPage(activity, "https://example.com/1");
        BrowserPage second = stack.openPage(activity, "https://example.com/2");
        // The child is created with first as its parent. Removing it makes first current, even
        // though second was opened later.
        BrowserPage child = stack.createPage(activity, "https://example.com/3", first);
        stack.removePage(child);
        assertSame(first, stack.getCurrent());
        assertFalse(stack.getPages().contains(child));

        // first has no parent, so removing it falls back to second, the last page left. Removing
        // that last page leaves no current page.
        stack.removePage(first);
        assertSame(second, stack.getCurrent());
        assertEquals(1, stack.getPages().size());
        stack.removePage(second);
        assertNull(stack.getCurrent());
        assertFalse(stack.hasPages());
    }

    @Test
    public void pagesAreNotGrantedTheLocation() {
        BrowserPage page = stack.openPage(activity, "https://example.com/map");
        List<Boolean> allowed = new ArrayList<>();
        // Calls the page's WebChromeClient prompt directly. The callback lambda records the allow
        // flag it is answered with, which must be false.
        shadowOf(page.getWebView()).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://example.com",
                (origin, allow, retain) -> allowed.add(allow));
        assertEquals("[false]", allowed.toString());
    }

    @Test
    public void videosFoundOnThePageAreCachedAndReachTheTabListenerOnceSet() {
        // what JsBridge hands the tab when the page's videos are found (BrowserPage.open's cached path
        // stops earlier: ExtractorRegistry cannot initialise with its hidden TLS protocol name)
        VideoInfo[] videos = {new VideoInfo("https://example.com/watch", "Clip", null)};
        BrowserPage page = stack.openPage(activity, "https://example.com/watch");
        // A load with videos stores the array as the page's resources and in ResultCache under
        // that URL. A later load for another URL with an empty array leaves the resources as they
        // were.
        page.onLoaded("https://example.com/watch", videos, false);
        assertSame(videos, page.getResources());
        assertSame(videos, ResultCache.getEntries("https://example.com/watch"));
        page.onLoaded("https://example.com/other", new VideoInfo[0], false);
        assertSame(videos, page.getResources());

        List<Object[]> loaded = new ArrayList<>();
        // A dynamic proxy implements every WebViewListener method and records the arguments of
        // onLoaded. Methods returning boolean get false, because a proxy returning null for a
        // primitive return type throws NullPointerException.
        page.setListener((WebViewListener) Proxy.newProxyInstance(WebViewListener.class.getClassLoader(),
                new Class[]{WebViewListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onLoaded")) {
                        loaded.add(args);
                    }
                    return method.getReturnType() == boolean.class ? false : null;
                }));
        // Setting the listener replays the cached load once, right away, with the page URL and the
        // same array instance.
        assertEquals(1, loaded.size());
        assertEquals("https://example.com/watch", loaded.get(0)[0]);
        assertSame(videos, loaded.get(0)[1]);
    }
}
