/*
 * Builds the fixed list of seven timer choices for a slider, from 30 s to 30 min. Each item's tag
 * is its duration in milliseconds, and only the first item is preselected. Each
 * PresetBuilder.addItem call appends the previous item and returns a new one, so the list always
 * trails by one item until the final explicit add.
 */
package timer.presets;

import java.util.ArrayList;
import java.util.List;

import app.slider.SliderItem;
import presenter.BasePresenter;

public class TimerPresets extends BasePresenter {

    public static final String TAG = "b";

    public List<SliderItem> buildPresets() {
        ArrayList<SliderItem> presets = new ArrayList<>();

        SliderItem item = new SliderItem("30s");
        item.tag = 30000;
        item.selected = true;

        SliderItem item2 = PresetBuilder.addItem(presets, item, "1min");
        item2.tag = 60000;

        SliderItem item3 = PresetBuilder.addItem(presets, item2, "5min");
        item3.tag = 300000;

        SliderItem item4 = PresetBuilder.addItem(presets, item3, "10min");
        item4.tag = 600000;

        SliderItem item5 = PresetBuilder.addItem(presets, item4, "15min");
        item5.tag = 900000;

        SliderItem item6 = PresetBuilder.addItem(presets, item5, "20min");
        item6.tag = 1200000;

        SliderItem item7 = PresetBuilder.addItem(presets, item6, "30min");
        item7.tag = 1800000;

        // Without this add the list would hold six items and the 30min choice (1800000 ms) would
        // be missing.
        presets.add(item7);
        return presets;
    }

    /**
     * Delegates entirely to the base presenter's refresh.
     */
    public void resetPresets() {
        refresh();
    }
}
