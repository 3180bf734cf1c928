/*
 * Contract for checking a set of permissions, passed as varargs or as a list.
 */
package app.permission;

import android.content.Context;

import java.util.List;

public interface PermissionGroupCheck {
    boolean checkPermissions(Context context, String... permissions);

    boolean checkPermissionList(Context context, List<String> permissions);
}
