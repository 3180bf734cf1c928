/*
 * Maps a preset index to one shader entry whose folder name comes from NAMES, and forwards every
 * parameter set on the filter to the uniforms of its entries.
 */
package app.filter.param;

import app.filter.data.FilterEvents;
import app.filter.data.GlFilter;

/**
 * One of the preset shader filters, by its preset index 0..16 (the order of
 * FilterPresets.getPresets(3)); its fragment shader is read from the filter's asset folder.
 */
public class ParamFilterData extends FilterEvents {
    public static final String[] NAMES = {"1977", "amaro", "brannan", "earlybird", "hefe", "hudson",
            "inkwell", "lomo", "lordkelvin", "nashville", "rise", "sierra", "sutro", "toaster",
            "valencia", "walden", "xproll"};

    public int filterId;

    public ParamFilterData(int filterId) {
        this.filterId = filterId;
        // An out-of-range id leaves entries empty, so the filter has no passes, but the id is
        // still stored.
        if (filterId >= 0 && filterId < NAMES.length) {
            GlFilter entry = new GlFilter();
            entry.name = GlFilter.SHADER_DIR + "filter_" + NAMES[filterId];
            entry.fragmentShaderFile = GlFilter.DEFAULT_FRAGMENT_NAME;
            entries.add(entry);
        }
    }

    @Override
    public void onParamSet(String filter, String param, Object value) {
        // The filter argument is not checked, so each entry receives every parameter.
        for (GlFilter entry : entries) {
            entry.setUniformValue(param, value);
        }
    }
}
