/*
 * Models one permission group: its items, their names and request codes, dialog styling, a retry
 * counter and a weakly held listener. Every check and notification goes through that listener, so
 * setListener must be called first. With no listener, or one that has been collected, the checks
 * return false or NON_ITEM and notifications are dropped. Grant state comes from the listener's
 * per-item checks, or from an optional CustomFlow handler when one is set. requestPermission
 * either passes the group to the listener's requestItems or reports failure through onFailure.
 */
package app.permission;

import android.content.Intent;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import core.PermissionController;

import flow.CustomFlow;

import app.buffer.LogUtils;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 权限组
 **/

public class PermissionGroup {

    public static final String TAG = "a";
    public static final String LOG_PREFIX = "权限组模型 - ";//log前缀

    public static final int INVALID_CODE = -1;//非法请求码

    public List<PermissionItem> items;//此组所有权限
    public List<String> permissionNames;//所有权限关于类型的集合
    public List<Integer> permissionCodes;

    public Integer iconRes;//icon
    public Integer titleColor;//标题颜色
    public Integer messageColor;//文本颜色
    public Integer buttonBackground;//按钮背景
    @ColorInt
    public int confirmButtonColor;//确认按钮颜色
    @ColorInt
    public int cancelButtonColor;//取消按钮颜色
    public boolean tapOutsideHides;//是否开启空白隐藏

    public String type;//权限组类型
    public String customName;//自定义名称
    public String rejectTitle;//拒后弹框标题
    public String rejectMessage;//拒后弹框内容

    public String positiveButtonName;//positive文字
    public String negativeButtonName;//negative文字

    /**
     * isRetryExhausted treats -1 as unlimited, and setMaxRetry turns any negative input into -1.
     */
    public int maxRetry = -1;//最大请求次数，-1 为不限
    public int retryCount = 0;//已经请求次数
    public boolean flagged = false;//是否标记
    public boolean logged = false;
    public boolean consumed = false;
    public long elapsedTime = 0;//处理耗时
    public boolean skipTip = false;//是否跳过提示

    public int requestCode;//权限请求码

    /**
     * Held weakly, so every use must check get() for null before calling it.
     */
    public WeakReference<PermissionGroupListener> listener;//请求监听

    @Nullable
    public CustomFlow handler;//自定义流程对象，替代默认的授权状态判断

    public void logInfo() {
        LogUtils.debug(TAG, "--------------------------------------\n" +
                "单个权限组信息：\n" +
                "权限组合类型： " + type + "\n" +
                "是不是服务权限：" + isServicePermission() + "\n" +
                "权限请求码：" + requestCode + "\n" +
                (customName != null ? "权限自定义名称：" + customName + "\n" : "") +
                (rejectTitle != null ? "拒后弹框标题：" + rejectTitle + "\n" : "") +
                (rejectMessage != null ? "拒后弹框内容：" + rejectMessage + "\n" : "") +
                (positiveButtonName != null ? "确认按钮名称：" + positiveButtonName + "\n" : "") +
                (negativeButtonName != null ? "取消按钮名称：" + negativeButtonName + "\n" : "") +
                "确认按钮字体颜色：" + confirmButtonColor + "\n" +
                "取消按钮字体颜色：" + cancelButtonColor + "\n" +
                "点击空白隐藏：" + tapOutsideHides + "\n" +
                "--------------------------------------\n");
    }

    /**
     * Returns the first item's intent only when that item is required, and null otherwise; items
     * must hold at least one entry.
     */
    @Nullable
    public Intent getFirstIntent() {
        if (!items.get(0).required) {
            return null;
        }
        return items.get(0).intent;
    }

    public boolean containsName(String name) {
        return permissionNames.contains(name);
    }

    public boolean containsCode(int value) {
        return permissionCodes.contains(value);
    }

    /**
     * True only for a group with exactly one item whose required flag is set; an empty items list
     * reaches get(0), so groups are expected to hold items.
     */
    public boolean isServicePermission() {
        if (items.size() > 1) return false;
        return items.get(0).required;
    }

    public boolean isGrantedByFlow() {
        if (listener == null) return false;
        if (listener.get() == null) return false;
        // The listener must actually be a PermissionController, since both the handler and
        // computeState's handler branch receive it under that type.
        PermissionController controller = (PermissionController) listener.get();
        //判断是否已授权
        if (handler != null) {
            boolean result = handler.checkGranted(controller, this);
            LogUtils.debug(TAG, LOG_PREFIX + "(定位)自定义流程对象返回授权结果值：" + result);
            return result;
        } else {
            // Without a handler, only an all-granted result counts; COVERED (mixed) and NON_ITEM
            // both give false.
            return computeState() == GRANTED;
        }
    }

