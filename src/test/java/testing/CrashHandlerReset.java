/*
 * After every test, restores the default uncaught-exception handler that was in place when this
 * listener was created.
 */
package testing;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Puts back the JVM's handler for uncaught exceptions after each test. The launcher switches on the
 * crash reporter, whose handler ends the process; on a phone that process is the app's, here it is
 * the whole test run, where a timer left by an earlier test would end it.
 */
public class CrashHandlerReset extends RunListener {
    private final Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();

    @Override
    public void testFinished(Description description) {
        // Runs after each test, so a handler installed by one test never reaches the next.
        Thread.setDefaultUncaughtExceptionHandler(original);
    }
}
