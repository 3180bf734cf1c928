/*
 * Shows the album's media thumbnails in a module built in code on top of JXBaseMainModuleUI, using
 * the inherited context, density and rootId. initData fetches the AlbumManager2 instance and
 * creates the lists. initViews then adds a tab bar with video and photo buttons, a grid
 * RecyclerView below it and a hidden empty-state label. Clicking a tab restyles the buttons. If
 * the album type changed, it also tells the outer listener, asks the manager to refresh for that
 * type and refills the adapter and empty label. The types are 0 for all, 1 for photos and 2 for
 * videos, and the type starts at 2, which matches the video tab's selected look.
 */
package com.pelrono.dratanix.activitys.main.ui.album;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.activitys.cameraPage.album.JXGridLayoutManager;
import com.pelrono.dratanix.activitys.main.ui.base.JXBaseMainModuleUI;
import com.pelrono.dratanix.model.album.AlbumItemThumbnailModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.home.module.AlbumAdapter;
import decoration.GridSpacingDecoration;
import album.camera.AlbumManager2;
import app.util.ViewRotationUtils;

/**
 * 相册模块视图类
 * <p>
 *     按录像、照片分类展示媒体文件缩略图
 * </p>
 */
public class JXAlbumModuleUI extends JXBaseMainModuleUI implements View.OnClickListener, album.AlbumListener {

    public JXAlbumModuleUI(@NonNull Context context) {
        super(context);
    }

    public JXAlbumModuleUI(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 视图ID：二级标签条及各标签按钮
     */
    public int toolbarId;
    /**
     * allTabId is set only by addAllTab.
     */
    public int allTabId;
    public int videoTabId;
    public int photoTabId;

    /**
     * 视图对象：媒体文件展示视图
     * <P>
     *     ArrayList:二级标签视图列表
     * </P>
     */
    public ArrayList<Button> tabButtons;

    /**
     * 视图对象：空提示框
     */
    public TextView emptyView;

    public RecyclerView recyclerView;

    public AlbumAdapter adapter; // 媒体文件显示适配器
    public List<AlbumItemThumbnailModel> items; // 媒体文件适配器数据列表

    public AlbumManager2 albumManager; // 媒体文件显示数据管理器

    /**
     * 当前媒体文件类型
     */
    public int albumType = 2;

    /**
     * 媒体文件模块监听
     */
    public interface AlbumListener {
        /**
         * 短暂点击回调接口
         * @param item 媒体文件模型数据
         */
        void onItemClicked(@NonNull AlbumItemThumbnailModel item);
        /**
         * 执行选择回调接口
         * @param selected 是否执行选择数据
         * @param albumType 当前媒体文件类型
         */
        void onCheckModeChanged(boolean selected, int albumType);
        /**
         * 类型切换回调接口
         * @param oldType 原来类型
         * @param currentType 当前类型
         */
        void onAlbumTypeChanged(int oldType, int currentType);
    }

    /**
     * The outer listener is held weakly, and every call checks that it is still present.
     */
    public WeakReference<AlbumListener> listenerRef;

    /**
     * 添加二级标签条
     */
    public final void addTabBar() {
        ConstraintLayout linearLayout = new ConstraintLayout(context);
        ViewRotationUtils.ensureViewId(linearLayout);

        toolbarId = linearLayout.getId();

        ConstraintLayout.LayoutParams frameLayoutParams = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                0);

        // A height of 0 combined with a percent height makes the bar 5% of the parent's height,
        // pinned to the top of the root.
        frameLayoutParams.matchConstraintPercentHeight = 0.05f;
        frameLayoutParams.leftToLeft = rootId;
        frameLayoutParams.rightToRight = rootId;
        frameLayoutParams.topToTop = rootId;

        addView(linearLayout, frameLayoutParams);

        // The video tab must be added before the photo tab, because the photo tab is constrained
        // to the right of videoTabId.
        addVideoTab(linearLayout);
        addPhotoTab(linearLayout);
    }

