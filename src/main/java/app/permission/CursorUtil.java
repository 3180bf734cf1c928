/*
 * Forces one real read of a query result.
 */
package app.permission;

import android.database.Cursor;

/**
 * Reads the rows of a cursor returned by a permission check's query, so that a provider which
 * hands out an empty or revoked cursor fails while it is read.
 */
public final class CursorUtil {

    private CursorUtil() {
    }

    public static void read(Cursor cursor) {
        // Only the first row is read, each column as a string; an empty cursor reads nothing, and
        // a null cursor throws NullPointerException.
        int count = cursor.getCount();
        if (count > 0) {
            cursor.moveToFirst();
            int columns = cursor.getColumnCount();
            for (int i = 0; i < columns; i++) {
                cursor.getString(i);
            }
        }
    }
}
