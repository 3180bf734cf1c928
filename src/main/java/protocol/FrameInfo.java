/*
 * Holds one frame's payload, extra values and header numbers in public fields; two helpers test
 * whether type equals 3 or 4.
 */
package protocol;

import java.util.HashMap;

public class FrameInfo {
    public byte[] payload;
    public HashMap<String, Object> extras;
    public int type;
    public int flags;
    public int length;
    public int sequence;

    public boolean isTypeThree() {
        return type == 3;
    }

    public boolean isTypeFour() {
        return type == 4;
    }
}
