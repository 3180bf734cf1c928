/*
 * Keeps dialogs in sticky immersive mode with the navigation bar hidden, and routes back and
 * volume keys. enableImmersive marks the window non-focusable, clears that mark once the dialog is
 * shown, hides the navigation bar and hides it again on each system UI visibility change. The
 * instance side forwards back-key events to an OnBackListener from two places, the key listener
 * installed by bindBackKey and onBackPressed, and swallows volume keys while the connected BLE
 * device is flagged special.
 */
package app.ui.dialog;

import app.ble.BleManager;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelrono.dratanix.managers.blueTooth.model.JXDeviceModel;

public class ImmersiveDialog extends Dialog {
    public OnBackListener backListener;

    public ImmersiveDialog(@NonNull Context context) {
        super(context);
    }

    public ImmersiveDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public ImmersiveDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public static void enableImmersive(final Dialog dialog) {
        Window window = dialog.getWindow();
        if (window == null || window.getDecorView() == null) {
            return;
        }
        // 禁止焦点
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        // show之后清除
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                ImmersiveDialog.clearWindowFlag(window, dialogInterface);
            }
        });
        hideSystemUi(dialog);
        // Re-applies the hide flags each time the system bars change visibility, e.g. after a
        // swipe reveals them; this also replaces any earlier visibility listener on the decor
        // view.
        window.getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                ImmersiveDialog.onSystemUiChanged(dialog, visibility);
            }
        });
    }

    public static void hideSystemUi(Dialog dialog) {
        Window window = dialog.getWindow();
        if (window == null || window.getDecorView() == null) {
            return;
        }
        View view = window.getDecorView();
        // ORs into the current flags so other system UI flags already set on the view are kept.
        view.setSystemUiVisibility(view.getSystemUiVisibility() |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public static void clearWindowFlag(Window window, DialogInterface dialogInterface) {
        // 恢复焦点
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    public static void onSystemUiChanged(Dialog dialog, int visibility) {
        hideSystemUi(dialog);
    }

    public void bindBackKey(Dialog dialog) {
        // The listener is set on the given dialog but reads this instance's backListener; it runs
        // for each key event, both down and up, so onBackKey can fire more than once per press.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                if (keyCode != KeyEvent.KEYCODE_BACK) {
                    return false;
                }
                if (backListener != null) {
                    backListener.onBackKey();
                }
                // Returning false leaves the back key unconsumed so the dialog's normal back
                // handling, including onBackPressed, still runs.
                return false;
            }
        });
    }

    public void setBackListener(OnBackListener backListener) {
        this.backListener = backListener;
    }

    @Override
    public void onBackPressed() {
        // The superclass runs first, so a cancelable dialog is already cancelled when onBack is
        // called.
        super.onBackPressed();
        if (backListener != null) {
            backListener.onBack();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 已连接设备有此标记时拦截音量键
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            JXDeviceModel connectedModel = BleManager.getInstance().findConnectedModel();
            if (connectedModel != null && connectedModel.special) {
                // Consuming the event keeps the system volume unchanged; all other keys, and
                // volume keys without such a device, go to the superclass.
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public interface OnBackListener {
        /**
         * 物理返回键按下
         */
        void onBackKey();

        /**
         * onBackPressed 之后回调
         */
        void onBack();
    }
}
