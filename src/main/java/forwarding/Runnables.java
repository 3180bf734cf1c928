package forwarding;

/**
 * Static utility methods pertaining to {@link Runnable} instances.
 */
@com.google.common.annotations.Beta
@com.google.common.annotations.GwtCompatible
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
