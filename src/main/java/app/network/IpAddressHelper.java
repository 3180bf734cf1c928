/*
 * Lists the device's IPv4 addresses as JXNetworkIpModel entries, each with interface name, dotted
 * address and a fixed rank taken from the interface name. getLocalIpModels walks every network
 * interface, skipping ones that are down, loopback or not matched by isSupportedInterface.
 * getWlanIpModels filters that list further. A comparator orders models by lowercased name, and
 * prefixToNetmask turns a prefix length into dotted-quad form.
 */
package app.network;

import com.pelrono.dratanix.network.model.JXNetworkIpModel;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;

public class IpAddressHelper {

    public static final String TAG = "b";

    public static List<JXNetworkIpModel> getWlanIpModels() {
        List<JXNetworkIpModel> models = getLocalIpModels();
        List<JXNetworkIpModel> wlanModel = new ArrayList<JXNetworkIpModel>();
        for (JXNetworkIpModel model : models) {
            // Keeps models whose isWlan0 or isWlan2 returns true; an empty source list gives an
            // empty result.
            if (model.isWlan0() || model.isWlan2()) {
                wlanModel.add(model);
            }
        }
        return wlanModel;
    }

    public static List<JXNetworkIpModel> getLocalIpModels() {
        List<JXNetworkIpModel> models = new ArrayList<JXNetworkIpModel>();
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface ni = en.nextElement();

                if (!ni.isUp() || ni.isLoopback()) continue;
                if (!isSupportedInterface(ni)) continue;

                for (Enumeration<InetAddress> ips = ni.getInetAddresses(); ips.hasMoreElements(); ) {
                    InetAddress ip = ips.nextElement();

                    // IPv4 addresses are 4 bytes long, so this skips every IPv6 address as well as
                    // loopback ones.
                    if (ip.isLoopbackAddress() || ip.getAddress().length != 4) {
                        continue;
                    }

                    String ifaceName = ni.getName();
                    String ifaceAddress = ip.getHostAddress();
                    int    interfacePriority = getInterfacePriority(ifaceName);

                    JXNetworkIpModel model = new JXNetworkIpModel(interfacePriority, ifaceName, ifaceAddress);
                    models.add(model);
                }
            }
        } catch (SocketException e) {
            // A SocketException ends the walk, and the models gathered so far are returned.
            e.printStackTrace();
        }

        return models;
    }


    public static class InterfaceNameComparator implements Comparator<JXNetworkIpModel> {
        @Override
        public int compare(JXNetworkIpModel o1, JXNetworkIpModel o2) {
            // Sorts ascending by name after lowercasing both, so "WLAN0" and "wlan0" compare
            // equal.
            return o1.name.toLowerCase().compareTo(o2.name.toLowerCase());
        }
    }

    public static boolean isSupportedInterface(NetworkInterface ni) {
        // Matching is by prefix, so any name starting with one of these, such as wlan5 or eth3,
        // passes.
        return (ni.getName().startsWith("wlan") || ni.getName().startsWith("eth") || ni.getName().startsWith("lo")
            || ni.getName().startsWith("rmnet_data") || ni.getName().startsWith("run")
            || ni.getName().startsWith("p2p") || ni.getName().startsWith("sit")
            || ni.getName().startsWith("ip6thl") || ni.getName().startsWith("dummy")
            || ni.getName().startsWith("ifb") || ni.getName().startsWith("ap"));
    }

    // fixed rank per known interface name; unknown names get 0
    public static int getInterfacePriority(String name) {
        int ret = 0;
        // Only exact names score, so "wlan3" passes isSupportedInterface yet ranks 0 here.
        if (name.equals("lo"))  ret = 9;
        if (name.equals("wlan0"))     ret = 1;
        if (name.equals("wlan1"))   ret = 2;
        if (name.equals("wlan2"))   ret = 3;
        if (name.equals("rmnet_data0")) ret = 4;
        if (name.equals("rmnet_data1")) ret = 5;
        if (name.equals("eth0"))     ret = 6;
        if (name.equals("eth1"))    ret = 7;
        if (name.equals("run0"))    ret = 8;
        if (name.equals("p2p0"))    ret = 10;
        if (name.equals("sit0"))    ret = 11;
        if (name.equals("ip6thl0")) ret = 12;
        if (name.equals("dummy0"))  ret = 13;
        if (name.equals("ifb0"))    ret = 14;
        if (name.equals("ap0"))     ret = 15;

        return ret;
    }

    public static String prefixToNetmask(short shortPrefix) {
        int prefix = (int)shortPrefix;
        // Example: prefix 24 shifts 0xffffffff left by 8 to 0xffffff00, which formats as
        // 255.255.255.0.
        int mask = 0xffffffff << (32 - prefix);
        int value = mask;

        String netmask = String.format("%d.%d.%d.%d", value >> 24 & 0xff,
            value >> 16 & 0xff,
            value >> 8  & 0xff,
            value       & 0xff);

        return netmask;
    }

}