    public boolean isRetryExhausted() {
        // With maxRetry 3, retryCount values 0 to 2 give false and 3 or more give true.
        if (maxRetry == -1) return false;
        return retryCount >= maxRetry;
    }

    public boolean isAnyAllowed() {
        if (listener == null) return false;
        if (listener.get() == null) return false;
        // Single required-item groups are excluded before any item is checked, so they always give
        // false here.
        if (isServicePermission()) return false;
        for (PermissionItem item : items) {
            if (listener.get().checkItem(item)) {
                return true;
            }
        }
        return false;
    }

    public boolean isLongWait() {
        // Strictly greater than 100, so an elapsedTime of exactly 100 is not a long wait.
        return elapsedTime > 100;
    }

    public void incrementCount() {
        retryCount++;
    }

    public void notifyGrant() {
        if (listener == null) return;
        if (listener.get() == null) return;
        listener.get().onSuccess(this);
    }

    public void resetState() {
        retryCount = 0;
        flagged = false;
    }

    public void notifyDenied() {
        if (listener == null) return;
        if (listener.get() == null) return;
        listener.get().onFailure(this);
    }

    public void setMaxRetry(int times) {
        // -5 becomes -1 (unlimited), while 0 is kept, so isRetryExhausted is true at once because
        // retryCount >= 0.
        if (times < 0) times = -1;
        maxRetry = times;
    }

    public void markFlagged() {
        flagged = true;
    }

    public void notifyPrepare() {
        if (listener == null) return;
        if (listener.get() == null) return;
        listener.get().onPrepare(this);
    }

    public void requestPermission() {
        LogUtils.debug(TAG, LOG_PREFIX + "将要发起权限授权");
        logInfo();
        // The null checks run first because of short-circuit evaluation, so shouldSkip is only
        // called on a live listener. A skip is reported as a denial rather than ignored.
        if (listener != null && listener.get() != null && !listener.get().shouldSkip(this)) {
            listener.get().requestItems(this);
        } else {
            //无监听或需跳过，按拒绝处理
            notifyDenied();
        }
    }

    /**
     * Results of computeState; when a handler is set, its computeResult value is returned as is,
     * so it must use these same numbers.
     */
    private static final int NON_ITEM = 0;
    private static final int GRANTED = 1;
    private static final int DENIED = 2;
    private static final int COVERED = 3;

    public int computeState() {
        if (listener == null) return NON_ITEM;
        if (listener.get() == null) return NON_ITEM;

        // Null or empty items give NON_ITEM before the handler is consulted.
        if (items == null || items.isEmpty()) return NON_ITEM;

        if (handler != null) {
            PermissionController controller = (PermissionController) listener.get();
            return handler.computeResult(controller, this);
        }
        boolean hasGranted = false;
        boolean hasDenied = false;
        for (int i = 0; i < items.size(); i++) {
            PermissionItem item = items.get(i);
            if (listener.get().checkItemGranted(item)) {
                hasGranted = true;
            } else {
                hasDenied = true;
            }
        }
        // For example, with two items where only the first is granted, both flags become true and
        // the result falls through to COVERED.
        if (hasGranted && !hasDenied) {
            //all granted
            return GRANTED;
        }
        if (!hasGranted && hasDenied) {
            //all denied
            return DENIED;
        }
        //some granted or some denied
        return COVERED;
    }

    public void setListener(PermissionGroupListener listener) {
        // Each call wraps the listener in a new WeakReference, replacing any earlier one.
        this.listener = new WeakReference<>(listener);
    }

    /**
     * Callbacks used by the group: notifyPrepare, notifyGrant and notifyDenied call the first
     * three; computeState calls checkItemGranted; requestPermission calls shouldSkip and
     * requestItems; isAnyAllowed calls checkItem.
     */
    public interface PermissionGroupListener {

        void onPrepare(PermissionGroup group);//准备请求权限

        void onSuccess(PermissionGroup group);//授权成功

        void onFailure(PermissionGroup group);//授权失败

        boolean checkItemGranted(PermissionItem item);//检查某项权限是否已被授权

        boolean shouldSkip(PermissionGroup group);//是否应该跳过权限请求

        void requestItems(PermissionGroup group);//请求权限组

        boolean checkItem(PermissionItem item);//检查某项权限是否满足条件
    }
}
