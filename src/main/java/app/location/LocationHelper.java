/*
 * Tracks the device location through Android's LocationManager and reverse-geocodes a fix into a
 * country, region and street record that registered proxies receive, all from one shared instance.
 * Callers attach a Context, which builds the manager, geocoder and system listener once, and then
 * start tracking. Each system update goes to updateLocation, which stores a coordinate-only record
 * and, while no detailed address is held, asks the Geocoder for one address. handleAddresses
 * builds the detailed record, stores it and passes it to the proxies through ThreadUtils.execute.
 * State lives in public mutable fields, with no locking except around singleton creation.
 */
package app.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.common.DeviceCheck;

import permission.PermissionChecker;

import app.buffer.LogUtils;

import app.util.ThreadUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import model.LocationDetail;
import model.LocationInfo;

public class LocationHelper {
    public static final String TAG = "b";
    public static final String PREFIX = "定位管理 - ";
    @Nullable
    public LocationInfo locationInfo;
    @Nullable
    public Location lastLocation;
    @Nullable
    public LocationDetail detailedAddress;
    /**
     * True from just before requestLocationUpdates until stopTracking runs or that request throws
     * SecurityException.
     */
    public boolean requesting;
    public Context context;
    public LocationManager locationManager;
    public Geocoder geocoder;
    public LocationListener locationListener;
    /**
     * Holds distinct proxies compared by identity; resetState replaces it with an empty list.
     */
    public ArrayList<LocationProxy> proxies;

    /**
     * Volatile so that the unsynchronized first check in getInstance sees a helper whose
     * resetState has already run.
     */
    public volatile static LocationHelper INSTANCE = null;

    public interface LocationProxy {
        void onLocationResolved(final LocationDetail info);
    }