    /**
     * 追加二级标签
     * @see #addVideoTab(ConstraintLayout)
     * @see #addPhotoTab(ConstraintLayout)
     * @see #addAllTab(ConstraintLayout)
     * @param pager 二级标签主View 线性布局对象
     */
    public final void addAllTab(ConstraintLayout pager) {
        int id = pager.getId();
        Button btnAll = new Button(context);
        ViewRotationUtils.ensureViewId(btnAll);
        // Records the generated id in allTabId so that onTabSelected can recognise this button.
        btnAll.setId(allTabId = btnAll.getId());
        btnAll.setText(R.string.album_thumbnail_tabAll);
        btnAll.setBackgroundResource(R.drawable.button_select_sel);

        // Padding and minimum sizes are zeroed so the button shrinks to fit the thin bar instead
        // of keeping a Button's default minimum size.
        btnAll.setPadding(0, 0, 0, 0);
        btnAll.setMinimumHeight(0);
        btnAll.setMinimumWidth(0);
        btnAll.setMinHeight(0);
        btnAll.setMinWidth(0);

        tabButtons.add(btnAll);

        ConstraintLayout.LayoutParams buttonParams = new ConstraintLayout.LayoutParams(
                0,
                ConstraintLayout.LayoutParams.MATCH_PARENT);
        // The margin is in dp scaled by the inherited density; with a density of 3, for example,
        // 10 becomes 30 pixels. The button's width is 20% of the bar.
        buttonParams.leftMargin = (int) (density * 10);
        buttonParams.matchConstraintPercentWidth = 0.2f;
        buttonParams.leftToLeft = id;
        buttonParams.topToTop = id;
        buttonParams.bottomToBottom = id;

        pager.addView(btnAll, buttonParams);
    }

    /**
     * 追加照片标签
     * @see #addVideoTab(ConstraintLayout)
     * @param pager 二级标签主View 线性布局对象
     */
    public final void addPhotoTab(ConstraintLayout pager) {
        int id = pager.getId();
        Button btnPhoto = new Button(context);
        ViewRotationUtils.ensureViewId(btnPhoto);
        btnPhoto.setId(photoTabId = btnPhoto.getId());
        btnPhoto.setText(R.string.album_photo);
        btnPhoto.setTextColor(Color.WHITE);
        btnPhoto.setBackgroundResource(R.drawable.button_select_nor);

        btnPhoto.setPadding(0, 0, 0, 0);
        btnPhoto.setMinimumHeight(0);
        btnPhoto.setMinimumWidth(0);
        btnPhoto.setMinHeight(0);
        btnPhoto.setMinWidth(0);

        tabButtons.add(btnPhoto);

            ConstraintLayout.LayoutParams buttonParams = new ConstraintLayout.LayoutParams(
                    0,
                    ConstraintLayout.LayoutParams.MATCH_PARENT);
            buttonParams.leftMargin = (int) (density * 4);
            buttonParams.matchConstraintPercentWidth = 0.2f;
            // Placed 4 dp to the right of the video tab, so videoTabId must already be set.
            buttonParams.leftToRight = videoTabId;
            buttonParams.topToTop = id;
            buttonParams.bottomToBottom = id;

            pager.addView(btnPhoto, buttonParams);
    }

    /**
     * 追加录像标签
     * @see #addPhotoTab(ConstraintLayout)
     * @param pager 二级标签主View 线性布局对象
     */
    public final void addVideoTab(ConstraintLayout pager) {
        int id = pager.getId();

        Button btnVideo = new Button(context);
        ViewRotationUtils.ensureViewId(btnVideo);
        // The video tab starts with the selected background, to match the initial albumType of 2.
        videoTabId = btnVideo.getId();
        btnVideo.setText(R.string.album_thumbnail_tabVideo);
        btnVideo.setTextColor(Color.WHITE);
        btnVideo.setBackgroundResource(R.drawable.button_select_sel);

        btnVideo.setPadding(0, 0, 0, 0);
        btnVideo.setMinimumHeight(0);
        btnVideo.setMinimumWidth(0);
        btnVideo.setMinHeight(0);
        btnVideo.setMinWidth(0);

        tabButtons.add(btnVideo);


        ConstraintLayout.LayoutParams buttonParams = new ConstraintLayout.LayoutParams(
                0,
                ConstraintLayout.LayoutParams.MATCH_PARENT);
        buttonParams.leftMargin = (int) (density * 10);
        buttonParams.matchConstraintPercentWidth = 0.2f;
        buttonParams.leftToLeft = id;
        buttonParams.topToTop = id;
        buttonParams.bottomToBottom = id;

        pager.addView(btnVideo, buttonParams);
    }

