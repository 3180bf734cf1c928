/*
 * Pairs a MediaCodec.BufferInfo with an int index in public fields that the setters assign
 * directly; until set, bufferInfo is null and index is 0.
 */
package media.codec;

import android.media.MediaCodec;

public class CodecOutput {
    public MediaCodec.BufferInfo bufferInfo;

    public void setBufferInfo(MediaCodec.BufferInfo info){
        bufferInfo = info;
    }

    public MediaCodec.BufferInfo getBufferInfo(){
        return  bufferInfo;
    }

    public int  index;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
