/*
 * Holds lowercase brand identifier strings, with BRAND_OTHER as a catch-all, and a BrandName
 * annotation with no members.
 */
package app.device3;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class BrandNames {
    public static final String BRAND_HUAWEI = "huawei";
    public static final String BRAND_ONEPLUS = "oneplus";
    public static final String BRAND_SAMSUNG = "samsung";
    public static final String BRAND_XIAOMI = "xiaomi";
    public static final String BRAND_GOOGLE = "google";
    public static final String BRAND_MEIZU = "meizu";
    public static final String BRAND_OTHER = "other";


    /**
     * SOURCE retention means the annotation is discarded at compilation and leaves nothing in the
     * class files.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface BrandName {

    }
}
