/*
 * Plain mutable holder for a preview resize request: preview and follow-preview sizes, the target
 * filter buffer size, a preview surface object and two flags, with no logic of its own.
 */
package com.pelrono.dratanix.managers.cameraAbout.render.other;

import com.pelrono.dratanix.model.cameraAbout.previewSurface.JXPreviewSurfaceObj;

public class JXRenderResetPreviewSizeParam {

    public int previewWidth;
    public int previewHeight;
    public int followPreviewWidth;
    public int followPreviewHeight;
    // 是否需要原生视频预览
    public boolean isHaveToNeedVideoNativePreview;
    // 预览 surface 对象
    public JXPreviewSurfaceObj previewSurfaceObj;

    // 即将渲染到的 filterBuffer 的宽高
    public int filterAndOutputFilterWidth;
    public int filterAndOutputFilterHeight;
    // 是否为触发会话即将开始而触发的
    public boolean isTriggerBySessionWillStart;
}
