/*
 * Runs a step-by-step guided tour over the screen. The view darkens its whole area with a
 * translucent black bitmap background and cuts a rounded clear hole over one target view per step,
 * while a JXBubbleView shows that step's text. Steps come from a weakly held TourCallback. On the
 * first layout the view records its size, reads the step count, calls onTourStart and shows step
 * 0. Each tap on the full-size inner container moves one step ahead. onTourEnd fires when the
 * index reaches the count or the callback returns no model, so setCallback must be called before
 * the first layout.
 */
package com.pelrono.dratanix.components.commonAbout.opInstructions;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.bubble.BubbleConfig;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import app.buffer.LogUtils;

import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;
import com.pelrono.dratanix.components.publicAbout.bubbleView.JXBubbleView;
import com.pelrono.dratanix.components.publicAbout.bubbleView.third.BubbleLayout;
import com.pelrono.dratanix.model.opInstructions.JXOperationInstructionModel;
import ui.fragments.LayoutParamsFactory;

import java.lang.ref.WeakReference;

public class JXOperatingInstructionsView extends JXBaseConstraintLayout {
    public static final String TAG = "JXOperatingInstructionsView";
    /**
     * 0 and -1 are "not started" sentinels; onLayout only starts the tour while both still hold
     * them.
     */
    public int stepCount = 0;
    public int currentStep = -1;
    public Paint maskPaint;
    public Paint clearPaint;
    public Path highlightPath;
    /**
     * Width and height stay -1 until the first layout; highlightView sizes its mask bitmap from
     * them.
     */
    public int viewWidth = -1;
    public int viewHeight = -1;
    public Bitmap maskBitmap;
    public Canvas maskCanvas;
    public ConstraintLayout containerLayout;
    public Context context;
    /**
     * Weak, so a collected callback makes each call site skip its call without error.
     */
    public WeakReference<TourCallback> callbackRef;
    public JXBubbleView bubbleView;

    public JXOperatingInstructionsView(@NonNull Context context) {
        this(context, null);
    }

    public JXOperatingInstructionsView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    public void initPaints() {
        super.initPaints();
        // 初始化遮罩的 Paint
        maskPaint = new Paint();
        maskPaint.setColor(Color.BLACK); // 遮罩颜色
        // Alpha 125 of 255 gives black at about 49% opacity.
        maskPaint.setAlpha(125); // 设置透明度

        // 初始化用于“挖空”效果的 Paint
        clearPaint = new Paint();
        clearPaint.setColor(Color.TRANSPARENT);
        PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        // CLEAR sets every pixel the path covers to fully transparent, which makes the hole.
        clearPaint.setXfermode(xfermode);

        // 初始化 Path
        highlightPath = new Path();
    }

    @Override
    public void initViews() {
        addContainerLayout();
        setupClickListener();
    }

    /**
     * 0 maps to left, 1 to top, 2 to right and 3 to bottom; any other value falls back to TOP.
     */
    public final BubbleLayout.Look toLook(int pos) {
        if (pos == 0) return BubbleLayout.Look.LEFT;
        else if (pos == 1) return BubbleLayout.Look.TOP;
        else if (pos == 2) return BubbleLayout.Look.RIGHT;
        else if (pos == 3) return BubbleLayout.Look.BOTTOM;
        return BubbleLayout.Look.TOP;
    }

    /**
     * 高亮显示具体范围
     */
    public final void highlightView(View targetView) {
        // The old path and background are dropped first, so a null target leaves the whole view
        // undimmed.
        highlightPath.reset();
        // 清除之前设置的背景
        setBackground(null);
        if (targetView == null) return;

        // 计算目标组件相对于本视图的位置
        int[] targetLocation = new int[2];
        targetView.getLocationInWindow(targetLocation);
        int[] selfLocation = new int[2];
        getLocationInWindow(selfLocation);
        // Window coordinates are turned into local ones: a target at (300, 500) with this view at
        // (0, 200) gives (300, 300).
        int targetX = targetLocation[0] - selfLocation[0];
        int targetY = targetLocation[1] - selfLocation[1];

        // 打印组件在父视图上的位置
        LogUtils.debug(TAG, "组件在其父视图上的位置: (" + targetX + ", " + targetY + ")");

        // 计算高亮区域的RectF
        RectF highlightRect = new RectF(
                targetX,
                targetY,
                targetX + targetView.getWidth(),
                targetY + targetView.getHeight()
        );

        // 添加圆角矩形到Path
        highlightPath.addRoundRect(highlightRect, 10, 10, Path.Direction.CW);

        // 创建遮罩Bitmap和Canvas
        maskBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        // A new ARGB_8888 bitmap is made on every step, taking 4 bytes per pixel (1080×2000 is
        // about 8.6 MB). createBitmap throws on non-positive sizes, so this needs onLayout to have
        // set the sizes first.
        maskCanvas = new Canvas(maskBitmap);

        // 绘制半透明遮罩
        maskCanvas.drawRect(0, 0, viewWidth, viewHeight, maskPaint);

        // 使用 CLEAR 模式在 Canvas 上“挖空”出需要高亮的区域
        maskCanvas.drawPath(highlightPath, clearPaint);

        // 将最终的遮罩 Bitmap 设置为背景
        setBackground(new BitmapDrawable(getResources(), maskBitmap));
    }

