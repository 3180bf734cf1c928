/*
 * Static lookup of fixed identifiers: the brand name and brand code, a set of Android application
 * package names, and one drawable resource id. Each getter returns a constant, so every caller
 * gets the same value on every call.
 */
package app.camera;

import androidx.annotation.DrawableRes;

import com.aochuan.dratanix.R;

public class CameraAppPackages {
    public static String getBrandName() {
        return "ACMECAM";
    }
    /**
     * Returns the same text as getBrandName, but through its own method, so changing one does not
     * change the other.
     */
    public static String getBrandCode() {
        return "ACMECAM";
    }

    public static String getAltecPackage() {
        return "com.aochuan.altec";
    }

    public static String getDratanixPackage() {
        return "com.aochuan.dratanix";
    }

    public static String getBlitzWolfPackage() {
        return "com.netviv.photo.blitzWolf";
    }

    public static String getDigitekPackage() {
        return "com.digitek.camera";
    }

    public static String getGochekPackage() {
        return "com.gochek.camera";
    }

    public static String getHiffinPackage() {
        return "com.hiffin.camera";
    }

    public static String getBomakerPackage() {
        return "com.netviv.photo.bomaker";
    }

    public static String getInbexPackage() {
        return "com.inbex.camera";
    }

    public static String getIzicartPackage() {
        return "com.izicart.camera";
    }

    public static String getPcUltraPackage() {
        return "com.pc.ultra.camera";
    }


    public static @DrawableRes int getLiveFloatingIcon() {
        return R.drawable.livefloating_icon;
    }

}
