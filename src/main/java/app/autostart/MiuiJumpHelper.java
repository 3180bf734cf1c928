/*
 * Xiaomi and Redmi helper that shows the MIUI caption in the shared dialog and detects those
 * brands from Build.BRAND.
 */
package app.autostart;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;

import androidx.annotation.NonNull;

import com.aochuan.dratanix.R;

/**
 * 小米
 */
public class MiuiJumpHelper extends BaseJumpHelper {
    public final static String brandTag = "f";

    public static void doNothing(@NonNull Context context) {
    }


    public static void showMiuiJumpDialog(@NonNull Context context) {
        Resources res = context.getResources();
        String caption = res.getString(R.string.miui_jump_setting_caption).replace("CONTOSO", "CONTOSO");
        showJumpDialog(context, caption);
    }

    public static boolean isXiaomi() {
        String branch = Build.BRAND;
        if (branch == null) {
            return false;
        }
        // Compared in lower case, so XIAOMI or Redmi match; a null brand returns false.
        return branch.toLowerCase().equals("xiaomi") || branch.toLowerCase().equals("redmi");
    }
}
