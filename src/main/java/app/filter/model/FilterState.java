/*
 * Mutable holder for a filter's enabled and locked flags, both false by default, plus a
 * FilterParams target that stays null until assigned.
 */
package app.filter.model;

import adjust.FilterParams;

public class FilterState {
    public boolean enabled = false;
    public boolean locked = false;
    public FilterParams target;

    public boolean getEnabled() {
        return enabled;
    }

    public boolean getLocked() {
        return locked;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }
}
