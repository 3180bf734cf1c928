/*
 * Runs a step-by-step runtime permission check for a host activity, one permission group at a
 * time. startPermissionCheck marks a run as active, and checkPermissionGroup finds the first
 * active group that is not fully granted and asks that group to request. The manager is the
 * listener of every group it builds in buildPermissionGroupModel. Its callbacks show one
 * explanation dialog per combo, start the system request or a service intent, and show a rationale
 * dialog after a denial. The activity forwards onActivityResult and onRequestPermissionsResult
 * here. The shared checking and openedSettings flags are cleared on every path that ends a run,
 * together with the combo selections.
 */
package permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import app.debug.LogUtils;
import app.gl.Logger;
import permission2.PermissionCombo;
import permission2.PermissionGroup;
import permission2.PermissionItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class PermissionManager implements PermissionGroup.PermissionGroupListener {

    public static final String TAG = "c";

    public static String getTag() {
        return TAG;
    }

    /**
     * 权限管理 标题前缀
     */
    public static final String TITLE_PREFIX = "权限管理 - ";

    /**
     * The single shared instance is created lazily by getInstance. It is volatile so the
     * double-checked lock publishes a fully built object to other threads.
     */
    public static volatile PermissionManager instance;

    /**
     * The host is held weakly so the manager does not keep a finished activity alive. Methods
     * check it for null before each use and cast it to Activity, so the host must be an Activity.
     */
    public WeakReference<PermissionHost> hostRef;

    /**
     * 当前是否正在检测权限流程中
     */
    public boolean checking;
    /**
     * 是否因引导用户打开应用设置页面而中断了检测流程
     */
    public boolean openedSettings;


    /**
     * The unlocked first test avoids taking the lock after creation. The second test, inside the
     * lock, stops two threads from each creating an instance.
     */
    public static PermissionManager getInstance() {
        if (instance == null) {
            synchronized (PermissionManager.class) {
                if (instance == null) {
                    instance = new PermissionManager();
                    instance.init();
                }
            }
        }
        return instance;
    }

    public PermissionManager() {

    }


    public final void init() {
    }

    /**
     * 判断是否已经完成所有期望的权限
     *
     */
    public boolean isAllPermissionsGranted() {
        // Without a host the result is false. With an empty activeGroups list the loop never runs
        // and the result is true.
        if (hostRef == null || hostRef.get() == null) {
            return false;
        }
        ArrayList<PermissionGroup> activeGroups = hostRef.get().getPermissionInfo().activeGroups;
        for (PermissionGroup group : activeGroups) {
            // 只要有一个组没有权限，结果直接返回false
            if (!group.isAllGranted()) {
                return false;
            }
        }
        return true;
    }

    public boolean isChecking() {
        return checking;
    }

    public boolean isOpenedSettings() {
        return openedSettings;
    }

    /**
     * 跳转设置页面
     */
    public final void openAppSettings() {
        // Opens this app's system details page, using the standard application-details settings
        // action and a package URI built from the host's package name. It returns silently when
        // there is no host.
        if (hostRef == null || hostRef.get() == null) {
            return;
        }
        Activity activity = (Activity) hostRef.get();
        Intent intent = new Intent();
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    public interface PermissionHost {
        /**
         * 当前权限组不允许发起系统授权时回调
         */
        void showSettingsDialog(PermissionGroup group);

        /**
         * 当所有需要检测的权限均已经授权后回调
         */
        void onAllPermissionsGranted();

        @NonNull
        permission2.PermissionManager getPermissionInfo();

        /**
         * 当权限拒绝后 弹框次数达到最大次数的时候回调
         */
        void onPermissionRetryExceeded(PermissionGroup group);

        /**
         * 当权限拒绝后 点击弹框上 取消 按钮的时候回调
         */
        void onPermissionCancelled(PermissionGroup group);
    }

    public Context context;

    /**
     * isItemGranted uses this context to reach the Bluetooth and location services, so it must be
     * set before any service item is checked.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * 设置权限宿主
     */
    public void setHost(PermissionHost host) {
        // This replaces any earlier host. Only a weak reference is kept, so the caller must keep
        // the host alive.
        this.hostRef = new WeakReference<>(host);
    }

    @Override
    public void onGranted(PermissionGroup group) {

        // Shows the explanation dialog for the combo that owns this group. showGroupDialog then
        // marks the combo selected, and shouldSkip reads that mark.
        if (hostRef != null && hostRef.get() != null) {

            PermissionCombo combo = hostRef.get().getPermissionInfo().findCombo(group);

            showGroupDialog(combo, group);
        }
    }

    @Override
    public void onProceed(PermissionGroup group) {
        // Scans again from the start of the list, so granted groups are passed over and the next
        // ungranted group is requested.
        checkPermissionGroup();
    }

    /**
     * 检测需要检测的权限组 是否都已授权？
     */
    public final void checkPermissionGroup() {
        if (hostRef == null || hostRef.get() == null) {
            return;
        }
        permission2.PermissionManager permissionInfo = hostRef.get().getPermissionInfo();
        ArrayList<PermissionGroup> activeGroups = permissionInfo.activeGroups;

        // 逻辑 将遍历整个权限组列表，直到找到第一个未授权的权限组，如果没有找到未授权 那么说明都都已经授权
        Logger.info(TAG, TITLE_PREFIX + "准备检测权限组 - 权限组个数：" + activeGroups.size());
        // List order decides request order: the first group that is not fully granted becomes
        // nowGroup.
        PermissionGroup nowGroup = null;
        boolean hasNeverGranted = false;
        for (PermissionGroup group : activeGroups) {
            boolean allMatch = group.isAllGranted();
            Logger.info(TAG, TITLE_PREFIX + "检测权限：" + group.customName + "  " + (allMatch ? "已授权" : "未授权"));
            if (!allMatch) {
                nowGroup = group;
                hasNeverGranted = true;
                break;
            }
        }

        if (hasNeverGranted) {
            Logger.info(TAG, TITLE_PREFIX + "发现权限未授权：" + nowGroup.customName);
            nowGroup.requestPermission();
        } else {
            Logger.info(TAG, TITLE_PREFIX + "需要检测的权限已经全部授权 - 权限个数：" + activeGroups.size());
            // Clearing checking ends the run, which lets startPermissionCheck start a new one. The
            // host is told only after the selections are cleared.
            checking = false;
            permissionInfo.clearSelection();
            hostRef.get().onAllPermissionsGranted();
        }
    }

    @Override
    public boolean isItemGranted(PermissionItem item) {
        // Items with an intent are system services rather than permissions. Type 0 is granted when
        // the Bluetooth adapter is on, and type 1 when the location mode is anything but off. Any
        // other type with an intent stays false. Plain items use checkSelfPermission against the
        // host activity, where 0 means granted.
        boolean granted = false;
        if (item.hasIntent) {
            // 当前组拥有意图，说明是个系统服务项，而不是普通的权限
            if (item.type == 0) {
                // 蓝牙服务项
                BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
                // A device that returns no Bluetooth adapter reports the item as not granted, and
                // the service call is not reached.
                if (adapter == null) {
                    // 一部份机型可能还没有这个功能
                    return false;
                }
                if (adapter.getState() == BluetoothAdapter.STATE_ON) {
                    granted = true;
                }
            } else if (item.type == 1) {
                // 定位服务项
                int locationMode;
                try {
                    locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
                } catch (Settings.SettingNotFoundException e) {
                    Logger.warn(TAG, "获取系统定位服务状态失败！");
                    // A missing setting is treated as location off, so the item reads as not
                    // granted instead of throwing.
                    locationMode = Settings.Secure.LOCATION_MODE_OFF;
                }

                if (locationMode != Settings.Secure.LOCATION_MODE_OFF) {
                    granted = true;
                }
            }
        } else {
            // 普通权限
            if (hostRef == null || hostRef.get() == null) {
                return false;
            }

            granted = ContextCompat.checkSelfPermission((Activity) hostRef.get(), item.label) == 0;
        }
        return granted;
    }

    @Override
    public void onStart(PermissionGroup group) {
        if (hostRef == null || hostRef.get() == null) {
            return;
        }
        Activity activity = (Activity) hostRef.get();

        // When group.enabled is true, no system request is made. The run ends: both flags and the
        // selections are cleared, and the host's showSettingsDialog decides what to show.
        if (group.enabled) {
            checking = false;
            openedSettings = false;
            hostRef.get().getPermissionInfo().clearSelection();
            // 当前的权限组不允许发起系统授权，交由宿主处理
            Logger.warn(TAG, TITLE_PREFIX + "权限未授权下，当前是不允许发起系统授权的状态：" + group.type);
            hostRef.get().showSettingsDialog(group);
        } else {
            // A service group starts its intent with group.requestCode, and the answer comes back
            // through onActivityResult. A permission group asks for all of its names in one
            // request with the same code, and the answer comes back through
            // onRequestPermissionsResult.
            if (group.isServicePermission()) {
                Logger.info(TAG, TITLE_PREFIX + "发起服务授权：" + group.type);
                activity.startActivityForResult(group.getIntent(), group.requestCode);
            } else {
                Logger.info(TAG, TITLE_PREFIX + "发起App权限组授权：" + group.type);
                // 系统可以发起权限请求时
                ActivityCompat.requestPermissions(
                        activity,
                        group.permissionNames.toArray(new String[0]),
                        group.requestCode);
            }
        }
    }

    @Override
    public boolean shouldSkip(PermissionGroup group) {
        if (hostRef == null || hostRef.get() == null) {
            return false;
        }
        // A group is skipped when its combo is hidden or the combo's dialog was already shown.
        // Example: with two groups in one visible combo, the first group shows the dialog and sets
        // selected, so the second reports true. Without a host, nothing is skipped.
        PermissionCombo combo = hostRef.get().getPermissionInfo().findCombo(group);

        // 如果权限组不可见 跳过
        if (!combo.visible) {
            return true;
        }
        // 如果权限组已经弹框选择过了 那么也选择跳过
        return combo.selected;
    }

    @Override
    public void onFinish(PermissionGroup group) {

        // 判断当前弹框是否达到了最大的弹框次数
        if (group.isLimitReached()) {
            checking = false;
            openedSettings = false;
            group.markPending();
            Logger.warn(TAG, TITLE_PREFIX + "权限拒后弹框达到最大次数，中断授权流程：" + group.type);

            if (hostRef == null || hostRef.get() == null) {
                return;
            }
            hostRef.get().getPermissionInfo().clearSelection();

            hostRef.get().onPermissionRetryExceeded(group);
            return;
        }

        // 累计当前权限组拒绝询问弹框次数
        group.increaseCount();

        // 展示拒绝弹框
        showRationaleDialog(group);
    }

    /**
     * Nulling the field is what isRationaleDialogShowing reads, so every close path of the
     * rationale dialog calls this method.
     */
    public final void dismissRationaleDialog() {
        if (rationaleDialog != null) {
            rationaleDialog.dismiss();
            rationaleDialog = null;
        }
    }

    public final boolean isRationaleDialogShowing() {
        return rationaleDialog != null;
    }

    public AlertDialog rationaleDialog;

    /**
     * Any earlier rationale dialog is closed first, so at most one is tracked. Whether the dialog
     * can be cancelled follows group.touchOutsideHidden. The listeners hold the group weakly so an
     * open dialog does not keep it alive.
     */
    public final void showRationaleDialog(PermissionGroup group) {
        dismissRationaleDialog();

        if (hostRef == null || hostRef.get() == null) {
            return;
        }

        Activity activity = (Activity) hostRef.get();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(group.rejectTitle);
        builder.setMessage(group.rejectContent);

        builder.setCancelable(group.touchOutsideHidden);
        WeakReference<PermissionGroup> groupRef = new WeakReference<>(group);

        if (group.confirmButtonName != null) {
            builder.setPositiveButton(group.confirmButtonName, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    Logger.info(TAG, "权限管理 - 拒后弹框点击了 确认 按钮");
                    dismissRationaleDialog();
                    if (groupRef.get() == null) {
                        return;
                    }
                    PermissionGroup group = groupRef.get();
                    // Confirm retries through requestPermission. That call may open the app
                    // settings page instead, if the system would no longer show its prompt.
                    requestPermission(group);
                }
            });
        }

        // Cancelling the dialog (back or a touch outside) ends the round as the cancel button does.
        final DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Logger.info(TAG, "权限管理 - 拒后弹框点击了 取消 按钮");
                dismissRationaleDialog();
                checking = false;
                openedSettings = false;
                if (groupRef.get() == null) {
                    return;
                }
                if (hostRef == null || hostRef.get() == null) {
                    return;
                }
                hostRef.get().getPermissionInfo().clearSelection();

                PermissionGroup group = groupRef.get();
                hostRef.get().onPermissionCancelled(group);
            }
        };
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancelListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
            }
        });
        if (group.cancelButtonName != null) {
            builder.setNegativeButton(group.cancelButtonName, cancelListener);
        }
        rationaleDialog = builder.create();
        rationaleDialog.show();

        // Colors are set after show because AlertDialog creates its buttons only when shown.
        // getButton returns null for a button that was never configured, so each is checked.
        TextView btn = rationaleDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (btn != null) {
            btn.setTextColor(group.confirmTextColor);
        }
        btn = rationaleDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        if (btn != null) {
            btn.setTextColor(group.cancelTextColor);
        }
    }

    /**
     * 请求权限
     *
     * @param group 权限组
     */
    public final void requestPermission(PermissionGroup group) {
        // shouldShowRequestPermissionRationale is false both before the first request and after
        // the user asked not to be asked again. When it is false for every name, openedSettings is
        // set and the settings page opens, and checking stays true. Service groups skip this test
        // and start again directly.
        if (group == null) {
            return;
        }

        if (hostRef == null || hostRef.get() == null) {
            return;
        }

        Activity activity = (Activity) hostRef.get();

        if (group.isServicePermission()) {

            group.notifyStart();
            return;
        }
        boolean shouldShow = false;
        for (String permission : group.permissionNames) {
            if (activity.shouldShowRequestPermissionRationale(permission)) {
                shouldShow = true;
                break;
            }
        }
        if (shouldShow) {
            group.notifyStart();
        } else {
            // 如果在权限设置页面 都不让弹框了 那么唯一的方式就是引导用户在权限设置页面手动设置
            openedSettings = true;
            openAppSettings();
        }
    }

    public final void dismissGroupDialog() {

        // isGroupDialogShowing reads this field, so clearing it here keeps the two in step.
        if (groupDialog != null) {
            groupDialog.dismiss();
            groupDialog = null;
        }
    }

    public final boolean isGroupDialogShowing() {
        return groupDialog != null;
    }

    public AlertDialog groupDialog;

    /**
     * 展示权限集确认弹窗
     *
     * @param combo 权限集信息
     * @param group 权限组
     */
    public final void showGroupDialog(PermissionCombo combo, PermissionGroup group) {


        // At most one explanation dialog is tracked at a time. The cancel listener nulls
        // groupDialog itself, because a cancel does not go through dismissGroupDialog, and then
        // ends the run.
        dismissGroupDialog();

        if (hostRef == null || hostRef.get() == null) {
            return;
        }
        Activity activity = (Activity) hostRef.get();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // 弹框标题
        builder.setTitle(combo.title);
        // 弹框说明文字
        builder.setMessage(combo.message);
        // 是否支持点击空白区域让弹框消失
        builder.setCancelable(combo.isExclusive);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                groupDialog = null;
                checking = false;
                openedSettings = false;
                if (hostRef != null && hostRef.get() != null) {
                    hostRef.get().getPermissionInfo().clearSelection();
                }
            }
        });

        WeakReference<PermissionGroup> groupRef = new WeakReference<>(group);

        // Confirm is the only button, labeled combo.hint. It starts the group through notifyStart,
        // held weakly as in the rationale dialog.
        builder.setPositiveButton(combo.hint, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Logger.info(TAG, "权限管理 - 权限集弹框点击了 确认 按钮");
                dismissGroupDialog();
                if (groupRef.get() == null) {
                    return;
                }
                PermissionGroup target = groupRef.get();
                target.notifyStart();
            }
        });
        groupDialog = builder.create();
        groupDialog.show();

        // This is set after show so that the combo's dialog appears once per run. shouldSkip reads
        // the flag for every later group in the same combo.
        combo.selected = true;

        TextView btn = groupDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (btn != null) {
            btn.setTextColor(group.confirmTextColor);
        }
        btn = groupDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        if (btn != null) {
            btn.setTextColor(group.cancelTextColor);
        }
    }

    /**
     * 授权完毕后
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // The activity must implement PermissionHost. The group is matched by request code, and
        // the first match wins. resultCode is only logged; the outcome comes from checking the
        // group again with isAllGranted.
        LogUtils.log("权限管理 - onActivityResult触发 - requestCode：", requestCode, " resultCode：", resultCode, TAG);
        PermissionGroup matchGroup = null;
        for (PermissionGroup group : ((PermissionHost) activity).getPermissionInfo().activeGroups) {
            if (group.requestCode == requestCode) {
                matchGroup = group;
                break;
            }
        }
        if (matchGroup == null) {
            Logger.warn(TAG, "权限管理 - onActivityResult触发的权限 找不到 对应的权限组模型。 " +
                    "如果当前正在检测权限过程中，则这里是异常！");
            return;
        }

        boolean allGrantted = matchGroup.isAllGranted();
        Logger.info(TAG, "权限管理 - onActivityResult触发的权限已找到对应的权限组模型， " +
                "是否已授权：" + allGrantted);
        if (allGrantted) {
            matchGroup.reset();
            matchGroup.notifyGranted();
        } else {
            matchGroup.notifyFinish();
        }
    }

    /**
     * 授权申请完毕后
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Logger.info(TAG, "权限管理 - onRequestPermissionsResult触发 ");
        // Empty arrays, which Android passes when the request was interrupted, cause no action.
        // The group is matched by the first permission name only, and grantResults is only logged.
        // Example: if the first of two names is granted and the second denied, the call still goes
        // to notifyFinish whenever isAllGranted reports false.
        if (permissions.length == 0) {
            return;
        }
        for (int i = 0; i < permissions.length; i++) {
            String permissionName = permissions[i];
            int status = grantResults[i];
            Logger.info(TAG, "权限管理 - 权限名称：" + permissionName + "  授权状态：" + status);
        }
        ArrayList<PermissionGroup> activeGroups = ((PermissionHost) activity).getPermissionInfo().activeGroups;
        String permissionName = permissions[0];
        PermissionGroup matchGroup = null;
        for (PermissionGroup group : activeGroups) {
            if (group.containsPermission(permissionName)) {
                matchGroup = group;
                break;
            }
        }
        if (matchGroup == null) {
            return;
        }
        boolean allGrantted = matchGroup.isAllGranted();
        if (allGrantted) {
            // 权限组中所有的权限均已授权
            matchGroup.reset();
            Logger.info(TAG, "权限管理 - onRequestPermissionsResult方法权限：" + matchGroup.customName + " 已授权，开始查找下一个未授权的权限");
            // 尝试去找下一个未授权的权限
            matchGroup.notifyGranted();
        } else {
            Logger.info(TAG, "权限管理 - onRequestPermissionsResult方法权限：" + permissionName + " 未授权，开始弹框咨询用户授权");
            // 弹框 询问用户授权
            matchGroup.notifyFinish();
        }
    }

    /**
     * 开始检测权限
     */
    public void startPermissionCheck() {
        // No run starts while any group is pending after hitting its limit. A run that is active
        // also blocks a new one, unless it paused for the settings page. Example: after
        // requestPermission opened settings, checking and openedSettings are both true, so calling
        // this on return starts a fresh scan.
        Logger.info(TAG, "权限管理 - 准备检测权限流程");
        if (hostRef == null || hostRef.get() == null) {
            return;
        }
        if (hostRef.get().getPermissionInfo().hasPending()) {
            Logger.warn(TAG, "权限管理 - 当前不能进行检测权限流程 - 因为存在权限组触发了 达到最大弹框次数后的中断操作");
            return;
        }
        // 判断是否检测中
        if (checking && !openedSettings) {
            Logger.warn(TAG, "权限管理 - 当前不能进行检测权限流程 - 当前已经在检测流程中");
            return;
        }
        checking = true;
        openedSettings = false;
        checkPermissionGroup();
    }


    /**
     * 构建权限组信息模型
     */
    public permission2.PermissionManager buildPermissionGroupModel(ArrayList<PermissionCombo> combos) {
        // Without a host, the model gets an empty group list and each combo's groups field is left
        // unset. Otherwise each combo's codeGroups goes through PermissionHelper.createDialogs and
        // the results are joined in combo order. Every group gets this manager as listener. num is
        // the expected count, logged next to the actual size.
        ArrayList<PermissionGroup> realGroups = new ArrayList<>();
        if (hostRef == null || hostRef.get() == null) {
            return new permission2.PermissionManager(realGroups, combos);
        }
        int num = 0;
        for (PermissionCombo combo : combos) {
            num += combo.codeGroups.size();
            combo.groups = PermissionHelper.createDialogs(combo.codeGroups);
            realGroups.addAll(combo.groups);
        }
        for (PermissionGroup group : realGroups) {
            group.setListener(this);
        }
        Logger.info(TAG, TITLE_PREFIX + "创建权限组信息模型 - " +
                "期望权限集个数：" + combos.size() +
                " 期望权限组总个数：" + num +
                " 实际权限组个数：" + realGroups.size());
        return new permission2.PermissionManager(realGroups, combos);
    }
}
