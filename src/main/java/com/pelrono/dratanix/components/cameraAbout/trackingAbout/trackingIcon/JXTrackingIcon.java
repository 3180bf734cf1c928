/*
 * A full-size image icon in a constraint layout that shows the current tracking type and is
 * updated by broadcast actions. Construction sets up the tracker before the view. The tracker
 * listens for a track-type action whose name ends in keySuffix and for a camera destroy action.
 * Both actions arrive in onAction: a type change goes to updateIcon, and the destroy action
 * unregisters the tracker. Clicks on the icon go to a weakly held listener, and the icon starts as
 * type 32 until the first broadcast.
 */
package com.pelrono.dratanix.components.cameraAbout.trackingAbout.trackingIcon;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.broadcast.BroadcastRegistry;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;

import views.ViewHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class JXTrackingIcon extends JXBaseConstraintLayout implements BroadcastRegistry.Listener {
    public static final String TAG = "JXTrackingIcon";
    /**
     * Appended to the track-type action name, so an icon built with suffix "A" only reacts to
     * "Key_CameraActivity_TrackTypeChanged" followed by "A"; the one- and two-argument
     * constructors use an empty suffix.
     */
    public String keySuffix;
    public ImageView iconView;
    /**
     * Set to null once the destroy action has been handled.
     */
    public BroadcastRegistry tracker;

    public interface OnIconClickListener{
        void onIconClick();
    }

    /**
     * Held weakly, so this view does not keep the listener alive; taps are dropped once it has
     * been collected.
     */
    public WeakReference<JXTrackingIcon.OnIconClickListener> listener;

    public JXTrackingIcon(@NonNull Context context) {
        this(context,null);
    }

    public JXTrackingIcon(@NonNull Context context, @Nullable AttributeSet attributeSet) {
        this(context,attributeSet, "");
    }

    public JXTrackingIcon(@NonNull Context context, @Nullable AttributeSet attributeSet, String keySuffix) {
        super(context, attributeSet);
        // keySuffix must be assigned before initTracker, which builds the action name from it.
        this.keySuffix = keySuffix;
        initTracker();
        initView();
    }

    public final void initTracker(){
        // The registry reports received actions to this view's onAction.
        tracker = new BroadcastRegistry(context,this);
        tracker.initReceiver();
        // With keySuffix "2" this is "Key_CameraActivity_TrackTypeChanged2"; onAction builds the
        // same string to match it.
        String key = "Key_CameraActivity_TrackTypeChanged" + keySuffix;
        ArrayList<String> actions = new ArrayList<>(2);
        actions.add("Key_CameraActivity_onDestroy");
        actions.add(key);
        tracker.addActions(actions);
    }

    public final void initView(){
        ImageView imageView = new ImageView(context);
        ViewHelper.assignId(imageView);
        iconView = imageView;

        // Match-parent size plus constraints on all four sides make the image fill this layout.
        ConstraintLayout.LayoutParams iconLps = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        iconLps.leftToLeft = parentId;
        iconLps.rightToRight = parentId;
        iconLps.topToTop = parentId;
        iconLps.bottomToBottom = parentId;
        imageView.setLayoutParams(iconLps);
        addView(imageView);

        // Type 32 selects the entrance image, which is the state shown before any broadcast
        // arrives.
        updateIcon(32);
        iconView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // get() is checked because the weak reference may already be cleared.
                if (listener != null && listener.get() != null) {
                    listener.get().onIconClick();
                }
            }
        });
    }

    // Track types 32 and 16 show the entrance icon; 2, 4 and 8 show face, body and object tracking
    public final void updateIcon(int type){
        // Any other value, including 0, leaves the current image unchanged.
        if (type == 32 || type == 16){
            iconView.setImageResource(R.drawable.jxtrackingselect_entrance);
        } else if (type == 2){
            iconView.setImageResource(R.drawable.jxtrackingselect_face_tracking_select);
        } else if (type == 4){
            iconView.setImageResource(R.drawable.jxtrackingselect_body_tracking_select);
        } else if (type == 8){
            iconView.setImageResource(R.drawable.jxtrackingselect_object_tracking_select);
        }
    }

    public void setListener(OnIconClickListener listener) {
        // A null argument is ignored, so the previously set listener stays in place.
        if (listener != null) {
            this.listener = new WeakReference<>(listener);
        }
    }

    @Override
    public void onAction(String action, Intent param) {
        if (action.equals("Key_CameraActivity_TrackTypeChanged" + keySuffix)){
            // A missing extra yields 0, which updateIcon ignores.
            int type = param.getIntExtra("ValueKey_TrackType", 0);
            updateIcon(type);

        } else if (action.equals("Key_CameraActivity_onDestroy")){
            // The null guard makes a repeated destroy action a no-op.
            if (tracker != null) {
                tracker.unregister();
                tracker = null;
            }
        }
    }
}
