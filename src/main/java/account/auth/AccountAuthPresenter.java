/*
 * Drives account sign-up: it asks the server for an email or SMS verification code, then registers
 * an account by phone or email and reports the outcome to an AuthView. Each public method returns
 * without any callback on null or empty input. Otherwise it builds a parameter map, creates a
 * fresh ApiRequest bound to the stored context and hands both to AccountApi.instance. The response
 * callback treats code 0 as success, forwards any other code to onError, and reports a transport
 * failure as onError(2). A successful registration is parsed into an AccountInfo, given the value
 * in the areaCode field, stored through UserInfoManager and only then announced with onRegistered.
 */
package account.auth;

import android.content.Context;

import androidx.annotation.NonNull;

import app.common.Md5Util;

import com.google.gson.internal.LinkedTreeMap;

import network.ApiRequest;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import model.AccountInfo;
import settings.AppSettings;
import api.AccountApi;
import app.userinfo.UserInfoManager;

/**
 * 账户认证Presenter
 * 负责账户认证的业务逻辑
 */
public class AccountAuthPresenter {
    
    public Context context;
    /**
     * Held weakly so a pending request does not keep the view alive; every callback checks get()
     * for null and silently drops the result if the view is gone.
     */
    public WeakReference<AuthView> viewRef;
    /**
     * Written by registerWithPhone and cleared by registerWithEmail before their requests go out.
     * The registration callbacks read it when the response arrives, so it holds whatever the most
     * recent registration call set at that moment.
     */
    public String areaCode;
    
    /**
     * 认证View接口
     */
    public interface AuthView {
        void onCodeSent();
        void onRegistered();
        /**
         * Receives the server's nonzero result code, 2 when the request fails through onFailure,
         * or 0 when a registration succeeds but its result cannot be turned into an AccountInfo.
         */
        void onError(int errorCode);
    }
    
    public AccountAuthPresenter(Context context, AuthView view) {
        this.context = context;
        this.viewRef = new WeakReference<>(view);
    }
    
    /**
     * 发送邮箱验证码
     */
    public void sendEmailCode(String email) {
        // Invalid input returns without calling the view, so the UI gets neither onCodeSent nor
        // onError.
        if (email == null || email.isEmpty()) {
            return;
        }
        
        // The current app language is sent along with the email under the "Language" key.
        int language = AppSettings.getLanguage();
        
        HashMap<String, Object> params = new HashMap<>();
        params.put("email", email);
        params.put("types", 0);
        params.put("Language", language);
        
        // 创建 ApiRequest
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.setContext(context);
        
        AccountApi.instance.requestEmailCode(params,apiRequest, new AccountApi.ApiCallback() {
            @Override
            public void onResult(int code, @NonNull LinkedTreeMap<String, Object> result) {
                // Code 0 is the only success value; any other server code is passed unchanged to
                // onError.
                if (code == 0) {
                    if (viewRef != null && viewRef.get() != null) {
                        viewRef.get().onCodeSent();
                    }
                } else {
                    if (viewRef != null && viewRef.get() != null) {
                        viewRef.get().onError(code);
                    }
                }
            }
            
            @Override
            public void onFailure() {
                if (viewRef != null && viewRef.get() != null) {
                    viewRef.get().onError(2);
                }
            }
        });
    }
    
    /**
     * 发送手机验证码
     */
    public void sendPhoneCode(String phone, String areaCode) {
        if (phone == null || phone.isEmpty()) {
            return;
        }
        
        if (areaCode == null || areaCode.isEmpty()) {
            return;
        }
        
        // The areaCode parameter shadows the field and is only sent in the request; requesting a
        // phone code does not store it.
        HashMap<String, Object> params = new HashMap<>();
        params.put("phone_number", phone);
        params.put("Area_code", areaCode);
        
        // 创建 ApiRequest
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.setContext(context);
        
        AccountApi.instance.requestPhoneCode(params,apiRequest, new AccountApi.ApiCallback() {
            @Override
            public void onResult(int code, @NonNull LinkedTreeMap<String, Object> result) {
                if (code == 0) {
                    if (viewRef != null && viewRef.get() != null) {
                        viewRef.get().onCodeSent();
                    }
                } else {
                    if (viewRef != null && viewRef.get() != null) {
                        viewRef.get().onError(code);
                    }
                }
            }
            
            @Override
            public void onFailure() {
                if (viewRef != null && viewRef.get() != null) {
                    viewRef.get().onError(2);
                }
            }
        });
    }
    
