/*
 * Turns a successful response map into a numeric code plus the map and passes both to an
 * ApiCallback; ExtraRequests, RequestHub and SimpleRequests extend it to reuse notifyResult.
 */
package app.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import account.AccountApi.ApiCallback;

import com.google.gson.internal.LinkedTreeMap;

public class ResponseHandler {

    public void notifyResult(@NonNull Object response, @Nullable ApiCallback callback) {
        Integer code = extractCode(response);
        if (code == null) {
            return;
        }

        if (callback == null) {
            return;
        }

        LinkedTreeMap<String, Object> map = (LinkedTreeMap<String, Object>) response;
        callback.onResult(code, map);
    }

    /**
     * A code that is not a whole number is truncated by intValue, so 3.7 becomes 3.
     */
    public Integer extractCode(Object obj) {
        LinkedTreeMap<String, Object> map = (LinkedTreeMap<String, Object>) obj;

        Number code = (Number) map.get("code");
        if (code != null) {
            return code.intValue();
        }

        // A response without a "code" entry is reported as code 2
        return 2;
    }

}
