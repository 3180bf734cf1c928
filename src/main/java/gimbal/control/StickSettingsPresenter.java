/*
 * Backs a list of gimbal stick settings shown by an ItemAdapter. It builds item groups for
 * tracking speed, joystick speed, joystick reverse and attitude offset, turns user edits from the
 * adapter callbacks into BLE commands or app configuration writes, and folds device replies back
 * into the items. Each ConfigBundle is routed by its timeoutMs value used as a key; priority holds
 * the current value, flags the default, and maxSize and limit the lower and upper bounds. The
 * fields headingSpeed, pitchSpeed, pitchReversed and headingReversed cache the last stick state,
 * so each joystick command carries all four values. Since groups starts null, initGroups must run
 * before getAdapter, the adapter callbacks or any reset.
 */
package gimbal.control;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import config.AppConfigureManager;

import cc.ItemAdapter;

import bluetooth.BleConnectionManager;

import app.common.ByteUtil;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.managers.appConfigure.JXAppConfigureParam;
import com.pelrono.dratanix.managers.blueTooth.model.JXDeviceModel;

import camera.protocol.CameraCommands;
import camera.protocol.DeviceMessage;

import app.config.ConfigBundle;
import app.config.ItemGroup;

import ik.Command;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.buffer.LogUtils;

import app.camera5.CameraParams;
import app.camera5.CameraSettingsManager;

/**
 * Tracking speed, joystick speed, joystick reverse, rotate stick speed and attitude offset settings.
 */
public class StickSettingsPresenter implements ItemAdapter.ItemListener {

    /**
     * Callbacks to the screen. The presenter holds them through a WeakReference so it does not
     * keep the screen alive, and it checks for a cleared reference before each call.
     */
    public interface Listener {
        /** called after a group reset action was handled */
        void onActionChanged(int action);

        /** called when device status info updated */
        void onStatusUpdate();

        /** called after a pan file update when the connected device does not report isTypeFlag1 */
        void onPanError();
    }

    public static final String TAG = "a";

    /**
     * Passed as the mode argument of each sendDataWithMode call in this class except queryDevice,
     * which passes 50.
     */
    public static final int sendPriority = 100;

    public BleConnectionManager bluetoothManager;
    public ItemAdapter adapter;
    /**
     * The ordered list the adapter renders; group indexes in the adapter callbacks are positions
     * in it. After initGroups the positions are 0 tracking (type 0), 1 joystick speed (type 2), 2
     * reverse (type 3) and 3 attitude offset (type 5).
     */
    public List<ItemGroup> groups;
    public WeakReference<Listener> listener;
    public Handler mainHandler;

    /**
     * Both are set to 15 in the constructor, the same as the limit of the two joystick speed
     * items.
     */
    public int maxPitchSpeed;
    public int maxHeadingSpeed;

    /**
     * Last known stick state. Each joystick command here reads its unchanged values from these
     * fields, so a stale value is resent to the device. The defaults of 10 match the joystick
     * items' defaults.
     */
    public int pitchSpeed = 10;
    public int rotateSpeed = 0;
    public int headingSpeed = 10;

    public boolean pitchReversed = false;
    public boolean headingReversed = false;

    public boolean stickEnabled = false;
    public int headingMode = 0;
    public int pitchMode = 0;
    public int rollMode = 0;

    // Configure manager
    public AppConfigureManager configureManager;

    public StickSettingsPresenter() {
        maxPitchSpeed = 15;
        maxHeadingSpeed = 15;
        mainHandler = new Handler(Looper.getMainLooper());
        bluetoothManager = BleConnectionManager.getInstance();
        configureManager = AppConfigureManager.getInstance();
    }

    /**
     * Drops the adapter so the next getAdapter builds a new one over the current groups; a refresh
     * already posted by notifyAdapter then finds null and does nothing.
     */
    public void clearAdapter() {
        adapter = null;
    }

