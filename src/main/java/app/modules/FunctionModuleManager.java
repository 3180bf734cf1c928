/*
 * Builds the camera function menu from the module factory, keeps the module instances, and moves
 * the selection between them while wiring camera, UI, Bluetooth and orientation callbacks to
 * helper handlers. The constructor creates each handler with a reference back to this manager,
 * then initCameraBindings builds the menu and registers those handlers, so the handlers must exist
 * first. Three pieces of state work together: functionModules caches every module ever created and
 * is reused by type, activeModules holds the modules of the current menu in menu order, and
 * currentIndex points into activeModules or is NO_SELECTION. Every selection path ends in
 * applySelection, restoreSelection or switchModule, which call onUnselected on the old module and
 * then prepare and onSelected on the new one.
 */
package app.modules;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;

import bluetooth.BleConnectionManager;

import com.pelrono.dratanix.components.cameraAbout.menuAbout.cameraBottomView.JXCameraBottomView;
import com.pelrono.dratanix.components.publicAbout.textMenuSliderView.JXTextMenuSliderView;
import com.pelrono.dratanix.functionModuleAbout.functionModules.base.BaseCameraModule;
import com.pelrono.dratanix.functionModuleAbout.other.JXTouchDownDataMap;
import com.pelrono.dratanix.managers.appConfigure.JXAppConfigureParam;
import com.pelrono.dratanix.managers.blueTooth.model.JXDeviceModel;
import com.pelrono.dratanix.managers.cameraAbout.JXCameraManager;

import app.pause.BooleanHolder;
import app.pause.OrientationManager;

import activity.launch.LaunchNotifyingContext;

import app.framerate.FrameRateManager;

import camera.callback.ComponentProvider;
import camera.protocol.DeviceMessage;
import camera.ui.CameraOverlayManager;

import dratanix.cameranotice.CameraEventHandler;
import dratanix.cameranotice.CameraNoticeLogic;
import cameranotice.RemoteControl;
import dratanix.cameranotice.SocketLogic;
import dratanix.cameranotice.TrackingController;

import app.buffer.LogUtils;
import app.slider.LogHelper;

import config.AppConfigureManager;

import app.util.ThreadUtils;

import effect.EffectConfig;

import cameradevice.CameraDeviceManager;
import cameralist.CameraCapabilities;
import camera3.CameraCapabilityScanner;
import resolution.ResolutionUtils;

import factory.ModuleFactory;
import factory.ModuleInfo;

import menu.MenuItem;

import java.util.ArrayList;

/**
 * Only onItemSelected is handled here; the Bluetooth overrides delegate to eventDispatcher and the
 * orientation overrides to recordController.
 */
public class FunctionModuleManager implements BleConnectionManager.BluetoothConnectionProxy, BleConnectionManager.BluetoothSwitchListener, OrientationManager.OrientationListener, JXTextMenuSliderView.OnItemSelectedListener {

    /**
     * 日志标签
     */
    public static final String TAG = FunctionModuleManager.class.getSimpleName();

    /**
     * 辅助日志标签：用来细化日志打印
     */
    public static final String LOG_PREFIX = "功能模型管理类 - ";

    /**
     * 由上下文创建的对象，传给各功能模型
     */
    public LaunchNotifyingContext configStore;

    /**
     * 提供相机管理器与界面组件的类
     */
    public ComponentProvider host;

    /**
     * Created in the constructor and exposed through getFrameHolder; no method here reads it.
     */
    public BooleanHolder frameHolder;

    /**
     * 蓝牙与相机状态相关的事件回调处理类
     */
    public CameraEventHandler eventDispatcher;

    /**
     * 处理方向变化、页面结果及各界面控件回调的类
     */
    public RemoteControl recordController;

    /**
     * 算法识别（跟踪、二维码、人脸等）的回调处理类
     */
    public TrackingController trackController;

    /**
     * Created in the constructor with a reference back to this manager.
     */
    public CameraNoticeLogic faceController;

    /**
     * Created in the constructor and registered as the resource loader's listener at the end of
     * initCameraBindings.
     */
    public SocketLogic objectController;

    /**
     * 触屏事件数据
     */
    public JXTouchDownDataMap touchDataMap;

    /**
     * 相机功能模型工厂
     */
    public ModuleFactory modelFactory;

