/*
 * Draws one tracking-target cell: a centred letter label plus a border that switches between a
 * plain grey outline and green rounded corner brackets. The constructor stores the model and calls
 * initLabel, which adds the label and ends in the hidden state through hideFrame. showFrame and
 * hideFrame swap the background drawable and add or remove the lazily built CornerFrame child. The
 * framed flag makes each switch idempotent, so repeated calls do no extra work. CornerFrame copies
 * stroke width, corner length and active colour from the outer view when it is built.
 */
package com.pelrono.dratanix.components.cameraAbout.littleAbout.trackAbout.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aochuan.dratanix.AppResources;
import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;

import drawables.DrawableUtils;
import framing.FramingModel;
import metrics.Density;
import app.buffer.ViewUtils;

public class JXTrackFramingItemView extends JXBaseConstraintLayout {

    /**
     * Child view that paints four corner brackets, each a short straight run, a quarter-circle and
     * another straight run, inset by half the stroke so the full line width stays inside the view.
     */
    public class CornerFrame extends View {


        //四周边框特殊转角长度
        public float cornerLength = getCornerLength(JXTrackFramingItemView.this);

        //线宽
        public float strokeWidth = JXTrackFramingItemView.this.strokeWidth;

        //半线宽
        public float halfStroke = strokeWidth / 2;
        //画笔
        public Paint paint;

        //画布路线
        public Path path;
        //转角偏移
        public float cornerOffset = 0.3f;

        //绘制范围
        public RectF bounds;

        //当前颜色
        public @ColorInt
        int color = JXTrackFramingItemView.this.activeColor;

        public boolean enabled = true;

        //构造方法
        public CornerFrame(Context context) {
            super(context);
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            paint.setColor(color);
            path = new Path();
        }

        @Override
        public void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            bounds = new RectF(0, 0, w, h);
            // The offset comes from the width alone and is reused on the vertical edges. For
            // example, a width of 100 gives 30 on every edge, even when the height differs.
            cornerOffset = w * 0.3f;
        }

