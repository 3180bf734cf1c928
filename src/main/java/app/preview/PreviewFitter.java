/*
 * Computes where a camera preview sits inside a view: it spans the full view width, its height is
 * scaled by the frame's long-to-short ratio, and it is centred vertically. setViewSize must be
 * called first, because updateCropRect does nothing until both view dimensions are non-zero. The
 * rectangle is rebuilt only when the size passed to updateCropRect differs from the stored sides.
 */
package app.preview;

import android.graphics.RectF;

public class PreviewFitter {
    public int frameWidth;
    public int frameHeight;
    public int viewWidth;
    public int viewHeight;
    public int shortSide;
    public int longSide;
    public RectF cropRect;

    public PreviewFitter(int frameWidth, int frameHeight) {
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        viewWidth = 0;
        viewHeight = 0;
        shortSide = 0;
        longSide = 0;
        cropRect = null;
    }

    public boolean hasCropRect() {
        return this.cropRect != null;
    }

    /**
     * 是否已设置 viewWidth viewHeight
     */
    public boolean isViewSizeSet() {
        return (this.viewWidth != 0 && this.viewHeight != 0);
    }

    public void setViewSize(int viewWidth, int viewHeight) {
        if (this.viewWidth != viewWidth || this.viewHeight != viewHeight) {
            this.viewWidth = viewWidth;
            this.viewHeight = viewHeight;
            // Zeroing shortSide makes the next updateCropRect rebuild the rectangle for the new
            // view size, unless the width it is given is 0.
            this.shortSide = 0;
        }
    }

    public void updateCropRect(int width, int height) {
        if (!isViewSizeSet())
            return;

        // Compares the arguments as passed but stores their min and max. After 1920x1080, the
        // stored values are short 1080 and long 1920, so an identical later call still differs and
        // rebuilds.
        if (shortSide != width || longSide != height) {
            int shortSide = Math.min(width, height);
            int longSide = Math.max(width, height);
            this.shortSide = shortSide;
            this.longSide = longSide;

            float previewViewW = viewWidth;
            float top = 0;
            float offsetX = 0;
            float offsetFullY = viewHeight;

            // For a 1080x2400 view and a 1920x1080 size, the height is 1920 / 1080 * 1080 = 1920
            // and the top is (2400 - 1920) / 2 = 240, giving (0, 240, 1080, 2160). A preview
            // taller than the view gets a negative top.
            float previewHeight = (float) longSide / shortSide * previewViewW;
            offsetFullY = offsetFullY - previewHeight;
            float previewTop = offsetFullY / 2f;

            cropRect = new RectF(top + offsetX, previewTop, top + previewViewW,
                    previewTop + previewHeight);
        }

    }
}
