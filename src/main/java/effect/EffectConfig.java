/*
 * Holds one process-wide set of image effect settings and the standard and special filter lists.
 * The settings are the enabled flag, selected filter, brightness, contrast, saturation, flip and
 * mode. getInstance builds the object lazily and resets it to defaults before publishing it.
 * toSnapshot and applySnapshot copy the settings to and from an EffectSnapshot, and notifyChanged
 * tells a single listener which setting changed.
 */
package effect;

import cr.h_2;

import java.util.ArrayList;

import filter.CustomFilter;
import filter.FilterItemLists;
import filter.FilterStore;

public class EffectConfig {
    public static volatile EffectConfig instance;
    public boolean enabled;
    @h_2
    public CustomFilter selectedFilter;
    public float brightness;
    public float contrast;
    public float saturation;
    public boolean flipped;
    public int mode;
    public ArrayList<CustomFilter> standardFilters;
    public ArrayList<CustomFilter> specialFilters;
    public EffectListener listener;

    public interface EffectListener {
        void onBasicChanged();
        void onSnapshotApplied(EffectSnapshot snapshot);
        void onFilterSelected(CustomFilter filter);
        void onValueChanged(int type, float value);
        void onFlagChanged(boolean enabled);
    }

    /**
     * Double-checked locking on a volatile field: resetDefaults runs before the instance is
     * assigned, so no thread can see an object that has not been reset.
     */
    public static EffectConfig getInstance() {
        if (instance == null) {
            synchronized (EffectConfig.class) {
                if (instance == null) {
                    EffectConfig config = new EffectConfig();
                    config.resetDefaults();
                    instance = config;
                }
            }
        }
        return instance;
    }

    /**
     * Copies the scalar settings. The new FilterItemLists points at the same list objects held
     * here, not at copies of them.
     */
    public EffectSnapshot toSnapshot() {
        EffectSnapshot snapshot = new EffectSnapshot();
        snapshot.enabled = enabled;
        snapshot.filter = selectedFilter;
        snapshot.brightness = brightness;
        snapshot.contrast = contrast;
        snapshot.saturation = saturation;
        snapshot.flipped = flipped;
        snapshot.mode = mode;
        FilterItemLists lists = new FilterItemLists();
        lists.standardFilters = standardFilters;
        lists.specialFilters = specialFilters;
        snapshot.filterLists = lists;
        return snapshot;
    }

    /**
     * Restores every setting except the filter lists, which stay as loaded. The listener hears of
     * it only when notify is true and a listener is set.
     */
    public void applySnapshot(EffectSnapshot snapshot, boolean notify) {
        enabled = snapshot.enabled;
        selectedFilter = snapshot.filter;
        brightness = snapshot.brightness;
        contrast = snapshot.contrast;
        saturation = snapshot.saturation;
        flipped = snapshot.flipped;
        mode = snapshot.mode;
        if (notify && listener != null) {
            listener.onSnapshotApplied(snapshot);
        }
    }

    /**
     * Defaults are effects off, no filter, brightness and contrast 0.5, saturation 0, no flip and
     * mode 1. The filter lists are loaded first and are kept if both already exist.
     */
    public final void resetDefaults() {
        loadFilterLists();
        enabled = false;
        selectedFilter = null;
        brightness = 0.5f;
        contrast = 0.5f;
        saturation = 0.0f;
        flipped = false;
        mode = 1;
    }

    /**
     * Loads both lists whenever either one is missing, so a reset after the first load keeps the
     * existing lists.
     */
    public void loadFilterLists() {
        if (standardFilters != null && specialFilters != null) {
            return;
        }
        standardFilters = FilterStore.getFilters(2);
        specialFilters = FilterStore.getFilters(3);
    }

    /**
     * Change types 1 to 6 each map to one callback. Types 4, 5 and 6 report brightness, contrast
     * and saturation as value types 1, 2 and 3; for example, notifyChanged(5) calls
     * onValueChanged(2, contrast). Any other value does nothing.
     */
    public void notifyChanged(int changeType) {
        if (listener == null) {
            return;
        }
        if (changeType == 1) {
            listener.onBasicChanged();
        }
        if (changeType == 2) {
            listener.onFilterSelected(selectedFilter);
        }
        if (changeType == 3) {
            listener.onFlagChanged(enabled);
        }
        if (changeType == 4) {
            listener.onValueChanged(1, brightness);
        }
        if (changeType == 5) {
            listener.onValueChanged(2, contrast);
        }
        if (changeType == 6) {
            listener.onValueChanged(3, saturation);
        }
    }

    public void setListener(EffectListener listener) {
        this.listener = listener;
    }
}
