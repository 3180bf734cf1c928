/*
 * Fills the base dialog's dialogView with one 80dp-tall row. From left to right it holds a
 * Bluetooth icon, a prompt text, a colon title and a device text area, then a 1dp divider and a
 * right-hand block with a tappable connection label. Tapping that label passes the stored device
 * to dialogListener as an OnDeviceSelectListener. setDevice writes the device name and address
 * prefix into the text area on two lines. Views are chained left to right by generated ids, so
 * each one needs its id before the next one refers to it.
 */
package com.pelrono.dratanix.components.cameraAbout.menuAbout.bluetooth;

import android.content.Context;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.NonNull;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.managers.blueTooth.model.JXDeviceModel;

import app.style3.FadeConfig;
import views.ViewHelper;

public class JXFindEquipmentDialog extends JXBaseFindEquipmentDlg {

    public TextView connectionLabel;
    public TextView deviceInfo;

    public JXFindEquipmentDialog(@NonNull Context context, ConstraintLayout contentView, FadeConfig configure) {
        super(context, contentView, configure);
    }

    private void onConfirmClick(View v) {
        // dialogListener must implement OnDeviceSelectListener, or the cast throws
        // ClassCastException. The device passed is null if setDevice never received a non-null
        // model.
        if (dialogListener != null) {
            ((OnDeviceSelectListener)dialogListener).onDeviceSelected(device);
        }
    }

