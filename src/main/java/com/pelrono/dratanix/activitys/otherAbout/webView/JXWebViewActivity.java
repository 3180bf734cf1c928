/*
 * Shows a web page in a WebView placed under a top bar. The caller passes the address and a
 * JXWebViewConfigure through start. onCreate reads those extras in initData before initView builds
 * the views, because every setup step reads configure. The page loads once, on the first onStart.
 * ChromeClient handles file-input requests by opening the camera or a generic picker. The chosen
 * Uri then returns through onActivityResult, or a permission refusal returns through
 * onRequestPermissionsResult, to the stored filePathCallback. The url and navigatingBack fields
 * are shared between WebClient, which updates them on navigation, and onProgressChanged, which
 * uses them to decide whether the progress bar follows the current load.
 */
package com.pelrono.dratanix.activitys.otherAbout.webView;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ClientCertRequest;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.HttpAuthHandler;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SafeBrowsingResponse;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.os.Build;
import java.util.Objects;

import app.buffer.LogUtils;

import androidx.core.content.ContextCompat;

import androidx.core.app.ActivityCompat;

import app.util.ThreadUtils;

import views.ViewHelper;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.activitys.BaseActivity;
import com.pelrono.dratanix.activitys.otherAbout.webView.configure.JXWebViewConfigure;
import com.pelrono.dratanix.components.publicAbout.topBar.JXSimpleTopBar;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 简述：网页活动
 */
public class JXWebViewActivity extends BaseActivity
{

    /**
     * Log tag passed to every LogUtils call in this class and its inner clients.
     */
    public static final String TAG = JXWebViewActivity.class.getSimpleName();

    private ConstraintLayout rootLayout;
    private JXSimpleTopBar topBar;
    private WebView webView;
    private ProgressBar progressBar;
    private ImageButton closeButton;

    /**
     * Never null after initData, because a missing extra is replaced by a default instance; the
     * top bar, WebView and progress bar setup all read it.
     */
    private JXWebViewConfigure configure;

    /**
     * Starts as the address passed in the Intent. shouldOverrideUrlLoading then replaces it with
     * each http-prefixed link the page follows. onProgressChanged shows progress only while the
     * WebView's current URL equals this value.
     */
    private String url;
    /**
     * Stops onStart from reloading the page. onStart runs again whenever the activity returns to
     * the foreground, for example after the camera or picker closes, and a reload would throw away
     * the page the user was on.
     */
    private boolean urlLoaded;

    /**
     * Holds "file:" plus the capture file's absolute path. Each capture method sets one of
     * photoPath and videoPath and clears the other, so onActivityResult can tell which capture
     * just ran.
     */
    private String photoPath;// 用于获取图片路径
    private String videoPath;// 用于获取视频路径
    /**
     * Set in onShowFileChooser. onActivityResult and onRequestPermissionsResult answer it with a
     * Uri array or null, then set it back to null.
     */
    private ValueCallback<Uri[]> filePathCallback;// 处理上传文件的回调

    /**
     * Activity request code shared by the generic picker, photo capture and video capture, so all
     * three results arrive in the same onActivityResult branch.
     */
    private static final int REQUEST_FILE = 1;// 请求文件
    /**
     * Permission request code for a pending photo capture; onRequestPermissionsResult uses it to
     * start the right capture once the camera permission is granted.
     */
    private static final int REQUEST_IMAGE = 2;// 请求拍照
    private static final int REQUEST_VIDEO = 3;// 请求拍摄

    /**
     * Set to true by goBackOrFinish and cleared by shouldOverrideUrlLoading when the next http
     * link is followed. While it is true, onProgressChanged leaves the bar untouched.
     */
    private boolean navigatingBack = false;

    /**
     * Non-null only while a fullscreen view from CustomViewChromeClient is attached to the window
     * decor. It is always set and cleared together with customViewCallback.
     */
    private View customView;// 全屏视图（用于视频）
    private WebChromeClient.CustomViewCallback customViewCallback;

