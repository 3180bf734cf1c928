/*
 * Runs the home screen: a carousel of device intro images with a video per page, a start button
 * that gates Bluetooth searching behind a permission check, and dialogs for scan results, a single
 * found device, connection progress and pairing failures. Lifecycle methods register this activity
 * with the BLE connection, orientation and permission managers, whose callbacks route each event
 * to a dialog, a scan restart or navigation. The shared VideoListManager holds the selected page,
 * a lock flag set while a page scrolls, and a ready flag cleared in onStart that limits the
 * automatic found-device prompt. Dialog fields are null whenever their dialog is closed, and the
 * scan callbacks test those nulls to decide which UI to update. Once a device is connected, the
 * selected page type and the device type together decide whether the camera or the motion-control
 * screen opens.
 */
package com.pelrono.dratanix.activitys.homeAbout.home;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import bluetooth.BleConnectionManager;

import app.common.DeviceTypeCache;
import app.common.AppInstallChecker;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.activitys.aBase.BaseActivity;
import com.pelrono.dratanix.activitys.cameraAbout.camera.CameraActivity;
import com.pelrono.dratanix.activitys.homeAbout.privacyPolicy.JXPrivacyPolicyActivity;
import com.pelrono.dratanix.activitys.homeAbout.searchSortSetting.JXSearchSortSettingActivity;
import com.pelrono.dratanix.activitys.homeAbout.terms.JXTermsActivity;
import com.pelrono.dratanix.activitys.motionControl.main.JXMCMainActivity;
import com.pelrono.dratanix.components.base.button.JXButton;
import com.pelrono.dratanix.components.base.dialogView.JXBaseDialogView;
import com.pelrono.dratanix.components.cameraAbout.menuAbout.bluetooth.JXBaseFindEquipmentDlg;
import com.pelrono.dratanix.components.cameraAbout.menuAbout.bluetooth.JXFindEquipmentDialog;
import com.pelrono.dratanix.components.cameraAbout.menuAbout.bluetooth.search.JXBlueToothSearchDialog;
import com.pelrono.dratanix.components.cameraAbout.menuAbout.bluetooth.search.JXBlueToothSearchView;
import com.pelrono.dratanix.components.commonAbout.dialog.JXAppUpgradeDialog;
import com.pelrono.dratanix.components.commonAbout.dialog.messageDialog.JXCustomMessageDialog;
import com.pelrono.dratanix.components.homeAbout.fullVideoPlayView.JXFullVideoPlayView;
import com.pelrono.dratanix.components.homeAbout.viewPager.JXViewPager;
import com.pelrono.dratanix.managers.appConfigure.JXAppConfigureParam;
import com.pelrono.dratanix.managers.blueTooth.model.JXDeviceModel;
import com.pelrono.dratanix.managers.cameraAbout.tracking.ncnnAbout.ncnnFaceAbout.utils.JXNcnnFaceHelper;

import app.pause.OrientationManager;

import app.device.BluetoothUtils;
import app.device2.BluetoothFeatures;
import app.device2.DeviceConfig;
import app.dialog3.TextStyle;
import app.language.LanguageManager;
import app.media.VideoListManager;
import app.state.StateSnapshot;
import app.style3.FadeConfig;
import app.permission.PermissionCombination;
import app.permission.PermissionGroup;
import permissionmodel.PermissionItem;
import app.buffer.LogUtils;
import camera.protocol.DeviceMessage;
import config.AppConfigureManager;
import cg.LoadingDialog;
import views.ViewHelper;
import permission.PermissionManager;
import ui.gallery.ImagePagerAdapter;
import locale.LanguageItem;
import template.TemplateListener;
import toast.ToastUtils;
import tracing.LogWriter;
import devicesearch.DeviceSearchPresenter;

import java.util.ArrayList;

/**
 * One instance receives clicks, orientation changes, string actions, BLE connection and adapter
 * on/off events, found-device selection, dialog events, permission-host queries and search-view
 * callbacks. The orientation listener is added in onStart and removed in onStop, while the BLE
 * proxy and switch listener are added in onStart and removed only in onDestroy.
 */