    /**
     * A null argument is ignored, so passing null leaves the existing listener registered instead
     * of clearing it.
     */
    public void setListener(Listener listener) {
        if (listener == null) return;
        this.listener = new WeakReference<Listener>(listener);
    }

    /**
     * Stores the picked value as the item's current value, posts a list refresh and then pushes
     * the value by key. Indexes past the end are ignored. The value is taken as given; only
     * incrementItem and decrementItem check it against maxSize and limit.
     */
    @Override
    public void setItemValue(int group, int item, int value) {
        if (group >= groups.size()) return;
        List<ConfigBundle> items = groups.get(group).items;
        if (item >= items.size()) return;

        ConfigBundle configBundle = items.get(item);
        configBundle.priority = value;
        notifyAdapter();
        applyItemValue(configBundle, value);
    }

    /**
     * Steps down by one only while the result stays at or above maxSize. For a joystick speed item
     * at 1 (maxSize 1), newVal 0 fails the test, so nothing changes and nothing is sent.
     */
    @Override
    public void decrementItem(int group, int item) {
        if (group >= groups.size()) return;
        List<ConfigBundle> items = groups.get(group).items;
        if (item >= items.size()) return;

        ConfigBundle configBundle = items.get(item);
        int newVal = configBundle.priority - 1;
        if (newVal >= configBundle.maxSize) {
            configBundle.priority = newVal;
            notifyAdapter();
            applyItemValue(configBundle, newVal);
        }
    }

    /**
     * A reverse switch stores 1 or 0 and sends a joystick command through applyReverseItem. Unlike
     * the numeric setters, it posts no list refresh.
     */
    @Override
    public void setItemBoolean(int group, int item, boolean value) {
        if (group >= groups.size()) return;
        List<ConfigBundle> items = groups.get(group).items;
        if (item >= items.size()) return;

        ConfigBundle configBundle = items.get(item);
        configBundle.priority = value ? 1 : 0;
        applyReverseItem(configBundle, value);
    }

    /**
     * Action codes match group types: 0 tracking, 2 joystick speed, 3 reverse, 5 attitude offset.
     * Any other code resets nothing, but the listener is still told.
     */
    @Override
    public void onActionSelected(int group, int action) {
        switch (action) {
            case 0:
                resetTrackingSpeed();
                break;
            case 2:
                resetJoystickSpeed();
                break;
            case 3:
                resetReverseGroup();
                break;
            case 5:
                resetAttitudeOffset();
                break;
        }
        if (listener != null && listener.get() != null)
            listener.get().onActionChanged(action);
    }

    /**
     * Steps up by one only while the result is at most limit. A tracking speed item at 15 would go
     * to 16, which is over 15, so it is ignored; at 14 it goes to 15, which is stored and written
     * to the configuration.
     */
    @Override
    public void incrementItem(int group, int item) {
        if (group >= groups.size()) return;
        List<ConfigBundle> items = groups.get(group).items;
        if (item >= items.size()) return;

        ConfigBundle configBundle = items.get(item);
        int newVal = configBundle.priority + 1;
        if (newVal <= configBundle.limit) {
            configBundle.priority = newVal;
            notifyAdapter();
            applyItemValue(configBundle, newVal);
        }
    }

    /**
     * Intermediate values while the user drags are ignored; only committed values through the
     * other callbacks are applied.
     */
    @Override
    public void onItemValueChanging(int group, int item, int value) {
    }

    /**
     * Sends two queries and changes no items itself; the replies take effect only when they are
     * passed to onDataReceived.
     */
    public void refreshDevice() {
        requestConfig();
        requestAttitude();
    }

    /**
     * Built lazily over the current groups, so initGroups has to run first.
     */
    public ItemAdapter getAdapter() {
        if (adapter == null) {
            adapter = new ItemAdapter(groups, this);
        }
        return adapter;
    }

