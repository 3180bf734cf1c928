/*
 * Sizes a SurfaceView preview to a target width-to-height ratio. setViewWHToTargetRatio stores the
 * ratio and requests a layout when the current size differs. onMeasure then keeps the offered
 * width and derives the height from the ratio. The surface callback is registered, but its
 * handlers do nothing.
 */
package com.pelrono.dratanix.components.cameraAbout.previewAbout;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Size;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import androidx.annotation.NonNull;

import app.buffer.LogUtils;

import app.report.ReportHelper;

public class JXNativePreviewView extends SurfaceView {
    public static final String LOG_PREFIX = "预览组件(原生预览) - ";
    public static final String TAG = JXNativePreviewView.class.getSimpleName();
    /**
     * Last dimensions set by onMeasure; a measuredWidth of 0 means no measure pass has been
     * recorded yet.
     */
    public int measuredWidth=0;
    public int measuredHeight=0;
    /**
     * 0 means no target ratio, and onMeasure then keeps the offered size.
     */
    public float targetRatio=0f;

    public JXNativePreviewView(Context context) {
        this(context,null);
    }
    public JXNativePreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addSurfaceCallback();
    }

    public final void addSurfaceCallback(){
        SurfaceHolder holder=getHolder();
        holder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(@NonNull SurfaceHolder surfaceHolder) {

            }

            @Override
            public void surfaceChanged(@NonNull SurfaceHolder surfaceHolder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(@NonNull SurfaceHolder surfaceHolder) {

            }
        });
    }

    /**
     * A zero width returns false, and a zero height gives an infinite ratio that never matches.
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

    @Override
    public void onMeasure(int widthMeasureSpec,int heightMeasureSpec){
        super.onMeasure(widthMeasureSpec,heightMeasureSpec);

        // The spec sizes are used whatever the measure mode is.
        int width=View.MeasureSpec.getSize(widthMeasureSpec);
        int height=View.MeasureSpec.getSize(heightMeasureSpec);

        float ratio=width*1.0f/height;
        LogUtils.debug(TAG, LOG_PREFIX+"onMeasure返回的宽高 - 宽度："+width+" 高度："+height+" 宽高比："+ratio+ " 目标宽高比："+targetRatio);

        // 尚无记录宽度或目标比率时，直接采用实测宽高
        if(measuredWidth==0||targetRatio==0f){
            measuredWidth=width;
            measuredHeight=height;

            setMeasuredDimension(measuredWidth,measuredHeight);
        }else{
            // For example, width 1080 and height 2000 give 0.54, which misses a target of 0.5625,
            // so the height becomes 1080/0.5625 = 1920.
            boolean flag=Math.abs(ratio-targetRatio) <= getRatioAllowableDifference();

            int finalWidth=width;
            // Defaults to the measured height, which stays in place when the ratio already matches.
            int finalHeight=height;
            if(!flag){
                finalHeight=(int)(width/targetRatio);
            }else{
                finalWidth=width;
            }

            measuredWidth=finalWidth;
            measuredHeight=finalHeight;

            ReportHelper.report(LOG_PREFIX+"最终显示的宽高 - 宽度：",finalWidth," 高度：",finalHeight,TAG);

            setMeasuredDimension(measuredWidth,measuredHeight);
        }
    }

    /**
     * A zero ratio is ignored. When the current size already matches, the field keeps its previous
     * value and no layout is requested.
     */
    public void setViewWHToTargetRatio(final float targetRatio){
        if(targetRatio==0f){
            return;
        }

        if(!isRatioMatch(targetRatio)){
            LogUtils.debug(TAG,LOG_PREFIX+"准备修改预览组件的宽高，目标宽高比："+targetRatio + " isInLayout："+isInLayout());
            this.targetRatio=targetRatio;
            this.requestLayout();
        }

    }

    private float getRatioAllowableDifference(){
        return 0.0004f;
    }
}
