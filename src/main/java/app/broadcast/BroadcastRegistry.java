/*
 * Wraps one dynamically registered BroadcastReceiver that passes each received action to the
 * Listener, if one is set. The expected order is: construct, call initReceiver to create the
 * receiver and an empty action list, then add actions. Each change to the set rebuilds an
 * IntentFilter from the whole list and re-registers the same receiver with the Context. Removing
 * the last action, or calling unregister, drops the receiver and sets the list to null, so further
 * adds are ignored until initReceiver runs again. The static helpers send broadcasts without
 * touching any instance state.
 */
package app.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import app.buffer.LogUtils;
import app.common.DeviceCheck;

import java.util.ArrayList;

public class BroadcastRegistry {
    public static String logTag = "a";

    public interface Listener {
        void onAction(String action, Intent intent);
    }

    /**
     * Sends an Intent that carries only the action string; receivers match it by action alone.
     */
    public static void sendBroadcastAction(Context context, String action) {
        Intent intent = new Intent(action);
        context.sendBroadcast(intent);
    }

    public static void sendBroadcast(Context context, Intent intent) {
        context.sendBroadcast(intent);
    }

    public Context context;
    public Listener listener;

    public BroadcastReceiver receiver;
    public ArrayList<String> actions;

    /**
     * Only stores the context and the listener; no receiver exists until initReceiver runs.
     */
    public BroadcastRegistry(Context context, Listener listener) {
        super();
        this.context = context;
        this.listener = listener;
    }

    public void addAction(String action) {
        if (action == null) {
            return;
        }
        // Wraps the single action in a list so that all add logic lives in addActions.
        ArrayList<String> arr = new ArrayList<>(1);
        arr.add(action);
        this.addActions(arr);
    }

    public void addActions(ArrayList<String> actions) {
        LogUtils.debug("TAG", "添加通知0  "+this.actions);
        // A null list means initReceiver has not run, or unregister has cleared it since; adds are
        // then dropped without error.
        if (this.actions == null) return;
        if(actions ==null) return;
        if (actions.size() == 0) return;

        boolean isNeedRegister = false;
        // This is read before new actions are appended. The receiver is registered only once the
        // list is non-empty, so a size above zero means it must be unregistered first. For
        // example, with [A] held and [A, B] passed, A is skipped, B is appended, and the receiver
        // is re-registered for A and B.
        boolean wasRegistered = this.actions.size() > 0;
        for(String action : actions) {
            // Because hasAction scans the growing list, a duplicate within the incoming list is
            // also added only once.
            if (this.hasAction(action)) { continue; }

            isNeedRegister = true;
            this.actions.add(action);
        }

        if (!isNeedRegister) { return; }

        if (this.actions.size() == 0) { return; }

        IntentFilter intentFilter = new IntentFilter();
        for(String action : this.actions) {
            intentFilter.addAction(action);
        }

        // Re-registering with a wider filter needs the old registration removed first. Skipping
        // this when nothing was registered avoids calling unregisterReceiver for a receiver the
        // Context does not hold, which Android rejects.
        if (wasRegistered) {
            context.unregisterReceiver(this.receiver);
        }
        // The flagged overload keeps broadcasts from other apps out; DeviceCheck decides when it
        // is used.
        if (DeviceCheck.needsExportFlag()) {
            context.registerReceiver(this.receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(this.receiver, intentFilter);
        }
    }

    /**
     * A linear scan with equals, so matching is exact and case-sensitive; a null list reports
     * false.
     */
    public boolean hasAction(String action) {
        if (actions == null) return false;

        for(String ac : actions) {
            if (ac.equals(action)) { return true; }
        }

        return false;
    }

    /**
     * True from initReceiver onward, even before any action has been added and registered with the
     * Context.
     */
    public boolean isRegistered() {
        return (this.receiver != null);
    }

    public void unregister() {
        if (this.receiver == null) return;

        // Nulling the list makes later addActions and removeActions calls return at once.
        this.actions = null;

        this.context.unregisterReceiver(this.receiver);
        this.receiver = null;

        LogUtils.debug(BroadcastRegistry.logTag, "JXNotification 关闭通知");
    }
    public void initReceiver() {
        // A second call keeps the existing receiver and its action list instead of replacing them.
        if (this.isRegistered()) return;

        this.actions = new ArrayList<>();
        this.receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // The listener is read at delivery time, so a listener replaced after registration
                // gets the later broadcasts.
                if (BroadcastRegistry.this.listener != null) {
                    BroadcastRegistry.this.listener.onAction(action, intent);
                }
            }
        };
    }
    public void removeAction(String action) {
        if (action == null) { return; }

        ArrayList<String> arr = new ArrayList<>(1);
        arr.add(action);
        this.removeActions(arr);
    }

    public void removeActions(ArrayList<String> actions) {
        if (this.actions == null) { return; }
        if (actions == null) { return; }
        if (actions.size() == 0) { return; }

        boolean isNeedUnregister = false;
        for(String action : actions) {
            // Actions not currently held are skipped; ArrayList.remove drops the single stored
            // copy.
            if (!this.hasAction(action)) { continue; }

            isNeedUnregister = true;
            this.actions.remove(action);
        }

        if (!isNeedUnregister) { return; }

        // With [A, B] held, removing [B] re-registers for A only. Removing [A] after that empties
        // the list and unregisters, which leaves actions null.
        if (this.actions.size() == 0) {
            this.unregister();
        } else {
            IntentFilter intentFilter = new IntentFilter();
            for (String action : this.actions) {
                intentFilter.addAction(action);
            }
            this.context.unregisterReceiver(this.receiver);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // 如果手机系统版本在安卓8.0和以上。
                this.context.registerReceiver(this.receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                this.context.registerReceiver(this.receiver, intentFilter);
            }

        }
    }
}
