/*
 * Image view that switches between two resource images, tracking which is shown in selecting so
 * select and deselect only call setImageResource on an actual change.
 */
package com.pelrono.dratanix.components.common;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class JXImageIcon extends AppCompatImageView {
    public int selectedResId;
    public int unselectedResId;
    public boolean selecting = false;

    public void updateSelecting(boolean selected) {
        if( selected)
            select();
        else
            deselect();
    }

    public void deselect() {
        // The early return means a repeated call does not reload the image.
        if( !selecting)
            return;
        selecting = false;
        setImageResource(unselectedResId);
    }

    public void select() {
        if( selecting)
            return;
        selecting = true;
        setImageResource(selectedResId);
    }

    public void setIcons(int unselected, int selected) {
        this.unselectedResId = unselected;
        this.selectedResId = selected;
        // A negative unselected id skips this and leaves image and state untouched; otherwise the
        // icon always ends unselected, even if it was selected with the old pair.
        if( unselected >= 0 ) {
            selecting = true; // 防止首次加载时卡在 deselect 状态中, 重设为 true 使 deselect 有效
            deselect();
        }
    }
    public boolean getIsSelecting() {
        return selecting;
    }

    public JXImageIcon(@NonNull Context context) {
        super(context);
    }

    public JXImageIcon(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public JXImageIcon(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
