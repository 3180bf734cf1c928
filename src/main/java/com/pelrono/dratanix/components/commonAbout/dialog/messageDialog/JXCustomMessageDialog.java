/*
 * Builds a confirmation dialog inside the given ConstraintLayout: a centred title, the message
 * text, a thin grey divider, and a 50dp button row with a cancel button and a sure button split by
 * a 1dp separator. onViewsCreated adds the views in a fixed order: title, message, divider,
 * container, cancel, separator, sure. The order matters because each add method constrains its
 * view to the id of a view made earlier, and some then link that earlier view back to the new one.
 * The TextStyle configuration drives sizes, colours, labels, the button mode, animation and
 * whether a tap dismisses. Button taps go to a CustomDialogListener. Static helpers act through
 * the DialogManager singleton.
 */
package com.pelrono.dratanix.components.commonAbout.dialog.messageDialog;

import android.content.Context;
import android.graphics.Color;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;
import com.pelrono.dratanix.components.base.dialogView.JXBaseDialogView;
import app.dialog3.TextStyle;
import app.dialog2.DialogManager;
import views.ViewHelper;

/**
 * 自定义消息弹框
 */
public class JXCustomMessageDialog extends JXBaseDialogView {

    public static final String TAG = "JXCustomMessageDialog";
    public static final String LOG_PREFIX = "自定义Dialog弹框 - ";
    /**
     * Message shown by messageView; filled by the constructor and cleared to an empty string by
     * reset.
     */
    public String messageText;

    // views
    public TextView titleView;
    public TextView messageView;
    public View divider;
    public View buttonSeparator;
    public Button cancelButton;
    public Button sureButton;
    public JXBaseConstraintLayout buttonContainer;


    /**
     * configure must be a TextStyle, because every method here casts it to that type.
     */
    public JXCustomMessageDialog(Context context, ConstraintLayout parent, TextStyle configure, String message) {
        super(context, parent, configure);
        // Stored after super returns, so initContent pushes it into messageView when that view
        // already exists.
        messageText = message;
        initContent();
    }

    @Override
    public void reset() {
        super.reset();
        messageText = "";
    }

    public TextView getMessage() {
        return messageView;
    }

    @Override
    public void onViewsCreated() {

        addTitleView();
        addMessageView();
        addDivider();
        addContentLayout();
        addCancelButton();
        addButtonSeparator();
        addSureButton();
        TextStyle textConfig = (TextStyle) configure;
        // 0 keeps only cancel, 1 keeps only sure, and any other value keeps both buttons.
        int type = textConfig.styleType;
        if (type == 0) { // 只显示取消
            // With sure and the separator gone, the next statement also pins cancel's right edge
            // to the container, so the 49%-wide button is centred instead of left-aligned.
            sureButton.setVisibility(View.GONE);
            buttonSeparator.setVisibility(View.GONE);
            ((ConstraintLayout.LayoutParams) cancelButton.getLayoutParams()).rightToRight = buttonContainer.getId();
        } else if (type == 1) { // 只显示确定
            // Mirror case: sure gets a left constraint as well, which centres it in the row.
            cancelButton.setVisibility(View.GONE);
            buttonSeparator.setVisibility(View.GONE);
            ((ConstraintLayout.LayoutParams) sureButton.getLayoutParams()).leftToLeft = buttonContainer.getId();
        }
    }

    /**
     * The title text is set only when italic is true. It uses the string resource, which
     * fontFamily replaces when non-null. Otherwise the text is empty, but the view still sits at
     * the top with its margin, so the message position stays fixed.
     */
    public final void addTitleView() {
        int parentId = dialogView.getId();
        TextStyle textConfig = (TextStyle) configure;
        titleView = new TextView(getContext());
        ViewHelper.applyDefaultStyle(titleView);
        titleView.setTextSize(textConfig.mHintTextSize);
        titleView.setTextColor(Color.BLACK);
        titleView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        if (textConfig.italic) {
            titleView.setText(getContext().getString(R.string.message_dlg_title));
            if (textConfig.fontFamily != null) {
                titleView.setText(textConfig.fontFamily);
            }
        } else {
            // 不显示标题时设置为空
            titleView.setText("");
        }
        ConstraintLayout.LayoutParams titleParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        // dp values are multiplied by density and truncated by the int cast: 10f at density 2.75
        // gives 27.5, stored as 27 px.
        titleParams.topMargin = (int) (10f * density);
        titleParams.leftToLeft = parentId;
        titleParams.rightToRight = parentId;
        titleParams.topToTop = parentId;
        titleView.setLayoutParams(titleParams);
        dialogView.addView(titleView);
    }

