/*
 * A static lookup through the application singleton, so callers need no Context of their own.
 */
package resource;

import com.pelrono.dratanix.JXApplication;

/**
 * Looks a string resource up in the application's resources.
 */
public class StringResolver {

    public static String resolve(int resId) {
        return JXApplication.getInstance().getResources().getString(resId);
    }
}
