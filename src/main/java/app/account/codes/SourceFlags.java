/*
 * Declares two int flags, 0 and 1, with a source-retained IntDef that lets lint restrict annotated
 * values to them.
 */
package app.account.codes;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class SourceFlags {

    public static final int FIRST = 0;

    public static final int SECOND = 1;

    @IntDef(value = {
            FIRST, SECOND
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface ValueDef {

    }

}
