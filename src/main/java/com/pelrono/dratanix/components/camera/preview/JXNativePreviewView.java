/*
 * A SurfaceView that bends its measured height to fit a requested width-to-height ratio.
 * setViewWHToTargetRatio stores the ratio and requests layout. onMeasure then keeps the offered
 * width and derives the height from that ratio, using lastWidth to tell the first measure pass
 * from later ones. lastWidth, lastHeight and targetRatio are the state these two methods share.
 */
package com.pelrono.dratanix.components.camera.preview;

import app.gl.Logger;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Size;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.annotation.NonNull;

import app.debug.LogUtils;

public class JXNativePreviewView extends SurfaceView {
    public static final String TAG = JXNativePreviewView.class.getSimpleName();
    public static final String LOG_PREFIX = "预览组件(原生预览)" + " - ";

    /**
     * Last dimensions passed to setMeasuredDimension; lastWidth stays 0 until the first measure
     * pass.
     */
    public int lastWidth = 0;
    public int lastHeight = 0;
    /**
     * 0 means no target, in which case onMeasure takes the spec size unchanged.
     */
    public float targetRatio = 0.0f;

    public JXNativePreviewView(Context context) {
        this(context, null);
    }

    public JXNativePreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addSurfaceCallback();
    }

    public final void addSurfaceCallback() {
        getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(@NonNull SurfaceHolder holder) {

            }

            @Override
            public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(@NonNull SurfaceHolder holder) {

            }
        });
    }

    // 判断当前控件的宽高比与目标比例是否相等
    public boolean isRatioMatched(float targetRatio) {
        int w = getWidth();
        int h = getHeight();
        // Works like the texture view's check: it is false while the width is 0, and the tolerance
        // here is a fixed, private 0.0004.
        if (w == 0) return false;
        float rawRatio = w * 1.0f / h;
        boolean result = Math.abs(rawRatio - targetRatio) <= getRatioAllowableDifference();
        Logger.log(TAG, LOG_PREFIX + "传入参数比率：" + targetRatio + " 原比率：" + rawRatio + " 判断是否相等：" + result);
        return result;
    }

    // 获取当前宽高的size
    public Size getViewWH(){
        return new Size(this.getWidth(),this.getHeight());
    }

    private float getRatioAllowableDifference() {
        return 0.0004f;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // A zero height spec makes this ratio infinite, or NaN when the width is also 0. That
        // never matches, so after the first pass the height is derived from the width.
        float rawRatio = width * 1.0f / height;
        Logger.log(TAG, LOG_PREFIX + "onMeasure返回的宽高 - 宽度：" + width + " 高度：" + height + " 宽高比：" + rawRatio + " 目标宽高比：" + targetRatio);

        // The first pass (lastWidth still 0) or a missing target takes the spec size as is. After
        // that, a mismatched spec keeps its width and derives the height: width 1080 at ratio 0.75
        // gives 1440. A matching spec is taken as is.
        if (lastWidth != 0 && targetRatio != 0) {
            if (!(Math.abs(rawRatio - targetRatio) <= getRatioAllowableDifference())) {
                // 改变高度
                lastHeight = (int) (width * 1.0f / targetRatio);
                lastWidth = width;
            } else {
                lastWidth = width;
                lastHeight = height;
            }
            LogUtils.log(LOG_PREFIX + "最终显示的宽高 - 宽度：", lastWidth, " 高度：", lastHeight, TAG);
            // The derived height is applied whatever the mode of the height spec, so it can exceed
            // the size the parent offered.
            setMeasuredDimension(lastWidth, lastHeight);
            return;
        }
        lastWidth = width;
        lastHeight = height;
        setMeasuredDimension(lastWidth, lastHeight);
    }

    // 通过重新设置预览组件的高度来适应目标宽高比
    public void setViewWHToTargetRatio(float newRatio) {
        // A zero ratio is ignored. A ratio the view already matches changes nothing either, so in
        // both cases targetRatio keeps its previous value.
        if (newRatio == 0) return;
        if (!isRatioMatched(newRatio)) {
            Logger.log(TAG, LOG_PREFIX + "准备修改预览组件的宽高，目标宽高比：" + newRatio + " isInLayout：" + isInLayout());
            targetRatio = newRatio;
            // The stored ratio takes effect only in the onMeasure pass this request causes, and
            // only if an earlier pass has already set lastWidth.
            requestLayout();
        }
    }
}
