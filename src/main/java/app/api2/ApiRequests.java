/*
 * Builds Request objects for account and app-list calls. Each method reads typed values out of a
 * caller's HashMap and passes them to a method of the AccountApi or AppListApi obtained from
 * ApiClient's singleton. It then stores the returned Observable in a fresh Request, together with
 * a name string and the parameter map. The observable is only created here, and none of these
 * methods subscribes to it, so whatever runs the Request decides when the call happens. Callers
 * must put each value under the exact key and boxed type that the method casts to: a wrong type
 * throws ClassCastException at the cast, while a missing key passes null on.
 */
package app.api2;

import app.net.ApiClient;

import androidx.annotation.NonNull;

import api.AccountApi;
import api.AppListApi;

import model.Request;

import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.HashMap;

import io.reactivex.Observable;

public class ApiRequests {

    //常用配置
    public static AccountApi accountService(){
        // Every account request below goes through this. It fetches the service from ApiClient's
        // singleton on each call rather than caching it, so whatever instance getInstance holds at
        // that moment is used.
        return ApiClient.getInstance().getExploitService();
    }

    public static AppListApi appService(){
        // Used only by apps and roms. It does the same per-call lookup as accountService, but
        // through getApiService.
        return ApiClient.getInstance().getApiService();
    }

