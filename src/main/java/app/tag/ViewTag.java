/*
 * Pairs a view with its position index and an integer state that starts at 1.
 */
package app.tag;

import android.view.View;

// 视图标签类（存储视图信息）
public class ViewTag {
    public View view;     // 绑定的视图
    public int index;     // 位置索引
    public int state;     // 状态

    public ViewTag(View view, int index) {
        this.view = view;
        this.index = index;
        this.state = 1;
    }
}
