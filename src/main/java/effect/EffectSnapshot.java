/*
 * Plain holder for effect settings taken by EffectConfig, with helpers that give the chosen
 * filter's id and whether any effect applies.
 */
package effect;

import cr.h_2;

import filter.CustomFilter;
import filter.FilterItemLists;

public class EffectSnapshot {
    public boolean enabled;
    @h_2
    public CustomFilter filter;
    public FilterItemLists filterLists;
    public float brightness;
    public float contrast;
    public float saturation;
    public boolean flipped;
    public int mode;

    /**
     * Returns -1 when no filter is chosen.
     */
    public int getFilterId() {
        if (filter != null) {
            return filter.id;
        }
        return -1;
    }

    /**
     * True when effects are enabled, even with no filter chosen.
     */
    public boolean hasFilter() {
        if (enabled) {
            return true;
        }
        return filter != null;
    }
}
