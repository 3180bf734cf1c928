package app.buffer;

import android.util.Log;

/**
 * @Desc：日志工具
 */
public class LogUtils {
    /** 错误 */
    public static int LEVEL_ERROR = 1;
    
    /** 警告 */
    public static int LEVEL_WARN = 2;
    
    /** 信息 */
    public static int LEVEL_INFO = 3;
    
    /** 调试 */
    public static int LEVEL_DEBUG = 4;
    
    /** 输出所有 */
    public static int LEVEL_VERBOSE = 5;
    
    /** 日志输出级别, 默认不输出 */
    public static int level;
    
    /** 日志前缀 */
    public static final String LOG_PREFIX="YGAC ";
    
    /**
     * 打印调试日志
     * @param tag 日志标签
     * @param logString 日志内容
     */
    public static void debug(String tag,String logString){
        // level starts at 0, so nothing is logged until it is set. A level enables itself and
        // every lower number: LEVEL_INFO (3) also logs warnings and errors.
        if(level >= LEVEL_DEBUG)
            Log.d(LOG_PREFIX+tag, logString);
    }
    
    /**
     * 打印错误日志
     * @param tag 日志标签
     * @param logString 日志内容
     */
    public static void error(String tag,String logString){
        // Error logs appear at any level from 1 upward.
        if(level >= LEVEL_ERROR)
            Log.e(LOG_PREFIX+tag, logString);
    }
    
    /**
     * 打印信息日志
     * @param tag 日志标签
     * @param logString 日志内容
     */
    public static void info(String tag,String logString){
        if(level >= LEVEL_INFO)
            Log.i(LOG_PREFIX+tag, logString);
    }
    
    /**
     * 打印详细日志
     * @param tag 日志标签
     * @param logString 日志内容
     */
    public static void verbose(String tag,String logString){
        if(level >= LEVEL_VERBOSE)
            Log.v(LOG_PREFIX+tag, logString);
    }
    
    /**
     * 打印警告日志
     * @param tag 日志标签
     * @param logString 日志内容
     */
    public static void warn(String tag,String logString){
        if(level >= LEVEL_WARN)
            Log.w(LOG_PREFIX+tag, logString);
    }
}
