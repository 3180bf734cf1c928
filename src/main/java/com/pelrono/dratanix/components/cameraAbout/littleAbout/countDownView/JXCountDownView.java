/*
 * Shows photo-timer digits in a translucent dark circle centered over the parent, and each digit
 * fades out over 800 ms. showCountdown turns a number into text for showCountdownText. That method
 * creates the inner circle view on first use, resets its alpha to 1, sets the text and starts the
 * fade. The circle stays in circleView until removeCircleView detaches it, and the next
 * showCountdownText then builds a new one. responseOrientation decides whether a new circle takes
 * its orientation from OrientationManager and whether applyCornerRadius acts on it later.
 */
package com.pelrono.dratanix.components.cameraAbout.littleAbout.countDownView;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;

import app.pause.OrientationManager;
import views.ViewHelper;

//相机拍照时候的拍照计时器View
public class JXCountDownView extends JXBaseConstraintLayout {

    public JXCountDownCircleView circleView;
    /**
     * When false, a new circle gets orientation 2 instead of the OrientationManager value, and
     * applyCornerRadius does nothing.
     */
    public boolean responseOrientation = true;

    public JXCountDownView(@NonNull Context context) {
        super(context);
    }

    public JXCountDownView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public void initView() {

    }

    @Override
    public void initData() {
        super.initData();
        setEnabled(false);
    }

    public void removeCircleView(){
        View view = circleView;
        if(view!=null){
            view.clearAnimation();
            removeView(circleView);
            // Cleared so that the next showCountdownText creates and adds a new circle instead of
            // updating the detached one.
            circleView=null;
        }
    }

    //开始倒计时动画
    public final ObjectAnimator startFadeOut(JXCountDownCircleView circleView){
        ObjectAnimator fadeOutAnimation;
        // Animates the view's alpha property by name. With the linear interpolator alpha falls
        // evenly, reaching 0.5 at 400 ms.
        fadeOutAnimation = ObjectAnimator.ofFloat(circleView,"alpha", 1f,0f);  //淡出拍照时间动画
        fadeOutAnimation.setInterpolator(new LinearInterpolator());  // 线性插值器
        fadeOutAnimation.setRepeatCount(0);    //重复次数
        fadeOutAnimation.setDuration(800);  //动画的持续时间
        fadeOutAnimation.start();   //开始动画
        return fadeOutAnimation;
    }

    public void applyCornerRadius(int screenType, int radius) {
        // Does nothing if orientation response is off or no circle has been shown yet. A circle
        // created later takes its orientation when it is created instead.
        if(!responseOrientation)return;
        if(circleView!=null){
            ViewHelper.applyOrientation(circleView,screenType);
        }
    }

    public void showCountdown(int count){  //相机的倒计时
        showCountdownText(String.valueOf(count));   //将 count 转换为字符串，并调用 showCountdownText 方法来显示这个字符串。
    }


    //显示计时器动画的方法
    public void showCountdownText(String text){
        //创建对象
        if(circleView==null){
            circleView=new JXCountDownCircleView(getContext());
            ConstraintLayout.LayoutParams params=new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
            // Width is 30% of the parent, the 1:1 ratio makes the height match, and the four side
            // constraints center it. For example, a 1000 px wide parent gives a 300x300 circle.
            params.matchConstraintPercentWidth=0.3f;
            params.dimensionRatio="1:1";
            params.leftToLeft=parentId;
            params.rightToRight=parentId;
            params.topToTop=parentId;
            params.bottomToBottom=parentId;

            ViewHelper.initOrientation(circleView,responseOrientation?OrientationManager.getInstance().getOrientation():2);
            addView(circleView,params);
        }
        circleView.clearAnimation();   //清除透明动画之前的效果
        // Resetting alpha to 1 on every call lets a new digit appear fully even when the previous
        // fade left the circle partly or fully transparent.
        circleView.setAlpha(1);   //设置为完全不透明
        circleView.setCountText(text);  ///展示相机拍照时候的定时文字，赋值
        startFadeOut(circleView).start();   //淡出拍照时间动画
    }

    //拍照动画的圆形View
    public class JXCountDownCircleView extends JXBaseConstraintLayout{

        /**
         * Fills the whole circle with its text centered. setTextSize(70) is measured in sp.
         */
        public TextView numberText;  //计时器使用TextView

        public JXCountDownCircleView(@NonNull Context context) {
            super(context);
        }

        public JXCountDownCircleView(@NonNull Context context, @Nullable AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public void initView() {
            numberText=new TextView(getContext());
            numberText.setGravity(Gravity.CENTER);
            numberText.setTextColor(getResources().getColor(R.color.white));  //字体颜色
            numberText.setTextSize(70); //文字大小
            numberText.setTypeface(Typeface.defaultFromStyle(1));  //设置为加粗

            //设置numberText的布局参数
            ConstraintLayout.LayoutParams params=new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
            params.leftToLeft=parentId;
            params.rightToRight=parentId;
            params.topToTop=parentId;
            params.bottomToBottom=parentId;
            addView(numberText,params);

            //设置背景为一个圆形
            post(new Runnable() {
                @Override
                public void run() {
                    // Runs through post after layout, so the width has been measured. A 300 px
                    // wide view gets radius 150, which turns the square into a circle. Alpha 125
                    // out of 255 leaves the black about half transparent.
                    int width=getWidth();
                    GradientDrawable gd=new GradientDrawable();   //创建渐变背景图
                    gd.setCornerRadius(width/2.0f);   //将矩形半径设置为宽度的一半
                    gd.setColor(getResources().getColor(R.color.black));  //设置颜色
                    gd.mutate().setAlpha(125); // 设置透明程度
                    setBackground(gd);
                }
            });

        }

        public void setCountText(String text){
            // Sets only the digits. The fade is started by the outer view.
            numberText.setText(text);
        }
    }
}
