/*
 * Shows a square image button with one of three posture icons and passes clicks to a callback that
 * is held weakly. onInit creates a main-looper Handler and picks the three drawables. initViews
 * adds the ImageView and starts in the closed state. Each setState method first writes the state
 * int and then has updateIcon post the drawable change to the main thread. The same callback
 * decides onInterceptClick; when none is alive the method returns true.
 */
package com.pelrono.dratanix.components.cameraAbout.littleAbout.handTrackBtn;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;

import views.ViewHelper;

/**
 * 类功能描述：手势识别的View
 */
public class JXHandTrackBtn extends JXBaseConstraintLayout {
    /**
     * 定义手势状态，使用了简写的形式
     */
    @IntDef({STATE_OPEN,STATE_ONLY_DOUBLE_L, STATE_CLOSED})
    @Retention(RetentionPolicy.SOURCE)
    public @interface PostureStatus{};
    /**
     * These are the only values the setState methods write into state, and the isState checks
     * compare against them.
     */
    public final static int STATE_CLOSED = 0;
    public final static int STATE_OPEN = 1;
    public final static int STATE_ONLY_DOUBLE_L = 2;
    public int closeIconRes;
    public int onlyDoubleLIconRes;
    public int openIconRes;

    /**
     * Bound to the main looper, so updateIcon may be called from any thread. It stays null until
     * onInit runs.
     */
    public Handler handler;
    /**
     * Written at once by each setState method, before the posted icon change runs. The isState
     * checks can therefore report the new state while the old drawable is still on screen.
     */
    public int state;
    public ImageView imageView;
    /**
     * A weak reference, so the button does not keep the callback's owner alive. A collected
     * callback is treated the same as none set.
     */
    public WeakReference<HandTrackCallback> callbackRef;

    public interface HandTrackCallback{
        void onImageClick(JXHandTrackBtn btn);

        boolean onInterceptClick(JXHandTrackBtn btn);
    }
    public void setCallback(HandTrackCallback callback) {
        this.callbackRef = new WeakReference<>(callback);
    }
    public JXHandTrackBtn(@NonNull Context context) {
        super(context);
    }
    public JXHandTrackBtn(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    public boolean onInterceptClick() {
        if (callbackRef != null && callbackRef.get() != null){
            return callbackRef.get().onInterceptClick(this);
        }
        // Without a live callback this falls back to true.
        return true;
    }

    @Override
    public void onInit() {
        super.onInit();
        handler = new Handler(Looper.getMainLooper());
        closeIconRes = R.drawable.hand_posture_status_close;
        onlyDoubleLIconRes = R.drawable.hand_posture_status_only_double_l;
        openIconRes = R.drawable.hand_posture_status_open;
    }

    @Override
    public void initViews() {
        imageView = new ImageView(getContext());
        // Both sizes are MATCH_CONSTRAINT, and the ratio W,1:1 makes the width follow the height.
        // The image therefore stays square and centred between the four parent edges.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_CONSTRAINT, LayoutParams.MATCH_CONSTRAINT);
        params.topToTop = parentId;
        params.bottomToBottom = parentId;
        params.leftToLeft = parentId;
        params.rightToRight = parentId;
        params.dimensionRatio = "W,1:1";
        addView(imageView, params);
        imageView.setOnClickListener(createClickListener());
        /**
         * 初始为关闭状态
         */
        setStateClosed();
    }

    public final OnClickListener createClickListener() {
        return v -> onImageClick(v);
    }

    private void onImageClick(View v) {
        if (callbackRef != null && callbackRef.get()!=null){
            callbackRef.get().onImageClick(this);
        }
    }

    public void setBadgeVisible(int count, boolean isVisible) {
        if (isVisible){
            ViewHelper.showBadge(this,count);
        }else {
            ViewHelper.hideBadge(this,count);
        }
    }


    public boolean isStateClosed() {
        return state==STATE_CLOSED;
    }
    public boolean isStateOpen() {
        return state==STATE_OPEN;
    }
    public boolean isStateOnlyDoubleL() {
        return state==STATE_ONLY_DOUBLE_L;
    }
    public void setStateClosed() {
        state=STATE_CLOSED;
        updateIcon(closeIconRes);
    }
    public void setStateOpen() {
        state=STATE_OPEN;
        updateIcon(openIconRes);
    }
    public void setStateOnlyDoubleL() {
        state=STATE_ONLY_DOUBLE_L;
        updateIcon(onlyDoubleLIconRes);
    }
    /**
     * 该方法需要在主线上做View的操作，采用handler实现
     */
    public final void updateIcon(final int resId){
        // Before onInit the handler is null and the icon change is dropped, though the caller has
        // already updated state.
        if (handler != null){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (getImageView() != null){
                        imageView.setImageResource(resId);
                    }
                }
            });
        }
    }
    private ImageView getImageView() {
        return imageView;
    }
}
