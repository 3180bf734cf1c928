/*
 * Tests call log write access by inserting an incoming call entry with number "1" and a fixed date
 * value. It reports success when the returned row id is positive. Rows whose number is "1" are
 * then deleted in finally, which runs whether or not the insert succeeded.
 */
package app.permission;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.CallLog;

public class CallLogWriteCheck implements PermissionCheck {

    public ContentResolver resolver;

    public CallLogWriteCheck(Context context) {
        this.resolver = context.getContentResolver();
    }

    @Override
    public boolean check() throws Throwable {
        try {
            ContentValues values = new ContentValues();
            values.put(CallLog.Calls.TYPE, CallLog.Calls.INCOMING_TYPE);
            values.put(CallLog.Calls.NUMBER, "1");
            values.put(CallLog.Calls.NEW, "0");
            values.put(CallLog.Calls.DATE, 20080808);
            Uri uri = resolver.insert(CallLog.Calls.CONTENT_URI, values);
            return ContentUris.parseId(uri) > 0;
        } finally {
            // The delete matches every call log row with number "1", not only the row this method
            // inserted.
            resolver.delete(CallLog.Calls.CONTENT_URI, "number=?", new String[]{"1"});
        }
    }
}
