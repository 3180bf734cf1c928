/*
 * A text tab for the panorama menu that colours itself by state: appThemeYellow when selected,
 * white when not, gray when disabled. setEnable, setSelected and updateState each reapply that
 * colour rule, and onMeasure sizes the width to the title text.
 */
package com.pelrono.dratanix.components.camera.panorama;

import android.content.Context;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import com.aochuan.dratanix.R;

public class JXPanoramaItem extends AppCompatTextView {
    public String title;
    public boolean selected;
    public float titleSize;
    public boolean enabled = true;

    public JXPanoramaItem(@NonNull Context context) {
        super(context);
        // LinearLayout params carrying horizontal margins from a dimension resource. A parent that
        // sets its own params replaces them.
        ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMarginStart((int) getResources().getDimension(R.dimen.textMenu_item_margin));
        params.setMarginEnd((int) getResources().getDimension(R.dimen.textMenu_item_margin));
        setLayoutParams(params);

        float _titleSize = getResources().getDimension(R.dimen.textMenu_item_textSize);
        setTitleSize(_titleSize);
    }

    public boolean getEnable() {
        return enabled;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Unlike setSelected, this records selected even while disabled, so the stored state is kept
     * for later. selected is unboxed, so passing null throws.
     */
    public void updateState(String title, Boolean selected) {
        this.selected = selected;
        setTitle(title);
        if (enabled) {
            if (selected) {
                setTextColor(getResources().getColor(R.color.appThemeYellow));
            } else {
                setTextColor(getResources().getColor(R.color.white));
            }
        } else {
            setTextColor(getResources().getColor(R.color.gray));
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Keeps the height from the parent's spec whatever its mode, so an exact 120 px stays 120.
        // With a title, the width becomes the measured width of the title at titleSize, so 42.7 px
        // truncates to 42. With a null title, super's size stands.
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (title != null) {
            Paint textPaint = getPaint();
            textPaint.setTextSize(titleSize);
            float width = textPaint.measureText(title);
            setMeasuredDimension((int) width, height);
            setGravity(Gravity.CENTER);
        }
    }

    /**
     * Updates the field and the colour, then the View's own enabled flag through super.setEnabled.
     */
    public void setEnable(boolean enable) {
        enabled = enable;
        if (enabled) {
            if (selected) {
                setTextColor(getResources().getColor(R.color.appThemeYellow));
            } else {
                setTextColor(getResources().getColor(R.color.white));
            }
        } else {
            setTextColor(getResources().getColor(R.color.gray));
        }
        super.setEnabled(enable);
    }

    @Override
    public void setSelected(boolean selected) {
        if (enabled) {
            this.selected = selected;
            if (selected) {
                setTextColor(getResources().getColor(R.color.appThemeYellow));
            } else {
                setTextColor(getResources().getColor(R.color.white));
            }
        }
    }

    public void setTitle(String title) {
        this.title = title;
        setFocusable(false);//阻止文本可编辑性
        setText(title);
    }

    public void setTitleSize(float titleSize) {
        this.titleSize = titleSize;
        setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
    }
}
