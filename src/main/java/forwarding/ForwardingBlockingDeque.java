/*
 * Gives an abstract BlockingDeque that sends each blocking, timed, draining and capacity call
 * unchanged to the deque returned by W0, which subclasses implement. X0_2 and j1_3 hand out that
 * same object as a Collection and a Queue. Methods not declared here are inherited from g1_2.
 */
package forwarding;

import com.google.common.collect.g1_2;

import java.util.Collection;
import java.util.Queue;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.TimeUnit;

/**
 * A {@link BlockingDeque} which forwards all its method calls to another {@code BlockingDeque}.
 */
@v8.c_2
public abstract class ForwardingBlockingDeque<E> extends g1_2<E>
        implements BlockingDeque<E> {

    /**
     * W0 is called afresh on every use and nothing is cached. Each call goes to whatever deque W0
     * returns at that moment.
     */
    @Override
    public Collection X0_2() {
        return W0();
    }

    @Override
    public Queue j1_3() {
        return W0();
    }

    /**
     * Every method in this class dereferences the result, so a null return fails with a
     * NullPointerException on the first forwarded call.
     */
    @Override
    public abstract BlockingDeque<E> W0();

    /**
     * Returns the delegate's count of elements moved into c, following the delegate's own rules
     * for invalid targets.
     */
    @Override
    public int drainTo(Collection<? super E> c) {
        return W0().drainTo(c);
    }

    @Override
    public int drainTo(Collection<? super E> c, int maxElements) {
        return W0().drainTo(c, maxElements);
    }

    /**
     * The timed forms return false or null once the timeout passes. An interrupt while waiting
     * propagates as InterruptedException without being caught here.
     */
    @Override
    public boolean offer(E e, long timeout, TimeUnit unit) throws InterruptedException {
        return W0().offer(e, timeout, unit);
    }

    @Override
    public boolean offerFirst(E e, long timeout, TimeUnit unit) throws InterruptedException {
        return W0().offerFirst(e, timeout, unit);
    }

    @Override
    public boolean offerLast(E e, long timeout, TimeUnit unit) throws InterruptedException {
        return W0().offerLast(e, timeout, unit);
    }

    @Override
    public E poll(long timeout, TimeUnit unit) throws InterruptedException {
        return W0().poll(timeout, unit);
    }

    @Override
    public E pollFirst(long timeout, TimeUnit unit) throws InterruptedException {
        return W0().pollFirst(timeout, unit);
    }

    @Override
    public E pollLast(long timeout, TimeUnit unit) throws InterruptedException {
        return W0().pollLast(timeout, unit);
    }

    @Override
    public void put(E e) throws InterruptedException {
        W0().put(e);
    }

    @Override
    public void putFirst(E e) throws InterruptedException {
        W0().putFirst(e);
    }

    @Override
    public void putLast(E e) throws InterruptedException {
        W0().putLast(e);
    }

    /**
     * The delegate reports Integer.MAX_VALUE when it has no capacity bound.
     */
    @Override
    public int remainingCapacity() {
        return W0().remainingCapacity();
    }

    @Override
    public E take() throws InterruptedException {
        return W0().take();
    }

    @Override
    public E takeFirst() throws InterruptedException {
        return W0().takeFirst();
    }

    @Override
    public E takeLast() throws InterruptedException {
        return W0().takeLast();
    }

}
