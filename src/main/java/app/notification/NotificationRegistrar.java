/*
 * Wraps one runtime BroadcastReceiver whose action list can grow and shrink, and forwards each
 * received broadcast to an ActionListener. registerReceiver must be called first: it creates the
 * receiver and an empty action list, and until then registerActions and unregisterActions return
 * without doing anything. Each change to the list rebuilds an IntentFilter from the whole list and
 * registers the receiver again with the Context. unregisterReceiver drops both the list and the
 * receiver, and the static helpers send broadcasts without touching instance state.
 */
package app.notification;

import app.gl.Logger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import java.util.ArrayList;

import app.util.SdkVersion;

public class NotificationRegistrar {

    public static String TAG = "a";

    public Context context;
    public BroadcastReceiver receiver;
    public ActionListener callback;
    /**
     * null means no receiver has been created; an empty list means the receiver exists but is not
     * registered with the Context.
     */
    public ArrayList<String> actions;

    static public void sendIntent(Context context, Intent intent) {
        context.sendBroadcast(intent);
    }

    static public void sendAction(Context context, String action) {
        Intent intent = new Intent(action);
        context.sendBroadcast(intent);
    }

    /**
     * 构造方法
     * @param callback 廣播回調
     */
    public NotificationRegistrar(Context context, ActionListener callback) {
        this.context = context;
        this.callback = callback;
    }

    /** 註冊單一 action */
    public void registerAction(String action) {
        if (action == null) return;

        // A null action is ignored, and the one-element list reuses the batch path.
        ArrayList<String> actions = new ArrayList<>(1);
        actions.add(action);
        registerActions(actions);
    }

    /** 註冊多個 action */
    public void registerActions(ArrayList<String> actions) {
        Logger.log("TAG", "添加通知0  " + this.actions);
        if (this.actions == null) return;
        if (actions == null) return;
        if (actions.size() == 0) return;
        // This is read before adding, because only a receiver registered with at least one action
        // has to be unregistered before registering again.
        boolean wasRegistered = this.actions.size() > 0;

        boolean addFlag = false;
        for (String action : actions) {
            // 判断当前是否存在action对象
            boolean exist = isActionRegistered(action);
            // Duplicates are skipped, both already registered actions and repeats within the
            // batch, because each add makes later repeats look registered.
            if (exist) continue;
            addFlag = true;

            // 将Action对象添加到数组中
            this.actions.add(action);
        }

        // 没有增加Action对象，退出函数
        if (!addFlag) return;
        // 数组为空，退出函数
        if (this.actions.size() == 0) return;

        // 声明意图过滤器
        IntentFilter intentFilter = new IntentFilter();
        // 遍历集合
        for (String action : this.actions) {
            // 为意图过滤器添加Action键值
            intentFilter.addAction(action);
        }

        // Context.unregisterReceiver throws for a receiver that was never registered, hence the
        // guard; the receiver is then registered again with the full filter.
        if (wasRegistered) context.unregisterReceiver(receiver);
        // Registered as not exported on newer SDKs, so broadcasts from other apps are not
        // delivered to it.
        if (SdkVersion.isSdkAtLeast26()) {
            // 注册广播接收器
            context.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, intentFilter);
        }
    }

    /**
     * 检查action是否已经注册
     * @param action 要检查的action
     * @return action是否已在列表中
     */
    public boolean isActionRegistered(String action) {
        // 数组为空，false
        if (actions == null) return false;

        // 遍历集合
        for (String registeredAction : actions) {
            // 比较Action值是否相同
            if (registeredAction.equals(action)) return true;
        }

        return false;
    }

    /** 是否已建立 broadcastReceiver */
    public boolean isRegistered() {
        return receiver != null;
    }

    /** 取消註冊 broadcastReceiver */
    public void unregisterReceiver() {
        // Unregisters from the Context only when actions exist, since an empty list means it was
        // never registered. Afterwards both fields are null, so registerReceiver can start over.
        if (receiver == null) return;

        // 注销广播接收器
        if (actions != null && actions.size() > 0) context.unregisterReceiver(receiver);
        // 释放Action集合
        actions = null;
        // 清空引用数据
        receiver = null;
        Logger.log(TAG, "JXNotification 关闭通知");
    }

    public void registerReceiver() {
        // 判断当前是否已创建
        if (isRegistered()) return;

        // 创建Action列表
        actions = new ArrayList<>();

        // 创建广播接收器
        receiver = new BroadcastReceiver() {

            // 接收到通知消息的广播事件
            @Override
            public void onReceive(Context context, Intent intent) {
                // 获取当前Action的值
                String action = intent.getAction();
                // Without a callback, the broadcast is dropped.
                if (callback == null) return; // 无回调函数，直接退出
                callback.onBroadcastReceived(action, intent);
            }
        };
    }

    /** 取消註冊 action */
    public void unregisterAction(String action) {
        if (action == null) return;

        ArrayList<String> actions = new ArrayList<>(1);
        actions.add(action);
        unregisterActions(actions);
    }

    /** 取消註冊一批 actions */
    public void unregisterActions(ArrayList<String> actions) {
        if (this.actions == null) return;
        if (actions == null) return;
        if (actions.size() == 0) return;

        boolean removeFlag = false;
        for (String action : actions) {
            // 判断当前是否存在action对象
            boolean exist = isActionRegistered(action);
            // Actions not in the list are skipped; only actual removals lead to registering again.
            if (!exist) continue;

            removeFlag = true;

            // 将Action对象从数组中移除
            this.actions.remove(action);
        }

        // 没有移除Action对象，退出函数
        if (!removeFlag) return;

        // 数组为空，注销广播接收器
        if (this.actions.size() == 0) {
            // The list is now empty, so the inner unregisterReceiver call skips a second Context
            // unregister and just clears the fields.
            context.unregisterReceiver(receiver);
            unregisterReceiver(); // 取消广播接收器
        }
        // 数组内还有数据，则重新注册广播接收器
        else {
            // 声明意图过滤器
            IntentFilter intentFilter = new IntentFilter();
            // 遍历集合
            for (String action : this.actions) {
                // 为意图过滤器添加Action键值
                intentFilter.addAction(action);
            }

            // SDK 26 及以上
            context.unregisterReceiver(receiver);
            // The receiver was just unregistered and is registered again with the smaller filter,
            // rebuilt the same way as in registerActions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // 注册广播接收器
                context.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(receiver, intentFilter);
            }
        }
    }

    public interface ActionListener {
        void onBroadcastReceived(String action, Intent intent);
    }
}