    /**
     * 添加空提示框
     * @see #emptyView
     */
    public final void addEmptyView() {
        TextView textView = new TextView(context); // 构造对象
        ViewRotationUtils.ensureViewId(textView);
        textView.setTextColor(Color.GRAY);
        textView.setText(R.string.album_null_box);
        // The label starts hidden and is shown only when updateEmptyView finds no items.
        textView.setVisibility(View.INVISIBLE);

        emptyView = textView;

        ConstraintLayout.LayoutParams frameBoxParams = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT);

        // Constrained on all four sides, the label is centred in the area below the tab bar, so
        // toolbarId must already be set by addTabBar.
        frameBoxParams.leftToLeft = rootId;
        frameBoxParams.rightToRight = rootId;
        frameBoxParams.topToBottom = toolbarId;
        frameBoxParams.bottomToBottom = rootId;

        addView(emptyView, frameBoxParams); // 添加入框架布局视图
    }

    /**
     * 追加媒体文件显示列表
     * @see #addEmptyView()
     */
    public final void addRecyclerView() {
        RecyclerView recyclerView = new RecyclerView(context);
        ViewRotationUtils.ensureViewId(recyclerView);
        this.recyclerView = recyclerView;

        GridSpacingDecoration gridSpacingDecoration = new GridSpacingDecoration();
        // Turning off the item animator lets notifyDataSetChanged redraw without change
        // animations, and up to 20 off-screen item views are kept cached.
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        recyclerView.addItemDecoration(gridSpacingDecoration);
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(new JXGridLayoutManager(context, 3));


        ConstraintLayout.LayoutParams frameBoxParams = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                0);
        // A height of 0 between the bottom of the tab bar and the bottom of the root makes the
        // list fill the rest of the space, with a 20 dp top margin and 10 dp side margins.
        frameBoxParams.topMargin = (int) (density * 20);
        frameBoxParams.leftMargin = (int) (density * 10 );
        frameBoxParams.rightMargin = (int) (density * 10);
        frameBoxParams.leftToLeft = rootId;
        frameBoxParams.rightToRight = rootId;
        frameBoxParams.topToBottom = toolbarId;
        frameBoxParams.bottomToBottom = rootId;

        addView(recyclerView, frameBoxParams); // 添加入框架布局视图
    }

    @Override
    public void initListeners() {
        // Depends on initData having set albumManager. It loads the current thumbnails into items
        // but does not create the adapter.
        this.items = albumManager.getSelectedThumbnails();
        for(Button item : tabButtons) {
            item.setOnClickListener(this);
        }
    }
    @Override
    public void onDataClear() {

    }

    /**
     * 重新刷新媒体显示列表
     * <p>
     *     在切换显示类别、删除Item等操作后调用
     * </p>
     * @param type 显示类型
     */
    public final void reloadAlbum(int type) {
        // The manager is refreshed for the type before its selected thumbnails are read, so the
        // list matches the new type.
        albumManager.refreshData(type);
        items = albumManager.getSelectedThumbnails();
        updateEmptyView(items);
        updateAdapter(items);
    }

    /**
     * 空提示视图状态更新
     * @param items 媒体文件列表
     */
    public final void updateEmptyView(@Nullable List<AlbumItemThumbnailModel> items) {
        if (emptyView == null) {
            return;
        }

        // A null or empty list shows the label. INVISIBLE hides it but keeps its space in the
        // layout.
        if (items == null || items.isEmpty()) { // 判定为空
            if (emptyView.getVisibility() != View.VISIBLE) { // 如果已设置为可见，过滤设置
                emptyView.setVisibility(View.VISIBLE);
            }
        } else {
            if (emptyView.getVisibility() != View.INVISIBLE) {
                emptyView.setVisibility(View.INVISIBLE);
            }
        }
    }
    /**
     * 按钮状态更新
     * @param targetId 动作按钮ID
     */
    public final void updateTabStyles(int targetId) {
        for (Button btn : tabButtons) {
            // The clicked button gets black text and the selected background, and every other tab
            // gets white text and the normal background.
            btn.setTextColor(targetId == btn.getId() ? Color.BLACK : Color.WHITE);
            btn.setBackgroundResource(targetId == btn.getId() ? R.drawable.button_select_sel : R.drawable.button_select_nor);
        }
    }

    /**
     * 适配器数据更新
     */
    public final void updateAdapter(@Nullable List<AlbumItemThumbnailModel> items) {
        if (items == null) {
            return;
        }

        // A null list is ignored. The first call creates the adapter, with this view as its item
        // listener, and attaches it. Later calls swap in the new list and refresh everything.
        if (adapter == null) {
            adapter = new AlbumAdapter(items, this);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setAlbumItems(items);

            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 选择列表状态更新
     * @param type   被点击的标签按钮ID
     */
    public final void onTabSelected(int type) {
        // 切换媒体文件类型
        if (type == allTabId) {
            // The parameter is the clicked view's id. Picking the type that is already shown
            // returns at once, with no listener call and no reload.
            if (albumType == 0) {
                return;
            }
            // The listener gets the old type before albumType changes. For example, tapping photos
            // while on videos reports (2, 1), sets albumType to 1 and reloads type 1.
            if (listenerRef != null && listenerRef.get() != null) {
                listenerRef.get().onAlbumTypeChanged(albumType, 0);
            }
            albumType = 0;
            reloadAlbum(albumType);
        } else if (type == videoTabId) {
            if (albumType == 2) {
                return;
            }
            if (listenerRef != null && listenerRef.get() != null) {
                listenerRef.get().onAlbumTypeChanged(albumType, 2);
            }
            albumType = 2;
            reloadAlbum(albumType);
        } else if (type == photoTabId) {
            if (albumType == 1) {
                return;
            }
            if (listenerRef != null && listenerRef.get() != null) {
                listenerRef.get().onAlbumTypeChanged(albumType, 1);
            }
            albumType = 1;
            reloadAlbum(albumType);
        }
    }

    @Override
    public void onClick(View view) {
        // Button styles are updated even when onTabSelected then finds the type unchanged.
        updateTabStyles(view.getId());
        onTabSelected(view.getId());
    }

    /**
     * 数据对象初始化函数
     * <p>
     *     实例化数据管理器及列表对象
     * </p>
     * @see #albumManager
     */
    @Override
    public void initData() {
        // Each field is created only when it is null, so calling this again is harmless.
        // tabButtons must exist before initViews, because the tab builders add to it.
        super.initData();
        if (albumManager == null) {
            albumManager = AlbumManager2.getInstance();
        }
        if (tabButtons == null) {
            tabButtons = new ArrayList<>();
        }
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
    }

    /**
     * 框架布局初始化函数
     * <p>
     *     初始化框架界面及布局
     * </p>
     * @see #addTabBar()
     * @see #addRecyclerView()
     * @see #addEmptyView()
     */
    @Override
    public void initViews() {
        addTabBar();
        addRecyclerView();
        addEmptyView();
    }

    /**
     * 页面刷新接口
     */
    public void refreshAlbum() {
        // Fetches fresh data from the manager for the current type. refreshViews, by contrast,
        // only redraws the items already held.
        reloadAlbum(albumType);
    }

    /**
     * 页面刷新接口
     */
    public void refreshViews() {
        updateEmptyView(items);
        updateAdapter(items);
    }

    /**
     * 视图监听设置
     * @param listener 监听对象
     */
    public void setListener(AlbumListener listener) {
        this.listenerRef = new WeakReference<AlbumListener>(listener);
    }

    @Override
    public void onItemClick(Object o, View view) {
        // Null items are ignored, and any other item is passed to the outer listener.
        AlbumItemThumbnailModel item = (AlbumItemThumbnailModel) o;
        if (item == null){
            return;
        }
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onItemClicked(item);
        }
    }

    /**
     * 获取当前媒体文件回放类型
     * @return 回放类型
     */
    public int getAlbumType() {
        return albumType;
    }

    @Override
    public void onItemLongClick(Object o, View view) {
        AlbumItemThumbnailModel item = (AlbumItemThumbnailModel) o;
        if (item == null){
            return;
        }
        // The listener is told, with false and the current type, only when the long-pressed item
        // is not already showing its check mark.
        if (!item.isShowCheck()) {
            if (listenerRef != null && listenerRef.get() != null) {
                listenerRef.get().onCheckModeChanged(false, getAlbumType());
            }
        }
    }

    @Override
    public void onItemCheckedChanged(Object o, View view) {

    }

    @Override
    public void onItemDeselected(Object o) {

    }
}
