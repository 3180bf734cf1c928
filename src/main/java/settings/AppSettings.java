/*
 * A singleton whose isTablet reads the system configuration: a smallest width of at least 600 dp
 * counts as a tablet.
 */
package settings;

import android.content.res.Resources;

public final class AppSettings {

    private static final AppSettings INSTANCE = new AppSettings();

    public static AppSettings getInstance() {
        return INSTANCE;
    }

    public boolean isTablet() {
        return Resources.getSystem().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
