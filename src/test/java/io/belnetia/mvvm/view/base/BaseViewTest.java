/*
 * Shows BaseView and SimpleBaseView subclasses on a Robolectric-built EasyFragmentActivity and
 * checks several behaviours: layout inflation from the class annotations, view-model creation,
 * value binding across threads, the error and retry flow, and the return to content. setUp shows
 * one Page and drains the main looper, so its views exist before any test looks them up. Later
 * tests show further pages on that page's fragment host. After every show or off-thread value
 * change the main looper is idled, because the results only reach the views through posted
 * main-thread work.
 */
package io.belnetia.mvvm.view.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cn.uc.android.lib.easyfragment.EasyFragmentActivity;
import cn.uc.android.lib.easyfragment.annotation.FragmentId;
import cn.uc.android.lib.easyfragment.annotation.LayoutId;
import cn.uc.android.lib.valuebinding.mvvm.BaseAndroidViewModel;
import cn.uc.android.lib.valuebinding.mvvm.BaseViewModel;
import io.fusiond.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseViewTest {

    /**
     * Counts onRetry calls, so a test can tell whether a retry on the view reached its view model.
     */
    public static class PageModel extends BaseViewModel {
        int retries;

        @Override
        public void onRetry() {
            retries++;
        }
    }

    /**
     * The annotation inflates the loading layout into the content container. Page keeps its own
     * retries counter, raised after super.onRetry(), so a test can tell the view's retry apart
     * from the model's.
     */
    @FragmentId(value = R.layout.easyfragment_layout_loading, parent = R.id.easyfragment_layout_content_container)
    public static class Page extends BaseView<PageModel> {
        int retries;

        @Override
        protected void onRetry() {
            super.onRetry();
            retries++;
        }
    }

    private Page page;

    @Before
    public void setUp() {
        EasyFragmentActivity activity = Robolectric.buildActivity(EasyFragmentActivity.class).setup().get();
        page = new Page();
        page.show(activity, false);
        // Runs the fragment work queued by show, so the layout is inflated and the view model is
        // attached before the tests call findView or getViewModel.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pageGetsItsLayoutFieldsAndViewModelAndAValueSetOffTheMainThreadReachesTheView() throws Exception {
        View content = page.findView(R.id.easyfragment_layout_content_container);
        TextView text = content.findViewById(R.id.easyfragment_tv_loading_text);
        assertNotNull(text);
        assertTrue(page.isContentVisible());
        assertNotNull(page.getViewModel());

        page.bindView("title", R.id.easyfragment_tv_loading_text);
        // setValue runs on a worker thread. join makes sure it has returned before the next check,
        // which shows the text view was not written from that thread.
        Thread worker = new Thread(() -> page.getViewModel().setValue("title", "hello"));
        worker.start();
        worker.join();
        assertFalse("hello".equals(text.getText().toString()));
        // Only after the main looper runs the posted update does the bound text view show "hello".
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("hello", text.getText().toString());
    }

    @Test
    public void errorStateRetriesAndContentComesBack() {
        page.setTitle("Downloads");
        assertEquals("Downloads", page.getToolbar().getTitle().toString());

        // showErrorMessage leaves the retry button gone. showError with true shows it.
        page.showErrorMessage("empty");
        assertEquals(View.GONE, page.findView(R.id.easyfragment_btn_retry).getVisibility());
        page.showError("failed", null, true, "again");
        assertFalse(page.isContentVisible());
        assertEquals(View.VISIBLE, page.findView(R.id.easyfragment_btn_retry).getVisibility());
        TextView error = page.findView(R.id.easyfragment_tv_error_text);
        assertEquals("failed", error.getText().toString());
        // One click must raise both counters to exactly 1, so the click reaches Page.onRetry once
        // and through super.onRetry reaches the view model once.
        page.findView(R.id.easyfragment_btn_retry).performClick();
        assertEquals(1, page.retries);
        assertEquals(1, page.getViewModel().retries);

        // showContentSafe brings the content back and hides errorLayout.
        page.showContentSafe();
        assertTrue(page.isContentVisible());
        assertEquals(View.GONE, page.errorLayout.getVisibility());
    }

    /**
     * Its only constructor takes the Application, so the base view must supply the running
     * application to build it.
     */
    public static class AppModel extends BaseAndroidViewModel {
        public AppModel(Application application) {
            super(application);
        }
    }

    @LayoutId(R.layout.easyfragment_layout_loading)
    public static class SimplePage extends SimpleBaseView<AppModel> {
    }

    /**
     * usesViewModel returns true here, and the retry test checks that the model obtained this way
     * receives the retry.
     */
    @FragmentId(value = R.layout.easyfragment_layout_loading, parent = R.id.easyfragment_layout_content_container)
    public static class FactoryPage extends BaseView<PageModel> {
        @Override
        protected boolean usesViewModel() {
            return true;
        }
    }

    @LayoutId(R.layout.easyfragment_layout_loading)
    public static class SimpleFactoryPage extends SimpleBaseView<PageModel> {
        @Override
        protected boolean usesViewModel() {
            return true;
        }

        @Override
        protected void onRetry() {
            super.onRetry();
        }
    }

    @Test
    public void retryReachesAViewModelMadeByTheFactory() {
        FactoryPage factoryPage = new FactoryPage();
        // Both extra pages are shown on the same fragment host as the page from setUp, and one
        // looper idle below inflates both.
        factoryPage.show(page.getFragmentHost(), false);
        SimpleFactoryPage simple = new SimpleFactoryPage();
        simple.show(page.getFragmentHost(), false);
        shadowOf(Looper.getMainLooper()).idle();

        factoryPage.showError("failed", null, true, "again");
        factoryPage.findView(R.id.easyfragment_btn_retry).performClick();
        assertEquals(1, factoryPage.getViewModel().retries);
        // Calls onRetry directly instead of clicking, and still expects the model's counter to
        // reach 1.
        simple.onRetry();
        assertEquals(1, simple.getViewModel().retries);
    }

    @Test
    public void androidViewModelIsMadeWithTheApplication() {
        SimplePage simple = new SimplePage();
        simple.show(page.getFragmentHost(), false);
        shadowOf(Looper.getMainLooper()).idle();
        // The view model must carry the very Application instance Robolectric runs, not a copy or
        // another context.
        assertSame(RuntimeEnvironment.getApplication(), simple.obtainViewModel().getApplication());
        assertNotNull(simple.findView(R.id.easyfragment_tv_loading_text));
    }
}
