package com.pelrono.dratanix.components.media.customPlayer.mediaPlayer.decoder;

/**
 * Decoder lifecycle states: FINISH marks the end of decoding, and STOP marks release.
 */
public enum DecodeState {
    /* 开始 */
    START,
    /* 解码中*/
    DECODING,
    /*暂停*/
    PAUSE,
    /*快进中*/
    SEEKING,
    /*解码结束*/
    FINISH,
    /*释放*/
    STOP
}
