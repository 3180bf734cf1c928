/*
 * Plain mutable holder with public fields and no behaviour, carrying the surface texture offset,
 * two coordinate arrays, the preview size and the filter buffer size to a reset.
 */
package com.pelrono.dratanix.managers.cameraAbout.render.other;

/**
 * 渲染器即将重置时需要的数据
 */
public class JXRenderWillResetParam {
    public int surfaceTextureX;
    public int surfaceTextureY;
    public float[] displayVertexBuffer;  // 顶点坐标
    public float[] displayTextureBuffer;  // 纹理坐标

    // 预览数据
    public int previewHeight;  // 预览高度
    public int previewWidth;  // 预览宽度

    // 即将渲染到的 filterBuffer 的宽高
    public int filterAndOutputFilterWidth;
    public int filterAndOutputFilterHeight;
}
