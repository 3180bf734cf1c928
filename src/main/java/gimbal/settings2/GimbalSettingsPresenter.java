/*
 * Holds the gimbal settings screen's parameter groups and turns edits on them into device commands
 * and app configuration changes. buildGroups fills mGroups, and getOrCreateAdapter wraps that list
 * in a ParameterGroupModel, passing this presenter as its ParameterGroupListener. The adapter
 * callbacks (slider, plus, minus, toggle, reset) update a ParameterItem, post a redraw through
 * refreshAdapterOnUi, and route the value by item id to applyItemValue or applyToggle. Joystick
 * speed and reverse are kept in four fields, and the setJoystickSpeed frames are built from them,
 * so each setter also resends the other axis's current values. onResponse copies device replies
 * back into those fields and items, and a weakly held Listener is told about tab changes,
 * refreshes and warnings.
 */
package gimbal.settings2;

import app.ble.BleManager;

import app.config4.AppConfigManager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.camera3.CameraSettings;
import app.camera3.CameraSnapshot;

import app.parameter.settings.ParameterGroupModel;

import app.protocol2.Frame;

import app.gl.Logger;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.managers.appConfigure.JXAppConfigureParam;
import com.pelrono.dratanix.managers.blueTooth.model.JXDeviceModel;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import protocol.CommandBuilder;
import protocol.FrameInfo;

import model.ParameterGroup;
import model.ParameterItem;

import app.util.StringUtils;

public class GimbalSettingsPresenter implements ParameterGroupModel.ParameterGroupListener {
    /**
     * Passed as the last argument of sendCommandWithId by every send here except the one in
     * onDeviceConnected, which passes 50.
     */
    public static final int SEND_TIMEOUT = 100;

    /**
     * Callbacks to the screen. onTabChanged receives the type given to onResetClick. onRefresh
     * follows a long enough 0x801C reply, or a connect where the device model already has a
     * connection listener. onWarning comes from applyPanFile when the connected device does not
     * report isClass1().
     */
    public interface Listener {
        void onTabChanged(int newTab);

        void onRefresh();

        void onWarning();
    }

    /**
     * buildGroups fills this with four groups, in order: tracking (type 0), joystick speed (2),
     * joystick reverse (3) and attitude offset (5). applyConfigToItems relies on the tracking
     * group staying at index 0. The list is null until buildGroups runs, and the reset methods and
     * adapter callbacks walk it without a null check.
     */
    public List<ParameterGroup> mGroups;
    /**
     * Created lazily by getOrCreateAdapter and nulled by clearAdapter. A refresh that was queued
     * before clearAdapter then finds it null and skips the redraw.
     */
    public ParameterGroupModel mAdapter;

    /**
     * Upper bound used to derive the starting speed fields below, which each take this value minus
     * 5.
     */
    public int mDefaultPitch = 15;
    public int mDefaultHeading = 15;

    /**
     * Set only by sendSpeedReset: 15 when the connected device reports isClass2() or isClass128(),
     * otherwise 0, including when nothing is connected.
     */
    public int mMaxRotateSpeed = 0;

    /**
     * Field initializers run in declaration order, so mDefaultPitch is already 15 here and this
     * starts at 15 - 5 = 10. That matches the joystick speed items' default of 10.
     */
    public int mPitchSpeed = mDefaultPitch - 5;            // 俯仰轴速度
    public int mHeadingSpeed = mDefaultHeading - 5;        // 航向轴速度
    public boolean mPitchReverse = false;                  // 俯仰轴反向
    public boolean mHeadingReverse = false;                // 航向轴反向

    public boolean mHorizontalTrim = false;

    public int mTrimValue = 0;
    public int mFlyLock = 0;
    public int mStartupFlyLock = 0;

    /**
     * Held weakly, so the presenter does not keep the listener reachable. Each use checks get()
     * for null before calling it.
     */
    public WeakReference<Listener> mListener;
    /**
     * Lets refreshAdapterOnUi run adapter notifications on the main thread, whatever thread the
     * callback or device reply arrived on.
     */
    public Handler mMainHandler = new Handler(Looper.getMainLooper());
    public BleManager mSDKManager = BleManager.getInstance();
    public AppConfigManager mConfigureManager = AppConfigManager.getInstance();