    /**
     * True only when a device is connected and that device reports isTypeFlag128.
     */
    public final boolean supportsRotateStick() {
        JXDeviceModel device = bluetoothManager.getConnectedModel();
        if (device == null) return false;
        if (device.isTypeFlag128()) {
            return true;
        }
        return false;
    }

    /**
     * Copies the stored tracking settings into the first three items of group 0 in place, with no
     * list refresh. This relies on initGroups having put the tracking group first, with its items
     * in the order universal, live, minimum move.
     */
    public void loadConfigureValues() {
        JXAppConfigureParam param = configureManager.toParam();
        int universal = param.universalTrackingSpeed;
        int live = param.liveTrackingSpeed;
        int minMove = param.minMoveDistance;

        groups.get(0).items.get(0).priority = universal;
        groups.get(0).items.get(1).priority = live;
        groups.get(0).items.get(2).priority = minMove;
    }

    /**
     * Reuses the same list object, so an adapter already holding it sees the rebuilt groups. The
     * order of the add calls fixes the group positions. The rotate stick and extra groups are not
     * added here.
     */
    public void initGroups(Context context) {
        if (groups == null) {
            groups = new ArrayList<>();
        } else {
            groups.clear();
        }
        addTrackingSpeedGroup(context);
        addJoystickSpeedGroup(context);
        addReverseGroup(context);
        addAttitudeOffsetGroup(context);
    }

    /**
     * The attitude offset item ranges from -100 to 100 with a default of 0. Its key 10 routes
     * edits to sendPanFile and lets applyPanFile find it.
     */
    public final void addAttitudeOffsetGroup(Context context) {
        ItemGroup group = new ItemGroup();
        group.type = 5;
        group.title = context.getResources().getString(R.string.attitude_offset);
        group.caption = context.getResources().getString(R.string.attitude_offset_caption);
        ArrayList<ConfigBundle> list = new ArrayList<>();
        ConfigBundle offset = new ConfigBundle();
        offset.viewType = 0;
        offset.timeoutMs = 10;
        offset.title = context.getResources().getString(R.string.rollstick_axis);
        offset.caption = context.getResources().getString(R.string.attitude_offset_caption_not_pov);
        offset.flags = 0;
        offset.priority = 0;
        offset.maxSize = -100;
        offset.limit = 100;
        list.add(offset);
        group.items = list;
        groups.add(group);
    }

    /**
     * Adds nothing, so after initGroups no type 1 group exists.
     */
    public final void addExtraGroup(Context context) {
    }

    /**
     * Two switch items (viewType 1), keyed 6 for pitch and 7 for heading. Their flags default of 0
     * means a group reset turns both off.
     */
    public final void addReverseGroup(Context context) {
        ItemGroup group = new ItemGroup();
        group.type = 3;
        group.title = context.getResources().getString(R.string.joystick_reverse);
        ArrayList<ConfigBundle> list = new ArrayList<>();
        ConfigBundle pitchReverse = new ConfigBundle();
        pitchReverse.viewType = 1;
        pitchReverse.timeoutMs = 6;
        pitchReverse.title = context.getResources().getString(R.string.pitch_axis_reverse);
        pitchReverse.flags = 0;
        list.add(pitchReverse);
        ConfigBundle headingReverse = new ConfigBundle();
        headingReverse.viewType = 1;
        headingReverse.timeoutMs = 7;
        headingReverse.title = context.getResources().getString(R.string.heading_axis_reverse);
        headingReverse.flags = 0;
        list.add(headingReverse);
        group.items = list;
        groups.add(group);
    }

