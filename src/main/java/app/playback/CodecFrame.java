/*
 * Pairs one frame's bytes with its MediaCodec.BufferInfo, so the data travels with its offset,
 * size, timestamp and flags; only plain getters and setters.
 */
package app.playback;

import android.media.MediaCodec;

public class CodecFrame {

    // 帧数据
    public byte[] data;

    // 帧参数
    public MediaCodec.BufferInfo bufferInfo;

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

}
