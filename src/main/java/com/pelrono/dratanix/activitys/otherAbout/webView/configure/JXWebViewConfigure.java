/*
 * Serializable holder of WebView settings with public fields, each starting at the default
 * assigned below.
 */
package com.pelrono.dratanix.activitys.otherAbout.webView.configure;

import java.io.Serializable;

/**
 * webView配置类
 */

public class JXWebViewConfigure implements Serializable {
    public String url = null;//链接
    public int fontSize = 24;//字体大小
    public boolean showTitle = false;//是否显示标题
    public boolean enableJavaScript = true;//是否启用javascript
    public boolean enableZoom = false;//是否需要放大缩小
}
