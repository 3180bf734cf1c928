/*
 * Supplies the shared web-view screen with the terms-of-use content: a localized title, a file URL
 * under the terms asset folder whose file name comes from a string resource, and a raw HTML
 * resource, with isUrlPage returning false.
 */
package com.pelrono.dratanix.activitys.terms;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.activitys.JXBaseWebViewActivity;

public class JXTermsActivity extends JXBaseWebViewActivity{
    public static final String TAG = "JXTermsActivity";

    @Override
    public String getPageTitle() {
        return this.getString(R.string.terms_of_use);
    }

    @Override
    public String getPageUrl() {
        return "file:///android_asset/terms/" + this.getString(R.string.html_terms_name);
    }

    @Override
    public int getHtmlResId() {
        return R.raw.terms_of_user;
    }

    @Override
    public boolean isUrlPage() {
        return false;
    }
}
