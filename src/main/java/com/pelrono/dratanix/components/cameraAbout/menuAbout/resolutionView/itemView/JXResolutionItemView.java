/*
 * A text item for the resolution list that takes exactly the width of its title and colors itself
 * from its model's state. setModel copies the title in and picks a color, and onMeasure then
 * measures the title at titleSize to size the view.
 */
package com.pelrono.dratanix.components.cameraAbout.menuAbout.resolutionView.itemView;

import android.content.Context;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import androidx.annotation.NonNull;

import com.aochuan.dratanix.R;

import model.ResolutionItemModel;

public class JXResolutionItemView extends AppCompatTextView {
    public ResolutionItemModel model;
    public String title;
    public float titleSize;

    public JXResolutionItemView(@NonNull Context context) {
        super(context);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The same dimension is used for the start and end margins, spacing items evenly in a
        // LinearLayout.
        layoutParams.setMarginStart((int) getResources().getDimension(R.dimen.textMenu_item_margin));
        layoutParams.setMarginEnd((int) getResources().getDimension(R.dimen.textMenu_item_margin));

        setLayoutParams(layoutParams);
        setFocusable(false);
        setTitleSize(getResources().getDimension(R.dimen.textMenu_item_textSize));
    }

    public ResolutionItemModel getModel() {
        return model;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int measureHeight = MeasureSpec.getSize(heightMeasureSpec);
        // Without a title the size from super is kept. With one, the width is the measured text
        // width, truncated (84.7 px gives 84), and the height is the spec's size whatever its
        // mode.
        if (title!=null) {
            Paint paint = getPaint();
            // Setting the paint size just before measuring keeps the width matched to the size the
            // text is drawn at.
            paint.setTextSize(titleSize);
            int textWidth = (int) paint.measureText(title);
            setMeasuredDimension(textWidth, measureHeight);
            setGravity(Gravity.CENTER);
        }
    }

    public void setModel(ResolutionItemModel model) {
        this.model = model;

        setTitle(model.title);
        // A disabled item is gray even if it is highlighted; an enabled item is theme yellow when
        // highlighted and white otherwise.
        if (model.enabled) {
            if (model.highlighted) {
                setTextColor(getResources().getColor(R.color.appThemeYellow));
            } else {
                setTextColor(getResources().getColor(R.color.white));
            }
        }else{
            setTextColor(getResources().getColor(R.color.gray));
        }
    }

    public void setTitle(String title) {
        this.title = title;
        setText(title);
    }

    public void setTitleSize(float titleSize) {
        this.titleSize = titleSize;
        // Uses pixel units because getDimension already returns pixels, so the size is not scaled
        // a second time.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
    }
}
