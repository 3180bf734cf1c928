package data;

import com.pelrono.dratanix.model.JXBaseModel;

/**
 * Gimbal status from a status reply: FrameCodec.parseStatusFlags fills it for category 1 (0x51),
 * CommandBuilder.parseStatus for category 2 (0x800F).
 */
public class DeviceState extends JXBaseModel {
    public int deviceType;
    public int mode;
    public int flag;
    public int stateBit0;
    public int stateBit3;
    public int statusLevel;
    public int statusValue;
    public int extendedState;

    public boolean isActive() {
        return deviceType == 2 ? flag == 1 : stateBit0 == 1;
    }
}
