/*
 * A tappable image that switches between stop and start icons for recording. Clicks are limited to
 * one per 500 ms and forwarded, together with startIconShown, to a listener held through a weak
 * reference. The button does not change its own icon on click, so the listener has to call
 * showStartIcon or showStopIcon to reflect the new state. initView shows the stop icon first.
 */
package com.pelrono.dratanix.components.cameraAbout.littleAbout.controlRecordingBtn;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

import views.ViewHelper;

//开启停止录制控制按钮
public class JXControlRecordingBtn extends JXBaseConstraintLayout {
    public ImageView toggleImage;
    /**
     * Held weakly, so a listener that nothing else keeps alive can be collected, after which
     * clicks are silently dropped.
     */
    public WeakReference<OnRecordingToggleListener>listenerRef;
    /**
     * Tracks which icon is showing. showStartIcon and showStopIcon check it to skip reloading the
     * same drawable.
     */
    public boolean startIconShown=false;
    public int stopIconRes;  //停止图标资源文件
    public int startIconRes; //开始图标资源文件

    public long lastClickTime = 0; // 记录上次点击的时间


    public JXControlRecordingBtn(@NonNull Context context) {
        super(context);
    }

    public JXControlRecordingBtn(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initData() {
        super.initData();
        stopIconRes=R.drawable.camera_restop;  //设置停止图标
        startIconRes=R.drawable.camera_restart; //设置开始图标
    }

    @Override
    public void initView() {
        toggleImage=new ImageView(getContext());
        toggleImage.setImageResource(R.drawable.camera_restop);  //添加停止图标
        //设置图标的布局属性
        ConstraintLayout.LayoutParams params=new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        params.leftToLeft=parentId;
        params.rightToRight=parentId;
        params.topToTop=parentId;
        params.bottomToBottom=parentId;
        addView(toggleImage,params);

        toggleImage.setOnClickListener(createClickListener());
        // showStopIcon returns early unless startIconShown is true, so this flag forces it to run
        // and set stopIconRes, which leaves startIconShown false.
        startIconShown=true;  //标记当前为开始图标，使下面的切换生效
        showStopIcon();

    }

    public final View.OnClickListener createClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long currentTime = System.currentTimeMillis(); // 获取当前时间
                // Debounce example: if the last accepted click was at 1000 ms, a click at 1300 ms
                // is ignored, and one at 1500 ms is accepted and becomes the new reference.
                // Ignored clicks do not restart the window.
                if (currentTime - lastClickTime >= 500) { // 检查是否在500ms之后
                    lastClickTime = currentTime; // 更新上次点击时间
                    Reference<OnRecordingToggleListener> reference = listenerRef;
                    if (reference != null && reference.get() != null) {
                        // Passes the icon state as it stands at click time, and the listener
                        // decides what the toggle means.
                        listenerRef.get().onRecordingToggle(JXControlRecordingBtn.this, startIconShown);
                    }
                }
            }
        };
    }


    public void applyCornerRadius(int screenType, int radius){
        // Orientation is applied to the image, which is this layout's only child.
        ViewHelper.applyOrientation(toggleImage,screenType);
    }

    public void showStopIcon(){
        if(!startIconShown)return;
        startIconShown=false;
        toggleImage.setImageResource(stopIconRes);
    }

    public void showStartIcon(){
        if(startIconShown)return;
        startIconShown=true;
        toggleImage.setImageResource(startIconRes);
    }

    public void setRecordingListener(OnRecordingToggleListener listener){
        listenerRef=new WeakReference<>(listener);
    }

    public interface OnRecordingToggleListener{
        void onRecordingToggle(JXControlRecordingBtn showedView,boolean showStart);
    }


}
