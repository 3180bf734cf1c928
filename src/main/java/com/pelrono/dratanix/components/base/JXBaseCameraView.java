/*
 * Slides a given layout into or out of view in one of three directions, with an offset derived
 * from a supplied size and a fixed duration of 200. Each method sets the starting visibility and
 * alpha, then picks the AnimationUtils call from directionType. The listener it passes finishes
 * the state change when the animation ends and optionally shows a toast.
 */
package com.pelrono.dratanix.components.base;

import animutils.AnimationUtils;

import android.content.Context;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Toast;

import androidx.annotation.Nullable;

import app.gl.Logger;

import toast.ToastUtils;

public class JXBaseCameraView extends JXBaseConstraintLayout {
    public static String getLogTag(){
        return logTag;
    }
    /**
     * Tag passed to Logger when slideOutAndRemove detaches a view.
     */
    public static final String logTag = "JXBaseCameraView";

    public JXBaseCameraView(Context context) {
        super(context);
    }
    /**
     * 滑入并显示
     *
     * @param msg 动画结束后弹出的提示，如果没有弹窗，可以置为null
     * @param directionType 2：左 、 3 :右 、 其他：上
     * */
    public void slideInAndShow(JXBaseConstraintLayout targetView,Size childViewSize,int directionType,@Nullable String msg){
        targetView.setVisibility(View.VISIBLE);
        // The view stays transparent from here until the end listener restores alpha to 1.
        targetView.setAlpha(0);

        AnimationUtils.AnimationEndListener animationEndListener = new AnimationUtils.AnimationEndListener() {
            @Override
            public void onAnimationEnd() {
                if (targetView != null) {
                    targetView.setAlpha(1);
                }
                if (msg!=null) {
                    ToastUtils.show(getContext(), msg, Toast.LENGTH_SHORT, null);
                }
            }
        };
        // Horizontal offsets are a third of the width and vertical ones a fifth of the height,
        // e.g. width 900 gives a start offset of -300 for 2 and 300 for 3, and height 1000 gives
        // 200 for any other value.
        if(directionType==2){
            AnimationUtils.slideInHorizontal(targetView, -(int) (childViewSize.getWidth() / 3.0), 0, 200, animationEndListener);
        }else if(directionType==3){
            AnimationUtils.slideInHorizontal(targetView, (int) (childViewSize.getWidth() / 3.0), 0, 200, animationEndListener);
        }else{
            AnimationUtils.slideInVertical(targetView, (int) (childViewSize.getHeight() / 5.0), 0, 200, animationEndListener);
        }
    }

    /**
     * 滑出并从父容器移除
     *
     * @param msg 动画结束后弹出的提示，如果没有弹窗，可以置为null
     * @param directionType 2：左 、 3 :右 、 其他：下
     * @param childViewSize 用于计算位移距离的尺寸
     * @param targetView 要执行动画的view
     * */
    public void slideOutAndRemove(JXBaseConstraintLayout targetView,Size childViewSize,int directionType,@Nullable String msg){
        targetView.setVisibility(View.VISIBLE);
        // Starting fully opaque keeps a view that an earlier call left transparent visible while
        // it slides out.
        targetView.setAlpha(1);

        AnimationUtils.AnimationEndListener animationEndListener = new AnimationUtils.AnimationEndListener() {
            @Override
            public void onAnimationEnd() {
                if (targetView != null) {
                    targetView.setAlpha(0);
                    // Removal happens only if the view is still attached to a ViewGroup; a
                    // detached view just stays transparent.
                    ViewParent parent = targetView.getParent();
                    if (parent instanceof ViewGroup) {
                        Logger.log(getLogTag(), "组件从父类移除");
                        ((ViewGroup) parent).removeView(targetView);
                    }
                }
                if (msg!=null) {
                    // Unlike slideInAndShow, this toast uses the long duration.
                    ToastUtils.show(getContext(), msg, Toast.LENGTH_LONG, null);
                }
            }
        };
        if(directionType==2){
            AnimationUtils.slideOutHorizontal(targetView, 0, -(int) (childViewSize.getWidth() / 3.0), 200, animationEndListener);
        }else if(directionType==3){
            AnimationUtils.slideOutHorizontal(targetView, 0, (int) (childViewSize.getWidth() / 3.0), 200, animationEndListener);
        }else{
            AnimationUtils.slideOutVertical(targetView, 0, (int) (childViewSize.getHeight() / 5.0), 200, animationEndListener);
        }
    }
}