    /**
     * Only drops the reference. The next getOrCreateAdapter call builds a new adapter over the
     * current mGroups.
     */
    public void clearAdapter() {
        mAdapter = null;
    }

    /**
     * Like the other reset methods, this restores the items of the first group with a matching
     * type (5 here) to their defaults and then stops looking. If no such group exists, no item
     * changes, but the redraw and the follow-up send still happen. The follow-up sends mode 0
     * through applyDefaultTrackingMode.
     */
    public final void resetAttitudeOffset() {
        for (ParameterGroup group : mGroups) {
            if (group.getType() != 5){
                continue;
            }
            for (ParameterItem item : group.getItems()) {
                item.setValue(item.getDefaultValue());
            }
            break;
        }
        refreshAdapterOnUi();
        applyDefaultTrackingMode();
    }

    /**
     * No builder here adds a type 1 group, so after buildGroups this only posts a redraw and calls
     * onGroup1Reset.
     */
    public final void resetGroup1() {
        for (ParameterGroup group : mGroups) {
            if (group.getType() != 1){
                continue;
            }
            for (ParameterItem item : group.getItems()) {
                item.setValue(item.getDefaultValue());
            }
            break;
        }

        refreshAdapterOnUi();
        onGroup1Reset();
    }
    /**
     * Restores both reverse toggles. sendReverseReset then clears both reverse fields and sends
     * direction 0 for each axis together with the current speed fields.
     */
    public final void resetJoystickReverse() {
        for (ParameterGroup group : mGroups) {
            if (group.getType() != 3){
                continue;
            }
            for (ParameterItem item : group.getItems()) {
                item.setValue(item.getDefaultValue());
            }
            break;
        }

        refreshAdapterOnUi();
        sendReverseReset();
    }
    /**
     * Restores both joystick speed items to 10. sendSpeedReset then sets both speed fields to 10
     * and sends them with the reverse flags as they stand.
     */
    public final void resetJoystickSpeed() {
        for (ParameterGroup group : mGroups) {
            if (group.getType() != 2){
                continue;
            }
            for (ParameterItem item : group.getItems()) {
                item.setValue(item.getDefaultValue());
            }
            break;
        }

        refreshAdapterOnUi();
        sendSpeedReset();
    }
    /**
     * A type 4 group exists only if addRotateGroup ran while an isClass128() device was connected.
     * Otherwise no item changes here.
     */
    public final void resetRotateSpeed() {
        for (ParameterGroup group : mGroups) {
            if (group.getType() != 4){
                continue;
            }
            for (ParameterItem item : group.getItems()) {
                item.setValue(item.getDefaultValue());
            }
            break;
        }

        refreshAdapterOnUi();
        onRotateResetDone();
    }
    /**
     * Restores the tracking items to 11, 8 and 30. applyDefaultConfig writes the same three
     * numbers to the app configuration, so the items and the stored config agree.
     */
    public final void resetTrackingSpeed() {
        for (ParameterGroup group : mGroups) {
            if (group.getType() != 0){
                continue;
            }
            for (ParameterItem item : group.getItems()) {
                item.setValue(item.getDefaultValue());
            }
            break;
        }

        refreshAdapterOnUi();
        applyDefaultConfig();
    }

    /**
     * The order decides the device's final joystick state. sendSpeedReset first sends the old
     * reverse flags with speeds 10, then sendReverseReset sends directions 0, 0 with the speeds
     * now at 10, so the last joystick frame is (0, 0, 10, 10). Each step posts its own redraw.
     */
    public void resetAll() {
        resetTrackingSpeed();
        resetGroup1();
        resetJoystickSpeed();
        resetJoystickReverse();
        resetRotateSpeed();
        resetAttitudeOffset();
    }
    /**
     * Does the same as sendTrackingMode(0). The camera exposure is set first, so it changes even
     * with no device connected; only the horizontal-trim frame is skipped in that case.
     */
    public final void applyDefaultTrackingMode() {
        int mode = 0;
        CameraSettings sdk = CameraSettings.getInstance();
        CameraSnapshot newSettings = sdk.toSettings();
        newSettings.exposure = mode;
        sdk.applySettings(newSettings);

        JXDeviceModel connectedModule = mSDKManager.findConnectedModel();
        if (connectedModule == null){
            return;
        }

        Frame frame = CommandBuilder.setHorizontalTrim(mode);
        mSDKManager.sendCommandWithId(connectedModule, frame, SEND_TIMEOUT);

    }

