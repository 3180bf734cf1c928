/*
 * Holds a Handler reference together with a fixed message id constant.
 */
package vft;

import android.os.Handler;

public class ConnectionHolder {
    public static final int MESSAGE_ID = 7272;
    public Handler handler;
}
