/*
 * Shows a white rounded dialog card with a header row (delete icon, title, help icon) and two
 * stacked buttons for showing and scanning a QR code. The constructors chain down to the
 * three-argument one, which stores the FeatureFlags and builds every view; the two shorter ones
 * supply a new FeatureFlags. The steps in initView must keep their order because each one reads
 * views that the earlier ones created. Every click passes through a private handler to a notify
 * method, which calls the matching ChoiceListener method if the weakly held listener is still
 * alive.
 */
package com.pelrono.dratanix.components.cameraAbout.littleAbout.videoFrameTransform.videoFrameTransformChoiceView;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;

import drawables.BackgroundFactory;
import cf.FeatureFlags;
import views.ViewHelper;

import java.lang.ref.WeakReference;

public class JXVideoFrameTransformChoiceView extends JXBaseConstraintLayout {
    public WeakReference<ChoiceListener> listenerRef;
    /**
     * soundEnabled governs the show-QR button and vibrateEnabled the scan-QR button: each flag
     * sets that button's enabled state and colours when the button is built.
     */
    public FeatureFlags permissions;

    // views
    public JXBaseConstraintLayout contentLayout;
    public JXBaseConstraintLayout buttonsLayout;
    public TextView titleText;
    public ImageView deleteButton;
    public ImageView helpButton;
    public Button showQrButton;
    public Button scanQrButton;

    // region Constructor
    public JXVideoFrameTransformChoiceView(@NonNull Context context) {
        // Each shorter constructor delegates, so initView runs exactly once per instance, in the
        // three-argument one.
        this(context, null);
    }

