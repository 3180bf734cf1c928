/*
 * A horizontal snapping wheel of mirror models that overlays a looping video preview and a yellow
 * border near the top center of the wheel for the checked item. Selection lives in each model's
 * checked flag in the shared models list. Snaps, clicks and the select methods rewrite those
 * flags, rebind the affected rows, tell the weakly held WheelListener and rebuild the preview. The
 * snap helper's onScrolled callback tears the preview down. A one-shot global layout listener
 * rebuilds it once the recycler has laid out children it can measure.
 */
package com.pelrono.dratanix.components.camera.mireLorView;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.SimpleItemAnimator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelrono.dratanix.components.camera.mireLorView.model.JXMireLorModel;
import com.pelrono.dratanix.components.camera.mireLorView.other.JXMireLorSliderItem;
import com.pelrono.dratanix.components.camera.mireLorView.widget.FastVideoView;
import com.pelrono.dratanix.components.regularSliderView.JXRegularSliderRecyclerView;
import com.pelrono.dratanix.components.regularSliderView.other.ItemSnapHelper;
import com.pelrono.dratanix.components.regularSliderView.other.JXLinearLayoutManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.mirror.MireLorModelProvider;
import app.camera.mirror.MirrorWheelAdapter;
import app.util.ViewRotationUtils;

/**
 * Acts as snap listener, adapter click listener and one-shot layout listener of the inner
 * recycler, so every selection path runs through this class.
 */
