/*
 * A text view that carries a FuncTypeItem and its position, so code holding the view can recover
 * which menu entry it shows.
 */
package com.pelrono.dratanix.activitys.videoFrameTransformAbout.appToApp.view.cameraView.component.littleAbout.cameraFunctionMenuView.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import cameramenu.FuncTypeItem;

public class JXATACameraFunctionMenuItemModelView extends AppCompatTextView {
    public FuncTypeItem itemModel;
    public int itemIndex;
    public JXATACameraFunctionMenuItemModelView(Context context) {
        super(context);
    }
    public JXATACameraFunctionMenuItemModelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    /**
     * Only this constructor fills itemModel and itemIndex; the other two leave them null and 0.
     */
    public JXATACameraFunctionMenuItemModelView(Context context, AttributeSet attrs, FuncTypeItem itemModel, int index) {
        super(context, attrs);
        this.itemModel = itemModel;
        this.itemIndex = index;
    }
}