    /**
     * 当前菜单中可用的功能模型列表
     */
    public ArrayList<BaseCameraModule> activeModules = new ArrayList<>();

    /**
     * 所有已创建过的功能模型，用于复用
     */
    public ArrayList<BaseCameraModule> functionModules;

    /**
     * 无效的选中菜单项的索引
     */
    public static final int NO_SELECTION = -999;

    /**
     * 当前选中的菜单项的索引
     */
    public int currentIndex;

    /**
     * 对外构造函数
     *
     * @param context 上下文对象
     */
    public FunctionModuleManager(Context context, ComponentProvider compRepo) {
        this.configStore = new LaunchNotifyingContext(context);
        this.host = compRepo;
        this.frameHolder = new BooleanHolder();
        // The handlers are built before initCameraBindings because that method registers them as
        // listeners; reordering would register null references.
        this.eventDispatcher = new CameraEventHandler(context, this);
        this.recordController = new RemoteControl(this);
        this.trackController = new TrackingController(this);
        this.faceController = new CameraNoticeLogic(this);
        this.objectController = new SocketLogic(this);
        this.initCameraBindings();
        // Runs last so Bluetooth state syncs only after all camera and UI listeners are in place.
        this.initSharedState();
    }

    /**
     * 初始化与相机相关的各种回调和监听
     */
    public final void initCameraBindings() {
        // 获取相机管理器
        final JXCameraManager m = host.getCameraManager();

        // 获取分辨率和帧率管理器
        final FrameRateManager ctrl = m.getResolutionAndFrameManager();

        // 获取可用相机管理器
        CameraDeviceManager dev = m.getValidCameraManager();

        // 获取界面组件管理器
        CameraOverlayManager uiManager = host.getRecorderParams();

        // 获取筛选后的摄像头数据
        CameraCapabilities dataList = dev.getCameraCapabilities();

        // 如果这个数据就是空的，直接返回
        if (dataList == null) {
            // Returning here skips everything below: modelFactory and functionModules stay null,
            // no menu is built, no listener is registered, and currentIndex keeps its default 0
            // while activeModules is still empty.
            LogUtils.error(TAG, LOG_PREFIX + "严重异常 - 获取摄像头筛选后的结果数据是空的！");
            return;
        }

        // 获取相机配置信息
        AppConfigureManager appConfig = m.getAppConfigureManager();
        // The functionType change below is handed back through applyParam.
        JXAppConfigureParam appConfigBean = appConfig.toParam();

        // 把当前菜单项的索引设置为无效值
        this.currentIndex = NO_SELECTION;

        // 初始化相机功能模型集合
        this.functionModules = new ArrayList<BaseCameraModule>();
        this.modelFactory = new ModuleFactory(configStore);

        // 获取普通相机的数据
        final int selectedId = appConfigBean.selectedCameraId;
        // The saved camera id picks which camera's capabilities feed the menu.
        CameraCapabilityScanner cameraData = dataList.getCamera(selectedId);

        // A missing camera is only logged; the null cameraData is still passed to buildMenu and
        // buildModules.
        if (cameraData == null) {
            LogUtils.error(TAG, LOG_PREFIX + "严重异常 - 获取普通摄像头数据是空的！");
        }

        // 默认功能类型设为 4 并保存
        appConfigBean.functionType = 4;
        // Type 4 is saved on every initialization, so a later restoreSelection with no current
        // index looks for the type-4 module.
        appConfig.applyParam(appConfigBean);

        // 构建筛选菜单
        buildMenu(ctrl, cameraData, dataList, 4);

        // ---------------------------------------------------------------------------------

        // 实例化预览画面上面的触屏事件数据
        touchDataMap = new JXTouchDownDataMap();

        // 界面控件的监听
        uiManager.setListener(recordController);
        // recordController receives the UI widget, media, event bus, beauty, focus and zoom
        // callbacks.
        uiManager.getTrackChoiceView().getContentView().setListener(recordController);
        host.getMediaSource().setListener(recordController);
        host.getEventBus().register(recordController);

        // 美颜回调的监听
        m.getBeautyAndFilterManager().setListener(recordController);

        uiManager.getFocusView().setListener(recordController);
        uiManager.getZoomView().setListener(recordController);

        // 初始化相机状态的回调
        m.setCameraManagerCallBack(eventDispatcher);
        // eventDispatcher receives the camera state callbacks: timer, recording, gestures, zoom,
        // focus, resolution, polling and config.
        m.getRecordTimerManager().setCallback(eventDispatcher);
        m.getRecordPresenter().setCallback(eventDispatcher);
        host.getGestureDetector().setCallback(eventDispatcher);
        m.getZoomManager().setCallback(eventDispatcher);
        m.getFocusManager().setCallback(eventDispatcher);
        m.getResolutionAndFrameManager().setCallback(eventDispatcher);
        m.getCameraPollingManager().setCallback(eventDispatcher);
        host.getConfigManager().setCallback(eventDispatcher);

        // 算法识别的回调
        m.getTrackGather().getTrackingThread().setCameraManagerCallBack(trackController);
        // trackController receives results from the tracking thread and from the hand, QR code,
        // face, pose and object detectors.
        m.getHandleTrackerManager().updateListener(trackController);
        m.getQrCodeDetectionManager().updateWeakReference(trackController);
        m.getFaceTrackManager().updateWeakListener(trackController);
        m.getNcnnSamplePoseManager().updateWeakListener(trackController);
        m.getObjectTrackingManager().updateWeakListener(trackController);

        // 设置美颜滤镜的回调监听
        EffectConfig.getInstance().setListener(recordController);

        host.getResourceLoader().setListener(objectController);
    }

