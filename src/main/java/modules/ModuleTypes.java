package modules;

/**
 * The module_type values the home list can show: "0" a horizontal and "1" a vertical video module
 * (ModuleDelegate), "2" a banner (BannerDelegate).
 */
public final class ModuleTypes {

    public static boolean isSupported(String moduleType) {
        return "0".equals(moduleType) || "1".equals(moduleType) || "2".equals(moduleType);
    }
}