    /**
     * Double-checked locking: only the first caller that passes both null checks builds the
     * helper, and later calls return it without taking the lock.
     */
    public static LocationHelper getInstance() {
        if (INSTANCE == null) {
            synchronized (LocationHelper.class) {
                if (INSTANCE == null) {
                    LocationHelper helper = new LocationHelper();
                    // Runs before publication so that proxies is non-null for any thread that
                    // reads INSTANCE.
                    helper.resetState();
                    INSTANCE = helper;
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Calling this later drops every proxy without removing the system location request.
     */
    public final void resetState() {
        requesting = false;
        proxies = new ArrayList<>();
    }

    /**
     * Does nothing until a Context is attached, and does nothing again once the manager exists, so
     * services keep the first Context passed to attachContext.
     */
    public final void initServices() {
        if (context == null) return;
        if (locationManager != null) return;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        geocoder = new Geocoder(context, Locale.getDefault());
        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(@NonNull Location location) {
                updateLocation(location);
            }

            @Override
            public void onProviderDisabled(@NonNull String provider) {
                LogUtils.error(TAG, PREFIX + provider + " - 系统定位开关值变成关闭了");
            }

            @Override
            public void onProviderEnabled(@NonNull String provider) {
                LogUtils.error(TAG, PREFIX + provider + " - 系统定位开关值变成打开了");
            }

            @Override
            public void onFlushComplete(int requestCode) {
            }
        };
    }

    /**
     * Returns true only when the chosen provider is switched on and at least one of fine or coarse
     * location permission is granted. It returns false before attachContext. getProvider always
     * returns network, so only the network branch runs.
     */
    public boolean isLocationAvailable() {
        if (context == null) return false;
        if (locationManager == null) return false;
        //1、判断定位服务的定位开启情况
        String provider = getProvider();
        if (provider.equals(LocationManager.GPS_PROVIDER)) {
            boolean isGPSProviderEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (!isGPSProviderEnabled) {
                LogUtils.error(TAG, PREFIX + "当前使用GPS定位，但定位服务的GPS开关没有开启");
                return false;
            }
        } else if (provider.equals(LocationManager.NETWORK_PROVIDER)) {
            boolean isNetworkProviderEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            if (!isNetworkProviderEnabled) {
                LogUtils.error(TAG, PREFIX + "当前使用网络定位，但定位服务的网络开关没有开启");
                return false;
            }
        } else {
            LogUtils.error(TAG, PREFIX + "当前使用未知定位方式");
            return false;
        }
        //2、判断相关权限是否获取到了(精准或者非精准定位，至少有一个获得授权)
        boolean isFineProviderGranted = PermissionChecker.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED; // 精准定位
        boolean isCoarseProviderGranted = PermissionChecker.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED; // 非精准定位
        LogUtils.error(TAG, PREFIX + "获取定位授权状态 - 精准定位授权:" + isFineProviderGranted + "  粗略定位授权:" + isCoarseProviderGranted);
        return isFineProviderGranted || isCoarseProviderGranted;
    }

    private void notifyProxies(LocationDetail info) {
        for (LocationProxy proxy : proxies) {
            proxy.onLocationResolved(info);
        }
    }

    /**
     * Example: latitude -33.9 and longitude 151.2 give refs "S" and "E"; zero counts as "N" or
     * "E". Altitude ref is "0" at or above zero and "1" below, and both altitude fields stay unset
     * when the fix has no altitude.
     */
    public final void updateLocation(Location location) {
        lastLocation = location;
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        boolean isHaveAltitude = location.hasAltitude();
        double altitude = location.getAltitude();
        long timestamp = location.getTime();
        //设置定位信息
        LocationInfo baseLocationInfo = new LocationInfo();
        baseLocationInfo.latitude = latitude;
        baseLocationInfo.latitudeRef = latitude >= 0 ? "N" : "S";
        baseLocationInfo.longitude = longitude;
        baseLocationInfo.longitudeRef = longitude >= 0 ? "E" : "W";
        baseLocationInfo.timestamp = timestamp;
        if (isHaveAltitude) baseLocationInfo.altitude = altitude;
        if (isHaveAltitude) baseLocationInfo.altitudeRef = altitude >= 0 ? "0" : "1";
        this.locationInfo = baseLocationInfo;
        LogUtils.debug(TAG, PREFIX + "位置信息更新 - 纬度值:" + latitude + "  经度值:" + longitude);
        //获取到当前定位信息之后，就应该去解析这个经纬度，返回国家、省市区等信息
        //判断是否有解析过了
        if (detailedAddress != null) {
            LogUtils.debug(TAG, PREFIX + "已经存在 第一次定位的详细位置信息");
        } else {
            //3、反编码经纬度信息，得到国家、省市区等信息
            LogUtils.debug(TAG, PREFIX + "开始反编码经纬度信息 - 为了解析国家等信息");
            try {
                // From Android 13 the lookup returns at once and the result comes through the
                // listener. Before that the blocking call runs on the thread that delivers the
                // update.
                if (DeviceCheck.isAtLeastTiramisu()) {
                    geocoder.getFromLocation(latitude, longitude, 1, new Geocoder.GeocodeListener() {
                        @Override
                        public void onGeocode(@NonNull List<Address> addresses) {
                            handleAddresses(location, addresses);
                        }
                    });
                } else {
                    List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
                    handleAddresses(location, addresses);
                }
            } catch (IOException ie) {
                LogUtils.error(TAG, PREFIX + "地址反编码失败 - 无法解析国家等信息 - " + ie.getMessage());
            }
        }
    }

    /**
     * A null or empty list leaves detailedAddress null, so the next location update tries
     * geocoding again.
     */
    public final void handleAddresses(Location location, List<Address> addresses) {
        if (addresses == null) {
            LogUtils.error(TAG, PREFIX + "地址反编码失败 - addresses参数是null");
            return;
        }
        if (addresses.isEmpty()) {
            LogUtils.error(TAG, PREFIX + "地址反编码失败 - addresses参数是空的");
            return;
        }
        LogUtils.debug(TAG, PREFIX + "已经解析定位信息完毕");
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        boolean isHaveAltitude = location.hasAltitude();
        double altitude = location.getAltitude();
        long timestamp = location.getTime();
        // Only the first address is read, matching the maxResults of 1 passed by updateLocation.
        Address address = addresses.get(0); //这里的address实际上包含了很多的信息，我们选择一些有用的
        String countryCode = address.getCountryCode(); // 国家编码，如中国 "CN"
        String countryName = address.getCountryName(); // 国家名称
        String adminArea = address.getAdminArea(); // 省|州
        String locality = address.getLocality(); // 城市
        String subLocality = address.getSubLocality(); // 在自治市、县以下的行政区（如北京的“朝阳区”。不同国家的叫法可能不同）,用 subLocality
        String addressLine = address.getAddressLine(0); // 街道和门牌号
        String postalCode = address.getPostalCode(); // 邮编

        LocationDetail info = new LocationDetail();
        info.location = location;
        info.latitude = latitude;
        info.latitudeRef = latitude >= 0 ? "N" : "S";
        info.longitude = longitude;
        info.longitudeRef = longitude >= 0 ? "E" : "W";
        if (isHaveAltitude) info.altitude = altitude;
        if (isHaveAltitude) info.altitudeRef = altitude >= 0 ? "0" : "1";
        info.time = timestamp;
        info.countryCode = countryCode;
        info.countryName = countryName;
        info.adminArea = adminArea;
        info.locality = locality;
        info.subLocality = subLocality;
        info.addressLine = addressLine;
        info.postalCode = postalCode;
        // The record is stored, and later passed to proxies, with the raw values, which may be
        // null or empty.
        this.detailedAddress = info;

        // These placeholders replace null or empty strings for the log line below only.
        countryCode = countryCode == null || countryCode.isEmpty() ? "未知" : countryCode;
        countryName = countryName == null || countryName.isEmpty() ? "未知" : countryName;
        adminArea = adminArea == null || adminArea.isEmpty() ? "未知" : adminArea;
        locality = locality == null || locality.isEmpty() ? "未知" : locality;
        subLocality = subLocality == null || subLocality.isEmpty() ? "未知" : subLocality;
        addressLine = addressLine == null || addressLine.isEmpty() ? "未知" : addressLine;
        postalCode = postalCode == null || postalCode.isEmpty() ? "未知" : postalCode;
        LogUtils.debug(TAG, PREFIX + "定位结果 - 国家:" + countryName + " - 省|州:" + adminArea + " - 城市:" + locality + " - 区|小镇|行政区:" + subLocality + " - 街道和门牌号:" + addressLine + " - 邮编:" + postalCode + " - 国家代码:" + countryCode);

        //5、通知代理们最新的地址
        ThreadUtils.execute(() -> notifyProxies(info));
    }

    @Nullable
    public LocationInfo getLocationInfo() {
        return locationInfo;
    }

    public boolean isRequesting() {
        return requesting;
    }

    /**
     * The availability check also returns early when no Context is attached, because
     * locationManager is then still null.
     */
    public void startTracking() {
        //1、判断定位是否可用：服务上是否开启了定位功能？应用是否得到了定位授权？
        if (!isLocationAvailable()) {
            LogUtils.error(TAG, PREFIX + "开始持续定位失败 - 未授权");
            return;
        }
        if (locationManager == null) return;
        //2、开始持续对位置信息更新，如果已经有在更新，则重新开始
        stopTracking();
        lastLocation = null;
        locationInfo = null;

        String provider = getProvider();
        try {
            // Set before the request so that the SecurityException path can reset it.
            requesting = true;
            // Asks for updates at least 60,000 ms (one minute) apart and after a move of at least
            // 200 metres.
            locationManager.requestLocationUpdates(provider, 60_000, 200, locationListener);
            LogUtils.debug(TAG, PREFIX + "开始持续定位");
        } catch (SecurityException se) {
            LogUtils.error(TAG, PREFIX + "开始持续定位失败 - " + se.getMessage());
            requesting = false;
        }
    }

    /**
     * Clears the coordinate snapshots but keeps detailedAddress and the proxies. It does nothing
     * if no Context was ever attached.
     */
    public void stopTracking() {
        if (locationManager == null) return;
        lastLocation = null;
        locationInfo = null;
        locationManager.removeUpdates(locationListener);
        requesting = false;
        LogUtils.debug(TAG, PREFIX + "结束持续定位");
    }

    /**
     * Duplicates are found by identity and ignored. A null proxy throws at getClass in the log
     * line before it is added.
     */
    public void addProxy(LocationProxy proxy) {
        boolean isAlreadyExist = false;
        for (LocationProxy pxy : proxies) {
            if (pxy == proxy) isAlreadyExist = true;
        }
        if (isAlreadyExist) return;
        LogUtils.debug(TAG, PREFIX + "定位代理 - 添加代理：" + proxy.getClass().getSimpleName());
        proxies.add(proxy);
    }

    /**
     * The scan matches by identity, while ArrayList.remove(Object) drops the first element that is
     * equal to the proxy.
     */
    public void removeProxy(LocationProxy proxy) {
        boolean isAlreadyExist = false;
        for (LocationProxy pxy : proxies) {
            if (pxy == proxy) isAlreadyExist = true;
        }
        if (isAlreadyExist) {
            LogUtils.debug(TAG, PREFIX + "定位代理 - 移除代理：" + proxy.getClass().getSimpleName());
            proxies.remove(proxy);
        }
    }

    /**
     * Each call replaces the context, but services are built only on the first call; later
     * contexts are used only by the permission checks in isLocationAvailable.
     */
    public void attachContext(Context ctx) {
        this.context = ctx;
        initServices();
    }

    /**
     * 可能出现的值有："gps"(GPS) 或者 "network"(网络)
     */
    public final String getProvider() {
        // Always network, so tracking never requests GPS updates.
        return LocationManager.NETWORK_PROVIDER; //网络定位是首选的
    }
}
