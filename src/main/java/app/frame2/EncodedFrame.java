/*
 * Holds one encoded sample as a byte array and its MediaCodec.BufferInfo. The setters store the
 * given references without copying, so caller and frame share them.
 */
package app.frame2;

import android.media.MediaCodec;

public class EncodedFrame {
    public byte[] data;

    public byte[] getData() {
        return data;
    }

    public MediaCodec.BufferInfo getBufferInfo() {
        return bufferInfo;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setBufferInfo(MediaCodec.BufferInfo bufferInfo) {
        this.bufferInfo = bufferInfo;
    }

    public MediaCodec.BufferInfo bufferInfo;
}
