/*
 * Groups integer constants: the short and long side lengths of 1080×1920, 720×1280 and 768×1024
 * screens, plus several codes named only by their values.
 */
package app.device3;

public class DisplayConstants {

    public final static int FULL_HD_SHORT = 1080;

    public final static int FULL_HD_LONG = 1920;

    public final static int HD_SHORT = 720;

    public final static int HD_LONG = 1280;

    public final static int XGA_SHORT = 768;

    public final static int XGA_LONG = 1024;

    public final static int CODE_1025 = 1025;

    public final static int CODE_1026 = 1026;

    public final static int CODE_23 = 23;
    public final static int CODE_119 = 119;

    public final static int CODE_14 = 14;

    public final static int CODE_22 = 22;


}
