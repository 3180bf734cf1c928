/*
 * Hosts a JXBleSimplifySearchView inside the base dialog's container view. Once the base class has
 * created dialogView, onViewsCreated sizes it, builds the search view and attaches it.
 * setSingleMode only reaches the view after that step has run.
 */
package com.pelrono.dratanix.components.cameraAbout.menuAbout.bluetooth.simplifySearch;

import android.content.Context;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.NonNull;

import app.style3.FadeConfig;

import com.pelrono.dratanix.components.base.dialogView.JXBaseDialogView;

import views.ViewHelper;

public class JXBleSimplifySearchDialog extends JXBaseDialogView {

    public JXBleSimplifySearchView searchView;

    public JXBleSimplifySearchDialog(@NonNull Context context, ConstraintLayout container, FadeConfig configure) {
        super(context, container, configure);
    }

    public JXBleSimplifySearchView getBleSimplifySearchView() {
        return searchView;
    }

    @Override
    public void onViewsCreated() {
        if (dialogView == null) {
            return;
        }
        // The dialog's height is the base height scaled by configure.maxAlpha, so 800 with 0.5
        // gives 400; the int cast drops any fraction.
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) dialogView.getLayoutParams();
        params.height = (int) (height * configure.maxAlpha);

        JXBleSimplifySearchView view = new JXBleSimplifySearchView(getContext());
        // A zero offset skips ViewHelper.applyStyle and leaves the view as built.
        if (configure.offset != 0) {
            ViewHelper.applyStyle(view, configure.offset);
        }
        this.searchView = view;
        view.setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT));
        dialogView.addView(view);
    }

    public void setSingleMode(boolean singleMode) {
        if (searchView != null) {
            searchView.setSingleMode(singleMode);
        }
    }
}
