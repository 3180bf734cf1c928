/*
 * Wraps Android's LocationManager and Geocoder in stateless static calls: reverse geocoding of a
 * coordinate, checks on whether the GPS or network provider is on, opening the system location
 * settings, and starting or stopping location requests. The two request methods first check
 * fine-location permission and provider state, then prefer the network provider over GPS. When a
 * cached last-known fix exists, they deliver it straight to the listener and return false, the
 * same value as on failure. Otherwise they register for updates and return true; continuous
 * updates stay registered until removeLocationListener is called with the same listener.
 */
package app.buffer;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * @Desc：地理位置操作工具类
 */
public class LocationUtils {
    /** 日志标签 */
    public static final String TAG = "d";
    
    /**
     * 将经度纬度转地址, 注意！这是同步操作
     * @param context - app运行上下文
     * @param latitude - 纬度
     * @param longitude - 经度
     * @return Address 对象;
     *         为空说明转换失败 (如网络失败)
     */
    public static @Nullable Address reverseGeocode(@NonNull Context context, double latitude, double longitude){
        Address retAddress = null;
        // Results follow the device's default locale, so place names come back in that language.
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        try {
            // A blocking lookup that may use the network, so it should not run on the main thread;
            // maxResults 1 keeps only the best match. Latitude outside -90..90 or longitude
            // outside -180..180 makes getFromLocation throw an exception that is not caught here.
            List<Address> addressList = geocoder.getFromLocation(latitude, longitude, 1);
            if(null != addressList && !addressList.isEmpty()) {
                // Only the first address is returned; the fields read below only feed the debug
                // log, and any of them may be null.
                retAddress = addressList.get(0);
                final String countryCode = retAddress.getCountryCode();         // 国家编码
                final String countryName = retAddress.getCountryName();         // 国家
                final String provinceName = retAddress.getAdminArea();          // 省
                final String cityName = retAddress.getLocality();               // 市
                final String districkName = retAddress.getSubLocality();        // 街
                final String addressLine = retAddress.getAddressLine(0);        // 完整地址
                
                Log.d(TAG, "国家编码: " + countryCode);
                Log.d(TAG, "国家: " + countryName);
                Log.d(TAG, "省份: " + provinceName);
                Log.d(TAG, "城市: " + cityName);
                Log.d(TAG, "街道: " + districkName);
                Log.d(TAG, "完整地址: " + addressLine);
            }
        } catch (IOException e) {
            // An I/O failure, such as no network, leaves retAddress null, which is how callers
            // detect failure.
            e.printStackTrace();
            Log.e(TAG, "Geocoder 查询失败: " + e.getMessage());
        }
        return retAddress;
    }
    
    /**
     * 定位是否已经打开
     * @param context - app运行上下文
     * @return
     */
    public static boolean isLocationEnabled(Context context) {
        // True when at least one of the two providers is on; the request methods then choose
        // between them.
        return isGpsEnabled(context) || isNetworkEnabled(context);
    }
    
    /**
     * GPS定位服务是否打开
     * @param context - app运行上下文
     * @return
     */
    public static boolean isGpsEnabled(Context context) {
        LocationManager service = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A missing service counts as disabled, the same as in isNetworkEnabled.
        if (service == null) {return false;}
        return service.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
    
    /**
     * 网络定位服务是否打开
     * @param context - app运行上下文
     * @return
     */
    public static boolean isNetworkEnabled(Context context) {
        LocationManager service = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (service == null) {return false;}
        return service.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
    
    /**
     * 打开定位设置页
     * @param context - app运行上下文
     */
    public static void openLocationSettings(Context context){
        // The intent carries no FLAG_ACTIVITY_NEW_TASK, so context should be an Activity; starting
        // it from another kind of context throws.
        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }
    
    /**
     * 请求定位, 持续请求
     * @param context - app运行上下文
     * @param listener - 定位位置改变侦听器
     * @return true - 请求中, 请等待响应; false - 已直接回调最近位置或其它原因 (无权限, 定位服务未打开)
     */
    public static boolean requestLocation(@NonNull Context context, @NonNull LocationListener listener){
        // 是否有定位权限?
        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) != 0) {
            // checkSelfPermission returns 0 (PERMISSION_GRANTED) only when permission is granted;
            // only fine location is checked, so coarse-only access also ends here.
            return false;
        }
        
        // 定位服务是否可用?
        if (!isLocationEnabled(context)) {
            // This returns the same false as a delivered cached fix, so false alone does not tell
            // the caller whether the listener was called.
            return false;
        }
        
        // 请求定位
        LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {return false;}
        // Network is used whenever it is on and GPS only when it is off; the check above
        // guarantees that at least one is on.
        String provider = isNetworkEnabled(context) ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
        Log.i(TAG, "位置提供程序: " + provider);
        Location location = locationManager.getLastKnownLocation(provider);
        if(null != location){
            // The cached fix reaches the listener synchronously on the calling thread, before
            // false is returned.
            listener.onLocationChanged(location);
            return false;
        }else {
            // Updates come at most every 5000 ms and only after a move of at least 100 m, on the
            // calling thread's Looper, which that thread must have.
            locationManager.requestLocationUpdates(provider, 5000L, 100.0F, listener);
        }
        
        return true;
    }
    
    /**
     * 请求定位, 请求一次
     * @param context - app运行上下文
     * @param listener - 定位位置改变侦听器
     * @return true - 请求中, 请等待响应; false - 已直接回调最近位置或其它原因 (无权限, 定位服务未打开)
     */
    public static boolean requestSingleLocation(@NonNull Context context, @NonNull LocationListener listener){
        // 是否有定位权限?
        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) != 0) {
            return false;
        }
        
        // 定位服务是否可用?
        if (!isLocationEnabled(context)) {
            return false;
        }
        
        // 请求定位
        LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {return false;}
        String provider = isNetworkEnabled(context) ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
        Log.i(TAG, "位置提供程序: " + provider);
        Location location = locationManager.getLastKnownLocation(provider);
        if(null != location){
            listener.onLocationChanged(location);
            return false;
        }else {
            // The caller's listener is wrapped in an anonymous one, so removeLocationListener with
            // the caller's listener cannot cancel this pending request. The null Looper means the
            // callback runs on the calling thread's Looper.
            locationManager.requestSingleUpdate(provider, new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    // Unregisters the wrapper before forwarding, so the caller's listener is
                    // called at most once through it.
                    locationManager.removeUpdates(this);
                    listener.onLocationChanged(location);
                }
            }, null);
        }
        
        return true;
    }
    
    /**
     * 删除定位侦听器
     * @param context - app运行上下文
     * @param listener - 定位位置改变侦听器
     */
    public static void removeLocationListener(@NonNull Context context, @NonNull LocationListener listener){
        // Removes only registrations made with this exact listener object, such as those from
        // requestLocation.
        LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            locationManager.removeUpdates(listener);
        }
    }
}
