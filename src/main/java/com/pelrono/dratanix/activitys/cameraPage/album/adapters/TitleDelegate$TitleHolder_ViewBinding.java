/*
 * Binds a title row's views to its holder: the constructor looks up the date text and the select
 * button in the row view and stores them in the holder's fields. unbind nulls those fields and
 * drops the holder reference.
 */
package com.pelrono.dratanix.activitys.camerapage.album.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.activitys.camerapage.album.AlbumChooseBtn;

import binding.ViewFinder;

public class TitleDelegate$TitleHolder_ViewBinding implements Unbinder {
    public TitleDelegate.TitleHolder holder;

    @UiThread
    public TitleDelegate$TitleHolder_ViewBinding(TitleDelegate.TitleHolder holder, View view) {
        this.holder = holder;
        holder.mDateTitle = ViewFinder.findRequiredViewAsType(view, R.id.suspend_tv, "field 'mDateTitle'", TextView.class);
        holder.mSelectBtn = ViewFinder.findRequiredViewAsType(view, R.id.select_btn, "field 'mSelectBtn'", AlbumChooseBtn.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        TitleDelegate.TitleHolder holder = this.holder;
        // A null holder means unbind already ran, so a second call throws instead of silently
        // doing nothing.
        if (holder == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.holder = null;

        holder.mDateTitle = null;
        holder.mSelectBtn = null;
    }
}
