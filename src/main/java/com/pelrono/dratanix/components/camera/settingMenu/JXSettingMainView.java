/*
 * Builds a camera settings panel in code: four rows of three buttons (timer, flash,
 * camera/device/grid, stabilization/expert/lens) stacked from the top, and a block pinned to the
 * bottom holding a horizontal-line switch and two seek bars, with a divider line between them.
 * Each control carries a type code, and buttons also carry a subtype. The click, toggle and seek
 * handlers branch on that code; most read the CameraSettings snapshot, change one field, store it
 * with applySettings and then call notifyChange, while types 2, 3 and 7 only notify. refreshMenu
 * runs the other way, pushing a snapshot into selection states, visibility and row heights.
 */
package com.pelrono.dratanix.components.camera.settingMenu;

import app.gl.Logger;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.camera3.CameraSettings;
import app.camera3.CameraSnapshot;
import camerasettings.SettingConstants;
import app.layout.DimensionConfig;
import app.util.ViewRotationUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;

import ui.fragments.LayoutParamsFactory;

import java.util.Arrays;
import java.util.HashMap;

/**
 * Listens to every control it creates. Buttons report through onClick, the horizontal-line switch
 * through onToggle and the two bars through onSeekStop, so every settings write from this panel
 * passes through the handlers below.
 */
public class JXSettingMainView extends JXBaseConstraintLayout implements JXSettingMenuItemSwitch.ToggleListener, JXSettingMenuItemSeekBar.OnSeekListener, View.OnClickListener {
    /**
     * Timer row buttons. refreshMenu compares their subtypes 0, 1 and 2 with the snapshot's
     * timerMode, and onClick compares them with the clicked subtype.
     */
    public JXSettingMenuItemBtn closeBtn, delay3sBtn, delay10sBtn;
    /**
     * Flash row buttons with subtypes 0, 1 and 2, matched against flashMode in the same way.
     */
    public JXSettingMenuItemBtn flashCloseBtn, flashLongBrightBtn, flashOpenBtn;
    /**
     * Buttons of the last two rows. gridBtn, antiShakeBtn, expertBtn and lenSwitchBtn show an
     * on/off state, while cameraSettingBtn and deviceSettingBtn only raise notifications.
     */
    public JXSettingMenuItemBtn gridBtn, antiShakeBtn, expertBtn, lenSwitchBtn, cameraSettingBtn, deviceSettingBtn;
    /**
     * Switch of the bottom block. Its row height starts at 0 and only refreshMenu gives it a real
     * share.
     */
    public JXSettingMenuItemSwitch horizontalLineSwitch;
    /**
     * Bars of the bottom block. refreshMenu sets their ranges, values and row shares, and it is
     * also the only place that shows or hides horizontalAdjustBar.
     */
    public JXSettingMenuItemSeekBar horizontalAdjustBar, zoomSpeedBar;

    /**
     * Row containers kept so refreshMenu can rewrite their height fractions and hide the flash
     * row. Each row after the first hangs below the previous one through topToBottom.
     */
    public ConstraintLayout closeLayout, flashLayout, cameraLayout, videoLayout;

    /**
     * Last accepted click time per label, in milliseconds; only the lens-switch label is ever
     * stored. The map is created in initScreenMetrics, so shouldAcceptClick fails if it runs
     * before that.
     */
    public HashMap<String, Long> lastClickTimes;

    /**
     * Height fractions copied from DimensionConfig. layoutWeight is each button row's share of
     * this view's height, and the bottom block takes 1 - bottomRatio.
     */
    public float bottomRatio, layoutWeight, extraWeight;
    /**
     * Gates onClick only; the switch and the seek bars keep working while this is false.
     */
    public boolean clickEnabled = true;

    /**
     * Prepended to the log messages written by onClick.
     */
    public static final String logPrefix = "菜单主组件 - ";
    public static final String TAG = "JXSettingMainView";

    public JXSettingMainView(@NonNull Context context) {
        this(context, null);
    }

    public JXSettingMainView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Throttles the lens-switch button (type 7) to one accepted click per second, while every
     * other type passes at once. The window is counted from the last accepted click, not the last
     * attempt. For example, clicks at 0, 800 and 1001 ms are accepted, rejected (800 is not over
     * 1000) and accepted, and the rejected click leaves the stored time at 0. A gap of exactly
     * 1000 ms is rejected.
     */
    public final boolean shouldAcceptClick(int type, int subType) {
        if (type != 7) {
            return true;
        }
        String label = "";
        // Because of the early return above, the label is always set here, so every throttled
        // click shares this one key.
        if (type == 7) label = "CT_LC";
        Long lastClick = lastClickTimes.get(label);
        long now = System.currentTimeMillis();
        if (lastClick == null) {
            // 没有就保存当前这个时间戳
            lastClickTimes.put(label, now);
        } else {
            boolean shouldAccept = now - lastClick > 1000;
            if (shouldAccept) {
                // 能够通过就保存当前这个时间戳
                lastClickTimes.put(label, now);
            }
            return shouldAccept;
        }
        // 就是第一次就通过
        return true;
    }

