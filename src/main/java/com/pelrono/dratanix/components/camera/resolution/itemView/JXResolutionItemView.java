/*
 * Shows one resolution option as a text label whose colour reflects its entry's state, sized so
 * that its width fits the title text exactly. setModel stores the entry, sets its label as the
 * title and picks the colour, and onMeasure uses the stored title and size to set the measured
 * width.
 */
package com.pelrono.dratanix.components.camera.resolution.itemView;

import android.content.Context;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import androidx.annotation.NonNull;

import app.config3.ConfigEntry;

import com.aochuan.dratanix.R;

public class JXResolutionItemView extends AppCompatTextView {
    public String title;
    public float titleSize;

    public ConfigEntry model;

    public ConfigEntry getModel() {
        return this.model;
    }

    /**
     * The model must be non-null. The colour is grey when the entry is not visible, theme yellow
     * when it is visible and enabled, and white when it is visible but not enabled.
     */
    public void setModel(ConfigEntry model) {
        this.model = model;
        setTitle(model.label);
        if (model.visible) {
            if (model.enabled) {
                setTextColor(getResources().getColor(R.color.appThemeYellow));
                return;
            }
            setTextColor(getResources().getColor(R.color.white));
            return;
        }
        setTextColor(getResources().getColor(R.color.gray));
    }

    public JXResolutionItemView(@NonNull Context context) {
        super(context);
        // Uses LinearLayout parameters, so the item expects a LinearLayout parent; the same margin
        // is added on both sides.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMarginStart((int)getResources().getDimension(R.dimen.textMenu_item_margin));
        layoutParams.setMarginEnd((int)getResources().getDimension(R.dimen.textMenu_item_margin));
        setLayoutParams(layoutParams);
        setFocusable(false);
        // getDimension returns pixels, which is why setTitleSize applies the size with
        // COMPLEX_UNIT_PX.
        setTitleSize(getResources().getDimension(R.dimen.textMenu_item_textSize));
    }

    /**
     * With a title, width becomes the title's text width at titleSize and height the offered
     * height, centred by Gravity.CENTER. Without a title, the default measurement stays.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (title != null) {
            Paint paint = getPaint();
            paint.setTextSize(titleSize);
            setMeasuredDimension((int)paint.measureText(title), height);
            setGravity(Gravity.CENTER);
        }
    }

    public void setTitle(String title) {
        this.title = title;
        setText(title);
    }

    /**
     * Stores the size for onMeasure as well as applying it, so that the measured width matches the
     * drawn text.
     */
    public void setTitleSize(float titleSize) {
        this.titleSize = titleSize;
        setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
    }
}
