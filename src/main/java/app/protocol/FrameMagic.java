package app.protocol;

/**
 * 数据帧头部十六进制数据
 */
public class FrameMagic {
    /**
     * 0xFA
     * 0xFB
     * 0x55
     * 0xFC
     */
    public final static byte[] magic = {(byte)0xFA, (byte)0xFB, (byte)0x55, (byte)0xFC};
}
