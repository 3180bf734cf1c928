/*
 * Builds a camera settings panel from four stacked rows of three buttons each, plus a bottom area
 * holding a switch and two sliders, and keeps those controls in step with the shared
 * CameraSettingsManager. buildLayouts creates every control and stores it in a public field; after
 * that, applyConfig pushes a CameraParams into the UI by updating selection, visibility, slider
 * ranges and row heights. In the other direction, onClick, onToggle and onStopTracking read the
 * manager's current params, change one field, hand them back through applyParams and call
 * notifyChange with the control's numeric type. These types share one numbering: buttons use 0 to
 * 7, the switch 8, the zoom-speed slider 9 and the left-right slider 10. The layout code reads the
 * ratios set in initValues, and applyConfig dereferences the fields filled by buildLayouts, so the
 * calls must come in that order.
 */
package com.pelrono.dratanix.components.cameraAbout.menuAbout.settingMenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;

import views.ViewHelper;
import ui.fragments.LayoutParamsFactory;
import app.buffer.LogUtils;
import app.camera5.CameraParams;
import app.camera5.CameraSettingsManager;
import app.camera5.SettingDefaults;
import display.ScreenScale;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * 主设置菜单的主视图
 */
public class JXSettingMainView extends JXBaseConstraintLayout implements JXSettingMenuItemSwitch.OnCheckedListener,
        JXSettingMenuItemSeekBar.OnSeekListener, View.OnClickListener {

    /**
     * 设置项子view
     */
    // 定时视图
    public ConstraintLayout timerLayout;
    // 关闭定时按钮
    public JXSettingMenuItemBtn timerOffButton;
    // 三秒定时按钮
    public JXSettingMenuItemBtn timer3sButton;
    // 十秒定时按钮
    public JXSettingMenuItemBtn timer10sButton;
    // 闪光灯视图
    public ConstraintLayout flashLayout;
    // 闪光灯关闭模式按钮
    public JXSettingMenuItemBtn flashOffButton;
    // 常亮闪光灯模式按钮
    public JXSettingMenuItemBtn flashAutoButton;
    // 闪光灯开启模式按钮
    public JXSettingMenuItemBtn flashOnButton;
    //设置视图
    public ConstraintLayout settingLayout;
    // 摄像机设置按钮
    public JXSettingMenuItemBtn cameraSettingButton;
    // 设备设置按钮
    public JXSettingMenuItemBtn deviceSettingButton;
    // 网格设置按钮
    public JXSettingMenuItemBtn gridSettingButton;
    //视频防抖
    public ConstraintLayout antiShakeLayout;
    //防抖按钮
    public JXSettingMenuItemBtn antiShakeButton;
    //专家模式按钮
    public JXSettingMenuItemBtn expertModeButton;
    //镜头切换按钮
    public JXSettingMenuItemBtn lensSwitchButton;
    //水平线开关
    public JXSettingMenuItemSwitch horizontalLineSwitch;
    //左右水平调节条
    public JXSettingMenuItemSeekBar horizontalAdjustBar;
    //变焦速度调节条
    public JXSettingMenuItemSeekBar zoomSpeedBar;
    /**
     * 点击间隔控制
     */
    // 点击间隔控制，最小时间
    private static final int MIN_CLICK_INTERVAL_TIME = 1000;
    // 按关键字记录的上次点击时间
    public HashMap<String, Long> lastClickTimes;
    // 是否响应点击
    public boolean clickResponseEnabled = true;
    /**
     * 屏比
     */
    public float baseRatio, layoutRatio, spacingRatio;
    /**
     * Prepended to each lens-switch log message in onClick; TAG is the log tag passed alongside
     * it.
     */
    public static final String LOG_PREFIX = "菜单主组件 - ";
    public static final String TAG = "JXSettingMainView";

    public JXSettingMainView(@NonNull Context context) {
        this(context, null);
    }

    public JXSettingMainView(@NonNull Context context, @Nullable AttributeSet set) {
        super(context, set);
    }

    /**
     * 拖动结束后更新对应的相机参数
     */
    @Override
    public void onStopTracking(int seekBarId, SeekBar mSeekBar, int offset, int currentThumbLeft, int currentThumbRight) {
        // 捕获相机设置修改
        final CameraSettingsManager csManager = CameraSettingsManager.getInstance();
        // Each slider change makes the same round trip: take the manager's current params,
        // overwrite one field, pass them back through applyParams, then call notifyChange with the
        // slider's type so listeners can react. Only types 9 and 10 are handled, and any other id
        // is ignored.
        final CameraParams cameraParams = csManager.toCameraParams();
        // 如果拖动的是变焦速度调节条
        if (seekBarId == 9) {
            // The zoom-speed slider's final value is stored in step, which applyConfig later reads
            // back to position this slider.
            cameraParams.step = offset;
            csManager.applyParams(cameraParams);
            // 通知设置变更
            csManager.notifyChange(seekBarId, true);
        } else if (seekBarId == 10) {
            // 左右水平调节条
            cameraParams.offset = offset;
            // The left-right slider stores its value in offset, which applyConfig restores as its
            // progress; its range is -100 to 100 until applyConfig replaces it with minValue to
            // maxValue.
            csManager.applyParams(cameraParams);
            // 通知设置变更
            csManager.notifyChange(seekBarId, true);
        }
    }

    /**
     * Left empty so that values change only when a drag ends; no intermediate progress reaches the
     * camera parameters.
     */
    @Override
    public void onProgress(int seekBarId, SeekBar mSeekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTracking(int seekBarId, SeekBar mSeekBar, int step) {
    }

    @Override
    public void initValues() {
        // The layout methods read layoutRatio and baseRatio, and isClickAllowed reads
        // lastClickTimes, so these must be set before buildLayouts runs and before any click
        // arrives.
        super.initValues();
        // 初始化变量
        lastClickTimes = new HashMap<>();
        // 屏比
        baseRatio = ScreenScale.baseRatio;
        // These are copies taken once. Later, applyConfig refreshes only layoutRatio, after
        // ScreenScale.updateScale, while baseRatio and spacingRatio keep the values read here.
        layoutRatio = ScreenScale.layoutRatio;
        spacingRatio = ScreenScale.spacingRatio;
    }

    /**
     * Each row method returns its container id, and the next row is constrained below it, so the
     * timer, flash, settings and mode rows appear in that order. The adjust area is anchored to
     * the parent bottom on its own, and the thin background strip sits directly above it.
     * Reordering these calls breaks the topToBottom chain, because each row needs the id of the
     * row above.
     */
    @Override
    public void buildLayouts() {
        //创建定时视图
        final int timerLayoutId = addTimerLayout();
        //创建闪光灯布局
        final int flashLayoutId = addFlashLayout(timerLayoutId);
        //创建设置视图
        final int settingLayoutId = addSettingLayout(flashLayoutId);
        //添加摄像机模式布局
        final int modeLayoutId = addModeLayout(settingLayoutId);
        // 添加调节界面
        final int adjustLayoutId = addAdjustLayout();
        // 添加底色
        addBackgroundLayout(adjustLayoutId);
    }

    /**
     * 水平线开关切换事件
     *
     * @param toggleView
     * @param isOn
     */
    @Override
    public void onToggle(CompoundButton toggleView, boolean isOn) {
        // 捕获相机设置修改
        final CameraSettingsManager csManager = CameraSettingsManager.getInstance();
        final CameraParams cameraParams = csManager.toCameraParams();
        // The switch's type is carried in its tag, which must hold an Integer; a null tag fails on
        // unboxing. Only type 8, the horizontal-line switch built in addAdjustLayout, is handled.
        final int _toggleViewCT = (int) toggleView.getTag();
        // The on state is written to hdrOn, the field that applyConfig later reads to set this
        // switch's checked state.
        if (_toggleViewCT == 8) {
            // 如果是水平线开关
            // 记录开关状态
            cameraParams.hdrOn = isOn;
            // 同步更新数据
            csManager.applyParams(cameraParams);
            // 通知设置变更
            csManager.notifyChange(_toggleViewCT, true);
        }
    }

    /**
     * 检查点击是否被允许
     *
     * @param _configureType    设置类型前缀
     * @param _configureSubType 设置类型后缀
     * @return 返回是否被允许
     */
    public final boolean isClickAllowed(int _configureType, int _configureSubType) {
        // 控制初始值
        boolean isAllowed = true;
        // 如果不是镜头切换类型
        if (_configureType != 7) {
            // 直接放行
            return true;
        }
        // 关键字
        final String keyword = _configureType == 7 ? "CT_LC" : "";
        // 从查表中获取点击时间
        final Long lastClickTime = lastClickTimes.get(keyword);
        // 获取当前时间
        final long currentTime = System.currentTimeMillis();
        // 检查点击间隔
        if (lastClickTime == null) {
            // 如果查表中不存在对应点击时间，则记录
            lastClickTimes.put(keyword, currentTime);
        } else {
            // 如果时间不为空，则判断当前时间和上次点击时间间隔是否合法
            isAllowed = currentTime - lastClickTime > MIN_CLICK_INTERVAL_TIME;
            // A click is allowed only when more than MIN_CLICK_INTERVAL_TIME ms have passed since
            // the last allowed one, and a rejected click does not update the stored time. Example:
            // clicks at 0, 600 and 1200 ms are allowed (0 stored), rejected (600 - 0 = 600), then
            // allowed (1200 - 0 = 1200 > 1000, 1200 stored). A click exactly 1000 ms later is
            // rejected because the test is strict.
            if (isAllowed) {
                // 记录点击时间
                lastClickTimes.put(keyword, currentTime);
            }
        }
        // Types other than 7 returned true earlier without touching the map, so only lens
        // switching is throttled. The first lens click passes and just records its time under the
        // key CT_LC.
        return isAllowed;
    }

    /**
     * 增加定时布局
     *
     * @return 布局id
     */
    public final int addTimerLayout() {
        //设置管理器
        final CameraSettingsManager tm = CameraSettingsManager.getInstance();
        //相机参数
        CameraParams cp = tm.toCameraParams();
        // 切换布局
        ConstraintLayout tLayout = new ConstraintLayout(getContext());
        // Ids are assigned before any layout params are built, because the constraints below refer
        // to sibling and container ids.
        ViewHelper.assignId(tLayout);
        //成员变量存储图层
        this.timerLayout = tLayout;
        // The height is MATCH_CONSTRAINT with a percent, so the row takes layoutRatio of this
        // view's height; for example, 0.2 of a 1000 px view gives a 200 px row.
        LayoutParams tLayoutLP = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_CONSTRAINT);
        tLayoutLP.matchConstraintPercentHeight = layoutRatio;
        this.addView(tLayout, tLayoutLP);
        final int tLayoutId = tLayout.getId();
        //关闭按钮
        JXSettingMenuItemBtn item = new JXSettingMenuItemBtn(getContext());
        //item的id
        ViewHelper.assignId(item);
        final int itemId = item.getId();
        // 添加
        String txt = getResources().getString(R.string.settingMenu_fixedTime_close);
        item.setItemContent(txt, txt, R.drawable.camera_menu_close, R.drawable.camera_menu_close_select);
        // Type 0 marks a timer button. Its sub type (0, 1 or 2) is the value that onClick stores
        // into flashMode and that applyConfig compares against flashMode.
        item.configureType = 0;
        item.configureSubType = 0;
        //设置点击事件回调到onclick方法
        item.setOnClickListener(this);
        //成员变量存储图层
        this.timerOffButton = item;
        //如果是非定时模式，则勾选
        if (cp == null ? true : cp.flashMode == 0) {
            // With no params the off button is selected, while the 3s and 10s checks below treat
            // missing params as not selected, so exactly one button starts selected in that case.
            timerOffButton.setSelecting(true);
        }
        //如果参数要求，隐藏关闭选项
        if (cp == null ? false : !cp.autoFocus) {
            // INVISIBLE rather than GONE keeps this button's slot in the chain, so the 3s and 10s
            // buttons stay in place; missing params leave it visible. applyConfig applies the same
            // autoFocus rule later.
            item.setVisibility(View.INVISIBLE);
        }
        //3s模式
        item = new JXSettingMenuItemBtn(getContext());
        ViewHelper.assignId(item);
        final int item3sId = item.getId();
        // 添加
        txt = getResources().getString(R.string.settingMenu_fixedTime_3s);
        item.setItemContent(txt, txt, R.drawable.camera_menu_delay3s, R.drawable.camera_menu_delay3s_select);
        item.configureType = 0;
        item.configureSubType = 1;
        //设置点击事件回调到onclick方法
        item.setOnClickListener(this);
        //成员变量存储图层
        this.timer3sButton = item;
        //如果是3s模式，则勾选
        if (cp == null ? false : cp.flashMode == 1) {
            timer3sButton.setSelecting(true);
        }
        //10s定时
        item = new JXSettingMenuItemBtn(getContext());
        ViewHelper.assignId(item);
        final int item10sId = item.getId();
        // 添加
        txt = getResources().getString(R.string.settingMenu_fixedTime_10s);
        item.setItemContent(txt, txt, R.drawable.camera_menu_delay10s, R.drawable.camera_menu_delay10s_select);
        item.configureType = 0;
        item.configureSubType = 2;
        //设置点击事件回调到onclick方法
        item.setOnClickListener(this);
        //成员变量存储图层
        this.timer10sButton = item;
        //如果是10s模式，则勾选
        if (cp == null ? false : cp.flashMode == 2) {
            timer10sButton.setSelecting(true);
        }
        // 按钮添加到视图
        LayoutParams offButtonLp = new LayoutParams(LayoutParams.MATCH_CONSTRAINT, 0);
        // The three params form a horizontal chain: off is tied to the parent's left and to the 3s
        // button, 3s sits between off and 10s, and 10s is tied to 3s and the parent's right. Each
        // button is 30% of the row wide, top and bottom are pinned to the row to center it
        // vertically, and chain style 0 on the head spreads them evenly.
        offButtonLp.leftToLeft = tLayoutId;
        offButtonLp.topToTop = tLayoutId;
        offButtonLp.bottomToBottom = tLayoutId;
        offButtonLp.rightToLeft = item3sId;
        // The 0 height given to the constructor is replaced by 48 scaled by onDeviceUpdated; for
        // example, a factor of 2 gives 96 px.
        offButtonLp.height = (int) (onDeviceUpdated * 48.0F);
        offButtonLp.matchConstraintPercentWidth = 0.3F;
        offButtonLp.horizontalChainStyle = 0;
        // 按钮添加到视图
        LayoutParams baseButtonLp = new LayoutParams(LayoutParams.MATCH_CONSTRAINT, 0);
        baseButtonLp.topToTop = tLayoutId;
        baseButtonLp.bottomToBottom = tLayoutId;
        baseButtonLp.leftToRight = itemId;
        baseButtonLp.rightToLeft = item10sId;
        baseButtonLp.height = (int) (onDeviceUpdated * 48.0F);
        baseButtonLp.matchConstraintPercentWidth = 0.3F;
        LayoutParams menuButtonLp = new LayoutParams(LayoutParams.MATCH_CONSTRAINT, 0);
        menuButtonLp.topToTop = tLayoutId;
        menuButtonLp.bottomToBottom = tLayoutId;
        menuButtonLp.rightToRight = tLayoutId;
        menuButtonLp.leftToRight = item3sId;
        menuButtonLp.height = (int) (onDeviceUpdated * 48.0F);
        menuButtonLp.matchConstraintPercentWidth = 0.3F;
        //按钮添加到布局
        tLayout.addView(timerOffButton, offButtonLp);
        tLayout.addView(timer3sButton, baseButtonLp);
        tLayout.addView(timer10sButton, menuButtonLp);
        // addFlashLayout hangs its row under this returned id.
        return tLayoutId;
    }

    /**
     * 模式布局
     *
     * @return 布局id
     */
    public final int addModeLayout(int belowId) {
        //设置管理器
        final CameraSettingsManager tm = CameraSettingsManager.getInstance();
        //相机参数
        CameraParams cp = tm.toCameraParams();
        // 切换布局
        ConstraintLayout tLayout = new ConstraintLayout(getContext());
        ViewHelper.assignId(tLayout);
        //成员变量存储图层
        this.antiShakeLayout = tLayout;
        LayoutParams tLayoutLP;
        tLayoutLP = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_CONSTRAINT);
        tLayoutLP.matchConstraintPercentHeight = layoutRatio;
        // Placed directly under the settings row, whose id buildLayouts passes in.
        tLayoutLP.topToBottom = belowId;
        this.addView(tLayout, tLayoutLP);
        final int tlId = tLayout.getId();
        //防抖按钮
        JXSettingMenuItemBtn item = new JXSettingMenuItemBtn(getContext());
        //item的id
        ViewHelper.assignId(item);
        final int itemAntiShakeId = item.getId();
        // 添加
        String txt = getResources().getString(R.string.settingMenu_videoAntiShake);
        item.setItemContent(txt, txt, R.drawable.camera_menu_antishake, R.drawable.camera_menu_antishake_select);
        // Types 5, 6 and 7 all use DEFAULT_SUB_TYPE. In onClick, 5 and 6 toggle and 7 is
        // throttled, and none of these branches depends on the sub type's value.
        item.configureType = 5;
        item.configureSubType = SettingDefaults.DEFAULT_SUB_TYPE;
        //设置点击事件回调到onclick方法
        item.setOnClickListener(this);
        //成员变量存储图层
        this.antiShakeButton = item;
        //专家模式
        item = new JXSettingMenuItemBtn(this.getContext());
        ViewHelper.assignId(item);
        final int itemExpertModeId = item.getId();
        // 添加
        txt = getResources().getString(R.string.settingMenu_expertMode);
        item.setItemContent(txt, txt, R.drawable.camera_menu_expert, R.drawable.camera_menu_expert_select);
        item.configureType = 6;
        item.configureSubType = SettingDefaults.DEFAULT_SUB_TYPE;
        //设置点击事件回调到onclick方法
        item.setOnClickListener(this);
        //成员变量存储图层
        this.expertModeButton = item;

        //镜头切换按钮
        item = new JXSettingMenuItemBtn(this.getContext());
        this.lensSwitchButton = item;
        ViewHelper.assignId(item);
        final int itemLenSel = item.getId();
        // 添加
        txt = getResources().getString(R.string.settingMenu_lenSwitch);
        item.setItemContent(txt, txt, R.drawable.camera_menu_len, R.drawable.camera_menu_len_select);
        item.configureType = 7;
        item.configureSubType = SettingDefaults.DEFAULT_SUB_TYPE;
        //设置点击事件回调到onclick方法
        item.setOnClickListener(this);
        // 切换镜头按钮需要根据曝光来点亮按钮
        item.setSelecting(cp == null ? false : !cp.autoExposure);
        // 将按钮添加到界面中
        LayoutParams leftItem = new LayoutParams(LayoutParams.MATCH_CONSTRAINT, 0);
        // Uses the same three-slot spread chain as the timer row: anti-shake on the left, expert
        // mode in the middle, lens switch on the right, each 30% wide. The lens button's selected
        // state set above follows !autoExposure, the same rule applyConfig uses.
        leftItem.leftToLeft = tlId;
        leftItem.topToTop = tlId;
        leftItem.bottomToBottom = tlId;
        leftItem.rightToLeft = itemExpertModeId;
        leftItem.height = (int) (onDeviceUpdated * 48.0F);
        leftItem.matchConstraintPercentWidth = 0.3F;
        leftItem.horizontalChainStyle = 0;
        LayoutParams middleItem = new LayoutParams(LayoutParams.MATCH_CONSTRAINT, 0);
        middleItem.topToTop = tlId;
        middleItem.bottomToBottom = tlId;
        middleItem.leftToRight = itemAntiShakeId;
        middleItem.rightToLeft = itemLenSel;
        middleItem.height = (int) (onDeviceUpdated * 48.0F);
        middleItem.matchConstraintPercentWidth = 0.3F;
        LayoutParams rightItem = new LayoutParams(LayoutParams.MATCH_CONSTRAINT, 0);
        rightItem.topToTop = tlId;
        rightItem.bottomToBottom = tlId;
        rightItem.rightToRight = tlId;
        rightItem.leftToRight = itemExpertModeId;
        rightItem.height = (int) (onDeviceUpdated * 48.0F);
        rightItem.matchConstraintPercentWidth = 0.3F;

        //添加到视图中
        tLayout.addView(antiShakeButton, leftItem);
        //添加到居中项
        tLayout.addView(expertModeButton, middleItem);
        // Unlike the anti-shake and expert-mode buttons, the lens button's selection is never
        // changed by onClick; only applyConfig updates it, from autoExposure.
        tLayout.addView(lensSwitchButton, rightItem);

        return tlId;
    }

    /**
     * 增加调节布局
     */
    public final int addAdjustLayout() {

        // 切换布局
        ConstraintLayout adLayout = new ConstraintLayout(getContext());
        LayoutParams adLayoutLP = LayoutParamsFactory.createLayoutParams(adLayout, LayoutParams.MATCH_PARENT, 0);
        adLayoutLP.bottomToBottom = PARENT_ID;
        // The area fills the bottom of this view with the share the top rows leave; for example,
        // baseRatio 0.6 gives 1 - 0.6 = 0.4 of the height.
        adLayoutLP.matchConstraintPercentHeight = 1 - baseRatio;
        this.addView(adLayout, adLayoutLP);
        final int adLayoutId = adLayout.getId();

        //开关
        JXSettingMenuItemSwitch sw = new JXSettingMenuItemSwitch(getContext());
        final int swId = sw.getId();
        //布局
        LayoutParams swLP = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_CONSTRAINT);
        swLP.topToTop = adLayoutId;
        swLP.leftToLeft = adLayoutId;
        swLP.rightToRight = adLayoutId;
        // Starts with a zero height share, and applyConfig later gives each visible control 1/3 or
        // 1/2 of this area, measured against adLayout.
        swLP.matchConstraintPercentHeight = 0;
        //布局加入
        adLayout.addView(sw, swLP);
        //属性设置
        sw.setLabel(getResources().getString(R.string.settingMenu_horizontalLine));
        // Type 8 is the only value onToggle handles.
        sw.setConfigureType(8);
        // The switch and both sliders report back to this view through their public listener
        // fields.
        sw.listener = this;
        //成员变量存储图层
        this.horizontalLineSwitch = sw;

        //水平调节条
        JXSettingMenuItemSeekBar ad = new JXSettingMenuItemSeekBar(getContext());
        final int adId = ad.getId();
        //布局
        LayoutParams adLP = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_CONSTRAINT);
        // Stacked under the switch; the zoom slider below is stacked under this one via adId, so
        // the three controls form a column in that order.
        adLP.topToBottom = sw.getId();
        adLP.leftToLeft = adLayoutId;
        adLP.rightToRight = adLayoutId;
        adLP.matchConstraintPercentHeight = 0;
        //布局加入
        adLayout.addView(ad, adLP);
        //属性设置 调整左右均衡
        ad.setDescription(getResources().getString(R.string.left_right_horizontal_adjustment));
        // Type 10 routes this slider's final value into offset in onStopTracking.
        ad.setConfigureType(10);
        ad.listener = this;
        // This is only the initial range: applyConfig replaces it with minValue to maxValue and
        // hides the slider entirely unless autoWhite is set.
        ad.setRange(-100, 100);
        //成员变量存储图层
        this.horizontalAdjustBar = ad;

        //变焦速度调节
        ad = new JXSettingMenuItemSeekBar(getContext());
        //布局
        adLP = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_CONSTRAINT);
        adLP.topToBottom = adId;
        adLP.leftToLeft = adLayoutId;
        adLP.rightToRight = adLayoutId;
        adLP.matchConstraintPercentHeight = 0;
        //布局加入
        adLayout.addView(ad, adLP);
        //属性设置
        ad.setDescription(getResources().getString(R.string.settingMenu_zoomSpeed));
        // Type 9 routes this slider's final value into step in onStopTracking.
        ad.setConfigureType(9);
        ad.listener = this;
        // The starting range of 1 to 100 is replaced in applyConfig by quality to zoomMax.
        ad.setRange(1, 100);
        //成员变量存储图层
        this.zoomSpeedBar = ad;

        // Returned so that addBackgroundLayout can place the background strip on the top edge of
        // this area.
        return adLayoutId;
    }


    /**
     * 增加背景布局
     */
    public final int addBackgroundLayout(int belowId) {

        // 窗口背景图布局
        ConstraintLayout bgLayout = new ConstraintLayout(getContext());
        LayoutParams bgLayoutLP = LayoutParamsFactory.createLayoutParams(bgLayout, LayoutParams.MATCH_PARENT, 2);
        // The strip's bottom is tied to the adjust area's top, so it marks the boundary between
        // the button rows and the sliders.
        bgLayoutLP.bottomToTop = belowId;
        bgLayoutLP.topMargin = (int) (onDeviceUpdated * 5);
        this.addView(bgLayout, bgLayoutLP);
        final int bgLayoutId = bgLayout.getId();
        //背景颜色白色，透明度0.6
        bgLayout.setBackgroundColor(getResources().getColor(R.color.white));
        // Alpha 0.6 applies to the whole view, so the white fill is drawn at 60% opacity; the
        // strip holds no children.
        bgLayout.setAlpha(0.6f);
        return bgLayoutId;
    }

    @Override
    public void onClick(View v) {
        // 检查响应开关
        if (!clickResponseEnabled) {
            // While clicks are disabled through setClickResponse, each button click is dropped
            // before any params are read. The switch and sliders do not check this flag.
            return;
        }
        // 捕获相机设置修改
        final CameraSettingsManager csManager = CameraSettingsManager.getInstance();
        final CameraParams cameraParams = csManager.toCameraParams();
        // Each view that registers this listener in this class is a JXSettingMenuItemBtn, so the
        // cast holds for them; any other view wired here would throw ClassCastException.
        final JXSettingMenuItemBtn button = (JXSettingMenuItemBtn) v;
        // 设置类型前缀
        final int _configureType = button.getConfigureType();
        // 设置类型后缀
        final int _configureSubType = button.getConfigureSubType();
        // Timer buttons behave as a radio group: each of the three is selected only if its sub
        // type equals the clicked one. Example: clicking 3s (sub type 1) selects timer3sButton,
        // clears the off and 10s buttons, then writes 1 into flashMode.
        if (_configureType == 0) {
            // 定时模式
            this.timerOffButton.setSelecting(_configureSubType == this.timerOffButton.getConfigureSubType());
            this.timer3sButton.setSelecting(_configureSubType == this.timer3sButton.getConfigureSubType());
            // When the sub type equals DEFAULT_SUB_TYPE, the selection still updates but the
            // params are neither written nor notified.
            this.timer10sButton.setSelecting(_configureSubType == this.timer10sButton.getConfigureSubType());
            //非默认即选中
            if (_configureSubType != SettingDefaults.DEFAULT_SUB_TYPE) {
                // 记录定时模式
                cameraParams.flashMode = _configureSubType;
                // 同步更新数据
                csManager.applyParams(cameraParams);
                // 通知设置变更
                csManager.notifyChange(_configureType, true);
            }
        } else if (_configureType == 1) {
            // 闪光灯
            this.flashOffButton.setSelecting(_configureSubType == this.flashOffButton.getConfigureSubType());
            // The flash buttons use the same radio rule, but the sub type is stored in timerMode,
            // which applyConfig compares against these three buttons.
            this.flashAutoButton.setSelecting(_configureSubType == this.flashAutoButton.getConfigureSubType());
            this.flashOnButton.setSelecting(_configureSubType == this.flashOnButton.getConfigureSubType());
            //非默认即选中
            if (_configureSubType != SettingDefaults.DEFAULT_SUB_TYPE) {
                // 记录闪光灯模式
                cameraParams.timerMode = _configureSubType;
                // 同步更新数据
                csManager.applyParams(cameraParams);
                // 通知设置变更
                csManager.notifyChange(_configureType, true);
            }
        } else if (_configureType == 2) {
            // 摄像机设置
            // 通知设置变更
            csManager.notifyChange(_configureType, true);
        } else if (_configureType == 4) {
            // 网格设置
            cameraParams.cycleRatio();
            //如果不是禁用则点亮，否则熄灭
            if (cameraParams.ratio == 0) {
                // cycleRatio advances ratio in the params object before this check, so the button
                // is lit for any non-zero ratio and dark for 0, the same rule used by
                // addSettingLayout and applyConfig.
                button.deselect();
            } else {
                button.select();
            }
            // 同步更新数据
            csManager.applyParams(cameraParams);
            // 通知设置变更
            csManager.notifyChange(_configureType, true);
        } else if (_configureType == 5) {
            // 防抖
            //切换选中状态
            boolean isSelecting = !button.getIsSelecting();
            //设置选中状态
            button.setSelecting(isSelecting);
            // The anti-shake toggle's new state is written to gridOn, which applyConfig reads back
            // for this button.
            cameraParams.gridOn = isSelecting;
            // 同步更新数据
            csManager.applyParams(cameraParams);
            // 通知设置变更
            csManager.notifyChange(_configureType, true);
        } else if (_configureType == 6) {
            //专家模式
            //切换选中状态
            boolean isSelecting = !button.getIsSelecting();
            //设置选中状态
            button.setSelecting(isSelecting);
            // The expert-mode state goes into soundOn, which applyConfig reads back for this
            // button.
            cameraParams.soundOn = isSelecting;
            // 同步更新数据
            csManager.applyParams(cameraParams);
            // 通知设置变更
            csManager.notifyChange(_configureType, true);
        } else if (_configureType == 7) {
            // 如果是镜头切换
            // 如果符合点击间隔条件
            if (isClickAllowed(_configureType, _configureSubType)) {
                // Only the notification is sent; the params and the lens button's selection stay
                // unchanged.
                LogUtils.log(TAG, LOG_PREFIX + "镜头选择按钮被点击，达到间隔时间条件");
                // 通知镜头切换
                csManager.notifyChange(_configureType, true);
            } else {
                // A click inside the interval is logged and otherwise ignored.
                LogUtils.log(TAG, LOG_PREFIX + "镜头选择按钮被点击，但达不到间隔时间条件，不做操作");
            }
        } else if (_configureType == 3) {
            // 设备设置
            // 通知设置变更
            csManager.notifyChange(_configureType, true);
        }
    }

    /**
     * 增加设置布局
     */
    public final int addSettingLayout(int belowId) {
        //设置管理器
        final CameraSettingsManager tm = CameraSettingsManager.getInstance();
        //相机参数
        CameraParams cp = tm.toCameraParams();
        // 切换布局
        ConstraintLayout tLayout = new ConstraintLayout(getContext());
        ViewHelper.assignId(tLayout);
        //成员变量存储图层
        this.settingLayout = tLayout;
        LayoutParams tLayoutLP;
        tLayoutLP = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_CONSTRAINT);
        tLayoutLP.matchConstraintPercentHeight = layoutRatio;
        // Hangs below the flash row. When applyConfig makes the flash row GONE, ConstraintLayout
        // collapses it and this row moves up under the timer row.
        tLayoutLP.topToBottom = belowId;
        this.addView(tLayout, tLayoutLP);
        final int tlId = tLayout.getId();
        // 摄像机设置按钮
        JXSettingMenuItemBtn cameraSettingButton = new JXSettingMenuItemBtn(getContext());
        //保存成全局变量
        this.cameraSettingButton = cameraSettingButton;
        //item的id
        ViewHelper.assignId(cameraSettingButton);
        final int cameraSettingButtonId = cameraSettingButton.getId();
        // 添加
        String txt = getResources().getString(R.string.settingMenu_cameraSetting);
        cameraSettingButton.setItemContent(txt, txt, R.drawable.camera_menu_setting, R.drawable.camera_menu_setting_select);
        //摄像机设置
        cameraSettingButton.setConfigure(2, SettingDefaults.DEFAULT_SUB_TYPE);
        //设置点击事件回调到onclick方法
        cameraSettingButton.setOnClickListener(this);

        //设备设置按钮
        JXSettingMenuItemBtn deviceSettingButton = new JXSettingMenuItemBtn(getContext());
        this.deviceSettingButton = deviceSettingButton;
        ViewHelper.assignId(deviceSettingButton);
        final int deviceSettingButtonId = deviceSettingButton.getId();
        // 添加
        txt = getResources().getString(R.string.settingMenu_deviceSetting);
        deviceSettingButton.setItemContent(txt, txt, R.drawable.camera_menu_equipment, R.drawable.camera_menu_equipment_select);
        deviceSettingButton.setConfigure(3, SettingDefaults.DEFAULT_SUB_TYPE);
        //设置点击事件回调到onclick方法
        deviceSettingButton.setOnClickListener(this);

        // 网格设置按钮
        JXSettingMenuItemBtn gridSettingButton = new JXSettingMenuItemBtn(getContext());
        this.gridSettingButton = gridSettingButton;
        ViewHelper.assignId(gridSettingButton);
        final int gridSettingButtonId = gridSettingButton.getId();
        // 添加
        txt = getResources().getString(R.string.settingMenu_gridSetting);
        gridSettingButton.setItemContent(txt, txt, R.drawable.camera_menu_grid, R.drawable.camera_menu_grid_select);
        // 当前网格设置
        int ratioLabelSubType = cp == null ? 0 : cp.ratio;
        gridSettingButton.configureType = 4;
        gridSettingButton.configureSubType = ratioLabelSubType;
        //设置点击事件回调到onclick方法
        gridSettingButton.setOnClickListener(this);
        // 如果网格设置不为0
        if (ratioLabelSubType != 0) {
            // 默认选中
            gridSettingButton.setSelecting(true);
        }

        // 将按钮添加到界面中
        LayoutParams leftItem = new LayoutParams(LayoutParams.MATCH_CONSTRAINT, 0);
        // The camera, device and grid buttons form the same spread chain of three 30%-wide slots
        // used by the other rows.
        leftItem.leftToLeft = tlId;
        leftItem.topToTop = tlId;
        leftItem.bottomToBottom = tlId;
        leftItem.rightToLeft = deviceSettingButtonId;
        leftItem.height = (int) (onDeviceUpdated * 48.0F);
        leftItem.matchConstraintPercentWidth = 0.3F;
        leftItem.horizontalChainStyle = 0;
        LayoutParams middleItem = new LayoutParams(LayoutParams.MATCH_CONSTRAINT, 0);
        middleItem.topToTop = tlId;
        middleItem.bottomToBottom = tlId;
        middleItem.leftToRight = cameraSettingButtonId;
        middleItem.rightToLeft = gridSettingButtonId;
        middleItem.height = (int) (onDeviceUpdated * 48.0F);
        middleItem.matchConstraintPercentWidth = 0.3F;
        LayoutParams rightItem = new LayoutParams(LayoutParams.MATCH_CONSTRAINT, 0);
        rightItem.topToTop = tlId;
        rightItem.bottomToBottom = tlId;
        rightItem.rightToRight = tlId;
        rightItem.leftToRight = deviceSettingButtonId;
        rightItem.height = (int) (onDeviceUpdated * 48.0F);
        rightItem.matchConstraintPercentWidth = 0.3F;

        //添加到视图中
        tLayout.addView(cameraSettingButton, leftItem);
        //添加到居中项
        tLayout.addView(deviceSettingButton, middleItem);
        tLayout.addView(gridSettingButton, rightItem);
        return tlId;
    }

    /**
     * 增加闪光灯布局
     *
     * @return 布局id
     */
    public final int addFlashLayout(int belowId) {
        // 切换布局
        ConstraintLayout tLayout = new ConstraintLayout(getContext());
        ViewHelper.assignId(tLayout);
        //成员变量存储图层
        this.flashLayout = tLayout;
        LayoutParams tLayoutLP;
        tLayoutLP = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_CONSTRAINT);
        tLayoutLP.matchConstraintPercentHeight = layoutRatio;
        // Sits directly under the timer row, whose id is passed in.
        tLayoutLP.topToBottom = belowId;
        this.addView(tLayout, tLayoutLP);
        final int tlId = tLayout.getId();
        // 闪光灯关闭按钮
        JXSettingMenuItemBtn cancelButton = new JXSettingMenuItemBtn(getContext());
        //item的id
        ViewHelper.assignId(cancelButton);
        final int cancelButtonId = cancelButton.getId();
        // 添加
        String txt = getResources().getString(R.string.settingMenu_flash_close);
        cancelButton.setItemContent(txt, txt, R.drawable.camera_menu_closeflash, R.drawable.camera_menu_closeflash_select);
        // Sub types 0, 1 and 2 run left to right across the row, and onClick writes the clicked
        // one into timerMode.
        cancelButton.configureType = 1;
        cancelButton.configureSubType = 0;
        //设置点击事件回调到onclick方法
        cancelButton.setOnClickListener(this);
        //成员变量存储图层
        this.flashOffButton = cancelButton;
        // 常亮闪光灯
        JXSettingMenuItemBtn autoButton = new JXSettingMenuItemBtn(getContext());
        ViewHelper.assignId(autoButton);
        final int autoButtonId = autoButton.getId();
        // 添加
        txt = getResources().getString(R.string.settingMenu_flash_longbright);
        autoButton.setItemContent(txt, txt, R.drawable.camera_menu_longbrightflash, R.drawable.camera_menu_longbrightflash_select);
        autoButton.configureType = 1;
        autoButton.configureSubType = 1;
        //设置点击事件回调到onclick方法
        autoButton.setOnClickListener(this);
        //成员变量存储图层
        this.flashAutoButton = autoButton;
        //闪光灯开启按钮
        JXSettingMenuItemBtn lightButton = new JXSettingMenuItemBtn(getContext());
        ViewHelper.assignId(lightButton);
        final int lightButtonId = lightButton.getId();
        // 添加
        txt = getResources().getString(R.string.settingMenu_flash_open);
        lightButton.setItemContent(txt, txt, R.drawable.camera_menu_openflash, R.drawable.camera_menu_openflash_select);
        lightButton.configureType = 1;
        lightButton.configureSubType = 2;
        //设置点击事件回调到onclick方法
        lightButton.setOnClickListener(this);
        //成员变量存储图层
        this.flashOnButton = lightButton;

        // 将按钮添加到界面中
        LayoutParams leftItem = new LayoutParams(LayoutParams.MATCH_CONSTRAINT, 0);
        // Same chain layout as the other rows: the off button on the left, the middle button
        // between, and the open button on the right.
        leftItem.leftToLeft = tlId;
        leftItem.topToTop = tlId;
        leftItem.bottomToBottom = tlId;
        leftItem.rightToLeft = autoButtonId;
        leftItem.matchConstraintPercentWidth = 0.3F;
        leftItem.height = (int) (onDeviceUpdated * 48.0F);
        leftItem.horizontalChainStyle = 0;
        LayoutParams middleItem = new LayoutParams(LayoutParams.MATCH_CONSTRAINT, 0);
        middleItem.topToTop = tlId;
        middleItem.bottomToBottom = tlId;
        middleItem.leftToRight = cancelButtonId;
        middleItem.rightToLeft = lightButtonId;
        middleItem.matchConstraintPercentWidth = 0.3F;
        middleItem.height = (int) (onDeviceUpdated * 48.0F);
        LayoutParams rightItem = new LayoutParams(LayoutParams.MATCH_CONSTRAINT, 0);
        rightItem.topToTop = tlId;
        rightItem.bottomToBottom = tlId;
        rightItem.rightToRight = tlId;
        rightItem.leftToRight = autoButtonId;
        rightItem.height = (int) (onDeviceUpdated * 48.0F);
        rightItem.matchConstraintPercentWidth = 0.3F;

        // 添加按钮到视图
        tLayout.addView(cancelButton, leftItem);
        tLayout.addView(autoButton, middleItem);
        // applyConfig always hides the right-hand button afterwards, but INVISIBLE keeps its slot,
        // so the other two stay in place.
        tLayout.addView(lightButton, rightItem);

        return tlId;
    }


    /**
     * 应用相机设置的更改
     */
    public void applyConfig(CameraParams cp) {
        // 定时模式
        this.timerOffButton.setSelecting(cp.flashMode == this.timerOffButton.getConfigureSubType());
        // The timer and flash buttons are re-derived from flashMode and timerMode with the same
        // equality rule onClick uses, so a value matching no sub type leaves all three buttons of
        // that group unselected.
        this.timer3sButton.setSelecting(cp.flashMode == this.timer3sButton.getConfigureSubType());
        this.timer10sButton.setSelecting(cp.flashMode == this.timer10sButton.getConfigureSubType());
        //闪光灯
        this.flashOffButton.setSelecting(cp.timerMode == this.flashOffButton.getConfigureSubType());
        this.flashAutoButton.setSelecting(cp.timerMode == this.flashAutoButton.getConfigureSubType());
        this.flashOnButton.setSelecting(cp.timerMode == this.flashOnButton.getConfigureSubType());
        //网格设置
        this.gridSettingButton.setSelecting(cp.ratio != 0);
        //视频防抖
        this.antiShakeButton.setSelecting(cp.gridOn);
        //专家模式
        this.expertModeButton.setSelecting(cp.soundOn);
        //镜头切换
        this.lensSwitchButton.setSelecting(!cp.autoExposure);
        //水平线开关
        this.horizontalLineSwitch.setChecked(cp.hdrOn);
        //变焦速度调节
        this.zoomSpeedBar.setRange(cp.quality, cp.zoomMax);
        // Both values come from the params: the range from quality to zoomMax, and the position
        // from step, which onStopTracking writes.
        this.zoomSpeedBar.setProgressValue(cp.step);
        //闪光灯布局的可见度
        int visibility = cp.lockFocus ? View.VISIBLE : View.GONE;
        // GONE rather than INVISIBLE removes the flash row from the column, so the settings row
        // below it moves up. The check skips setting a visibility that is already in place.
        if (this.flashLayout.getVisibility() != visibility) {
            this.flashLayout.setVisibility(visibility);
        }
        // 屏比更新
        ScreenScale.updateScale(cp);
        // updateScale recalculates the shared ratios from the params. Only layoutRatio is copied
        // back, and it is pushed into the height shares of the four button rows by editing their
        // existing params objects.
        this.layoutRatio = ScreenScale.layoutRatio;
        ((ConstraintLayout.LayoutParams) this.timerLayout.getLayoutParams()).matchConstraintPercentHeight = layoutRatio;
        ((ConstraintLayout.LayoutParams) this.flashLayout.getLayoutParams()).matchConstraintPercentHeight = layoutRatio;
        ((ConstraintLayout.LayoutParams) this.settingLayout.getLayoutParams()).matchConstraintPercentHeight = layoutRatio;
        ((ConstraintLayout.LayoutParams) this.antiShakeLayout.getLayoutParams()).matchConstraintPercentHeight = layoutRatio;
        //镜头切换按钮的可见度
        visibility = cp.lockExposure ? View.VISIBLE : View.INVISIBLE;
        // The lens and anti-shake buttons use INVISIBLE, which keeps their slots so the other
        // buttons of the mode row do not shift.
        if (this.lensSwitchButton.getVisibility() != visibility) {
            this.lensSwitchButton.setVisibility(visibility);
        }
        //防抖按钮的可见度
        visibility = cp.stabilize ? View.VISIBLE : View.INVISIBLE;
        if (this.antiShakeButton.getVisibility() != visibility) {
            this.antiShakeButton.setVisibility(visibility);
        }
        // 闪光灯开启按钮始终隐藏
        this.flashOnButton.setVisibility(View.INVISIBLE);

        //关闭定时按钮的可见度
        visibility = cp.autoFocus ? View.VISIBLE : View.INVISIBLE;
        // Applies the same autoFocus rule that addTimerLayout used at build time.
        if (this.timerOffButton.getVisibility() != visibility) {
            this.timerOffButton.setVisibility(visibility);
        }
        // When autoWhite is set, the left-right slider is shown with range minValue to maxValue
        // and offset as its progress, and the three controls share the adjust area in thirds.
        // Otherwise the slider is GONE and the switch and zoom slider take half each.
        if (cp.autoWhite) {
            if (this.horizontalAdjustBar.getVisibility() != View.VISIBLE) {
                this.horizontalAdjustBar.setVisibility(View.VISIBLE);
            }
            // 显示左右水平调节条
            this.horizontalAdjustBar.setRange(cp.minValue, cp.maxValue);
            this.horizontalAdjustBar.setProgressValue(cp.offset);
            List<View> views = Arrays.asList(this.horizontalLineSwitch, this.horizontalAdjustBar, this.zoomSpeedBar);
            // 遍历每个视图并调整高度
            for (View view : views) {
                // 获取当前布局参数
                ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) view.getLayoutParams();
                // Every control in this list is given the share in the same pass, so if the first
                // already has 1/3 the layout is current and the method ends here. The comparison
                // is exact because the same 1f / 3 expression is stored.
                if (lp.matchConstraintPercentHeight == (1f / 3)) {
                    return;
                }
                // 设置新的高度类型为均分
                lp.matchConstraintPercentHeight = 1f / 3;
                // 应用更新后的布局参数
                view.setLayoutParams(lp);
            }
        } else {
            if (this.horizontalAdjustBar.getVisibility() != View.GONE) {
                // The zoom slider is constrained to this slider's bottom, so once this slider is
                // GONE it collapses to a point and the zoom slider moves up under the switch.
                this.horizontalAdjustBar.setVisibility(View.GONE);
            }
            // 只调节水平线 和 变焦速度
            List<View> views = Arrays.asList(this.horizontalLineSwitch, this.zoomSpeedBar);
            // 遍历每个视图并调整高度
            for (View view : views) {
                // 获取当前布局参数
                ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) view.getLayoutParams();
                // Same early exit for the two-control case: a switch already at 0.5 means the zoom
                // slider was set in the same pass.
                if (lp.matchConstraintPercentHeight == (0.5f)) {
                    return;
                }
                // 设置新的高度类型为均分
                lp.matchConstraintPercentHeight = 0.5f;
                // 应用更新后的布局参数
                view.setLayoutParams(lp);
            }
        }
    }

    /**
     * 设置是否响应点击
     */
    public void setClickResponse(boolean enabled) {
        // Gates only button clicks in onClick. The times stored by isClickAllowed are unaffected,
        // so a lens click after re-enabling is still measured from the last accepted one.
        this.clickResponseEnabled = enabled;
    }

}
