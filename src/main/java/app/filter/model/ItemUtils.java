/*
 * Appends four items to the given raw list in fixed order: hit, man, woman, car.
 */
package app.filter.model;

import java.util.ArrayList;

public final class ItemUtils {
    public static void addItems(ArrayList items, Item hit, Item man, Item woman, Item car) {
        items.add(hit);
        items.add(man);
        items.add(woman);
        items.add(car);
    }
}
