/*
 * Strokes a dashed rounded rectangle that fills the drawable's bounds, set up from a
 * DashedBorderStyle. The constructor builds one Paint from the style. The setters change that
 * Paint and call invalidateSelf so the host redraws. The corner radius is read from the style on
 * every draw.
 */
package app.dashed;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class DashedBorderDrawable extends Drawable {
    public Paint paint;
    public RectF bounds;
    public PathEffect pathEffect;
    public DashedBorderStyle style;

    public DashedBorderDrawable(DashedBorderStyle style) {
        this.bounds = new RectF();
        this.style = style;

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(style.color);
        paint.setStrokeWidth(style.strokeWidth);

        // 配置虚线样式：dashOn=虚线长度，dashOff=空隙长度，0=相位
        pathEffect = new DashPathEffect(new float[]{style.dashOn, style.dashOff}, 0);
        paint.setPathEffect(pathEffect);
    }

    // 设置虚线颜色
    public void setColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    // 设置虚线间隔
    public void setDashIntervals(float[] intervals) {
        // intervals must meet DashPathEffect's rules: an even count of at least two, alternating
        // on and off lengths.
        pathEffect = new DashPathEffect(intervals, 0);
        paint.setPathEffect(pathEffect);
        invalidateSelf();
    }

    // 设置线宽
    public void setStrokeWidth(float width) {
        paint.setStrokeWidth(width);
        invalidateSelf();
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // 使用最新的 bounds
        bounds.set(getBounds());

        // 考虑线宽的一半，确保边框不会被裁剪
        float halfStroke = paint.getStrokeWidth() / 2;
        // Strokes are centred on the path, so insetting by half the width keeps the outer edge
        // inside the bounds; e.g. width 10 on 0..100 bounds puts the path at 5..95.
        bounds.inset(halfStroke, halfStroke);

        // 圆角大小
        canvas.drawRoundRect(
                bounds,
                style.cornerRadius,  // x 轴圆角半径
                style.cornerRadius,  // y 轴圆角半径
                paint
        );
    }

    /**
     * Unlike the setters above, this and setColorFilter do not call invalidateSelf, so the change
     * shows on the next redraw.
     */
    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    /**
     * Reported as translucent because the dash gaps and the area inside the border let what lies
     * beneath show through.
     */
    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
