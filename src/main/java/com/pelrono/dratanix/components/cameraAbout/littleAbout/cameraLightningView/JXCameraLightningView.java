/*
 * Plays a short camera-shutter flash over whatever lies beneath this view. startFlash runs a
 * fade-in whose start listener paints the view white. That listener's end callback starts the
 * fade-out, and the fade-out's end listener sets the background back to transparent. Both
 * animations are built once at field initialization, get their listeners in the constructor, and
 * are reused for every flash.
 */
package com.pelrono.dratanix.components.cameraAbout.littleAbout.cameraLightningView;

import android.content.Context;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.aochuan.dratanix.R;

/*
* 闪电View主要添加相机拍照时屏幕变白然后恢复透明的效果
*
* */
public class JXCameraLightningView extends View {

    public static final String TAG = JXCameraLightningView.class.getSimpleName();


    /**
     * Alias to this view, used inside the anonymous listeners to set the background.
     */
    public JXCameraLightningView flashView = this;
    //淡入动画的监听器
    public Animation.AnimationListener flashInListener = new Animation.AnimationListener(){

        @Override
        public void onAnimationStart(Animation animation) {
            //我们设置闪烁的背景是白色的，这样就模拟了拍照时候，屏幕闪烁白色的效果；
            flashView.setBackgroundColor(getResources().getColor(R.color.white));
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Chaining the fade-out here keeps the two phases in order. A full flash lasts about
            // 100 ms in plus 100 ms out.
            startAnimation(fadeOutAnimation); //淡入结束后开始淡出动画
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }


    };

    //淡出动画的监听器
    public Animation.AnimationListener flashOutListener = new Animation.AnimationListener(){

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            //重新设置闪烁消失之后的背景为透明色
            flashView.setBackgroundColor(getResources().getColor(R.color.transparent));
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }


    };


    /**
     * Built once when the fields are initialized and reused by every startFlash call. The
     * constructor attaches the listeners afterwards.
     */
    public Animation fadeInAnimation = getAlphaAnimationIn(), fadeOutAnimation = getAlphaAnimationOut();  //闪烁拍照的开始动画和结束动画



    public JXCameraLightningView(Context context) {
        super(context);
        fadeInAnimation.setAnimationListener(flashInListener);  //设置闪烁开始监听器
        fadeOutAnimation.setAnimationListener(flashOutListener); //设置闪烁消失监听器
    }

    //开始闪烁
    public void startFlash() {
        // Only the fade-in is started here. The fade-out follows from flashInListener when the
        // fade-in ends.
        startAnimation(fadeInAnimation);
    }

    //闪烁淡入动画的设置
    public Animation getAlphaAnimationIn() {
        //从初始透明度0.0f开始，随着时间慢慢变化到透明度0.4f
        Animation anim = new AlphaAnimation(0.0f, 0.4f);
        //定义动画时间插值器，这里我们使用AccelerateInterpolator()加速插值器
        anim.setInterpolator(new AccelerateInterpolator());
        // The peak is 0.4, so the white flash only partly covers the content beneath. The
        // accelerating curve makes it brighten fastest near the end of the 100 ms.
        anim.setDuration(100);//设置动画持续时间为100ms
        return anim;
    }

    //闪烁淡出动画的设置
    public Animation getAlphaAnimationOut() {
        //从初始透明度0.4f开始，随着时间慢慢变化到透明度0.0f
        Animation anim = new AlphaAnimation(0.4f, 0.0f);
        //定义动画时间插值器，这里我们使用AccelerateInterpolator()加速插值器
        anim.setInterpolator(new AccelerateInterpolator());
        anim.setDuration(100);
        anim.setFillAfter(true);//动画结束后保持透明度不变
        return anim;
    }
}
