/*
 * Runs the start screen: a looping pager of device-mode images with an intro video laid over it,
 * plus the Bluetooth flow that goes from permission request through scanning, a search or pairing
 * dialog and connection, to the camera or motion-control screen. onCreate builds the views,
 * settings, Bluetooth and intro model in that order. onStart registers this activity with
 * PermissionManager, BlueToothManager and AppSettings; onStop and onDestroy remove the AppSettings
 * and Bluetooth listeners. The Bluetooth callbacks choose what to show from the searchDialog and
 * pairingDialog fields: a non-null searchDialog means scan results are filtered into its list, and
 * otherwise a pairing dialog may open by itself. Once a device is ready, navigateByDevice compares
 * its device type with the selected mode page to pick the next screen.
 */
package com.pelrono.dratanix.activitys.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.JXApplication;
import com.pelrono.dratanix.activitys.BaseActivity;
import com.pelrono.dratanix.activitys.camerapage.camera.CameraActivity;
import com.pelrono.dratanix.activitys.motioncontrol.main.JXMCMainActivity;
import com.pelrono.dratanix.activitys.privacyPolicy.PrivacyPolicyActivity;
import com.pelrono.dratanix.activitys.terms.TermsActivity;
import com.pelrono.dratanix.components.bluetooth.search.JXBlueToothSearchView;
import com.pelrono.dratanix.components.camera.homeIntroduction.JXFullVideoPlayView;
import com.pelrono.dratanix.components.other.JXImageButton;
import com.pelrono.dratanix.components.other.JXViewPager;
import com.pelrono.dratanix.managers.appConfigure.JXAppConfigureParam;
import com.pelrono.dratanix.managers.blueTooth.mode.JXDeviceModel;
import com.pelrono.dratanix.managers.tracking.ncnnAbout.ncnnFaceAbout.utils.JXNcnnFaceHelper;
import com.pelrono.dratanix.network.beans.JXAVersionBean;

import java.util.ArrayList;
import java.util.HashMap;

import activitystack.ActivityStackManager;
import adapter.IntroPagerAdapter;
import appconfig.AppConstants;
import appconfig.AppEdition;
import basedialog.BaseDialog;
import bluetooth.BlueToothManager;
import bluetoothprompt.BluetoothPrompt;
import config.AppConfigureManager;
import dialogs.ActionDialog;
import dialogs.TipStyle;
import dialogs.UpdateDialog;
import intro.HomeIntroModel;
import introitem.HomeIntroItem;
import language.AppContext;
import languageinfo.UserState;
import app.gl.Logger;
import app.net.NetworkUtils;
import notification.NotificationCenter;
import pairing.PairingDialog;
import permission.PermissionManager;
import permissiongroup.PermissionGroup;
import permissiongroup.PermissionItem;
import permissiongroup.PermissionResult;
import search.BlueToothSearchDialog;
import settings.AppSettings;
import toast.ToastUtils;
import utils.AppUpdateHelper;
import utils.AppUtil;
import utils.SystemUiUtils;
import utils.ViewIdHelper;

/**
 * 首页
 */
