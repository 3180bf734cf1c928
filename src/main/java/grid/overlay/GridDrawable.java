/*
 * Draws one of three guide overlays onto a caller's canvas: a centre dot, a 3x3 grid, or the grid
 * with both diagonals. All three use a white, anti-aliased, 3-px paint at alpha 150. Each draw
 * method first copies the size of the rect from setGridBounds into cellWidth and cellHeight, so
 * setGridBounds has to be called first. With the default empty rect everything is drawn at zero
 * size. Only the rect's width and height are used, and all drawing starts at the canvas origin.
 */
package grid.overlay;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class GridDrawable extends Drawable {
    public Paint paint = new Paint();
    public Rect bounds = new Rect();
    /**
     * Holds the full bounds width, not a cell width; updateSize rewrites it at the start of every
     * draw method.
     */
    public float cellWidth;
    public float cellHeight;

    public GridDrawable() {
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(3);
    }

    public void drawDot(Canvas canvas) {
        updateSize();
        setAlpha(150);
        paint.setStyle(Paint.Style.FILL);
        // The dot sits at the centre with a radius of width/35; a 700-px-wide area gives a 20-px
        // dot at x=350.
        canvas.drawCircle(cellWidth / 2, cellHeight / 2, cellWidth / 35, paint);
        canvas.save();
        canvas.restore();
    }

    public void drawGrid(Canvas canvas) {
        updateSize();
        setAlpha(150);
        // These locals shadow the fields and hold one third of the area; for 900x600 the lines
        // fall at x=300, 600 and y=200, 400.
        float cellWidth = this.cellWidth / 3;
        float cellHeight = this.cellHeight / 3;
        for (int i = 1; i <= 2; i++) {
            canvas.drawLine(0, i * cellHeight, this.cellWidth, i * cellHeight, paint);
        }
        for (int i = 1; i <= 2; i++) {
            canvas.drawLine(i * cellWidth, 0, i * cellWidth, this.cellHeight, paint);
        }

        canvas.save();
        canvas.restore();
    }

    public void drawCrossGrid(Canvas canvas) {
        updateSize();
        setAlpha(150);
        float cellWidth = this.cellWidth / 3;
        float cellHeight = this.cellHeight / 3;
        for (int i = 1; i <= 2; i++) {
            canvas.drawLine(0, i * cellHeight, this.cellWidth, i * cellHeight, paint);
        }
        for (int i = 1; i <= 2; i++) {
            canvas.drawLine(i * cellWidth, 0, i * cellWidth, this.cellHeight, paint);
        }
        // The two diagonals join opposite corners of the whole area.
        canvas.drawLine(0,0, this.cellWidth, this.cellHeight, paint);
        canvas.drawLine( this.cellWidth,0,0, this.cellHeight, paint);
        canvas.save();
        canvas.restore();
    }

    @Override
    public void draw(@NonNull Canvas canvas) {

    }

    // Area used by the draw methods, kept apart from the Drawable's own bounds.
    public void setGridBounds(int left, int top, int right, int bottom) {
        bounds = new Rect(left, top, right, bottom);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    public final void updateSize() {
        cellWidth = bounds.width();
        cellHeight = bounds.height();
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }
}
