/*
 * Builds a battery-level display in code: a right-aligned background container holding a phone
 * icon with an equipment icon stacked below it, and swaps each icon's drawable by percentage band.
 * initChildViews creates the children and stores them in the public fields that the level, hide,
 * tint and radius methods later read. The level, hide and radius methods check those fields for
 * null first, so they do nothing until the children exist. Sizes and margins multiply design units
 * by onDeviceUpdated, and setBackgroundRadius divides by it to go the other way.
 */
package com.pelrono.dratanix.components.cameraAbout.littleAbout.showElectricityView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;
import views.ViewHelper;

/**
 * 显示电量的视图
 */
public class JXShowElectricityView extends JXBaseConstraintLayout {
    /**
     * Assigned in initChildViews; before that call these are null, which the null checks in the
     * setters guard against.
     */
    public JXBaseConstraintLayout backgroundLayout;
    public ImageView phoneIcon;
    public ImageView equipmentIcon;
    public JXShowElectricityView(@NonNull Context context) {
        super(context);
    }

    public JXShowElectricityView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 预加载设置
     */
    @Override
    public void onPreInit() {
        super.onPreInit();
    }

    /**
     * 初始化子视图
     */
    @Override
    public void initChildViews() {
        // 背景：0.61
        JXBaseConstraintLayout backgroundLayout = new JXBaseConstraintLayout(getContext());
        // Both icons constrain against this id because they are added inside backgroundLayout, not
        // directly inside this view.
        int backgroundLayoutId = backgroundLayout.getId();
        this.backgroundLayout = backgroundLayout;
        // Width is MATCH_CONSTRAINT so that matchConstraintPercentWidth 0.61 takes effect: the
        // container spans 61% of this view's width and is pinned to the right edge with a 6-unit
        // right margin, while its height wraps the two icons.
        LayoutParams backgroundLayoutLayoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, LayoutParams.WRAP_CONTENT);
        backgroundLayoutLayoutParams.rightMargin = (int)(onDeviceUpdated * 6);
        backgroundLayoutLayoutParams.topMargin = (int)(onDeviceUpdated * 4);
        backgroundLayoutLayoutParams.bottomMargin = (int)(onDeviceUpdated * 4);
        // 约束到父布局
        backgroundLayoutLayoutParams.topToTop = this.parentId;
        backgroundLayoutLayoutParams.rightToRight = this.parentId;
        backgroundLayoutLayoutParams.bottomToBottom = this.parentId;
        backgroundLayoutLayoutParams.matchConstraintPercentWidth = 0.61f;
        this.addView(backgroundLayout, backgroundLayoutLayoutParams);

        // 手机图标
        ImageView phoneIcon = new ImageView(getContext());
        ViewHelper.generateId(phoneIcon);
        int phoneIconId = phoneIcon.getId();
        this.phoneIcon = phoneIcon;
        phoneIcon.setImageResource(R.drawable.jx_showelectricityview_phone);
        // The icon is 60% of the container's width with a fixed height of 35 units scaled by
        // onDeviceUpdated. The left and right constraints on the container center it horizontally,
        // and the top constraint pins it to the container's top.
        LayoutParams phoneIconLayoutParams = new LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        phoneIconLayoutParams.height = (int)(onDeviceUpdated * 35);
        phoneIconLayoutParams.leftToLeft = backgroundLayoutId;
        phoneIconLayoutParams.topToTop = backgroundLayoutId;
        phoneIconLayoutParams.rightToRight = backgroundLayoutId;

        phoneIconLayoutParams.matchConstraintPercentWidth = 0.6f;
        backgroundLayout.addView(phoneIcon, phoneIconLayoutParams);

