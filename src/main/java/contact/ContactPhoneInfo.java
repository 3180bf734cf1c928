/*
 * analysisInfo writes the map back to JSON and reads it with Gson, so the map's "phone" entry
 * fills phone and other keys are ignored.
 */
package contact;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

/**
 * The company's contact phone from the app info response ("contact_phone").
 */
public class ContactPhoneInfo {
    public String phone;

    public static ContactPhoneInfo analysisInfo(LinkedTreeMap<String, Object> map) {
        Gson gson = new Gson();
        return gson.fromJson(gson.toJson(map), ContactPhoneInfo.class);
    }
}
