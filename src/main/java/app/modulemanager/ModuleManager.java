/*
 * Coordinates the camera capture modes shown in a sliding text menu. It asks ModuleFilter which
 * modes the current camera supports, creates or reuses one module instance per mode, and tracks
 * the active module through selectedIndex into moduleList. Switching exits the current module,
 * calls ensureStarted on the new one through stopModule, and then enters it. The class is also the
 * listener for Bluetooth device events, angle changes, dialog buttons and menu scrolling, and it
 * forwards most of these to handler objects it builds itself. The constructor must create those
 * handlers before initCamera, which registers them with the camera manager and the UI.
 */
package app.modulemanager;

import android.content.Context;

import app.ble.BleManager;
import app.camera.callback.ComponentProvider;
import app.catalog.ItemTable;
import app.config4.AppConfigManager;
import app.debug.CameraActivityTracker;
import app.device.FlagHolder;
import app.device.OrientationManager;
import app.dialog.MessageDialog;
import app.camera.events.CameraEventHandler;
import app.camera.events.CameraNotifyLogic;
import events.ClickEventHandler;
import app.camera.events.TrackingEventHandler;
import app.camera.fps.CameraFpsManager;
import app.camera.ui.CameraLayoutController;
import app.gl.Logger;
import app.model2.CameraInfo;
import app.camera.settings.CameraSettings;
import app.ui.textmenu.MenuItem2;
import app.util.ThreadUtils;

import androidx.annotation.Nullable;

import com.pelrono.dratanix.components.textMenuSliderView.JXTextMenuSliderView;
import com.pelrono.dratanix.managers.appConfigure.JXAppConfigureParam;
import com.pelrono.dratanix.managers.blueTooth.model.JXDeviceModel;
import com.pelrono.dratanix.managers.cameraAbout.JXCameraManager;
import com.pelrono.dratanix.module.base.module.BaseCameraModule;
import com.pelrono.dratanix.module.base.module.VideoModeInfo;
import com.pelrono.dratanix.module.base.other.JXTouchDownDataMap;

import protocol.FrameInfo;

import java.util.ArrayList;

public class ModuleManager implements BleManager.DeviceListener, BleManager.DeviceStateListener, OrientationManager.OrientationListener, MessageDialog.MessageListener, JXTextMenuSliderView.OnScrollStatusListener {

    /* 打印日志的 tag */
    public static final String TAG = "a";
    public static final String MANAGER_LOG_PREFIX = "功能模型管理类 - ";
    /* 无效的索引 */
    public static final int INVALID_INDEX = -999;

    /* 所有的模块列表 */
    public ArrayList<BaseCameraModule> modules;
    /* 模块过滤器 */
    public ModuleFilter moduleFilter;

    /* 当前启用的模块列表 */
    public ArrayList<BaseCameraModule> moduleList = new ArrayList<>();

    /* 用于帮助创建模型的上下文信息对象 */
    public CameraActivityTracker cameraHelper;

    /**
     * Supplies the camera manager and the UI layers; it is assigned from the constructor argument
     * before initCamera reads it.
     */
    public ComponentProvider host;
    public CameraEventHandler deviceHandler;
    public ClickEventHandler faceHandler;
    public TrackingEventHandler trackHandler;
    public CameraNotifyLogic objectHandler;

    public FlagHolder cameraHandler;

    /* 当前使用的模块下标 */
    public int selectedIndex;
    public JXTouchDownDataMap touchDownDataMap;

    public ModuleManager(Context receiver, ComponentProvider self) {
        this.cameraHelper
                = new CameraActivityTracker(receiver);
        host = self;
        cameraHandler = new FlagHolder();

        faceHandler = new ClickEventHandler(this);
        deviceHandler = new CameraEventHandler(receiver, this);

        trackHandler = new TrackingEventHandler(this);
        objectHandler = new CameraNotifyLogic(this);

        // initCamera reads host and registers faceHandler, deviceHandler and trackHandler as
        // listeners, so it must follow their creation.
        initCamera();
        initSubsystems();
    }

