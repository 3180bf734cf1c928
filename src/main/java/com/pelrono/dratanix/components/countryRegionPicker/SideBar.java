/*
 * Draws the 27 entries of LETTERS in equal horizontal bands and maps the touch height to one of
 * them. selected holds the highlighted index, or -1 when no finger is down. onTouchEvent updates
 * it and calls the listener only when the index changes, and an up or cancel clears it.
 */
package com.pelrono.dratanix.components.countryRegionPicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A column of letters beside the country list. Touching or dragging over it reports the letter
 * under the finger, and lifting the finger reports onTouchUp.
 */
public class SideBar extends View {
    public static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    public interface OnLetterChangeListener {
        void onLetterChanged(String letter);

        void onTouchUp();
    }

    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public OnLetterChangeListener listener;
    public int letterColor = Color.GRAY;
    public int selectColor = Color.GREEN;
    public int selected = -1;

    public SideBar(Context context) {
        super(context);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setLetterSize(int px) {
        paint.setTextSize(px);
        invalidate();
    }

    public void setLetterColor(int color) {
        letterColor = color;
        invalidate();
    }

    public void setSelectColor(int color) {
        selectColor = color;
        invalidate();
    }

    public void setOnLetterChangeListener(OnLetterChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each letter gets height / 27 pixels, whatever the text size.
        float cell = getHeight() / (float) LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == selected ? selectColor : letterColor);
            // Adding a third of the text size to the band's middle moves the baseline down, so
            // each glyph sits roughly centred in its band.
            canvas.drawText(LETTERS[i], getWidth() / 2f, cell * i + cell / 2 + paint.getTextSize() / 3, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            selected = -1;
            invalidate();
            if (listener != null) listener.onTouchUp();
            return true;
        }
        // Example: with height 540 and y 100, the index is 100 / 540 * 27 = 5, which is "F".
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        // Clamping keeps a drag above or below the view on "A" or "#" instead of going out of
        // range.
        index = Math.max(0, Math.min(LETTERS.length - 1, index));
        // Moving within one band sends no repeated callbacks.
        if (index != selected) {
            selected = index;
            invalidate();
            if (listener != null) listener.onLetterChanged(LETTERS[index]);
        }
        // Consuming ACTION_DOWN here is what lets the view receive the moves and the up that
        // follow.
        return true;
    }
}
