/*
 * Plain mutable holder of a version number, a drawable resource id and two string resource ids.
 */
package device.status;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

public class DeviceStatus {
    public int version;
    @DrawableRes
    public int battery;
    @StringRes
    public int signal;

    @StringRes
    public int temperature;
}
