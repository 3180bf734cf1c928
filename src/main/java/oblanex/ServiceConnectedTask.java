/*
 * Runs after a connect callback: stores the service interface, signals readiness, clears the
 * binding flag, then replays the queued calls.
 */
package oblanex;

import android.os.IBinder;

import java.util.List;

public final class ServiceConnectedTask extends ServiceTask {
	public final IBinder binder;
	public final ServiceConnectionImpl connection;

	public ServiceConnectedTask(ServiceConnectionImpl connection, IBinder binder) {
		this.binder = binder;
		this.connection = connection;
	}

	@Override
	public final void execute() {
		ServiceConnector.setService(connection.connector, AssetModuleStub.asInterface(binder));
		ServiceConnector.onServiceReady(connection.connector);
		connection.connector.binding = false;
		// Queued calls run in queue order only after service is set, and the list is cleared
		// afterwards so a later connection does not replay them.
		for (Runnable runnable : (List<Runnable>) connection.connector.pendingCalls) {
			runnable.run();
		}
		connection.connector.pendingCalls.clear();
	}
}
