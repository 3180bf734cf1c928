/*
 * Finds AlbumActivity's tab layout, back and select buttons and bottom menu in a root view and
 * stores them in the activity. Both buttons send their clicks to target.onClick. The one-argument
 * constructor searches the window's decor view, so the content view must already be set. unbind
 * clears every field and detaches both click listeners.
 */
package com.pelrono.dratanix.activitys.cameraPage.album;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import com.aochuan.dratanix.R;
import com.google.android.material.tabs.TabLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class AlbumActivity_ViewBinding implements Unbinder {
  public AlbumActivity target;

  /**
   * Kept only so that unbind can remove the click listener from this view after the activity's
   * field is nulled.
   */
  public View recallView;

  public View selectView;

  @UiThread
  public AlbumActivity_ViewBinding(AlbumActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AlbumActivity_ViewBinding(final AlbumActivity target, View source) {
    this.target = target;

    View view;
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.album_tab, "field 'mTabLayout'", TabLayout.class);
    view = Utils.findRequiredView(source, R.id.top_recall, "field 'mRecallBtn' and method 'onClick'");
    target.recallBtn = Utils.castView(view, R.id.top_recall, "field 'mRecallBtn'", ImageView.class);
    recallView = view;
    // DebouncingOnClickListener ignores a repeat click that arrives before the previous one has
    // been handled, so a double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.top_select, "field 'mChooseBtn' and method 'onClick'");
    target.chooseBtn = Utils.castView(view, R.id.top_select, "field 'mChooseBtn'", AlbumChooseBtn.class);
    selectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.bottomMenu = Utils.findRequiredViewAsType(source, R.id.album_menu, "field 'mAlbumMenuBottom'", AlbumMenuBottom.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AlbumActivity target = this.target;
    // A second unbind call ends here with an exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tabLayout = null;
    target.recallBtn = null;
    target.chooseBtn = null;
    target.bottomMenu = null;

    recallView.setOnClickListener(null);
    recallView = null;
    selectView.setOnClickListener(null);
    selectView = null;
  }
}
