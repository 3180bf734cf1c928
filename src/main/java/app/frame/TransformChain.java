/*
 * Records an ordered list of integer orientation codes and maps a box through them with apply,
 * either first-to-last or last-to-first. FloatBox holds a box in pixels together with the frame
 * size it belongs to, so it can convert to and from a RectF of fractions. Each step builds a new
 * FloatBox and, for the quarter-turn codes, swaps the tracked frame size. Running the same list in
 * reverse undoes a forward run, because each reverse case inverts its forward case.
 */
package app.frame;

import android.graphics.RectF;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

public class TransformChain {
    /**
     * The annotation has no members and SOURCE retention, so it is dropped at compile time and
     * does not restrict the ints passed to addOperation.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Orientation {
    }

    public static final int TRANSPOSE = 1;
    public static final int TRANSVERSE = 2;
    public static final int ROTATE_180 = 3;
    public static final int FLIP_VERTICAL = 4;
    public static final int FLIP_HORIZONTAL = 5;
    public static final int ROTATE_270 = 6;

    /**
     * The list is public and mutable, and apply reads it at call time, so changes made between
     * calls change the result.
     */
    public ArrayList<Integer> operations;

    public static class FloatBox {
        public float totalWidth;
        public float totalHeight;
        public float left;
        public float top;
        public float width;
        public float height;

        public FloatBox(float totalWidth, float totalHeight, float left, float top, float width, float height) {
            this.totalWidth = totalWidth;
            this.totalHeight = totalHeight;
            this.left = left;
            this.top = top;
            this.width = width;
            this.height = height;
        }

        public FloatBox copy() {
            return new FloatBox(totalWidth, totalHeight, left, top, width, height);
        }

        /**
         * Divides by the frame size, so left 100 in a 640-wide frame gives 0.15625; a zero total
         * gives infinite or NaN values under float division.
         */
        public RectF toRectF() {
            return new RectF(left / totalWidth, top / totalHeight,
                    (left + width) / totalWidth, (top + height) / totalHeight);
        }

        /**
         * Inverse of toRectF: multiplies the fractions by the frame size to get pixel coordinates.
         */
        public FloatBox(float totalWidth, float totalHeight, RectF rectF) {
            this.totalWidth = totalWidth;
            this.totalHeight = totalHeight;
            this.left = rectF.left * totalWidth;
            this.top = rectF.top * totalHeight;
            this.width = rectF.width() * totalWidth;
            this.height = rectF.height() * totalHeight;
        }
    }

    public TransformChain() {
        this.operations = new ArrayList<Integer>();
    }

    public void addOperation(@Orientation int orientation) {
        operations.add(orientation);
    }

    public void clear() {
        operations.clear();
    }

    /**
     * @param reverse   boolean: apply the operations from the last one to the first one
     * @param floatBox FloatBox: box to transform
     * @return box after transform
     */
    public FloatBox apply(boolean reverse, FloatBox floatBox) {
        // w and h track the frame size after each step; TRANSPOSE, TRANSVERSE and ROTATE_270 swap
        // them. The copy leaves the caller's box untouched.
        float w = floatBox.totalWidth, h = floatBox.totalHeight;
        FloatBox box = floatBox.copy();
        int N = operations.size();
        float tmp;
        if (reverse) {
            // Iterating last-to-first undoes a forward run; ROTATE_180 and both flips are their
            // own inverses.
            for (int i = N - 1; i >= 0; i += -1) {
                // A code that matches no case leaves the box and the tracked size unchanged.
                switch (operations.get(i)) {
                    case ROTATE_180:
                        box = new FloatBox(w, h, w - box.left - box.width, h - box.top - box.height, box.width, box.height);
                        break;
                    case FLIP_VERTICAL:
                        box = new FloatBox(w, h, box.left, h - box.top - box.height, box.width, box.height);
                        break;
                    case FLIP_HORIZONTAL:
                        box = new FloatBox(w, h, w - box.left - box.width, box.top, box.width, box.height);
                        break;
                    // Inverts the forward TRANSPOSE case: a box at left 50, top 340, size 100x200
                    // in a 480x640 frame returns to left 100, top 50, size 200x100 in a 640x480
                    // frame.
                    case TRANSPOSE:
                    case ROTATE_270:
                        box = new FloatBox(h, w, h - box.top - box.height, box.left, box.height, box.width);
                        tmp = h;
                        h = w;
                        w = tmp;
                        break;
                    case TRANSVERSE:
                        box = new FloatBox(h, w, box.top, w - box.left - box.width, box.height, box.width);
                        tmp = h;
                        h = w;
                        w = tmp;
                        break;
                }
            }
        } else {
            for (int i = 0; i < N; i += 1) {
                switch (operations.get(i)) {
                    // For a 640x480 frame and a box at left 100, top 50, size 200x100, this gives
                    // a 480x640 frame with left 50, top 640-100-200 = 340 and size 100x200.
                    case TRANSPOSE:
                    case ROTATE_270:
                        box = new FloatBox(h, w, box.top, w - box.left - box.width, box.height, box.width);
                        tmp = h;
                        h = w;
                        w = tmp;
                        break;

                    case TRANSVERSE:
                        box = new FloatBox(h, w, h - box.top - box.height, box.left, box.height, box.width);
                        tmp = h;
                        h = w;
                        w = tmp;
                        break;

                    case ROTATE_180:
                        box = new FloatBox(w, h, w - box.left - box.width, h - box.top - box.height, box.width, box.height);
                        break;

                    case FLIP_VERTICAL:
                        box = new FloatBox(w, h, box.left, h - box.top - box.height, box.width, box.height);
                        break;

                    case FLIP_HORIZONTAL:
                        box = new FloatBox(w, h, w - box.left - box.width, box.top, box.width, box.height);
                        break;
                }
            }
        }
        return box;
    }
}
