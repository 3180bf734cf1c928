/*
 * Static builders for the interval and speed slider options, plus createSpeedMode, which turns a
 * speed option's value into a SpeedMode.
 */
package app.playback;

import com.pelrono.medialibrary.recorder.params.SpeedMode;

import java.util.ArrayList;
import java.util.List;

import app.slider.SliderItem;
import timer.presets.PresetBuilder;

/**
 * Stateless factory for the interval / speed selector options and the
 * matching {@link SpeedMode}.
 */
public class PlaybackOptions {

    /** Interval choices, value = seconds. */
    public static List<SliderItem> buildIntervalOptions() {
        ArrayList<SliderItem> list = new ArrayList<SliderItem>();
        // Each addAndCreate call receives the item just configured and returns the next one, whose
        // value is set right after; the last item never goes through that call and is added by
        // list.add at the end.
        SliderItem item = new SliderItem("30s");
        item.value = 30;
        // Only the first option is marked selected here; no other item in this method sets
        // selected.
        item.selected = true;
        item = PresetBuilder.addAndCreate(list, item, "1min");
        item.value = 60;
        item = PresetBuilder.addAndCreate(list, item, "2min");
        item.value = 120;
        item = PresetBuilder.addAndCreate(list, item, "5min");
        item.value = 300;
        item = PresetBuilder.addAndCreate(list, item, "10min");
        item.value = 600;
        item = PresetBuilder.addAndCreate(list, item, "30min");
        item.value = 1800;
        item = PresetBuilder.addAndCreate(list, item, "1h");
        item.value = 3600;
        item = PresetBuilder.addAndCreate(list, item, "2h");
        item.value = 7200;
        item = PresetBuilder.addAndCreate(list, item, "3h");
        item.value = 10800;
        item = PresetBuilder.addAndCreate(list, item, "6h");
        item.value = 21600;
        list.add(item);
        return list;
    }

    /** Playback speed choices, value = speed index 1..6. */
    public static List<SliderItem> buildSpeedOptions() {
        // Values 1 to 6 here are the indices that createSpeedMode accepts, and each label's
        // seconds equal the multiplier applied there.
        ArrayList<SliderItem> list = new ArrayList<SliderItem>();
        SliderItem item = new SliderItem("0.5s");
        item.value = 1;
        item.selected = true;
        item = PresetBuilder.addAndCreate(list, item, "1s");
        item.value = 2;
        item = PresetBuilder.addAndCreate(list, item, "2s");
        item.value = 3;
        item = PresetBuilder.addAndCreate(list, item, "3s");
        item.value = 4;
        item = PresetBuilder.addAndCreate(list, item, "4s");
        item.value = 5;
        item = PresetBuilder.addAndCreate(list, item, "5s");
        item.value = 6;
        list.add(item);
        return list;
    }

    /** Map a speed index (1..6) to the camera {@link SpeedMode} scaled by {@code base}. */
    public static SpeedMode createSpeedMode(int index, int base) {
        // Each index maps to one fast level, with the label's seconds times base as the value;
        // e.g. index 3 with base 10 gives MODE_FAST_LEVEL_4 with 20.0f.
        if (index == 1) return new SpeedMode(SpeedMode.SpeedModeType.MODE_FAST_LEVEL_2, 0.5f * base);
        if (index == 2) return new SpeedMode(SpeedMode.SpeedModeType.MODE_FAST_LEVEL_3, 1.0f * base);
        if (index == 3) return new SpeedMode(SpeedMode.SpeedModeType.MODE_FAST_LEVEL_4, 2.0f * base);
        if (index == 4) return new SpeedMode(SpeedMode.SpeedModeType.MODE_FAST_LEVEL_5, 3.0f * base);
        if (index == 5) return new SpeedMode(SpeedMode.SpeedModeType.MODE_FAST_LEVEL_6, 4.0f * base);
        if (index == 6) return new SpeedMode(SpeedMode.SpeedModeType.MODE_FAST_LEVEL_7, 5.0f * base);
        // Any index outside 1 to 6, including 0, returns null, so callers must handle a missing
        // mode.
        return null;
    }
}
