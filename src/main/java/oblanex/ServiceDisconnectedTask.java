/*
 * Handler task for a lost service: notifies the connector, then drops the service reference and
 * resets binding to false.
 */
package oblanex;

public final class ServiceDisconnectedTask extends ServiceTask {
	public final ServiceConnectionImpl connection;

	public ServiceDisconnectedTask(ServiceConnectionImpl connection) {
		this.connection = connection;
	}

	@Override
	public final void execute() {
		// onServiceLost runs before service is cleared, so it still sees the old value.
		ServiceConnector.onServiceLost(connection.connector);
		connection.connector.service = null;
		connection.connector.binding = false;
	}
}
