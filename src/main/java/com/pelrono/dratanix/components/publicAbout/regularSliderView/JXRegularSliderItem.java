/*
 * Builds one slide of the slider: a ConstraintLayout as wide as the given pixel width and as tall
 * as its parent, holding a single white, centre-aligned TextView. The constructor reads the
 * display density first and then builds the views. The layout gets an id before the label is
 * added, because the label's constraints name that id.
 */
package com.pelrono.dratanix.components.publicAbout.regularSliderView;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.NonNull;

import com.aochuan.dratanix.R;

public class JXRegularSliderItem extends ConstraintLayout {

    public float density;
    public int viewId;
    public TextView label;

    public JXRegularSliderItem(@NonNull Context context, int itemPresentWidth) {
        super(context);
        readDensity();
        initViews(itemPresentWidth);
    }

    public final void readDensity() {
        density = getContext().getResources().getDisplayMetrics().density;
    }

    public final void initViews(int itemPresentWidth) {
        viewId = getId();
        // A view made in code has no id, so one is generated; the value is read back with getId so
        // that viewId matches what the view holds.
        if(viewId == View.NO_ID) {
            viewId = View.generateViewId();
            setId(viewId);
            viewId = getId();
        }
        setLayoutParams(new LinearLayout.LayoutParams(itemPresentWidth, LinearLayout.LayoutParams.MATCH_PARENT));

        label = new TextView(getContext());
        label.setTextColor(getResources().getColor(R.color.white));
        label.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
        addView(label);
        ConstraintLayout.LayoutParams textViewParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);

        // Constrain all four sides to this view so the label is centred.
        textViewParams.leftToLeft = viewId;
        textViewParams.topToTop = viewId;
        textViewParams.rightToRight = viewId;
        textViewParams.bottomToBottom = viewId;

        label.setLayoutParams(textViewParams);

    }
}
