/*
 * Base binder for the receiving side: the constructor registers the object under a descriptor, and
 * onTransact checks each incoming call before passing it to dispatchTransaction.
 */
package oblanex;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class BinderStub extends Binder implements IInterface {
	public BinderStub(String descriptor) {
		attachInterface(this, descriptor);
	}

	public boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		throw null;
	}

	@Override
	public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		// Codes above the last user call code are system transactions handled by Binder.
		if (code > 16777215) {
			// A system code that Binder does not handle falls through to dispatchTransaction
			// without an interface check.
			if (super.onTransact(code, data, reply, flags)) {
				return true;
			}
		} else {
			// enforceInterface throws SecurityException when the Parcel's interface token differs
			// from this descriptor.
			data.enforceInterface(this.getInterfaceDescriptor());
		}
		return this.dispatchTransaction(code, data, reply, flags);
	}

	@Override
	public final IBinder asBinder() {
		return this;
	}
}
