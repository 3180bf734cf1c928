package firmware;

/**
 * One segment of a firmware file: the board it is for (type 3 roll, 2 tilt, 1 pan), its length
 * and its absolute offset in the file.
 */
public class FirmwareSegment {
    public byte type;
    public int size;
    public int offset;

    public byte getType() {
        return type;
    }

    public int getSize() {
        return size;
    }

    public int getOffset() {
        return offset;
    }
}
