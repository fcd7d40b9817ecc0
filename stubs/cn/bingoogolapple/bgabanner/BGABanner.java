// Stand-in for BGABanner (cn.bingoogolapple:bga-banner is not served): a pager of local images or inflated pages,
// with an enter view shown on the last page and a skip view on the others, both calling the guide delegate.
package cn.bingoogolapple.bgabanner;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class BGABanner extends FrameLayout {
    private final ViewPager viewPager;
    private final List<View> pages = new ArrayList<>();
    private List<?> models = new ArrayList<>();
    private Adapter adapter;
    private View enterView;
    private View skipView;

    public BGABanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        viewPager.setId(View.generateViewId());
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = pages.get(position);
                if (adapter != null) {
                    adapter.fillBannerItem(BGABanner.this, page, models.get(position), position);
                }
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateEnterSkip();
            }
        });
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * The size is ignored in this stub and each image is set straight from its resource, unlike
     * BGABanner, which decodes local images within those bounds.
     */
    public void setData(BGALocalImageSize size, ImageView.ScaleType scaleType, @DrawableRes int... resIds) {
        List<View> views = new ArrayList<>();
        List<Integer> ids = new ArrayList<>();
        for (int resId : resIds) {
            ImageView image = new ImageView(getContext());
            image.setScaleType(scaleType);
            image.setImageResource(resId);
            views.add(image);
            ids.add(resId);
        }
        setPages(views, ids);
    }

    /**
     * The tips are ignored in this stub, unlike BGABanner, which shows the current page's tip
     * text.
     */
    public void setData(@LayoutRes int layoutRes, List<?> models, List<String> tips) {
        List<View> views = new ArrayList<>();
        for (int i = 0; i < models.size(); i++) {
            views.add(LayoutInflater.from(getContext()).inflate(layoutRes, viewPager, false));
        }
        setPages(views, models);
    }

    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        viewPager.getAdapter().notifyDataSetChanged();
    }

    public void setEnterSkipViewIdAndDelegate(int enterId, int skipId, GuideDelegate delegate) {
        View root = (View) getParent();
        enterView = root.findViewById(enterId);
        skipView = root.findViewById(skipId);
        OnClickListener click = v -> delegate.onClickEnterOrSkip();
        enterView.setOnClickListener(click);
        skipView.setOnClickListener(click);
        updateEnterSkip();
    }

    private void setPages(List<View> views, List<?> models) {
        pages.clear();
        pages.addAll(views);
        this.models = models;
        viewPager.getAdapter().notifyDataSetChanged();
        updateEnterSkip();
    }

    private void updateEnterSkip() {
        boolean last = viewPager.getCurrentItem() >= pages.size() - 1;
        if (enterView != null) {
            enterView.setVisibility(last ? VISIBLE : GONE);
            skipView.setVisibility(last ? GONE : VISIBLE);
        }
    }

    public interface Adapter<V extends View, M> {
        void fillBannerItem(BGABanner banner, V itemView, M model, int position);
    }

    public interface GuideDelegate {
        void onClickEnterOrSkip();
    }
}
