/*
 * A two-line camera parameter button: onInit stacks a 12sp top label over a 10sp bottom label,
 * each taking half the height, and the state methods recolour both labels while recording the
 * selected or enabled flag. The labels exist only after onInit has run, so every setter and state
 * method depends on it. Colours reflect only the last call. Enable and deselect both paint white,
 * select paints the theme yellow and disable paints gray, whatever the other flag holds.
 */
package com.pelrono.dratanix.components.camera.manualParameter;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;

public class JXManualParameterButton extends JXBaseConstraintLayout {

    /**
     * Holds a caller-assigned parameter kind; nothing in this class reads it.
     */
    public int parameterType;
    /**
     * These flags only record the last select/deselect and enable/disable calls; they do not block
     * touches or later recolouring.
     */
    public boolean selected = false;
    public boolean enabled = true;

    // for subviews
    public TextView topLabel;
    public TextView bottomLabel;

    // methods
    public JXManualParameterButton(@NonNull Context context) {
        this(context, null);
    }

    public JXManualParameterButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void disable() {
        enabled = false;
        topLabel.setTextColor(getResources().getColor(R.color.gray));
        bottomLabel.setTextColor(getResources().getColor(R.color.gray));
    }

    /**
     * Paints white even when selected is true, so a selected button loses its yellow tint after
     * enable while the flag stays set.
     */
    public void enable() {
        enabled = true;
        topLabel.setTextColor(getResources().getColor(R.color.white));
        bottomLabel.setTextColor(getResources().getColor(R.color.white));
    }

    public void select() {
        selected = true;
        topLabel.setTextColor(getResources().getColor(R.color.appThemeYellow));
        bottomLabel.setTextColor(getResources().getColor(R.color.appThemeYellow));
    }

    public void deselect() {
        selected = false;
        topLabel.setTextColor(getResources().getColor(R.color.white));
        bottomLabel.setTextColor(getResources().getColor(R.color.white));
    }

    public void setBottomText(String text) {
        bottomLabel.setText(text);
    }

    public void setTopText(String text) {
        topLabel.setText(text);
    }

    @Override
    public void initScreenMetrics() {
        super.initScreenMetrics();
    }

    @Override
    public void onInit() {
        // top label
        TextView label1 = new TextView(getContext());

        label1.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
        label1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

        ConstraintLayout.LayoutParams e1 = new ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT
        );
        // Anchored to viewId's left, right and top with a 0.5 height percent, so this label fills
        // the upper half; label2 mirrors this on the bottom edge.
        e1.leftToLeft = viewId;
        e1.rightToRight = viewId;
        e1.topToTop = viewId;
        e1.matchConstraintPercentHeight = .5f;
        addView(label1, e1);

        // bottom label
        TextView label2 = new TextView(getContext());

        label2.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
        label2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);

        ConstraintLayout.LayoutParams e2 = new ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT
        );
        e2.leftToLeft = viewId;
        e2.rightToRight = viewId;
        e2.bottomToBottom = viewId;
        e2.matchConstraintPercentHeight = .5f;
        addView(label2, e2);

        topLabel = label1;
        bottomLabel = label2;

        // Starts in the deselected state, so both labels are white and selected is false before
        // any caller changes them.
        deselect();
    }
}
