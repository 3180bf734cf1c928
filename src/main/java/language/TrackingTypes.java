package language;

import java.util.Arrays;
import java.util.List;

/**
 * The app languages a brand offers when DeviceConfig has no list of its own: every LocaleOption
 * type LanguageManager knows (1 CHS .. 14 TR), in that order.
 */
public class TrackingTypes {
    public static List<Integer> getDefaultTypes() {
        return Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14);
    }
}
