/*
 * Small file helpers: extension checks, whole-file reads, duration text, and a loose test for a
 * url or an absolute path.
 */
package app.util;

import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Locale;

public final class FileUtils {

    public static boolean isVideoFile(File file) {
        // The name is lower-cased first, so A.MP4 also counts.
        return file.getName().toLowerCase(Locale.ENGLISH).endsWith(".mp4");
    }

    public static boolean isImageFile(File file) {
        String name = file.getName().toLowerCase(Locale.ENGLISH);
        return name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png");
    }

    public static byte[] readBytes(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        // The buffer is sized from the file length up front; if the stream ends early the loop
        // stops and the tail stays zero.
        byte[] bytes = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return bytes;
        } catch (IOException e) {
            return null;
        }
    }

    public static String formatDuration(long durationMs) {
        // Rounds to the nearest second: 59,499 ms gives 59 s and 00:59, while 3,599,600 ms gives
        // 3600 s and 01:00:00.
        long s = (durationMs + 500) / 1000;
        long h = s / 3600;
        if (h > 0) {
            return String.format(Locale.ENGLISH, "%02d:%02d:%02d", h, s / 60 % 60, s % 60);
        }
        return String.format(Locale.ENGLISH, "%02d:%02d", s / 60, s % 60);
    }

    public static boolean isValidUrl(String url) {
        return Uri.parse(url).getScheme() != null || new File(url).isAbsolute();
    }
}
