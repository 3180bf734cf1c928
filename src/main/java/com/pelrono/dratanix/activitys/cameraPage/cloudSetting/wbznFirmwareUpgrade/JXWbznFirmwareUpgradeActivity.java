package com.pelrono.dratanix.activitys.cameraPage.cloudSetting.wbznFirmwareUpgrade;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.ble.BleManager;

import app.util.AppInfoUtils;
import app.util.DeviceTypeCache;
import app.util.MarketUtils;

import com.aochuan.dratanix.R;
import com.github.lzyzsd.circleprogress.ArcProgress;
import com.pelrono.dratanix.JXApplication;
import com.pelrono.dratanix.activitys.BaseActivity;
import com.pelrono.dratanix.activitys.cameraPage.camera.CameraActivity;
import com.pelrono.dratanix.managers.blueTooth.model.JXDeviceModel;
import com.pelrono.dratanix.network.model.JXFVersionModel;
import com.pelrono.dratanix.network.beans.JXFVersionBean;
import com.google.gson.Gson;

import app.device.OrientationManager;

import app.buffer.LogUtils;
import app.net.NetworkUtils;
import app.update.UpdateServiceConnector;
import protocol.FrameCodec;
import protocol.FrameInfo;
import toast.ToastUtils;
import util.DensityUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

import data.DeviceCodecInfo;

/**
 * The activity is its own click, orientation, update-callback and Bluetooth listener; it registers
 * itself in initViews, initUpgradeManager and onStart, and onDestroy removes the registrations.
 */
