/*
 * Shows one Bluetooth device in a card with an icon, a title, the device's short name and address
 * prefix, and a connect button. The card sits on the dismiss-on-touch root that DeviceDialog
 * provides. The superclass constructor runs createContentLayout and then onContentCreated, so the
 * views are built before the click handler is attached to connectView. setDevice stores the model
 * and writes its text into deviceInfoView. Tapping connect turns off the dismiss callback and
 * reports the selection to the listener instead.
 */
package bluetooth.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.managers.blueTooth.model.JXDeviceModel;

import app.ui.dialog.ImmersiveDialog;
import app.util.ViewRotationUtils;

public class BlueConnectDialog extends DeviceDialog {
    /**
     * Both views are assigned inside createContentLayout, which runs from the superclass
     * constructor. These fields must stay without initializers, because an initializer runs after
     * that call and would overwrite the views with null.
     */
    public TextView deviceInfoView;
    public TextView connectView;

    public BlueConnectDialog(@NonNull final Context context) {
        super(context);
    }

    @Override
    public void onContentCreated() {
        if (this.connectView != null) {
            this.connectView.setOnClickListener(new View.OnClickListener() {
                public void onClick(final View view) {
                    // notifyOnDismiss is cleared before the callback, so if the listener dismisses
                    // the dialog, DeviceDialog's dismiss listener does not also report
                    // onDialogDismissed. device is whatever setDevice last stored, and it is null
                    // if setDevice was never called.
                    if (BlueConnectDialog.this.listenerRef != null && BlueConnectDialog.this.listenerRef.get() != null) {
                        BlueConnectDialog.this.notifyOnDismiss = false;
                        BlueConnectDialog.this.listenerRef.get().onDeviceSelected(BlueConnectDialog.this, BlueConnectDialog.this.device);
                    }
                }
            });
        }
    }

