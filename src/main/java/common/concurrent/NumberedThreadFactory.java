/*
 * Creates threads through the JDK default factory, wrapping each task so that it resets thread
 * priority to 0. Threads are named with an atomically incremented suffix, so concurrent calls get
 * distinct numbers.
 */
package common.concurrent;

import a7.o_2;

import androidx.annotation.NonNull;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

@w6.a_2
public class NumberedThreadFactory implements ThreadFactory {
  public final AtomicInteger threadCounter = new AtomicInteger();
  public final ThreadFactory defaultFactory = Executors.defaultThreadFactory();
  public final String name;

  @w6.a_2
  public NumberedThreadFactory(@NonNull String name) {
    o_2.s(name, "Name must not be null");
    this.name = name;
  }

  @Override
  @NonNull
  public final Thread newThread(@NonNull Runnable runnable) {
    Thread thread = defaultFactory.newThread(new BackgroundPriorityRunnable(runnable, 0));
    // Numbers start at 0, so a factory named "io" yields "io[0]" and then "io[1]"; after
    // Integer.MAX_VALUE the counter wraps to negative numbers.
    int threadNumber = threadCounter.getAndIncrement();
    thread.setName(name + "[" + threadNumber + "]");
    return thread;
  }
}
