/*
 * Contract for the asset-pack service calls, implemented by the proxy that sends them and by the
 * stub side that receives them. Every method returns void, so any result can only come back
 * through the AssetModuleCallback it carries. RemoteException reports a failed transport.
 */
package oblanex;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

public interface AssetModuleService extends IInterface {
	void requestDownloadInfo(String packName, Bundle args, AssetModuleCallback callback) throws RemoteException;

	void cancelDownload(String packName, Bundle args, AssetModuleCallback callback) throws RemoteException;

	/**
	 * The proxy sends packNames with writeTypedList, so its elements must be Parcelable.
	 */
	void requestPackStates(String packName, List packNames, Bundle args, AssetModuleCallback callback) throws RemoteException;

	void removePacks(String packName, List packNames, Bundle args, AssetModuleCallback callback) throws RemoteException;

	void requestPackInfo(String packName, Bundle args, Bundle extras, AssetModuleCallback callback) throws RemoteException;

	void requestDownloadSize(String packName, Bundle args, Bundle extras, AssetModuleCallback callback) throws RemoteException;

	void notifyChunkTransferred(String packName, Bundle args, Bundle extras, AssetModuleCallback callback) throws RemoteException;

	void requestOptions(String packName, Bundle args, Bundle extras, AssetModuleCallback callback) throws RemoteException;

	void notifyDownloadStarted(String packName, Bundle args, Bundle extras, AssetModuleCallback callback) throws RemoteException;

	void requestVerifyPacks(String packName, List packNames, Bundle args, AssetModuleCallback callback) throws RemoteException;
}
