/*
 * Builds small preview bitmaps for image and video files. Images are decoded in full, cut to a 100
 * by 100 thumbnail, then rotated by the angle in their EXIF orientation tag. Videos yield an early
 * frame, with a second extraction route if that fails. Each failure shown here is logged and
 * returned as null.
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;

import common.ImageRotator;
import app.gl.Logger;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ThumbnailLoader {
    public static final String TAG = "y";

    @Nullable
    public static Bitmap createThumbnail(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        if (bitmap.isRecycled()) {
            return null;
        }
        try {
            // Scales and centre-crops to exactly 100 by 100 pixels.
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, 100, 100);
        }catch (IllegalArgumentException e){
            Logger.error(TAG, "调用系统方法获取图片缩略失败！！！ " + e.getMessage());
            return null;
        }
        return bitmap;
    }

    @Nullable
    public static Bitmap getVideoFrameThumbnail(String result){
        if (result == null || result.isEmpty()) return null;

        File file = new File(result);
        if (!file.exists()) return null;

        Bitmap bitmap = null;
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        try {
            media.setDataSource(result);
            // The time is in microseconds, so this asks for the sync frame nearest the very start
            // of the video.
            bitmap = media.getFrameAtTime(1, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            media.release();
        }catch (Exception e){
            Logger.error(TAG, "获取视频指定位置的帧的缩略图失败！！！ "+e.getMessage());
        }
        // Reached when the retriever threw or found no frame.
        if (bitmap == null) {
            bitmap = ThumbnailUtils.createVideoThumbnail(result, 3);
        }
        return bitmap;
    }

    @Nullable
    public static Bitmap getImageThumbnail(String path){
        if (path == null) return null;
        if (path.isEmpty()) return null;

        File file = new File(path);
        if (FileUtils.isImageFile(file)) {
            int rotation = 0;
            // An EXIF failure only leaves rotation at 0, so an unreadable header still gives an
            // unrotated thumbnail.
            ExifInterface exif = null;
            try {
                exif = new ExifInterface(file.getAbsolutePath());
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);
                if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                    rotation = 90;
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                    rotation = 180;
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                    rotation = 270;
                }
            } catch (IOException e) {
                Logger.error(TAG, "图片读取头部信息崩溃！！！" + e.getMessage());
            }

            Bitmap decoded = null;
            // The full-size image is decoded before shrinking. A null result from the decoder is
            // caught by createThumbnail below.
            try (FileInputStream in = new FileInputStream(path)) {
                decoded = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                Logger.info(TAG, "加载图片缩略图崩溃！！！ " + e.getMessage());
                return null;
            }
            Bitmap bitmap = createThumbnail(decoded);
            if (bitmap == null) {
                Logger.error(TAG, "加载图片缩略图失败！！！");
                return null;
            }
            // The rotation is applied to the 100 by 100 thumbnail rather than to the full image,
            // so a 90-degree turn keeps it square.
            if (rotation != 0) {
                if ((bitmap = ImageRotator.rotateBitmap(bitmap, true, rotation, false, false)) == null) {
                    Logger.error(TAG, "图片缩略图 根据 图片头部信息 进行旋转失败！！！");
                    return null;
                }
            }
            return bitmap;
        } else if (FileUtils.isVideoFile(file)) {
            return getVideoFrameThumbnail(path);
        }
        return null;
    }
}
