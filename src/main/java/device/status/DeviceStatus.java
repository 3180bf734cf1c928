package device.status;

import annotation.RssiIconRes;
import annotation.StatusField;

public class DeviceStatus {
    public int version;
    @RssiIconRes
    public int battery;
    @StatusField
    public int signal;

    @StatusField
    public int temperature;
}
