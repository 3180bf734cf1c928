/*
 * Holds international calling codes for four regions as digit strings without a plus sign, plus an
 * empty annotation kept only in source.
 */
package app.region;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class RegionCodes {
    public static final String chinaCode = "86";
    public static final String hongKongCode = "852";
    public static final String macauCode = "853";
    public static final String taiwanCode = "886";

    @Retention(RetentionPolicy.SOURCE)
    public @interface RegionCodeMarker {
    }
}
