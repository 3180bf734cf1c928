/*
 * An app-upgrade prompt built in code inside the base dialog's dialogView. It holds a title, an
 * icon, hint text and a divider, with a bottom row of cancel and confirm buttons. onViewsCreated
 * creates every child and links them with ConstraintLayout constraints, leaving the ones that
 * point at later views to the end. The two buttons call notifyCancel and notifySure, which cast
 * the base listener to AppUpgradeListener. cancelButton, sureButton and hintView stay null until
 * onViewsCreated has run.
 */
package com.pelrono.dratanix.components.commonAbout.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.style3.FadeConfig;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;
import com.pelrono.dratanix.components.base.dialogView.JXBaseDialogView;

import views.ViewHelper;

public class JXAppUpgradeDialog extends JXBaseDialogView {
    /**
     * setCancelEnable uses this field directly, so it needs onViewsCreated to have run first.
     */
    public Button cancelButton;
    public Button sureButton;
    public TextView hintView;

    /**
     * The notify methods cast the dialog's listener to this type, so any listener set on this
     * dialog must implement it.
     */
    public interface AppUpgradeListener extends DialogListener {
        void onSure();
        void onCancel();
    }

    public JXAppUpgradeDialog(@NonNull Context context, ConstraintLayout parentView, FadeConfig configure) {
        super(context, parentView, configure);
    }

    public void setHintText(String hint){
        if (hintView != null) {
            hintView.setText(hint);
        }
    }

    @Override
    public void onViewsCreated() {
        // Returning here leaves every view field null.
        if (dialogView == null) return;
        int parentId = dialogView.getId();

        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) dialogView.getLayoutParams();
        // This edits the existing params in place, and the cast needs the dialogView's params to
        // be ConstraintLayout params. For example, screenHeight 2000 with heightRatio 0.4 gives
        // 800 px.
        layoutParams.height = (int) (screenHeight * configure.heightRatio);

        TextView titleView = new TextView(context);
        ViewHelper.assignId(titleView);
        int titleId = titleView.getId();
        titleView.setTextSize(19);
        titleView.setTextColor(Color.parseColor("#333333"));
        titleView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        titleView.setText(R.string.message_dlg_title);
        ConstraintLayout.LayoutParams titlePs = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Sizes are multiplied by scale; 8 with scale 3 gives a 24 px margin.
        titlePs.topMargin = (int) (scale * 8);
        titlePs.bottomMargin = (int) (scale * 8);
        titlePs.leftToLeft = parentId;
        titlePs.rightToRight = parentId;
        titlePs.topToTop = parentId;
        titleView.setLayoutParams(titlePs);
        dialogView.addView(titleView);

        ImageView iconView = new ImageView(context);
        ViewHelper.assignId(iconView);
        int iconId = iconView.getId();
        iconView.setImageResource(R.drawable.app_upgrade_icon);
        iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The 0, 0 size is replaced just below by an 80-unit square.
        ConstraintLayout.LayoutParams iconPs = new ConstraintLayout.LayoutParams(0,0);
        iconPs.width = (int) (scale * 80);
        iconPs.height = (int) (scale * 80);
        iconPs.leftToLeft = parentId;
        iconPs.rightToRight = parentId;
        iconPs.topToBottom = titleId;
        iconView.setLayoutParams(iconPs);
        dialogView.addView(iconView);

        TextView hintTv = new TextView(context);
        ViewHelper.assignId(hintTv);
        int hintTvId = hintTv.getId();
        TextView textView = hintTv;
        textView.setTextSize(15);
        textView.setTextColor(Color.BLACK);
        textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        textView.setText(R.string.app_upgrade_hint);
        // Kept so setHintText can replace the default upgrade text later.
        hintView = textView;
        ConstraintLayout.LayoutParams hintPs = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        hintPs.bottomMargin = (int) (16 * scale);
        hintPs.leftToLeft = parentId;
        hintPs.rightToRight = parentId;
        hintPs.topToBottom = iconId;
        textView.setLayoutParams(hintPs);
        dialogView.addView(textView);

        View topDivider = new View(getContext());
        ViewHelper.assignId(topDivider);
        int topDividerId = topDivider.getId();
        topDivider.setBackgroundColor(Color.parseColor("#f1f1f1"));
        ConstraintLayout.LayoutParams dividerLp = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        dividerLp.height = (int) (1*scale);
        dividerLp.leftToLeft = parentId;
        dividerLp.rightToRight = parentId;
        titlePs.topToBottom = hintTvId;
        topDivider.setLayoutParams(dividerLp);
        dialogView.addView(topDivider);

