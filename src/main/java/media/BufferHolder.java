/*
 * A plain mutable holder that pairs a MediaCodec buffer index with its BufferInfo so the two
 * travel as one object.
 */
package media;

import android.media.MediaCodec;

public class BufferHolder {

    public MediaCodec.BufferInfo bufferInfo;
    public int index;

    public MediaCodec.BufferInfo getBufferInfo() {
        return bufferInfo;
    }

    public int getIndex() {
        return index;
    }

    public void setBufferInfo(MediaCodec.BufferInfo bufferInfo) {
        this.bufferInfo = bufferInfo;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
