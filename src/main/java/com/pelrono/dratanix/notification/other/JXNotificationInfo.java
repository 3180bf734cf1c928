/*
 * Serializable holder for a notification's title with optional payload and extras; serializing an
 * instance also needs the payload and extras values to be serializable, or Java serialization
 * throws NotSerializableException.
 */
package com.pelrono.dratanix.notification.other;

import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.HashMap;

///////////////////////////////////////////////////////////////////////////
// 通知相关数据实类
///////////////////////////////////////////////////////////////////////////

public class JXNotificationInfo implements Serializable {
    // 标题
    public String title;

    // 有效载荷
    public @Nullable Object payload;

    // 额外信息
    public @Nullable HashMap<String, Object> extras;

    // 构造函数
    public JXNotificationInfo(String title) {
        // Title-only form leaves payload and extras null.
        this.title = title;
        this.payload = null;
        this.extras = null;
    }

    // 构造函数，带有payload的
    public JXNotificationInfo(String title, @Nullable Object payload, @Nullable HashMap<String, Object> extras) {
        this.title = title;
        this.payload = payload;
        this.extras = extras;
    }
}
