/*
 * Shows the tracking-mode icon with a small round badge at its bottom-right corner, and keeps the
 * icon in step with track-type change notifications. The constructor stores the key suffix,
 * subscribes through ToastUtils to the suffixed track-type key and the camera-destroy key, and
 * then builds the two image views. onNotification swaps the icon using the Integer payload of a
 * track-type notification, and unregisters the subscription on the destroy notification. Taps on
 * the icon are passed to a weakly held TrackIconListener.
 */
package com.pelrono.dratanix.components.cameraAbout.trackingAbout.trackIcon;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aochuan.dratanix.AppResources;
import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;
import com.pelrono.dratanix.notification.other.JXNotificationInfo;

import display.DisplayInfo;
import drawable.DrawableUtils;
import toast.ToastUtils;
import app.buffer.ViewUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class JXTrackIconView extends JXBaseConstraintLayout implements ToastUtils.Observer{

    public static final String TAG = "JXTrackIconView";
    
    /**
     * Null after the destroy notification has unregistered it; onNotification checks for this, so
     * a second destroy notification does nothing.
     */
    public ToastUtils observer;

    public ImageView iconView;

    public ImageView badgeView;

    /** 通知key的后缀，用于区分不同实例 */
    public String keySuffix;

    /**
     * Held weakly, so the caller must keep its own strong reference; once the listener is
     * collected, taps are silently dropped.
     */
    public WeakReference<TrackIconListener> listener;

    public JXTrackIconView(@NonNull Context context) {
        this(context, null);
    }

    public JXTrackIconView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, "");
    }

    public JXTrackIconView(@NonNull Context context, @Nullable AttributeSet attrs, String flag) {
        super(context, attrs);
        // Must be set before initObserver, which builds the subscribed key from it; the shorter
        // constructors pass an empty suffix, which gives the bare key.
        keySuffix = flag;
        initObserver();
        initViews();
    }

    private void initViews(){
        // The badge is 8 dp square; at density 2.0 that is 16 px with a corner radius of 8 px.
        float badgeViewSize = DisplayInfo.screenDensity * 8.0F;

        ImageView icon = new ImageView(mContext);
        ViewUtils.assignId(icon);
        iconView = icon;
        ConstraintLayout.LayoutParams iconParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        iconParams.leftToLeft = parentId;
        iconParams.rightToRight = parentId;
        iconParams.topToTop = parentId;
        iconParams.bottomToBottom = parentId;
        addView(icon, iconParams);
        // Starts on the entrance image, which type 32 shares with type 16.
        updateIcon(32);

        ImageView badge = new ImageView(mContext);
        ViewUtils.assignId(badge);
        badgeView = badge;
        // Half the badge size serves both as the rounding radius of the background and as the
        // offset in the margins below.
        int badgeRadius = (int) (badgeViewSize / 2.0F);
        badge.setBackground(DrawableUtils.createDrawable(
            getResources().getColor(AppResources.color.appThemeYellow),
            0, 0, badgeRadius, 255));
        // Starts hidden until a caller passes true to setBadgeVisible.
        setBadgeVisible(false);
        // 角标向右下方偏移半个尺寸
        ConstraintLayout.LayoutParams badgeParams = new ConstraintLayout.LayoutParams(0, 0);
        // Negative right and bottom margins equal to the radius push the badge half its size past
        // the icon's bottom-right corner; a 16 px badge sticks out 8 px on each side.
        badgeParams.setMargins(0, 0, -badgeRadius, -badgeRadius);
        badgeParams.height = badgeParams.width = (int) badgeViewSize;
        badgeParams.bottomToBottom = badgeParams.rightToRight = parentId;
        addView(badge, badgeParams);

        iconView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // get() is checked because the weak reference may already have been cleared.
                if (listener != null && listener.get() != null) {
                    listener.get().onTrackIconClick();
                }
            }
        });
    }

    private void initObserver(){
        observer  = new ToastUtils(mContext, this);
        observer.register();

        String keyTrackTypeChanged = "Key_CameraActivity_CameraTrackTypeChanged" + keySuffix;
        ArrayList<String> keyTrackTypeChangedList = new ArrayList<>(2);
        keyTrackTypeChangedList.add("Key_CameraActivity_onDestroy");
        keyTrackTypeChangedList.add(keyTrackTypeChanged);

        observer.addKeys(keyTrackTypeChangedList);
    }

    /**
     * Types not listed, such as the 0 used for a null payload, leave the current image unchanged.
     */
    public final void updateIcon(int trackTypeInTracking){
        switch(trackTypeInTracking){
            case 32:
            case 16: {
                iconView.setImageResource(AppResources.drawable.jxtrackingselect_entrance);
            }break;
            case 2: {
                iconView.setImageResource(AppResources.drawable.jxtrackingselect_face_tracking_select);
            }break;
            case 4: {
                iconView.setImageResource(AppResources.drawable.jxtrackingselect_body_tracking_select);
            }break;
            case 8: {
                iconView.setImageResource(AppResources.drawable.jxtrackingselect_object_tracking_select);
            }break;
        }
    }

    @Override
    public void onNotification(Intent intent, JXNotificationInfo notificationInfo) {
        // The notification title carries the key; it is compared with the same suffixed string
        // that initObserver registered.
        String key = notificationInfo.title;
        String cameraTrackTypeChangedKey = "Key_CameraActivity_CameraTrackTypeChanged" + keySuffix;

        if (key.equals(cameraTrackTypeChangedKey)) {

            // The payload is expected to be an Integer; a null payload is mapped to 0, which
            // updateIcon ignores.
            Integer type = (Integer) (notificationInfo.payload);
            updateIcon(type == null ? 0 : type);

        }
        else if(key.equals("Key_CameraActivity_onDestroy")){
            if (observer != null) {
                observer.unregister();
                observer = null;
            }
        }
    }

    public void setBadgeVisible(boolean aiAroundHasTracked){
        // Visibility is written only when it actually changes; the hidden state uses INVISIBLE, so
        // the badge keeps its layout slot.
        final boolean shown = badgeView.getVisibility() == View.VISIBLE;
        if(shown != aiAroundHasTracked){
            badgeView.setVisibility(aiAroundHasTracked ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void setListener(@Nullable TrackIconListener listener) {
        // A null argument is ignored, so any earlier listener is kept rather than cleared.
        if(listener != null){
            this.listener = new WeakReference<>(listener);
        }
    }

    public interface TrackIconListener{
        void onTrackIconClick();
    }
}
