/*
 * Holds two integer state constants, idle 0 and active 1, and a marker annotation kept only in
 * source.
 */
package modes;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ModeConstants {

    public static final int STATE_IDLE = 0;

    public static final int STATE_ACTIVE = 1;

    @Retention(RetentionPolicy.SOURCE)
    public @interface SourceOnly {
    }

}
