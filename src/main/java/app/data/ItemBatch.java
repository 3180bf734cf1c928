/*
 * Holds a batch of ItemData entries plus count, timestamp, limit and dirty-flag public fields; no
 * behavior.
 */
package app.data;

import java.util.ArrayList;

/**
 * 一批 ItemData 条目。
 */
public class ItemBatch {
    public int count = 0;
    public ArrayList<ItemData> items = new ArrayList<>();
    public long timestamp = 0L;
    public int limit = 1000;
    public boolean dirty = false;
}
