package com.pelrono.dratanix.managers.render.other;

/**
 * Holds preview and display geometry. Fields are never set here beyond Java's default zero and
 * null.
 */
public class JXRenderWillResetParam {
    // frame src data
    public int previewHeight;
    public int previewWidth;

    public int surfaceTextureX;
    public int surfaceTextureY;
    public int surfaceTextureWidth;      // 显示宽度
    public int surfaceTextureHeight;     // 显示高度

    // display frame vertex buffer
    public float[] displayVertexBuffer;

    // display frame texture buffer
    public float[] displayTextureBuffer;
}
