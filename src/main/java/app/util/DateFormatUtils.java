/*
 * Converts between epoch-millisecond timestamps, Date objects and date strings using
 * SimpleDateFormat patterns, and creates a new formatter on every call instead of sharing one.
 * Several methods choose a year-first or month-first pattern from the default locale's language.
 * The extract methods split a timestamp into its day part and its time-of-day part: they format it
 * as text and parse the pieces back.
 */
package app.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatUtils {
    /**
     * Pins the locale to English so month and day names don't follow the device; the time zone is
     * still the default one.
     */
    public static SimpleDateFormat createFormat(String format) {
        return new SimpleDateFormat(format, Locale.ENGLISH);
    }

    /**
     * Uses the default locale and time zone and produces eight date digits, six time digits and
     * three millisecond digits joined by underscores; the extract methods below split on those
     * underscores.
     */
    public static String formatTimestamp(long timestamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS");
        return sdf.format(timestamp);
    }

    /**
     * Keeps the text before the first underscore and parses it back, which gives midnight of that
     * local day in epoch millis; 0 stays if parsing throws.
     */
    public static Long extractDateMillis(Long timestamp) {
        Long dateMillis = 0L;
        String dateTime = formatTimestamp(timestamp);
        String date = dateTime.substring(0, dateTime.indexOf("_"));
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
            dateMillis = dateFormat.parse(date).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateMillis;
    }

    /**
     * Takes the HHmmss text between the two underscores and drops the milliseconds; parsing it
     * alone places that clock time on the epoch day in the default zone, so 01:00:00 gives 3600000
     * only where the zone offset is zero.
     */
    public static Long extractTimeMillis(Long timestamp) {
        Long timeMillis = 0L;
        String dateTime = formatTimestamp(timestamp);
        String time = dateTime.substring(dateTime.indexOf("_") + 1, dateTime.lastIndexOf("_"));
        try {
            SimpleDateFormat timeFormat = new SimpleDateFormat("HHmmss");
            timeMillis = timeFormat.parse(time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timeMillis;
    }

    public static Date toDate(long timestamp) throws Exception {
        return new Date(timestamp);
    }

    /**
     * Expects colon-separated year, month and day, the same pattern formatExifDate writes; other
     * input throws ParseException.
     */
    public static Date parseDate(String dateStr) throws Exception {
        return new SimpleDateFormat("yyyy:MM:dd").parse(dateStr);
    }

    public static String formatSlashDate(long timestamp) {
        SimpleDateFormat sdf = createFormat("yyyy/MM/dd");
        return sdf.format(timestamp);
    }

    public static String formatExifDate(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy:MM:dd");
        return sdf.format(date);
    }

    public static String formatLocaleDate(long timestamp) {
        // Year-first when the default language code contains "zh", otherwise month-first through
        // the English-locale formatter.
        SimpleDateFormat sdf = Locale.getDefault().getLanguage().contains("zh") ?  new SimpleDateFormat("yyyy/MM/dd") : createFormat("MM/dd/yyyy");
        return sdf.format(timestamp);
    }

    public static String formatLocaleDateDots(long timestamp) {
        SimpleDateFormat sdf = Locale.getDefault().getLanguage().contains("zh") ? new SimpleDateFormat("yyyy.MM.dd") : createFormat("MM.dd.yyyy");
        return sdf.format(timestamp);
    }

    public static String formatLocaleDateChinese(long timestamp) {
        // The year-first branch inserts literal characters after the year, month and day; every
        // other language gets the same slash format as formatLocaleDate.
        SimpleDateFormat sdf = Locale.getDefault().getLanguage().contains("zh") ? new SimpleDateFormat("yyyy\u5E74MM\u6708dd日") : createFormat("MM/dd/yyyy");
        return sdf.format(timestamp);
    }
}
