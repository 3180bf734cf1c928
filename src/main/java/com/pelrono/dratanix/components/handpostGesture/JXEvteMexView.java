/*
 * Builds a dialog-like panel of hand gestures: a title, a scrolling list between two dividers, a
 * confirm button, a hidden collapse icon and a large preview image. initScreenMetrics fills two
 * five-item gesture lists that share four DeviceStatus objects and differ only in the palm entry's
 * caption. onInit then creates the child views, so the show list methods need both methods to have
 * run. Choosing an item swaps the list views for a preview of that gesture, and tapping the
 * collapse icon or the preview swaps them back. Confirm reports to a weakly held CloseListener.
 */
package com.pelrono.dratanix.components.handpostGesture;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DefaultItemAnimator;

import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;

import device.status.DeviceStatus;

import evtemex.EvteMexGroup;
import evtemex.EvteMexListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;

import app.util.ViewRotationUtils;

public class JXEvteMexView extends JXBaseConstraintLayout implements EvteMexListener {
    public static final String TAG = "JXEvteMexView";

    public interface CloseListener {
        void onClose();
    }

    /**
     * Held weakly so this view does not keep the listener alive; once the listener is collected,
     * confirm taps are silently ignored.
     */
    public WeakReference<CloseListener> listener;

    public TextView titleView;
    public RecyclerView recyclerView;
    public View bottomDivider;
    public TextView confirmButton;
    public ImageView shrinkView, previewView;
    public CheckBox checkBox;

    /**
     * Created by the first show list call and reused afterwards, so one adapter serves both
     * gesture lists.
     */
    public EvteMexGroup adapter;

    /**
     * Both lists are built in initScreenMetrics and hold the same fist, OK, good and L objects, so
     * changing one of those items changes it in both lists.
     */
    public ArrayList<DeviceStatus> gestureList;
    public ArrayList<DeviceStatus> videoGestureList;

    public JXEvteMexView(@NonNull Context context) {
        super(context);
        setupClickListeners();
    }

