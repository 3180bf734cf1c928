/*
 * A horizontal, snapping wheel of mirror models built on a RecyclerView, with a looping video and
 * a yellow-bordered frame laid over the selected item. The constructor copies the provider's
 * models, builds the adapter, then adds the recycler view and a snap helper that reports back
 * through the SnapListener methods. The selected flags on the models in dataList decide which item
 * is highlighted and whose video plays, so every path that changes selection updates those flags
 * and notifies the adapter. After a global layout, a snap or a selection change, updateVideoLayout
 * rebuilds the overlay from the current children. Scrolling tears the video and frame down, and
 * the next snap rebuilds them.
 */
package com.pelrono.dratanix.functionModuleAbout.functionUIs.symeLor.about.mireLorView;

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

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.publicAbout.regularSliderView.JXRegularSliderRecyclerView;
import com.pelrono.dratanix.components.publicAbout.regularSliderView.other.JXLinearLayoutManager;
import com.pelrono.dratanix.components.publicAbout.regularSliderView.other.RegularSliderSnapHelper;
import com.pelrono.dratanix.functionModuleAbout.functionUIs.symeLor.about.mireLorView.model.JXMireLorModel;
import com.pelrono.dratanix.functionModuleAbout.functionUIs.symeLor.about.mireLorView.other.JXMireLorSliderItem;
import com.pelrono.dratanix.functionModuleAbout.functionUIs.symeLor.about.mireLorView.widget.FastVideoView;

import views.ViewHelper;
import ti.WheelAdapter;
import ui.MirrorDataProvider;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Receives snap and scroll events from the snap helper, adapter callbacks, and one-shot layout
 * notifications that defer overlay building until children have been measured.
 */
