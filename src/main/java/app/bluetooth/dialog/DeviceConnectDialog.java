/*
 * Builds a Bluetooth device-connect popup entirely in code and reports its two taps to the
 * listener held by the DeviceDialog superclass. createContentLayout takes the base content layout
 * from the superclass and centers a white square popup in it. It then fills the popup in a fixed
 * order: the header row (buildContentLayout), the connect button pinned to the bottom
 * (buildConnectButton), and the status icon between them (buildStatusIcon), which anchors to the
 * ids the first two store. bindDevice hands the model to the superclass and shows its name and a
 * status image, and onContentCreated wires the close area and connect button, relying on both
 * views already existing. showWithAnimation and dismissWithAnimation scale the content in and out
 * from its center.
 */
package app.bluetooth.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import bluetooth.dialog.DeviceDialog;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.managers.blueTooth.model.JXDeviceModel;

import app.ui.dialog.ImmersiveDialog;
import app.util.ViewRotationUtils;

public class DeviceConnectDialog extends DeviceDialog {
    public ConstraintLayout iconLayout;
    public ConstraintLayout closeLayout;
    public Button connectButton;

    public ImageView icon;
    public ImageView closeIcon;
    public ImageView statusIcon;

    public TextView titleText;

    /**
     * Id of the header row inside the popup, not of the popup itself; buildContentLayout sets it
     * and buildStatusIcon uses it as the status icon's top anchor.
     */
    public int contentLayoutId;
    /**
     * Id of the button row; buildConnectButton sets it and buildStatusIcon uses it as the bottom
     * anchor, so both build methods must run before buildStatusIcon.
     */
    public int connectLayoutId;


    public DeviceConnectDialog(@NonNull Context context) {
        super(context);
    }

