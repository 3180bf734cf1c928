/*
 * Shows album items in a horizontal snapping preview list, where the user moves to one item and
 * adds or removes it from the selection using a toolbar checkbox or a bottom button. An
 * AlbumSelectionManager, created in initPresenter, stores the items, the selected index and item,
 * and the video list, index, name and duration. Those last four are handed back to a weakly held
 * PreviewListener when the screen is left. Changes to the shown item and its checked flag are also
 * written into the host's RecordFlowController params. Jzvd.releaseAllVideos stops playback when
 * the snapped item changes, when the view is left, and when it turns INVISIBLE.
 */
package com.pelrono.dratanix.functionModuleAbout.functionModules.symeLor.master.smart.chooseVideo.preview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.jzvd.Jzvd;

import camera.callback.ParamsProvider;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.functionModuleAbout.functionModules.symeLor.base.JXBaseHorizontalLayout;
import com.pelrono.dratanix.functionModuleAbout.functionModules.symeLor.base.JXBaseHorizontalToolbarLayout;
import com.pelrono.dratanix.functionModuleAbout.functionUIs.symeLor.about.mireLorView.model.JXMireLorModel;
import com.pelrono.dratanix.model.album.AlbumItemThumbnailModel;

import views.ViewHelper;

import app.album.AlbumSelectionManager;
import app.snap.SnapPositionHelper;

import controller.RecordFlowController;

import adapter.PreviewAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 视频预览
 */
