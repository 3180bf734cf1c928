package forwarding;

import forwarding.c_2;
import forwarding.o0_2;

/**
 * A future whose result may be set by a {@link #z(Object)} or {@link
 * #B(Throwable)} call.
 */
@v8.b_2
public final class SettableFuture<V> extends c_2.j_2<V> {

    /**
     * Creates a new {@code SettableFuture}.
     */
    public static <V> SettableFuture<V> create() {
        // The only way to get an instance from outside this class.
        return new SettableFuture<>();
    }

    /**
     * Sets the future to a successful result.
     *
     * @param value the successful result
     */
    @k9.a_2
    @Override
    public boolean z(@so.g_2 V value) {
        // Passes the inherited result through unchanged; no extra checks are made here.
        return super.z(value);
    }

    /**
     * Sets the future to a failed result.
     *
     * @param throwable the failed result's exception
     */
    @k9.a_2
    @Override
    public boolean B(Throwable throwable) {
        return super.B(throwable);
    }

    /**
     * Sets the future to a result equal to that of {@code future}.
     *
     * @param future the future whose result to use
     */
    @k9.a_2
    @v8.a_2
    @Override
    public boolean C(o0_2<? extends V> future) {
        // The boolean from the inherited implementation is returned as is.
        return super.C(future);
    }
}