        // 设备图标
        ImageView equipmentIcon = new ImageView(getContext());
        ViewHelper.generateId(equipmentIcon);
        this.equipmentIcon = equipmentIcon;
        // The icon is added with default params first; the constraint params built below replace
        // them through setLayoutParams at the end.
        backgroundLayout.addView(equipmentIcon);
        equipmentIcon.setImageResource(R.drawable.jx_showelectricityview_equipment);
        LayoutParams equipmentIconLayoutParams = new LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        equipmentIconLayoutParams.height = (int)(onDeviceUpdated * 35);
        // 紧贴手机图标
        equipmentIconLayoutParams.topToBottom = phoneIconId;
        equipmentIconLayoutParams.leftToLeft = backgroundLayoutId;
        equipmentIconLayoutParams.rightToRight = backgroundLayoutId;
        equipmentIconLayoutParams.matchConstraintPercentWidth = 0.6f;
        equipmentIcon.setLayoutParams(equipmentIconLayoutParams);

    }

    /**
     * 为视图设置颜色
     * @param color 图标着色颜色
     * @param phoneColorFlag 未使用
     */
    public void applyIconTint(int color, int phoneColorFlag) {
        // Both icons receive the same tint. Unlike the other setters this reads the fields without
        // a null check, so it belongs after initChildViews.
        ViewHelper.setTint(this.phoneIcon, color);
        ViewHelper.setTint(this.equipmentIcon, color);
    }

    /**
     * 隐藏设备图标
     */
    public void hideEquipmentIcon() {
        if (this.equipmentIcon != null) {
            // Comparing before setting makes a repeated call leave visibility untouched;
            // setEquipmentLevel is what makes the icon visible again.
            if (this.equipmentIcon.getVisibility() != GONE) {
                this.equipmentIcon.setVisibility(GONE);
            }
        }
    }

    /**
     * 设置设备电量视图
     * @param device 电量
     */
    public void setEquipmentLevel(int device) {
        if (this.equipmentIcon != null) {
            // Any level call re-shows the icon and undoes hideEquipmentIcon, even when the value
            // falls outside 0–100 and no drawable changes.
            if (this.equipmentIcon.getVisibility() != VISIBLE) {
                this.equipmentIcon.setVisibility(VISIBLE);
            }

            // The bands are 0–5 for the base drawable, 6–25 for _1, 26–50 for _2, 51–75 for _3 and
            // 76–100 for _4; for example, 30 fails the first two tests and selects _2. A negative
            // value or one above 100 matches no branch and keeps the current image.
            if (device >= 0 && device <= 5) {
                this.equipmentIcon.setImageResource(R.drawable.jx_showelectricityview_equipment);
            }
            else if (device > 5 && device <= 25) {
                this.equipmentIcon.setImageResource(R.drawable.jx_showelectricityview_equipment_1);
            }
            else if (device > 25 && device <= 50) {
                this.equipmentIcon.setImageResource(R.drawable.jx_showelectricityview_equipment_2);
            }
            else if (device > 50 && device <= 75) {
                this.equipmentIcon.setImageResource(R.drawable.jx_showelectricityview_equipment_3);
            }
            else if (device > 75 && device <= 100) {
                this.equipmentIcon.setImageResource(R.drawable.jx_showelectricityview_equipment_4);
            }
        }
    }

    /**
     * 设置手机电量视图
     * @param phone 电量
     */
    public void setPhoneLevel(int phone) {
        if (this.phoneIcon != null) {
            // Uses the same bands as setEquipmentLevel, but the phone icon's visibility is never
            // changed here, and out-of-range values leave the drawable as it is.
            if (phone >= 0 && phone <= 5) {
                this.phoneIcon.setImageResource(R.drawable.jx_showelectricityview_phone);
            }
            else if (phone > 5 && phone <= 25) {
                this.phoneIcon.setImageResource(R.drawable.jx_showelectricityview_phone_1);
            }
            else if (phone > 25 && phone <= 50) {
                this.phoneIcon.setImageResource(R.drawable.jx_showelectricityview_phone_2);
            }
            else if (phone > 50 && phone <= 75) {
                this.phoneIcon.setImageResource(R.drawable.jx_showelectricityview_phone_3);
            }
            else if (phone > 75 && phone <= 100) {
                this.phoneIcon.setImageResource(R.drawable.jx_showelectricityview_phone_4);
            }
        }
    }



    /**
     * 设置视图圆角
     * @param px 圆角
     */
    public void setBackgroundRadius(int px) {
        if (this.backgroundLayout != null) {
            // px is divided by onDeviceUpdated to turn pixels back into the design units that the
            // rest of the view multiplies by. With onDeviceUpdated at 3, px 24 gives 8, and the
            // int cast drops any fraction.
            this.backgroundLayout.setDialogBackgroundStyle((int)(px / onDeviceUpdated));
        }
    }
}
