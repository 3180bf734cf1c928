package com.pelrono.dratanix.managers.cameraAbout.tracking.qrCode.other;

import androidx.annotation.Nullable;

/**
 * 二维码/条码的配置控制的对象
 */
public class JXQrCodeDetectionConfigure
{
    /**
     * 侦测的种类
     */
    public int scanType = 1;

    /**
     * 搜索的码以什么样的前缀开头
     */
    @Nullable
    public String prefix = null;

    /**
     * 找到结果后，是否自动关闭扫码
     */
    public boolean isAutoHiddenWhenFindOneContent = true;

    /**
     * 框框占比，空心矩形框，默认是0.7宽，高因为长宽比1：1所以不用设置
     */
    public float hollowWidthRatio = 0.7f;

    /**
     * 1次解析的时间，捕获一帧画面后，要进行解析，这个时间是决定解析的时间
     * 默认3秒
     */
    public int scanOneTimeDuration = 3 * 1000;

    /**
     * 标题的内容
     */
    @Nullable
    public String title = null;

    /**
     * 标题文本的字体大小
     */
    public int titleFont = 14;
}