    @Override
    public void onViewsCreated() {

        // Without the container nothing is built, and connectionLabel and deviceInfo stay null, so
        // setupListeners and setDevice skip their view work.
        if (dialogView == null) {
            return;
        }

        int topLayoutId = dialogView.getId();
        ConstraintLayout.LayoutParams topParams = (ConstraintLayout.LayoutParams) dialogView.getLayoutParams();
        // Edits the existing params object in place; for example, density 2.0 gives 160 px.
        topParams.height = (int) (density * 80);

        ImageView zoomIcon = new ImageView(getContext());
        ViewHelper.assignId(zoomIcon);
        int zoomIconId = zoomIcon.getId();
        zoomIcon.setImageResource(R.drawable.bluetooth_icon);
        dialogView.addView(zoomIcon);

        ConstraintLayout.LayoutParams zoomIconParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        zoomIconParams.topToTop = topLayoutId;
        zoomIconParams.leftToLeft = topLayoutId;
        zoomIconParams.bottomToBottom = topLayoutId;
        // The icon width is 10% of dialogView's width, and "H,1:1" derives the height from it, so
        // a 600px-wide row gives a 60x60 icon.
        zoomIconParams.matchConstraintPercentWidth = 0.1f;
        zoomIconParams.dimensionRatio = "H,1:1";
        zoomIconParams.leftMargin = (int) (5 * density);
        zoomIcon.setLayoutParams(zoomIconParams);

        TextView tipsLabel = new TextView(getContext());
        ViewHelper.assignId(tipsLabel);
        int tipsLabelId = tipsLabel.getId();
        tipsLabel.setText(R.string.prompt_words);
        tipsLabel.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        // LinkMovementMethod lets links inside the prompt text receive taps.
        tipsLabel.setMovementMethod(LinkMovementMethod.getInstance());
        dialogView.addView(tipsLabel);

        ConstraintLayout.LayoutParams tipsLableParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        tipsLableParams.matchConstraintMaxWidth = (int) (screenHeight * 0.24f);
        tipsLableParams.topToTop = topLayoutId;
        tipsLableParams.leftToRight = zoomIconId;
        tipsLableParams.bottomToBottom = topLayoutId;
        tipsLableParams.leftMargin = (int) (5 * density);
        tipsLabel.setLayoutParams(tipsLableParams);

        TextView nameTitle = new TextView(getContext());
        ViewHelper.assignId(nameTitle);
        nameTitle.setText(":");
        dialogView.addView(nameTitle);

        ConstraintLayout.LayoutParams nameTitleParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        nameTitleParams.leftMargin = (int) (5 * density);
        nameTitleParams.topToTop = topLayoutId;
        nameTitleParams.leftToRight = tipsLabelId;
        nameTitleParams.bottomToBottom = topLayoutId;
        nameTitle.setLayoutParams(nameTitleParams);

        ConstraintLayout blueConnectionLayout = new ConstraintLayout(getContext());
        ViewHelper.assignId(blueConnectionLayout);
        int blueConnectionLayoutId = blueConnectionLayout.getId();
        ConstraintLayout.LayoutParams blueConnectionLayoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        // The right-hand block takes a quarter of the width and the full height, pinned to the
        // right edge.
        blueConnectionLayoutParams.matchConstraintPercentWidth = 0.25f;
        blueConnectionLayoutParams.topToTop = topLayoutId;
        blueConnectionLayoutParams.rightToRight = topLayoutId;
        blueConnectionLayoutParams.bottomToBottom = topLayoutId;
        dialogView.addView(blueConnectionLayout, blueConnectionLayoutParams);

        TextView connectionLabel = new TextView(getContext());
        ViewHelper.assignId(connectionLabel);
        this.connectionLabel = connectionLabel;
        connectionLabel.setText(R.string.blue_connection);
        connectionLabel.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
        connectionLabel.setSingleLine();
        connectionLabel.setTextColor(getContext().getResources().getColor(R.color.black));
        ConstraintLayout.LayoutParams connectionLabelParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        connectionLabelParams.topToTop = blueConnectionLayoutId;
        // Constraints on all four sides center the label inside that block.
        connectionLabelParams.rightToRight = blueConnectionLayoutId;
        connectionLabelParams.leftToLeft = blueConnectionLayoutId;
        connectionLabelParams.bottomToBottom = blueConnectionLayoutId;
        blueConnectionLayout.addView(connectionLabel, connectionLabelParams);

        View inputDivider = new View(getContext());
        ViewHelper.assignId(inputDivider);
        int inputDividerId = inputDivider.getId();
        inputDivider.setBackground(getContext().getResources().getDrawable(R.color.gray));
        dialogView.addView(inputDivider);

        // The divider is 1dp wide, and its right edge sits against the block's left edge, marking
        // where the text area ends.
        ConstraintLayout.LayoutParams inputDividerParams = new ConstraintLayout.LayoutParams((int) (1 * density), ConstraintLayout.LayoutParams.MATCH_PARENT);
        inputDividerParams.topToTop = topLayoutId;
        inputDividerParams.rightToLeft = blueConnectionLayoutId;
        inputDividerParams.bottomToBottom = blueConnectionLayoutId;
        inputDivider.setLayoutParams(inputDividerParams);



        TextView fileNameInput = new TextView(getContext());
        ViewHelper.assignId(fileNameInput);
        fileNameInput.setText("");
        dialogView.addView(fileNameInput);
        fileNameInput.setTextSize(12f);

        // A MATCH_CONSTRAINT width stretches the text between the colon title and the divider,
        // less the 5dp left margin.
        ConstraintLayout.LayoutParams fileNameInputParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        fileNameInputParams.topToTop = topLayoutId;
        fileNameInputParams.leftToRight = nameTitle.getId();
        fileNameInputParams.bottomToBottom = topLayoutId;
        fileNameInputParams.rightToLeft = inputDividerId;
        fileNameInputParams.leftMargin = (int) (5 * density);
        fileNameInput.setLayoutParams(fileNameInputParams);
        deviceInfo = fileNameInput;
        // Multi-line so the "\n" written by setDevice gives two lines. valueOf("END") resolves to
        // TruncateAt.END.
        deviceInfo.setSingleLine(false);
        deviceInfo.setEllipsize(TextUtils.TruncateAt.valueOf("END"));

        // A style of 0 leaves the views as built.
        if (configure.style != 0) {
            ViewHelper.applyStyle(dialogView, configure.style);
        }
    }

    @Override
    public void setupListeners() {
        // The listener is attached only if connectionLabel already exists, so before
        // onViewsCreated has run this does nothing.
        if (connectionLabel != null) {
            connectionLabel.setOnClickListener(this::onConfirmClick);
        }
    }

    @Override
    public void setDevice(JXDeviceModel device) {
        super.setDevice(device);

        // The base call stores the device, and the text changes only when the view exists and the
        // device is non-null.
        if (deviceInfo != null && device != null) {
            deviceInfo.setText(device.displayName + "\n" + device.getAddressPrefix());
        }
    }
}
