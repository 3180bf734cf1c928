/*
 * Two-constant enum distinguishing audio media from video media.
 */
package com.pelrono.medialibrary.recorder;

public enum MediaType {

    AUDIO,
    VIDEO,
    ;
}
