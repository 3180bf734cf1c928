/*
 * Judges network location access from provider state. It returns true when the network provider is
 * among the enabled providers, or when the device lacks network location hardware. Otherwise it
 * returns false only if the network provider reports itself enabled while still absent from the
 * enabled list.
 */
package app.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import java.util.List;

public class NetworkLocationCheck implements PermissionCheck {

    public Context context;

    public NetworkLocationCheck(Context context) {
        this.context = context;
    }

    @Override
    public boolean check() throws Throwable {
        LocationManager locationManager = (LocationManager)
                context.getSystemService(Context.LOCATION_SERVICE);
        List<String> list = locationManager.getProviders(true);
        if (list.contains(LocationManager.NETWORK_PROVIDER)) {
            return true;
        } else {
            PackageManager packageManager = context.getPackageManager();
            if (!packageManager.hasSystemFeature(
                    PackageManager.FEATURE_LOCATION_NETWORK)) {
                // 设备硬件不支持网络定位
                return true;
            }
            // A disabled provider explains its absence from the list, so that case passes and only
            // an enabled one fails.
            return !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }
    }
}
