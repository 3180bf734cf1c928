package permission2;

import android.content.Intent;

/**
 * 单项权限模型
 */
public class PermissionItem {
    public String name; // 权限名称
    public String label; // 权限标签
    /**
     * getIntent and isServicePermission read this flag, not whether intent is null.
     */
    public boolean hasIntent; // 是否有意图
    public Intent intent; // 意图
    public int type; // 类型
}