public class JXVideoPreviewView extends JXBaseHorizontalToolbarLayout
        implements JXBaseHorizontalToolbarLayout.ToolbarListener, AlbumSelectionManager.SelectionListener, SnapPositionHelper.SnapPositionListener {
    // 预览控件
    public RecyclerView previewList;
    // 当前列表
    public PreviewAdapter previewAdapter;
    /**
     * Attached to previewList in createPreviewList; it reports each settled position to
     * onSnapPosition.
     */
    public SnapPositionHelper snapHelper;
    // 按钮区
    public Button addButton;
    /**
     * Lives in the toolbar. Its checked state mirrors the current item's isChecked flag and drives
     * the add button's label.
     */
    public CheckBox selectBox;
    /**
     * Created in initPresenter; it holds the preview items, the selection and the values returned
     * to the listener.
     */
    public AlbumSelectionManager presenter;
    /**
     * Held weakly; every call site checks get() for null first.
     */
    public WeakReference<PreviewListener> listenerRef;
    /**
     * Gives the shared RecordFlowController that receives the selected album item, its index and
     * the thumbnail list; it may be null.
     */
    public ParamsProvider host;

    public JXVideoPreviewView(@NonNull Context context) {
        super(context);
    }

    public JXVideoPreviewView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The screen state is loaded only if the presenter already exists when the super constructor
     * returns; otherwise every argument is ignored.
     */
    public JXVideoPreviewView(@NonNull Context context, @Nullable AttributeSet attrs, ArrayList<JXMireLorModel> videoList, int currentIndex, String name,
                              long duration, ArrayList<AlbumItemThumbnailModel> previewItems, AlbumItemThumbnailModel selectedItem) {
        super(context, attrs);
        if (this.presenter == null) {
            return;
        }
        this.presenter.setMirrorModels(videoList);
        // The current index goes in through setItemCount and the duration through setId.
        // onSelectionChanged and onReturnClicked read them back with getItemCount and getId.
        this.presenter.setItemCount(currentIndex);
        this.presenter.setName(name);
        this.presenter.setId(duration);
        this.presenter.setListener(this);
        this.presenter.setItems(previewItems);
        this.presenter.setSelectedItem(selectedItem);
    }

    @Override
    public void onSelectionChanged() {
        // Playback is stopped before the check below, so any playing preview ends even if no
        // listener gets the result.
        Jzvd.releaseAllVideos();
        if (this.listenerRef == null || this.listenerRef.get() == null || this.presenter == null) {
            return;
        }
        ArrayList<JXMireLorModel> videoList = this.presenter.getMirrorModels();
        int currentIndex = this.presenter.getItemCount();
        String name = this.presenter.getName();
        long duration = this.presenter.getId();
        this.listenerRef.get().onPreviewBack(this, videoList, currentIndex, name, duration);
    }

    @Override
    public void onSnapPosition(int position) {
        // A snap to the item that is already selected is ignored, which avoids restarting playback
        // and rewriting the host for no change.
        if (this.presenter != null && this.presenter.getSelectedIndex() == position) {
            return;
        }
        Jzvd.releaseAllVideos();
        ArrayList<AlbumItemThumbnailModel> previewItems = this.presenter.getItems();
        // Positions past the end are dropped; with 3 items, position 3 returns after the players
        // have been released.
        if (position >= previewItems.size()) {
            return;
        }
        this.presenter.setSelectedIndex(position);
        AlbumItemThumbnailModel selectedItem = previewItems.get(position);
        this.presenter.setSelectedItem(selectedItem);
        if (this.host != null) {
            this.host.getParams().setSelectedAlbumItem(selectedItem);
        }
        // The checkbox and the button label both follow the newly snapped item's flag; for
        // example, a checked item shows the cancel_added label.
        boolean isOpen = selectedItem.isChecked;
        if (this.selectBox != null) {
            this.selectBox.setChecked(isOpen);
        }
        if (this.addButton == null) {
            return;
        }
        String addHint = null;
        if (isOpen) {
            addHint = this.getResources().getString(R.string.cancel_added);
        } else {
            addHint = this.getResources().getString(R.string.add_to);
        }
        this.addButton.setText(addHint);
    }

    @Override
    public void initPresenter() {
        super.initPresenter();
        this.presenter = new AlbumSelectionManager(this.context);
        this.setListener(this);
    }

    @Override
    public void initExtraViews() {
        createAddButton();
        createPreviewList();
    }

    @Override
    public void setupListeners() {
        super.setupListeners();
        addButton.setOnClickListener(new View.OnClickListener() {
            // 选中或者取消该item
            @Override
            public void onClick(View v) {
                if (presenter == null) {
                    return;
                }
                // Only the presenter is told here; the checkbox and the label are not updated by
                // this click handler.
                presenter.toggleSelected();
            }
        });
        selectBox.setOnClickListener(new View.OnClickListener() {
            // 选中或者取消该item
            @Override
            public void onClick(View v) {
                if (presenter == null) {
                    return;
                }
                // CheckBox toggles itself before onClick runs, so isChecked already gives the new
                // state.
                CheckBox checkBox = ((CheckBox) v);
                boolean currentOpen = checkBox.isChecked();
                String currentHint = getResources().getString(currentOpen ? R.string.cancel_added : R.string.add_to);
                addButton.setText(currentHint);
                presenter.setSelectedChecked(currentOpen);
                if (host == null) {
                    return;
                }
                // Requires the host's selected album item to be non-null, because its isChecked
                // flag is written without a check.
                RecordFlowController recordFlowController = host.getParams();
                AlbumItemThumbnailModel thumb = recordFlowController.getSelectedAlbumItem();
                thumb.isChecked = currentOpen;
                recordFlowController.setSelectedAlbumItem(thumb);
            }
        });
    }

    @Override
    public void addExtraViews(ConstraintLayout extraLayout) {
        this.selectBox = new CheckBox(this.context);
        ViewHelper.applyDefaults(this.selectBox);
        this.selectBox.setButtonDrawable(R.drawable.bg_check_box);
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.rightMargin = (int) (onDeviceUpdated * 20f);
        layoutParams.rightToRight = this.toolbarLayoutId;
        layoutParams.topToTop = this.toolbarLayoutId;
        layoutParams.bottomToBottom = this.toolbarLayoutId;
        this.selectBox.setLayoutParams(layoutParams);
        this.toolbarLayout.addView(this.selectBox);
    }

    // 初始化视频预览
    public void setPreviewItems(ArrayList<AlbumItemThumbnailModel> previewItems) {
        // A null or empty list is ignored entirely, so the previous items, adapter and host
        // thumbnails stay as they were.
        if (previewItems == null || previewItems.isEmpty() == true) {
            return;
        }
        if (this.presenter != null) {
            this.presenter.setItems(previewItems);
        }
        // The adapter is created only once and is attached only if the list already exists; later
        // calls just pass the presenter's items to updateItems.
        if (this.previewAdapter == null) {
            this.previewAdapter = new PreviewAdapter(this.presenter.getItems(), this.context);
            if (this.previewList != null) {
                this.previewList.setAdapter(this.previewAdapter);
            }
        } else {
            this.previewAdapter.updateItems(this.presenter.getItems());
        }
        if (this.host != null) {
            // The host receives the list that was passed in, not the presenter's copy.
            this.host.getParams().setAlbumThumbnails(previewItems);
        }
    }

    @Override
    public void onReturnClicked() {
        Jzvd.releaseAllVideos();
        if (this.listenerRef == null || this.listenerRef.get() == null || this.presenter == null) {
            return;
        }
        ArrayList<JXMireLorModel> videoList = this.presenter.getMirrorModels();
        int currentIndex = this.presenter.getItemCount();
        String name = this.presenter.getName();
        long duration = this.presenter.getId();
        this.listenerRef.get().onPreviewPlay(this, videoList, currentIndex, name, duration);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        WeakReference<PreviewListener> listener = this.listenerRef;
        if (listener == null || listener.get() == null) {
            return;
        }
        this.listenerRef.get().onPreviewAttached(this);
    }

    @Override
    public void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Only INVISIBLE triggers Jzvd.releaseAllVideos(); GONE and VISIBLE do not.
        if (visibility != View.INVISIBLE) {
            return;
        }
        Jzvd.releaseAllVideos();
    }

    // 设置预览项
    public void scrollToItem(int selectedIndex) {
        if (this.presenter != null) {
            this.presenter.setSelectedIndex(selectedIndex);
        }
        if (this.host != null) {
            this.host.getParams().setSelectedAlbumIndex(selectedIndex);
        }
        if (this.previewList != null) {
            previewList.scrollToPosition(selectedIndex);
        }
    }

    // 设置交互代理
    public void setPreviewListener(PreviewListener listener) {
        // A weak reference lets the listener be collected while this view still exists. The view
        // is also re-set as the presenter's listener so selection changes reach
        // onSelectionChanged.
        this.listenerRef = new WeakReference(listener);
        if (this.presenter == null) {
            return;
        }
        this.presenter.setListener(this);
    }

    // 设置界面数据
    public void setPlayIndex(int currentIndex) {
        // Like the setters below, this does nothing while the presenter is null.
        if (this.presenter == null) {
            return;
        }
        this.presenter.setItemCount(currentIndex);
    }

    public void setPlayPath(String name) {
        if (this.presenter == null) {
            return;
        }
        this.presenter.setName(name);
    }

    public void setPlayPosition(long duration) {
        if (this.presenter == null) {
            return;
        }
        this.presenter.setId(duration);
    }

    public void setVideoList(ArrayList<JXMireLorModel> videoList) {
        if (this.presenter == null) {
            return;
        }
        this.presenter.setMirrorModels(videoList);
    }

    // 设置事务代理
    public void setHost(ParamsProvider host) {
        this.host = host;
    }

    // 创建按钮
    public final void createAddButton() {
        this.addButton = new Button(this.context);
        ViewHelper.applyDefaults(this.addButton);
        // Draws a rounded yellow background with a black stroke of 1 times onDeviceUpdated and a
        // corner radius of 20 times onDeviceUpdated; a value of 3.0 gives a 3 px stroke and a 60
        // px radius.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(this.getResources().getColor(R.color.appThemeYellow));
        gradientDrawable.setStroke((int) (this.onDeviceUpdated * 1f), this.getResources().getColor(R.color.black));
        gradientDrawable.setCornerRadius(20f * onDeviceUpdated);
        this.addButton.setBackground(gradientDrawable);
        this.addButton.setText(this.getResources().getString(R.string.add_to));
        this.addButton.setTextColor(Color.WHITE);
        // The padding is 15 raw pixels, not scaled. The minimum sizes are zeroed so the text and
        // this padding alone set the height.
        this.addButton.setPadding(0, 15, 0, 15);
        this.addButton.setMinimumHeight(0);
        this.addButton.setMinimumWidth(0);
        this.addButton.setMinHeight(0);
        this.addButton.setMinWidth(0);
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(0,
                ConstraintLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.rightMargin = (int) (20f * this.onDeviceUpdated);
        layoutParams.bottomMargin = (int) (10f * this.onDeviceUpdated);
        // The fixed width of 90 times onDeviceUpdated replaces the 0 passed to the constructor;
        // for example, 3.0 gives 270 px.
        layoutParams.width = (int) (90f * this.onDeviceUpdated);
        layoutParams.rightToRight = this.contentLayoutId;
        layoutParams.bottomToBottom = this.contentLayoutId;
        this.addButton.setLayoutParams(layoutParams);
        this.contentLayout.addView(this.addButton);
    }

    // 绑定预览列表
    public final void createPreviewList() {
        this.previewList = new RecyclerView(this.context);
        ViewHelper.applyDefaults(this.previewList);
        // Horizontal linear layout, so SnapPositionHelper reports one position at a time as the
        // user swipes sideways.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.context);
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        this.previewList.setLayoutManager(linearLayoutManager);
        this.snapHelper = new SnapPositionHelper();
        this.snapHelper.setListener(this);
        this.snapHelper.attachToRecyclerView(this.previewList);
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
                0);
        layoutParams.leftMargin = (int) (50f * this.onDeviceUpdated);
        layoutParams.topMargin = (int) (50f * this.onDeviceUpdated);
        layoutParams.bottomMargin = (int) (10f * this.onDeviceUpdated);
        layoutParams.matchConstraintPercentHeight = 0.7f;
        layoutParams.matchConstraintPercentWidth = 0.8f;
        layoutParams.rightToRight = this.contentLayoutId;
        layoutParams.leftToLeft = this.contentLayoutId;
        layoutParams.topToTop = this.toolbarLayoutId;
        layoutParams.bottomToTop = this.addButton.getId();
        this.previewList.setLayoutParams(layoutParams);
        this.contentLayout.addView(this.previewList);
    }

    public void setItemChecked(AlbumItemThumbnailModel previewItem) {
        // A null item is ignored. Otherwise the presenter, the checkbox, the button label and the
        // host are all set to this item's checked state.
        if (previewItem == null) {
            return;
        }
        if (this.presenter != null) {
            this.presenter.setSelectedItem(previewItem);
        }
        boolean isOpen = previewItem.isChecked;
        if (this.selectBox != null) {
            this.selectBox.setChecked(isOpen);
        }
        if (this.addButton != null) {
            String addHint = null;
            if (isOpen) {
                addHint = this.getResources().getString(R.string.cancel_added);
            } else {
                addHint = this.getResources().getString(R.string.add_to);
            }
            this.addButton.setText(addHint);
        }
        if (this.host == null) {
            return;
        }
        this.host.getParams().setSelectedAlbumItem(previewItem);
    }

    // 预览视频列表
    public interface PreviewListener {
        void onPreviewAttached(JXBaseHorizontalLayout previewView);

        void onPreviewPlay(JXBaseHorizontalLayout previewView, ArrayList<JXMireLorModel> videoList, int currentIndex, String name, long duration);

        void onPreviewBack(JXBaseHorizontalLayout previewView, ArrayList<JXMireLorModel> videoList, int currentIndex, String name, long duration);
    }
}
