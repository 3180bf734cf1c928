/*
 * Models one permission group: its items, request codes and manifest names, the dialog text used
 * after a refusal, a request counter with an optional limit, and a pending flag for a trip to the
 * settings page. State changes go out through a weakly held PermissionGroupListener, which also
 * decides whether each item is granted and whether a request is skipped. RequestPermission logs
 * the details, then uses shouldSkip to choose between onGranted and notifyStart. Counting, limits
 * and reset are left to callers through increaseCount, isLimitReached and reset.
 */
package permission2;

import android.content.Intent;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import app.gl.Logger;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 单个权限组，多种权限的组合
 */
public class PermissionGroup {
    public static final String TAG = "a";
    public static final String LOG_PREFIX = "权限组模型 - ";
    /**
     * Sentinel value for maxCount meaning requests are not limited.
     */
    public static final int NO_LIMIT = -1;

    public String type; // 权限组合类型
    /**
     * Must hold at least one item, because getIntent and isServicePermission read the first one
     * without checking.
     */
    public List<PermissionItem> items; // 库中所有的权限条目
    public List<Integer> codes; // 库中所有的权限请求码
    public List<String> permissionNames; // 库中所有manifest权限名称

    public boolean enabled = false; // 使能该项
    public int requestCode; // 请求码
    public String customName; // 自定义权限名称
    public String rejectTitle; // 拒绝后弹框标题
    public String rejectContent; // 拒绝后弹框内容
    public String confirmButtonName; // 确定按钮名称
    public String cancelButtonName; // 取消按钮名称
    public Integer rejectTitleRes; // 拒绝后弹框标题文字id
    public Integer rejectContentRes; // 拒绝后弹框内容文字id
    public Integer confirmButtonRes; // 确定按钮名称文字id
    public Integer cancelButtonRes; // 取消按钮名称文字id
    @ColorInt
    public int confirmTextColor; // 确认按钮字体颜色
    @ColorInt
    public int cancelTextColor; // 取消按钮字体颜色
    public boolean touchOutsideHidden; // 是否点击空白隐藏
    public int maxCount = NO_LIMIT; // 请求次数上限
    /**
     * Raised only by increaseCount and zeroed only by reset; isLimitReached compares it with
     * maxCount.
     */
    public int count = 0; // 已请求次数

    /**
     * Set by markPending and cleared by reset.
     */
    public boolean pending = false; // 该组权限是否有过跳转设置页操作

    public WeakReference<PermissionGroupListener> listener; // 回调

    /**
     * 打印详细信息
     */
    public void logDetails() {
        StringBuilder detailInfo = new StringBuilder();
        detailInfo.append("--------------------------------------\n");
        detailInfo.append("单个权限组信息：\n");
        detailInfo.append("权限组合类型： ").append(type).append("\n");
        detailInfo.append("是不是服务权限：").append(isServicePermission()).append("\n");
        detailInfo.append("权限请求码：").append(requestCode).append("\n");
        if (customName != null) {
            detailInfo.append("权限自定义名称：").append(customName).append("\n");
        }
        if (rejectTitle != null) {
            detailInfo.append("拒后弹框标题：").append(rejectTitle).append("\n");
        }
        if (rejectContent != null) {
            detailInfo.append("拒后弹框内容：").append(rejectContent).append("\n");
        }
        if (confirmButtonName != null) {
            detailInfo.append("确认按钮名称：").append(confirmButtonName).append("\n");
        }
        if (cancelButtonName != null) {
            detailInfo.append("取消按钮名称：").append(cancelButtonName).append("\n");
        }
        detailInfo.append("确认按钮字体颜色：").append(confirmTextColor).append("\n");
        detailInfo.append("取消按钮字体颜色：").append(cancelTextColor).append("\n");
        detailInfo.append("点击空白隐藏：").append(touchOutsideHidden).append("\n");
        detailInfo.append("--------------------------------------\n");
        Logger.debug(TAG, detailInfo.toString());
    }

