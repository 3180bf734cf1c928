/*
 * Judges GPS location access from provider state. It returns true when the enabled providers
 * include GPS or passive, or when the device has no GPS hardware. Otherwise it returns true only
 * if the GPS provider is switched off. So a GPS provider that is on but missing from the enabled
 * list counts as denied.
 */
package app.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import java.util.List;

public class GpsLocationCheck implements PermissionCheck {

    public Context context;

    public GpsLocationCheck(Context context) {
        this.context = context;
    }

    @Override
    public boolean check() throws Throwable {
        LocationManager locationManager = (LocationManager)
                context.getSystemService(Context.LOCATION_SERVICE);
        List<String> list = locationManager.getProviders(true);
        if (list.contains(LocationManager.GPS_PROVIDER) ||
                list.contains(LocationManager.PASSIVE_PROVIDER)) {
            return true;
        }
        PackageManager packageManager = context.getPackageManager();
        if (!packageManager.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS)) {
            // 设备硬件不支持GPS定位
            return true;
        }
        // At this point GPS hardware exists and neither GPS nor passive is listed. Only an enabled
        // GPS provider turns that into false.
        return !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
}
