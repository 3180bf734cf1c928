/*
 * A camera-preview TextureView that keeps its measured width and derives its height from a
 * requested width-to-height ratio. A caller passes a ratio to setViewWHToTargetRatio, which
 * compares it with the current on-screen size, stores it in targetRatio and requests a layout. The
 * next onMeasure pass then applies that ratio. viewWidth and viewHeight record each measured
 * result, and the ratio branch only runs once a first pass has made viewWidth nonzero.
 */
package com.pelrono.dratanix.components.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Size;
import android.view.TextureView;

import app.gl.Logger;

/**
 * 预览自定义组件，主要功能是根据传入的宽高比决定预览组件最终显示的宽高
 */
public class JXGLTextureView extends TextureView {

    public final static String TAG_PREFIX = "预览组件 - ", TAG = "JXGLTextureView";

    public int viewWidth = 0;//预览组件的实际展示宽度
    public int viewHeight = 0;//预览组件的实际展示高度

    public float targetRatio = 0;//预览组件需要变更的目标宽高比

    public JXGLTextureView(Context context) {
        this(context, null);
    }

    public JXGLTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 比较此时预览组件的宽高比例是否符合传入的比例
     * @param ratio 宽高比 eg:3:4、1:1、16:9**/
    public boolean isRatioMatch(float ratio) {
        int curViewWidth = getWidth();
        // A view that has not been laid out yet always counts as a mismatch, so a ratio request on
        // it still triggers a layout.
        if(curViewWidth == 0)return false;
        int curViewHeight = getHeight();//按照当前组件的宽高计算得出其比例
        float viewRatio = ((float)curViewWidth * 1.0f / curViewHeight);
        // The tolerance is fixed and also used by onMeasure, so 1080x1440 matches 0.75 exactly,
        // while 1080x1439 (about 0.7505) does not.
        boolean result = Math.abs(viewRatio - ratio) <= getRatioAllowableDifference();
        Logger.log(TAG, TAG_PREFIX + "传入参数比率：" + ratio + " 原比率：" + viewRatio + " 判断是否相等：" + result);
        return result;
    }

    public Size getViewWH(){
        return new Size(getWidth(), getHeight());
    }

    /**
     * 重写onMeasure方法，按目标宽高比设定TextureView的宽高
     * @param widthMeasureSpec 宽度测量规格
     * @param heightMeasureSpec 高度测量规格
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // A zero height makes this ratio infinite, which counts as off ratio and leads to a
        // derived height.
        float tempRatio = width * 1.0f / height;
        Logger.log(TAG, TAG_PREFIX + "onMeasure返回的宽高 - 宽度：" + width + " 高度：" + height + " 宽高比：" + tempRatio + " 目标宽高比：" + targetRatio);
        //如果存在原有宽高且该组件之前已经完成过一次Measure的情况下
        if(viewWidth != 0 && targetRatio != 0){
            //测量出的宽高不满足目标比例的情况：调整展示使其按比例显示
            int changeWidth = width, changeHeight = viewHeight;
            // When off ratio, width is kept and height derived: width 1080 with target 0.75 gives
            // 1440. The cast truncates, so 16:9 gives 607 rather than 607.5. Within tolerance, the
            // measured size is used as is.
            if(Math.abs(tempRatio - targetRatio) > getRatioAllowableDifference()){
                //根据当前要变更的比例动态计算出新的展示高度
                changeHeight = (int)((float)width / targetRatio);//计算新的展示高度
            }else changeHeight = height;
            viewWidth = changeWidth;
            viewHeight = changeHeight;
            Logger.log(TAG, TAG_PREFIX + "最终显示的宽高 - 宽度：" + changeWidth + " 高度：" + changeHeight);
            setMeasuredDimension(changeWidth, changeHeight);//将计算结果作为TextureView的最终展示宽高
        }else{
            // With no target ratio or no earlier pass, the spec sizes are used as they are and
            // recorded.
            viewWidth = width;
            viewHeight = height;
            setMeasuredDimension(width, height);
        }
    }

    /**
     * ***********************************************************************************************
     * 外部调用方法：调整View成为指定的宽高比
     * @param ratio 目标宽高比
     * **/
    public void setViewWHToTargetRatio(float ratio) {
        // Zero is ignored because it marks "no target" in onMeasure and would divide the width by
        // zero there.
        if(ratio == 0)return;
        //首先判断此时宽高的比例是否与传入的需要设定的宽高比一致，如果不一致才进行重新调整
        if(!isRatioMatch(ratio)){
            Logger.log(TAG, TAG_PREFIX + "准备修改预览组件的宽高，目标宽高比：" + ratio + " isInLayout：" + isInLayout());
            // The target must be stored before requestLayout so that the onMeasure pass it
            // schedules can see it.
            targetRatio = ratio;
            requestLayout();
        }
    }

    /**
     * 预览组件允许出现的与原比例的最大误差范围**/
    private float getRatioAllowableDifference(){
        return 0.0004f;
    }

}
