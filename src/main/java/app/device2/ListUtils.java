/*
 * Appends four given strings, in argument order, to a caller-owned list.
 */
package app.device2;

import java.util.ArrayList;

public final class ListUtils {
    public static void addStrings(ArrayList<String> list, String a, String b, String c, String d) {
        list.add(a);
        list.add(b);
        list.add(c);
        list.add(d);
    }
}
