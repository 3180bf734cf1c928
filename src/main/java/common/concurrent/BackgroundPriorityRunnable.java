package common.concurrent;

public final class BackgroundPriorityRunnable implements Runnable {
  public final Runnable task;

  @Override
  public final void run() {
    // Reset the thread to the default priority before running the task
    android.os.Process.setThreadPriority(0);
    this.task.run();
  }

  /**
   * The int argument is ignored; run always uses priority 0.
   */
  public BackgroundPriorityRunnable(Runnable runnable, int i) {
    this.task = runnable;
  }
}
