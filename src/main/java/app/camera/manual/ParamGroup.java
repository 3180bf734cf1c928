/*
 * One manual parameter, holding its mode, selected index, flags and a lazily built option list.
 */
package app.camera.manual;

import java.util.ArrayList;

public class ParamGroup {

    public int mode;

    public int selectedIndex;

    public ArrayList<ParameterOption> items;

    public boolean autoSelect = false;

    public boolean enabled = true;

    public boolean wide = false;


    public ParamGroup (int mode, int selectedIndex) {
        this.mode = mode;
        this.selectedIndex = selectedIndex;
    }

    public ArrayList<ParameterOption> getItems () {
        // The list is built once from the mode and the selectedIndex at that moment. Later index
        // changes do not rebuild it unless setItems replaces it.
        if (items == null) {
            items = loadItems(mode);
        }

        return items;
    }

    public final ArrayList<ParameterOption> loadItems (int mode) {
        return ManualParamFactory.buildItemsForMode(mode, this.selectedIndex);
    }

    public void setItems (ArrayList<ParameterOption> options) {
        this.items = options;
    }
}
