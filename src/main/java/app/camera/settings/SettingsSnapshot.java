/*
 * A plain value holder that mirrors the CameraSettings fields; createSnapshot fills it and
 * applySnapshot reads it back.
 */
package app.camera.settings;

import androidx.annotation.Nullable;

import app.filter.model.Item;
import app.filter.model.ItemStore;

/**
 * Copy of the values held by CameraSettings.
 */
public class SettingsSnapshot {

    @Nullable
    public Item selected;

    public boolean enabled;
    public float balanceX;
    public float balanceY;
    public float bias;
    public boolean flipped;
    public int mode;
    public ItemStore extras;

    public int getSelectedIndex() {
        return selected != null ? selected.id : -1;
    }

    public boolean hasSelection() {
        // True when the flag is on, even if no item is chosen.
        return enabled || selected != null;
    }
}
