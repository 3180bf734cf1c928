/*
 * Packs exactly five objects into an array and returns ImmutableLists' read-only, null-rejecting
 * copy of them.
 */
package util.collections;

import java.util.List;

public final class ListFactory {
    public static List listOf(Object obj, Object obj2, Object obj3, Object obj4, Object obj5) {
        return ImmutableLists.unmodifiableListOf(new Object[]{obj, obj2, obj3, obj4, obj5});
    }
}
