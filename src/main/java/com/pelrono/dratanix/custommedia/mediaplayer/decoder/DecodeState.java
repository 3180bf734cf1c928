package com.pelrono.dratanix.custommedia.mediaplayer.decoder;

public enum DecodeState {
    START, //继续
    DECODING, // 解码中
    PAUSE, // 暂停解码
    SEEKING, // 正在快进或快退
    /**
     * FINISH and STOP are separate states, even though STOP's note also covers the end of
     * decoding.
     */
    FINISH,
    STOP;// 解码完成，也可代表解码结束
}
