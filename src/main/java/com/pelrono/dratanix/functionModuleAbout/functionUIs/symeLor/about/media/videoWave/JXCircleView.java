/*
 * Draws one circle whose radius is fitted to the measured size and whose style (fill, stroke or
 * both) comes from paintType. It reports single-finger down and up touches to a weakly held
 * listener. The constructor builds the paint from the field values, and initDefaults then reads
 * density and sets those fields again. Touch callbacks pass the view's tag as the position, so the
 * tag must hold an Integer.
 */
package com.pelrono.dratanix.functionModuleAbout.functionUIs.symeLor.about.media.videoWave;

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
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

// 自定义圆形View
public class JXCircleView extends View {
    public static final String TAG = "JXCircleView";

    @ColorInt public int color = Color.argb(125, 0, 0, 255);
    public int strokeWidth = 2;
    public int paintType = TYPE_STROKE;
    /**
     * Overwritten on each measure pass by onMeasure.
     */
    public int radius = 10;

    public int viewId;
    public float density; // one dp = density x px(default)
    public Paint paint;
    public WeakReference<CircleTouchListener> listenerRef;

    public JXCircleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
        initDefaults();
    }

    public interface CircleTouchListener {
        void onCircleTouchDown(int position);
        void onCircleTouchUp(int position);
    }

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({TYPE_FILL, TYPE_STROKE, TYPE_FILL_AND_STROKE})
    public @interface PaintType{}
    public static final int TYPE_FILL = 0;
    public static final int TYPE_STROKE = 1;
    public static final int TYPE_FILL_AND_STROKE = 2;

    // 本地属性和实例的初始化
    public final void initView() {
        // An id set in XML is kept; otherwise one is generated, so viewId is never NO_ID
        // afterwards.
        viewId = getId();
        if (viewId == NO_ID) {
            setId(View.generateViewId());
            viewId = getId();
        }
        // 画笔初始化
        paint = new Paint();
        paint.setColor(color);
        paint.setAntiAlias(true); //抗锯齿
        paint.setStrokeWidth(strokeWidth);
    }

    // 本地参数缺省设置
    public final void initDefaults() {
        density = getContext().getResources().getDisplayMetrics().density;
        paintType = TYPE_STROKE;
        strokeWidth = 2;
        color = Color.argb(125, 0, 0, 255);
    }

    // 用于外部设置“绘制”画笔的“风格”。
    public void setPaintType(@PaintType int type) {
        paintType = type;
        invalidate();
    }

    // 用于外部设置“绘制”画笔的“粗细”和“颜色”。
    public void setStrokeAndColor(int strokeWidth, @ColorInt int color) {
        // strokeWidth also feeds the radius in onMeasure and the centre offset in onDraw.
        this.strokeWidth = strokeWidth;
        this.color = color;
        paint.setColor(color);
        paint.setStrokeWidth(this.strokeWidth);
    }

    // 用于外部设置通知监听，以便外部能响应组件内部发生的事件。
    public void setListener(CircleTouchListener listener) {
        listenerRef = new WeakReference<>(listener);
    }

    // 画布
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 根据画笔类型，画出空心、实心或者空实心圆。
        if (paintType == TYPE_FILL) {
            paint.setStyle(Paint.Style.FILL); // TYPE_FILL：实心圆
        } else if (paintType == TYPE_STROKE) {
            paint.setStyle(Paint.Style.STROKE); // TYPE_STROKE：空心圆
        } else if (paintType == TYPE_FILL_AND_STROKE) {
            paint.setStyle(Paint.Style.FILL_AND_STROKE); // TYPE_FILL_AND_STROKE：空实心圆
        }
        // The centre is offset by half the stroke so the outline stays inside the top-left edges.
        // With radius 10 and stroke 2 the centre is (11, 11), and the outer edge reaches 0.
        // Integer division drops the half for odd strokes, so stroke 3 gives an offset of 1.
        canvas.drawCircle(radius + strokeWidth / 2, radius + strokeWidth / 2, radius, paint);
    }

    // 测量
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // The smaller side sets the radius, less the stroke width: a 100 by 60 view gives 60 / 2 -
        // 2 = 28.
        if (width > height) {
            radius = height / 2 - strokeWidth;
        } else {
            radius = width / 2 - strokeWidth;
        }
    }

    // 交互：监听提供给第三方，交互逻辑在内部处理。
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //仅处理单指触摸
        if (event.getPointerCount() == 1) {
            handleTouch(event);
            return false;
        }
        return false;
    }
    public final void handleTouch(MotionEvent event) {
        // Only down and up are reported; move and cancel fall through.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(); //向第三方通知
                break;
            case MotionEvent.ACTION_UP:
                onTouchUp(); //向第三方通知
                break;
        }
    }
    public final void onTouchDown() {
        // The tag is cast to Integer and passed on as the position.
        Reference<CircleTouchListener> ref = listenerRef;
        if (ref != null && ref.get() != null) {
            listenerRef.get().onCircleTouchDown((Integer) this.getTag());
        }
    }
    public final void onTouchUp() {
        Reference<CircleTouchListener> ref = listenerRef;
        if (ref != null && ref.get() != null) {
            listenerRef.get().onCircleTouchUp((Integer) this.getTag());
        }
    }
}
