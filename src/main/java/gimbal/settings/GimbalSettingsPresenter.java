/*
 * Presents the axis settings screen as a list of parameter groups, and keeps those groups, a set
 * of cached axis values and the connected BLE device in step. buildGroups must run first: it fills
 * the shared groups list that the adapter, click callbacks, reset methods and apply methods all
 * read, and most of them use it without a null check. User edits come in through the
 * ParameterGroupListener callbacks. Each edit updates the item, posts an adapter refresh to the
 * main thread and goes to dispatchItemValue, which picks by item type whether to send a frame or
 * write app config. Device replies come back through handleQueryResponse, which copies decoded
 * values from frameInfo.extras into the cached fields and the matching items. Single-value
 * commands resend a whole frame built from those cached fields, so the fields must hold the
 * device's current values.
 */
package gimbal.settings;

import app.ble.BleManager;

import app.gl.Logger;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.camera3.CameraSettings;
import app.camera3.CameraSnapshot;
import app.config4.AppConfigManager;
import app.parameter.settings.ParameterGroupModel;
import app.protocol2.Frame;
import app.util.StringUtils;
import com.aochuan.dratanix.R;
import com.pelrono.dratanix.managers.appConfigure.JXAppConfigureParam;
import com.pelrono.dratanix.managers.blueTooth.model.JXDeviceModel;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import model.ParameterGroup;
import model.ParameterItem;
import protocol.FrameCodec;
import protocol.FrameInfo;

/**
 * Presenter that holds business logic for Gimbal Settings module.
 * Handles all user interactions, device communication, and data management.
 */
public class GimbalSettingsPresenter implements ParameterGroupModel.ParameterGroupListener {
    /**
     * Used here only as the tag for the debug log of the joystick query payload.
     */
    public static final String TAG;
    /**
     * A versionCode at or above this, on a device whose isClass1 is false, enables the three extra
     * attitude offset items and the attitude query. The same check in applyRollAxis suppresses
     * onOffsetsUpdated.
     */
    public static final int FIRMWARE_THRESHOLD = 3108;
    /**
     * Passed as the third argument to sendCommandWithId by every query and setting sender here;
     * refreshDeviceState passes 50 instead.
     */
    public static final int SEND_TIMEOUT = 100;

    /**
     * Created lazily by getOrCreateAdapter and dropped by clearAdapter. refreshAdapter skips
     * notification while it is null, so edits made with no adapter only change the items.
     */
    public ParameterGroupModel adapter;
    /**
     * One group per settings section, in the order buildGroups adds them. The rotate-stick group
     * exists only when hasPovSupport is true, so later positions shift and the reset code finds
     * groups by type instead of index. The tracking group always sits at index 0, which
     * loadTrackingSpeeds relies on.
     */
    public List<ParameterGroup> groups;
    /**
     * Held weakly so the presenter does not keep the view alive; every use checks both the
     * reference and get() for null.
     */
    public WeakReference<ViewListener> viewRef;

    /**
     * Cached values that the frame-25 and frame-27 senders combine with the one changed value, so
     * a single edit resends a complete frame.
     */
    public int followSpeedPitch = 15;
    public int followSpeedHeading = 15;
    public int joystickHeadingSpeed = 12;
    public int joystickRollSpeed = 0;
    public int joystickPitchSpeed = 10;
    /**
     * Sent as 0 or 1 in the first three slots of frame 27. rollReversed is changed only by a
     * joystick query reply, since no roll switch is built.
     */
    public boolean pitchReversed = false;
    public boolean headingReversed = false;
    public boolean rollReversed = false;
    /**
     * Attitude offsets that sendOffsets sends together. dispatchItemValue stores item values here,
     * applyZeroPositionOffsets stores device values scaled down by 100, and
     * sendAttitudeOffsetCommands zeroes them.
     */
    public int rollOffset = 0;
    public int headingOffset = 0;
    public int pitchOffset = 0;
    /**
     * Follow dead-zone values with no item of their own. They are overwritten from the follow
     * query reply and passed unchanged in every frame-25 send.
     */
    public Integer deadHeading = 1;
    public Integer deadPitch = 3;

    /**
     * Bound to the main looper, so refreshAdapter's posted work runs on the main thread whichever
     * thread changed the data.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Shared singletons. Each device action first asks findConnectedModel and sends nothing when
     * it returns null.
     */
    public BleManager deviceManager = BleManager.getInstance();
    public AppConfigManager configManager = AppConfigManager.getInstance();

    static {
        TAG = "a";
    }

    /**
     * Listener interface for view callbacks.
     */
    public interface ViewListener {
        /**
         * Fired after zero-position offsets are applied, and from applyRollAxis only on older
         * firmware or class-1 devices.
         */
        void onOffsetsUpdated();
        /**
         * Receives the same index that onResetClick got, after the reset has run.
         */
        void onResetGroup(int position);
        /**
         * Fired when refreshDeviceState finds a connectionListener already present, or when a
         * command-80 reply carries more than 10 bytes.
         */
        void onQueryResult();
    }

    /**
     * Sets the view listener for callbacks.
     */
    public void setViewListener(ViewListener listener) {
        // A null listener is ignored, so a previously set view stays registered.
        if (listener == null) {
            return;
        }
        viewRef = new WeakReference<>(listener);
    }

    /**
     * Builds parameter groups for the gimbal settings list.
     */
    public void buildGroups(Context context) {
        // Clearing rather than replacing keeps the same list object that an existing adapter was
        // constructed with.
        if (groups == null) {
            groups = new ArrayList<>();
        } else {
            groups.clear();
        }

        // The call order fixes group positions: tracking speed is always first, the rotate-stick
        // group may be absent, and attitude offset is always last.
        addTrackingSpeedGroup(context);
        addFollowingSpeedGroup(context);
        addJoystickSpeedGroup(context);
        addJoystickReverseGroup(context);
        addRotateStickGroup(context);
        addAttitudeOffsetGroup(context);
    }

