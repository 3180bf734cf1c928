/*
 * Binds the five controls of JXMCAddTouristAttractionsView by id with ButterKnife's required
 * lookups, which fail when a view is missing or has the wrong type, and clears them again on
 * unbind.
 */
package com.pelrono.dratanix.activitys.motionControl.control.views.addTouristAttractions;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import androidx.annotation.UiThread;
import androidx.annotation.CallSuper;

import com.aochuan.dratanix.R;

import butterknife.internal.Utils;

public class JXMCAddTouristAttractionsView_ViewBinding implements Unbinder {
  public JXMCAddTouristAttractionsView target;

  @UiThread
  public JXMCAddTouristAttractionsView_ViewBinding(JXMCAddTouristAttractionsView target) {
    // Uses the target view itself as the root searched for the controls.
    this(target, target);
  }

  @UiThread
  public JXMCAddTouristAttractionsView_ViewBinding(JXMCAddTouristAttractionsView target,
      View source) {
    this.target = target;

    target.top_recall = Utils.findRequiredViewAsType(source, R.id.top_recall, "field 'top_recall'", TextView.class);
    target.ivAdd = Utils.findRequiredViewAsType(source, R.id.ivAdd, "field 'ivAdd'", ImageView.class);
    target.rvScenicSpots = Utils.findRequiredViewAsType(source, R.id.rvScenicSpots, "field 'rvScenicSpots'", RecyclerView.class);
    target.btnCancel = Utils.findRequiredViewAsType(source, R.id.btnCancel, "field 'btnCancel'", Button.class);
    target.btnNext = Utils.findRequiredViewAsType(source, R.id.btnNext, "field 'btnNext'", Button.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    JXMCAddTouristAttractionsView target = this.target;
    // A second unbind throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.top_recall = null;
    target.ivAdd = null;
    target.rvScenicSpots = null;
    target.btnCancel = null;
    target.btnNext = null;
  }
}
