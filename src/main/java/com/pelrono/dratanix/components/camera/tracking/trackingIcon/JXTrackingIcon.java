/*
 * Shows the tracking entry button, whose image follows the tracking type broadcast by the dialog
 * and other senders. It registers through NotificationRegistrar for the type-change and
 * activity-destroy actions. It changes the image on each type change and drops the registration on
 * destroy. Taps are forwarded to a weakly held IconClickListener.
 */
package com.pelrono.dratanix.components.camera.tracking.trackingIcon;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import app.notification.NotificationRegistrar;
import app.util.ViewRotationUtils;

public class JXTrackingIcon extends JXBaseConstraintLayout implements NotificationRegistrar.ActionListener {
    public static final String TAG = JXTrackingIcon.class.getSimpleName();

    public interface IconClickListener {
        void onIconClicked();
    }

    public ImageView iconView;
    public NotificationRegistrar broadcastHelper;
    public WeakReference<IconClickListener> listener;

    @Override
    public void initScreenMetrics() {
        super.initScreenMetrics();
        // A receiver is registered for both actions; it is released only when the destroy
        // broadcast arrives.
        broadcastHelper = new NotificationRegistrar(context, this);
        broadcastHelper.registerReceiver();

        ArrayList<String> actions = new ArrayList<>(2);
        actions.add("Key_CameraActivity_onDestroy");
        actions.add("Key_CameraActivity_TrackTypeChanged");
        broadcastHelper.registerActions(actions);
    }

    @Override
    public void onBroadcastReceived(String action, Intent intent) {
        if (action.equals("Key_CameraActivity_TrackTypeChanged")){
            // A broadcast without the extra yields 0, which matches no branch in updateIcon and
            // leaves the image unchanged.
            int flag = intent.getIntExtra("ValueKey_TrackType", 0);
            updateIcon(flag);
        }
        else if(action.equals("Key_CameraActivity_onDestroy")){
            // Nulling the helper after unregistering keeps a repeated destroy broadcast from
            // unregistering twice.
            if(broadcastHelper != null){
                broadcastHelper.unregisterReceiver();
                broadcastHelper = null;
            }
        }
    }

    @Override
    public void onInit() {
        ImageView view = new ImageView(context);
        ViewRotationUtils.ensureViewId(view);
        this.iconView = view;

        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.leftToLeft = viewId;
        layoutParams.rightToRight = viewId;
        layoutParams.topToTop = viewId;
        layoutParams.bottomToBottom = viewId;

        view.setLayoutParams(layoutParams);
        addView(view);

        // The icon starts on the entrance image until the first type-change broadcast arrives.
        updateIcon(32);

        iconView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener!=null && listener.get()!=null){
                    listener.get().onIconClicked();
                }
            }
        });
    }

    /**
     * 根据跟踪类型更新图标，32和16显示入口图标
     */
    public final void updateIcon(int flag){
        // Only 32, 16, 2, 8 and 4 change the image; any other value keeps the previous one.
        if (flag == 32 || flag == 16){
            iconView.setImageResource(R.drawable.jxtrackingselect_entrance);
        }
        else if (flag == 2){
            iconView.setImageResource(R.drawable.jxtrackingselect_face_tracking_select);
        }
        else if (flag == 8){
            iconView.setImageResource(R.drawable.jxtrackingselect_object_tracking_select);
        }
        else if (flag == 4){
            iconView.setImageResource(R.drawable.jxtrackingselect_body_tracking_select);
        }
    }

    public void setListener(IconClickListener listener) {
        // A null argument is ignored, so an existing listener cannot be removed this way.
        if (listener == null){
            return;
        }

        this.listener = new WeakReference<>(listener);
    }

    public JXTrackingIcon(@NonNull Context context) {
        super(context);
    }

    public JXTrackingIcon(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
