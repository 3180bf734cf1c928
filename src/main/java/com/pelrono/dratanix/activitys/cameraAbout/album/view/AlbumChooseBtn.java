/*
 * A text button that switches between two string resources and records in selecting which one it
 * shows.
 */
package com.pelrono.dratanix.activitys.cameraAbout.album.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import androidx.annotation.Nullable;

public class AlbumChooseBtn extends AppCompatTextView {
    public int selectedTextRes, unselectedTextRes;
    public boolean selecting = false; // 是否处于选择模式

    public AlbumChooseBtn(Context context) {
        super(context);
    }

    public AlbumChooseBtn(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean getIsSelecting() {
        return selecting;
    }

    public void showUnselected() {
        selecting = false;
        setText(unselectedTextRes);
    }

    /**
     * Call setTextIds first. Both ids start at 0, which is not a valid resource id, so setText
     * could not resolve it.
     */
    public void showSelected() {
        selecting = true;
        setText(selectedTextRes);
    }

    /**
     * The unselected id comes first, which is the reverse of the field declaration order.
     */
    public void setTextIds(int unselectedTextRes, int selectedTextRes) {
        this.unselectedTextRes = unselectedTextRes;
        this.selectedTextRes = selectedTextRes;
    }
}
