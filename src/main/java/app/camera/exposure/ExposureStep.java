/*
 * Plain model pairing a display label with an exposure compensation index.
 */
package app.camera.exposure;

import com.pelrono.dratanix.model.JXBaseModel;

public class ExposureStep extends JXBaseModel {
    /**
     * 显示文本
     */
    public String label;

    /**
     * 曝光补偿值
     */
    public float value;
}
