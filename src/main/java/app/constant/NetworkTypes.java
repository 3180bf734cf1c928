/*
 * Int constants for the current connection kind, plus NetworkTypeDef, an annotation kept only in
 * source, so compiled classes do not carry it.
 */
package app.constant;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 网络检测
 *
 */
public class NetworkTypes {
    /**
     * 当前没有网络连接
     */
    public static final int TYPE_NONE = -1;
    /**
     * 已连接Wifi
     */
    public static final int TYPE_WIFI = 2;
    /**
     * 已连接Mobile移动数据，指2G、3G、4G
     */
    public static final int TYPE_MOBILE = 3;

    @Retention(RetentionPolicy.SOURCE)
    public @interface NetworkTypeDef {
    }
}
