/*
 * Builds a delete-confirmation dialog layout in code: a full-size content layout, a cancel button
 * pinned to its bottom, and a confirm button stacked directly above the cancel button. initViews
 * creates the views and stores them in the public fields. setCancelAction and setConfirmAction
 * replace the default resource texts and attach click handlers that forward each tap to a
 * ConfirmListener. These setters dereference the button fields, so they work only after initViews
 * has run.
 */
package com.pelrono.dratanix.components.cameraAbout.littleAbout.deleteDlgView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.NonNull;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;

import graphics.DrawableUtils;
import app.buffer.ViewUtils;

public class JXDeleteDlgUI extends JXBaseConstraintLayout {
    public JXBaseConstraintLayout contentLayout;
    public Button confirmButton;
    public Button cancelButton;

    public JXDeleteDlgUI(@NonNull Context context) {
        super(context);
    }

    @Override
    public void initViews() {
        setDialogBackgroundStyle(0);
        JXBaseConstraintLayout contentLayout = new JXBaseConstraintLayout(context);
        int contentId = contentLayout.getId();
        this.contentLayout = contentLayout;
        // The content layout fills the parent on all four sides, and the buttons are constrained
        // to its id. The buttons therefore float over its bottom edge rather than sitting below
        // it.
        ConstraintLayout.LayoutParams contentParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentParams.rightToRight = parentId;
        contentParams.leftToLeft = parentId;
        contentParams.topToTop = parentId;
        contentParams.bottomToBottom = parentId;
        contentLayout.setLayoutParams(contentParams);
        addView(contentLayout);

        Button cancelButton = new Button(context);
        ViewUtils.generateId(cancelButton);
        this.cancelButton = cancelButton;
        // Both buttons receive this same white drawable object, built from a density-scaled 12 (36
        // px at density 3.0).
        GradientDrawable bg = DrawableUtils.createRoundedDrawable(Color.WHITE, 0, 0, (int)(density * 12), 255);
        cancelButton.setBackground(bg);
        cancelButton.setText(R.string.album_Menu_cancel);
        cancelButton.setTextColor(Color.BLACK);
        cancelButton.setTypeface(null, Typeface.BOLD);
        // Cancel spans the content width minus 10dp on each side and sits 20dp above the content
        // bottom. At density 2.0 that is 20 px per side and 40 px at the bottom.
        ConstraintLayout.LayoutParams cancelPara = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cancelPara.leftMargin = (int)(density * 10);
        cancelPara.rightMargin = (int)(density * 10);
        cancelPara.bottomMargin = (int)(density * 20);
        cancelPara.leftToLeft = contentId;
        cancelPara.rightToRight = contentId;
        cancelPara.bottomToBottom = contentId;
        cancelButton.setLayoutParams(cancelPara);
        addView(cancelButton);

        Button confirmButton = new Button(context);
        ViewUtils.generateId(confirmButton);
        this.confirmButton = confirmButton;
        confirmButton.setBackground(bg);
        confirmButton.setText(R.string.album_delete_confire);
        confirmButton.setTextColor(Color.RED);
        ConstraintLayout.LayoutParams confirmPara = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        confirmPara.leftMargin = (int)(density * 10);
        confirmPara.rightMargin = (int)(density * 10);
        confirmPara.bottomMargin = (int)(density * 10);
        confirmPara.leftToLeft = contentId;
        confirmPara.rightToRight = contentId;
        // Anchoring confirm's bottom to cancel's top, with a 10dp gap, is what stacks it above
        // cancel. Moving cancel moves confirm with it.
        confirmPara.bottomToTop = cancelButton.getId();
        confirmButton.setLayoutParams(confirmPara);
        addView(confirmButton);

    }

    /**
     * Only the content layout is recoloured; both buttons keep their white rounded background.
     */
    public void setContentBackground(int color) {
        ViewUtils.setBackgroundColor(contentLayout, color);
    }

    /**
     * Overrides the text set in initViews. Each call replaces any earlier click listener on the
     * button. A null listener is only dereferenced when the button is tapped.
     */
    public void setCancelAction(String cancelTitle, ConfirmListener listener) {
        cancelButton.setText(cancelTitle);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCancel();
            }
        });
    }

    /**
     * Works like setCancelAction, but for the confirm button, and calls onConfirm instead of
     * onCancel.
     */
    public void setConfirmAction(String confirmTitle, ConfirmListener listener) {
        confirmButton.setText(confirmTitle);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onConfirm();
            }
        });
    }

    /**
     * One listener object can serve both buttons, since each button calls only its own method.
     */
    public interface ConfirmListener {
        void onCancel();
        void onConfirm();
    }
}
