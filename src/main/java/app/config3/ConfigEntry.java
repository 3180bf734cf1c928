/*
 * Plain data holder for a label, an index, and visible and enabled flags.
 */
package app.config3;

public class ConfigEntry {
    public String label;
    public boolean visible;
    public int index;
    public boolean enabled;
}
