/*
 * Stacks two full-size child layers in the same bounds and lets callers switch which one is
 * showing. onInit creates the first layer, then the second, so the second draws on top.
 * showFirstLayout and showSecondLayout then toggle visibility between them.
 */
package com.pelrono.dratanix.components.cameraAbout.containViewAbout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;

public class JXExtendContainView extends JXBaseConstraintLayout {
    public JXBaseConstraintLayout firstLayout;
    public JXBaseConstraintLayout secondLayout;
    public JXExtendContainView(@NonNull Context context) {
        super(context);
    }

    public JXExtendContainView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onInit() {
        addFirstLayout();
        addSecondLayout();
    }

    /**
     * Builds firstLayout to fill this view: MATCH_PARENT in both directions, with all four edges
     * pinned to the parent.
     */
    public final void addFirstLayout(){
        JXBaseConstraintLayout left = new JXBaseConstraintLayout(context);
        firstLayout = left;
        ConstraintLayout.LayoutParams childParams =
                new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
        childParams.leftToLeft = parentId;
        childParams.rightToRight = parentId;
        childParams.topToTop = parentId;
        childParams.bottomToBottom = parentId;
        left.setLayoutParams(childParams);
        addView(left);
    }
    /**
     * Same setup as the first layer; added later, it sits above firstLayout in drawing order.
     */
    public final void addSecondLayout() {
        JXBaseConstraintLayout second = new JXBaseConstraintLayout(context);
        secondLayout = second;
        ConstraintLayout.LayoutParams childParams =
                new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
        childParams.leftToLeft = parentId;
        childParams.rightToRight = parentId;
        childParams.topToTop = parentId;
        childParams.bottomToBottom = parentId;
        second.setLayoutParams(childParams);
        addView(second);
    }

    /**
     * Requires onInit() to have run, otherwise the layer fields are null. INVISIBLE keeps
     * the hidden layer's space in the layout.
     */
    public void showFirstLayout() {
        firstLayout.setVisibility(View.VISIBLE);
        secondLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Mirror of showFirstLayout, with the same precondition that onInit has run.
     */
    public void showSecondLayout() {
        firstLayout.setVisibility(View.INVISIBLE);
        secondLayout.setVisibility(View.VISIBLE);
    }
}
