/*
 * Base layout whose two constructors run three overridable hooks in order: initData, initViews,
 * then initListeners.
 */
package com.pelrono.dratanix.activitys.main.ui.base;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;

public class JXBaseMainModuleUI extends JXBaseConstraintLayout {
    public int rootId;

    public JXBaseMainModuleUI(Context context) {
        super(context);

        // These hooks run before any subclass field initializers, so overrides must not rely on
        // those fields.
        initData();
        initViews();
        initListeners();
    }

    public JXBaseMainModuleUI(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initData();
        initViews();
        initListeners();
    }

    public void initData() {
        // Copies the inherited viewId so later hooks can read rootId.
        rootId = viewId;
    }

    public void initViews() {
    }

    public void initListeners() {

    }
}
