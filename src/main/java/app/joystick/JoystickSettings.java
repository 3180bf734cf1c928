/*
 * Holds the joystick, follow-speed, tracking and attitude-offset settings shown in a grouped list,
 * and keeps three copies in step: the ConfigBundle items the ItemAdapter shows, the speed,
 * reversal and zero-offset fields here, and the device, which is reached through
 * BleConnectionManager commands. buildGroups must run before anything that walks groups. It fills
 * the list and adds the rotate-stick and attitude-offset groups only when the connected model
 * passes the matching check. User edits arrive through the ItemAdapter.ItemListener callbacks.
 * Each callback stores the item's value and routes it by the item's timeoutMs code to a setter,
 * which updates a field and sends a full command. Device replies come back through onResponse,
 * which writes parsed values into the fields and items and posts an adapter refresh to the main
 * thread; tracking values live in AppConfigureManager and the roll offset in
 * CameraSettingsManager.
 */
package app.joystick;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.adapter.ItemAdapter;
import app.buffer.LogUtils;
import app.camera5.CameraParams;
import app.camera5.CameraSettingsManager;
import app.common.ByteUtil;
import app.config.ConfigBundle;
import app.config.ItemGroup;
import app.model.CaptureConfig;

import bluetooth.BleConnectionManager;

import camera.command.Command;
import camera.protocol.CommandBuilder;
import camera.protocol.DeviceMessage;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.managers.appConfigure.JXAppConfigureParam;
import com.pelrono.dratanix.managers.blueTooth.model.JXDeviceModel;

import config.AppConfigureManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 管理所有参数配置的核心类
 *
 */

public class JoystickSettings implements ItemAdapter.ItemListener {
    /**
     * Log tag passed to LogUtils.debug when onResponse prints a joystick reply.
     */
    public static final String TAG = "a";
    /**
     * Passed as the last argument of every sendDataWithMode call here except the device-state
     * query in queryDeviceState, which passes 50.
     */
    public static final int SEND_DELAY_MS = 100;
    /**
     * Ordered list the adapter shows; null until buildGroups runs. The reset methods and
     * onItemAction match groups by their type (0 to 5), while loadAppConfig and the ItemListener
     * callbacks address groups by position, and those positions shift when the optional types 4
     * and 5 are left out.
     */
    public List<ItemGroup> groups;
    /**
     * Weak so this object does not keep the listener alive; each use checks both the reference and
     * get() for null before calling it.
     */
    public WeakReference<Listener> listener;
    /**
     * Created lazily by obtainAdapter and dropped by clearAdapter; notifyAdapterChanged skips the
     * refresh while it is null.
     */
    public ItemAdapter adapter;
    /**
     * These three speeds and the three reversal flags always go out together in one
     * buildJoystickSettings command, so each joystick setter reads the other five values from
     * these fields.
     */
    public int joystickPitchSpeed;          //默认摇杆俯仰速度
    public int joystickHeadingSpeed;          //默认摇杆航向速度
    public int joystickRollSpeed;          //默认摇杆翻滚速度
    /**
     * Follow speeds, sent together with deadHeading and deadPitch in one buildFollowSpeed command;
     * both start at 15, and sendFollowSpeed sets them back to 15.
     */
    public int followSpeedPitch;
    public int followSpeedHeading;
    /**
     * Hold the whole-unit offsets the attitude items show; applyZeroPosition divides the device's
     * values by 100 and rounds them before storing them here, when the matching items exist.
     */
    public int zeroRoll;           //归零偏移值
    public int zeroPitch;           //归零偏移值
    public int zeroHeading;           //归零偏移值

    /**
     * isFirmwareSupported compares the handle's version against this bound inclusively, so version
     * 3108 itself passes.
     */
    public static final int MIN_FIRMWARE_VERSION = 3108;  //最小3108
    /**
     * Boxed because onResponse assigns them straight from the message params map; they start at 3
     * and 1 and change only through a type 23 reply.
     */
    public Integer deadPitch;
    public Integer deadHeading;
    /**
     * Bound to the main looper, so notifyAdapterChanged can be called from any thread and still
     * runs the adapter refresh on the UI thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    /**
     * setItemFlag changes pitchReversed and headingReversed from the UI, while rollReversed is
     * changed only by applyJoystickSettings.
     */
    public boolean pitchReversed;
    public boolean headingReversed;
    public boolean rollReversed;
    /**
     * Both singletons are fetched once here. getConnectedModel is asked again before every send,
     * and a null model skips the send only after local state has already been updated.
     */
    public BleConnectionManager deviceManager;
    public AppConfigureManager configManager;

    /**
     * Callbacks to the owning screen. onSettingChanged follows a group reset and carries the group
     * type. onDataChanged follows zero-position data, or joystick data when the firmware check
     * fails. onRequireRefresh comes from queryDeviceState and from a type 80 reply longer than 10
     * bytes.
     */
    public interface Listener {
        void onSettingChanged(int groupType);
        void onDataChanged();
        void onRequireRefresh();
    }

    /**
     * Starting values match the defaults (flags) of the items the add methods build: joystick
     * pitch 10, joystick heading 12, and both follow speeds 15. A fresh object and a reset group
     * therefore agree on these.
     */
    public JoystickSettings() {
        this.followSpeedHeading = 15;
        this.followSpeedPitch = 15;
        this.joystickHeadingSpeed = 12;
        this.joystickRollSpeed = 0;
        this.joystickPitchSpeed = 10;

        this.pitchReversed = false;
        this.headingReversed = false;
        this.rollReversed = false;

        this.zeroRoll = 0;
        this.zeroPitch = 0;
        this.zeroHeading = 0;

        // Dead-zone starting values; only a type 23 reply replaces them, and no UI item edits
        // them.
        this.deadHeading = 1;
        this.deadPitch = 3;

        this.deviceManager = BleConnectionManager.getInstance();
        this.configManager = AppConfigureManager.getInstance();
    }

