/*
 * Holds one exposure choice: its display label and the raw compensation index that applyOption
 * passes to setExposure.
 */
package app.exposure;

import com.pelrono.dratanix.model.JXBaseModel;

public class ExposureOption extends JXBaseModel {

    /**
     * 显示
     */
    public String label;

    /**
     * 值
     */
    public float value;
}