    @Override
    public void createContentLayout() {
        super.createContentLayout();
        final int contentId = this.contentLayout.getId();
        final GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(10.0f * this.density);
        background.setColor(this.getContext().getResources().getColor(R.color.transparent));
        this.contentLayout.setBackground(background);
        // The root spans the full screen width and half the screen height. The sizes come from
        // setupWindow, which the constructor runs before this method.
        final ConstraintLayout.LayoutParams rootParams = new ConstraintLayout.LayoutParams(0, 0);
        rootParams.width = (int)(this.screenWidth * 1.0f);
        rootParams.height = (int)(this.screenHeight * 0.5f);
        final ConstraintLayout mainLayout = new ConstraintLayout(this.getContext());
        ViewRotationUtils.ensureViewId(mainLayout);
        final int mainId = mainLayout.getId();
        final GradientDrawable cardBackground = new GradientDrawable();
        cardBackground.setCornerRadius(10.0f * this.density);
        cardBackground.setColor(this.getContext().getResources().getColor(R.color.white));
        mainLayout.setBackground(cardBackground);
        // Consuming every touch on the card keeps taps inside it from reaching contentLayout's
        // dismiss listener, so only touches outside the card close the dialog.
        mainLayout.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(final View view, final MotionEvent motionEvent) {
                return true;
            }
        });
        final ConstraintLayout.LayoutParams mainParams = new ConstraintLayout.LayoutParams(0, 0);
        // The card is 90% of the screen width and 80 dp tall, and it is centered in the root by
        // constraints on all four sides. For example, a 1080 px screen at density 3 gives a 972 x
        // 240 px card.
        mainParams.width = (int)(this.screenWidth * 0.9f);
        mainParams.height = (int)(80.0f * this.density);
        mainParams.topToTop = contentId;
        mainParams.bottomToBottom = contentId;
        mainParams.rightToRight = contentId;
        mainParams.leftToLeft = contentId;
        this.contentLayout.addView(mainLayout, mainParams);
        final ImageView blueIcon = new ImageView(this.getContext());
        ViewRotationUtils.ensureViewId(blueIcon);
        final int iconId = blueIcon.getId();
        blueIcon.setImageResource(R.drawable.findblue);
        mainLayout.addView(blueIcon);
        final ConstraintLayout.LayoutParams iconParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        iconParams.topToTop = mainId;
        iconParams.leftToLeft = mainId;
        iconParams.bottomToBottom = mainId;
        // The icon width is 10% of the card width, and "H,1:1" derives the height from that width.
        // On a 972 px card the icon is about 97 px square, with a 5 dp left margin.
        iconParams.matchConstraintPercentWidth = 0.1f;
        iconParams.dimensionRatio = "H,1:1";
        iconParams.leftMargin = (int)(this.density * 5.0f);
        blueIcon.setLayoutParams(iconParams);
        final TextView titleView = new TextView(this.getContext());
        ViewRotationUtils.ensureViewId(titleView);
        titleView.setSingleLine();
        final int titleId = titleView.getId();
        titleView.setText(R.string.prompt_words);
        titleView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        mainLayout.addView(titleView);
        final ConstraintLayout.LayoutParams titleParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        titleParams.topToTop = mainId;
        titleParams.leftToRight = iconId;
        titleParams.bottomToBottom = mainId;
        titleParams.leftMargin = (int)(this.density * 5.0f);
        titleView.setLayoutParams(titleParams);
        final ConstraintLayout connectLayout = new ConstraintLayout(this.getContext());
        ViewRotationUtils.ensureViewId(connectLayout);
        final int connectLayoutId = connectLayout.getId();
        // The connect area takes the right 25% of the card at full height, and connectView is
        // centered inside it.
        final ConstraintLayout.LayoutParams connectParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        connectParams.matchConstraintPercentWidth = 0.25f;
        connectParams.topToTop = mainId;
        connectParams.rightToRight = mainId;
        connectParams.bottomToBottom = mainId;
        mainLayout.addView(connectLayout, connectParams);
        this.connectView = new TextView(this.getContext());
        ViewRotationUtils.ensureViewId(this.connectView);
        this.connectView.setText(R.string.blue_connection);
        this.connectView.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
        this.connectView.setSingleLine();
        this.connectView.setTextColor(this.getContext().getResources().getColor(R.color.black));
        final ConstraintLayout.LayoutParams connectTextParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        connectTextParams.topToTop = connectLayoutId;
        connectTextParams.rightToRight = connectLayoutId;
        connectTextParams.leftToLeft = connectLayoutId;
        connectTextParams.bottomToBottom = connectLayoutId;
        connectLayout.addView(this.connectView, connectTextParams);
        final View view = new View(this.getContext());
        ViewRotationUtils.ensureViewId(view);
        final int dividerId = view.getId();
        view.setBackground(this.getContext().getResources().getDrawable(R.color.gray));
        mainLayout.addView(view);
        // A gray divider 1 dp wide, with its right edge pinned to the left edge of the connect
        // area, separates the button from the device text.
        final ConstraintLayout.LayoutParams dividerParams = new ConstraintLayout.LayoutParams((int)(this.density * 1.0f), ConstraintLayout.LayoutParams.MATCH_PARENT);
        dividerParams.topToTop = mainId;
        dividerParams.rightToLeft = connectLayoutId;
        dividerParams.bottomToBottom = connectLayoutId;
        view.setLayoutParams(dividerParams);
        final TextView deviceInfo = new TextView(this.getContext());
        ViewRotationUtils.ensureViewId(deviceInfo);
        deviceInfo.setText(R.string.prompt_words);
        mainLayout.addView(deviceInfo);
        deviceInfo.setTextSize(12.0f);
        // Zero width plus left and right constraints makes the info text fill the space between
        // the title and the divider. The text may wrap and is ellipsized at the end, and setDevice
        // replaces its placeholder.
        final ConstraintLayout.LayoutParams infoParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        infoParams.topToTop = mainId;
        infoParams.leftToRight = titleId;
        infoParams.bottomToBottom = mainId;
        infoParams.rightToLeft = dividerId;
        infoParams.leftMargin = (int)(this.density * 4.0f);
        deviceInfo.setLayoutParams(infoParams);
        this.deviceInfoView = deviceInfo;
        deviceInfo.setSingleLine(false);
        deviceInfo.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
        this.setContentView(this.contentLayout, rootParams);
        ImmersiveDialog.enableImmersive(this);
    }

    @Override
    public void setDevice(final JXDeviceModel jxDeviceModel) {
        super.setDevice(jxDeviceModel);
        // If the views do not exist yet or the model is null, the text is left as it is. Otherwise
        // the text shows the short name on the first line and the address prefix on the second.
        if (this.deviceInfoView != null && jxDeviceModel != null) {
            this.deviceInfoView.setText((jxDeviceModel.shortName + "\n" + jxDeviceModel.getAddressPrefix()));
        }
    }

    public BlueConnectDialog(@NonNull final Context context, final int themeResId) {
        super(context, themeResId);
    }

    public BlueConnectDialog(@NonNull final Context context, final boolean cancelable, @Nullable final DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

}