    /**
     * Pitch and heading speed items, keyed 3 and 4, with a range of 1 to 15 and a default of 10,
     * the same speeds resetSpeedToDefault sends.
     */
    public final void addJoystickSpeedGroup(Context context) {
        ItemGroup group = new ItemGroup();
        group.type = 2;
        group.title = context.getResources().getString(R.string.joystick_speed);
        ArrayList<ConfigBundle> list = new ArrayList<>();
        ConfigBundle pitchAxis = new ConfigBundle();
        pitchAxis.viewType = 0;
        pitchAxis.timeoutMs = 3;
        pitchAxis.title = context.getResources().getString(R.string.joystick_pitch_axis);
        pitchAxis.flags = 10;
        pitchAxis.priority = 10;
        pitchAxis.maxSize = 1;
        pitchAxis.limit = 15;
        list.add(pitchAxis);
        ConfigBundle headingAxis = new ConfigBundle();
        headingAxis.viewType = 0;
        headingAxis.timeoutMs = 4;
        headingAxis.title = context.getResources().getString(R.string.joystick_heading_axis);
        headingAxis.flags = 10;
        headingAxis.priority = 10;
        headingAxis.maxSize = 1;
        headingAxis.limit = 15;
        list.add(headingAxis);
        group.items = list;
        groups.add(group);
    }

    /**
     * The group is built only when supportsRotateStick holds at call time. Its key 2 has no branch
     * in applyItemValue, so edits to this item change only the list.
     */
    public final void addRotateStickGroup(Context context) {
        if (supportsRotateStick()) {
            ItemGroup group = new ItemGroup();
            group.type = 4;
            group.title = context.getResources().getString(R.string.rotatestick_speed);
            group.caption = context.getResources().getString(R.string.rotate_stick_caption);
            ArrayList<ConfigBundle> list = new ArrayList<>();
            ConfigBundle rotate = new ConfigBundle();
            rotate.viewType = 0;
            rotate.timeoutMs = 2;
            rotate.title = "";
            rotate.flags = 15;
            rotate.priority = 15;
            rotate.maxSize = 10;
            rotate.limit = 40;
            list.add(rotate);
            group.items = list;
            groups.add(group);
        }
    }

    /**
     * Three items keyed 12, 13 and 14, written to the app configuration rather than the device.
     * Their defaults of 11, 8 and 30 equal what saveDefaultTrackingSpeed stores.
     */
    public final void addTrackingSpeedGroup(Context context) {
        ItemGroup group = new ItemGroup();
        group.type = 0;
        group.title = context.getResources().getString(R.string.tracking_speed);
        ArrayList<ConfigBundle> list = new ArrayList<>();
        ConfigBundle universal = new ConfigBundle();
        universal.viewType = 0;
        universal.timeoutMs = 12;
        universal.title = context.getResources().getString(R.string.universal_tracking_speed);
        universal.flags = 11;
        universal.priority = 11;
        universal.maxSize = 5;
        universal.limit = 15;
        list.add(universal);
        ConfigBundle live = new ConfigBundle();
        live.viewType = 0;
        live.timeoutMs = 13;
        live.title = context.getResources().getString(R.string.live_tracking_speed);
        live.flags = 8;
        live.priority = 8;
        live.maxSize = 5;
        live.limit = 15;
        list.add(live);
        ConfigBundle minMove = new ConfigBundle();
        minMove.viewType = 0;
        minMove.timeoutMs = 14;
        minMove.title = context.getResources().getString(R.string.tracking_min_move_distance);
        minMove.flags = 30;
        minMove.priority = 30;
        minMove.maxSize = 10;
        minMove.limit = 50;
        list.add(minMove);
        group.items = list;
        groups.add(group);
    }

    /**
     * Resets every group to its defaults and pushes them out; a missing or empty groups list does
     * nothing.
     */
    public void refresh() {
        if (groups == null || groups.isEmpty()) return;
        resetAllGroups();
    }

    /**
     * With no connection handle, asks the device for its cloud version using mode 50. With a
     * handle, it only tells the listener to update status.
     */
    public void queryDevice() {
        JXDeviceModel device = bluetoothManager.getConnectedModel();
        if (device == null) return;
        if (device.connectionHandle == null) {
            Command command = CameraCommands.queryCloudVersion();
            bluetoothManager.sendDataWithMode(device, command, 50);
        } else {
            if (listener != null && listener.get() != null)
                listener.get().onStatusUpdate();
        }
    }