    /**
     * Tracking items (types 12 to 14) are app settings, not device values. dispatchItemValue
     * writes them to app config. Their starting values are the defaults 30, 45 and 30, which
     * saveTrackingSpeeds writes back on reset; loadTrackingSpeeds replaces them with the stored
     * config.
     */
    public final void addTrackingSpeedGroup(Context context) {
        ParameterGroup group = new ParameterGroup();
        // Group type numbers 0 to 5 are the keys that onResetClick and the reset methods use to
        // find a group.
        group.type = 0;
        group.title = context.getResources().getString(R.string.tracking_speed);

        List<ParameterItem> items = new ArrayList<>();
        ParameterItem pageSize = new ParameterItem();
        pageSize.style = 0;
        // Item type numbers route values in dispatchItemValue and the apply methods. Lookups scan
        // every group by type, so a type used twice would be updated and dispatched in both
        // places.
        pageSize.type = 12;
        pageSize.title = context.getResources().getString(R.string.universal_tracking_speed);
        pageSize.value = 30;
        pageSize.defaultValue = 30;
        pageSize.minValue = 10;
        pageSize.maxValue = 50;
        items.add(pageSize);

        ParameterItem itemHeight = new ParameterItem();
        itemHeight.style = 0;
        itemHeight.type = 13;
        itemHeight.title = context.getResources().getString(R.string.live_tracking_speed);
        itemHeight.value = 45;
        itemHeight.defaultValue = 45;
        itemHeight.minValue = 10;
        itemHeight.maxValue = 50;
        items.add(itemHeight);

        ParameterItem listPadding = new ParameterItem();
        listPadding.style = 0;
        listPadding.type = 14;
        listPadding.title = context.getResources().getString(R.string.tracking_min_move_distance);
        listPadding.value = 30;
        listPadding.defaultValue = 30;
        listPadding.minValue = 10;
        listPadding.maxValue = 50;
        items.add(listPadding);

        group.items = items;
        groups.add(group);
    }

    /**
     * Follow speed items range from 0 to 60. A change goes out in a frame-25 command together with
     * the cached dead zones.
     */
    public final void addFollowingSpeedGroup(Context context) {
        ParameterGroup group = new ParameterGroup();
        group.type = 1;
        group.title = context.getResources().getString(R.string.following_speed);

        List<ParameterItem> items = new ArrayList<>();

        ParameterItem pitch = new ParameterItem();
        pitch.style = 0;
        pitch.type = 0;
        pitch.title = context.getResources().getString(R.string.pitch_axis);
        pitch.value = 15;
        pitch.defaultValue = 15;
        pitch.minValue = 0;
        pitch.maxValue = 60;
        items.add(pitch);

        ParameterItem heading = new ParameterItem();
        heading.style = 0;
        heading.type = 1;
        heading.title = context.getResources().getString(R.string.heading_axis);
        heading.value = 15;
        heading.defaultValue = 15;
        heading.minValue = 0;
        heading.maxValue = 60;
        items.add(heading);

        group.items = items;
        groups.add(group);
    }

    /**
     * Through dispatchItemValue, type 3 feeds joystickPitchSpeed and type 4 feeds
     * joystickHeadingSpeed; both go out in frame 27 with the cached reverse flags.
     */
    public final void addJoystickSpeedGroup(Context context) {
        ParameterGroup group = new ParameterGroup();
        group.type = 2;
        group.title = context.getResources().getString(R.string.joystick_speed);

        List<ParameterItem> items = new ArrayList<>();

        ParameterItem pitch = new ParameterItem();
        pitch.style = 0;
        pitch.type = 3;
        pitch.title = context.getResources().getString(R.string.joystick_pitch_axis);
        pitch.value = 10;
        pitch.defaultValue = 10;
        pitch.minValue = 1;
        pitch.maxValue = 30;
        items.add(pitch);

        ParameterItem heading = new ParameterItem();
        heading.style = 0;
        heading.type = 4;
        heading.title = context.getResources().getString(R.string.joystick_heading_axis);
        heading.value = 12;
        heading.defaultValue = 12;
        heading.minValue = 1;
        heading.maxValue = 24;
        items.add(heading);

        group.items = items;
        groups.add(group);
    }

    public final void addJoystickReverseGroup(Context context) {
        ParameterGroup group = new ParameterGroup();
        group.type = 3;
        group.title = context.getResources().getString(R.string.joystick_reverse);

        List<ParameterItem> items = new ArrayList<>();

        ParameterItem pitchReverse = new ParameterItem();
        // Style 1 items act as switches holding 1 or 0. Their changes arrive through
        // onBooleanChanged and applyReverseSetting rather than dispatchItemValue.
        pitchReverse.style = 1;
        pitchReverse.type = 6;
        pitchReverse.title = context.getResources().getString(R.string.pitch_axis_reverse);
        pitchReverse.value = 0;
        items.add(pitchReverse);

        ParameterItem headingReverse = new ParameterItem();
        headingReverse.style = 1;
        headingReverse.type = 7;
        headingReverse.title = context.getResources().getString(R.string.heading_axis_reverse);
        headingReverse.value = 0;
        items.add(headingReverse);

        group.items = items;
        groups.add(group);
    }

    public final void addRotateStickGroup(Context context) {
        // Added only when the connected device reports isClass128. With no device the group is
        // left out and the attitude group moves up one position.
        if (hasPovSupport()) {
            ParameterGroup group = new ParameterGroup();
            group.type = 4;
            group.title = context.getResources().getString(R.string.rotatestick_speed);
            group.caption = context.getResources().getString(R.string.rotate_stick_caption);

            List<ParameterItem> items = new ArrayList<>();

            ParameterItem rotateStick = new ParameterItem();
            rotateStick.style = 0;
            rotateStick.type = 2;
            // The item has no title of its own; the group title and caption label it.
            rotateStick.title = "";
            rotateStick.value = 15;
            rotateStick.defaultValue = 15;
            rotateStick.minValue = 10;
            rotateStick.maxValue = 40;
            items.add(rotateStick);

            group.items = items;
            groups.add(group);
        }
    }

