/*
 * Builds a white top bar with a back button on the left and a centered black title, both created
 * in onInit and kept in public fields through which callers can reach them. The background colour
 * comes from backgroundColor after resetColor() runs, so a subclass can change it by overriding
 * resetColor().
 */
package com.pelrono.dratanix.components.publicAbout.topBar;

import views.ViewHelper;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.NonNull;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;

public class JXSimpleTopBar extends JXBaseConstraintLayout {
    public ImageButton backButton;
    public int backgroundColor;
    public TextView titleView;

    public JXSimpleTopBar(@NonNull Context context) {
        super(context);
    }

    /**
     * onInit reads backgroundColor, so this must run before it; otherwise the field is still
     * 0.
     */
    public void resetColor() {
        this.backgroundColor = Color.WHITE;
    }

    @Override
    public void onInit() {
        // Must come before setRoundedBackground, which reads backgroundColor; an override of
        // resetColor that sets another colour takes effect here.
        resetColor();
        setRoundedBackground(0, 0, 0, this.backgroundColor, 0xff);

        /*************** 返回按钮 ***************/
        ImageButton backButton = new ImageButton(this.context);
        ViewHelper.prepare(backButton);
        backButton.setBackgroundColor(Color.TRANSPARENT);
        backButton.setImageResource(R.drawable.arrow_return_black);

        this.backButton = backButton;
        // 50dp square, pinned to the left edge and centered vertically by its top and bottom
        // constraints.
        ConstraintLayout.LayoutParams backParams = new ConstraintLayout.LayoutParams((int) (50 * density), (int) (50 * density));
        backParams.leftToLeft = parentId;
        backParams.topToTop = parentId;
        backParams.bottomToBottom = parentId;
        backButton.setLayoutParams(backParams);
        this.addView(backButton);

        /*************** 标题 ***************/
        TextView textView = new TextView(this.context);
        ViewHelper.prepare(textView);
        textView.setTextColor(Color.BLACK);

        this.titleView = textView;
        // Wrapped size with constraints on all four sides centers the title in the bar,
        // independent of the back button.
        ConstraintLayout.LayoutParams textParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        textParams.leftToLeft = parentId;
        textParams.rightToRight = parentId;
        textParams.topToTop = parentId;
        textParams.bottomToBottom = parentId;
        textView.setLayoutParams(textParams);
        this.addView(textView);
    }
}
