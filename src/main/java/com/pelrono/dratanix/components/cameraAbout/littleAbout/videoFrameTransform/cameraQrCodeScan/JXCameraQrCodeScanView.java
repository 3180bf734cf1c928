/*
 * Draws a screen-sized dark overlay with a transparent rounded square hole for QR scanning, a line
 * that sweeps down through the hole, a close button and an optional title. The constructor builds
 * the child views from a JXQrCodeDetectionConfigure. onMeasure records the view size, and once
 * layout has placed the children, onLayout paints the mask bitmap and starts the sweep. The sweep
 * is cancelled on detach and restarted on reattach if a mask already exists. A single-pointer
 * touch that goes down inside the hole is left to views beneath, while other touches are consumed;
 * the close button reports through a weakly held listener.
 */
package com.pelrono.dratanix.components.cameraAbout.littleAbout.videoFrameTransform.cameraQrCodeScan;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;
import com.pelrono.dratanix.managers.cameraAbout.tracking.qrCode.other.JXQrCodeDetectionConfigure;

import java.lang.ref.WeakReference;

import views.ViewHelper;

public class JXCameraQrCodeScanView extends JXBaseConstraintLayout {
    /**
     * Held weakly so this view does not keep its listener alive; once the listener is collected,
     * close clicks do nothing.
     */
    public WeakReference<CloseListener> listenerRef;
    // 画笔和Bitmap遮罩相关
    public Paint maskPaint, clearPaint;
    /**
     * Replaced on every drawMask call; onAttachedToWindow also treats a non-null value as proof
     * that a layout has already placed scanFrame.
     */
    public android.graphics.Bitmap maskBitmap;
    public Canvas maskCanvas;
    /**
     * Both stay at -1 until the first onMeasure, and onLayout skips drawing while either is not
     * positive, since Bitmap.createBitmap rejects a zero or negative size.
     */
    public int viewWidth = -1;
    public int viewHeight = -1;
    // 扫描框和扫描线
    public JXBaseConstraintLayout scanFrame;
    public ImageView scanLine;
    /**
     * The running infinite sweep, or null when stopped; startScanAnimation cancels any earlier one
     * first, so at most one is kept here.
     */
    public ValueAnimator scanAnimator;
    // 标题和关闭按钮
    public TextView titleView;
    public ImageView closeButton;
    /**
     * Supplies hollowWidthRatio for the hole size, scanOneTimeDuration for one sweep, and title,
     * whose non-null value decides whether a title view is added.
     */
    public JXQrCodeDetectionConfigure detectionConfig;

    // region Constructor
    public JXCameraQrCodeScanView(@NonNull Context context, @Nullable AttributeSet attrs, JXQrCodeDetectionConfigure configure) {
        super(context, attrs);
        // Stored before initChildViews because that method reads it for the hole ratio and the
        // title check.
        detectionConfig = configure;
        initChildViews();
    }
    // endregion

    // region Initialization
    @Override
    public void initPaints() {
        super.initPaints();
        // Both paints must exist before drawMask runs: maskPaint fills the whole bitmap, and
        // clearPaint's CLEAR transfer mode zeroes every pixel it covers, which punches the hole.
        maskPaint = new Paint();
        maskPaint.setColor(android.graphics.Color.BLACK);
        maskPaint.setAlpha(204); // 80%不透明
        
        clearPaint = new Paint();
        clearPaint.setColor(Color.TRANSPARENT);
        PorterDuffXfermode clearMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        clearPaint.setXfermode(clearMode);
    }

