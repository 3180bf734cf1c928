/*
 * Holds static server settings. The apiType code decides whether getBaseUrl returns operationUrl
 * or proUrl, and getApiUrl returns apiUrl directly.
 */
package com.pelrono.dratanix.common;

import java.io.Serializable;

public class SystemConfig implements Serializable {
    public static String operationUrl = "https://dev.example";
    /**
     * Reads the same app.server.url property as apiUrl, so setting it replaces both values.
     */
    public static String proUrl = System.getProperty("app.server.url", "https://prod.example/");
    public static enum ApiType {
        API_DEV("0"),
        API_PRO("1");

        public String code;

        private ApiType(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }

    public static String apiType = ApiType.API_PRO.getCode();
    public static String apiUrl = System.getProperty("app.server.url", "https://api.example/api.php/index/");

    public static String getBaseUrl() {
        if (apiType.equals(ApiType.API_DEV.getCode())) {
            return operationUrl;
        } else if (apiType.equals(ApiType.API_PRO.getCode())) {
            return proUrl;
        } else {
            // Any apiType other than the two enum codes gives an empty base URL.
            return "";
        }
    }

    public static String getApiUrl() {
        return apiUrl;
    }
}
