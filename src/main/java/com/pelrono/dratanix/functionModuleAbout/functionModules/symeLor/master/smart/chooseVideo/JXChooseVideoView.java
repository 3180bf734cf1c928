/*
 * Builds the choose-music screen: a grid of videos from which the user checks one and extracts its
 * audio, with results passed to a weakly held ChooseVideoListener. An AudioExtractPresenter,
 * created in initPresenter, holds the video models, selected index, folder path and start time.
 * The view pushes those values in through its setters and reads them back whenever it calls the
 * listener. The presenter reports back through the AudioExtractView methods, which recolor the
 * confirm button, show toasts or forward to the listener. A ParamsProvider host receives the
 * record duration and the loading-dialog requests. A one-time hint dialog is shown until the user
 * confirms or cancels it.
 */
package com.pelrono.dratanix.functionModuleAbout.functionModules.symeLor.master.smart.chooseVideo;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import album.video.AudioExtractPresenter;

import app.decoration.OffsetDecoration;

import camera.callback.ParamsProvider;

import config.AppConfigureManager;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.activitys.cameraAbout.album.other.JXGridLayoutManager;
import com.pelrono.dratanix.functionModuleAbout.functionModules.symeLor.base.JXBaseHorizontalLayout;
import com.pelrono.dratanix.functionModuleAbout.functionModules.symeLor.base.JXBaseHorizontalToolbarLayout;
import com.pelrono.dratanix.functionModuleAbout.functionModules.symeLor.master.smart.chooseMusic.model.JXMusicModel;
import com.pelrono.dratanix.functionModuleAbout.functionModules.symeLor.master.smart.chooseVideo.views.ExtractAudioCaptionDialog;
import com.pelrono.dratanix.functionModuleAbout.functionUIs.symeLor.about.mireLorView.model.JXMireLorModel;
import com.pelrono.dratanix.managers.appConfigure.JXAppConfigureParam;
import com.pelrono.dratanix.model.album.AlbumItemThumbnailModel;

import views.ViewHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import toast.ToastUtils;

/**
 * Acts as its own toolbar listener, presenter view and hint-dialog listener, so all three kinds of
 * callbacks land on this single instance.
 */
