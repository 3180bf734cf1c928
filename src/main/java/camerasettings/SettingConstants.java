/*
 * Non-instantiable holder; the private constructor keeps it a constants class.
 */
package camerasettings;

/**
 * Values of the camera setting menu: NONE marks a menu button with no sub-type to store.
 */
public final class SettingConstants {
    public static final int NONE = -1;

    private SettingConstants() {
    }
}
