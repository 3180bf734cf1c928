/*
 * Static helpers for media files on Android: formatting byte counts and millisecond durations as
 * display text, deleting files directly or through MediaStoreHelper, reading whole files into
 * memory, building FileProvider URIs, walking directory trees and classifying files by name, size
 * and leading dot. The class holds no mutable state, so each method works only from its arguments.
 * Deletion goes either to FileSaver or to MediaStoreHelper, chosen by a flag and
 * DeviceCapabilities. Dates come from fixed positions in file names, or from the EXIF DateTime tag
 * with the modification time as a fallback.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import app.gl.Logger;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.exifinterface.media.ExifInterface;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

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
import java.util.Locale;

public class MediaFileUtils {

    public static final  boolean DEBUG = false;
    public static final String TAG = MediaFileUtils.class.getSimpleName();
    public static final int BUFFER_SIZE = 8192;

    public static final String VENDOR_NAME = "EXAMPLEVENDOR";

    /**
     * Picks the largest unit below the next power of 1024 and divides by it. For example, 1536 is
     * at least 1024 and below 1048576, so 1536 / 1024 = 1.5, which formats as "1.5 KB ". The space
     * in the pattern becomes a literal suffix, and the KB, MB and GB branches add one more after
     * the unit. A size of 0 returns "00.00B" without formatting.
     */
    public static String formatSize(long size) {
        DecimalFormat df = newDecimalFormat("#.## ");
        String strSize = "00.00B";
        if (size == 0)
            return strSize;
        if (size < 1024) {
            Log.d(TAG, "VideoSize: " + size);
            strSize = df.format((double) size) + "B";
        } else if (size < 1048576) {
            strSize = df.format((double) size / 1024) + "KB" + " ";
        } else if (size < 1073741824) {
            strSize = df.format((double) size / 1048576) + "MB" + " ";
        } else {
            strSize = df.format((double) size / 1073741824) + "GB" + " ";
        }

        return strSize;
    }

    /**
     * Fixing the symbols to Locale.ENGLISH keeps the decimal separator a dot whatever the device
     * locale is.
     */
    public static DecimalFormat newDecimalFormat(String pattern) {
        DecimalFormatSymbols sym = DecimalFormatSymbols.getInstance(Locale.ENGLISH);
        return new DecimalFormat(pattern, sym);
    }

    public static String getTag(){
        return  TAG;
    }

    @NonNull
    public static String formatDuration(@IntRange(from = 1) long duration) {
        // Splits milliseconds into whole seconds plus a remainder, which is used only for
        // rounding. For 61500 ms, millis is 500 and scds is 61, which rounds to 62, giving 0
        // hours, 1 minute and 2 seconds, formatted as "01:02".
        int millis = (int) (duration % 1000);
        long scds = duration / 1000;
        // never show zero seconds; round half a second and more up
        if (scds == 0 || millis >= 500) {
            scds++;
        }
        int hour = (int) (scds / 3600);
        long rest = scds - hour * 3600;
        int minites = (int) (rest / 60);
        int seconds = (int) (rest - minites * 60);

        // The hour field and its colon appear only when hours are above zero, for example 3600000
        // ms gives "01:00:00". Values below ten are padded to two digits, but hours of 100 or more
        // print with all their digits.
        return  (hour > 0 ? (hour >= 10 ? Integer.toString(hour) : ("0" + hour)) + ":" : "") +
                (minites > 0 ? (minites >= 10 ? Integer.toString(minites) : ("0" + minites)) : "00") + ":" +
                (seconds > 0 ? (seconds >= 10 ? Integer.toString(seconds) : ("0" + seconds)) : "00");
    }

    public static long getTimeMillis(Date dd){
        return  dd.getTime();
    }

    /**
     * An empty path returns at once, so nothing is scheduled. Otherwise the delete runs on an
     * RxJava io thread and the caller is not blocked.
     */
    public static void deleteFileInBackground(Context context, String filePath, boolean isMediaStore) {
        if(TextUtils.isEmpty(filePath))
            return;

        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                // A direct file delete is used only when the caller marks the path as a
                // media-store entry and the device allows direct deletion. Every other case goes
                // through MediaStoreHelper with a MIME type derived from the path.
                if(isMediaStore) {
                    if(DeviceCapabilities.canDeleteDirectly())
                        e.onNext(MediaFileUtils.deleteFile(context, filePath));
                    else
                        e.onNext(MediaStoreHelper.delete(context, new File(filePath), StringUtils.getMimeType(filePath)));
                } else
                    e.onNext(MediaStoreHelper.delete(context, new File(filePath), StringUtils.getMimeType(filePath)));
            }
        }).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean o) throws Exception {
                // result is ignored
            }
        });

    }

    /**
     * Returns false for an empty path, a missing path or a directory. Only an existing regular
     * file reaches deleteSingleFile.
     */
    public static boolean deleteFile(Context context, String filePath) {
        if(TextUtils.isEmpty(filePath))
            return false;

        File file = new File(filePath);
        if (!file.exists()) {
            System.out.println("删除文件失败:" + filePath + "不存在！");
        } else {
            if (file.isFile())
                return deleteSingleFile(context, filePath);
        }
        return false;
    }

    /**
     * Checks existence and file type again, so it can also be called directly, then hands the
     * actual removal to FileSaver.deleteMediaFile and returns its result.
     */
    public static boolean deleteSingleFile(Context context, String filePath) {
        File file = new File(filePath);
        // 如果文件路径所对应的文件存在，并且是一个文件，则直接删除
        if (file.exists() && file.isFile()) {
            if (FileSaver.deleteMediaFile(context, filePath)) {
                System.out.println("删除单个文件" + filePath + "成功！");
                return true;
            } else {
                System.out.println("删除单个文件" + filePath + "失败！");
                return false;
            }
        } else {
            System.out.println("删除单个文件失败：" + filePath + "不存在！");
            return false;
        }
    }

    /**
     * A null or empty list returns false without calling FileSaver. The position is passed through
     * unchanged.
     */
    public static boolean deleteMediaUris(Activity ac, ArrayList<Uri> uris, int position){
        if(uris==null || uris.size() == 0){
            return  false;
        }
        return FileSaver.requestDeleteMediaFiles(ac, uris, position);
    }

    /**
     * Sizes the array from the file length cast to int and fills it in one readFully call. If
     * opening the file fails, buffer is still null and null is returned. The reader is closed in
     * finally on both success and failure.
     */
    public static @Nullable
    byte[] readFileBytes(File mFile){
        if(mFile==null){
            return null;
        }
        RandomAccessFile raf = null;
        byte[] buffer  = null;
        try {
            raf = new RandomAccessFile(mFile, "r");
            buffer = new byte[(int)raf.length()];
            raf.readFully(buffer);

        } catch (Exception ex) {
            Logger.error(TAG, "file文件 转 byte[]失败！！！ " + ex.getMessage());
        }finally {
            if(raf!=null){
                try {
                    raf.close();
                }catch (Exception ex2){
                    Logger.error(TAG, " file文件 转 byte[]异常，读取器释放失败！！ "+ex2.getMessage());
                }
            }
        }
        return buffer;
    }


    public static Uri getFileUri(Context context, File file) {
        if (file == null) {
            return null;
        }
        // The authority is the package name plus ".album.provider", so a FileProvider with exactly
        // that authority must be declared. FileProvider.getUriForFile throws
        // IllegalArgumentException for a file outside that provider's configured paths.
        String authority = context.getPackageName() + ".album.provider";
        return FileProvider.getUriForFile(context, authority, file);
    }

    /**
     * A null or empty root returns null. The java.nio.file walk needs API 26 (O), so older devices
     * also get null rather than an empty array.
     */
    public static File[] listFilesRecursively(String rootDir) {
        if (rootDir == null || rootDir.isEmpty()) {
            return null;
        }
        ArrayList<File> files = new ArrayList<File>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                Files.walkFileTree(Paths.get(rootDir), new SimpleFileVisitor<Path>() {
                    @Override
                    public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                        // Only regular files are collected; directories are walked but are never
                        // added themselves.
                        if (Files.isRegularFile(file)) {
                            files.add(file.toFile());
                        }
                        return FileVisitResult.CONTINUE;
                    }

                    @Override
                    public FileVisitResult visitFileFailed(Path file, IOException exc) throws IOException {
                        Log.d(getTag(), "visitFileFailed exc = " + exc.getMessage());
                        exc.printStackTrace();
                        // The inherited visitFileFailed rethrows the exception, which ends the
                        // walk. The catch below then lets the method return the files gathered up
                        // to that point.
                        return super.visitFileFailed(file, exc);
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
            return files.toArray(new File[files.size()]);
        } else {
            return null;
        }
    }

    /**
     * Going through Calendar and Date returns the same millisecond value as file.lastModified().
     * For a missing file that value is 0.
     */
    public static long getLastModifiedTime(File file) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(file.lastModified());
        Date date = calendar.getTime();
        long datestamp = date.getTime();
        return  datestamp;
    }

    /**
     * Gives the same result as getLastModifiedTime for the same file.
     */
    public static long getLastModifiedTimestamp(File file) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTimeInMillis(file.lastModified());
    Date date = calendar.getTime();
    long datestamp = date.getTime();
    return  datestamp;
}

    /**
     * Appends the date and time substrings to fileNameParts and does not clear the list first. The
     * match on "video" or "image" ignores case, and "video" is checked first, so a name containing
     * both words takes the video rules.
     */
    public static boolean parseFileNameParts(String filename, ArrayList<String> fileNameParts) {
        String createdDateString = "";
        String createdTimeString = "";
        if (filename == null || filename.isEmpty() || fileNameParts == null) {
            return false;
        }
        
        if (filename.toLowerCase().contains("video")) {
            // A video name must be exactly 30 characters with 4 underscores. Its date is the 8
            // characters at index 7 and its time the 6 characters at index 16. Any other shape
            // leaves both strings empty, so the method returns false.
            if(filename.length()==30 && StringUtils.countUnderscores(filename)==4) {
                createdDateString = filename.substring(7, 15);
                createdTimeString = filename.substring(16, 22);
            }
        }else if(filename.toLowerCase().contains("image")){
            // An image name must be exactly 29 characters with 3 underscores, and its fields sit
            // one position earlier than in the video layout: date at index 6, time at index 15.
            if(filename.length()==29 && StringUtils.countUnderscores(filename)==3) {
                createdDateString = filename.substring(6, 14);
                createdTimeString = filename.substring(15, 21);
            }
        }
        if(createdDateString.isEmpty() || createdTimeString.isEmpty()){
            return false;
        }
        fileNameParts.add(createdDateString);
        fileNameParts.add(createdTimeString);

        return true;
    }

    /**
     * A null file counts as empty, but a file with an empty name does not. File.length() returns 0
     * for a path that does not exist, so a missing file also counts as empty.
     */
    public static boolean isEmptyFile(File file){
        if (file == null) {
            return true;
        }
        if (file.getName() == null || file.getName().isEmpty()) {
            return false;
        } else if(file.length() == 0){
            return true;
        }
        return false;
    }

    public static boolean isImageName(String path) {
        // Takes the text after the last dot and lowercases it. With no dot, lastIndexOf gives -1,
        // so the whole path is compared, and a path like "jpg" matches.
        String pathEnd = path.substring(path.lastIndexOf(".") + 1,
                path.length()).toLowerCase();
        return pathEnd.equals("jpg")
                || pathEnd.equals("gif")
                || pathEnd.equals("png")
                || pathEnd.equals("jpeg")
                || pathEnd.equals("bmp");
    }


    /**
     * Rejects zero-length and dot-prefixed names before checking the extension, and accepts only
     * ".jpg", not ".jpeg".
     */
    public static boolean isJpegFile(File file) {
        if (file == null) {
            return false;
        }
        if (file.getName() == null || file.getName().isEmpty()) {
            return false;
        } else if(file.length() == 0){
            return false;
        }else if(MediaFileUtils.isHiddenFile(file)){
            return false;
        }
        return file.getName().toLowerCase().endsWith(".jpg");
    }

    public static boolean isHiddenFile(File file) {
        if (file == null) {
            return false;
        }
        if (file.getName() == null || file.getName().isEmpty()) {
            return false;
        }
        // A name counts as hidden only when it starts with a dot.
        return file.getName().toLowerCase().startsWith(".");
    }


    /**
     * Applies the same rejections as isJpegFile, then requires the ".mp4" extension in any letter
     * case.
     */
    public static boolean isMp4File(File file) {
        if (file == null) {
            return false;
        }
        if (file.getName() == null || file.getName().isEmpty()) {
            return false;
        } else if(file.length() == 0){
            return false;
        }else if(MediaFileUtils.isHiddenFile(file)){
            return false;
        }
        return file.getName().toLowerCase().endsWith(".mp4");
    }

    public static String getFileName(String path) {
        return new File(path).getName();
    }

    /**
     * Returns null when the file is null or ExifInterface cannot open it.
     */
    public static Date getExifDate(File targetFile) {
        if (targetFile == null) {
            return null;
        }

        ExifInterface oldExif = null;
        try {
            oldExif = new ExifInterface(targetFile.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (oldExif == null) {
            return null;
        }
        // When the DateTime tag is missing, the file's modification time is used instead. If
        // DateFormatUtils.parseDate throws, the exception is caught and null is returned.
        String dateString = oldExif.getAttribute("DateTime");
        if (dateString == null) {
            dateString = "";
        }
        Date date = null;
        try {
            if (!TextUtils.isEmpty(dateString)) {
                date = DateFormatUtils.parseDate(dateString);
            } else {
                date = new Date(targetFile.lastModified());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

}
