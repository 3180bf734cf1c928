package bluetooth.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.managers.blueTooth.model.JXDeviceModel;

import app.ui.dialog.ImmersiveDialog;
import app.util.ViewRotationUtils;

/**
 * Shows one device card with a connect action. These fields must stay without initializers: they
 * are assigned while the super constructor runs, and an initializer would reset them to null
 * afterwards.
 */
public class BlueConnectDialog extends DeviceDialog {
    public TextView deviceInfoView;
    public TextView connectView;

    public BlueConnectDialog(@NonNull final Context context) {
        super(context);
    }

    /**
     * Runs after createContentLayout, so connectView is already set. A click does not dismiss the
     * dialog. With no live listener it does nothing, and the dismiss callback stays enabled.
     */
    @Override
    public void onContentCreated() {
        if (this.connectView != null) {
            this.connectView.setOnClickListener((View.OnClickListener)new View.OnClickListener() {
                public void onClick(final View view) {
                    if (BlueConnectDialog.this.listenerRef != null && BlueConnectDialog.this.listenerRef.get() != null) {
                        // Must come before onDeviceSelected, so a dismiss triggered by the
                        // listener does not also fire onDialogDismissed.
                        BlueConnectDialog.this.notifyOnDismiss = false;
                        BlueConnectDialog.this.listenerRef.get().onDeviceSelected((ImmersiveDialog)BlueConnectDialog.this, BlueConnectDialog.this.device);
                    }
                }
            });
        }
    }

