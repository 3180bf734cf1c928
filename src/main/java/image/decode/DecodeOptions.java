/*
 * Holds decode settings, defaulting to enabled, threshold 3 and maximum value 7.
 */
package image.decode;

public class DecodeOptions {
    public boolean enabled;
    public int threshold;
    public int maxValue;

    public DecodeOptions() {
        this.enabled = true;
        this.threshold = 3;
        this.maxValue = 7;
    }
}
