/*
 * A screen showing one module's videos: a toolbar sized to the theme's action bar height, with a
 * back arrow and the module name as its title, and a vertical video list below it. addToolbar must
 * run before addRecyclerView because the list anchors its top to the toolbar's id. setModule sets
 * the title and either creates the VideoAdapter or refreshes it, and back and video taps go to a
 * VideoListListener held weakly.
 */
package com.pelrono.dratanix.activitys.mainAbout.mainHomeAbout.mainHome.ui.videoList;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.album.ui.AlbumItemListener;

import com.aochuan.dratanix.R;
import com.google.android.material.appbar.MaterialToolbar;
import com.pelrono.dratanix.activitys.mainAbout.mainHomeAbout.mainHome.ui.base.JXBaseMainModuleUI;
import com.pelrono.dratanix.network.model.JXVideoModel;
import com.pelrono.dratanix.network.model.JXVideoModuleModel;

import views.ViewHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import ui.video.VideoAdapter;

public class JXMainVideoListUI extends JXBaseMainModuleUI implements AlbumItemListener {

    public RecyclerView recyclerView;
    public WeakReference<VideoListListener> listener;
    public MaterialToolbar toolbar;
    public VideoAdapter adapter;

    public JXMainVideoListUI(Context context) {
        super(context);
    }

    public void setListener(VideoListListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    @Override
    public void onItemClick(Object item, View v) {
        JXVideoModel video = (JXVideoModel) item;
        // A null item or a lost listener makes the tap do nothing.
        if (video == null) return;
        if (listener == null || listener.get() == null) return;
        listener.get().onVideoClick(video);
    }

    @Override
    public void onItemLongClick(Object item, View v) {
    }

    @Override
    public void onSelectionChanged(Object item) {
    }

    @Override
    public void onSelectionCleared() {
    }

    @Override
    public void onItemChecked(Object item, View v) {
    }

    @Override
    public void initViews() {
        addToolbar(this);
        addRecyclerView(this);
    }

    @Override
    public void bindListeners() {
        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null && listener.get() != null) {
                        listener.get().onBack();
                    }
                }
            });
        }
    }

    public final void addRecyclerView(ConstraintLayout parent) {
        int parentId = parent.getId();

        RecyclerView rv = new RecyclerView(context);
        ViewHelper.apply(rv);
        recyclerView = rv;
        rv.setHasFixedSize(true);
        // Keeps twenty rows off-screen without rebinding.
        rv.setItemViewCacheSize(20);
        rv.setDrawingCacheEnabled(true);
        rv.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        rv.setLayoutManager(layoutManager);
        ConstraintLayout.LayoutParams param = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT, 0);
        param.leftMargin = (int) (20 * density);
        param.rightMargin = (int) (20 * density);

        param.leftToLeft = param.rightToRight = param.bottomToBottom = parentId;
        // toolbar must already exist, otherwise getId throws a NullPointerException.
        param.topToBottom = toolbar.getId();
        parent.addView(rv, param);
    }

    public final void addToolbar(ConstraintLayout parent) {
        int parentId = parent.getId();

        MaterialToolbar bar = new MaterialToolbar(context);
        ViewHelper.apply(bar);
        toolbar = bar;

        // Stays 0 if the theme does not resolve actionBarSize, which leaves the toolbar with no
        // height.
        int height = 0;
        TypedValue typedValue = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            height = TypedValue.complexToDimensionPixelSize(typedValue.data, context.getResources().getDisplayMetrics());
        }

        ConstraintLayout.LayoutParams param = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT, height);
        param.leftToLeft = param.rightToRight = param.topToTop = parentId;
        parent.addView(bar, param);

        // Blank at first; setModule puts the module name here later.
        bar.setTitle("");
        bar.setTitleCentered(true);
        bar.setNavigationIcon(R.drawable.arrow_return_black);
    }

    /**
     * recyclerView must already exist, since the first call with videos sets the adapter on it.
     */
    public void setModule(JXVideoModuleModel module) {
        if (module == null) return;
        if (toolbar != null) {
            // A null name leaves the previous title in place.
            if (module.module != null)
                toolbar.setTitle(module.module);
        }

        ArrayList<JXVideoModel> videos = module.videos;
        // With no video list the title may change but the rows keep their old contents.
        if (videos == null) return;

        // The first call creates the adapter; later calls reuse it, giving it the new list and
        // asking it to redraw.
        if (adapter == null) {
            VideoAdapter va = new VideoAdapter(videos, this);
            adapter = va;
            recyclerView.setAdapter(va);
        } else {
            adapter.updateData(videos);
            adapter.notifyVideosChanged();
        }
    }

    public interface VideoListListener {
        void onBack();

        void onVideoClick(JXVideoModel video);
    }
}