public class JXHomeActivity extends BaseActivity
        implements OrientationManager.OrientationListener, View.OnClickListener,
        TemplateListener,
        BleConnectionManager.BluetoothConnectionProxy,
        BleConnectionManager.BluetoothSwitchListener,
        JXBaseFindEquipmentDlg.OnDeviceSelectListener,
        JXBaseDialogView.DialogListener,
        PermissionManager.PermissionHost,
        DeviceSearchPresenter.Callback {

    /**
     * Used in two places: as the minimum gap in milliseconds between two accepted taps on the same
     * terms or privacy link, and as the delay before the exception action navigates to the camera.
     */
    public static final int DEFAULT_DELAY_MS = 1000;
    public final String tagName = "JXHomeActivity";
    public final String logPrefix = "首页Activity - ";

    /**
     * Created on the main looper in initData and used for the delayed scan start and the delayed
     * camera navigation; it is null before initData runs, which is why onAction checks it.
     */
    public Handler mainHandler;

    public ConstraintLayout rootLayout;
    public ImageView deviceLogo;
    public TextView startUseButton;
    public Button debugVersionButton;
    public TextView appVersionText;
    public TextView privacyTermsText;
    public JXButton leftButton;
    public TextView modeText;
    public JXButton rightButton;
    public JXViewPager introViewPager;
    public ConstraintLayout viewPagerLayout;
    public JXFullVideoPlayView fullVideoPlayView;
    public ImageView termsPrivacyIcon;
    public ImageView closeIcon;
    public TextView languageText;
    /**
     * Each dialog field is non-null only while its dialog is open. The dismiss helpers clear the
     * field before calling dismiss, so if dismissing leads back into onDismissed, the second call
     * finds null and returns.
     */
    public JXBlueToothSearchDialog blueToothSearchDialog;
    public JXFindEquipmentDialog findEquipmentDialog;
    public JXAppUpgradeDialog appUpgradeDialog;
    public JXCustomMessageDialog customMessageDialog;
    /**
     * Holds the carousel items, the selected index, the lock flag used while a page is scrolling
     * and the ready flag used by the automatic device prompt in onDevicesScanned.
     */
    public VideoListManager introAdapter;
    /**
     * Both timestamps start at 0, so the first tap on either link always passes the 1000 ms check,
     * because any current time minus 0 is far above 1000.
     */
    public long lastPrivacyClickTime = 0; // 记录上次点击的时间戳
    public long lastTermsClickTime = 0; // 记录上次点击的时间戳

    public static void start(Context context) {
        Intent starter = new Intent(context, JXHomeActivity.class);
        context.startActivity(starter);
    }

    /**
     * Only acts while this activity is on top. It turns each overlay that is currently open to the
     * new angle, for example 90, and always rotates toasts to that angle, so dialogs opened later
     * still take the angle from OrientationManager when they are built.
     */
    @Override
    public void onOrientationStateChanged(int rotationDegrees, int screenOrientation) {
        if (!isActivityOnTop(JXHomeActivity.class, this)) return;
        if (blueToothSearchDialog != null) {
            ViewHelper.setRotation(
                    blueToothSearchDialog.getBlueToothSearchView(), rotationDegrees);
        }
        if (findEquipmentDialog != null) {
            findEquipmentDialog.animateDialog(rotationDegrees, false);
        }
        if (isLoadingShowing()) {
            setLoadingProgress(rotationDegrees, false);
        }
        if (customMessageDialog != null) {
            customMessageDialog.applyDialogAnimation(rotationDegrees, false);
        }
        ToastUtils.applyRotation(rotationDegrees, true);
    }

    @Override
    public void onAngleChanged(int angle) {

    }

    /**
     * The order of steps matters: the image selector is set up before setContentView, the views
     * must exist before bindViews looks them up, and initData fills views that bindViews has
     * already found.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.debug(tagName, logPrefix + " ===== onCreate =====");
        // 在setContentView之前调用
        initImageSelector(this);
        // These two action strings are the ones onAction compares against: the first refreshes
        // translated texts and the permission flow, the second sends the user to the camera screen
        // after a delay.
        ArrayList<String> itemList = new ArrayList<String>();
        itemList.add("Key_AllActivity_Language_InitiateChange");
        itemList.add("Key_Exception_Goto_MainActivity");
        setImageSelection(itemList);
        applyStatusBarStyle();
        setContentView(R.layout.activity_home);
        bindViews();
        initFaceSdk();
        initData();
    }

    /**
     * Re-registers the activity with the BLE and orientation managers each time it becomes
     * visible. Clearing the ready flag lets the next scan result open the found-device dialog
     * again.
     */
    @Override
    public void onStart() {
        super.onStart();
        LogUtils.debug(tagName, logPrefix + " ===== onStart =====");
        PermissionManager.getInstance().setActivityRef(this);
        BleConnectionManager manager = BleConnectionManager.getInstance();
        manager.addConnectionProxy(this);
        manager.addSwitchListener(this);
        DeviceTypeCache.loadDeviceTypes(this);
        OrientationManager.getInstance().addListener(this);
        if (introAdapter != null) {
            introAdapter.setReady(false);
        }
    }

    /**
     * Resumes the intro video and decides whether to restart the permission check. If a check is
     * still running, it restarts only when the user was sent to the system settings screen; if no
     * check is running, a new one always starts.
     */
    @Override
    public void onResume() {
        super.onResume();
        LogUtils.debug(tagName, logPrefix + " ===== onResume =====");
        if (fullVideoPlayView != null) {
            fullVideoPlayView.resumePlayback();
        }
        PermissionManager mgr = PermissionManager.getInstance();
        if (mgr.isChecking()) {
            // 上次没跳转到系统权限设置界面，则不需要开启权限检查
            if (mgr.isSettingsJumped()) {
                mgr.startCheck();
            }
        } else {
            mgr.startCheck();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtils.debug(tagName, logPrefix + " ===== onPause =====");
        if (fullVideoPlayView != null) {
            fullVideoPlayView.pausePlayback();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtils.debug(tagName, logPrefix + " ===== onStop =====");
        OrientationManager.getInstance().removeListener(this);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        LogUtils.debug(tagName, logPrefix + " ===== onRestart =====");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.debug(tagName, logPrefix + " ===== onDestroy =====");
        releaseImageSelector();
        BleConnectionManager bluToothManager = BleConnectionManager.getInstance();
        bluToothManager.removeConnectionProxy(this);
        bluToothManager.removeSwitchListener(this);
    }

    /**
     * Forwards activity and permission results to PermissionManager, which needs both to continue
     * a request or a settings round-trip it started.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.debug(tagName, logPrefix + "onActivityResult");
        PermissionManager.getInstance().handleActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LogUtils.debug(tagName, logPrefix + "onRequestPermissionsResult");
        PermissionManager.getInstance().handleRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * The current page is read once up front for the arrow buttons. Each arrow first asks its
     * JXButton whether a tap is allowed now, using the 500 ms response time set in bindViews, and
     * records the tap only when it is accepted.
     */
    @Override
    public void onClick(View v) {
        int idx = introViewPager.getCurrentItem();
        switch (v.getId()) {
            case R.id.ivLeft:
                // 防止连续快速点击
                if (!leftButton.canClick()) {
                    return;
                }
                leftButton.recordClick();
                // The left arrow moves one page back only from index 1 or higher, so on page 0 the
                // tap is recorded but the page stays the same.
                if (idx > 0) {
                    idx -= 1;
                    introViewPager.setCurrentItem(idx);
                }
                break;
            case R.id.ivRight:
                // 防止连续快速点击
                if (!rightButton.canClick()) {
                    return;
                }
                rightButton.recordClick();
                // The right arrow moves one page forward while the current index is below the
                // adapter count; wrapping at the ends is handled by the page-change listener once
                // scrolling settles.
                if (idx < introAdapter.getCount()) {
                    idx += 1;
                    introViewPager.setCurrentItem(idx);
                }
                break;
            case R.id.tvLanguage: {
                LanguageManager mgr = LanguageManager.getInstance();
                LanguageItem currItem = mgr.getCurrentLanguage();
                // Toggles between two language ids: when the current language reports Chinese, id
                // 9 is looked up, otherwise id 3, and the item found is passed to changeLanguage
                // together with this activity.
                int targetLanguageId = currItem.isChinese() ? 9 : 3;
                LanguageItem targetItem = mgr.findLanguageById(targetLanguageId);
                mgr.changeLanguage(this, targetItem, true);
            }
            break;
            case R.id.home_terms_privacy:
                // 弹出菜单
                showMenu(termsPrivacyIcon);
                break;
            case R.id.start_use_btn: {
                // Taps are ignored while the lock flag is set, which the page listener does during
                // any drag or settle.
                if (introAdapter != null && introAdapter.isLocked()) {
                    return;
                }
                PermissionManager mgr = PermissionManager.getInstance();
                // When any permission is missing, the model is reset for a full retry with the tip
                // skipped and a retry limit of 1, the check restarts, and the method returns
                // without scanning, so the user has to tap again after granting.
                if (!mgr.allPermissionsGranted()) {
                    permissionModel.setAllCombinationsFlag(true);
                    permissionModel.resetAll();
                    permissionModel.setSkipTip(true);
                    permissionModel.setRetryLimit(1);
                    mgr.startCheck();
                    return;
                }
                // With all permissions in place, the search dialog opens first and then a scan is
                // forced, so results from the new scan reach the dialog branch of
                // onDevicesScanned.
                showBlueToothSearchDialog();
                startBluetoothScan(true);
            }
            break;
            case R.id.ivClose:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Starts orientation tracking at rate 3 and enables it if it is off, warns when no Bluetooth
     * adapter exists, and copies the face-tracking model files through JXNcnnFaceHelper.
     */
    public final void initFaceSdk() {
        OrientationManager mgr = OrientationManager.getInstance();
        mgr.startWithRate(this, 3);
        if (!mgr.isEnabled()) {
            mgr.enable();
        }
        checkBluetoothSupport();
        JXNcnnFaceHelper.CopyNcnnKcfFaceFileToSD(this);
    }

    /**
     * Does nothing when no carousel item is selected; otherwise it forces a new scan and pauses
     * the wave animation of the search view, if the search dialog is open.
     */
    @Override
    public void onRefresh() {
        StateSnapshot state = introAdapter.getSelectedItem();
        if (state == null) return;
        LogUtils.debug(tagName, logPrefix + "刷新蓝牙搜索列表, " +
                                "当前筛选的设备名称：" + state.label);
        startBluetoothScan(true);
        if (blueToothSearchDialog != null) {
            blueToothSearchDialog.getBlueToothSearchView().pauseWave();
        }
    }

    /**
     * Closes the search dialog and then stops the scan.
     */
    @Override
    public void onScanCancel() {
        // 关闭搜索框并停止扫描
        dismissBlueToothSearchDialog();
        BleConnectionManager.getInstance().stopScan();
    }

    /**
     * Finds the fixed views and wires clicks to this activity. The close icon starts invisible and
     * only showLogo makes it visible; the arrow buttons get a 500 ms response time.
     */
    public void bindViews() {
        // 一级按钮
        rootLayout = findViewById(R.id.home_root);
        deviceLogo = findViewById(R.id.ivDeviceLogo);
        debugVersionButton = findViewById(R.id.btnDebugVersion);
        appVersionText = findViewById(R.id.tvAppVersion);
        privacyTermsText = findViewById(R.id.tvPrivacyTerms);
        leftButton = findViewById(R.id.ivLeft);
        leftButton.setOnClickListener(this);
        leftButton.setResponseTime(500);
        modeText = findViewById(R.id.tvMode);
        rightButton = findViewById(R.id.ivRight);
        rightButton.setOnClickListener(this);
        rightButton.setResponseTime(500);
        closeIcon = findViewById(R.id.ivClose);
        closeIcon.setVisibility(View.INVISIBLE);
        closeIcon.setOnClickListener(this);
        termsPrivacyIcon = findViewById(R.id.home_terms_privacy);
        termsPrivacyIcon.setOnClickListener(this);
        startUseButton = findViewById(R.id.start_use_btn);
        startUseButton.setOnClickListener(this);

        // 二级按钮
        viewPagerLayout = findViewById(R.id.layoutViewPager);
        introViewPager = findViewById(R.id.home_introduction_selection);
        // Keeps up to four pages on each side of the current one attached, so nearby intro images
        // are not rebuilt while swiping.
        introViewPager.setOffscreenPageLimit(4);
        int id = introViewPager.getId();
        // The video view is created in code and added over the pager: a width and height of 0
        // inside ConstraintLayout mean match constraints, and tying all four edges to the pager
        // makes the video cover exactly the pager's area.
        fullVideoPlayView = new JXFullVideoPlayView(this);
        ConstraintLayout.LayoutParams lp =
                new ConstraintLayout.LayoutParams(
                        0, 0);
        lp.leftToLeft = id;
        lp.topToTop = id;
        lp.rightToRight = id;
        lp.bottomToBottom = id;
        viewPagerLayout.addView(fullVideoPlayView, lp);
        fullVideoPlayView.setVisibility(View.INVISIBLE);
        // Runs last because its branches touch the close icon, the privacy text, the logo, the
        // arrows and the mode text, all of which must already be found.
        updateTopViewsByState();
    }


    /**
     * The handler is created first because later callbacks post to it, the manager must exist
     * before initIntroPages reads its bitmaps, and initBluetoothManager runs last because it
     * starts the permission check.
     */
    public void initData() {
        mainHandler = new Handler(Looper.getMainLooper());
        introAdapter = new VideoListManager(this);
        initIntroPages();
        showVersionInfo();
        setupPrivacyText();
        initBluetoothManager();
    }

    /**
     * Only shows a short toast when no Bluetooth adapter is present; nothing else is disabled
     * here.
     */
    public final void checkBluetoothSupport() {
        BleConnectionManager bleMgr = BleConnectionManager.getInstance();
        if (!bleMgr.hasAdapter()) {
            LogUtils.debug(tagName, logPrefix + "设备应该不支持蓝牙功能，不做操作");
            ToastUtils.showShortToast(this,
                    getResources().getString(R.string.ble_unsupport));
        }
    }

    /**
     * Wraps each bitmap in a FIT_CENTER ImageView and hands the list to the pager. With zero or
     * one bitmap, swiping is turned off and both arrows are hidden. The stored selected index then
     * becomes the current page, and its label and video are shown; if that index has no item, the
     * label and video are skipped.
     */
    public void initIntroPages() {
        ArrayList<Bitmap> bitmaplist = introAdapter.loadBitmaps();
        // 构建用于加载到viewpager中的图片資源
        ArrayList<ImageView> List =
                new ArrayList<ImageView>();
        for (int i = 0; i < bitmaplist.size(); i++) {
            Bitmap bitmap = bitmaplist.get(i);
            ImageView imageView = new ImageView(this);
            ViewHelper.setupImageView(imageView);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setImageBitmap(bitmap);
            List.add(imageView);
        }
        if (bitmaplist.size() <= 1) {
            introViewPager.setScrollble(false);
            leftButton.setVisibility(View.INVISIBLE);
            rightButton.setVisibility(View.INVISIBLE);
        }
        ImagePagerAdapter pagerAdapter =
                new ImagePagerAdapter(List);
        introViewPager.setAdapter(pagerAdapter);
        /**
         * 设置滑动监听
         */
        initIntroPageListener();
        // 选中默认页
        int position = introAdapter.getSelectedIndex();
        introViewPager.setCurrentItem(position);
        StateSnapshot state = introAdapter.getItemAt(position);
        if (state == null) return;
        String label = state.label;
        modeText.setText(label);
        playIntroVideo(state);
    }

    /**
     * Moves the carousel to the page of a found device: the item is looked up by the device's
     * type, and its sortOrder is used as the pager position and the new selected index. Unknown
     * types leave the carousel unchanged.
     */
    public final void selectDeviceIntro(JXDeviceModel device) {
        StateSnapshot state = introAdapter.findItemById(device.deviceType);
        if (state == null) return;
        int pos = state.sortOrder;
        introViewPager.setCurrentItem(pos);
        String label = state.label;
        modeText.setText(label);
        introAdapter.setSelectedIndex(pos);
        playIntroVideo(state);
    }

    /**
     * Treats the first and last pages as wrap-around copies. When scrolling stops on the last page
     * (count - 1), the pager jumps without animation to page 1; when it stops on page 0, it jumps
     * to count - 2. For example, with 6 items, stopping on 5 shows page 1 and stopping on 0 shows
     * page 4.
     */
    public final void initIntroPageListener() {
        // 页面切换监听，滑到首尾页时跳回对应页以实现循环滑动
        introViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                int idx = introViewPager.getCurrentItem();
                // 页面未滚动状态。此时页面已经切换成功
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    // The item is read at the index where scrolling stopped, before any jump, so
                    // the label and video come from that item while the selected index is stored
                    // as the post-jump value.
                    StateSnapshot currItem = introAdapter.getItemAt(idx);
                    if (currItem == null) return;
                    int count = introAdapter.getCount();
                    if (idx == count - 1) {
                        introViewPager.setCurrentPage(1, false);
                        idx = 1;
                    } else if (idx == 0) {
                        idx = count - 2;
                        introViewPager.setCurrentPage(idx, false);
                    }
                    introAdapter.setSelectedIndex(idx);
                    String label = currItem.label;
                    modeText.setText(label);
                    introAdapter.setLocked(false);
                    playIntroVideo(currItem);
                } else {
                    // 页面处于拖拽或滑动状态
                    introAdapter.setLocked(true);
                    if (fullVideoPlayView.getVisibility() != View.INVISIBLE) {
                        fullVideoPlayView.setVisibility(View.INVISIBLE);
                    }
                    if (fullVideoPlayView.isPlaying()) {
                        fullVideoPlayView.stopPlayback();
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
            }
        });
    }

    /**
     * Builds the permission model from the single current combination, starts its flow with this
     * activity as host, marks all combinations and sets the retry limit to 0, then starts the
     * first check. The start button later changes the retry limit to 1.
     */
    public final void initBluetoothManager() {
        PermissionManager permMgr = PermissionManager.getInstance();
        permMgr.setActivityRef(this);
        PermissionItem perm = PermissionCombination.getCurrentCombination();
        ArrayList<PermissionItem> permissionDefs = new ArrayList<>();
        permissionDefs.add(perm);
        this.permissionModel = permMgr.createPermissionModel(permissionDefs);
        this.permissionModel.startPermissionFlow(this);
        this.permissionModel.setAllCombinationsFlag(true);
        this.permissionModel.setRetryLimit(0);
        // 启动权限检查
        permMgr.startCheck();
    }

    /**
     * Closes any found-device dialog and, only when the search dialog is not open, shows a
     * connecting loading dialog turned to the current orientation with a 60000 ms (60 s) timeout.
     * On timeout it just logs and closes the loading dialog.
     */
    @Override
    public void onDeviceUpdated(JXDeviceModel device) {
        if (!isTopActivity()) return;
        dismissFindEquipmentDialog();
        // 搜索框未显示时才显示loading框
        if (blueToothSearchDialog == null) {
            int degrees = OrientationManager.getInstance().getOrientation();
            String msg = getResources().getString(R.string.bluetooth_connecting);
            showLoadingDialogDefault(msg, degrees, 60000, new LoadingDialog.TimeoutListener() {
                @Override
                public void onTimeout() {
                    LogUtils.debug(tagName, logPrefix
                            + "loading框显示超时");
                    dismissLoadingDialog();
                }
            });
        }
    }

    /**
     * Same flow as onDeviceUpdated, except that the loading timeout comes from
     * getDefaultRequestCode instead of a fixed 60000.
     */
    @Override
    public void onDeviceModelChanged(JXDeviceModel device) {
        if (!isTopActivity()) return;
        dismissFindEquipmentDialog();
        // 搜索框未显示时才显示loading框
        if (blueToothSearchDialog == null) {
            int degrees = OrientationManager.getInstance().getOrientation();
            String msg = getResources().getString(R.string.bluetooth_connecting);
            showLoadingDialogDefault(msg, degrees, getDefaultRequestCode(),
                    new LoadingDialog.TimeoutListener() {
                        @Override
                        public void onTimeout() {
                            LogUtils.debug(tagName, logPrefix
                                    + "loading框显示超时");
                            dismissLoadingDialog();
                        }
                    });
        }
    }

    /**
     * Stops every scan the BLE manager is running.
     */
    @Override
    public void onSuccess() {
        LogWriter.write("Success");
        BleConnectionManager bluToothManager = BleConnectionManager.getInstance();
        bluToothManager.stopAllScanning();
    }

    /**
     * Clears the loading and search dialogs and shows the connect_time_out message as an error
     * toast turned to the current orientation.
     */
    @Override
    public void onConnectingStart(JXDeviceModel device) {
        if (!isTopActivity()) return;
        dismissLoadingDialog();
        dismissBlueToothSearchDialog();
        String msg = getResources().getString(R.string.connect_time_out);
        int degrees = OrientationManager.getInstance().getOrientation();
        ToastUtils.showErrorToast(this, msg, degrees);
    }

    @Override
    public void onConnectTimeout(@Nullable JXDeviceModel device) {
        dismissLoadingDialog();
    }

    /**
     * Scans only when every permission is granted, and only after 1300 ms; if a permission is
     * missing, nothing happens here and scanning waits for the user to tap start again.
     */
    @Override
    public void onBluetoothOn() {
        // 权限齐全时延迟开始扫描
        PermissionManager mgr = PermissionManager.getInstance();
        if (mgr.allPermissionsGranted()) {
            mainHandler.postDelayed(() -> startBluetoothScanDelayed(), 1300);
        }
    }

    /**
     * Unlike startBluetoothScan(false), this always calls startScan, even when a scan is already
     * running.
     */
    public static void startBluetoothScanDelayed() {
        BleConnectionManager.getInstance().startScan();
    }

    /**
     * With the adapter off, all three Bluetooth-related overlays are closed, because none of them
     * can make progress.
     */
    @Override
    public void onBluetoothOff() {
        dismissBlueToothSearchDialog();
        dismissFindEquipmentDialog();
        dismissLoadingDialog();
    }

    /**
     * First pass over the results: isDevConnected becomes true if any device is in the connected
     * state, and isDevEnabled becomes true if any other device is enabled. These flags decide both
     * the early returns below and the final automatic default connection.
     */
    @Override
    public void onDevicesScanned(ArrayList<JXDeviceModel> scannedDevices) {
        if (!isTopActivity()) return;
        BleConnectionManager manager = BleConnectionManager.getInstance();
        boolean hasConnected = false;
        boolean isDevConnected = false;
        boolean isDevEnabled = false;
        for (JXDeviceModel device : scannedDevices) {
            if (device.connectType == JXDeviceModel.JXDeviceConnectType.DeviceConnected) {
                isDevConnected = true;
            } else if (device.isEnabled) {
                isDevEnabled = true;
            }
        }

        // With no search dialog open, this is the automatic prompt path. It returns early if a
        // found-device dialog is already showing, the list is empty, any device is connected or
        // enabled, or the manager is still in its connect delay; each early return also skips the
        // default connection at the end.
        if (blueToothSearchDialog == null) {
            // 设备弹框已显示时不处理
            if (findEquipmentDialog != null) return;
            // 搜索蓝牙未搜索到的情况
            if (scannedDevices.isEmpty()) return;
            if (isDevConnected || isDevEnabled) return;
            // BLE等待窗口未处理完成
            if (manager.isConnectDelayed()) return;
            JXDeviceModel device = null;
            // Picks the first device that is unconnected and not already marked as scanned. The
            // prompt and the carousel switch happen only while the ready flag is false; setting it
            // true keeps later batches from prompting again until onStart clears it.
            for (JXDeviceModel bean : scannedDevices) {
                if (bean.isUnConnected() && !bean.scanned) {
                    device = bean;
                    break;
                }
            }
            if (device != null && !introAdapter.isReady()) {
                introAdapter.setReady(true);
                showFindEquipmentDialog(device);
                selectDeviceIntro(device);
            }
        } else {
            // With the search dialog open, results are filtered to the selected page's pageIndex.
            // For device type 128, the connect button is shown only if one of the filtered devices
            // is already connected. With no selected item, the unfiltered list is shown.
            JXBlueToothSearchView searchView = blueToothSearchDialog.getBlueToothSearchView();
            StateSnapshot currItem = introAdapter.getSelectedItem();
            if (currItem != null) {
                int deviceType = currItem.pageIndex;
                ArrayList<JXDeviceModel> typeScanned = new ArrayList<>();
                for (JXDeviceModel bean : scannedDevices) {
                    if (bean.deviceType == deviceType) {
                        typeScanned.add(bean);
                    }
                }
                if (deviceType == 128) {
                    for (JXDeviceModel bean : typeScanned) {
                        if (bean.isConnected()) {
                            hasConnected = true;
                            break;
                        }
                    }
                    searchView.setConnectButtonVisible(hasConnected);
                }
                scannedDevices = typeScanned;
            }
            searchView.updateDevices(scannedDevices);
        }

        // 根据条件去连接待连接状态的蓝牙设备
        if (!isDevConnected && !isDevEnabled && findEquipmentDialog == null
                && AppConfigureManager.getInstance().toParam().isEnabled()) {
            manager.tryConnectDefault();
        }
    }

    @Override
    public void onDeviceConnect(JXDeviceModel device) {
        if (!isTopActivity()) return;
    }

    /**
     * This callback logs that the device is fully connected and then leaves for the device screen
     * through enterDeviceInterface, which picks the screen from the connected model.
     */
    @Override
    public void onDeviceDisconnecting(JXDeviceModel device) {
        if (!isTopActivity()) return;
        LogUtils.debug(tagName, logPrefix
                + "设备已经完全连接成功，现在把连接成功的设备的设备id保存到本地");
        enterDeviceInterface();
    }

    @Override
    public void onDeviceConnected(JXDeviceModel device) {
        if (!isTopActivity()) return;
    }

    @Override
    public void onConnectRequest(JXDeviceModel bean) {
        if (!isTopActivity()) return;
    }

    /**
     * Asks the BLE manager to disconnect by the device's address; the list position is not used.
     */
    @Override
    public void onDisconnectRequest(int pos, JXDeviceModel bean) {
        String addr = bean.address;
        BleConnectionManager manager = BleConnectionManager.getInstance();
        manager.disconnectDevice(addr);
    }

    /**
     * If Bluetooth is off, the system prompt to enable it is shown and nothing else happens.
     * Devices that are connected, connecting or disconnecting are ignored, so only an idle device
     * starts a new asynchronous connection.
     */
    @Override
    public void onDeviceClick(int pos, JXDeviceModel bean) {
        BleConnectionManager manager = BleConnectionManager.getInstance();
        AppConfigureManager.getInstance();
        if (!manager.isBluetoothEnabled()) {
            // 请求打开蓝牙
            BluetoothUtils.requestEnableBluetooth(this);
            return;
        }
        String dstAddr = bean.address;
        if (bean.isConnected()) return;
        if (bean.isDisConnecting()) return;
        if (bean.isConnecting()) return;
        manager.connectDeviceAsync(dstAddr);
    }

    @Override
    public void onDataReceived(int pos, JXDeviceModel bean, byte[] data, DeviceMessage message) {
        if (!isTopActivity()) return;
    }

    /**
     * Shows the ble_deviceDidDisconnect message as an error toast turned to the current
     * orientation.
     */
    @Override
    public void onBondRemoved(@Nullable JXDeviceModel device) {
        if (!isTopActivity()) return;
        String msg = getResources().getString(R.string.ble_deviceDidDisconnect);
        int degrees = OrientationManager.getInstance().getOrientation();
        ToastUtils.showErrorToast(this, msg, degrees);
    }

    @Override
    public void onEnterDevice() {
        enterDeviceInterface();
    }

    /**
     * Restarts a forced scan after each finished scan unless a connection attempt is under way, so
     * scanning runs continuously while the screen is idle.
     */
    @Override
    public void onScanFinished() {
        if (!BleConnectionManager.getInstance().isDeviceConnecting()) {
            startBluetoothScan(true);
        }
    }

    /**
     * The log line comes before the top-activity check, so it is written even when another screen
     * is in front. The loading dialog closes, a scan starts at once with no delay, and any
     * existing message dialog is replaced by a new one showing pairing_failed_caption.
     */
    @Override
    public void onPairFailed(JXDeviceModel bean) {
        LogUtils.debug(tagName, logPrefix + "配对失败回调");
        if (!isTopActivity()) return;
        dismissLoadingDialog();
        // 开始扫描搜索
        startBluetoothScanDelayed();
        // 配对失败
        dismissCustomMessageDialog();
        int degrees = OrientationManager.getInstance().getOrientation();
        String msg = getResources().getString(R.string.pairing_failed_caption);
        TextStyle style = TextStyle.createDefault();
        style.orientation = degrees;
        customMessageDialog = new JXCustomMessageDialog(this, rootLayout, style, msg);
        // Dismissing through the dialog clears the field through the same helper, so the next
        // failure does not try to dismiss a dialog that is already closed.
        customMessageDialog.actionListener = new JXCustomMessageDialog.CustomMessageDialogActionListener() {
            @Override
            public void onDismissed(JXBaseDialogView dialog) {
                dismissCustomMessageDialog();
            }
        };
        customMessageDialog.show();
    }

    /**
     * Shows bond_failed_caption in a fresh message dialog like onPairFailed, but leaves the
     * loading dialog and the scan as they are.
     */
    @Override
    public void onBondCancelled(JXDeviceModel device) {
        if (!isTopActivity()) return;
        // 配对失败
        dismissCustomMessageDialog();
        int degrees = OrientationManager.getInstance().getOrientation();
        String msg = getResources().getString(R.string.bond_failed_caption);
        TextStyle style = TextStyle.createDefault();
        style.orientation = degrees;
        customMessageDialog = new JXCustomMessageDialog(this, rootLayout, style, msg);
        customMessageDialog.actionListener = new JXCustomMessageDialog.CustomMessageDialogActionListener() {
            @Override
            public void onDismissed(JXBaseDialogView dialog) {
                dismissCustomMessageDialog();
            }
        };
        customMessageDialog.show();
    }

    @Override
    public void onDeviceDeleted(JXDeviceModel device) {
        if (!isTopActivity()) return;
    }

    @Override
    public void onDeviceBonded(JXDeviceModel device) {
    }

    /**
     * Keeps the stored device type in step with the device reported here, and does so even when
     * this activity is not on top, because the guard comes after. For example, a stored type of 3
     * and a device type of 128 writes 128 and applies the configuration.
     */
    @Override
    public void onDeviceRemoved(JXDeviceModel device) {
        // 如果当前设备id与下位机的不一致，则保存下位机的设备id到本地
        AppConfigureManager appMgr = AppConfigureManager.getInstance();
        JXAppConfigureParam camConf = appMgr.toParam();
        if (camConf.deviceType != device.deviceType) {
            camConf.deviceType = device.deviceType;
            appMgr.applyParam(camConf);
        }
        if (!isTopActivity()) return;
    }

    /**
     * Only a tap outside the found-device dialog is handled: it closes that dialog and restarts
     * scanning when the configuration is enabled.
     */
    @Override
    public void onBackgroundTouch(JXBaseDialogView dialog) {
        if (dialog instanceof JXFindEquipmentDialog) {
            dismissDialogsAndStopScan();
        }
    }

    /**
     * Closes whichever of the two Bluetooth dialogs reported its dismissal; other dialog types are
     * ignored.
     */
    @Override
    public void onDismissed(JXBaseDialogView dialog) {
        if (dialog instanceof JXFindEquipmentDialog) {
            dismissFindEquipmentDialog();
        } else if (dialog instanceof JXBlueToothSearchDialog) {
            dismissBlueToothSearchDialog();
        }
    }

    @Override
    public void onAction(String action, Intent context) {
        // After a language change, the permission flow restarts, the start button text is
        // refreshed, the language label and icon are updated only if showLanguageButton has found
        // that view, and the privacy spans are rebuilt because their offsets depend on the
        // translated strings.
        if (action.equals("Key_AllActivity_Language_InitiateChange")) {
            PermissionCombination strategy = permissionModel;
            if (strategy != null) {
                strategy.startPermissionFlow(this);
            }
            if (startUseButton != null) {
                startUseButton.setText(R.string.start_use);
            }
            if (languageText != null) {
                LanguageItem currItem = LanguageManager.getInstance().getCurrentLanguage();
                Drawable iconDrawable = androidx.core.content.ContextCompat.getDrawable(this, currItem.iconRes);
                Drawable arrowDrawable = androidx.core.content.ContextCompat.getDrawable(this, R.drawable.arrow_enter);
                languageText.setCompoundDrawablesWithIntrinsicBounds(iconDrawable, null, arrowDrawable, null);
                languageText.setText(currItem.displayName);
            }
            if (privacyTermsText != null) {
                setupPrivacyText();
            }
        } else if (action.equals("Key_Exception_Goto_MainActivity")) {
            if (mainHandler != null) {
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        navigateToCameraPage();
                    }
                }, DEFAULT_DELAY_MS);
            }
        }
    }

    @Override
    public void onPermissionDeniedPermanently(PermissionGroup perm) {
    }

    @Override
    public void onPermissionMaxRetry(PermissionGroup perm) {
    }

    @Override
    public void onPermissionCancelled(PermissionGroup perm) {
    }

    /**
     * Returns the model built in initBluetoothManager during onCreate.
     */
    @Override
    @NonNull
    public PermissionCombination getPermissionModel() {
        return this.permissionModel;
    }


    /**
     * Shows the home menu anchored to the given view; only the adjustSort entry opens a screen
     * (the sort settings), and the listener returns false for every item.
     */
    public final void showMenu(View anchor) {
        LogUtils.error(tagName, logPrefix + "菜单按钮点击事件");
        PopupMenu popup = new PopupMenu(this, anchor);
        popup.getMenuInflater().inflate(R.menu.menu_home, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();
                if (id == R.id.adjustSort) {
                    Intent starter = new Intent(JXHomeActivity.this, JXSearchSortSettingActivity.class);
                    JXHomeActivity.this.startActivity(starter);
                    return false;
                }
                return false;
            }
        });
        popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {
            }
        });
        popup.show();
    }

    /**
     * Finds each link phrase inside the full translated sentence with indexOf and puts a dark gray
     * color, a 9 dp size and a click handler on that range. For example, with the head "Read Terms
     * and Privacy" and the phrase "Terms", start1 is 5 and the range is 5 to 10. Each phrase must
     * appear in the head in every language, because an indexOf of -1 makes setSpan throw
     * IndexOutOfBoundsException.
     */
    public final void setupPrivacyText() {
        Resources res = getResources();
        String termsHead = res.getString(R.string.privacy_entrance_tips);
        String termsValue1 = res.getString(R.string.terms_of_use_key1);
        String policyValue2 = res.getString(R.string.privacy_notice_key2);

        // 计算文本在 termsHead 中的起始位置
        int start1 = termsHead.indexOf(termsValue1);
        int start2 = termsHead.indexOf(policyValue2);

        // 创建 SpannableString 并设置颜色
        SpannableString spannableString = new SpannableString(termsHead);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.darkgray)),
                start1, start1 + termsValue1.length(),
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.darkgray)),
                start2, start2 + policyValue2.length(),
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        // 设置文字尺寸
        int scaleSize = 9;
        spannableString.setSpan(new AbsoluteSizeSpan(scaleSize, true),
                start1, start1 + termsValue1.length(),
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(scaleSize, true),
                start2, start2 + policyValue2.length(),
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        // 设置文本可点击
        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // A tap is accepted only if at least 1000 ms have passed since the last accepted
                // tap on this link; for example, after an accepted tap at t=5000, a tap at 5600 is
                // ignored and one at 6000 opens the terms screen.
                long currentTime = System.currentTimeMillis();
                // 检查是否在有效时间内，否则跳过点击事件：
                if (currentTime - lastTermsClickTime >= DEFAULT_DELAY_MS) {
                    // 更新上次点击时间
                    lastTermsClickTime = currentTime;
                    // 跳转到用户协议页面
                    Intent intent = new Intent(JXHomeActivity.this, JXTermsActivity.class);
                    startActivity(intent);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // 设置文字的绘制状态，这里设置为没有下划线
                ds.setUnderlineText(false);
            }
        };
        spannableString.setSpan(clickableSpan1, start1, start1 + termsValue1.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // Uses its own timestamp, so a tap on the privacy link is not blocked by a recent
                // tap on the terms link.
                long currentTime = System.currentTimeMillis();
                // 检查是否在有效时间内，否则跳过点击事件
                if (currentTime - lastPrivacyClickTime >= DEFAULT_DELAY_MS) {
                    lastPrivacyClickTime = currentTime;
                    // 跳转到隐私政策页面
                    Intent intent = new Intent(JXHomeActivity.this, JXPrivacyPolicyActivity.class);
                    startActivity(intent);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // 设置文字的绘制状态，这里设置为没有下划线
                ds.setUnderlineText(false);
            }
        };
        spannableString.setSpan(clickableSpan2, start2, start2 + policyValue2.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        // LinkMovementMethod is what passes taps to the ClickableSpans, and the transparent
        // highlight hides the background that would otherwise flash over a pressed link.
        privacyTermsText.setText(spannableString);
        privacyTermsText.setHighlightColor(Color.TRANSPARENT);
        privacyTermsText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public final void playIntroVideo(StateSnapshot state) {
        int uri = state.pageSize;
        if (uri == DeviceConfig.unsetRawId.intValue()) return;
        LogUtils.debug(tagName, logPrefix + "准备播放视频：" + state.label);
        fullVideoPlayView.setVisibility(View.VISIBLE);
        String packageName = getPackageName();
        Uri videoUri = Uri.parse("android.resource://" + packageName + "/" + uri);
        fullVideoPlayView.playVideo(videoUri, state.pageOffset);
    }


    /**
     * With no connected model, the camera screen opens directly. Otherwise the connected type and
     * the selected page type must agree: 128 with 128 opens motion control, 128 with any other
     * page shows can_not_enter_camera, any other type on page 128 shows can_not_enter_control, and
     * both not 128 opens the camera. A missing selected item returns silently.
     */
    public final void enterDeviceInterface() {
        BleConnectionManager manager = BleConnectionManager.getInstance();
        JXDeviceModel device = manager.getConnectedModel();
        if (device == null) {
            navigateToCameraPage();
            return;
        }
        StateSnapshot state = introAdapter.getSelectedItem();
        if (state == null) return;
        int degrees = OrientationManager.getInstance().getOrientation();
        if (device.deviceType == 128) {
            if (state.pageIndex == 128) {
                navigateToMotionControlPage();
            } else {
                ToastUtils.showToast(this,
                        getString(R.string.can_not_enter_camera), degrees);
            }
        } else {
            if (state.pageIndex == 128) {
                ToastUtils.showToast(this,
                        getString(R.string.can_not_enter_control), degrees);
            } else {
                navigateToCameraPage();
            }
        }
    }

    /**
     * When restroy is true, startScan is called even if a scan is running; otherwise it is called
     * only when no scan is active. Every call in this class passes true.
     */
    public final void startBluetoothScan(boolean restroy) {
        BleConnectionManager bleMgr = BleConnectionManager.getInstance();
        // 强制时直接重新开始扫描，否则仅在未扫描时开始
        if (restroy) {
            bleMgr.startScan();
            return;
        }
        if (!bleMgr.isScanning()) {
            bleMgr.startScan();
        }
    }

    /**
     * Makes the close icon visible; it is used for the logo mode chosen in updateTopViewsByState.
     */
    public final void showLogo() {
        if (closeIcon == null) return;
        if (closeIcon.getVisibility() != View.VISIBLE) {
            closeIcon.setVisibility(View.VISIBLE);
        }
    }

    public final void hideAppVersion() {
        privacyTermsText.setVisibility(View.INVISIBLE);
    }

    /**
     * languageText is looked up only here, which is why other code checks it for null. Logo,
     * arrows and mode text are hidden, the remaining texts turn white, and the label shows the
     * current language's icon, name and an arrow.
     */
    public final void showLanguageButton() {
        deviceLogo.setVisibility(View.INVISIBLE);
        languageText = findViewById(R.id.tvLanguage);
        languageText.setVisibility(View.VISIBLE);
        int white = getColor(R.color.white);
        languageText.setTextColor(white);
        languageText.setOnClickListener(this);
        startUseButton.setTextColor(white);
        leftButton.setVisibility(View.GONE);
        modeText.setVisibility(View.GONE);
        rightButton.setVisibility(View.GONE);
        appVersionText.setTextColor(white);
        LanguageManager mgr = LanguageManager.getInstance();
        LanguageItem currItem = mgr.getCurrentLanguage();
        Drawable iconDrawable = androidx.core.content.ContextCompat.getDrawable(this, currItem.iconRes);
        Drawable arrowDrawable = androidx.core.content.ContextCompat.getDrawable(this, R.drawable.arrow_enter);
        languageText.setCompoundDrawablesWithIntrinsicBounds(iconDrawable, null, arrowDrawable, null);
        languageText.setText(currItem.displayName);
    }

    /**
     * The modes are checked in this order and the first true one wins, so at most one layout
     * change is applied.
     */
    public final void updateTopViewsByState() {
        if (BluetoothFeatures.isLogoMode()) {
            showLogo();
        } else if (BluetoothFeatures.isHideVersionMode()) {
            hideVersionView();
        } else if (BluetoothFeatures.isHideAppVersionMode()) {
            hideAppVersion();
        } else if (BluetoothFeatures.isLanguageMode()) {
            showLanguageButton();
        }
    }

    /**
     * The build number with its fixed prefix is set on a button that stays invisible; the visible
     * text is "v" plus the version name, for example "v2.1.0" for the name "2.1.0".
     */
    public final void showVersionInfo() {
        String buildNumber = "80 - " + AppInstallChecker.getBuildNumber(this);
        debugVersionButton.setText(buildNumber);
        debugVersionButton.setVisibility(View.INVISIBLE);
        String appVersion = "v" + AppInstallChecker.getVersionName(this);
        appVersionText.setText(appVersion);
    }

    /**
     * Closes the search dialog before starting the camera screen, so it is not left over this
     * activity when the user comes back.
     */
    public final void navigateToCameraPage() {
        LogUtils.debug(tagName, logPrefix +
                "隐藏蓝牙搜索框，并开始跳转到相机页面");
        dismissBlueToothSearchDialog();
        CameraActivity.start(this);
    }

    public final void navigateToMotionControlPage() {
        LogUtils.debug(tagName, logPrefix +
                "隐藏蓝牙搜索框，并开始跳转到G1运动相机操作页面");
        dismissBlueToothSearchDialog();
        JXMCMainActivity.start(this);
    }


    public final void hideVersionView() {
        privacyTermsText.setVisibility(View.INVISIBLE);
    }

    /**
     * Does nothing if the dialog is already open. The fade offset takes the current orientation.
     * On a page of type 128, the connect button reads enter_control_interface and stays hidden
     * until onDevicesScanned finds a connected device; on other pages it reads
     * goto_camera_directly and is visible.
     */
    public final void showBlueToothSearchDialog() {
        if (blueToothSearchDialog != null) return;
        int degrees = OrientationManager.getInstance().getOrientation();
        FadeConfig fade = new FadeConfig();
        fade.maxAlpha = 0.82f;
        fade.mode = 1;
        fade.offset = degrees;
        blueToothSearchDialog = new JXBlueToothSearchDialog(this, rootLayout, fade);
        JXBlueToothSearchView bluToothSearchView =
                blueToothSearchDialog.getBlueToothSearchView();
        StateSnapshot state = introAdapter.getSelectedItem();
        if (state == null) return;
        if (state.pageIndex == 128) {
            bluToothSearchView.setConnectButtonText(
                    getString(R.string.enter_control_interface));
            bluToothSearchView.setConnectButtonVisible(false);
        } else {
            bluToothSearchView.setConnectButtonText(getString(R.string.goto_camera_directly));
            bluToothSearchView.setConnectButtonVisible(true);
        }
        blueToothSearchDialog.setDialogListener(this);
        blueToothSearchDialog.show();
        // The view listener is set and the wave started after show, so refresh and cancel
        // callbacks only begin once the dialog is on screen.
        blueToothSearchDialog.getBlueToothSearchView().setInterfaceListener(this);
        blueToothSearchDialog.getBlueToothSearchView().startWave();
    }

    /**
     * Each dismiss helper takes the dialog out of its field, sets the field to null and only then
     * dismisses, so the null state that other methods test is already correct during dismissal.
     */
    public final void dismissCustomMessageDialog() {
        if (customMessageDialog == null) return;
        JXCustomMessageDialog dstDlg = customMessageDialog;
        customMessageDialog = null;
        dstDlg.dismiss();
    }

    public final void dismissBlueToothSearchDialog() {
        if (blueToothSearchDialog == null) return;
        JXBlueToothSearchDialog dstDlg = blueToothSearchDialog;
        blueToothSearchDialog = null;
        dstDlg.dismiss();
    }

    /**
     * Closes the search dialog first so that only one Bluetooth dialog is open, then shows the
     * found device, turned to the current orientation, with this activity as its listener for
     * selection and background taps.
     */
    public final void showFindEquipmentDialog(JXDeviceModel device) {
        if (introAdapter == null) return;
        // 弹出设备弹框前先关闭搜索框
        dismissBlueToothSearchDialog();
        int degrees = OrientationManager.getInstance().getOrientation();
        FadeConfig fade = new FadeConfig();
        fade.enabled = true;
        fade.mode = 1;
        fade.offset = degrees;
        findEquipmentDialog = new JXFindEquipmentDialog(this, rootLayout, fade);
        findEquipmentDialog.setListener(this);
        findEquipmentDialog.setDevice(device);
        findEquipmentDialog.show();
    }

    public final void dismissFindEquipmentDialog() {
        if (findEquipmentDialog == null) return;
        JXFindEquipmentDialog dstDlg = findEquipmentDialog;
        findEquipmentDialog = null;
        dstDlg.dismiss();
    }

    /**
     * Closes the found-device dialog and, when the app configuration is enabled, calls startScan
     * on the BLE manager.
     */
    public final void dismissDialogsAndStopScan() {
        dismissFindEquipmentDialog();
        AppConfigureManager mgr = AppConfigureManager.getInstance();
        JXAppConfigureParam camConf = mgr.toParam();
        if (camConf.isEnabled()) {
            BleConnectionManager bleMgr = BleConnectionManager.getInstance();
            bleMgr.startScan();
        }
    }

    /**
     * Closes the found-device dialog and starts an asynchronous connection by address; progress
     * and the final result arrive through the BLE callbacks above.
     */
    @Override
    public void onDeviceSelected(JXDeviceModel device) {
        dismissFindEquipmentDialog();
        String addr = device.address;
        BleConnectionManager mgr = BleConnectionManager.getInstance();
        mgr.connectDeviceAsync(addr);
    }

}
