/*
 * Shows camera options as a list of switches and writes each toggle back to the app configuration.
 * onCreate builds the top bar, then initSettingItems turns the configuration parameters into four
 * rows and an adapter, then initRecyclerView places a RecyclerView under the top bar and attaches
 * that adapter, so that order is required. onSettingChanged, registered as the adapter's listener,
 * copies each toggle into the row and the matching parameter, then saves the parameters.
 */
package com.pelrono.dratanix.activitys.camerapage.cameraSetting;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.activitys.BaseActivity;
import com.pelrono.dratanix.activitys.camerapage.cameraSetting.view.JXCameraSettingRecyclerSwitchItem;
import com.pelrono.dratanix.components.common.JXSwitch;
import com.pelrono.dratanix.managers.appConfigure.JXAppConfigureParam;

import java.util.ArrayList;

import jd.AppConfigureManager;

import ka.CameraSettingAdapter;

import la.CameraSettingItem;

import settings.AppSettings;

import pg.ViewIdHelper;

public class CameraSettingActivity extends BaseActivity implements AppSettings.DeviceManagerListener, CameraSettingAdapter.CameraSettingAdapterListener {

    public static final String TAG = "CameraSettingActivity";
    /**
     * Built in initSettingItems and attached to the list in initRecyclerView.
     */
    public CameraSettingAdapter cameraSettingAdapter;

    /**
     * Fetched in initSettingItems during onCreate, so it is set before onStart registers this
     * activity with it.
     */
    public AppSettings deviceManager;
    public AppConfigureManager appConfigureManager;

    @Override
    public void applyScreenOrientation(int perspective, int orientation) {
        // Codes 0 to 3 pick portrait, reverse portrait, landscape and reverse landscape; any other
        // value leaves the requested orientation as it was.
        if (perspective == 0) {
            //竖屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }else if (perspective == 1) {
            //反竖屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);

        }else if (perspective == 2) {
            //横屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        }else if (perspective == 3) {
            //反横屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);

        }
    }

    @Override
    public String getTitleText(TextView jxTitle) {
        return getResources().getString(R.string.settingMenu_cameraSetting);
    }

    public static void start(Context context) {
        Intent starter = new Intent(context, CameraSettingActivity.class);
        context.startActivity(starter);
    }


    public final void initSettingItems(){
        deviceManager = AppSettings.getInstance();
        appConfigureManager = AppConfigureManager.getInstance();
        JXAppConfigureParam appParam = appConfigureManager.getParam();

        // Each id is the key onSettingChanged uses to choose the parameter field, and checked
        // starts from the current parameter value.
        CameraSettingItem switchItem = new CameraSettingItem();
        switchItem.id = 0;
        switchItem.type = 0;
        switchItem.title = getResources().getString(R.string.settingMenu_cameraSetting_takeMirror);
        switchItem.checked = appParam.mirror;

        CameraSettingItem bleMicro = new CameraSettingItem();
        bleMicro.id = 1;
        bleMicro.type = 0;
        bleMicro.title = getResources().getString(R.string.settingMenu_cameraSetting_bleMicrophone);
        bleMicro.checked = appParam.microphone;

        CameraSettingItem cameraSound = new CameraSettingItem();
        cameraSound.id = 2;
        cameraSound.type = 0;
        cameraSound.title = getResources().getString(R.string.settingMenu_cameraSetting_cameraSound);
        cameraSound.checked = appParam.sound;

        CameraSettingItem faceLock = new CameraSettingItem();
        faceLock.id = 3;
        faceLock.type = 0;
        faceLock.title = getResources().getString(R.string.settingMenu_cameraSetting_faceLock);
        faceLock.checked = appParam.faceLock;

        ArrayList<CameraSettingItem> items = new ArrayList<>();
        items.add(switchItem);
        items.add(bleMicro);
        items.add(cameraSound);
        items.add(faceLock);

        cameraSettingAdapter = new CameraSettingAdapter(this, items);
        // Sends switch changes to onSettingChanged.
        cameraSettingAdapter.setListener(this);
    }

    public final void initRecyclerView(){

        ConstraintLayout rootLayout = findViewById(R.id.cameraSetting_root);
        int constrainId = rootLayout.getId();
        int toolBarId = getTopBarId();

        RecyclerView recyclerView = new RecyclerView(this);
        // ConstraintLayout constraints refer to view ids, so the new view gets one before it is
        // added.
        ViewIdHelper.assignId(recyclerView);
        // Turning off change animations keeps a row from cross-fading when it is rebound after its
        // switch flips; the cast relies on the default animator being a SimpleItemAnimator.
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        SimpleItemAnimator v = (SimpleItemAnimator)itemAnimator;
        v.setSupportsChangeAnimations(false);

        // Full width, and with MATCH_CONSTRAINT height the list stretches from the bottom of the
        // top bar down to the bottom of the root.
        ConstraintLayout.LayoutParams recyclerParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        recyclerParams.leftToLeft = constrainId;
        recyclerParams.topToBottom = toolBarId;
        recyclerParams.rightToRight = constrainId;
        recyclerParams.bottomToBottom = constrainId;

        rootLayout.addView(recyclerView, recyclerParams);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(cameraSettingAdapter);
    }

    @Override
    public void onSettingChanged(JXCameraSettingRecyclerSwitchItem jxCameraSettingRecyclerSwitchItem, CameraSettingItem itemData, JXSwitch jxSwitch, boolean isChecked, int position) {

        // The parameter object is edited in place and then saved whole. Example: turning off the
        // face lock row gives id 3, so itemData.checked and appParam.faceLock both become false
        // before save. Id 4 maps to the extra flag; any other id changes nothing but still leads
        // to a save.
        JXAppConfigureParam appParam = appConfigureManager.getParam();

        if (itemData.id == 0){
            itemData.checked = isChecked;
            appParam.mirror = isChecked;
        }

        if (itemData.id == 1) {
            itemData.checked = isChecked;
            appParam.microphone = isChecked;
        }

        if (itemData.id == 2) {
            itemData.checked = isChecked;
            appParam.sound = isChecked;
        }

        if (itemData.id == 3) {
            itemData.checked = isChecked;
            appParam.faceLock = isChecked;
        }

        if (itemData.id == 4) {
            itemData.checked = isChecked;
            appParam.extra = isChecked;
        }

        appConfigureManager.save(appParam);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setNoActionBar();
        hideStatusBar();
        setFullscreenImmersive();
        setContentView(R.layout.activity_camerasetting);

        ConstraintLayout rootLayout = findViewById(R.id.cameraSetting_root);
        // initTopBar comes first because initRecyclerView constrains the list to the top bar's id,
        // and initSettingItems must precede initRecyclerView because it creates the adapter.
        initTopBar(rootLayout);
        initSettingItems();
        initRecyclerView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with addListener in onStart.
        deviceManager.removeListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registers on every start; refresh runs only when needsRefresh returns true.
        deviceManager.addListener(this);
        if (deviceManager.needsRefresh()) {
            deviceManager.refresh(this);
        }
    }

    /**
     * This screen does nothing on device state changes or top bar actions.
     */
    @Override
    public void onDeviceStateChanged(int state) {

    }

    @Override
    public void onTopBarAction() {

    }
}
