/*
 * A TextureView that can report its current size and check whether its width-to-height ratio lies
 * within a small tolerance of a wanted one.
 */
package com.pelrono.dratanix.components.camera.preview;

import app.gl.Logger;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Size;
import android.view.TextureView;

public class JXGLTextureView extends TextureView {
    public static final String TAG = JXGLTextureView.class.getSimpleName();
    public static final String LOG_PREFIX = "预览组件" + " - ";

    public JXGLTextureView(Context context) {
        this(context, null);
    }

    public JXGLTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // 判断当前控件的宽高比与目标比例是否相等
    public boolean isRatioMatched(float targetRatio) {
        // Returns false while the width is 0. A zero height with a nonzero width gives an infinite
        // ratio, which also fails. Example: 1080 by 1440 is 0.75, which matches a target of 0.75
        // within 0.0004.
        int w = getWidth();
        int h = getHeight();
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

    public float getRatioAllowableDifference() {
        return 0.0004f;
    }
}
