/*
 * Finds where media is saved: a brand folder under DCIM in primary shared storage, or on a
 * removable SD card found by reflecting over hidden StorageManager volume APIs.
 * getExternalSdCardPath feeds hasSdCard, getSdCardName, getStoragePath and
 * insertVideoToMediaStore. On top of that path, the class builds timestamped image, video and
 * voice file names, registers videos with MediaStore and hands back a writable descriptor. It also
 * queries the newest image under the save folder for a thumbnail.
 */
package app.util;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.storage.StorageManager;
import android.provider.MediaStore;

import app.util.LogUtil;
import app.gl.Logger;
import app.util.StringUtils;

import java.io.File;
import java.io.FileDescriptor;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class StoragePaths {

    public static final String TAG = "q";

    public static final String APP_FOLDER = "JXDrataNix";
    public static final String BRAND_FOLDER = "AOCHUAN";
    /**
     * Type codes for createMediaFile; any other value makes it return null.
     */
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_VOICE = 3;

    /**
     * The wrapper of the last descriptor insertVideoToMediaStore handed out, kept so that its
     * collection does not close that descriptor while the caller still writes to it.
     */
    private static ParcelFileDescriptor videoFileHolder;

    @Retention(RetentionPolicy.SOURCE)
    public @interface PathSource {
    }

    //获取外部SD卡路径
    @SuppressLint("PrivateApi")
    public static String getExternalSdCardPath(Context context) {

        // Any missing hidden class, method or field throws, which the catch below turns into a
        // null result.
        String sdCardPath = null;

        StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        try {
            Class<?> diskClass = Class.forName("android.os.storage.DiskInfo");
            Method isSd = diskClass.getMethod("isSd");

            Class<?> volumeClass = Class.forName("android.os.storage.VolumeInfo");
            Method getType = volumeClass.getMethod("getType");
            Method getDisk = volumeClass.getMethod("getDisk");
            Field path = volumeClass.getDeclaredField("path");

            Method getVolumes = sm.getClass().getMethod("getVolumes");
            List<Object> volumes = (List<Object>) getVolumes.invoke(sm);

            if (volumes == null) {
                return null;
            }
            for (int i = 0; i < volumes.size(); i++) {
                Object volume = volumes.get(i);
                int vType = (int) getType.invoke(volume);
                if (vType == 0) {// android.os.storage.VolumeInfo.TYPE_PUBLIC= 0
                    Object disk = getDisk.invoke(volume);
                    if (disk != null && (boolean) isSd.invoke(disk)) {
                        // The first public volume whose disk reports isSd wins; later cards are
                        // ignored.
                        sdCardPath = (String) path.get(volume);
                        break;
                    }
                }
            }

            if (sdCardPath != null) {
                Logger.info(TAG, "获取外部SD卡路径成功，路径：" + sdCardPath);
                return sdCardPath;
            }
            else {
                Logger.warn(TAG, "获取外部SD卡路径失败，可能没有SD卡，也可能异常");
                return null;
            }
        }
        catch (Exception e) {
            Logger.error(TAG, "获取外部SD卡路径崩溃！！！" + e.getMessage());
            return null;
        }
    }

    public static boolean hasSdCard(Context context) {
        return getSdCardName(context) != null;
    }

    //获取SD卡名称
    public static String getSdCardName(Context context) {
        String sdCardPath = StoragePaths.getExternalSdCardPath(context);
        if (sdCardPath == null || sdCardPath.isEmpty()) {
            return null;
        }
        // Takes the last path segment, for example "/storage/ABCD-1234" gives "ABCD-1234".
        // insertVideoToMediaStore uses this as the MediaStore volume name.
        String sdCardFolder = sdCardPath.substring(sdCardPath.lastIndexOf(File.separator) + 1, sdCardPath.length());
        return sdCardFolder;

    }

    //获取电影目录
    public static String getMoviesDir() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getPath();
    }


    //获取相册目录路径
    public static String getAppDcimDir() {
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath();
        String dir = path + File.separator + APP_FOLDER;
        return dir;
    }

    //获取多媒体保存目录路径
    public static String getStoragePath(Context context, boolean withSdcard) {
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath();
        String dir = path + File.separator + BRAND_FOLDER;
        String tag = TAG;
        LogUtil.logMessage("内部存储路径：", dir, tag);
        // When no card is found, the method falls back to the primary-storage folder and returns
        // before the second log line.
        if (withSdcard) {
            String cardPath = StoragePaths.getExternalSdCardPath(context);
            if (cardPath == null || cardPath.length() == 0) {
                return dir;
            }
            dir = cardPath + File.separator + "DCIM" + File.separator + BRAND_FOLDER;
        }
        LogUtil.logMessage("多媒体保存目录：", dir, tag);
        return dir;
    }

    public static File getStorageDir(Context context, boolean withSdcard) {
        String dirPath = getStoragePath(context, withSdcard);
        File dir = new File(dirPath);
        return dir;
    }

    public static File createMediaFile(Context context, int typeID, String mac, boolean withSdcard) {

        File storageDir = getStorageDir(context, withSdcard);
        // && binds tighter than ?:, so the writable-DocumentFile check is used only when
        // withSdcard and SdkVersion.requiresDocumentFile() are both true. In every other case
        // ensureDirectory must succeed.
        if (withSdcard && SdkVersion.requiresDocumentFile() ? !DocumentFileUtils.canWriteDirectory(context, storageDir) : !FileSaver.ensureDirectory(storageDir)) {
            return null;
        }

        String timeStamp = FileSaver.timestampMillis();

        File file = null;
        if (typeID == TYPE_IMAGE) {
            // Names follow the pattern IMAGE<mac>_<time>.jpg, VIDEO_<mac>_<time>.mp4 or
            // VOICE_<mac>_<time>.acc.
            file = new File(storageDir.getPath() + File.separator + "IMAGE" + mac + "_" + timeStamp + ".jpg");
        }
        else if (typeID == TYPE_VIDEO) {
            file = new File(storageDir.getPath() + File.separator + "VIDEO_" + mac + "_" + timeStamp + ".mp4");
        }
        else if (typeID == TYPE_VOICE) {
            file = new File(storageDir.getPath() + File.separator + "VOICE_" + mac + "_" + timeStamp + ".acc");
        }
        return file;
    }

    //将视频保存进相册
    public static FileDescriptor insertVideoToMediaStore(Context context, String videoPath) {

        if (videoPath == null || videoPath.isEmpty()) {
            return null;
        }

        FileDescriptor fileDescriptor = null;

        String name = videoPath.substring(videoPath.lastIndexOf(File.separator) + 1, videoPath.length());
        final String separator = File.separator;
        Uri videoUri = null;


        // The MediaStore collection is chosen by the volume that holds the video.
        String sdCardPath = StoragePaths.getExternalSdCardPath(context);
        // The separator is appended so that a sibling folder sharing the card path's prefix is not
        // taken as being on the card.
        String volumeName = sdCardPath != null && !sdCardPath.isEmpty() && videoPath.startsWith(sdCardPath + File.separator)
                ? StoragePaths.getSdCardName(context) : MediaStore.VOLUME_EXTERNAL_PRIMARY;
        final Uri mediaCollection = MediaStore.Video.Media.getContentUri(volumeName);
        final ContentResolver contentResolver = context.getContentResolver();
        final ContentValues contentValues = new ContentValues(10);
        contentValues.put(MediaStore.Video.Media.TITLE, name);
        contentValues.put(MediaStore.Video.Media.DISPLAY_NAME, name);
        contentValues.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());
        contentValues.put(MediaStore.Video.Media.DATE_ADDED, System.currentTimeMillis());
        contentValues.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        // From API 29 the row is placed by RELATIVE_PATH under DCIM and BRAND_FOLDER; earlier
        // versions record the absolute path in DATA instead.
        if (SdkVersion.isSdkAbove29()) {
            contentValues.put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + separator + BRAND_FOLDER);
            contentValues.put(MediaStore.Video.Media.IS_PENDING, false);

        }
        else {
            contentValues.put(MediaStore.Video.Media.DATA, videoPath);
        }
        try {
            if (SdkVersion.isSdkBelow29()) {
                File filePath = new File(videoPath);
                // Below API 29 the URI comes from a created DocumentFile rather than from a
                // MediaStore insert.
                videoUri = DocumentFileUtils.createDocumentFile(filePath, "video/mp4", false, context).getUri();
            }
            else {
                videoUri = contentResolver.insert(mediaCollection, contentValues);
            }

            if (videoUri != null) {
                // Opened read-write. Each call replaces the held wrapper, so only the latest
                // descriptor is kept referenced. Any failure on this path returns null.
                videoFileHolder = contentResolver.openFileDescriptor(videoUri, "rw");
                fileDescriptor = videoFileHolder.getFileDescriptor();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return fileDescriptor;
    }

    //获取保存目录中最新图片的缩略图
    public static Bitmap loadLatestThumbnail(Context context, boolean withSdcard) {
        //获取内容解析者
        ContentResolver resolver = context.getContentResolver();

        String suffix = "%";
        // 查询参数
        String pathName = StringUtils.appendSuffix(StoragePaths.getStoragePath(context, withSdcard), suffix);
        String where = MediaStore.Images.Media.DATA + " like ?";

        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // Sorting by DATE_TAKEN descending makes the first row the newest image.
        Cursor cursor = resolver.query(uri, null,
                where, // 相当于Where语句。
                new String[]{pathName}, //的值相当于Where语句占位符?的参数。
                MediaStore.Images.Media.DATE_TAKEN + " desc"
        );
        Bitmap thumbnail = null;
        if (cursor != null && cursor.moveToFirst()) {
            // 图片在媒体文件库中的id
            long queryId = cursor.getLong(cursor.getColumnIndex("_ID"));
            //获取内容数据
            Uri queryUri = Uri.parse("content://media/external/images/media/");
            // 设置新的Uri
            Uri uri_query_image = ContentUris.withAppendedId(queryUri, queryId);
            // 3 表示 MICRO_KIND 尺寸的缩略图
            thumbnail = MediaStore.Images.Thumbnails.getThumbnail(resolver, queryId, MediaStore.Images.Thumbnails.MICRO_KIND, null);
        }
// 关闭cursor
        cursor.close();
        return thumbnail;
    }

}