    /**
     * Prepares the map and weights that the add* methods and shouldAcceptClick read. It has to run
     * before onInit, because each row copies its height fraction from layoutWeight when it is
     * built.
     */
    @Override
    public void initScreenMetrics() {
        super.initScreenMetrics();
        lastClickTimes = new HashMap<>();
        bottomRatio = DimensionConfig.scaleLarge;
        layoutWeight = DimensionConfig.itemScale;
        extraWeight = DimensionConfig.scaleSmall;
    }

    /**
     * Builds the rows from the top down. Each add* method returns its container id so the next row
     * can be tied to its bottom.
     */
    @Override
    public void onInit() {
        int topId = addCloseGroup();
        topId = addFlashGroup(topId);
        topId = addCameraGroup(topId);
        topId = addVideoGroup(topId);
        // The bottom block is not chained to the rows; it is pinned to this view's bottom. Its id,
        // not the video row's, is passed to addDividerLine, so the divider sits directly above
        // that block.
        topId = addHorizontalGroup();
        addDividerLine(topId);
    }

    /**
     * Third row: camera settings, device settings and grid. The camera and device buttons use
     * types 2 and 3 with no meaningful subtype, so clicking them only notifies. The grid button
     * uses type 4 and starts selected when the snapshot's aspectRatio is non-zero.
     */
    public final int addCameraGroup(int topId) {
        // May be null. The single read below falls back to 0 instead of dereferencing it.
        CameraSnapshot mirror = CameraSettings.getInstance().toSettings();

        // 添加组布局
        ConstraintLayout mainLayout = new ConstraintLayout(getContext());
        ViewRotationUtils.ensureViewId(mainLayout);
        cameraLayout = mainLayout;
        // A height of 0 lets the percent height size the row: it takes layoutWeight of this view's
        // height, and topToBottom hangs it under the row whose id was passed in.
        ConstraintLayout.LayoutParams mainLP = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, 0);
        mainLP.matchConstraintPercentHeight = layoutWeight;
        mainLP.topToBottom = topId;
        addView(mainLayout, mainLP);
        int mainId = mainLayout.getId();

        // 组中的项一
        cameraSettingBtn = new JXSettingMenuItemBtn(getContext());
        ViewRotationUtils.ensureViewId(cameraSettingBtn);
        int oneId = cameraSettingBtn.getId();
        Resources r = getResources();
        String cameraSettingName = r.getString(R.string.settingMenu_cameraSetting);
        cameraSettingBtn.setContent(
                cameraSettingName,
                cameraSettingName,
                R.drawable.camera_menu_setting,
                R.drawable.camera_menu_setting_select
        );
        // onClick handles types 2 and 3 by notifying alone, so the subtype is just NONE.
        cameraSettingBtn.setConfigure(2, SettingConstants.NONE);
        cameraSettingBtn.setOnClickListener(this);

        // 组中的项二
        deviceSettingBtn = new JXSettingMenuItemBtn(getContext());
        ViewRotationUtils.ensureViewId(deviceSettingBtn);
        int twoId = deviceSettingBtn.getId();
        String deviceSettingName = r.getString(R.string.settingMenu_deviceSetting);
        deviceSettingBtn.setContent(
                deviceSettingName,
                deviceSettingName,
                R.drawable.camera_menu_equipment,
                R.drawable.camera_menu_equipment_select
        );
        deviceSettingBtn.setConfigure(3, SettingConstants.NONE);
        deviceSettingBtn.setOnClickListener(this);

        // 组中的项三：网格按钮
        gridBtn = new JXSettingMenuItemBtn(getContext());
        ViewRotationUtils.ensureViewId(gridBtn);
        int gridId = gridBtn.getId();
        String gridName = r.getString(R.string.settingMenu_gridSetting);
        gridBtn.setContent(
                gridName,
                gridName,
                R.drawable.camera_menu_grid, R.drawable.camera_menu_grid_select
        );
        // Grid selection follows aspectRatio: any non-zero ratio marks the button selected, and
        // with no snapshot it starts unselected. The subtype records the ratio at build time, but
        // onClick decides the state from the cycled ratio instead.
        int mirrorGridType = mirror == null ? 0 : mirror.aspectRatio;
        gridBtn.configureType = 4;
        gridBtn.configureSubType = mirrorGridType;
        gridBtn.setOnClickListener(this);
        if (mirrorGridType != 0) {
            gridBtn.applySelection(true);
        }

        // The three buttons form a horizontal chain through their mutual left and right
        // constraints, with both ends tied to the row. Each takes 0.3 of the row width, so 0.9 is
        // used, and chain style 0 (spread) splits the remaining 0.1 into equal gaps. The style
        // sits on the leftmost button because the chain head carries it.
        ConstraintLayout.LayoutParams oneParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        oneParams.leftToLeft = mainId;
        oneParams.topToTop = mainId;
        oneParams.bottomToBottom = mainId;
        oneParams.rightToLeft = twoId;
        oneParams.matchConstraintPercentWidth = 0.3f;
        oneParams.horizontalChainStyle = 0;
        // Setting height after construction replaces MATCH_CONSTRAINT. The button gets a fixed
        // height of 48 scaled by density, and its top and bottom constraints centre it in the row.
        oneParams.height = (int) (density * 48);
        ConstraintLayout.LayoutParams twoParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        twoParams.bottomToBottom = mainId;
        twoParams.topToTop = mainId;
        twoParams.leftToRight = oneId;
        twoParams.rightToLeft = gridId;
        twoParams.matchConstraintPercentWidth = 0.3f;
        twoParams.height = (int) (density * 48);
        ConstraintLayout.LayoutParams threeParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        threeParams.bottomToBottom = mainId;
        threeParams.topToTop = mainId;
        threeParams.rightToRight = mainId;
        threeParams.leftToRight = twoId;
        threeParams.matchConstraintPercentWidth = 0.3f;
        threeParams.height = (int) (density * 48);
        mainLayout.addView(cameraSettingBtn, oneParams);
        mainLayout.addView(deviceSettingBtn, twoParams);
        mainLayout.addView(gridBtn, threeParams);

