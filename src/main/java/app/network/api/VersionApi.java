/*
 * Forwards the Observables from getAppVersionList and getFirmwareVersionList straight to
 * NetClient.subscribe with the caller's Observer. Unlike ServerApi, there is no connectivity check
 * and no code handling.
 */
package app.network.api;

import com.pelrono.dratanix.network.beans.JXAVersionBean;
import com.pelrono.dratanix.network.beans.JXFVersionBean;

import app.net.NetClient;

import io.reactivex.Observable;
import io.reactivex.Observer;

public class VersionApi {

    public static VersionApi instance;

    public static final String TAG = "b";

    /**
     * synchronized keeps concurrent first calls from creating two instances.
     */
    public static synchronized VersionApi getInstance() {
        if (instance == null) instance = new VersionApi();
        return instance;
    }

    public void fetchAppVersion(Observer<JXAVersionBean> observer){
        Observable<JXAVersionBean> observable = NetClient.getPrimaryApi().getAppVersionList();
        NetClient.subscribe(observable, observer);
    }

    public void fetchFeatureVersion(Observer<JXFVersionBean> observer){
        Observable<JXFVersionBean> observable = NetClient.getPrimaryApi().getFirmwareVersionList();
        NetClient.subscribe(observable, observer);
    }

}