public class JXMireLorWheelView extends ConstraintLayout implements ItemSnapHelper.OnSnapListener, MirrorWheelAdapter.OnItemClickListener, ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Callbacks for the selection changing and for the preview video being added or torn down.
     */
    public interface WheelListener {

        void onItemChanged(JXMireLorWheelView mireLorWheelView, int position, JXMireLorModel mireLorModel);

        void onVideoShown();

        void onVideoReleased();
    }

    public static final String TAG = "JXMireLorWheelView";

    /**
     * Display density, used to turn dp margins and stroke widths into pixels.
     */
    public float density;
    /**
     * Item width in pixels. The border overlay is built 20 px narrower than this.
     */
    public int itemWidth = 100;

    public Handler handler;

    public JXRegularSliderRecyclerView recyclerView;
    public MirrorWheelAdapter adapter;
    public List<JXMireLorModel> models;

    public ItemSnapHelper snapHelper;
    public FastVideoView videoView;
    public ConstraintLayout borderLayout;

    /**
     * Held weakly so the wheel does not keep its listener alive. Every callback checks both the
     * reference and its target for null.
     */
    public WeakReference<WheelListener> listenerRef;

    /**
     * When false, createVideoView still adds the border but no video.
     */
    public boolean videoShown = true;
    public int viewId;
    /**
     * Cleared by lockSelection. onItemClick ignores taps while it is false.
     */
    public boolean selectable = true;

    public JXMireLorWheelView(@NonNull Context context) {
        // No attributes, and both adapter flags false.
        this(context, (AttributeSet) null, false, false);
    }

    public JXMireLorWheelView(@NonNull Context context, @Nullable AttributeSet attributeSet, boolean hasTitle, boolean hasCheckCover) {
        super(context, attributeSet);
        // Main-thread handler used to post scrolls so they run after adapter refreshes.
        this.handler = new Handler(Looper.getMainLooper());
        // initData must run first: it creates the adapter and fixes viewId, and initRecyclerView
        // uses both.
        this.initData(context, hasTitle, hasCheckCover);
        this.initRecyclerView();
    }

    public final void initData(@NonNull Context context, boolean hasTitle, boolean hasCheckCover) {
        this.density = context.getResources().getDisplayMetrics().density;
        this.viewId = getId();

        // -1 is View.NO_ID. A generated id gives the children's constraints a real id to point at.
        if (this.viewId == -1) {
            setId(View.generateViewId());
            this.viewId = getId();
        }
        this.models = new ArrayList<>();
        // The wheel keeps its own ArrayList for mode 0, filled with whatever each provider model's
        // copy call returns.
        List<JXMireLorModel> srcModels = MireLorModelProvider.getModelsByMode(0);
        for (JXMireLorModel model : srcModels) {
            JXMireLorModel p = model.copy(model);
            this.models.add(p);
        }
        // Gray and white color resources go to the adapter with the title and check-cover flags.
        this.adapter = new MirrorWheelAdapter(context, this.models,
                0, hasTitle, hasCheckCover,
                context.getResources().getColor(com.aochuan.dratanix.R.color.gray),
                context.getResources().getColor(com.aochuan.dratanix.R.color.white));
        this.adapter.setListener(this);
        // Stable ids let RecyclerView match rows across notifyDataSetChanged.
        this.adapter.setHasStableIds(true);
    }

    public final void initRecyclerView() {
        JXRegularSliderRecyclerView linearSmoothScrollerRecyclerView = new JXRegularSliderRecyclerView(getContext(), 0);
        linearSmoothScrollerRecyclerView.setAdapter(this.adapter);
        this.recyclerView = linearSmoothScrollerRecyclerView;
        // The recycler fills this view, pinned to all four edges.
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        layoutParams.leftToLeft = this.viewId;
        layoutParams.topToTop = this.viewId;
        layoutParams.rightToRight = this.viewId;
        layoutParams.bottomToBottom = this.viewId;
        linearSmoothScrollerRecyclerView.setLayoutParams(layoutParams);
        addView(linearSmoothScrollerRecyclerView);
        // Arms the first preview for after the initial layout.
        registerLayoutListener();
        // With no item animations, the notifyItemChanged calls on selection redraw rows at once.
        disableItemAnimations();
        // This view receives the snap helper's onSnapped and onScrolled callbacks.
        this.snapHelper = new ItemSnapHelper(this);
        this.snapHelper.attachToRecyclerView(linearSmoothScrollerRecyclerView);
    }

    /**
     * Pushes the width to recycler and adapter. The stored value sizes the border the next time
     * createVideoView runs.
     */
    public void setItemWidth(int i) {
        this.itemWidth = i;
        this.recyclerView.setItemWidth(i);
        this.adapter.setItemWidth(i);
    }

    /**
     * Marks every model locked and reloads the same list, scrolled to the checked index. With
     * several checked, the last one wins; with none, 0 is used. The reload re-arms the layout
     * listener so the preview is rebuilt. Scrolling and taps are disabled afterwards.
     */
    public void lockSelection() {
        int checkedPosition = 0;
        int i = 0;
        for (JXMireLorModel mireLorModel : this.models) {
            mireLorModel.setLocked(true);
            if (mireLorModel.isChecked()) {
                checkedPosition = i;
            }
            i++;
        }
        updateData(this.models, checkedPosition, true, true);

        ((JXLinearLayoutManager) this.recyclerView.getLayoutManager()).setScrollEnabled(false);
        this.selectable = false;
    }

    /**
     * Mirror of lockSelection: clears the locked flags, reloads, and re-enables scrolling and
     * taps.
     */
    public void unlockSelection() {
        int checkedPosition = 0;
        int i = 0;
        for (JXMireLorModel mireLorModel : this.models) {
            mireLorModel.setLocked(false);
            if (mireLorModel.isChecked()) {
                checkedPosition = i;
            }
            i++;
        }
        updateData(this.models, checkedPosition, true, true);

        ((JXLinearLayoutManager) this.recyclerView.getLayoutManager()).setScrollEnabled(true);
        this.selectable = true;
    }

    public void setWheelListener(WheelListener wheelListener) {
        this.listenerRef = new WeakReference<>(wheelListener);
    }

    public JXMireLorModel getCurrentSelectModel() {
        if (this.adapter != null) {
            return this.adapter.getSelectedModel();
        }
        return null;
    }

    public int getCurrentSelectPosition() {
        if (this.adapter != null) {
            return this.adapter.getSelectedIndex();
        }
        return -1;
    }

    /**
     * Returns the live list, so changes made here show up in the wheel's selection state.
     */
    public List<JXMireLorModel> getDataArray() {
        return this.models;
    }

    public List<JXMireLorModel> getDataSource() {
        return this.models;
    }

    public int getItemWidth() {
        return this.itemWidth;
    }

    @Override
    public void onGlobalLayout() {
        // Removed first so each registration fires once. Otherwise every later layout would
        // rebuild the video.
        this.recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        showCurrentVideo();
    }

    /**
     * Finds the first checked model. With none checked it returns without building a preview or
     * calling the listener. For example, with flags [false, true, false], checkedIndex is 1 and
     * that model's tag is played.
     */
    public final void showCurrentVideo() {
        int childCount = this.recyclerView.getLayoutManager().getChildCount();
        int checkedIndex = 0;
        for (JXMireLorModel mireLorModel : this.models) {
            if (mireLorModel.isChecked()) {
                break;
            }
            checkedIndex++;
        }
        if (checkedIndex >= this.models.size()) {
            return;
        }
        int width = 0;
        int height = 0;
        // The preview size comes from the icon of the first attached child. With no children both
        // sizes stay 0.
        if (childCount > 0) {
            JXMireLorSliderItem view = (JXMireLorSliderItem) this.recyclerView.getLayoutManager().getChildAt(0);
            width = view.icon.getWidth();
            height = view.icon.getHeight();
        }
        createVideoView(width, height);
        if (this.videoView != null) {
            // The model's tag must be a Uri.
            this.videoView.setVideoURI((Uri) this.models.get(checkedIndex).getTag());
        }
        if (this.listenerRef != null && this.listenerRef.get() != null) {
            this.listenerRef.get().onVideoShown();
        }
    }

    /**
     * Drops any existing video and border, then builds new ones. A video is added only when
     * videoShown is true.
     */
    public final void createVideoView(int width, int height) {
        if (this.videoView != null) {
            this.videoView.releasePlayer();
            removeView(this.videoView);
            this.videoView = null;
        }
        if (this.borderLayout != null) {
            removeView(this.borderLayout);
        }
        if (videoShown) {
            this.videoView = new FastVideoView(getContext());
            ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(width, height);
            // Top offset depends on the UI language
            float top = 6;
            if (Locale.getDefault().getLanguage().contains("zh")) {
                top = 4;
            }
            layoutParams.topMargin = (int) (top * this.density);
            // Left and right constraints to this view center the video horizontally.
            layoutParams.leftToLeft = this.viewId;
            layoutParams.rightToRight = this.viewId;
            layoutParams.topToTop = this.viewId;
            this.videoView.setLayoutParams(layoutParams);
            addView(this.videoView);
        }
        this.borderLayout = new ConstraintLayout(getContext());
        ViewRotationUtils.ensureViewId(this.borderLayout);
        GradientDrawable gradientDrawable = new GradientDrawable();
        // 2 dp yellow stroke with a transparent fill. The corner radius of 10 is in pixels.
        gradientDrawable.setStroke((int) (this.density * 2), getResources().getColor(com.aochuan.dratanix.R.color.appThemeYellow));
        gradientDrawable.setCornerRadius(10);
        gradientDrawable.setColor(getResources().getColor(com.aochuan.dratanix.R.color.transparent));
        this.borderLayout.setBackground(gradientDrawable);
        ConstraintLayout.LayoutParams borderParams = new ConstraintLayout.LayoutParams(this.itemWidth - 20, height);

        // Centers the border vertically, plus 1 px. For example, with a view height of 300 and an
        // icon height of 200, the margin is 1 + 50 = 51. Integer division drops odd halves.
        borderParams.topMargin = 1 + ((getHeight() - height) / 2);
        borderParams.dimensionRatio = "H,1:1";
        borderParams.leftToLeft = this.viewId;
        borderParams.topToTop = this.viewId;
        borderParams.rightToRight = this.viewId;
        addView(this.borderLayout, borderParams);

        if (this.videoView != null) {
            this.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    // Keep the view hidden until the first frame is rendered
                    JXMireLorWheelView.this.videoView.setVisibility(View.INVISIBLE);

                    mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                        @Override
                        public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
                            switch (what) {
                                // 3 is MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, the first
                                // frame drawn.
                                case 3:
                                    JXMireLorWheelView.this.videoView.setVisibility(View.VISIBLE);
                                    break;
                            }
                            // Reports every info event as handled.
                            return true;
                        }
                    });
                    // Loops from the start for as long as the item stays selected.
                    mediaPlayer.setLooping(true);
                    mediaPlayer.seekTo(0);
                    mediaPlayer.start();
                }
            });
        }
    }

    @Override
    public void onScrolled() {
        if (this.videoView != null) {
            this.videoView.releasePlayer();
            removeView(this.videoView);
            this.videoView = null;
        }
        if (this.borderLayout != null) {
            removeView(this.borderLayout);
            this.borderLayout = null;
        }
        if (this.listenerRef != null && this.listenerRef.get() != null) {
            this.listenerRef.get().onVideoReleased();
        }
    }

    /**
     * Each call arms one more onGlobalLayout, which then removes itself.
     */
    public void registerLayoutListener() {
        this.recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    /**
     * Zero durations and no change animations make row rebinds immediate.
     */
    public void disableItemAnimations() {
        this.recyclerView.getItemAnimator().setAddDuration(0L);
        this.recyclerView.getItemAnimator().setChangeDuration(0L);
        this.recyclerView.getItemAnimator().setMoveDuration(0L);
        this.recyclerView.getItemAnimator().setRemoveDuration(0L);
        ((SimpleItemAnimator) this.recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    public JXMireLorModel getModelAt(int position) {
        if (this.adapter != null) {
            return this.adapter.getItem(position);
        }
        return null;
    }

    /**
     * Takes effect only the next time createVideoView runs.
     */
    public void setVideoShow(boolean value) {
        this.videoShown = value;
    }

    /**
     * Sets the flag without clearing others, then refreshes all rows. An index at or past the list
     * size skips the flag change but is still scrolled to. The posted scroll runs after the
     * refresh, and the re-armed layout listener shows the video.
     */
    public void selectAndScroll(final int selectPosition) {
        if (this.models != null && this.models.size() > selectPosition) {
            this.models.get(selectPosition).setChecked(true);
        }
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                JXMireLorWheelView.this.recyclerView.scrollToPosition(selectPosition);
            }
        });
        registerLayoutListener();
    }

    /**
     * Unchecks the row and releases the video. The border stays until onScrolled or the next
     * createVideoView removes it.
     */
    public void clearSelection(int position) {
        if (this.models != null && this.models.size() > position) {
            this.models.get(position).setChecked(false);
        }
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
        if (this.videoView != null) {
            this.videoView.releasePlayer();
            removeView(this.videoView);
            this.videoView = null;
        }
    }

    /**
     * Does nothing when nothing is selected or the position is already selected. Otherwise it
     * clears every flag, checks only the target and rebinds just the old and new rows.
     * showCurrentVideo runs immediately, before the posted scroll.
     */
    public void selectItem(final int position) {
        int checkedIndex = this.adapter.getSelectedIndex();
        if (this.adapter == null || this.models == null || checkedIndex == -1) {
            return;
        }
        if (position == checkedIndex) {
            return;
        }
        for (JXMireLorModel model : this.models) {
            model.setChecked(false);
        }
        this.models.get(position).setChecked(true);
        this.adapter.notifyItemChanged(checkedIndex);
        this.adapter.notifyItemChanged(position);
        handler.post(new Runnable() {
            @Override
            public void run() {
                JXMireLorWheelView.this.recyclerView.scrollToPosition(position);
            }
        });
        showCurrentVideo();
    }

    @Override
    public void onItemClick(int position) {
        // Taps are ignored while locked.
        if (!selectable)
            return;
        if (this.adapter != null) {
            int checkedIndex = this.adapter.getSelectedIndex();

            // Switches selection only when another item is already selected.
            if (position != checkedIndex && checkedIndex != -1) {
                selectItem(position);
            }
        }
        // The listener hears about a tap even when the tapped item was already selected.
        JXMireLorModel model = this.models.get(position);

        if (this.listenerRef != null && this.listenerRef.get() != null) {
            this.listenerRef.get().onItemChanged(this, position, model);
        }
    }

    @Override
    public void onSnapped(final int position) {
        // Halts any fling and jumps straight to the snapped row.
        this.recyclerView.stopScroll();
        this.recyclerView.scrollToPosition(position);
        int checkedIndex = 0;
        for (JXMireLorModel model : this.models) {
            if (model.isChecked()) {
               break;
            }
            checkedIndex++;
        }
        // With nothing checked, index 0 is used as the one to clear.
        if (checkedIndex >= this.models.size()) {
            checkedIndex = 0;
        }
        // For example, with 2 checked and a snap to 5, row 2 is cleared and row 5 is set, and both
        // are rebound. Snapping onto the checked row clears and then resets the same flag, so it
        // stays checked.
        this.models.get(checkedIndex).setChecked(false);
        this.models.get(position).setChecked(true);

        this.adapter.notifyItemChanged(checkedIndex);
        this.adapter.notifyItemChanged(position);

        JXMireLorModel model = this.models.get(position);

        if (this.listenerRef != null && this.listenerRef.get() != null) {
            this.listenerRef.get().onItemChanged(this, position, model);
        }
        showCurrentVideo();
    }

    /**
     * The list is replaced only when an adapter exists. refresh posts a scroll to position after
     * the new items bind. registerListener re-arms the preview for the next layout.
     */
    public void updateData(List<JXMireLorModel> dataArray, int position, boolean refresh, boolean registerListener) {
        if (this.adapter != null) {
            this.models = dataArray;
            this.adapter.setItems(dataArray);
        }
        if (refresh) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    JXMireLorWheelView.this.recyclerView.scrollToPosition(position);
                }
            });
        }
        if (registerListener) {
            registerLayoutListener();
        }
    }

    /**
     * Unlike updateData, it always replaces the list. It shows the preview after a fixed 50 ms
     * delay instead of waiting for a layout pass.
     */
    public void setDataAndPlay(List<JXMireLorModel> dataArray) {
        this.models = dataArray;
        if (this.adapter != null) {
            this.adapter.setItems(dataArray);
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                JXMireLorWheelView.this.showCurrentVideo();
            }
        }, 50L);
    }


}