    /**
     * The fields are cleared before the connection check, so the cleared flags carry into later
     * sends even while offline.
     */
    public final void sendReverseReset() {
        mPitchReverse = false;
        mHeadingReverse = false;

        JXDeviceModel connectedModule = mSDKManager.findConnectedModel();
        if (connectedModule == null){
            return;
        }

        // Argument order is heading direction, pitch direction, heading speed, pitch speed, the
        // same as in the setters below.
        Frame frame = CommandBuilder.setJoystickSpeed(0,0,mHeadingSpeed,mPitchSpeed);
        mSDKManager.sendCommandWithId(connectedModule, frame, SEND_TIMEOUT);
    }
    /**
     * Resets the speed fields to 10 and recomputes mMaxRotateSpeed before the connection check, so
     * local state is reset even with no device.
     */
    public final void sendSpeedReset() {
        JXDeviceModel connectedModule = mSDKManager.findConnectedModel();
        // The nested conditional reads as: null gives 0; otherwise (isClass2 or isClass128) gives
        // 15, else 0.
        mMaxRotateSpeed = connectedModule == null ? 0 : connectedModule.isClass2() || connectedModule.isClass128() ? 15 : 0;
        mPitchSpeed = 10;
        mHeadingSpeed = 10;

        if (connectedModule == null){
            return;
        }

        // This sends the current mPitchReverse and mHeadingReverse, which this method leaves
        // unchanged.
        Frame frame = CommandBuilder.setJoystickSpeed(mHeadingReverse ? 1 : 0,mPitchReverse ? 1 : 0,10,10);
        mSDKManager.sendCommandWithId(connectedModule, frame, SEND_TIMEOUT);
    }
    /**
     * Reads the current param, overwrites its three tracking values with the tracking items'
     * defaults and writes it back, leaving the param's other fields as they were read.
     */
    public final void applyDefaultConfig() {
        JXAppConfigureParam param = mConfigureManager.toParam();
        param.columnCount = 11;
        param.rowCount = 8;
        param.maxItems = 30;
        mConfigureManager.applyParam(param);
    }
    /**
     * Reached for item id 10 through applyItemValue. The same mode value goes to both the camera
     * exposure and setHorizontalTrim, and the camera part runs even when offline.
     */
    public final void sendTrackingMode(int mode) {
        CameraSettings sdk = CameraSettings.getInstance();
        CameraSnapshot newSettings = sdk.toSettings();
        newSettings.exposure = mode;
        sdk.applySettings(newSettings);

        JXDeviceModel connectedModule = mSDKManager.findConnectedModel();
        if (connectedModule == null){
            return;
        }

        Frame frame = CommandBuilder.setHorizontalTrim(mode);
        mSDKManager.sendCommandWithId(connectedModule, frame, SEND_TIMEOUT);
    }
    /**
     * Reads both direction flags first, stores the new heading speed even when offline, then sends
     * it alongside the stored pitch speed. Example: pitch reverse on, heading reverse off, pitch
     * speed 10; setHeadingSpeed(12) sends (0, 1, 12, 10).
     */
    public final void setHeadingSpeed(int headingSpeed) {
        int headingDirForSendCmd = mHeadingReverse ? 1 : 0;
        int pitchDirForSendCmd = mPitchReverse ? 1 : 0;
        mHeadingSpeed = headingSpeed;
        JXDeviceModel connectedModule = mSDKManager.findConnectedModel();
        if (connectedModule == null){
            return;
        }
        Frame frame = CommandBuilder.setJoystickSpeed(headingDirForSendCmd, pitchDirForSendCmd, headingSpeed, mPitchSpeed);
        mSDKManager.sendCommandWithId(connectedModule, frame, SEND_TIMEOUT);

    }
    /**
     * headingDirForSendCmd starts at 0, but the only early return skips the send, so any frame
     * that is sent carries the new flag.
     */
    public final void setHeadingReversed(boolean headingReversed) {
        int headingDirForSendCmd = 0;
        int pitchDirForSendCmd = mPitchReverse ? 1 : 0;
        mHeadingReverse = headingReversed;
        JXDeviceModel connectedModule = mSDKManager.findConnectedModel();
        if (connectedModule == null){
            return;
        }
        headingDirForSendCmd = headingReversed ? 1 : 0;
        Frame frame = CommandBuilder.setJoystickSpeed(headingDirForSendCmd, pitchDirForSendCmd, mHeadingSpeed, mPitchSpeed);
        mSDKManager.sendCommandWithId(connectedModule, frame, SEND_TIMEOUT);
    }
    /**
     * Mirror of setHeadingSpeed. Example: both reverse flags off and heading speed 10;
     * setPitchSpeed(7) stores 7 and sends (0, 0, 10, 7).
     */
    public final void setPitchSpeed(int pitchSpeed) {
        int headingDirForSendCmd = mHeadingReverse ? 1 : 0;
        int pitchDirForSendCmd = mPitchReverse ? 1 : 0;
        mPitchSpeed = pitchSpeed;
        JXDeviceModel connectedModule = mSDKManager.findConnectedModel();
        if (connectedModule == null){
            return;
        }
        Frame frame = CommandBuilder.setJoystickSpeed(headingDirForSendCmd, pitchDirForSendCmd, mHeadingSpeed, pitchSpeed);
        mSDKManager.sendCommandWithId(connectedModule, frame, SEND_TIMEOUT);
    }
    /**
     * Mirror of setHeadingReversed. The flag is stored before the connection check, and the frame
     * carries it in the pitch direction slot.
     */
    public final void setPitchReversed(boolean pitchReversed) {
        int headingDirForSendCmd = mHeadingReverse ? 1 : 0;
        int pitchDirForSendCmd = 0;
        mPitchReverse = pitchReversed;
        JXDeviceModel connectedModule = mSDKManager.findConnectedModel();
        if (connectedModule == null){
            return;
        }
        pitchDirForSendCmd = pitchReversed ? 1 : 0;
        Frame frame = CommandBuilder.setJoystickSpeed(headingDirForSendCmd, pitchDirForSendCmd, mHeadingSpeed, mPitchSpeed);
        mSDKManager.sendCommandWithId(connectedModule, frame, SEND_TIMEOUT);
    }

