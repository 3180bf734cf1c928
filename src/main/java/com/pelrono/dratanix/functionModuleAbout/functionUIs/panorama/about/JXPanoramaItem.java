/*
 * Text-only menu entry used for the panorama mode buttons. It keeps its own title, text size,
 * enabled flag and selected flag, and recolours itself from them: yellow when enabled and
 * selected, white when only enabled, gray when disabled. Its measured width is the width of the
 * title text.
 */
package com.pelrono.dratanix.functionModuleAbout.functionUIs.panorama.about;

import android.content.Context;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import androidx.annotation.NonNull;

import com.aochuan.dratanix.R;

public class JXPanoramaItem extends AppCompatTextView {
    public boolean enabled = true;
    public String title;
    public float titleSize;
    public boolean selected;

    public JXPanoramaItem(@NonNull Context context) {
        super(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMarginStart((int) (getResources().getDimension(R.dimen.textMenu_item_margin)));
        layoutParams.setMarginEnd((int) (getResources().getDimension(R.dimen.textMenu_item_margin)));
        this.setLayoutParams(layoutParams);
        // The text size comes from a dimension resource in pixels and is stored in titleSize,
        // which onMeasure reuses to measure the title.
        this.setTitleSize(getResources().getDimension(R.dimen.textMenu_item_textSize));
    }


    public boolean getEnable() {
        return enabled;
    }
    public String getTitle() {
        return title;
    }
    /**
     * Colour is decided by enabled first and by selected second, so an item that is selected but
     * disabled shows gray. The View's own enabled state is set last.
     */
    public void setEnable(boolean enable) {
        this.enabled = enable;

        if(enabled) {
            if(selected) {
                setTextColor(getResources().getColor(R.color.appThemeYellow));
            } else {
                setTextColor(getResources().getColor(R.color.white));
            }
        } else {
            setTextColor(getResources().getColor(R.color.gray));
        }

        this.setEnabled(enable);
    }
    @Override
    public void setSelected(boolean selected) {

        // While disabled, selection requests are ignored entirely, including the stored flag, so
        // the item keeps its earlier selected value for when it is enabled again.
        if(enabled) {
            this.selected = selected;
            if(selected) {
                setTextColor(getResources().getColor(R.color.appThemeYellow));
            } else {
                setTextColor(getResources().getColor(R.color.white));
            }
        }
    }

    public void setTitle(String title) {
        this.title = title;
        this.setFocusable(false);
        this.setText(title);
    }

    public void setTitleWithSelection(String title, Boolean selected) {

        // Unlike setSelected, this stores the flag even when the item is disabled, then picks the
        // colour from both flags.
        this.selected = selected;

        setTitle(title);

        if(enabled) {
            if(selected) {
                setTextColor(getResources().getColor(R.color.appThemeYellow));
            } else {
                setTextColor(getResources().getColor(R.color.white));
            }
        } else {
            setTextColor(getResources().getColor(R.color.gray));
        }

    }

    public void setTitleSize(float titleSize) {
        this.titleSize = titleSize;
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height stays at the size the parent's spec gives. Width is replaced by the title
        // measured at titleSize; for example, a title that measures 48 px yields an item 48 px
        // wide. With no title, the measurement from super stands.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int mmHeight = MeasureSpec.getSize(heightMeasureSpec);
        if (null != title) {
            Paint p = getPaint();
            p.setTextSize(titleSize);
            int mmWidth = (int) p.measureText(title);
            this.setMeasuredDimension(mmWidth, mmHeight);
            this.setGravity(Gravity.CENTER);
        }
    }
}
