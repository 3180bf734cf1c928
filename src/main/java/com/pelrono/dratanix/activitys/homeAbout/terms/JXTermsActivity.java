/*
 * Supplies the settings a base web-view screen reads to show the terms of use: a raw HTML resource
 * id, a local asset URL whose file name comes from a string resource, false for isUrlMode, and the
 * page title.
 */
package com.pelrono.dratanix.activitys.homeAbout.terms;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.activitys.aBase.JXBaseWebViewActivity;

public class JXTermsActivity extends JXBaseWebViewActivity {


	/*================================  类属方法区  ================================*/
	public static final String TAG = JXTermsActivity.class.getSimpleName();


	/*================================  初始化方法区  ================================*/

	@Override
	public int getHtmlResId() {
		return R.raw.terms_of_user;
	}

	@Override
	public String getUrl() {
		return "file:///android_asset/terms/"+getString(R.string.html_terms_name);
	}

	@Override
	public boolean isUrlMode() {
		return false;
	}

	@Override
	public String getPageTitle() {
		return getResources().getString(R.string.terms_of_use);
	}



}