    /**
     * Only ids 6 (pitch reverse) and 7 (heading reverse) are handled; any other id is ignored.
     */
    public final void applyToggle(ParameterItem item, boolean isOn) {
        if (item == null){
            return;
        }
        if (item.getId() == 6) {
            setPitchReversed(isOn);
        }else if (item.getId() == 7) {
            setHeadingReversed(isOn);
        }
    }
    /**
     * Dispatches on item id. Ids 12, 13 and 14 each do a read-modify-write of a single config
     * param field (columnCount, rowCount, maxItems), and unlisted ids do nothing. Example: the
     * plus button on an id 13 item showing 8 arrives here as 9, and only rowCount changes.
     */
    public final void applyItemValue(ParameterItem item, int value) {
        if (item == null){
            return;
        }
        if (item.getId() == 3) {
            setPitchSpeed(value);
        }else if (item.getId() == 4) {
            setHeadingSpeed(value);
        }else if (item.getId() == 10) {
            sendTrackingMode(value);
        }else if (item.getId() == 12 ) {
            JXAppConfigureParam param = mConfigureManager.toParam();
            param.columnCount = value;
            mConfigureManager.applyParam(param);
        }else if (item.getId() == 13 ) {
            JXAppConfigureParam param = mConfigureManager.toParam();
            param.rowCount = value;
            mConfigureManager.applyParam(param);
        }else if (item.getId() == 14 ) {
            JXAppConfigureParam param = mConfigureManager.toParam();
            param.maxItems = value;
            mConfigureManager.applyParam(param);
        }
    }

    /**
     * A null listener is ignored and leaves the previous one in place.
     */
    public void setListener(Listener listener) {
        if (listener == null){
            return;
        }
        mListener = new WeakReference<>(listener);
    }
    @Override
    public void onValueCommitted(int groupIndex, int itemIndex, int progress) {
    }