    //获取app更新版本
    public static Request appVersion(){
        // Takes no parameters, so the Request gets a new empty map for its params rather than
        // being left unset.
        Observable<LinkedTreeMap<String,Object>> observable=accountService()
                .getAppVersion();
        Request request=Request.create();
        request.name="app_version";
        request.params=new HashMap<String, Object>();
        // Among the account requests only this one sets method; the others keep whatever value
        // Request.create gives it. apps and roms set the same value.
        request.method=1;
        request.observable=observable;
        return request;
    }
    //删除邮箱账户请求
    public static Request deleteEmailAccount(@NonNull HashMap<String,Object> param){
        // The caller's map is stored as params by reference, so the Request keeps the verification
        // code, and later changes by the caller show through request.params.
        Observable<LinkedTreeMap<String,Object>> observable=accountService()
                .deleteEmailAccount((String) param.get("email"),(String) param.get("verification_code"));
        Request request=Request.create();
        request.name="delete_email_account";
        request.params=param;
        request.observable=observable;
        return request;
    }
    //删除账户请求
    public static Request deleteAccount(@NonNull HashMap<String,Object> param){
        // Keys are case-sensitive. The area code is read from "Area_code" with a capital A, while
        // phone_number and verification_code are lower case, so a map using "area_code" would pass
        // null.
        Observable<LinkedTreeMap<String,Object>> observable=accountService()
                .deleteAccount((String) param.get("phone_number"),(String) param.get("verification_code"),
                        (String) param.get("Area_code"));
        Request request=Request.create();
        request.name="delete_account";
        request.params=param;
        request.observable=observable;
        return request;
    }
    //用邮箱登陆请求
    public static Request emailPasswordLogin(@NonNull HashMap<String,Object> param){
        Observable<LinkedTreeMap<String,Object>> observable=accountService()
                .loginWithEmail((String) param.get("email"),(String) param.get("password"));
        Request request=Request.create();
        request.name="Email_password_login";
        request.params=param;
        request.observable=observable;
        return request;
    }
    //登陆请求
    public static Request login(@NonNull HashMap<String,Object> param){
        // The user name is read from "username", not "phone_number" as in the SMS and delete
        // requests.
        Observable<LinkedTreeMap<String,Object>> observable=accountService()
                .login((String) param.get("username"),(String) param.get("password"),
                        (String) param.get("Area_code"));
        Request request=Request.create();
        request.name="login";
        request.params=param;
        request.observable=observable;
        return request;
    }
    //退出请求
    public static Request logout(@NonNull HashMap<String,Object> param){
        // Only "token" is read. Other entries in the map are ignored by the call but still kept in
        // request.params.
        Observable<LinkedTreeMap<String,Object>> observable=accountService()
                .logout((String) param.get("token"));
        Request request=Request.create();
        request.name="logout";
        request.params=param;
        request.observable=observable;
        return request;
    }
    //邮箱验证码请求
    public static Request emailVerificationCode(@NonNull HashMap<String,Object> param){
        // "System" is cast to Integer. For example, put("System", 1) autoboxes to Integer and
        // works, but put("System", 1L) stores a Long and the cast throws.
        Observable<LinkedTreeMap<String,Object>> observable=accountService()
                .sendEmailVerificationCode((String) param.get("email"),
                        (String) param.get("code"),(String) param.get("password"),
                        (Integer) param.get("System"));
        Request request=Request.create();
        request.name="email_verification_code";
        request.params=param;
        request.observable=observable;
        return request;
    }
    //视频翻页请求
    public static Request video(@NonNull HashMap<String,Object> param){
        // Both values are Integer casts. page_number comes from the caller, so paging state lives
        // outside this class.
        Observable<LinkedTreeMap<String,Object>> observable=accountService()
                .getVideoPage((Integer) param.get("Language"),(Integer) param.get("page_number"));
        Request request=Request.create();
        request.name="video";
        request.params=param;
        request.observable=observable;
        return request;
    }
    //校验验证码请求
    public static Request verifyCode(@NonNull HashMap<String,Object> param){
        // Reads five keys, with "System" as the only Integer; all the others must be Strings.
        Observable<LinkedTreeMap<String,Object>> observable=accountService()
                .verifyCode((String) param.get("phone_number"),
                        (String) param.get("verification_code"), (String) param.get("password"),
                        (String) param.get("Area_code"),(Integer) param.get("System"));
        Request request=Request.create();
        request.name="verify_code";
        request.params=param;
        request.observable=observable;
        return request;
    }
    //发送邮件
    public static Request sendEmail(@NonNull HashMap<String,Object> param){
        // Reads the same three keys as sendEmailCode and gets the same name, "sendemail"; only the
        // service method called differs.
        Observable<LinkedTreeMap<String,Object>> observable=accountService()
                .sendEmailNotice((String) param.get("email"),
                        (Integer) param.get("types"),(Integer) param.get("Language"));
        Request request=Request.create();
        request.name="sendemail";
        request.params=param;
        request.observable=observable;
        return request;
    }
    //发送注销短信请求
    public static Request sendLogoutSms(@NonNull HashMap<String,Object> param){
        // Reads the same two keys as sendVerificationCode and sendSms, but each of them passes
        // these to a different service method.
        Observable<LinkedTreeMap<String,Object>> observable=accountService()
                .sendLogoutSms((String) param.get("phone_number"),
                        (String) param.get("Area_code"));
        Request request=Request.create();
        request.name="send_logout_sms";
        request.params=param;
        request.observable=observable;
        return request;
    }
    //发送邮件请求
    public static Request sendEmailCode(@NonNull HashMap<String,Object> param){
        Observable<LinkedTreeMap<String,Object>> observable=accountService()
                .sendEmailCode((String) param.get("email"),
                        (Integer) param.get("types"),(Integer) param.get("Language"));
        Request request=Request.create();
        request.name="sendemail";
        request.params=param;
        request.observable=observable;
        return request;
    }
    //发送验证码请求
    public static Request sendVerificationCode(@NonNull HashMap<String,Object> param){
        Observable<LinkedTreeMap<String,Object>> observable=accountService()
                .sendVerificationCode((String) param.get("phone_number"),
                        (String) param.get("Area_code"));
        Request request=Request.create();
        request.name="send_verification_code";
        request.params=param;
        request.observable=observable;
        return request;
    }
    //发送短信请求
    public static Request sendSms(@NonNull HashMap<String,Object> param){
        Observable<LinkedTreeMap<String,Object>> observable=accountService()
                .sendSms((String) param.get("phone_number"),
                        (String) param.get("Area_code"));
        Request request=Request.create();
        request.name="send_sms";
        request.params=param;
        request.observable=observable;
        return request;
    }
    //获取用户规范
    public static Request specification(@NonNull HashMap<String,Object> param){
        // "Language" must be an Integer here, as in video and sendEmail.
        Observable<LinkedTreeMap<String,Object>> observable=accountService()
                .getSpecification((Integer) param.get("Language"));
        Request request=Request.create();
        request.name="specification";
        request.params=param;
        request.observable=observable;
        return request;
    }
    //验证用户token请求
    public static Request verifyToken(@NonNull HashMap<String,Object> param){
        Observable<LinkedTreeMap<String,Object>> observable=accountService()
                .verifyToken((String) param.get("token"));
        Request request=Request.create();
        request.name="verify_token";
        request.params=param;
        request.observable=observable;
        return request;
    }
    //改变邮箱登陆密码请求
    public static Request changeEmailPassword(@NonNull HashMap<String,Object> param){
        // The code is read from "code", while modifyPassword reads "verification_code" and takes
        // the password from "new_password".
        Observable<LinkedTreeMap<String,Object>> observable=accountService()
                .changeEmailPassword((String) param.get("email"),
                        (String) param.get("code"),(String) param.get("password"));
        Request request=Request.create();
        request.name="Email_change_Password";
        request.params=param;
        request.observable=observable;
        return request;
    }
    //用手机号改变登陆密码请求
    public static Request modifyPassword(@NonNull HashMap<String,Object> param){
        Observable<LinkedTreeMap<String,Object>> observable=accountService()
                .modifyPassword((String) param.get("phone_number"),
                        (String) param.get("verification_code"), (String) param.get("new_password"),
                        (String) param.get("Area_code"));
        Request request=Request.create();
        request.name="modify_password";
        request.params=param;
        request.observable=observable;
        return request;
    }
    //用户信息更新
    public static Request updateProfile(@NonNull HashMap<String,Object> param){
        // product_list is cast to a raw ArrayList, so its element type is not checked here. age
        // and gender must be Integer and the rest String.
        Observable<LinkedTreeMap<String,Object>> observable=accountService()
                .updateProfile((String) param.get("nickname"),
                        (Integer) param.get("age"), (String) param.get("token"),
                        (Integer) param.get("gender"),(String) param.get("signature"),
                        (String) param.get("iso_code"),(ArrayList) param.get("product_list"));
        Request request=Request.create();
        request.name="update_profile";
        request.params=param;
        request.observable=observable;
        return request;
    }
    //上传用户头像请求
    public static Request uploadAvatar(@NonNull HashMap<String,Object> param){
        // The avatar is passed as a String value from the map, next to the token.
        Observable<LinkedTreeMap<String,Object>> observable=accountService()
                .uploadAvatar((String) param.get("token"),
                        (String) param.get("avatar"));
        Request request=Request.create();
        request.name="upload_avatar";
        request.params=param;
        request.observable=observable;
        return request;
    }


    //获取apps
    public static Request apps(){
        Observable<LinkedTreeMap<String,Object>> observable=appService()
                .getApps();
        // Unlike the account requests, apps and roms use createGet and set method to 1 explicitly.
        Request request=Request.createGet();
        request.name="apps";
        request.params=new HashMap<String, Object>();
        request.method=1;
        request.observable=observable;
        return request;
    }

    //获取roms
    public static Request roms(){
        // Same shape as apps; only the service method and the name differ.
        Observable<LinkedTreeMap<String,Object>> observable=appService()
                .getRoms();
        Request request=Request.createGet();
        request.name="roms";
        request.params=new HashMap<String, Object>();
        request.method=1;
        request.observable=observable;
        return request;
    }
}
