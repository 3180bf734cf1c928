/*
 * Fills each view field of the control activity by resource id, either from the activity's decor
 * view or from a given root view. unbind clears those fields again. The lookup fails right away if
 * any id is missing or the view has a different type, and unbind can only run once per binding.
 */
package com.pelrono.dratanix.activitys.motionControl.control;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.activitys.motionControl.control.views.base.JXMCBaseButton;
import com.pelrono.dratanix.components.steeringWheelView.JXSteeringWheelView;

public class JXMCControlActivity_ViewBinding implements Unbinder {
    public JXMCControlActivity target;

    @UiThread
    public JXMCControlActivity_ViewBinding(JXMCControlActivity target) {
        // The one-argument form looks views up from the window's decor view, so the activity's
        // layout must already be set when it runs.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public JXMCControlActivity_ViewBinding(JXMCControlActivity target, View source) {
        this.target = target;
        // findRequiredViewAsType throws if the id is absent or the view cannot be cast. The quoted
        // field name is there to identify the failing field in that error.
        target.recallBtn = Utils.findRequiredViewAsType(source, R.id.top_recall, "field 'recallBtn'", ImageView.class);
        target.electricityBtn = Utils.findRequiredViewAsType(source, R.id.top_electricity, "field 'electricityBtn'", ImageView.class);

        target.bleBtn = Utils.findRequiredViewAsType(source, R.id.top_ble, "field 'bleBtn'", ImageView.class);
        target.btnDelayPhotography = Utils.findRequiredViewAsType(source, R.id.btnDelayPhotography, "field 'btnDelayPhotography'", JXMCBaseButton.class);
        target.btnBackCenter = Utils.findRequiredViewAsType(source, R.id.btnBackCenter, "field 'btnBackCenter'", JXMCBaseButton.class);
        target.mSteeringWheel = Utils.findRequiredViewAsType(source, R.id.steeringWheelView, "field 'mSteeringWheel'", JXSteeringWheelView.class);

        target.btnShutter = Utils.findRequiredViewAsType(source, R.id.btnShutter, "field 'btnShutter'", JXMCBaseButton.class);
        target.btnAVSwitch = Utils.findRequiredViewAsType(source, R.id.btnAVSwitch, "field 'btnAVSwitch'", JXMCBaseButton.class);

        target.btnHorizontalRotation = Utils.findRequiredViewAsType(source, R.id.btnHorizontalRotation, "field 'btnHorizontalRotation'", Button.class);
        target.btnHorizontalReverseRotation = Utils.findRequiredViewAsType(source, R.id.btnHorizontalReverseRotation, "field 'btnHorizontalReverseRotation'", Button.class);
        target.btnVerticalRotation = Utils.findRequiredViewAsType(source, R.id.btnVerticalRotation, "field 'btnVerticalRotation'", Button.class);
        target.btnVerticalReverseRotation = Utils.findRequiredViewAsType(source, R.id.btnVerticalReverseRotation, "field 'btnVerticalReverseRotation'", Button.class);
        target.mc_control_customRootView = Utils.findRequiredViewAsType(source, R.id.mc_control_customRootView, "field 'mc_control_customRootView'", ConstraintLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        JXMCControlActivity target = this.target;
        // A second unbind finds target already null and throws instead of clearing fields twice.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Dropping the target first is what makes any later call fail. The view fields are then
        // nulled so the activity stops referencing its views.
        this.target = null;
        target.recallBtn = null;
        target.electricityBtn = null;
        target.bleBtn = null;

        target.btnDelayPhotography = null;
        target.btnBackCenter = null;
        target.mSteeringWheel = null;
        target.btnShutter = null;
        target.btnAVSwitch = null;
        target.btnHorizontalRotation = null;
        target.btnHorizontalReverseRotation = null;
        target.btnVerticalRotation = null;
        target.btnVerticalReverseRotation = null;
        target.mc_control_customRootView = null;

    }
}