public class JXMireLorWheelView extends ConstraintLayout implements
        RegularSliderSnapHelper.SnapListener,
        WheelAdapter.AdapterCallback,
        ViewTreeObserver.OnGlobalLayoutListener {

    public static final String TAG = "JXMireLorWheelView";

    public JXRegularSliderRecyclerView recyclerView;
    public WheelAdapter adapter;
    /**
     * Id of this layout, used as the constraint anchor for every child added here.
     */
    public int viewId;

    public FastVideoView videoView;
    public ConstraintLayout videoContainer;

    /**
     * Models shown by the wheel; the same list object is handed to the adapter, and its selected
     * flags are the source of truth for the overlay.
     */
    public List<JXMireLorModel> dataList;
    /**
     * Starts at 100; the frame is built 20 narrower than this.
     */
    public int itemWidth;
    public RegularSliderSnapHelper snapHelper;

    /**
     * Held weakly so the wheel does not keep the listener alive; both the reference and its
     * referent are checked before every call.
     */
    public WeakReference<WheelListener> listener;
    public float density;
    /**
     * When false, buildVideoView still adds the frame but no video view.
     */
    public boolean videoEnabled = true;
    /**
     * Runs posted scrolls on the main thread after the current call has returned.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Cleared by lockSelection so onSnapped ignores snaps while locked.
     */
    public boolean selectionEnabled = true;


    // the listener for wheel
    public interface WheelListener {
        void onItemSelected(JXMireLorWheelView wheel, int pos, JXMireLorModel model);

        void onRelease();

        void onVideoReady();
    }

    public JXMireLorWheelView(@NonNull Context context) {
        this(context, null, false, false);
    }

    /**
     * itemWidth is set before the adapter is built, and the adapter must exist before
     * initRecyclerView, which attaches it.
     */
    public JXMireLorWheelView(@NonNull Context context, @Nullable AttributeSet attrs, boolean isCompareAB, boolean isShowAB) {
        super(context, attrs);
        this.itemWidth = 100;
        initAdapter(context, isCompareAB, isShowAB);
        initRecyclerView();
    }

    /**
     * Each provider model is passed through copy and collected into a new list, so selection and
     * lock flags set here go on those results rather than on the provider's list.
     */
    public final void initAdapter(@NonNull Context context, boolean isCompareAB, boolean isShowAB) {
        this.density = context.getResources().getDisplayMetrics().density;

        viewId = getId();
        // Children are constrained to viewId, so a layout without an id gets a generated one
        // before any child is added.
        if (viewId == NO_ID) {
            viewId = View.generateViewId();
            this.setId(viewId);
            viewId = getId();
        }
        // create the data
        List<JXMireLorModel> dataList = MirrorDataProvider.getModels(0);

        List<JXMireLorModel> tempDataList = new ArrayList<>();

        for (JXMireLorModel item: dataList) {
            JXMireLorModel temModel = item.copy(item);
            tempDataList.add(temModel);
        }
        this.dataList = tempDataList;

        this.adapter = new WheelAdapter(context, this.dataList, 0,
                isCompareAB, isShowAB, context.getResources().getColor(R.color.gray), context.getResources().getColor(R.color.white));
        this.adapter.setCallback(this);
        // Stable ids let the recycler view match items across the full refreshes done by
        // notifyDataSetChanged.
        this.adapter.setHasStableIds(true);
    }

    /**
     * The recycler view fills this layout on all four sides; the layout listener is registered
     * before the first pass so the overlay is built once children exist.
     */
    public final void initRecyclerView() {
        JXRegularSliderRecyclerView recView = new JXRegularSliderRecyclerView(getContext(), 0);
        recView.setAdapter(adapter);
        this.recyclerView = recView;

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.leftToLeft = viewId;
        params.topToTop = viewId;
        params.rightToRight = viewId;
        params.bottomToBottom = viewId;
        recView.setLayoutParams(params);
        this.addView(recView);

        registerLayoutListener();
        disableItemAnimations();
        snapHelper = new RegularSliderSnapHelper(this);
        snapHelper.attachToRecyclerView(recView);
    }

    /**
     * Sets the flag without clearing others; an out-of-range index skips the flag but is still
     * scrolled to. The listener registration makes the next layout pass rebuild the video.
     */
    public void selectAndScroll(final int index) {
        if (dataList != null && dataList.size() > index){
            dataList.get(index).setSelected(true);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.scrollToPosition(index);
            }
        });

        registerLayoutListener();
    }

    /**
     * Removes only the video; the frame stays until a scroll or the next build removes it.
     */
    public void clearSelection(int position){
        if (dataList != null && dataList.size() > position){
            dataList.get(position).setSelected(false);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (videoView != null) {
            videoView.releasePlayer();
            this.removeView(videoView);
            videoView = null;
        }
    }

    // select the item of wheel by index, the layout will be done after item be selected
    public void selectItem(final int index) {
        int oldIndex = adapter.getSelectedPosition();
        // Returns when nothing is selected yet (-1), so this cannot establish a first selection;
        // selectAndScroll can.
        if (adapter == null || dataList == null || oldIndex == -1) { return; }
        if (index == oldIndex) { return; }
        // clear all items
        for (JXMireLorModel model : dataList) {
            model.setSelected(false);
        }
        dataList.get(index).setSelected(true);
        adapter.notifyItemChanged(oldIndex);
        adapter.notifyItemChanged(index);
        handler.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.scrollToPosition(index);
            }
        });
        // Runs at once against the children currently laid out, not after the posted scroll.
        updateVideoLayout();
    }

    // reset the data and relayout
    public void setDataWithScroll(List<JXMireLorModel> dataList, final int index,
                                  boolean isScroll, boolean relayout) {
        if (adapter != null) {
            this.dataList = dataList;
            adapter.setData(dataList);
        }
        if (isScroll) {
            // update by post method
            handler.post(new Runnable() {
                @Override
                public void run() {
                    recyclerView.scrollToPosition(index);
                }
            });
        }
        if (relayout) {
            registerLayoutListener();
        }
    }

    // reset the data and relayout
    public void setDataAndRelayout(List<JXMireLorModel> dataList) {
        this.dataList = dataList;
        if (adapter != null) {
            adapter.setData(dataList);
        }
        // Rebuilds the video after a fixed 50 ms delay instead of waiting for a layout callback.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateVideoLayout();
            }
        }, 50);
    }

    /**
     * getter and setters
     */
    public JXMireLorModel getCurrentSelectModel() {
        if (adapter != null) {
            return adapter.getSelectedModel();
        }
        return null;
    }

    public int getCurrentSelectPosition() {
        if (adapter != null) {
            return adapter.getSelectedPosition();
        }
        return -1;
    }

    public List<JXMireLorModel> getDataArray() {
        return this.dataList;
    }

    public List<JXMireLorModel> getDataSource() {
        return dataList;
    }

    public int getItemWidth() {
        return this.itemWidth;
    }

    public JXMireLorModel getModelAt(int index) {
        if (adapter != null) {
            return adapter.getModelAt(index);
        }
        return null;
    }

    /**
     * layout the view of videoView / videoContainer
     */
    public final void updateVideoLayout() {
        // Finds the first selected model; with none selected the index equals the size, e.g. 5 for
        // five models, and the method returns leaving any existing overlay in place.
        int count = recyclerView.getLayoutManager().getChildCount();
        // find the selected position
        int seletedPosition = 0;
        for (JXMireLorModel model : dataList) {
            if (model.isSelected()) {
                break;
            }
            seletedPosition += 1;
        }
        if (seletedPosition >= this.dataList.size()) {
            return;
        }

        int width = 0;
        int height = 0;
        // Size comes from the first attached child's card, not the selected one; with no children
        // both stay 0.
        if (count > 0) {
            JXMireLorSliderItem view = (JXMireLorSliderItem) recyclerView.getLayoutManager().getChildAt(0);
            width = view.cardView.getWidth();
            height = view.cardView.getHeight();
        }
        buildVideoView(width, height);

        // setup the uri for videoview
        if (videoView != null) {
            // The model's video source is cast to Uri, so a source of another type would throw
            // here.
            Uri uri = (Uri)(dataList.get(seletedPosition).getVideoSource());
            videoView.setVideoURI(uri);
        }

        // Fires once the URI is set, before the player has prepared or started.
        if (listener != null && listener.get() != null) {
            listener.get().onVideoReady();
        }
    }

    /**
     * Removes any previous video and frame so each call leaves at most one of each.
     */
    public final void buildVideoView(int width, int height) {
        if (videoView != null) {
            videoView.releasePlayer();
            this.removeView(videoView);
            videoView = null;
        }

        if (videoContainer != null) {
            this.removeView(videoContainer);
        }

        if (videoEnabled) {
            FastVideoView videoView = new FastVideoView(getContext());
            this.videoView = videoView;
            LayoutParams params = new LayoutParams(width, height);
            // Chinese locales get a 4 dp top margin, others 6 dp; at density 3 that is 12 or 18
            // px.
            float topMargin = (Locale.getDefault().getLanguage().contains("zh") ? 4 : 6);
            params.topMargin = (int)(topMargin * density);
            params.leftToLeft = viewId;
            params.rightToRight = viewId;
            params.topToTop = viewId;
            videoView.setLayoutParams(params);
            this.addView(videoView);
        }

        // The frame is built whether or not video is enabled: a 2 dp yellow stroke, 10 px corner
        // radius and a transparent fill.
        ConstraintLayout container = new ConstraintLayout(getContext());
        ViewHelper.initView(container);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setStroke((int)(2 * density), getResources().getColor(R.color.appThemeYellow));
        drawable.setCornerRadius(10);
        drawable.setColor(getResources().getColor(R.color.transparent));
        container.setBackground(drawable);
        videoContainer = container;

        // Centred vertically, e.g. a 200 px wheel and 120 px card give a 41 px top margin. A
        // height of 0 makes ConstraintLayout size it from the ratio, so height equals the width.
        LayoutParams params = new LayoutParams(itemWidth - 20, height);
        params.topMargin = (getHeight() - height) / 2 + 1;
        params.dimensionRatio = "H,1:1"; // height/itemSize = 1:1
        params.leftToLeft = viewId;
        params.topToTop = viewId;
        params.rightToRight = viewId;
        this.addView(container, params);

        //play video
        if (videoView != null) {
            // The view stays invisible from preparation until the player reports that the first
            // frame is rendering, then it plays in a loop from the start.
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    videoView.setVisibility(INVISIBLE);
                    mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                        @Override
                        public boolean onInfo(MediaPlayer mp, int what, int extra) {
                            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                                videoView.setVisibility(VISIBLE);
                            }
                            return true;
                        }
                    });

                    mp.setLooping(true);
                    mp.seekTo(0);
                    mp.start();
                }
            });
        }
    }

    // set the width for item of wheel
    public void setItemWidth(int w) {
        this.itemWidth = w;
        this.recyclerView.setItemWidth(w);
        this.adapter.setItemWidth(w);
    }

    // lock the selection of items
    public void lockSelection() {
        int index = 0;
        int selectedPos = 0;

        // lock every item and find the selected one
        for (JXMireLorModel model : dataList) {
            model.setLocked(true);
            if (model.isSelected()) {
                selectedPos = index;
            }
            index += 1;
        }

        setDataWithScroll(dataList, selectedPos, true, true);

        JXLinearLayoutManager manager = (JXLinearLayoutManager) recyclerView.getLayoutManager();
        manager.setScrollEnabled(false);
        this.selectionEnabled = false;
    }

    // unlock the selection of items
    public void unlockSelection() {
        int index = 0;
        int selectedPos = 0;

        // unlock every item and find the selected one
        for (JXMireLorModel model : dataList) {
            model.setLocked(false);
            if (model.isSelected()) {
                selectedPos = index;
            }
            index += 1;
        }

        setDataWithScroll(dataList, selectedPos, true, true);

        JXLinearLayoutManager manager = (JXLinearLayoutManager) recyclerView.getLayoutManager();
        manager.setScrollEnabled(true);
        this.selectionEnabled = true;
    }

    // register the listener for wheel
    public void setWheelListener(WheelListener listener) {
        // Replaces any earlier listener.
        this.listener = new WeakReference<>(listener);
    }

    // call when the item stick to the center success
    @Override
    public void onSnapped(int position) {
        // While locked, snaps neither change selection nor reach the listener.
        if (!selectionEnabled) { return; }
        if (adapter != null) {
            int oldPosition = adapter.getSelectedPosition();
            // selectItem is skipped when the snap lands on the current item or nothing is
            // selected, but the listener is still told either way.
            if (position != oldPosition && oldPosition != -1) {
                selectItem(position);
            }
        }
        JXMireLorModel model = dataList.get(position);
        if (listener != null && listener.get() != null) {
            listener.get().onItemSelected(this, position, model);
        }
    }

    /**
     * Scroll listener
     */
    @Override
    public void onSnapPositionSelected(int position) {
        // Stops any fling first so the jump to position is not overridden by leftover motion; this
        // path ignores selectionEnabled.
        recyclerView.stopScroll();
        recyclerView.scrollToPosition(position);

        // clear the old selection
        int oldSelectedPos = 0;
        for (JXMireLorModel model : dataList) {
            if (model.isSelected()) { break; }
            oldSelectedPos += 1;
        }
        // With nothing selected the search runs past the end, so row 0 is treated as the old
        // selection.
        if (oldSelectedPos >= dataList.size()) {
            oldSelectedPos = 0;
        }
        dataList.get(oldSelectedPos).setSelected(false);
        dataList.get(position).setSelected(true);
        // update data
        adapter.notifyItemChanged(oldSelectedPos);
        adapter.notifyItemChanged(position);

        JXMireLorModel model = dataList.get(position);
        // notify the listener
        if (listener != null && listener.get() != null) {
            listener.get().onItemSelected(this, position, model);
        }

        // update video view
        updateVideoLayout();
    }

    @Override
    public void onScrolled() {
        // release the video view and its frame
        if (videoView != null) {
            videoView.releasePlayer();
            removeView(videoView);
            videoView = null;
        }

        if (videoContainer != null) {
            removeView(videoContainer);
            videoContainer = null;
        }
        if (listener != null && listener.get() != null) {
            listener.get().onRelease();
        }
    }

    public void setVideoShow(boolean videoEnabled) {
        // Takes effect the next time buildVideoView runs.
        this.videoEnabled = videoEnabled;
    }

    //evaluate the layout when it is done
    @Override
    public void onGlobalLayout() {
        // The listener removes itself, so each registration yields a single overlay rebuild.
        ViewTreeObserver observer = recyclerView.getViewTreeObserver();
        observer.removeOnGlobalLayoutListener(this);
        updateVideoLayout();
    }

    // register the layout listener
    public void registerLayoutListener() {
        // Each call arms one more overlay rebuild for the next layout pass.
        ViewTreeObserver observer = recyclerView.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(this);
    }

    /**
     * Zero durations and no change animations make item updates swap in without animated
     * transitions.
     */
    public void disableItemAnimations() {
        recyclerView.getItemAnimator().setAddDuration(0);
        recyclerView.getItemAnimator().setChangeDuration(0);
        recyclerView.getItemAnimator().setMoveDuration(0);
        recyclerView.getItemAnimator().setRemoveDuration(0);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

}
