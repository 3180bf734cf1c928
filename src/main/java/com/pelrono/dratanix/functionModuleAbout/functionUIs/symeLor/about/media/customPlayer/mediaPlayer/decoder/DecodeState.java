/*
 * Names the stages of a decoder: start, decoding, pause, seeking, finish and stop.
 */
package com.pelrono.dratanix.functionModuleAbout.functionUIs.symeLor.about.media.customPlayer.mediaPlayer.decoder;

public enum DecodeState {
    START,
    DECODING,
    PAUSE,
    SEEKING,
    FINISH,
    STOP
}
