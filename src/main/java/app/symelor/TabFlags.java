/*
 * Defines three single-bit int flags, 1, 2 and 4, that can be OR-ed together, and a TabFlag
 * annotation kept only in source.
 */
package app.symelor;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class TabFlags {
    public static final int FLAG_A = 1 << 0;
    public static final int FLAG_B = 1 << 1;
    public static final int FLAG_C = 1 << 2;

    @Retention(RetentionPolicy.SOURCE)
    public @interface TabFlag {
    }
}
