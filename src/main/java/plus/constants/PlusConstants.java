/*
 * Two string constants and one int constant, each marked @Keep so code shrinking keeps them, with
 * the strings also annotated @NonNull.
 */
package plus.constants;

import androidx.annotation.NonNull;
import androidx.annotation.Keep;

@Keep
public interface PlusConstants {
    @NonNull
    @Keep
    String ACTION_MANAGE_APPS = "com.google.android.gms.plus.action.MANAGE_APPS";
    @NonNull
    @Keep
    String EXTRA_PRESELECTED_FILTER = "com.google.android.gms.extras.PRESELECTED_FILTER";
    @Keep
    int FILTER_TYPE = 2;
}
