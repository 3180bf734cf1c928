/*
 * A menu button with a square icon above a label that switches between a normal look and a
 * selected look. setItemContent stores both looks and forces the normal one, while select and
 * deselect change the views only when the state actually changes. The type and subtype pair is
 * only stored and returned for callers. initViews must run before setItemContent, select or
 * deselect, because they use iconView and label.
 */
package com.pelrono.dratanix.components.cameraAbout.menuAbout.settingMenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;

import views.ViewHelper;

public class JXSettingMenuItemBtn extends JXBaseConstraintLayout {
    public ImageView iconView;
    public TextView label;
    public String normalText = "";
    public String selectedText = "";
    public boolean selecting = false;
    public int normalIconRes;
    public int selectedIconRes;
    public int configureType;
    public int configureSubType;

    public JXSettingMenuItemBtn(@NonNull Context context) {
        super(context);
    }

    public JXSettingMenuItemBtn(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void updateLayoutSize() {
        super.updateLayoutSize();

    }

    @Override
    public void initViews() {
        iconView = new ImageView(getContext());
        ViewHelper.prepare(iconView);
        int iconViewId = iconView.getId();
        iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The icon is square, 45% of this view's height, fixed to the top and centered
        // horizontally.
        ConstraintLayout.LayoutParams lyParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        lyParams.leftToLeft = parentId;
        lyParams.rightToRight = parentId;
        lyParams.topToTop = parentId;
        lyParams.matchConstraintPercentHeight = 0.45f;
        lyParams.dimensionRatio = "1:1";
        addView(iconView, lyParams);

        label = new TextView(getContext());
        label.setTextColor(getResources().getColor(R.color.white));
        // This single-argument setTextSize takes the size in sp.
        label.setTextSize(11);
        label.setTextAlignment(TEXT_ALIGNMENT_CENTER);
        // The label takes the remaining 55% of the height below the icon, and its width wraps its
        // text.
        ConstraintLayout.LayoutParams lyParams1 = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        lyParams1.matchConstraintPercentHeight = 0.55f;
        lyParams1.leftToLeft = parentId;
        lyParams1.rightToRight = parentId;
        lyParams1.topToBottom = iconViewId;
        lyParams1.bottomToBottom = parentId;
        addView(label, lyParams1);
    }

    public int getConfigureSubType() { return configureSubType; }

    public int getConfigureType() { return configureType; }

    public boolean getIsSelecting() { return selecting; }

    public void setSelecting(boolean selecting) {
        if (selecting) select();
        else deselect();
    }

    public void deselect() {
        // The early return makes repeated calls do nothing; select does the same below.
        if (!selecting) return;
        selecting = false;
        label.setText(normalText);
        label.setTextColor(getResources().getColor(R.color.white));
        iconView.setImageResource(normalIconRes);
    }

    public void select() {
        if (selecting) return;
        selecting = true;
        label.setText(selectedText);
        label.setTextColor(getResources().getColor(R.color.appThemeYellow));
        iconView.setImageResource(selectedIconRes);
    }

    public void setConfigure(int type, int subType) {
        this.configureType = type;
        this.configureSubType = subType;
    }

    public void setItemContent(String normalText, String selectedText, int normalIconRes, int selectedIconRes) {
        this.normalText = normalText;
        this.selectedText = selectedText;
        this.normalIconRes = normalIconRes;
        this.selectedIconRes = selectedIconRes;
        // Forcing selecting to true first stops deselect from returning early, so the normal text,
        // white color and normal icon are drawn. If normalText is null or normalIconRes is
        // negative, the values are stored but the views and selecting are left unchanged.
        if (normalText != null && this.normalIconRes >= 0) {
            selecting = true;
            deselect();
        }
    }
}
