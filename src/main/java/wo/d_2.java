package wo;

/**
 * 库标记。
 */
public final class d_2 {

    /**
     * Debug模式。
     */
    public static final boolean a = false;

    /**
     * 库的包名。
     */
    public static final String b = "com.yanzhenjie.permission";

    /**
     * 库的包名。
     */
    @Deprecated
    public static final String c = "com.yanzhenjie.permission";

    /**
     * Build类型。
     */
    public static final String d = "release";

    /**
     * Build Flavor。
     */
    public static final String e = "";

    /**
     * 版本号。
     */
    public static final int f = -1;

    /**
     * 版本名称。
     */
    public static final String g = "";

}
