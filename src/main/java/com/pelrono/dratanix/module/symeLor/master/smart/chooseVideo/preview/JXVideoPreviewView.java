/*
 * Shows album thumbnails as a horizontally paged list for video preview, with a check box in the
 * title bar and an add button below the list. It keeps the selected item in step across a
 * presenter, an optional filter-chain host and those widgets. initScreenMetrics creates the
 * presenter and registers this view as toolbar listener, and the toolbar callbacks then build the
 * widgets. Paging, onModelSelected and selectPosition update the selection. Back and previous
 * clicks stop all Jzvd playback and pass the presenter's mirror models, position, title and
 * timestamp to a weakly held PreviewListener.
 */
package com.pelrono.dratanix.module.symeLor.master.smart.chooseVideo.preview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.jzvd.Jzvd;

import app.album.preview.AlbumPreviewAdapter;
import app.camera.callback.FilterChainProvider;
import app.util.ViewRotationUtils;
import recording.RecordFlowController;
import presenter.VideoPreviewPresenter;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.activitys.cameraPage.album.albumPreview.PageSnapHelper;
import com.pelrono.dratanix.components.camera.mireLorView.model.JXMireLorModel;
import com.pelrono.dratanix.model.album.AlbumItemThumbnailModel;
import com.pelrono.dratanix.module.symeLor.base.JXBaseHorizontalLayout;
import com.pelrono.dratanix.module.symeLor.base.JXBaseHorizontalToolbarLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 视频预览view
 */
public class JXVideoPreviewView extends JXBaseHorizontalToolbarLayout implements JXBaseHorizontalToolbarLayout.ToolbarListener, VideoPreviewPresenter.PresenterCallback, PageSnapHelper.PositionListener {
    /**
     * Held weakly so this view does not keep the listener alive; every use checks both the
     * reference and its target for null.
     */
    public WeakReference<PreviewListener> listenerRef;
    /**
     * Created in initScreenMetrics; most setters return without effect while it is still null.
     */
    public VideoPreviewPresenter presenter;
    public RecyclerView recyclerView;
    public CheckBox checkBox;
    public Button addButton;
    public PageSnapHelper snapHelper;
    public AlbumPreviewAdapter adapter;
    /**
     * Optional; when set, selection and check changes are copied into the RecordFlowController it
     * returns.
     */
    public FilterChainProvider host;

    public JXVideoPreviewView(@NonNull Context context) {
        super(context);
    }

    public JXVideoPreviewView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The presenter is assigned only in initScreenMetrics, so these values reach it only if that
     * already ran during the super constructor; otherwise they are dropped and must be supplied
     * later through the setters.
     */
    public JXVideoPreviewView(@NonNull Context context, @Nullable AttributeSet attrs, ArrayList<JXMireLorModel> mirrorModels, int initPosition, String name, long milliseconds, ArrayList<AlbumItemThumbnailModel> thumbnailList, AlbumItemThumbnailModel currentThumbnail) {
        super(context, attrs);
        if (presenter != null) {
            presenter.setMirrorModels(mirrorModels);
            presenter.setPosition(initPosition);
            presenter.setTitle(name);
            presenter.setTimestamp(milliseconds);
            presenter.attachView(this);
            presenter.setThumbnailList(thumbnailList);
            presenter.setCurrentThumbnail(currentThumbnail);
        }
    }

    @Override
    public void onBackClick() {
        // Stops any playing video before handing state to the listener, so playback does not carry
        // on behind the next screen.
        Jzvd.releaseAllVideos();
        if (listenerRef != null && listenerRef.get() != null && presenter != null) {
            ArrayList<JXMireLorModel> mirrorModels = presenter.getMirrorModels();
            int pos = presenter.getCurrentPosition();
            String title = presenter.getTitle();
            long ts = presenter.getTimestamp();
            listenerRef.get().onNext(this, mirrorModels, pos, title, ts);
        }
    }

    @Override
    public void onToolbarReady() {
        // The add button must exist first, because the list's bottom constraint refers to the add
        // button's id.
        createAddButton();
        createRecyclerView();
    }

