/*
 * Maps the integer mode and hardware-level codes to yes-or-no feature rules and readable labels;
 * every method is static and stateless.
 */
package camera;

/**
 * Questions about the camera function modes (2 photo, 4 video, 8 face, 32 motion time-lapse,
 * 64 time-lapse, 128 panorama, 256 Hitchcock, 512 live, 1024 DM video, 4096 templates, 8192 movie),
 * the screen states 0-3 and the camera hardware levels.
 */
public final class CameraModes {

    public static boolean isVideoFeature(int mode) {
        // Every code but photo and panorama counts as a video feature, unknown codes included.
        return mode != 2 && mode != 128;
    }

    public static boolean isVideoMode(int mode) {
        // Only plain video; time-lapse and the other video features return false.
        return mode == 4;
    }

    public static boolean isSupportHandGesture(int mode) {
        return mode == 2 || mode == 4;
    }

    public static boolean isUltraWide(int mode) {
        // The same two modes as hand gestures: photo and video.
        return mode == 2 || mode == 4;
    }

    public static boolean isFrontOrWide(int mode) {
        return mode != 128 && mode != 256;
    }

    /** Portrait states (0 and 1): a mirrored picture is flipped left to right, else top to bottom. */
    public static boolean isWideOrTelephoto(int state) {
        return state == 0 || state == 1;
    }

    public static String describeFeature(int mode) {
        switch (mode) {
            case 2: return "photo";
            case 4: return "video";
            case 8: return "face";
            case 32: return "motion time-lapse";
            case 64: return "time-lapse";
            case 128: return "panorama";
            case 256: return "hitchcock";
            case 512: return "live";
            case 1024: return "dm video";
            case 4096: return "templates";
            case 8192: return "movie";
            // Unknown codes still get a label, for example mode 16.
            default: return "mode " + mode;
        }
    }

    public static String describeLens(int hardwareLevel) {
        switch (hardwareLevel) {
            case 0: return "LIMITED";
            case 1: return "FULL";
            case 2: return "LEGACY";
            case 3: return "LEVEL_3";
            case 4: return "EXTERNAL";
            // Unknown levels fall back to a label such as level 5.
            default: return "level " + hardwareLevel;
        }
    }
}
