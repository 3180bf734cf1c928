/*
 * A home screen panel: a logo at the top, a centred caption below it that starts hidden, and a
 * pull-to-refresh list of video modules filling the rest, built in that order by initViews. Pull,
 * refresh, load-more, item and caption events are turned into calls on a ModuleListener held
 * weakly, so the host is not kept alive by the view and callbacks are dropped once it is gone. The
 * refreshing flag is shared by the header-drag, load-more and delayed reset callbacks, and all of
 * them run on one main-looper handler. setModules pushes the combined module list into the
 * adapter.
 */
package com.pelrono.dratanix.activitys.mainAbout.mainHomeAbout.mainHome.ui.main;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.activitys.mainAbout.mainHomeAbout.mainHome.ui.base.JXBaseMainModuleUI;
import com.pelrono.dratanix.network.model.JXCarouselModuleModel;
import com.pelrono.dratanix.network.model.JXVideoModel;
import com.pelrono.dratanix.network.model.JXVideoModuleModel;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import ui.video.BannerModuleAdapter;
import ui.video.ItemListener;
import ui.video.SpacingItemDecoration;
import ui.video.VideoModuleSection;

import views.ViewHelper;

import params.AnimParams;

/**
 * 主页/视频布局
 *
 */
public class JXMainModuleUI extends JXBaseMainModuleUI implements ItemListener, BannerModuleAdapter.OnBannerClickListener, View.OnClickListener {

    /**
     * Id read back after ViewHelper.apply; the caption and the refresh layout anchor their tops to
     * it, so addLogo must run before both.
     */
    public int logoId;
    public RecyclerView recyclerView;
    public SmartRefreshLayout refreshLayout;
    public WeakReference<ModuleListener> listener;
    public TextView captionView;
    /**
     * Created in initHandler on the main looper; every delayed refresh and load-more callback is
     * posted here.
     */
    public Handler handler;
    /**
     * Set on the first header movement of a pull or on load-more, and cleared only by the delayed
     * reset, so one gesture yields one onRefresh call.
     */
    public boolean refreshing = false;

    public JXMainModuleUI(Context context) {
        super(context);
    }

