package forwarding;

import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import forwarding.d0_2;
import forwarding.n_2;

/**
 * A checked future which forwards all its method calls to another
 * checked future.
 */
@Deprecated
@v8.a_2
@v8.c_2
public abstract class ForwardingCheckedFuture<V, X extends Exception>
        extends d0_2<V> implements n_2<V, X> {

    /**
     * Narrowed to n_2 so D and O can be forwarded without a cast.
     */
    @Override
    public abstract n_2<V, X> W0();

    @k9.a_2
    @Override
    public V D() throws X {
        return W0().D();
    }

    @k9.a_2
    @Override
    public V O(long timeout, TimeUnit unit)
            throws TimeoutException, X {
        return W0().O(timeout, unit);
    }

    /**
     * A simplified version of {@link ForwardingCheckedFuture} where subclasses
     * can pass in an already constructed checked future as the
     * delegate.
     */
    @Deprecated
    @v8.a_2
    public abstract static class SimpleForwardingCheckedFuture<V, X extends Exception>
            extends ForwardingCheckedFuture<V, X> {

        public final n_2<V, X> delegate;

        /**
         * Constructor for use by subclasses.
         */
        public SimpleForwardingCheckedFuture(n_2<V, X> delegate) {
            // A null delegate fails here with NullPointerException instead of on the first
            // forwarded call.
            this.delegate = Objects.requireNonNull(delegate);
        }

        /**
         * {@inheritDoc}
         *
         * <p>This implementation simply returns {@code delegate}.
         */
        @Override
        public final n_2<V, X> W0() {
            // Final, so every forwarded call reaches the delegate fixed at construction.
            return delegate;
        }
    }
}
