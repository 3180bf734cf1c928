/*
 * Subclasses JXHandPostGestureBtn without adding behavior, only forwarding its Context
 * constructor.
 */
package com.pelrono.dratanix.components.handpostGesture;

import android.content.Context;

import androidx.annotation.NonNull;

public class JXHandPostGestureButton extends JXHandPostGestureBtn {

    public JXHandPostGestureButton(@NonNull Context context) {
        super(context);
    }

}
