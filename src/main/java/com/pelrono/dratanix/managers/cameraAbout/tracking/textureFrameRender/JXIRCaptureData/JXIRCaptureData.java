/*
 * Holds one RGBA frame copied out of an ImageReader image, along with the plane's pixel and row
 * stride, the image size and the row padding, and can write those figures to the log.
 */
package com.pelrono.dratanix.managers.cameraAbout.tracking.textureFrameRender.JXIRCaptureData;

import com.pelrono.dratanix.activitys.cameraPage.album.albumPreview.LogHelper;

public class JXIRCaptureData {
    private static final String TAG = "JXIRCaptureData";

    public byte[] rgbaBytes;
    public int pixelStride;
    public int rgbaRowStride;
    public int imageWidth;
    public int imageHeight;
    /**
     * Bytes per row beyond the pixels themselves, rowStride - pixelStride * width; for example
     * 2624 - 4 * 640 = 64.
     */
    public int padding;

    public void logInfo() {
        // Reads rgbaBytes.length, so rgbaBytes must be filled in before this is called.
        LogHelper.appendAndLog(new StringBuilder("数据长度：").append(rgbaBytes.length).append(" pixelStride ")
                .append(pixelStride).append(" 数据跨度：").append(rgbaRowStride)
                .append(" 图片宽度：").append(imageWidth)
                .append(" 图片高度：").append(imageHeight)
                .append(" padding值："),
                padding, TAG);
    }
}
