/*
 * Turns the camera sensor's reported sensitivity range into a fixed list of ISO choices.
 * updateCharacteristics must run first to capture the range from CameraCharacteristics; until then
 * buildIsoOptions returns null and isIsoSupported returns false. The options pair each fixed label
 * with an evenly spaced sensor value, with AUTO at 0. The chosen iso is only stored, and
 * applyAeMode just turns auto exposure on in a capture request.
 */
package camera;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.util.Range;

import camera2.CameraSession;
import feature.BaseManager;

import java.util.ArrayList;

public class IsoSettings extends BaseManager {
    public static final String TAG = "a";
    public int iso;

    public Range<Integer> sensitivityRange;

    public IsoSettings(CameraSession cameraSession) {
        super(cameraSession);
    }

    @Override
    public void updateCharacteristics(CameraCharacteristics characteristics) {
        this.characteristics = characteristics;
        if (null != this.characteristics) {
            sensitivityRange = characteristics.
                    get(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE);
        }
    }

    public final String[] getIsoNames() {
        return new String[]{"AUTO", "50", "74", "120", "160", "200", "250",
                "330", "400", "500", "660", "800", "1000", "1200", "1350", "1500", "1650", "1830",
                "2000", "2200", "2400"};
    }


    public int getIso() {
        return iso;
    }

    /**
     * For a sensor range of 100 to 3200, step is 3100 / 20 = 155, so 50 maps to 100, 74 to 255 and
     * 2400 to 100 + 19 * 155 = 3045. Integer division keeps the last value at or below max.
     */
    public ArrayList<IsoOption> buildIsoOptions() {
        if (null == sensitivityRange) {
            return null;
        }
        int max = sensitivityRange.getUpper();
        int min = sensitivityRange.getLower();
        String[] isoValues = getIsoNames();
        // The sensor range is split into equal steps, one per listed ISO name after "AUTO"
        int step = (max - min) / (isoValues.length - 1);

        ArrayList<IsoOption> isoOptions = new ArrayList<>();
        IsoOption auto = new IsoOption();
        auto.label = isoValues[0];
        auto.value = 0.0f;
        isoOptions.add(auto);
        for (int i = 1; i < isoValues.length; i++) {
            IsoOption option = new IsoOption();
            option.label = isoValues[i];
            option.value = min + (i - 1) * step;
            isoOptions.add(option);
        }
        return isoOptions;
    }

    public boolean isIsoSupported() {
        if (!isAvailable()) {
            return false;
        }
        return null != sensitivityRange;
    }

    /**
     * Only switches auto exposure on; the stored iso value is not written into the request.
     */
    public void applyAeMode(CaptureRequest.Builder requests) {
        if (null == requests) {
            return;
        }
        requests.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
    }

    public void setIso(int iso) {
        this.iso = iso;
    }
}
