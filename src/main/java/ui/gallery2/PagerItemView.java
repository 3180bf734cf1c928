/*
 * Contract for a pager page: it mirrors the pager's scrolled, selected and scroll-state callbacks
 * and exposes its view, RelativeLayout parameters and an x/y offset setter.
 */
package ui.gallery2;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.Px;

public interface PagerItemView {
    public void onPageScrolled(int position, float positionOffset, @Px int positionOffsetPixels);

    public void onPageSelected(int position);

    public void onPageScrollStateChanged(int state);

    public View getView();

    public RelativeLayout.LayoutParams getParams();

    public void setOffset(int offsetX, int offsetY);
}
