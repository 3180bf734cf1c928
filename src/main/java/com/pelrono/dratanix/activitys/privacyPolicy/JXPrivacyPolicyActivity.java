/*
 * Privacy notice page on the shared web-view activity: it gives the title, reports a non-network
 * page, and supplies both an asset URL and a raw HTML resource.
 */
package com.pelrono.dratanix.activitys.privacyPolicy;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.activitys.JXBaseWebViewActivity;

public class JXPrivacyPolicyActivity extends JXBaseWebViewActivity {
    public static final String TAG = "JXPrivacyPolicyActivity";

    @Override
    public String getPageTitle() {
        return getString(R.string.privacy_notice);
    }

    // 是否加载网络页面
    @Override
    public boolean isUrlPage() {
        return false;
    }

    // 页面地址
    @Override
    public String getPageUrl() {
        // The file name comes from a string resource, so each locale can point at its own asset.
        return "file:///android_asset/privacy/"+getString(R.string.html_privacy_name);
    }

    // 返回 raw 资源 ID
    @Override
    public int getHtmlResId() {
        return R.raw.privacy_policy;
    }

}
