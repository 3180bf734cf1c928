/*
 * Tests calendar read access by querying calendar ids and names through the content resolver. A
 * null cursor counts as denied. A cursor that CursorUtil.read handles without throwing counts as
 * granted. Any exception from the query or the read reaches the caller.
 */
package app.permission;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.CalendarContract;

public class CalendarCheck implements PermissionCheck {
    public ContentResolver resolver;

    public CalendarCheck(Context context) {
        this.resolver = context.getContentResolver();
    }

    @Override
    public boolean check() throws Throwable {
        String[] projection = new String[]{"_id", "name"};
        Cursor cursor = this.resolver.query(CalendarContract.Calendars.CONTENT_URI,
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
