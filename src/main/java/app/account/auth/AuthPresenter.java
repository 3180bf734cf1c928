/*
 * Sends verification-code and password-reset requests through AccountApi.instance and reports each
 * outcome to a Callback that it holds only weakly. Every public method first checks its string
 * inputs and returns silently, with no callback, if any of them is empty. Otherwise it builds a
 * raw HashMap of parameters, wraps the stored context in a new ApiRequest and passes an anonymous
 * AccountApi.ApiCallback. Server code 0 maps to onCodeSent or onPasswordReset, any other code maps
 * to onError(code), and a transport failure maps to onError(2). setCallback should be called
 * before a request so that its result has somewhere to go.
 */
package app.account.auth;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.common.Md5Util;

import com.google.gson.internal.LinkedTreeMap;

import app.net.ApiRequest;

import app.userinfo.UserInfoManager;

import settings.AppSettings;

import app.api.AccountApi;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class AuthPresenter {
	/**
	 * Context handed to every ApiRequest and to UserInfoManager.update; it is held strongly,
	 * unlike the callback.
	 */
	public Context context;
	/**
	 * Null until setCallback is called. Each result handler checks both the reference and its
	 * referent, so a missing or collected callback makes the result vanish without error.
	 */
	public WeakReference<AuthPresenter.Callback> callbackRef;

	public AuthPresenter(Context context) {
		this.context = context;
	}

	public void sendEmailCode(String email) {
		if (!TextUtils.isEmpty(email)) {
			// Read at request time, so a language change in AppSettings applies to the next code
			// sent.
			int language = AppSettings.getLanguage();
			HashMap params = new HashMap();
			params.put("email", email);
			params.put("types", 1);
			params.put("Language", language);
			ApiRequest request = new ApiRequest();
			request.setContext(this.context);
			AccountApi.instance.requestEmailCode(params, request, new AccountApi.ApiCallback() {
				@Override
				public void onResult(int code, @NonNull LinkedTreeMap<String, Object> result) {
					if (code == 0) {
						if (AuthPresenter.this.callbackRef != null && AuthPresenter.this.callbackRef.get() != null) {
							((AuthPresenter.Callback) AuthPresenter.this.callbackRef.get()).onCodeSent();
						}
					} else {
						// Code 3 additionally passes null to UserInfoManager.update with the
						// stored context, and the error is then still passed on as onError(3).
						if (code == 3) {
							UserInfoManager.getInstance().update(AuthPresenter.this.context, null);
						}

						if (AuthPresenter.this.callbackRef != null && AuthPresenter.this.callbackRef.get() != null) {
							((AuthPresenter.Callback) AuthPresenter.this.callbackRef.get()).onError(code);
						}
					}

				}

				// No server code exists on this path, so the failure is reported with the fixed
				// code 2, which the callback cannot tell apart from a server result of 2.
				@Override
				public void onFailure() {
					if (AuthPresenter.this.callbackRef != null && AuthPresenter.this.callbackRef.get() != null) {
						((AuthPresenter.Callback) AuthPresenter.this.callbackRef.get()).onError(2);
					}

				}
			});
		}
	}

	/**
	 * Requires both the number and the area code; they are sent as separate parameters, with the
	 * keys' mixed casing kept exactly.
	 */
	public void sendSmsCode(String phoneNumber, String areaCode) {
		if (!TextUtils.isEmpty(phoneNumber)) {
			if (!TextUtils.isEmpty(areaCode)) {
				HashMap params = new HashMap();
				params.put("phone_number", phoneNumber);
				params.put("Area_code", areaCode);
				ApiRequest request = new ApiRequest();
				request.setContext(this.context);
				AccountApi.instance.requestSmsCode(params, request, new AccountApi.ApiCallback() {
					@Override
					public void onResult(int code, @NonNull LinkedTreeMap<String, Object> result) {
						if (code == 0) {
							if (AuthPresenter.this.callbackRef != null && AuthPresenter.this.callbackRef.get() != null) {
								((AuthPresenter.Callback) AuthPresenter.this.callbackRef.get()).onCodeSent();
							}
						} else {
							if (code == 3) {
								UserInfoManager.getInstance().update(AuthPresenter.this.context, null);
							}

							if (AuthPresenter.this.callbackRef != null && AuthPresenter.this.callbackRef.get() != null) {
								((AuthPresenter.Callback) AuthPresenter.this.callbackRef.get()).onError(code);
							}
						}

					}

					@Override
					public void onFailure() {
						if (AuthPresenter.this.callbackRef != null && AuthPresenter.this.callbackRef.get() != null) {
							((AuthPresenter.Callback) AuthPresenter.this.callbackRef.get()).onError(2);
						}

					}
				});
			}
		}
	}

	/**
	 * All four inputs must be non-empty. Success is reported through onPasswordReset rather than
	 * onCodeSent, with the same code-3 and failure handling as the code requests.
	 */
	public void resetPasswordByPhone(String phoneNumber, String verificationCode, String newPassword, String areaCode) {
		if (!TextUtils.isEmpty(phoneNumber)) {
			if (!TextUtils.isEmpty(verificationCode)) {
				if (!TextUtils.isEmpty(newPassword)) {
					if (!TextUtils.isEmpty(areaCode)) {
						// The plain password is replaced by its Md5Util.md5 digest before it
						// enters the parameter map.
						String hashedPassword = Md5Util.md5(newPassword);
						HashMap params = new HashMap();
						params.put("phone_number", phoneNumber);
						params.put("verification_code", verificationCode);
						params.put("new_password", hashedPassword);
						params.put("Area_code", areaCode);
						ApiRequest request = new ApiRequest();
						request.setContext(this.context);
						AccountApi.instance.resetPasswordByPhone(params, request, new AccountApi.ApiCallback() {
							@Override
							public void onResult(int code, @NonNull LinkedTreeMap<String, Object> result) {
								if (code == 0) {
									if (AuthPresenter.this.callbackRef != null && AuthPresenter.this.callbackRef.get() != null) {
										((AuthPresenter.Callback) AuthPresenter.this.callbackRef.get()).onPasswordReset();
									}
								} else {
									if (code == 3) {
										UserInfoManager.getInstance().update(AuthPresenter.this.context, null);
									}

									if (AuthPresenter.this.callbackRef != null && AuthPresenter.this.callbackRef.get() != null) {
										((AuthPresenter.Callback) AuthPresenter.this.callbackRef.get()).onError(code);
									}
								}

							}

							@Override
							public void onFailure() {
								if (AuthPresenter.this.callbackRef != null && AuthPresenter.this.callbackRef.get() != null) {
									((AuthPresenter.Callback) AuthPresenter.this.callbackRef.get()).onError(2);
								}

							}
						});
					}
				}
			}
		}
	}

	/**
	 * Email variant of the reset: it takes no area code, and its parameter keys are code and
	 * password instead of the phone flow's verification_code and new_password.
	 */
	public void resetPasswordByEmail(String email, String verificationCode, String newPassword) {
		if (!TextUtils.isEmpty(email)) {
			if (!TextUtils.isEmpty(verificationCode)) {
				if (!TextUtils.isEmpty(newPassword)) {
					String hashedPassword = Md5Util.md5(newPassword);
					HashMap params = new HashMap();
					params.put("email", email);
					params.put("code", verificationCode);
					params.put("password", hashedPassword);
					ApiRequest request = new ApiRequest();
					request.setContext(this.context);
					AccountApi.instance.resetPasswordByEmail(params, request, new AccountApi.ApiCallback() {
						@Override
						public void onResult(int code, @NonNull LinkedTreeMap<String, Object> result) {
							if (code == 0) {
								if (AuthPresenter.this.callbackRef != null && AuthPresenter.this.callbackRef.get() != null) {
									((AuthPresenter.Callback) AuthPresenter.this.callbackRef.get()).onPasswordReset();
								}
							} else {
								if (code == 3) {
									UserInfoManager.getInstance().update(AuthPresenter.this.context, null);
								}

								if (AuthPresenter.this.callbackRef != null && AuthPresenter.this.callbackRef.get() != null) {
									((AuthPresenter.Callback) AuthPresenter.this.callbackRef.get()).onError(code);
								}
							}

						}

						@Override
						public void onFailure() {
							if (AuthPresenter.this.callbackRef != null && AuthPresenter.this.callbackRef.get() != null) {
								((AuthPresenter.Callback) AuthPresenter.this.callbackRef.get()).onError(2);
							}

						}
					});
				}
			}
		}
	}

	/**
	 * Wraps the callback in a new WeakReference, so the presenter never keeps it alive. The caller
	 * must hold its own strong reference, and passing null causes later results to be dropped.
	 */
	public void setCallback(AuthPresenter.Callback callback) {
		this.callbackRef = new WeakReference(callback);
	}

	/**
	 * Receives request outcomes; onError gets either the server's non-zero code or 2 for a failed
	 * request.
	 */
	public interface Callback {
		void onCodeSent();

		void onPasswordReset();

		void onError(int code);
	}
}
