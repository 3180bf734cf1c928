/*
 * Shows battery levels for the phone and a second device as two stacked icons on a rounded,
 * half-transparent black panel. onInit builds the panel, a centred inner container, the phone icon
 * at the container's top and the device icon below it. The level setters swap each icon's drawable
 * by bucket. updateOrientation turns both icons by the same rotation, and hideEquipmentIcon
 * removes the device icon until setEquipmentLevel makes it visible again.
 */
package com.pelrono.dratanix.components.other;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;

import app.util.ViewRotationUtils;

public class JXShowElectricityView extends JXBaseConstraintLayout {

    public ConstraintLayout container;

    public ImageView phoneIcon; // 手机电量
    public ImageView equipmentIcon; // 手柄电量

    public JXShowElectricityView(@NonNull Context context) {
        super(context);
    }

    public JXShowElectricityView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onInit() {
        GradientDrawable drawable = new GradientDrawable();
        // The corner radius scales with density, e.g. 40 px at density 2. Alpha 125 of 255 leaves
        // the black fill about half transparent.
        drawable.setCornerRadius(20 * density);
        drawable.setColor(getResources().getColor(R.color.black));
        drawable.mutate().setAlpha(125);
        setBackground(drawable);
        ConstraintLayout container = new ConstraintLayout(getContext());
        ViewRotationUtils.ensureViewId(container);
        int id = container.getId();
        this.container = container;
        // Width is 90 percent of this layout and height wraps the two icons. Constraining all four
        // sides to viewId centres the container.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_CONSTRAINT, LayoutParams.WRAP_CONTENT);
        layoutParams.leftToLeft = layoutParams.topToTop = layoutParams.rightToRight = layoutParams.bottomToBottom = viewId;
        layoutParams.matchConstraintPercentWidth = 0.9f;
        addView(container, layoutParams);
        // add phone icon
        ImageView phoneIcon = new ImageView(getContext());
        ViewRotationUtils.ensureViewId(phoneIcon);
        int phoneIconId = phoneIcon.getId();
        this.phoneIcon = phoneIcon;
        phoneIcon.setImageResource(R.drawable.jx_showelectricityview_phone);
        LayoutParams phoneIconParams = new LayoutParams(LayoutParams.MATCH_CONSTRAINT, LayoutParams.MATCH_CONSTRAINT);
        // Height is fixed at 35 density-scaled units, e.g. 105 px at density 3, while width stays
        // MATCH_CONSTRAINT at 60 percent of the container.
        phoneIconParams.height = (int) (35 * density);
        phoneIconParams.leftToLeft = id;
        phoneIconParams.topToTop = id;
        phoneIconParams.rightToRight = id;
        phoneIconParams.matchConstraintPercentWidth = .6f;
        container.addView(phoneIcon, phoneIconParams);
        // add equipment icon
        ImageView equipmentIcon = new ImageView(getContext());
        ViewRotationUtils.ensureViewId(equipmentIcon);
        // The device icon is added first and only gets its constraint params afterwards, through
        // setLayoutParams.
        container.addView(equipmentIcon);
        this.equipmentIcon = equipmentIcon;
        equipmentIcon.setImageResource(R.drawable.jx_showelectricityview_equipment);
        LayoutParams equipmentIconParams = new LayoutParams(LayoutParams.MATCH_CONSTRAINT, LayoutParams.MATCH_CONSTRAINT);
        equipmentIconParams.height = (int) (35 * density);
        // Placed directly below the phone icon, which is why phoneIconId is captured before the
        // phone icon is added.
        equipmentIconParams.topToBottom = phoneIconId;
        equipmentIconParams.leftToLeft = id;
        equipmentIconParams.rightToRight = id;
        equipmentIconParams.matchConstraintPercentWidth = .6f;
        equipmentIcon.setLayoutParams(equipmentIconParams);
    }

    /**
     * degree is unused. Both icons must already exist, so this relies on onInit having run.
     */
    public void updateOrientation(int rotation, int degree) {
        ViewRotationUtils.animateRotation(phoneIcon, rotation);
        ViewRotationUtils.animateRotation(equipmentIcon, rotation);
    }

    public void hideEquipmentIcon() {
        if (equipmentIcon != null) {
            // GONE frees the icon's space, so the container's wrapped height shrinks to the phone
            // icon alone.
            if (equipmentIcon.getVisibility() != View.GONE) equipmentIcon.setVisibility(GONE);
        }
    }

    /**
     * Buckets: 0 to 5 shows the base drawable, 6 to 25 the _1 variant, 26 to 50 _2, 51 to 75 _3
     * and 76 to 100 _4; e.g. 30 selects _2. A level outside 0 to 100 keeps the current image but
     * still makes the icon visible.
     */
    public void setEquipmentLevel(int level) {
        if (equipmentIcon != null) {
            if (equipmentIcon.getVisibility() != View.VISIBLE) equipmentIcon.setVisibility(View.VISIBLE);
            if (level >= 0 && level <= 5) {
                equipmentIcon.setImageResource(R.drawable.jx_showelectricityview_equipment);
            } else if (level > 5 && level <= 25) {
                equipmentIcon.setImageResource(R.drawable.jx_showelectricityview_equipment_1);
            } else if (level > 25 && level <= 50) {
                equipmentIcon.setImageResource(R.drawable.jx_showelectricityview_equipment_2);
            } else if (level > 50 && level <= 75) {
                equipmentIcon.setImageResource(R.drawable.jx_showelectricityview_equipment_3);
            } else if (level > 75 && level <= 100) {
                equipmentIcon.setImageResource(R.drawable.jx_showelectricityview_equipment_4);
            }
        }
    }

    /**
     * Uses the same buckets as setEquipmentLevel, e.g. 80 selects the _4 phone drawable, but
     * visibility is never changed here.
     */
    public void setPhoneLevel(int level) {
        if (phoneIcon != null) {
            if (level >= 0 && level <= 5) {
                phoneIcon.setImageResource(R.drawable.jx_showelectricityview_phone);
            } else if (level > 5 && level <= 25) {
                phoneIcon.setImageResource(R.drawable.jx_showelectricityview_phone_1);
            } else if (level > 25 && level <= 50) {
                phoneIcon.setImageResource(R.drawable.jx_showelectricityview_phone_2);
            } else if (level > 50 && level <= 75) {
                phoneIcon.setImageResource(R.drawable.jx_showelectricityview_phone_3);
            } else if (level > 75 && level <= 100) {
                phoneIcon.setImageResource(R.drawable.jx_showelectricityview_phone_4);
            }
        }
    }

    @Override
    public void initScreenMetrics() {
        super.initScreenMetrics();
    }
}
