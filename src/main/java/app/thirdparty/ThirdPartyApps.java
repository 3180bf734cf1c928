/*
 * Returns fixed values: one brand string used for both brand and manufacturer, a set of
 * application package names, and one drawable for the app icon. Nothing is looked up at runtime,
 * so changing any value means editing its literal here.
 */
package app.thirdparty;

import androidx.annotation.DrawableRes;

import com.aochuan.dratanix.R;

public class ThirdPartyApps {

    public static String getBrandName() {
        return "KALVERO";
    }

    public static String getManufacturerName() {
        return "KALVERO";
    }

    /**
     * Each package getter returns its own literal; none of them checks which app is installed or
     * running.
     */
    public static String getVariantAlphaPackageName() {
        return "com.aochuan.altec";
    }
    
    public static String getDratanixPackageName() {
        return "com.aochuan.dratanix";
    }

    public static String getVariantBravoPackageName() {
        return "com.netviv.photo.blitzWolf";
    }

    public static String getVariantCharliePackageName() {
        return "com.digitek.camera";
    }

    public static String getVariantDeltaPackageName() {
        return "com.gochek.camera";
    }

    public static String getVariantEchoPackageName() {
        return "com.hiffin.camera";
    }

    public static String getVariantFoxtrotPackageName() {
        return "com.netviv.photo.bomaker";
    }

    public static String getVariantGolfPackageName() {
        return "com.inbex.camera";
    }

    public static String getVariantHotelPackageName() {
        return "com.izicart.camera";
    }

    public static String getVariantIndiaPackageName() {
        return "com.pc.ultra.camera";
    }

    /**
     * 获取图标资源ID
     */
    public static @DrawableRes int getIconResId() {
        // The same drawable is returned whatever package or brand is in use.
        return R.drawable.livefloating_icon;
    }
}
