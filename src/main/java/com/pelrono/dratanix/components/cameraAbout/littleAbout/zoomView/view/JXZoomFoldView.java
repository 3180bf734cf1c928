/*
 * Shows a row of zoom-stop labels on a pill-shaped background, with a square indicator that sits
 * behind the selected stop. The constructor stores the style and sizes and then builds the
 * background and indicator, buildLabels fills the row from the enabled stops, and updateForZoom or
 * selectLabel move the selection. Touches start a hide timer on a one-thread executor whose expiry
 * marks the view timed out and reports onAutoCollapse. selectLabelAt maps a touch x to a label and
 * is ignored once the view has timed out or been locked.
 */
package com.pelrono.dratanix.components.cameraAbout.littleAbout.zoomView.view;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Size;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import annotation.NonNullParam;
import annotation.NullableParam;

import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;
import com.pelrono.dratanix.components.cameraAbout.littleAbout.zoomView.view.base.JXZoomSubBaseView;

import app.util.ThreadUtils;
import views.ViewHelper;
import drawables.BackgroundFactory;
import ui.style.FloatPair;
import ui.style.ViewStyle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class JXZoomFoldView
        extends JXZoomSubBaseView
        implements View.OnTouchListener {

    /**
     * Callbacks for a chosen zoom stop and for the hide timer running out.
     */
    public interface ZoomListener {
        void onZoomSelected(float zoom);

        void onAutoCollapse();
    }
    public List<TextView> labels = new ArrayList<>();
    /**
     * Held weakly, so the caller must keep its own reference to the listener or callbacks stop
     * arriving.
     */
    public WeakReference<ZoomListener> listener;
    public JXBaseConstraintLayout foldLayout;
    public Size itemSize;
    public View indicator;
    public ScheduledFuture<?> hideFuture;
    public ScheduledThreadPoolExecutor executor;
    /**
     * Set when the hide timer fires and cleared by startHideTimer; while true, selectLabelAt
     * ignores touches.
     */
    public boolean timedOut = false;
    public boolean locked = false;

    public JXZoomFoldView(@NonNullParam Context context,
                          @NullableParam AttributeSet attrs,
                          Size itemSize,
                          Size maxSize,
                          ViewStyle style) {
        super(context, attrs);
        // The style must be set before setupViews, because addIndicator returns without creating
        // the indicator when it is null.
        this.style = style;
        this.maxSize = maxSize;
        this.itemSize = itemSize;
        this.setupViews();
    }

    private void notifyAutoCollapse() {
        if (listener != null && listener.get() != null) {
            listener.get().onAutoCollapse();
        }
    }

    private void collapseOnMainThread() {
        timedOut = true;
        // Only the listener call is handed to ThreadUtils.post; the flag is set directly on the
        // executor thread.
        ThreadUtils.post(this::notifyAutoCollapse);
    }

    public final void animateIndicatorTo(View targetLabel) {
        ValueAnimator animator = ValueAnimator.ofFloat(
                this.indicator.getX(),
                targetLabel.getX());
        // The duration is taken from style.dimAmount.
        animator.setDuration((long) style.dimAmount);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(this::updateIndicatorX);
        animator.start();
    }

    private void updateIndicatorX(ValueAnimator valueAnimator) {
        float x = (float) valueAnimator.getAnimatedValue();
        this.indicator.setX(x);
    }


    /**
     * Selects the last stop, scanning in list order and stopping at the first stop above zoom, so
     * with stops 1, 2, 5 and zoom 3.4 index 1 is chosen and its label reads "3.4x". Relies on
     * labels matching zoomItems one for one, as buildLabels leaves them.
     */
    public void updateForZoom(float zoom) {
        if (zoomItems == null) {
            return;
        }
        int itemCount = zoomItems.size();
        if (itemCount == 0) {
            return;
        }
        int selectedIdx = 0;
        for (int i = 0; i < itemCount; i++) {
            if (zoom >= zoomItems.get(i).first) {
                selectedIdx = i;
            } else {
                break;
            }
        }
        for (int i = 0; i < itemCount; i++) {
            FloatPair zoomItem = zoomItems.get(i);
            TextView label = labels.get(i);
            if (i == selectedIdx) {
                String zoomTitle = formatZoom(zoom);
                label.setText(zoomTitle);
                // Restyling and the indicator jump happen only when the selection changes, and
                // never for a single stop.
                if (!label.isSelected() && itemCount > 1) {
                    label.setSelected(true);
                    label.setTextColor(this.style.highlightColor);
                    label.setTextSize(this.style.subtitleSize);
                    this.indicator.setX(label.getX());
                }
            } else {
                String zoomTitle = formatZoom(zoomItem.first);
                label.setText(zoomTitle);
                if (label.isSelected()) {
                    label.setSelected(false);
                    label.setTextColor(this.style.textColor);
                    label.setTextSize(this.style.titleSize);
                }
            }
        }
    }

    /**
     * Needs at least two input stops plus the fold layout and the indicator; otherwise it does
     * nothing and keeps the previous labels.
     */
    public void buildLabels(ArrayList<FloatPair> zoomItems) {
        if (zoomItems == null || zoomItems.size() <= 1) {
            return;
        }
        if (this.foldLayout == null) {
            return;
        }
        if (this.indicator == null) {
            return;
        }
        ArrayList<FloatPair> itemsToBuild = new ArrayList<>();
        for (FloatPair fp: zoomItems) {
            if (fp.enabled) {
                itemsToBuild.add(fp);
            }
        }
        if (itemsToBuild.isEmpty()) {
            return;
        }
        int itemCount = itemsToBuild.size();
        ViewStyle style = this.style;
        // Replaces the shared stop list with the enabled stops only, so label tags index into this
        // filtered list.
        this.zoomItems = itemsToBuild;
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) this.foldLayout.getLayoutParams();
        // Each item is itemSize height wide, with one gap between neighbours: for 3 items of 40
        // and a gap term of 8, the width is 3*40 + 2*8 = 136.
        float w = (itemSize.getHeight() *
                itemCount +
                (itemCount - 1) *
                        style.cornerRadius *
                        onDeviceUpdated);
        layoutParams.width = (int) w;
        // Old labels are detached from their parent before new ones are created, so a rebuild does
        // not leave stale stops on screen.
        for (TextView label : labels) {
            ViewGroup parentView = (ViewGroup) label.getParent();
            parentView.removeView(label);
        }
        labels.clear();

        TextView lastLabel = null;
        for (int i = 0; i < itemCount; i++) {
            FloatPair fp = itemsToBuild.get(i);
            TextView label = createLabel(fp.first);
            // selectLabel reads this tag back as the index into zoomItems.
            label.setTag(i);
            label.setSelected(fp.expanded);
            label.setTextColor(label.isSelected() ? style.highlightColor : style.textColor);
            label.setTextSize(label.isSelected() ? style.subtitleSize : style.titleSize);
            this.labels.add(label);
            ConstraintLayout.LayoutParams labelLayoutParams = new ConstraintLayout.LayoutParams(itemSize.getHeight(), ConstraintLayout.LayoutParams.WRAP_CONTENT);
            if (lastLabel == null) {
                //  左TextView
                labelLayoutParams.leftToLeft = this.foldLayout.getId();
                labelLayoutParams.topToTop = this.foldLayout.getId();
                labelLayoutParams.bottomToBottom = this.foldLayout.getId();
                label.setLayoutParams(labelLayoutParams);
            } else {
                //  左TextView
                ConstraintLayout.LayoutParams lastLabelLayoutParams =
                        (ConstraintLayout.LayoutParams) lastLabel.getLayoutParams();
                // Links the previous label to this one, forming a horizontal chain across the fold
                // layout.
                lastLabelLayoutParams.rightToLeft = label.getId();
                //  右TextView
                labelLayoutParams.leftMargin = (int) (style.cornerRadius * onDeviceUpdated);
                labelLayoutParams.leftToRight = lastLabel.getId();
                labelLayoutParams.topToTop = this.foldLayout.getId();
                labelLayoutParams.bottomToBottom = foldLayout.getId();
                if (i == itemCount - 1) {
                    labelLayoutParams.rightToRight = this.foldLayout.getId();
                }
                label.setLayoutParams(labelLayoutParams);
            }
            this.foldLayout.addView(label, labelLayoutParams);
            if (label.isSelected()) {
                // Deferred until after layout, because getX is not final until the label has been
                // laid out.
                label.post(() -> this.indicator.setX(label.getX()));
            }
            lastLabel = label;
        }
        // After filtering, a single enabled stop hides the indicator.
        this.indicator.setVisibility(itemCount <= 1 ? INVISIBLE : VISIBLE);
    }

    public void setListener(ZoomListener listener) {
        this.listener = new WeakReference<>(listener);
    }


    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void initInteraction() {
        super.initInteraction();
        this.setOnTouchListener(this);
        // Until this runs the executor is null and startHideTimer schedules nothing.
        this.executor = new ScheduledThreadPoolExecutor(1);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            this.startHideTimer();
        }
        // Returning false leaves the event to other handlers; the touch only restarts the hide
        // timer.
        return false;
    }

    public final TextView createLabel(float zoomStop) {
        ViewStyle style = this.style;
        TextView tv = new TextView(getContext());
        ViewHelper.generateId(tv);
        tv.setText(formatZoom(zoomStop));
        tv.setTextColor(style.textColor);
        tv.setGravity(Gravity.CENTER);
        return tv;
    }

    /**
     * With fewer than two labels the styling and indicator move are skipped, but the listener is
     * still told the stop value.
     */
    public final void selectLabel(TextView newSelectTextView) {
        ViewStyle style = this.style;
        if (labels.size() >= 2) {
            for (TextView toSelectTextView: labels) {
                boolean selectSatatus = toSelectTextView == newSelectTextView;
                toSelectTextView.setSelected(selectSatatus);
                toSelectTextView.setTextColor(selectSatatus ? style.highlightColor : style.textColor);
                toSelectTextView.setTextSize(selectSatatus ? style.subtitleSize : style.titleSize);
            }
            // style.enabled chooses between an animated slide and an immediate jump of the
            // indicator.
            if (style.enabled) {
                this.animateIndicatorTo(newSelectTextView);
            } else {
                this.indicator.setX(newSelectTextView.getX());
            }
        }
        int selectedIndex = (int) newSelectTextView.getTag();
        FloatPair selected = zoomItems.get(selectedIndex);
        float selectedValue = selected.first;
        if (this.listener != null && this.listener.get() != null) {
            this.listener.get().onZoomSelected(selectedValue);
        }
    }

    public void lock() {
        this.locked = true;
    }

    /**
     * Clears both the timeout and the lock, so a new touch re-enables selection. A pending timer
     * is cancelled without interrupting it, and the new delay is style.scale seconds, so 1.5 gives
     * 1500 ms.
     */
    public final void startHideTimer() {
        this.timedOut = false;
        this.locked = false;
        if (this.executor != null) {
            if (this.hideFuture != null) {
                this.hideFuture.cancel(false);
            }
            this.hideFuture = this.executor.schedule(() -> {
                collapseOnMainThread();
            }, (long) (this.style.scale * 1000), TimeUnit.MILLISECONDS);
        }
    }

    /**
     * The pending hide is cancelled before the timeout and lock checks, so even an ignored touch
     * stops the timer.
     */
    public void selectLabelAt(MotionEvent event) {
        if (this.hideFuture != null) {
            this.hideFuture.cancel(true);
        }
        if (this.timedOut || this.locked) {
            return;
        }
        if (labels.isEmpty()) {
            return;
        }
        // Divides the offset into the fold layout by one item plus its gap: an offset of 100 with
        // items of 40 and a gap of 8 gives 100 / 48, truncated to 2. Results outside the row are
        // clamped to its first or last label.
        int index = (int) ((event.getX() - this.foldLayout.getX()) /
                (itemSize.getHeight() + this.style.cornerRadius * onDeviceUpdated));
        if (index < 0) {
            index = 0;
        }
        if (index > labels.size() - 1) {
            index = labels.size() - 1;
        }
        TextView selectedLabel = labels.get(index);
        selectLabel(selectedLabel);
    }

    public final void addFoldLayout() {
        // Half the height as corner radius rounds the ends fully into a pill.
        int radius = itemSize.getHeight() / 2;
        JXBaseConstraintLayout f = new JXBaseConstraintLayout(mContext);
        f.applyBackground(
                radius,
                0,
                0,
                this.style.shadowColor,
                125);
        this.foldLayout = f;
        ConstraintLayout.LayoutParams foldLayout = new ConstraintLayout.LayoutParams(
                itemSize.getWidth(), itemSize.getHeight());
        // Centred in the parent at its first size; buildLabels later changes the width.
        foldLayout.leftToLeft = parentId;
        foldLayout.rightToRight = parentId;
        foldLayout.topToTop = parentId;
        foldLayout.bottomToBottom = parentId;
        f.setLayoutParams(foldLayout);
        this.addView(f);
    }

    public final void addIndicator() {
        ViewStyle style = this.style;
        if (style == null) {
            return;
        }
        View indicator = new View(getContext());
        ViewHelper.generateId(indicator);
        Drawable bg = BackgroundFactory.fromColor(
                style.borderColor);
        indicator.setBackground(bg);
        this.indicator = indicator;

        // Zero width under constraints plus a 1:1 ratio makes the indicator a square as tall as an
        // item.
        ConstraintLayout.LayoutParams indicatorLayoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, itemSize.getHeight());
        indicatorLayoutParams.dimensionRatio = "1:1";
        indicatorLayoutParams.leftToLeft = this.foldLayout.getId();
        indicatorLayoutParams.topToTop = this.foldLayout.getId();
        indicatorLayoutParams.bottomToBottom = this.foldLayout.getId();
        indicator.setLayoutParams(indicatorLayoutParams);
        // Added before any label, so labels added later draw over it.
        this.foldLayout.addView(indicator);
    }

    public final void setupViews() {
        // The fold layout must exist first, because the indicator is constrained to its id and
        // added to it.
        addFoldLayout();
        addIndicator();
    }

    public void enableZoom() {
        this.setEnabled(true);
    }

    public void disableZoom() {
        this.setEnabled(false);
    }

}
