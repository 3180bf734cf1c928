/*
 * Saves, finds, reads and deletes app files, both as plain files on disk and as rows in the
 * Android MediaStore. saveBitmap and saveVideo insert a MediaStore row, stream the bytes to the
 * returned Uri and then record a path through saveThumbnailPath; getSavedThumbnail reads that same
 * preference back. Lookups such as findMediaUri, deleteMediaFile, getMediaDateModified and
 * getVideoDuration match rows only by DISPLAY_NAME, the text after the last separator, so entries
 * with the same name in different folders cannot be told apart. Storage helpers build a
 * FOLDER_NAME folder under the external or internal cache dir. All methods are static and keep no
 * state beyond that shared preference.
 */
package app.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import util.FileHelper;
import app.gl.Logger;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 文件保存管理类
 */
public class FileSaver {

    /**
     * The read helpers below use their own 32 KB buffers, so changing this constant affects only
     * saveVideo's copy buffer.
     */
    public static final int BUFFER_SIZE = 8192;

    /**
     * Returned by getTag and passed as the tag to every Logger call in this class.
     */
    public static final String TAG = "k";

    /**
     * Prepended to the log messages of the bitmap, video and media-scan paths.
     */
    public static final String LOG_PREFIX = "文件保存管理 - ";

    // 保存图片的相册名称
    public static final String ALBUM_NAME = StoragePaths.BRAND_FOLDER;
    /**
     * Names the subfolder used both under Download by saveTextToDownloads and under the cache dir
     * by getStorageDirPath.
     */
    public static final String FOLDER_NAME = "JXDrataNix_Files";

    /**
     * Read once at the start of saveBitmap; the defaults add the image to the album on the primary
     * volume, recycle the bitmap afterwards and write normal EXIF orientation.
     */
    public static class SaveOptions {
        /**
         * Forwarded to StoragePaths.createMediaFile as part of naming the new file.
         */
        @NonNull
        public String customName = "";
        /**
         * True selects the MediaStore branch of saveBitmap, false the plain file write.
         */
        public boolean addToAlbum = true;
        /**
         * When true, the MediaStore row is created on the volume named by
         * StoragePaths.getSdCardName instead of the primary external volume.
         */
        public boolean publicVolume = false;
        // 是否回收原来的图片资源，true - 回收(默认)，false - 不回收
        public boolean recycleBitmap = true;
        /**
         * Written into the EXIF orientation tag after the JPEG is stored; saveBitmap boxes it to
         * an Integer, so the tag is written on every save that reaches that step.
         */
        public int orientation = ExifInterface.ORIENTATION_NORMAL;
    }

