/*
 * Shows video thumbnails from an AlbumPresenter in a six-column grid, lets the user mark a video
 * and import its sound, and shows a tip dialog until flagZ is set. initScreenMetrics creates the
 * presenter. onToolbarReady then builds the import button, the empty-text view and the grid, in
 * that order, because the last two are constrained to the button's id. Presenter callbacks come in
 * through the AlbumView and CaptionDialogHelper methods and go out to a weakly held
 * ChooseVideoListener, along with the presenter's current list, mode and folder. Play positions
 * are copied into the host's filter chain and into the presenter's start time.
 */
package com.pelrono.dratanix.module.symeLor.master.smart.chooseVideo;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import album3.AlbumPresenter;

import app.camera.callback.FilterChainProvider;
import app.config4.AppConfigManager;
import app.util.ViewRotationUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import decoration.GridSpacingDecoration;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.activitys.cameraPage.album.JXGridLayoutManager;
import com.pelrono.dratanix.components.camera.mireLorView.model.JXMireLorModel;
import com.pelrono.dratanix.managers.appConfigure.JXAppConfigureParam;
import com.pelrono.dratanix.model.album.AlbumItemThumbnailModel;
import com.pelrono.dratanix.module.symeLor.base.JXBaseHorizontalLayout;
import com.pelrono.dratanix.module.symeLor.base.JXBaseHorizontalToolbarLayout;
import com.pelrono.dratanix.module.symeLor.master.smart.chooseMusic.model.JXMusicModel;
import com.pelrono.dratanix.module.symeLor.master.smart.chooseVideo.views.CaptionDialogHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import toast.ToastUtils;

public class JXChooseVideoView extends JXBaseHorizontalToolbarLayout implements JXBaseHorizontalToolbarLayout.ToolbarListener, AlbumPresenter.AlbumView, CaptionDialogHelper.DialogCallback {
    public interface ChooseVideoListener {
        void onBackRequested();
        void onVideoPicked(ArrayList<JXMireLorModel> models,int selectedIndex, String itemPath,long currentPosition, ArrayList<AlbumItemThumbnailModel> thumbnails, int index, AlbumItemThumbnailModel item);
        void onChooseMusicClicked(JXBaseHorizontalLayout view,ArrayList<JXMireLorModel> list, int selectedIndex, String pathItem);
        void onChooseVideoViewAttached(JXBaseHorizontalLayout view);
        void onMusicPicked(ArrayList<JXMireLorModel> models, int selectedIndex, String itemPath, JXMusicModel item);
        void onShowMusicDialog();
        void onShowSmartView();
    }
    public Button importButton;
    public RecyclerView recyclerView;
    public TextView emptyView;
    public WeakReference<ChooseVideoListener> listenerRef;
    public AlbumPresenter presenter;
    /**
     * Supplies the filter chain that receives play positions and holds the current thumbnail;
     * every use except the one in the first constructor checks it for null.
     */
    public FilterChainProvider host;
    public JXGridLayoutManager gridLayoutManager;
    public CaptionDialogHelper chooseDialog;

    public JXChooseVideoView(@NonNull Context context, @Nullable AttributeSet attrs, ArrayList<JXMireLorModel> list, int selectedIndex, String pathItem, long currentPosition, FilterChainProvider host) {
        super(context, attrs);
        this.host = host;
        // host is used without a check, so this constructor needs a non-null host; the position
        // reaches the filter chain even when the presenter block below is skipped.
        host.getFilterChain().setLastRecordTime(currentPosition);
        // Runs only if presenter is already set when the superclass constructor returns; it then
        // passes the list, index, folder and start position to the presenter, registers this view
        // and loads thumbnails.
        if (presenter != null) {
            presenter.setMirrorModels(list);
            presenter.setMode(selectedIndex);
            presenter.setFolder(pathItem);
            presenter.setStartTime(currentPosition);
            presenter.setView(this);
            presenter.loadThumbnails();
        }
    }

    public JXChooseVideoView(@NonNull Context context) {
        super(context);
    }

    public JXChooseVideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public void onKnownConfirmed() {
        // Sets flagZ, the flag that showDialogIfNeeded checks, and applies it through the manager;
        // onCancelConfirmed does exactly the same.
        JXAppConfigureParam param = AppConfigManager.getInstance().toParam();
        param.flagZ = true;
        AppConfigManager.getInstance().applyParam(param);
    }

    @Override
    public void onNoAudioTrack() {
        ToastUtils.show(context, getResources().getString(R.string.none_include_audio), orientation);
    }

    @Override
    public void onCancelConfirmed() {
        JXAppConfigureParam param = AppConfigManager.getInstance().toParam();
        param.flagZ = true;
        AppConfigManager.getInstance().applyParam(param);
    }

    @Override
    public void onProbeFailed() {
        if (listenerRef !=null && listenerRef.get() !=null){
            listenerRef.get().onBackRequested();
        }
    }

