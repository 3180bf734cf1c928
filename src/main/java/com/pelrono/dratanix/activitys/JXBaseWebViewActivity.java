/*
 * Serves as an abstract base for pages that show fixed web content. onCreate reapplies the current
 * language, removes the title bar, goes full screen, inflates the shared webview layout and calls
 * initWebView. The subclass's isUrlPage decides whether a remote URL is loaded or an HTML file
 * from raw resources is read and loaded. The back icon closes the page, and the WebView is
 * destroyed with the activity.
 */
package com.pelrono.dratanix.activitys;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import language.LanguageManager;

/**
 * web页面，某些静态内容直接显示就可以了
 */
public abstract class JXBaseWebViewActivity extends BaseActivity {

    public Toolbar toolbar;
    public TextView titleText;
    public ImageView backIcon;
    public WebView webView;

    public void initWebView() throws IOException {
        toolbar = (Toolbar) findViewById(com.aochuan.dratanix.R.id.layoutToolbar);
        titleText = (TextView) findViewById(com.aochuan.dratanix.R.id.tvTitle);
        backIcon = (ImageView) findViewById(com.aochuan.dratanix.R.id.ivBack);
        webView = (WebView) findViewById(com.aochuan.dratanix.R.id.webView);
        // The title comes from the subclass through getPageTitle.
        titleText.setText(this.getPageTitle());
        // 设置WebView客户端
        webView.setWebViewClient(new WebViewClient());


        // isUrlPage picks the source: false reads getHtmlResId from raw resources, true loads
        // getPageUrl.
        if (!this.isUrlPage()) {
            // 从 raw 资源中加载 HTML 文件
            int htmlId = this.getHtmlResId();
            InputStream inputStream = this.getResources().openRawResource(htmlId);
            // 将 InputStream 转换成字符串
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder stringBuilder = new StringBuilder();
            String line;
            // readLine strips line breaks, so each one is added back after its line.
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line).append('\n');
            }
            String data = stringBuilder.toString();
            // The asset base URL lets relative links in the HTML resolve against files under the
            // app's assets folder.
            this.webView.loadDataWithBaseURL("file:///android_asset/", data, "text/html", "UTF-8", "");
            inputStream.close();
        } else {
            String url = this.getPageUrl();

            this.webView.loadUrl(url);
        }
        // 设置WebView支持JavaScript（需要网页中有相应的JavaScript代码）
        webView.getSettings().setJavaScriptEnabled(true);
        // 处理返回按钮点击事件
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public abstract int getHtmlResId();

    public abstract String getPageUrl();

    public abstract String getPageTitle();

    public abstract boolean isUrlPage();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 切换语言
        LanguageManager languageManager = LanguageManager.getInstance();
        // Reapplies the current language to this activity before any view is inflated.
        languageManager.changeLanguage(this, languageManager.getCurrentLanguage(), false);
        // Must precede setContentView, since window features cannot be requested after content is
        // set.
        this.applyStatusBarStyle();
        this.setFullScreen();
        this.hideSystemBars();
        setContentView(com.aochuan.dratanix.R.layout.activity_webview);
        try {
            this.initWebView();
        } catch (IOException e) {
            // A failure reading the HTML resource is rethrown unchecked, so it crashes the
            // activity rather than showing an empty page.
            throw new RuntimeException(e);
        }
    }


    @Override
    public void onDestroy() {
        // super.onDestroy runs first, which also closes any dialogs owned through BaseActivity.
        super.onDestroy();
        // 销毁时释放WebView资源
        this.webView.destroy();
    }
}
