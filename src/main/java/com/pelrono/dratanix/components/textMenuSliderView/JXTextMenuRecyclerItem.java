/*
 * Renders one text-menu entry as a text view bound to a MenuItem2, sized in pixels from the menu
 * text-size dimension. The enable flag and the model's selected field together choose the colour:
 * theme yellow when enabled and selected, white when enabled and not selected, gray when disabled.
 * onMeasure replaces the width with the title's text width at titleSize, so the view is exactly as
 * wide as its text.
 */
package com.pelrono.dratanix.components.textMenuSliderView;

import android.content.Context;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import androidx.annotation.NonNull;

import com.aochuan.dratanix.R;

import app.ui.textmenu.MenuItem2;

public class JXTextMenuRecyclerItem extends AppCompatTextView {
    public String title;
    public float titleSize;
    public boolean enable = true;
    public int viewId;
    public MenuItem2 model;

    public JXTextMenuRecyclerItem(@NonNull Context context) {
        super(context);
        // A view without an id reports -1 (View.NO_ID), so a generated id is assigned and cached
        // in viewId.
        viewId = getId();
        if (viewId == -1) {
            setId(View.generateViewId());
            viewId = getId();
        }
        int horizontalPadding = (int) getResources().getDimension(R.dimen.textMenu_item_margin);

        // The margin dimension is truncated to whole pixels and applied to both the start and the
        // end side.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams.setMarginStart(horizontalPadding);
        layoutParams.setMarginEnd(horizontalPadding);
        setLayoutParams(layoutParams);

        // 设置其他属性
        setTitleSize(getResources().getDimension(R.dimen.textMenu_item_textSize));
    }

    public String getTitle() {
        return title;
    }

    /**
     * 必须在测量阶段设置文本视图的宽度。
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super runs first so the height is settled, then the width is replaced: with a non-null
        // title the view takes exactly the title's text width at titleSize, with no padding added,
        // and the height spec's size as given, whatever its mode.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int mh = MeasureSpec.getSize(heightMeasureSpec);
        if (this.title != null) {
            Paint p = this.getPaint();
            p.setTextSize(titleSize);
            float descent = p.measureText(this.title);
            setMeasuredDimension((int) descent, mh);
            setGravity(Gravity.CENTER);
        }
    }

    /**
     * 设置视图的文本
     *
     * @param title 文本内容
     */
    public void setTitle(String title) {
        this.title = title;
        this.setFocusable(false);
        this.setText(title);
    }

    @Override
    public void setSelected(boolean selected) {
        // While disabled, selection changes are dropped entirely, so the model keeps its previous
        // selected value and the gray colour stays.
        if (!enable) {
            return;
        }
        // Without a model nothing is recorded or recoloured.
        if (model != null) {
            model.selected = selected;
            if (selected) {
                setTextColor(getResources().getColor(R.color.appThemeYellow));
            } else {
                setTextColor(getResources().getColor(R.color.white));
            }
        }
    }

    /**
     * The size is stored in pixels and reused by onMeasure, so the text is measured at the same
     * size it is drawn at.
     */
    public void setTitleSize(float titleSize) {
        this.titleSize = titleSize;
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
    }

    public MenuItem2 getModel() {
        return model;
    }

    public void setModel(MenuItem2 model) {
        this.model = model;
        // model must be non-null; the title is copied first, then the colour follows enable first
        // and model.selected second.
        this.setTitle(model.title);
        if (enable) {
            if (model.selected) {
                setTextColor(getResources().getColor(R.color.appThemeYellow));
            } else {
                setTextColor(getResources().getColor(R.color.white));
            }
        } else {
            setTextColor(getResources().getColor(R.color.gray));
        }
    }

    public boolean getEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        // Re-enabling with no model leaves the current colour unchanged, while disabling always
        // turns the text gray.
        this.enable = enable;
        if (enable) {
            if (model != null)
                if (model.selected) {
                    setTextColor(getResources().getColor(R.color.appThemeYellow));
                } else {
                    setTextColor(getResources().getColor(R.color.white));
                }
        } else {
            setTextColor(getResources().getColor(R.color.gray));
        }
        setEnabled(enable);
    }
}
