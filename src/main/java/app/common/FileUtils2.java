/*
 * Static helpers for the app's media files: readable sizes and durations, file-type checks, media
 * name parsing, EXIF dates, byte reading, FileProvider URIs and recursive listing. Deletion goes
 * through ImageSaver or StorageAccessUtil, and deleteFileAsync picks the route on an RxJava io
 * thread. The helpers keep no state beyond constants.
 */
package app.common;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.LongRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import app.buffer.LogUtils;

import app.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import io.reactivex.ObservableOnSubscribe;

public class FileUtils2 {
    public static final boolean DEBUG = false;
    public static final int BUFFER_SIZE = 8192;
    public static final String TAG = "l";
    public static final String BRAND = "ACMEGIMBAL";

    /**
     * 将文件大小转为可读字符传
     */
    public static String formatFileSize(long length) {
        // Units step by 1024, and the pattern prints up to two decimals followed by a space. So
        // 1536 gives "1.5 KB " and 500 gives "500 B". Zero returns the fixed "00.00B".
        String result;
        DecimalFormat decimalFormat = createDecimalFormat("#.## ");
        if (length == 0) return "00.00B";
        if (length < 1024) {
            Log.d(TAG, "VideoSize: " + length);
            result = decimalFormat.format((double) length) + "B";
        } else if (length < 1048576) {
            result = decimalFormat.format((double) length / 1024) + "KB ";
        } else if (length < 1073741824) {
            result = decimalFormat.format((double) length / 1048576) + "MB ";
        } else {
            result = decimalFormat.format((double) length / 1073741824) + "GB ";
        }
        return result;
    }

    public static DecimalFormat createDecimalFormat(String pattern) {
        // English symbols keep "." as the decimal separator whatever the device locale.
        DecimalFormatSymbols dfs = DecimalFormatSymbols.getInstance(Locale.ENGLISH);
        return new DecimalFormat(pattern, dfs);
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * 格式化视频总时长
     */
    public static @NonNull String formatDuration(@LongRange(from = 1L) long duration) {
        // Rounds to the nearest second with halves going up, and lifts anything under one second
        // to 1 s. For example, 61500 ms gives 62 s, shown as "01:02"; 3723000 ms gives "01:02:03";
        // 400 ms gives "00:01". Hours appear only when non-zero, while minutes and seconds are
        // always two digits.
        int ms = (int) (duration % 1000);
        long s = duration / 1000;
        if (s == 0 || ms >= 500) {
            s++;
        }
        int hours = (int) (s / (60 * 60));
        int minutes = (int) ((s - hours * 60 * 60) / 60);
        int seconds = (int) (s - hours * 60 * 60 - minutes * 60);
        String durashow = (hours > 0 ? StringUtils.concat(hours >= 10 ? Integer.toString(hours) : "0" + hours, ":") : "")
                + StringUtils.concat(minutes > 0 ? (minutes >= 10 ? Integer.toString(minutes) : "0" + minutes) : "00", ":")
                + (seconds > 0 ? (seconds >= 10 ? Integer.toString(seconds) : "0" + seconds) : "00");
        return durashow;
    }

    public static long toMillis(Date date) {
        return date.getTime();
    }

    public static void deleteFileAsync(final Context context, final String path, boolean isOpenScoped) {
        if (TextUtils.isEmpty(path)) return;

        io.reactivex.Observable.create(new ObservableOnSubscribe<Object>() {
                  @Override
                  public void subscribe(io.reactivex.ObservableEmitter<Object> emitter) throws Exception {
                      // With scoped handling and storage permission, the plain file delete is
                      // used. Every other case goes through StorageAccessUtil, which also gets the
                      // path converted by HexUtils.toBytes. The emitted result reaches only the
                      // empty consumer, so callers learn nothing of the outcome.
                      emitter.onNext(isOpenScoped ? (ItemClickListener.hasStoragePermission() ?
                              deleteFile(context,path) :
                              StorageAccessUtil.deleteWithStorageAccess(context, new File(path), HexUtils.toBytes(path)))
                              :
                              StorageAccessUtil.deleteWithStorageAccess(context, new File(path), HexUtils.toBytes(path)));
                  }
              })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new io.reactivex.functions.Consumer<Object>() {
                    @Override
                    public void accept(Object result) throws Exception {
                    }
                });
    }

