/*
 * Builds one fixed-width cell for the slider: a ConstraintLayout that is itemWidth wide and as
 * tall as its LinearLayout parent, with a white, centred TextView exposed as label. The
 * constructor reads the display density before it builds the views.
 */
package com.pelrono.dratanix.components.regularSliderView;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.NonNull;

import com.aochuan.dratanix.R;

public class JXRegularSliderItem extends ConstraintLayout {

    public int viewId;
    public TextView label;
    public float density;

    public JXRegularSliderItem(@NonNull Context context, int itemWidth) {
        super(context);
        initDensity();
        initView(itemWidth);
    }

    public final void initDensity() {
        density = getContext().getResources().getDisplayMetrics().density;
    }

    public final void initView(int itemWidth) {
        // The id must exist before the label's constraints are built, because they point at
        // viewId. A generated id is used when none is set.
        this.viewId = this.getId();
        if (this.viewId == View.NO_ID) {
            //如果说没有 Id，我们就给它赋一个 id
            this.setId(View.generateViewId());
            this.viewId = this.getId();
        }
        setLayoutParams(new LinearLayout.LayoutParams(
                itemWidth,
                LinearLayout.LayoutParams.MATCH_PARENT));

        TextView textView = new TextView(getContext());
        textView.setTextColor(getResources().getColor(R.color.white));
        textView.setTextAlignment(TEXT_ALIGNMENT_CENTER);

        label = textView;
        addView(textView);

        ConstraintLayout.LayoutParams textLp =
                new ConstraintLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
        // Tying all four sides of a WRAP_CONTENT label to the parent centres it both horizontally
        // and vertically.
        textLp.leftToLeft = viewId;
        textLp.topToTop = viewId;
        textLp.rightToRight = viewId;
        textLp.bottomToBottom = viewId;
        textView.setLayoutParams(textLp);
    }
}