    /**
     * 初始化共享状态
     */
    public final void initSharedState() {
        BleConnectionManager.getInstance().syncState();
    }

    /**
     * 根据功能信息创建功能模型，失败时返回 null
     */
    public final BaseCameraModule createModule(ModuleInfo models) {
        // A null ModuleInfo yields null without touching the factory.
        if (models == null) {
            return null;
        }

        BaseCameraModule module = null;
        int moduleId = models.type;
        // The factory maps the module type to a class, which is then created by reflection.
        Class<?> moduleClz = modelFactory.getModuleClass(moduleId);

        try {
            // newInstance needs an accessible no-argument constructor; if it fails, the exception
            // is printed and module stays null.
            module = (BaseCameraModule) moduleClz.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            e.printStackTrace();
        }

        if (module != null) {
            // The module gets the shared config store, the component host, its own info and this
            // manager, so it can call back for selection changes.
            module.setup(configStore, host, models, this);
        } else {
            // A failed creation is logged with its type and reported to the caller as null.
            LogHelper.logWithIndex("\uD83C\uDF4E - 严重异常 - 创建功能模型失败 - 功能类型：", moduleId, TAG);
        }

        return module;
    }

    /**
     * 构建菜单列表
     */
    public void buildMenu(FrameRateManager ctrl, CameraCapabilityScanner located, CameraCapabilities data, int selectedId) {
        // 拿模型工厂方法得到功能列表数据
        ArrayList<ModuleInfo> modelsData = modelFactory.buildModules(ctrl, located, data);
        // A null factory result leaves the old menu, activeModules and currentIndex untouched.
        if (modelsData == null) {
            return;
        }

        int size = modelsData.size();
        ArrayList<MenuItem> menuItems = new ArrayList<>(size);
        // 构建新的可用模块集合
        ArrayList<BaseCameraModule> newActiveModules = new ArrayList<BaseCameraModule>(size);
        BaseCameraModule module = null;
        // -1 stays if no item has selectedId, and is then passed to scrollMenuTo.
        int index = -1;

        for (int i = 0; i < size; i++) {
            ModuleInfo models = modelsData.get(i);
            module = null;

            // 若 functionModules 中已有该模块，则复用
            for (BaseCameraModule existing : functionModules) {
                if (existing.getType() == models.type) {
                    module = existing;
                    break;
                }
            }

            // 如果 functionModules 里没有该模块，则新建并加入
            if (module == null) {
                module = createModule(models);
                // 创建失败则跳过，不加入 activeModules 与 menuItems
                if (module == null) {
                    // A module that cannot be created gets neither a menu item nor an
                    // activeModules entry.
                    continue;
                }
                // Only new modules are cached; functionModules never shrinks, even when a type
                // leaves the menu.
                functionModules.add(module);
            }

            // 加入可用列表
            newActiveModules.add(module);

            // 创建菜单项
            MenuItem menuItem = new MenuItem(models.title, models.type);
            menuItem.selected = (menuItem.type == selectedId);
            menuItems.add(menuItem);

            // 记录选中项索引
            if (menuItem.type == selectedId) {
                // No break here: if several items share selectedId, the last one's position wins.
                index = i;
            }
        }

        // 更新可用模块集合（仅包含创建成功的）
        this.activeModules = newActiveModules;

        CameraOverlayManager recordParams = this.host.getRecorderParams();

        // 设置菜单栏
        JXTextMenuSliderView textSlider = recordParams.getMenuSliderView();
        // Registers this manager for onItemSelected when the user moves the slider.
        textSlider.setOnScrollStatusListener(this);
        textSlider.setMenuItems(menuItems);

        // 更新界面布局
        recordParams.applyLayoutMode(selectedId);

        // 滚动到选中菜单
        this.scrollMenuTo(index, false);
    }

