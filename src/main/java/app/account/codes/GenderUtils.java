/*
 * Maps the three gender codes to localized labels and maps a label back to its code. Both
 * directions use the same three string resources, so any label from getGenderText parses back to
 * the code it came from.
 */
package app.account.codes;

import android.content.Context;

import androidx.annotation.IntDef;

import com.aochuan.dratanix.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class GenderUtils {

    public static final int UNKNOWN = 0;

    public static final int FEMALE = 1;

    public static final int MALE = 2;

    /**
     * The annotation is retained only in source, so lint limits annotated ints to these three
     * codes and nothing is checked at runtime.
     */
    @IntDef({UNKNOWN, FEMALE, MALE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface GenderDef {

    }

    public static String getGenderText(Context context, @GenderDef int gender) {
        // Starts as the unknown label, so an int outside the three codes still yields the unknown
        // text and never null.
        String genter = context.getString(R.string.account_setting_person_info_gender_unknown);
        switch (gender){
            case UNKNOWN : {
                genter = context.getString(R.string.account_setting_person_info_gender_unknown);
                break;
            }
            case FEMALE : {
                genter = context.getString(R.string.account_setting_person_info_gender_female);
                break;
            }
            case MALE : {
                genter = context.getString(R.string.account_setting_person_info_gender_man);
                break;
            }
        }

        return genter;

    }

    /**
     * Matches the exact localized text with equals, so the result depends on the current locale.
     * Null, empty or any other text, including the unknown label itself, returns UNKNOWN.
     */
    public static @GenderDef int getGenderCode(Context context, String gender) {
        if(gender != null && !gender.isEmpty()) {

            if(gender.equals(context.getString(R.string.account_setting_person_info_gender_female))) {
                return FEMALE;
            } else if(gender.equals(context.getString(R.string.account_setting_person_info_gender_man))) {
                return MALE;
            }

        }
        return UNKNOWN;
    }
}
