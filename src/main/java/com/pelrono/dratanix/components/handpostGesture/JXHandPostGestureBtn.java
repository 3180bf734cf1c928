/*
 * Declares an empty layout component that adds only a Context constructor to
 * JXBaseConstraintLayout.
 */
package com.pelrono.dratanix.components.handpostGesture;

import android.content.Context;

import androidx.annotation.NonNull;

import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;

public class JXHandPostGestureBtn extends JXBaseConstraintLayout {

    public JXHandPostGestureBtn(@NonNull Context context) {
        super(context);
    }

}
