/*
 * Client-side proxy for a remote asset-pack service: each call packs its arguments into a Parcel
 * from obtainData and passes it to sendTransaction under a fixed integer code. Every method writes
 * the package name first, then its list or bundles, and the callback binder last. The receiving
 * side must read the same fields in the same order for that code, so changing a field order or a
 * code breaks the call on the other end. None of these methods reads a reply Parcel.
 */
package oblanex;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public final class AssetModuleProxy extends BinderProxy
		implements AssetModuleService {
	/**
	 * Transaction 6 carries two bundles and then the callback; its code and field order must match
	 * the service's handling of this call.
	 */
	@Override
	public final void requestOptions(String packName, Bundle args, Bundle extras, AssetModuleCallback callback) throws RemoteException {
		final Parcel data = this.obtainData();
		data.writeString(packName);
		ParcelWriter.writeParcelable(data, args);
		ParcelWriter.writeParcelable(data, extras);
		// The cast requires callback to be a binder-backed object, such as a stub subclassing
		// Binder; any other implementation throws ClassCastException here, before anything is
		// sent.
		data.writeStrongBinder((IBinder) callback);
		sendTransaction(6, data);
	}

	@Override
	public final void notifyDownloadStarted(String packName, Bundle args, Bundle extras, AssetModuleCallback callback) throws RemoteException {
		final Parcel data = this.obtainData();
		data.writeString(packName);
		ParcelWriter.writeParcelable(data, args);
		ParcelWriter.writeParcelable(data, extras);
		data.writeStrongBinder((IBinder) callback);
		sendTransaction(7, data);
	}

	/**
	 * Transaction 2 writes the list between the package name and the single bundle, unlike the
	 * bundle-only calls.
	 */
	@Override
	public final void requestPackStates(String packName, List packNames, Bundle args, AssetModuleCallback callback) throws RemoteException {
		final Parcel data = this.obtainData();
		data.writeString(packName);
		// writeTypedList needs Parcelable elements; a null list is written as a count of -1, which
		// the reader turns back into null.
		data.writeTypedList(packNames);
		ParcelWriter.writeParcelable(data, args);
		data.writeStrongBinder((IBinder) callback);
		sendTransaction(2, data);
	}

	@Override
	public final void cancelDownload(String packName, Bundle args, AssetModuleCallback callback) throws RemoteException {
		final Parcel data = this.obtainData();
		data.writeString(packName);
		ParcelWriter.writeParcelable(data, args);
		data.writeStrongBinder((IBinder) callback);
		sendTransaction(5, data);
	}

	/**
	 * Same layout as requestOptions, but sent as code 9.
	 */
	@Override
	public final void requestDownloadSize(String packName, Bundle args, Bundle extras, AssetModuleCallback callback) throws RemoteException {
		final Parcel data = this.obtainData();
		data.writeString(packName);
		ParcelWriter.writeParcelable(data, args);
		ParcelWriter.writeParcelable(data, extras);
		data.writeStrongBinder((IBinder) callback);
		sendTransaction(9, data);
	}

	@Override
	public final void notifyChunkTransferred(String packName, Bundle args, Bundle extras, AssetModuleCallback callback) throws RemoteException {
		final Parcel data = this.obtainData();
		data.writeString(packName);
		ParcelWriter.writeParcelable(data, args);
		ParcelWriter.writeParcelable(data, extras);
		data.writeStrongBinder((IBinder) callback);
		sendTransaction(13, data);
	}

	@Override
	public final void requestDownloadInfo(String packName, Bundle args, AssetModuleCallback callback) throws RemoteException {
		final Parcel data = this.obtainData();
		data.writeString(packName);
		ParcelWriter.writeParcelable(data, args);
		data.writeStrongBinder((IBinder) callback);
		sendTransaction(10, data);
	}

	@Override
	public final void requestPackInfo(String packName, Bundle args, Bundle extras, AssetModuleCallback callback) throws RemoteException {
		final Parcel data = this.obtainData();
		data.writeString(packName);
		ParcelWriter.writeParcelable(data, args);
		ParcelWriter.writeParcelable(data, extras);
		data.writeStrongBinder((IBinder) callback);
		sendTransaction(11, data);
	}

	/**
	 * Same layout as requestPackStates, sent as code 12.
	 */
	@Override
	public final void removePacks(String packName, List packNames, Bundle args, AssetModuleCallback callback) throws RemoteException {
		final Parcel data = this.obtainData();
		data.writeString(packName);
		data.writeTypedList(packNames);
		ParcelWriter.writeParcelable(data, args);
		data.writeStrongBinder((IBinder) callback);
		sendTransaction(12, data);
	}

	@Override
	public final void requestVerifyPacks(String packName, List packNames, Bundle args, AssetModuleCallback callback) throws RemoteException {
		final Parcel data = this.obtainData();
		data.writeString(packName);
		data.writeTypedList(packNames);
		ParcelWriter.writeParcelable(data, args);
		data.writeStrongBinder((IBinder) callback);
		sendTransaction(14, data);
	}

	/**
	 * The descriptor matches the one AssetModuleStub attaches and asInterface queries, so both
	 * ends name the same interface.
	 */
	public AssetModuleProxy(IBinder iBinder) {
		super(iBinder, "com.google.android.play.core.oblanex.protocol.IAssetModuleService");
	}
}
