/*
 * Combines two group checks into one result. The secondary check runs first, and the primary check
 * runs only if the secondary passed, because && short-circuits. Both checkers are static, so every
 * instance shares them.
 */
package app.permission;

import android.content.Context;

import java.util.List;

public final class PermissionChecks implements PermissionGroupCheck {

    public static final PermissionGroupCheck primary = new StandardGroupCheck();
    public static final PermissionGroupCheck secondary = new ExtendedGroupCheck();

    @Override
    public boolean checkPermissions(Context context, String... permissions) {
        return secondary.checkPermissions(context, permissions)
                && primary.checkPermissions(context, permissions);
    }

    @Override
    public boolean checkPermissionList(Context context, List<String> permissions) {
        return secondary.checkPermissionList(context, permissions)
                && primary.checkPermissionList(context, permissions);
    }
}
