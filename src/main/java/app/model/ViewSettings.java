/*
 * Plain data holder for a view's flags, label and sort values.
 */
package app.model;

public class ViewSettings {
    public boolean enabled;
    public boolean visible;
    public String label;
    public int sortType = 0;
    public int sortOrder;
}
