/*
 * Shows one text menu entry as a text view whose colour follows its model. A selected model's
 * title is theme yellow, an unselected one is white, and the whole entry is gray while disabled.
 * Width is the measured title width, and selecting the view writes the flag back to the model so
 * flag and colour stay in step.
 */
package com.pelrono.dratanix.components.publicAbout.textMenuSliderView;

import android.content.Context;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import androidx.annotation.NonNull;

import com.aochuan.dratanix.R;

import menu.RepositoryProvider;

public class JXTextMenuRecyclerItem extends AppCompatTextView {
    // 视图Id
    public int viewId;

    public String title;

    /**
     * Text size in pixels, used both for the rendered text and for measuring the width in
     * onMeasure.
     */
    public float titleSize;

    // 点击以及选中状态
    public boolean enable = true;
    public RepositoryProvider model;
    public JXTextMenuRecyclerItem(@NonNull Context context) {
        super(context);
        viewId = this.getId();
        if (viewId == View.NO_ID) {
            setId(View.generateViewId());
            viewId = this.getId();
        }
        // These margins assume a LinearLayout parent; both sides use the same dimension, truncated
        // to whole pixels.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMarginStart((int)getResources().getDimension(R.dimen.textMenu_item_margin));
        lp.setMarginEnd((int)getResources().getDimension(R.dimen.textMenu_item_margin));
        setLayoutParams(lp);
        setTitleSize(getResources().getDimension(R.dimen.textMenu_item_textSize));
    }

    public boolean getEnable() {
        return this.enable;
    }

    public RepositoryProvider getModel() {
        return model;
    }

    public String getTitle() {
        return this.title;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The height is the size in the spec, whatever its mode. The width is replaced only once a
        // title is set; before that the default measurement stands.
        int mHeight = MeasureSpec.getSize(heightMeasureSpec);
        if (title != null) {
            TextPaint textPaint = getPaint();
            textPaint.setTextSize(titleSize);
            float mWidth = textPaint.measureText(title);
            setMeasuredDimension((int)mWidth, mHeight);
            setGravity(Gravity.CENTER);
        }
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
        if (enable) {
            // When enabled with no model yet, the colour is left as it was and setModel applies it
            // later.
            if (model != null) {
                if (model.selected == true) {
                    setTextColor(getResources().getColor(R.color.appThemeYellow));
                } else {
                    setTextColor(getResources().getColor(R.color.white));
                }
            }
        } else {
            setTextColor(getResources().getColor(R.color.gray));
        }
        setEnabled(enable);
    }

    public void setModel(RepositoryProvider value) {
        model = value;
        // The value must not be null, since its title is read at once; the colour is chosen from
        // the current enable flag.
        setTitle(model.title);
        if (enable) {
            if (model.selected == true) {
                setTextColor(getResources().getColor(R.color.appThemeYellow));
            } else {
                setTextColor(getResources().getColor(R.color.white));
            }
        } else {
            setTextColor(getResources().getColor(R.color.gray));
        }
    }

    @Override
    public void setSelected(boolean selected) {
        // Ignored while disabled or before a model is set, so a disabled entry keeps its gray and
        // its model's flag stays unchanged.
        if (enable && model!=null) {
                model.selected = selected;
                if (selected) {
                    setTextColor(getResources().getColor(R.color.appThemeYellow));
                } else {
                    setTextColor(getResources().getColor(R.color.white));
                }
        }
    }

    public void setTitle(String s) {
        title = s;
        this.setFocusable(false);
        this.setText(s);
    }
    public void setTitleSize(float size) {
        titleSize = size;
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