    @Override
    public void setupBackButtonClick() {
        super.setupBackButtonClick();
        // Both listeners dereference addButton and checkBox directly, so onToolbarReady and
        // onTitleBarAdded must have created them before this runs.
        addButton.setOnClickListener(v -> {
            if (presenter == null) {
                return;
            }
            presenter.onAddClicked();
        });

        checkBox.setOnClickListener(view -> {
            if (presenter == null) {
                return;
            }
            boolean isChecked = ((CompoundButton) view).isChecked();
            // The label has two states: checked shows cancel_added, unchecked shows add_to.
            addButton.setText(getResources().getString(isChecked ? R.string.cancel_added : R.string.add_to));
            presenter.onCheckedChanged(isChecked);
            if(host != null){
                RecordFlowController filterChain = host.getFilterChain();
                // Writes the new checked flag onto the filter chain's current thumbnail and stores
                // it back, so the chain's copy matches the box.
                AlbumItemThumbnailModel currentThumbnail = filterChain.getCurrentThumbnail();
                currentThumbnail.setChecked(isChecked);
                filterChain.setCurrentThumbnail(currentThumbnail);
            }
        });
    }

    @Override
    public void onPreviousClick() {
        // Same hand-off as onBackClick, but routed to the listener's onPrevious.
        Jzvd.releaseAllVideos();
        if (listenerRef != null && listenerRef.get() != null && presenter != null) {
            ArrayList<JXMireLorModel> mirrorModels = presenter.getMirrorModels();
            int pos = presenter.getCurrentPosition();
            String title = presenter.getTitle();
            long ts = presenter.getTimestamp();
            listenerRef.get().onPrevious(this, mirrorModels, pos, title, ts);
        }
    }

    @Override
    public void onTitleBarAdded(ConstraintLayout rootLayout) {
        checkBox = new CheckBox(context);
        ViewRotationUtils.ensureViewId(checkBox);
        checkBox.setButtonDrawable(R.drawable.bg_check_box);
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        // Margins are density-scaled dp; at density 3.0 this right margin is 60 px.
        params.rightMargin = (int) (20 * density);
        // Top and bottom constraints to the title bar centre the box vertically at its right edge.
        params.rightToRight = titleBarId;
        params.bottomToBottom = titleBarId;
        params.topToTop = titleBarId;
        checkBox.setLayoutParams(params);
        titleBar.addView(checkBox);
    }

    public final void createAddButton() {
        addButton = new Button(context);
        ViewRotationUtils.ensureViewId(addButton);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(getResources().getColor(R.color.appThemeYellow));
        gradientDrawable.setStroke((int) (1 * density), getResources().getColor(R.color.black));
        gradientDrawable.setCornerRadius(20 * density);
        addButton.setBackground(gradientDrawable);
        addButton.setText(getResources().getString(R.string.add_to));
        addButton.setTextColor(Color.WHITE);
        // These padding values are raw pixels, unlike the density-scaled margins and width.
        addButton.setPadding(0, 15, 0, 15);
        // Clearing both minimum sizes lets the button shrink to its fixed width and its text plus
        // padding.
        addButton.setMinimumHeight(0);
        addButton.setMinimumWidth(0);
        addButton.setMinHeight(0);
        addButton.setMinWidth(0);
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        params.rightMargin = (int) (20 * density);
        params.bottomMargin = (int) (10 * density);
        // The fixed width replaces MATCH_CONSTRAINT; at density 2.0 the button is 180 px wide.
        params.width = (int) (90 * density);
        // Anchors the button to the bottom-right corner of the root layout.
        params.bottomToBottom = params.rightToRight = rootLayoutId;

        addButton.setLayoutParams(params);
        rootLayout.addView(addButton);
    }

    public final void createRecyclerView() {
        recyclerView = new RecyclerView(context);
        ViewRotationUtils.ensureViewId(recyclerView);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);


