/*
 * Gives an abstract BlockingQueue that forwards its blocking, timed, capacity and draining calls
 * to the queue returned by W0, which subclasses implement. X0_2 and j1_3 expose that same object.
 * Other methods are inherited from w1_2.
 */
package forwarding;

import com.google.common.collect.w1_2;

import java.util.Collection;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * An {@link BlockingQueue} which forwards all its method calls to another
 * {@link BlockingQueue}.
 */
@k9.a_2
@v8.c_2
public abstract class ForwardingBlockingQueue<E> extends w1_2<E>
        implements BlockingQueue<E> {

    @Override
    public Collection X0_2() {
        return W0();
    }

    @Override
    public Queue j1_3() {
        return W0();
    }

    /**
     * W0 is called on every forward, so a null return fails with a NullPointerException on first
     * use.
     */
    @Override
    public abstract BlockingQueue<E> W0();

    @Override
    public int drainTo(Collection<? super E> c, int maxElements) {
        return W0().drainTo(c, maxElements);
    }

    /**
     * Returns false on timeout and lets InterruptedException pass through unchanged. poll below
     * likewise returns null on timeout.
     */
    @Override
    public boolean offer(E e, long timeout, TimeUnit unit)
            throws InterruptedException {
        return W0().offer(e, timeout, unit);
    }

    @Override
    public E poll(long timeout, TimeUnit unit) throws InterruptedException {
        return W0().poll(timeout, unit);
    }

    @Override
    public void put(E e) throws InterruptedException {
        W0().put(e);
    }

    @Override
    public int remainingCapacity() {
        return W0().remainingCapacity();
    }

    @Override
    public E take() throws InterruptedException {
        return W0().take();
    }

    @Override
    public int drainTo(Collection<? super E> c) {
        return W0().drainTo(c);
    }

}
