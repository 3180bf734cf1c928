/*
 * Draws a horizontal indicator line and shows a highlighted copy of it when the given angle is
 * within one degree of 0, 90, 180, 270 or 360. onInit stacks the plain and highlighted lines,
 * centred, in an inner container that is 90 percent as wide and half as tall as this layout, and
 * starts with the highlight hidden. updateRotation sets this view's rotation to the absolute value
 * of 360 minus the angle and toggles the highlight in the same call.
 */
package com.pelrono.dratanix.components.other;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;

import app.util.ViewRotationUtils;

public class JXHorizontalLineView extends JXBaseConstraintLayout {

    public static final String TAG = JXHorizontalLineView.class.getSimpleName();

    public View line;
    public View selectLine;
    public ConstraintLayout container;

    public JXHorizontalLineView(@NonNull Context context) {
        super(context);
    }

    public JXHorizontalLineView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Both toggles change visibility only when it actually differs, and both need onInit to have
     * created selectLine.
     */
    public final void showSelectLine() {
        if (selectLine.getVisibility() != View.VISIBLE) {
            selectLine.setVisibility(View.VISIBLE);
        }
    }

    public final void hideSelectLine() {
        if (selectLine.getVisibility() == View.VISIBLE) {
            // INVISIBLE rather than GONE keeps the highlighted line's space in the layout.
            selectLine.setVisibility(View.INVISIBLE);
        }
    }

//     -----------------------------------------    lifecycle    -----------------------------------------

    @Override
    public void onInit() {
        container = new ConstraintLayout(getContext());
        // The container needs an id because both lines constrain to it.
        ViewRotationUtils.ensureViewId(container);
        int id = container.getId();
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_CONSTRAINT, LayoutParams.MATCH_CONSTRAINT);
        layoutParams.topToTop = layoutParams.bottomToBottom = layoutParams.startToStart = layoutParams.endToEnd = viewId;
        layoutParams.matchConstraintPercentWidth = 0.9f;
        layoutParams.matchConstraintPercentHeight = 0.5f;
        container.setLayerType(LAYER_TYPE_HARDWARE, null);
        addView(container, layoutParams);
        line = new View(getContext());
        line.setBackground(getResources().getDrawable(R.drawable.horizontal_line));
        LayoutParams lineParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lineParams.leftToLeft = lineParams.rightToRight = lineParams.topToTop = lineParams.bottomToBottom = id;
        container.addView(line, lineParams);
        selectLine = new View(getContext());
        selectLine.setBackground(getResources().getDrawable(R.drawable.horizontal_line_select));
        LayoutParams selectLineParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        selectLineParams.leftToLeft = selectLineParams.rightToRight = selectLineParams.topToTop = selectLineParams.bottomToBottom = id;
        // Added after the plain line, so the highlight draws on top of it.
        container.addView(selectLine, selectLineParams);
        hideSelectLine();
    }

    public void updateRotation(int rotation) {
        // Example: 90 gives 270, 0 gives 360 and 359 gives 1. An input above 360, such as 400,
        // gives 40 through the absolute value.
        setRotation(Math.abs(360 - rotation));
        // 角度接近 0/90/180/270 时显示选中线
        if (rotation >= 0 && rotation <= 1
                || rotation >= 359 && rotation <= 360
                || rotation >= 89 && rotation <= 91
                || rotation >= 179 && rotation <= 181
                || rotation >= 269 && rotation <= 271
        ) {
            // Reached for 0 to 1, 89 to 91, 179 to 181, 269 to 271 and 359 to 360 inclusive. For
            // example, 90 shows the highlight, while 92 or 45 hides it.
            showSelectLine();
        } else {
            hideSelectLine();
        }
    }

    @Override
    public void initScreenMetrics() {
        super.initScreenMetrics();
        // Disables this indicator after the base metrics setup.
        setEnabled(false);
    }
}
