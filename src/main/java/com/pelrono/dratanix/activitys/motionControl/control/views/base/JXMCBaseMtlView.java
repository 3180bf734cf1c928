/*
 * Common base for the motion-control panels: both constructors call the initView hook after the
 * superclass constructor, and initView, release and onClick are left empty for subclasses to
 * override.
 */
package com.pelrono.dratanix.activitys.motionControl.control.views.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;

public class JXMCBaseMtlView extends JXBaseConstraintLayout implements View.OnClickListener {

    public JXMCBaseMtlView(@NonNull Context context) {
        super(context);
        // A subclass's overriding initView is reached from here, before that subclass's own
        // constructor body runs.
        initView();
    }

    public JXMCBaseMtlView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public void initView(){

    }

    public void release() {
    }

    @Override
    public void onClick(View v) {

    }
}
