/*
 * Builds a filter group with one DefaultFilter per FilterEffect in sink.listeners, added in list
 * order; a null sink or null list adds none.
 */
package gl.filter;

import android.content.Context;
import render.ImageFilterGroup;
import app.filter2.FilterEventSink;

public class FilterGroup extends ImageFilterGroup {

    public FilterGroup(Context context, FilterEventSink sink) {
        super(context);

        if (sink != null && sink.listeners != null) {
            for (int i = 0;i < sink.listeners.size();i ++) {
                filters.add(new DefaultFilter(context,sink.listeners.get(i)));
            }
        }
    }

}
