package model;

import java.util.ArrayList;
import java.util.List;

/**
 * A titled group of parameter rows; type names the group for its reset.
 */
public class ParameterGroup {
    public int type;
    public String title = "";
    public String caption = "";
    public List<ParameterItem> items = new ArrayList<>();

    public int getType() {
        return type;
    }

    public int getId() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getCaption() {
        return caption;
    }

    public List<ParameterItem> getItems() {
        return items;
    }
}
