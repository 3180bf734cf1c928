package forwarding;

/**
 * Static utility methods pertaining to {@link Runnable} instances.
 */
@v8.a_2
@v8.b_2
public final class Runnables {

    /**
     * One shared instance with no state; doNothing always returns this same object.
     */
    public static final Runnable DO_NOTHING =
            () -> {};

    /** Returns a {@link Runnable} that does nothing when run. */
    public static Runnable doNothing() {
        return DO_NOTHING;
    }
}
