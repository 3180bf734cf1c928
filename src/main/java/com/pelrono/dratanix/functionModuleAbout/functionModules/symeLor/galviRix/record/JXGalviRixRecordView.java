/*
 * Builds the recording screen's clip strip: a template preview near the top left and, along the
 * bottom, a horizontally scrolling row with one progress bar per clip model. The selected clip is
 * tracked in selectedIndex, while scrolling follows the current record index held by the host's
 * RecordFlowController; a tap on a bar updates both before changing highlights and scroll. Tapping
 * a clip that already has video schedules an onVideoReady notification after 250 ms; otherwise the
 * template switches to that clip and onIndexChanged fires. Outside callers drive the selected bar
 * through the start, pause, finish and setCurrentProgress methods.
 */
package com.pelrono.dratanix.functionModuleAbout.functionModules.symeLor.galviRix.record;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import camera.callback.ParamsProvider;
import app.common.ByteUtil;
import controller.RecordFlowController;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;
import com.pelrono.dratanix.functionModuleAbout.functionModules.symeLor.base.JXBaseHorizontalLayout;
import com.pelrono.dratanix.functionModuleAbout.functionModules.symeLor.galviRix.record.view.JXProgressBarView;
import com.pelrono.dratanix.functionModuleAbout.functionModules.symeLor.galviRix.record.view.JXGalviRixTemplateView;
import com.pelrono.dratanix.functionModuleAbout.functionUIs.symeLor.about.mireLorView.model.JXMireLorModel;
import com.pelrono.dratanix.functionModuleAbout.functionUIs.symeLor.about.media.audioWave.JXHorizontalScrollView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class JXGalviRixRecordView extends JXBaseHorizontalLayout implements JXProgressBarView.OnProgressClickListener {
    public static final String logTag = "JXGalviRixRecordView";
    public JXGalviRixTemplateView templateView;
    public JXHorizontalScrollView scrollView;
    /**
     * Ids used by createProgressBar to chain bars: the first bar anchors to containerId, and each
     * later one anchors to lastItemId, which holds the id of the bar added just before it.
     */
    public int containerId;
    public int lastItemId;
    public JXBaseConstraintLayout itemContainer;
    public ArrayList<JXMireLorModel> models;
    public ArrayList<JXProgressBarView> progressBars;
    /**
     * Per-slot width used for scroll sizing, made up of a 70 dp bar plus its 4 dp left margin.
     */
    public static int itemWidthDp = 74;
    /**
     * Number of slots the scroll view is sized to show; with more clips, the row scrolls.
     */
    public static int maxVisibleItems = 5;
    /**
     * Created in init; the delayed scroll and the delayed onVideoReady notification both post
     * through it.
     */
    public Handler mainHandler;
    /**
     * Index into models and progressBars; every bar method skips its call when this index is not
     * below the bar count.
     */
    public int selectedIndex = 0;
    /**
     * When true, scrollToSelected scrolls at once; when false, it posts the scroll 250 ms later.
     * Only onProgressClick sets it to true, and only around its own scroll call.
     */
    public boolean autoScroll = false;
    /**
     * Last computed scroll target, read again by the delayed scroll runnable.
     */
    public int scrollX = 0;
    public ParamsProvider host;

    /**
     * Empty override, so the base implementation is not run for this view.
     */
    @Override
    public void setTransparentBackground() {
    }

    public JXGalviRixRecordView(@NonNull Context context) {
        super(context);
    }

    public JXGalviRixRecordView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Stores selectedIndex and host before setModels, which reads both while building the template
     * and scrolling the row.
     */
    public JXGalviRixRecordView(@NonNull Context context, @Nullable AttributeSet attrs, ArrayList<JXMireLorModel> models, int selectedIndex, ParamsProvider host) {
        super(context, attrs);
        this.selectedIndex = selectedIndex;
        this.host = host;
        setModels(models);
    }

    /**
     * Builds the template before the bar row; the row returns early for an empty list, but the
     * template lookup needs an entry at selectedIndex.
     */
    public final void setModels(ArrayList<JXMireLorModel> models) {
        this.models = models;
        addTemplateView(models.get(selectedIndex));
        buildProgressRow(models);
    }

    /**
     * Places the template 50 dp from the top (30 + 20) and 74 dp from the left (10 + 48 + 16) of
     * contentLayout, with its width set to 20% of the parent through the percent-width constraint.
     */
    public final void addTemplateView(JXMireLorModel models) {
        templateView = new JXGalviRixTemplateView(context, null, models);
        ConstraintLayout.LayoutParams itemParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int m = 30;
        itemParams.topMargin = (int) ((m + 20) * density);
        int m2 = 10;
        int m3 = 48;
        itemParams.leftMargin = (int) ((m2 + m3 + 16) * density);
        itemParams.matchConstraintPercentWidth = 0.2f;
        itemParams.topToTop = itemParams.leftToLeft = contentLayoutId;
        templateView.setLayoutParams(itemParams);
        contentLayout.addView(templateView);
    }

    /**
     * Replaces the models without rebuilding the scroll view: the template switches to the new
     * selection, the old bars are removed from the container, and a new row is built in their
     * place.
     */
    public void setData(ArrayList<JXMireLorModel> models, int selectedIndex, boolean isReShoot) {
        this.models = models;
        this.selectedIndex = selectedIndex;
        if (templateView != null) templateView.setModel(models.get(selectedIndex));
        // Needs itemContainer from buildProgressRow; the bars are detached before
        // rebuildProgressBars clears the list, or they would stay on screen.
        if (progressBars != null) for (JXProgressBarView bar : progressBars)
            itemContainer.removeView(bar);
        rebuildProgressBars();
        if (progressBars != null && this.selectedIndex < progressBars.size()) {
            long d = models.get(this.selectedIndex).getDuration();
            progressBars.get(this.selectedIndex).setTitleText(ByteUtil.format("%.1f", d * 1f / 1000) + " S");
        }
    }

    /**
     * Calls resumeAnimation on the selected bar, skipping the call when selectedIndex is past the
     * last bar.
     */
    public void startSelectedProgress() {
        if (progressBars != null && selectedIndex < progressBars.size()) {
            progressBars.get(selectedIndex).resumeAnimation();
        }
    }

    /**
     * Shrinks the template and calls startAnimation on the selected bar, then calls disableBar on
     * every bar, the selected one included.
     */
    public void resumeSelectedProgress() {
        if (templateView != null) {
            templateView.onShrink();
        }
        if (progressBars != null && selectedIndex < progressBars.size()) {
            progressBars.get(selectedIndex).startAnimation();
        }
        resetAllProgress();
    }

    public void finishSelectedProgress() {
        if (progressBars != null && selectedIndex < progressBars.size()) {
            progressBars.get(selectedIndex).endAnimation();
        }
    }

    public void pauseSelectedProgress() {
        if (progressBars != null && selectedIndex < progressBars.size()) {
            progressBars.get(selectedIndex).pauseAnimation();
        }
    }

    /**
     * Only the template is affected: it releases its unfolded videos, and the bars are left as
     * they are.
     */
    public void pauseTemplate() {
        if (templateView != null) templateView.releaseUnfoldVideos();

    }

    /**
     * Changes the highlight without touching the controller; autoScroll is false, so the scroll is
     * posted 250 ms later and uses the controller's current record index, not the index passed
     * here.
     */
    public void selectIndex(int index) {
        if (index == selectedIndex) return;
        selectedIndex = index;
        autoScroll = false;
        if (progressBars != null) {
            for (int i = 0; i < progressBars.size(); i++) {
                progressBars.get(i).applyProgressDrawable(i == index);
            }
        }
        scrollToSelected();
    }

    /**
     * resetAllProgress and finishAllProgress call disableBar or enableBar on every bar; both do
     * nothing before the row is built.
     */
    public void resetAllProgress() {
        if (progressBars != null) for (JXProgressBarView bar : progressBars)
            bar.disableBar();
    }

    public void finishAllProgress() {
        if (progressBars != null) for (JXProgressBarView bar : progressBars)
            bar.enableBar();
    }

    public void setCurrentProgress(int progress) {
        if (progressBars != null && selectedIndex < progressBars.size()) {
            progressBars.get(selectedIndex).setProgressValue(progress);
        }
    }

    /**
     * Only stores the index; highlights, scroll, template and controller are left unchanged.
     */
    public void setSelectedIndexSilently(int index) {
        selectedIndex = index;
    }

    /**
     * Reports stable when the host has no controller or when the controller is not recording.
     */
    @Override
    public boolean isStabilized() {
        RecordFlowController v = host.getParams();
        if (v == null) return true;
        return !v.isRecordingActive();
    }

    @Override
    public void onProgressClick(int index) {
        // A tap on the bar that is already selected does nothing.
        if (selectedIndex == index) return;
        selectedIndex = index;
        // The controller's index is set before scrollToSelected, which reads it; autoScroll is
        // true only for that call, so this scroll is immediate and later scrolls go back to the
        // delayed path.
        autoScroll = true;
        if (host != null) {
            RecordFlowController v = host.getParams();
            if (v != null) v.setCurrentRecordIndex(index);
        }
        if (progressBars != null) {
            for (int i = 0; i < progressBars.size(); i++) {
                progressBars.get(i).applyProgressDrawable(i == index);
            }
        }
        scrollToSelected();
        autoScroll = false;
        final JXMireLorModel model = models.get(selectedIndex);
        // A clip with video already recorded is handed to the listener after 250 ms, using the
        // index and path captured now; if recording is active, the controller is first asked to
        // reload templates. No notification is sent while host is null.
        if (model.isVideoReady()) {
            final int selected = selectedIndex;
            String videoPath = model.getVideoPath();
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (host != null) {
                        RecordFlowController v = host.getParams();
                        if (v != null && v.isRecordingActive())
                            v.requestReloadTemplates();

                        if (callbackRef != null && callbackRef.get() != null) {
                            callbackRef.get().onVideoReady(JXGalviRixRecordView.this, JXGalviRixRecordView.this.models, selected, videoPath);
                        }
                    }
                }
            }, 250);
        } else {
            // A clip without video just switches the template and reports the new index.
            if (templateView != null) templateView.setModel(models.get(index));
            if (callbackRef != null && callbackRef.get() != null)
                callbackRef.get().onIndexChanged(index);
        }
    }

    /**
     * Listener for this view's attach, tap-on-recorded-clip and selection-change events.
     */
    public interface RecordCallback {
        void onVideoReady(JXBaseHorizontalLayout view, ArrayList<JXMireLorModel> models, int index, String path);

        void onGalviRixRecordViewAttached(JXBaseHorizontalLayout v);

        void onIndexChanged(int index);
    }

    /**
     * Held weakly, so a collected listener silently stops receiving events.
     */
    public WeakReference<RecordCallback> callbackRef;

    public void setCallback(RecordCallback callback) {
        this.callbackRef = new WeakReference<>(callback);
    }


    @Override
    public void init() {
        super.init();
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Asks the template to expand once the view is attached, before the listener learns of the
        // view.
        if (templateView != null) {
            templateView.postExpand();
        }
        if (callbackRef != null && callbackRef.get() != null) {
            callbackRef.get().onGalviRixRecordViewAttached(this);
        }
    }

    /**
     * Must be called in index order, since each bar anchors to the right of the one created just
     * before it; the bar's tag holds its index, and this view becomes its tap listener.
     */
    public final JXProgressBarView createProgressBar(final ArrayList<JXMireLorModel> models, final int index, int leftDrawable, int selectedLeftDrawable, int widthDp) {
        JXMireLorModel model = models.get(index);
        JXProgressBarView bar = new JXProgressBarView(context, null, leftDrawable, selectedLeftDrawable);
        bar.setTag(index);
        bar.setListener(this);
        long d = model.getDuration();
        bar.setProgressDuration(d);
        // Duration is in ms and shown in seconds, so 2500 becomes 2.5 followed by " S".
        bar.setTitleText(ByteUtil.format("%.1f", d * 1f / 1000) + " S");
        ConstraintLayout.LayoutParams bp = new ConstraintLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        bp.width = (int) (widthDp * density);
        bp.leftMargin = (int) (4 * density);
        if (index == 0) bp.leftToLeft = containerId;
        else bp.leftToRight = lastItemId;
        // Only the last bar also anchors to the container's right edge, closing the chain; a
        // single bar anchors to both edges.
        if (index == models.size() - 1) bp.rightToRight = containerId;
        bp.bottomToBottom = bp.topToTop = containerId;
        bar.setLayoutParams(bp);
        itemContainer.addView(bar);
        lastItemId = bar.getId();
        return bar;
    }

    /**
     * Creates the scroll view and the bar container once, fills in the bars and scrolls to the
     * current record; a null or empty list adds nothing and leaves progressBars null.
     */
    public final void buildProgressRow(final ArrayList<JXMireLorModel> models) {
        if (models == null || models.isEmpty()) return;
        JXHorizontalScrollView s = new JXHorizontalScrollView(context);
        int scrollViewId = s.getId();
        scrollView = s;
        final ConstraintLayout.LayoutParams scrollParams = new ConstraintLayout.LayoutParams(0, 0);
        // Sizes the scroll view to the visible slots: one clip gives 104 dp (its 100 dp bar plus
        // margin), three clips give 3 × 74 = 222 dp, and eight clips are capped at 5 × 74 = 370
        // dp.
        scrollParams.width = models.size() == 1 ? (int) (104 * density) : (int) ((models.size() <= maxVisibleItems ? models.size() : maxVisibleItems) * itemWidthDp * density);
        scrollParams.bottomMargin = (int) (30 * density);
        scrollParams.matchConstraintPercentHeight = 0.07f;
        scrollParams.leftToLeft = contentLayoutId;
        scrollParams.rightToRight = contentLayoutId;
        scrollParams.bottomToBottom = contentLayoutId;
        s.setLayoutParams(scrollParams);
        s.setScrollBarSize(0);
        contentLayout.addView(s);

        JXBaseConstraintLayout c = new JXBaseConstraintLayout(context);
        containerId = c.getId();
        itemContainer = c;
        // The container wraps its bars in width, so it can grow past the scroll view and be
        // scrolled.
        ConstraintLayout.LayoutParams containerParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        containerParams.leftToLeft = scrollViewId;
        containerParams.rightToRight = scrollViewId;
        containerParams.topToTop = scrollViewId;
        containerParams.bottomToBottom = scrollViewId;
        c.setLayoutParams(containerParams);
        s.addView(c);
        if (progressBars == null) {
            progressBars = new ArrayList<>();
        }
        autoScroll = false;
        progressBars.clear();
        // A single clip gets the one-piece drawables, a 100 dp bar and a permanent highlight.
        if (models.size() == 1) {
            JXProgressBarView bar = createProgressBar(models, 0, R.drawable.bg_progress, R.drawable.bg_progress_selected, 100);
            bar.applyProgressDrawable(true);
            progressBars.add(bar);
        } else {
            for (int i = 0; i < models.size(); i++) {
                int leftResId = R.drawable.left_bg_progress;
                int selectedLeftResId = R.drawable.left_bg_progress_selected;
                // With several clips, the first bar uses the left shape, the last uses the right
                // shape, and any in between use the middle shape; for two clips, that is left then
                // right.
                if (i > 0 && i < models.size() - 1) {
                    leftResId = R.drawable.mid_bg_progress;
                    selectedLeftResId = R.drawable.mid_bg_progress_selected;
                } else if (i == models.size() - 1) {
                    leftResId = R.drawable.right_bg_progress;
                    selectedLeftResId = R.drawable.right_bg_progress_selected;
                }
                JXProgressBarView bar = createProgressBar(models, i, leftResId, selectedLeftResId, 70);
                if (i == selectedIndex) bar.applyProgressDrawable(true);
                // Clips that are already recorded show a full bar
                if (models.get(i).isVideoReady()) {
                    bar.setProgressValue(100);
                }
                progressBars.add(bar);
            }
        }
        scrollToSelected();
    }

    /**
     * Repeats the bar-filling part of buildProgressRow into the existing container; it needs
     * progressBars and itemContainer from that method, and the old bars must already be detached,
     * as setData does.
     */
    public final void rebuildProgressBars() {
        autoScroll = false;
        progressBars.clear();
        if (models.size() == 1) {
            JXProgressBarView bar = createProgressBar(models, 0, R.drawable.bg_progress, R.drawable.bg_progress_selected, 100);
            bar.applyProgressDrawable(true);
            progressBars.add(bar);
        } else {
            for (int i = 0; i < models.size(); i++) {
                int leftResId = R.drawable.left_bg_progress;
                int selectedLeftResId = R.drawable.left_bg_progress_selected;
                if (i > 0 && i < models.size() - 1) {
                    leftResId = R.drawable.mid_bg_progress;
                    selectedLeftResId = R.drawable.mid_bg_progress_selected;
                } else if (i == models.size() - 1) {
                    leftResId = R.drawable.right_bg_progress;
                    selectedLeftResId = R.drawable.right_bg_progress_selected;
                }
                JXProgressBarView bar = createProgressBar(models, i, leftResId, selectedLeftResId, 70);
                if (i == selectedIndex) bar.applyProgressDrawable(true);
                if (models.get(i).isVideoReady()) {
                    bar.setProgressValue(100);
                }
                progressBars.add(bar);
            }
        }
        // Resizes the existing scroll view with the same rule as buildProgressRow, since the clip
        // count may have changed.
        if (scrollView != null) {
            ViewGroup.LayoutParams scrollParams = scrollView.getLayoutParams();
            scrollParams.width = models.size() == 1 ? (int) (104 * density) : (int) ((models.size() <= maxVisibleItems ? models.size() : maxVisibleItems) * itemWidthDp * density);
            scrollView.requestLayout();
        }
        scrollToSelected();
    }

    /**
     * Scrolls so the current record's bar sits in the middle of the visible slots; nothing happens
     * when all bars fit.
     */
    public final void scrollToSelected() {
        if (progressBars == null || scrollView == null) return;
        int totalItems = progressBars.size();
        if (totalItems <= maxVisibleItems) return;
        // Largest useful offset, equal to the width of the hidden bars: eight bars give (8 - 5) ×
        // 74 = 222 dp.
        int maxScrollX = (int) (((totalItems - maxVisibleItems) * itemWidthDp * density));
        // Keep the current record bar near the middle of the visible bars, clamped at both ends
        int halfShow = maxVisibleItems / 2;
        // For 5 visible slots, halfShow becomes 3. With 8 bars, indices 0 to 2 scroll to 0, index
        // 3 to 74 dp, index 4 to 148 dp, and index 5 or higher to the 222 dp maximum.
        if (maxVisibleItems % 2 != 0) halfShow += 1;
        int isIntermediate = totalItems - halfShow;
        int index = 0;
        // The index comes from the host's controller rather than from selectedIndex, falling back
        // to 0 when there is no host or controller.
        if (host != null) {
            RecordFlowController v = host.getParams();
            if (v != null) index = v.getCurrentRecordIndex();
        }
        int next = index + 1;
        if (next <= halfShow) scrollX = 0;
        else if (index >= isIntermediate) scrollX = maxScrollX;
        else scrollX = (int) ((next - halfShow) * itemWidthDp * density);
        // The delayed path rechecks scrollView and reads scrollX when it runs, so the target from
        // a later call wins.
        if (autoScroll)
            scrollView.smoothScrollTo(scrollX, 0);
        else mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (scrollView != null) scrollView.smoothScrollTo(scrollX, 0);
            }
        }, 250);
    }

    /**
     * These capability flags are fixed at true for this view, whatever its state.
     */
    @Override
    public boolean isGridVisible() {
        return true;
    }

    @Override
    public boolean isLocked() {
        return true;
    }

    @Override
    public boolean isWhiteBalanceAuto() {
        return true;
    }

    @Override
    public boolean isFlashAvailable() {
        return true;
    }

    @Override
    public boolean isFocusLocked() {
        return true;
    }

    @Override
    public boolean isMirrored() {
        return true;
    }
}
