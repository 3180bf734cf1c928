/*
 * Draws a level line inside a disabled overlay and rotates the whole view by a given angle. A
 * highlighted copy of the line is shown only while the angle sits within about one degree of 0,
 * 90, 180 or 270. Both lines sit in a centred container that uses 90% of the width and 50% of the
 * height, drawn in its own hardware layer.
 */
package com.pelrono.dratanix.components.cameraAbout.littleAbout.horizontalLineView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;

import views.ViewHelper;

/**
 * 直线
 */
public class JXHorizontalLineView extends JXBaseConstraintLayout {
    public static final String TAG = JXHorizontalLineView.class.getSimpleName();
    public View lineView;
    public View selectedLineView;

    public ConstraintLayout container;

    public JXHorizontalLineView(@NonNull Context context) {
        super(context);
    }
    public JXHorizontalLineView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onInit() {
        super.onInit();
        setEnabled(false);
    }

    @Override
    public void initViews() {
        //容器需要做离屏渲染处理
        container=new ConstraintLayout(getContext());
        // The two line views constrain themselves to the container by this id, so it must be
        // assigned before their params are built.
        ViewHelper.assignId(container);
        int id=container.getId();
        LayoutParams params=new LayoutParams(LayoutParams.MATCH_CONSTRAINT, LayoutParams.MATCH_CONSTRAINT);
        params.topToTop = parentId;
        params.bottomToBottom = parentId;
        params.startToStart = parentId;
        params.endToEnd = parentId;
        // The percent sizes apply only because both dimensions are MATCH_CONSTRAINT. For example,
        // a 400x200 view gets a 360x100 container.
        params.matchConstraintPercentWidth=0.9f;
        params.matchConstraintPercentHeight=0.5f;
        container.setLayerType(View.LAYER_TYPE_HARDWARE,null);
        addView(container,params);

        lineView=new View(getContext());
        lineView.setBackground(getResources().getDrawable(R.drawable.horizontal_line));
        LayoutParams lineParam=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        lineParam.topToTop=id;
        lineParam.bottomToBottom=id;
        lineParam.leftToLeft=id;
        lineParam.rightToRight=id;
        container.addView(lineView,lineParam);

        // Added after lineView, so when visible it is drawn on top of the plain line.
        selectedLineView=new View(getContext());
        selectedLineView.setBackground(getResources().getDrawable(R.drawable.horizontal_line_select));
        LayoutParams selectLineParam=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        selectLineParam.topToTop=id;
        selectLineParam.bottomToBottom=id;
        selectLineParam.leftToLeft=id;
        selectLineParam.rightToRight=id;
        container.addView(selectedLineView,selectLineParam);

        /**
         * 默认隐藏选中的线
         */
        hideSelectedLine();
    }

    /**
     * 显示选中的线
     */
    public final void showSelectedLine(){
        if (selectedLineView.getVisibility() !=  View.VISIBLE){
            selectedLineView.setVisibility(View.VISIBLE);
        }
    }
    /**
     * 隐藏选中的线
     */
    public final void hideSelectedLine(){
        if (selectedLineView.getVisibility() ==  View.VISIBLE){
            // INVISIBLE rather than GONE keeps the view's layout space, so toggling it does not
            // change the container's layout.
            selectedLineView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The rotation is |360 - degrees|, so 30 gives 330 and 0 gives 360, which looks the same as 0.
     * An input of 400 gives 40.
     */
    public void setDegrees(int degrees) {
        //设置旋转的角度
        setRotation(Math.abs(360- degrees));
        // The ranges are inclusive. For example, 271 or 1 shows the selected line, while 2 or 88
        // hides it.
        if((degrees >= 0 && degrees <= 1)|| (degrees >= 359 && degrees <= 360)) {
            showSelectedLine();
        }
        else if ((degrees >= 89 && degrees <= 91) || (degrees >= 179 && degrees <= 181) ||
                (degrees >= 269 && degrees <= 271)) {
            showSelectedLine();
        }else {
            hideSelectedLine();
        }
    }

}