    /**
     * Bluetooth callbacks such as this one are passed straight to deviceHandler with the same
     * arguments.
     */
    @Override
    public void onDeviceBondFailed(JXDeviceModel model) {
        deviceHandler.onDeviceBondFailed(model);
    }

    @Override
    public void onDeviceUnbonded(JXDeviceModel model) {
        deviceHandler.onDeviceUnbonded(model);
    }

    @Override
    public void onSwitchReset() {
        deviceHandler.onSwitchReset();
    }

    @Override
    public void onAngleChanged(int angle) {
        deviceHandler.onAngleChanged(angle);
    }

    @Override
    public void onDeviceReady(JXDeviceModel model) {
        deviceHandler.onDeviceReady(model);
    }

    @Override
    public void onDeviceConnectTimeout(JXDeviceModel model) {
        deviceHandler.onDeviceConnectTimeout(model);
    }

    @Override
    public void onDeviceDisconnected(@Nullable JXDeviceModel model,
                                     ArrayList<JXDeviceModel> models) {
        deviceHandler.onDeviceDisconnected(model, models);
    }

    @Override
    public void onDevicesChanged(ArrayList<JXDeviceModel> models) {
        deviceHandler.onDevicesChanged(models);
    }

    @Override
    public void onDeviceConnected(JXDeviceModel model, ArrayList<JXDeviceModel> models) {
        deviceHandler.onDeviceConnected(model, models);
    }

    @Override
    public void onDeviceConnecting(JXDeviceModel model, ArrayList<JXDeviceModel> models) {
        deviceHandler.onDeviceConnecting(model, models);
    }

    @Override
    public void onDeviceDisBonding(JXDeviceModel model) {
        deviceHandler.onDeviceDisBonding(model);
    }

    @Override
    public void onSwitchCleared() {
        deviceHandler.onSwitchCleared();
    }

    /**
     * 获取指定类型对应的功能模型对象
     *
     * @param moduleType 功能类型
     * @return 创建成功后返回这个模块的实例对象；返回 Null 创建失败
     */
    public final BaseCameraModule createModule(VideoModeInfo moduleType) {
        // Null input returns null without logging anything.
        if (moduleType == null) {
            return null;
        }
        // 数值
        int modeValue = moduleType.mode;
        // Unknown mode values resolve to PhotoModule, so a bad mode creates a photo module rather
        // than failing.
        Class<?> targetClass = moduleFilter.getModuleClass(modeValue);
        BaseCameraModule targetModule = null;
        try {
            // Reflection needs an accessible no-argument constructor. InstantiationException or
            // IllegalAccessException is printed, and targetModule is left null.
            targetModule = (BaseCameraModule) targetClass.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            e.printStackTrace();
        }
        if (targetModule != null) {
            // Only a successfully built module is initialized; it receives the tracker, the host,
            // its mode info and this manager as its owner.
            targetModule.initialize(cameraHelper, host, moduleType, this);
        } else {
            // 先打印日志
            Logger.warn(TAG, "🍎 - 严重异常 - 创建功能模型失败 - 功能类型：" + modeValue);
        }
        // A null result makes refreshModules skip this mode entirely.
        return targetModule;
    }

    public final void selectDelayed(final int newSelectIndex, final boolean animated) {
        // The scroll is posted 200 ms later on the main thread. The index is passed as given,
        // including -1 when refreshModules found no matching mode.
        ThreadUtils.runOnMainThreadDelayed(200L, new Runnable() {
            @Override
            public void run() {
                host.getFaceDetector()
                        .getTextMenuSliderView()
                        .scrollToItem(newSelectIndex, animated, false);
            }
        });
    }

    public CameraEventHandler getDeviceHandler() {
        return deviceHandler;
    }


    public ClickEventHandler getFaceHandler() {
        return faceHandler;
    }

    @Override
    public void onBeforeConnect() {
        deviceHandler.onBeforeConnect();
    }

    public void onStop() {

    }

