/*
 * Holds the 16:9 aspect ratio as a "width:height" string constant.
 */
package app.ratio;

public class AspectRatio {
    public static final String ASPECT_16_9 = "16:9";
}
