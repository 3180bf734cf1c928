/*
 * Picks the explanation dialog from the device brand, checking Huawei or Honor first, then Xiaomi
 * or Redmi, then OPPO. Other brands get no dialog, and Huawei devices get the Android caption
 * rather than the Harmony one.
 */
package app.autostart;

import android.content.Context;

import androidx.annotation.NonNull;

public class JumpSettingsHelper {

    /**
     * 根据手机品牌显示对应的设置说明弹窗
     */
    public static void showCaptionForBrand(@NonNull Context context) {
        if (HuaweiSettingsJump.isHuawei()) {
            HuaweiSettingsJump.showAndroidJumpDialog(context);
        } else if (MiuiJumpHelper.isXiaomi()) {
            MiuiJumpHelper.showMiuiJumpDialog(context);
        } else if (OppoJumpHelper.isOppo()) {
            OppoJumpHelper.showOppoJumpDialog(context);
        }
    }
}
