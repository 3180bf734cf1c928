/*
 * Draws the expanded zoom track and moves a round indicator along it. The track is painted into a
 * bitmap used as the view's background: a translucent pill, a dashed center line and a dot per
 * stop, with a transparent hole cut under the indicator. zoomToX and xToZoom map between zoom
 * values and the indicator's left edge by linear interpolation between stops. A drag passes
 * through saveBounds and dragBy, which move and relabel the indicator, repaint the bitmap and
 * report the value to a weakly held ExpandListener.
 */
package com.pelrono.dratanix.components.cameraAbout.littleAbout.zoomView.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Size;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;
import com.pelrono.dratanix.components.cameraAbout.littleAbout.zoomView.view.base.JXZoomSubBaseView;

import drawables.BackgroundFactory;
import ui.style.FloatPair;
import ui.style.ViewStyle;
import views.ViewHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class JXZoomExpandView extends JXZoomSubBaseView {
    public WeakReference<ExpandListener> listener;
    public TextView label;
    public JXBaseConstraintLayout container;

    /**
     * Created once at maxSize and repainted in place on each update.
     */
    public Bitmap bitmap;
    public Canvas canvas;

    /**
     * Indicator frame saved when a drag starts; dragBy offsets from its left edge until
     * clearBounds drops it.
     */
    public RectF bounds;

    public Paint dotPaint;
    public Paint bgPaint;
    public Paint linePaint;
    public Paint clearPaint;
    public Path clipPath;

    public JXZoomExpandView(@NonNull Context context, @Nullable AttributeSet attrs, Size maxSize, ViewStyle style) {
        super(context, attrs);

        this.style = style;
        this.maxSize = maxSize;
        // Paints and clipPath are built first because initViews draws the track straight away.
        initPaints();
        initViews();
    }

    /**
     * Convert a zoom value to the container's x position.
     */
    public final float zoomToX(float zoom) {
        // Returns the indicator's left edge: the padding terms cancel, leaving progress × (width −
        // height), the travel of a square indicator as tall as the view.
        float width = getWidth();
        float height = getHeight();

        float horizontalPadding = height / 2f;
        float usableWidth = width - height;

        if (zoomItems == null) {
            return 0;
        }

        // Interpolates from the previous stop to the first stop at or above zoom. With stops (1,
        // 0), (2, 0.5), (10, 1), zoom 1.5 gives progress 0.25; at width 400 and height 80 that is
        // x = 80.
        float progress = 0f;
        for (int i = 0; i < zoomItems.size(); i++) {
            FloatPair pair = zoomItems.get(i);

            if (zoom <= pair.first) {
                if (i == 0) {
                    progress = 0f;
                } else {
                    FloatPair prev = zoomItems.get(i - 1);
                    float ratio = (zoom - prev.first) / (pair.first - prev.first);
                    progress = prev.second + ratio * (pair.second - prev.second);
                }
                break;
            }
        }

        return horizontalPadding + progress * usableWidth - horizontalPadding;
    }

    /**
     * Convert the container's x position to a zoom value.
     */
    public final float xToZoom(float x) {
        float width = getWidth();
        float height = getHeight();

        float containerWidth = container.getWidth();
        // Inverse of zoomToX: with width 400, height 80 and an 80-wide indicator, x = 80 gives (80
        // + 40 − 40) / 320 = 0.25, which maps back to zoom 1.5.
        x = x + containerWidth / 2.0f;   // Use the container's center.
        x -= height / 2.0f;
        x /= (width - height);           // Normalized progress along the track

        if (zoomItems == null) {
            return 1f;
        }

        float zoom = 1f;
        for (int i = 0; i < zoomItems.size(); i++) {
            FloatPair pair = zoomItems.get(i);

            if (x <= pair.second) {
                if (i == 0) {
                    zoom = pair.first;
                } else {
                    FloatPair prev = zoomItems.get(i - 1);
                    float ratio = (x - prev.second) / (pair.second - prev.second);
                    zoom = prev.first + ratio * (pair.first - prev.first);
                }
                break;
            }
        }

        return zoom;
    }

    /**
     * Set zoom value for this view.
     *
     * @param zoom The zoom value to set.
     */
    public void setZoom(float zoom) {
        // Calculate position for given zoom value.
        float x = zoomToX(zoom);

        // Update indicator position.
        updatePosition(x, zoom);
    }

    /**
     * Set stops for zoom items.
     *
     * @param items The zoom stops.
     */
    public void setStops(ArrayList<FloatPair> items) {
        // Interpolation needs a pair, so fewer than two stops keep the current ones.
        if (items == null || items.size() <= 1) return;

        this.zoomItems = items;
        invalidate();
    }

    /**
     * Set listener for zoom value changes.
     */
    public void setListener(ExpandListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    /**
     * Save the bounds of the container.
     */
    public void saveBounds() {
        float left = container.getX();
        float top = container.getY();

        float right = left + container.getWidth();
        float bottom = top + container.getHeight();

        this.bounds = new RectF(left, top, right, bottom);
    }

    /**
     * Clear saved bounds.
     */
    public void clearBounds() {
        this.bounds = null;
    }

    /**
     * Handle drag by horizontal axis.
     */
    public void dragBy(float deltaX) {
        float width = getWidth();

        // The first call only records the origin. Later calls clamp the left edge to the track:
        // with width 400 and an 80-wide indicator, left 200 plus deltaX 150 gives 350, held at
        // 320.
        if (bounds == null) {
            saveBounds();
        } else {
            float left = bounds.left + deltaX;
            float minLeft = 0f;
            float maxLeft = width - container.getWidth();
            left = Math.max(minLeft, Math.min(left, maxLeft));

            // Get zoom value for given position.
            float zoom = xToZoom(left);

            // Update zoom.
            updatePosition(left, zoom);

            // Notify new value.
            if (this.listener != null && this.listener.get() != null) {
                this.listener.get().onExpandZoomChanged(zoom);
            }
        }
    }

    @Override
    public void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        if (visibility == VISIBLE) {
            redraw();
            updateClip();
        }
    }

    public final void updateClip() {
        // Must follow redraw, which creates the canvas and resets clipPath so this circle is its
        // only shape.
        if (container == null) return;

        int containerRadius = (int) style.indicatorSize;
        float containerX = container.getX(), containerY = container.getY();

        float containerRight = containerX + container.getWidth();
        float containerBottom = containerY + container.getHeight();

        RectF containerBounds = new RectF(containerX, containerY, containerRight, containerBottom);

        float cx = containerBounds.centerX();
        float cy = containerBounds.centerY();
        // Half the indicator width minus its border stroke: 80 wide with indicatorSize 4 gives 36.
        float radius = containerBounds.width() / 2f - containerRadius;

        clipPath.addCircle(cx, cy, radius, Path.Direction.CW);
        // clearPaint's CLEAR mode erases the circle's pixels to transparent.
        canvas.drawPath(clipPath, clearPaint);

        setBackground(new BitmapDrawable(getResources(), bitmap));
    }

    public final void redraw() {
        clipPath.reset();

        int width = maxSize.getWidth();
        int height = maxSize.getHeight();

        float cornerRadius = height / 2f;
        RectF rect = new RectF(0, 0, width, height);

        // Sized from maxSize, not the laid-out size; later calls wipe it with a CLEAR fill before
        // repainting.
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }

        if (canvas == null) {
            canvas = new Canvas(bitmap);
        } else {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }

        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, bgPaint);
        // The dashed line runs between the centers of the two round ends, at mid-height.
        canvas.drawLine(rect.height() / 2f, rect.height() / 2f, rect.width() - rect.height() / 2f, rect.height() / 2f, linePaint);

        float dotRadius = style.iconSize * scale;
        if (zoomItems != null && !zoomItems.isEmpty()) {
            for (FloatPair pair : zoomItems) {
                // Matches the indicator center in zoomToX: at width 400 and height 80, a stop at
                // 0.5 sits at 40 + 0.5 × 320 = 200.
                float cx = rect.height() / 2f + pair.second * (rect.width() - rect.height());
                float cy = rect.centerY();

                canvas.drawCircle(cx, cy, dotRadius, dotPaint);
            }
        }

        this.setBackground(new BitmapDrawable(getResources(), bitmap));
    }

    public final void updatePosition(float x, Float zoom) {
        container.setX(x);

        // A null zoom is recomputed from x, so callers may pass only a position.
        zoom = zoom != null ? zoom : this.xToZoom(x);
        label.setText(formatZoom(zoom));

        // Repainting then cutting moves the hole to the indicator's new place.
        redraw();
        updateClip();
    }

    public final void createContainer() {
        int strokeWidth = (int) style.indicatorSize;
        int borderColor = style.dividerColor;
        // Square at track height with half-height corners, giving a round indicator.
        int cornerRadius = maxSize.getHeight() / 2;

        int width = maxSize.getHeight();
        int height = maxSize.getHeight();

        this.container = new JXBaseConstraintLayout(context);
        this.container.setBackground(BackgroundFactory.createBackground(Color.BLACK, borderColor, strokeWidth, cornerRadius, 125));

        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(width, height);
        // Constrained to all four parent edges, which centers it until setX moves it.
        layoutParams.leftToLeft = parentId;
        layoutParams.rightToRight = parentId;
        layoutParams.topToTop = parentId;
        layoutParams.bottomToBottom = parentId;

        this.container.setLayoutParams(layoutParams);
        this.addView(this.container);
    }

    public final void createLabel() {
        TextView label = new TextView(context);
        ViewHelper.applyStyle(label);
        label.setTextColor(style.hintColor);
        label.setTextSize(style.buttonTextSize);

        this.label = label;

        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        // Constrained to the container's edges so the text sits centered in the indicator.
        layoutParams.leftToLeft = container.getId();
        layoutParams.rightToRight = container.getId();
        layoutParams.topToTop = container.getId();
        layoutParams.bottomToBottom = container.getId();

        label.setLayoutParams(layoutParams);
        this.container.addView(label);
    }

    public final void initPaints() {
        ViewStyle style = this.style;

        this.bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.bgPaint.setStyle(Paint.Style.FILL);
        this.bgPaint.setColor(style.backgroundColor);
        // 125 of 255 is set after setColor because setColor replaces the alpha too.
        this.bgPaint.setAlpha(125);

        this.linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.linePaint.setStyle(Paint.Style.STROKE);
        this.linePaint.setColor(style.iconColor);
        this.linePaint.setStrokeWidth(style.strokeWidth * scale);
        // lineSpacing × scale is drawn and padding × scale skipped, scaled like the stroke width.
        DashPathEffect dashPathEffect = new DashPathEffect(new float[]{style.lineSpacing * scale, style.padding * scale}, 0);
        this.linePaint.setPathEffect(dashPathEffect);

        this.dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.dotPaint.setStyle(Paint.Style.FILL);
        this.dotPaint.setColor(style.selectedColor);

        this.clearPaint = new Paint();
        this.clearPaint.setColor(Color.TRANSPARENT);
        this.clearPaint.setStyle(Paint.Style.FILL);
        PorterDuffXfermode mode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        this.clearPaint.setXfermode(mode);

        this.clipPath = new Path();
    }

    public final void initViews() {
        this.redraw();
        // The container must exist before createLabel adds the label to it.
        this.createContainer();
        this.createLabel();
    }

    public interface ExpandListener { void onExpandZoomChanged(float zoom); }
}
