/*
 * Holds a third-party app's type, its package names, and the resource ids for its name, icon and
 * jump success and failure texts.
 */
package com.pelrono.dratanix.model.liveBroadcast;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import java.util.List;

/**
 * 第三方应用模型
 */

public class JXThirdPartyAppModel {
    /// 第三方类型
    public int thirdAppType = 7;

    /// app 包名
    public List<String> packageNames;

    /// 第三方app 名称、图标相关
    @StringRes
    public int nameResId;
    @StringRes
    public int jumpSucResId;
    @StringRes
    public int jumpFailResId;
    /// 第三方 app 图标
    @DrawableRes
    public int iconDrawableId;
}