    public static boolean deleteFile(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        // Only an existing regular file reaches deleteSingleFile and can yield true; a missing
        // path or a directory returns false.
        boolean flag = false;
        File dirFile = new File(path);
        if (!dirFile.exists()) {
            System.out.println("删除文件失败:" + path + "不存在！");
        } else {
            if (dirFile.isFile()) {
                return deleteSingleFile(context, path);
            }
        }
        return flag;
    }

    public static boolean deleteSingleFile(Context context, String path) {
        File file = new File(path);
        // 如果文件路径所对应的文件存在，并且是一个文件，则直接删除
        if (file.exists() && file.isFile()) {
            // The removal itself is delegated to ImageSaver.deleteMediaFile, whose result becomes
            // the return value.
            if (ImageSaver.deleteMediaFile(context,path)) {
                System.out.println("删除单个文件" + path + "成功！");
                return true;
            } else {
                System.out.println("删除单个文件" + path + "失败！");
                return false;
            }
        } else {
            System.out.println("删除单个文件失败：" + path + "不存在！");
            return false;
        }
    }

    public static boolean deleteUris(Activity context, ArrayList<Uri> uris, int requestCode) {
        // Null or empty lists return false without calling ImageSaver. Otherwise the activity and
        // requestCode are passed through unchanged.
        if (uris == null || uris.isEmpty()) {
            return false;
        }
        return ImageSaver.deleteMediaFiles(context, uris, requestCode);

    }

