/*
 * Draws a full-view overlay chosen by an integer mode and hands all painting to a GridDrawable.
 * Each measure pass gives the drawable the size offered by the parent as its bounds, and setMode
 * redraws only when the mode actually changes.
 */
package com.pelrono.dratanix.components.camera.grid;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import grid.overlay.GridDrawable;

public class JXGridView extends View {
    public static final String TAG = JXGridView.class.getSimpleName();
    public GridDrawable renderer;
    public int mode;

    public JXGridView(Context context) {
        this(context, null);
    }

    public JXGridView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Starts in mode 0, for which onDraw paints nothing, and disabled; reset reads no renderer
        // state, so it can run before renderer is created.
        this.reset();
        this.renderer = new GridDrawable();
    }

    public final void reset() {
        this.mode = 0;
        this.setEnabled(false);
    }

    public void setMode(int mode) {
        if (mode != this.mode) {
            this.mode = mode;
            this.invalidate();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Mode 1 draws a grid, 2 a cross grid and 3 dots; 0 and any other value leave only what
        // super drew.
        if (this.mode == 1) {
            this.renderer.drawGrid(canvas);
        } else  {
            if (this.mode == 2) {
                this.renderer.drawCrossGrid(canvas);
            } else if (this.mode == 3) {
                this.renderer.drawDot(canvas);
            }
        }

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        MeasureSpec.getMode(widthMeasureSpec);
        int widthSize   = MeasureSpec.getSize(widthMeasureSpec);
        MeasureSpec.getMode(heightMeasureSpec);
        int heightSize  = MeasureSpec.getSize(heightMeasureSpec);
        // Bounds come from the sizes the parent offers, so an exact 1080×1920 spec gives bounds
        // (0, 0, 1080, 1920).
        this.renderer.setGridBounds(0, 0, widthSize, heightSize);
    }


}