    @Override
    public void createContentLayout() {
        super.createContentLayout();
        final int id = this.contentLayout.getId();
        final GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(10.0f * this.density);
        background.setColor(this.getContext().getResources().getColor(R.color.transparent));
        this.contentLayout.setBackground(background);
        // The root is as wide as the screen and half as tall; for example, a 1080×2340 screen
        // gives 1080×1170.
        final ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(0, 0);
        layoutParams.width = (int)(this.screenWidth * 1.0f);
        layoutParams.height = (int)(this.screenHeight * 0.5f);
        final ConstraintLayout mainLayout = new ConstraintLayout(this.getContext());
        ViewRotationUtils.ensureViewId(mainLayout);
        final int id2 = mainLayout.getId();
        final GradientDrawable background2 = new GradientDrawable();
        background2.setCornerRadius(10.0f * this.density);
        background2.setColor(this.getContext().getResources().getColor(R.color.white));
        mainLayout.setBackground(background2);
        // Consumes every touch, so taps on the card never reach the root's dismiss-on-touch
        // listener.
        mainLayout.setOnTouchListener((View.OnTouchListener)new View.OnTouchListener() {
            public boolean onTouch(final View view, final MotionEvent motionEvent) {
                return true;
            }
        });
        final ConstraintLayout.LayoutParams layoutParams2 = new ConstraintLayout.LayoutParams(0, 0);
        // The card is 90% of the screen width and 80 dp tall; at density 2.0 and width 1080 that
        // is 972×160 px.
        layoutParams2.width = (int)(this.screenWidth * 0.9f);
        layoutParams2.height = (int)(80.0f * this.density);
        final ConstraintLayout.LayoutParams mainParams = layoutParams2;
        mainParams.topToTop = id;
        mainParams.bottomToBottom = id;
        mainParams.rightToRight = id;
        mainParams.leftToLeft = id;
        this.contentLayout.addView(mainLayout, (ViewGroup.LayoutParams)mainParams);
        final ImageView blueIcon = new ImageView(this.getContext());
        ViewRotationUtils.ensureViewId(blueIcon);
        final int id3 = blueIcon.getId();
        blueIcon.setImageResource(R.drawable.findblue);
        mainLayout.addView((View)blueIcon);
        final ConstraintLayout.LayoutParams layoutParams3 = new ConstraintLayout.LayoutParams(0, 0);
        layoutParams3.topToTop = id2;
        layoutParams3.leftToLeft = id2;
        layoutParams3.bottomToBottom = id2;
        layoutParams3.matchConstraintPercentWidth = 0.1f;
        layoutParams3.dimensionRatio = "H,1:1";
        layoutParams3.leftMargin = (int)(this.density * 5.0f);
        blueIcon.setLayoutParams((ViewGroup.LayoutParams)layoutParams3);
        final TextView titleView = new TextView(this.getContext());
        ViewRotationUtils.ensureViewId(titleView);
        titleView.setSingleLine();
        final int id4 = titleView.getId();
        titleView.setText(R.string.prompt_words);
        titleView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        mainLayout.addView((View)titleView);
        final ConstraintLayout.LayoutParams layoutParams4 = new ConstraintLayout.LayoutParams(-2, -2);
        layoutParams4.topToTop = id2;
        layoutParams4.leftToRight = id3;
        layoutParams4.bottomToBottom = id2;
        layoutParams4.leftMargin = (int)(this.density * 5.0f);
        titleView.setLayoutParams((ViewGroup.LayoutParams)layoutParams4);
        final ConstraintLayout connectLayout = new ConstraintLayout(this.getContext());
        ViewRotationUtils.ensureViewId(connectLayout);
        final int id5 = connectLayout.getId();
        final ConstraintLayout.LayoutParams layoutParams5 = new ConstraintLayout.LayoutParams(0, 0);
        layoutParams5.matchConstraintPercentWidth = 0.25f;
        final ConstraintLayout.LayoutParams connectParams = layoutParams5;
        connectParams.topToTop = id2;
        connectParams.rightToRight = id2;
        connectParams.bottomToBottom = id2;
        mainLayout.addView((View)connectLayout, (ViewGroup.LayoutParams)connectParams);
        this.connectView = new TextView(this.getContext());
        ViewRotationUtils.ensureViewId(this.connectView);
        this.connectView.setText(R.string.blue_connection);
        this.connectView.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
        this.connectView.setSingleLine();
        this.connectView.setTextColor(this.getContext().getResources().getColor(R.color.black));
        final ConstraintLayout.LayoutParams layoutParams6 = new ConstraintLayout.LayoutParams(-2, -2);
        layoutParams6.topToTop = id5;
        layoutParams6.rightToRight = id5;
        layoutParams6.leftToLeft = id5;
        layoutParams6.bottomToBottom = id5;
        connectLayout.addView((View)this.connectView, (ViewGroup.LayoutParams)layoutParams6);
        final View view = new View(this.getContext());
        ViewRotationUtils.ensureViewId(view);
        final int id6 = view.getId();
        view.setBackground(this.getContext().getResources().getDrawable(R.color.gray));
        mainLayout.addView(view);
        // The divider is one density unit wide; at density 3.0 it is 3 px.
        final ConstraintLayout.LayoutParams layoutParams7 = new ConstraintLayout.LayoutParams((int)(this.density * 1.0f), -1);
        layoutParams7.topToTop = id2;
        layoutParams7.rightToLeft = id5;
        layoutParams7.bottomToBottom = id5;
        view.setLayoutParams((ViewGroup.LayoutParams)layoutParams7);
        final TextView deviceInfo = new TextView(this.getContext());
        ViewRotationUtils.ensureViewId(deviceInfo);
        deviceInfo.setText(R.string.prompt_words);
        mainLayout.addView((View)deviceInfo);
        deviceInfo.setTextSize(12.0f);
        final ConstraintLayout.LayoutParams layoutParams8 = new ConstraintLayout.LayoutParams(0, -2);
        layoutParams8.topToTop = id2;
        layoutParams8.leftToRight = id4;
        layoutParams8.bottomToBottom = id2;
        layoutParams8.rightToLeft = id6;
        layoutParams8.leftMargin = (int)(this.density * 4.0f);
        deviceInfo.setLayoutParams((ViewGroup.LayoutParams)layoutParams8);
        this.deviceInfoView = deviceInfo;
        // Multi-line is required because setDevice writes the name and the address prefix on
        // separate lines. Text that overflows is cut with an ellipsis at the end.
        deviceInfo.setSingleLine(false);
        deviceInfo.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
        // The root is set as content only after all children exist. Immersive mode is applied
        // after the content view is in place.
        this.setContentView((View)this.contentLayout, (ViewGroup.LayoutParams)layoutParams);
        ImmersiveDialog.enableImmersive(this);
    }

    @Override
    public void setDevice(final JXDeviceModel jxDeviceModel) {
        super.setDevice(jxDeviceModel);
        if (this.deviceInfoView != null && jxDeviceModel != null) {
            // With a null model the text is left unchanged, matching super, which keeps the
            // previous device.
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