    /**
     * Must run after addTitleView, because the top constraint reads titleView.
     */
    public final void addMessageView() {
        int parentId = dialogView.getId();
        TextStyle textConfig = (TextStyle) configure;

        messageView = new TextView(getContext());
        ViewHelper.applyDefaultStyle(messageView);
        messageView.setBackgroundColor(Color.TRANSPARENT);

        messageView.setText(messageText);
        messageView.setTextSize(textConfig.hintSize);
        messageView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        // 链接可点击
        if (textConfig.linksClickable) {
            // Lets link spans inside the message text react to taps.
            messageView.setMovementMethod(LinkMovementMethod.getInstance());
        }

        ConstraintLayout.LayoutParams messageParams = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        int margin = (int) (16 * density);
        messageParams.leftMargin = margin;
        messageParams.rightMargin = margin;
        messageParams.topMargin = margin;
        messageParams.bottomMargin = margin;
        messageParams.leftToLeft = parentId;
        messageParams.rightToRight = parentId;
        messageParams.topToBottom = titleView.getId(); // 建立约束到标题
        messageView.setLayoutParams(messageParams);
        dialogView.addView(messageView);
    }

    public final void addDivider() {
        int parentId = dialogView.getId();

        divider = new View(getContext());
        ViewHelper.applyDefaultStyle(divider);
        divider.setBackgroundColor(Color.parseColor("#FFf1f1f1"));

        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, 0);
        params.height = (int) (1 * density);
        params.topMargin = (int) (18 * density); // 间距
        params.leftToLeft = parentId;
        params.rightToRight = parentId;
        params.topToBottom = messageView.getId(); // 建立约束到消息文本
        divider.setLayoutParams(params);
        dialogView.addView(divider);

