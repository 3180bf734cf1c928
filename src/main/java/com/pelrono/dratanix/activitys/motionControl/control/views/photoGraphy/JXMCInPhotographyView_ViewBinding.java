/*
 * Binds top_recall, seekBarInPhotography and btnCancel of JXMCInPhotographyView from a source view
 * by id, and unbind nulls them; ButterKnife.bind in the panel's onInit uses the two-argument
 * constructor.
 */
package com.pelrono.dratanix.activitys.motionControl.control.views.photoGraphy;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import androidx.annotation.UiThread;
import androidx.annotation.CallSuper;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.activitys.motionControl.views.ForbidDragSeekBar;

public class JXMCInPhotographyView_ViewBinding implements Unbinder {
  public JXMCInPhotographyView target;

  @UiThread
  public JXMCInPhotographyView_ViewBinding(JXMCInPhotographyView target) {
    // Searches the target view itself.
    this(target, target);
  }

  @UiThread
  public JXMCInPhotographyView_ViewBinding(JXMCInPhotographyView target, View source) {
    this.target = target;

    target.top_recall = Utils.findRequiredViewAsType(source, R.id.top_recall, "field 'top_recall'", TextView.class);
    // Throws if the id is missing or the view is not a ForbidDragSeekBar; the quoted field name
    // appears in the message.
    target.seekBarInPhotography = Utils.findRequiredViewAsType(source, R.id.seekBarInPhotography, "field 'seekBarInPhotography'", ForbidDragSeekBar.class);
    target.btnCancel = Utils.findRequiredViewAsType(source, R.id.btnCancel, "field 'btnCancel'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    JXMCInPhotographyView target = this.target;
    // Calling unbind twice throws, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.top_recall = null;
    target.seekBarInPhotography = null;
    target.btnCancel = null;
  }
}
