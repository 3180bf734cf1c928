/*
 * Value holder whose matches method compares all four fields; this object's label must be
 * non-null.
 */
package download.model;

public class ItemKey {
    public String label;

    public int width;

    public int height;

    public boolean enabled;

    public boolean matches(ItemKey k){
        return this.label.equals(k.label) && this.width == k.width && this.height == k.height && this.enabled == k.enabled;
    }
}