        return mainId;
    }

    /**
     * Second row: three radio-style flash buttons sharing type 1, whose subtypes 0, 1 and 2 are
     * written to flashMode by onClick. Unlike the timer row, it takes no initial selection from
     * the snapshot; the selected state appears only after a click or a refreshMenu call.
     */
    public final int addFlashGroup(int topId) {
        // 添加组布局
        ConstraintLayout mainLayout = new ConstraintLayout(getContext());
        ViewRotationUtils.ensureViewId(mainLayout);
        flashLayout = mainLayout;
        ConstraintLayout.LayoutParams mainLP = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, 0);
        mainLP.matchConstraintPercentHeight = layoutWeight;
        mainLP.topToBottom = topId;
        addView(mainLayout, mainLP);
        int mainId = mainLayout.getId();

        // 关闭按钮
        flashCloseBtn = new JXSettingMenuItemBtn(getContext());
        ViewRotationUtils.ensureViewId(flashCloseBtn);
        int flashCloseBtnId = flashCloseBtn.getId();
        Resources r = getResources();
        String flashCloseName = r.getString(R.string.settingMenu_flash_close);
        flashCloseBtn.setContent(
                flashCloseName,
                flashCloseName,
                R.drawable.camera_menu_closeflash,
                R.drawable.camera_menu_closeflash_select
        );
        flashCloseBtn.configureType = 1;
        flashCloseBtn.configureSubType = 0;
        flashCloseBtn.setOnClickListener(this);

        // 长亮按钮
        flashLongBrightBtn = new JXSettingMenuItemBtn(getContext());
        ViewRotationUtils.ensureViewId(flashLongBrightBtn);
        int flashLongBrightBtnId = flashLongBrightBtn.getId();
        String flashLongBrightName = r.getString(R.string.settingMenu_flash_longbright);
        flashLongBrightBtn.setContent(
                flashLongBrightName,
                flashLongBrightName,
                R.drawable.camera_menu_longbrightflash,
                R.drawable.camera_menu_longbrightflash_select
        );
        flashLongBrightBtn.configureType = 1;
        flashLongBrightBtn.configureSubType = 1;
        flashLongBrightBtn.setOnClickListener(this);

        // 开启按钮
        flashOpenBtn = new JXSettingMenuItemBtn(getContext());
        ViewRotationUtils.ensureViewId(flashOpenBtn);
        int flashOnBtnId = flashOpenBtn.getId();
        String flashOpenName = r.getString(R.string.settingMenu_flash_open);
        flashOpenBtn.setContent(
                flashOpenName,
                flashOpenName,
                R.drawable.camera_menu_openflash,
                R.drawable.camera_menu_openflash_select
        );
        flashOpenBtn.configureType = 1;
        flashOpenBtn.configureSubType = 2;
        flashOpenBtn.setOnClickListener(this);

        // 项布局
        ConstraintLayout.LayoutParams flashCloseBtnParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        flashCloseBtnParams.leftToLeft = mainId;
        flashCloseBtnParams.topToTop = mainId;
        flashCloseBtnParams.bottomToBottom = mainId;
        flashCloseBtnParams.rightToLeft = flashLongBrightBtnId;
        flashCloseBtnParams.matchConstraintPercentWidth = 0.3f;
        flashCloseBtnParams.height = (int) (density * 48);
        // Same chain as the other rows: each item is 0.3 wide, with spread style set on the
        // leftmost one.
        flashCloseBtnParams.horizontalChainStyle = 0;
        ConstraintLayout.LayoutParams flashLongBrightBtnParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        flashLongBrightBtnParams.topToTop = mainId;
        flashLongBrightBtnParams.bottomToBottom = mainId;
        flashLongBrightBtnParams.leftToRight = flashCloseBtnId;
        flashLongBrightBtnParams.rightToLeft = flashOnBtnId;
        flashLongBrightBtnParams.matchConstraintPercentWidth = 0.3f;
        flashLongBrightBtnParams.height = (int) (density * 48);
        ConstraintLayout.LayoutParams flashOnBtnParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        flashOnBtnParams.topToTop = mainId;
        flashOnBtnParams.bottomToBottom = mainId;
        flashOnBtnParams.rightToRight = mainId;
        flashOnBtnParams.leftToRight = flashLongBrightBtnId;
        flashOnBtnParams.matchConstraintPercentWidth = 0.3f;
        flashOnBtnParams.height = (int) (density * 48);

        mainLayout.addView(flashCloseBtn, flashCloseBtnParams);
        mainLayout.addView(flashLongBrightBtn, flashLongBrightBtnParams);
        mainLayout.addView(flashOpenBtn, flashOnBtnParams);

        return mainId;
    }

    /**
     * First row: the timer buttons, type 0 with subtypes 0, 1 and 2. It has no top constraint, so
     * ConstraintLayout places it at the top of this view, and the other rows chain below it.
     */
    public final int addCloseGroup() {
        CameraSnapshot mirror = CameraSettings.getInstance().toSettings();

        // 添加组布局
        ConstraintLayout mainLayout = new ConstraintLayout(getContext());
        ViewRotationUtils.ensureViewId(mainLayout);
        closeLayout = mainLayout;
        ConstraintLayout.LayoutParams mainLP = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, 0);
        mainLP.matchConstraintPercentHeight = layoutWeight;
        addView(mainLayout, mainLP);
        int mainId = mainLayout.getId();

        // 组里的项布局 一
        closeBtn = new JXSettingMenuItemBtn(getContext());
        ViewRotationUtils.ensureViewId(closeBtn);
        int oneId = closeBtn.getId();
        Resources r = getResources();
        String closeName = r.getString(R.string.settingMenu_fixedTime_close);
        closeBtn.setContent(
                closeName,
                closeName,
                R.drawable.camera_menu_close,
                R.drawable.camera_menu_close_select
        );
        closeBtn.configureType = 0;
        closeBtn.configureSubType = 0;
        closeBtn.setOnClickListener(this);
        // With no snapshot the timer counts as mode 0, so the off button starts selected. For
        // example, timerMode 2 selects only delay10sBtn.
        int mirrorTimerMode = mirror == null ? 0 : mirror.timerMode;
        if (mirrorTimerMode == 0) {
            closeBtn.applySelection(true);
        }
        // INVISIBLE rather than GONE keeps the button's slot, so the other two chain members stay
        // where they are.
        if (mirror != null && !mirror.timerCloseVisible) {
            // 不显示
            closeBtn.setVisibility(View.INVISIBLE);
        }

        // 组里的项布局 二
        delay3sBtn = new JXSettingMenuItemBtn(getContext());
        ViewRotationUtils.ensureViewId(delay3sBtn);
        int twoId = delay3sBtn.getId();
        String threeName = r.getString(R.string.settingMenu_fixedTime_3s);
        delay3sBtn.setContent(
                threeName,
                threeName,
                R.drawable.camera_menu_delay3s,
                R.drawable.camera_menu_delay3s_select
        );
        delay3sBtn.configureType = 0;
        delay3sBtn.configureSubType = 1;
        delay3sBtn.setOnClickListener(this);
        if (mirrorTimerMode == 1) {
            delay3sBtn.applySelection(true);
        }

        // 组里的项布局 三
        delay10sBtn = new JXSettingMenuItemBtn(getContext());
        ViewRotationUtils.ensureViewId(delay10sBtn);
        int threeId = delay10sBtn.getId();
        String ofName = r.getString(R.string.settingMenu_fixedTime_10s);
        delay10sBtn.setContent(
                ofName,
                ofName,
                R.drawable.camera_menu_delay10s,
                R.drawable.camera_menu_delay10s_select
        );
        delay10sBtn.configureType = 0;
        delay10sBtn.configureSubType = 2;
        delay10sBtn.setOnClickListener(this);
        if (mirrorTimerMode == 2) {
            delay10sBtn.applySelection(true);
        }

        // 对组里的项布局赋约束
        ConstraintLayout.LayoutParams oneParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        oneParams.leftToLeft = mainId;
        oneParams.topToTop = mainId;
        oneParams.bottomToBottom = mainId;
        oneParams.rightToLeft = twoId;
        oneParams.height = (int) (density * 48);
        oneParams.matchConstraintPercentWidth = 0.3f;
        oneParams.horizontalChainStyle = 0;
        ConstraintLayout.LayoutParams twoParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        twoParams.topToTop = mainId;
        twoParams.bottomToBottom = mainId;
        twoParams.leftToRight = oneId;
        twoParams.rightToLeft = threeId;
        twoParams.height = (int) (density * 48);
        twoParams.matchConstraintPercentWidth = 0.3f;
        ConstraintLayout.LayoutParams threeParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        threeParams.topToTop = mainId;
        threeParams.bottomToBottom = mainId;
        threeParams.rightToRight = mainId;
        threeParams.leftToRight = twoId;
        threeParams.height = (int) (density * 48);
        threeParams.matchConstraintPercentWidth = 0.3f;

        // 添加组里的项
        mainLayout.addView(closeBtn, oneParams);
        mainLayout.addView(delay3sBtn, twoParams);
        mainLayout.addView(delay10sBtn, threeParams);

        return mainId;
    }

    /**
     * Fourth row. Stabilization (type 5) and expert mode (type 6) toggle on click, and lens switch
     * (type 7) only notifies, at most once per second. None of them uses a subtype.
     */
    public final int addVideoGroup(int topId) {
        CameraSnapshot mirror = CameraSettings.getInstance().toSettings();

        // 添加组布局
        ConstraintLayout mainLayout = new ConstraintLayout(getContext());
        ViewRotationUtils.ensureViewId(mainLayout);
        videoLayout = mainLayout;
        ConstraintLayout.LayoutParams mainLP = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, 0);
        mainLP.matchConstraintPercentHeight = layoutWeight;
        mainLP.topToBottom = topId;
        addView(mainLayout, mainLP);
        int mainId = mainLayout.getId();


        antiShakeBtn = new JXSettingMenuItemBtn(getContext());
        ViewRotationUtils.ensureViewId(antiShakeBtn);
        int oneId = antiShakeBtn.getId();
        String antiShakeName = getResources().getString(R.string.settingMenu_videoAntiShake);
        antiShakeBtn.setContent(
                antiShakeName,
                antiShakeName,
                R.drawable.camera_menu_antishake,
                R.drawable.camera_menu_antishake_select
        );
        antiShakeBtn.configureType = 5;
        antiShakeBtn.configureSubType = SettingConstants.NONE;
        antiShakeBtn.setOnClickListener(this);


        expertBtn = new JXSettingMenuItemBtn(getContext());
        ViewRotationUtils.ensureViewId(expertBtn);
        int twoId = expertBtn.getId();
        String expertName = getResources().getString(R.string.settingMenu_expertMode);
        expertBtn.setContent(
                expertName,
                expertName,
                R.drawable.camera_menu_expert,
                R.drawable.camera_menu_expert_select
        );
        expertBtn.configureType = 6;
        expertBtn.configureSubType = SettingConstants.NONE;
        expertBtn.setOnClickListener(this);

        lenSwitchBtn = new JXSettingMenuItemBtn(getContext());
        ViewRotationUtils.ensureViewId(lenSwitchBtn);
        int threeId = lenSwitchBtn.getId();
        String lenSwitchName = getResources().getString(R.string.settingMenu_lenSwitch);
        lenSwitchBtn.setContent(
                lenSwitchName,
                lenSwitchName,
                R.drawable.camera_menu_len,
                R.drawable.camera_menu_len_select
        );
        lenSwitchBtn.configureType = 7;
        lenSwitchBtn.configureSubType = SettingConstants.NONE;
        lenSwitchBtn.setOnClickListener(this);
        // The lens button shows as selected when the lens is not switched, the inverse of
        // lensSwitched, and starts unselected with no snapshot. refreshMenu applies the same
        // inversion.
        lenSwitchBtn.applySelection(mirror == null ? false : !mirror.lensSwitched);

        // 对组里的项布局赋约束
        ConstraintLayout.LayoutParams oneParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        oneParams.leftToLeft = mainId;
        oneParams.topToTop = mainId;
        oneParams.bottomToBottom = mainId;
        oneParams.rightToLeft = twoId;
        oneParams.height = (int) (density * 48);
        oneParams.matchConstraintPercentWidth = 0.3f;
        oneParams.horizontalChainStyle = 0;
        ConstraintLayout.LayoutParams twoParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        twoParams.topToTop = mainId;
        twoParams.bottomToBottom = mainId;
        twoParams.leftToRight = oneId;
        twoParams.rightToLeft = threeId;
        twoParams.height = (int) (density * 48);
        twoParams.matchConstraintPercentWidth = 0.3f;
        ConstraintLayout.LayoutParams threeParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        threeParams.topToTop = mainId;
        threeParams.bottomToBottom = mainId;
        threeParams.rightToRight = mainId;
        threeParams.leftToRight = twoId;
        threeParams.height = (int) (density * 48);
        threeParams.matchConstraintPercentWidth = 0.3f;

        // 添加组里的项
        mainLayout.addView(antiShakeBtn, oneParams);
        mainLayout.addView(expertBtn, twoParams);
        mainLayout.addView(lenSwitchBtn, threeParams);

        return mainId;
    }

    /**
     * Bottom block pinned to this view's bottom edge and taking 1 - bottomRatio of its height;
     * with bottomRatio 0.7 it would fill the lowest 0.3. Its three controls stack through
     * topToBottom. Their height fraction starts at 0, so they take no space until refreshMenu
     * assigns them halves or thirds.
     */
    public final int addHorizontalGroup() {
        // 添加一个布局作为容器
        ConstraintLayout container = new ConstraintLayout(getContext());
        ConstraintLayout.LayoutParams containerParams = LayoutParamsFactory.create(container, ConstraintLayout.LayoutParams.MATCH_PARENT, 0);
        containerParams.bottomToBottom = viewId;
        containerParams.matchConstraintPercentHeight = 1 - bottomRatio;
        addView(container, containerParams);
        int containerId = container.getId();

        // 添加水平线开关组件
        JXSettingMenuItemSwitch horizontalLineSwitch = new JXSettingMenuItemSwitch(getContext());
        this.horizontalLineSwitch = horizontalLineSwitch;
        int horizontalLineSwitchId = horizontalLineSwitch.getId();
        ConstraintLayout.LayoutParams lineLP = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, 0);
        lineLP.topToTop = containerId;
        lineLP.leftToLeft = containerId;
        lineLP.rightToRight = containerId;
        // 与变化逻辑联调
        lineLP.matchConstraintPercentHeight = 0;
        container.addView(horizontalLineSwitch, lineLP);
        horizontalLineSwitch.setTitle(getResources().getString(R.string.settingMenu_horizontalLine));
        // Type 8 is the value onToggle checks for before writing horizontalLine.
        horizontalLineSwitch.setConfigureType(8);
        horizontalLineSwitch.listener = this;

        JXSettingMenuItemSeekBar horizontalAdjustBar = new JXSettingMenuItemSeekBar(getContext());
        this.horizontalAdjustBar = horizontalAdjustBar;
        int horizontalAdjustBarId = horizontalAdjustBar.getId();
        ConstraintLayout.LayoutParams levelLP = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, 0);
        levelLP.topToBottom = horizontalLineSwitchId;
        levelLP.leftToLeft = containerId;
        levelLP.rightToRight = containerId;
        levelLP.matchConstraintPercentHeight = 0;
        container.addView(horizontalAdjustBar, levelLP);
        horizontalAdjustBar.setTitle(getResources().getString(R.string.left_right_horizontal_adjustment));
        // Type 10 sends this bar's final value to hue in onSeekStop. refreshMenu replaces the
        // starting range of -100 to 100 with the snapshot's bounds whenever the bar is visible.
        horizontalAdjustBar.setConfigureType(10);
        horizontalAdjustBar.listener = this;
        horizontalAdjustBar.setRange(-100, 100);

        JXSettingMenuItemSeekBar zoomSpeedBar = new JXSettingMenuItemSeekBar(getContext());
        this.zoomSpeedBar = zoomSpeedBar;
        ConstraintLayout.LayoutParams zoomLP = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, 0);
        zoomLP.topToBottom = horizontalAdjustBarId;
        zoomLP.leftToLeft = containerId;
        zoomLP.rightToRight = containerId;
        zoomLP.matchConstraintPercentHeight = 0;
        container.addView(zoomSpeedBar, zoomLP);
        zoomSpeedBar.setTitle(getResources().getString(R.string.settingMenu_zoomSpeed));
        // Type 9 sends this bar's final value to brightness in onSeekStop. refreshMenu replaces
        // the starting range of 1 to 100 with the snapshot's zoom-speed bounds on every call.
        zoomSpeedBar.setConfigureType(9);
        zoomSpeedBar.listener = this;
        zoomSpeedBar.setRange(1, 100);

        return containerId;
    }

    /**
     * Thin white line at 0.6 alpha. Its bottom is tied to the top of the view whose id is topId,
     * which onInit sets to the bottom block, so the line separates the button rows from that
     * block.
     */
    public final int addDividerLine(int topId) {
        // 添加分割线
        ConstraintLayout container = new ConstraintLayout(getContext());
        ConstraintLayout.LayoutParams containerParams = LayoutParamsFactory.create(container, ConstraintLayout.LayoutParams.MATCH_PARENT, 2);
        containerParams.bottomToTop = topId;
        containerParams.topMargin = (int) (5 * density);
        addView(container, containerParams);
        int containerId = container.getId();
        container.setBackgroundColor(getResources().getColor(R.color.white));
        container.setAlpha(0.6f);
        return containerId;
    }

    /**
     * Start and intermediate changes are ignored, so settings change only once per drag, in
     * onSeekStop.
     */
    @Override
    public void onSeekStart(int type, SeekBar v, int value) {
    }

    @Override
    public void onSeekChanged(int type, SeekBar v, int value, boolean touching) {
    }

    /**
     * Writes the bar's final value into the snapshot, stores it with applySettings and then
     * notifies with the bar's type. Types other than 9 and 10 change nothing.
     */
    @Override
    public void onSeekStop(int type, SeekBar v, int current, int min, int max) {
        CameraSettings cameraSettingsManager = CameraSettings.getInstance();
        CameraSnapshot mirror = cameraSettingsManager.toSettings();
        if (type == 9) {
            // The zoom-speed bar (type 9) is stored in brightness, and refreshMenu reads
            // brightness back into zoomSpeedBar. Change both places together or the bar will show
            // a different field than it writes.
            mirror.brightness = current;
            cameraSettingsManager.applySettings(mirror);
            cameraSettingsManager.notifyChange(type);
        } else if (type == 10) {
            // The horizontal-adjust bar (type 10) is stored in hue, and refreshMenu reads
            // hue back into horizontalAdjustBar. The pairing must stay matched.
            mirror.hue = current;
            cameraSettingsManager.applySettings(mirror);
            cameraSettingsManager.notifyChange(type);
        }
    }

    /**
     * Reads the menu type from the view's tag. The cast unboxes an Integer, so a missing tag
     * throws a NullPointerException and a tag of another type throws a ClassCastException. Only
     * type 8 writes a value.
     */
    @Override
    public void onToggle(CompoundButton v, boolean checked) {
        CameraSettings cameraSettingsManager = CameraSettings.getInstance();
        CameraSnapshot mirror = cameraSettingsManager.toSettings();
        int menuType = (int) v.getTag();
        if (menuType == 8) {
            mirror.horizontalLine = checked;
            cameraSettingsManager.applySettings(mirror);
            cameraSettingsManager.notifyChange(menuType);
        }
    }

    /**
     * Dispatches on the clicked button's type. The radio rows (0 timer, 1 flash) set the selection
     * of all three buttons by comparing subtypes, so only the clicked one lights up, and then
     * write that subtype. The toggles (5, 6) flip the button's own state and copy it into the
     * snapshot. Whenever a value is written, applySettings runs before notifyChange, so the
     * snapshot is stored before the change is announced.
     */
    @Override
    public void onClick(View v) {
        if (!clickEnabled) {
            return;
        }
        CameraSettings cameraSettingsManager = CameraSettings.getInstance();
        CameraSnapshot mirror = cameraSettingsManager.toSettings();
        // The cast relies on only JXSettingMenuItemBtn instances registering this listener, as the
        // add* methods do.
        JXSettingMenuItemBtn settingMenuItem = (JXSettingMenuItemBtn) v;
        int type = settingMenuItem.getConfigureType();
        int sub = settingMenuItem.getConfigureSubType();
        if (type == 0) {
            closeBtn.applySelection(sub == closeBtn.getConfigureSubType());
            delay3sBtn.applySelection(sub == delay3sBtn.getConfigureSubType());
            delay10sBtn.applySelection(sub == delay10sBtn.getConfigureSubType());
            // With a NONE subtype the selection is still redrawn, but nothing is written or
            // announced.
            if (sub != SettingConstants.NONE) {
                mirror.timerMode = sub;
                cameraSettingsManager.applySettings(mirror);
                cameraSettingsManager.notifyChange(type);
            }

        } else if (type == 1) {
            flashCloseBtn.applySelection(sub == flashCloseBtn.getConfigureSubType());
            flashLongBrightBtn.applySelection(sub == flashLongBrightBtn.getConfigureSubType());
            flashOpenBtn.applySelection(sub == flashOpenBtn.getConfigureSubType());
            if (sub != SettingConstants.NONE) {
                mirror.flashMode = sub;
                cameraSettingsManager.applySettings(mirror);
                cameraSettingsManager.notifyChange(type);
            }
        } else if (type == 2) {
            cameraSettingsManager.notifyChange(type);
        } else if (type == 4) {
            // The ratio is cycled first and aspectRatio is read afterwards, so the button state shows
            // the new mode, not the one before the click.
            mirror.cycleAspectRatio();
            if (mirror.aspectRatio == 0) {
                settingMenuItem.deselect();
            } else {
                settingMenuItem.select();
            }
            cameraSettingsManager.applySettings(mirror);
            cameraSettingsManager.notifyChange(type);
        } else if (type == 5) {
            // The new state comes from the button itself, not from the snapshot's stabilized flag.
            // The two only stay in step while refreshMenu keeps the button synced; the expert
            // branch below works the same way.
            boolean nextAntiShakeState = !settingMenuItem.getIsSelecting();
            settingMenuItem.applySelection(nextAntiShakeState);
            mirror.stabilized = nextAntiShakeState;
            cameraSettingsManager.applySettings(mirror);
            cameraSettingsManager.notifyChange(type);
        } else if (type == 6) {
            boolean nextAntiExpertState = !settingMenuItem.getIsSelecting();
            settingMenuItem.applySelection(nextAntiExpertState);
            mirror.expertMode = nextAntiExpertState;
            cameraSettingsManager.applySettings(mirror);
            cameraSettingsManager.notifyChange(type);
        } else if (type == 7) {
            // A rejected click is logged and dropped, and the stored time stays at the last
            // accepted click.
            if (!shouldAcceptClick(type, sub)) {
                Logger.log(TAG, logPrefix + "镜头选择按钮被点击，但达不到间隔时间条件，不做操作");
            } else {
                Logger.log(TAG, logPrefix + "镜头选择按钮被点击，达到间隔时间条件");
                cameraSettingsManager.notifyChange(type);
            }
        } else if (type == 3) {
            // 通知/广播事件
            cameraSettingsManager.notifyChange(type);
        }
    }

    /**
     * Pushes a snapshot into the panel: selections, bar ranges and values, visibility and row
     * heights. It never calls applySettings or notifyChange. The snapshot must be non-null and
     * onInit must have run, because every view built there is dereferenced.
     */
    public void refreshMenu(CameraSnapshot mirror) {
        closeBtn.applySelection(mirror.timerMode == closeBtn.getConfigureSubType());
        delay3sBtn.applySelection(mirror.timerMode == delay3sBtn.getConfigureSubType());
        delay10sBtn.applySelection(mirror.timerMode == delay10sBtn.getConfigureSubType());
        flashCloseBtn.applySelection(mirror.flashMode == flashCloseBtn.getConfigureSubType());
        flashLongBrightBtn.applySelection(mirror.flashMode == flashLongBrightBtn.getConfigureSubType());
        flashOpenBtn.applySelection(mirror.flashMode == flashOpenBtn.getConfigureSubType());
        // Same rules as at build time: grid is selected for any non-zero aspectRatio, and lens is
        // selected when not switched.
        gridBtn.applySelection(mirror.aspectRatio != 0);
        antiShakeBtn.applySelection(mirror.stabilized);
        expertBtn.applySelection(mirror.expertMode);
        lenSwitchBtn.applySelection(!mirror.lensSwitched);
        horizontalLineSwitch.setChecked(mirror.horizontalLine);
        // The zoom-speed bar shows brightness, the same field onSeekStop writes for type 9.
        zoomSpeedBar.setRange(mirror.zoomSpeedMin, mirror.zoomSpeedMax);
        zoomSpeedBar.setValue(mirror.brightness);
        // The flash row is set to GONE, so ConstraintLayout collapses it and the camera row, tied
        // to its bottom, moves up into its place. Single buttons below use INVISIBLE so the chain
        // keeps their slots.
        int flashClickResponse = mirror.flashVisible ? VISIBLE : GONE;
        if (flashLayout.getVisibility() != flashClickResponse) {
            flashLayout.setVisibility(flashClickResponse);
        }
        // The row height is recomputed from the snapshot and written into the existing layout
        // params of all four rows, replacing the weight they were built with.
        DimensionConfig.updateItemScale(mirror);
        layoutWeight = DimensionConfig.itemScale;
        ConstraintLayout.LayoutParams closeLP = (ConstraintLayout.LayoutParams) closeLayout.getLayoutParams();
        closeLP.matchConstraintPercentHeight = layoutWeight;
        ConstraintLayout.LayoutParams flashLP = (ConstraintLayout.LayoutParams) flashLayout.getLayoutParams();
        flashLP.matchConstraintPercentHeight = layoutWeight;
        ConstraintLayout.LayoutParams cameraLP = (ConstraintLayout.LayoutParams) cameraLayout.getLayoutParams();
        cameraLP.matchConstraintPercentHeight = layoutWeight;
        ConstraintLayout.LayoutParams videoLP = (ConstraintLayout.LayoutParams) videoLayout.getLayoutParams();
        videoLP.matchConstraintPercentHeight = layoutWeight;

        int lenSwitchBtnClickResponse = mirror.lensSwitchVisible ? VISIBLE : INVISIBLE;
        if (lenSwitchBtn.getVisibility() != lenSwitchBtnClickResponse) {
            lenSwitchBtn.setVisibility(lenSwitchBtnClickResponse);
        }
        int antiShakeBtnClickResponse = mirror.antiShakeVisible ? VISIBLE : INVISIBLE;
        if (antiShakeBtn.getVisibility() != antiShakeBtnClickResponse) {
            antiShakeBtn.setVisibility(antiShakeBtnClickResponse);
        }
        // The open-flash button is set invisible on every refresh, whatever flashMode or
        // flashVisible hold.
        flashOpenBtn.setVisibility(INVISIBLE);
        int closeBtnClickResponse = mirror.timerCloseVisible ? VISIBLE : INVISIBLE;
        if (closeBtn.getVisibility() != closeBtnClickResponse) {
            closeBtn.setVisibility(closeBtnClickResponse);
        }
        // 动态展示水平调整栏与显示与否
        // 如果需要水平调整
        if (mirror.horizontalAdjustVisible) {
            if (horizontalAdjustBar.getVisibility() != VISIBLE) {
                horizontalAdjustBar.setVisibility(VISIBLE);
            }
            // Range first, then hue as the value, matching the field onSeekStop writes for type
            // 10.
            horizontalAdjustBar.setRange(mirror.horizontalAdjustMin, mirror.horizontalAdjustMax);
            horizontalAdjustBar.setValue(mirror.hue);

            // 处理比例
            for (View target : Arrays.asList(horizontalLineSwitch, horizontalAdjustBar, zoomSpeedBar)) {
                ConstraintLayout.LayoutParams targetParams = (ConstraintLayout.LayoutParams) target.getLayoutParams();
                // The loop stops at the first view already at the target share and treats the rest
                // as already set. After a hidden-bar pass (switch and zoom bar at 0.5, adjust bar
                // at 0), all three views are rewritten; a second visible pass stops at the switch.
                if (targetParams.matchConstraintPercentHeight == 0.33333334F) {
                    break;
                }
                // With three rows each view gets 0.33333334, the float nearest to 1/3.
                targetParams.matchConstraintPercentHeight = 0.33333334F;
                target.setLayoutParams(targetParams);
            }
        } else {
            if (horizontalAdjustBar.getVisibility() != GONE) {
                horizontalAdjustBar.setVisibility(GONE);
            }
            // 处理比例
            for (View target : Arrays.asList(horizontalLineSwitch, zoomSpeedBar)) {
                ConstraintLayout.LayoutParams targetParams = (ConstraintLayout.LayoutParams) target.getLayoutParams();
                // With the bar hidden, the switch and zoom bar split the block in halves, and the
                // GONE adjust bar keeps its params untouched. The same early exit applies.
                if (targetParams.matchConstraintPercentHeight == 0.5F) {
                    break;
                }
                targetParams.matchConstraintPercentHeight = 0.5F;
                target.setLayoutParams(targetParams);
            }
        }
    }

    /**
     * Blocks button clicks only; onToggle and onSeekStop ignore this flag.
     */
    public void setClickResponse(boolean enabled) {
        clickEnabled = enabled;
    }
}