    /**
     * 文件写入
     */
    public static void writeTextFile(String path, String data) {
        // Writes only when external storage reports MEDIA_MOUNTED, whatever folder path points to;
        // otherwise it does nothing. The file is opened with append false, so existing content is
        // replaced, and the text is encoded as UTF-8. Any exception, including a missing parent
        // folder, is printed and swallowed, so callers cannot tell whether the write happened.
        try{
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                File file = new File(path);
                FileOutputStream stream = new FileOutputStream(file, false);
                byte[] bytes = data.getBytes("UTF-8");
                stream.write(bytes);
                Logger.debug(TAG, "将数据写入到文件中："+ data);
                stream.close();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    // 文件保存到Download目录下的指定文件夹中
    public static void saveTextToDownloads(Context context, String path, String data) {
        if (null == path) {
            return;
        }
        File sourceFile = new File(path);
        // The name must contain a dot: report.txt gives index 6 and TITLE report, while a name
        // without a dot makes lastIndexOf return -1 and substring throw.
        int index = sourceFile.getName().lastIndexOf(".");
        String fileName =  sourceFile.getName().substring(0, index);
        // Only the local file at path is deleted. The data is written to a new MediaStore entry
        // under Download/JXDrataNix_Files with the same display name, not back to path.
        if (sourceFile.exists()) {
            // 先删除旧的文件，再进行写入
            FileHelper.deleteFile(sourceFile);
        }
        // 使用MediaStore添加一个文件
        ContentValues values = new ContentValues(10);
        // 文件顶层目录使用Environment.DIRECTORY_DOWNLOADS，第二层使用自定义的文件夹名称
        values.put(MediaStore.Files.FileColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + FOLDER_NAME);
        // DISPLAY_NAME keeps the extension while TITLE drops it; RELATIVE_PATH is a MediaStore
        // column from API 29, so this insert depends on that level.
        values.put(MediaStore.Files.FileColumns.DISPLAY_NAME, sourceFile.getName());
        values.put(MediaStore.Files.FileColumns.TITLE, fileName);
        ContentResolver resolver = context.getContentResolver();
        // Each call inserts a new row; an earlier entry with the same name in that folder is not
        // removed here.
        Uri uri = resolver.insert(MediaStore.Files.getContentUri("external"), values);
        // A null Uri means the insert failed, and the text is dropped without a log.
        if (null != uri) {
            try {
                OutputStream outputStream = context.getContentResolver().openOutputStream(uri);
                if (null != outputStream) {
                    try {
                        // Text is encoded as UTF-8; a write failure is only logged, and the stream
                        // is still closed in finally.
                        byte[] bytes = data.getBytes("UTF-8");
                        outputStream.write(bytes, 0, bytes.length);
                        outputStream.flush();
                    } catch (IOException e) {
                        Logger.debug(TAG, "写入输出流失败：" + e.toString());
                    } finally {
                        Logger.debug(TAG, "关闭输出流");
                        outputStream.close();
                    }
                }
            } catch (Exception exception) {
                // Catches failures to open the stream and also an IOException thrown by close in
                // the finally block.
                Logger.debug(TAG, "打开输出流失败：" + exception.toString());
            }
        }
    }

    /**
     * Used by the scan callback in scanAndRefreshMedia to reach TAG.
     */
    public static String getTag() {
        return TAG;
    }

    // 删除媒体文件(可用于移除视频文件和图片文件)
    public static boolean deleteMediaFile(Context context, String path) {
        // A null or empty path returns false. The table is chosen by extension: a path ending in
        // .mp4 in any case, such as clip.MP4, searches the video table, and everything else
        // searches images. Only the first row with a matching DISPLAY_NAME is used.
        if (null == path || path.isEmpty()) {
            return false;
        }
        boolean isVideo = false;
        String tag = path.toLowerCase();
        if (tag.endsWith(".mp4")) {
            isVideo = true;
        }
        // The name is the text after the last separator; a path with no separator gives index -1 +
        // 1 = 0, so the whole string is used.
        String fileName = path.substring(path.lastIndexOf(File.separator) + 1);
        ContentResolver resolver = context.getContentResolver();
        String where = MediaStore.MediaColumns.DISPLAY_NAME + "=?";
        Uri callBackUri = null;
        Cursor cursor = resolver.query((isVideo
                        ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        : MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                null,
                where,
                new String[] {fileName},
                null
        );
        if (cursor != null && cursor.moveToFirst()) {
            long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID));
            callBackUri = ContentUris.withAppendedId(
                    (isVideo ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                            : MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                    id
            );
            Logger.debug(TAG, "查询到的 Uri = " + callBackUri.toString());
            cursor.close();
        }
        // Below SDK 30 the row is deleted directly. On SDK 30 and above a found row is left in
        // place and false is returned, so callers go through requestDeleteMediaFiles instead. Only
        // when no row is found does it fall back to deleting the plain file at path.
        if (callBackUri != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                int row = resolver.delete(callBackUri, null, null);
                Logger.debug(TAG, "删除 uri = $uri 结果 row = $row");
                return row != -1;
            }
        } else {
            File file = new File(path);
            if (file.exists() && file.isFile()) {
                return file.delete();
            }
        }
        return false;
    }

    // 30 以上需用户手动授权删除，需传入一个请求Code，在Activity中的onActivityResult中获得授权后再删除
    public static boolean requestDeleteMediaFiles(Activity activity, ArrayList<Uri> uris, int requestCode) {
        // Returns false for a null or empty list and below SDK 30, where createDeleteRequest is
        // unavailable. True means only that the system confirmation was launched; the outcome
        // arrives later in onActivityResult with requestCode.
        if (null == uris || uris.size() == 0 || Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return false;
        }
        PendingIntent intent = MediaStore.createDeleteRequest(activity.getContentResolver(), uris);
        try {
            activity.startIntentSenderForResult(intent.getIntentSender(), requestCode,
                    null, 0, 0, 0);
            return true;
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean ensureDirectory(File file) {
        // mkdirs creates missing parents too. A null file returns false, and an existing path
        // returns true without checking that it is a directory.
        if (null == file) {
            return false;
        }
        if (!file.exists()) {
            if (!file.mkdirs()) {
                Logger.error(TAG, "创建文件失败 - " + file.getPath());
                return false;
            }
        }
        return true;
    }

    public static boolean ensureFileExists(File file) {
        // Creates an empty file if missing; the parent folder must already exist, otherwise
        // createNewFile throws and false is returned. A false from createNewFile, for example when
        // the file appeared in the meantime, is also treated as failure.
        if (null == file) {
            return false;
        }
        if (!file.exists()) {
            Logger.debug(TAG, "file: " +file.getAbsolutePath());
            try {
                boolean result = file.createNewFile();
                if (!result) {
                    Logger.debug(TAG, "FileSaver创建文件失败");
                    return false;
                }
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * Resolves fileName inside the folder from getStorageDirPath, which also creates that folder;
     * the file itself is not created.
     */
    public static File getAppFile(Context context, String fileName) {
        return new File(getAppFilePath(context, fileName));
    }

    public static String getAppFilePath(Context context, String fileName) {
        return getStorageDirPath(context) + File.separator + fileName;
    }

    public static String getStorageDirPath(Context context) {
        String storePath;
        // Uses the external cache dir when external storage is mounted, else the internal cache
        // dir, then appends FOLDER_NAME. If the folder cannot be created the error is logged and
        // the path is still returned, so callers may get a path that does not exist.
        if (isExternalStorageMounted(context)) {
            storePath = context.getExternalCacheDir().getAbsolutePath();
        } else {
            storePath = context.getCacheDir().getAbsolutePath();
        }
        storePath = storePath + File.separator + FOLDER_NAME;
        if (!ensureDirectory(new File(storePath))) {
            Logger.error(TAG, "创建存储路径异常 - " + storePath);
        }
        return storePath;
    }

    public static File getStorageDir(Context context) {
        return new File(getStorageDirPath(context));
    }

    public static boolean isExternalStorageMounted(Context context) {
        // True only for MEDIA_MOUNTED; a read-only mount reports MEDIA_MOUNTED_READ_ONLY and gives
        // false.
        String status = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(status);
    }

    public static Uri findMediaUri(Context context, String path) {
        // Same name and table rules as deleteMediaFile, but it walks every matching row and keeps
        // overwriting callBackUri, so with several rows named photo.jpg the last row the cursor
        // returns wins. Returns null when the path is empty or nothing matches.
        if (path == null || path.isEmpty()) {
            return null;
        }
        Uri callBackUri = null;
        boolean isVideo = false;
        String tag = path.toLowerCase();
        if (tag.endsWith(".mp4")) {
            isVideo = true;
        }
        String fileName = path.substring(path.lastIndexOf(File.separator) + 1);
        ContentResolver resolver = context.getContentResolver();
        String where = MediaStore.MediaColumns.DISPLAY_NAME + "=?";
        Cursor cursor = resolver.query((isVideo
                        ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        : MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                null,
                where,
                new String[] {fileName},
                null
        );
        if (cursor != null && cursor.moveToFirst()) {
            do {
                long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID));
                String name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME));
                Logger.debug(TAG, "查询到的 fileName = "+name);
                callBackUri = ContentUris.withAppendedId(
                        (isVideo ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                        id
                );
                Logger.debug(TAG, "查询到的 Uri = "+callBackUri.toString());
            } while (cursor.moveToNext());
            cursor.close();
        }
        return callBackUri;
    }

    /**
     * 获取保存的缩略图路径
     */
    public static String getSavedThumbnail(Context context) {
        // Reads the value saveThumbnailPath stores under the same preference file and key; returns
        // an empty string when nothing has been saved.
        SharedPreferences preferences = context.getSharedPreferences("dratanix_thumbnail",context.MODE_PRIVATE);
        return preferences.getString("thumbnail", "");
    }

    public static Date getMediaDateModified(Context context, String path) {
        // Only the video table is searched, so the path must name a video entry or null is
        // returned. With several matching rows the last parseable one decides.
        if (path == null || path.isEmpty()) {
            return null;
        }
        Date date = null;
        String fileName = path.substring(path.lastIndexOf(File.separator) + 1);
        ContentResolver resolver = context.getContentResolver();
        String where = MediaStore.MediaColumns.DISPLAY_NAME + "=?";
        Cursor cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                null,
                where,
                new String[] {fileName},
                null
        );
        if (cursor != null && cursor.moveToFirst()) {
            do {
                String time = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_MODIFIED));
                try {
                    // A value of 90 seconds becomes 90000 ms; a non-numeric string throws inside
                    // the try, is printed, and leaves date at its previous value.
                    if (!TextUtils.isEmpty(time)) {
                        // 时间戳为秒级，所以要*1000
                        long timeStamp = Long.valueOf(time) * 1000;
                        date = new Date(timeStamp);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } while (cursor.moveToNext());
            cursor.close();
        }
        return date;
    }

    public static long getVideoDuration(Context context, String path) {
        // Returns -1 for an empty path or when no video row has this name. DURATION is the
        // provider's value in milliseconds, and the last matching row wins.
        if (path == null || path.isEmpty()) {
            return -1;
        }
        long duration = -1;
        String fileName = path.substring(path.lastIndexOf(File.separator) + 1);
        ContentResolver resolver = context.getContentResolver();
        String where = MediaStore.MediaColumns.DISPLAY_NAME + "=?";
        Cursor cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                null,
                where,
                new String[] {fileName},
                null
        );
        if (cursor != null && cursor.moveToFirst()) {
            do {
                duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DURATION));
            } while (cursor.moveToNext());
            cursor.close();
        }
        return duration;
    }

