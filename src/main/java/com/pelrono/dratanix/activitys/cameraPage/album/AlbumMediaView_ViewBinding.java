/*
 * Binds AlbumMediaView's thumbnail image, duration text and check box from the view's own
 * children. The one-argument constructor uses the view itself as the search root, so its layout
 * must be inflated before binding. unbind nulls all three fields and throws IllegalStateException
 * if the bindings were already cleared.
 */
package com.pelrono.dratanix.activitys.cameraPage.album;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import com.aochuan.dratanix.R;

import butterknife.internal.Utils;

public class AlbumMediaView_ViewBinding implements Unbinder {
  public AlbumMediaView target;

  @UiThread
  public AlbumMediaView_ViewBinding(AlbumMediaView target) {
    this(target, target);
  }

  @UiThread
  public AlbumMediaView_ViewBinding(AlbumMediaView target, View source) {
    this.target = target;

    target.thumbView = Utils.findRequiredViewAsType(source, R.id.iv_thumb, "field 'mIvThumb'", ImageView.class);
    // The view under iv_play is cast to TextView, so the layout must hold a TextView at that id,
    // or the cast throws.
    target.durationView = Utils.findRequiredViewAsType(source, R.id.iv_play, "field 'mIvPlay'", TextView.class);
    target.checkBox = Utils.findRequiredViewAsType(source, R.id.cb_check, "field 'mCbCheck'", CheckBox.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AlbumMediaView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.thumbView = null;
    target.durationView = null;
    target.checkBox = null;
  }
}
