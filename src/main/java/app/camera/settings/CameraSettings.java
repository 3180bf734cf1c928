/*
 * Process-wide camera settings held in one lazily created instance: a selected item, an enabled
 * flag, two balance values, a bias, a flip flag and a mode, plus two item lists loaded from
 * FilterPresets. Changes reach one listener either by a numeric code through dispatchChange or all
 * at once through applySnapshot. createSnapshot and applySnapshot copy the values out and back in.
 * Static helpers build the time-lapse interval and duration slider items and map an interval index
 * to a SpeedMode.
 */
package app.camera.settings;

import java.util.ArrayList;

import androidx.annotation.Nullable;

import app.filter.model.FilterPresets;
import app.filter.model.Item;
import app.filter.model.ItemStore;
import com.pelrono.medialibrary.recorder.params.SpeedMode;
import slider.SliderItemData;

/**
 * Singleton holding the current camera settings and notifying a listener of changes.
 */
public class CameraSettings {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully reset instance to
     * other threads.
     */
    public static volatile CameraSettings instance;

    @Nullable
    public Item selected;
    /** Cached lists resolved from FilterPresets */
    public ArrayList<Item> primaryList;
    public ArrayList<Item> secondaryList;
    public boolean enabled;
    public float balanceX;
    public float balanceY;
    public float bias;
    public boolean flipped;
    public int mode;

    public SettingsListener listener;

    public static CameraSettings getInstance() {
        if (instance == null) {
            synchronized (CameraSettings.class) {
                if (instance == null) {
                    // Defaults are applied before the instance is published, so no caller sees
                    // unset lists or zero balances.
                    CameraSettings settings = new CameraSettings();
                    settings.resetDefaults();
                    instance = settings;
                }
            }
        }
        return instance;
    }

    public void ensureLists() {
        // Both lists are reloaded if either one is missing, which keeps them a matched pair.
        if (primaryList == null || secondaryList == null) {
            primaryList = FilterPresets.getPresets(2);
            secondaryList = FilterPresets.getPresets(3);
        }
    }

    public void setListener(SettingsListener listener) {
        this.listener = listener;
    }

    /**
     * Codes are 1 for reset, 2 for the selected item and 3 for the enabled flag. Codes 4 to 6 send
     * balanceX, balanceY and bias as fields 1 to 3. Any other code, or a null listener, does
     * nothing.
     */
    public void dispatchChange(int change) {
        if (listener == null) return;
        if (change == 1) {
            listener.onReset();
        }
        if (change == 2) {
            listener.onItemSelected(selected);
        }
        if (change == 3) {
            listener.onFlagChanged(enabled);
        }
        if (change == 4) {
            listener.onFloatChanged(1, balanceX);
        }
        if (change == 5) {
            listener.onFloatChanged(2, balanceY);
        }
        if (change == 6) {
            listener.onFloatChanged(3, bias);
        }
    }

    public SettingsSnapshot createSnapshot() {
        SettingsSnapshot snapshot = new SettingsSnapshot();
        snapshot.enabled = enabled;
        snapshot.selected = selected;
        snapshot.balanceX = balanceX;
        snapshot.balanceY = balanceY;
        snapshot.bias = bias;
        snapshot.flipped = flipped;
        snapshot.mode = mode;
        ItemStore store = new ItemStore();
        // The store holds the same list objects, not copies, so later changes to the lists show
        // through every snapshot.
        store.primary = primaryList;
        store.secondary = secondaryList;
        snapshot.extras = store;
        return snapshot;
    }

    /**
     *@param snapshot 要应用的快照对象
     *@param notifyListener 是否通知监听器数据变化
     */
    public void applySnapshot(SettingsSnapshot snapshot, boolean notifyListener) {
        // Only the scalar values and the selection are applied; the lists and the snapshot's
        // extras are left as they are.
        enabled = snapshot.enabled;
        selected = snapshot.selected;
        balanceX = snapshot.balanceX;
        balanceY = snapshot.balanceY;
        bias = snapshot.bias;
        flipped = snapshot.flipped;
        mode = snapshot.mode;
        if (notifyListener && listener != null) {
            listener.onSnapshotApplied(snapshot);
        }
    }

    public final void resetDefaults() {
        ensureLists();
        enabled = false;
        selected = null;
        balanceX = 0.5f;
        balanceY = 0.5f;
        bias = 0f;
        flipped = false;
        // mode defaults to 1.
        mode = 0 + 1;
    }

    /** Time-lapse shutter intervals: tag = speed index 1..6 (0.5 s to 5 s), as getSpeedMode takes it. */
    public static ArrayList<SliderItemData> getIntervalItems() {
        String[] titles = {"0.5s", "1s", "2s", "3s", "4s", "5s"};
        ArrayList<SliderItemData> list = new ArrayList<>();
        for (int i = 0; i < titles.length; i++) {
            SliderItemData item = new SliderItemData(titles[i]);
            // Tags run from 1 to 6 so they can be passed straight to getSpeedMode; the first item,
            // 0.5s, starts selected.
            item.setTag(i + 1);
            item.setSelected(i == 0);
            list.add(item);
        }
        return list;
    }

    /** Time-lapse shooting durations: tag = seconds. */
    public static ArrayList<SliderItemData> getDurationItems() {
        String[] titles = {"30s", "1min", "2min", "5min", "10min", "30min", "1h", "2h", "3h", "6h"};
        int[] seconds = {30, 60, 120, 300, 600, 1800, 3600, 7200, 10800, 21600};
        ArrayList<SliderItemData> list = new ArrayList<>();
        for (int i = 0; i < titles.length; i++) {
            SliderItemData item = new SliderItemData(titles[i]);
            // The two arrays are parallel: for example, index 6, "1h", is tagged 3600.
            item.setTag(seconds[i]);
            item.setSelected(i == 0);
            list.add(item);
        }
        return list;
    }

    /**
     * The speed-up of an interval index at a frame rate: the interval in seconds times the frame
     * rate, e.g. 2 s at 30 fps is 60x. An index outside 1..6 gives null.
     */
    @Nullable
    public static SpeedMode getSpeedMode(int interval, int frameRate) {
        float[] seconds = {0.5f, 1f, 2f, 3f, 4f, 5f};
        SpeedMode.SpeedModeType[] types = {SpeedMode.SpeedModeType.MODE_FAST_LEVEL_2, SpeedMode.SpeedModeType.MODE_FAST_LEVEL_3,
                SpeedMode.SpeedModeType.MODE_FAST_LEVEL_4, SpeedMode.SpeedModeType.MODE_FAST_LEVEL_5,
                SpeedMode.SpeedModeType.MODE_FAST_LEVEL_6, SpeedMode.SpeedModeType.MODE_FAST_LEVEL_7};
        if (interval < 1 || interval > seconds.length) {
            return null;
        }
        // For example, interval 1 at 60 fps gives MODE_FAST_LEVEL_2 with 0.5 × 60 = 30; the index
        // is 1-based, hence the minus one.
        return new SpeedMode(types[interval - 1], seconds[interval - 1] * frameRate);
    }

    /** Receives notifications when settings change. */
    public interface SettingsListener {
        void onSnapshotApplied(SettingsSnapshot snapshot);

        void onItemSelected(Item item);

        void onFlagChanged(boolean enabled);

        void onFloatChanged(int field, float value);

        void onReset();
    }
}