    /**
     * mkdir creates only the last level, so saveVideo's storePath needs its parent to exist
     * already; a trailing separator, as saveVideo passes, is dropped by File. An existing path
     * returns true even if it is a file.
     */
    public static boolean makeDirectory(String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            return file.mkdir();
        }
        return true;
    }

    public static String readFileText(File file) {
        // Reads the whole file in 32 KB chunks, decoding each with the platform default charset.
        // An empty file gives an empty string because the first read returns -1; any error, such
        // as a missing file, gives null.
        try {
            int BUFFER_SIZE = 32 * 1024;
            byte[] chunk = new byte[BUFFER_SIZE];
            FileInputStream stream = new FileInputStream(file);
            int nRead;
            StringBuffer data = new StringBuffer("");
            while ((nRead = stream.read(chunk)) > 0) {
                data.append(new String(chunk, 0, nRead));
            }
            stream.close();
            return data.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // 读取媒体库中的文本文件
    public static String readMediaFileText(Context context, File file) {
        // The local file must exist, but its bytes are not read: it only supplies the name, and
        // the text comes from the first Files-table row with that DISPLAY_NAME, such as one
        // written by saveTextToDownloads. Returns null when no row matches, the stream cannot be
        // opened, or reading fails.
        if (!file.exists()) {
            return null;
        }
        String fileName = file.getName();
        ContentResolver resolver = context.getContentResolver();
        String where = MediaStore.MediaColumns.DISPLAY_NAME + "=?";
        Cursor cursor = resolver.query(MediaStore.Files.getContentUri("external"),
                null,
                where,
                new String[] {fileName},
                null
        );
        if (cursor != null && cursor.moveToFirst()) {
            long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID));
            Uri callbackUri = ContentUris.withAppendedId(
                    MediaStore.Files.getContentUri("external"),
                    id
            );
            Logger.debug(TAG, "查询到的 Uri = "+callbackUri.toString());
            try {
                int BUFFER_SIZE = 32 * 1024;
                byte[] chunk = new byte[BUFFER_SIZE];
                InputStream inputStream = context.getContentResolver().openInputStream(callbackUri);
                if (null != inputStream) {
                    int nRead;
                    StringBuffer data = new StringBuffer("");
                    while ((nRead = inputStream.read(chunk)) > 0) {
                        data.append(new String(chunk, 0, nRead));
                    }
                    inputStream.close();
                    // The cursor is closed here because this return skips the close below.
                    cursor.close();
                    return data.toString();
                }
            } catch (Exception e) {
                Logger.debug(TAG, "exception 2 "+e.toString());
                e.printStackTrace();
            }
            cursor.close();
        }
        return null;
    }
    public static boolean scanAndRefreshMedia(Context context, String path, String mimeType) {
        // Returns false for a null path or a missing file. scanFile runs asynchronously, so true
        // only means the scan was requested, and the path is saved as the thumbnail before the
        // scan completes.
        if (null == path) {
            return false;
        }
        File mediaFile = new File(path);
        if (!mediaFile.exists()) {
            return false;
        }
        MediaScannerConnection.scanFile(context, new String[]{mediaFile.getAbsolutePath()}, new String[]{mimeType}, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String scannedPath, Uri uri) {
                Logger.debug(getTag(), LOG_PREFIX + "刷新系统相册完毕");
            }
        });
        saveThumbnailPath(context, path);
        Logger.debug(TAG,LOG_PREFIX + "刷新系统相册成功！！");
        return true;
    }

    public static File saveBitmap(Context context, Bitmap bmp, @NonNull SaveOptions option) {
        // Returns null for a null or already recycled bitmap. The target File comes from
        // StoragePaths.createMediaFile; with addToAlbum the JPEG is written to a MediaStore Uri,
        // otherwise straight to that File. Both branches then set EXIF orientation and may recycle
        // the bitmap.
        if (null == bmp) {
            return null;
        }
        String customName = option.customName;
        boolean addToAlbum = option.addToAlbum;
        boolean publicVolume = option.publicVolume;
        boolean recycleBitmap = option.recycleBitmap;
        // Boxing an int never yields null, so both null checks on orientation further down always
        // pass.
        Integer orientation = option.orientation;
        Logger.debug(TAG, LOG_PREFIX + "将要保存图片 自定义标识：" + customName + " 是否保存到相册："+addToAlbum+" 保存完毕后是否释放图片："+recycleBitmap+" 宽度："+bmp.getWidth()+" 高度："+bmp.getHeight());
        if (bmp.isRecycled()) {
            Logger.error(TAG, LOG_PREFIX + "图片已释放，无法保存！！！");
            return null;
        }
        File mediaFile = StoragePaths.createMediaFile(context, StoragePaths.TYPE_IMAGE, customName, publicVolume);
        if (null == mediaFile) {
            Logger.error(TAG, LOG_PREFIX + "图片保存失败, 创建本地File文件失败！！！");
            return null;
        }
        String absolutePath = mediaFile.getAbsolutePath();
        Logger.debug(TAG, LOG_PREFIX + "图片保存的绝对路径：" + absolutePath);
        // 保存到相册
        if (addToAlbum) {
            ContentResolver resolver = context.getContentResolver();
            Uri destUri;
            try {
                // A public volume below SDK 29 goes through MediaStoreHelper; every other case
                // inserts a row into the primary or SD-card images table.
                if (publicVolume && SdkVersion.isSdkBelow29()) {
                    MediaStoreHelper helper = MediaStoreHelper.create(mediaFile, "image/jpeg", false, context);
                    destUri = helper.getUri();
                } else {
                    String sdCard = StoragePaths.getSdCardName(context);
                    // getContentUri takes a volume name, so publicVolume targets the volume
                    // StoragePaths reports as the SD card.
                    destUri = publicVolume
                            ? MediaStore.Images.Media.getContentUri(sdCard)
                            : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    ContentValues contentValues = new ContentValues();
                    //设置文件参数到ContentValues中
                    contentValues.put(MediaStore.Images.Media.DESCRIPTION, "This is a file.");
                    contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, mediaFile.getName());
                    contentValues.put(MediaStore.Images.Media.TITLE, mediaFile.getName());
                    contentValues.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
                    contentValues.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis());
                    contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                    // From SDK 29 the entry is placed by RELATIVE_PATH under DCIM/AOCHUAN.
                    // Older SDKs instead record the absolute path of mediaFile in DATA.
                    if (SdkVersion.isSdkAbove29()) {
                        contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + File.separator + ALBUM_NAME);
                        // IS_PENDING false makes the row visible at once, before the bytes are
                        // written below.
                        contentValues.put(MediaStore.Files.FileColumns.IS_PENDING, false);
                    } else {
                        contentValues.put(MediaStore.Images.Media.DATA, mediaFile.getAbsolutePath());
                    }
                    //插入图片信息
                    destUri = resolver.insert(destUri, contentValues);
                }
            } catch (Exception e) {
                Logger.error(TAG, LOG_PREFIX + "图片保存失败，系统媒体库中进行插入失败！！！" + e.getMessage());
                return null;
            }
            // A null Uri from insert or from the helper ends the save with null before any bytes
            // are written.
            if (null == destUri) {
                Logger.error(TAG, LOG_PREFIX + "图片保存失败, 在系统媒体库中获取插入位置的uri失败！！！");
                return null;
            }
            try {
                // Quality 100 is the highest JPEG setting; try-with-resources closes the stream
                // even if compress throws.
                try (OutputStream stream = resolver.openOutputStream(destUri)) {
                    bmp.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    stream.flush();
                    stream.close();
                }
            } catch (IOException e) {
                Logger.error(TAG, LOG_PREFIX + "图片保存失败，图片输出到文件时异常(位置2)！！"+e.getMessage());
                return null;
            }
            // The bitmap is recycled before the EXIF step, which only touches the stored bytes, so
            // callers must not use it afterwards when recycleBitmap is true.
            if (recycleBitmap && !bmp.isRecycled()) {
                bmp.recycle();
            }
            if (null != orientation) {
                // 使用媒体库中的文件来设置头部信息
                try {
                    // rw mode is needed because saveAttributes rewrites the JPEG through this
                    // descriptor. A failure returns null even though the row and its bytes already
                    // exist.
                    ParcelFileDescriptor parcelFileDescriptor =
                            resolver.openFileDescriptor(destUri, "rw");
                    FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                    ExifInterface exifInterface = new ExifInterface(fileDescriptor);
                    exifInterface.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
                    exifInterface.saveAttributes();
                    Logger.debug(TAG, LOG_PREFIX + "图片设置头部信息成功");
                } catch (IOException e) {
                    Logger.error(TAG, LOG_PREFIX + "图片设置头部信息崩溃！！！" + e.getMessage());
                    return null;
                }
            }
            // The scan broadcast carries the content Uri; the path FileHelper resolves from that
            // Uri is then stored as the latest thumbnail.
            Intent update = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            update.setData(destUri);
            context.sendBroadcast(update);
            Logger.debug(TAG, LOG_PREFIX + "图片保存完毕");
            String path = FileHelper.getPathFromUri(context,destUri);
            saveThumbnailPath(context, path);
            // The returned File is the path from createMediaFile, not a file this branch wrote to
            // directly; the bytes went to destUri.
            return mediaFile;
        }
        // 不保存到相册中
        FileOutputStream output = null;
        // Without the album, the JPEG goes straight to mediaFile through a buffered stream.
        try {
            Logger.debug(TAG, LOG_PREFIX + " 图片保存相对路径："+mediaFile.getPath());
            output = new FileOutputStream(mediaFile.getPath());
            BufferedOutputStream bos = new BufferedOutputStream(output);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
        } catch (IOException ex) {
            Logger.error(TAG, LOG_PREFIX + "图片保存失败，图片输出到文件时异常(位置1)！！");
            ex.printStackTrace();
            return null;
        }

        // 设置头部信息
        if (null != orientation) {
            // EXIF is written by path after the stream is closed, so ExifInterface reads the
            // finished JPEG; a failure returns null even though the file was written.
            try {
                ExifInterface exifInterface = new ExifInterface(absolutePath);
                exifInterface.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
                exifInterface.saveAttributes();
                Logger.debug(TAG, LOG_PREFIX + "图片设置头部信息成功");
            } catch (IOException e) {
                Logger.error(TAG, LOG_PREFIX + "图片设置头部信息崩溃！！！" + e.getMessage());
                return null;
            }
        }
        // 释放图片资源
        if (recycleBitmap && !bmp.isRecycled()) {
            bmp.recycle();
        }
        Logger.debug(TAG, LOG_PREFIX + "图片保存完毕");

        return mediaFile;
    }

    /**
     * Below SDK 29 no bytes are copied: the row's DATA column points at filePath itself, so the
     * media entry refers to the source file in place. From SDK 29 the file is copied into a new
     * entry under DCIM/AOCHUAN.
     */
    public static boolean saveVideo(Context context, String filePath, int width, int height, double duration, boolean delete, boolean publicVolume) {
        // Returns false for a null path. The entry goes into the primary or SD-card video table,
        // the source file is removed only when delete is true and the SDK 29 check passes, and the
        // resolved path becomes the latest thumbnail.
        if (null == filePath) {
            return false;
        }
        Logger.debug(TAG, LOG_PREFIX + "将要保存视频 视频宽度："+width+" 视频高度："+height+" 视频时长(毫秒)："+duration + " 视频路径：" + filePath);
        String storePath = StoragePaths.getStoragePath(context, publicVolume);

        // A failure to create the folder stops the save before any MediaStore work.
        boolean success = makeDirectory(storePath + File.separator);
        if (!success) {
            Logger.error(TAG, LOG_PREFIX + "视频保存失败，创建保存文件夹失败");
            return false;
        }
        Uri destTable = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        if (publicVolume) {
            String dest = StoragePaths.getSdCardName(context);
            //获取视频插入位置的uri
            destTable = MediaStore.Video.Media.getContentUri(dest);
        }
        ContentResolver resolver = context.getContentResolver();
        File file = new File(filePath);
        // 通知媒体库更新刷新本地视频
        ContentValues values = new ContentValues(10);
        values.put(MediaStore.Video.VideoColumns.TITLE, file.getName());
        values.put(MediaStore.MediaColumns.WIDTH, width);
        values.put(MediaStore.MediaColumns.HEIGHT, height);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
        // These columns describe the source file; file.length() is 0 if the file is missing, and
        // the insert still proceeds.
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        // duration is stored as given; the log above labels it milliseconds.
        values.put(MediaStore.Video.VideoColumns.DURATION, duration);

        if (SdkVersion.isSdkAbove29()) {
            values.put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + File.separator + ALBUM_NAME);
            values.put(MediaStore.Video.Media.IS_PENDING, false);
        } else {
            values.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());
        }
        //insert to system video lib
        Uri uri;
        try {
            uri = resolver.insert(destTable,values);
        } catch (Exception e) {
            Logger.error(TAG, LOG_PREFIX + "视频保存失败，系统媒体库中进行插入失败");
            e.printStackTrace();
            return false;
        }
        if (null == uri) {
            Logger.error(TAG, LOG_PREFIX + "视频保存失败, 在系统媒体库中获取插入位置的uri失败");
            return false;
        }
        // The copy uses BUFFER_SIZE chunks: a 20,000-byte file is written as 8192, 8192 and 3616
        // bytes. A read or write error returns false but leaves the inserted row in place.
        if (SdkVersion.isSdkAtLeast29()) {
            //将源文件的视频复制到目标位置Uri
            try {
                OutputStream out = resolver.openOutputStream(uri);
                if (null == out) {
                    Logger.error(TAG, LOG_PREFIX + "视频保存失败, ContentResolver创建输出流失败");
                    return false;
                }
                FileInputStream inputStream = new FileInputStream(file);
                try {
                    byte[] buffer = new byte[BUFFER_SIZE];
                    int count;
                    while ((count = inputStream.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                    out.flush();
                } catch (IOException e) {
                    Logger.error(TAG, LOG_PREFIX + "视频保存失败, 数据循环读取和写入过程中崩溃");
                    e.printStackTrace();
                    return false;
                } finally {
                    // Both streams are closed even when the copy fails; an IOException from close
                    // is caught by the outer handler.
                    inputStream.close();
                    out.close();
                }
            } catch (Exception e) {
                Logger.error(TAG, LOG_PREFIX + "视频保存失败, 获取到插入uri后进行数据复制失败");
                e.printStackTrace();
                return false;
            }
        }
        // 删除源文件
        if (delete && SdkVersion.isSdkAtLeast29()) {
            // Deleting only after the copy succeeded keeps the source whenever a step above
            // returned false.
            FileHelper.deleteFile(file);
        }
        // The scan broadcast and thumbnail update run on both SDK paths, using the inserted Uri.
        Intent update = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        update.setData(uri);
        context.sendBroadcast(update);
        String path = FileHelper.getPathFromUri(context,uri);
        saveThumbnailPath(context, path);
        Logger.debug(TAG, LOG_PREFIX + "视频保存成功！！");
        return true;
    }

    /**
     * 保存缩略图路径
     *
     * @param context
     * @param path
     */
    public static void saveThumbnailPath(Context context, String path) {
        // commit writes synchronously, so getSavedThumbnail sees the value as soon as this
        // returns. A null path removes the key, and getSavedThumbnail then returns its empty
        // default.
        SharedPreferences preferences = context.getSharedPreferences("dratanix_thumbnail",context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("thumbnail",path);
        editor.commit();
    }

    public static String formatDate(String format) {
        // Uses the default locale and device time zone; an invalid pattern throws
        // IllegalArgumentException.
        DateFormat formatter = new SimpleDateFormat(format);
        return formatter.format(new Date());
    }

    public static String timestampMillis() {
        // Millisecond precision makes names from the same second differ, unlike timestamp below.
        DateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS");
        return formatter.format(new Date());
    }

    public static String timestamp() {
        // Second precision only, so two calls within one second return the same string.
        DateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
        return formatter.format(new Date());
    }

    public static void appendTextLine(String file_path, String data) {
        BufferedWriter bw = null;
        try {
            // Opens in append mode and writes a line separator before data, so each call adds one
            // line, the first line of a new file is empty, and the file never ends with a
            // separator. Text uses the platform default charset; errors are printed and swallowed,
            // and close is always attempted.
            File file =new File(file_path);
            bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file,true)));
            bw.newLine();
            bw.write(data);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (bw != null) {
                    bw.close();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    }

    public static void appendBytesToFile(String path, byte[] data){
        // Same mounted-storage gate as writeTextFile, but opens in append mode and writes raw
        // bytes; a null array throws inside the try and is only printed.
        try{
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                File file = new File(path);
                FileOutputStream stream = new FileOutputStream(file, true);
                stream.write(data);
                stream.close();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
