/*
 * Abstract activity that shows one web page under a toolbar with a title and a back icon.
 * Subclasses choose, through isUrlMode, either a URL from getUrl or a raw HTML resource from
 * getHtmlResId, which is read into a string and loaded with the app's asset folder as base URL.
 * onCreate reapplies the current language, removes the title, sets fullscreen and hides the system
 * bars, inflates activity_webview, then wires everything up in initWebView.
 */
package com.pelrono.dratanix.activitys.aBase;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.aochuan.dratanix.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import app.language.LanguageManager;

public abstract class JXBaseWebViewActivity extends BaseActivity {
    public Toolbar toolbar;
    public TextView titleText;
    public ImageView backIcon;
    public WebView webView;

    public abstract String getPageTitle();
    public abstract boolean isUrlMode();
    public abstract String getUrl();
    public abstract int getHtmlResId();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LanguageManager languageManager = LanguageManager.getInstance();
        // Reapplies the language the manager already holds before any view is inflated.
        languageManager.changeLanguage(this, languageManager.getCurrentLanguage(), false);

        // The no-title request comes before setContentView, as window features require.
        applyStatusBarStyle();
        setFullscreenFlag();
        hideSystemBars();

        setContentView(R.layout.activity_webview);

        try {
            initWebView();
        } catch (IOException e) {
            // A failure reading the HTML resource is rethrown unchecked, so creation fails instead
            // of showing an empty page.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // webView is assigned in initWebView during onCreate and destroyed after
        // super.onDestroy().
        webView.destroy();
    }

    public void initWebView() throws IOException {
        toolbar = findViewById(R.id.layoutToolbar);
        titleText = findViewById(R.id.tvTitle);
        backIcon = findViewById(R.id.ivBack);
        webView = findViewById(R.id.webView);

        titleText.setText(getPageTitle());

        // A plain WebViewClient keeps link navigation inside this WebView.
        webView.setWebViewClient(new WebViewClient());

        if (!isUrlMode()) {
            int htmlResId = getHtmlResId();
            Resources resources = getResources();
            InputStream inputStream = resources.openRawResource(htmlResId);

            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder htmlData = new StringBuilder();
            String line;
            // readLine strips line terminators, so a newline is appended after each line.
            while ((line = reader.readLine()) != null) {
                htmlData.append(line).append('\n');
            }
            String allHTML = htmlData.toString();

            // The asset base URL lets relative paths in the HTML resolve to files under the app's
            // assets.
            webView.loadDataWithBaseURL("file:///android_asset/", allHTML, "text/html", "UTF-8", "");
            inputStream.close();
        } else {
            String url = getUrl();
            webView.loadUrl(url);
        }

        WebSettings webSettings = webView.getSettings();
        // JavaScript is enabled in both modes, after loading has been requested.
        webSettings.setJavaScriptEnabled(true);

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes without the slide animation that the toolbar activity uses.
                finish();
            }
        });
    }
}
