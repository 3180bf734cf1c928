/*
 * A horizontal RecyclerView for one parameter ruler. The constructor installs a horizontal
 * LinearLayoutManager with clipping off, and scrollToCenter later pads both ends so the outer
 * items can be centred. parameterType tags which parameter group the list shows. positioned is a
 * flag that the owning ruler sets and clears so its initial scroll is not repeated.
 */
package com.pelrono.dratanix.components.camera.manualParameter;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.core.view.ViewCompat;

public class JXManualParameterRecyclerView extends RecyclerView {
    public int parameterType;
    public boolean enabled = false;

    public boolean positioned = false;

    public JXManualParameterRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public JXManualParameterRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        this.setupLayoutManager(context);
    }

    public void setupLayoutManager(Context context) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);

        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        this.setLayoutManager(layoutManager);
        // Clipping is off so that items scrolled into the padding added by scrollToCenter are
        // still drawn.
        this.setClipChildren(false);
        this.setClipToPadding(false);
    }

    public void setParameterType(int parameterType) {
        this.parameterType = parameterType;
    }

    // pads both ends so the first and last items can sit in the center
    public void scrollToCenter(final float firstWidth, final float lastWidth, final Runnable callback) {
        // Posted so the work runs after layout, when getWidth returns the measured width.
        this.post(new Runnable() {
            @Override
            public void run() {
                double centerXF = getWidth() / 2.0;
                // Example: a width of 1080 with firstWidth 40 gives centerXF 540 and a start
                // padding of 520, and lastWidth 60 gives an end padding of 510. The widths are
                // used in the same units as getWidth.
                int winterFirst = (int) (centerXF - firstWidth / 2.0);
                int winterLast = (int) (centerXF - lastWidth / 2.0);

                ViewCompat.setPaddingRelative(
                        JXManualParameterRecyclerView.this,
                        winterFirst,
                        getPaddingTop(),
                        winterLast,
                        getPaddingBottom()
                );

                JXManualParameterRecyclerView.this.setClipToPadding(false);
                // Scrolls toward the start by the amount of the new start padding, before the
                // callback runs.
                JXManualParameterRecyclerView.this.scrollBy(-winterFirst, 0);

                if (callback != null) {
                    callback.run();
                }
            }
        });
    }

    public int getParameterType() {
        return this.parameterType;
    }

}