    /**
     * Dispatches device replies by command code. Each branch first drops replies shorter than its
     * minimum length. The last two branches read parsed fields from deviceItem.values, and a
     * missing field drops the whole reply so partial state is never applied.
     */
    public void onDataReceived(int cmd, JXDeviceModel device, byte[] respData, DeviceMessage deviceItem) {
        if (cmd == 32796) {
            if (respData.length <= 10) return;
            if (listener != null && listener.get() != null)
                listener.get().onStatusUpdate();

        } else if (cmd == 32781) {
            if (respData.length < 13) return;

            LogUtils.debug(TAG, "data = " + ByteUtil.bytesToHex(respData));
            Integer pitchSpeedVal = (Integer) deviceItem.values.get("rockerDirectionAndSpeed_pitchSpeed_inquireValueKey");
            Integer headingSpeedVal = (Integer) deviceItem.values.get("rockerDirectionAndSpeed_headingSpeed_inquireValueKey");
            Boolean pitchDir = (Boolean) deviceItem.values.get("rockerDirectionAndSpeed_pitchDir_inquireValueKey");
            Boolean headingDir = (Boolean) deviceItem.values.get("rockerDirectionAndSpeed_headingDir_inquireValueKey");
            if (pitchSpeedVal == null || headingSpeedVal == null || pitchDir == null || headingDir == null)
                return;
            applyStickValues(pitchSpeedVal, headingSpeedVal, pitchDir, headingDir);

        } else if (cmd == 32790) {
            if (respData.length < 12) return;

            Integer panFile = (Integer) deviceItem.values.get("panFile_inquireValueKey");
            if (panFile == null) return;

            applyPanFile(panFile);
        }
    }

