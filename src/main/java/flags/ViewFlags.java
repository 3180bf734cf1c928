package flags;

/**
 * Which camera-screen views RecordFlowController.showViews/hideViews touch: mask bits 1 top bar,
 * 2 bottom bar, 4 BLE status, 8 battery, 16 manual parameters, 32 auto parameters; duration is the
 * bottom bar's action flags.
 */
public class ViewFlags {
    public int mask;
    public int duration;

    public int getMask() {
        return mask;
    }

    public int getDuration() {
        return duration;
    }
}