    /**
     * Adds group type 5 with four offset items, but only when isFirmwareSupported is true, so
     * buildGroups called before the device reports its version leaves this group out. Each item
     * starts at 0, held in flags and priority, and can move from maxSize up to limit: code 10 from
     * -100 to 100, codes 11 and 9 from -10 to 10, and code 8 from -30 to 30.
     */
    public final void addAttitudeOffsetGroup(Context context) {
        if (!this.isFirmwareSupported()) {
            return;
        }
        // 姿态微调
        ItemGroup group = new ItemGroup();
        group.type = 5;
        group.title = context.getResources().getString(R.string.attitude_offset);
        group.caption = context.getResources().getString(R.string.attitude_offset_caption);

        ArrayList<ConfigBundle> attitudeItems = new ArrayList<>();
        // 翻滚轴偏移
        ConfigBundle rollItem = new ConfigBundle();
        // timeoutMs holds the item code that applyItemValue routes on; code 10 goes to
        // sendSpeedLimit, and applyRollOffset writes device values back into it.
        rollItem.retryCount = 0;
        rollItem.timeoutMs = 10;
        rollItem.label = context.getResources().getString(R.string.rollstick_axis);
        rollItem.tag = context.getResources().getString(R.string.attitude_offset_caption_not_pov);
        rollItem.flags = 0; //setting flags
        rollItem.priority = 0; //0
        rollItem.maxSize = -100; // -100
        rollItem.limit = 100 ;
        attitudeItems.add(rollItem);

        // POV翻滚轴偏移
        ConfigBundle rollPovItem = new ConfigBundle();
        rollPovItem.retryCount = 0;
        // Code 11 is routed to zeroRoll and is set from the roll value of a zero-position reply.
        rollPovItem.timeoutMs = 11;
        rollPovItem.label = context.getResources().getString(R.string.rollstick_axis);
        rollPovItem.tag = context.getResources().getString(R.string.attitude_offset_caption_pov);
        rollPovItem.flags = 0;
        rollPovItem.priority = 0;
        rollPovItem.maxSize = -10 ;
        rollPovItem.limit = 10;
        attitudeItems.add(rollPovItem);

        ConfigBundle pitchItem = new ConfigBundle();
        pitchItem.retryCount = 0;
        // Code 9 is routed to zeroHeading in both applyItemValue and applyZeroPosition.
        pitchItem.timeoutMs = 9;
        pitchItem.label = context.getResources().getString(R.string.pitch_axis);
        pitchItem.tag = context.getResources().getString(R.string.attitude_offset_caption_f);
        pitchItem.flags = 0; //setting flags
        pitchItem.priority = 0; //0
        pitchItem.maxSize = -10; // -10
        pitchItem.limit = 10;
        attitudeItems.add(pitchItem);

        ConfigBundle headingItem = new ConfigBundle();
        headingItem.retryCount = 0;
        // Code 8 is routed to zeroPitch in both applyItemValue and applyZeroPosition.
        headingItem.timeoutMs = 8;
        headingItem.label = context.getResources().getString(R.string.heading_axis);
        headingItem.tag = context.getResources().getString(R.string.attitude_offset_caption_f);
        headingItem.flags = 0; //setting flags
        headingItem.priority = 0; //0
        headingItem.maxSize = -30; // -30
        headingItem.limit = 30;
        attitudeItems.add(headingItem);

        group.items = attitudeItems;
        // groups must already be non-null, which buildGroups ensures before calling this.
        this.groups.add(group);
    }

    /**
     * Does nothing before buildGroups or when it produced no groups. Otherwise it resets every
     * group and pushes each default to the device and the app configuration.
     */
    public void refreshGroups() {
        // 重置所有分组为默认值
        if (this.groups == null || this.groups.isEmpty()) return;

        this.resetAllGroups();
    }

    /**
     * A null argument is ignored rather than clearing the listener, so the previous weak reference
     * stays in place.
     */
    public void setListener(Listener list) {
        if (list == null) return;
        this.listener = new WeakReference<>(list);
    }

    /**
     * The adapter receives the groups reference held at the first call, which is null if
     * buildGroups has not run yet. Later calls return the same adapter until clearAdapter.
     */
    public ItemAdapter obtainAdapter() {
        if (this.adapter == null) {
            this.adapter = new ItemAdapter(this.groups, this);
        }
        return this.adapter;
    }

    /**
     * Clears and refills the existing list rather than replacing it, so the same list object stays
     * referenced here. Groups are added in type order 0 to 5, and types 4 and 5 depend on the
     * connected model at call time; with no connection, for example, only types 0 to 3 are built.
     */
    public void buildGroups(final Context context) {
        if (this.groups == null) {
            this.groups = new ArrayList<>();
        } else {
            this.groups.clear();
        }
        this.addTrackingGroup(context);
        this.addFollowingSpeedGroup(context);
        this.addJoystickSpeedGroup(context);
        this.addJoystickReverseGroup(context);
        this.addRotateStickGroup(context);
        this.addAttitudeOffsetGroup(context);
    }

