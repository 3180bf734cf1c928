/*
 * Binds the three view fields of JXMCDurationView from a source view by id, and unbind nulls them
 * again; ButterKnife.bind(this, view) in the panel's onInit reaches the two-argument constructor.
 */
package com.pelrono.dratanix.activitys.motionControl.control.views.duration;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import androidx.annotation.UiThread;
import androidx.annotation.CallSuper;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.regularSliderView.JXRegularSliderView;

public class JXMCDurationView_ViewBinding implements Unbinder {
  public JXMCDurationView target;

  @UiThread
  public JXMCDurationView_ViewBinding(JXMCDurationView target) {
    // Uses the target view itself as the place to search.
    this(target, target);
  }

  @UiThread
  public JXMCDurationView_ViewBinding(JXMCDurationView target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from source or the view has another type, with the
    // quoted field name in the message.
    target.top_recall = Utils.findRequiredViewAsType(source, R.id.top_recall, "field 'top_recall'", TextView.class);
    target.regularSliderView = Utils.findRequiredViewAsType(source, R.id.regularSliderView, "field 'regularSliderView'", JXRegularSliderView.class);
    target.btnStart = Utils.findRequiredViewAsType(source, R.id.btnStart, "field 'btnStart'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    JXMCDurationView target = this.target;
    // A second unbind throws, since the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.top_recall = null;
    target.regularSliderView = null;
    target.btnStart = null;
  }
}