    public FlagHolder getCameraHandler() {
        return cameraHandler;
    }

    public ComponentProvider getHost() {
        return host;
    }

    /**
     * 获取当前功能模块的类型
     *
     */
    public int getCurrentModuleType() {
        BaseCameraModule currentModule = getCurrentModule();
        // Returns 1 when there is no current module; none of the mode values added by
        // ModuleFilter.loadModules is 1.
        return (currentModule != null ? currentModule.getMode() : 1);
    }

    /**
     * 获取当前正在使用的模块对象
     * 如果返回空值，表示未找到当前正在使用的模块对象
     */
    public BaseCameraModule getCurrentModule() {
        // initCamera sets INVALID_INDEX until a mode is chosen. An index past the end can occur
        // after refreshModules replaces moduleList with a shorter list.
        if (selectedIndex == INVALID_INDEX) {
            return null;
        }
        // 非法检查
        if (selectedIndex >= moduleList.size()) {
            // 使用了非法的索引
            return null;
        }
        // 返回正常的模块对象
        return moduleList.get(selectedIndex);
    }

    @Override
    public void onDeviceBondStarted(JXDeviceModel model) {
        deviceHandler.onDeviceBondStarted(model);
    }

    public ArrayList<BaseCameraModule> getModules() {
        // Returns a copy, so callers cannot alter moduleList through it.
        return new ArrayList<>(moduleList);
    }

    public ModuleFilter getModuleFilter() {
        return moduleFilter;
    }

    /**
     * @param type 需要查找的模块类型
     * @return 找到的模块对象；未找到返回 NULL
     */
    @Nullable
    public BaseCameraModule findModuleByType(int type) {
        BaseCameraModule result = null;
        // Returns the first match in moduleList order; modules that were created but filtered out
        // for the current camera are not searched.
        for (BaseCameraModule module : moduleList) {
            if (type == module.getMode()) {
                result = module;
                break;
            }
        }
        return result;
    }

    /**
     * @param type 模块类型
     * @return 返回 Null 或者正确的下标值
     */
    public final Integer indexOfModuleType(int type) {
        // The result is boxed so that null can signal a missing mode; callers must check for null
        // before unboxing.
        int i, size = moduleList.size();
        BaseCameraModule module;
        for (i = 0; i < size; i++) {
            module = moduleList.get(i);
            if (module.getMode() == type) {
                return i;
            }
        }
        return null;
    }

    @Override
    public void onStateChanged(int oldState, int newState) {
        deviceHandler.onStateChanged(oldState, newState);
    }


    /**
     * 初始化子系统
     */
    public final void initSubsystems() {
        BleManager.getInstance().findConnectedModel();
    }

