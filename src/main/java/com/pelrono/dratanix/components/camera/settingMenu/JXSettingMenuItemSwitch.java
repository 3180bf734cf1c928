/*
 * Shows a labelled switch row that restyles the switch track whenever it is toggled and forwards
 * the change to a ToggleListener. onInit builds the switch on the right and the label filling the
 * space to its left, then installs the checked listener. That listener draws a new rounded track,
 * yellow when on and white when off, and then calls the row's listener if one is set.
 */
package com.pelrono.dratanix.components.camera.settingMenu;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;

import app.util.ViewRotationUtils;

public class JXSettingMenuItemSwitch extends JXBaseConstraintLayout {
    public static final String TAG = JXSettingMenuItemSwitch.class.getSimpleName();

    public interface ToggleListener {
        void onToggle(CompoundButton buttonView, boolean isChecked);
    }

    public TextView labelView;
    public Switch switchBtn;
    public ToggleListener listener;
    /**
     * Stored as the switch's tag, so code that only has the CompoundButton from onToggle can still
     * find which setting it belongs to.
     */
    public int configureType;

    public JXSettingMenuItemSwitch(@NonNull Context context) {
        super(context);
    }

    public JXSettingMenuItemSwitch(@NonNull Context context, @Nullable AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * Each change builds a fresh track drawable: checked gives a yellow fill with a white stroke,
     * and unchecked gives a white fill with a yellow stroke. The radius is 40 px and the stroke 2
     * px.
     */
    public final CompoundButton.OnCheckedChangeListener createCheckedListener() {
        return new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                GradientDrawable gradientDrawable = new GradientDrawable();
                if (isChecked) {
                    gradientDrawable.setColor(getResources().getColor(R.color.appThemeYellow));
                    gradientDrawable.setStroke(2, getResources().getColor(R.color.white));
                } else {
                    gradientDrawable.setColor(getResources().getColor(R.color.white));
                    gradientDrawable.setStroke(2, getResources().getColor(R.color.appThemeYellow));
                }

                gradientDrawable.setCornerRadius(40);
                getSwitch(JXSettingMenuItemSwitch.this).setTrackDrawable(gradientDrawable);

                // Read at the time of each change, so a listener set after onInit still receives
                // toggles.
                ToggleListener listener = getListener(JXSettingMenuItemSwitch.this);
                if (listener!=null) {
                    listener.onToggle(buttonView, isChecked);
                    return;
                }
            }
        };
    }

    public void setConfigureType(int configureType) {
        this.configureType = configureType;
        this.switchBtn.setTag(this.configureType);
    }

    public void setListener(ToggleListener listener) {
        this.listener = listener;
    }

    /**
     * Skips the call when the state already matches; otherwise setChecked fires the checked
     * listener, which restyles the track and notifies the ToggleListener.
     */
    public void setChecked(boolean isChecked) {
        if (this.switchBtn.isChecked() == isChecked) {
            return;
        }
        this.switchBtn.setChecked(isChecked);
    }

    public void setTitle(String title) {
        this.labelView.setText(title);
    }

    public void setTitleAndColor(String title, int color) {
        labelView.setText(title);
        labelView.setTextColor(color);
        // setTextSize(float) uses scaled pixels, so this is 15 sp and overrides the default size.
        labelView.setTextSize(15);
    }

    public int getConfigureType() {
        return this.configureType;
    }

    public Switch getSwitchBtn() {
        return this.switchBtn;
    }

    @Override
    public void initScreenMetrics() {
        super.initScreenMetrics();
    }

    @Override
    public void onInit() {
        Switch switchItem = new Switch(getContext());
        ViewRotationUtils.ensureViewId(switchItem);
        this.switchBtn = switchItem;
        // This local viewId is the switch's id and hides the field of the same name; this.viewId
        // below still refers to the row.
        int viewId = switchItem.getId();
        // The initial track matches the unchecked style from createCheckedListener, because the
        // switch starts unchecked and setting the listener does not fire it.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(getResources().getColor(R.color.white));
        drawable.setCornerRadius(40);
        drawable.setStroke(2, getResources().getColor(R.color.appThemeYellow));
        switchItem.setTrackDrawable(drawable);
        switchItem.setThumbResource(R.drawable.switch_thumb);
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        layoutParams.topToTop = this.viewId;
        layoutParams.bottomToBottom = this.viewId;
        layoutParams.rightToRight = this.viewId;
        // The switch takes 25% of the row's width at full height, with a right margin of 10 dp.
        layoutParams.matchConstraintPercentWidth = 0.25f;
        layoutParams.matchConstraintPercentHeight = 1.0f;
        layoutParams.rightMargin = (int) (this.density * 10.0f);
        addView(switchItem, layoutParams);
        // The listener is installed only after the switch has been added and its starting style
        // set.
        this.switchBtn.setOnCheckedChangeListener(this.createCheckedListener());
        TextView labelView = new TextView(getContext());
        this.labelView = labelView;
        labelView.setGravity(Gravity.CENTER_VERTICAL);
        labelView.setTextColor(getResources().getColor(R.color.white));
        ConstraintLayout.LayoutParams labelParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        labelParams.topToTop = this.viewId;
        labelParams.bottomToBottom = this.viewId;
        labelParams.leftToLeft = this.viewId;
        // The label's right edge is tied to the switch, so it fills the width between the row's
        // left edge, less a 10 dp margin, and the switch.
        labelParams.rightToLeft = viewId;
        labelParams.leftMargin = (int) (this.density * 10.0f);
        addView(labelView, labelParams);
    }

    /**
     * Static helpers that the anonymous listener in createCheckedListener uses to reach the row's
     * fields.
     */
    public static ToggleListener getListener(JXSettingMenuItemSwitch jxSettingMenuItemSwitch) {
        return jxSettingMenuItemSwitch.listener;
    }

    public static Switch getSwitch(JXSettingMenuItemSwitch jxSettingMenuItemSwitch) {
        return jxSettingMenuItemSwitch.switchBtn;
    }
}
