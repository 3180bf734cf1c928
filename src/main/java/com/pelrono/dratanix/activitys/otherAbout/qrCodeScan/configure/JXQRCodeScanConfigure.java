/*
 * Holds scan-view options as public fields with defaults; the scan view reads the axis, the
 * animation flags and the title, and being Serializable lets it travel in an Intent bundle.
 */
package com.pelrono.dratanix.activitys.otherAbout.qrCodeScan.configure;

import java.io.Serializable;

/**[JX]扫码视图配置*/
public class JXQRCodeScanConfigure implements Serializable
{
    //是否是竖排，默认true
    public boolean vertical = true;
    //出现时是否需要显示动画，默认true
    public boolean animateShow = true;
    //消失时是否要显示的动画，默认true
    public boolean animateHide = true;

    //扫码模式，默认1
    public int scanMode = 1;
    public String hint = "";//扫码提示
    //是否震动，默认true
    public boolean vibrate = true;

    //标题，默认空字符串
    public String title = "";
    //标题大小，默认14
    public int titleSize = 14;
}