    /**
     * 初始化摄像头的时候
     */
    public final void initCamera() {
        // 构造必要的信息对象
        JXCameraManager cameraManager
                = host.getCameraManager();
        // 获取帧率管理对象
        CameraFpsManager fpsManager = cameraManager.getResolutionAndFrameManager();
        // 获取筛选后的摄像头数据
        ItemTable picker = cameraManager.getValidCameraManager()
                .buildCameraCollection();
        // With no picker the method returns before modules and moduleFilter are assigned and
        // before any listener is registered.
        if (picker == null) {
            Logger.error(TAG, "功能模型管理类 - 严重异常 - 获取摄像头筛选后的结果数据是空的！");
            return;
        }
        // 获取应用配置管理对象
        AppConfigManager appConfigureManager = cameraManager.getAppConfigureManager();
        // 获取应用配置参数
        JXAppConfigureParam cameraParam
                = appConfigureManager.toParam();

        // 重新构造
        selectedIndex = INVALID_INDEX;
        // modules keeps every instance created since this setup, and refreshModules reuses those
        // instances across refreshes; moduleFilter starts with an empty cache.
        modules = new ArrayList<>();
        // cameraHelper is passed where ModuleFilter expects a Context, so CameraActivityTracker
        // must be one.
        moduleFilter = new ModuleFilter(cameraHelper);

        CameraInfo normalCamera = picker.findFirstWithType0(cameraParam.pageIndex);
        // A null camera is only logged here. refreshModules then gets null from the filter and
        // returns without building the menu, but the listeners below are still registered.
        if (normalCamera == null) {
            Logger.error(TAG, "功能模型管理类 - 严重异常 - 获取普通摄像头数据是空的！");
        }

        // Mode 4 is written into the stored configuration and is also passed as oldVideoType, so
        // the video item is pre-selected. restoreSelection later reads spacing back as its
        // fallback mode.
        cameraParam.spacing = 4;
        appConfigureManager.applyParam(cameraParam);
        // Update modules
        refreshModules(fpsManager, normalCamera, picker, 4);

        touchDownDataMap = new JXTouchDownDataMap();

        // 注册监听
        host.getFaceDetector().setCameraListener(faceHandler);
        // faceHandler takes the UI-side callbacks, deviceHandler takes the camera-manager
        // callbacks below, and trackHandler takes the tracking results.
        host.getFaceDetector().getTrackChoiceView()
                .getTrackingDlgView()
                .setListener(faceHandler);

        host.getEncoderProvider()
                .setListener(faceHandler);
        host.getDeviceInfo()
                .setListener(faceHandler);
        cameraManager.getBeautyAndFilterManager().setListener(faceHandler);

        host.getFaceDetector().getFocusView()
                .setListener(faceHandler);

        // 注册摄像头的代理界面
        cameraManager.setCameraManagerCallBack(deviceHandler);

        host.getDataCache()
                .setListener(deviceHandler);
        cameraManager.getZoomManager().setZoomCallback(deviceHandler);
        cameraManager.getFocusManager().setAfModeProvider(deviceHandler);
        cameraManager.getResolutionAndFrameManager()
                .setCallback(deviceHandler);

        // 注册轮训的回调
        cameraManager.getCameraPollingManager().setCallback(deviceHandler);

        // 设置背景线程监听
        cameraManager.getTrackGather()
                .getTrackingThread()
                .setCameraManagerCallBack(trackHandler);
        // 设置不同算法通道的识别回调

        cameraManager.getHandleTrackerManager()
                .updateListener(trackHandler);
        cameraManager.getFaceTrackManager()
                .updateWeakListener(trackHandler);
        cameraManager.getNcnnSamplePoseManager()
                .updateWeakListener(trackHandler);
        cameraManager.getObjectTrackingManager()
                .updateWeakListener(trackHandler);

        // 注册设置变更的监听
        CameraSettings.getInstance()
                .setListener(faceHandler);

    }

    @Override
    public void onScrollStatusChanged(int position, MenuItem2 item) {
        // item.value carries the mode value set in refreshModules, so the scrolled-to item selects
        // its module directly.
        host.getFaceDetector()
                .setTopBarOrientation(item.value);
        switchToModule(item.value);
        onModulesChanged();
    }


    /**
     * 停止功能模型，比如暂停、停止一些正在执行的动作
     *
     * @param module 功能模型
     */
    public void stopModule(BaseCameraModule module) {
        // Called on the target module just before onEnterModule in each switch path; a null module
        // is ignored.
        if (module == null) {
            return;
        }
        module.ensureStarted();
    }

    @Override
    public void onSureClick(int tag) {
        this.faceHandler.onSureClick(tag);
    }

