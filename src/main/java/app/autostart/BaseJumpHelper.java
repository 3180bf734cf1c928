/*
 * Static helpers shared by the brand helpers. They open another app either through its launcher
 * intent or through an explicit package and activity class, and they show a dialog whose remind
 * checkbox is saved to shared preferences.
 */
package app.autostart;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import androidx.annotation.NonNull;

import com.aochuan.dratanix.R;

/**
 * 各品牌的自启动、后台设置跳转。
 */
public abstract class BaseJumpHelper {

    public static void launchApp(@NonNull Context context, @NonNull String packageName) {
        // The package manager returns null when the package is absent or has no launchable
        // activity, and then nothing is started.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    //根据包名和类名直接定位
    public static void startComponent(@NonNull Context context, @NonNull String packageName, @NonNull String clazzName) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(packageName, clazzName));
        // NEW_TASK lets a non-activity Context start the activity. An unknown component makes
        // startActivity throw ActivityNotFoundException, which the brand helpers catch.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 弹窗显示消息
     */
    public static void showJumpDialog(@NonNull Context context, @NonNull String caption) {
        Resources res = context.getResources();
        String title = res.getString(R.string.message_dlg_title);
        new JumpDialog(context, title, caption, new JumpDialog.OnRemindChangeListener() {
            @Override
            public void onRemindChanged(boolean remindAgain) {
                SharedPreferences captionPreferences = context.getSharedPreferences("live_broadcast_caption", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = captionPreferences.edit();
                // Stores the inverse of the checkbox, so ticking it saves remindAgain as false.
                // commit writes synchronously on the calling thread.
                editor.putBoolean("remindAgain", !remindAgain);
                editor.commit();
            }
        }).show();
    }
}
