package params;

import java.util.List;

import parameter.AutoParameterTypes;

/**
 * The automatic parameter bar's settings: the parameter types it shows, in display order.
 */
public class CameraParams {
    private static volatile CameraParams instance;

    public List<Integer> supportListSortWithValue = AutoParameterTypes.getSupportedTypes();

    public static CameraParams getInstance() {
        if (instance == null) {
            synchronized (CameraParams.class) {
                if (instance == null) {
                    instance = new CameraParams();
                }
            }
        }
        return instance;
    }
}