    public void refreshModules(CameraFpsManager fpsManager,
                               CameraInfo normalCamera,
                               ItemTable picker,
                               int oldVideoType) {
        // Get available modules
        ArrayList<VideoModeInfo> moduleTypes = moduleFilter.getFilteredModules(
                fpsManager, normalCamera, picker);
        // Null means there is no normal camera; in that case the menu and moduleList stay
        // unchanged.
        if (moduleTypes == null) {
            return;
        }


        int size = moduleTypes.size();
        ArrayList<MenuItem2> menuItems = new ArrayList<>(size);
        ArrayList<BaseCameraModule> availableModules = new ArrayList<>(size);

        // This local variable shadows the field, so refreshModules does not change
        // this.selectedIndex; it only chooses which menu item to scroll to.
        int selectedIndex = -1;
        for (int i = 0; i < size; i++) {
            // 获取功能模型信息对象
            VideoModeInfo moduleWrapper = moduleTypes.get(i);

            // Find an existing module in the modules.
            BaseCameraModule targetModule = null;
            // Reusing instances by mode keeps one instance per mode across refreshes, so switching
            // cameras does not recreate modules that were already built.
            for (BaseCameraModule module : modules) {
                if (module.getMode() == moduleWrapper.mode) {
                    targetModule = module;
                    break;
                }
            }

            // Create and add a new module if not found.
            if (targetModule == null) {
                targetModule = createModule(moduleWrapper);
                // 创建模块失败，不处理
                if (targetModule == null) {
                    // A failed creation adds neither a module nor a menu item, which keeps
                    // menuItems and availableModules aligned.
                    continue;
                }
                // 将指定功能的模块添加到列表中
                modules.add(targetModule);
            }
            availableModules.add(targetModule);

            // Add menu item for this module
            MenuItem2 item
                    = new MenuItem2(moduleWrapper.name, moduleWrapper.mode);
            // 校正是否勾选
            item.selected = item.value == oldVideoType;
            menuItems.add(item);

            // For example, with grid span 1 and both support checks passing, the modes arrive as
            // 32, 64, 4, 2, 128, 256, 1024, 8192, so oldVideoType 4 gives index 2. With no match
            // the index stays -1.
            if (item.value == oldVideoType) {
                selectedIndex = i;
            }
        }

        // moduleList is replaced as a whole without adjusting selectedIndex, so the index may now
        // point at a different mode or past the end.
        this.moduleList = availableModules;

        // Update menu
        CameraLayoutController faceDetectorLayer
                = host.getFaceDetector();

        JXTextMenuSliderView textMenu = faceDetectorLayer
                .getTextMenuSliderView();
        // 设置
        textMenu.setOnScrollStatusListener(this);
        textMenu.setItems(menuItems);
        // 更新配置的方向
        faceDetectorLayer.setTopBarOrientation(oldVideoType);
        // The selection is applied after the 200 ms delay, not immediately.
        selectDelayed(selectedIndex, false);
    }

    public final void onModulesChanged() {
    }

    public void restoreSelection() {
        // 需要刷新的控件对象
        CameraLayoutController faceDetectorLayer
                = host.getFaceDetector();
        // 当前正常模块的对象
        BaseCameraModule currentModule;
        // 获取功能模型信息对象
        JXAppConfigureParam cameraParam
                = host.getCameraManager().getAppConfigureManager().toParam();

        // An unset or out-of-range selection falls back to the mode stored in the app
        // configuration (spacing). An existing index within the list is reused as it is.
        if (selectedIndex == INVALID_INDEX || selectedIndex >= moduleList.size()) {
            // 当没有设置索引信息的时候，试图使用指定的功能模型信息对象激活一个功能模块
            int targetModuleType = cameraParam.spacing;
            // 如果使用模型信息对应的模型值找到正常的模块下标值，那么以后就使用这个下标值
            // 如果没找到，不做任何事
            boolean hasIndex = false;
            int targetIndex = INVALID_INDEX;
            // 遍历查找
            for (int i = 0, size = moduleList.size(); i < size; i++) {
                if (moduleList.get(i).getMode() == targetModuleType) {
                    targetIndex = i;
                    hasIndex = true;
                    break;
                }
            }
            // If the stored mode is not in the list, nothing is selected or entered and the UI is
            // left alone.
            if (!hasIndex) {
                // 未找到，直接返回
                return;
            }
            // 设置索引信息
            this.selectedIndex = targetIndex;
        }
        // 获取当前模块
        currentModule = moduleList.get(selectedIndex);
        int moduleType = currentModule.getMode();

        // Unlike switchToModule, no module is exited here before the selected one is entered.
        selectDelayed(selectedIndex, false);
        faceDetectorLayer.setTopBarOrientation(moduleType);

        stopModule(currentModule);

        currentModule.onEnterModule();
    }

