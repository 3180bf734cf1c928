/*
 * Text tab whose selected state shows as text colour, yellow when selected and white otherwise,
 * optionally with a left icon swapped between a normal and a selected drawable. select and
 * unselect return early when the state already matches, so setSelectedState and setIconsAndSelect
 * first set selecting to the opposite value to force the style onto the view. The three type
 * fields are plain tags that callers read back to tell tabs apart.
 */
package com.pelrono.dratanix.components.cameraAbout.menuAbout.beautyAndFilterView;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.aochuan.dratanix.R;

public class JXBeautyTextView extends androidx.appcompat.widget.AppCompatTextView {

    //是美颜还是滤镜
    public int beautyOrFilterType;
    //指定具体美颜
    public int beautyType;
    //指定具体滤镜
    public int filterType;

    /**
     * Starts false, so a first select() styles the view at once, but unselect() does nothing until
     * the tab has been selected.
     */
    public boolean selecting = false;
    public int textColorRes;
    public int iconRes;

    public int normalIconRes;
    public int selectedIconRes;

    public JXBeautyTextView(Context context) {
        super(context);
    }

    public JXBeautyTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public int getBeautyOrFilterType() {
        return beautyOrFilterType;
    }

    public int getBeautyType() {
        return beautyType;
    }

    public int getFilterType() {
        return filterType;
    }

    /**
     * Stores both ids and draws at once; icon must be a valid drawable id or getDrawable throws
     * Resources.NotFoundException.
     */
    public void setIconResources(int icon, int color)
    {
        iconRes = icon;
        textColorRes = color;
        applyIcon();
    }

    public void applyTextColor()
    {
        setTextColor(getResources().getColor(textColorRes));
    }

    public void applyIcon()
    {
        setTextColor(getResources().getColor(textColorRes));
        Drawable leftDrawable = getContext().getResources().getDrawable(iconRes);
        // setCompoundDrawables draws nothing sensible without bounds; the minimum size draws the
        // icon at its natural size.
        leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
        // setCompoundDrawables(Drawable left,Drawable top, Drawable  right, Drawable bottom)
        this.setCompoundDrawables(leftDrawable, null, null, null);
    }

    public void setTextColorRes(int colorRes) {
        textColorRes = colorRes;
        applyTextColor();
    }

    /**
     * Goes through select and unselect, so repeating the current value changes nothing.
     */
    public void setSelecting(boolean s) {
        if (s) {
            select();
        } else {
            unselect();
        }
    }
    public boolean getIsSelecting(){
        return selecting;
    }

    public void unselect() {
        if (!selecting) return;
        selecting = false;
        setTextColor(getResources().getColor(R.color.white));
    }

    public void select() {
        if (selecting) return;
        selecting = true;
        setTextColor(getResources().getColor(R.color.appThemeYellow));
    }

    /**
     * Uses normalIconRes, which setIconsAndSelect must have set first.
     */
    public void unselectWithIcon() {
        if (!selecting) return;
        selecting = false;
        setTextColor(getResources().getColor(R.color.white));
        Drawable leftDrawable = getContext().getResources().getDrawable(normalIconRes);
        leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
        // setCompoundDrawables(Drawable left,Drawable top, Drawable  right, Drawable bottom)
        this.setCompoundDrawables(leftDrawable, null, null, null);
    }

    public void selectWithIcon() {
        if (selecting) return;
        selecting = true;
        setTextColor(getResources().getColor(R.color.appThemeYellow));
        Drawable leftDrawable = getContext().getResources().getDrawable(selectedIconRes);
        leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
        // setCompoundDrawables(Drawable left,Drawable top, Drawable  right, Drawable bottom)
        this.setCompoundDrawables(leftDrawable, null, null, null);
    }

    /**
     * e.g. isSelected true sets selecting to false, so selectWithIcon gets past its early return,
     * turns the text yellow and shows selectedIcon.
     */
    public void setIconsAndSelect(int normalIcon, int selectedIcon, boolean isSelected) {
        normalIconRes = normalIcon;
        selectedIconRes = selectedIcon;
        // preset the opposite state so the style is always applied
        if (isSelected)
        {
            selecting = false;
            selectWithIcon();
        }
        else
        {
            selecting = true;
            unselectWithIcon();
        }
    }

    public void setSelectedState(boolean s) {
        // preset the opposite state so the style is always applied
        if (s)
        {
            selecting = false;
            select();
        }
        else
        {
            selecting = true;
            unselect();
        }
    }




}
