/*
 * Builds a video list screen for one module: a toolbar at the top, sized from the theme's
 * action-bar height, and a list filling the space below it. initViews must run before bindModule
 * and initListeners, since both use the toolbar and the list. bindModule puts the module name in
 * the toolbar title and feeds the module's videos to a VideoAdapter. That adapter is created on
 * the first bind and reused after that. Item taps and the toolbar's back arrow are forwarded to a
 * weakly referenced VideoListListener.
 */
package com.pelrono.dratanix.activitys.main.ui.videoList;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.home.module.VideoAdapter;

import com.aochuan.dratanix.R;
import com.google.android.material.appbar.MaterialToolbar;
import com.pelrono.dratanix.activitys.main.ui.base.JXBaseMainModuleUI;
import com.pelrono.dratanix.network.model.JXVideoModel;
import com.pelrono.dratanix.network.model.JXVideoModuleModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import app.util.ViewRotationUtils;
import album.AlbumListener;

public class JXMainVideoListUI extends JXBaseMainModuleUI implements AlbumListener {
    /**
     * Held weakly so the host is not kept alive; each callback checks both the reference and
     * get().
     */
    public WeakReference<JXMainVideoListUI.VideoListListener> listenerRef;
    public MaterialToolbar toolbar;
    public RecyclerView recyclerView;
    /**
     * Null until the first bindModule call that has a non-null video list.
     */
    public VideoAdapter adapter;

    public JXMainVideoListUI(Context context) {
        super(context);
    }

    /*
        业务回调接口
     */
    public interface VideoListListener {
        /**
         * 视频点击回调
         */
        void onVideoSelected(JXVideoModel video);

        /**
         * 返回点击回调
         */
        void onBackClick();
    }

    @Override
    public void initListeners() {
        // Toolbar
        if (this.toolbar != null) {
            // Only attached if initViews has already built the toolbar. Otherwise back clicks
            // are never reported.
            this.toolbar.setNavigationOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (JXMainVideoListUI.this.listenerRef != null
                            && JXMainVideoListUI.this.listenerRef.get() != null) {
                        JXMainVideoListUI.this.listenerRef.get().onBackClick();
                    }
                }
            });
        }
    }

    /**
     * Reads the toolbar's id, so addToolbar must run first; the zero height plus top and bottom
     * constraints fills the space from the toolbar down to the root's bottom, inset 20 dp on each
     * side.
     */
    public final void addRecyclerView(ConstraintLayout root) {
        int id = root.getId();
        RecyclerView recyclerView = new RecyclerView(context);
        ViewRotationUtils.ensureViewId(recyclerView);
        this.recyclerView = recyclerView;
        recyclerView.setHasFixedSize(true);
        // Keeps up to 20 off-screen rows bound so they can be reused without rebinding.
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                0
        );
        params.leftMargin = (int) (20F * this.density);
        params.rightMargin = (int) (20F * this.density);
        params.leftToLeft = id;
        params.rightToRight = id;
        params.topToBottom = this.toolbar.getId();
        params.bottomToBottom = id;
        root.addView(recyclerView, params);
    }

    public final void addToolbar(ConstraintLayout root) {
        int id = root.getId();
        MaterialToolbar toolbar = new MaterialToolbar(context);
        ViewRotationUtils.ensureViewId(toolbar);
        this.toolbar = toolbar;
        // 使用主题的actionBarSize作为ToolBar高度
        int toolbarHeight = 0;
        // If the theme does not resolve actionBarSize, the height stays 0 and the toolbar
        // collapses; for example, a 56 dp value at density 2.0 resolves to 112 px.
        final TypedValue tv = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true) ) {
            toolbarHeight = TypedValue.complexToDimensionPixelSize(tv.data,context.getResources().getDisplayMetrics());
        }
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                0
        );
        // The height is set after construction because it is only known once the theme attribute
        // has been resolved.
        params.height = toolbarHeight;
        params.leftToLeft = id;
        params.rightToRight = id;
        params.topToTop = id;
        root.addView(toolbar, params);
        // The title stays empty until bindModule supplies the module name.
        toolbar.setTitle("");
        toolbar.setTitleCentered(true);
        toolbar.setNavigationIcon(R.drawable.arrow_return_black);
    }

    /**
     * Both views are added directly to this layout, with the toolbar first so the list can be
     * anchored below it.
     */
    @Override
    public void initViews() {
        addToolbar(this);
        addRecyclerView(this);
    }

    /**
     * A null module is ignored. The title is updated before the video check, so a module with no
     * video list still renames the toolbar.
     */
    public void bindModule(JXVideoModuleModel module) {
        if (module == null) return;
        if (this.toolbar != null && module.module != null) {
            this.toolbar.setTitle(module.module);
        }
        ArrayList<JXVideoModel> videos = module.videos;
        if (videos == null) return;
        // The first bind creates and attaches the adapter; later binds swap in the new videos and
        // redraw every row.
        if (adapter == null) {
            adapter = new VideoAdapter(videos, this);
            this.recyclerView.setAdapter(adapter);
        }
        else {
            adapter.setVideos(videos);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Replaces any earlier listener; passing null silences every callback.
     */
    public void setListener(JXMainVideoListUI.VideoListListener listener) {
        this.listenerRef = new WeakReference<>(listener);
    }

    /**
     * Of the album callbacks, only onItemClick has behaviour; the others have empty bodies.
     */
    @Override
    public void onItemLongClick(Object item, View view) {}

    /**
     * A null item is ignored; any other object must be a JXVideoModel, or the cast throws.
     */
    @Override
    public void onItemClick(Object item, View view) {
        JXVideoModel video = (JXVideoModel) item;
        if (video == null) return;
        if (this.listenerRef != null && this.listenerRef.get() != null) {
            this.listenerRef.get().onVideoSelected(video);
        }
    }

    @Override
    public void onItemDeselected(Object item) {}

    @Override
    public void onDataClear() {}

    @Override
    public void onItemCheckedChanged(Object item, View view) {}
}
