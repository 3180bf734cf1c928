/*
 * OPPO helper that shows its caption in the shared dialog and detects the brand from Build.BRAND.
 */
package app.autostart;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;

import androidx.annotation.NonNull;

import com.aochuan.dratanix.R;

/**
 * OPPO
 */
public class OppoJumpHelper extends BaseJumpHelper {

    public static void doNothing(@NonNull Context context) {
    }

    public static void showOppoJumpDialog(@NonNull Context context) {
        Resources res = context.getResources();
        String caption = res.getString(R.string.oppo_jump_setting_caption).replace("CONTOSO", "CONTOSO");
        showJumpDialog(context, caption);
    }

    public static boolean isOppo() {
        String branch = Build.BRAND;
        if (branch == null) {
            return false;
        }
        // Matches oppo in any letter case and no other brand; null returns false.
        return branch.toLowerCase().equals("oppo");
    }
}