    /**
     * This and the following Bluetooth callbacks pass their arguments unchanged to
     * eventDispatcher; no Bluetooth state is kept here.
     */
    @Override
    public void onConnectingStart(JXDeviceModel deviceBean) {
        eventDispatcher.onConnectingStart(deviceBean);
    }

    @Override
    public void onDeviceDisconnected(JXDeviceModel deviceBean) {
        eventDispatcher.onDeviceDisconnected(deviceBean);
    }

    @Override
    public void onDeviceModelChanged(JXDeviceModel deviceBean) {
        eventDispatcher.onDeviceModelChanged(deviceBean);
    }

    @Override
    public void onDeviceConnected(JXDeviceModel deviceBean) {
        eventDispatcher.onDeviceConnected(deviceBean);
    }

    @Override
    public void onDeviceDisconnecting(JXDeviceModel deviceBean) {
        eventDispatcher.onDeviceDisconnecting(deviceBean);
    }

    @Override
    public void onDeviceStateChanged(JXDeviceModel deviceBean) {
        eventDispatcher.onDeviceStateChanged(deviceBean);
    }

    @Override
    public void onDeviceParamsChanged(JXDeviceModel deviceBean) {
        eventDispatcher.onDeviceParamsChanged(deviceBean);
    }

    @Override
    public void onDeviceUpdated(JXDeviceModel deviceBean) {
        eventDispatcher.onDeviceUpdated(deviceBean);
    }

    @Override
    public void onBondCancelled(JXDeviceModel deviceBean) {
        eventDispatcher.onBondCancelled(deviceBean);
    }

    @Override
    public void onBondRemoved(JXDeviceModel deviceBean) {
        eventDispatcher.onBondRemoved(deviceBean);
    }

    @Override
    public void onDeviceReset(@Nullable JXDeviceModel deviceBean) {
        eventDispatcher.onDeviceReset(deviceBean);
    }

    @Override
    public void onDeviceDeleted(@Nullable JXDeviceModel deviceBean) {
        eventDispatcher.onDeviceDeleted(deviceBean);
    }

    @Override
    public void onServicesReady(JXDeviceModel deviceBean) {
        eventDispatcher.onServicesReady(deviceBean);
    }

    @Override
    public void onDataReceived(int what, JXDeviceModel model, byte[] value, DeviceMessage data) {
        eventDispatcher.onDataReceived(what, model, value, data);
    }

    @Override
    public void onBluetoothOn() {
        eventDispatcher.onBluetoothOn();
    }

    @Override
    public void onBluetoothOff() {
        eventDispatcher.onBluetoothOff();
    }

    @Override
    public void onDevicesScanned(ArrayList<JXDeviceModel> deviceBeanList) {
        eventDispatcher.onDevicesScanned(deviceBeanList);
    }

    @Override
    public void onDeviceBonded(JXDeviceModel deviceBean) {
        eventDispatcher.onDeviceBonded(deviceBean);
    }

    @Override
    public void onOrientationStateChanged(int angle, int deviceAngle) {
        // Orientation callbacks go to recordController, which also handles page results and widget
        // events.
        recordController.onOrientationStateChanged(angle, deviceAngle);
    }

    @Override
    public void onAngleChanged(int degrees) {
        recordController.onAngleChanged(degrees);
    }

    public void release() {
    }

    /**
     * 选中的菜单项变化了
     */
    @Override
    public void onItemSelected(int oldPos, MenuItem menuItem) {
        // The menu item's type is the module id; oldPos plays no part in the result.
        int newId = menuItem.type;

        // 防止重复选择同一项
        if (getCurrentModuleId() == newId) {
            return;
        }

        // 应用布局模式
        host.getRecorderParams().applyLayoutMode(newId);

        // 切换当前模块
        applySelection(newId);

        notifyChanged();
    }

