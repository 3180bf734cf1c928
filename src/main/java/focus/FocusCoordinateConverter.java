/*
 * Converts rectangles given in preview-view coordinates into camera sensor active-array
 * coordinates, such as focus regions. The constructor reads the active array size, sensor
 * orientation and lens facing from the camera characteristics and builds one matrix.
 * mapPreviewRect then applies that matrix to any rect. The matrix mirrors front lenses, undoes the
 * sensor rotation, and stretches the rotated preview bounds over the active array.
 */
package focus;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.camera2.CameraCharacteristics;

/**
 * 聚焦坐标转换器
 */
public class FocusCoordinateConverter {

    /**
     * 当前预览界面的矩形
     */
    public RectF previewRect;

    /**
     * 相机的感应器大小， 通过{@link CameraCharacteristics#SENSOR_INFO_ACTIVE_ARRAY_SIZE} 这个字段获得
     */
    public RectF activeArraySize;

    /**
     * 预览坐标到感应器坐标的变换矩阵
     */
    public final Matrix transformMatrix;

    /**
     * Throws IllegalArgumentException when previewRect has zero width or height. The rect is kept
     * unchanged.
     */
    public FocusCoordinateConverter(final CameraCharacteristics characteristics, final RectF previewRect) {

        // 例如，预览界面的矩形为(0,0,0,0),这个是从外界传递的参数，但是出现这种问题，说明预览界面区域还没创建
        if (previewRect.width() == 0 || previewRect.height() == 0) {
            throw new IllegalArgumentException("聚焦转换器 - previewRect 是空的！");
        }
        this.previewRect = previewRect;

        Rect activeArraySize = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);

        Integer sensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
        if (sensorOrientation == null) {
            // 预览显示给用户时，预览将顺时针旋转90度
            sensorOrientation = 90;
        }

        this.activeArraySize = new RectF(activeArraySize);

        Integer lensFacing = characteristics.get(CameraCharacteristics.LENS_FACING);
        boolean mirror = (lensFacing != null && lensFacing == CameraCharacteristics.LENS_FACING_FRONT);

        // buildTransformMatrix reads the activeArraySize field, so it must run after that field is
        // assigned above.
        this.transformMatrix = buildTransformMatrix(mirror, sensorOrientation, previewRect);

    }

    public RectF getPreviewRect() {
        return previewRect;
    }

    public final Matrix buildTransformMatrix(final boolean mirror, final int sensorOrientation, final RectF previewRect) {

        // preview -> canvas
        final Matrix rotateAndMirrorTransform = new Matrix();
        // Mirroring comes before rotation, so the flip is along the preview's own horizontal axis.
        rotateAndMirrorTransform.setScale(mirror ? -1 : 1, 1);
        rotateAndMirrorTransform.postRotate(-sensorOrientation);

        // The rotated bounds go to a new rect, so previewRect is left as it is. With orientation 90
        // and no mirror, (0,0,1080,1920) gives (0,-1080,1920,0).
        final RectF rotatedRect = new RectF();
        rotateAndMirrorTransform.mapRect(rotatedRect, previewRect);

        // canvas -> sensor
        final Matrix fillTransform = new Matrix();
        // FILL scales x and y separately, so the aspect ratio is not kept. With the rotated rect
        // above and an active array of (0,0,4000,3000), x scales by 4000/1920 and y by 3000/1080.
        fillTransform.setRectToRect(rotatedRect, activeArraySize, Matrix.ScaleToFit.FILL);

        final Matrix transform = new Matrix();
        // setConcat(fill, rotate) applies the rotation and mirror first, then the fill.
        transform.setConcat(fillTransform, rotateAndMirrorTransform);
        return transform;
    }

    public RectF mapPreviewRect(RectF previewRect) {
        RectF sensorRect = new RectF();
        // With orientation 90 and no mirror, the preview center (540,960) rotates to (960,-540)
        // and fills to (2000,1500), the array center.
        transformMatrix.mapRect(sensorRect, previewRect);
        return sensorRect;
    }

}
