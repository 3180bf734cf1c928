/*
 * Copies the main screen's five views, found by id in a root view, into the activity's public
 * fields, and clears them again on unbind.
 */
package com.pelrono.dratanix.activitys.motionControl.main;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.aochuan.dratanix.R;

public class JXMCMainActivity_ViewBinding implements Unbinder {

    public JXMCMainActivity target;

    @UiThread
    public JXMCMainActivity_ViewBinding(JXMCMainActivity target) {
        // Uses the window decor view as root, so it only finds the views after setContentView has
        // run.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public JXMCMainActivity_ViewBinding(JXMCMainActivity target, View source) {
        this.target = target;

        // Each lookup throws with the quoted field name if the id is absent or the view is not of
        // the given class.
        target.recallBtn = Utils.findRequiredViewAsType(source, R.id.top_recall, "field 'recallBtn'", ImageView.class);
        target.btnControl = Utils.findRequiredViewAsType(source, R.id.btnControl, "field 'btnControl'", Button.class);
        target.btnParamSetting = Utils.findRequiredViewAsType(source, R.id.btnParamSetting, "field 'btnParamSetting'", Button.class);
        target.btnCalibration = Utils.findRequiredViewAsType(source, R.id.btnCalibration, "field 'btnCalibration'", Button.class);
        target.btnMoreInfo = Utils.findRequiredViewAsType(source, R.id.btnMoreInfo, "field 'btnMoreInfo'", Button.class);

    }

    @CallSuper
    @Override
    public void unbind() {
        JXMCMainActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first makes a second unbind hit the exception above instead of running
        // twice.
        this.target = null;

        target.recallBtn = null;
        target.btnControl = null;
        target.btnParamSetting = null;
        target.btnCalibration = null;
        target.btnMoreInfo = null;
    }
}
