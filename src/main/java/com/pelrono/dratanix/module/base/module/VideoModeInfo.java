/*
 * Holds one video mode's id and display name, and computes its HDR and zoom flags once at
 * construction from the CameraModes checks on that id.
 */
package com.pelrono.dratanix.module.base.module;

import camera.CameraModes;

public class VideoModeInfo {
    public int mode;
    public String name;
    public boolean supportsHdr;
    public boolean supportsZoom;

    public VideoModeInfo(int modeId, String displayName) {
        this.mode = modeId;
        this.name = displayName;
        this.supportsHdr = CameraModes.isVideoFeature(modeId);
        this.supportsZoom = CameraModes.isFrontOrWide(modeId);
    }
}
