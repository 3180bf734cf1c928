/*
 * Spins an image endlessly with a linear 0 to 360 degree rotation until a configured timeout has
 * passed. A weakly held listener is told at the start and at the end. Both a config and a live
 * listener must be set before startRotation, or nothing happens.
 */
package com.pelrono.dratanix.components.cameraAbout.littleAbout.rotateImageView;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import java.lang.ref.WeakReference;

import rotate.RotateConfig;

public class JXRotateImageView extends AppCompatImageView {
    public interface RotateListener{
        void onRotationEnd();

        void onRotationStart();
    }
    public RotateConfig config;
    /**
     * Weak, so the view does not keep its owner alive. A collected listener stops both the start
     * and the end notices.
     */
    public WeakReference<JXRotateImageView.RotateListener> listener;

    public JXRotateImageView(Context context) {
        super(context);
    }
    public JXRotateImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
    public void startRotation() {
        if (config == null){
            return ;
        }
        // The animator is built and started only inside this check. With no live listener, the
        // call returns without spinning.
        if (listener !=null && listener.get() != null){
            listener.get().onRotationStart();
            // Wall-clock start that each frame compares against. With a duration of 1000 and a
            // timeout of 2500, the spin stops on the first frame at or after 2.5 s, midway through
            // the third turn.
            final long startTime = System.currentTimeMillis();
            //创建一个属性动画，属性是rotation，范围是0到360
            ObjectAnimator rotationAnimator = ObjectAnimator.ofFloat(JXRotateImageView.this, "rotation", 0f, 360f);
            //设置动画的持续时间
            rotationAnimator.setDuration(config.duration);
            //设置动画的重复模式为循环
            rotationAnimator.setRepeatCount(ValueAnimator.INFINITE);
            //设置动画的插值器为线性插值器
            rotationAnimator.setInterpolator(new LinearInterpolator());
            //添加一个动画更新监听器
            rotationAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                    long currentTime = System.currentTimeMillis();
                    // Because of the INFINITE repeat, this check is the only thing that ends the
                    // animation. cancel leaves the image at its current angle.
                    if (currentTime - startTime >= config.timeout) {
                        // 停止动画
                        animation.cancel();
                        if (listener != null && listener.get() != null){
                            listener.get().onRotationEnd();
                        }
                    }
                }
            });
            //启动动画
            rotationAnimator.start();
        }
    }

    public void setConfig(RotateConfig config) {
        this.config = config;
    }

    public void setListener(RotateListener callback) {
        this.listener = new WeakReference<>(callback);
    }
}
