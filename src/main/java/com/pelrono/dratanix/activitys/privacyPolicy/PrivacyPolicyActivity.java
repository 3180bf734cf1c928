/*
 * Supplies the base web-view screen with the privacy notice's title, a raw resource id and an
 * asset URL whose file name comes from a localized string resource.
 */
package com.pelrono.dratanix.activitys.privacyPolicy;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.activitys.JXBaseWebViewActivity;

public class PrivacyPolicyActivity extends JXBaseWebViewActivity {
	public static final String LOG_TAG = PrivacyPolicyActivity.class.getSimpleName();

	@Override
	public String getPageTitle() {
        return getString(R.string.privacy_notice);
	}

	@Override
	public int getRawResId() {
		return R.raw.privacy_policy;
	}

	@Override
	public String getPageUrl() {
		return "file:///android_asset/privacy/"+getString(R.string.html_privacy_name);
	}

	@Override
	public boolean shouldLoadUrl() {
		return false;
	}
}
