/*
 * Stand-in for the geetest captcha SDK (com.geetest.gtcaptcha4.alicom.AlicomCaptcha4Config), which no
 * registry serves: the builder members the app calls, holding the values.
 */
package com.geetest.gtcaptcha4.alicom;

import java.util.Map;

public class AlicomCaptcha4Config {
    public boolean debug;
    public String language;
    public int timeOut;
    public int backgroundColor;
    public boolean canceledOnTouchOutside;
    public Map<String, Object> params;

    public static class Builder {
        public final AlicomCaptcha4Config config = new AlicomCaptcha4Config();

        public Builder setDebug(boolean debug) {
            config.debug = debug;
            return this;
        }

        public Builder setLanguage(String language) {
            config.language = language;
            return this;
        }

        public Builder setTimeOut(int timeOut) {
            config.timeOut = timeOut;
            return this;
        }

        public Builder setBackgroundColor(int color) {
            config.backgroundColor = color;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceled) {
            config.canceledOnTouchOutside = canceled;
            return this;
        }

        public Builder setParams(Map<String, Object> params) {
            config.params = params;
            return this;
        }

        public AlicomCaptcha4Config build() {
            return config;
        }
    }
}
