/*
 * Static logging front end over android.util.Log that drops any message above a global verbosity
 * threshold; each short-named method forwards to one of the five level methods.
 */
package app.gl;

import android.util.Log;

public class Logger {

    /**
     * Higher numbers are more verbose, and a message is written when currentLevel is at least its
     * level.
     */
    public static int LEVEL_ERROR = 1;
    public static int LEVEL_WARN = 2;
    public static int LEVEL_INFO = 3;
    public static int LEVEL_DEBUG = 4;
    public static int LEVEL_VERBOSE = 5;

    /**
     * Mutable and shared by every caller; at the default LEVEL_DEBUG, error through debug are
     * written and verbose and veryse are dropped.
     */
    public static int currentLevel = LEVEL_DEBUG;

    public static void error(String tag, String msg) {
        if (currentLevel >= LEVEL_ERROR) {
            Log.e(tag, msg);
        }
    }

    public static void warn(String tag, String msg) {
        if (currentLevel >= LEVEL_WARN) {
            Log.w(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        if (currentLevel >= LEVEL_INFO) {
            Log.i(tag, msg);
        }
    }

    public static void debug(String tag, String msg) {
        if (currentLevel >= LEVEL_DEBUG) {
            Log.d(tag, msg);
        }
    }

    public static void verbose(String tag, String msg) {
        if (currentLevel >= LEVEL_VERBOSE) {
            Log.v(tag, msg);
        }
    }

    /**
     * log and print map to debug, so they stop writing once currentLevel is lowered below
     * LEVEL_DEBUG, for example to LEVEL_INFO.
     */
    public static void log(String tag, String msg) {
        debug(tag, msg);
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void i(String tag, String msg) {
        info(tag, msg);
    }

    public static void w(String tag, String msg) {
        warn(tag, msg);
    }

    public static void print(String tag, String msg) {
        debug(tag, msg);
    }

    public static void veryse(String tag, String msg) {
        verbose(tag, msg);
    }

    /** Written whatever the level. */
    public static void always(String tag, String msg) {
        Log.i(tag, msg);
    }
}
