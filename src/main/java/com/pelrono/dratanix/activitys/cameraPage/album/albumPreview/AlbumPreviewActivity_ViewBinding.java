/*
 * Binds the album preview screen's top menu, list and bottom menu views to fields of the activity,
 * and clears them again. The one-argument constructor looks up the views in the window's decor
 * view. The two-argument constructor can search any given view. unbind nulls the fields and works
 * only once.
 */
package com.pelrono.dratanix.activitys.cameraPage.album.albumPreview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import androidx.annotation.UiThread;
import androidx.annotation.CallSuper;

import com.aochuan.dratanix.R;

import butterknife.internal.Utils;

/**
 * 相册预览界面
 */
public class AlbumPreviewActivity_ViewBinding implements Unbinder {
    public AlbumPreviewActivity target;

    @UiThread
    public AlbumPreviewActivity_ViewBinding(AlbumPreviewActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public AlbumPreviewActivity_ViewBinding(AlbumPreviewActivity target, View source) {
        this.target = target;

        // Each lookup throws if the id is absent or the view has another type; the quoted text
        // only names the field in that error.
        target.topMenu = Utils.findRequiredViewAsType(source, R.id.abTopMenu, "field 'mAbTopMenu'", AlbumMenuTopPre.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.rcList, "field 'mRecyclerView'", RecyclerView.class);
        target.bottomMenu = Utils.findRequiredViewAsType(source, R.id.abMenu, "field 'mAbMenu'", AlbumMenuBottomPre.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        AlbumPreviewActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target first makes a second unbind call throw.
        this.target = null;

        target.topMenu = null;
        target.recyclerView = null;
        target.bottomMenu = null;
    }
}
