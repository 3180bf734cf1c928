/*
 * Declares two Retrofit GET endpoints, apps and roms, which return the app and firmware version
 * lists as RxJava Observables.
 */
package app.network;

import com.pelrono.dratanix.network.beans.JXAVersionBean;
import com.pelrono.dratanix.network.beans.JXFVersionBean;

import io.reactivex.Observable;

import retrofit2.http.GET;

public interface VersionApi {
    @GET("apps")
    Observable<JXAVersionBean> getAppVersionList();

    @GET("roms")
    Observable<JXFVersionBean> getFirmwareVersionList();
}
