/*
 * Supplies the privacy notice page to the shared web-view base: its title, a local asset URL and a
 * raw HTML resource, with isUrlMode returning false.
 */
package com.pelrono.dratanix.activitys.homeAbout.privacyPolicy;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.activitys.aBase.JXBaseWebViewActivity;

/**
 * 隐私政策
 */

public class JXPrivacyPolicyActivity extends JXBaseWebViewActivity {

    public static final String TAG = "JXPrivacyPolicyActivity";

    @Override
    public String getPageTitle() {
        return getString(R.string.privacy_notice);
    }

    @Override
    public boolean isUrlMode() {
        return false;
    }

    @Override
    public String getUrl() {
        // The asset file name comes from a string resource, so each locale can name its own HTML
        // file.
        return "file:///android_asset/privacy/" + getString(R.string.html_privacy_name);
    }

    @Override
    public int getHtmlResId() {
        return R.raw.privacy_policy;
    }

}
