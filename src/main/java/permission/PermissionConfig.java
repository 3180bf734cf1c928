/*
 * Compile-time constants for the build type, a debug switch, an unset sentinel of -1 and package
 * strings; the current and deprecated package values are equal.
 */
package permission;

public final class PermissionConfig {

    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final int UNSET = -1;
    public static final String VARIANT = "";
    public static final String EMPTY = "";
    public static final String PACKAGE = "com.yanzhenjie.permission";

    @Deprecated
    public static final String PACKAGE_LEGACY = "com.yanzhenjie.permission";
}
