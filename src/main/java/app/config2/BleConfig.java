/*
 * Holds mutable static tuning values: weights, where weightAverage is weightMain divided by three,
 * a decay factor, two intervals and two scales.
 */
package app.config2;

public class BleConfig {

    public static float weightAverage = 0.7f / 3;

    public static float weightMain = 0.7f;

    public static float weightMinor = 0.3f;

    public static float decayFactor = 0.85f;

    public static int intervalSlow = 200;

    public static int intervalFast = 100;

    public static float scaleFirst = 1.0f;

    public static float scaleSecond = 1.0f;
}