    public JXEvteMexView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setupClickListeners();
    }

    /**
     * Attaches tap handlers to the collapse icon and the preview only if those views already exist
     * when this runs; a view that is still null is skipped and gets no handler here. Each handler
     * restores the list only while the tapped view is shown, meaning the view and all its
     * ancestors are visible.
     */
    public final void setupClickListeners() {
        if (shrinkView != null) {
            shrinkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (shrinkView.isShown()) {
                        restoreMainViews();
                    }
                }
            });
        }
        if (previewView != null) {
            previewView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (previewView.isShown()) {
                        restoreMainViews();
                    }
                }
            });
        }
    }

    /**
     * Rotates this whole panel to the given rotation through ViewRotationUtils, either animated or
     * at once.
     */
    public void setColorEnabled(int rotation, boolean animated) {
        if (animated) {
            ViewRotationUtils.animateRotation(this, rotation);
        } else {
            ViewRotationUtils.setRotationInstant(this, rotation);
        }
    }

    /**
     * On the first call recyclerView must already exist from onInit. The first call builds the
     * adapter on gestureList with this view as its listener. Later calls hand the list to the
     * existing adapter and redraw every row, which also switches back from the video list.
     */
    public void showGestureList() {
        if (adapter == null) {
            adapter = new EvteMexGroup(gestureList, this);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.updateData(gestureList);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The listener is looked up on each tap rather than captured, so a listener set after onInit
     * still receives the event.
     */
    public final View.OnClickListener createConfirmClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && listener.get() != null) {
                    listener.get().onClose();
                }
            }
        };
    }

    /**
     * Same as showGestureList but uses videoGestureList, whose palm entry carries the video
     * caption.
     */
    public void showVideoGestureList() {
        if (adapter == null) {
            adapter = new EvteMexGroup(videoGestureList, this);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.updateData(videoGestureList);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Replaces any earlier listener; passing null gives a reference that returns null, so confirm
     * then does nothing.
     */
    public void setListener(CloseListener closeListener) {
        listener = new WeakReference<>(closeListener);
    }

    /**
     * The cast assumes every item passed here is a DeviceStatus; any other type throws
     * ClassCastException.
     */
    @Override
    public void onItemClick(Object item, View v) {
        // Hide main views after selecting a gesture
        showMainViewsFor((DeviceStatus) item);
    }

    /**
     * Uses INVISIBLE rather than GONE so the hidden views keep their space and the views
     * constrained to them stay in place. The preview shows the drawable stored in the item's
     * battery field; a null gestureItem throws only if the preview exists.
     */
    public final void showMainViewsFor(DeviceStatus gestureItem) {
        if (titleView != null) {
            titleView.setVisibility(View.INVISIBLE);
        }
        if (recyclerView != null) {
            recyclerView.setVisibility(View.INVISIBLE);
        }
        if (checkBox != null) {
            checkBox.setVisibility(View.INVISIBLE);
        }
        if (bottomDivider != null) {
            bottomDivider.setVisibility(View.INVISIBLE);
        }
        if (confirmButton != null) {
            confirmButton.setVisibility(View.INVISIBLE);
        }
        if (shrinkView != null) {
            shrinkView.setVisibility(VISIBLE);
        }
        if (previewView != null) {
            previewView.setVisibility(VISIBLE);
            previewView.setImageResource(gestureItem.battery);
        }
    }

    /**
     * Exact reverse of showMainViewsFor; the preview keeps its last image while it is hidden.
     */
    public final void restoreMainViews() {
        if (titleView != null) {
            titleView.setVisibility(View.VISIBLE);
        }
        if (recyclerView != null) {
            recyclerView.setVisibility(View.VISIBLE);
        }
        if (checkBox != null) {
            checkBox.setVisibility(View.VISIBLE);
        }
        if (bottomDivider != null) {
            bottomDivider.setVisibility(View.VISIBLE);
        }
        if (confirmButton != null) {
            confirmButton.setVisibility(View.VISIBLE);
        }
        if (shrinkView != null) {
            shrinkView.setVisibility(INVISIBLE);
        }
        if (previewView != null) {
            previewView.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void initScreenMetrics() {
        super.initScreenMetrics();
        
        // Each DeviceStatus here holds one gesture entry as resource ids: battery holds its
        // drawable, signal its name string and temperature its caption string, with a number in
        // version.
        DeviceStatus fistGesture = new DeviceStatus();
        fistGesture.version = 4;
        fistGesture.battery = com.aochuan.dratanix.R.drawable.hand_posture_single_fist;
        fistGesture.signal = com.aochuan.dratanix.R.string.hand_posture_type_single_fist;
        fistGesture.temperature = com.aochuan.dratanix.R.string.hand_posture_type_single_fist_caption;

        DeviceStatus palmGesture = new DeviceStatus();
        palmGesture.version = 2;
        palmGesture.battery = com.aochuan.dratanix.R.drawable.hand_posture_single_palm;
        palmGesture.signal = com.aochuan.dratanix.R.string.hand_posture_type_single_palm;
        palmGesture.temperature = com.aochuan.dratanix.R.string.hand_posture_type_single_palm_caption;

        // A separate palm object is needed because the video list uses a different caption; the
        // other four entries are reused as they are.
        DeviceStatus videoPalmGesture = new DeviceStatus();
        videoPalmGesture.version = 2;
        videoPalmGesture.battery = com.aochuan.dratanix.R.drawable.hand_posture_single_palm;
        videoPalmGesture.signal = com.aochuan.dratanix.R.string.hand_posture_type_single_palm;
        videoPalmGesture.temperature = com.aochuan.dratanix.R.string.hand_posture_type_single_palm_video_caption;

        DeviceStatus okGesture = new DeviceStatus();
        okGesture.version = 8;
        okGesture.battery = com.aochuan.dratanix.R.drawable.hand_posture_single_ok;
        okGesture.signal = com.aochuan.dratanix.R.string.hand_posture_type_single_ok;
        okGesture.temperature = com.aochuan.dratanix.R.string.hand_posture_type_single_ok_caption;

        DeviceStatus goodGesture = new DeviceStatus();
        goodGesture.version = 32;
        goodGesture.battery = com.aochuan.dratanix.R.drawable.hand_posture_double_good;
        goodGesture.signal = com.aochuan.dratanix.R.string.hand_posture_type_double_good;
        goodGesture.temperature = com.aochuan.dratanix.R.string.hand_posture_type_double_good_caption;

        DeviceStatus lGesture = new DeviceStatus();
        lGesture.version = 16;
        lGesture.battery = com.aochuan.dratanix.R.drawable.hand_posture_double_l;
        lGesture.signal = com.aochuan.dratanix.R.string.hand_posture_type_double_l;
        lGesture.temperature = com.aochuan.dratanix.R.string.hand_posture_type_double_l_caption;

        // Each call builds new lists, so an adapter that already exists sees them only after a
        // show method passes them on.
        gestureList = new ArrayList<>();
        gestureList.addAll(Arrays.asList(fistGesture, palmGesture, okGesture, goodGesture, lGesture));

        videoGestureList = new ArrayList<>();
        videoGestureList.addAll(Arrays.asList(fistGesture, videoPalmGesture, okGesture, goodGesture, lGesture));
    }

    @Override
    public void onInit() {
        // applyDefaultDialogStyle runs first. The children are then created in an order that lets
        // each later view read the id of an earlier view it is constrained to: title before top
        // divider, confirm before bottom divider, and both dividers before the list and the
        // preview.
        applyDefaultDialogStyle();

        // 标题
        titleView = new TextView(getContext());
        ViewRotationUtils.ensureViewId(titleView);
        final int titleId = titleView.getId();
        titleView.setText(com.aochuan.dratanix.R.string.gesture_control_dlg_title);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(16);
        titleView.setTextAlignment(TEXT_ALIGNMENT_CENTER);
        titleView.setSingleLine();
        ConstraintLayout.LayoutParams titleParams = new ConstraintLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        titleParams.leftToLeft = viewId;
        titleParams.rightToRight = viewId;
        titleParams.topToTop = viewId;
        // Margins are dp values scaled by density; at density 2.0, 8 * density gives 16 px.
        titleParams.topMargin = (int) (density * 8);
        addView(titleView, titleParams);

        // 收缩图片
        shrinkView = new ImageView(getContext());
        ViewRotationUtils.ensureViewId(shrinkView);
        shrinkView.setImageResource(com.aochuan.dratanix.R.drawable.hand_gesture_type_caption_shrink);
        // Starts hidden and appears only while a gesture preview is shown.
        shrinkView.setVisibility(INVISIBLE);
        ConstraintLayout.LayoutParams shrinkViewParams = new ConstraintLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        shrinkViewParams.rightToRight = viewId;
        shrinkViewParams.topToTop = viewId;
        shrinkViewParams.topMargin = (int) (5 * density);
        shrinkViewParams.rightMargin = (int) (8 * density);
        addView(shrinkView, shrinkViewParams);

        // 上分割线
        View topDivider = new View(getContext());
        ViewRotationUtils.ensureViewId(topDivider);
        topDivider.setBackground(getContext().getResources().getDrawable(com.aochuan.dratanix.R.color.white));
        final int topDividerId = topDivider.getId();
        ConstraintLayout.LayoutParams topDividerParams = new ConstraintLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (1 * density));
        topDividerParams.topToBottom = titleId;
        topDividerParams.leftToLeft = viewId;
        topDividerParams.rightToRight = viewId;
        topDividerParams.topMargin = (int) (8 * density);
        addView(topDivider, topDividerParams);

        // 确定按钮
        confirmButton = new TextView(getContext());
        ViewRotationUtils.ensureViewId(confirmButton);
        final int confirmButtonId = confirmButton.getId();
        confirmButton.setText(com.aochuan.dratanix.R.string.sure);
        confirmButton.setTextColor(Color.WHITE);
        confirmButton.setTextSize(16);
        confirmButton.setTextAlignment(TEXT_ALIGNMENT_CENTER);
        confirmButton.setSingleLine();
        confirmButton.setOnClickListener(createConfirmClickListener());
        ConstraintLayout.LayoutParams confirmButtonParams = new ConstraintLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        confirmButtonParams.leftToLeft = viewId;
        confirmButtonParams.rightToRight = viewId;
        confirmButtonParams.bottomToBottom = viewId;
        confirmButtonParams.bottomMargin = (int) (8 * density);
        addView(confirmButton, confirmButtonParams);

        // 下分割线
        bottomDivider = new View(getContext());
        ViewRotationUtils.ensureViewId(bottomDivider);
        bottomDivider.setBackground(getContext().getResources().getDrawable(com.aochuan.dratanix.R.color.white));
        final int bottomDividerId = bottomDivider.getId();
        ConstraintLayout.LayoutParams bottomDividerParams = new ConstraintLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (1 * density));
        bottomDividerParams.bottomToTop = confirmButtonId;
        bottomDividerParams.leftToLeft = viewId;
        bottomDividerParams.rightToRight = viewId;
        bottomDividerParams.bottomMargin = (int) (8 * density);
        addView(bottomDivider, bottomDividerParams);

        // recyclerview 手势项
        recyclerView = new RecyclerView(getContext());
        ViewRotationUtils.ensureViewId(recyclerView);
        // 关闭条目变更动画
        ((DefaultItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // A height of 0 is MATCH_CONSTRAINT, so the list fills exactly the space between the two
        // dividers and scrolls when its rows overflow.
        ConstraintLayout.LayoutParams recyclerViewParams = new ConstraintLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
        recyclerViewParams.rightToRight = viewId;
        recyclerViewParams.leftToLeft = viewId;
        recyclerViewParams.topToBottom = topDividerId;
        recyclerViewParams.bottomToTop = bottomDividerId;
        addView(recyclerView, recyclerViewParams);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(manager);

        // 选中的手势
        previewView = new ImageView(getContext());
        ViewRotationUtils.ensureViewId(previewView);
        previewView.setVisibility(INVISIBLE);
        // The MATCH_CONSTRAINT sizes are overwritten just below, so the preview is a fixed 200 dp
        // square (600 px at density 3.0), centered between the top divider and the bottom edge.
        ConstraintLayout.LayoutParams previewViewParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        previewViewParams.width = (int) (200 * density);
        previewViewParams.height = (int) (200 * density);
        previewViewParams.leftToLeft = viewId;
        previewViewParams.rightToRight = viewId;
        previewViewParams.topToBottom = topDividerId;
        previewViewParams.bottomToBottom = viewId;
        addView(previewView, previewViewParams);
    }

}