    @Override
    public void onDeviceLinked(JXDeviceModel model, ArrayList<JXDeviceModel> models) {
        deviceHandler.onDeviceLinked(model, models);
    }

    public void selectModuleType(int type) {
        // Unknown types are ignored before any UI change is made.
        Integer index = indexOfModuleType(type);
        if (index == null) {
            return;
        }

        CameraLayoutController view = host.getFaceDetector();
        view.setTopBarOrientation(type);
        // Scrolls without animation so the menu position matches before the module switch.
        view.getTextMenuSliderView()
                .scrollToItem(index, false, false);

        switchToModule(type);

        onModulesChanged();
    }

    @Override
    public void onCancelClick(int tag) {
        this.faceHandler.onCancelClick(tag);
    }

    /**
     * @param type 模块的模式值
     */
    public final void switchToModule(int type) {
        // The current module is exited before the target is searched for. If the target is
        // missing, the current module stays exited and selectedIndex keeps its old value.
        final BaseCameraModule currentModule = getCurrentModule();
        if (currentModule != null) {
            // 退出当前模块
            currentModule.onExitModule();
        }

        // 查找新的下标
        int newSelectedIndex = -1;
        BaseCameraModule module = null;
        int i, size = moduleList.size();
        for (i = 0; i < size; i++) {
            BaseCameraModule temp = moduleList.get(i);
            if (temp.getMode() == type) {
                // 找到目标模块
                module = temp;
                newSelectedIndex = i;
                break;
            }
        }
        if (module == null) {
            // 未找到目标模块
            return;
        }
        // 更新当使用中的下标值
        this.selectedIndex = newSelectedIndex;
        stopModule(module);
        // 进入到指定的模式
        module.onEnterModule();
    }

    @Override
    public void onDeviceBonded(JXDeviceModel model) {
        deviceHandler.onDeviceBonded(model);
    }

    public void toggleModeType() {
        // Runs on the main thread, where selectModuleType updates views.
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // 获取当前的模块
                BaseCameraModule module = getCurrentModule();
                if (module == null) {
                    return;
                }
                int moduleType = module.getMode();
                // Mode 2 goes to 4, mode 4 goes back to 2, and any other mode goes to 2.
                if (moduleType != 2 && moduleType != 4) {
                    // 其他模式默认切换到类型 2
                    selectModuleType(2);
                } else if (moduleType == 2) {
                    selectModuleType(4);
                } else {
                    selectModuleType(2);
                }
            }
        });
    }

    @Override
    public void onDeviceData(int age,
                             JXDeviceModel model,
                             byte[] toParse,
                             FrameInfo dump) {
        deviceHandler.onDeviceData(age, model, toParse, dump);
    }

    public void switchModule(BaseCameraModule oldView,
                             BaseCameraModule newView) {
        int oldType = oldView.getMode();
        // 获取当前的功能模式
        int newType = newView.getMode();

        // 找到指向新布局显示的模块下标
        int newIndex;
        // selectedIndex changes only if newView's mode is in moduleList; otherwise it keeps its
        // old value.
        for (int i = 0, size = moduleList.size(); i < size; i++) {
            newIndex = i;
            BaseCameraModule module = moduleList.get(newIndex);
            boolean use = module.getMode() == newType;
            if (use) {
                selectedIndex = newIndex;
                break;
            }
        }

        // When the modes are equal, only the index is updated, with no exit or enter calls.
        if (oldType != newType) {
            // 退出旧的
            oldView.onExitModule();
            stopModule(newView);
            // 进入新的
            newView.onEnterModule();
        }
    }

    @Override
    public void onDeviceBondCancelled(JXDeviceModel model, boolean cancelByUI) {
        deviceHandler.onDeviceBondCancelled(model, cancelByUI);
    }
}
