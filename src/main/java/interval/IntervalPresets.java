package interval;

import app.bluetooth.connect.BluetoothConnectPresenter;

import java.util.ArrayList;
import java.util.List;

import slider.SliderItemData;

/**
 * Presenter of the motion-control duration panel: the shooting durations it offers, each tagged
 * with its length in milliseconds, the first one selected.
 */
public class IntervalPresets extends BluetoothConnectPresenter {

    public List<SliderItemData> presets;

    public List<SliderItemData> getPresets() {
        if (presets == null) {
            String[] titles = {"30s", "1min", "5min", "10min", "15min", "20min", "30min"};
            int[] millis = {30000, 60000, 300000, 600000, 900000, 1200000, 1800000};
            presets = new ArrayList<>();
            for (int i = 0; i < titles.length; i++) {
                SliderItemData item = new SliderItemData(titles[i]);
                item.setTag(millis[i]);
                item.setSelected(i == 0);
                presets.add(item);
            }
        }
        return presets;
    }
}