    /**
     * 手机号注册
     */
    public void registerWithPhone(String phone, String code, String password, String areaCode) {
        if (phone == null || phone.isEmpty()) {
            return;
        }
        
        if (code == null || code.isEmpty()) {
            return;
        }
        
        if (password == null || password.isEmpty()) {
            return;
        }
        
        if (areaCode == null || areaCode.isEmpty()) {
            return;
        }
        
        // Saved before the request so the callback can copy it onto the new account once the
        // response returns.
        this.areaCode = areaCode;
        
        // Only the output of Md5Util.md5 goes into the request; the plain password is never added
        // to the map.
        String passwordHash = Md5Util.md5(password);
        
        HashMap<String, Object> params = new HashMap<>();
        params.put("phone_number", phone);
        // The phone flow sends the code as "verification_code", while the email flow uses "code".
        params.put("verification_code", code);
        params.put("password", passwordHash);
        params.put("Area_code", areaCode);
        params.put("System", 1);
        
        // 创建 ApiRequest
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.setContext(context);
        
        AccountApi.instance.registerByPhone(params,apiRequest, new AccountApi.ApiCallback() {
            @Override
            public void onResult(int code, @NonNull LinkedTreeMap<String, Object> result) {
                if (code == 0) {
                    // If fromMap yields null, the code here is still 0, so the view gets
                    // onError(0).
                    AccountInfo account = AccountInfo.fromMap(result);
                    if (account == null) {
                        if (viewRef != null && viewRef.get() != null) {
                            viewRef.get().onError(code);
                        }
                        return;
                    }
                    // Qualified with AccountAuthPresenter.this to read the field rather than the
                    // method's areaCode parameter.
                    account.areaCode = AccountAuthPresenter.this.areaCode;
                    // The account is stored before onRegistered runs, so the view can read the
                    // stored user in its handler.
                    UserInfoManager.getInstance().update(context, account);
                    if (viewRef != null && viewRef.get() != null) {
                        viewRef.get().onRegistered();
                    }
                } else {
                    if (viewRef != null && viewRef.get() != null) {
                        viewRef.get().onError(code);
                    }
                }
            }
            
            @Override
            public void onFailure() {
                if (viewRef != null && viewRef.get() != null) {
                    viewRef.get().onError(2);
                }
            }
        });
    }
    
    /**
     * 邮箱注册
     */
    public void registerWithEmail(String email, String code, String password) {
        if (email == null || email.isEmpty()) {
            return;
        }
        
        if (code == null || code.isEmpty()) {
            return;
        }
        
        if (password == null || password.isEmpty()) {
            return;
        }
        
        // Cleared so that the callback's copy of this field gives email accounts a null area code.
        this.areaCode = null;
        
        String passwordHash = Md5Util.md5(password);
        
        HashMap<String, Object> params = new HashMap<>();
        params.put("email", email);
        params.put("code", code);
        params.put("password", passwordHash);
        params.put("System", 1);
        
        // 创建 ApiRequest
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.setContext(context);
        
        AccountApi.instance.registerByEmail(params,apiRequest, new AccountApi.ApiCallback() {
            @Override
            public void onResult(int code, @NonNull LinkedTreeMap<String, Object> result) {
                if (code == 0) {
                    AccountInfo account = AccountInfo.fromMap(result);
                    if (account == null) {
                        if (viewRef != null && viewRef.get() != null) {
                            viewRef.get().onError(code);
                        }
                        return;
                    }
                    // There is no areaCode parameter here, so this reads the field, which
                    // registerWithEmail set to null unless a phone registration changed it in the
                    // meantime.
                    account.areaCode = areaCode;
                    UserInfoManager.getInstance().update(context, account);
                    if (viewRef != null && viewRef.get() != null) {
                        viewRef.get().onRegistered();
                    }
                } else {
                    if (viewRef != null && viewRef.get() != null) {
                        viewRef.get().onError(code);
                    }
                }
            }
            
            @Override
            public void onFailure() {
                if (viewRef != null && viewRef.get() != null) {
                    viewRef.get().onError(2);
                }
            }
        });
    }
}