        // The snap helper reports page changes back to onPositionChanged on this view.
        snapHelper = new PageSnapHelper();
        snapHelper.setListener(this);
        snapHelper.attachToRecyclerView(recyclerView);

        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        params.leftMargin = (int) (50 * density);
        params.topMargin = (int) (50 * density);
        params.bottomMargin = (int) (10 * density);
        params.matchConstraintPercentWidth = 0.8f;
        params.matchConstraintPercentHeight = 0.7f;
        params.rightToRight = rootLayoutId;
        params.leftToLeft = rootLayoutId;
        // The list spans vertically from the title bar's top to the add button's top, so
        // createAddButton must run before this method.
        params.topToTop = titleBarId;
        params.bottomToTop = addButton.getId();
        recyclerView.setLayoutParams(params);
        rootLayout.addView(recyclerView);
    }

    /**
     * Applies a thumbnail chosen from outside: presenter, check box, button label and host all
     * take the model's checked state. A null model is ignored.
     */
    public void onModelSelected(AlbumItemThumbnailModel model) {
        if (model == null) {
            return;
        }
        if(presenter !=null){
            presenter.setCurrentThumbnail(model);
        }
        boolean isChecked = model.isChecked();
        if (checkBox != null) {
            checkBox.setChecked(isChecked);
        }
        if (addButton != null) {
            addButton.setText(getResources().getString(isChecked ? R.string.cancel_added : R.string.add_to));
        }
        if(host != null){
            host.getFilterChain().setCurrentThumbnail(model);
        }
    }

    /**
     * Moves the presenter and the host's selected index to the position, then jumps the list there
     * without animation.
     */
    public void selectPosition(int position) {
        if(presenter != null){
            presenter.setCurrentPosition(position);
        }
        if(host != null){
            host.getFilterChain().setSelectedIndex(position);
        }
        if (recyclerView != null) {
            recyclerView.scrollToPosition(position);
        }

    }

    public void setPosition(int position) {
        if (presenter == null) return;

        presenter.setPosition(position);
    }

    public void setTitle(String title) {
        if (presenter == null) return;

        presenter.setTitle(title);
    }

    public void setTimestamp(long milliseconds) {
        if (presenter == null) return;

        presenter.setTimestamp(milliseconds);
    }

    @Override
    public void onPositionChanged(int position) {
        // A position equal to the one already selected is ignored, so re-snapping onto the current
        // page neither releases videos nor resets the widgets.
        if (presenter != null && presenter.getSelectedPosition() == position) return;
        Jzvd.releaseAllVideos();
        ArrayList<AlbumItemThumbnailModel> thumbnails = presenter.getThumbnails();
        // Out-of-range positions return after playback has already been released; with 3
        // thumbnails, position 3 stops here.
        if (position >= thumbnails.size()) {
            return;
        }
        presenter.setCurrentPosition(position);
        AlbumItemThumbnailModel thumbnailModel = thumbnails.get(position);
        presenter.setCurrentThumbnail(thumbnailModel);
        if (host != null) {
            host.getFilterChain().setCurrentThumbnail(thumbnailModel);
        }
        if (checkBox != null) {
            checkBox.setChecked(thumbnailModel.isChecked());
        }
        if(addButton != null){
            //两个显示状态
            addButton.setText(getResources().getString(thumbnailModel.isChecked() ? R.string.cancel_added : R.string.add_to));
        }

    }

    /**
     * A null or empty list is ignored and the previous contents stay. The adapter is built once
     * from the presenter's list and refreshed on later calls, while the host receives the list
     * passed in.
     */
    public void setThumbnailList(ArrayList<AlbumItemThumbnailModel> thumbnails) {
        if (thumbnails == null || thumbnails.size() == 0) return;

        if (presenter != null) {
            presenter.setThumbnailList(thumbnails);
        }
        if (adapter == null) {
            adapter = new AlbumPreviewAdapter(presenter.getThumbnails(), context);
            if (recyclerView != null) {
                recyclerView.setAdapter(adapter);
            }
        } else {
            adapter.refresh(presenter.getThumbnails());
        }
        if(host != null){
            host.getFilterChain().setAlbumThumbnails(thumbnails);
        }
    }

    public void setMirrorModels(ArrayList<JXMireLorModel> models) {
        if (presenter == null) {
            return;
        }
        presenter.setMirrorModels(models);
    }

    public void setHost(FilterChainProvider host) {
        this.host = host;
    }

    public void setListener(PreviewListener listener) {
        // Replaces any earlier listener, then re-attaches this view to the presenter when one
        // exists.
        listenerRef = new WeakReference<>(listener);
        if(presenter == null){
            return;
        }
        presenter.attachView(this);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (listenerRef != null && listenerRef.get() != null) {
            // Fires on each attach to a window, not only the first.
            listenerRef.get().onVideoPreviewViewAttached(this);
        }
    }

    @Override
    public void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Called for a change on this view or on an ancestor. Only INVISIBLE leads to Jzvd.releaseAllVideos(),
        // not GONE.
        if (visibility == INVISIBLE) {
            Jzvd.releaseAllVideos();
        }
    }

    /**
     * Receives this view back with each callback; the previous and next callbacks also get the
     * presenter's mirror models, position, title and timestamp at the moment of the click.
     */
    public interface PreviewListener {
        void onVideoPreviewViewAttached(JXBaseHorizontalLayout view);

        void onPrevious(JXBaseHorizontalLayout view, ArrayList<JXMireLorModel> mirrorModels, int pos, String title, long milliseconds);

        void onNext(JXBaseHorizontalLayout view, ArrayList<JXMireLorModel> mirrorModels, int pos, String title, long milliseconds);
    }

    @Override
    public void initScreenMetrics() {
        super.initScreenMetrics();
        // Each call builds a fresh presenter, so any state held by an earlier presenter is lost.
        presenter = new VideoPreviewPresenter(context);
        setToolbarListener(this);
    }
}
