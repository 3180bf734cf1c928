/*
 * Process-wide mutable statics with no synchronization; isFirmwareUpgrading starts false.
 */
package session;

import com.pelrono.dratanix.network.model.JXLoginModel;

/**
 * The signed-in user of this run, and the shortest gap between two tracking offset commands.
 */
public final class Session {
    public static JXLoginModel loginModel;
    public static float sendIntervalMs = 50;
    public static boolean isFirmwareUpgrading;
}
