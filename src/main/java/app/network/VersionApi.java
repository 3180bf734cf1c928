package app.network;

import com.pelrono.dratanix.network.beans.JXAVersionBean;
import com.pelrono.dratanix.network.beans.JXFVersionBean;

import dk.z_2;

import retrofit2.http.GET;

/**
 * Two parameterless GETs, listing app versions and firmware versions.
 */
public interface VersionApi {
    @GET("apps")
    z_2<JXAVersionBean> getAppVersionList();

    @GET("roms")
    z_2<JXFVersionBean> getFirmwareVersionList();
}