public class JXChooseVideoView extends JXBaseHorizontalToolbarLayout
        implements JXBaseHorizontalToolbarLayout.ToolbarListener, AudioExtractPresenter.AudioExtractView, ExtractAudioCaptionDialog.ExtractCaptionDialogListener {
    /**
     * Grid layout manager for videoList; it is replaced each time initGridLayout runs.
     */
    public JXGridLayoutManager gridManager;
    // 控件区域
    public TextView emptyHint;
    /**
     * Fills the space between the toolbar and the confirm button, and its adapter comes from the
     * presenter.
     */
    public RecyclerView videoList;
    /**
     * Colored appThemeYellow while a thumbnail is checked and Color.GRAY otherwise; clicking it
     * starts audio extraction.
     */
    public Button confirmButton;
    // 交互监听
    public WeakReference<ChooseVideoListener> listener;
    /**
     * Created in initPresenter and holds the screen state that is handed to the listener: video
     * models, selected index, folder path, start time and thumbnails.
     */
    public AudioExtractPresenter presenter;
    /**
     * Created only the first time the hint is needed, then reused by later showMusicHintIfNeeded
     * calls.
     */
    public ExtractAudioCaptionDialog tipView;

    /**
     * Gives access to the shared params object, which takes the record duration, loading-dialog
     * calls and the selected album item; the later uses check it for null.
     */
    public ParamsProvider host;

    public JXChooseVideoView(@NonNull Context context) {
        super(context);
    }

    public JXChooseVideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Requires a non-null host, because getParams is called on it before any check. The presenter
     * is filled and registered only if it already exists when the super constructor returns;
     * otherwise only the host and record duration are stored.
     */
    public JXChooseVideoView(@NonNull Context context, @Nullable AttributeSet attrs, ArrayList<JXMireLorModel> videos, int currentIndex, String musicPath, long startTime, ParamsProvider host) {
        super(context, attrs);
        this.host = host;
        host.getParams().setRecordDuration(startTime);
        if (this.presenter == null) {
            return;
        }
        this.presenter.setMirrorModels(videos);
        this.presenter.setSelectedIndex(currentIndex);
        this.presenter.setFolderPath(musicPath);
        this.presenter.setStartTime(startTime);
        this.presenter.setView(this);
        this.presenter.registerLoader();
    }

    @Override
    public void onDataRefreshed() {
        this.confirmButton.setBackgroundColor(Color.GRAY);
        if (this.host != null) {
            this.host.getParams().cancelLoading();
        }
    }

    @Override
    public void onThumbnailSelected(int index, AlbumItemThumbnailModel item) {
        if (this.listener == null || this.listener.get() == null) {
            return;
        }
        ArrayList<JXMireLorModel> videos = this.presenter.getMirrorModels();
        int currentIndex = this.presenter.getSelectedIndex();
        String musicPath = this.presenter.getFolderPath();
        long startTime = this.presenter.getStartTime();
        ArrayList<AlbumItemThumbnailModel> thumbs = this.presenter.getThumbnails();
        this.listener.get().onItemSelected(videos, currentIndex, musicPath, startTime, thumbs, index, item);
    }

    @Override
    public void onCheckedChanged(boolean checked) {
        if (checked) {
            this.confirmButton.setBackgroundResource(R.color.appThemeYellow);
            return;
        }
        confirmButton.setBackgroundColor(Color.GRAY);
    }

    @Override
    public void onMusicChosen(JXMusicModel selectedMusic) {
        WeakReference<ChooseVideoListener> listener = this.listener;
        if (listener == null || listener.get() == null) {
            return;
        }
        ArrayList<JXMireLorModel> videos = this.presenter.getMirrorModels();
        int currentIndex = this.presenter.getSelectedIndex();
        String musicPath = this.presenter.getFolderPath();
        this.listener.get().onMusicSelected(videos, currentIndex, musicPath, selectedMusic);
    }

    @Override
    public void onFileMissing() {
        ToastUtils.show(this.context, this.getResources().getString(R.string.file_no_longer_exists), this.upgradeDialog);
    }

    @Override
    public void onExtractionStarted() {
        WeakReference<ChooseVideoListener> listener = this.listener;
        if (listener == null || listener.get() == null) {
            return;
        }
        this.listener.get().onSaveRequested();
    }

    @Override
    public void onConversionFailed() {
        WeakReference<ChooseVideoListener> listener = this.listener;
        if (listener == null || listener.get() == null) {
            return;
        }
        this.listener.get().onExit();
    }

    @Override
    public void onLoadingStarted() {
        if (this.host != null) {
            this.host.getParams().showLoadingDialog();
        }
    }

    @Override
    public void onExtractionFailed() {
        WeakReference<ChooseVideoListener> listener = this.listener;
        if (listener == null || listener.get() == null) {
            return;
        }
        this.listener.get().onClose();
    }

    @Override
    public void onNoAudioTrack() {
        ToastUtils.show(this.context, this.getResources().getString(R.string.none_include_audio), this.upgradeDialog);
    }

    @Override
    public void initPresenter() {
        super.initPresenter();
        this.presenter = new AudioExtractPresenter(this.context);
        this.setListener(this);
    }

    @Override
    public void initExtraViews() {
        createConfirmButton();
        createEmptyHint();
        createVideoList();
        showMusicHintIfNeeded();
    }

    @Override
    public void setupListeners() {
        super.setupListeners();
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter == null) {
                    return;
                }
                // The presenter decides what to extract. The selection is then cleared and the
                // button grayed, so the screen returns to the unchecked state right away.
                presenter.extractAudio();
                presenter.setSelectedThumbnail(null);
                if (confirmButton != null) {
                    confirmButton.setBackgroundColor(Color.GRAY);
                }
            }
        });
    }

    @Override
    public void addTitleView(ConstraintLayout constraintLayout) {
        super.addTitleView(constraintLayout);
        // Replaces the base title with the choose-music string.
        titleView.setText(getResources().getString(R.string.choose_music));
    }

    @Override
    public void onReturnClicked() {
        this.presenter.setSelectedThumbnail(null);
        if (this.confirmButton != null) {
            this.confirmButton.setBackgroundColor(Color.GRAY);
        }
        WeakReference<ChooseVideoListener> listener = this.listener;
        if (listener == null || listener.get() == null || this.presenter == null) {
            return;
        }
        // clearChecked runs only when a listener will receive the state, so returning without a
        // listener keeps the checks but still drops the selected thumbnail.
        this.presenter.clearChecked();
        ArrayList<JXMireLorModel> videos = this.presenter.getMirrorModels();
        int currentIndex = this.presenter.getSelectedIndex();
        String musicPath = this.presenter.getFolderPath();
        this.listener.get().onVideosReady(this, videos, currentIndex, musicPath);
    }

    public void setSelectedIndex(int currentIndex) {
        if (this.presenter == null) {
            return;
        }
        this.presenter.setSelectedIndex(currentIndex);
    }

    public void setSelectedPath(String musicPath) {
        if (this.presenter == null) {
            return;
        }
        this.presenter.setFolderPath(musicPath);
    }

    /**
     * With register false, the current data is redrawn and the checked state is restored from the
     * presenter and the host's selected album item. With register true, the loader is registered
     * again instead. In both cases the start time goes to the presenter and, if there is a host,
     * to the host's record duration.
     */
    public void updateSelection(long startTime, boolean register) {
        if (this.presenter == null) {
            return;
        }
        if (this.host != null) {
            this.host.getParams().setRecordDuration(startTime);
        }
        this.presenter.setStartTime(startTime);
        if (!register) {
            this.presenter.refreshAdapter();
            // The button color follows the presenter's checked state, so a check made elsewhere
            // shows yellow again after the refresh.
            if (this.presenter.hasCheckedThumbnail()) {
                this.confirmButton.setBackgroundResource(R.color.appThemeYellow);
            } else {
                this.confirmButton.setBackgroundColor(Color.GRAY);
            }
            if (this.host == null) {
                return;
            }
            AlbumItemThumbnailModel selectedItem = this.host.getParams().getSelectedAlbumItem();
            this.presenter.setSelectedThumbnail(selectedItem);
            return;
        }
        this.presenter.registerLoader();
    }

    // 设置交互代理
    public void setChooseVideoListener(ChooseVideoListener listener) {
        // A weak reference lets the listener be collected while this view still exists; every
        // caller checks get() for null. The view is also re-set as the presenter's view.
        this.listener = new WeakReference(listener);
        if (this.presenter == null) {
            return;
        }
        this.presenter.setView(this);
    }

    // 设置界面数据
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

    // 绑定确定按钮界面
    public final void createConfirmButton() {
        // Margins are 40 and 10 times onDeviceUpdated; for example, a value of 2.0 gives 80 px on
        // the left and 20 px at the bottom. The button is anchored to the content layout's left,
        // right and bottom edges.
        this.confirmButton = new Button(this.context);
        ViewHelper.applyDefaults(this.confirmButton);
        this.confirmButton.setBackgroundColor(Color.GRAY);
        this.confirmButton.setText(this.getResources().getString(R.string.import_sound_from_video_only));
        this.confirmButton.setTextColor(Color.WHITE);
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = (int) (40f * this.onDeviceUpdated);
        layoutParams.bottomMargin = (int) (10f * this.onDeviceUpdated);
        layoutParams.matchConstraintPercentWidth = 0.7f;
        layoutParams.leftToLeft = this.contentLayoutId;
        layoutParams.rightToRight = this.contentLayoutId;
        layoutParams.bottomToBottom = this.contentLayoutId;
        this.confirmButton.setLayoutParams(layoutParams);
        this.contentLayout.addView(this.confirmButton);
    }

    // 绑定提示界面
    public final void createEmptyHint() {
        this.emptyHint = new TextView(this.context);
        ViewHelper.applyDefaults(this.emptyHint);
        this.emptyHint.setText(this.getResources().getString(R.string.album_null_box));
        this.emptyHint.setTextColor(Color.WHITE);
        this.emptyHint.setTextSize(18f);
        // Starts hidden and sits between the toolbar and the confirm button.
        this.emptyHint.setVisibility(View.INVISIBLE);
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.rightToRight = this.contentLayoutId;
        layoutParams.leftToLeft = this.contentLayoutId;
        layoutParams.topToBottom = this.toolbarLayoutId;
        layoutParams.bottomToTop = this.confirmButton.getId();
        this.emptyHint.setLayoutParams(layoutParams);
        this.contentLayout.addView(this.emptyHint);
    }

    // 绑定视频选择列表界面
    public final void createVideoList() {
        this.videoList = new RecyclerView(this.context);
        ViewHelper.applyDefaults(this.videoList);
        this.videoList.setHasFixedSize(true);
        // Keeps up to 20 off-screen item views so that scrolling back reuses them without
        // rebinding.
        this.videoList.setItemViewCacheSize(20);
        this.videoList.setDrawingCacheEnabled(true);
        this.videoList.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        this.videoList.addItemDecoration(new OffsetDecoration());
        // Setting the animator to null turns off change animations, so checked-state updates
        // redraw immediately.
        this.videoList.setItemAnimator(null);
        this.initGridLayout();
        this.videoList.setAdapter(this.presenter.getOrCreateAdapter());
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
                0);
        layoutParams.leftMargin = (int) (40f * this.onDeviceUpdated);
        layoutParams.topMargin = (int) (10f * this.onDeviceUpdated);
        layoutParams.bottomMargin = (int) (10f * this.onDeviceUpdated);
        layoutParams.matchConstraintPercentWidth = 0.85f;
        layoutParams.rightToRight = this.contentLayoutId;
        layoutParams.leftToLeft = this.contentLayoutId;
        layoutParams.topToBottom = this.toolbarLayoutId;
        layoutParams.bottomToTop = this.confirmButton.getId();
        this.videoList.setLayoutParams(layoutParams);
        this.contentLayout.addView(this.videoList);
    }

    // 初始化网格列表
    public final void initGridLayout() {
        // Called from createVideoList before the adapter is set, so the list has its layout
        // manager first.
        this.gridManager = new JXGridLayoutManager(this.getContext(), 6);
        this.videoList.setLayoutManager(this.gridManager);
    }

    // 显示音乐提示信息
    public final void showMusicHintIfNeeded() {
        AppConfigureManager configureManager = AppConfigureManager.getInstance();
        JXAppConfigureParam params = configureManager.toParam();
        // The hint dialog appears on every build of this view until musicHintShown is saved as
        // true.
        if (!params.musicHintShown) {
            if (this.tipView == null) {
                this.tipView = new ExtractAudioCaptionDialog(this.context);
            }
            this.tipView.setListener(this);
            this.tipView.show();
        }
    }

    // 音乐提示代理
    @Override
    public void onConfirm() {
        AppConfigureManager configureManager = AppConfigureManager.getInstance();
        JXAppConfigureParam params = configureManager.toParam();
        params.musicHintShown = true;
        configureManager.applyParam(params);
    }

    @Override
    public void onCancel() {
        AppConfigureManager configureManager = AppConfigureManager.getInstance();
        JXAppConfigureParam params = configureManager.toParam();
        params.musicHintShown = true;
        configureManager.applyParam(params);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        WeakReference<ChooseVideoListener> listener = this.listener;
        if (listener == null || listener.get() == null) {
            return;
        }
        this.listener.get().onViewAttached(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (this.presenter != null) {
            this.presenter.onStateChanged(visibility);
        }
    }

    // 交互代理
    public interface ChooseVideoListener {
        void onExit();

        void onSaveRequested();

        void onClose();

        void onViewAttached(JXBaseHorizontalLayout view);

        void onMusicSelected(ArrayList<JXMireLorModel> videos, int currentIndex, String musicPath, JXMusicModel selectedMusic);

        // 预览视频列表
        void onItemSelected(ArrayList<JXMireLorModel> videos, int currentIndex, String musicPath, long startTime, ArrayList<AlbumItemThumbnailModel> thumbs, int selectedIndex, AlbumItemThumbnailModel selected);

        // 返回
        void onVideosReady(JXBaseHorizontalLayout view, ArrayList<JXMireLorModel> videos, int currentIndex, String musicPath);
    }
}
