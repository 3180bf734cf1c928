/*
 * Receiving-side base for the asset-pack service; asInterface turns a binder into a callable
 * AssetModuleService.
 */
package oblanex;

import android.os.IBinder;
import android.os.IInterface;

public abstract class AssetModuleStub extends BinderStub implements AssetModuleService {
	public static AssetModuleService asInterface(IBinder iBinder) {
		if (iBinder == null) {
			return null;
		}
		// A binder from this process returns the local stub itself, so calls skip parceling; a
		// remote binder gets a new AssetModuleProxy.
		final IInterface iInterface = iBinder.queryLocalInterface("com.google.android.play.core.oblanex.protocol.IAssetModuleService");
		if (iInterface instanceof AssetModuleService) {
			return (AssetModuleService)iInterface;
		}
		return new AssetModuleProxy(iBinder);
	}

	protected AssetModuleStub() {
		super("com.google.android.play.core.oblanex.protocol.IAssetModuleService");
	}
}
