package app.permission;

import android.content.Intent;

/**
 * 权限选项结构
 */
public class PermissionItem {
    public String name;//权限名称
    public boolean required;//是否必需
    public String description;//描述
    public int code;//请求码
    /**
     * Returned by PermissionGroup.getFirstIntent only when required is true.
     */
    public Intent intent;//自定义Intent-请求使用

}