    /***********************************************ui stuff begin**********************************************/
    public final void notifyAdapterChanged() {
        // Posts the refresh instead of running it inline, so any thread can call this. The adapter
        // is checked for null again when the task runs, which covers a clearAdapter made in
        // between.
        if (this.handler != null) {
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    if (JoystickSettings.this.adapter != null) {
                        JoystickSettings.this.adapter.refresh();
                    }
                }
            });
        }
    }

    /**
     * Builds group type 0, which is always added and always first; loadAppConfig relies on this
     * when it writes items 0 to 2 of groups.get(0). Its three items use codes 12 to 14, range from
     * 10 to 50, and default to 30, 45 and 30, the same values saveTrackingSpeedDefaults writes.
     */
    public final void addTrackingGroup(final Context context) {
        // 跟踪速度配置
        ItemGroup group = new ItemGroup();
        group.type = 0;
        group.title = context.getResources().getString(R.string.tracking_speed);
        final ArrayList<ConfigBundle> trackingItems = new ArrayList<>();

        // 通用
        ConfigBundle item = new ConfigBundle();
        item.retryCount = 0;
        item.timeoutMs = 12;
        item.label = context.getResources().getString(R.string.universal_tracking_speed);
        // flags holds the reset default and priority the current value. Both start equal, and the
        // reset methods copy flags back into priority.
        item.flags = 30; //setting flags
        item.priority = 30; //30
        // maxSize and limit bound the steppers in decrementItem and incrementItem, so here the
        // value moves between 10 and 50, one step at a time.
        item.maxSize = 10;
        item.limit = 50;
        trackingItems.add(item);

        // 实况
        ConfigBundle item1 = new ConfigBundle();
        item1.retryCount = 0;
        item1.timeoutMs = 13;
        item1.label = context.getResources().getString(R.string.live_tracking_speed);
        item1.flags = 45; //setting flags
        item1.priority = 45; //45
        item1.maxSize = 10;
        item1.limit = 50;
        trackingItems.add(item1);

        // 最小移动距离
        ConfigBundle item2 = new ConfigBundle();
        item2.retryCount = 0;
        item2.timeoutMs = 14;
        item2.label = context.getResources().getString(R.string.tracking_min_move_distance);
        item2.flags = 30; //setting flags
        item2.priority = 30; //30
        item2.maxSize = 10;
        item2.limit = 50;
        trackingItems.add(item2);

        group.items = trackingItems;
        this.groups.add(group);
    }

    /**
     * Group type 1. Code 0 is the pitch follow speed and code 1 the heading follow speed, each
     * from 0 to 60 with default 15; sendFollowSpeed restores 15 on reset.
     */
    public final void addFollowingSpeedGroup(final Context context) {
        // 跟随速度配置
        ItemGroup group = new ItemGroup();
        group.type = 1;
        group.title = context.getResources().getString(R.string.following_speed);
        final ArrayList<ConfigBundle> followingSpeedItems = new ArrayList<>();

        // 前后轴
        ConfigBundle item = new ConfigBundle();
        item.retryCount = 0;
        item.timeoutMs = 0;
        item.label = context.getResources().getString(R.string.pitch_axis);
        item.flags = 15; //setting flags
        item.priority = 15; //15
        item.maxSize = 0;
        item.limit = 60;
        followingSpeedItems.add(item);

        // 左右轴
        ConfigBundle item1 = new ConfigBundle();
        item1.retryCount = 0;
        item1.timeoutMs = 1;
        item1.label = context.getResources().getString(R.string.heading_axis);
        item1.flags = 15; //setting flags
        item1.priority = 15; //15
        item1.maxSize = 0;
        item1.limit = 60;
        followingSpeedItems.add(item1);

        group.items = followingSpeedItems;
        this.groups.add(group);
    }

    /**
     * Group type 2. Code 3 is pitch, from 1 to 30 with default 10, and code 4 is heading, from 1
     * to 24 with default 12; these defaults match what sendJoystickDefaults sets.
     */
    public final void addJoystickSpeedGroup(final Context context) {
        // 摇杆速度配置
        ItemGroup group = new ItemGroup();
        group.type = 2;
        group.title = context.getResources().getString(R.string.joystick_speed);
        final ArrayList<ConfigBundle> speedItems = new ArrayList<>();

        // 俯仰轴
        ConfigBundle pitchItem = new ConfigBundle();
        pitchItem.retryCount = 0;
        pitchItem.timeoutMs = 3;
        pitchItem.label = context.getResources().getString(R.string.joystick_pitch_axis);
        pitchItem.flags = 10; //setting flags
        pitchItem.priority = 10; //10
        pitchItem.maxSize = 1;
        pitchItem.limit = 30;
        speedItems.add(pitchItem);

        // 航向轴
        ConfigBundle headingItem = new ConfigBundle();
        headingItem.retryCount = 0;
        headingItem.timeoutMs = 4;
        headingItem.label = context.getResources().getString(R.string.joystick_heading_axis);
        headingItem.flags = 12; //setting flags
        headingItem.priority = 12; //12
        headingItem.maxSize = 1;
        headingItem.limit = 24;
        speedItems.add(headingItem);

        group.items = speedItems;
        this.groups.add(group);
    }

    /**
     * Group type 3 holds two switch items whose priority is 1 or 0, as setItemFlag stores it.
     * Their codes 6 and 7 are routed by applyItemFlag rather than applyItemValue, and they have no
     * range.
     */
    public final void addJoystickReverseGroup(final Context context) {
        // 摇杆轴反向
        ItemGroup group = new ItemGroup();
        group.type = 3;
        group.title = context.getResources().getString(R.string.joystick_reverse);
        final ArrayList<ConfigBundle> axisItems = new ArrayList<>();

        ConfigBundle pitchReverse = new ConfigBundle();
        // retryCount is 1 for these two switch items and 0 for every other item built in this
        // class.
        pitchReverse.retryCount = 1;
        pitchReverse.timeoutMs = 6;
        pitchReverse.label = context.getResources().getString(R.string.pitch_axis_reverse);
        pitchReverse.flags = 0; //setting flags
        axisItems.add(pitchReverse);

        ConfigBundle headingReverse = new ConfigBundle();
        headingReverse.retryCount = 1;
        headingReverse.timeoutMs = 7;
        headingReverse.label = context.getResources().getString(R.string.heading_axis_reverse);
        headingReverse.flags = 0; //setting flags
        axisItems.add(headingReverse);

        group.items = axisItems;
        this.groups.add(group);
    }

    /**
     * Group type 4 is added only when a model is connected and isTypeFlag128 reports true. Its
     * single item, code 2, sets the joystick roll speed from 10 to 40 with default 15, and its
     * label is empty.
     */
    public final void addRotateStickGroup(final Context context) {
        // 翻滚杆
        if (!this.isRotateStickSupported()) {
            return;
        }
        ItemGroup group = new ItemGroup();
        group.type = 4;
        group.title = context.getResources().getString(R.string.rotatestick_speed);
        group.caption = context.getResources().getString(R.string.rotate_stick_caption);
        final ArrayList<ConfigBundle> rollItems = new ArrayList<>();

        ConfigBundle rollItem = new ConfigBundle();
        rollItem.retryCount = 0;
        rollItem.timeoutMs = 2;
        rollItem.label = "";
        rollItem.flags = 15; //setting flags
        rollItem.priority = 15; //15
        rollItem.maxSize = 10;
        rollItem.limit = 40;
        rollItems.add(rollItem);

        group.items = rollItems;
        this.groups.add(group);
    }

    /**
     * A tap carries no action here; values change only through the stepper, value and flag
     * callbacks below.
     */
    @Override
    public void onItemTap(int groupIndex, int itemIndex, int index) {
    }

    /**
     * Indices past the end are ignored. The value drops by one only while it is above maxSize, so
     * a tap at the floor does nothing: with maxSize 1 and value 2, one tap gives 1 and sends it,
     * and a second tap changes nothing. The refresh is posted before the value is routed to the
     * device.
     */
    @Override
    public void decrementItem(int groupIndex, int itemIndex) {
        if (groupIndex >= this.groups.size()) return;
        final List<ConfigBundle> cList = this.groups.get(groupIndex).items;
        if (itemIndex >= cList.size()) return;
        final ConfigBundle configItem = cList.get(itemIndex);
        if (configItem.priority > configItem.maxSize) {
            configItem.priority--;
            this.notifyAdapterChanged();
            this.applyItemValue(configItem, configItem.priority);
        }
    }

    /**
     * Mirror of decrementItem, bounded by limit: with limit 24 and value 23, one tap gives 24 and
     * sends it, and the next tap is ignored.
     */
    @Override
    public void incrementItem(int groupIndex, int itemIndex) {
        if (groupIndex >= this.groups.size()) return;
        final List<ConfigBundle> cList = this.groups.get(groupIndex).items;
        if (itemIndex >= cList.size()) return;
        final ConfigBundle configItem = cList.get(itemIndex);

        if (configItem.priority < configItem.limit) {
            configItem.priority++;
            this.notifyAdapterChanged();
            this.applyItemValue(configItem, configItem.priority);
        }
    }

    /**
     * Stores the value as given, with no check against maxSize or limit, then refreshes and routes
     * it exactly like a stepper change.
     */
    @Override
    public void setItemValue(int groupIndex, int itemIndex, int value) {
        if (groupIndex >= this.groups.size()) return;
        final List<ConfigBundle> cList = this.groups.get(groupIndex).items;
        if (itemIndex >= cList.size()) return;

        final ConfigBundle configItem = cList.get(itemIndex);
        configItem.priority = value;
        this.notifyAdapterChanged();
        this.applyItemValue(configItem, value);
    }

    /**
     * Records the switch as 1 or 0 in priority and routes it through applyItemFlag; unlike the
     * value callbacks, this one posts no adapter refresh.
     */
    @Override
    public void setItemFlag(int groupIndex, int itemIndex, boolean value) {
        if (groupIndex >= this.groups.size()) return;
        final List<ConfigBundle> cItems = this.groups.get(groupIndex).items;
        if (itemIndex >= cItems.size()) return;

        ConfigBundle item = cItems.get(itemIndex);
        item.priority = value ? 1 : 0;
        this.applyItemFlag(item, value);
    }

    /**
     * itemId is used as a group type, not as an item index. Values 0 to 5 reset the group of that
     * type and push its defaults, and any other number resets nothing. The listener is told with
     * itemId in every case, unknown values included.
     */
    @Override
    public void onItemAction(int groupIndex, int itemId) {
        // 重置回默认值
        switch (itemId) {
            case 0: {
                this.resetTrackingGroup();
                break;
            }
            case 1: {
                this.resetFollowingSpeed();
                break;
            }
            case 2: {
                this.resetJoystickSpeed();
                break;
            }
            case 3: {
                this.resetJoystickReverse();
                break;
            }
            case 4: {
                this.resetRollGroup();
                break;
            }
            case 5: {// AttitudeOffset
                this.resetAttitudeOffset();
                break;
            }
            default:
                break;
        }

        WeakReference<Listener> ref = this.listener;
        if (ref != null && ref.get() != null) {
            ref.get().onSettingChanged(itemId);
        }
    }

    /**
     * Each reset method finds the first group of its type, copies every item's flags into
     * priority, and stops at that group; it then posts a refresh and pushes the defaults. When the
     * group is absent, as types 4 and 5 can be, only the refresh and the push happen.
     */
    public final void resetTrackingGroup() {
        for (ItemGroup groupItem : this.groups) {
            if (groupItem.type == 0) {
                final List<ConfigBundle> cList = groupItem.items;
                for (ConfigBundle configItem : cList) {
                    configItem.priority = configItem.flags;
                }
                break;
            }
        }
        this.notifyAdapterChanged();

        // 恢复默认之后 上传参数
        this.saveTrackingSpeedDefaults();
    }

    public final void resetFollowingSpeed() {
        for (ItemGroup groupItem : this.groups) {
            if (groupItem.type == 1) {
                final List<ConfigBundle> cList = groupItem.items;
                for (ConfigBundle configItem : cList) {
                    configItem.priority = configItem.flags;
                }
                break;
            }
        }
        this.notifyAdapterChanged();

        // sendFollowSpeed writes 15 and 15 into the fields itself, which equals the defaults of
        // the items just reset.
        this.sendFollowSpeed();
    }

    public final void resetJoystickSpeed() {
        for (ItemGroup groupItem : this.groups) {
            if (groupItem.type == 2) {
                final List<ConfigBundle> cList = groupItem.items;
                for (ConfigBundle configItem : cList) {
                    configItem.priority = configItem.flags;
                }
                break;
            }
        }
        this.notifyAdapterChanged();

        // sendJoystickDefaults chooses the roll speed by model type and sets pitch 10 and heading
        // 12, so the fields agree with the reset items.
        this.sendJoystickDefaults();
    }

    public final void resetJoystickReverse() {
        for (ItemGroup groupItem : this.groups) {
            if (groupItem.type == 3) {
                final List<ConfigBundle> cList = groupItem.items;
                for (ConfigBundle configItem : cList) {
                    configItem.priority = configItem.flags;
                }
                break;
            }
        }
        this.notifyAdapterChanged();
        // Sends 0 for all three reversal flags along with the current speeds, and clears
        // pitchReversed and headingReversed; rollReversed keeps its stored value.
        this.sendJoystickSettings();
    }

    public final void resetRollGroup() {
        for (ItemGroup groupItem : this.groups) {
            if (groupItem.type == 4) {
                final List<ConfigBundle> cList = groupItem.items;
                for (ConfigBundle configItem : cList) {
                    configItem.priority = configItem.flags;
                }
                break;
            }
        }
        this.notifyAdapterChanged();
        this.sendRotateStickSpeed();
    }

    public final void resetAttitudeOffset() {
        for (ItemGroup groupItem : this.groups) {
            if (groupItem.type == 5) {
                final List<ConfigBundle> cList = groupItem.items;
                for (ConfigBundle configItem : cList) {
                    configItem.priority = configItem.flags;
                }
                break;
            }
        }
        this.notifyAdapterChanged();
        // Clears the three zero offsets and the stored camera offset, then sends a zero
        // speed-limit command and a zero-position command.
        this.sendZeroPosition();
    }

    /**
     * Runs the six resets in type order. Each one posts its own refresh and sends its own
     * commands, so a connected device receives five commands in a row, alongside one
     * app-configuration write.
     */
    public void resetAllGroups() {
        this.resetTrackingGroup();
        this.resetFollowingSpeed();
        this.resetJoystickSpeed();
        this.resetJoystickReverse();
        this.resetRollGroup();
        this.resetAttitudeOffset();
    }

    /**
     * Only drops the cached adapter. The next obtainAdapter builds a new one, and refreshes that
     * run before then find the adapter null and skip.
     */
    public void clearAdapter() {
        this.adapter = null;
    }

    /**
     * Routes a stepper or value change by the item's code in timeoutMs. Codes 0 to 4 go to the
     * follow and joystick setters; 8, 9 and 11 update one zero offset and resend all three; 10
     * goes to sendSpeedLimit; and 12 to 14 are written to the app configuration instead of the
     * device. Other codes and a null item do nothing. For example, a pitch joystick step to 11
     * arrives as code 3 and calls setJoystickPitchSpeed(11).
     */
    public final void applyItemValue(ConfigBundle item, int val) {
        if (item == null) return;
        final int mode = item.timeoutMs;
        if (mode == 0) {
            this.setFollowSpeedPitch(val);
        } else if (mode == 1) {
            this.setFollowSpeedHeading(val);
        } else if (mode == 3) {
            this.setJoystickPitchSpeed(val);
        } else if (mode == 4) {
            this.setJoystickHeadingSpeed(val);
        } else if (mode == 2) {
            this.setJoystickRollSpeed(val);
        } else if (mode == 8) {
            // The offset is sent in the same whole units the item shows; only applyZeroPosition
            // divides device values by 100.
            this.zeroPitch = val;
            this.setZeroPosition(this.zeroRoll, this.zeroPitch, this.zeroHeading);
        } else if (mode == 9) {
            this.zeroHeading = val;
            this.setZeroPosition(this.zeroRoll, this.zeroPitch, this.zeroHeading);
        } else if (mode == 10) {
            this.sendSpeedLimit(val);
        } else if (mode == 11) { // POV翻滚轴
            this.zeroRoll = val;
            this.setZeroPosition(this.zeroRoll, this.zeroPitch, this.zeroHeading);
        } else if (mode == 12) { // 通用跟踪速度
            // Reads the whole configuration, changes one field and writes it back, so the other
            // tracking values are kept.
            JXAppConfigureParam param = this.configManager.toParam();
            param.universalTrackingSpeed = val;
            this.configManager.applyParam(param);
        } else if (mode == 13) { // 实况跟踪速度
            JXAppConfigureParam param = this.configManager.toParam();
            param.liveTrackingSpeed = val;
            this.configManager.applyParam(param);
        } else if (mode == 14) { // 最小移动距离
            JXAppConfigureParam param = this.configManager.toParam();
            param.trackingMinMoveDistance = val;
            this.configManager.applyParam(param);
        }
    }

    /**
     * Only codes 6 and 7 have an effect. Each sets the matching reversal flag and sends the full
     * joystick command, and a null item is ignored.
     */
    public final void applyItemFlag(ConfigBundle item, boolean enabled) {
        if (item == null) {
            return;
        }
        final int mode = item.timeoutMs;
        if (mode == 6) {
            this.setPitchReversed(enabled);
        } else if (mode == 7) {
            this.setHeadingReversed(enabled);
        }
    }

    /**
     * Handles the offset reported by the device: it stores the offset in the camera params and
     * copies it into every item with code 10, across all groups. When no groups are built, it
     * returns before touching the camera params.
     */
    public final void applyRollOffset(int offset) {
        if (this.groups == null || this.groups.size() == 0) return;
        CameraSettingsManager settings = CameraSettingsManager.getInstance();
        CameraParams params = settings.toCameraParams();
        params.offset = offset;
        settings.applyParams(params);

        for (ItemGroup groupItem : this.groups) {
            final List<ConfigBundle> cList = groupItem.items;
            for (ConfigBundle configItem : cList) {
                if (configItem.timeoutMs == 10) { // 翻滚轴
                    configItem.priority = offset;
                }
            }
        }
        this.notifyAdapterChanged();
    }

    /**
     * Divides each of the device's three zero positions by 100 and rounds the result for the
     * matching item. Roll 250 becomes Math.round(2.5f) = 3, and pitch -149 becomes -1. The fields
     * first receive the raw values and are replaced by the rounded ones only when an item with
     * code 11, 8 or 9 exists, so without the attitude group they keep the undivided numbers.
     */
    public final void applyZeroPosition(int roll, int pitch, int heading) {
        if (this.groups == null || this.groups.size() == 0) return;
        this.zeroRoll = roll;
        this.zeroPitch = pitch;
        this.zeroHeading = heading;

        for (ItemGroup groupItem : this.groups) {
            final List<ConfigBundle> cItems = groupItem.items;
            for (ConfigBundle item : cItems) {
                if (item.timeoutMs == 11) {
                    // The chained assignment gives the field and the item the same rounded value.
                    item.priority = this.zeroRoll = Math.round(roll / 100.0f);
                }
                if (item.timeoutMs == 8) {
                    item.priority = this.zeroPitch = Math.round(pitch / 100.0f);
                }
                if (item.timeoutMs == 9) {
                    item.priority = this.zeroHeading = Math.round(heading / 100.0f);
                }
            }
        }

        this.notifyAdapterChanged();

        WeakReference<Listener> ref = this.listener;
        if (ref != null && ref.get() != null) {
            this.listener.get().onDataChanged();
        }
    }

    /**
     * Takes heading before pitch, but the items are matched with pitch to code 0 and heading to
     * code 1. Unlike the setters, this only updates local state and sends nothing to the device.
     */
    public final void applyFollowSpeed(int heading, int pitch) {
        if (this.groups == null || this.groups.isEmpty()) {
            return;
        }
        this.followSpeedHeading = heading;
        this.followSpeedPitch = pitch;
        for (ItemGroup groupItem : this.groups) {
            final List<ConfigBundle> configItems = groupItem.items;
            for (ConfigBundle configItem : configItems) {
                if (configItem.timeoutMs == 0) {
                    configItem.priority = pitch;
                } else if (configItem.timeoutMs == 1) {
                    configItem.priority = heading;
                }
            }
        }
        this.notifyAdapterChanged();
    }

    /**
     * Copies the reported speeds and reversal flags into the fields and the matching items, with
     * each flag shown as 1 or 0. The listener receives onDataChanged only when isFirmwareSupported
     * is false. A NumberFormatException raised during that check is printed and swallowed, and the
     * listener is not told.
     */
    public final void applyJoystickSettings(int rollSpeed, int pitchSpeed, int headingSpeed, boolean rollReversed, boolean pitchReversed, boolean headingReversed) {
        if (this.groups == null || this.groups.isEmpty()) {
            return;
        }

        this.joystickPitchSpeed = pitchSpeed;
        this.joystickHeadingSpeed = headingSpeed;
        this.joystickRollSpeed = rollSpeed;
        this.rollReversed = rollReversed;
        this.pitchReversed = pitchReversed;
        this.headingReversed = headingReversed;

        for (ItemGroup groupItem : this.groups) {
            final List<ConfigBundle> items = groupItem.items;
            for (ConfigBundle item : items) {
                if (item.timeoutMs == 3) {
                    item.priority = pitchSpeed;
                } else if (item.timeoutMs == 4) {
                    item.priority = headingSpeed;
                } else if (item.timeoutMs == 2) {
                    item.priority = rollSpeed;
                } else if (item.timeoutMs == 5) {
                    item.priority = rollReversed ? 1 : 0;
                } else if (item.timeoutMs == 6) {
                    item.priority = pitchReversed ? 1 : 0;
                } else if (item.timeoutMs == 7) {
                    item.priority = headingReversed ? 1 : 0;
                }
            }
        }

        this.notifyAdapterChanged();

        try {
            if (!this.isFirmwareSupported()) {
                WeakReference<Listener> ref = this.listener;
                if (ref != null && ref.get() != null) {
                    this.listener.get().onDataChanged();
                }
            }
        }
        catch (NumberFormatException ex) {
            ex.printStackTrace();
        }
    }

    public void queryDeviceState() {
        // With no model this does nothing. While the connected model has no connection handle, it
        // sends a device-state query, passing 50 instead of SEND_DELAY_MS, and stops. Once the
        // handle exists, it asks the listener to refresh instead.
        JXDeviceModel model = this.deviceManager.getConnectedModel();
        if (model == null) {
            return;
        }
        if (model.connectionHandle == null) {
            Command command = CommandBuilder.buildQueryDeviceState();
            this.deviceManager.sendDataWithMode(model, command, 50);
            return;
        }
        WeakReference<Listener> ref = this.listener;
        if (ref != null && ref.get() != null) {
            this.listener.get().onRequireRefresh();
        }
    }

    /*****************************************ui stuff end*******************************/

    /*****************************************protocol data stuff start****************************/
    public void queryAllSettings() {
        // Heading limits and joystick settings are requested whenever a model is connected; follow
        // settings and the attitude offset are requested only when isFirmwareSupported passes.
        JXDeviceModel model = this.deviceManager.getConnectedModel();
        if (model == null) {
            return;
        }

        this.sendQueryHeadingLimits();
        this.sendQueryJoystickSettings();

        if (this.isFirmwareSupported()) {
            this.sendQueryFollowSettings();
            this.queryAttitudeOffset();
        }
    }

    /**
     * Returns false when no model is connected, and otherwise the model's isTypeFlag128 result;
     * buildGroups uses it to decide whether group type 4 is added.
     */
    public final boolean isRotateStickSupported() {
        JXDeviceModel model = this.deviceManager.getConnectedModel();
        if (model == null) {
            return false;
        }

        return model.isTypeFlag128();
    }

    /**
     * Requires a connected model, a non-null connectionHandle whose version is at least 3108, and
     * isTypeFlag1 false. For example, version 3107 fails, and 3200 passes only while isTypeFlag1
     * is false.
     */
    public final boolean isFirmwareSupported() {
        JXDeviceModel model = this.deviceManager.getConnectedModel();
        if (model == null) {
            return false;
        }

        CaptureConfig config = model.connectionHandle;
        if (config == null) {
            return false;
        }

        return (config.version) >= MIN_FIRMWARE_VERSION && !model.isTypeFlag1() ;
    }

    /**
     * Query only; nothing is sent when no model is connected.
     */
    public final void sendQueryHeadingLimits() {
        JXDeviceModel model = this.deviceManager.getConnectedModel();
        if (model == null) {
            return;
        }

        Command command = CommandBuilder.buildQueryHeadingLimits();
        this.deviceManager.sendDataWithMode(model, command, SEND_DELAY_MS);
    }

    public final void sendRotateStickSpeed() {
    }

    /**
     * Requests the attitude offset; queryAllSettings calls this only when the firmware check
     * passes.
     */
    public final void queryAttitudeOffset() {
        JXDeviceModel model = this.deviceManager.getConnectedModel();
        if (model == null) {
            return;
        }
        Command cmd = CommandBuilder.buildQueryAttitudeOffset();
        this.deviceManager.sendDataWithMode(model, cmd, SEND_DELAY_MS);
    }

    /**
     * Stores all three offsets before the connection check, so an edit made while disconnected is
     * kept locally but not sent.
     */
    public final void setZeroPosition(int roll, int pitch, int heading) {
        this.zeroRoll = roll;
        this.zeroPitch = pitch;
        this.zeroHeading = heading;

        JXDeviceModel model = this.deviceManager.getConnectedModel();
        if (model == null) {
            return;
        }

        Command command = CommandBuilder.buildZeroPosition(roll, pitch, heading);
        this.deviceManager.sendDataWithMode(model, command, SEND_DELAY_MS);
    }

    /**
     * Clears the local offsets and the camera offset even with no connection. It then sends a zero
     * speed limit followed by a zero position, in that order.
     */
    public final void sendZeroPosition() {
        this.zeroRoll = 0;
        this.zeroPitch = 0;
        this.zeroHeading = 0;

        // 重置速度偏移
        CameraSettingsManager settings = CameraSettingsManager.getInstance();
        CameraParams params = settings.toCameraParams();
        params.offset = 0;
        settings.applyParams(params);

        JXDeviceModel model = this.deviceManager.getConnectedModel();
        if (model == null) {
            return;
        }

        Command cmd = CommandBuilder.buildSpeedLimit(0);
        this.deviceManager.sendDataWithMode(model, cmd, SEND_DELAY_MS);

        Command command = CommandBuilder.buildZeroPosition(0, 0, 0);
        this.deviceManager.sendDataWithMode(model, command, SEND_DELAY_MS);
    }

    /**
     * Requests the joystick speeds and reversal flags whenever a model is connected.
     */
    public final void sendQueryJoystickSettings() {
        JXDeviceModel model = this.deviceManager.getConnectedModel();
        if (model == null) {
            return;
        }

        Command command = CommandBuilder.buildQueryJoystickSettings();
        this.deviceManager.sendDataWithMode(model, command, SEND_DELAY_MS);
    }

    public final void sendQueryFollowSettings() {
        JXDeviceModel model = this.deviceManager.getConnectedModel();
        if (model == null) {
            return;
        }
        Command command = CommandBuilder.buildQueryFollowSettings();
        this.deviceManager.sendDataWithMode(model, command, SEND_DELAY_MS);
    }

    /**
     * Resets both follow speeds to 15 and sends them together with the stored deadHeading and
     * deadPitch values.
     */
    public final void sendFollowSpeed() {
        this.followSpeedPitch = 15;
        this.followSpeedHeading = 15;

        JXDeviceModel model = this.deviceManager.getConnectedModel();
        if (model == null) {
            return;
        }

        Command command = CommandBuilder.buildFollowSpeed(this.deadHeading,
                this.deadPitch,
                this.followSpeedHeading,
                this.followSpeedPitch);
        this.deviceManager.sendDataWithMode(model, command, SEND_DELAY_MS);
    }

    /**
     * Sends 0 for all three reversal flags with the current speeds. pitchReversed and
     * headingReversed are cleared to match, rollReversed is not, and all of this happens before
     * the connection check.
     */
    public final void sendJoystickSettings() {
        int rollSpeed = this.joystickRollSpeed;
        int pitchSpeed = this.joystickPitchSpeed;
        int headingSpeed = this.joystickHeadingSpeed;
        this.pitchReversed = false;
        this.headingReversed = false;

        JXDeviceModel model = this.deviceManager.getConnectedModel();
        if (model == null) {
            return;
        }

        Command command = CommandBuilder.buildJoystickSettings(0, 0, 0, rollSpeed, pitchSpeed, headingSpeed);
        this.deviceManager.sendDataWithMode(model, command, SEND_DELAY_MS);
    }

    /**
     * Used by resetJoystickSpeed. The pitch and heading values it sets, 10 and 12, equal the flags
     * of the group type 2 items, so the fields match the reset items.
     */
    public final void sendJoystickDefaults() {

        JXDeviceModel model = this.deviceManager.getConnectedModel();
        if(model != null && (model.isTypeFlag2() || model.isTypeFlag128())) {
            // The roll default depends on the model: 15 for isTypeFlag2 or isTypeFlag128,
            // otherwise 0. Speeds are set even with no connection, while the reverse fields stay
            // as they are and are sent unchanged.
            this.joystickRollSpeed = 15;
        } else {
            this.joystickRollSpeed = 0;
        }

        this.joystickPitchSpeed = 10;
        this.joystickHeadingSpeed = 12;

        if(model == null) {
            return;
        }

        Command command = CommandBuilder.buildJoystickSettings(this.rollReversed ? 1 : 0, this.pitchReversed ? 1 : 0, this.headingReversed ? 1 : 0, this.joystickRollSpeed, this.joystickPitchSpeed, this.joystickHeadingSpeed);
        this.deviceManager.sendDataWithMode(model, command, SEND_DELAY_MS);
    }

    /**
     * Takes a copy of the heading speed, stores the new pitch speed, and resends both with the
     * stored dead zones, because one follow command carries all four values. The field changes
     * even when no model is connected.
     */
    public final void setFollowSpeedPitch(int speed) {
        int followSpeedHeading = this.followSpeedHeading;
        this.followSpeedPitch = speed;

        JXDeviceModel model = this.deviceManager.getConnectedModel();
        if (model == null) {
            return;
        }

        Command command = CommandBuilder.buildFollowSpeed(this.deadHeading,
                this.deadPitch,
                followSpeedHeading,
                speed);
        this.deviceManager.sendDataWithMode(model, command, SEND_DELAY_MS);
    }

    /**
     * Heading counterpart of setFollowSpeedPitch; the stored pitch speed is sent alongside the new
     * heading speed.
     */
    public final void setFollowSpeedHeading(int speed) {
        this.followSpeedHeading = speed;
        int followSpeedPitch = this.followSpeedPitch;

        JXDeviceModel model = this.deviceManager.getConnectedModel();
        if (model == null) {
            return;
        }

        Command command = CommandBuilder.buildFollowSpeed(this.deadHeading,
                this.deadPitch,
                this.followSpeedHeading,
                followSpeedPitch);
        this.deviceManager.sendDataWithMode(model, command, SEND_DELAY_MS);
    }

    /**
     * Each joystick setter copies the five values it does not change, stores its own, and sends
     * all six in one command. The order is roll, pitch and heading reversal, then roll, pitch and
     * heading speed. For example, with no reversals and speeds 0, 10 and 12, setting heading to 20
     * sends 0, 0, 0, 0, 10, 20.
     */
    public final void setJoystickHeadingSpeed(int speed) {
        boolean RollReversed = this.rollReversed;
        int RollReversedInt = 0;
        if(RollReversed)  {
            RollReversedInt = 1;
        }

        boolean PitchReversed = this.pitchReversed;
        int PitchReversedInt = 0;
        if(PitchReversed)  {
            PitchReversedInt = 1;
        }

        boolean HeadingReversed = this.headingReversed;
        int HeadingReversedInt = 0;
        if(HeadingReversed)  {
            HeadingReversedInt = 1;
        }

        int joystickRollSpeed = this.joystickRollSpeed;
        int joystickPitchSpeed = this.joystickPitchSpeed;
        this.joystickHeadingSpeed = speed;

        JXDeviceModel model = this.deviceManager.getConnectedModel();
        if (model == null) {
            return;
        }
        Command command = CommandBuilder.buildJoystickSettings(RollReversedInt,
                PitchReversedInt,
                HeadingReversedInt,
                joystickRollSpeed,
                joystickPitchSpeed,
                this.joystickHeadingSpeed);
        this.deviceManager.sendDataWithMode(model, command, SEND_DELAY_MS);
    }

    /**
     * Stores the new heading reversal and sends it as 1 or 0 in the third position, with the other
     * reversals and all three speeds as stored.
     */
    public final void setHeadingReversed(boolean enabled) {
        boolean RollReversed = this.rollReversed;
        int RollReversedInt = 0;
        if(RollReversed)  {
            RollReversedInt = 1;
        }

        boolean PitchReversed = this.pitchReversed;
        int PitchReversedInt = 0;
        if(PitchReversed)  {
            PitchReversedInt = 1;
        }

        int joystickRollSpeed = this.joystickRollSpeed;
        int joystickPitchSpeed = this.joystickPitchSpeed;
        int joystickHeadingSpeed = this.joystickHeadingSpeed;
        this.headingReversed = enabled;

        JXDeviceModel model = this.deviceManager.getConnectedModel();
        if(model == null) {
            return;
        }

        int value = 0;
        if(enabled)  {
            value = 1;
        }
        Command command = CommandBuilder.buildJoystickSettings(RollReversedInt,
                PitchReversedInt,
                value,
                joystickRollSpeed,
                joystickPitchSpeed,
                joystickHeadingSpeed);
        this.deviceManager.sendDataWithMode(model, command, SEND_DELAY_MS);
    }

    /**
     * Pitch counterpart of setHeadingReversed: the new flag goes in the second position of the
     * command.
     */
    public final void setPitchReversed(boolean enabled) {
        boolean HeadingReversed = this.headingReversed;
        int HeadingReversedInt = 0;
        if(HeadingReversed)  {
            HeadingReversedInt = 1;
        }

        boolean RollReversed = this.rollReversed;
        int RollReversedInt = 0;
        if(RollReversed)  {
            RollReversedInt = 1;
        }

        int joystickPitchSpeed = this.joystickPitchSpeed;
        int joystickHeadingSpeed = this.joystickHeadingSpeed;
        int joystickRollSpeed = this.joystickRollSpeed;
        this.pitchReversed = enabled;

        JXDeviceModel model = this.deviceManager.getConnectedModel();
        if(model == null) {
            return;
        }
        int value = 0;
        if(enabled)  {
            value = 1;
        }
        Command command = CommandBuilder.buildJoystickSettings(RollReversedInt,
                value,
                HeadingReversedInt,
                joystickRollSpeed,
                joystickPitchSpeed,
                joystickHeadingSpeed);
        this.deviceManager.sendDataWithMode(model, command, SEND_DELAY_MS);
    }

    /**
     * Stores the new pitch speed and sends it in the fifth position, leaving the reversals and the
     * other two speeds as stored.
     */
    public final void setJoystickPitchSpeed(int speed) {
        boolean HeadingReversed = this.headingReversed;
        int HeadingReversedInt = 0;
        if(HeadingReversed)  {
            HeadingReversedInt = 1;
        }

        boolean PitchReversed = this.pitchReversed;
        int PitchReversedInt = 0;
        if(PitchReversed)  {
            PitchReversedInt = 1;
        }

        boolean RollReversed = this.rollReversed;
        int RollReversedInt = 0;
        if(RollReversed)  {
            RollReversedInt = 1;
        }

        int joystickRollSpeed = this.joystickRollSpeed;
        int joystickHeadingSpeed = this.joystickHeadingSpeed;
        this.joystickPitchSpeed = speed;

        JXDeviceModel model = this.deviceManager.getConnectedModel();
        if(model == null) {
            return;
        }

        Command command = CommandBuilder.buildJoystickSettings(RollReversedInt,
                PitchReversedInt,
                HeadingReversedInt,
                joystickRollSpeed,
                speed,
                joystickHeadingSpeed);
        this.deviceManager.sendDataWithMode(model, command, SEND_DELAY_MS);
    }

    /**
     * Roll speed goes in the fourth position; this is reached from code 2, the rotate-stick item.
     */
    public final void setJoystickRollSpeed(int speed) {
        boolean HeadingReversed = this.headingReversed;
        int HeadingReversedInt = 0;
        if(HeadingReversed)  {
            HeadingReversedInt = 1;
        }
        boolean PitchReversed = this.pitchReversed;
        int PitchReversedInt = 0;
        if(PitchReversed)  {
            PitchReversedInt = 1;
        }

        boolean RollReversed = this.rollReversed;
        int RollReversedInt = 0;
        if(RollReversed)  {
            RollReversedInt = 1;
        }

        int joystickPitchSpeed = this.joystickPitchSpeed;
        int joystickHeadingSpeed = this.joystickHeadingSpeed;
        this.joystickRollSpeed = speed;

        JXDeviceModel model = this.deviceManager.getConnectedModel();
        if(model == null) {
            return;
        }
        Command command = CommandBuilder.buildJoystickSettings(RollReversedInt,
                PitchReversedInt,
                HeadingReversedInt,
                speed,
                joystickPitchSpeed,
                joystickHeadingSpeed);
        this.deviceManager.sendDataWithMode(model, command, SEND_DELAY_MS);
    }

    /**
     * Writes the offset into the camera params before the connection check, so it is kept locally
     * even when the speed-limit command cannot be sent. sendZeroPosition does the same with 0
     * directly.
     */
    public final void sendSpeedLimit(int offset) {
        CameraSettingsManager settings = CameraSettingsManager.getInstance();

        CameraParams params = settings.toCameraParams();
        params.offset = offset;
        settings.applyParams(params);

        JXDeviceModel model = this.deviceManager.getConnectedModel();
        if (model == null) {
            return;
        }

        Command command = CommandBuilder.buildSpeedLimit(offset);
        this.deviceManager.sendDataWithMode(model, command, SEND_DELAY_MS);
    }

    /**
     * Writes the defaults 30, 45 and 30, which are also the flags of the three tracking items, and
     * keeps every other configuration field.
     */
    public final void saveTrackingSpeedDefaults() {
        JXAppConfigureParam param = this.configManager.toParam();
        param.universalTrackingSpeed = 30;
        param.liveTrackingSpeed = 45;
        param.trackingMinMoveDistance = 30;
        this.configManager.applyParam(param);
    }

    /**
     * Copies the stored tracking values into the first three items of the first group. This relies
     * on buildGroups having run, since it places the tracking group first with exactly three
     * items; before that, groups is null.
     */
    public void loadAppConfig() {
        JXAppConfigureParam param = this.configManager.toParam();
        int speed12 = param.universalTrackingSpeed;
        int speed13 = param.liveTrackingSpeed;
        int speed14 = param.trackingMinMoveDistance;

        this.groups.get(0).items.get(0).priority = speed12;
        this.groups.get(0).items.get(1).priority = speed13;
        this.groups.get(0).items.get(2).priority = speed14;
    }

    /**
     * Dispatches device replies by type, reading values already parsed into message.params by key.
     * Each branch first checks a minimum data length and returns when the data is too short or any
     * needed value is missing. Type 23 feeds follow speeds, 26 joystick settings, 39 zero
     * positions and 21 the roll offset, while a type 80 reply longer than 10 bytes only asks the
     * listener to refresh.
     */
    public void onResponse(final int type, final JXDeviceModel model, final byte[] data, DeviceMessage message) {
        if(type == 80) {
            if(data.length > 10) {
                WeakReference<Listener> ref = this.listener;
                if (ref != null && ref.get() != null) {
                    this.listener.get().onRequireRefresh();
                }
            }
        }
        else if(type == 23) {
            if(data.length < 15) {
                return;
            }

            // The dead zones are stored before the speed check, so they change even when the
            // speeds are missing and the rest of the reply is dropped.
            this.deadHeading = (Integer) message.params.get("query_deadHeading");
            this.deadPitch = (Integer) message.params.get("query_deadPitch");
            Integer speedHeading = (Integer) message.params.get("query_follow_speedHeading");
            Integer speedPitch = (Integer) message.params.get("query_follow_speedPitch");
            if(speedHeading == null || speedPitch == null) {
                return;
            }

            // The argument order, heading then pitch, matches applyFollowSpeed.
            this.applyFollowSpeed(speedHeading, speedPitch);
        }
        else if(type == 26) {
            if(data.length < 13 ) {
                return;
            }
            // Logs the raw reply bytes in hex before the parsed values are read.
            LogUtils.debug(TAG, "data = " + ByteUtil.toHexString(data));

            Integer speedRoll = (Integer) message.params.get("query_joyStick_speedRoll");
            Integer speedPitch = (Integer) message.params.get("query_joyStick_speedPitch");
            Integer speedHeading = (Integer) message.params.get("query_joyStick_speedHeading");
            Boolean reverseRoll = (Boolean) message.params.get("query_joystick_rollReversion");
            Boolean reversePitch = (Boolean) message.params.get("query_joystick_verticalReversion");
            Boolean reverseHeading = (Boolean) message.params.get("query_joystick_horizontalReversion");
            if(speedRoll == null || speedPitch == null || speedHeading == null
                    || reverseRoll == null || reversePitch == null || reverseHeading == null) {
                return;
            }
            // The argument order, roll, pitch, heading, matches applyJoystickSettings.
            this.applyJoystickSettings(speedRoll, speedPitch, speedHeading, reverseRoll, reversePitch, reverseHeading);
        }
        else if(type == 39) {
            if(data.length < 13) {
                return;
            }

            Integer roll = (Integer)message.params.get("query_zeroPosition_roll");
            Integer pitch = (Integer)message.params.get("query_zeroPosition_pitch");
            Integer heading = (Integer)message.params.get("query_zeroPosition_heading");
            if(roll == null || pitch == null || heading == null) {
                return;
            }

            // The values are passed undivided; applyZeroPosition divides them by 100.
            this.applyZeroPosition(roll, pitch, heading);
        }
        else {
            // Any type other than 21 that reaches this branch is ignored.
            if(type != 21) {
                return;
            }

            if(data.length < 11) {
                return;
            }

            Integer offset = (Integer) message.params.get("query_attitudeTune_roll");
            if(offset == null) {
                return;
            }

            // The offset is applied as received, with no division, unlike the zero positions.
            this.applyRollOffset(offset);
        }
    }
}
