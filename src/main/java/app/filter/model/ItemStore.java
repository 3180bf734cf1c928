/*
 * Keeps items in two public lists, either of which may be null, and offers lookup by id plus bulk
 * updates of the selected and dirty flags. Each method walks primary before secondary and skips
 * whichever list is null.
 */
package app.filter.model;

import java.util.ArrayList;

import androidx.annotation.Nullable;

public class ItemStore {
    public ArrayList<Item> primary;
    public ArrayList<Item> secondary;

    /**
     * Returns the first item whose id matches, so a duplicate id in secondary or later in primary
     * is never reached; returns null when there is no match or both lists are null.
     */
    public @Nullable
    Item findById(int id) {
        if (primary != null) {
            for (Item item : primary) {
                if (item.id == id) return item;
            }
        }
        if (secondary != null) {
            for (Item item : secondary) {
                if (item.id == id) return item;
            }
        }
        return null;
    }

    /**
     * Помечает все сущности в списке как выбранные
     */
    public void selectAll() {
        if (primary != null) {
            for (Item item : primary) {
                item.selected = true;
            }
        }
        if (secondary != null) {
            for (Item item : secondary) {
                item.selected = true;
            }
        }
    }

    /**
     * Помечает все сущности в списке как не выбранные
     */
    public void deselectAll() {
        if (primary != null) {
            for (Item item : primary) {
                item.selected = false;
            }
        }
        if (secondary != null) {
            for (Item item : secondary) {
                item.selected = false;
            }
        }
    }

    /**
     * Resets dirty on items held in either list; items outside both lists keep their flag.
     */
    public void clearDirty() {
        if (primary != null) {
            for (Item item : primary) {
                item.dirty = false;
            }
        }
        if (secondary != null) {
            for (Item item : secondary) {
                item.dirty = false;
            }
        }
    }
}
