package app.network.api;

import com.pelrono.dratanix.network.beans.JXAVersionBean;
import com.pelrono.dratanix.network.beans.JXFVersionBean;

import app.net.NetClient;

import dk.g0_2;
import dk.z_2;

/**
 * Fetches version data from the primary API. It has no listener and no connectivity check; the
 * caller's observer receives every outcome.
 */
public class VersionApi {

    public static VersionApi instance;

    public static final String TAG = "b";

    /**
     * Lazily creates one shared instance. The method is synchronized so that concurrent first
     * calls share it.
     */
    public static synchronized VersionApi getInstance() {
        if (instance == null) instance = new VersionApi();
        return instance;
    }

    public void fetchAppVersion(g0_2<JXAVersionBean> observer){
        z_2 observable = NetClient.getPrimaryApi().getAppVersion();
        NetClient.subscribe(observable, observer);
    }

    public void fetchFeatureVersion(g0_2<JXFVersionBean> observer){
        z_2 observable = NetClient.getPrimaryApi().getFeatureVersion();
        NetClient.subscribe(observable, observer);
    }

}