    public JXMainModuleUI(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Held weakly; events that arrive before this is called, or after the listener is collected,
     * are ignored.
     */
    public void setListener(ModuleListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    @Override
    public void bindListeners() {
        // Null checks let this run safely even if the views have not been built yet.
        if (captionView != null) {
            captionView.setOnClickListener(this);
        }

        if (refreshLayout != null) {
            refreshLayout.setOnMultiPurposeListener(new com.scwang.smartrefresh.layout.listener.SimpleMultiPurposeListener() {
                @Override
                public void onHeaderMoving(com.scwang.smartrefresh.layout.api.RefreshHeader header, boolean isDragging, float percent, int offset, int height, int maxDragHeight) {
                    // The header reports movement many times per drag; the flag makes only the
                    // first one hide the caption.
                    if (!refreshing) {
                        refreshing = true;
                        if (captionView != null && captionView.getVisibility() != INVISIBLE) {
                            captionView.setVisibility(INVISIBLE);
                        }
                    }
                }
            });

            refreshLayout.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh(@NonNull final RefreshLayout layout) {
                    // With no handler yet the pull is neither finished nor reported.
                    if (handler != null) {
                        // Timeline for one pull: at 500 ms the header closes and onRefreshFinished
                        // fires; at 1400 ms the reset clears the flag and fires onRefresh.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                layout.finishRefresh();
                                if (listener != null && listener.get() != null) {
                                    listener.get().onRefreshFinished();
                                }
                            }
                        }, 500);

                        postRefreshReset();
                    }
                }
            });

            refreshLayout.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
                @Override
                public void onLoadMore(@NonNull final RefreshLayout layout) {
                    refreshing = true;
                    // Load-more follows the same 500 ms / 1400 ms timeline, so the listener gets
                    // onLoadMore and then, since the flag was set, onRefresh as well.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            layout.finishLoadMore();
                            if (listener != null && listener.get() != null) {
                                listener.get().onLoadMore();
                            }
                        }
                    }, 500);

                    postRefreshReset();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Only the caption is registered with this listener, so any other id is ignored.
        if (v.getId() == captionView.getId()) {
            onCaptionClick();
        }
    }

    @Override
    public void onItemClick(Object item, View v) {
        // The adapter is expected to pass a JXVideoModuleModel; any other type fails the cast with
        // a ClassCastException.
        JXVideoModuleModel module = (JXVideoModuleModel) item;
        if (listener != null && listener.get() != null) {
            listener.get().onModuleClick(module);
        }
    }

    @Override
    public void initHandler() {
        super.initHandler();
        // Clears any flag left over from before the handler is replaced.
        refreshing = false;
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onBannerClick(int position) {

    }

    @Override
    public void onItemAction(Object item, Object actionObj, View view) {
        // item is the module that holds the row and actionObj the video tapped inside it; both
        // casts fail on other types.
        JXVideoModuleModel module = (JXVideoModuleModel) item;
        JXVideoModel video = (JXVideoModel) actionObj;
        if (listener != null && listener.get() != null) {
            listener.get().onVideoClick(module, video);
        }
    }

    public final void onCaptionClick() {
        if (listener != null && listener.get() != null) {
            listener.get().onBackToTop();
        }
    }

    @Override
    public void initViews() {
        addLogo();
        addRefreshLayout();
        addCaption();
    }

    public final void addLogo() {
        ImageView logo = new ImageView(context);
        ViewHelper.apply(logo);
        logoId = logo.getId();
        logo.setImageResource(R.drawable.main_logo);
        ConstraintLayout.LayoutParams logoParam = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT);
        // Constraining both sides to the parent centres the logo horizontally at the top.
        logoParam.rightToRight = logoParam.leftToLeft = logoParam.topToTop = parentId;
        addView(logo, logoParam);
    }

    public final void addCaption() {
        TextView caption = new TextView(context);
        ViewHelper.apply(caption);
        caption.setText(context.getString(R.string.main_caption));
        caption.setTextSize(18);
        caption.setTextAlignment(TEXT_ALIGNMENT_CENTER);
        // INVISIBLE rather than GONE, so the caption keeps its space and the list below does not
        // shift when it appears.
        caption.setVisibility(INVISIBLE);
        captionView = caption;
        ConstraintLayout.LayoutParams param = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT);
        // 20 dp converted to pixels with the screen density, e.g. 60 px at density 3.0.
        param.topMargin = (int) (20.0f * density);
        param.topToBottom = logoId;
        param.leftToLeft = param.rightToRight = parentId;
        // Added after the refresh layout, so it is drawn above the list.
        addView(caption, param);
    }

    public final void addRefreshLayout() {
        SmartRefreshLayout layout = new SmartRefreshLayout(context);
        ViewHelper.apply(layout);
        layout.e(new JXCustomerHeader(context));
        layout.i0(new JXCustomerFooter(context));
        refreshLayout = layout;
        // Height 0 with top and bottom constraints stretches the layout from the logo's bottom to
        // the parent's bottom.
        ConstraintLayout.LayoutParams param = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT,
                0);
        param.leftMargin = (int) (20.0f * density);
        param.rightMargin = (int) (20.0f * density);
        param.leftToLeft = param.rightToRight = param.bottomToBottom = parentId;
        param.topToBottom = logoId;
        addView(layout, param);

        addRecyclerView(layout);
    }

    public final void addRecyclerView(SmartRefreshLayout refreshLayout) {
        int refreshId = refreshLayout.getId();

        RecyclerView rv = new RecyclerView(context);
        ViewHelper.apply(rv);
        recyclerView = rv;
        rv.setOverScrollMode(OVER_SCROLL_NEVER);
        rv.setNestedScrollingEnabled(false);
        rv.setHasFixedSize(true);
        // Ten rows kept off-screen without rebinding.
        rv.setItemViewCacheSize(10);
        rv.setDrawingCacheEnabled(true);
        rv.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        rv.addItemDecoration(new SpacingItemDecoration(0, 0, 0, 40));
        // No item animator, so the full rebind after notifyModulesChanged happens without change
        // animations.
        rv.setItemAnimator(null);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        rv.setLayoutManager(layoutManager);
        // Starts with an empty list; the content comes later through setModules. This view is
        // passed as both the item listener and the banner listener.
        rv.setAdapter(new VideoModuleSection(new ArrayList<>(), new AnimParams(), this, this));
        ViewGroup.LayoutParams param = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT);

        ConstraintLayout.LayoutParams cp = (ConstraintLayout.LayoutParams) param;
        cp.leftToLeft = cp.rightToRight = cp.topToTop = cp.bottomToBottom = refreshId;
        refreshLayout.addView(rv, param);
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public final void postRefreshReset() {
        // Only acts if the flag is still set, so when a pull and a load-more both queue a reset,
        // only the first one to run calls onRefresh.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (refreshing) {
                    refreshing = false;
                    if (listener != null && listener.get() != null) {
                        listener.get().onRefresh();
                    }
                }
            }
        }, 1400);
    }

    public void setCaptionVisible(boolean visible) {
        if (visible) {
            // setVisibility is only called when the state actually changes.
            if (captionView != null && captionView.getVisibility() != VISIBLE) {
                captionView.setVisibility(VISIBLE);
            }
        } else {
            if (captionView != null && captionView.getVisibility() != INVISIBLE) {
                captionView.setVisibility(INVISIBLE);
            }
        }
    }

    /**
     * Inserts into the caller's list rather than a copy: for videos [A, B] with both banner and
     * trends it becomes [bannerModule, trends, A, B]; with no banner, trends goes to index 0,
     * giving [trends, A, B].
     */
    public void setModules(JXCarouselModuleModel banner, JXVideoModuleModel trends, ArrayList<JXVideoModuleModel> videos) {
        // Both returns come before any insertion, so the list is untouched when there is no list
        // view or no list.
        if (recyclerView == null) return;
        if (videos == null) return;
        int start = 0;

        if (banner != null) {
            videos.add(start, banner.toVideoModuleModel());
            start += 1;
        }

        if (trends != null) {
            videos.add(start, trends);
        }

        VideoModuleSection adapter = (VideoModuleSection) recyclerView.getAdapter();
        // The insertions have already been made by the time this return can happen.
        if (adapter == null) return;

        adapter.updateModules(videos);
        adapter.notifyModulesChanged();
    }

    public interface ModuleListener {
        void onBackToTop();

        void onRefreshFinished();

        void onModuleClick(JXVideoModuleModel module);

        void onVideoClick(JXVideoModuleModel module, JXVideoModel video);

        void onRefresh();

        void onLoadMore();
    }
}