        @Override
        public void onDraw(@NonNull Canvas canvas) {
            super.onDraw(canvas);
            // The path is rebuilt on each draw, so it always matches the current bounds and
            // offset; bounds must already be set by onSizeChanged.
            path.reset();

            int width = (int) bounds.width();
            int height = (int) bounds.height();

            // Top-left corner, worked with width 100 and density 2 (halfStroke 4, cornerLength 12,
            // offset 30): a line from (4,34) up to (4,16), then the arc in box (4,4)-(28,28) from
            // 180° sweeping 90° to (16,4), then a line to (34,4).
            path.moveTo(halfStroke, halfStroke + cornerOffset);
            path.lineTo(halfStroke, halfStroke + cornerLength);
            RectF arcBox = new RectF(halfStroke, halfStroke, halfStroke + cornerLength * 2, halfStroke + cornerLength * 2);
            // addArc starts a new contour, but the arc begins where the previous line ends, so the
            // bracket looks continuous. The next lineTo carries on from the arc's end point.
            path.addArc(arcBox, 180, 90);
            path.lineTo(halfStroke + cornerOffset, halfStroke);

            // The other three corners mirror the first, moving clockwise; each arc's start angle
            // is 90° past the previous one.
            path.moveTo(width - halfStroke - cornerOffset, halfStroke);
            path.lineTo(width - halfStroke - cornerLength, halfStroke);
            arcBox = new RectF(width - halfStroke - cornerLength * 2, halfStroke, width - halfStroke, halfStroke + cornerLength * 2);
            path.addArc(arcBox, 270, 90);
            path.lineTo(width - halfStroke, halfStroke + cornerOffset);


            path.moveTo(width - halfStroke, height - halfStroke - cornerOffset);
            path.lineTo(width - halfStroke, height - halfStroke - cornerLength);
            arcBox = new RectF(width - halfStroke - cornerLength * 2, height - halfStroke - cornerLength * 2, width - halfStroke, height - halfStroke);
            path.addArc(arcBox, 0, 90);
            path.lineTo(width - halfStroke - cornerOffset, height - halfStroke);

            path.moveTo(halfStroke + cornerOffset, height - halfStroke);
            path.lineTo(halfStroke + cornerLength, height - halfStroke);
            arcBox = new RectF(halfStroke, height - halfStroke - cornerLength * 2, halfStroke + cornerLength * 2, height - halfStroke);
            path.addArc(arcBox, 90, 90);
            path.lineTo(halfStroke, height - halfStroke - cornerOffset);
            canvas.drawPath(path, paint);
        }
    }

    //跟踪框四角视图
    public CornerFrame cornerView;

    public boolean framed;
    public FramingModel model;
    public float strokeWidth;
    public float cornerLength;
    @ColorInt
    public int inactiveColor;
    @ColorInt
    public int activeColor;

    public JXTrackFramingItemView(@NonNull Context context, @Nullable AttributeSet attrs, FramingModel model) {
        super(context, attrs);
        this.model = model;
        initLabel();
    }

    /**
     * 初始化所有的属性值
     */
    @Override
    public void initDefaults() {
        strokeWidth = 4 * Density.density;
        cornerLength = 6 * Density.density;
        inactiveColor = Color.rgb(0x6d, 0x6d, 0x6d);
        activeColor = Color.GREEN;
    }

    /**
     * 显示跟踪框
     */
    public void showFrame() {

        if (framed) {
            return;
        }

        framed = true;
        // A border of the same width in transparent colour keeps the cell's outline size while the
        // brackets are shown.
        setBackground(DrawableUtils.createBackground(Color.TRANSPARENT, Color.TRANSPARENT, (int) strokeWidth, (int) cornerLength, 0));

        if (cornerView == null) {
            createCorner();
        }
        // Safe to repeat only because the framed guard above stops a second add of the same child.
        addView(cornerView);
    }

    /**
     * 隐藏跟踪框
     */
    public void hideFrame() {
        if (framed) {
            framed = false;
            // Grey outline drawn with the same stroke and corner radius as the shown state.
            setBackground(DrawableUtils.createBackground(Color.TRANSPARENT, inactiveColor, (int) strokeWidth, (int) cornerLength, 0));
            if (cornerView != null) {
                removeView(cornerView);
            }
        }
    }

    /**
     * 初始化边框四角
     */
    public final void createCorner() {

        // Guarded, so the same CornerFrame instance is reused across every show and hide cycle.
        if (cornerView != null) {
            return;
        }

        CornerFrame frame = new CornerFrame(context);
        ViewUtils.attach(frame);
        cornerView = frame;

        // Fills the parent and is pinned on all four sides, so the brackets follow the cell's
        // size.
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        params.leftToLeft = parentId;
        params.rightToRight = parentId;
        params.topToTop = parentId;
        params.bottomToBottom = parentId;
        frame.setLayoutParams(params);
    }

    //获取model
    public FramingModel getModel() {
        return model;
    }

    //获取线宽
    public static float getStrokeWidth(JXTrackFramingItemView view) {
        return view.strokeWidth;
    }

    //获取转角线长
    public static float getCornerLength(JXTrackFramingItemView view) {
        return view.cornerLength;
    }

    //获取四角边框的颜色
    public static @ColorInt
    int getActiveColor(JXTrackFramingItemView view) {
        return view.activeColor;
    }

    /**
     * Adds a centred, wrap-content label and chooses its text by model.type: 3 gives a white "F",
     * 1 a yellow "P", 2 a yellow "L". Any other type leaves the label empty.
     */
    public void initLabel() {
        TextView textView = new TextView(context);
        ViewUtils.attach(textView);
        textView.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
        textView.setBackground(null);

        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        params.leftToLeft = parentId;
        params.rightToRight = parentId;
        params.topToTop = parentId;
        params.bottomToBottom = parentId;
        textView.setLayoutParams(params);
        addView(textView);
        if (model.type == 3) {
            textView.setText("F");
            textView.setTextColor(Color.WHITE);
            textView.setTextSize(13.f);
        }
        if (model.type == 1) {
            textView.setText("P");
            textView.setTextColor(getResources().getColor(AppResources.color.appThemeYellow));
            textView.setTextSize(17.f);
        }
        if (model.type == 2) {
            textView.setText("L");
            textView.setTextColor(getResources().getColor(AppResources.color.appThemeYellow));
            textView.setTextSize(17.f);
        }

        // Set first so that hideFrame's guard passes and applies the grey border, leaving the cell
        // hidden after construction.
        framed = true;
        hideFrame();
    }

    //当前框显隐状态
    public boolean isFramed() {
        return framed;
    }
}
