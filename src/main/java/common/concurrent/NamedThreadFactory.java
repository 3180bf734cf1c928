/*
 * Creates threads through the JDK default factory and wraps each task so that it resets thread
 * priority to 0 before running. Every thread gets the same fixed name, so threads from one factory
 * cannot be told apart by name.
 */
package common.concurrent;

import a7.o_2;

import androidx.annotation.NonNull;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

@w6.a_2
public class NamedThreadFactory implements ThreadFactory {
  public final ThreadFactory defaultFactory = Executors.defaultThreadFactory();
  public final String name;

  @w6.a_2
  public NamedThreadFactory(@NonNull String name) {
    o_2.s(name, "Name must not be null");
    this.name = name;
  }

  @Override
  @NonNull
  public final Thread newThread(@NonNull Runnable runnable) {
    Thread thread = defaultFactory.newThread(new BackgroundPriorityRunnable(runnable, 0));
    thread.setName(name);
    return thread;
  }
}
