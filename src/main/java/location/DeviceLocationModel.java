package location;

import android.graphics.Bitmap;

public class DeviceLocationModel {
    public int type;
    public Bitmap bitmap;
    public String label;
}
