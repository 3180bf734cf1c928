/*
 * Public-field record for one list item; it has no methods or checks.
 */
package app.data;

/**
 * 表示列表中的一个项目数据。
 */
public class ItemData {
    public int type;
    public int start;
    public String label;
    public int length;
    public Object payload;
    public Object extra;
}