    public final void initChildViews() {
        JXQrCodeDetectionConfigure configure = detectionConfig;

        // 创建关闭按钮
        ImageView closeBtn = new ImageView(context);
        ViewHelper.prepare(closeBtn);
        closeBtn.setImageResource(R.drawable.close2_icon);
        closeBtn.setFocusable(false);
        closeBtn.setOnClickListener(v -> onCloseButtonClick(v));
        this.closeButton = closeBtn;

        // 设置关闭按钮约束布局
        ConstraintLayout.LayoutParams closeLayoutParams = new ConstraintLayout.LayoutParams(0, 0);
        // Sizes and margins are multiplied by onDeviceUpdated, so a value of 2 turns the 25-unit
        // button into 50 by 50 pixels.
        closeLayoutParams.width = (int) (25 * onDeviceUpdated);
        closeLayoutParams.height = (int) (25 * onDeviceUpdated);
        closeLayoutParams.leftMargin = (int) (20 * onDeviceUpdated);
        closeLayoutParams.topMargin = (int) (60 * onDeviceUpdated);
        closeLayoutParams.bottomMargin = (int) (7 * onDeviceUpdated);
        closeLayoutParams.leftToLeft = closeLayoutParams.topToTop = parentId;
        addView(closeBtn, closeLayoutParams);

        // 创建扫描框
        JXBaseConstraintLayout scanFrameView = new JXBaseConstraintLayout(context);
        int scanFrameId = scanFrameView.getId();
        scanFrame = scanFrameView;

        // 设置扫描框约束布局
        ConstraintLayout.LayoutParams frameLayoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        // With MATCH_CONSTRAINT on both axes, the width is this fraction of the parent and the 1:1
        // ratio makes the height equal; a 1080-wide view with a ratio of 0.7 gives a 756 by 756
        // frame, centred by the four parent constraints.
        frameLayoutParams.matchConstraintPercentWidth = detectionConfig.hollowWidthRatio; // 孔宽比
        frameLayoutParams.dimensionRatio = "1:1"; // 正方形
        frameLayoutParams.leftToLeft = frameLayoutParams.rightToRight = frameLayoutParams.topToTop = frameLayoutParams.bottomToBottom = parentId;
        scanFrameView.setLayoutParams(frameLayoutParams);
        addView(scanFrameView);

        // 创建扫描线
        ImageView scanLineView = new ImageView(context);
        ViewHelper.prepare(scanLineView);
        scanLineView.setImageResource(R.drawable.scanline);
        scanLineView.setFocusable(false);
        scanLineView.setScaleType(ImageView.ScaleType.FIT_XY);
        this.scanLine = scanLineView;

        // 设置扫描线约束布局
        ConstraintLayout.LayoutParams lineLayoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        // The line spans the frame's width and rests at its top; all of its vertical motion comes
        // from the translationY set in updateScanLine.
        lineLayoutParams.leftToLeft = lineLayoutParams.rightToRight = lineLayoutParams.topToTop = scanFrameId;
        scanFrameView.addView(scanLineView, lineLayoutParams);
        // A title view is added only when the configuration's title is non-null; otherwise
        // titleView stays null.
        if (configure.title != null) {
            // 创建标题视图
            TextView titleTextView = new TextView(context);
            ViewHelper.prepare(titleTextView);
            titleTextView.setText(context.getString(R.string.app_to_app_scan_qrcode));
            titleTextView.setGravity(Gravity.CENTER);
            titleTextView.setTextSize(18);
            titleTextView.setTextColor(Color.WHITE);
            this.titleView = titleTextView;

            // 设置标题约束布局 - 位于扫描框上方
            ConstraintLayout.LayoutParams titleLayoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
            titleLayoutParams.bottomMargin = (int) (60 * onDeviceUpdated); // 与扫描框的间距
            titleLayoutParams.leftToLeft = titleLayoutParams.rightToRight = parentId; // 水平居中
            titleLayoutParams.bottomToTop = scanFrameId;                   // 底部对齐扫描框顶部
            addView(titleTextView, titleLayoutParams);
        }
    }
    // endregion

