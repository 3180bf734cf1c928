package com.pelrono.dratanix.components.media.videoWave;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.IntDef;
import androidx.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;

/**
 * JXCircleView is a custom view that draws a circle on a canvas.
 * The circle's fill style, color, radius, and stroke properties can be customized.
 */
public class JXCircleView extends View {

    // Constants to define the type of paint to be used
    public static final int TYPE_FILL = 0;
    public static final int TYPE_STROKE = 1;
    public static final int TYPE_FILL_AND_STROKE = 2;

    // Defines the WeakReference to hold the listener for touch events
    public WeakReference<TouchListener> listenerRef;

    // Used to define the paint type annotation (TYPE_FILL, TYPE_STROKE, TYPE_FILL_AND_STROKE)
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({TYPE_FILL, TYPE_STROKE, TYPE_FILL_AND_STROKE})
    public @interface PaintType {}
    // The Paint object used for drawing the circle
    public Paint paint;

    // The default type of paint (TYPE_STROKE in this case)
    public @PaintType int paintType = TYPE_STROKE;
    // The stroke width used for the circle's outline
    public int strokeWidth = 2;
    // The radius of the circle to be drawn
    public int radius = 10;
    // The color used for both the fill and stroke of the circle
    @ColorInt
    public int color = Color.argb(125, 0, 0, 255);
    // The density scaling factor for the screen (used for pixel-to-dp conversion)
    public float density;
    // The view ID
    public int viewId;
    // Tag for logging and debugging
    public static final String TAG = JXCircleView.class.getSimpleName();

