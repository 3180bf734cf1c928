/*
 * Builds a rounded button with a large black title and, when a subtitle is given, a small gray
 * subtitle beneath it, both centered with side margins. The three-argument constructor stores the
 * texts and calls initViews, which creates both text views and picks one of two constraint
 * layouts. onSizeChanged later rounds the background using the measured height.
 */
package com.pelrono.dratanix.activitys.mainAbout.mainSupportAbout.mainSupport.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;

import views.ViewHelper;

public class JXMainSupportBtn extends JXBaseConstraintLayout {

    public TextView titleView;
    public TextView subtitleView;
    public String title;
    public String subtitle;

    /**
     * Builds no child views and leaves title and subtitle null; initViews must be called
     * separately for any text to appear.
     */
    public JXMainSupportBtn(@NonNull Context context) {
        super(context);
    }

    public JXMainSupportBtn(@NonNull Context context, String title, String subtitle) {
        super(context);
        this.title = title;
        this.subtitle = subtitle;
        // Runs after the fields are set because initViews reads title and subtitle; changing the
        // fields later does not update the shown text.
        initViews();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        //设置圆角半径
        if (h>0) {
            // Using half the height as the radius makes each end a semicircle, e.g. a 120 px tall
            // button gets radius 60; a zero height, as before the first layout, is skipped.
            setRoundedBackground(h/2,0,0,-1, 255);
        }
    }

    public void initViews() {
        TextView titleView;
        {    //自定义标题
            titleView = new TextView(mContext);
            ViewHelper.prepare(titleView);
            titleView.setText(title);
            titleView.setTextSize(20f);
            titleView.setTextColor(Color.BLACK);
            titleView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            this.titleView = titleView;
        }
        TextView subtitleView;
        {    //自定义副标题
            subtitleView = new TextView(mContext);
            ViewHelper.prepare(subtitleView);
            subtitleView.setText(subtitle);
            subtitleView.setTextSize(11f);
            subtitleView.setTextColor(Color.GRAY);
            subtitleView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            this.subtitleView = subtitleView;
        }

        // Side margin of 20 dp in pixels, e.g. a density of 2.75 gives (int) 55.0 = 55.
        int padding = (int) (density * 20);
        // A null or empty subtitle pins the title to both the top and bottom of the parent,
        // centering it vertically; the subtitle view is created but never added.
        if (TextUtils.isEmpty(subtitle )) {
            LayoutParams titleParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            titleParams.leftMargin=padding;
            titleParams.rightMargin=padding;
            titleParams.leftToLeft = parentId;
            titleParams.rightToRight = parentId;
            titleParams.topToTop = parentId;
            titleParams.bottomToBottom = parentId;
            addView(titleView, titleParams);
        } else {
            LayoutParams titleParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            titleParams.leftMargin=padding;
            titleParams.rightMargin=padding;
            titleParams.leftToLeft = parentId;
            titleParams.rightToRight = parentId;
            titleParams.topToTop = parentId;
            // Title and subtitle reference each other's ids top-to-bottom, forming a vertical
            // chain that the parent constraints center as a pair.
            titleParams.bottomToTop = subtitleView.getId();
            addView(titleView,titleParams);

            LayoutParams subtitleParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            subtitleParams.leftMargin=padding;
            subtitleParams.rightMargin=padding;
            subtitleParams.leftToLeft = subtitleParams.rightToRight = parentId;
            subtitleParams.topToBottom = titleView.getId(); subtitleParams.bottomToBottom = parentId;
            addView(subtitleView,subtitleParams);
        }

    }

}