    public JXVideoFrameTransformChoiceView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, new FeatureFlags());
    }

    public JXVideoFrameTransformChoiceView(@NonNull Context context, @Nullable AttributeSet attrs, FeatureFlags permissions) {
        super(context, attrs);
        this.permissions = permissions;
        initView();
    }
    // endregion

    // region Initialization

    /**
     * 初始化视图
     */
    public void initView() {
        // createButtonsLayout needs contentLayout, addShowQrButton needs buttonsLayout, and
        // addScanQrButton needs showQrButton, which is why these calls run in this order.
        setDialogBackgroundStyle(0);
        createContentLayout();
        createButtonsLayout();
        addShowQrButton();
        addScanQrButton();
    }

    private void onDeleteClicked(View v) {
        notifyDelete();
    }

    private void onHelpClicked(View v) {
        notifyHelp();
    }

    private void onShowQrClicked(View v) {
        notifyShowQr();
    }

    private void onScanQrClicked(View v) {
        notifyScanQr();
    }

    // endregion

    // region Layout Helpers
    public void setLayoutShown(int margin, boolean shown) {
        // Does nothing before contentLayout exists; otherwise, true calls setSpacing and false
        // calls clearSpacing, both with the same margin.
        if (contentLayout != null) {
            if (shown) {
                ViewHelper.setSpacing(contentLayout, margin);
            } else {
                ViewHelper.clearSpacing(contentLayout, margin);
            }
        }
    }
    // endregion

    // region Control

    public void setListener(ChoiceListener listener) {
        // Replaces any earlier listener. It is held weakly, so the caller must keep the listener
        // alive elsewhere or clicks are dropped.
        listenerRef = new WeakReference<>(listener);
    }

    public final void notifyDelete() {
        // A missing or collected listener turns the click into a no-op; the same check guards each
        // of the four notify methods.
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onDeleteClick();
        }
    }
    public final void notifyShowQr() {
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onShowQrClick();
        }
    }
    public final void notifyScanQr() {
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onScanQrClick();
        }
    }
    public final void notifyHelp() {
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onHelpClick();
        }
    }

    public interface ChoiceListener {
        void onDeleteClick();
        void onShowQrClick();
        void onScanQrClick();
        void onHelpClick();
    }
    // endregion

    // region Child Views
    public final void createContentLayout() {
        JXBaseConstraintLayout layout = new JXBaseConstraintLayout(getContext());
        int backgroundColor = android.graphics.Color.WHITE;
        // A transparent stroke colour, so the card shows no visible border.
        int strokeColor = getResources().getColor(R.color.transparent);
        GradientDrawable background = BackgroundFactory.createBackground(backgroundColor, strokeColor, 0, 25);
        layout.setBackground(background);
        contentLayout = layout;
        
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        params.leftToLeft = params.rightToRight = params.topToTop = params.bottomToBottom = parentId;
        // The card is 75% of this view's width, and the 1:0.8 ratio sets its height to 0.8 of that
        // width, centred on all four sides: a 1000-wide view gives a 750 by 600 card.
        params.matchConstraintPercentWidth = 0.75f;
        params.dimensionRatio = "1:0.8";
        layout.setLayoutParams(params);
        addView(layout);
    }

    public final void addDeleteButton(JXBaseConstraintLayout btnLayout){
        int layoutId = btnLayout.getId();
        ImageView delete = new ImageView(context);
        ViewHelper.prepare(delete);
        delete.setImageResource(R.drawable.delete_icon);
        delete.setScaleType(ImageView.ScaleType.FIT_CENTER);
        delete.setOnClickListener(this::onDeleteClicked);
        deleteButton = delete;

        // The height comes from the header's top and bottom minus 13 and 10 scaled units of
        // margin, and "W,1:1" tells ConstraintLayout to derive the width from that height, giving
        // a square icon at the header's left edge.
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        lp.topMargin = (int)(13 * onDeviceUpdated);
        lp.bottomMargin = (int)(10 * onDeviceUpdated);
        lp.leftMargin = (int)(13 * onDeviceUpdated);
        lp.leftToLeft = lp.topToTop = lp.bottomToBottom = layoutId;
        lp.matchConstraintPercentWidth = 0.1f;
        lp.dimensionRatio = "W,1:1";
        delete.setLayoutParams(lp);
        btnLayout.addView(delete);
    }

    public final void addHelpButton(JXBaseConstraintLayout btnLayout){
        int layoutId = btnLayout.getId();
        ImageView help = new ImageView(context);
        ViewHelper.prepare(help);
        help.setImageResource(R.drawable.help_icon);
        help.setScaleType(ImageView.ScaleType.FIT_CENTER);
        help.setOnClickListener(this::onHelpClicked);
        helpButton = help;

        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        lp.topMargin = (int)(13 * onDeviceUpdated);
        lp.bottomMargin = (int)(10 * onDeviceUpdated);
        lp.rightMargin = (int)(13 * onDeviceUpdated);
        // This mirrors the delete icon, anchored to the header's right edge instead of its left.
        lp.rightToRight = lp.topToTop = lp.bottomToBottom = layoutId;
        lp.matchConstraintPercentWidth = 0.1f;
        lp.dimensionRatio = "W,1:1";
        help.setLayoutParams(lp);
        btnLayout.addView(help);
    }

    public final void addShowQrButton(){
        JXBaseConstraintLayout layout = contentLayout;
        int layoutId = layout.getId();
        int buttonColor;
        // When the flag is off, the button gets a grey background and dark-grey text and is
        // disabled, so it cannot reach onShowQrClicked.
        if (permissions.soundEnabled){
            buttonColor = context.getColor(R.color.appThemeYellow);
        } else {
            buttonColor = context.getColor(R.color.gray_background_color);
        }
        int textColor;
        if (permissions.soundEnabled) {
            textColor = android.graphics.Color.BLACK;
        } else {
            textColor = android.graphics.Color.DKGRAY;
        }
        Button btn = new Button(context);
        ViewHelper.prepare(btn);
        btn.setEnabled(permissions.soundEnabled);
        btn.setText(context.getString(R.string.app_to_app_video_frame_transform_choice_show_qrcode));
        btn.setTextColor(textColor);
        GradientDrawable bg = BackgroundFactory.createBackground(buttonColor, android.graphics.Color.TRANSPARENT, 0, 20);
        btn.setBackground(bg);
        btn.setOnClickListener(this::onShowQrClicked);
        showQrButton = btn;

        // In ConstraintLayout a size of 0 means MATCH_CONSTRAINT, so the width becomes 70% of the
        // card, centred by the left and right anchors. The height is then fixed at 50 scaled
        // units.
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(0, 0);
        lp.height = (int)(50 * onDeviceUpdated);
        lp.topMargin = (int)(10 * onDeviceUpdated);
        lp.bottomMargin = (int)(15 * onDeviceUpdated);
        lp.matchConstraintPercentWidth = 0.7f;
        lp.leftToLeft = lp.rightToRight = layoutId;
        // Placed below the header; its bottom is linked to the scan button later, in
        // addScanQrButton.
        lp.topToBottom = buttonsLayout.getId();
        btn.setLayoutParams(lp);
        layout.addView(btn);
    }

    public final void addScanQrButton(){
        JXBaseConstraintLayout layout = contentLayout;
        int layoutId = layout.getId();
        int buttonColor;
        if (permissions.vibrateEnabled){
            buttonColor = context.getColor(R.color.appThemeYellow);
        } else {
            buttonColor = context.getColor(R.color.gray_background_color);
        }
        int textColor;
        if (permissions.vibrateEnabled) {
            textColor = android.graphics.Color.BLACK;
        } else {
            textColor = android.graphics.Color.DKGRAY;
        }
        Button btn = new Button(context);
        ViewHelper.prepare(btn);
        btn.setEnabled(permissions.vibrateEnabled);
        btn.setText(context.getString(R.string.app_to_app_video_frame_transform_choice_scan_qrcode));
        btn.setTextColor(textColor);
        GradientDrawable bg = BackgroundFactory.createBackground(buttonColor, android.graphics.Color.TRANSPARENT, 0, 20);
        btn.setBackground(bg);
        btn.setOnClickListener(this::onScanQrClicked);
        scanQrButton = btn;

        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(0, 0);
        lp.height = (int)(50 * onDeviceUpdated);
        lp.bottomMargin = (int)(25 * onDeviceUpdated);
        lp.matchConstraintPercentWidth = 0.7f;
        // Anchored to the card's bottom with 25 scaled units of margin and to the show button's
        // bottom, so it sits below that button near the card's base.
        lp.leftToLeft = lp.rightToRight = lp.bottomToBottom = layoutId;
        lp.topToBottom = showQrButton.getId();
        btn.setLayoutParams(lp);
        layout.addView(btn);
        // Linking the show button's bottom to this button completes a two-way vertical link
        // between the two buttons. The params object is changed in place and takes effect at the
        // next layout pass.
        ConstraintLayout.LayoutParams showQrLayoutParams = (ConstraintLayout.LayoutParams)showQrButton.getLayoutParams();
        showQrLayoutParams.bottomToTop = btn.getId();
    }

    public final void addTitle(JXBaseConstraintLayout btnLayout){
        int layoutId = btnLayout.getId();
        TextView title = new TextView(context);
        ViewHelper.prepare(title);
        title.setText(context.getString(R.string.app_to_app_video_frame_transform_choice_title));
        title.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        title.setTextSize(19);
        title.setTextColor(android.graphics.Color.BLACK);

        // Spans the header's full height and 80% of its width, centred between the delete and help
        // icons; it has no click handler.
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        lp.leftToLeft = lp.rightToRight = lp.topToTop = lp.bottomToBottom = layoutId;
        lp.matchConstraintPercentWidth = 0.8f;
        title.setLayoutParams(lp);
        btnLayout.addView(title);
    }

    public final void createButtonsLayout(){
        JXBaseConstraintLayout layout = contentLayout;
        int layoutId = layout.getId();
        JXBaseConstraintLayout btnLayout = new JXBaseConstraintLayout(getContext());
        buttonsLayout = btnLayout;
        
        // Full card width, 15% of the card's height, and 5 scaled units below its top: a 600-tall
        // card gives a 90-pixel header.
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        lp.topMargin = (int)(5 * onDeviceUpdated);
        lp.leftToLeft = lp.topToTop = lp.rightToRight = layoutId;
        lp.matchConstraintPercentHeight = 0.15f;
        btnLayout.setLayoutParams(lp);
        layout.addView(btnLayout);

        // The three header children are each anchored only to the header, not to one another, so
        // the order here decides only their drawing order, with later children drawn on top.
        addDeleteButton(btnLayout);
        addTitle(btnLayout);
        addHelpButton(btnLayout);
    }

    // endregion
}
