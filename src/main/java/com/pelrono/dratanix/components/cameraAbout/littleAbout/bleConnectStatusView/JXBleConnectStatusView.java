/*
 * Shows a Bluetooth link indicator at the right edge of its parent. The indicator is a square
 * container that holds a centered status icon, with a smaller disconnected badge over its
 * bottom-right corner. initView builds the container first and stores its id, and both icon setups
 * use that id as their constraint anchor. startBlinking switches the status icon to the
 * disconnected drawable, shows the badge and fades the badge's alpha with a repeating animator.
 * showConnectedState switches to the connected drawable, ends that animator and hides the badge.
 * blinkAnimator is the shared state, and getIsAnimating reports whether it is non-null.
 */
package com.pelrono.dratanix.components.cameraAbout.littleAbout.bleConnectStatusView;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;

import views.ViewHelper;

//蓝牙连接状态View
public class JXBleConnectStatusView extends JXBaseConstraintLayout{
    public static final String TAG = JXBleConnectStatusView.class.getSimpleName()  ;  //获取类名的字符串
    public ConstraintLayout container;  //容器
    public int containerId;
    public ImageView statusImage;
    public ImageView disconnectedImage;

    /**
     * Non-null only while a blink started by startBlinking is held. showConnectedState ends it and
     * clears it back to null.
     */
    public ValueAnimator blinkAnimator;

    public JXBleConnectStatusView(@NonNull Context context) {
        super(context);
    }

    public JXBleConnectStatusView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initView() {
        //添加容器，作为容器内的其他ImageView的根View
        container = new ConstraintLayout(getContext());
        ViewHelper.assignId(container);
        containerId = container.getId();
        //容器的布局属性
        ConstraintLayout.LayoutParams containerParam = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        // The 1:1 ratio keeps the container square, with its height at 80% of the parent. For
        // example, a 50 px tall parent gives a 40x40 container, inset from the right edge by 6
        // times onDeviceUpdated.
        containerParam.rightMargin = (int) (6 * onDeviceUpdated);
        containerParam.topToTop = parentId;
        containerParam.bottomToBottom = parentId;
        containerParam.rightToRight = parentId;
        containerParam.matchConstraintPercentHeight = 0.8f;
        containerParam.dimensionRatio = "1:1";
        addView(container, containerParam); //在当前这个布局中添加子View，并设置子View的布局属性

        // The container must already be added and containerId set at this point, because both
        // icons constrain to that id and are added into the container.
        initStatusImage();      //初始化状态图标

        //闪烁前的图标设置
        initDisconnectedImage();


    }

    public void showConnectedState() {
        // 1. 更换底层显示的图标，显示“蓝牙已连接”的图片
        if (statusImage != null) {
            statusImage.setImageResource(R.drawable.ble_connect);  // 换成连接状态的图
        }

        // 2. 停止闪烁动画，并重置状态
        if (blinkAnimator != null) {
            // The animator is ended before it is dropped, so its update listener stops setting the
            // badge alpha. From here on getIsAnimating reads false.
            blinkAnimator.end();
            blinkAnimator = null;
        }

        // 3. 隐藏“未连接”的图片（仍占空间）
        if(disconnectedImage.getVisibility() != View.INVISIBLE){
            disconnectedImage.setVisibility(View.INVISIBLE);
        }
    }

    public boolean getIsAnimating(){
        // True exactly while an animator is held, that is, after startBlinking and before
        // showConnectedState.
        return blinkAnimator != null;
    }

    //初始化图标状态
    public void initStatusImage(){
        //在代码中初始化 ImageView，并设置一个默认的“未连接”图标
        statusImage = new ImageView(getContext());
        ViewHelper.assignId(statusImage);
        statusImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        statusImage.setImageResource(R.drawable.ble_dis_connect); // 加载新图标

        //new statusImage的布局属性
        ConstraintLayout.LayoutParams statusParam = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        // Constraining all four sides to the container centers the icon, which takes 60% of the
        // container's width and height.
        statusParam.topToTop = containerId;
        statusParam.leftToLeft = containerId;
        statusParam.rightToRight = containerId;
        statusParam.bottomToBottom = containerId;
        statusParam.matchConstraintPercentWidth = 0.6f;
        statusParam.matchConstraintPercentHeight = 0.6f;

        statusImage.setLayoutParams(statusParam);
        container.addView(statusImage);

    }

    //闪烁前的图标设置
    public void initDisconnectedImage(){
        disconnectedImage = new ImageView(getContext());
        ViewHelper.assignId(disconnectedImage);
        //第一个图标加载
        disconnectedImage.setImageResource(R.drawable.jx_bledisconnected);
        disconnectedImage.setVisibility(View.INVISIBLE); // 初始状态隐藏，使其从一开始就不可见。

        //new disconnectedImage的布局属性
        ConstraintLayout.LayoutParams disconnectedImageParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        // Pinned only to the container's right and bottom at half size, the badge covers the
        // bottom-right quarter. It is added after statusImage, so it draws over it.
        disconnectedImageParams.rightToRight = disconnectedImageParams.bottomToBottom = containerId;
        disconnectedImageParams.matchConstraintPercentHeight = 0.5f;
        disconnectedImageParams.matchConstraintPercentWidth = 0.5f;
        container.addView(disconnectedImage, disconnectedImageParams);
    }

    public void applyCornerRadius(int screenType, int radius) {
        // Only screenType is passed on. ViewHelper.applyOrientation is applied to the whole
        // container, so both icons inside share one setting.
        ViewHelper.applyOrientation(container, screenType);
    }

    public void startBlinking() {
        // 无论如何，都把它显示出来
        if (disconnectedImage.getVisibility() != View.VISIBLE) {
            disconnectedImage.setVisibility(View.VISIBLE);
        }

        // 确保背后的图标是未连接状态的图标
        if (statusImage != null) {
            statusImage.setImageResource(R.drawable.ble_dis_connect);
        }

        // “闪烁”动画现在只控制“未连接”图标的透明度
        if (blinkAnimator != null) {
            // Any earlier animator is ended first, so calling startBlinking twice never leaves two
            // animators driving the badge alpha.
            blinkAnimator.end();
        }
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(1000); // 动画周期为1000毫秒
        animator.setRepeatCount(ValueAnimator.INFINITE); // 无限重复
        // In reverse mode one 1000 ms pass runs alpha from 0 to 1 and the next runs from 1 to 0,
        // so one full blink takes 2000 ms.
        animator.setRepeatMode(ValueAnimator.REVERSE); // 每次都反向播放（从亮到灭，再从灭到亮）

        // 动画更新监听器，用于动态改变透明度值
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // 获取当前动画进度对应的透明度值
                float currentAlpha = (float) valueAnimator.getAnimatedValue();
                // 只改变 disconnectedImage 的透明度，而不是整个控件
                disconnectedImage.setAlpha(currentAlpha);
            }
        });

        // Stored before starting, so getIsAnimating reports true and showConnectedState can end
        // it.
        blinkAnimator = animator;
        blinkAnimator.start();
    }

    /**
     * 设置圆角背景
     * @param radius 半径值（像素单位）
     */
    public void setBackgroundRadius(int radius) {
        // 使用BackgroundFactory创建圆角矩形背景，0xFF000000 表示黑色背景
        GradientDrawable drawable = background.BackgroundFactory.createRoundRect(0xFF000000, 0, 0, radius, 125);
        // 将背景设置给容器Container
        container.setBackground(drawable);
    }



}
