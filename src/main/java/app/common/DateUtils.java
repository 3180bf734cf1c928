/*
 * Converts between epoch milliseconds, Date objects and display strings, using a new
 * SimpleDateFormat per call in the device's default time zone. The extract methods pass a
 * timestamp through formatTimestamp's underscore-separated text and parse one piece back, which
 * splits the timestamp into a date part and a time-of-day part.
 */
package app.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;

public class DateUtils {
    /**
     * Fixes the English locale so digits and month text don't follow the device language; several
     * methods use this for non-Chinese locales.
     */
    public static SimpleDateFormat createFormat(String pattern) {
        return new SimpleDateFormat(pattern, Locale.ENGLISH);
    }

    public static String formatTimestamp(long ms) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS");
        return sdf.format(ms);
    }

    /**
     * Cuts the text before the first underscore and parses it back, giving local midnight of the
     * same day; for example 14:30:05.250 becomes 00:00:00.000 of that day. A parse failure is
     * printed and 0 is returned.
     */
    public static Long extractDateMillis(Long ms) {
        Long at = 0L;
        String sms = formatTimestamp(ms);
        String dateStr = sms.substring(0, sms.indexOf("_"));
        SimpleDateFormat sdf;
        try {
            sdf = new SimpleDateFormat("yyyyMMdd");
            at = sdf.parse(dateStr).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return at;
    }

    /**
     * Parses only the HHmmss piece, so the date falls back to the epoch day and milliseconds are
     * dropped; in a UTC zone 14:30:05.250 yields 52205000.
     */
    public static Long extractTimeMillis(Long ms) {
        Long at = 0L;
        String sms = formatTimestamp(ms);
        String time = sms.substring(sms.indexOf("_") + 1, sms.lastIndexOf("_"));
        SimpleDateFormat sdf;
        try {
            sdf = new SimpleDateFormat("HHmmss");
            at = sdf.parse(time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return at;
    }

    public static Date toDate(long ms) throws Exception {
        return new Date(ms);
    }

    public static Date parseDate(String dateStr) throws Exception {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy:MM:dd");
        Date date = sdf.parse(dateStr);
        return date;
    }

    public static String formatDate(long ms) {
        SimpleDateFormat sdf = createFormat("yyyy/MM/dd");
        return sdf.format(ms);
    }

    public static String formatColonDate(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy:MM:dd");
        return sdf.format(date);
    }

    public static String formatLocalDate(long ms) {
        SimpleDateFormat sdf = Locale.getDefault().getLanguage().contains("zh")
                ? new SimpleDateFormat("yyyy/MM/dd")
                : createFormat("MM/dd/yyyy");
        return sdf.format(ms);
    }

    public static String formatLocalDateDots(long ms) {
        SimpleDateFormat sdf = Locale.getDefault().getLanguage().contains("zh")
                ? new SimpleDateFormat("yyyy.MM.dd")
                : createFormat("MM.dd.yyyy");
        return sdf.format(ms);
    }

    /**
     * Values at or below zero, or a full day and beyond, give 00:00:00. Otherwise the leftover
     * milliseconds round seconds half-up: 3725600 ms is 3725 s plus 600 ms, so 1 hour, 2 minutes
     * and 5+1 seconds, printed as 01:02:06.
     */
    public static String formatDuration(long ms) {
        int milliseconds;
        if (ms <= 0 || ms >= 24 * 60 * 60 * 1000) {
            return "00:00:00";
        } else {
            milliseconds = (int) (ms % 1000);
            ms = ms / 1000;
            int seconds = (int) (ms % 60);
            int minutes = (int) ((ms / 60) % 60);
            int hours = (int) (ms / 3600);
            if (milliseconds >= 500) {
                seconds += 1;
            }
            StringBuilder stringBuilder = new StringBuilder();
            Formatter formatter = new Formatter(stringBuilder, Locale.getDefault());
            return formatter.format("%02d:%02d:%02d", hours, minutes, seconds).toString();
        }
    }

    public static String formatLocalizedDate(long ms) {
        SimpleDateFormat sdf = Locale.getDefault().getLanguage().contains("zh")
                ? new SimpleDateFormat("yyyy年MM月dd日")
                : createFormat("MM/dd/yyyy");
        return sdf.format(ms);
    }
}
