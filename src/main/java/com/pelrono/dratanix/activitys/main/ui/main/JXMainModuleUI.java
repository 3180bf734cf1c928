/*
 * Builds the main module screen in code: a logo pinned to the top, a pull-to-refresh container
 * below it holding a vertical list of video modules, and a caption under the logo. initViews must
 * run before initListeners, because the listeners attach only to views that already exist.
 * initData creates the main-thread handler that every delayed callback needs. Refresh and
 * load-more finish on a fixed 500 ms timer and then notify the listener. A shared loading flag is
 * raised by the first header drag or by load-more, and a 1400 ms timer clears it. Every click and
 * completion event goes to a weakly referenced ModuleListener.
 */
package com.pelrono.dratanix.activitys.main.ui.main;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.home.module.BannerDelegate;
import app.home.module.ModuleAdapter;
import app.home.module.ModuleItemListener;
import app.home.module.SpacingItemDecoration;

import app.util.ViewRotationUtils;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.activitys.main.ui.base.JXBaseMainModuleUI;
import com.pelrono.dratanix.network.model.JXCarouselModuleModel;
import com.pelrono.dratanix.network.model.JXVideoModel;
import com.pelrono.dratanix.network.model.JXVideoModuleModel;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.SimpleMultiPurposeListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class JXMainModuleUI extends JXBaseMainModuleUI implements ModuleItemListener, BannerDelegate.BannerClickListener, View.OnClickListener {
    /**
     * Set on the first header movement or on load-more, and cleared by resetLoadingDelayed; while
     * it is true, further header movement does nothing.
     */
    public boolean loading = false;
    /**
     * Null until initData runs; it is bound to the main looper, so every delayed runnable runs on
     * the UI thread.
     */
    public Handler handler;
    /**
     * Held weakly so this view does not keep its host alive; each use checks both the reference
     * and get() before calling.
     */
    public WeakReference<ModuleListener> listenerRef;
    public RecyclerView recyclerView;
    public SmartRefreshLayout refreshLayout;
    /**
     * Filled by addLogoView; the caption and the refresh layout are constrained below this id, so
     * the logo must be added first.
     */
    public int logoId;
    public TextView caption;

    /**
     * Callbacks this screen sends to its host; each one is skipped when no listener is set or the
     * listener has been collected.
     */
    public interface ModuleListener {
        void onVideoClick(JXVideoModuleModel moduleModel, JXVideoModel video);

        void onRefreshComplete();

        void onLoadMoreComplete();

        void onModuleClick(JXVideoModuleModel module);

        /**
         * 加载重置回调
         */
        void onLoadingReset();

        /**
         * 标题点击回调
         */
        void onCaptionClick();
    }

    public JXMainModuleUI(Context context) {
        super(context);
    }

    public JXMainModuleUI(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initListeners() {
        if (caption != null) {
            caption.setOnClickListener(this);
        }
        if (refreshLayout != null) {
            // 首次回调时隐藏标题
            refreshLayout.setOnMultiPurposeListener(new SimpleMultiPurposeListener() {
                @Override
                public void onHeaderMoving(RefreshHeader component, boolean dragging, float percent,
                              int offset, int height, int maxHeight) {
                    // Only the first header movement of a cycle hides the caption, because loading
                    // stays true until the delayed reset clears it.
                    if (!JXMainModuleUI.this.loading) {
                        JXMainModuleUI.this.loading = true;
                        if (caption != null && caption.getVisibility() != View.INVISIBLE) {
                            caption.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            });
            refreshLayout.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                    // With no handler (initData not yet run), neither the finish nor the loading
                    // reset is scheduled.
                    if (JXMainModuleUI.this.handler != null) {
                        // No data is fetched here; the header is closed after a fixed 500 ms and
                        // the host is told afterwards.
                        JXMainModuleUI.this.handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshLayout.finishRefresh();
                                if (JXMainModuleUI.this.listenerRef != null && JXMainModuleUI.this.listenerRef.get() != null) {
                                    JXMainModuleUI.this.listenerRef.get().onRefreshComplete();
                                }
                            }
                        }, 500);
                        // Loading was already raised by the header drag; it is cleared 1400 ms
                        // after the refresh starts, which is 900 ms after the header closes.
                        JXMainModuleUI.this.resetLoadingDelayed();
                    }
                }
            });
            refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                    // Unlike the refresh callback, this path does not check handler, so
                    // initData must have run before the first load-more.
                    JXMainModuleUI.this.loading = true;
                    JXMainModuleUI.this.handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshLayout.finishLoadMore();
                            if (JXMainModuleUI.this.listenerRef != null && JXMainModuleUI.this.listenerRef.get() != null) {
                                JXMainModuleUI.this.listenerRef.get().onLoadMoreComplete();
                            }
                        }
                    }, 500);
                    // As with refresh, the footer closes at 500 ms and loading clears at 1400 ms.
                    JXMainModuleUI.this.resetLoadingDelayed();
                }
            });
        }
    }

    /**
     * Forwards a caption tap to the host when a listener is still reachable.
     */
    public final void notifyCaptionClick() {
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onCaptionClick();
        }
    }

    /**
     * The id is ensured before it is read, because the other views use it as a constraint anchor;
     * start and end both tie to the root, which centres the logo horizontally.
     */
    public final void addLogoView() {
        ImageView logo = new ImageView(context);
        ViewRotationUtils.ensureViewId(logo);
        this.logoId = logo.getId();
        logo.setImageResource(R.drawable.main_logo);
        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        params.rightToRight = this.rootId;
        params.leftToLeft = this.rootId;
        params.topToTop = this.rootId;
        this.addView(logo, params);
    }


    /**
     * Added after the refresh layout, so the caption is drawn above the list area it overlaps.
     */
    public final void addCaptionView() {
        TextView caption = new TextView(context);
        ViewRotationUtils.ensureViewId(caption);
        caption.setText(context.getString(R.string.main_caption));
        caption.setTextSize(18F);
        caption.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        this.caption = caption;
        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        // Converts 20 dp to pixels; for example, a density of 3.0 gives a 60 px gap below the
        // logo.
        params.topMargin = (int) (20F * this.density);
        params.leftToLeft = this.rootId;
        params.rightToRight = this.rootId;
        params.topToBottom = logoId;
        this.addView(caption, params);
    }

    /**
     * Starts with the empty list from addRefreshLayout and passes this object to the adapter as
     * both the item listener and the banner listener.
     */
    public final void addRecyclerView(SmartRefreshLayout refreshLayout, ArrayList<JXVideoModuleModel> modules) {
        int id = refreshLayout.getId();
        RecyclerView recyclerView = new RecyclerView(context);
        ViewRotationUtils.ensureViewId(recyclerView);
        this.recyclerView = recyclerView;
        recyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(10);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        recyclerView.addItemDecoration(new SpacingItemDecoration(0, 0, 0, 40));
        // With no item animator, notifyDataSetChanged redraws rows without change animations.
        recyclerView.setItemAnimator(null);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(new ModuleAdapter(modules, this, this));
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
        );
        params.leftToLeft = id;
        params.rightToRight = id;
        params.topToTop = id;
        params.bottomToBottom = id;
        refreshLayout.addView(recyclerView, params);
    }

    /**
     * A height of 0 with top and bottom constraints stretches the container from the logo's bottom
     * edge to the root's bottom edge, inset 20 dp on each side.
     */
    public final void addRefreshLayout() {
        ArrayList<JXVideoModuleModel> modules = new ArrayList<>();
        SmartRefreshLayout refreshLayout = new SmartRefreshLayout(context);
        ViewRotationUtils.ensureViewId(refreshLayout);
        refreshLayout.setRefreshHeader(new JXCustomerHeader(context));
        refreshLayout.setRefreshFooter(new JXCustomerFooter(context));
        this.refreshLayout = refreshLayout;
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                0
        );
        params.leftMargin = (int) (this.density * 20F);
        params.rightMargin = (int) (this.density * 20F);
        params.leftToLeft = this.rootId;
        params.rightToRight = this.rootId;
        params.topToBottom = this.logoId;
        params.bottomToBottom = this.rootId;
        this.addView(refreshLayout, params);
        // The list can only be created once its parent container exists, because it is added into
        // that container.
        addRecyclerView(refreshLayout, modules);
    }

    /**
     * The logo comes first so logoId is set before the others use it, and the caption comes last
     * so it draws on top.
     */
    @Override
    public void initViews() {
        addLogoView();
        addRefreshLayout();
        addCaptionView();
    }

    public boolean isLoading() {
        return this.loading;
    }

    /**
     * Needs handler to be non-null. The reset only fires onLoadingReset if loading is still true,
     * so a second queued reset that finds it already cleared does nothing.
     */
    public final void resetLoadingDelayed() {
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (JXMainModuleUI.this.loading) {
                    JXMainModuleUI.this.loading = false;
                    if (JXMainModuleUI.this.listenerRef != null && JXMainModuleUI.this.listenerRef.get() != null) {
                        JXMainModuleUI.this.listenerRef.get().onLoadingReset();
                    }
                }
            }
        }, 1400);
    }

    /**
     * Switches between VISIBLE and INVISIBLE, which keeps the caption's layout space, and writes
     * only when the state actually changes.
     */
    public void setCaptionVisible(boolean visible) {
        if (visible) {
            if (this.caption != null && this.caption.getVisibility() != View.VISIBLE) {
                this.caption.setVisibility(View.VISIBLE);
            }
        } else {
            if (this.caption != null && this.caption.getVisibility() != View.INVISIBLE) {
                this.caption.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Returns silently if the list view is not built or modules is null. Otherwise the carousel is
     * inserted at index 0 of the caller's own list; for example, three modules plus a carousel
     * show four rows, with the carousel first.
     */
    public void setCarouselData(JXCarouselModuleModel carousel, ArrayList<JXVideoModuleModel> modules) {
        if (this.recyclerView == null) return;
        if (modules == null) return;
        if (carousel != null) modules.add(0, carousel.toVideoModuleModel());
        ModuleAdapter adapter = (ModuleAdapter) this.recyclerView.getAdapter();
        adapter.setModules(modules);
        adapter.notifyDataSetChanged();
    }

    /**
     * Replaces any earlier listener; passing null makes every callback a no-op.
     */
    public void setListener(ModuleListener listener) {
        this.listenerRef = new WeakReference<>(listener);
    }

    @Override
    public void onVideoClick(Object data, Object item, View view) {
        JXVideoModuleModel model = (JXVideoModuleModel) data;
        JXVideoModel video = (JXVideoModel) item;
        if (this.listenerRef != null && this.listenerRef.get() != null) {
            this.listenerRef.get().onVideoClick(model, video);
        }
    }

    /**
     * A module's "more" tap reaches the host as onModuleClick.
     */
    @Override
    public void onModuleMoreClick(Object data, View view) {
        JXVideoModuleModel module = (JXVideoModuleModel) data;
        if (this.listenerRef != null && this.listenerRef.get() != null) {
            this.listenerRef.get().onModuleClick(module);
        }
    }

    @Override
    public void onBannerClick(int position) {

    }

    /**
     * The caption is the only view registered with this listener, so clicks are matched by its id.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == this.caption.getId()) {
            this.notifyCaptionClick();
        }
    }

    /**
     * Clears loading and creates the handler that the refresh, load-more and reset timers use.
     */
    @Override
    public void initData() {
        super.initData();
        this.loading = false;
        this.handler = new Handler(Looper.getMainLooper());
    }
}