    /**
     * 获取意图（用于服务请求）
     */
    @Nullable
    public Intent getIntent() {
        // Only the first item's intent is used, and only when its hasIntent flag is set.
        PermissionItem firstItem = items.get(0);
        if (!firstItem.hasIntent) {
            return null;
        }
        return firstItem.intent;
    }

    /**
     * 是否包含某个权限名称
     */
    public boolean containsPermission(String permissionName) {
        return permissionNames.contains(permissionName);
    }

    /**
     * 是否包含某个code
     */
    public boolean containsCode(int code) {
        return codes.contains(code);
    }

    /**
     * 是否是服务权限，通过判断第一项是否有意图来确定
     */
    public boolean isServicePermission() {
        // A service permission is a group of exactly one item that carries an intent; any group of
        // two or more items is not one.
        if (items.size() > 1) {
            return false;
        }
        return items.get(0).hasIntent;
    }

    /**
     * 是否赋予了权限
     */
    public boolean isAllGranted() {
        // Returns false when no listener is reachable, so without one a group is never reported as
        // granted. Otherwise the listener is asked item by item and the loop stops at the first
        // refusal; an empty item list counts as granted.
        if (listener == null) return false;
        if (listener.get() == null) return false;
        boolean allNotGranted = false;
        for (int i = 0; i < items.size(); i++) {
            PermissionItem item = items.get(i);
            if (!listener.get().isItemGranted(item)) {
                allNotGranted = true;
                break;
            }
        }
        return !allNotGranted;
    }

    /**
     * 是否达到请求限制次数
     */
    public boolean isLimitReached() {
        // With a limit of 2, counts 0 and 1 allow requests and count 2 reports the limit reached;
        // a limit of 0 is reached at once.
        if (maxCount == NO_LIMIT) return false;
        return count >= maxCount;
    }

    /**
     * 增加请求次数
     */
    public void increaseCount() {
        count++;
    }

    /**
     * 授权回调
     */
    public void notifyGranted() {
        if (listener == null) return;
        if (listener.get() == null) return;
        listener.get().onProceed(this);
    }

    /**
     * 重置计数
     */
    public void reset() {
        count = 0;
        pending = false;
    }

    /**
     * 开始发起请求回调
     */
    public void notifyStart() {
        if (listener == null) return;
        if (listener.get() == null) return;
        listener.get().onStart(this);
    }

    /**
     * 设置可请求次数上限
     *
     * @param limit 负数表示不限次数
     */
    public void setLimit(int limit) {
        // Any negative limit becomes NO_LIMIT, while 0 is kept as a real limit.
        maxCount = (limit < 0) ? NO_LIMIT : limit;
    }

    /**
     * 标记该权限组合有过跳转设置页操作
     */
    public void markPending() {
        pending = true;
    }

    /**
     * 完成请求
     */
    public void notifyFinish() {
        if (listener == null) return;
        if (listener.get() == null) return;
        listener.get().onFinish(this);
    }

    /**
     * 请求权限
     */
    public void requestPermission() {
        Logger.debug(TAG, LOG_PREFIX + "将要发起权限授权");
        logDetails();
        // 仅在有回调且不跳过时走onGranted，其余情况走notifyStart
        boolean proceed = false;
        // With no listener, proceed stays false and notifyStart then returns at once, so the call
        // only logs.
        if (listener != null && listener.get() != null) {
            proceed = !listener.get().shouldSkip(this);
        }
        if (proceed) {
            listener.get().onGranted(this);
        } else {
            notifyStart();
        }
    }

    public void setListener(PermissionGroupListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    /**
     * 回调方法
     */
    public interface PermissionGroupListener {
        /**
         * Returning true sends requestPermission to onStart instead of onGranted.
         */
        boolean shouldSkip(PermissionGroup permissionGroup);

        void onStart(PermissionGroup permissionGroup);

        /**
         * 完成回调
         */
        void onFinish(PermissionGroup permissionGroup);

        /**
         * 授权后继续
         */
        void onProceed(PermissionGroup permissionGroup);

        void onGranted(PermissionGroup permissionGroup);

        /**
         * 该项目是否被赋予权限
         */
        boolean isItemGranted(PermissionItem item);
    }
}
