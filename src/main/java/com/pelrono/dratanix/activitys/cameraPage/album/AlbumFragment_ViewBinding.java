/*
 * Looks up AlbumFragment's empty-picture hint and RecyclerView in the fragment's root view and
 * stores them in its fields. The fragment reaches this class through ButterKnife.bind. unbind
 * nulls both fields, and a second unbind throws IllegalStateException.
 */
package com.pelrono.dratanix.activitys.cameraPage.album;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import com.aochuan.dratanix.R;

import butterknife.internal.Utils;

public class AlbumFragment_ViewBinding implements Unbinder {
  public AlbumFragment target;

  @UiThread
  public AlbumFragment_ViewBinding(AlbumFragment target, View source) {
    this.target = target;

    target.mTvNoPictureHint = Utils.findRequiredViewAsType(source, R.id.noPictureHint, "field 'mTvNoPictureHint'", TextView.class);
    // findRequiredViewAsType throws if the id is missing or the view is not a RecyclerView.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rc_list, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AlbumFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvNoPictureHint = null;
    target.mRecyclerView = null;
  }
}