    /**
     * An index at or past the list size is dropped. The item takes the slider value before the
     * redraw is posted and before the value is applied.
     */
    @Override
    public void onProgressChanged(int groupIndex, int itemIndex, int progress) {
        if (groupIndex >= mGroups.size()) {
            return;
        }

        List<ParameterItem> items = mGroups.get(groupIndex).getItems();
        if (itemIndex >= items.size()){
            return;
        }
        ParameterItem item = items.get(itemIndex);
        item.setValue(progress);
        refreshAdapterOnUi();
        applyItemValue(item,progress);
    }

    /**
     * Steps down by 1 but not below the item's min. With min 1, a value of 1 stays put and nothing
     * is sent; a value of 5 becomes 4 and is applied.
     */
    @Override
    public void onMinusClick(int groupIndex, int itemIndex) {
        if (groupIndex >= mGroups.size()) {
            return;
        }

        List<ParameterItem> items = mGroups.get(groupIndex).getItems();
        if (itemIndex >= items.size()){
            return;
        }

        ParameterItem item = items.get(itemIndex);
        int current = item.getValue();
        int minValue = item.getMin();
        if (current > minValue) {
            current -= 1;
            item.setValue(current);
            refreshAdapterOnUi();
            applyItemValue(item,current);
        }
    }

    /**
     * Mirror of onMinusClick, capped at the item's max. A joystick speed item at 15 (its max) is
     * left alone; at 10 it becomes 11 and 11 is sent.
     */
    @Override
    public void onAddClick(int groupIndex, int itemIndex) {
        if (groupIndex >= mGroups.size()) {
            return;
        }

        List<ParameterItem> items = mGroups.get(groupIndex).getItems();
        if (itemIndex >= items.size()){
            return;
        }

        ParameterItem item = items.get(itemIndex);
        int current = item.getValue();
        int maxValue = item.getMax();
        if (current < maxValue) {
            current += 1;
            item.setValue(current);
            refreshAdapterOnUi();
            applyItemValue(item,current);
        }
    }

    /**
     * Stores the toggle as 1 or 0 and applies it. Unlike the other callbacks, it posts no redraw.
     */
    @Override
    public void onBooleanChanged(int groupIndex, int itemIndex, boolean isOn) {
        if (groupIndex >= mGroups.size()) {
            return;
        }

        List<ParameterItem> items = mGroups.get(groupIndex).getItems();
        if (itemIndex >= items.size()){
            return;
        }

        ParameterItem item = items.get(itemIndex);
        item.setValue(isOn ? 1: 0);
        applyToggle(item,isOn);
    }

    /**
     * groupIndex is not used here. Types 1 and 4 match no case, yet the listener still gets
     * onTabChanged with that type.
     */
    @Override
    public void onResetClick(int groupIndex, int type) {
        switch (type) {
            case 0:
                resetTrackingSpeed();
                break;
            case 5:
                resetAttitudeOffset();
                break;
            case 2:
                resetJoystickSpeed();
                break;
            case 3:
                resetJoystickReverse();
                break;
        }
        if (mListener != null && mListener.get() != null) {
            mListener.get().onTabChanged(type);
        }
    }

    /**
     * Handles three reply ids and ignores all others. Each branch first requires a minimum payload
     * length.
     */
    public void onResponse(int msgId, JXDeviceModel bleDeviceModel, byte[] data, FrameInfo frame) {
        // 0x801C needs more than 10 bytes. The payload is not read; the reply only triggers a
        // listener refresh.
        if (msgId == 0x801C) {
            if (data.length <= 10) {
                return;
            }
            if (mListener != null && mListener.get() != null) {
                mListener.get().onRefresh();
            }
        }else if (msgId == 0x800D) {
            // 0x800D needs at least 13 bytes. The values come from the frame's extras rather than
            // from data, and all four must be present or nothing is applied.
            if (data.length < 13) {
                return;
            }
            Logger.info(TAG, "data = " + StringUtils.bytesToSpacedHex(data));

            Integer pitchSpeed = (Integer) frame.extras.get("rockerDirectionAndSpeed_pitchSpeed_inquireValueKey");
            Integer headingSpeed = (Integer) frame.extras.get("rockerDirectionAndSpeed_headingSpeed_inquireValueKey");
            Boolean pitchDir = (Boolean) frame.extras.get("rockerDirectionAndSpeed_pitchDir_inquireValueKey");
            Boolean headingDir = (Boolean) frame.extras.get("rockerDirectionAndSpeed_headingDir_inquireValueKey");
            if (pitchSpeed == null || headingSpeed == null || pitchDir == null || headingDir == null) {
                return;
            }

            applySpeeds(pitchSpeed,headingSpeed,pitchDir,headingDir);
        }else if (msgId == 0x8016) {//query pan file inquire
            // 0x8016 needs at least 12 bytes and a panFile entry in the frame's extras.
            if (data.length < 12) {
                return;
            }
            Integer panFile = (Integer) frame.extras.get("panFile_inquireValueKey");
            if (panFile == null) {
                return;
            }
            applyPanFile(panFile);
        }
    }

