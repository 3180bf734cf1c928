/*
 * Groups a callback interface for data and results with mutable state, index and count fields; the
 * callback is held weakly, so it can still be garbage collected.
 */
package player.callback;

import java.lang.ref.WeakReference;

public class CallbackHolder {

    /** 数据回调 */
    public interface Callback{

        /** 当得到数据时 */
        boolean onData(int p, byte[] data);
        /** 当返回结果时 */
        void onResult(String hash, boolean success);
    }

    public int state;
    public int index;
    public int count;
    /** 保存回调的引用 */
    public WeakReference<Callback> listener;

    public void setCount(int count) {
        this.count = count;
    }
}
