/*
 * Tests call log read access by querying id, number and type from the call log provider. A null
 * cursor returns false. A cursor that CursorUtil.read accepts returns true. Exceptions propagate,
 * and the cursor is always closed.
 */
package app.permission;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;

public class CallLogCheck implements PermissionCheck {

    public ContentResolver resolver;

    public CallLogCheck(Context context) {
        this.resolver = context.getContentResolver();
    }

    @Override
    public boolean check() throws Throwable {
        String[] projection = new String[]{"_id", "number", "type"};
        Cursor cursor = resolver.query(CallLog.Calls.CONTENT_URI,
                projection, null, null, null);
        if (cursor != null) {
            try {
                CursorUtil.read(cursor);
                return true;
            } finally {
                cursor.close();
            }
        } else {
            return false;
        }
    }
}