public class HomeActivity extends BaseActivity implements AppSettings.Listener, UpdateDialog.Listener, View.OnClickListener,
        JXBlueToothSearchView.SearchListener, BlueToothManager.DeviceListener, BlueToothManager.StateListener,
        PairingDialog.PairingListener, PermissionManager.PermissionListener, NotificationCenter.OnNotificationListener {

    /**
     * log标志
     */
    public final String TAG = "HomeActivity";

    /**
     * 日志前缀
     */
    public final String LOG_PREFIX = "首页Activity - ";

    /**
     * 模式选择ViewPager页面顶部装饰性图标
     */
    public ImageView deviceLogo;

    /**
     * 模式选择ViewPager页面底部版本号按钮
     */
    public Button debugVersionButton;

    /**
     * 模式选择ViewPager页面版本号
     */
    public TextView versionText;

    /**
     * 模式选择页左侧按钮
     */
    public JXImageButton leftButton;

    /**
     * 模式选择ViewPager页面模式名称
     */
    public TextView modeText;

    /**
     * 模式选择页右侧按钮
     */
    public JXImageButton rightButton;

    /**
     * 模式选择ViewPager页面右上角关闭icon
     */
    public ImageView closeButton;

    /**
     * 服务条款与隐私政策的菜单入口
     */
    public ImageView termsPrivacyView;

    /**
     * 模式选择ViewPager页面底部"开始使用"按钮
     */
    public Button startUseButton;

    /**
     * 视频预览容器控件最外层的ConstraintLayout
     */
    public ConstraintLayout viewPagerLayout;

    /**
     * 模式选择页ViewPager
     */
    public JXViewPager viewPager;

    /**
     * 首页的显示模型
     */
    public HomeIntroModel introModel;

    /**
     * 升级提示对话框
     */
    public UpdateDialog connectingDialog;

    /**
     * 蓝牙搜索对话框
     */
    public BlueToothSearchDialog searchDialog;

    /**
     * 全屏播放视频控件
     */
    public JXFullVideoPlayView fullVideoPlayView;

    /**
     * 语言选择项
     */
    public TextView languageText;

    /**
     * 配对对话框
     */
    public PairingDialog pairingDialog;

    /**
     * 启动首页Activity
     * @param context 上下文
     */
    public static void launch(Context context) {
        // Builds an explicit intent with no extras, so the screen always starts from the state
        // that onCreate sets up.
        Intent intent = new Intent(context, HomeActivity.class);
        context.startActivity(intent);
    }

    /**
     * Main-looper handler created in initData. It is used only to post the delayed scan in
     * onPermissionRequestResult, so it must exist before any permission result arrives.
     */
    public Handler handler;

    /**
     * 初始化资源
     * @param savedInstanceState Activity回收再生前保存的数据
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.info(TAG, "首页Activity -  ===== onCreate =====");
        // The notification name added below is the same string that onNotification checks, so
        // language-change notices reach that handler.
        initListPanel(this);
        ArrayList<String> list = new ArrayList<>();
        list.add("Key_AllActivity_Language_InitiateChange");
        updateList(list);

        // 设置无ActionBar
        setNoActionBar();

        // 添加布局
        setContentView(R.layout.activity_home);

        // 控件初始化
        initViews();

        // 初始化设置、蓝牙与人脸模型文件
        initPermissionsAndFace();

        // Runs after initViews and initPermissionsAndFace because it needs viewPager, modeText and
        // the buttons to exist. It creates handler and introModel, which onResume and the
        // Bluetooth callbacks read.
        initData();
    }

    /**
     * Activity销毁时的数据处理
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.info(TAG, "首页Activity -  ===== onDestroy =====");
        // The Bluetooth listeners added in onStart are removed only here, at destruction and not
        // in onStop. Scan and connection callbacks can therefore still arrive while the activity
        // is stopped, and each of them first checks isMainActivity.
        releaseListPanel();
        // 移除设备操作事件侦听
        BlueToothManager.getInstance().removeDeviceListener(this);

        // 移除蓝牙状态事件侦听
        BlueToothManager.getInstance().removeStateListener(this);
    }

    /**
     * 界面显示处理
     */
    @Override
    public void onResume() {
        super.onResume();

        Logger.info(TAG, "首页Activity -  ===== onResume =====");

        // The auto-pair flag is cleared on every resume, so onDevicesScanned may again open one
        // automatic pairing dialog each time this screen returns to the foreground.
        if (introModel != null) {
            introModel.setAutoPairShown(false);
        }

        // 可视状态播放视频
        if(fullVideoPlayView != null) {
            // Restarts the intro video that onPause paused; the null check covers a resume that
            // comes before initViews.
            fullVideoPlayView.resume();
        }

        // A request is made when none has been made yet, or when one was made but the manager
        // reports that it must be asked again; in every other case nothing is requested.
        PermissionManager manager = PermissionManager.getInstance();
        if (manager.hasRequested()) {
            if (manager.needsRequestAgain()) {
                manager.request();
            }
        } else {
            manager.request();
        }
    }

    /**
     * 界面不可见处理
     */
    @Override
    public void onPause() {
        super.onPause();
        Logger.info(TAG, "首页Activity -  ===== onPause =====");
        // Pauses the intro video whenever the screen leaves the foreground, so it does not play
        // behind another activity.
        if (fullVideoPlayView != null) {
            fullVideoPlayView.pause();
        }
    }

    /**
     * 界面显示处理
     */
    @Override
    public void onStart() {
        super.onStart();
        Logger.info(TAG, "首页Activity -  ===== onStart =====");
        // Attaching on every start, in addition to initPairingManager, binds the permission
        // manager to this activity again whenever it becomes visible.
        PermissionManager.getInstance().attach(this);
        BlueToothManager manager = BlueToothManager.getInstance();
        // 设备操作事件侦听
        manager.addDeviceListener(this);
        // 蓝牙状态事件侦听
        manager.addStateListener(this);

        SystemUiUtils.apply(this);
        // Added here and removed in onStop, so onTypeChanged and the status-bar callbacks reach
        // this screen only while it is started.
        AppSettings.getInstance().addListener(this);
    }

    /**
     * 界面停止时的数据处理
     */
    @Override
    public void onStop() {
        super.onStop();
        Logger.info(TAG, "首页Activity -  ===== onStop =====");
        AppSettings.getInstance().removeListener(this);
    }

    /**
     * 左/右滑回调
     */
    public final void setupPageChangeListener() {

        // The pager loops: when it comes to rest on either end page, it jumps without animation to
        // an inner page, and the title, current index and video are updated only on rest.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

                // Read before any jump, so page is the position where the user stopped; state 0 is
                // the ViewPager idle state.
                int page = viewPager.getCurrentItem();
                // 滑动停止
                if (state == 0) {
                    // An index the model has no entry for ends handling here, leaving the title,
                    // stored index and video unchanged.
                    HomeIntroItem item = introModel.getItem(page);
                    if (item == null) {
                        return;
                    }

                    int count = introModel.getCount();
                    int targetPage = page;
                    // 如果是最后一页
                    if (page == count - 1) {
                        // Wrap-around example: with count 5 (pages 0–4), stopping on page 4 jumps
                        // to page 1, and stopping on page 0 jumps to page 3 (count − 2), so
                        // swiping past either end continues the loop.
                        viewPager.setCurrentItem(1, false);
                        targetPage = 1;
                    } else if (page == 0) {
                        // 如果是第一页
                        targetPage = count - 2;
                        viewPager.setCurrentItem(targetPage, false);
                    }

                    // The stored index is the page after the jump, while the title and the video
                    // come from item, the entry at the page where the user stopped.
                    introModel.setCurrentIndex(targetPage);
                    modeText.setText(item.title);
                    // Clearing scrolling lets the start-use button respond again, because
                    // implClick ignores that button while scrolling is true.
                    introModel.setScrolling(false);

                    showIntroVideo(item);
                } else {
                    // 滑动中隐藏视频
                    introModel.setScrolling(true);
                    // Any non-idle state (dragging or settling) hides and stops the video so it
                    // never plays over moving pages, and scrolling=true blocks the start-use
                    // button until the pager rests.
                    if (fullVideoPlayView.getVisibility() != View.INVISIBLE) {
                        fullVideoPlayView.setVisibility(View.INVISIBLE);
                    }
                    if (fullVideoPlayView.isPlaying()) {
                        fullVideoPlayView.stop();
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }
        });
    }

    /**
     * 按钮点击事件
     * @param v View
     */
    @Override
    public void onClick(View v) {
        // 获得当前页面的位置
        int viewPagerCurIndex = viewPager.getCurrentItem();
        // The click handler receives the pager's current position so the arrow buttons can step
        // relative to it.
        implClick(v.getId(), viewPagerCurIndex);
    }

    /**
     * 处理点击事件
     */
    private void implClick(int viewId, int index) {
        switch (viewId) {
            // 关闭
            case R.id.ivClose: {
                // The close button is shown only in the standard edition (see
                // updateLanguageBasedUi), so only that edition can finish the home screen this
                // way.
                finish();
                break;
            }
            // 左边
            case R.id.ivLeft: {
                // Debounce: a tap inside the button's minimum interval is dropped before the time
                // is recorded, so a rapid burst of taps moves at most one page per interval.
                if (!leftButton.isClickIntervalPassed()) {
                    return;
                }
                leftButton.recordClickTime();
                // No move is made from page 0; otherwise the pager animates one page back and the
                // page-change listener updates the title and video when it rests.
                if (index > 0) {
                    viewPager.setCurrentItem(--index);
                }
                break;
            }
            // 开始使用按钮
            case R.id.start_use_btn: {
                // A tap while the pager is moving is ignored, so the search never starts for a
                // mode page that is still changing.
                if (introModel != null ) {
                    // 页面滑动中则不处理
                    if(introModel.isScrolling()) {
                        return;
                    }
                }

                PermissionManager manager = PermissionManager.getInstance();
                // Without every permission, the shared loadingView is set up as a cancellable
                // dialog and permissions are requested, and the search follows later through the
                // permission callbacks. With all permissions granted, the search dialog opens and
                // a fresh scan starts at once.
                if (!manager.isAllGranted()) {
                    loadingView.setShowDialog(true);
                    loadingView.reset();
                    loadingView.setCancelable(true);
                    loadingView.setLifeType(1);

                    // 申请权限，必须要有蓝牙与定位权限，不然无法实现扫描与连接功能。
                    manager.request();
                } else {
                    // 显示搜索弹框
                    showSearchDialog();

                    // 开始搜索
                    refreshDeviceSearch(true);
                }
                break;
            }
            // 右边
            case R.id.ivRight: {
                if (!rightButton.isClickIntervalPassed()) {
                    return;
                }
                rightButton.recordClickTime();
                // Steps forward one page when the index is below getCount(); when the pager rests
                // on the last page, the page-change listener wraps it back.
                if (index < introModel.getCount()) {
                    viewPager.setCurrentItem(++index);
                }

                break;
            }
            // 选择语言
            case R.id.tvLanguage: {

                AppContext app = AppContext.getInstance();
                // Switches the language through AppContext, choosing one of two fixed language
                // entries according to whether the current language is the primary one.
                app.switchLanguage(this, app.getLanguage(app.getCurrentLanguage().isPrimary() ? 9 : 3), true);

                break;
            }
            // 服务条款与隐私政策菜单入口点击
            case R.id.home_terms_privacy: {

                // 展开列表
                showTermsMenu(termsPrivacyView);
                break;
            }
            default:
                break;
        }
    }

    //-- 初始化 --//

    /**
     * 控件初始化
     */
    public void initViews() {
        deviceLogo = (ImageView) findViewById(R.id.ivDeviceLogo);
        debugVersionButton = (Button) findViewById(R.id.btnDebugVersion);
        versionText = (TextView) findViewById(R.id.tvAppVersion);

        leftButton = (JXImageButton) findViewById(R.id.ivLeft);
        leftButton.setOnClickListener(this);

        modeText = (TextView) findViewById(R.id.tvMode);

        rightButton = (JXImageButton) findViewById(R.id.ivRight);
        rightButton.setOnClickListener(this);

        closeButton = (ImageView) findViewById(R.id.ivClose);
        // Hidden by default; only showCloseButton, called for the standard edition, makes it
        // visible.
        closeButton.setVisibility(View.INVISIBLE);
        closeButton.setOnClickListener(this);

        termsPrivacyView = (ImageView) findViewById(R.id.home_terms_privacy);
        termsPrivacyView.setOnClickListener(this);

        startUseButton = (Button) findViewById(R.id.start_use_btn);
        startUseButton.setOnClickListener(this);

        viewPagerLayout = (ConstraintLayout) findViewById(R.id.layoutViewPager);

        viewPager = (JXViewPager) findViewById(R.id.home_introduction_selection);
        // Keeps up to four pages on each side of the current one alive, so paging does not rebuild
        // the mode image views.
        viewPager.setOffscreenPageLimit(4);

        // 视频控件与ViewPager四边对齐
        int viewPagerId = viewPager.getId();
        // The video view is created in code and tied to all four edges of the pager with
        // MATCH_CONSTRAINT, so it covers exactly the pager's area; it stays invisible until
        // showIntroVideo runs.
        fullVideoPlayView = new JXFullVideoPlayView(this);
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        params.leftToLeft = viewPagerId;
        params.topToTop = viewPagerId;
        params.rightToRight = viewPagerId;
        params.bottomToBottom = viewPagerId;
        viewPagerLayout.addView(fullVideoPlayView, params);
        fullVideoPlayView.setVisibility(View.INVISIBLE);

        // Must run after every view above has been found, because each edition branch changes
        // these views.
        updateLanguageBasedUi();
    }

    /**
     * 初始化设置、蓝牙与人脸模型文件
     */
    public final void initPermissionsAndFace() {
        AppSettings settings = AppSettings.getInstance();
        // start is skipped when settings are already running, so creating the activity again does
        // not start them a second time.
        settings.init(this, 3);
        if (!settings.isStarted()) {
            settings.start();
        }

        initBluetooth();

        JXNcnnFaceHelper.CopyNcnnKcfFaceFileToSD(this);
    }

    /**
     * 初始化蓝牙
     */
    public final void initBluetooth() {
        BlueToothManager manager = BlueToothManager.getInstance();
        // Initialised with the application instance rather than this activity.
        manager.init(JXApplication.getInstance());
        // On a device without BLE support, only a toast is shown; the rest of setup, including the
        // face file copy, still runs.
        if (!manager.isBleSupported()) {
            Logger.info(TAG, "首页Activity - 设备应该不支持蓝牙功能，不做操作");
            ToastUtils.showMessage(this, getResources().getString(R.string.ble_unsupport));
        }
    }

    /**
     * 数据初始化
     */
    public void initData() {
        // Bound to the main looper so that the delayed scan posted from the permission callback
        // runs on the UI thread.
        handler = new Handler(Looper.getMainLooper());

        // The model must exist before initIntroPages, which reads its bitmaps, start index and
        // items.
        introModel = new HomeIntroModel(this);

        // 初始化首页选择的模式
        initIntroPages();

        // 版本号
        setVersionInfo();

        // 初始化权限管理
        initPairingManager();
    }

    /**
     * 获取版本
     */
    public final void setVersionInfo() {
        // The debug label joins a fixed prefix with the build info, but the button is hidden right
        // after. Only versionText is visible; for example, version name 1.2.3 shows as "v1.2.3".
        String firmwareInfo = "80" + " - " + AppUtil.getBuildInfo(this);
        debugVersionButton.setText(firmwareInfo);

        debugVersionButton.setVisibility(View.INVISIBLE);

        String appInfo = "v" + AppUtil.getVersionName(this);
        versionText.setText(appInfo);
    }

    /**
     * 初始化首页选择的模式
     */
    public void initIntroPages() {
        ArrayList<Bitmap> bitmaps = introModel.getBitmaps();

        // 给各选择模式设置图片
        ArrayList<ImageView> views = new ArrayList<>();
        // One ImageView per bitmap, in the model's order, so a pager position equals an index into
        // introModel's items.
        for (int i = 0; i < bitmaps.size(); i++) {
            Bitmap bitmap = bitmaps.get(i);
            ImageView imageView = new ImageView(this);
            imageView.setImageBitmap(bitmap);
            views.add(imageView);
        }

        // 只有一张图片时 关闭左右按钮
        if (bitmaps.size() <= 1) {
            // 去掉左右滑动
            viewPager.setScrollble(false);
            // 隐藏图标
            leftButton.setVisibility(View.INVISIBLE);
            // With zero or one bitmap there is nothing to page to, so swiping is disabled and both
            // arrows are hidden.
            rightButton.setVisibility(View.INVISIBLE);
        }

        // 设置适配器
        viewPager.setAdapter(new IntroPagerAdapter(views));
        // The listener is attached after the adapter is set; the start position is set next, and
        // it is not wrapped because the pager is not yet resting there.
        setupPageChangeListener();
        // 设置开始位置
        int centerIndex = introModel.getStartIndex();
        viewPager.setCurrentItem(centerIndex);

        // A missing start item leaves the title empty and plays no video.
        HomeIntroItem item = introModel.getItem(centerIndex);
        if (item != null) {
            modeText.setText(item.title);
            // 播放对应的视频
            showIntroVideo(item);
        }
    }

    //-- 对外接口 --//

    /**
     * 刷新搜索列表
     */
    @Override
    public void onSearchRefresh() {
        // Without a selected mode item nothing happens, because the search list is filtered by
        // that item's device type.
        HomeIntroItem item = introModel.getCurrentItem();
        if (item == null) {
            return;
        }

        Logger.info(TAG, "首页Activity - 刷新蓝牙搜索列表, 当前筛选的设备名称：" + item.title);
        refreshDeviceSearch(true);

        // The dialog's device list is cleared after the new scan starts, so it fills again from
        // the next onDevicesScanned call.
        if (searchDialog != null) {
            searchDialog.getSearchView().clearDevices();
        }
    }

    /**
     * 关闭搜索框
     */
    @Override
    public void onSearchClose() {
        // 关闭搜索框
        dismissSearchDialog();

        // 停止搜索
        BlueToothManager.getInstance().stopScan();
    }

    /**
     * 返回到首页
     */
    @Override
    public void onBackToHome() {
        // 关闭搜索框
        dismissSearchDialog();

        // 关闭配对框
        dismissPairingDialog();

        // 关闭加载框
        dismissLoadingDialog();
    }

    /**
     * The search dialog opens only in the standard edition and only when no device is connected,
     * but a scan restarts in every case.
     */
    @Override
    public void onPermissionsGranted() {
        // 未连接设备时显示搜索弹框
        if (AppEdition.isStandard() && !BlueToothManager.getInstance().isConnected()) {
            showSearchDialog();
        }
        refreshDeviceSearch(true);
    }

    /**
     * 页面权限申请结果回调
     */
    @Override
    public void onPermissionRequestResult() {
        // Once every permission is granted, a scan starts 1300 ms (1.3 s) later through
        // dismissSearchDialogStatic, which starts a scan and leaves the dialogs alone.
        if (PermissionManager.getInstance().isAllGranted()) {
            // 延迟开始扫描
            handler.postDelayed(() -> dismissSearchDialogStatic(), 1300L);
        }
    }

    //-- 权限管理 --//
    /**
     * 初始化权限管理
     */
    public final void initPairingManager() {
        // Builds a permission group holding only the Bluetooth item and stores it in loadingView.
        // getPermissionGroup returns it to PermissionManager, and implClick also uses it as the
        // loading dialog.
        PermissionManager manager = PermissionManager.getInstance();
        manager.attach(this);

        PermissionItem item = PermissionGroup.bluetoothItem();

        ArrayList<PermissionItem> list = new ArrayList<>();
        list.add(item);

        loadingView = manager.createGroup(list);

        loadingView.refreshTexts(this);

        loadingView.setShowDialog(true);
        // A request is made at once during onCreate; onResume then sees hasRequested and asks
        // again only when needsRequestAgain says so.
        loadingView.setLifeType(0);
        // 申请权限
        manager.request();
    }

    @Override
    @NonNull
    public PermissionGroup getPermissionGroup() {
        // Declared NonNull, so initPairingManager must have set loadingView before the manager
        // asks for the group.
        return loadingView;
    }

    /**
     * 蓝牙扫描回调。搜索框显示时按当前模式筛选设备，否则自动弹出配对框
     * @param devices 搜索到的设备列表
     */
    @Override
    public void onDevicesScanned(ArrayList<JXDeviceModel> devices) {
        // Scan results are ignored unless this is the main activity, so dialogs never open over
        // another screen.
        if (!isMainActivity()) {
            return;
        }

        BlueToothManager manager = BlueToothManager.getInstance();

        // Computed over the full, unfiltered list: any connected device sets isConnected and any
        // connecting device sets isConnecting, even when later filtering hides that device.
        boolean isConnecting = false;
        boolean isConnected = false;
        for (JXDeviceModel model : devices) {
            if (model.connectState == JXDeviceModel.JXDeviceConnectType.DeviceConnected) {
                isConnected = true;
                continue;
            }
            if (model.connectState == JXDeviceModel.JXDeviceConnectType.DeviceConnecting) {
                isConnecting = true;
            }
        }

        // With no search dialog open, the scan may offer an automatic pairing dialog; each early
        // return below also skips the auto-connect step at the end.
        if (searchDialog == null) {
            // 配对框已经存在不再做后续处理
            if (pairingDialog != null) {
                return;
            }
            if (devices.size() == 0) {
                return;
            }
            if (isConnecting || isConnected) {
                return;
            }

            // 找到第一个可自动配对的设备
            JXDeviceModel pairModel = null;
            // Picks the first device in scan order that can auto-pair and has not had its
            // auto-pair prompt dismissed.
            for (JXDeviceModel model : devices) {
                if (model.canAutoPair() && !model.autoPairDismissed) {
                    pairModel = model;
                    break;
                }
            }
            // At most once per resume: autoPairShown is set before the dialog opens and cleared
            // only in onResume. Example: devices A (cannot auto-pair) and B (can, not dismissed),
            // none connected, gives B a pairing dialog and moves the pager to B's mode page.
            if (pairModel != null && !introModel.isAutoPairShown()) {
                introModel.setAutoPairShown(true);
                showPairingDialog(pairModel);
                selectIntroByDevice(pairModel);
            }
        } else {
            // With a search dialog open, the list is narrowed to devices whose type matches the
            // selected mode page.
            JXBlueToothSearchView searchView = searchDialog.getSearchView();
            HomeIntroItem item = introModel.getCurrentItem();
            // 只显示当前模式的设备
            if (item != null) {
                int deviceType = item.deviceType;
                ArrayList<JXDeviceModel> showList = new ArrayList<JXDeviceModel>();
                for (JXDeviceModel model : devices) {
                    if (model.deviceType == deviceType) {
                        showList.add(model);
                    }
                }
                // For type 128, the mode that navigateByDevice sends to motion control, the go
                // button is enabled only when a listed device is already connected.
                if (deviceType == 128) {
                    boolean showEnterControl = false;
                    for (JXDeviceModel model : showList) {
                        if (model.isConnected()) {
                            showEnterControl = true;
                            break;
                        }
                    }
                    searchView.setGoButtonEnabled(showEnterControl);
                }
                // When no mode item is selected, this assignment is skipped and the dialog
                // receives the full list.
                devices = showList;
            }
            // 刷新界面接收到的周边设备
            searchView.updateDevices(devices);
        }


        // Reached when a search dialog is open or the no-dialog branch did not return.
        // Auto-connect runs only when no device is connecting or connected, no pairing dialog
        // exists (including one just opened above), and the saved configuration allows it.
        boolean isAutoConnect = (isConnecting || isConnected);
        // 自动连接
        if ((!isAutoConnect) && (pairingDialog == null) && AppConfigureManager.getInstance().getParam().isAutoConnect()) {
            manager.autoConnect();
        }
    }


    @Override
    public void onEnterDirectly() {
        // 根据选择的设备类型，跳转到对应页面
        navigateByDevice();
    }

    @Override
    public void onPermissionNeverAsk(PermissionResult result) {

    }

    /**
     * 配对失败回调
     */
    @Override
    public void onDevicePairingFailed(JXDeviceModel device) {
        Logger.info(TAG, "首页Activity - 配对失败回调");
        // After a failed pairing, the loading dialog closes and the scan restarts before the
        // failure tip is shown.
        if (!isMainActivity()) {
            return;
        }
        // 关闭loading框
        dismissLoadingDialog();

        // 重新开始扫描
        BlueToothManager.getInstance().startScan();

        // 显示蓝牙配对失败的提示
        int type = AppSettings.getInstance().getType();
        showTipWithColors(getResources().getString(R.string.pairing_failed_caption), type, TipStyle.PAIRING_FAILED, 1);

    }

    /**
     * 升级提示框点击升级：跳转到应用市场
     */
    @Override
    public void onUpdateConfirm() {
        // The dialog is cancelled and cleared first, so showUpdateDialog creates a fresh one next
        // time.
        if (connectingDialog != null) {
            connectingDialog.cancel();
            connectingDialog = null;
        }
        // 跳转到APP应用市场
        if (AppUpdateHelper.isTencentMarketInstalled(this)) {
            // Stores are tried in a fixed order, and the first one installed opens this app's
            // page; the browser fallback runs only when none of them is installed.
            AppUpdateHelper.openMarket(this, "com.aochuan.dratanix", "com.tencent.android.qqdownloader");
            return;
        }
        if (AppUpdateHelper.isXiaomiMarketInstalled(this)) {
            AppUpdateHelper.openMarket(this, "com.aochuan.dratanix", "com.xiaomi.market");
            return;
        }
        if (AppUpdateHelper.isHuaweiMarketInstalled(this)) {
            AppUpdateHelper.openMarket(this, "com.aochuan.dratanix", "com.huawei.appmarket");
            return;
        }
        if (AppUpdateHelper.isVivoMarketInstalled(this)) {
            AppUpdateHelper.openMarket(this, "com.aochuan.dratanix", "com.bbk.appstore");
            return;
        }
        if (AppUpdateHelper.isOppoMarketInstalled(this)) {
            AppUpdateHelper.openMarket(this, "com.aochuan.dratanix", "com.heytap.market");
            return;
        }
        if (AppUpdateHelper.isGooglePlayInstalled(this)) {
            AppUpdateHelper.openMarket(this, "com.aochuan.dratanix", "com.android.vending");
            return;
        }

        // An empty download URL means nothing opens after the dialog closes.
        if (!AppUpdateHelper.downloadUrl.isEmpty()) {
            // 跳转浏览器到下载地址
            Uri uri = Uri.parse(AppUpdateHelper.downloadUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    @Override
    public void onUpdateCancel() {
        if (connectingDialog != null) {
            connectingDialog.cancel();
            connectingDialog = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.info(TAG,"首页Activity - onActivityResult");
        // Forwarded after the superclass call so PermissionManager can handle settings-screen
        // results for its group.
        PermissionManager.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Logger.info(TAG,"首页Activity - onRequestPermissionsResult");
        // Forwarded so PermissionManager can update the group and call back
        // onPermissionRequestResult and the other listener methods.
        PermissionManager.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * 重新开始扫描
     */
    @Override
    public void onScanRestartRequired(JXDeviceModel device) {
        if (!isMainActivity()) {
            return;
        }
        // Restarts scanning when the Bluetooth manager asks for it, but only while this is the
        // main activity.
        BlueToothManager.getInstance().startScan();
    }

    @Override
    public void onStatusBarShown(int type) {
        // Shown and hidden states both redraw the status bar for the current display type.
        refreshStatusBar();
    }

    @Override
    public void onStatusBarHidden(int type) {
        refreshStatusBar();
    }

    @Override
    public void onBluetoothEnabled() {
        if (!isMainActivity()) {
            return;
        }
        // 是否自动连接
        boolean autoConnect = AppConfigureManager.getInstance().getParam().isAutoConnect();
        // When Bluetooth is switched on, the scan restarts and carries the saved auto-connect
        // preference along.
        BlueToothManager.getInstance().restartScan(autoConnect);
    }

    /**
     * 正在连接回调
     */
    @Override
    public void onDeviceBonding(JXDeviceModel device) {
        if (!isMainActivity()) {
            return;
        }

        // The pairing dialog is closed as soon as bonding starts, so it cannot be confirmed twice.
        dismissPairingDialog();
        // 显示连接中
        if ((searchDialog == null)) {
            // The loading dialog appears only when no search dialog is open, because the search
            // list already shows the device state.
            int type = AppSettings.getInstance().getType();
            // 超过指定时长后自动关闭
            String content = getResources().getString(R.string.bluetooth_connecting);
            // The loading dialog closes itself after 60 * 1000 = 60000 ms (one minute) through
            // onTimeout.
            showLoadingDialogDefault(content, type, 60 * 1000, new ActionDialog.ActionListener() {
                @Override
                public void onTimeout() {
                    Logger.info(TAG, "首页Activity - loading框显示超时");
                    // 关闭loading框
                    dismissLoadingDialog();
                }
            });
        }
    }

    @Override
    public void onDeviceBondStateChanged(JXDeviceModel device) {
        // This callback, like onDeviceUpdated and onDeviceDiscovered, only checks isMainActivity
        // and takes no further action either way.
        if (!isMainActivity()) {
            return;
        }
    }

    @Override
    public void onDeviceUpdated(JXDeviceModel device) {
        if (!isMainActivity()) {
            return;
        }
    }

    @Override
    public void onDeviceDiscovered(JXDeviceModel device) {
        if (!isMainActivity()) {
            return;
        }
    }

    /**
     * 配对或连接失败
     */
    @Override
    public void onDeviceConnectFailed(JXDeviceModel device, boolean paring) {
        if (!isMainActivity()) {
            return;
        }

        int type = AppSettings.getInstance().getType();
        String content;
        // The paring flag chooses between the bond-failed and connect-failed captions; both use
        // the same tip style.
        if (paring) {
            content = getResources().getString(R.string.bond_failed_caption);
        } else {
            content = getResources().getString(R.string.connect_failed_caption);
        }
        showTipWithColors(content, type, TipStyle.CONNECT_FAILED, 1);
    }

    /**
     * 连接上设备
     */
    @Override
    public void onDeviceReady(JXDeviceModel device, ArrayList<JXDeviceModel> list) {
        if (!isMainActivity()) {
            return;
        }

        Logger.info(TAG, "首页Activity - 设备已经完全连接成功，现在把连接成功的设备的设备id保存到本地");
        // The address is saved to the device-id cache before navigating, so it is stored even when
        // navigateByDevice only shows a hint.
        BlueToothManager.getInstance().getDeviceIdCache().save(device.address);

        // 根据设备类型跳转页面
        navigateByDevice();
    }

    /**
     * 连接超时
     */
    @Override
    public void onDeviceConnectTimeout(JXDeviceModel device) {
        // On a connection timeout, the loading and search dialogs both close before the toast.
        if (!isMainActivity()) {
            return;
        }
        // 关闭加载框
        dismissLoadingDialog();

        // 关闭搜索框
        dismissSearchDialog();

        int type = AppSettings.getInstance().getType();

        ToastUtils.showToast(this, getResources().getString(R.string.connect_time_out), type);
    }

    /**
     * 断开连接
     */
    @Override
    public void onDeviceDisconnected(JXDeviceModel device, ArrayList<JXDeviceModel> list) {
        if (!isMainActivity()) {
            return;
        }

        int type = AppSettings.getInstance().getType();
        // Only a toast is shown; the dialogs and the pager stay as they are.
        ToastUtils.showToast(this, getResources().getString(R.string.ble_deviceDidDisconnect), type);
    }

    @Override
    public void onTypeChanged(int type, int oldType) {
        // Type changes are applied only while HomeActivity is the top activity.
        if (!isActivityOnTop(HomeActivity.class, this)) {
            return;
        }

        // Each dialog that is currently open is restyled for the new type, and open toasts are
        // updated too.
        if (searchDialog != null) {
            ViewIdHelper.applyType(searchDialog.getSearchView(), type);
        }
        if (pairingDialog != null) {
            pairingDialog.setType(type, false);
        }
        if (isLoadingShowing()) {
            setLoadingProgress(type, false);
        }
        if (isTipShowing()) {
            setTipProgress(type, false);
        }

        ToastUtils.updateType(type, true);
    }

    /**
     * 连接中：搜索框不存在时显示loading框
     */
    @Override
    public void onDeviceConnecting(JXDeviceModel device, ArrayList<JXDeviceModel> list) {

        if (!isMainActivity()) {
            return;
        }

        // Like onDeviceBonding: the pairing dialog closes, and the connecting loading dialog
        // appears only when no search dialog is open.
        dismissPairingDialog();

        // 显示连接中
        if (searchDialog == null) {
            int type = AppSettings.getInstance().getType();
            // 超过指定时长后自动关闭
            String content = getResources().getString(R.string.bluetooth_connecting);
            showLoadingDialogDefault(content, type, getPermissionRequestCode(), new ActionDialog.ActionListener() {
                @Override
                public void onTimeout() {
                    Logger.info(TAG, "首页Activity - loading框显示超时");
                    // 关闭loading框
                    dismissLoadingDialog();
                }
            });
        }

    }

    /**
     * {@link JXAppConfigureParam#deviceType} 设备类型
     */
    @Override
    public void onDeviceConnected(JXDeviceModel device, ArrayList<JXDeviceModel> list) {
        // 保存最新蓝牙的设备类型
        AppConfigureManager instance = AppConfigureManager.getInstance();
        JXAppConfigureParam config = instance.getParam();
        // 设备类型
        int deviceType = device.deviceType;
        // Saved only when the type differs, and before the isMainActivity check, so the latest
        // device type is persisted whichever screen is on top. Example: stored 0, connected 128 →
        // config.deviceType becomes 128 and is saved.
        if (config.deviceType != deviceType) {
            config.deviceType = deviceType;
            // 保存最新配置
            instance.saveParam(config);
        }
        // Only the main activity closes its loading dialog here; navigation waits for
        // onDeviceReady.
        if (!isMainActivity()) {
            return;
        }
        // 关闭loading框
        dismissLoadingDialog();
    }

    /**
     * 配对框关闭
     */
    @Override
    public void onPairingDialogClosed() {
        // 关闭配对框
        dismissPairingDialog();

        // After the pairing dialog closes, a new scan runs only when auto-connect is enabled,
        // which lets onDevicesScanned try again.
        if (AppConfigureManager.getInstance().getParam().isAutoConnect()) {
            // 再去扫描一次
            BlueToothManager.getInstance().startScan();
        }
    }

    /**
     * 搜索列表中点击设备
     */
    @Override
    public void onDeviceItemClick(int position, JXDeviceModel device) {
        // A device tap first needs Bluetooth to be on; otherwise the system prompt is shown and
        // nothing else happens.
        BlueToothManager blueToothManager = BlueToothManager.getInstance();
        AppConfigureManager configureManager = AppConfigureManager.getInstance();
        // 蓝牙未打开时提示
        if (!blueToothManager.isBluetoothEnabled()) {
            BluetoothPrompt.show(this);
            return;
        }
        String deviceId = device.address;
        // Taps on a device that is connected, connecting or disconnecting are ignored.
        if (device.isConnected()) {
            return;
        }
        if (device.isConnecting()) {
            return;
        }
        if (device.isDisconnecting()) {
            return;
        }

        // 手动选择时关闭自动连接
        JXAppConfigureParam config = configureManager.getParam();
        // Choosing a device by hand turns auto-connect off and saves that, so later scans no
        // longer auto-connect.
        config.autoConnect = false;
        configureManager.saveParam(config);

        if (!device.isSpecial) {
            // For an ordinary device, any ongoing connection attempt is stopped before connecting
            // to the tapped one.
            blueToothManager.stopConnecting();
            blueToothManager.connect(deviceId);
        } else if (device.isBondedDisconnected()) {
            Logger.info(TAG, "首页Activity - 点击选项当前状态：系统已配对系统未连接");
            blueToothManager.connect(deviceId);
        } else if (device.isUnbonded()) {
            Logger.info(TAG, "首页Activity - 点击选项当前状态：系统未配对");
            blueToothManager.bondAndConnect(deviceId);
        } else {
            // A special device that is neither bonded-and-disconnected nor unbonded only gets a
            // log entry and no connection call.
            Logger.info(TAG, "首页Activity - 点击选项当前状态：其他状态");
        }
    }

    /**
     * 搜索列表中选择设备并自动连接
     */
    @Override
    public void onDeviceItemAutoConnect(int position, JXDeviceModel device) {
        // Unlike a manual tap, this path turns auto-connect on and makes no state checks before
        // connecting.
        BlueToothManager blueToothManager = BlueToothManager.getInstance();
        AppConfigureManager configureManager = AppConfigureManager.getInstance();

        // 开启自动连接
        JXAppConfigureParam config = configureManager.getParam();
        config.autoConnect = true;
        configureManager.saveParam(config);

        String deviceId = device.address;
        if (device.isSpecial) {
            blueToothManager.bondAndConnectAuto(deviceId);
        } else {
            blueToothManager.connectAuto(deviceId);
        }
    }

    /**
     * 配对Dialog代理
     */
    @Override
    public void onPairingConfirm(PairingDialog dialog, JXDeviceModel device) {
        // 关闭配对框
        dismissPairingDialog();

        // The branches are tried in order and the first one that matches wins; a special device
        // that matches none gets no connection call.
        BlueToothManager blueToothManager = BlueToothManager.getInstance();
        String deviceId = device.address;
        if (!device.isSpecial) {
            blueToothManager.connect(deviceId);
            return;
        }

        if (device.isBondedConnected()) {
            blueToothManager.connectBonded(deviceId);
        } else if (device.isUnbonded()) {
            // 配对并连接
            blueToothManager.bondAndConnect(deviceId);
        } else if (device.isBonded()) {
            blueToothManager.connect(deviceId);
        }
    }

    // -- 设备操作事件回调侦听 end --//


    /**
     * 选择设备类型
     * 根据选择的设备，跳转不同的页面
     */
    public final void navigateByDevice() {
        // With no connected device, the camera opens directly.
        JXDeviceModel model = BlueToothManager.getInstance().getConnectedDevice();
        if (model == null) {
            // 跳转到相机页面
            navigateToCamera();
        } else {
            HomeIntroItem item = introModel.getCurrentItem();
            // Without a selected mode page, nothing happens, because the choice below compares the
            // page with the device.
            if (item == null) {
                return;
            }
            int type = AppSettings.getInstance().getType();
            int deviceType = model.deviceType;
            int itemType = item.deviceType;
            // Type 128 opens motion control only when the selected page is also 128. A 128 device
            // on another page, or another device on a 128 page, shows a hint instead, and two
            // non-128 types open the camera.
            if (deviceType == 128) {
                if (itemType == 128) {
                    // 跳转到运动控制页面
                    navigateToMotionControl();
                } else {
                    // 提示不支持跳转
                    ToastUtils.showHint(this, getString(R.string.can_not_enter_camera), type);
                }

            } else {
                if (itemType == 128) {
                    // 提示不支持跳转
                    ToastUtils.showHint(this, getString(R.string.can_not_enter_control), type);
                } else {
                    // 跳转到相机页面
                    navigateToCamera();
                }
            }
        }
    }

    /**
     * 跳转到相机页面
     */
    public final void navigateToCamera() {
        // 关闭搜索框
        Logger.info(TAG, "首页Activity - 隐藏蓝牙搜索框，并开始跳转到相机页面");
        // The search dialog is closed before the camera starts so it does not stay over the home
        // screen.
        dismissSearchDialog();

        startActivity(new Intent(this, CameraActivity.class));
    }

    /**
     * 跳转到运动控制页面
     */
    public final void navigateToMotionControl() {
        // 关闭搜索框
        Logger.info(TAG, "首页Activity - 隐藏蓝牙搜索框，并开始跳转到G1运动相机操作页面");
        // The search dialog is closed before the motion-control screen starts.
        dismissSearchDialog();

        JXMCMainActivity.start(this);
    }

    /**
     * 语言改变通知
     */
    @Override
    public void onNotification(String notificationName, Intent intent) {
        // Only the language-change name is handled; for every other name this method does nothing.
        if (notificationName.equals("Key_AllActivity_Language_InitiateChange")) {
            // 刷新权限文字
            if (loadingView != null) {
                // Refreshes the permission texts, start-use label and, when present, the language
                // selector in the new language.
                loadingView.refreshTexts(this);
            }

            if (startUseButton != null) {
                startUseButton.setText(R.string.start_use);
            }

            // languageText is set only in setupLanguageView (the multi-language edition), so for
            // other editions this step is skipped.
            if (languageText != null) {
                UserState info = AppContext.getInstance().getCurrentLanguage();

                // 语言标志
                Drawable image = ContextCompat.getDrawable(this, info.iconRes);
                // 语言标题
                String title = info.title;

                Drawable right = ContextCompat.getDrawable(this, R.drawable.arrow_enter);
                languageText.setCompoundDrawablesWithIntrinsicBounds(image, null, right, null);
                languageText.setText(title);
            }
        }
    }

    /**
     * 根据版本调整界面
     */
    public final void updateLanguageBasedUi() {
        // An else-if chain, so at most one edition treatment applies; for example, the standard
        // edition shows the close button but keeps the terms icon and gets no language selector.
        if(AppEdition.isStandard()) {
            showCloseButton();
        } else if (AppEdition.isPartner()) {
            hideTermsPrivacyIcon();
        } else if (AppEdition.isLite()) {
            hideTermsPrivacyEntry();
        } else if (AppEdition.isMultiLanguage()) {
            setupLanguageView();
        }
    }

    /**
     * 隐藏服务条款与隐私政策菜单入口
     */
    public final void hideTermsPrivacyEntry() {
        // Hides the same view that hideTermsPrivacyIcon hides; each is called for a different
        // edition.
        termsPrivacyView.setVisibility(View.INVISIBLE);
    }

    /**
     * 显示服务条款与隐私政策弹框
     *
     * @param anchorView 菜单锚点view
     */
    public final void showTermsMenu(View anchorView) {

        Logger.debug(TAG, "首页Activity - 菜单按钮点击事件");

        PopupMenu popupMenu = new PopupMenu(HomeActivity.this, anchorView);

        // The menu comes from a resource, and only its privacy and terms items open a screen.
        popupMenu.getMenuInflater().inflate(R.menu.menu_home_terms_privacy, popupMenu.getMenu());

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                Intent intent;
                switch (item.getItemId()) {
                    case R.id.privacy: {
                        intent = new Intent(HomeActivity.this, PrivacyPolicyActivity.class);
                        startActivity(intent);
                        break;
                    }
                    case R.id.terms: {
                        intent = new Intent(HomeActivity.this, TermsActivity.class);
                        startActivity(intent);
                        break;
                    }
                }
                // Returns false for every item, including the handled ones.
                return false;
            }
        });

        popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {
            }
        });

        popupMenu.show();
    }

    /**
     * 显示关闭按钮
     */
    public final void showCloseButton() {
        // Null-safe and sets the visibility only when it is not already VISIBLE.
        if (closeButton != null) {
            if (closeButton.getVisibility() != View.VISIBLE) {
                closeButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 隐藏服务条款与隐私政策图标
     */
    public final void hideTermsPrivacyIcon() {
        termsPrivacyView.setVisibility(View.INVISIBLE);
    }

    /**
     * 显示视频播放
     */
    public final void showIntroVideo(HomeIntroItem item) {

        // 无视频资源则不播放
        if(item.videoResId == AppConstants.NO_VIDEO_RES.intValue()) {
            return;
        }

        Logger.info(TAG, "首页Activity - 准备播放视频：" + item.title);
        // The overlay becomes visible before playback and stays visible until a scroll hides it in
        // the page-change listener.
        fullVideoPlayView.setVisibility(View.VISIBLE);

        Uri uri = Uri.parse("android.resource://" + getPackageName() + "/" + item.videoResId);

        // The item's videoOption is passed to play as its second argument.
        int centerIndex = item.videoOption;
        fullVideoPlayView.play(uri, centerIndex);
    }

    /**
     * 多语言版本的语言选择展示调整
     */
    public final void setupLanguageView() {
        // The multi-language edition replaces the logo and the arrow and mode controls with a
        // language selector that shows the current language's flag, its title and an arrow.
        deviceLogo.setVisibility(View.INVISIBLE);

        languageText = findViewById(R.id.tvLanguage);
        languageText.setVisibility(View.VISIBLE);
        languageText.setTextColor(getColor(R.color.white));
        languageText.setOnClickListener(this);

        // White text is applied to the start button, the language label and the version label for
        // this layout.
        startUseButton.setTextColor(getColor(R.color.white));

        leftButton.setVisibility(View.GONE);
        modeText.setVisibility(View.GONE);
        rightButton.setVisibility(View.GONE);

        versionText.setTextColor(getColor(R.color.white));

        UserState info = AppContext.getInstance().getCurrentLanguage();

        // 语言标志
        Drawable image = ContextCompat.getDrawable(this, info.iconRes);

        Drawable right = ContextCompat.getDrawable(this, R.drawable.arrow_enter);
        languageText.setCompoundDrawablesWithIntrinsicBounds(image, null, right, null);
        languageText.setText(info.title);
    }

    /**
     * 显示升级提示框
     * @param compareVersion 新版本号
     */
    public final void showUpdateDialog(String currentVersion, String compareVersion, boolean isForce) {

        // An existing dialog is reused; onUpdateConfirm and onUpdateCancel clear the field so a
        // new one is built next time.
        if (connectingDialog == null) {
            connectingDialog = new UpdateDialog(this);
        }
        // Only the cancel action follows isForce; setCancelable(false) always stops dismissal by
        // the back key or an outside tap.
        connectingDialog.setCancelEnabled(!isForce);
        connectingDialog.setListener(this);
        connectingDialog.setCancelable(false);
        connectingDialog.show();
    }

    /**
     * 选中设备类型对应的模式页
     */
    public final void selectIntroByDevice(JXDeviceModel device) {
        // A device type with no matching mode page leaves the pager unchanged.
        HomeIntroItem item = introModel.findByDeviceType(device.deviceType);
        if (item == null) {
            return;
        }
        // Jumps with animation to the item's page and sets the title, stored index and video at
        // once, without waiting for the pager to rest.
        viewPager.setCurrentItem(item.pageIndex);
        modeText.setText(item.title);
        introModel.setCurrentIndex(item.pageIndex);
        showIntroVideo(item);
    }

    /**
     * 刷新设备搜索
     */
    public final void refreshDeviceSearch(boolean refreshCache) {
        // With refreshCache true, a scan always starts again; with false, it starts only when no
        // scan is running.
        BlueToothManager instance = BlueToothManager.getInstance();
        if (refreshCache) {
            instance.startScan();
            return;
        }

        // 未开始扫描则刷新
        if (!instance.isScanning()) {
            instance.startScan();
        }
    }

    @Override
    public void onDeviceDataReceived(int i, JXDeviceModel jxDeviceModel, byte[] bytes, HashMap<String, Object> hashMap) {
        // Incoming device data is not handled here beyond the main-activity check.
        if (!isMainActivity()) {
            return;
        }
    }

    /**
     * 显示配对弹框
     */
    public final void showPairingDialog(JXDeviceModel oneModel) {
        // No pairing dialog is shown before initData has created introModel.
        if (introModel == null) {
            return;
        }

        // 关闭搜索框
        dismissSearchDialog();

        // 显示配对弹框
        int type = AppSettings.getInstance().getType();
        // The field is set before show, so onDevicesScanned sees a pairing dialog at once and
        // neither opens another one nor auto-connects.
        pairingDialog = new PairingDialog(this);
        pairingDialog.setListener(this);
        pairingDialog.setDevice(oneModel);
        pairingDialog.setType(type, false);
        pairingDialog.show();

        // Both close and cancel go to onPairingDialogClosed, which clears the field and may
        // restart the scan.
        pairingDialog.setDismissListener(new BaseDialog.DismissListener() {
            @Override
            public void onClose() {
                onPairingDialogClosed();
            }

            @Override
            public void onCancel() {
                onPairingDialogClosed();
            }
        });
    }

    /**
     * 显示搜索弹框
     */
    public final void showSearchDialog() {
        // Any previous search dialog is closed first, so only one exists.
        dismissSearchDialog();
        // The dialog is built on the top activity from ActivityStackManager rather than on this
        // activity.
        searchDialog = new BlueToothSearchDialog(ActivityStackManager.getInstance().getTopActivity());
        searchDialog.setCancelable(false);

        int type = AppSettings.getInstance().getType();
        ViewIdHelper.applyType(searchDialog.getSearchView(), type);

        JXBlueToothSearchView blueToothSearchView = searchDialog.getSearchView();

        HomeIntroItem item = introModel.getCurrentItem();
        if (item == null) {
            return;
        }

        // Motion-control pages start with the go button disabled until onDevicesScanned sees a
        // connected device; other pages can go to the camera directly.
        if (item.deviceType == 128) {
            blueToothSearchView.setGoButtonText(getString(R.string.enter_control_interface));
            blueToothSearchView.setGoButtonEnabled(false);
        } else {
            blueToothSearchView.setGoButtonText(getString(R.string.goto_camera_directly));
            blueToothSearchView.setGoButtonEnabled(true);
        }

        searchDialog.show();
        // The listener is set and the search started after show, so search callbacks arrive while
        // the dialog is on screen.
        searchDialog.getSearchView().setInterfaceListener(this);
        searchDialog.getSearchView().startSearch();

        // Both close paths clear searchDialog, which switches onDevicesScanned back to the
        // auto-pair path.
        searchDialog.setDismissListener(new BaseDialog.DismissListener() {
            @Override
            public void onClose() {
                dismissSearchDialogFrom(HomeActivity.this);
            }

            @Override
            public void onCancel() {
                dismissSearchDialogFrom(HomeActivity.this);
            }
        });
    }

    /**
     * 开始蓝牙扫描
     */
    public static void dismissSearchDialogStatic() {
        // Only starts a Bluetooth scan; it has no instance, so it does not touch any dialog.
        BlueToothManager.getInstance().startScan();
    }

    /**
     * 关闭搜索Dialog
     */
    public final void dismissSearchDialog() {
        if (searchDialog != null) {
            // Nulling after cancel is what the Bluetooth callbacks rely on to know that no search
            // dialog is open.
            searchDialog.cancel();
            searchDialog = null;
        }
    }

    /**
     * 关闭配对Dialog
     */
    public final void dismissPairingDialog() {
        if (pairingDialog != null) {
            // Nulling after cancel lets onDevicesScanned and auto-connect run again.
            pairingDialog.cancel();
            pairingDialog = null;
        }
    }

    /**
     * This and the two static forwarders below pass the call to the given instance; the anonymous
     * callbacks in this class use them.
     */
    public static void dismissSearchDialogFrom(HomeActivity ctx) {
        ctx.dismissSearchDialog();
    }

    public static void showUpdateDialogFrom(HomeActivity ctx, String currentVersion, String compareVersion, boolean isFoce) {
        ctx.showUpdateDialog(currentVersion, compareVersion, isFoce);
    }

    public static void refreshDeviceSearchFrom(HomeActivity ctx, boolean refreshCache) {
        ctx.refreshDeviceSearch(refreshCache);
    }

    /**
     * 检查APP版本更新
     */
    public final void checkAppUpdate() {
        // Runs once: the first call sets flag, and every later call returns at once, even when the
        // checks below stop this run.
        if (flag) {
            return;
        }
        flag = true;
        // Only the standard edition checks for updates, and only with a network connection.
        if (!AppEdition.isStandard()) {
            return;
        }
        if (!NetworkUtils.isConnected(this)) {
            return;
        }

        AppUpdateHelper.checkVersion(new AppUpdateHelper.VersionCallback() {
            @Override
            public void onFailed() {
                // 刷新设备搜索
                HomeActivity.refreshDeviceSearchFrom(HomeActivity.this, true);
            }

            @Override
            public void onSuccess(JXAVersionBean versionBean) {

                String currentVersion = AppUtil.getVersionName(HomeActivity.this);

                boolean isforce = false;
                boolean isShow = false;
                if (versionBean != null) {
                    // An update is offered only when the android version string is present and
                    // isNewer reports it against the installed version name.
                    if (versionBean.getAndroid() != null && !versionBean.getAndroid().isEmpty()) {
                        // 是否需要升级
                        isShow = AppUpdateHelper.isNewer(versionBean.getAndroid(), currentVersion);

                        if (isShow) {
                            // The update is forced only when the force field equals 1 exactly.
                            isforce = (versionBean.getForce() == 1);
                        }
                    }
                }
                if (isShow) {
                    // isShow is true only when versionBean is non-null, so reading its android
                    // version here is covered; without an update, the scan restarts.
                    showUpdateDialogFrom(HomeActivity.this, currentVersion, versionBean.getAndroid(), isforce);
                } else {
                    // 刷新设备搜索
                    HomeActivity.refreshDeviceSearchFrom(HomeActivity.this, true);
                }
            }
        });
    }

    @Override
    public void onPermissionStep(int step) {
    }

    @Override
    public void onPermissionGranted(PermissionResult result) {
    }

    @Override
    public void onPermissionDenied(PermissionResult result) {
    }

}