public class JXWbznFirmwareUpgradeActivity
    extends BaseActivity
    implements View.OnClickListener, OrientationManager.OrientationListener, UpdateServiceConnector.UpdateCallback, BleManager.DeviceListener, BleManager.DeviceStateListener
{

    /**
     * Tag for the LogUtils.debug calls in checkFirmwareByDeviceType.
     */
    public static final String TAG = "JXWbznFirmwareUpgradeActivity";
    /**
     * These are the deviceType codes matched by the switch in requestServerVersion; loadDeviceInfo
     * can also produce 0x6 or leave 0x7, and both fall through to that switch's default, which
     * shows nothing.
     */
    public static final int FIRMWARE_KIND_0 = 0x0;  // S1 固件
    public static final int FIRMWARE_KIND_1 = 0x1;  // S3 固件
    public static final int FIRMWARE_KIND_2 = 0x2;  // S7 固件
    public static final int FIRMWARE_KIND_3 = 0x3;  // S8 固件
    public static final int FIRMWARE_KIND_4 = 0x4;  // S9 固件
    public static final int FIRMWARE_KIND_5 = 0x5;  // S2 固件

    //进度圆环横屏/竖屏布局参数
    public ConstraintLayout.LayoutParams landscapeLayoutParams;
    /**
     * Both fields are filled in initUpgradeManager from the arc's own params, and onResume and
     * onConfigurationChanged apply one of them by the current orientation.
     */
    public ConstraintLayout.LayoutParams portraitLayoutParams;
    //RootView
    public ConstraintLayout rootLayout;
    //当前固件版本
    public ConstraintLayout curVersionLayout;
    /**
     * Shows "version_model" once both parts are known, the disconnect string when no device is
     * found, or the unknown string from onResult.
     */
    public TextView curVersionText;
    //最新固件版本
    public TextView latestVersionText;
    //进度圆环
    public ArcProgress progressArc;
    //错误提示
    public TextView errorMsgText;
    public TextView alertMsgText;
    //升级按钮
    public Button upgradeButton;

    /**
     * Message 0 sets it true and messages 2 and 3 set it false; while it is true, the toolbar back
     * button, the BACK/MENU/HOME keys and the network toast in onResume are suppressed.
     */
    public boolean isUpgrading = false;  //当前是否处于升级中
    /**
     * Set when the confirm dialog binds and cleared by message 2; onDestroy calls unbind only
     * while it is set.
     */
    public boolean isRegistered = false;  //是否绑定了服务
    //当前固件版本号
    public String deviceVersion = "";
    public String deviceModelCode = "";
    /**
     * 0x7 means no model class matched; loadDeviceInfo resets it to 0x7 before testing the
     * classes.
     */
    public int deviceType = 0x7;
    /**
     * Chosen by loadDeviceInfo from deviceLevel or, for S3 devices, from the model text; the
     * starting value 4 matches none of the branches in checkS3FirmwareVersion.
     */
    public int s3Variant = 0x4; // 0 is at, 1 is st, 2 is 208, 3 is 207
    public int s7Variant = 0x2; // 0 is 210, 1 is 214
    //升级固件最新信息
    public JXFVersionModel versionModel;
    /**
     * Download address handed to upgradeManager.bind. Each server response clears it to null, and
     * whichever check runs next sets it, even when the button ends up hidden.
     */
    public String firmwareUrl;
    public UpdateServiceConnector upgradeManager;
    /**
     * Created lazily by sendCheckMessage around messageHandler.
     */
    public Messenger messenger;
    /**
     * Bound to the main looper, so every case may touch views; it is also passed to
     * upgradeManager.bind.
     */
    public Handler messageHandler; //升级信息处理
    //升级检查状态标志位
    public JXUpgradeCheckState checkState;

    @Retention(RetentionPolicy.SOURCE)
    public @interface UpgradeMarker
    {
    }

    public enum JXUpgradeCheckState
    {
        UPGRADE_OK, // Firmware update OK.
        SERVER_DISCONNECT, // Failed to connect server.
        DEVICE_DISCONNECT, // Device disconnected.
        IS_LATEST_VERSION, // Already the latest version.
        UNKNOWN,
    }

    /**
     * getTitleText returns the title extra set here for the toolbar; if an intent lacks it, that
     * call returns null.
     */
    public static void launch(Context context, String title)
    {
        Intent intent = new Intent(context, JXWbznFirmwareUpgradeActivity.class);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Window flags are applied before setContentView. rootLayout must be found before
        // setupTopNav. initViews must run before initUpgradeManager, which reads progressArc and
        // writes curVersionText.
        super.onCreate(savedInstanceState);

        // keepScreenOn is this class's override that adds FLAG_KEEP_SCREEN_ON, so the display
        // stays on for the whole visit, whether or not an upgrade runs.
        applyStatusBarStyle();
        setFullScreen();
        hideSystemBars();
        keepScreenOn();
        //设置根视图
        setContentView(R.layout.activity_firmware_upgrade);
        //初始化标题栏
        this.rootLayout = (ConstraintLayout) findViewById(R.id.firmwareUpgrade_root);
        setupTopNav(this.rootLayout);
        //**加载其他视图
        initViews();
        //初始化固件更新管理类
        initUpgradeManager();
    }

    /**
     * Reads the orientation from the current resources after super; a square or undefined
     * orientation matches neither branch and leaves the previous params in place.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        int currentOrientation = this.getResources().getConfiguration().orientation;
        if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            progressArc.setLayoutParams(landscapeLayoutParams);
        } else if (currentOrientation == Configuration.ORIENTATION_PORTRAIT)
        {
            progressArc.setLayoutParams(portraitLayoutParams);
        }
    }

    /**
     * Applied to the confirm dialog's decor view so the dialog window stays immersive like the
     * activity; with IMMERSIVE_STICKY, bars swiped in hide again by themselves.
     */
    public final void hideSystemUi(View v)
    {
        // Full Screen。隐藏虚拟按键，沉浸式全屏
        v.setSystemUiVisibility(
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION // hide nav bar
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN // hide status bar
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    //初始化UI页面
    public final void initViews()
    {
        // The version row is anchored in code: left and right to the root, top under the toolbar
        // view from getToolbarId. setupTopNav must therefore have created that toolbar first.
        int preId = rootLayout.getId();
        int id = getToolbarId();
        curVersionLayout = (ConstraintLayout) findViewById(R.id.layoutCurVersion);
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, 0);
        layoutParams.leftToLeft = preId;
        layoutParams.rightToRight = preId;
        layoutParams.topToBottom = id;
        // density comes from BaseActivity; with density 3.0 the 16f margin becomes 48 px after the
        // int cast.
        layoutParams.leftMargin = (int) (density * 16f);
        curVersionLayout.setLayoutParams(layoutParams);
        curVersionText = (TextView) findViewById(R.id.tvCurVersion);
        latestVersionText = (TextView) findViewById(R.id.tvLatestVersion);

        progressArc = (ArcProgress) findViewById(R.id.arcProgress);
        // A maximum of 100 makes message 1's arg1 a percentage; message 2 later forces 100 to show
        // completion.
        progressArc.setMax(100);
        progressArc.setFinishedStrokeColor(Color.parseColor("#FF0000"));
        // The 16 dp bottom-text size is converted to pixels through DensityUtils before it is set.
        progressArc.setBottomTextSize(DensityUtils.dpToPx(this, 16f));

        errorMsgText = (TextView) findViewById(R.id.tvErrorMsg);
        alertMsgText = (TextView) findViewById(R.id.tvAlertMsg);
        upgradeButton = (Button) findViewById(R.id.btnUpgrade);
        // Only the upgrade button uses this class as its click listener, and onClick checks its
        // id.
        upgradeButton.setOnClickListener(this);

    }

    @Override
    public String getTitleText(TextView tvTitle)
    {
        return getIntent().getStringExtra("title");
    }

    @Override
    public void onClick(View view)
    {
        // The tap only opens the confirm dialog; nothing is bound until the dialog's positive
        // button.
        if (view.getId() == R.id.btnUpgrade)
        {
            showUpgradeConfirmDialog();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        /** 更新页面 */
        int currentOrientation = getResources().getConfiguration().orientation;
        // The stored arc params are reapplied on every resume because the orientation may have
        // changed while paused. This relies on initUpgradeManager having filled them, which
        // onCreate does before any resume.
        if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            progressArc.setLayoutParams(landscapeLayoutParams);
        } else if (currentOrientation == Configuration.ORIENTATION_PORTRAIT)
        {
            progressArc.setLayoutParams(portraitLayoutParams);
        }
        /** 重新检查网络 */
        if (!isUpgrading)
        {
            // Only a toast: requestServerVersion is not called again here, and the check is
            // skipped while isUpgrading is true.
            if (!NetworkUtils.isNetworkAvailable(this))
                ToastUtils.show(JXWbznFirmwareUpgradeActivity.this, getResources().getString(R.string.upgrade_server_alert));
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onDestroy()
    {
        // upgradeManager exists once initUpgradeManager has run. The connector is unbound only
        // while a bind is still recorded, and then the callback is dropped so onResult no longer
        // targets this activity.
        if (upgradeManager != null)
        {
            if (isRegistered)
                upgradeManager.unbind(this);
            upgradeManager.setCallback(null);
        }
        // remove listeners
        OrientationManager.getInstance().removeListener(this);
        // Removes the listeners that onStart added. Because they are removed only here and not in
        // onStop, callbacks can still arrive while the activity is in the background.
        BleManager manager = BleManager.getInstance();
        manager.removeConnectProxy(this);
        manager.removeSwitchProxy(this);

        super.onDestroy();
    }

    @Override
    public void onBackButtonClick(ImageButton btnBack)
    {
        // The toolbar back button closes the page only when no upgrade is running; otherwise a
        // toast explains why the page stays.
        if (!isUpgrading)
        {
            finish();
        } else
        {
            ToastUtils.show(JXWbznFirmwareUpgradeActivity.this, getResources().getString(R.string.upgrade_can_not_leaving));
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        //升级期间，禁止物理按键和手势退出
        switch (keyCode)
        {
            // BACK, MENU and HOME share one case. It returns true only while isUpgrading is set;
            // otherwise control leaves the switch and reaches super.
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_HOME:
                {
                    if(isUpgrading){
                        //处于升级中，禁用物理返回键
                        return true; // consume
                    }
                }
        }
        // Other keys, and these three when isUpgrading is false, get default handling.
        return super.onKeyDown(keyCode, event);

    }

    //初始化升级管理类
    public final void initUpgradeManager()
    {
        // Main-looper handler for the upgrade flow; the same handler is given to
        // upgradeManager.bind and wrapped by sendCheckMessage, which posts what 4.
        messageHandler = new Handler(Looper.getMainLooper())
        {
            @Override
            public void handleMessage(@NonNull Message msg)
            {
                switch (msg.what)
                {
                    // Upgrade started: the button hides in every case, and the abnormal-upgrade
                    // text is added only when arg1 is 1 and obj is false.
                    case 0:
                        {
                            int status = msg.arg1;
                            // Unboxing cast, so obj must hold a non-null Boolean.
                            boolean isTouching = (boolean) msg.obj;
                            isUpgrading = true;
                            if (status == 1 && !isTouching)
                                errorMsgText.setText(JXApplication.getAppContext().getResources().getString(R.string.abnormal_upgrade_doing));
                            upgradeButton.setVisibility(View.INVISIBLE);
                        }
                        break;
                    // Progress: arg1 goes straight to the arc, whose maximum is 100, and the
                    // status text switches to the in-progress string.
                    case 1:
                        {
                            int progress = msg.arg1;
                            progressArc.setProgress(progress);
                            errorMsgText.setText(JXApplication.getAppContext().getResources().getString(R.string.upgrade_doing));
                        }
                        break;
                    // Finished: isRegistered is cleared so onDestroy skips unbind, and the arc is
                    // forced to full.
                    case 2:
                        {
                            isUpgrading = false;
                            errorMsgText.setText(JXApplication.getAppContext().getResources().getString(R.string.upgrade_complete));
                            progressArc.setProgress(100);
                            isRegistered = false;
                        }
                        break;
                    // Failure: the text in obj is shown as-is and isUpgrading is released so the
                    // user can leave; the button is left as it is, and message 5 is the one that
                    // shows it again.
                    case 3:
                        {
                            String errorMessage = (String) msg.obj;
                            isUpgrading = false;
                            errorMsgText.setText(errorMessage);
                        }
                        break;
                    // Check request: with a network connection, the user chooses between the two
                    // S3 firmware entries in showProductDateDialog; without one, only a toast
                    // appears.
                    case 4:
                        {
                            if (NetworkUtils.isNetworkAvailable(JXWbznFirmwareUpgradeActivity.this))
                            {
                                // Choose firmware version by product date
                                showProductDateDialog();
                            } else
                            {
                                ToastUtils.show(JXWbznFirmwareUpgradeActivity.this, getResources().getString(R.string.upgrade_server_alert));
                            }
                        }
                        break;
                    case 5:
                        {
                            upgradeButton.setVisibility(View.VISIBLE);
                        }
                        break;
                }
            }
        };
        // The connector gets this activity as its UpdateCallback before loadDeviceInfo may send
        // its Bluetooth version request; onDeviceData forwards incoming frames to it.
        upgradeManager = new UpdateServiceConnector();
        upgradeManager.setCallback(this);
        //获取当前固件版本
        loadDeviceInfo();
        //从服务器获得最新固件版本
        requestServerVersion();

        // The params are captured after initViews has inflated and set up the arc; both fields
        // start from the arc's own params, and onResume applies one of them.
        landscapeLayoutParams = (ConstraintLayout.LayoutParams) progressArc.getLayoutParams();
        portraitLayoutParams = (ConstraintLayout.LayoutParams) progressArc.getLayoutParams();
        // Landscape keeps the arc square at 35% of the parent height; portrait keeps it square at
        // 80% of the width.
        landscapeLayoutParams.dimensionRatio = "h,1:1";
        landscapeLayoutParams.matchConstraintPercentHeight = 0.35f;
        portraitLayoutParams.dimensionRatio = "w,1:1";
        portraitLayoutParams.matchConstraintPercentWidth = 0.8f;
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // start listening to orientation and bt data changes
        OrientationManager orientationManager = OrientationManager.getInstance();
        // Checking isLandscape right after registering lets a device that is already in landscape
        // deliver its state now instead of waiting for the next change.
        orientationManager.addListener(this);
        if (orientationManager.isLandscape())
        { // if reversed now
            orientationManager.dispatchState(this); // notify ourselves
        }

        // 绑定监听器
        BleManager connectionManager = BleManager.getInstance();
        // Registers this activity with BleManager so it can receive the listener methods below;
        // onDestroy removes both registrations.
        connectionManager.addConnectProxy(this);
        connectionManager.addSwitchProxy(this);
    }

    @Override
    public void lockPortrait()
    {

    }

    /**
     * Maps OrientationManager codes 0 to 3 to portrait, reverse portrait, landscape and reverse
     * landscape; any other code leaves the requested orientation unchanged.
     */
    @Override
    public void onStateChanged(int orientation, int source)
    {
        switch (orientation)
        {
            case 0:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case 1:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                break;
            case 2:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case 3:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                break;
        }
    }

    //接收蓝牙设备的命令数据
    @Override
    public void onDeviceData(int command, JXDeviceModel deviceModel, byte[] data, FrameInfo deviceMessage)
    {
        // Frames are forwarded only once initUpgradeManager has created the connector; a frame
        // arriving earlier is dropped.
        if (upgradeManager != null)
        {
            upgradeManager.onPacketReceived(command, deviceModel, data, deviceMessage);
        }

    }

    //加载固件版本信息
    public final void loadDeviceInfo()
    {
        // Both strings are reset first so that a value from an earlier device cannot survive. They
        // stay empty when no device is connected or connectionListener is null.
        deviceVersion = "";
        deviceModelCode = "";
        BleManager connectionManager = BleManager.getInstance();
        // When findConnectedModel returns null, the disconnect text is shown and deviceType keeps
        // its previous value.
        JXDeviceModel jxDeviceModel = connectionManager.findConnectedModel();
        if (jxDeviceModel != null)
        {
            // The class checks run in order and the first match wins: class8 and class16 both give
            // 0x2 (S7), class128 gives 0x6, which no case in requestServerVersion handles, and no
            // match keeps 0x7.
            deviceType = 0x7;
            if (jxDeviceModel.isClass1())
            {
                deviceType = FIRMWARE_KIND_0;
            } else if (jxDeviceModel.isClass4())
            {
                deviceType = FIRMWARE_KIND_1;
            } else if (jxDeviceModel.isClass8())
            {
                deviceType = 0x2;
            } else if (jxDeviceModel.isClass16())
            {
                deviceType = 0x2;
            } else if (jxDeviceModel.isClass64())
            {
                deviceType = 0x4;
            } else if (jxDeviceModel.isClass2())
            {
                deviceType = 0x5;
            } else if (jxDeviceModel.isClass128())
            {
                deviceType = 0x6;
            }
            // connectionListener carries the decoded device info; without it the method returns
            // with both strings empty and the version label untouched.
            DeviceCodecInfo deviceState = jxDeviceModel.connectionListener;
            if (deviceState == null)
            {
                return;
            }
            // Both numbers are compared as decimal strings; for example, deviceLevel 208 gives
            // "208" and selects s3Variant 2.
            String capture = String.valueOf(deviceState.versionCode);
            String index = String.valueOf(deviceState.deviceLevel);
            // For an S3 device whose level is neither 208 nor 207, a model containing "a" in
            // either case gives 0 and any other non-empty model gives 1; for example, "XA2" gives
            // 0 and "X2" gives 1.
            if (index.equals("208"))
                s3Variant = 2;
            else if (index.equals("207"))
                s3Variant = 3;
            else if (deviceType == FIRMWARE_KIND_1 && !deviceState.deviceModel.isEmpty())
                s3Variant = deviceState.deviceModel.toLowerCase().contains("a") ? 0 : 1;
            // s7Variant is set regardless of deviceType, and, like s3Variant, it is written only
            // on a match, so otherwise it keeps its current value.
            if (index.equals("210"))
                s7Variant = 0;
            else if (index.equals("214"))
                s7Variant = 1;
            // String.valueOf never returns null, so only the isEmpty test can reject the value
            // here.
            if (capture != null && !capture.isEmpty())
            {
                deviceVersion = capture;
            }
            if (deviceState.deviceModel != null && !deviceState.deviceModel.isEmpty())
            {
                deviceModelCode = deviceState.deviceModel;
            }
            // With both parts present, the label shows "version_model"; for example, 105 and X2
            // give "105_X2". Otherwise the device is asked with the 80Two frame, and its reply
            // arrives through onDeviceData at the connector.
            if (!deviceVersion.isEmpty() && !deviceModelCode.isEmpty())
            {
                curVersionText.setText(deviceVersion + "_" + deviceModelCode);
            } else
            {
                // request device version from bluetooth.
                connectionManager.sendCommand(jxDeviceModel, FrameCodec.buildFrame80Two(), null);
            }
        } else
        {
            curVersionText.setText(getResources().getString(R.string.disconnect));
        }
    }

    //从服务器获得固件信息
    public final void requestServerVersion()
    {
        // Asynchronous: onVersion or onVersionError runs later, after loadDeviceInfo has already
        // filled the version strings, deviceType and the variants that its branches read.
        DeviceTypeCache.fetchLatestVersion(new DeviceTypeCache.VersionCallback()
        {
            @Override
            public void onVersionError(@Nullable Throwable e)
            {
                // A failure only shows a toast; versionModel and firmwareUrl stay as they were,
                // and the button keeps its current visibility.
                ToastUtils.show(JXWbznFirmwareUpgradeActivity.this, "err: fail to connect server!");
            }

            @Override
            public void onVersion(JXFVersionBean versionBean)
            {
                // The bean is serialised and parsed back into JXFVersionModel so that fields with
                // matching JSON names are copied across; fields without a counterpart keep Gson's
                // defaults.
                JXFVersionModel jxfVersionModel = new Gson().fromJson(new Gson().toJson(versionBean), JXFVersionModel.class);
                // app compare local version with server version
                if (jxfVersionModel != null)
                {
                    versionModel = jxfVersionModel;
                    // Cleared first so a URL from an earlier response cannot survive when no
                    // branch below sets one, for example when deviceType is 0x6.
                    firmwareUrl = null;
                    // 如果本地版本不存在
                    if (deviceVersion != null && deviceVersion.isEmpty() && deviceModelCode != null && deviceModelCode.isEmpty())
                    {
                        //按设备固件类型显示最新固件版本
                        checkFirmwareByDeviceType();
                    } else
                    {
                        // The MAC-based lookup runs only when both strings are empty; if just one
                        // is empty, this switch runs and isNewerVersion receives the empty part.
                        switch (deviceType)
                        {
                            case FIRMWARE_KIND_0: // S1 设备
                                {

                                    // S1, S8, S9 and S2 each have a single firmware entry, so
                                    // their four fields go straight to checkFirmwareVersion; S3
                                    // and S7 first pick an entry by variant.
                                    checkFirmwareVersion(jxfVersionModel.firmware_s1_switch,
                                        jxfVersionModel.firmware_s1_url,
                                        jxfVersionModel.firmware_s1_minAppVersion.android,
                                        jxfVersionModel.firmware_s1_version);
                                    break;
                                }
                            case FIRMWARE_KIND_1: // S3 设备
                                {
                                    checkS3FirmwareVersion();
                                    break;
                                }
                            case FIRMWARE_KIND_2: //S7
                                {
                                    checkS7FirmwareVersion();
                                    break;
                                }
                            case FIRMWARE_KIND_3: //S8
                                {
                                    checkFirmwareVersion(jxfVersionModel.firmware_s8_212_switch,
                                        jxfVersionModel.firmware_s8_212_url,
                                        jxfVersionModel.firmware_s8_212_minAppVersion.android,
                                        jxfVersionModel.firmware_s8_212_version);
                                    break;
                                }
                            case FIRMWARE_KIND_4: // S9
                                {
                                    checkFirmwareVersion(jxfVersionModel.firmware_s9_213_switch,
                                        jxfVersionModel.firmware_s9_213_url,
                                        jxfVersionModel.firmware_s9_213_minAppVersion.android,
                                        jxfVersionModel.firmware_s9_213_version);
                                    break;
                                }
                            case FIRMWARE_KIND_5: //S2
                                {
                                    checkFirmwareVersion(jxfVersionModel.firmware_s2_211_switch,
                                        jxfVersionModel.firmware_s2_211_url,
                                        jxfVersionModel.firmware_s2_211_minAppVersion.android,
                                        jxfVersionModel.firmware_s2_211_version);
                                    break;
                                }
                            // 0x6 and 0x7 end here with no change to the button or the
                            // latest-version text.
                            default:
                                break;
                        }
                    }
                }
            }
        });
    }

    //按设备固件类型显示最新固件版本
    public final void checkFirmwareByDeviceType()
    {
        // Used when the device's own version is unknown: the cache entry with the same MAC decides
        // the firmware family, and no isNewerVersion test is made because there is no device
        // version to compare.
        BleManager connectionManager = BleManager.getInstance();
        JXDeviceModel jxDeviceModel = connectionManager.findConnectedModel();
        String appVersion = AppInfoUtils.getAppVersion(this);
        // With no connected device nothing is shown, and firmwareUrl keeps the null set in
        // onVersion.
        if (jxDeviceModel == null)
        {
            return;
        }
        boolean typeFound = false;
        LogUtils.debug(TAG, "JXFirmwareUtils.deviceTypeModels.size() = " + DeviceTypeCache.deviceTypes.size());
        for (int i = 0; i < DeviceTypeCache.deviceTypes.size(); i++)
        {
            LogUtils.debug(TAG, "device.JXFirmwareUtils.deviceTypeModels i = " + DeviceTypeCache.deviceTypes.get(i).getDevice_mac());
            // Matches on jxDeviceModel.address; getDevice_mac must be non-null for equals, and the
            // break below ends the loop at the first match.
            if (DeviceTypeCache.deviceTypes.get(i).getDevice_mac().equals(jxDeviceModel.address))
            {
                typeFound = true;
                {
                    LogUtils.debug(TAG, "isFirmwareType_s1 = " + DeviceTypeCache.deviceTypes.get(i).isFirmwareType_s1());
                    LogUtils.debug(TAG, "isFirmwareType_s3 st = " + DeviceTypeCache.deviceTypes.get(i).isFirmwareType_s3_st());
                    LogUtils.debug(TAG, "isFirmwareType_s3 at = " + DeviceTypeCache.deviceTypes.get(i).isFirmwareType_s3_at());
                    LogUtils.debug(TAG, "isFirmwareType_s3 hall acm = " + DeviceTypeCache.deviceTypes.get(i).isFirmwareType_s3_207());
                    LogUtils.debug(TAG, "isFirmwareType_s3 hall at = " + DeviceTypeCache.deviceTypes.get(i).isFirmwareType_s3_208());

                    LogUtils.debug(TAG, "isFirmwareType_s7 210 = " + DeviceTypeCache.deviceTypes.get(i).isFirmwareType_s7_210());
                    LogUtils.debug(TAG, "isFirmwareType_s7 214 = " + DeviceTypeCache.deviceTypes.get(i).isFirmwareType_s7_214());

                    LogUtils.debug(TAG, "isFirmwareType_s9 = " + DeviceTypeCache.deviceTypes.get(i).isFirmwareType_s9());
                    LogUtils.debug(TAG, "isFirmwareType_s2 = " + DeviceTypeCache.deviceTypes.get(i).isFirmwareType_s2());
                    String alertName = "";
                    boolean isEnableUpdate = false;
                    boolean isFirmwareTooLow = false;
                    // The labelled block takes the first flag set, in the order s1, s3 st, s3 at,
                    // s3 207, s3 208, s7 210, s7 214, s9, s2, and break clear skips the rest. If
                    // no flag is set, isEnableUpdate stays false and the button is hidden.
                    clear:
                    {
                        if (DeviceTypeCache.deviceTypes.get(i).isFirmwareType_s1())
                        {
                            firmwareUrl = versionModel.firmware_s1_url;
                            // Any switch value other than "0", including an empty string, counts
                            // as enabled; isFirmwareTooLow holds the result of
                            // MarketUtils.isVersionGreaterOrEqual(appVersion, minimum).
                            isEnableUpdate = !versionModel.firmware_s1_switch.equals("0");
                            alertName = versionModel.firmware_s1_version;
                            isFirmwareTooLow = MarketUtils.isVersionGreaterOrEqual(appVersion, versionModel.firmware_s1_minAppVersion.android);
                            break clear;
                        }
                        if (DeviceTypeCache.deviceTypes.get(i).isFirmwareType_s3_st())
                        {
                            firmwareUrl = versionModel.firmware_s3_st_url;
                            isEnableUpdate = !versionModel.firmware_s3_st_switch.equals("0");
                            alertName = versionModel.firmware_s3_st_version;
                            isFirmwareTooLow = MarketUtils.isVersionGreaterOrEqual(appVersion, versionModel.firmware_s3_st_minAppVersion.android);
                            break clear;
                        }
                        if (DeviceTypeCache.deviceTypes.get(i).isFirmwareType_s3_at())
                        {
                            firmwareUrl = versionModel.firmware_s3_at_url;
                            isEnableUpdate = !versionModel.firmware_s3_at_switch.equals("0");
                            alertName = versionModel.firmware_s3_at_version;
                            isFirmwareTooLow = MarketUtils.isVersionGreaterOrEqual(appVersion, versionModel.firmware_s3_at_minAppVersion.android);
                            break clear;
                        }
                        if (DeviceTypeCache.deviceTypes.get(i).isFirmwareType_s3_207())
                        {
                            firmwareUrl = versionModel.firmware_s3_207_url;
                            isEnableUpdate = !versionModel.firmware_s3_207_switch.equals("0");
                            alertName = versionModel.firmware_s3_207_version;
                            isFirmwareTooLow = MarketUtils.isVersionGreaterOrEqual(appVersion, versionModel.firmware_s3_207_minAppVersion.android);
                            break clear;
                        }
                        if (DeviceTypeCache.deviceTypes.get(i).isFirmwareType_s3_208())
                        {
                            firmwareUrl = versionModel.firmware_s3_208_url;
                            isEnableUpdate = !versionModel.firmware_s3_208_switch.equals("0");
                            alertName = versionModel.firmware_s3_208_version;
                            isFirmwareTooLow = MarketUtils.isVersionGreaterOrEqual(appVersion, versionModel.firmware_s3_208_minAppVersion.android);
                            break clear;
                        }
                        if (DeviceTypeCache.deviceTypes.get(i).isFirmwareType_s7_210())
                        {
                            firmwareUrl = versionModel.firmware_s7_210_url;
                            isEnableUpdate = !versionModel.firmware_s7_210_switch.equals("0");
                            alertName = versionModel.firmware_s7_210_version;
                            isFirmwareTooLow = MarketUtils.isVersionGreaterOrEqual(appVersion, versionModel.firmware_s7_210_minAppVersion.android);
                            break clear;
                        }
                        if (DeviceTypeCache.deviceTypes.get(i).isFirmwareType_s7_214())
                        {
                            firmwareUrl = versionModel.firmware_s7_214_url;
                            isEnableUpdate = !versionModel.firmware_s7_214_switch.equals("0");
                            alertName = versionModel.firmware_s7_214_version;
                            isFirmwareTooLow = MarketUtils.isVersionGreaterOrEqual(appVersion, versionModel.firmware_s7_214_minAppVersion.android);
                            break clear;
                        }
                        if (DeviceTypeCache.deviceTypes.get(i).isFirmwareType_s9())
                        {
                            firmwareUrl = versionModel.firmware_s9_213_url;
                            isEnableUpdate = !versionModel.firmware_s9_213_switch.equals("0");
                            alertName = versionModel.firmware_s9_213_version;
                            isFirmwareTooLow = MarketUtils.isVersionGreaterOrEqual(appVersion, versionModel.firmware_s9_213_minAppVersion.android);
                            break clear;
                        }
                        if (DeviceTypeCache.deviceTypes.get(i).isFirmwareType_s2())
                        {
                            firmwareUrl = versionModel.firmware_s2_211_url;
                            isEnableUpdate = !versionModel.firmware_s2_211_switch.equals("0");
                            alertName = versionModel.firmware_s2_211_version;
                            isFirmwareTooLow = MarketUtils.isVersionGreaterOrEqual(appVersion, versionModel.firmware_s2_211_minAppVersion.android);
                            break clear;
                        }
                    }
                    // On this path the button needs only an enabled entry and a passing
                    // app-version test; for example, switch "0" hides it whatever the versions
                    // are.
                    if (isEnableUpdate && isFirmwareTooLow)
                    {
                        upgradeButton.setVisibility(View.VISIBLE);
                        latestVersionText.setText(alertName);
                    } else
                    {
                        upgradeButton.setVisibility(View.INVISIBLE);
                        // An empty deviceVersion shows "..." as a placeholder instead of the
                        // up-to-date message.
                        if (deviceVersion.isEmpty())
                        {
                            latestVersionText.setText("...");
                        } else
                        {
                            latestVersionText.setText(getResources().getString(R.string.upgrade_latest_version_alert));
                        }
                    }
                    break;
                }
            }
        }
        // With no cache entry for this MAC, the model class decides: class1 uses the S1 entry,
        // class8 and class16 the S7 210 entry, and class2 the S2 entry. Any other class changes
        // nothing on screen.
        if (!typeFound)
        {
            if (jxDeviceModel.isClass1())
            {
                boolean isFirmwareTurnOn = !versionModel.firmware_s1_switch.equals("0");
                boolean isFirmwareTooLow = MarketUtils.isVersionGreaterOrEqual(appVersion, versionModel.firmware_s1_minAppVersion.android);
                firmwareUrl = versionModel.firmware_s1_url;
                if (isFirmwareTurnOn && isFirmwareTooLow)
                {
                    upgradeButton.setVisibility(View.VISIBLE);
                    latestVersionText.setText(versionModel.firmware_s1_version);
                } else
                {
                    upgradeButton.setVisibility(View.INVISIBLE);
                    if (deviceVersion.isEmpty())
                    {
                        latestVersionText.setText("...");
                    } else
                    {
                        latestVersionText.setText(getResources().getString(R.string.upgrade_latest_version_alert));
                    }
                }
            } else if (jxDeviceModel.isClass8() || jxDeviceModel.isClass16())
            {
                boolean isFirmwareTurnOn = !versionModel.firmware_s7_210_switch.equals("0");
                boolean isFirmwareTooLow = MarketUtils.isVersionGreaterOrEqual(appVersion, versionModel.firmware_s7_210_minAppVersion.android);
                firmwareUrl = versionModel.firmware_s7_210_url;
                if (isFirmwareTurnOn && isFirmwareTooLow)
                {
                    upgradeButton.setVisibility(View.VISIBLE);
                    latestVersionText.setText(versionModel.firmware_s7_210_version);
                } else
                {
                    upgradeButton.setVisibility(View.INVISIBLE);
                    if (deviceVersion.isEmpty())
                    {
                        latestVersionText.setText("...");
                    } else
                    {
                        latestVersionText.setText(getResources().getString(R.string.upgrade_latest_version_alert));
                    }
                }
            } else if (jxDeviceModel.isClass2())
            {
                boolean isFirmwareTurnOn = !versionModel.firmware_s2_211_switch.equals("0");
                boolean isFirmwareTooLow = MarketUtils.isVersionGreaterOrEqual(appVersion, versionModel.firmware_s2_211_minAppVersion.android);
                firmwareUrl = versionModel.firmware_s2_211_url;
                if (isFirmwareTurnOn && isFirmwareTooLow)
                {
                    upgradeButton.setVisibility(View.VISIBLE);
                    latestVersionText.setText(versionModel.firmware_s2_211_version);
                } else
                {
                    upgradeButton.setVisibility(View.INVISIBLE);
                    if (deviceVersion.isEmpty())
                    {
                        latestVersionText.setText("...");
                    } else
                    {
                        latestVersionText.setText(getResources().getString(R.string.upgrade_latest_version_alert));
                    }
                }
            }
        }
    }

    //显示最新固件版本信息
    public final void checkFirmwareVersion(String firmware_switch, String firmware_url, String firmware_minAppVersion, String firmware_version)
    {
        // Shared check for single-entry families. For example, with switch "1" and both version
        // tests true, firmware_version and the button are shown. If any one is false, the button
        // hides and the label shows "..." for an empty deviceVersion, or the up-to-date string
        // otherwise.
        boolean isFirmwareTurnOn = !firmware_switch.equals("0");
        String appVersion = AppInfoUtils.getAppVersion(this);
        // firmwareUrl is set before the decision, so it holds this entry's URL even when the
        // button ends up hidden; the confirm dialog opens only from that button.
        firmwareUrl = firmware_url;
        boolean isFirmwareTooLow = MarketUtils.isVersionGreaterOrEqual(appVersion, firmware_minAppVersion);
        boolean isServerVersionNewer = DeviceTypeCache.isNewerVersion(deviceVersion, deviceModelCode, firmware_version);
        if (isFirmwareTurnOn && isFirmwareTooLow && isServerVersionNewer)
        {
            latestVersionText.setText(firmware_version);
            upgradeButton.setVisibility(View.VISIBLE);
        } else
        {
            if (deviceVersion.isEmpty())
            {
                latestVersionText.setText("...");
            } else
            {
                latestVersionText.setText(getResources().getString(R.string.upgrade_latest_version_alert));
            }
            upgradeButton.setVisibility(View.INVISIBLE);
        }
    }

    //显示 S3 设备最新固件版本信息
    public final void checkS3FirmwareVersion()
    {
        // The defaults come from the at entry, but the chosen branch recomputes every flag that
        // decides the result. With s3Variant outside 0 to 3, isFirmwareTooLow and
        // isServerVersionNewer stay false and firmwareUrl is not set.
        String firmware_switch = versionModel.firmware_s3_at_switch;
        boolean isFirmwareTurnOn = !firmware_switch.equals("0");
        String appVersion = AppInfoUtils.getAppVersion(this);
        String firmware_version = "";
        String firmware_minAppVersion = "";
        boolean isFirmwareTooLow = false;
        boolean isServerVersionNewer = false;
        // Variants 2 and 3 come from deviceLevel 208 and 207 in loadDeviceInfo, and variants 0 and
        // 1 from the model text.
        if (s3Variant == 0)
        {
            firmware_switch = versionModel.firmware_s3_at_switch;
            isFirmwareTurnOn = !firmware_switch.equals("0");
            firmware_version = versionModel.firmware_s3_at_version;
            firmware_minAppVersion = versionModel.firmware_s3_at_minAppVersion.android;
            firmwareUrl = versionModel.firmware_s3_at_url;
            isFirmwareTooLow = MarketUtils.isVersionGreaterOrEqual(appVersion, firmware_minAppVersion);
            isServerVersionNewer = DeviceTypeCache.isNewerVersion(deviceVersion, deviceModelCode, versionModel.firmware_s3_at_version);
        } else if (s3Variant == 1)
        {
            isFirmwareTurnOn = !versionModel.firmware_s3_st_switch.equals("0");
            firmware_version = versionModel.firmware_s3_st_version;
            firmware_minAppVersion = versionModel.firmware_s3_st_minAppVersion.android;
            firmwareUrl = versionModel.firmware_s3_st_url;
            isFirmwareTooLow = MarketUtils.isVersionGreaterOrEqual(appVersion, firmware_minAppVersion);
            isServerVersionNewer = DeviceTypeCache.isNewerVersion(deviceVersion, deviceModelCode, versionModel.firmware_s3_st_version);
        } else if (s3Variant == 2)
        {
            isFirmwareTurnOn = !versionModel.firmware_s3_208_switch.equals("0");
            firmware_version = versionModel.firmware_s3_208_version;
            firmware_minAppVersion = versionModel.firmware_s3_208_minAppVersion.android;
            firmwareUrl = versionModel.firmware_s3_208_url;
            isFirmwareTooLow = MarketUtils.isVersionGreaterOrEqual(appVersion, firmware_minAppVersion);
            isServerVersionNewer = DeviceTypeCache.isNewerVersion(deviceVersion, deviceModelCode, versionModel.firmware_s3_208_version);
        } else if (s3Variant == 3)
        {
            isFirmwareTurnOn = !versionModel.firmware_s3_207_switch.equals("0");
            firmware_version = versionModel.firmware_s3_207_version;
            firmware_minAppVersion = versionModel.firmware_s3_207_minAppVersion.android;
            firmwareUrl = versionModel.firmware_s3_207_url;
            isFirmwareTooLow = MarketUtils.isVersionGreaterOrEqual(appVersion, firmware_minAppVersion);
            isServerVersionNewer = DeviceTypeCache.isNewerVersion(deviceVersion, deviceModelCode, versionModel.firmware_s3_207_version);
        }
        // Same three-part test and fallback text as checkFirmwareVersion.
        if (isFirmwareTurnOn && isFirmwareTooLow && isServerVersionNewer)
        {
            latestVersionText.setText(firmware_version);
            upgradeButton.setVisibility(View.VISIBLE);
        } else
        {
            if (deviceVersion.isEmpty())
            {
                latestVersionText.setText("...");
            } else
            {
                latestVersionText.setText(getResources().getString(R.string.upgrade_latest_version_alert));
            }
            upgradeButton.setVisibility(View.INVISIBLE);
        }
    }

    //显示 S7 设备最新固件版本信息
    public final void checkS7FirmwareVersion()
    {
        // Every flag starts false, so an s7Variant other than 0 or 1, such as the initial 2, hides
        // the button and leaves firmwareUrl as it was.
        boolean isFirmwareTurnOn = false;
        String appVersion = AppInfoUtils.getAppVersion(this);
        String firmware_version = "";
        String firmware_minAppVersion = "";
        boolean isFirmwareTooLow = false;
        boolean isServerVersionNewer = false;
        if (s7Variant == 0)
        {
            isFirmwareTurnOn = !versionModel.firmware_s7_210_switch.equals("0");
            firmware_version = versionModel.firmware_s7_210_version;
            firmware_minAppVersion = versionModel.firmware_s7_210_minAppVersion.android;
            firmwareUrl = versionModel.firmware_s7_210_url;
            isFirmwareTooLow = MarketUtils.isVersionGreaterOrEqual(appVersion, firmware_minAppVersion);
            isServerVersionNewer = DeviceTypeCache.isNewerVersion(deviceVersion, deviceModelCode, versionModel.firmware_s7_210_version);
        } else if (s7Variant == 1)
        {
            isFirmwareTurnOn = !versionModel.firmware_s7_214_switch.equals("0");
            firmware_version = versionModel.firmware_s7_214_version;
            firmware_minAppVersion = versionModel.firmware_s7_214_minAppVersion.android;
            firmwareUrl = versionModel.firmware_s7_214_url;
            isFirmwareTooLow = MarketUtils.isVersionGreaterOrEqual(appVersion, firmware_minAppVersion);
            isServerVersionNewer = DeviceTypeCache.isNewerVersion(deviceVersion, deviceModelCode, versionModel.firmware_s7_214_version);
        }
        // Same three-part test and fallback text as checkFirmwareVersion.
        if (isFirmwareTurnOn && isFirmwareTooLow && isServerVersionNewer)
        {
            latestVersionText.setText(firmware_version);
            upgradeButton.setVisibility(View.VISIBLE);
        } else
        {
            if (deviceVersion.isEmpty())
            {
                latestVersionText.setText("...");
            } else
            {
                latestVersionText.setText(getResources().getString(R.string.upgrade_latest_version_alert));
            }
            upgradeButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * UpdateCallback result from the connector: both parts must be non-empty to show
     * "version_model", otherwise the unknown string replaces whatever loadDeviceInfo showed.
     * deviceVersion and deviceModelCode are not updated here.
     */
    @Override
    public void onResult(String version, String model)
    {
        if (!TextUtils.isEmpty(version) && !TextUtils.isEmpty(model))
        {
            curVersionText.setText(version + "_" + model);
        } else
        {
            curVersionText.setText(getResources().getString(R.string.unknown));
        }
    }

    /**
     * Posts what 4 to messageHandler through a Messenger, so it must run after initUpgradeManager;
     * the dialog then opens from the handler on the main looper, not inside the caller.
     */
    public final void sendCheckMessage()
    {
        if (messenger == null)
            messenger = new Messenger(messageHandler);

        Message message = new Message();
        message.what = 4;
        // Messenger.send declares RemoteException even when the target handler is local; here it
        // is only printed.
        try
        {
            messenger.send(message);
        } catch (RemoteException e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Neither the model nor the device list is inspected; every disconnect takes this path,
     * regardless of isUpgrading.
     */
    @Override
    public void onDeviceDisconnected(@Nullable JXDeviceModel model, ArrayList<JXDeviceModel> devices)
    {
        // When the device is deleted, this hands off to CameraActivity through
        // startActivityUnlessTop.
        startActivityUnlessTop(CameraActivity.class);
    }

    /**
     * The remaining BleManager callbacks are empty, so connection progress does not refresh this
     * page, which reads the device only in loadDeviceInfo.
     */
    @Override
    public void onDeviceReady(JXDeviceModel deviceModel)
    {
    }

    @Override
    public void onBeforeConnect()
    {
    }

    @Override
    public void onDeviceConnected(JXDeviceModel deviceModel, ArrayList<JXDeviceModel> devices)
    {
    }

    @Override
    public void onDeviceLinked(JXDeviceModel deviceModel, ArrayList<JXDeviceModel> devices)
    {
    }

    @Override
    public void onDevicesChanged(ArrayList<JXDeviceModel> aDeviceModels)
    {
    }

    @Override
    public void onDeviceConnecting(JXDeviceModel deviceModel, ArrayList<JXDeviceModel> devices)
    {
    }

    @Override
    public void onDeviceDisBonding(JXDeviceModel aDeviceModel)
    {
    }

    @Override
    public void onDeviceConnectTimeout(JXDeviceModel aDeviceModel)
    {
    }

    @Override
    public void onDeviceBondFailed(JXDeviceModel aDeviceModel)
    {
    }

    @Override
    public void onDeviceBonded(JXDeviceModel model)
    {
    }

    @Override
    public void onDeviceBondCancelled(JXDeviceModel model, boolean bondFailed)
    {
    }

    @Override
    public void onDeviceBondStarted(JXDeviceModel model)
    {
    }

    @Override
    public void onDeviceUnbonded(JXDeviceModel deviceModel)
    {
    }

    @Override
    public void onSwitchCleared()
    {
    }

    @Override
    public void onSwitchReset()
    {
    }

    /**
     * Called from onCreate; the flag stays in effect for as long as this window is shown.
     */
    @Override
    public void keepScreenOn()
    {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onAngleChanged(int angle)
    {
    }

    public final void showProductDateDialog()
    {
        AlertDialog dialog = new AlertDialog.Builder(this)
            .setTitle(getResources().getString(R.string.message_dlg_title))
            .setMessage(getResources().getString(R.string.firmware_product_date_caption))
            .setCancelable(true)
            .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    if (versionModel.firmware_s3_st_url != null && !versionModel.firmware_s3_st_url.isEmpty())
                    {
                        firmwareUrl = versionModel.firmware_s3_st_url.trim();
                        if (!firmwareUrl.startsWith("http"))
                        {
                            firmwareUrl = "http://" + firmwareUrl;
                        }
                        String currentVersion = AppInfoUtils.getAppVersion(JXWbznFirmwareUpgradeActivity.this);
                        boolean isFirwmareOn = !versionModel.firmware_s3_st_switch.equals("0");
                        String requiredAndroidVersion = versionModel.firmware_s3_st_minAppVersion.android;
                        boolean isPhoneOk = MarketUtils.isVersionGreaterOrEqual(currentVersion, requiredAndroidVersion);
                        // Starts true so an unknown device version or model does not block the
                        // upgrade; isNewerVersion is consulted only when both are known.
                        boolean isFirmwareOk = true;
                        if (!TextUtils.isEmpty(deviceVersion) && !TextUtils.isEmpty(deviceModelCode))
                        {
                            isFirmwareOk = DeviceTypeCache.isNewerVersion(deviceVersion, deviceModelCode, versionModel.firmware_s3_at_version);
                        }
                        // Unlike the other checks, this one leaves latestVersionText unchanged;
                        // only the button changes.
                        if (isFirwmareOn && isPhoneOk && isFirmwareOk)
                        {
                            upgradeButton.setVisibility(View.VISIBLE);
                        } else
                        {
                            upgradeButton.setVisibility(View.INVISIBLE);
                        }

                    }
                }
            })
            .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    if (versionModel.firmware_s3_at_url != null && !versionModel.firmware_s3_at_url.isEmpty())
                    {
                        firmwareUrl = versionModel.firmware_s3_at_url.trim();
                        if (!firmwareUrl.startsWith("http"))
                        {
                            firmwareUrl = "http://" + firmwareUrl;
                        }
                        String currentVersion = AppInfoUtils.getAppVersion(JXWbznFirmwareUpgradeActivity.this);
                        boolean isFirwmareOn = !versionModel.firmware_s3_at_switch.equals("0");
                        String requiredAndroidVersion = versionModel.firmware_s3_at_minAppVersion.android;
                        boolean isPhoneOk = MarketUtils.isVersionGreaterOrEqual(currentVersion, requiredAndroidVersion);
                        boolean isFirmwareOk = true;
                        if (!TextUtils.isEmpty(deviceVersion) && !TextUtils.isEmpty(deviceModelCode))
                        {
                            isFirmwareOk = DeviceTypeCache.isNewerVersion(deviceVersion, deviceModelCode, versionModel.firmware_s3_at_version);
                        }
                        if (isFirwmareOn && isPhoneOk && isFirmwareOk)
                        {
                            upgradeButton.setVisibility(View.VISIBLE);
                        } else
                        {
                            upgradeButton.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            })
            .create();
        // AlertDialog buttons are available only after show(), so their colours are set
        // afterwards.
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.RED);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
    }

    public final void showUpgradeConfirmDialog()
    {
        AlertDialog dialog = new AlertDialog.Builder(this)
            .setTitle(getResources().getString(R.string.message_dlg_title))
            .setMessage(getResources().getString(R.string.firmware_upgrade_alert))
            .setCancelable(true)
            .setPositiveButton(getResources().getString(R.string.sure), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    if (firmwareUrl != null && !firmwareUrl.isEmpty())
                    {
                        firmwareUrl = firmwareUrl.trim();
                        if (!firmwareUrl.startsWith("http"))
                        {
                            firmwareUrl = "http://" + firmwareUrl;
                        }
                        upgradeManager.bind(JXWbznFirmwareUpgradeActivity.this, firmwareUrl, messageHandler);
                        isRegistered = true;
                    }
                }
            })
            .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                }
            })
            .create();
        // The window is made non-focusable before show() so that appearing does not bring back the
        // system bars; after hideSystemUi sets the immersive flags on its decor view, the flag is
        // cleared so the dialog can take focus again.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.RED);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
        hideSystemUi(dialog.getWindow().getDecorView());
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

    }
}
