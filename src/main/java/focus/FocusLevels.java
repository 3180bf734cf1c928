/*
 * Maps a focus-step level from 1 to 5 onto the lens-distance increment that
 * FocusManager.setFocusStepLevel stores for stepFocus. The pairs run from 1→0.1 to 5→0.5.
 */
package focus;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class FocusLevels {

    public static final int LEVEL_1 = 1;
    public static final int LEVEL_2 = 2;
    public static final int LEVEL_3 = 3;
    public static final int LEVEL_4 = 4;
    public static final int LEVEL_5 = 5;

    @Retention(RetentionPolicy.SOURCE)
    public  @interface FocusLevelDef {
    }

    public static final float STEP_1 = 0.1f;
    public static final float STEP_2 = 0.2f;
    public static final float STEP_3 = 0.3f;
    public static final float STEP_4 = 0.4f;
    public static final float STEP_5 = 0.5f;

    /**
     * Any value other than 1 to 4, including 0 or a negative, falls through to STEP_5, so level 9
     * yields 0.5.
     */
    public static float stepForLevel(@FocusLevelDef int level) {
        if (level == LEVEL_1) {
            return STEP_1;
        } else if (level == LEVEL_2) {
            return STEP_2;
        } else if (level == LEVEL_3) {
            return STEP_3;
        } else if (level == LEVEL_4) {
            return STEP_4;
        } else {
            return STEP_5;
        }
    }

}
