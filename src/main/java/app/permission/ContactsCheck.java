/*
 * Tests contacts read access by querying id and data1 from the phone numbers table. A null cursor
 * means denied. A cursor that CursorUtil.read accepts means granted, and the cursor is closed in
 * finally whether or not the read throws.
 */
package app.permission;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

public class ContactsCheck implements PermissionCheck {

    public ContentResolver resolver;

    public ContactsCheck(Context context) {
        this.resolver = context.getContentResolver();
    }

    @Override
    public boolean check() throws Throwable {
        String[] projection = new String[]{"_id", "data1"};
        Cursor cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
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
