/*
 * Adds two size helpers to a TextureView: the current width and height as a Size, and whether the
 * current width-to-height ratio lies within 0.0004 of a target.
 */
package com.pelrono.dratanix.components.cameraAbout.previewAbout;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Size;
import android.view.TextureView;

import app.buffer.LogUtils;

public class JXGLTextureView extends TextureView {
    public static final String LOG_PREFIX = "预览组件 - ";
    public static final String TAG = JXGLTextureView.class.getSimpleName();
    public JXGLTextureView(Context context) {
        this(context,null);
    }
    public JXGLTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A zero width returns false, and a zero height gives an infinite ratio that never matches.
     * For example, 1080×1920 gives 0.5625, which matches a target of 0.5625.
     */
    public boolean isRatioMatch(final float targetRatio){
        int width=this.getWidth();
        int height=this.getHeight();

        if(width==0){
            return false;
        }

        float ratio=width*1.0f/height;
        boolean flag=false;

        if(Math.abs(ratio-targetRatio) <= getRatioAllowableDifference()){
            flag=true;
        }
        LogUtils.debug(TAG, LOG_PREFIX +"传入参数比率："+targetRatio+" 原比率："+ratio+" 判断是否相等："+flag);
        return flag;
    }

    public Size getViewWH(){
        return new Size(getWidth(),getHeight());
    }

    public float getRatioAllowableDifference(){
        return 0.0004f;
    }
}
