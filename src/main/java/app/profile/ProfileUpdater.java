/*
 * Sends profile and avatar changes through AccountApi and reports each outcome to a weakly held
 * ProfileCallback. On result type 0, the response is parsed and merged into the local user info
 * through UserInfoManager. Type 3 clears the stored user info, and every non-zero type is passed
 * to onError. Parse failures and network failures both report 2. setCallback must be called before
 * a request for that request's outcome to be delivered; a collected callback is skipped.
 */
package app.profile;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.gson.internal.LinkedTreeMap;
import com.pelrono.dratanix.network.model.JXAvatarModel;

import app.request.ApiRequest;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import app.userinfo.UserInfoManager;
import app.account.AccountInfo;
import app.network.AccountApi;

public class ProfileUpdater
{
	public WeakReference<ProfileCallback> callback;
	public Context context ;

	public ProfileUpdater( Context context )
	{
		this.context = context ;
	}

	/***
	 * 修改账户基本信息
	 * */
	public void updateUserInfo( AccountInfo accountInfo)

	{

		// With null input no request is sent and no callback fires.
		if ( accountInfo == null ) return;


		// Every field is put under its key even when null.
		HashMap<String, Object> params = new HashMap<>();
		params.put("nickname", accountInfo.nickname ) ;
		params.put("age", accountInfo.age ) ;
		params.put("token", accountInfo.token ) ;
		params.put("gender", accountInfo.gender ) ;
		params.put("signature", accountInfo.signature ) ;
		params.put("iso_code", accountInfo.isoCode) ; //国际化地区ISO编码 ，
		params.put("product_list",  accountInfo.productList ) ;




		ApiRequest request = new ApiRequest();
		request.setContext(context);

		AccountApi.instance.updateUserInfo(params ,request ,  new AccountApi.ApiCallback()
		{
			@Override
			public void onResult(int type, @NonNull LinkedTreeMap<String, Object> data)
			{

				if ( type == 0 )
				{
					AccountInfo info = AccountInfo.fromMap( data ) ;

					// An unparseable response reports 2, the same code as a network failure.
					if ( info == null )
					{
						if (callback != null && callback.get() != null) {
							callback.get().onError( 2);
						}
						return;
					}
					AccountInfo localInfo = UserInfoManager.getInstance().getUserInfo();

					if( localInfo != null )
					{
						// The local token replaces whatever the parsed response holds before
						// saving, so the stored session token is kept. Without local info nothing
						// is saved, but onSuccess still fires.
						info.token = localInfo.token ;
						UserInfoManager.getInstance().update( context ,  info );

					}


					if (callback != null && callback.get() != null) {
						callback.get().onSuccess();
					}

				}
				else
				{
					if (type == 3)
					{
						// Type 3 clears the stored user info before the error is reported.
						UserInfoManager.getInstance().update( context , null );
					}

					if (callback != null && callback.get() != null)
					{
						callback.get().onError( type );
					}

				}
			}

			@Override
			public void onFailure() {
				if (callback != null && callback.get() != null) {
					callback.get().onError( 2 );
				}
			}
		} );

	}


	/***
	 * 修改用户头像
	 * */
	public void updateAvatar( String avatarPath , String netToken )
	{
		if (avatarPath == null) return;


		HashMap<String, Object> params = new HashMap<>();
		params.put("avatar", avatarPath ) ;
		params.put("token", netToken ) ;


		ApiRequest request = new ApiRequest();
		request.setContext(context);

		AccountApi.instance.updateAvatar( params  , request  , new AccountApi.ApiCallback()
		{
			@Override
			public void onResult(int type, @NonNull LinkedTreeMap<String, Object> data)
			{

				if ( type == 0 )
				{
					JXAvatarModel model = JXAvatarModel.analysisInfo( data ) ;

					if ( model == null )
					{
						if (callback != null && callback.get() != null) {
							callback.get().onError( 2);
						}
						return;
					}
					AccountInfo localInfo = UserInfoManager.getInstance().getUserInfo();

					if( localInfo != null )
					{
						// Only avatarUrl changes on the existing local info, and that info is
						// saved. If no local info exists, nothing is stored but onAvatarUpdated
						// still fires.
						localInfo.avatarUrl = model.avatar_url ;
						UserInfoManager.getInstance().update( context ,  localInfo );
					}


					if (callback != null && callback.get() != null) {
						callback.get().onAvatarUpdated();
					}

				}
				else
				{
					if (type == 3)
					{
						UserInfoManager.getInstance().update( context , null );
					}

					if (callback != null && callback.get() != null)
					{
						callback.get().onError( type );
					}

				}
			}

			@Override
			public void onFailure() {
				if (callback != null && callback.get() != null) {
					callback.get().onError( 2 );
				}
			}
		} );


	}


	public void setCallback(ProfileCallback callback)
	{
		// Each call replaces the previous callback. The caller must keep its own strong reference,
		// or the callback may be collected before a result arrives.
		this.callback = new WeakReference<>( callback);
	}

	public interface ProfileCallback
	{
		void onSuccess() ;

		void onAvatarUpdated() ;

		void onError(int reason);
	}
}
