/*
 * Releases one user of the connection and unbinds only when none remain, all under the connector's
 * lock.
 */
package oblanex;

public final class UnbindTask extends ServiceTask {
	public final ServiceConnector connector;

	public UnbindTask(ServiceConnector connector) {
		this.connector = connector;
	}

	@Override
	public final void execute() {
		synchronized (ServiceConnector.getLock(connector)) {
			// With callCount 2 the decrement leaves 1 and the connection stays open; with 1 it
			// drops to 0 and unbinding proceeds; with 0 nothing is decremented, so the count never
			// goes negative.
			if (connector.callCount.get() > 0 && connector.callCount.decrementAndGet() > 0) {
				connector.logger.d("Leaving the connection open for other ongoing calls.");
				return;
			}
			if (connector.service != null) {
				connector.logger.d("Unbind from service.");
				connector.context.unbindService(connector.connection);
				connector.binding = false;
				connector.service = null;
				connector.connection = null;
			}
			// onUnbound also runs when no service was bound.
			connector.onUnbound();
		}
	}
}
