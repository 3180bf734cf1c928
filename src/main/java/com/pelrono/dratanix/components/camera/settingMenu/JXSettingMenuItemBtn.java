/*
 * Shows a two-state menu button made of a square icon over a text label, switching text, colour
 * and icon between an off look and an on look. setContent supplies both looks and puts the button
 * in the off state, and select, deselect or applySelection then switch between them. The configure
 * type and subtype are stored only so that callers can identify the button.
 */
package com.pelrono.dratanix.components.camera.settingMenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;

import app.util.ViewRotationUtils;

public class JXSettingMenuItemBtn extends JXBaseConstraintLayout {
    public ImageView iconView;
    public TextView labelView;

    /**
     * Stored only for callers, through setConfigure and the getters; the view itself does not read
     * these values.
     */
    public int configureType;
    public int configureSubType;

    public String offText = "";
    public String onText = "";

    public int offIconRes;
    public int onIconRes;

    /**
     * Tracks which look is shown; select and deselect return early when it already matches, so
     * repeated calls do not reapply resources.
     */
    public boolean selecting = false;

    public JXSettingMenuItemBtn(@NonNull Context context) {
        super(context);
    }

    public JXSettingMenuItemBtn(@NonNull Context context, @Nullable AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public void applySelection(boolean selected) {
        if (selected) {
            select();
            return;
        }
        deselect();
    }

    /**
     * Needs onInit to have created iconView and labelView.
     */
    public void deselect() {
        if (!this.selecting) {
            return;
        }

        this.selecting = false;
        labelView.setText(offText);
        labelView.setTextColor(getResources().getColor(R.color.white));
        iconView.setImageResource(offIconRes);
    }

    public void select() {
        if (this.selecting) {
            return;
        }

        this.selecting = true;
        labelView.setText(onText);
        labelView.setTextColor(getResources().getColor(R.color.appThemeYellow));
        iconView.setImageResource(onIconRes);
    }

    public void setConfigure(int configureType, int configureSubType) {
        this.configureType = configureType;
        this.configureSubType = configureSubType;
    }

    /**
     * When offText is null or offIconRes is negative, the values are stored but the display is
     * left unchanged.
     */
    public void setContent(String offText, String onText, int offIconRes, int onIconRes) {
        this.offText = offText;
        this.onText = onText;
        this.offIconRes = offIconRes;
        this.onIconRes = onIconRes;

        if (offText == null || offIconRes < 0) {
            return;
        }

        // Sets selecting to true so that deselect's guard passes and the off look is drawn even if
        // the button was already off.
        selecting = true;
        deselect();
    }

    public int getConfigureSubType() {
        return this.configureSubType;
    }

    public int getConfigureType() {
        return this.configureType;
    }

    public boolean getIsSelecting() {
        return this.selecting;
    }

    @Override
    public void initScreenMetrics() {
        super.initScreenMetrics();
    }

    @Override
    public void onInit() {
        final ImageView imageView = new ImageView(getContext());
        iconView = imageView;
        ViewRotationUtils.ensureViewId(imageView);
        final int imageViewId = imageView.getId();
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        final ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        layoutParams.leftToLeft = viewId;
        layoutParams.rightToRight = viewId;
        layoutParams.topToTop = viewId;
        // The icon is 45% of this view's height and square because of the 1:1 ratio, centred
        // horizontally at the top.
        layoutParams.matchConstraintPercentHeight = 0.45f;
        layoutParams.dimensionRatio = "1:1";
        addView(imageView, layoutParams);

        final TextView textView = new TextView(getContext());
        textView.setTextColor(getResources().getColor(R.color.white));
        textView.setTextSize(11.0f);
        textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        labelView = textView;
        final ConstraintLayout.LayoutParams labelParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        labelParams.leftToLeft = viewId;
        labelParams.rightToRight = viewId;
        // The label sits in the space between the icon's bottom and this view's bottom, centred
        // horizontally.
        labelParams.topToBottom = imageViewId;
        labelParams.bottomToBottom = viewId;
        addView(textView, labelParams);
    }
}
