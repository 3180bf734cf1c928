/*
 * Builds a dialog whose content is a single Bluetooth search panel. onViewsCreated sets the dialog
 * container's height to parentHeight scaled by configure.maxAlpha, then creates the search view,
 * offsets it when configure.offset is non-zero, and adds it to fill the container. setSingleSelect
 * only reaches the panel after onViewsCreated has stored it in searchView.
 */
package com.pelrono.dratanix.components.cameraAbout.menuAbout.bluetooth.search;

import android.content.Context;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.NonNull;

import com.pelrono.dratanix.components.base.dialogView.JXBaseDialogView;

import app.style3.FadeConfig;

import views.ViewHelper;

public class JXBlueToothSearchDialog extends JXBaseDialogView {

    /**
     * Null until onViewsCreated runs with a non-null dialogView, so the getter can return null.
     */
    public JXBlueToothSearchView searchView;

    public JXBlueToothSearchView getBlueToothSearchView() {
        return searchView;
    }


    @Override
    public void onViewsCreated() {
        // Without a container nothing is built, and later setSingleSelect calls are silently
        // dropped.
        if (dialogView == null) {
            return;
        }
        // 设置弹窗的高度
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams)dialogView.getLayoutParams();
        // The int cast truncates, e.g. 1000 * 0.65 gives 650 px.
        params.height= (int)(parentHeight*configure.maxAlpha);
        // 创建子视图并添加到父视图中
        JXBlueToothSearchView childView = new JXBlueToothSearchView(getContext());
        // A zero offset skips the helper call entirely.
        if (configure.offset != 0) {
            ViewHelper.applyOffset(childView,configure.offset);
        }
        searchView = childView;
        ConstraintLayout.LayoutParams params2 = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        childView.setLayoutParams(params2);
        dialogView.addView(childView);
    }

    public void setSingleSelect(boolean singleSelect) {
        if (searchView != null) {
            searchView.setSingleSelect(singleSelect);
        }
    }

    public void setDialogListener(DialogListener listener) {
        this.listener = listener;
    }

    public JXBlueToothSearchDialog(@NonNull Context context, ConstraintLayout baseView, FadeConfig configure) {
        super(context, baseView, configure);
    }

}
