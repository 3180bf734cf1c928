/*
 * Process-wide registry of custom dialog views: one lazily built instance keeps a list that views
 * are added to and removed from, and it can pass one animation call on to every registered view.
 * Adding a view already present and removing one that is absent both return early without logging,
 * so each view is listed at most once. getInstance runs init under the class lock before
 * returning, so the other methods can assume the list exists. getDialogs hands out a copy, so
 * changing it leaves the registry untouched.
 */
package app.dialog2;

import com.pelrono.dratanix.components.base.dialogView.JXBaseDialogView;

import java.util.ArrayList;

import app.buffer.LogUtils;

public class DialogManager {
    public static final String LOG_PREFIX = "自定义Dialog弹框管理类 - ";
    public static final String LOG_TAG = "a";
    public static DialogManager instance;
    public ArrayList<JXBaseDialogView> dialogs;

    /**
     * The instance is checked twice, outside and inside the lock, so only the first caller creates
     * it and runs init.
     */
    public static DialogManager getInstance() {
        if (instance == null) {
            synchronized (DialogManager.class) {
                if (instance == null) {
                    instance = new DialogManager();
                    instance.init();
                }
            }
        }
        return instance;
    }

    public void addDialog(JXBaseDialogView v) {

        if (dialogs.contains(v)) {
            return;
        }

        dialogs.add(v);

        // 打印日志
        String msg = LOG_PREFIX + "弹框对象已添加到管理类中";
        LogUtils.debug(LOG_TAG, msg);
    }

    public ArrayList<JXBaseDialogView> getDialogs() {
        return new ArrayList<>(dialogs);
    }

    public final void init() {
        dialogs = new ArrayList<>();
    }

    public void clearDialogs() {
        dialogs.clear();
    }

    public void removeDialog(JXBaseDialogView v) {

        if (!dialogs.contains(v)) {
            return;
        }

        dialogs.remove(v);

        String msg = LOG_PREFIX + "弹框对象已从管理类中移除";
        LogUtils.debug(LOG_TAG, msg);
    }

    public void dispatchFlag(int x, boolean y) {
        for (JXBaseDialogView v : dialogs) {
            v.animateDialog(x, y);
        }
    }
}
