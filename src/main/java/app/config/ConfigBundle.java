/*
 * Mutable holder pairing an integer type, one of the two constants, with a value, name, text
 * defaulting to empty, and an x, y, width, height rectangle.
 */
package app.config;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ConfigBundle {
    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_ALT = 1;
    public int type;
    public int value;
    public String name;
    public String text = "";
    public int x;
    public int y;
    public int width;
    public int height;

    @Retention(RetentionPolicy.SOURCE)
    public @interface Marker {}
}
