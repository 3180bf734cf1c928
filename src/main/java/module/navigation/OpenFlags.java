/*
 * Declares three bit flags, 1, 2 and 4, that combine with bitwise OR, plus a source-retention
 * annotation type named Flag.
 */
package module.navigation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class OpenFlags {

    @Retention(RetentionPolicy.SOURCE)
    public @interface Flag {}

    public static final int FLAG_READ = 1;
    public static final int FLAG_WRITE = 2;

    public static final int FLAG_EXECUTE = 4;

}
