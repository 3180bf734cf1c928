/*
 * Pairs an exposure option's display label with its time value.
 */
package camera.exposure;

public class ExposureItem {

    public String label;

    public long value;

}
