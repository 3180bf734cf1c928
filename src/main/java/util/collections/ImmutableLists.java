/*
 * Copies an array into a new list and wraps it read-only; requireNonNull throws
 * NullPointerException on any null element.
 */
package util.collections;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class ImmutableLists {
    public static List unmodifiableListOf(Object[] array) {
        ArrayList arrayList = new ArrayList(array.length);
        for (Object obj : array) {
            Objects.requireNonNull(obj);
            arrayList.add(obj);
        }
        return Collections.unmodifiableList(arrayList);
    }
}