    // region View Sizing
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 获取视图尺寸
        viewWidth = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        viewHeight = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // super.onLayout must run first so that scanFrame's position and size are known. Every
        // layout pass that changes this view's bounds rebuilds the mask and restarts the scan line.
        if (changed && viewWidth > 0 && viewHeight > 0) {
            drawMask();
            startScanAnimation();
        }
    }
    // endregion

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A non-null mask means scanFrame and scanLine already have their real heights, so the
        // sweep can restart; before the first layout, onLayout starts it instead.
        if (maskBitmap != null) {
            startScanAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // An infinite animator would keep updating the detached view, so it is cancelled before
        // detaching.
        stopScanAnimation();
        super.onDetachedFromWindow();
    }
    // endregion

    // region Mask Drawing
    /**
     * 绘制遮罩
     */
    public final void drawMask() {
        setBackground(null);

        // 计算扫描框位置和大小
        float frameX = scanFrame.getX();
        float frameY = scanFrame.getY();
        int frameWidth = scanFrame.getWidth();
        int frameHeight = scanFrame.getHeight();

        RectF holeRect = new RectF(frameX, frameY, frameX + frameWidth, frameY + frameHeight);

        // A new full-view bitmap is made on every call, so the hole follows any change in the
        // frame's position or size.
        maskBitmap = android.graphics.Bitmap.createBitmap(viewWidth, viewHeight, android.graphics.Bitmap.Config.ARGB_8888);
        maskCanvas = new Canvas(maskBitmap);

        // Fills everything with black at alpha 204 of 255, so whatever lies behind this view shows
        // through dimly.
        maskCanvas.drawRect(0, 0, viewWidth, viewHeight, maskPaint);

        // 清除中心透明区域
        maskCanvas.drawRoundRect(holeRect, 5 * onDeviceUpdated, 5 * onDeviceUpdated, clearPaint);

        // Set as the background, so the close button, title and scan line are drawn on top of the
        // mask.
        setBackground(new BitmapDrawable(getResources(), maskBitmap));
    }
    // endregion

    // region Touch Handling
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only single-pointer events are examined; every multi-pointer event is consumed.
        if (event.getPointerCount() == 1) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (scanFrame != null) {
                        float touchX = event.getX();
                        float touchY = event.getY();
                        
                        float frameLeft = scanFrame.getX();
                        float frameTop = scanFrame.getY();
                        float frameRight = frameLeft + scanFrame.getWidth();
                        float frameBottom = frameTop + scanFrame.getHeight();

                        // Edges count as inside. Returning false on DOWN means this view takes no
                        // part in that gesture, so the touch goes to views beneath the hole.
                        if (touchX >= frameLeft && touchX <= frameRight && touchY >= frameTop && touchY <= frameBottom) {
                            return false;
                        }
                    }
                // Outside the hole, DOWN, UP and CANCEL fall through to here, as do MOVE and every
                // other action, and all are consumed.
                default:
                    return true;
            }
        }
        return true;
    }
    // endregion

    // region Event Handlers
    /**
     * 关闭按钮点击事件
     */
    private void onCloseButtonClick(View view) {
        notifyClose();
    }
    // endregion

    // region Scan Animation
    /**
     * 开始扫描动画
     */
    public final void startScanAnimation() {
        stopScanAnimation();
        // Runs from one line-height above the frame's top to one line-height past its bottom, so
        // the line starts fully above and ends fully below: a 300-tall frame with a 10-tall line
        // animates from -10 to 310. Heights are read now, which is why the sweep starts only after
        // a layout.
        ValueAnimator animator = ValueAnimator.ofFloat(-scanLine.getHeight(), scanFrame.getHeight() + scanLine.getHeight());
        // One full top-to-bottom sweep lasts this many milliseconds.
        animator.setDuration(detectionConfig.scanOneTimeDuration);
        // Each cycle restarts from the top.
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(this::updateScanLine);
        animator.start();
        scanAnimator = animator;
    }

    /**
     * 停止扫描动画
     */
    public final void stopScanAnimation() {
        if (scanAnimator != null) {
            scanAnimator.cancel();
            scanAnimator = null;
        }
    }

    /**
     * 更新扫描线位置
     */
    private void updateScanLine(ValueAnimator animation) {
        if (scanLine != null) {
            float progress = (float) animation.getAnimatedValue();
            // The animated value is used directly as the offset from the frame's top, where the
            // line's layout params anchor it.
            scanLine.setTranslationY(progress);
        }
    }
    // endregion

    // region Control
    public void setListener(CloseListener listener) {
        // Replaces any earlier listener.
        listenerRef = new WeakReference<>(listener);
    }

    public final void notifyClose() {
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onClose();
        }
    }

    public interface CloseListener {
        void onClose();
    }
    // endregion
}
