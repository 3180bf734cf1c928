/*
 * Gives ViewPager2 pages a depth effect by scaling each page between minScale and full size
 * according to its position, and moving the pivot so that shrinking pages close toward the visible
 * center.
 */
package ui.gallery2;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

public class DepthPageTransformer implements ViewPager2.PageTransformer {

    public static final float CENTER_FACTOR = 0.5f;

    public float minScale = 0.85f;
    public DepthPageTransformer() {

    }

    public DepthPageTransformer(float minScale) {
        this.minScale = minScale;
    }

    @Override
    public void transformPage(View view, float position) {
        int pageWidth = view.getWidth();
        // Halving with a shift truncates odd sizes: a height of 101 gives a pivot of 50.
        view.setPivotY(view.getHeight() >> 1);
        view.setPivotX(pageWidth >> 1);
        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.
            view.setScaleX(minScale);
            view.setScaleY(minScale);
            view.setPivotX(pageWidth);
        } else if (position <= 1) { // [-1,1]
            if (position < 0) { // [-1,0)
                // Example with minScale 0.85 and position -0.5: scale 0.925 and pivot at 0.75 of
                // the width, with the pivot reaching the right edge at -1.
                float scaleFactor = minScale + (1 - minScale) * (position + 1);
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);
                view.setPivotX(pageWidth * (CENTER_FACTOR + (CENTER_FACTOR * -position)));
            } else { // [0,1]
                float scaleFactor = minScale + (1 - minScale) * (1 - position);
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);
                // Position 0.5 gives scale 0.925 and pivot at 0.25 of the width, with the pivot
                // reaching the left edge at 1.
                view.setPivotX(pageWidth * CENTER_FACTOR * (1 - position));
            }
        } else { // (1,+Infinity]
            // This page is way off-screen to the right.
            view.setPivotX(0);
            view.setScaleX(minScale);
            view.setScaleY(minScale);
        }
    }
}
