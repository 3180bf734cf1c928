/*
 * Builds, once per preview size, a matrix that mirrors front-camera input, undoes the sensor
 * rotation and stretches the result onto the active array. FocusManager calls mapToSensor to turn
 * tap squares into metering regions.
 */
package focus;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.camera2.CameraCharacteristics;

// Maps rectangles in preview coordinates to sensor active-array coordinates
public class PreviewCoordinateMapper {
    public final Matrix previewToSensorMatrix;
    public RectF activeArrayRect;
    public RectF previewRect;

    public PreviewCoordinateMapper(CameraCharacteristics characteristics, RectF previewRect) {
        // A zero-sized preview would leave the fill scale undefined, so construction is refused.
        if (previewRect.width() == 0.0f || previewRect.height() == 0.0f) {
            throw new IllegalArgumentException("聚焦转换器 - previewRect 是空的！");
        }
        this.previewRect = previewRect;
        Rect sensorActiveArraySize = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        Integer sensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
        int angle = sensorOrientation == null ? 90 : sensorOrientation.intValue();
        this.activeArrayRect = new RectF(sensorActiveArraySize);
        Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
        // LENS_FACING value 0 is LENS_FACING_FRONT, so only front cameras are mirrored; a null
        // facing counts as not front, and a null orientation as 90 degrees.
        this.previewToSensorMatrix = buildTransformMatrix((facing == null || facing.intValue() != 0) ? false : true, angle, previewRect);
    }

    public RectF getPreviewRect() {
        return this.previewRect;
    }

    /**
     * Mirrors, rotates by -angle, then FILL-scales the rotated bounds onto the active array.
     * setConcat applies matrix first and fillMatrix second.
     */
    public final Matrix buildTransformMatrix(boolean isFrontFacing, int angle, RectF rect) {
        Matrix matrix = new Matrix();
        matrix.setScale(isFrontFacing ? -1.0f : 1.0f, 1.0f);
        matrix.postRotate((float) (-angle));
        RectF rotated = new RectF();
        // Example: a 1000×2000 preview at 90 degrees rotates to x 0..2000, y -1000..0. FILL onto a
        // 4000×3000 array then scales x by 2 and y by 3.
        matrix.mapRect(rotated, rect);
        Matrix fillMatrix = new Matrix();
        fillMatrix.setRectToRect(rotated, this.activeArrayRect, Matrix.ScaleToFit.FILL);
        matrix.setConcat(fillMatrix, matrix);
        return matrix;
    }

    public RectF mapToSensor(RectF rectF) {
        RectF mapped = new RectF();
        // mapRect yields the axis-aligned bounds of the transformed rectangle, which is exact for
        // rotations in multiples of 90 degrees.
        this.previewToSensorMatrix.mapRect(mapped, rectF);
        return mapped;
    }
}