    public DeviceConnectDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public DeviceConnectDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Builds the header row across the top of the given layout: a left cell holding the app icon,
     * a right cell holding the close icon, and the title between them. The given layout must
     * already have an id, because every constraint here refers to it.
     */
    public final void buildContentLayout(ConstraintLayout contentLayout){
        int contentLayoutId = contentLayout.getId();

        ConstraintLayout topLayout = new ConstraintLayout(getContext());
        ViewRotationUtils.ensureViewId(topLayout);
        int topLayoutId = topLayout.getId();
        // The local variable of the same name keeps the parent's id, while the field receives the
        // header row's id.
        this.contentLayoutId = topLayoutId;

        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        params.leftToLeft = contentLayoutId;
        params.topToTop = contentLayoutId;
        params.rightToRight = contentLayoutId;

        contentLayout.addView(topLayout, params);

        iconLayout = new ConstraintLayout(getContext());
        ViewRotationUtils.ensureViewId(iconLayout);
        int iconLayoutId = iconLayout.getId();

        params = new ConstraintLayout.LayoutParams(0, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        params.leftToLeft = topLayoutId;
        params.topToTop = topLayoutId;
        params.bottomToBottom = topLayoutId;
        // Zero width with a percent makes the cell exactly 15% of the header width, and its top
        // and bottom constraints give it the header's height.
        params.matchConstraintPercentWidth = 0.15f;

        topLayout.addView(iconLayout, params);

        icon = new ImageView(getContext());
        ViewRotationUtils.ensureViewId(icon);
        int iconId = icon.getId();

        icon.setImageResource(R.mipmap.ic_launcher);

        params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        params.leftToLeft = iconLayoutId;
        params.topToTop = iconLayoutId;
        params.bottomToBottom = iconLayoutId;
        params.matchConstraintPercentWidth = 0.6f;
        // "W,1:1" computes the width from the height, keeping the icon square inside its cell.
        params.dimensionRatio = "W,1:1";
        // Sizes are in dp and become pixels through density, truncated by the int cast; at density
        // 3 the left margin is 30 px and the vertical margins are 21 px each.
        params.leftMargin = (int) (10 * density);
        params.topMargin = (int) (7 * density);
        params.bottomMargin = (int) (7 * density);

        iconLayout.addView(icon, params);

        closeLayout = new ConstraintLayout(getContext());
        ViewRotationUtils.ensureViewId(closeLayout);
        int closeLayoutId = closeLayout.getId();

        params = new ConstraintLayout.LayoutParams(0, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        params.rightToRight = topLayoutId;
        params.topToTop = topLayoutId;
        params.bottomToBottom = topLayoutId;
        // The close cell mirrors the icon cell at the right edge with the same 15% width.
        params.matchConstraintPercentWidth = 0.15f;

        topLayout.addView(closeLayout, params);

        closeIcon = new ImageView(getContext());
        ViewRotationUtils.ensureViewId(closeIcon);
        int closeIconId = closeIcon.getId();

        closeIcon.setImageResource(R.drawable.home_close);

        params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        params.rightToRight = closeLayoutId;
        params.topToTop = closeLayoutId;
        params.bottomToBottom = closeLayoutId;
        // The close icon gets 35% of its cell's width, against 60% for the app icon, and sits
        // against the right edge with a 10 dp margin.
        params.matchConstraintPercentWidth = 0.35f;
        params.dimensionRatio = "W,1:1";
        params.rightMargin = (int) (10 * density);
        params.topMargin = (int) (7 * density);
        params.bottomMargin = (int) (7 * density);

        closeLayout.addView(closeIcon, params);

        titleText = new TextView(getContext());
        ViewRotationUtils.ensureViewId(titleText);
        titleText.setText(R.string.device_connect);

        titleText.setGravity(Gravity.CENTER);
        titleText.setTextSize(16);
        params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        // The title is constrained between the two side cells, so it centers in the remaining 70%
        // of the row.
        params.leftToRight = iconLayoutId;
        params.rightToLeft = closeLayoutId;
        params.topToTop = topLayoutId;
        params.bottomToBottom = topLayoutId;
        params.topMargin = (int) (7 * density);

        topLayout.addView(titleText, params);

    }

    /**
     * Pins a full-width row to the bottom of the given layout and places a rounded connect button
     * in it, 60% of the row wide and 36 dp tall.
     */
    public final void buildConnectButton(ConstraintLayout contentLayout){
        int contentLayoutId = contentLayout.getId();

        ConstraintLayout buttonLayout = new ConstraintLayout(getContext());
        ViewRotationUtils.ensureViewId(buttonLayout);
        int buttonLayoutId = buttonLayout.getId();

        buttonLayout.setPadding(0, (int) (5 * density), 0, (int) (8 * density));

        // Stored so buildStatusIcon can stop the status icon above this row.
        connectLayoutId = buttonLayoutId;

        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        params.leftToLeft = contentLayoutId;
        params.rightToRight = contentLayoutId;
        params.bottomToBottom = contentLayoutId;

        contentLayout.addView(buttonLayout, params);

        connectButton = new Button(getContext());
        ViewRotationUtils.ensureViewId(connectButton);

        connectButton.setGravity(Gravity.CENTER);
        connectButton.setTextSize(12);
        connectButton.setText(getContext().getResources().getString(R.string.blue_connection));
        // Clearing the state list animator removes the button's default press elevation and shadow
        // changes.
        connectButton.setStateListAnimator(null);

        params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);

        params.leftToLeft = buttonLayoutId;
        params.rightToRight = buttonLayoutId;
        params.topToTop = buttonLayoutId;
        params.bottomToBottom = buttonLayoutId;
        params.matchConstraintPercentWidth = 0.6f;

        // The fixed height replaces MATCH_CONSTRAINT; the row's 5 dp top and 8 dp bottom padding
        // surround the button.
        params.height = (int) (36 * density);

        buttonLayout.addView(connectButton, params);

        GradientDrawable gradientDrawable = new GradientDrawable();

        // The stroke width is 1 raw pixel, not scaled by density.
        gradientDrawable.setStroke(1, getContext().getResources().getColor(R.color.gray));
        // An 18 dp radius is half the 36 dp height, which gives the button fully rounded ends.
        gradientDrawable.setCornerRadius(18 * density);
        gradientDrawable.setColor(getContext().getResources().getColor(R.color.white));

        connectButton.setBackground(gradientDrawable);
    }

    /**
     * Fills the space between the header row and the button row with the status image, so it reads
     * contentLayoutId and connectLayoutId; createContentLayout therefore calls the two other build
     * methods first.
     */
    public final void buildStatusIcon(ConstraintLayout layout){
        int layoutId = layout.getId();

        statusIcon = new ImageView(getContext());
        ViewRotationUtils.ensureViewId(statusIcon);

        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        params.leftToLeft = layoutId;
        params.rightToRight = layoutId;
        params.topToBottom = contentLayoutId;
        params.bottomToTop = connectLayoutId;

        params.topMargin = (int) (7 * density);
        params.bottomMargin = (int) (7 * density);

        layout.addView(statusIcon, params);
    }

    /**
     * Stores the model in the superclass even when it is null; on null the views keep their
     * previous content. Views that do not exist yet are skipped, so calling this before the layout
     * is built only stores the model. The icon argument is a drawable resource id for the status
     * image.
     */
    public void bindDevice(JXDeviceModel model, int icon) {
        super.setDevice(model);

        if(model == null)
            return;

        if(titleText != null)
            titleText.setText(model.shortName + " " + model.getAddressPrefix());
        if(statusIcon != null)
            statusIcon.setImageResource(icon);
    }

    /**
     * Neither handler dismisses the dialog itself; both only notify the listener. listenerRef and
     * its target are both checked, so a missing or cleared listener makes the tap do nothing.
     */
    @Override
    public void onContentCreated() {
        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listenerRef != null && listenerRef.get() != null)
                    listenerRef.get().onDialogCanceled();
            }
        });

        connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listenerRef != null && listenerRef.get() != null) {
                    // The flag is cleared before the callback, so it is already false if the
                    // listener dismisses the dialog inside onDeviceSelected.
                    notifyOnDismiss = false;
                    listenerRef.get().onDeviceSelected(DeviceConnectDialog.this, device);
                }
            }
        });
    }

    /**
     * Builds the view tree once the superclass has created contentLayout, then installs it as the
     * dialog's content.
     */
    @Override
    public void createContentLayout() {
        super.createContentLayout();

        ConstraintLayout contentLayout = this.contentLayout;
        int contentLayoutId = contentLayout.getId();

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(10 * density);
        // The outer layout is transparent, so only the white popup placed inside it is visible.
        gradientDrawable.setColor(getContext().getResources().getColor(R.color.transparent));
        contentLayout.setBackground(gradientDrawable);

        ViewGroup.MarginLayoutParams dialogLayoutParams = new ConstraintLayout.LayoutParams
                (0, 0);
        // The dialog content is a square as wide as the screen, while the popup is 80% of that,
        // centered by constraints on all four sides; with screenWidth 1080 the content is 1080 x
        // 1080 and the popup 864 x 864.
        dialogLayoutParams.width = (int) (screenWidth * 1.0f);
        dialogLayoutParams.height = (int) (screenWidth * 1.0f);

        ConstraintLayout popupLayout = new ConstraintLayout(getContext());
        ViewRotationUtils.ensureViewId(popupLayout);

        gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(10 * density);
        gradientDrawable.setColor(getContext().getResources().getColor(R.color.white));
        popupLayout.setBackground(gradientDrawable);

        // consume touches inside the popup
        popupLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);

        params.width = (int)(screenWidth * 0.8f);
        params.height = (int)(screenWidth * 0.8f);
        params.topToTop = contentLayoutId;
        params.bottomToBottom = contentLayoutId;
        params.rightToRight = contentLayoutId;
        params.leftToLeft = contentLayoutId;

        contentLayout.addView(popupLayout, params);

        // The order matters: buildStatusIcon needs the row ids stored by the two calls before it.
        buildContentLayout(popupLayout);

        buildConnectButton(popupLayout);

        buildStatusIcon(popupLayout);

        setContentView(contentLayout, dialogLayoutParams);

        ImmersiveDialog.enableImmersive(this);
    }

    /**
     * Shrinks the content to nothing about its center over 500 ms and only then calls cancel(),
     * which on an Android Dialog fires its cancel listener before dismissing.
     */
    public void dismissWithAnimation(){
        Animation scaleOut = new ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        scaleOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                cancel();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        scaleOut.setDuration(500);
        contentLayout.startAnimation(scaleOut);
    }

    /**
     * The scale-in starts on the content just before show(), growing it from zero to full size
     * about its center over 500 ms.
     */
    public void showWithAnimation(){
        Animation scaleIn = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleIn.setDuration(500);
        contentLayout.startAnimation(scaleIn);
        show();
    }
}
