/*
 * Mutable data holder whose public fields carry an item's identity, text, type code, value,
 * selection and dirty flags, and nested maps.
 */
package app.filter.model;

import androidx.annotation.DrawableRes;

import java.util.HashMap;

public class Item {
    public int id;
    public String name;
    public String description;
    public int type;
    public Object value;
    public @DrawableRes
    int priority;
    public boolean selected;
    public HashMap<String, HashMap<String, String>> attributes;
    public HashMap<String, HashMap<String, Object>> extras;

    /**
     * ItemStore.clearDirty sets this to false on every item in its two lists.
     */
    public boolean dirty;
}
