/*
 * A tab-style label that tracks selection in isSelecting and shows it by text colour, yellow when
 * selected and white when not, optionally with a left icon. select, deselect and their icon
 * versions return early when the flag already matches. setSelecting and setIcons first set the
 * flag to the opposite value so the style is always written; applySelection does not. The type
 * fields are plain tags that other classes set and read.
 */
package com.pelrono.dratanix.components.camera.beautyAndFilter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import androidx.annotation.Nullable;

import com.aochuan.dratanix.R;

public class JXBeautyTextView extends AppCompatTextView {


    public int iconResId;
    public int textColorResId;

    public int getBeautyOrFilterType() {
        return beautyOrFilterType;
    }

    public int beautyOrFilterType;
    public int beautyType;

    public int getBeautyType() {
        return beautyType;
    }

    public int filterType;

    public int getFilterType() {
        return filterType;
    }

    public int unselectedIconResId;
    public int selectedIconResId;

    public boolean getIsSelecting() {
        return isSelecting;
    }

    public boolean isSelecting = false;

    public JXBeautyTextView(Context context) {
        super(context);
    }

    public JXBeautyTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void applyTextColor() {
        // textColorResId is a colour resource id, not a colour value; 0 makes getColor throw
        // Resources.NotFoundException.
        setTextColor(getResources().getColor(textColorResId));
    }

    public void applyIcon(){
        setTextColor(getResources().getColor(textColorResId));
        // The icon is drawn on the left at its own minimum size, and iconResId must be set first,
        // since id 0 cannot be loaded.
        Drawable drawable = getContext().getResources().getDrawable(iconResId);
        // 此为必须代码
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());//必须设置图片大小，否则不显示
        setCompoundDrawables(drawable, null, null, null);

    }

    public void setTextColorResId(int textColorResId_){
        textColorResId=textColorResId_;
        applyTextColor();
    }
    public void setIconAndColor(int iconResId_, int textColorResId_) {
        iconResId = iconResId_;
        textColorResId = textColorResId_;
        applyIcon();
    }

    public void deselect() {
        // The early return means a new view, whose flag starts false, only gets the white colour
        // through setSelecting or setIcons.
        if(!isSelecting)return;
        isSelecting = false;
        int color = R.color.white;
        setTextColor(getResources().getColor(color));
    }

    public void select() {
        if(isSelecting)return;
        isSelecting = true;
        int color = R.color.appThemeYellow;
        setTextColor(getResources().getColor(color));
    }

    public void deselectWithIcon() {
        if(!isSelecting)return;
        isSelecting = false;
        int color = R.color.white;
        setTextColor(getResources().getColor(color));
        // Uses the icon id stored by setIcons; unless setIcons has run, the id is 0 and the lookup
        // throws Resources.NotFoundException.
        Drawable drawable = getContext().getResources().getDrawable(unselectedIconResId);
        // 此为必须代码
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());//必须设置图片大小，否则不显示
        setCompoundDrawables(drawable, null, null, null);
    }

    public void selectWithIcon() {
        if(isSelecting)return;
        isSelecting = true;
        int color = R.color.appThemeYellow;
        setTextColor(getResources().getColor(color));
        // Uses the selected icon id stored by setIcons, under the same rule as deselectWithIcon.
        Drawable drawable = getContext().getResources().getDrawable(selectedIconResId);
        // 此为必须代码
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());//必须设置图片大小，否则不显示
        setCompoundDrawables(drawable, null, null, null);
    }

    public void setIcons(int unselectedIconResId_, int selectedIconResId_, boolean isSelecting_) {
        unselectedIconResId = unselectedIconResId_;
        selectedIconResId = selectedIconResId_;
        // 先置为相反状态，保证样式一定会被应用
        if(isSelecting_){
            isSelecting = false;
            selectWithIcon();
        }else{
            isSelecting = true;
            deselectWithIcon();
        }
    }

    public void setSelecting(boolean isSelected){
        // 先置为相反状态，保证样式一定会被应用
        if(isSelected){
            isSelecting = false;
            select();
        }else{
            isSelecting = true;
            deselect();
        }
    }
    public void applySelection(boolean isSelected){
        // With no forced flip, a button whose flag already matches keeps its current colours.
        if(isSelected){
            select();
        }else{
            deselect();
        }
    }

}
