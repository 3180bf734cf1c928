/*
 * Base for a dialog that offers one Bluetooth device. It stores a JXDeviceModel and calls
 * setupListeners, which is empty here, once the base dialog constructor returns.
 * OnDeviceSelectListener extends DialogListener so a selection callback can travel through the
 * dialog's own listener.
 */
package com.pelrono.dratanix.components.cameraAbout.menuAbout.bluetooth;

import android.content.Context;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.NonNull;

import com.pelrono.dratanix.components.base.dialogView.JXBaseDialogView;
import com.pelrono.dratanix.managers.blueTooth.model.JXDeviceModel;

import app.style3.FadeConfig;

public class JXBaseFindEquipmentDlg extends JXBaseDialogView {

    public JXDeviceModel device;

    public JXBaseFindEquipmentDlg(@NonNull Context context, ConstraintLayout contentView, FadeConfig configure) {
        super(context, contentView, configure);
        setupListeners();
    }


    public interface OnDeviceSelectListener extends DialogListener {
        void onDeviceSelected(JXDeviceModel device);
    }

    public void setupListeners() {
    }

    public void setDevice(JXDeviceModel device) {
        // Null is ignored, so the previously stored device stays.
        if (device == null) return;
        this.device = device;
    }
}
