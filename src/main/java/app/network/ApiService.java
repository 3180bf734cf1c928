/*
 * Declares the Retrofit endpoints for accounts, profile, videos, comments and the app version
 * check; each relative path is resolved against the Retrofit base URL. Form-encoded POSTs send
 * each @Field under exactly the key written, with its mixed casing such as Area_code, Language and
 * System. Observable return types need an RxJava 2 call adapter on the Retrofit instance. The
 * multipart upload instead returns a plain Call that the caller executes or enqueues.
 */
package app.network;

import com.pelrono.dratanix.network.beans.JXAppUpgradeBean;
import com.pelrono.dratanix.network.beans.JXAvatarBean;
import com.pelrono.dratanix.network.beans.JXCommentBean;
import com.pelrono.dratanix.network.beans.JXLoginBean;
import com.pelrono.dratanix.network.beans.JXModulesBean;
import com.pelrono.dratanix.network.beans.JXNoDataBean;
import com.pelrono.dratanix.network.beans.JXSpecificationsBean;
import com.pelrono.dratanix.network.beans.JXUpdateProfileBean;
import com.pelrono.dratanix.network.beans.JXVideoInfoBean;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;

public interface ApiService {

    @POST("send_sms")
    @FormUrlEncoded
    Observable<JXNoDataBean> getSMS(@Field("phone_number") String phone_number, @Field("Area_code") String Area_code);

    /**
     * Sends the phone number, code, password and area code together with an integer System field;
     * the reply is parsed as JXLoginBean, like the other login calls.
     */
    @POST("verify_code")
    @FormUrlEncoded
    Observable<JXLoginBean> verifyCodeLogin(@Field("phone_number") String phone_number, @Field("verification_code") String verification_code, @Field("password") String password, @Field("Area_code") String Area_code, @Field("System") int system);

    /**
     * Posts a token alone and parses the reply as a JXLoginBean.
     */
    @POST("verify_token")
    @FormUrlEncoded
    Observable<JXLoginBean> verifyToken(@Field("token") String token);

    @POST("login")
    @FormUrlEncoded
    Observable<JXLoginBean> login(@Field("username") String username, @Field("password") String password, @Field("Area_code") String area_code);

    /**
     * Posts only the phone number and area code and returns JXNoDataBean. authenticationLogin
     * sends the received code along with them and returns JXLoginBean.
     */
    @POST("Verification_code_login")
    @FormUrlEncoded
    Observable<JXNoDataBean> verificationCodeLogin(@Field("phone_number") String phone_number, @Field("Area_code") String Area_code);

    @POST("Authentication_login")
    @FormUrlEncoded
    Observable<JXLoginBean> authenticationLogin(@Field("phone_number") String phone_number, @Field("verification_code") String verification_code, @Field("Area_code") String area_code);


    @POST("logout")
    @FormUrlEncoded
    Observable<JXNoDataBean> logout(@Field("token") String token);

    @POST("specification")
    @FormUrlEncoded
    Observable<JXSpecificationsBean> specification(@Field("Language") int language);

    /**
     * Pages through the video module list; page_number and the integer Language code go in the
     * form body.
     */
    @POST("video")
    @FormUrlEncoded
    Observable<JXModulesBean> loadModuleList(@Field("Language") int language, @Field("page_number") int page_number);

    @POST("delete_account")
    @FormUrlEncoded
    Observable<JXNoDataBean> deleteAccount(@Field("phone_number") String phone_number, @Field("verification_code") String verification_code, @Field("Area_code") String Area_code);

    @POST("Email_password_login")
    @FormUrlEncoded
    Observable<JXLoginBean> emailPasswordLogin(@Field("email") String email, @Field("password") String password);

    @POST("email_verification_code")
    @FormUrlEncoded
    Observable<JXLoginBean> emailVerificationCodeLogin(@Field("email") String email, @Field("code") String code, @Field("password") String password, @Field("System") int system);


    @POST("sendemail")
    @FormUrlEncoded
    Observable<JXNoDataBean> sendEmail(@Field("email") String email, @Field("types") int types,@Field("Language") int Language);

    @POST("Email_change_Password")
    @FormUrlEncoded
    Observable<JXNoDataBean> changePassword(@Field("email") String email, @Field("code") String code, @Field("password") String password);

    @POST("Email_login")
    @FormUrlEncoded
    Observable<JXLoginBean> emailLogin(@Field("email") String email, @Field("code") String code);

    @POST("delete_email_account")
    @FormUrlEncoded
    Observable<JXNoDataBean> deleteEmailAccount(@Field("email") String email, @Field("verification_code") String verification_code);


    /**
     * The avatar is sent as a form string field alongside the token, not as a multipart file.
     */
    @POST("upload_avatar")
    @FormUrlEncoded
    Observable<JXAvatarBean> uploadAvatar(@Field("token") String token, @Field("avatar") String avatar);

    /**
     * Age and gender are sent as integers and nickname and signature as strings, all in one form
     * body with the token.
     */
    @POST("update_profile")
    @FormUrlEncoded
    Observable<JXUpdateProfileBean> update(@Field("nickname") String nickName, @Field("age") int age, @Field("token") String token, @Field("gender") int gender, @Field("signature") String signature);

    /**
     * GET calls carry their arguments as URL query parameters, here video_id.
     */
    @GET("video/information")
    Observable<JXVideoInfoBean> videoInformation(@Query("video_id") int video_id);

    /**
     * Posts a phone number and area code, not an email address, to send_verification_code.
     */
    @POST("send_verification_code")
    @FormUrlEncoded
    Observable<JXNoDataBean> emailVerifyLogin(@Field("phone_number") String phone_number, @Field("Area_code") String area_code);

    @POST("send_logout_sms")
    @FormUrlEncoded
    Observable<JXNoDataBean> sendLogoutSMS(@Field("phone_number") String phone_number, @Field("Area_code") String area_code);

    @POST("modify_password")
    @FormUrlEncoded
    Observable<JXNoDataBean> modifyPassword(@Field("phone_number") String phone_number, @Field("verification_code") String verification_code, @Field("new_password") String new_password, @Field("Area_code") String area_code);

    @POST("video/like")
    @FormUrlEncoded
    Observable<JXNoDataBean> videoLike(@Field("token") String token, @Field("video_id") int video_id);

    @POST("video/comments")
    @FormUrlEncoded
    Observable<JXNoDataBean> commentVideo(@Field("token") String token, @Field("video_id") int video_id, @Field("comments") String comments);

    /**
     * The path keeps its trailing slash, so the request goes to video/comments/get/ with video_id
     * as a query parameter.
     */
    @GET("video/comments/get/")
    Observable<JXCommentBean> getComment(@Query("video_id") int video_id);

    @POST("video/comments/delete")
    @FormUrlEncoded
    Observable<JXNoDataBean> deleteComment(@Field("token") String token, @Field("video_id") int video_id);

    /**
     * Takes no arguments and parses the app_version reply as a JXAppUpgradeBean.
     */
    @GET("app_version")
    Observable<JXAppUpgradeBean> getAppUpgradeIntent();

    /**
     * Each argument is a prebuilt MultipartBody.Part that carries its own name and body, so the
     * caller sets the part names and content types.
     */
    @Multipart
    @POST("user_videos")
    Call<ResponseBody> uploadVideo(@Part MultipartBody.Part token, @Part MultipartBody.Part videoId, @Part MultipartBody.Part videoType,
                                        @Part MultipartBody.Part userVideo);

    @POST("video/share/save")
    @FormUrlEncoded
    Observable<JXNoDataBean> videoShare(@Field("token") String token, @Field("video_id") int video_id);
}