    //region Intent
    public static void start(Context context, String mUrl, JXWebViewConfigure configure)
    {
        // The extra keys "url" and "configure" must match the ones initData reads. A null
        // configure is accepted here, because initData substitutes a default.
        Intent intent = new Intent(context, JXWebViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("url", mUrl);
        bundle.putSerializable("configure", configure);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
    //endregion

    //region Override
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The content view must be set before initView, since initView looks up R.id.webView_root
        // in it.
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initData();
        initView();
    }

    @Nullable
    public Integer getRootViewId()
    {
        return R.id.webView_root;
    }

    public int getLayoutId()
    {
        return R.layout.activity_web_view;
    }

    public void initData()
    {
        Intent intent = getIntent();
        // May be null if the caller left out the extra; it is stored as-is and later passed to
        // loadUrl in onStart.
        String mUrl = intent.getStringExtra("url");
        JXWebViewConfigure configure = (JXWebViewConfigure) intent.getSerializableExtra("configure");
        this.url = mUrl;
        // A missing or wrongly typed extra falls back to defaults, so later reads of configure
        // fields never hit a null configure.
        if (configure == null)
        {
            configure = new JXWebViewConfigure();
        }
        this.configure = configure;
        this.urlLoaded = false;
    }

    public void initView()
    {
        // All views added below are constrained to this root's id, so it has to be found first.
        rootLayout = findViewById(R.id.webView_root);

        // The top bar is built first because the WebView and the progress bar both constrain to
        // its id. The progress bar is added last so it is drawn above the WebView, which it
        // overlaps.
        this.setupTopBar();

        this.setupWebView();

        this.addProgressBar();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        if (!urlLoaded)
        {
            LogUtils.info(TAG, "网页 - mWebView.loadUrl");
            // The flag is set before loadUrl, so a later onStart skips the load even if this one
            // is still in progress.
            urlLoaded = true;
            webView.loadUrl(url);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Picked files, photos and videos all come back under REQUEST_FILE. A picker returns its
        // URI in data. A capture written to EXTRA_OUTPUT may return no data, so the stored
        // photoPath or videoPath, already prefixed "file:", is used instead.
        if (requestCode == REQUEST_FILE && resultCode == RESULT_OK)
        {
            // Stays null if nothing usable came back; a null array passed to the callback tells
            // the page that no file was chosen. Example: photo capture finishes with RESULT_OK and
            // null data, so photoPath "file:/…/JPEG_<stamp>_<n>.jpg" is parsed into a one-element
            // array.
            Uri[] results = null;
            if (data != null && data.getData() != null)
            {
                String dataString = data.getDataString();
                if (dataString != null)
                {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            } else if (photoPath != null)
            {
                results = new Uri[]{Uri.parse(photoPath)};
            } else if (videoPath != null)
            {
                results = new Uri[]{Uri.parse(videoPath)};
            }
            // Answers the page once and drops the reference, so the next file input starts with a
            // fresh callback.
            filePathCallback.onReceiveValue(results);
            filePathCallback = null;
        } else
        {
            // A cancelled capture or picker lands here; answering null lets the page's file input
            // be used again.
            if (filePathCallback != null)
            {
                filePathCallback.onReceiveValue(null);
                filePathCallback = null;
            }
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if (webView != null)
        {
            // The null check covers the case where onDestroy has already cleared the field.
            // pauseTimers pauses JavaScript timers for every WebView in the process, and onResume
            // resumes them.
            webView.onPause();
            webView.pauseTimers();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (webView != null)
        {
            webView.onResume();
            webView.resumeTimers();
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (webView != null)
        {
            // destroy releases the WebView's native resources, and nulling the field makes the
            // lifecycle methods and the delayed progress check skip it afterwards.
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the two codes that onShowFileChooser passes to requestPermissions are handled here,
        // and only CAMERA is ever requested.
        if (requestCode == REQUEST_IMAGE || requestCode == REQUEST_VIDEO)
        {
            // Index 0 is the CAMERA result, since the request carried just that one permission. On
            // a grant, the callback stays pending until the capture returns through
            // onActivityResult.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                if (requestCode == REQUEST_VIDEO)
                {
                    openVideoCapture();
                } else if (requestCode == REQUEST_IMAGE)
                {
                    openImageCapture();
                }
            } else
            {
                // 用户拒绝了权限
                if (!shouldShowRequestPermissionRationale(Manifest.permission.CAMERA))
                {
                    showPermissionDialog();// 用户选择了"不再询问"
                } else
                {
                    Toast.makeText(this, getString(R.string.permission_need_camera_web_toast), Toast.LENGTH_SHORT).show();// 只是拒绝，但可以再次询问
                }
                // No capture will start after a refusal, so the pending file input is answered
                // with null here.
                if (filePathCallback != null)
                {
                    filePathCallback.onReceiveValue(null);
                    filePathCallback = null;
                }
            }
        }
    }
    //endregion

    //region Func
    private void setupTopBar()
    {
        // The bar is pinned to the root's top, left and right edges. Its pixel height comes from a
        // dimension resource, because the LayoutParams are created with height 0.
        int topID = rootLayout.getId();

        topBar = new JXSimpleTopBar(this);
        topBar.backgroundColor = Color.WHITE;
        int barHeight = (int) getResources().getDimension(R.dimen.camera_topNav_height);

        ConstraintLayout.LayoutParams barLP = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        barLP.height = barHeight;
        barLP.leftToLeft = topID;
        barLP.rightToRight = topID;
        barLP.topToTop = topID;

        rootLayout.addView(topBar, barLP);

        View backButton = topBar.backButton;
        // Back first steps through the WebView's history and leaves the activity only when there
        // is none.
        backButton.setOnClickListener(v -> goBackOrFinish());

        // When configure.url is set, that string is shown as the bar's title text, at
        // configure.fontSize.
        if (configure.url != null)
        {
            TextView title = topBar.titleView;
            title.setTextSize(configure.fontSize);
            title.setText(configure.url);
        }
        // configure.showTitle decides whether a close button is added. It starts INVISIBLE and
        // becomes VISIBLE only in onPageFinished, when there is history to go back through.
        if (configure.showTitle)
        {
            ImageButton closeButton = new ImageButton(this);
            ViewHelper.prepare(closeButton);
            closeButton.setBackgroundColor(Color.TRANSPARENT);
            closeButton.setImageResource(R.drawable.close_icon);
            topBar.addView(closeButton);
            closeButton.setVisibility(View.INVISIBLE);
            // Close ends the activity straight away, skipping any web history.
            closeButton.setOnClickListener(v -> finishActivity());
            this.closeButton = closeButton;

            int barID = topBar.getId();
            int backButtonID = backButton.getId();
            ConstraintLayout.LayoutParams buttonLP = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            buttonLP.leftToRight = backButtonID;
            // The 13 is multiplied by density to get pixels; for example, a density of 3 gives a
            // 39 px gap to the right of the back button.
            buttonLP.leftMargin = (int) (13 * density);
            buttonLP.topToTop = barID;
            buttonLP.bottomToBottom = barID;
            closeButton.setLayoutParams(buttonLP);
        }
    }

    private void setupWebView()
    {

        int topID = rootLayout.getId();
        int barID = topBar.getId();

        // The WebView is created in code and added to the root at the end of this method.
        WebView webView = new WebView(this);
        ViewHelper.prepare(webView);
        // JavaScript is switched on whatever configure says; configure.enableJavaScript is read
        // only by addProgressBar.
        webView.getSettings().setJavaScriptEnabled(true);// 开启 JavaScript
        webView.setWebViewClient(new WebClient());
        // CustomViewChromeClient adds fullscreen handling on top of everything ChromeClient does,
        // so file choosing and progress work with either choice.
        if (configure.enableZoom)
        {
            webView.setWebChromeClient(new CustomViewChromeClient());
        } else
        {
            webView.setWebChromeClient(new ChromeClient());
        }
        this.webView = webView;

        // A height of 0 combined with top-to-bar-bottom and bottom-to-root-bottom constraints
        // makes the WebView fill the space under the top bar.
        ConstraintLayout.LayoutParams webViewLP = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        webViewLP.leftToLeft = topID;
        webViewLP.rightToRight = topID;
        webViewLP.topToBottom = barID;
        webViewLP.bottomToBottom = topID;
        webView.setLayoutParams(webViewLP);

        rootLayout.addView(webView);
    }

    private void addProgressBar()
    {
        // When this returns early, progressBar stays null, and every later use of it checks for
        // null first.
        if (!configure.enableJavaScript)
        {
            return;
        }

        int topID = rootLayout.getId();
        int barID = topBar.getId();

        ProgressBar progressBar;

        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        ViewHelper.prepare(progressBar);
        progressBar.setProgressTintList(ColorStateList.valueOf(getColor(R.color.appThemeYellow)));// 进度条颜色
        progressBar.setProgressBackgroundTintList(ColorStateList.valueOf(Color.TRANSPARENT));// 进度条背景
        progressBar.setProgress(0);
        // setMin exists only from API 26; on older versions the bar's default range of 0 to 100
        // already applies.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            progressBar.setMin(0);
            progressBar.setMax(100);
        }
        this.progressBar = progressBar;

        ConstraintLayout.LayoutParams progressBarLP = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        // A 2 dp line, for example 6 px at a density of 3. It is constrained to the bar's bottom,
        // so it lies over the top edge of the WebView.
        int height = (int) (2 * density);
        progressBarLP.height = height;
        progressBarLP.leftToLeft = topID;
        progressBarLP.rightToRight = topID;
        progressBarLP.topToBottom = barID;
        progressBar.setLayoutParams(progressBarLP);

        rootLayout.addView(progressBar);
    }

    private void goBackOrFinish()
    {
        // navigatingBack is set before goBack so that progress events for the restored page do not
        // drive the bar.
        if (webView.canGoBack())
        {
            navigatingBack = true;
            webView.goBack();
        } else
        {
            finish();
        }
    }

    private void finishActivity()
    {
        finish();
    }

    /**
     * Most overrides only log and defer to WebChromeClient's default behaviour. File choosing and
     * progress display are where this client actually changes what happens.
     */
    private class ChromeClient extends WebChromeClient
    {
        @Override// 处理文件选择
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, FileChooserParams fileChooserParams)
        {
            LogUtils.debug(TAG, "网页 - 用于处理 WebView 中的文件选择请求");
            // The callback is stored before any branch, so the capture and picker results, or a
            // permission refusal, can answer it later. Every path returns true, which tells
            // WebView the request has been taken.
            filePathCallback = callback;

            String[] acceptTypes = fileChooserParams.getAcceptTypes();
            if (acceptTypes == null)
            {
                return true;
            }
            LogUtils.debug(TAG, "网页 - 可选择文件类型列表大小：" + acceptTypes.length);
            if (acceptTypes.length > 0)
            {
                String item1 = acceptTypes[0];
                LogUtils.debug(TAG, "网页 - 可选择文件类型列表第一个元素：" + item1);
                if (item1.equals("video/*") || item1.equals("image/*"))
                {
                    if (ContextCompat.checkSelfPermission(JXWebViewActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
                    { // 检查相机权限
                        // The request code records which capture to start once permission is
                        // granted. The method returns with the callback still pending.
                        ActivityCompat.requestPermissions(JXWebViewActivity.this, new String[]{Manifest.permission.CAMERA}, item1.equals("video/*") ? REQUEST_VIDEO : REQUEST_IMAGE);
                        return true;
                    }
                    if (item1.equals("image/*"))
                    {
                        openImageCapture();
                        return true;
                    }
                    if (item1.equals("video/*"))
                    {
                        openVideoCapture();
                        return true;
                    }
                }
            }
            // Reached for an empty accept list or any other first type; the picker accepts every
            // MIME type.
            JXWebViewActivity.this.openFileChooser();
            return true;
        }

        @Override// 获取一个自定义的加载进度视图
        @Nullable
        public View getVideoLoadingProgressView()
        {
            LogUtils.debug(TAG, "网页 - 系统会调用此方法获取一个自定义的加载进度视图");
            return super.getVideoLoadingProgressView();
        }

        @Override// 当网页进度改变时调用
        public void onProgressChanged(WebView view, int newProgress)
        {
            super.onProgressChanged(view, newProgress);
            // A page with no URL yet is ignored entirely, which also keeps the comparison below
            // from running on null.
            String url = view.getUrl();
            if (url == null)
            {
                return;
            }
            LogUtils.debug(TAG, "网页 - 当前页面加载进度：" + newProgress + " 链接：" + url);
            // The bar follows only the load whose URL matches the tracked address, and never while
            // a back navigation is in progress.
            if (progressBar != null && Objects.equals(JXWebViewActivity.this.url, url) && !navigatingBack)
            {// 相同地址才更新
                if (newProgress < 100)
                {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress, true);
                } else
                {
                    progressBar.setProgress(newProgress, true);
                    // The bar is hidden only if the WebView still exists and still reports 100
                    // after the delay. If a new load started within that time, the bar stays
                    // visible.
                    ThreadUtils.postDelayed(400L, () ->
                    {
                        if (webView == null || webView.getProgress() < 100)
                        {
                            return;
                        }
                        // The progress is reset to 0 without animation, so the next load animates
                        // up from an empty bar.
                        this.activity().progressBar.setProgress(0, false);
                        this.activity().progressBar.setVisibility(View.GONE);
                    });
                }
            }
        }

        @Override// 显示原生的 Javascript alert() 对话框
        public boolean onJsAlert(WebView view, String url, String message, JsResult result)
        {
            LogUtils.debug(TAG, "网页 - 网页要显示 JavaScript alert() 对话框");
            return super.onJsAlert(view, url, message, result);
        }

        @Override// 页面即将关闭时调用
        public boolean onJsBeforeUnload(WebView view, String message, String url, JsResult result)
        {
            LogUtils.debug(TAG, "网页 - 网页尝试关闭或导航离开当前页面");
            return super.onJsBeforeUnload(view, message, url, result);
        }

        @Override// 显示 confirm 对话框
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result)
        {
            LogUtils.debug(TAG, "网页 - 网页要显示 JavaScript confirm（） 对话框");
            return super.onJsConfirm(view, url, message, result);
        }

        @Override// 显示 prompt 对话框
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result)
        {
            LogUtils.debug(TAG, "网页 - 网页要显示 JavaScript prompt（） 对话框");
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        @Override
        public void onPermissionRequest(PermissionRequest request)
        {
            // WebChromeClient's default implementation denies the request, so pages do not get
            // camera or microphone access through this path.
            super.onPermissionRequest(request);
            LogUtils.debug(TAG, "网页 - 处理 WebView 中的各种权限请求");
        }

        @Override
        public void onPermissionRequestCanceled(PermissionRequest request)
        {
            super.onPermissionRequestCanceled(request);
            LogUtils.debug(TAG, "网页 - 权限请求被取消回调");
        }

        @Override
        public void onReceivedIcon(WebView webView, Bitmap icon)
        {
            super.onReceivedIcon(webView, icon);
            LogUtils.debug(TAG, "网页 - WebView 获取到网网站图标");
        }

        @Override
        public void onReceivedTitle(WebView view, String title)
        {
            super.onReceivedTitle(view, title);
            LogUtils.debug(TAG, "网页 - 网页的标题发生变化");
        }

        @Override
        public void getVisitedHistory(ValueCallback<String[]> callback)
        {
            LogUtils.debug(TAG, "网页 - 获取 WebView 的访问历史记录");
            super.getVisitedHistory(callback);
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg)
        {
            LogUtils.debug(TAG, "网页 - 在新窗口（或新标签页）中打开链接时触发");
            // The default returns false, so the WebView opens no new window.
            return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
        }

        @Override// 显示地理位置权限对话框
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback)
        {
            super.onGeolocationPermissionsShowPrompt(origin, callback);
            LogUtils.debug(TAG, "网页 - JavaScript 尝试获取用户地理位置，显示地理位置权限对话框");
        }

        @Override// 隐藏地理位置权限对话框
        public void onGeolocationPermissionsHidePrompt()
        {
            super.onGeolocationPermissionsHidePrompt();
            LogUtils.debug(TAG, "网页 - 隐藏地理位置权限对话框");
        }

        @Override// web页面中的 JavaScript 调用 window.close() 方法关闭其父级 WebView 应用时
        public void onCloseWindow(WebView window)
        {
            super.onCloseWindow(window);
            LogUtils.debug(TAG, "网页 - 当网页中的 JavaScript 调用 window.close() 方法");
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage)
        {
            String message = consoleMessage.message();
            int line = consoleMessage.lineNumber();
            LogUtils.debug(TAG, "网页 - 控制台消息行号：" + line + " 日志：" + message);
            return super.onConsoleMessage(consoleMessage);
        }

        @Override// HTML5 <video> 元素，如果视频没有设置封面图，系统会调用此方法获取一个默认的封面图
        @Nullable
        public Bitmap getDefaultVideoPoster()
        {
            LogUtils.debug(TAG, "网页 - HTML5 <video> 元素，如果视频没有设置封面图，系统会调用此方法获取一个默认的封面图");
            return super.getDefaultVideoPoster();
        }

        /**
         * Gives lambdas in this class an explicit handle on the outer activity for reaching its
         * fields.
         */
        private JXWebViewActivity activity()
        {
            return JXWebViewActivity.this;
        }
    }

    /**
     * Used only when configure.enableZoom is set. It shows HTML5 fullscreen content, such as
     * video, over the whole window.
     */
    private class CustomViewChromeClient extends ChromeClient
    {
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback)
        {
            super.onShowCustomView(view, callback);
            LogUtils.debug(TAG, "网页 - 当前页面已进入全屏模式");
            // If a fullscreen view is already showing, a second request closes the current one and
            // does not show the new view.
            if (customView != null)
            {
                onHideCustomView();
                return;
            }
            customView = view;
            customViewCallback = callback;
            // The view is added to the window decor, not to rootLayout, so it covers the top bar
            // as well as the page.
            FrameLayout decor = (FrameLayout) getWindow().getDecorView();
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            decor.addView(view, lp);
            // The WebView is hidden while fullscreen is active; onHideCustomView makes it visible
            // again.
            webView.setVisibility(View.GONE);
        }

        @Override
        public void onHideCustomView()
        {
            super.onHideCustomView();
            LogUtils.debug(TAG, "网页 - 当前页面已退出全屏模式");
            // This guard makes a hide without a matching show do nothing. onShowCustomView's
            // replacement branch also relies on it.
            if (customView == null)
            {
                return;
            }
            FrameLayout decor = (FrameLayout) getWindow().getDecorView();
            decor.removeView(customView);
            // The callback is told only after the view has been removed, and then both fields are
            // cleared so a later show can proceed.
            customViewCallback.onCustomViewHidden();
            customViewCallback = null;
            customView = null;
            webView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Most overrides only log and keep WebViewClient's default behaviour. The changes are link
     * filtering, keeping url up to date, close-button visibility and resetting progress on errors.
     */
    private class WebClient extends WebViewClient
    {
        @Nullable
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request)
        {
            LogUtils.debug(TAG, "网页 - 在此拦截 WebView 发出的资源请求并返回自定义响应");
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
        {
            String url = request.getUrl().toString();
            String method = request.getMethod();
            LogUtils.debug(TAG, "网页 - 拦截 WebView 中的 URL 加载请求: " + url + " 请求方法：" + method);
            // "https" also starts with "http", so the first test admits both. Anything else, for
            // example a tel: link, returns true and nothing loads.
            if (url.startsWith("http") || url.startsWith("https"))
            {
                if (navigatingBack)
                {
                    navigatingBack = false;
                }
                // This callback does not run for loadUrl calls, so the initial address set in
                // initData stays as it is until the page follows a link.
                JXWebViewActivity.this.url = url;
                // The superclass returns false, so the WebView loads the link itself.
                return super.shouldOverrideUrlLoading(view, request);
            }
            // 非 http(s) 链接不加载
            return true;
        }

        @Override
        public void onLoadResource(WebView view, String url)
        {
            super.onLoadResource(view, url);
            LogUtils.debug(TAG, "网页 - 将加载给定 url 指定的资源");
        }

        @Override
        public void onReceivedLoginRequest(WebView view, String realm, @Nullable String account, String args)
        {
            super.onReceivedLoginRequest(view, realm, account, args);
            LogUtils.debug(TAG, "网页 - 请求自动填充登录信息");
        }

        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail)
        {
            LogUtils.debug(TAG, "网页 - 渲染进程意外终止");
            return super.onRenderProcessGone(view, detail);
        }

        @Override
        public void onSafeBrowsingHit(WebView view, WebResourceRequest request, int threatType, SafeBrowsingResponse callback)
        {
            super.onSafeBrowsingHit(view, request, threatType, callback);
            LogUtils.debug(TAG, "网页 - 检测到用户访问了 Google Safe Browsing 认定的危险网站");
        }

        @Override
        public void onScaleChanged(WebView view, float oldScale, float newScale)
        {
            super.onScaleChanged(view, oldScale, newScale);
            LogUtils.debug(TAG, "网页 - WebView 比例已更改");
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload)
        {
            super.doUpdateVisitedHistory(view, url, isReload);
            LogUtils.debug(TAG, "网页 - WebView 更新其访问历史记录");
        }

        @Override
        public void onFormResubmission(WebView view, Message dontResend, Message resend)
        {
            super.onFormResubmission(view, dontResend, resend);
            LogUtils.debug(TAG, "网页 - 尝试重新提交表单数据");
        }

        @Override
        public void onPageCommitVisible(WebView view, String url)
        {
            super.onPageCommitVisible(view, url);
            LogUtils.debug(TAG, "网页 - 将不再绘制上一页导航留下的 WebView 内容");
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);
            LogUtils.debug(TAG, "网页 - 页面已完成加载: " + url);
            // For example, the first page to finish has no history, so the button becomes GONE;
            // after the page follows a link, it becomes VISIBLE.
            if (closeButton != null)
            {
                closeButton.setVisibility(webView.canGoBack() ? View.VISIBLE : View.GONE);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            super.onPageStarted(view, url, favicon);
            LogUtils.debug(TAG, "网页 - 页面已开始加载：" + url);
        }

        @Override
        public void onReceivedClientCertRequest(WebView view, ClientCertRequest request)
        {
            super.onReceivedClientCertRequest(view, request);
            String host = request.getHost();
            int port = request.getPort();
            LogUtils.debug(TAG, "网页 - 需要客户端证书进行身份验证，主机名: " + host + " 端口号：" + port);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
        {
            // This runs for any failed request, including subresources such as images. It resets
            // the bar to 0 but does not hide it.
            super.onReceivedError(view, request, error);
            Uri uri = request.getUrl();
            boolean isRedirect = request.isRedirect();
            String method = request.getMethod();
            int code = error.getErrorCode();
            String description = error.getDescription().toString();
            LogUtils.debug(TAG, "网页 - 资源加载错误，请求连接：" + uri.toString() + " 是否重定向：" + isRedirect + " 请求方法：" + method + "错误码：" + code + " 错误描述：" + description);
            ThreadUtils.runOnUiThread(() ->
            {
                if (this.activity().progressBar != null)
                {
                    this.activity().progressBar.setProgress(0);
                }
            });
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm)
        {
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
            LogUtils.debug(TAG, "网页 - 收到 HTTP 身份验证请求");
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse)
        {
            // As with onReceivedError, any HTTP error status on any resource resets the bar's
            // progress.
            super.onReceivedHttpError(view, request, errorResponse);
            Uri uri = request.getUrl();
            boolean isRedirect = request.isRedirect();
            String method = request.getMethod();
            int code = errorResponse.getStatusCode();
            String reasonPhrase = errorResponse.getReasonPhrase();
            LogUtils.debug(TAG, "网页 - 资源加载 Http 错误，请求连接：" + uri.toString() + " 是否重定向：" + isRedirect + " 请求方法：" + method + "错误码：" + code + " 错误原因：" + reasonPhrase);
            ThreadUtils.runOnUiThread(() ->
            {
                if (this.activity().progressBar != null)
                {
                    this.activity().progressBar.setProgress(0);
                }
            });
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
        {
            // WebViewClient's default cancels the load, so pages with certificate errors do not
            // display.
            super.onReceivedSslError(view, handler, error);
            LogUtils.debug(TAG, "网页 - 遇到 SSL/TLS 错误: " + error);
        }

        @Override
        public void onUnhandledKeyEvent(WebView view, KeyEvent event)
        {
            super.onUnhandledKeyEvent(view, event);
            LogUtils.debug(TAG, "网页 - 没有处理某个按键事件处理");
        }

        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event)
        {
            LogUtils.debug(TAG, "网页 - 接收到按键事件处理");
            return super.shouldOverrideKeyEvent(view, event);
        }

        private JXWebViewActivity activity()
        {
            return JXWebViewActivity.this;
        }
    }

    private void setListener()
    {
    }

    /**
     * The prefix is "JPEG_" plus a second-resolution timestamp plus "_", and createTempFile
     * appends unique digits and ".jpg". If getExternalFilesDir returns null, createTempFile uses
     * the default temporary directory instead.
     */
    private File createImageFile() throws IOException
    {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(null);
        return File.createTempFile(imageFileName, ".jpg", storageDir);
    }

    /**
     * Same naming as createImageFile, with an "MP4_" prefix and an ".mp4" suffix.
     */
    private File createVideoFile() throws IOException
    {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "MP4_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(null);
        return File.createTempFile(imageFileName, ".mp4", storageDir);
    }

    /**
     * Used for every file-input request that is not an exact image or video wildcard. The chosen
     * Uri comes back in the Intent's data under REQUEST_FILE.
     */
    private void openFileChooser()
    {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        startActivityForResult(intent, REQUEST_FILE);
    }

    /**
     * The path is stored with a "file:" prefix, and videoPath is cleared, so onActivityResult
     * reads the photo when the camera returns no data. If the file cannot be created, no capture
     * starts.
     */
    private void openImageCapture()
    {
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File photoFile = null;
        try
        {
            photoFile = createImageFile();
            captureIntent.putExtra("PhotoPath", photoPath);
        } catch (IOException e)
        {
            e.printStackTrace();
        }

        if (photoFile != null)
        {
            photoPath = "file:" + photoFile.getAbsolutePath();
            videoPath = null;
            // The authority must match a FileProvider declared for this app whose paths cover the
            // external files directory; otherwise getUriForFile throws IllegalArgumentException.
            Uri photoURI = FileProvider.getUriForFile(this, "com.aochuan.dratanix.album.provider", photoFile);
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
        } else
        {
            captureIntent = null;
        }

        if (captureIntent == null)
        {
            return;
        }
        startActivityForResult(captureIntent, REQUEST_FILE);
    }

    /**
     * Mirrors openImageCapture, but sets videoPath and clears photoPath, so the result resolves to
     * the video file.
     */
    private void openVideoCapture()
    {
        Intent captureIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        File photoFile = null;
        try
        {
            photoFile = createVideoFile();
            captureIntent.putExtra("VideoPath", videoPath);
        } catch (IOException e)
        {
            e.printStackTrace();
        }

        if (photoFile != null)
        {
            videoPath = "file:" + photoFile.getAbsolutePath();
            photoPath = null;
            Uri photoURI = FileProvider.getUriForFile(this, "com.aochuan.dratanix.album.provider", photoFile);
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
        } else
        {
            captureIntent = null;
        }

        if (captureIntent == null)
        {
            return;
        }
        startActivityForResult(captureIntent, REQUEST_FILE);
    }

    /**
     * Shown only after a camera refusal when no rationale may be shown; its positive button opens
     * this app's settings page.
     */
    private void showPermissionDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.permission_need_title))
                .setMessage(getString(R.string.permission_need_camera_web))
                .setPositiveButton(getString(R.string.to_set), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        openAppSettings();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), null);
        AlertDialog dialog = builder.create();
        dialog.show();

        // 修改按钮颜色
        Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setTextColor(Color.RED);

        Button negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        negativeButton.setTextColor(Color.BLACK);
    }

    private void openAppSettings()
    {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Builds a "package:<this app's package>" Uri, which makes the details screen open for
        // this app.
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }
    //endregion

}
