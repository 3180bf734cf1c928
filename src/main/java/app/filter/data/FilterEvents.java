/*
 * Keeps a mutable list of GlFilter entries and two parameter-change callbacks whose bodies are
 * empty.
 */
package app.filter.data;

import java.util.ArrayList;
import java.util.List;

public class FilterEvents {
    public List<GlFilter> entries = new ArrayList<>();

    public void onParamSet(String filter, String param, Object value) {}

    public void onParamAdded(String paramName, String filterName, String filterFolder){

    }
}
