/*
 * Declares the Retrofit client interface for account work. It covers phone and email verification
 * codes, password and email logins, password changes, profile and avatar updates, token checks,
 * logout and account deletion, plus app version, specification and paged video lookups. Each
 * method maps to a relative path resolved against the Retrofit base URL. Each returns an RxJava
 * Observable that emits the response body decoded into a Gson LinkedTreeMap, so callers read
 * fields by string key. Every method but getAppVersion is a form-encoded POST whose @Field names
 * are sent exactly as written. Methods that take a token send it as a form field named token, not
 * as a header.
 */
package api;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;

import io.reactivex.Observable;

public interface AccountApi {
        /**
         * The Area_code field keeps its capital A in every method that sends it, and the name goes
         * out byte for byte, so changing its case changes the request the server receives.
         */
        @FormUrlEncoded
        @POST("send_verification_code")
        Observable<LinkedTreeMap<String, Object>> sendVerificationCode(@Field("phone_number") String phoneNumber,@Field("Area_code") String area_code);
        @FormUrlEncoded
        @POST("modify_password")
        Observable<LinkedTreeMap<String, Object>> modifyPassword(@Field("phone_number") String phoneNumber, @Field("verification_code") String verificationCode, @Field("new_password") String newPassword,@Field("Area_code") String area_code);
        /**
         * System is sent as an int form field next to the phone credentials;
         * sendEmailVerificationCode sends a field of the same name.
         */
        @FormUrlEncoded
        @POST("verify_code")
        Observable<LinkedTreeMap<String, Object>> verifyCode(@Field("phone_number") String phoneNumber, @Field("verification_code") String verificationCode,@Field("password") String password,  @Field("Area_code") String area_code,  @Field("System") int System );
        @FormUrlEncoded
        @POST("login")
        Observable<LinkedTreeMap<String, Object>> login(@Field("username") String username, @Field("password") String password, @Field("Area_code") String areacaode);
        /**
         * This is the only method without FormUrlEncoded and with GET instead of POST. It takes no
         * arguments.
         */
        @GET("app_version")
        Observable<LinkedTreeMap<String, Object>> getAppVersion();
        /**
         * Retrofit expands product_list into one product_list[] pair per element, so a list
         * holding 3 and 7 is sent as product_list[]=3&product_list[]=7; age and gender go out as
         * ints.
         */
        @FormUrlEncoded
        @POST("update_profile")
        Observable<LinkedTreeMap<String, Object>> updateProfile(@Field("nickname") String nickname, @Field("age")int age,@Field("token")String Token,  @Field("gender")int gender, @Field("signature")String signature, @Field("iso_code") String iso_code, @Field("product_list[]") ArrayList<Integer> product_list);
        @FormUrlEncoded
        @POST("upload_avatar")
        Observable<LinkedTreeMap<String, Object>> uploadAvatar(@Field("token") String token, @Field("avatar") String avatar);

        @FormUrlEncoded
        @POST("email_verification_code")
        Observable<LinkedTreeMap<String, Object>> sendEmailVerificationCode(@Field("email") String email, @Field("code") String code, @Field("password") String password, @Field("System") int System);

        @FormUrlEncoded
        @POST("delete_account")
        Observable<LinkedTreeMap<String, Object>> deleteAccount(@Field("phone_number") String phoneNumber, @Field("verification_code") String verificationCode,@Field("Area_code") String Area_code);
        @FormUrlEncoded
        @POST("delete_email_account")
        Observable<LinkedTreeMap<String, Object>> deleteEmailAccount(@Field("email") String email, @Field("verification_code")String code);
        @FormUrlEncoded
        @POST("verify_token")
        Observable<LinkedTreeMap<String, Object>> verifyToken(@Field("token") String token);

        @FormUrlEncoded
        @POST("logout")
        Observable<LinkedTreeMap<String, Object>> logout(@Field("token") String token);

        @FormUrlEncoded
        @POST("send_sms")
        Observable<LinkedTreeMap<String, Object>> sendSms(@Field("phone_number") String phoneNumber,@Field("Area_code") String Area_code);


        /**
         * The type argument is sent under the field name Language, as it is in getVideoPage.
         */
        @FormUrlEncoded
        @POST("specification")
        Observable<LinkedTreeMap<String, Object>> getSpecification(@Field("Language")int type);

        @FormUrlEncoded
        @POST("video")
        Observable<LinkedTreeMap<String, Object>> getVideoPage(@Field("Language")int type, @Field("page_number")int page_number);

        /**
         * sendEmailCode and sendEmailNotice both post email, types and Language to sendemail and
         * build identical requests, so only the argument values tell them apart.
         */
        @FormUrlEncoded
        @POST("sendemail")
        Observable<LinkedTreeMap<String, Object>> sendEmailCode(@Field("email")String email, @Field("types")int types,@Field("Language")int Language);

        /**
         * The areacaode argument is sent under the field name code, together with the new
         * password.
         */
        @FormUrlEncoded
        @POST("Email_change_Password")
        Observable<LinkedTreeMap<String, Object>> changeEmailPassword(@Field("email") String email, @Field("code") String areacaode, @Field("password") String password);

        @FormUrlEncoded
        @POST("Email_password_login")
        Observable<LinkedTreeMap<String, Object>> loginWithEmail(@Field("email") String email, @Field("password") String password);

        @FormUrlEncoded
        @POST("sendemail")
        Observable<LinkedTreeMap<String, Object>> sendEmailNotice(@Field("email")String email, @Field("types")int types,@Field("Language")int Language);

        @FormUrlEncoded
        @POST("send_logout_sms")
        Observable<LinkedTreeMap<String, Object>> sendLogoutSms(@Field("phone_number") String phoneNumber, @Field("Area_code") String areaCode);

}