    /**
     * Constructor for creating the view.
     *
     * @param context the context in which the view is created
     * @param attrs the attribute set that may contain the XML-defined properties
     */
    public JXCircleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // initPaint reads color and strokeWidth from the field initializers. initDefaults then
        // writes the same values to the fields only, not to paint, so both places must keep
        // matching defaults.
        initPaint();  // Initialize the paint
        initDefaults();  // Set default properties for the circle
    }

    /**
     * Handles touch events. Notifies listeners when the touch event starts or ends.
     *
     * @param motionEvent the touch event
     */
    public final void handleTouch(MotionEvent motionEvent) {
        // onTouchEvent forwards only single-pointer events, so getAction carries no pointer index
        // bits here and can be compared directly. Other actions, ACTION_CANCEL included, are
        // ignored.
        int action = motionEvent.getAction();  // Get the type of touch action (DOWN, UP, etc.)
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                notifyTouchDown();  // If touch down, notify the listener
                break;
            case MotionEvent.ACTION_UP:
                notifyTouchUp();  // If touch up, notify the listener
                break;
        }
    }

    /**
     * Initializes default properties for the circle such as density, paint type, and colors.
     */
    public final void initDefaults() {
        // Get the display density for scaling pixels to dp (for consistent sizing across devices)
        density = getContext().getResources().getDisplayMetrics().density;

        // Set the default paint type
        paintType = TYPE_STROKE;

        // Set the default stroke width and color
        this.strokeWidth = 2;
        this.color = Color.argb(125, 0, 0, 255); // Semi-transparent blue
    }

    /**
     * Initializes the Paint object used for drawing and retrieves or generates a view ID.
     */
    public final void initPaint() {
        // Get the view ID or generate a new one if it's missing
        this.viewId = getId();
        if (this.viewId == View.NO_ID) {
            setId(View.generateViewId());  // Generate a new view ID
            this.viewId = getId();  // Get the new view ID
        }

        // Initialize the Paint object for drawing the circle
        this.paint = new Paint();
        this.paint.setColor(this.color);  // Set the paint color
        this.paint.setAntiAlias(true);  // Enable anti-aliasing for smooth edges
        this.paint.setStrokeWidth(this.strokeWidth);  // Set the stroke width
    }

    /**
     * Notifies the listener (if set) about the touch down event.
     */
    public final void notifyTouchDown() {
        if (listenerRef != null && listenerRef.get() != null) {
            // The tag must be an Integer set beforehand. A null tag throws NullPointerException on
            // unboxing, and any other type throws ClassCastException.
            listenerRef.get().onTouchDown((int) getTag());
        }
    }

    /**
     * Notifies the listener (if set) about the touch up event.
     */
    public final void notifyTouchUp() {
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onTouchUp((int) getTag());
        }
    }

    /**
     * Sets the style of the circle's stroke (outline).
     *
     * @param strokeWidth the width of the stroke
     * @param color the color of the stroke
     */
    public void setStrokeStyle(int strokeWidth, @ColorInt int color) {
        this.strokeWidth = strokeWidth;  // Update the stroke width
        this.color = color;  // Update the stroke color
        // One color serves both fill and stroke. Nothing is invalidated here, so the change
        // appears on the next redraw.
        this.paint.setColor(this.color);  // Set the new color to the paint
        this.paint.setStrokeWidth(this.strokeWidth);  // Apply the new stroke width
    }

    /**
     * Sets the touch listener for the view (used to notify when touch events occur).
     *
     * @param listener the touch listener to be set
     */
    public void setTouchListener(TouchListener listener) {
        this.listenerRef = new WeakReference<>(listener);  // Store the listener in a weak reference
    }

    /**
     * Interface for handling touch events on the circle.
     */
    public interface TouchListener {
        // Called when the touch event ends (ACTION_UP)
        void onTouchUp(int position);
        // Called when the touch event starts (ACTION_DOWN)
        void onTouchDown(int position);
    }

    /**
     * Overrides the onDraw method to draw the circle on the canvas.
     *
     * @param canvas the canvas on which to draw
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);  // Call the superclass's onDraw to maintain any existing functionality

        // Set the paint style based on the selected paint type
        if (this.paintType == TYPE_FILL) {
            this.paint.setStyle(Paint.Style.FILL);  // Fill the circle
        } else if (this.paintType == TYPE_STROKE) {
            this.paint.setStyle(Paint.Style.STROKE);  // Only draw the stroke (outline)
        } else if (this.paintType == TYPE_FILL_AND_STROKE) {
            this.paint.setStyle(Paint.Style.FILL_AND_STROKE);  // Fill and outline
        }

        // Calculate the center coordinates for drawing the circle
        int centerX = this.radius + this.strokeWidth / 2;
        int centerY = this.radius + this.strokeWidth / 2;
        int circleRadius = this.radius;

        // Draw the circle with the current paint settings
        canvas.drawCircle(centerX, centerY, circleRadius, this.paint);
    }

    /**
     * Overrides the onMeasure method to determine the circle's size based on the view dimensions.
     *
     * @param widthMeasureSpec the width measurement spec
     * @param heightMeasureSpec the height measurement spec
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);  // Call the superclass's onMeasure to get the default size

        // Get the width and height of the view from the measure specs
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // Set the radius based on the smaller dimension (width or height)
        if (width > height) {
            this.radius = height / 2 - this.strokeWidth;  // Radius is based on height if it's smaller
        } else {
            this.radius = width / 2 - this.strokeWidth;  // Radius is based on width if it's smaller
        }
    }

    /**
     * Handles single-pointer touch events.
     *
     * @param motionEvent the touch event
     * @return always false, so the event is not consumed
     */
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (motionEvent.getPointerCount() == 1) {  // Ensure it's a single touch event (no multitouch)
            handleTouch(motionEvent);  // Handle the touch event
        }
        // When false is returned for ACTION_DOWN, the framework does not deliver the rest of that
        // gesture to this view. ACTION_UP then reaches handleTouch only through some other caller.
        return false;  // Do not consume the event
    }

    /**
     * Sets the paint type for the circle (fill, stroke, or both).
     *
     * @param type the paint type to set
     */
    public void setPaintType(@PaintType int type) {
        this.paintType = type;  // Set the paint type
        // The redraw is needed because onDraw is where the new style gets applied.
        invalidate();  // Trigger a redraw of the view to apply the new paint type
    }
}
