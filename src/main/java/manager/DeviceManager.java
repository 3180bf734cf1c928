package manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.annotation.Nullable;

import app.config4.AppConfigManager;
import app.device2.DeviceConfig;
import app.device3.ProductNames;

import com.aochuan.dratanix.R;

import config.Settings2;

import java.util.ArrayList;

/**
 * The home screen's device pages, one per device kind the brand supports, in display order. With
 * two or more pages the first two are repeated at the end, so the pager can wrap around.
 */
public class DeviceManager {
    public static final int[] KINDS = {256, 512, 1024, 16, 8, 64, 2, 128, 1, 4};
    public static final int[] PREVIEWS = {R.drawable.x2_video, R.drawable.p2_video, R.drawable.v8_video,
            R.drawable.xpro_video, R.drawable.x_video, R.drawable.xe_video, R.drawable.s2_video,
            R.drawable.g1_video, R.drawable.s1_video, R.drawable.xr_video};

    public Context context;
    public final ArrayList<Settings2> items = new ArrayList<>();
    public int currentIndex;
    public boolean busy;
    public boolean selectionLocked;

    public DeviceManager(Context context) {
        this.context = context;
        int supported = DeviceConfig.getSupportedMask();
        for (int i = 0; i < KINDS.length; i++) {
            int kind = KINDS[i];
            if ((supported & kind) == 0) {
                continue;
            }
            Integer preview = DeviceConfig.getDrawableId(kind);
            Integer raw = DeviceConfig.getRawVideoId(kind);
            items.add(new Settings2(kind, ProductNames.getNameByType(kind, ""),
                    raw == null ? DeviceConfig.fallbackRawId : raw, preview == null ? PREVIEWS[i] : preview));
        }
        if (items.size() > 1) {
            for (int i = 0; i < 2; i++) {
                Settings2 first = items.get(i);
                items.add(new Settings2(first.id, first.label, first.size, first.count));
            }
        }
        for (int i = 0; i < items.size(); i++) {
            items.get(i).priority = i;
        }
        Settings2 saved = getItemByDeviceType(AppConfigManager.getInstance().toParam().sortMode);
        currentIndex = saved == null ? 0 : saved.priority;
    }

    public ArrayList<Bitmap> getBitmaps() {
        ArrayList<Bitmap> bitmaps = new ArrayList<>();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        for (Settings2 item : items) {
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), item.count, options);
            if (bitmap != null) {
                bitmaps.add(bitmap);
            }
        }
        return bitmaps;
    }

    /**
     * A page repeated at either end maps to its twin inside: 0 to count - 2, the last to 1.
     */
    @Nullable
    public Settings2 getItemByDeviceType(int kind) {
        int size = items.size();
        for (int i = 0; i < size; i++) {
            if (items.get(i).id == kind) {
                return items.get(size > 1 && i == 0 ? size - 2 : i);
            }
        }
        return null;
    }

    @Nullable
    public Settings2 getItemAt(int index) {
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }

    @Nullable
    public Settings2 getCurrentSettings() {
        return getItemAt(currentIndex);
    }

    public int getItemCount() {
        return items.size();
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int index) {
        currentIndex = index;
    }

    public boolean isBusy() {
        return busy;
    }

    public void setScrollEnabled(boolean scrolling) {
        busy = scrolling;
    }

    public boolean isSelectionLocked() {
        return selectionLocked;
    }

    public void setSelectionLocked(boolean locked) {
        selectionLocked = locked;
    }
}