    /**
     * The inner layout is constrained to all four sides of parentId and is the view that receives
     * the advance taps.
     */
    public final void addContainerLayout() {
        containerLayout = new ConstraintLayout(getContext());
        ConstraintLayout.LayoutParams containerParams = LayoutParamsFactory.createLayoutParams(containerLayout, -1, -1);
        containerParams.topToTop = parentId;
        containerParams.bottomToBottom = parentId;
        containerParams.startToStart = parentId;
        containerParams.endToEnd = parentId;
        addView(containerLayout, containerParams);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The four-sentinel check makes this run once. If the count is 0 or less, the method
        // returns with the size already recorded, so later layouts never retry.
        if (stepCount == 0 && currentStep == -1 && viewWidth == -1 && viewHeight == -1) {
            viewWidth = r - l;
            viewHeight = b - t;
            if (callbackRef != null && callbackRef.get() != null) {
                stepCount = callbackRef.get().getStepCount(JXOperatingInstructionsView.this);
            }
            if (stepCount <= 0) return;
            currentStep = 0;
            if (callbackRef != null && callbackRef.get() != null) {
                callbackRef.get().onTourStart(JXOperatingInstructionsView.this);
            }
            showCurrentStep();
        }
    }

    public final void setupClickListener() {
        if (containerLayout != null) {
            containerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap increments currentStep before redrawing; showCurrentStep decides
                    // whether that index is past the end.
                    currentStep++;
                    showCurrentStep();
                }
            });
        }
    }

    public final void showCurrentStep() {
        if (stepCount <= 0) return;
        if (currentStep < stepCount) {
            // The bubble is created once and then reconfigured for each step.
            if (bubbleView == null) {
                bubbleView = new JXBubbleView(context);
            }
            JXOperationInstructionModel stepModel = null;
            if (callbackRef != null && callbackRef.get() != null) {
                stepModel = callbackRef.get().getStepModel(JXOperatingInstructionsView.this, currentStep);
            }
            // A missing model ends the tour early. Unlike the past-the-end branch, the container
            // stays enabled, so another tap asks for the next index.
            if (stepModel == null) {
                if (callbackRef != null && callbackRef.get() != null) {
                    callbackRef.get().onTourEnd(JXOperatingInstructionsView.this);
                }
                return;
            }
            BubbleLayout.Look look = toLook(stepModel.arrowPos);
            BubbleConfig bubbleConfig = new BubbleConfig(
                    stepModel.showBubbleView,
                    look,
                    stepModel.bubbleBgColor,
                    stepModel.bubbleText,
                    stepModel.bubbleTextColor,
                    stepModel.bubbleFontSize,
                    stepModel.bubbleArrowOffset
            );
            bubbleView.setConfigure(bubbleConfig);
            bubbleView.showBubble();
            highlightView(stepModel.showBubbleView);
        } else {
            // Disabling the container stops later taps from firing its click listener, so the
            // count is not pushed past the end again.
            containerLayout.setEnabled(false);
            if (callbackRef != null && callbackRef.get() != null) {
                callbackRef.get().onTourEnd(JXOperatingInstructionsView.this);
            }
        }
    }

    public void setCallback(TourCallback callback) {
        // Replaces any previous callback; only read again at layout and on each step.
        callbackRef = new WeakReference<>(callback);
    }

    public interface TourCallback {
        int getStepCount(JXOperatingInstructionsView mainView);

        JXOperationInstructionModel getStepModel(JXOperatingInstructionsView mainView, int step);

        void onTourStart(JXOperatingInstructionsView mainView);

        void onTourEnd(JXOperatingInstructionsView mainView);
    }

}