    public static @Nullable byte[] readBytes(File file) {
        if (file == null) return null;
        byte[] bytes = null;
        RandomAccessFile randomAccessFile = null;
        try {
            randomAccessFile = new RandomAccessFile(file, "r");
            // The array is sized from the file length cast to int, and the whole file is read in
            // one call. A null file, or a failure opening it, returns null. An opened reader is
            // closed in finally.
            bytes = new byte[(int) randomAccessFile.length()];
            randomAccessFile.readFully(bytes);
        } catch (Exception e) {
            LogUtils.error(TAG, "file文件 转 byte[]失败！！！ " + e.getMessage());
        } finally {
            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                } catch (Exception e) {
                    LogUtils.error(TAG, " file文件 转 byte[]异常，读取器释放失败！！ " + e.getMessage());
                }
            }

        }
        return bytes;
    }

    public static Uri getFileUri(Context context, File file) {
        if (file == null) return null;
        // getUriForFile needs a provider registered under this authority whose configured paths
        // cover the file; otherwise it throws IllegalArgumentException.
        return FileProvider.getUriForFile(context,
                context.getPackageName() + ".album.provider",
                file);
    }

    public static File[] listFilesRecursive(String dirPath) {
        if (dirPath == null || dirPath.isEmpty()) return null;
        List<File> files = new ArrayList<>();
        // Files.walkFileTree needs API 26, so older versions, like an empty path, get null rather
        // than an empty array.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                Files.walkFileTree(Paths.get(dirPath), new SimpleFileVisitor<Path>() {
                    @Override
                    public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                        // Directories are walked but not returned; only regular files are
                        // collected.
                        if (Files.isRegularFile(file)) files.add(file.toFile());
                        return FileVisitResult.CONTINUE;
                    }

                    @Override
                    public FileVisitResult visitFileFailed(Path file, IOException exc) throws IOException {
                        Log.d(getTag(), "visitFileFailed exc = " + exc.getMessage());
                        exc.printStackTrace();
                        // The default visitFileFailed rethrows exc, which stops the walk. The
                        // catch below then lets the files gathered so far be returned.
                        return super.visitFileFailed(file, exc);
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
            return files.toArray(new File[files.size()]);
        }
        return null;


    }

    /**
     * Round-tripping through Calendar yields the same millisecond value as lastModified, which is
     * 0 for a missing file. getModifiedTime below does the same.
     */
    public static long getCalendarModifiedTime(File file) {
        Calendar cal = Calendar.getInstance();
        long time = file.lastModified();
        cal.setTimeInMillis(time);
        return cal.getTime().getTime();
    }

    public static long getModifiedTime(File file) {
        Calendar cal = Calendar.getInstance();
        long time = file.lastModified();
        cal.setTimeInMillis(time);
        return cal.getTime().getTime();
    }

    public static boolean parseMediaName(String name, ArrayList<String> tokens) {
        if (TextUtils.isEmpty(name) || tokens == null) return false;
        String dateString = "";
        String timeString = "";
        // Names match case-insensitively, with "video" checked first. A video name needs exactly
        // 30 characters and 4 segments per HexUtils.getSegmentCount; its date comes from indexes 7
        // to 14 and its time from 16 to 21. An image name needs 29 characters and 3 segments, and
        // uses indexes 6 to 13 and 15 to 20.
        if (name.toLowerCase().contains("video")) {
            if (name.length() == 30 && HexUtils.getSegmentCount(name) == 4) {
                dateString = name.substring(7, 15);
                timeString = name.substring(16, 22);
            }
        } else if (name.toLowerCase().contains("image")
                && name.length() == 29 && HexUtils.getSegmentCount(name) == 3){
            dateString = name.substring(6,14);
            timeString = name.substring(15,21);
        }
        // Date then time are appended without clearing tokens. Nothing is added when the name
        // fails the checks.
        if (!dateString.isEmpty() && !timeString.isEmpty()) {
            tokens.add(dateString);
            tokens.add(timeString);
            return true;
        }
        return false;
    }

    public static boolean isEmptyFile(File file) {
        if (file == null) return true;
        // A null file counts as empty and a nameless one does not. A missing file counts as empty,
        // because File.length returns 0 for it.
        if (file.getName() == null || file.getName().isEmpty()) return false;
        if (file.length() != 0) return false;
        return true;
    }

    public static boolean isImageName(String name) {
        // The extension is the lowercased text after the last dot. A name with no dot is compared
        // whole, so a bare "JPG" counts as an image.
        String prefix = name.substring(name.lastIndexOf(".") + 1, name.length()).toLowerCase();
        return (prefix.equals("jpg") || prefix.equals("gif") || prefix.equals("png") || prefix.equals("jpeg")
                || prefix.equals("bmp"));

    }

    public static boolean isJpgFile(File file) {
        // Empty or missing files and dot-prefixed names are rejected before the extension check;
        // isMp4File follows the same steps.
        if (isEmptyFile(file)) return false;
        if (isHiddenFile(file)) return false;
        return file.getName().toLowerCase().endsWith(".jpg");
    }

    public static boolean isHiddenFile(File file) {
        if (file == null) return false;
        if (file.getName() == null || file.getName().isEmpty()) return false;
        return file.getName().toLowerCase().startsWith(".");
    }

    public static boolean isMp4File(File file) {
        if (isEmptyFile(file)) return false;
        if (isHiddenFile(file)) return false;
        return file.getName().toLowerCase().endsWith(".mp4");
    }

    public static String getFileName(String path) {
        File file = new File(path);
        return file.getName();
    }
    public static Date getExifDate(File file) {
        if (file == null) return null;
        androidx.exifinterface.media.ExifInterface exifInterface = null;
        try {
            exifInterface = new androidx.exifinterface.media.ExifInterface(file.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (exifInterface == null) return  null;
        // The EXIF DateTime tag is parsed with DateUtils.parseDate, and the file's last-modified
        // time is used when the tag is absent. Null is returned when the EXIF reader cannot be
        // created or parsing throws.
        String dateTime = exifInterface.getAttribute("DateTime");
        if (dateTime == null) dateTime = "";
        Date date = null;
        try {
            date = !TextUtils.isEmpty(dateTime) ? DateUtils.parseDate(dateTime) : new Date(file.lastModified());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

}
