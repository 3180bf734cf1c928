/*
 * Image view that holds two drawable resources and a selecting flag recording which one is
 * showing. showSelected and showUnselected call setImageResource only when the flag changes, so
 * repeated calls are no-ops. Every constructor gives the view an id so sibling views can be
 * constrained to it.
 */
package com.pelrono.dratanix.components.camera.tracking.trackingChoice;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 跟踪模式选择组件下的图标类
 * 将图标封装一下，添加上是否被选中的状态，切换显示选中或未选中状态显示的图标
 */
public class JXTrackingIconView extends AppCompatImageView {
    public int unselectedResId;
    public int selectedResId;
    /**
     * Both show methods compare against this flag before swapping images, so it must hold the
     * opposite state for a swap to happen.
     */
    public boolean selecting = false;
    public int viewId;
    //当前类的模式
    public int mode;

    public JXTrackingIconView(@NonNull Context context) {
        super(context);
        ensureViewId();
    }

    public final void ensureViewId(){
        viewId = getId();
        // Runs in every constructor, so after construction getId() never returns NO_ID. The id is
        // read back so viewId matches what the view reports.
        if(viewId == View.NO_ID){
            viewId = View.generateViewId();
            setId(viewId);
            viewId = getId();
        }
    }

    /**
     * 根据当前激活状态展示图标
     * @param isActive 图标是否被选中
     */
    public void applySelection(boolean isActive){
        if(isActive){
            showSelected();
        } else {
            showUnselected();
        }
    }

    /**
     * 展示为未选中状态
     */
    public void showUnselected(){
        // When the view is already unselected, return without touching the image.
        if(!selecting){
            return;
        }

        selecting = false;
        setImageResource(unselectedResId);
    }

    /**
     * 展示为选中状态
     */
    public void showSelected(){
        if(selecting){
            return;
        }
        selecting = true;
        setImageResource(selectedResId);
    }

    public void configure(int unselectedResId, int selectedResId, boolean active){
        this.unselectedResId = unselectedResId;
        this.selectedResId = selectedResId;
        if(active){
            selecting = true;
            showSelected();
        } else {
            selecting = false;
            showUnselected();
        }
    }

    public boolean getIsSelecting(){
        return selecting;
    }

    /**
     * 设置组件图片资源
     */

    public void setIconResources(int unselectResId, int selectResId){
        unselectedResId = unselectResId;
        selectedResId = selectResId;
        // Forcing selecting to true lets showUnselected pass its guard, so the unselected image is
        // applied even if the view was already marked unselected. A negative id skips this and
        // only stores both values.
        if(unselectResId >= 0){
            selecting = true;
            showUnselected();
        }
    }

    public JXTrackingIconView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        ensureViewId();
    }

    public JXTrackingIconView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ensureViewId();
    }
}
