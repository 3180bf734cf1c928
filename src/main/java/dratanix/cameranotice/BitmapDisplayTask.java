/*
 * Shows a bitmap in the recorder overlay's placeholder image view when run, creating that view
 * first if it is absent, and then clears the handler's processing flag.
 */
package dratanix.cameranotice;

import android.graphics.Bitmap;

import camera.ui.CameraOverlayManager;

public class BitmapDisplayTask implements Runnable {

        public final CameraEventHandler handler;
        public final Bitmap bitmap;

        public BitmapDisplayTask(CameraEventHandler handler, Bitmap bitmap) {
            this.handler = handler;
            this.bitmap = bitmap;
        }

        @Override
        public void run() {
            CameraOverlayManager recParams = handler.owner.getHost().getRecorderParams();
            if (recParams.getPlaceholderImageView() == null) {
                recParams.showPlaceholderImage();
            }
            recParams.getPlaceholderImageView().setImageBitmap(bitmap);
            // The flag is cleared only after the bitmap is set, so it stays true until the image
            // is on screen.
            handler.isProcessing = false; // 重置处理状态
        }
    }
