/*
 * Static helpers that read the active network from ConnectivityManager to report its type, whether
 * it is connected, and whether it is mobile or Wi-Fi, plus reading and formatting the Wi-Fi IPv4
 * address. The ConnectivityManager queries return -1 or false, without throwing, when the Context,
 * the service or the active network is null.
 */
package app.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * 网络工具。
 */

public class NetworkUtils {

    /**
     * 获取活动网络信息，没网返回-1.
     */
    public static int getActiveNetworkType(Context context) {
        if (context != null) {
            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo ni = cm.getActiveNetworkInfo();
                if (ni != null && ni.isAvailable()) {
                    // Gives ConnectivityManager's type constant, such as TYPE_WIFI, only for a
                    // network that reports itself available.
                    return ni.getType();
                }
            }
        }
        return -1;
    }

    /**
     * Turns Wi-Fi on if it is off, then formats the current connection's address. Unlike the other
     * helpers, this one checks nothing for null.
     */
    public static String getWifiIpAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ip = wifiInfo.getIpAddress();
        return formatIpAddress(ip);
    }

    /**
     * Reads the lowest byte first, so ip = 0x0100A8C0 gives 192.168.0.1. The 0xff mask drops
     * sign-extended bits, so negative ints still give octets from 0 to 255.
     */
    public static String formatIpAddress(int ip) {
        return ((ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + (ip >>
                24 & 0xff));
    }

    /**
     * 网络是否已经打开。
     */
    public static boolean isNetworkConnected(Context context) {

        if (context != null) {
            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo info = cm.getActiveNetworkInfo();
                // Requires both isConnected and state CONNECTED, so a network that is still
                // connecting counts as false.
                if (info != null && info.isConnected()) {
                    if (info.getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 判断当前连接是否为移动网络，即是否用的流量。
     */
    public static boolean isMobileNetwork(Context context) {

        if (context != null) {
            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo info = cm.getActiveNetworkInfo();
                if (info != null) {
                    // 0代表移动网络TYPE_MOBILE(Cellular数据网络),1代表Wi-Fi网络，还有其他网络
                    // 指当前是否类型为 移动网络
                    if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                        // Returns the network's availability, not whether it is connected; the
                        // Wi-Fi check below works the same way.
                        return info.isAvailable();
                    }
                }
            }
        }
        return false;
    }

    /**
     * 判断当前连接是否为无线网络。
     */
    public static boolean isWifiNetwork(Context context) {

        if (context != null) {
            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo info = cm.getActiveNetworkInfo();
                if (info != null) {
                    // 0代表移动网络TYPE_MOBILE(Cellular数据网络),1代表Wi-Fi网络，还有其他网络
                    // 指当前是否类型为 Wi-Fi网络
                    if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                        return info.isAvailable();
                    }
                }
            }
        }
        return false;
    }

    /**
     * Both aliases delegate to isNetworkConnected, so all three methods give the same answer.
     */
    public static boolean isConnected(Context context) {
        return isNetworkConnected(context);
    }

    public static boolean isNetworkAvailable(Context context) {
        return isNetworkConnected(context);
    }
}
