/*
 * Declares two argument-less Retrofit POST endpoints, apps and roms, each emitting its decoded
 * JSON body as a LinkedTreeMap.
 */
package api;

import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import com.google.gson.internal.LinkedTreeMap;

import io.reactivex.Observable;

public interface AppListApi {
    @FormUrlEncoded
    @POST("apps")
    Observable<LinkedTreeMap<String, Object>> getApps();

    @FormUrlEncoded
    @POST("roms")
    Observable<LinkedTreeMap<String, Object>> getRoms();


}
