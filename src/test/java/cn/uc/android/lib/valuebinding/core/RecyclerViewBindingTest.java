/*
 * Tests RecyclerViewBinding and RecyclerViewAdapterWrapper on a real RecyclerView in a Robolectric
 * activity. Each binding row is 480 by 40 px and shows its item's text. A ProgressBar footer
 * follows the rows, and items are keyed by their first character. The observer logs adapter
 * notifications as +start x count, ~start and -start, so each setValue can be matched to the exact
 * notification it sent; shownItems lays the view out to list what is really drawn.
 */
package cn.uc.android.lib.valuebinding.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.uc.android.lib.valuebinding.ui.RecyclerViewAdapterWrapper;
import io.fusiond.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RecyclerViewBindingTest {
    private Activity activity;
    private RecyclerView recyclerView;
    private RecyclerViewBinding binding;
    private final List<String> events = new ArrayList<>();
    private final List<String> clicked = new ArrayList<>();
    private final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            events.add("+" + positionStart + "x" + itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            events.add("~" + positionStart);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            events.add("-" + positionStart);
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        recyclerView = new RecyclerView(activity);
        activity.setContentView(recyclerView);
        // Keys are first letters, so c2 later matches c1 and d9 matches d1.
        binding = new RecyclerViewBinding.Builder()
                .setRecyclerView(recyclerView)
                .setFooterView(new ProgressBar(activity), true)
                .setKeyProvider((String item) -> item.substring(0, 1))
                .addItemType(R.layout.easyfragment_layout_loading,
                        (rv, holder) -> holder.getItemView().setLayoutParams(new RecyclerView.LayoutParams(480, 40)),
                        (RecyclerView rv, RecyclerViewBinding.ItemDataHolder holder, String item, int position)
                                -> holder.setViewData(R.id.easyfragment_tv_loading_text, item))
                .setOnItemClickListener((View v, String item, int position) -> clicked.add(position + ":" + item))
                .setLongClickListener((View v, String item, int position) -> clicked.add("long " + position))
                .build();
        // Registered after build, so only later notifications are logged.
        recyclerView.getAdapter().registerAdapterDataObserver(observer);
    }

    private List<String> shownItems() {
        return shownItems(4000);
    }

    private List<String> shownItems(int height) {
        // Runs posted main-thread work first, then lays out at exactly 480 by the given height, so
        // the children are just the rows that fit; at 40 px a row, 4000 px fits them all.
        shadowOf(Looper.getMainLooper()).idle();
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 480, height);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            TextView text = recyclerView.getChildAt(i).findViewById(R.id.easyfragment_tv_loading_text);
            // The ProgressBar has no text view, so a child without one is reported as the footer.
            items.add(text == null ? "footer" : text.getText().toString());
        }
        return items;
    }

    @Test
    public void eachDataUpdateTypeLandsAtItsPositionBeforeTheFooter() {
        binding.setValue(Arrays.asList("b1", "d1"));
        shownItems();
        events.clear();

        // Starting from b1 d1: a1 goes to the front (+0x1); e1, then f1 and g1, go after the last
        // item (+3x1, +4x2); c1 goes to the given index 2; 0 and 1 go to the front; 2 and 3 go to
        // the given index 1.
        binding.setValue(DataUpdate.of(0, "a1"));
        binding.setValue(DataUpdate.of(2, "e1"));
        binding.setValue(DataUpdate.of(3, Arrays.asList("f1", "g1")));
        binding.setValue(DataUpdate.of(6, "c1", 2));
        binding.setValue(DataUpdate.of(1, Arrays.asList("0", "1")));
        binding.setValue(DataUpdate.of(7, Arrays.asList("2", "3"), 1));
        assertEquals("[+0x1, +3x1, +4x2, +2x1, +0x2, +1x2]", events.toString());
        assertEquals("[0, 2, 3, 1, a1, b1, c1, d1, e1, f1, g1, footer]", shownItems().toString());

        events.clear();
        // c2's key c finds c1 at position 6 and replaces it in place; d9's key d finds d1 at 7 and
        // removes it.
        binding.setValue(DataUpdate.create(4, "c2"));
        binding.setValue(DataUpdate.create(5, "d9"));
        assertEquals("[~6, -7]", events.toString());
        assertEquals("[0, 2, 3, 1, a1, b1, c2, e1, f1, g1, footer]", shownItems().toString());

        // Child 6 is c2 and child 10 is the footer; only the row click is recorded, as
        // position:item.
        recyclerView.getChildAt(6).performClick();
        recyclerView.getChildAt(10).performClick();
        assertEquals("[6:c2]", clicked.toString());

        // a list set whole leaves the shown rows without a position until the next layout
        binding.setValue(Arrays.asList("x1"));
        // A long click would add "long 6", and none is added.
        assertFalse(recyclerView.getChildAt(6).performLongClick());
        assertEquals("[6:c2]", clicked.toString());
    }

    @Test
    public void keyedDeleteOffScreenIsNotifiedAndKeysGoWithAClearedList() {
        binding.setValue(Arrays.asList("a1", "b1", "c1", "d1", "e1", "f1", "g1", "h1"));
        // At 100 px only rows 0 to 2 fit, at 40 px each with the third cut off.
        assertEquals("[a1, b1, c1]", shownItems(100).toString());
        events.clear();

        // g1 sits at 6, off screen, yet its removal is still notified; the count of 8 is seven
        // items plus the footer.
        binding.setValue(DataUpdate.create(5, "g1"));
        assertEquals("[-6]", events.toString());
        assertEquals(8, recyclerView.getAdapter().getItemCount());

        // Null empties the list and its keys, so a2's key a matches nothing and only the footer is
        // left.
        binding.setValue(null);
        binding.setValue(DataUpdate.create(4, "a2"));
        assertEquals("[footer]", shownItems().toString());
    }

    private TextView text(String value, int visibility) {
        TextView view = new TextView(activity);
        view.setText(value);
        view.setVisibility(visibility);
        return view;
    }

    @Test
    public void wrapperShowsOnlyVisibleHeadersAndFootersAndPassesOnItsAdapterChanges() {
        // Mutable, because the inner adapter reads it and the test adds to it later.
        List<String> items = new ArrayList<>(Arrays.asList("a", "b"));
        RecyclerView.Adapter<RecyclerView.ViewHolder> inner = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(new TextView(activity)) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText(items.get(position));
            }

            @Override
            public int getItemCount() {
                return items.size();
            }
        };
        // Only h1 and f0 are VISIBLE, so the wrapper counts one header and one footer.
        RecyclerViewAdapterWrapper wrapper = RecyclerViewAdapterWrapper.wrap(inner)
                .addHeader(text("h0", View.GONE)).addHeader(text("h1", View.VISIBLE))
                .addFooter(text("f0", View.VISIBLE)).addFooter(text("f1", View.GONE));
        recyclerView.setAdapter(wrapper);
        wrapper.registerAdapterDataObserver(observer);
        events.clear();

        items.add("c");
        // Inner position 2 comes out as 3, shifted by the one visible header.
        inner.notifyItemInserted(2);
        assertEquals("[+3x1]", events.toString());
        shownItems();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            shown.add(((TextView) recyclerView.getChildAt(i)).getText().toString());
        }
        assertEquals("[h1, a, b, c, f0]", shown.toString());
    }

    @Test
    public void reachingTheEndAsksForTheNextPageOncePerItemCountWhileEnabled() {
        List<Integer> pages = new ArrayList<>();
        recyclerView = new RecyclerView(activity);
        activity.setContentView(recyclerView);
        // A fresh RecyclerView and binding with no footer, so only the rows decide where the end
        // is.
        binding = new RecyclerViewBinding.Builder()
                .setRecyclerView(recyclerView)
                .addItemType(R.layout.easyfragment_layout_loading,
                        (rv, holder) -> holder.getItemView().setLayoutParams(new RecyclerView.LayoutParams(480, 40)),
                        null)
                .setOnLoadMoreListener(pages::add)
                .build();
        // Two 40 px rows fill 80 of 100 px, so the end is reached at once and page 1 is asked for;
        // the second layout at the same count asks for nothing.
        binding.setValue(Arrays.asList("a", "b"));
        shownItems(100);
        shownItems(100);
        assertEquals("[1]", pages.toString());

        // Appending c and d makes 160 px of rows; scrolling to the bottom while disabled asks for
        // nothing.
        binding.setValue(DataUpdate.of(3, Arrays.asList("c", "d")));
        binding.setEnabled(false);
        recyclerView.scrollBy(0, 100);
        assertEquals("[1]", pages.toString());
        binding.setEnabled(true);
        // Already at the bottom, the view scrolls up and back down to reach the end again, which
        // now asks for page 2.
        recyclerView.scrollBy(0, -10);
        recyclerView.scrollBy(0, 10);
        assertEquals("[1, 2]", pages.toString());

        // a list set whole (a refresh) is the first page again
        binding.setValue(Arrays.asList("a", "b", "c", "d", "e"));
        // Five rows take 200 px, more than the view, so nothing is asked for until the scroll
        // reaches the end.
        shownItems(100);
        recyclerView.scrollBy(0, 200);
        assertEquals("[1, 2, 1]", pages.toString());
    }
}
