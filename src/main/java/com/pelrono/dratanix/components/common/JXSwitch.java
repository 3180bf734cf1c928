/*
 * Wraps a platform Switch in a constraint layout, draws its track and thumb from rounded shapes
 * built in code, and reports user toggles to an OnToggleListener. A toggle flows from the Switch's
 * checked-change listener into a freshly created click listener, which swaps the track for the new
 * state and notifies the listener. setSwitchChecked changes the state from code, swapping the
 * track itself and raising settingChecked so that chain is skipped.
 */
package com.pelrono.dratanix.components.common;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;

// switch item
public class JXSwitch extends JXBaseConstraintLayout {
    public static final String TAG = "JXSwitch";

    public Switch switchView;
    public OnToggleListener listener; // 状态切换回调
    public int cornerRadius;
    /**
     * True only while setSwitchChecked is inside setChecked; the checked-change listener runs
     * synchronously there and uses this to tell code changes from user ones.
     */
    private boolean settingChecked;

    // switch 状态确定接口
    public interface OnToggleListener {
        void onCheckedChanged(JXSwitch theSwitch, boolean isChecked);
    }

    // switch 控件默认样式
    private GradientDrawable getOffGradientDrawable() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(this.getResources().getColor(R.color.white));
        // Off track: white fill with a 2-pixel yellow border; the on track reverses the two
        // colours. Both use cornerRadius, in pixels, for their corners.
        drawable.setStroke(2, this.getResources().getColor(R.color.appThemeYellow));
        drawable.setCornerRadius(cornerRadius);
        return drawable;
    }
    private GradientDrawable getOnGradientDrawable() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(this.getResources().getColor(R.color.appThemeYellow));
        drawable.setStroke(2, this.getResources().getColor(R.color.white));
        drawable.setCornerRadius(cornerRadius);
        return drawable;
    }
    private GradientDrawable getThumbDrawable() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(this.getResources().getColor(R.color.appThemeYellow));
        // The thumb is a circle two corner radii wide, 80 by 80 pixels for the default radius of
        // 40.
        drawable.setSize(cornerRadius*2, cornerRadius*2);
        drawable.setStroke(2, this.getResources().getColor(R.color.white));
        return drawable;
    }
    // 获取自适应布局参数
    public static ConstraintLayout.LayoutParams getSwitchLayoutParams() {
        return new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
    }
    // 获取状态,点击回调
    public final View.OnClickListener createClickListener() {
        // A new listener is built on every toggle; it holds no state of its own, so only its
        // onClick matters.
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The switch has already changed its checked state when this runs, so this is the
                // new state.
                boolean isChecked = switchView.isChecked();
                if (isChecked) {
                    switchView.setTrackDrawable(getOnGradientDrawable());
                } else {
                    switchView.setTrackDrawable(getOffGradientDrawable());
                }
                // Only user toggles (tap or drag) reach the listener; setSwitchChecked does not.
                if (null != listener) {
                    listener.onCheckedChanged(JXSwitch.this, isChecked);
                }
            }
        };
    }

    public boolean isSwitchChecked() {
        return switchView.isChecked();
    }

    public final void applyDrawables() {
        if (null != switchView) {
            // Starts with the off track, matching the unchecked state of a new Switch; does
            // nothing while switchView is still null.
            switchView.setTrackDrawable(getOffGradientDrawable());
            switchView.setThumbDrawable(getThumbDrawable());
        }
    }

    public void setListener(OnToggleListener listener) {
        this.listener = listener;
    }

    public void setSwitchChecked(boolean isChecked) {
        if (isChecked) {
            switchView.setTrackDrawable(getOnGradientDrawable());
        } else {
            switchView.setTrackDrawable(getOffGradientDrawable());
        }
        // The toggle handling is suppressed for setChecked, so the track is swapped here by hand.
        settingChecked = true;
        switchView.setChecked(isChecked);
        // Cleared right after, so a later user toggle is reported again. setChecked only fires the
        // checked-change listener when the state actually changes.
        settingChecked = false;
    }

    public JXSwitch(@NonNull Context context) {
        this(context, null);
    }

    public JXSwitch(@NonNull Context context, @Nullable AttributeSet attrs) {
        // The two-argument form uses a corner radius of 40 pixels.
        this(context, attrs, 40);
    }

    public JXSwitch(@NonNull Context context, @Nullable AttributeSet attrs, int cornerRadius) {
        super(context, attrs);
        this.cornerRadius = cornerRadius;
        // Runs after cornerRadius is assigned, so the shapes use the given radius rather than
        // zero.
        applyDrawables();
    }

    @Override
    public void initScreenMetrics() {
        super.initScreenMetrics();
    }

    @Override
    public void onInit() {
        //create subview
        switchView = new Switch(getContext());
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT);
        layoutParams.topToTop = viewId;
        layoutParams.bottomToBottom = viewId;
        layoutParams.rightToRight = viewId;
        layoutParams.leftToLeft = viewId;
        this.addView(switchView, layoutParams);
        //attach listeners
        switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only changes not made by setSwitchChecked go on to the click handler, which
                // recolours the track and notifies listener.
                if (!settingChecked) {
                    createClickListener().onClick(buttonView);
                }
            }
        });
    }
}