    /**
     * Returns before touching the camera when no groups are built. Otherwise it sets the exposure
     * to panFile, copies the value into every item with id 10 across all groups, and posts a
     * redraw. It then warns the listener if a connected device does not report isClass1().
     */
    public final void applyPanFile(int panFile) {
        if (mGroups == null || mGroups.size() == 0) {
            return;
        }

        CameraSettings sdk = CameraSettings.getInstance();
        CameraSnapshot newSettings = sdk.toSettings();
        newSettings.exposure = panFile;
        sdk.applySettings(newSettings);

        for (ParameterGroup group : mGroups) {
            List<ParameterItem> items = group.getItems();
            for (ParameterItem item : items) {
                if (item.getId() == 10) {
                    item.setValue(panFile);
                }
            }
        }

        refreshAdapterOnUi();

        JXDeviceModel connectedModule = mSDKManager.findConnectedModel();
        if (connectedModule == null){
            return;
        }

        try {
            if (!connectedModule.isClass1()) {
                if (mListener != null && mListener.get() != null) {
                    mListener.get().onWarning();
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }
    /**
     * Copies device-reported joystick state into the four fields and the items with ids 3, 4, 6
     * and 7 without sending anything back. When no groups are built it returns early and leaves
     * the fields untouched.
     */
    public final void applySpeeds(int pitchSpeed, int headingSpeed, boolean pitchReverse, boolean headingReverse) {

        if (mGroups == null || mGroups.size() == 0) {
            return;
        }

        mPitchSpeed = pitchSpeed;
        mHeadingSpeed = headingSpeed;
        mPitchReverse = pitchReverse;
        mHeadingReverse = headingReverse;

        for (ParameterGroup group : mGroups) {
            List<ParameterItem> items = group.getItems();
            for (ParameterItem item : items) {
                if (item.getId() == 3) {
                    item.setValue(pitchSpeed);
                }else if (item.getId() == 4) {
                    item.setValue(headingSpeed);
                }else if (item.getId() == 6) {
                    int value = pitchReverse ? 1 : 0;
                    item.setValue(value);
                }else if (item.getId() == 7) {
                    int value = headingReverse ? 1 : 0;
                    item.setValue(value);
                }
            }
        }
        refreshAdapterOnUi();
    }

    /**
     * Sends the queryLevelTrim frame. Nothing is sent without a connected device.
     */
    public final void sendEnableCommand() {
        JXDeviceModel connectedModule = mSDKManager.findConnectedModel();
        if (connectedModule == null){
            return;
        }
        Frame frame = CommandBuilder.queryLevelTrim();
        mSDKManager.sendCommandWithId(connectedModule, frame, SEND_TIMEOUT);
    }

    /**
     * Sends the queryJoystickSpeed frame. Nothing is sent without a connected device.
     */
    public final void sendDisableCommand() {
        JXDeviceModel connectedModule = mSDKManager.findConnectedModel();
        if (connectedModule == null){
            return;
        }
        Frame frame = CommandBuilder.queryJoystickSpeed();
        mSDKManager.sendCommandWithId(connectedModule, frame, SEND_TIMEOUT);
    }

    /**
     * Sends queryJoystickSpeed first, then queryLevelTrim.
     */
    public void resetRemote() {
        sendDisableCommand();
        sendEnableCommand();
    }


    /**
     * The first call creates the adapter over the current mGroups, passing this presenter as its
     * listener; later calls return the same adapter. Call buildGroups first so mGroups is not null
     * at creation.
     */
    public ParameterGroupModel getOrCreateAdapter() {
        if (mAdapter == null) {
            mAdapter = new ParameterGroupModel(mGroups, this);
        }
        return mAdapter;
    }

    /**
     * True only when a connected device reports isClass128(). isClass2() devices, which also get
     * an mMaxRotateSpeed of 15 in sendSpeedReset, get false here.
     */
    public final boolean isRotateSupported() {
        JXDeviceModel connectedModule = mSDKManager.findConnectedModel();

        if (connectedModule == null) {
            return false;
        } else if (connectedModule.isClass128()) {
            return true;
        }
        return false;
    }

    /**
     * Indexes by position, so it needs group 0 to be the tracking group with its items in column,
     * row, max-items order, as buildGroups adds it first. It throws if mGroups is null or shorter
     * than that. It posts no redraw.
     */
    public void applyConfigToItems() {
        JXAppConfigureParam param = mConfigureManager.toParam();

        int columCount = param.columnCount;
        int rowsCount = param.rowCount;
        int maxItems = param.maxItems;

        mGroups.get(0).getItems().get(0).setValue(columCount);
        mGroups.get(0).getItems().get(1).setValue(rowsCount);
        mGroups.get(0).getItems().get(2).setValue(maxItems);

    }
    /**
     * Adds a type 5 group holding one slider item of type 10, ranging from -100 to 100 with 0 as
     * its default and start value.
     */
    public final void addAttitudeGroup(Context context) {
        ParameterGroup group = new ParameterGroup();
        group.type = 5;
        group.title = context.getResources().getString(R.string.attitude_offset);
        group.caption = context.getResources().getString(R.string.attitude_offset_caption);
        ArrayList<ParameterItem> items = new ArrayList<>();
        ParameterItem item3 = new ParameterItem();
        item3.style = 0;
        item3.type = 10;
        item3.title = context.getResources().getString(R.string.rollstick_axis);
        item3.caption = context.getResources().getString(R.string.attitude_offset_caption_not_pov);
        item3.defaultValue = 0;
        item3.value = 0;
        item3.minValue = -100;
        item3.maxValue = 100;
        items.add(item3);

        group.items = items;
        mGroups.add(group);
    }

    /**
     * An existing list is cleared and reused rather than replaced, so an adapter already holding
     * the reference keeps the same list object. The rotate group is not added here.
     */
    public void buildGroups(Context context) {
        if (mGroups == null) {
            mGroups = new ArrayList<>();
        }else {
            mGroups.clear();
        }

        addTrackingGroup(context);
        addSpeedGroup(context);
        addReverseGroup(context);
        addAttitudeGroup(context);
    }

    /**
     * Adds two toggle items, types 6 and 7, each with default 0.
     */
    public final void addReverseGroup(Context context) {
        ParameterGroup group = new ParameterGroup();
        group.type = 3;
        group.title = context.getResources().getString(R.string.joystick_reverse);

        ArrayList<ParameterItem> items = new ArrayList<>();
        ParameterItem item3 = new ParameterItem();
        // style 1 items are toggles with no min or max. Their value is 1 or 0, as written by
        // onBooleanChanged and applySpeeds.
        item3.style = 1;
        item3.type = 6;
        item3.title = context.getResources().getString(R.string.pitch_axis_reverse);
        item3.defaultValue = 0;
        items.add(item3);

        ParameterItem item4 = new ParameterItem();
        item4.style = 1;
        item4.type = 7;
        item4.title = context.getResources().getString(R.string.heading_axis_reverse);
        item4.defaultValue = 0;
        items.add(item4);

        group.items = items;
        mGroups.add(group);
    }



    /**
     * Adds items of types 3 and 4, each ranging 1 to 15 with default and start value 10, the same
     * 10 that sendSpeedReset sends.
     */
    public final void addSpeedGroup(Context context) {
        ParameterGroup group = new ParameterGroup();
        group.type = 2;
        group.title = context.getResources().getString(R.string.joystick_speed);

        ArrayList<ParameterItem> items = new ArrayList<>();
        ParameterItem item3 = new ParameterItem();
        item3.style = 0;
        item3.type = 3;
        item3.title = context.getResources().getString(R.string.joystick_pitch_axis);
        item3.defaultValue = 10;
        item3.value = 10;
        item3.minValue = 1;
        item3.maxValue = 15;
        items.add(item3);

        ParameterItem item4 = new ParameterItem();
        item4.style = 0;
        item4.type = 4;
        item4.title = context.getResources().getString(R.string.joystick_heading_axis);
        item4.defaultValue = 10;
        item4.value = 10;
        item4.minValue = 1;
        item4.maxValue = 15;
        items.add(item4);

        group.items = items;
        mGroups.add(group);
    }

    /**
     * Adds the type 4 group only while an isClass128() device is connected, so the result depends
     * on the connection at call time.
     */
    public final void addRotateGroup(Context context) {
        if (isRotateSupported()) {
            ParameterGroup group = new ParameterGroup();
            group.type = 4;
            group.title = context.getResources().getString(R.string.rotatestick_speed);
            group.caption = context.getResources().getString(R.string.rotate_stick_caption);

            ArrayList<ParameterItem> items = new ArrayList<>();
            ParameterItem item0 = new ParameterItem();
            item0.style = 0;
            item0.type = 2;
            item0.title = "";
            item0.defaultValue = 15;
            item0.value = 15;
            item0.minValue = 10;
            item0.maxValue = 40;
            items.add(item0);

            group.items = items;
            mGroups.add(group);
        }
    }

    /**
     * The item order 12, 13, 14 is what applyConfigToItems's indexes 0, 1 and 2 depend on. The
     * defaults 11, 8 and 30 match the values applyDefaultConfig writes.
     */
    public final void addTrackingGroup(Context context) {
        ParameterGroup group = new ParameterGroup();
        group.type = 0;
        group.title = context.getResources().getString(R.string.tracking_speed);

        ArrayList<ParameterItem> items = new ArrayList<>();
        ParameterItem item0 = new ParameterItem();
        item0.style = 0;
        item0.type = 12;
        item0.title = context.getResources().getString(R.string.universal_tracking_speed);
        item0.defaultValue = 11;
        item0.value = 11;
        item0.minValue = 5;
        item0.maxValue = 15;
        items.add(item0);
        ParameterItem item2 = new ParameterItem();
        item2.style = 0;
        item2.type = 13;
        item2.title = context.getResources().getString(R.string.live_tracking_speed);
        item2.defaultValue = 8;
        item2.value = 8;
        item2.minValue = 5;
        item2.maxValue = 15;
        items.add(item2);
        ParameterItem item3 = new ParameterItem();
        item3.style = 0;
        item3.type = 14;
        item3.title = context.getResources().getString(R.string.tracking_min_move_distance);
        item3.defaultValue = 30;
        item3.value = 30;
        item3.minValue = 10;
        item3.maxValue = 50;
        items.add(item3);

        group.items = items;
        mGroups.add(group);
    }
    public final void onGroup1Reset() {
    }

    public final void onRotateResetDone() {
    }

    public final void initEmpty(Context context) {

    }

    /**
     * Posts the redraw instead of running it directly, so it happens later on the main thread.
     * mAdapter is read when the task runs, not when it is posted.
     */
    public final void refreshAdapterOnUi() {
        if (mMainHandler == null) {
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }


    /**
     * Skips resetAll until groups exist, because each reset walks mGroups.
     */
    public void resetAllIfLoaded() {
        if (mGroups == null || mGroups.size() == 0) {
            return;
        }

        resetAll();
    }

    /**
     * If the device model has no connection listener, sends queryCloudVersion with a timeout of 50
     * instead of SEND_TIMEOUT. Otherwise it only asks the listener to refresh.
     */
    public void onDeviceConnected() {
        JXDeviceModel connectedModule = mSDKManager.findConnectedModel();
        if (connectedModule == null){
            return;
        }

        if (connectedModule.connectionListener == null) {
            Frame frame = CommandBuilder.queryCloudVersion();
            mSDKManager.sendCommandWithId(connectedModule, frame, 50);
        } else {
            if (mListener != null && mListener.get() != null) {
                mListener.get().onRefresh();
            }
        }
    }



    /**
     * Log tag for the hex dump of the 0x800D payload in onResponse.
     */
    public static final String TAG = "a";
}
