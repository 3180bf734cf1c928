/*
 * Polling helpers for tests whose results arrive on other threads. Each loop runs the main
 * looper's pending work, sleeps briefly and checks again, until the condition holds or 30 s pass.
 */
package testing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Idles the main looper until a condition holds: the stand-ins and the app answer on other threads. */
public final class Await {

    /** True when the condition held within 30 s. */
    public static boolean await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // Runs the tasks already due without moving the looper's clock, so delayed posts stay
            // queued. waitWithClock is for those.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // An interrupt fails the test rather than being swallowed.
                throw new AssertionError(e);
            }
        }
        // Checked once more, so a condition met at the deadline still counts.
        return condition.getAsBoolean();
    }

    public static void waitFor(BooleanSupplier condition) {
        assertTrue("timed out", await(condition));
    }

    /** Like waitFor, the looper's clock kept with the real one so the app's timers run too (30 s at most). */
    public static void waitWithClock(BooleanSupplier condition) {
        long kept = System.currentTimeMillis();
        long end = kept + 30000;
        while (!condition.getAsBoolean()) {
            // Checked before each step, so waitWithClock fails by assertion instead of returning
            // false.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // the looper's clock moves on by the real time that passed, however busy the machine
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - kept));
            kept = now;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
