package timer.presets;

import java.util.ArrayList;

import app.slider.SliderItem;

/**
 * The returned item is not in the list yet; callers add the last one.
 */
public final class PresetBuilder {

    // Adds the current item to the list and returns a new item with the next text.
    public static SliderItem addItem(ArrayList<SliderItem> items, SliderItem current, String nextText) {
        items.add(current);
        return new SliderItem(nextText);
    }
}
