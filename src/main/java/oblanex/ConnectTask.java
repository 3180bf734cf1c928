/*
 * Queued task that counts one more user of the service connection and starts connecting. Under the
 * connector's lock it records the task, increments callCount, and hands next to connectAndRun.
 */
package oblanex;

import app.tasks.TaskSource;

public final class ConnectTask extends ServiceTask {
	public final TaskSource task;

	public final ServiceTask next;

	public final ServiceConnector connector;

	public ConnectTask(ServiceConnector connector,
										 TaskSource parentTask,
										 TaskSource task,
										 ServiceTask next) {
		super(parentTask);
		this.task = task;
		this.next = next;
		this.connector = connector;
	}

	@Override
	public final void execute() {
		synchronized (ServiceConnector.getLock(connector)) {
			ServiceConnector.trackTask(connector, task);
			// getAndIncrement returns the old count, so the message appears only when another call
			// already holds the connection; UnbindTask decrements the same counter.
			if (connector.callCount.getAndIncrement() > 0) {
				connector.logger.d("Already connected to the service.");
			}
			ServiceConnector.connectAndRun(connector, next);
		}
	}
}
