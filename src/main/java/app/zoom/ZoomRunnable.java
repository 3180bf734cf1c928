/*
 * Captures a zoom view and a position so the call to JXZoomView.applyOrientation can be deferred
 * to whatever thread or queue runs it. Both values are fixed at construction.
 */
package app.zoom;

import com.pelrono.dratanix.components.cameraAbout.littleAbout.zoomView.JXZoomView;

public final class ZoomRunnable implements Runnable {
    public final JXZoomView zoomView;
    public final int position;

    public ZoomRunnable(JXZoomView zoomView, int position) {
        this.zoomView = zoomView;
        this.position = position;
    }

    @Override // java.lang.Runnable
    public final void run() {
        JXZoomView.applyOrientation(this.zoomView, this.position);
    }
}