    /**
     * The type 10 item is always present, ranges from -100 to 100 and is sent through
     * sendModeCommand. The roll, pitch and heading offset items (types 11, 9 and 8) are added only
     * under the firmware and class condition.
     */
    public final void addAttitudeOffsetGroup(Context context) {
        ParameterGroup group = new ParameterGroup();
        group.type = 5;
        group.title = context.getResources().getString(R.string.attitude_offset);
        group.caption = context.getResources().getString(R.string.attitude_offset_caption);

        List<ParameterItem> items = new ArrayList<>();

        ParameterItem cameraPitch = new ParameterItem();
        cameraPitch.style = 0;
        cameraPitch.type = 10;
        cameraPitch.title = context.getResources().getString(R.string.rollstick_axis);
        cameraPitch.caption = context.getResources().getString(R.string.attitude_offset_caption_not_pov);
        cameraPitch.value = 0;
        cameraPitch.defaultValue = 0;
        cameraPitch.minValue = -100;
        cameraPitch.maxValue = 100;
        items.add(cameraPitch);

        JXDeviceModel device = deviceManager.findConnectedModel();
        // Needs a connected device with a connectionListener at build time. A device that connects
        // later gets the extra items only when buildGroups runs again.
        if (device != null && device.connectionListener != null && device.connectionListener.versionCode >= FIRMWARE_THRESHOLD) {
            try {
                if (!device.isClass1()) {
                    ParameterItem rollAxis = new ParameterItem();
                    rollAxis.style = 0;
                    rollAxis.type = 11;
                    rollAxis.title = context.getResources().getString(R.string.rollstick_axis);
                    rollAxis.caption = context.getResources().getString(R.string.attitude_offset_caption_pov);
                    rollAxis.value = 0;
                    rollAxis.defaultValue = 0;
                    rollAxis.minValue = -10;
                    rollAxis.maxValue = 10;
                    items.add(rollAxis);

                    ParameterItem pitchAxis = new ParameterItem();
                    pitchAxis.style = 0;
                    pitchAxis.type = 9;
                    pitchAxis.title = context.getResources().getString(R.string.pitch_axis);
                    pitchAxis.caption = context.getResources().getString(R.string.attitude_offset_caption_f);
                    pitchAxis.value = 0;
                    pitchAxis.defaultValue = 0;
                    pitchAxis.minValue = -10;
                    pitchAxis.maxValue = 10;
                    items.add(pitchAxis);

                    ParameterItem headingAxis = new ParameterItem();
                    headingAxis.style = 0;
                    headingAxis.type = 8;
                    headingAxis.title = context.getResources().getString(R.string.heading_axis);
                    headingAxis.caption = context.getResources().getString(R.string.attitude_offset_caption_f);
                    headingAxis.value = 0;
                    headingAxis.defaultValue = 0;
                    headingAxis.minValue = -30;
                    headingAxis.maxValue = 30;
                    items.add(headingAxis);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        group.items = items;
        groups.add(group);
    }

    /**
     * Gets or creates the parameter group adapter.
     */
    public ParameterGroupModel getOrCreateAdapter() {
        // Built once over whatever groups holds at that moment, so buildGroups must run first.
        // Later calls return the same adapter until clearAdapter.
        if (adapter == null) {
            adapter = new ParameterGroupModel(groups, this);
        }
        return adapter;
    }

    /**
     * Queries all parameters from the device.
     */
    public void queryAllParams() {
        // Replies come back through handleQueryResponse under command ids 39, 26 and 23, and 21
        // for the attitude query.
        queryZeroParams();
        queryJoystickParams();
        queryFollowParams();

        JXDeviceModel device = deviceManager.findConnectedModel();
        // Uses the same firmware and class condition that decides whether addAttitudeOffsetGroup
        // builds the extra offset items.
        if (device != null && device.connectionListener != null && device.connectionListener.versionCode >= FIRMWARE_THRESHOLD) {
            try {
                if (!device.isClass1()) {
                    queryAttitudeParams();
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Resets groups if they have been loaded.
     */
    public void resetGroupsIfLoaded() {
        // Guards resetAllGroups, whose reset methods iterate groups without a null check. Note
        // that resetting also sends default values to the device and writes app config.
        if (groups != null && groups.size() != 0) {
            resetAllGroups();
        }
    }

    /**
     * Queries the device state, or notifies the view when it is already known.
     */
    public void refreshDeviceState() {
        JXDeviceModel device = deviceManager.findConnectedModel();
        if (device == null) {
            return;
        }

        // A device that already has a connectionListener counts as queried, so the view is told at
        // once. Otherwise frame 80 is sent, and the view is notified when the command-80 reply
        // reaches handleQueryResponse.
        if (device.connectionListener != null) {
            if (viewRef != null && viewRef.get() != null) {
                viewRef.get().onQueryResult();
            }
        } else {
            Frame command = FrameCodec.buildFrame80Two();
            deviceManager.sendCommandWithId(device, command, 50);
        }
    }

    /**
     * Clears the adapter reference.
     */
    public void clearAdapter() {
        // Only drops the reference; the next getOrCreateAdapter builds a new adapter over the
        // current groups.
        adapter = null;
    }

    @Override
    public void onAddClick(int groupIndex, int itemIndex) {
        // Only the upper bound is checked, so an index past the end is ignored silently.
        if (groupIndex >= groups.size()) {
            return;
        }

        List<ParameterItem> items = groups.get(groupIndex).getItems();
        if (itemIndex >= items.size()) {
            return;
        }

        ParameterItem item = items.get(itemIndex);
        int newValue = item.getValue();

        // Adds one only while below maxValue, so at the limit nothing changes and nothing is sent.
        // For example, a tracking item at 49 becomes 50 and is refreshed and dispatched, while one
        // at 50 stays 50.
        if (newValue < item.getMaxValue()) {
            newValue++;
            item.setValue(newValue);
            refreshAdapter();
            dispatchItemValue(item, newValue);
        }
    }

    @Override
    public void onMinusClick(int groupIndex, int itemIndex) {
        if (groupIndex >= groups.size()) {
            return;
        }

        List<ParameterItem> items = groups.get(groupIndex).getItems();
        if (itemIndex >= items.size()) {
            return;
        }

        ParameterItem item = items.get(itemIndex);
        int newValue = item.getValue();

        // Mirrors onAddClick at the lower bound. A follow speed at 0 stays 0 and nothing is sent;
        // one at 1 becomes 0 and is dispatched.
        if (newValue > item.getMinValue()) {
            newValue--;
            item.setValue(newValue);
            refreshAdapter();
            dispatchItemValue(item, newValue);
        }
    }

    @Override
    public void onValueCommitted(int groupIndex, int itemIndex, int newValue) {
    }

    @Override
    public void onProgressChanged(int groupIndex, int itemIndex, int newValue) {
        if (groupIndex >= groups.size()) {
            return;
        }

        List<ParameterItem> items = groups.get(groupIndex).getItems();
        if (itemIndex >= items.size()) {
            return;
        }

        ParameterItem item = items.get(itemIndex);
        // Unlike the buttons, the slider value is stored and dispatched with no range check, so
        // the slider itself must keep it within minValue and maxValue.
        item.setValue(newValue);
        refreshAdapter();
        dispatchItemValue(item, newValue);
    }

    @Override
    public void onBooleanChanged(int groupIndex, int itemIndex, boolean isChecked) {
        if (groupIndex >= groups.size()) {
            return;
        }

        List<ParameterItem> items = groups.get(groupIndex).getItems();
        if (itemIndex >= items.size()) {
            return;
        }

        ParameterItem item = items.get(itemIndex);
        // The switch state is stored as 1 or 0 and sent, but no adapter refresh is posted.
        item.setValue(isChecked ? 1 : 0);
        applyReverseSetting(item, isChecked);
    }

    @Override
    public void onResetClick(int groupIndex, int itemIndex) {
        // The index is matched against the group type numbers 0 to 5, so a group is reset by type
        // wherever it sits in the list. Any other value resets nothing but still triggers
        // onResetGroup.
        switch (itemIndex) {
            case 0:
                resetTrackingSpeed();
                break;
            case 1:
                resetFollowingSpeed();
                break;
            case 2:
                resetJoystickSpeed();
                break;
            case 3:
                resetJoystickReverse();
                break;
            case 4:
                resetRotateStickGroup();
                break;
            case 5:
                resetAttitudeOffset();
                break;
        }

        if (viewRef != null && viewRef.get() != null) {
            viewRef.get().onResetGroup(itemIndex);
        }
    }

    /**
     * Handles query response from device.
     */
    public void handleQueryResponse(int commandId, JXDeviceModel device, byte[] data, FrameInfo frameInfo) {
        // Each command id matches a query frame sent here: 80 from refreshDeviceState, 23 follow,
        // 26 joystick, 39 zero position and 21 attitude. Each branch checks a minimum payload
        // length before reading decoded values from frameInfo.extras. A short payload is ignored,
        // and a missing speed, flag or angle stops the branch before its apply call.
        if (commandId == 80) {
            if (data.length > 10 && viewRef != null && viewRef.get() != null) {
                viewRef.get().onQueryResult();
            }
        } else if (commandId == 23) {
            if (data.length >= 15) {
                // The dead zones are stored before the speed null check, so they are updated even
                // when the speeds are missing and the rest of the reply is dropped.
                deadHeading = (Integer) frameInfo.extras.get("query_deadHeading");
                deadPitch = (Integer) frameInfo.extras.get("query_deadPitch");
                Integer speedHeading = (Integer) frameInfo.extras.get("query_follow_speedHeading");
                Integer speedPitch = (Integer) frameInfo.extras.get("query_follow_speedPitch");

                if (speedHeading == null || speedPitch == null) {
                    return;
                }

                // Passes heading first, then pitch. applyFollowingSpeeds puts the second argument
                // into the type 0 item and the first into the type 1 item.
                applyFollowingSpeeds(speedHeading, speedPitch);
            }
        } else if (commandId == 26) {
            if (data.length >= 13) {
                // Logs the raw payload bytes as text for debugging before the values are applied.
                Logger.debug(TAG, "data = " + StringUtils.bytesToString(data));
                Integer speedRoll = (Integer) frameInfo.extras.get("query_joyStick_speedRoll");
                Integer speedPitch = (Integer) frameInfo.extras.get("query_joyStick_speedPitch");
                Integer speedHeading = (Integer) frameInfo.extras.get("query_joyStick_speedHeading");
                Boolean rollReverse = (Boolean) frameInfo.extras.get("query_joystick_rollReversion");
                Boolean pitchReverse = (Boolean) frameInfo.extras.get("query_joystick_verticalReversion");
                Boolean headingReverse = (Boolean) frameInfo.extras.get("query_joystick_horizontalReversion");

                if (speedRoll == null || speedPitch == null || speedHeading == null ||
                    rollReverse == null || pitchReverse == null || headingReverse == null) {
                    return;
                }

                // Passes speeds in roll, pitch, heading order. By position, applyJoystickSettings
                // stores the second in joystickPitchSpeed and type 3 items, and the third in
                // joystickHeadingSpeed and type 4 items.
                applyJoystickSettings(speedRoll, speedPitch, speedHeading, rollReverse, pitchReverse, headingReverse);
            }
        } else if (commandId == 39) {
            if (data.length >= 13) {
                Integer rollAngle = (Integer) frameInfo.extras.get("query_zeroPosition_roll");
                Integer pitchAngle = (Integer) frameInfo.extras.get("query_zeroPosition_pitch");
                Integer headingAngle = (Integer) frameInfo.extras.get("query_zeroPosition_heading");

                if (rollAngle == null || pitchAngle == null || headingAngle == null) {
                    return;
                }

                // Passes the raw angles with heading before pitch; applyZeroPositionOffsets scales
                // them down by 100.
                applyZeroPositionOffsets(rollAngle, headingAngle, pitchAngle);
            }
        } else if (commandId == 21) {
            if (data.length >= 11) {
                Integer axis = (Integer) frameInfo.extras.get("query_attitudeTune_roll");
                if (axis == null) {
                    return;
                }
                // The value goes both to the type 10 item and to the camera settings exposure
                // field.
                applyRollAxis(axis);
            }
        }
    }

    public final void applyRollAxis(int axis) {
        // With no groups built, nothing happens at all, including the camera update.
        if (groups == null || groups.size() == 0) {
            return;
        }

        CameraSettings settings = CameraSettings.getInstance();
        // Reads a snapshot, changes only exposure and writes it back through applySettings.
        CameraSnapshot cameraState = settings.toSettings();
        cameraState.exposure = axis;
        settings.applySettings(cameraState);

        for (ParameterGroup group : groups) {
            for (ParameterItem item : group.getItems()) {
                if (item.getType() == 10) {
                    item.setValue(axis);
                }
            }
        }

        refreshAdapter();

        JXDeviceModel device = deviceManager.findConnectedModel();
        if (device == null) {
            return;
        }

        // No device or no connectionListener means the view is not notified, even though the item
        // was updated.
        if (device.connectionListener == null) {
            return;
        }

        int firmwareVersion = device.connectionListener.versionCode;

        try {
            // From here, the view is notified only when firmware is below FIRMWARE_THRESHOLD or
            // isClass1 is true.
            if (firmwareVersion >= FIRMWARE_THRESHOLD && !device.isClass1()) {
                return;
            }

            if (viewRef != null && viewRef.get() != null) {
                viewRef.get().onOffsetsUpdated();
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    public final void applyFollowingSpeeds(int heading, int pitch) {
        // A reply that arrives before buildGroups has filled groups is dropped rather than cached,
        // so the fields keep their old values.
        if (groups == null || groups.size() == 0) {
            return;
        }

        followSpeedPitch = heading;
        followSpeedHeading = pitch;

        for (ParameterGroup group : groups) {
            for (ParameterItem item : group.getItems()) {
                if (item.getType() == 0) {
                    item.setValue(pitch);
                } else if (item.getType() == 1) {
                    item.setValue(heading);
                }
            }
        }

        refreshAdapter();
    }

    public final void applyJoystickSettings(int rollSpeed, int headingSpeed, int pitchSpeed, boolean rollReverse, boolean pitchReverse, boolean headingReverse) {
        // Ignored entirely while groups is empty, including the cached fields, so the next
        // frame-27 send still uses the old values.
        if (groups == null || groups.size() == 0) {
            return;
        }

        joystickPitchSpeed = headingSpeed;
        joystickHeadingSpeed = pitchSpeed;
        joystickRollSpeed = rollSpeed;
        rollReversed = rollReverse;
        pitchReversed = pitchReverse;
        headingReversed = headingReverse;

        for (ParameterGroup group : groups) {
            for (ParameterItem item : group.getItems()) {
                if (item.getType() == 3) {
                    item.setValue(headingSpeed);
                } else if (item.getType() == 4) {
                    item.setValue(pitchSpeed);
                } else if (item.getType() == 2) {
                    item.setValue(rollSpeed);
                } else if (item.getType() == 5) {
                    item.setValue(rollReverse ? 1 : 0);
                } else if (item.getType() == 6) {
                    item.setValue(pitchReverse ? 1 : 0);
                } else if (item.getType() == 7) {
                    item.setValue(headingReverse ? 1 : 0);
                }
            }
        }

        refreshAdapter();
    }

    public final void applyZeroPositionOffsets(int rollAngle, int headingAngle, int pitchAngle) {
        // Raw device values are first stored in the cached fields; the loop below replaces each
        // with its scaled value when the matching item exists.
        if (groups == null || groups.size() == 0) {
            return;
        }

        rollOffset = rollAngle;
        headingOffset = headingAngle;
        pitchOffset = pitchAngle;

        for (ParameterGroup group : groups) {
            for (ParameterItem item : group.getItems()) {
                if (item.getType() == 11) {
                    // Divides by 100 and rounds with Math.round. For example, 1250 gives 12.5 and
                    // rounds to 13, -1250 gives -12.5 and rounds to -12, and 1249 gives 12. The
                    // result goes both into the cached field and the item.
                    item.setValue(rollOffset = Math.round(rollAngle / 100f));
                }
                if (item.getType() == 8) {
                    item.setValue(headingOffset = Math.round(headingAngle / 100f));
                }
                if (item.getType() == 9) {
                    item.setValue(pitchOffset = Math.round(pitchAngle / 100f));
                }
            }
        }

        refreshAdapter();

        // Fired even when no offset item was found.
        if (viewRef != null && viewRef.get() != null) {
            viewRef.get().onOffsetsUpdated();
        }
    }

    public final void refreshAdapter() {
        if (mainHandler != null) {
            // Posted rather than run directly, so the adapter is touched only on the main thread.
            // The null check runs inside the runnable, so an adapter cleared before it runs is
            // skipped.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * Each query sender targets only a connected device and returns nothing. The reply arrives
     * through handleQueryResponse under the command id matching the frame builder.
     */
    public final void queryFollowParams() {
        JXDeviceModel device = deviceManager.findConnectedModel();
        if (device == null) {
            return;
        }
        Frame command = FrameCodec.buildFrame23();
        deviceManager.sendCommandWithId(device, command, SEND_TIMEOUT);
    }

    public final void queryJoystickParams() {
        JXDeviceModel device = deviceManager.findConnectedModel();
        if (device == null) {
            return;
        }
        Frame command = FrameCodec.buildFrame26();
        deviceManager.sendCommandWithId(device, command, SEND_TIMEOUT);
    }

    public final void queryZeroParams() {
        JXDeviceModel device = deviceManager.findConnectedModel();
        if (device == null) {
            return;
        }
        Frame command = FrameCodec.buildFrame39();
        deviceManager.sendCommandWithId(device, command, SEND_TIMEOUT);
    }

    public final void queryAttitudeParams() {
        JXDeviceModel device = deviceManager.findConnectedModel();
        if (device == null) {
            return;
        }
        Frame command = FrameCodec.buildFrame21();
        deviceManager.sendCommandWithId(device, command, SEND_TIMEOUT);
    }

    /**
     * False with no connected device, so buildGroups then leaves out the rotate-stick group.
     */
    public final boolean hasPovSupport() {
        JXDeviceModel device = deviceManager.findConnectedModel();
        if (device == null) {
            return false;
        }
        return device.isClass128();
    }

    /**
     * Each section reset restores item defaults in the first group of its type, posts a refresh,
     * then pushes defaults out. Tracking defaults go to app config only, not the device. All of
     * them need groups to be built, since the list is iterated directly.
     */
    public final void resetTrackingSpeed() {
        for (ParameterGroup group : groups) {
            if (group.getType() == 0) {
                for (ParameterItem item : group.getItems()) {
                    item.setValue(item.getDefaultValue());
                }
                break;
            }
        }
        refreshAdapter();
        saveTrackingSpeeds();
    }

    public final void resetFollowingSpeed() {
        for (ParameterGroup group : groups) {
            if (group.getType() == 1) {
                for (ParameterItem item : group.getItems()) {
                    item.setValue(item.getDefaultValue());
                }
                break;
            }
        }
        refreshAdapter();
        // sendFollowingSpeedCommand sets the cached follow speeds to 15 and sends them, matching
        // the item defaults restored above.
        sendFollowingSpeedCommand();
    }

    public final void resetJoystickSpeed() {
        for (ParameterGroup group : groups) {
            if (group.getType() == 2) {
                for (ParameterItem item : group.getItems()) {
                    item.setValue(item.getDefaultValue());
                }
                break;
            }
        }
        refreshAdapter();
        // The joystick speed reset keeps the cached reverse flags, so reversal on the device stays
        // as it was.
        sendJoystickSpeedCommand();
    }

    public final void resetJoystickReverse() {
        for (ParameterGroup group : groups) {
            if (group.getType() == 3) {
                for (ParameterItem item : group.getItems()) {
                    item.setValue(item.getDefaultValue());
                }
                break;
            }
        }
        refreshAdapter();
        // Sends all three reverse flags as 0 but keeps the current cached speeds.
        sendJoystickReverseCommand();
    }

    public final void resetRotateStickGroup() {
        // Finds nothing when the rotate-stick group was not built, and then only the refresh runs.
        for (ParameterGroup group : groups) {
            if (group.getType() == 4) {
                for (ParameterItem item : group.getItems()) {
                    item.setValue(item.getDefaultValue());
                }
                break;
            }
        }
        refreshAdapter();
        clearRotateStick();
    }

    public final void resetAttitudeOffset() {
        for (ParameterGroup group : groups) {
            if (group.getType() == 5) {
                for (ParameterItem item : group.getItems()) {
                    item.setValue(item.getDefaultValue());
                }
                break;
            }
        }
        refreshAdapter();
        // Zeroes cached offsets and camera exposure, then sends a mode frame and an offset frame.
        sendAttitudeOffsetCommands();
    }

    /**
     * Runs every section reset in turn. With a device connected this sends up to five frames (one
     * follow, two joystick, two attitude) plus one config write.
     */
    public void resetAllGroups() {
        resetTrackingSpeed();
        resetFollowingSpeed();
        resetJoystickSpeed();
        resetJoystickReverse();
        resetRotateStickGroup();
        resetAttitudeOffset();
    }

    public final void clearRotateStick() {
    }

    public final void sendFollowingSpeedCommand() {
        // Set before the device check, so the cached speeds return to 15 even with no device
        // connected.
        followSpeedHeading = 15;
        followSpeedPitch = 15;

        JXDeviceModel device = deviceManager.findConnectedModel();
        if (device == null) {
            return;
        }

        Frame command = FrameCodec.buildFrame25(deadHeading, deadPitch, followSpeedPitch, followSpeedHeading);
        deviceManager.sendCommandWithId(device, command, SEND_TIMEOUT);
    }

    public final void sendJoystickSpeedCommand() {
        JXDeviceModel device = deviceManager.findConnectedModel();
        // The roll speed default depends on device class: 15 for class 2 or class 128, otherwise
        // 0, including when no device is connected. Pitch 10 and heading 12 match the joystick
        // item defaults.
        if (device != null && (device.isClass2() || device.isClass128())) {
            joystickRollSpeed = 15;
        } else {
            joystickRollSpeed = 0;
        }

        joystickPitchSpeed = 10;
        joystickHeadingSpeed = 12;

        if (device == null) {
            return;
        }

        // The reverse flags come from the cached fields, so this speed reset leaves reversal
        // unchanged.
        Frame command = FrameCodec.buildFrame27(rollReversed ? 1 : 0, pitchReversed ? 1 : 0, headingReversed ? 1 : 0, joystickRollSpeed, joystickPitchSpeed, joystickHeadingSpeed);
        deviceManager.sendCommandWithId(device, command, SEND_TIMEOUT);
    }

    public final void sendJoystickReverseCommand() {
        pitchReversed = false;
        headingReversed = false;

        JXDeviceModel device = deviceManager.findConnectedModel();
        if (device == null) {
            return;
        }

        // The reverse flags are sent as 0 to match the reset switches, and the speed slots carry
        // the current joystick speed fields.
        Frame command = FrameCodec.buildFrame27(0, 0, 0, joystickRollSpeed, joystickPitchSpeed, joystickHeadingSpeed);
        deviceManager.sendCommandWithId(device, command, SEND_TIMEOUT);
    }

    public final void saveTrackingSpeeds() {
        // Does a read-modify-write of the config param, setting the three tracking values to the
        // defaults used in addTrackingSpeedGroup.
        JXAppConfigureParam config = configManager.toParam();
        config.pageSize = 30;
        config.itemHeight = 45;
        config.listPadding = 30;
        configManager.applyParam(config);
    }

    /**
     * Loads the stored tracking speeds into the first group's items.
     */
    public void loadTrackingSpeeds() {
        // Assumes index 0 is the tracking group with its three items in order, as buildGroups
        // always builds it. Calling this before buildGroups fails, since groups is still null.
        JXAppConfigureParam config = configManager.toParam();
        int pageSize = config.pageSize;
        int itemHeight = config.itemHeight;
        int listPadding = config.listPadding;
        groups.get(0).getItems().get(0).setValue(pageSize);
        groups.get(0).getItems().get(1).setValue(itemHeight);
        groups.get(0).getItems().get(2).setValue(listPadding);
    }

    public final void sendAttitudeOffsetCommands() {
        // Local state is reset before the device check, so cached offsets and camera exposure are
        // zeroed even without a connection.
        rollOffset = 0;
        headingOffset = 0;
        pitchOffset = 0;

        CameraSettings settings = CameraSettings.getInstance();
        CameraSnapshot cameraState = settings.toSettings();
        cameraState.exposure = 0;
        settings.applySettings(cameraState);

        JXDeviceModel device = deviceManager.findConnectedModel();
        if (device == null) {
            return;
        }

        // The mode frame with 0 is sent before the offset frame carrying three zeros.
        Frame modeCommand = FrameCodec.buildFrame22(0);
        deviceManager.sendCommandWithId(device, modeCommand, SEND_TIMEOUT);

        Frame offsetCommand = FrameCodec.buildTimeFrame(0, 0, 0);
        deviceManager.sendCommandWithId(device, offsetCommand, SEND_TIMEOUT);
    }

    /**
     * Dispatches item value to appropriate handler.
     */
    public final void dispatchItemValue(ParameterItem item, int newValue) {
        // Routes by item type, and unknown types do nothing. Switch types 6 and 7 are not handled
        // here; they go through applyReverseSetting.
        if (item == null) {
            return;
        }

        if (item.getType() == 0) {
            setFollowingSpeedHeading(newValue);
        } else if (item.getType() == 1) {
            setFollowingSpeedPitch(newValue);
        } else if (item.getType() == 3) {
            setJoystickPitchSpeed(newValue);
        } else if (item.getType() == 4) {
            setJoystickHeadingSpeed(newValue);
        } else if (item.getType() == 2) {
            setJoystickRollSpeed(newValue);
        } else if (item.getType() == 8) {
            // Each offset item updates one cached offset and resends all three, so the other axes
            // keep their last known values.
            headingOffset = newValue;
            sendOffsets(rollOffset, newValue, pitchOffset);
        } else if (item.getType() == 9) {
            pitchOffset = newValue;
            sendOffsets(rollOffset, headingOffset, newValue);
        } else if (item.getType() == 10) {
            sendModeCommand(newValue);
        } else if (item.getType() == 11) {
            rollOffset = newValue;
            sendOffsets(newValue, headingOffset, pitchOffset);
        } else if (item.getType() == 12) {
            // Tracking items never reach the device: each edit reads the config param, changes one
            // field and writes it back.
            JXAppConfigureParam config = configManager.toParam();
            config.pageSize = newValue;
            configManager.applyParam(config);
        } else if (item.getType() == 13) {
            JXAppConfigureParam config = configManager.toParam();
            config.itemHeight = newValue;
            configManager.applyParam(config);
        } else if (item.getType() == 14) {
            JXAppConfigureParam config = configManager.toParam();
            config.listPadding = newValue;
            configManager.applyParam(config);
        }
    }

    /**
     * The follow senders capture the other cached speed, update their own field, and send frame
     * 25. The frame carries the dead zones first, pitch speed third and heading speed fourth. The
     * field changes even when no device is connected.
     */
    public final void setFollowingSpeedPitch(int speed) {
        int heading = followSpeedHeading;
        followSpeedPitch = speed;

        JXDeviceModel device = deviceManager.findConnectedModel();
        if (device == null) {
            return;
        }

        Frame command = FrameCodec.buildFrame25(deadHeading, deadPitch, speed, heading);
        deviceManager.sendCommandWithId(device, command, SEND_TIMEOUT);
    }

    public final void setFollowingSpeedHeading(int speed) {
        int pitch = followSpeedPitch;
        followSpeedHeading = speed;

        JXDeviceModel device = deviceManager.findConnectedModel();
        if (device == null) {
            return;
        }

        Frame command = FrameCodec.buildFrame25(deadHeading, deadPitch, pitch, speed);
        deviceManager.sendCommandWithId(device, command, SEND_TIMEOUT);
    }

    /**
     * Every frame-27 sender uses this slot layout: roll, pitch and heading reverse flags, then
     * roll, pitch and heading speeds. Each setter puts in its own new value and takes the rest
     * from the cached fields.
     */
    public final void setJoystickRollSpeed(int speed) {
        int pitchRev = pitchReversed ? 1 : 0;
        int headingRev = headingReversed ? 1 : 0;
        int rollRev = rollReversed ? 1 : 0;
        int pitchSpeed = joystickPitchSpeed;
        int headingSpeed = joystickHeadingSpeed;
        joystickRollSpeed = speed;

        JXDeviceModel device = deviceManager.findConnectedModel();
        if (device == null) {
            return;
        }

        Frame command = FrameCodec.buildFrame27(rollRev, pitchRev, headingRev, speed, pitchSpeed, headingSpeed);
        deviceManager.sendCommandWithId(device, command, SEND_TIMEOUT);
    }

    public final void setJoystickPitchSpeed(int speed) {
        int pitchRev = pitchReversed ? 1 : 0;
        int headingRev = headingReversed ? 1 : 0;
        int rollRev = rollReversed ? 1 : 0;
        int headingSpeed = joystickHeadingSpeed;
        int rollSpeed = joystickRollSpeed;
        joystickPitchSpeed = speed;

        JXDeviceModel device = deviceManager.findConnectedModel();
        if (device == null) {
            return;
        }

        Frame command = FrameCodec.buildFrame27(rollRev, pitchRev, headingRev, rollSpeed, speed, headingSpeed);
        deviceManager.sendCommandWithId(device, command, SEND_TIMEOUT);
    }

    public final void setJoystickHeadingSpeed(int speed) {
        // The local names differ from the fields they read. By position, the flags passed are
        // still rollReversed, pitchReversed and headingReversed, in the same order as the other
        // frame-27 senders.
        int headingRev = rollReversed ? 1 : 0;
        int pitchRev = pitchReversed ? 1 : 0;
        int rollRev = headingReversed ? 1 : 0;
        int rollSpeed = joystickRollSpeed;
        int pitchSpeed = joystickPitchSpeed;
        joystickHeadingSpeed = speed;

        JXDeviceModel device = deviceManager.findConnectedModel();
        if (device == null) {
            return;
        }

        Frame command = FrameCodec.buildFrame27(headingRev, pitchRev, rollRev, rollSpeed, pitchSpeed, speed);
        deviceManager.sendCommandWithId(device, command, SEND_TIMEOUT);
    }

    public final void setHeadingReversed(boolean isReversed) {
        int pitchRev = pitchReversed ? 1 : 0;
        int rollRev = rollReversed ? 1 : 0;
        int headingRev = isReversed ? 1 : 0;
        int pitchSpeed = joystickPitchSpeed;
        int headingSpeed = joystickHeadingSpeed;
        int rollSpeed = joystickRollSpeed;
        // The cached flag is updated before the device check, so later frame-27 sends carry it
        // even if this one was not sent.
        headingReversed = isReversed;

        JXDeviceModel device = deviceManager.findConnectedModel();
        if (device == null) {
            return;
        }

        Frame command = FrameCodec.buildFrame27(rollRev, pitchRev, headingRev, rollSpeed, pitchSpeed, headingSpeed);
        deviceManager.sendCommandWithId(device, command, SEND_TIMEOUT);
    }

    public final void setPitchReversed(boolean isReversed) {
        int headingRev = headingReversed ? 1 : 0;
        int rollRev = rollReversed ? 1 : 0;
        int pitchRev = isReversed ? 1 : 0;
        int pitchSpeed = joystickPitchSpeed;
        int headingSpeed = joystickHeadingSpeed;
        int rollSpeed = joystickRollSpeed;
        pitchReversed = isReversed;

        JXDeviceModel device = deviceManager.findConnectedModel();
        if (device == null) {
            return;
        }

        Frame command = FrameCodec.buildFrame27(rollRev, pitchRev, headingRev, rollSpeed, pitchSpeed, headingSpeed);
        deviceManager.sendCommandWithId(device, command, SEND_TIMEOUT);
    }

    /**
     * Only types 6 and 7 lead to a command; other boolean items are stored by onBooleanChanged but
     * not sent.
     */
    public final void applyReverseSetting(ParameterItem item, boolean isReversed) {
        if (item == null) {
            return;
        }

        if (item.getType() == 6) {
            setPitchReversed(isReversed);
        } else if (item.getType() == 7) {
            setHeadingReversed(isReversed);
        }
    }

    /**
     * Camera exposure is set to the mode before the device check, so it changes even with no
     * device; frame 22 then carries the same value.
     */
    public final void sendModeCommand(int mode) {
        CameraSettings settings = CameraSettings.getInstance();
        CameraSnapshot cameraState = settings.toSettings();
        cameraState.exposure = mode;
        settings.applySettings(cameraState);

        JXDeviceModel device = deviceManager.findConnectedModel();
        if (device == null) {
            return;
        }

        Frame command = FrameCodec.buildFrame22(mode);
        deviceManager.sendCommandWithId(device, command, SEND_TIMEOUT);
    }

    /**
     * The arguments are taken by position: the first is stored as rollOffset, the second as
     * headingOffset and the third as pitchOffset. They reach buildTimeFrame in that same order,
     * which is the roll, heading, pitch order that dispatchItemValue passes them in.
     */
    public final void sendOffsets(int heading, int pitch, int roll) {
        rollOffset = heading;
        headingOffset = pitch;
        pitchOffset = roll;

        JXDeviceModel device = deviceManager.findConnectedModel();
        if (device == null) {
            return;
        }

        Frame command = FrameCodec.buildTimeFrame(heading, pitch, roll);
        deviceManager.sendCommandWithId(device, command, SEND_TIMEOUT);
    }
}