    public ComponentProvider getHost() {
        return host;
    }

    public BooleanHolder getFrameHolder() {
        return frameHolder;
    }

    public CameraEventHandler getEventDispatcher() {
        return eventDispatcher;
    }

    public RemoteControl getRecordController() {
        return recordController;
    }

    public TrackingController getTrackController() {
        return trackController;
    }

    public int getCurrentModuleId() {
        BaseCameraModule currentModule = getCurrentModule();
        // 若没有当前模块，返回默认功能类型 1
        return currentModule != null ? currentModule.getType() : 1;
    }

    public BaseCameraModule getCurrentModule() {
        // The size check covers an index left over after activeModules was replaced by a shorter
        // list.
        if (currentIndex != NO_SELECTION && currentIndex < activeModules.size()) {
            return activeModules.get(currentIndex);
        }
        return null;
    }

    public ArrayList<BaseCameraModule> getModulesCopy() {
        // Shallow copy: the list is new but holds the same module instances.
        return new ArrayList<>(activeModules);
    }

    public final void notifyChanged() {
    }

    public ModuleFactory getModelFactory() {
        return modelFactory;
    }

    /**
     * 根据模块 ID 查找模块（返回首个匹配项）
     * 无匹配时返回 null
     */
    @Nullable
    public BaseCameraModule findModuleById(int moduleId) {
        // Returns the first active module with that type; cached modules outside the current menu
        // are not searched.
        for (BaseCameraModule m : activeModules) {
            if (moduleId == m.getType()) {
                return m;
            }
        }

        return null;
    }

    /**
     * 根据模块ID获取菜单项索引
     */
    public final Integer indexOfModuleId(int moduleId) {
        // A boxed Integer is returned so that null can mean no match; callers must check it before
        // unboxing.
        for (int i = 0; i < activeModules.size(); i++) {
            if (activeModules.get(i).getType() == moduleId) {
                return i;
            }
        }
        return null;
    }

    /**
     * 激活当前功能模型；未选中时按配置中保存的功能类型定位
     */
    public void restoreSelection() {
        CameraOverlayManager recordParams = host.getRecorderParams();
        // The saved function type is read here only for the fallback below.
        JXAppConfigureParam appConfigBean = host.getCameraManager().getAppConfigureManager().toParam();

        // With no selection, or one beyond the list, the saved function type decides the module.
        // If no active module has that type, nothing changes.
        if (currentIndex == NO_SELECTION || currentIndex >= activeModules.size()) {
            int savedType = appConfigBean.functionType;
            int index = NO_SELECTION;
            for (int i = 0; i < activeModules.size(); i++) {
                if (activeModules.get(i).getType() == savedType) {
                    index = i;
                    break;
                }
            }
            if (index == NO_SELECTION) {
                return;
            }
            currentIndex = index;
        }

        // currentIndex is in range here: either it already was, or the loop above found a match.
        BaseCameraModule module = activeModules.get(currentIndex);
        int moduleId = module.getType();
        // Unlike applySelection, no module gets onUnselected here; the current module is only
        // prepared and selected again.
        scrollMenuTo(currentIndex, false);
        recordParams.applyLayoutMode(moduleId);
        // prepare runs before onSelected, the same order as in applySelection and switchModule.
        activateModule(module);
        module.onSelected();
    }

    /**
     * 通过模块 ID 选择对应的模块并更新 UI
     *
     * @param moduleId 要切换到的模块 ID
     */
    public void selectModuleById(int moduleId) {
        // 1. 根据模块 ID 获取对应的列表索引
        Integer index = indexOfModuleId(moduleId);
        // An id with no active module changes neither the UI nor the selection.
        if (index == null) {
            return;
        }

        // 2. 获取 UI 管理器（包含菜单、布局等控件）
        CameraOverlayManager recordParams = host.getRecorderParams();

        // 3. 根据模块 ID 适配相机布局
        recordParams.applyLayoutMode(moduleId);

        // 4. 在 UI 列表中切换到目标项
        recordParams.getMenuSliderView().selectItem(index, false, false);

        // 5. 获取底部视图
        JXCameraBottomView bottomView = recordParams.getCameraBottomView();

        // Timed modes show the duration view in the bottom bar; every other mode hides it.
        if (ResolutionUtils.isTimedMode(moduleId)) {
            bottomView.showDurationView();
        } else {
            bottomView.hideDurationView();
        }

        // 6. 应用该模块
        applySelection(moduleId);

        notifyChanged();
    }

