/*
 * Builds small preview bitmaps for media files. loadThumbnail picks a path by file type: images
 * are decoded in full, shrunk through extractThumbnail and turned upright from their EXIF
 * orientation, while videos go to getVideoFrame. Failures return null rather than throwing, often
 * after a log line, so callers only need a null check.
 */
package app.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import app.buffer.BitmapUtils;
import app.buffer.LogUtils;

import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * <p>描述：工具类 加载  媒体缓存的缩略图</p>
 *
 */
public class ThumbnailLoader {

    public final static String TAG = "y";

    /**
     * 调用系统方法获取图片的缩略图
     *
     * @param origBitmap 原始Bitmap对象
     * @return 缩略图对象
     */
    @Nullable
    public static Bitmap extractThumbnail(Bitmap origBitmap) {
        // 加载原图失败！！！
        if (origBitmap == null)
            return null;
        // A recycled bitmap can't be read, so it is treated like a failed load instead of being
        // passed to ThumbnailUtils.
        if (origBitmap.isRecycled())
            return null;

        Bitmap thumbnailBitmap = null;

        try {
            // Centre-crops and scales to exactly 100 by 100 pixels, keeping the aspect ratio by
            // cropping the longer side; a 400x200 image keeps its middle 200x200 before scaling
            // down.
            thumbnailBitmap = ThumbnailUtils.extractThumbnail(origBitmap, 100, 100);
        } catch (IllegalArgumentException e) {
            LogUtils.error(TAG, "调用系统方法获取图片缩略失败！！！ " + e.getMessage());
        }
        return thumbnailBitmap;
    }

    /**
     * 从视频文件当中获取一帧画面，并转换成bitmap
     */
    @Nullable
    public static Bitmap getVideoFrame(String videoPath) {
        if (videoPath == null || videoPath.isEmpty())
            return null;

        // A missing file returns null here instead of letting MediaMetadataRetriever throw on it.
        if (!new File(videoPath).exists())
            return null;

        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            // Asks for the sync frame nearest to 1 microsecond into the clip, which in practice is
            // the first key frame, so no earlier frames need decoding.
            bitmap = retriever.getFrameAtTime(1, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            retriever.release();
        } catch (Exception e) {
            LogUtils.error(TAG, "获取视频指定位置的帧的缩略图失败！！！ " + e.getMessage());
        }
        // When the retriever throws or yields no frame, the platform's micro-sized video thumbnail
        // is tried as a second source; that can still be null.
        if (bitmap == null)
            bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MICRO_KIND);
        return bitmap;
    }

    /**
     * 根据 图片/视频地址 加载相应的缓存缩略图
     */
    @Nullable
    public static Bitmap loadThumbnail(String filePath) {
        if (filePath == null)
            return null;
        if (filePath.isEmpty())
            return null;

        File file = new File(filePath);

        // 如果是图片文件
        if (FileUtils.isImageFile(file)) {
            // Stays 0 when EXIF can't be read or reports any other orientation value, including
            // mirrored ones, so the thumbnail is then used unrotated.
            int orientationDegree = 0;

            try {
                String filename = file.getAbsolutePath();
                ExifInterface exif = new ExifInterface(filename);
                int orientation = exif.getAttributeInt(
                        ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                    orientationDegree = 90;
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                    orientationDegree = 180;
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                    orientationDegree = 270;
                }
            } catch (IOException e) {
                LogUtils.error(TAG, "图片读取头部信息崩溃！！！" + e.getMessage());
            }

            try {
                Bitmap bitmap;
                // Decodes the whole image at full size before shrinking; try-with-resources closes
                // the stream even if decoding throws, and a null decode result is caught by
                // extractThumbnail's null check.
                try (FileInputStream in = new FileInputStream(filePath)) {
                    bitmap = BitmapFactory.decodeStream(in);
                }

                bitmap = extractThumbnail(bitmap);
                if (bitmap == null) {
                    LogUtils.error(TAG, "加载图片缩略图失败！！！");
                    return null;
                }

                // 根据 图片头部信息 进行 旋转
                if (orientationDegree != 0) {
                    // Rotation runs after shrinking, so only the 100x100 thumbnail is transformed,
                    // not the full image.
                    bitmap = BitmapUtils.transform(bitmap, true, orientationDegree, false, false);
                    if (bitmap == null) {
                        LogUtils.error(TAG, "图片缩略图 根据 图片头部信息 进行旋转失败！！！");
                        return null;
                    }
                }

                return bitmap;
            } catch (IOException e) {
                LogUtils.debug(TAG, "加载图片缩略图崩溃！！！ " + e.getMessage());
                return null;
            }
        }
        // 如果是视频文件
        else if (FileUtils.isVideoFile(file)) {
            return getVideoFrame(filePath);
        }

        // Files that are neither images nor videos get no thumbnail.
        return null;
    }
}
