/*
 * Wraps a ViewPager2 and an optional dash indicator in a frame. Auto play is a self-reposting
 * runnable on a main-thread handler; restartPlay is the one place that cancels and reschedules it,
 * and it runs on attach, setAutoPlay and setAdapter, while detaching cancels it. Transformers all
 * go into the one composite set in the constructor.
 */
package com.pelrono.dratanix.components.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.CompositePageTransformer;
import androidx.viewpager2.widget.MarginPageTransformer;
import androidx.viewpager2.widget.ViewPager2;

import com.pelrono.dratanix.components.banner.indicator.JXDashPointView;

/**
 * A ViewPager2 banner that turns to the next page every interval while auto play is on, with a
 * page indicator at its bottom.
 */
public class JXBannerView extends FrameLayout {
    public ViewPager2 viewPager;
    public JXDashPointView indicator;
    public CompositePageTransformer transformer = new CompositePageTransformer();
    public Handler handler = new Handler(Looper.getMainLooper());
    public boolean autoPlay;
    public long interval = 3000L;

    public final Runnable playTask = new Runnable() {
        @Override
        public void run() {
            RecyclerView.Adapter<?> adapter = viewPager.getAdapter();
            if (adapter != null && adapter.getItemCount() > 1) {
                // Wraps from the last page to the first: with 3 pages, page 2 moves to (2 + 1) % 3
                // = 0.
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % adapter.getItemCount());
            }
            // Reposts even with one page or none, so the timer keeps ticking until removeCallbacks
            // stops it.
            handler.postDelayed(this, interval);
        }
    };

    public JXBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager2(context);
        viewPager.setPageTransformer(transformer);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Keeps the indicator in step with every page change, swipes included.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                if (indicator != null) {
                    indicator.setCurrent(position);
                }
            }
        });
    }

    public JXBannerView setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        restartPlay();
        return this;
    }

    public JXBannerView setOrientation(int orientation) {
        viewPager.setOrientation(orientation);
        return this;
    }

    public JXBannerView setInterval(long interval) {
        // Only stored: a turn already queued keeps its old delay, and the new value applies from
        // the next repost.
        this.interval = interval;
        return this;
    }

    /**
     * pageMargin is the gap between pages; revealWidth is how much of the neighbouring pages shows.
     */
    public JXBannerView setPageMargin(int pageMargin, int revealWidth) {
        // ViewPager2's first child is its internal RecyclerView; padding it on both sides and
        // turning off clipToPadding lets the neighbouring pages show in that padding.
        RecyclerView recyclerView = (RecyclerView) viewPager.getChildAt(0);
        recyclerView.setPadding(pageMargin + revealWidth, 0, pageMargin + revealWidth, 0);
        recyclerView.setClipToPadding(false);
        // Each call adds another margin transformer to the composite.
        transformer.addTransformer(new MarginPageTransformer(pageMargin));
        return this;
    }

    public JXBannerView setPageTransformer(ViewPager2.PageTransformer pageTransformer) {
        transformer.addTransformer(pageTransformer);
        return this;
    }

    public JXBannerView setOnPageChangeCallback(ViewPager2.OnPageChangeCallback callback) {
        // Registers alongside the indicator callback rather than replacing it.
        viewPager.registerOnPageChangeCallback(callback);
        return this;
    }

    /**
     * Call this before setAdapter, since only setAdapter gives the indicator its page count.
     */
    public void setIndicator(JXDashPointView indicator) {
        this.indicator = indicator;
        addView(indicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    public void setAdapter(RecyclerView.Adapter<?> adapter) {
        viewPager.setAdapter(adapter);
        if (indicator != null) {
            // The count is taken once here; later data changes do not reach the indicator.
            indicator.setCount(adapter.getItemCount());
            indicator.setCurrent(0);
        }
        restartPlay();
    }

    public final void restartPlay() {
        // Removing first keeps at most one turn queued, however often this runs.
        handler.removeCallbacks(playTask);
        // Nothing is posted while detached; onAttachedToWindow calls back into this method.
        if (autoPlay && isAttachedToWindow()) {
            handler.postDelayed(playTask, interval);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        restartPlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(playTask);
        super.onDetachedFromWindow();
    }
}
