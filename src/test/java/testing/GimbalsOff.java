/*
 * After each test, calls the static switchOffAll of standin.GimbalStandIn through reflection. The
 * class used is the one loaded for the test that just finished.
 */
package testing;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Switches the gimbal stand-ins off after each test. The screens and timers a test leaves running
 * stay in the JVM; a gimbal that kept answering them would hand their replies to the next test's
 * main looper, where they reach screens of an app that is gone.
 */
public class GimbalsOff extends RunListener {

    @Override
    public void testFinished(Description description) throws Exception {
        // Called on the test's own thread, whose class loader is the one the test's classes came from.
        Class<?> gimbal = Class.forName("standin.GimbalStandIn", true, Thread.currentThread().getContextClassLoader());
        // switchOffAll is a static method, so invoke takes null as its target.
        gimbal.getMethod("switchOffAll").invoke(null);
    }
}
