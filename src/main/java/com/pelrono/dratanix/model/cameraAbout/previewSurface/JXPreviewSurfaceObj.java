/*
 * Lazily wraps a SurfaceTexture in a Surface and caches it until releaseSurface. After release,
 * the next getSurface call creates a fresh Surface from the same texture.
 */
package com.pelrono.dratanix.model.cameraAbout.previewSurface;

import app.gl.Logger;

import android.graphics.SurfaceTexture;
import android.view.Surface;

public class JXPreviewSurfaceObj {
    private final SurfaceTexture surfaceTexture;

    private volatile Surface surface;

    public JXPreviewSurfaceObj(SurfaceTexture surfaceTexture) {
        this.surfaceTexture = surfaceTexture;
    }

    /**
     * Creates the Surface on first call, or on the first call after a release; later calls return
     * the cached one.
     */
    public Surface getSurface() {
        if (null == surface) {
            Logger.info("JXPreviewSurfaceObj","根据预览组件SurfaceTexture创建的Surface对象");
            surface = new Surface(surfaceTexture);
        }
        return surface;
    }

    /**
     * Releases the Surface and clears the reference so it is rebuilt on demand; a call with no
     * Surface does nothing.
     */
    public void releaseSurface() {
        if (null != surface) {
            Logger.info("JXPreviewSurfaceObj","释放预览组件SurfaceTexture创建的Surface对象");
            surface.release();
            surface = null;
        }
    }

    /**
     * Passes straight to the SurfaceTexture and does not touch the cached Surface.
     */
    public void setDefaultBufferSize(int width, int height) {
        surfaceTexture.setDefaultBufferSize(width, height);
    }
}