    /**
     * Stores the reported offset in the camera settings, copies it into every key-10 item and
     * posts a refresh. Afterwards, onPanError fires only when a device is connected and that
     * device does not report isTypeFlag1.
     */
    public final void applyPanFile(int panFile) {
        if (groups == null || groups.size() == 0) return;
        CameraSettingsManager manager = CameraSettingsManager.getInstance();
        CameraParams params = manager.toCameraParams();
        params.offset = panFile;
        manager.applyParams(params);

        for (ItemGroup group : groups) {
            List<ConfigBundle> items = group.items;
            for (ConfigBundle configBundle : items) {
                if (configBundle.timeoutMs == 10) {
                    configBundle.priority = panFile;
                }
            }
        }
        notifyAdapter();
        JXDeviceModel device = bluetoothManager.getConnectedModel();
        if (device == null) return;
        try {
            if (!device.isTypeFlag1()) {
                if (listener != null && listener.get() != null)
                    listener.get().onPanError();
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Overwrites the cached stick fields, then mirrors them into the items keyed 3, 4, 6 and 7
     * (booleans as 1 or 0) so the list shows the device state. Nothing is sent back.
     */
    public final void applyStickValues(int rockerHeadingSpeed, int rockerPitchSpeed, boolean isReversePitchDir, boolean isReverseHeadingDir) {
        if (groups == null || groups.isEmpty()) return;
        headingSpeed = rockerHeadingSpeed;
        pitchSpeed = rockerPitchSpeed;
        pitchReversed = isReversePitchDir;
        headingReversed = isReverseHeadingDir;

        for (ItemGroup group : groups) {
            List<ConfigBundle> items = group.items;
            for (ConfigBundle item : items) {
                if (item.timeoutMs == 3) {
                    item.priority = rockerHeadingSpeed;
                } else if (item.timeoutMs == 4) {
                    item.priority = rockerPitchSpeed;
                } else if (item.timeoutMs == 6) {
                    item.priority = isReversePitchDir ? 1 : 0;
                } else if (item.timeoutMs == 7) {
                    item.priority = isReverseHeadingDir ? 1 : 0;
                }
            }
        }
        notifyAdapter();
    }

    /**
     * Asks for the current joystick direction and speed; without a connected device it does
     * nothing.
     */
    public final void requestConfig() {
        JXDeviceModel device = bluetoothManager.getConnectedModel();
        if (device == null) return;
        Command command = CameraCommands.queryJoystickDirectionSpeed();
        bluetoothManager.sendDataWithMode(device, command, sendPriority);
    }

    public final void requestAttitude() {
        JXDeviceModel device = bluetoothManager.getConnectedModel();
        if (device == null) return;
        Command command = CameraCommands.queryHorizontalTrim();
        bluetoothManager.sendDataWithMode(device, command, sendPriority);
    }

    // keys: 3/4 joystick speed, 10 attitude offset, 12-14 tracking settings
    public final void applyItemValue(ConfigBundle configVal, int newVal) {
        // Keys with no branch, such as 2 for the rotate stick item, are ignored.
        if (configVal == null) return;
        int key = configVal.timeoutMs;
        if (key == 3) {
            sendHeadingSpeed(newVal);
        } else if (key == 4) {
            sendPitchSpeed(newVal);
        } else if (key == 10) {
            sendPanFile(newVal);
        } else if (key == 12) {
            // Each tracking key reads the whole configuration, changes one field and applies it
            // back, so the other fields keep their stored values.
            JXAppConfigureParam param = configureManager.toParam();
            param.universalTrackingSpeed = newVal;
            configureManager.applyParam(param);
        } else if (key == 13) {
            JXAppConfigureParam param = configureManager.toParam();
            param.liveTrackingSpeed = newVal;
            configureManager.applyParam(param);
        } else if (key == 14) {
            JXAppConfigureParam param = configureManager.toParam();
            param.minMoveDistance = newVal;
            configureManager.applyParam(param);
        }
    }

    /**
     * Builds one command with the arguments heading reverse, pitch reverse, pitch speed and
     * heading speed, taking all but the new heading speed from the cache. headingSpeed is updated
     * before the device check, so even offline the next command carries it.
     */
    public final void sendHeadingSpeed(int newVal) {
        int panReverse = pitchReversed ? 1 : 0;
        int headingReverse = headingReversed ? 1 : 0;
        int lastPitch = pitchSpeed;
        headingSpeed = newVal;

        JXDeviceModel device = bluetoothManager.getConnectedModel();
        if (device == null) return;
        Command command = CameraCommands.setJoystickDirectionSpeed(headingReverse, panReverse, lastPitch, newVal);
        bluetoothManager.sendDataWithMode(device, command, sendPriority);
    }

    /**
     * The pitch counterpart of sendHeadingSpeed: caches the new pitch speed and sends it with the
     * cached heading speed and both reverse flags.
     */
    public final void sendPitchSpeed(int newVal) {
        int panReverse = pitchReversed ? 1 : 0;
        int headingReverse = headingReversed ? 1 : 0;
        int lastSpeed = headingSpeed;
        pitchSpeed = newVal;
        JXDeviceModel device = bluetoothManager.getConnectedModel();
        if (device == null) return;
        Command command = CameraCommands.setJoystickDirectionSpeed(headingReverse, panReverse, newVal, lastSpeed);
        bluetoothManager.sendDataWithMode(device, command, sendPriority);
    }

    /**
     * Caches the new flag first, then sends it beside the cached pitch flag and both cached
     * speeds.
     */
    public final void sendHeadingReverse(boolean reversed) {
        int panReverse = pitchReversed ? 1 : 0;
        int lastSpeed = headingSpeed;
        int lastPitch = pitchSpeed;
        headingReversed = reversed;
        JXDeviceModel device = bluetoothManager.getConnectedModel();
        if (device == null) return;
        Command command = CameraCommands.setJoystickDirectionSpeed(reversed ? 1 : 0, panReverse, lastPitch, lastSpeed);
        bluetoothManager.sendDataWithMode(device, command, sendPriority);
    }

    public final void sendPitchReverse(boolean reversed) {
        int headingReverse = headingReversed ? 1 : 0;
        int lastSpeed = headingSpeed;
        int lastPitch = pitchSpeed;
        pitchReversed = reversed;
        JXDeviceModel device = bluetoothManager.getConnectedModel();
        if (device == null) return;
        Command command = CameraCommands.setJoystickDirectionSpeed(headingReverse, reversed ? 1 : 0, lastPitch, lastSpeed);
        bluetoothManager.sendDataWithMode(device, command, sendPriority);
    }

    /**
     * Routes switch key 6 to pitch and key 7 to heading; other keys do nothing.
     */
    public final void applyReverseItem(ConfigBundle configVal, boolean inRever) {
        if (configVal == null) return;
        int multipleFile = configVal.timeoutMs;
        if (multipleFile == 6) {
            sendPitchReverse(inRever);
        } else if (multipleFile == 7) {
            sendHeadingReverse(inRever);
        }
    }

    /**
     * Writes the offset to the camera settings before checking for a device, so the local value
     * changes even when offline.
     */
    public final void sendPanFile(int value) {

        CameraSettingsManager manager = CameraSettingsManager.getInstance();
        CameraParams params = manager.toCameraParams();
        params.offset = value;
        manager.applyParams(params);

        JXDeviceModel device = bluetoothManager.getConnectedModel();
        if (device == null) return;
        Command command = CameraCommands.setHorizontalTrim(value);
        bluetoothManager.sendDataWithMode(device, command, sendPriority);
    }

    /**
     * Same steps as sendPanFile with a value of 0.
     */
    public final void sendAttitudeReset() {
        CameraSettingsManager manager = CameraSettingsManager.getInstance();
        CameraParams params = manager.toCameraParams();
        params.offset = 0;
        manager.applyParams(params);

        JXDeviceModel device = bluetoothManager.getConnectedModel();
        if (device == null) return;
        Command command = CameraCommands.setHorizontalTrim(0);
        bluetoothManager.sendDataWithMode(device, command, sendPriority);
    }

    /**
     * The order fixes the final joystick command. resetJoystickSpeed sends speeds of 10 with the
     * current reverse flags, then resetReverseGroup clears both flags and sends again, so the last
     * command is speeds of 10 with no reverse. Each reset posts its own refresh.
     */
    public void resetAllGroups() {
        resetTrackingSpeed();
        resetExtraGroup();
        resetJoystickSpeed();
        resetReverseGroup();
        resetRotateStickSpeed();
        resetAttitudeOffset();
    }

    /**
     * Every reset follows this pattern: the first group of the matching type gets each item's
     * priority set back to flags, and later groups of that type are untouched. The refresh is
     * posted even if no group matched, then the defaults are pushed.
     */
    public final void resetTrackingSpeed() {

        for (ItemGroup itemGroup : groups) {
            if (itemGroup.type != 0) {
                continue;
            }

            List<ConfigBundle> settings = itemGroup.items;
            for (ConfigBundle setting : settings) {
                setting.priority = setting.flags;
            }

            break;
        }

        notifyAdapter();

        saveDefaultTrackingSpeed();
    }

    /**
     * After initGroups there is no type 1 group and sendExtraDefaults is empty, so this only posts
     * a refresh.
     */
    public final void resetExtraGroup() {

        for (ItemGroup itemGroup : groups) {
            if (itemGroup.type != 1) {
                continue;
            }

            List<ConfigBundle> settings = itemGroup.items;
            for (ConfigBundle setting : settings) {
                setting.priority = setting.flags;
            }

            break;
        }

        notifyAdapter();

        sendExtraDefaults();
    }

    /**
     * Local only, because stopRotation is empty.
     */
    public final void resetRotateStickSpeed() {

        for (ItemGroup itemGroup : groups) {
            if (itemGroup.type != 4) {
                continue;
            }

            List<ConfigBundle> settings = itemGroup.items;
            for (ConfigBundle setting : settings) {
                setting.priority = setting.flags;
            }

            break;
        }

        notifyAdapter();

        stopRotation();
    }

    public final void resetAttitudeOffset() {

        for (ItemGroup itemGroup : groups) {
            if (itemGroup.type != 5) {
                continue;
            }

            List<ConfigBundle> settings = itemGroup.items;
            for (ConfigBundle setting : settings) {
                setting.priority = setting.flags;
            }

            break;
        }

        notifyAdapter();

        //send to device
        sendAttitudeReset();
    }

    public final void resetReverseGroup() {

        for (ItemGroup itemGroup : groups) {
            if (itemGroup.type != 3) {
                continue;
            }

            List<ConfigBundle> settings = itemGroup.items;
            for (ConfigBundle setting : settings) {
                setting.priority = setting.flags;
            }

            break;
        }

        notifyAdapter();

        //send to device
        sendStickSpeed();
    }

    public final void resetJoystickSpeed() {

        for (ItemGroup itemGroup : groups) {
            if (itemGroup.type != 2) {
                continue;
            }

            List<ConfigBundle> settings = itemGroup.items;
            for (ConfigBundle setting : settings) {
                setting.priority = setting.flags;
            }

            break;
        }

        notifyAdapter();

        //send to device
        resetSpeedToDefault();
    }

    /**
     * Clears both cached reverse flags before the device check, so they stay cleared even without
     * a connection. It then sends the cached speeds with reverse 0.
     */
    public final void sendStickSpeed() {

        int speedX = headingSpeed;
        int speedY = pitchSpeed;

        int panReverse = 0;
        pitchReversed = false;
        headingReversed = false;

        int headingReverse = 0;
        JXDeviceModel device = bluetoothManager.getConnectedModel();
        if (device == null) return;

        Command command = CameraCommands.setJoystickDirectionSpeed(headingReverse, panReverse, speedY, speedX);
        bluetoothManager.sendDataWithMode(device, command, sendPriority);
    }

    /**
     * rotateSpeed becomes 15 when the connected device reports isBondedNotConnected or
     * isTypeFlag128, and 0 otherwise, including when no device is connected. Both speeds become 10
     * and the reverse flags are kept; the fields change before the device null check.
     */
    public final void resetSpeedToDefault() {
        JXDeviceModel device = bluetoothManager.getConnectedModel();

        if (device != null && (device.isBondedNotConnected() || device.isTypeFlag128())) {
            rotateSpeed = 15;
        } else {
            rotateSpeed = 0;
        }

        headingSpeed = 10;
        pitchSpeed = 10;

        int speedX = headingSpeed;
        int speedY = pitchSpeed;

        int headingReverse = headingReversed ? 1 : 0;
        int panReverse = pitchReversed ? 1 : 0;

        if (device == null) return;

        Command command = CameraCommands.setJoystickDirectionSpeed(headingReverse, panReverse, speedY, speedX);
        bluetoothManager.sendDataWithMode(device, command, sendPriority);
    }

    /**
     * These values match the tracking items' defaults, so the stored configuration agrees with the
     * list after a reset.
     */
    public final void saveDefaultTrackingSpeed() {
        JXAppConfigureParam param = configureManager.toParam();
        param.universalTrackingSpeed = 11;
        param.liveTrackingSpeed = 8;
        param.minMoveDistance = 30;
        configureManager.applyParam(param);
    }

    public final void sendExtraDefaults() {
    }

    public final void stopRotation() {
    }

    /**
     * Posts to the main looper so refreshItems runs on the UI thread whichever thread calls this.
     * The adapter field is read when the runnable runs, not when it is posted.
     */
    public final void notifyAdapter() {
        if (mainHandler == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) {
                    adapter.refreshItems();
                }
            }
        });
    }

}
