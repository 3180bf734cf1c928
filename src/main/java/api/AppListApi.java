package api;

import bv.e_2;
import bv.o_2;

import com.google.gson.internal.LinkedTreeMap;

import qp.z;

/**
 * Both calls take no arguments and return a String-keyed map.
 */
public interface AppListApi {
    @e_2
    @o_2("apps")
    z<LinkedTreeMap<String, Object>> getApps();

    @e_2
    @o_2("roms")
    z<LinkedTreeMap<String, Object>> getRoms();


}
