/*
 * ServiceConnection for the connector that changes no state in the callbacks themselves. Each
 * callback logs the component name and posts a ServiceConnectedTask or ServiceDisconnectedTask to
 * the connector's handler, and that task updates the connector's state.
 */
package oblanex;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public final class ServiceConnectionImpl implements ServiceConnection {
	public final ServiceConnector connector;

	public ServiceConnectionImpl(ServiceConnector connector, ServiceConnectionFactory connectionFactory) {
		this.connector = connector;
	}

	@Override
	public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
		ServiceConnector.getLogger(connector).d("ServiceConnectionImpl.onServiceConnected(%s)", componentName);
		// The task keeps this connection so it can reach connector and wrap iBinder through
		// AssetModuleStub.asInterface.
		final ServiceConnectedTask serviceConnectedTask = new ServiceConnectedTask(this, iBinder);
		connector.getHandler().post(serviceConnectedTask);
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentName) {
		ServiceConnector.getLogger(connector).d("ServiceConnectionImpl.onServiceDisconnected(%s)", componentName);
		// On disconnect the task clears service and binding but leaves pendingCalls untouched.
		final ServiceDisconnectedTask serviceDisconnectedTask = new ServiceDisconnectedTask(this);
		connector.getHandler().post(serviceDisconnectedTask);
	}
}
