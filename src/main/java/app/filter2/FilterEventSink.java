/*
 * Keeps a public list of FilterEffect listeners, but both notify methods have empty bodies and
 * ignore their arguments.
 */
package app.filter2;

import java.util.ArrayList;
import java.util.List;

public class FilterEventSink {
    public List<FilterEffect> listeners = new ArrayList<>();

    public void notifyFailed(String p1, String p2, String p3) {
    }

    public void notifyChanged(String p1, String p2, Object p3) {
    }
}