        // 调整消息文本与分割线之间的约束
        ConstraintLayout.LayoutParams messageParams = (ConstraintLayout.LayoutParams) messageView.getLayoutParams();
        messageParams.bottomToTop = divider.getId();
    }

    /**
     * The 50dp row sits under the divider and is pinned to the dialog's bottom, closing the
     * vertical chain title, message, divider, buttons.
     */
    public final void addContentLayout() {
        int parentId = dialogView.getId();
        // 按钮容器，用于放置下面的两个按钮
        buttonContainer = new JXBaseConstraintLayout(getContext());
        ConstraintLayout.LayoutParams buttonContainerParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, 0);
        buttonContainerParams.height = (int) (50 * density);
        buttonContainerParams.leftToLeft = parentId;
        buttonContainerParams.rightToRight = parentId;
        buttonContainerParams.topToBottom = divider.getId();
        buttonContainerParams.bottomToBottom = parentId;
        buttonContainer.setLayoutParams(buttonContainerParams);

        // 添加buttonContainer到dialogView
        dialogView.addView(buttonContainer);
        // 调整分割线与按钮容器之间的约束
        ConstraintLayout.LayoutParams dividerParams = (ConstraintLayout.LayoutParams) divider.getLayoutParams();
        // Back-link from divider to container; needs divider from addDivider, so the call order in
        // onViewsCreated must hold.
        dividerParams.bottomToTop = buttonContainer.getId();
    }

    /**
     * Size comes from letterSpacing and colour from backgroundColor. The label defaults to the
     * cancel resource and is replaced by altFontFamily when non-null.
     */
    public final void addCancelButton() {
        int parentId = buttonContainer.getId();
        TextStyle textConfig = (TextStyle) configure;

        cancelButton = new Button(getContext());
        ViewHelper.applyDefaultStyle(cancelButton);
        cancelButton.setBackgroundColor(Color.TRANSPARENT);
        cancelButton.setOnClickListener(v -> onCancel());
        cancelButton.setTextSize(textConfig.letterSpacing);
        cancelButton.setTextColor(textConfig.backgroundColor);
        cancelButton.setText(getContext().getString(R.string.cancel));
        if (textConfig.altFontFamily != null) {
            cancelButton.setText(textConfig.altFontFamily);
        }
        ConstraintLayout.LayoutParams cancelParams = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        // Left-anchored at 49% of the row. With sure right-anchored at 49%, a 1000px row gives two
        // 490px buttons and a 20px middle gap for the separator.
        cancelParams.matchConstraintPercentWidth = 0.49f; // 宽度占比
        cancelParams.leftToLeft = parentId;
        cancelParams.topToTop = parentId;
        cancelParams.bottomToBottom = parentId;
        cancelButton.setLayoutParams(cancelParams);
        buttonContainer.addView(cancelButton);
    }

    /**
     * Same pattern as cancel, but using sureTextSize, sureTextColor and fontPath, anchored to the
     * right edge.
     */
    public final void addSureButton() {
        int parentId = buttonContainer.getId();
        TextStyle textConfig = (TextStyle) configure;

        sureButton = new Button(getContext());
        ViewHelper.applyDefaultStyle(sureButton);
        sureButton.setBackgroundColor(Color.TRANSPARENT);
        sureButton.setOnClickListener(v -> onSure());
        sureButton.setTextSize(textConfig.sureTextSize);
        sureButton.setTextColor(textConfig.sureTextColor);
        sureButton.setText(getContext().getString(R.string.sure));
        if (textConfig.fontPath != null) {
            sureButton.setText(textConfig.fontPath);
        }
        ConstraintLayout.LayoutParams sureParams = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        sureParams.matchConstraintPercentWidth = 0.49f;
        sureParams.rightToRight = parentId;
        sureParams.topToTop = parentId;
        sureParams.bottomToBottom = parentId;
        sureButton.setLayoutParams(sureParams);
        buttonContainer.addView(sureButton);
    }

    /**
     * Constrained on all four sides of the container, so this 1dp-wide line is centred
     * horizontally in the gap between the buttons.
     */
    public final void addButtonSeparator() {
        int parentId = buttonContainer.getId();

        buttonSeparator = new View(getContext());
        ViewHelper.applyDefaultStyle(buttonSeparator);
        buttonSeparator.setBackgroundColor(Color.parseColor("#FFf1f1f1"));

        ConstraintLayout.LayoutParams separatorParams = new ConstraintLayout.LayoutParams(
                0, ConstraintLayout.LayoutParams.MATCH_PARENT);
        separatorParams.width = (int) (1 * density);
        separatorParams.leftToLeft = parentId;
        separatorParams.rightToRight = parentId;
        separatorParams.topToTop = parentId;
        separatorParams.bottomToBottom = parentId;
        buttonSeparator.setLayoutParams(separatorParams);
        buttonContainer.addView(buttonSeparator);
    }


    /**
     * The listener is told first, then the dialog is dismissed only when dismissOnAction is true. A
     * listener that is not a CustomDialogListener throws ClassCastException here.
     */
    public final void onCancel() {
        TextStyle textConfig = (TextStyle) configure;
        DialogListener listener = this.listener;
        if (listener != null) {
            ((CustomDialogListener) listener).onDialogCancel(this);
        }
        if (textConfig.dismissOnAction) {
            dismiss();
        }
    }

    /**
     * Same order as onCancel: notify first, then dismiss only when dismissOnAction is set.
     */
    public final void onSure() {
        TextStyle textConfig = (TextStyle) configure;
        DialogListener listener = this.listener;
        if (listener != null) {
            ((CustomDialogListener) listener).onDialogSure(this);
        }
        if (textConfig.dismissOnAction) {
            dismiss();
        }
    }

    /**
     * Changes only the displayed text; the messageText field keeps its old value.
     */
    public void setMessage(CharSequence messageText) {
        messageView.setText(messageText);
    }


    public void applyDialogAnimation(int animationFlag, boolean dim) {
        TextStyle textConfig = (TextStyle) configure;
        // Does nothing when visible is false.
        if (!textConfig.visible) return;
        animateDialog(animationFlag, dim);
    }

    /**
     * Static; forwards to DialogManager.dispatchFlag and touches no dialog instance.
     */
    public static void setDialogShown(int style, boolean fromInit) {
        DialogManager.getInstance().dispatchFlag(style, fromInit);
    }

    /**
     * Runs at the end of the constructor. A non-zero animationType starts an animation without
     * dimming, then the stored message is copied into messageView if that view exists.
     */
    public final void initContent() {
        TextStyle textConfig = (TextStyle) configure;
        if (textConfig.animationType != 0) {
            animateDialog(textConfig.animationType, false);
        }
        // set text
        if (messageView != null) {
            messageView.setText(messageText);
        }
    }


    /**
     * Calls dismiss on each dialog returned by DialogManager.getDialogs.
     */
    public static void dismissAll() {
        for (JXBaseDialogView dialog : DialogManager.getInstance().getDialogs()) {
            dialog.dismiss();
        }
    }


    /**
     * Both callbacks default to no-ops, so implementers override only the ones they need; onCancel
     * and onSure cast the listener to this type.
     */
    public interface CustomDialogListener extends DialogListener {

        default void onDialogSure(JXCustomMessageDialog dialog) {
        }

        default void onDialogCancel(JXCustomMessageDialog dialog) {
        }
    }
}
