/*
 * A setting row with a label on the left and a switch on the right whose track is redrawn on every
 * toggle. initViews installs a rounded white track with a yellow stroke and a checked-change
 * listener. That listener swaps to a yellow fill with a white stroke when checked, or back to
 * white with yellow when not, then forwards the change to OnCheckedListener. setChecked changes
 * the switch only when the state differs, so the listener fires only on real changes, whether from
 * a tap or from code.
 */
package com.pelrono.dratanix.components.cameraAbout.menuAbout.settingMenu;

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

import views.ViewHelper;

public class JXSettingMenuItemSwitch extends JXBaseConstraintLayout {
    public static final String TAG = "JXSettingMenuItemSwitch";

    public int configureType;
    public Switch switchBtn;
    public TextView labelView;
    public OnCheckedListener listener;

    public JXSettingMenuItemSwitch(@NonNull Context context) {
        super(context);
    }

    public JXSettingMenuItemSwitch(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public int getConfigureType() { return configureType; }

    public Switch getSwitchBtn() { return switchBtn; }

    @Override
    public void updateLayoutSize() {
        super.updateLayoutSize();
    }

    @Override
    public void initViews() {
        switchBtn = new Switch(getContext());
        ViewHelper.prepare(switchBtn);
        int switchBtnId = switchBtn.getId();
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(getResources().getColor(R.color.white));
        // The corner radius is 40 px and the stroke is 2 px, the same values the checked-change
        // listener uses.
        shape.setCornerRadius(40);
        shape.setStroke(2, getResources().getColor(R.color.appThemeYellow));
        switchBtn.setTrackDrawable(shape);

        switchBtn.setThumbResource(R.drawable.switch_thumb);
        ConstraintLayout.LayoutParams lyParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        lyParams.topToTop = parentId;
        lyParams.bottomToBottom = parentId;
        lyParams.rightToRight = parentId;
        // The switch takes 25% of the width and the full height, 10 dp in from the right edge.
        lyParams.matchConstraintPercentWidth = 0.25f;
        lyParams.matchConstraintPercentHeight = 1;
        lyParams.rightMargin = (int) (10 * density);
        addView(switchBtn, lyParams);
        switchBtn.setOnCheckedChangeListener(createCheckedListener());

        labelView = new TextView(getContext());
        labelView.setGravity(Gravity.CENTER_VERTICAL);
        labelView.setTextColor(getResources().getColor(R.color.white));
        ConstraintLayout.LayoutParams lyParams1 = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        lyParams1.topToTop = parentId;
        lyParams1.bottomToBottom = parentId;
        lyParams1.leftToLeft = parentId;
        // The label fills the space from 10 dp in on the left up to the switch.
        lyParams1.rightToLeft = switchBtnId;
        lyParams1.leftMargin = (int) (10 * density);
        addView(labelView, lyParams1);
    }

    public final CompoundButton.OnCheckedChangeListener createCheckedListener() {
        return new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A new drawable is built on each change rather than changing the current track.
                GradientDrawable shape = new GradientDrawable();
                if (isChecked) {
                    shape.setColor(getResources().getColor(R.color.appThemeYellow));
                    shape.setStroke(2, getResources().getColor(R.color.white));
                }
                else {
                    shape.setColor(getResources().getColor(R.color.white));
                    shape.setStroke(2, getResources().getColor(R.color.appThemeYellow));
                }
                shape.setCornerRadius(40);
                switchBtn.setTrackDrawable(shape);

                // Runs for both user taps and programmatic setChecked calls once the track has
                // been redrawn.
                if (listener != null) listener.onToggle(buttonView, isChecked);
            }
        };
    }

    public void setConfigureType(int type) {
        configureType = type;

        // The type is also stored as the switch's tag, so the CompoundButton passed to onToggle
        // can be traced back to its setting.
        switchBtn.setTag(type);
    }

    public void setListener(OnCheckedListener listener) {
        this.listener = listener;
    }

    public void setChecked(boolean checked) {
        // When the state differs, setChecked triggers onCheckedChanged, which redraws the track
        // and notifies the listener.
        if (switchBtn.isChecked() == checked) return;
        switchBtn.setChecked(checked);
    }

    public void setLabel(String text) {
        labelView.setText(text);
    }

    public void setLabelStyle(String text, int textColor) {
        labelView.setText(text);
        labelView.setTextColor(textColor);
        // Only setLabelStyle sets the size, 15 sp; setLabel changes the text and leaves the color
        // and size as they are.
        labelView.setTextSize(15);
    }

    public interface OnCheckedListener {
        void onToggle(CompoundButton buttonView, boolean isChecked);
    }
}