        ConstraintLayout btnLayout = new JXBaseConstraintLayout(context);
        int btnLayoutId = btnLayout.getId();
        ConstraintLayout.LayoutParams btnLayoutPs = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        btnLayoutPs.height = (int) (50*scale);
        btnLayoutPs.leftToLeft = parentId;
        btnLayoutPs.rightToRight = parentId;
        // The button row is pinned to the bottom of the dialog and is 50 units tall.
        btnLayoutPs.bottomToBottom = parentId;
        btnLayout.setLayoutParams(btnLayoutPs);
        dialogView.addView(btnLayout);

        Button cancelBtn = new Button(context);
        ViewHelper.assignId(cancelBtn);
        int cancelBtnId = cancelBtn.getId();
        cancelBtn.setBackgroundColor(Color.TRANSPARENT);
        cancelBtn.setText(R.string.app_upgrade_cancel);
        cancelBtn.setTextSize(17f);
        cancelBtn.setTextColor(Color.GRAY);
        cancelBtn.setOnClickListener(v->{
            notifyCancel();
        });
        this.cancelButton = cancelBtn;
        ConstraintLayout.LayoutParams cancelBtnPs = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The row's children are constrained to the row itself, not to the dialog.
        cancelBtnPs.leftToLeft = btnLayoutId;
        cancelBtnPs.topToTop = btnLayoutId;
        cancelBtnPs.bottomToBottom = btnLayoutId;
        cancelBtn.setLayoutParams(cancelBtnPs);
        btnLayout.addView(cancelBtn);

        View btnDivider = new View(getContext());
        ViewHelper.assignId(btnDivider);
        int btnDividerId = btnDivider.getId();
        btnDivider.setBackgroundColor(Color.parseColor("#f1f1f1"));
        ConstraintLayout.LayoutParams btnDividerPs = new ConstraintLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        btnDividerPs.width = (int) (1*scale);
        btnDividerPs.leftToRight = cancelBtnId;
        btnDividerPs.topToTop = btnLayoutId;
        btnDividerPs.bottomToBottom = btnLayoutId;
        btnDivider.setLayoutParams(btnDividerPs);
        btnLayout.addView(btnDivider);

        Button sureBtn = new Button(context);
        ViewHelper.assignId(sureBtn);
        int sureBtnId = sureBtn.getId();
        sureBtn.setText(R.string.app_upgrade_sure);
        sureBtn.setBackgroundColor(Color.TRANSPARENT);
        sureBtn.setTextColor(Color.BLACK);
        sureBtn.setTextSize(17f);
        sureBtn.setOnClickListener(v->{
            notifySure();
        });
        this.sureButton = sureBtn;
        ConstraintLayout.LayoutParams sureBtnPs = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        sureBtnPs.leftToRight = btnDividerId;
        sureBtnPs.rightToRight = btnLayoutId;
        sureBtnPs.topToTop = btnLayoutId;
        sureBtnPs.bottomToBottom = btnLayoutId;
        sureBtn.setLayoutParams(sureBtnPs);
        btnLayout.addView(sureBtn);

        // Constraints that refer to views created later
        iconPs.bottomToTop = hintTvId;
        // With both top and bottom constraints set, the icon and the hint each centre between
        // their neighbours. The params are already set on their views, but these writes happen
        // before any layout pass reads them.
        hintPs.bottomToTop = topDividerId;
        dividerLp.bottomToTop = btnLayoutId;
        // Cancel's right edge meets the divider, and the divider's right edge meets confirm, so
        // the three views link across the row from edge to edge.
        cancelBtnPs.rightToLeft = btnDividerId;
        btnDividerPs.rightToLeft = sureBtnId;
    }

    public void setCancelEnable(boolean enable){
        cancelButton.setEnabled(enable);
        if (enable) {
            // Enabled text is black and disabled text is gray, the same gray the button gets when
            // it is created.
            cancelButton.setTextColor(Color.BLACK);
        } else {
            cancelButton.setTextColor(Color.GRAY);
        }
    }

    public final void notifyCancel(){
        // The listener is read once into a local variable; if it is not an AppUpgradeListener, the
        // cast throws when cancel is tapped.
        DialogListener dlgListener = listener;
        if (dlgListener != null) {
            ((AppUpgradeListener)dlgListener).onCancel();
        }
    }

    public final void notifySure(){
        // Same pattern as notifyCancel, used for the confirm button.
        DialogListener dlgListener = listener;
        if (dlgListener != null) {
            ((AppUpgradeListener)dlgListener).onSure();
        }
    }
}