    @Override
    public void onBackClick() {
        // The selected thumbnail is cleared and the button turns grey even with no listener;
        // clearing the selection and calling onChooseMusicClicked need both a live listener and a
        // presenter.
        presenter.setSelectedThumbnail(null);
        if (importButton !=null){
            importButton.setBackgroundColor(Color.GRAY);
        }
        if (listenerRef !=null && listenerRef.get() !=null){
            if (presenter != null) {
                presenter.clearSelection();
                ArrayList<JXMireLorModel> files = presenter.getMirrorModels();
                int selectedIndex = presenter.getMode();
                String pathItem = presenter.getFolder();
                listenerRef.get().onChooseMusicClicked(this,files,selectedIndex,pathItem);
            }
        }
    }

    @Override
    public void onExtractFailed() {
        if (listenerRef !=null && listenerRef.get() !=null){
            listenerRef.get().onShowMusicDialog();
        }
    }


    @Override
    public void onToolbarReady() {
        // Order matters: initEmptyView and initRecyclerView read importButton's id, and
        // initRecyclerView needs presenter for its adapter.
        initImportButton();
        initEmptyView();
        initRecyclerView();
        showDialogIfNeeded();
    }

    @Override
    public void setupBackButtonClick() {
        super.setupBackButtonClick();
        // importButton is used without a check, so this override must run after initImportButton
        // has set it.
        importButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AlbumPresenter presenter = JXChooseVideoView.this.presenter;
                if (presenter == null) return;
                // After the presenter is asked to extract audio, the selection is cleared and the
                // button goes back to grey, the colour onSelectionChanged uses for no selection.
                presenter.extractAudio();
                presenter.setSelectedThumbnail(null);
                if (importButton !=null){
                    importButton.setBackgroundColor(Color.GRAY);
                }
            }
        });
    }
    @Override
    public void onThumbnailClicked(int selectedIndex, AlbumItemThumbnailModel item) {
        // Only the listener is checked, so presenter must be set; the callback carries the
        // presenter's full state plus the clicked index and item.
        if (listenerRef !=null && listenerRef.get() !=null){

            ArrayList<JXMireLorModel> files = presenter.getMirrorModels();
            int index = presenter.getMode();
            String pathItem = presenter.getFolder();
            long startTime = presenter.getStartTime();
            ArrayList<AlbumItemThumbnailModel> model = presenter.getThumbnails();
            listenerRef.get().onVideoPicked(files,index,pathItem,startTime,model,selectedIndex,item);
        }
    }

    @Override
    public void addTitleView(ConstraintLayout rootLayout) {
        super.addTitleView(rootLayout);
        titleView.setText(getResources().getString(R.string.choose_music));
    }

    @Override
    public void onLoading() {
        if (listenerRef !=null && listenerRef.get() !=null){
            listenerRef.get().onShowSmartView();
        }
    }

    // Shows the tip dialog until the user has acknowledged it once
    public final void showDialogIfNeeded() {
        JXAppConfigureParam param = AppConfigManager.getInstance().toParam();
        if (!param.flagZ) {
            // The dialog object is created once and reused; its callback is set again on each
            // call.
            if (chooseDialog == null) {
                chooseDialog = new CaptionDialogHelper(context);
            }
            chooseDialog.setCallback(this);
            chooseDialog.show();
        }
    }
    public final void initImportButton() {
        Button button = new Button(context);
        ViewRotationUtils.ensureViewId(button);
        button.setBackgroundColor(Color.GRAY);
        button.setText(getResources().getString(R.string.import_sound_from_video_only));
        button.setTextColor(Color.WHITE);
        importButton = button;
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
        );
        params.leftMargin = (int) (density * 40);
        params.bottomMargin = (int) (density * 10f);
        // The button spans 70% of the root width and sits at its bottom; at density 3 the bottom
        // margin is 30 pixels and the left margin 120 pixels.
        params.matchConstraintPercentWidth = 0.7f;
        params.leftToLeft = rootLayoutId;
        params.rightToRight = rootLayoutId;
        params.bottomToBottom = rootLayoutId;
        button.setLayoutParams(params);
        rootLayout.addView(button);
    }
    public final void initEmptyView() {
        TextView emptyView = new TextView(context);
        ViewRotationUtils.ensureViewId(emptyView);
        emptyView.setText(getResources().getString(R.string.album_null_box));
        emptyView.setTextColor(Color.WHITE);
        emptyView.setTextSize(18);
        emptyView.setVisibility(INVISIBLE);
        this.emptyView = emptyView;
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
        );
        // Centred horizontally, between the title bar and the import button.
        params.leftToLeft = rootLayoutId;
        params.rightToRight = rootLayoutId;
        params.topToBottom = titleBarId;
        params.bottomToTop = importButton.getId();
        emptyView.setLayoutParams(params);
        rootLayout.addView(emptyView);
    }
    public final void initRecyclerView() {
        RecyclerView recyclerView = new RecyclerView(context);
        ViewRotationUtils.ensureViewId(recyclerView);
        this.recyclerView = recyclerView;
        recyclerView.setHasFixedSize(true);
        // Keeps up to 20 off-screen item views cached and turns off item animations, so adapter
        // refreshes from updatePlayback are not animated.
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        recyclerView.addItemDecoration(new GridSpacingDecoration());
        recyclerView.setItemAnimator(null);
        // initLayoutManager reads the recyclerView field, which is why the field is set above
        // before this call.
        initLayoutManager();
        recyclerView.setAdapter(presenter.getOrCreateAdapter());
        // MATCH_CONSTRAINT, so the 85% width and the title-bar and button constraints set the
        // size.
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        params.leftMargin = (int) (density * 40);
        params.topMargin = (int) (density * 10);
        params.bottomMargin = (int) (density * 10);
        params.matchConstraintPercentWidth = 0.85f;
        params.leftToLeft = rootLayoutId;
        params.rightToRight = rootLayoutId;
        params.topToBottom = titleBarId;
        params.bottomToTop = importButton.getId();
        recyclerView.setLayoutParams(params);
        rootLayout.addView(recyclerView);
    }
    public final void initLayoutManager(){
        // Six columns per row, so 14 items fill two rows and two cells of a third.
        JXGridLayoutManager gridLayoutManager = new JXGridLayoutManager(getContext(), 6);
        this.gridLayoutManager = gridLayoutManager;
        recyclerView.setLayoutManager(gridLayoutManager);
    }
    public void setSelectedIndex(int index){
        if (presenter == null) return;
        presenter.setMode(index);
    }
    public void setSearchText(String text) {
        if (presenter == null) return;
        presenter.setFolder(text);
    }
    public void updatePlayback(long position,boolean isDragging) {
        // With no presenter the method returns before even the filter chain is updated.
        if (presenter == null) return;
        FilterChainProvider component = host;
        if (component !=null){
            component.getFilterChain().setLastRecordTime(position);
        }
        presenter.setStartTime(position);
        // While dragging, only the thumbnails for the new position are loaded again. Otherwise the
        // adapter is refreshed, the button colour follows hasCheckedItems, and the filter chain's
        // current thumbnail goes back to the presenter as the selection. Example: position 1500
        // with isDragging false and one checked item leaves the button yellow.
        if (isDragging){
            presenter.loadThumbnails();
        } else {
            presenter.notifyAdapterChanged();
            if (presenter.hasCheckedItems()){
                importButton.setBackgroundResource(R.color.appThemeYellow);
            } else {
                importButton.setBackgroundColor(Color.GRAY);
            }
            if (component!=null) {
                AlbumItemThumbnailModel item = component.getFilterChain().getCurrentThumbnail();
                presenter.setSelectedThumbnail(item);
            }
        }

    }
    public void setMusicList(ArrayList<JXMireLorModel> list) {
        if (presenter == null) return;
        presenter.setMirrorModels(list);
    }
    public void setHost(FilterChainProvider host) {
        this.host = host;
    }
    public void setChooseVideoListener(ChooseVideoListener listener) {
        listenerRef = new WeakReference<>(listener);
        if (presenter == null) return;
        // Registers this view with the presenter again each time a listener is set.
        presenter.setView(this);
    }

    @Override
    public void onFileMissing() {
        ToastUtils.show(context, getResources().getString(R.string.file_no_longer_exists), orientation);
    }

    @Override
    public void onMusicReady(JXMusicModel model) {
        if (listenerRef !=null && listenerRef.get() !=null){
            ArrayList<JXMireLorModel> files = presenter.getMirrorModels();
            int index = presenter.getMode();
            String pathItem = presenter.getFolder();
            listenerRef.get().onMusicPicked(files,index,pathItem,model);
        }

    }
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only a listener set before attachment receives onChooseVideoViewAttached.
        if (listenerRef !=null && listenerRef.get() !=null){
            listenerRef.get().onChooseVideoViewAttached(this);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
    @Override
    public void onWindowVisibilityChanged(int visibility) {
       super.onWindowVisibilityChanged(visibility);
        if (presenter !=null){
            // Passes the raw visibility value to the presenter on every change.
            presenter.onModeChanged(visibility);
        }
    }
    @Override
    public void onSelectionChanged(boolean hasSelection) {
        // The yellow theme colour marks a selection and grey marks none, the same colours
        // updatePlayback uses.
        if (hasSelection) {
            importButton.setBackgroundResource(R.color.appThemeYellow);
        } else {
            importButton.setBackgroundColor(Color.GRAY);
        }
    }
    @Override
    public void onSelectionUpdated() {
        // Turns the button grey and clears the filter chain's current thumbnail, the value
        // updatePlayback later reads back into the presenter.
        importButton.setBackgroundColor(Color.GRAY);
        if (host !=null){
            host.getFilterChain().setCurrentThumbnail(null);
        }
    }
    @Override
    public void initScreenMetrics() {
        super.initScreenMetrics();
        // Each run creates a new presenter, replacing any earlier one, and registers this view as
        // the toolbar listener.
        presenter = new AlbumPresenter(context);
        setToolbarListener(this);

    }

    @Override
    public void onLoaded() {
        // When the presenter reports that loading is done, the host's filter chain is told to
        // cancel its loading.
        if (host!=null){
            host.getFilterChain().cancelLoading();
        }
    }


}