    /**
     * 延迟 200 毫秒后滚动菜单到指定项
     */
    public final void scrollMenuTo(final int index, final boolean smooth) {
        // The index and smooth flag are captured now, but the slider is read from host when the
        // task runs 200 ms later.
        ThreadUtils.postDelayed(200L, new Runnable() {
            @Override
            public void run() {
                CameraOverlayManager uiManager = host.getRecorderParams();
                uiManager.getMenuSliderView().selectItem(index, smooth, false);
            }
        });
    }

    /**
     * 选择并激活相机功能模块，同时更新索引
     */
    public final void applySelection(int moduleId) {
        // 1. 取消当前选中模块
        BaseCameraModule currentModule = getCurrentModule();
        // The old module is unselected before the target is looked up.
        if (currentModule != null) {
            currentModule.onUnselected();
        }

        // 2. 查找目标模块
        int newIndex = -1;
        BaseCameraModule targetModule = null;
        for (int i = 0; i < activeModules.size(); i++) {
            BaseCameraModule m = activeModules.get(i);
            if (m.getType() == moduleId) {
                newIndex = i;
                targetModule = m;
                break;
            }
        }
        // With no active module of that type, this returns after the old module already got
        // onUnselected, and currentIndex is left pointing at it.
        if (targetModule == null) {
            return;
        }

        // 3. 更新索引（目标模块）
        this.currentIndex = newIndex;

        // 4. 激活新模块
        activateModule(targetModule);

        // 5. 通知新模块已被选中
        targetModule.onSelected();
    }

    /**
     * 激活指定的功能模型，为空时不做处理
     */
    public void activateModule(BaseCameraModule selected) {
        // A null module is ignored, so callers can pass lookup results straight in.
        if (selected == null) {
            return;
        }

        selected.prepare();
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        RemoteControl controller = this.recordController;
        // The controller is checked because the method may be called at any time from the page's
        // result handler.
        if (controller != null) {
            controller.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    /**
     * Both modules must be non-null, since getType is called on each before any check.
     */
    public void switchModule(BaseCameraModule oldModel, BaseCameraModule model) {
        // 获取之前的模块 ID
        int oldId = oldModel.getType();

        // 获取当前的模块 ID
        int id = model.getType();

        // 把当前索引更新为新模块所在的位置
        int activeCount = this.activeModules.size();
        // currentIndex moves to the new module's position even when both ids match; if the id is
        // not active, the index keeps its old value.
        for (int i = 0; i < activeCount; i++) {
            BaseCameraModule m = activeModules.get(i);
            if (m.getType() == id) {
                this.currentIndex = i;
                break;
            }
        }


        // Equal types skip the lifecycle calls, so switching a module to itself only updates the
        // index.
        if (oldId != id) {
            // 1. 取消老模块
            oldModel.onUnselected();

            // 2. 激活新模块
            activateModule(model);

            // 3. 通知新模块已被选中
            model.onSelected();
        }
    }

    /**
     * 在功能类型 2 与 4 之间切换；其他类型时切换到 2
     */
    public void toggleModuleMode() {
        // The toggle is posted, so the current module is read when the task runs, not when
        // toggleModuleMode is called.
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                // 1. 获取当前激活的模块
                BaseCameraModule currentModule = getCurrentModule();
                // With no current module, nothing is toggled.
                if (currentModule == null) {
                    return;
                }

                // 2. 获取当前模块 ID
                int currentId = currentModule.getType();

                // 3. 若当前模块非目标，则切换到目标；若已在目标，则切回另一项
                final int targetId = 2;
                // For example, current type 2 selects 4, current type 4 selects 2, and any other
                // type such as 7 selects 2; each goes through selectModuleById, which ignores ids
                // missing from the menu.
                if (currentId == targetId || currentId == 4) {
                    if (currentId == targetId) {
                        selectModuleById(4);
                    } else {
                        selectModuleById(targetId);
                    }
                } else {
                    selectModuleById(targetId);
                }
            }
        });
    }
}
