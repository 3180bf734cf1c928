/*
 * Wraps the secondary endpoint set of NetClient and turns each reply into callbacks on one
 * ResultCallback. Every request method except uploadVideo builds an Observable and passes it
 * through request, which checks connectivity before subscribing a BeanCallback. That callback's
 * onNext reads the bean's code and hands a fixed request type to handleResult. Each of the 29
 * request methods uses a different type from 0 to 28, which is how the listener tells the replies
 * apart. handleResult sends code 0 to onData with the payload and any other code to onResult,
 * while transport errors reach onResult with code 2 through reportError.
 */
package app.network.api;

import app.gl.Logger;

import android.annotation.SuppressLint;
import android.content.Context;

import app.account.codes.RegisterErrorMessages;
import app.net.NetClient;
import app.net.NetworkUtils;

import com.aochuan.dratanix.R;
import com.google.gson.Gson;
import com.pelrono.dratanix.network.beans.JXAppUpgradeBean;
import com.pelrono.dratanix.network.beans.JXAvatarBean;
import com.pelrono.dratanix.network.beans.JXCommentBean;
import com.pelrono.dratanix.network.beans.JXLoginBean;
import com.pelrono.dratanix.network.beans.JXModulesBean;
import com.pelrono.dratanix.network.beans.JXNoDataBean;
import com.pelrono.dratanix.network.beans.JXSpecificationsBean;
import com.pelrono.dratanix.network.beans.JXUpdateProfileBean;
import com.pelrono.dratanix.network.beans.JXVideoInfoBean;
import com.pelrono.dratanix.network.model.JXAppUpgradesModel;
import com.pelrono.dratanix.network.model.JXAvatarModel;
import com.pelrono.dratanix.network.model.JXCommentModel;
import com.pelrono.dratanix.network.model.JXLoginModel;
import com.pelrono.dratanix.network.model.JXProfileModel;
import com.pelrono.dratanix.network.model.JXSpecificationsModel;
import com.pelrono.dratanix.network.model.JXVideoInfoModel;
import com.pelrono.dratanix.network.model.JXVideoModulesModel;

import io.reactivex.Observable;
import io.reactivex.Observer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.File;
import java.io.FileInputStream;

import callback.BeanCallback;

import androidx.annotation.Nullable;

import toast.ToastUtils;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

public class ServerApi {
    /**
     * Returned by getTag and used as the log tag for the upload messages in uploadVideo.
     */
    public static final String TAG = "a";

    /**
     * The single receiver of every outcome. Each notify method reads it when a reply arrives, not
     * when the request is made. So a listener set after the call but before the reply still gets
     * the result, and with none set the result is dropped.
     */
    public ResultCallback listener;

    public ServerApi() {}

    /**
     * onNetworkError fires only from request when there is no connection; a call that reaches it
     * gets no other callback.
     */
    public interface ResultCallback {
        void onData(String msg, int type, @Nullable Object object);
        void onResult(int code, String msg);
        void onNetworkError();
    }

    public static String getTag() {
        return TAG;
    }

    // Failed requests are reported with code 2
    public final void reportError(String error){
        if (listener != null) {
            // The message is passed unchanged, so it is null when the Throwable had none; unlike
            // reportResult, no empty string is substituted.
            listener.onResult(2, error);
        }
    }

    /**
     * Used by handleResult for non-zero codes; a null message from the error lookup becomes an
     * empty string, so onResult never receives null through this path.
     */
    public final void reportResult(int responseCode, String data){
        if (listener != null) {
            listener.onResult(responseCode, data == null ? "" : data);
        }
    }

    // type identifies the request; a response code of 0 means success
    public final void handleResult(Context context, int type, int responseCode, Object object){
        // The message is looked up for every code, including 0; on success it reaches onData as
        // its msg argument. For example, code 0 with a login model calls onData(message, type,
        // model), while code 5 calls onResult(5, message) and drops the payload.
        String result = RegisterErrorMessages.getErrorMessage(context, responseCode);
        if (responseCode == 0) {
            notifySuccess(type, object, result);
        } else {
            reportResult(responseCode, result);
        }
    }

    /**
     * object is null for the requests whose replies carry no data, so a listener must check type
     * before casting it.
     */
    public final void notifySuccess(int type, Object object, String data){
        if (listener != null) {
            listener.onData(data, type, object);
        }
    }

    /**
     * Shared gate for all Observable-based calls. When offline it shows a toast and calls
     * onNetworkError without subscribing, so no onNext or onError follows for that call.
     */
    public final void request(Context context, Observable observable, Observer observer){
        if (!NetworkUtils.isNetworkConnected(context)) {
            ToastUtils.show(context, context.getResources().getString(R.string.network_not_turned_on));
            if (listener != null) {
                listener.onNetworkError();
            }
            return;
        }
        NetClient.subscribe(observable, observer);
    }

    /**
     * Sends token and video_id through getSMS and reports under type 0 with no payload, so a
     * success reaches onData with a null object.
     */
    public void addFavorite(Context context, String token, String video_id){
        Observable observable = NetClient.getSecondaryApi().getSMS(token,video_id);
        request(context, observable, new BeanCallback<JXNoDataBean>(){
            @Override
            @SuppressLint("WrongConstant")
            public void onNext(JXNoDataBean appBean) {
                // A null bean counts as code 2, the code reportError also uses, so both arrive at
                // onResult with code 2 and only the message differs.
                int responseCode = appBean != null ? appBean.getCode(): 2;
                handleResult(context, 0, responseCode, null);
            }

            @Override
            public void onError(Throwable exception) {
                reportError(exception.getMessage());
            }
        });
    }

    /**
     * Sends the profile fields through update and delivers the profile model under type 8.
     */
    public void updateProfile(Context context, String nickname, int gender, String signature, int birthday, String token) {
        Observable observable = NetClient.getSecondaryApi().update(nickname,gender,signature,birthday,token);
        request(context, observable, new BeanCallback<JXUpdateProfileBean>(){
            @Override
            @SuppressLint("WrongConstant")
            public void onNext(JXUpdateProfileBean appBean) {
                int responseCode = appBean != null ? appBean.getCode(): 2;
                JXProfileModel object = null;
                if (responseCode == 0) {
                    // getData is reached only when the code is 0, which also guarantees appBean is
                    // non-null, because a null bean yields 2.
                    object = appBean.getData();
                }
                handleResult(
                        context,
                        8,
                        responseCode,
                        object
                );
            }

            @Override
            public void onError(Throwable exception) {
                reportError(exception.getMessage());
            }
        });
    }

    /**
     * uploadAvatar receives base64 before token, the reverse of this method's parameter order;
     * success delivers the avatar model under type 7.
     */
    public void fetchAvatar(Context context, String token, String base64) {
        Observable observable = NetClient.getSecondaryApi().uploadAvatar(base64,token);
        request(context, observable, new BeanCallback<JXAvatarBean>(){
            @Override
            @SuppressLint("WrongConstant")
            public void onNext(JXAvatarBean appBean) {
                int responseCode = appBean != null ? appBean.getCode(): 2;
                JXAvatarModel object = null;
                if (responseCode == 0) {
                    object = appBean.getData();
                }
                handleResult(
                        context,
                        7,
                        responseCode,
                        object
                );
            }

            @Override
            public void onError(Throwable exception) {
                reportError(exception.getMessage());
            }
        });
    }

    /**
     * Verifies token and reports under type 21 with the login model.
     */
    public void loginWithToken(Context context, String token) {
        Observable observable = NetClient.getSecondaryApi().verifyToken(token);
        request(context, observable, new BeanCallback<JXLoginBean>(){
            @Override
            @SuppressLint("WrongConstant")
            public void onNext(JXLoginBean appBean) {
                int responseCode = appBean != null ? appBean.getCode(): 2;
                JXLoginModel object = null;
                if (responseCode == 0) {
                    object = appBean.getData();
                }
                // The token that was sent is written onto the returned model, so the listener gets
                // it with the login data; on failure object stays null and nothing is written.
                if(object!=null){
                    object.token = token;
                }
                handleResult(
                        context,
                        21,
                        responseCode,
                        object
                );
            }

            @Override
            public void onError(Throwable exception) {
                reportError(exception.getMessage());
            }
        });
    }

    /**
     * activation, feedback and text go to commentVideo; the result is reported under type 14 with
     * no payload.
     */
    public void submitFeedback(Context context, String activation, int feedback, String text) {
        Observable observable = NetClient.getSecondaryApi().commentVideo(activation,feedback,text);
        request(context, observable, new BeanCallback<JXNoDataBean>(){
            @Override
            @SuppressLint("WrongConstant")
            public void onNext(JXNoDataBean appBean) {
                int responseCode = appBean != null ? appBean.getCode(): 2;
                handleResult(
                        context,
                        14,
                        responseCode,
                        null
                );
            }

            @Override
            public void onError(Throwable exception) {
                reportError(exception.getMessage());
            }
        });
    }

    /**
     * token and videoId go to deleteComment; the result is reported under type 15 with no payload.
     */
    public void removeFavorite(Context context, String token, int videoId){
        Observable observable = NetClient.getSecondaryApi().deleteComment(token, videoId);
        request(context, observable, new BeanCallback<JXNoDataBean>(){
            @Override
            @SuppressLint("WrongConstant")
            public void onNext(JXNoDataBean appBean) {
                int responseCode = appBean != null ? appBean.getCode(): 2;
                handleResult(
                        context,
                        15,
                        responseCode, null);
            }

            @Override
            public void onError(Throwable exception) {
                reportError(exception.getMessage());
            }
        });
    }

    /**
     * Needs no token; success delivers the comment model for videoId under type 16.
     */
    public void getComments(Context context, int videoId){
        Observable observable = NetClient.getSecondaryApi().getComment(videoId);
        request(context, observable, new BeanCallback<JXCommentBean>(){
            @Override
            @SuppressLint("WrongConstant")
            public void onNext(JXCommentBean appBean) {
                int responseCode = appBean != null?appBean.getCode(): 2;
                JXCommentModel object = null;
                if(responseCode ==0){
                    object = appBean.getData();
                }
                handleResult(
                        context,
                        16,
                        responseCode,
                        object);
            }

            @Override
            public void onError(Throwable exception) {
                reportError(exception.getMessage());
            }
        });
    }

    /**
     * pageNo and pageSize are forwarded unchecked; the modules model comes back under type 19.
     */
    public void getVideoModules(Context context, int pageNo, int pageSize){
        Observable observable = NetClient.getSecondaryApi().loadModuleList(pageNo,pageSize);
        request(context, observable, new BeanCallback<JXModulesBean>(){
            @Override
            @SuppressLint("WrongConstant")
            public void onNext(JXModulesBean appBean) {
                int responseCode = appBean != null?appBean.getCode(): 2;
                JXVideoModulesModel object = null;
                if(responseCode ==0){
                    object = appBean.getData();
                }
                handleResult(
                        context,
                        19,
                        responseCode,
                        object);
            }

            @Override
            public void onError(Throwable exception) {
                reportError(exception.getMessage());
            }
        });
    }

    /**
     * Fetches details for video_id without a token; success delivers the video info model under
     * type 17.
     */
    public void getVideoInfo(Context context,int video_id){
        Observable observable = NetClient.getSecondaryApi().videoInformation(video_id);
        request(context, observable, new BeanCallback<JXVideoInfoBean>(){
            @Override
            @SuppressLint("WrongConstant")
            public void onNext(JXVideoInfoBean appBean) {
                int responseCode = appBean != null?appBean.getCode(): 2;
                JXVideoInfoModel object = null;
                if(responseCode ==0){
                    object = appBean.getData();
                }
                handleResult(
                        context,
                        17,
                        responseCode,
                        object);
            }

            @Override
            public void onError(Throwable exception) {
                reportError(exception.getMessage());
            }
        });
    }

    /**
     * token and video_id go to videoLike; the result is reported under type 13 with no payload.
     */
    public void rateVideo(Context context, String token, int video_id) {
        Observable observable = NetClient.getSecondaryApi().videoLike(token,video_id);
        request(context, observable, new BeanCallback<JXNoDataBean>(){
            @Override
            @SuppressLint("WrongConstant")
            public void onNext(JXNoDataBean appBean) {
                int responseCode = appBean != null ? appBean.getCode(): 2;
                handleResult(
                        context,
                        13,
                        responseCode,
                        null
                );
            }

            @Override
            public void onError(Throwable exception) {
                reportError(exception.getMessage());
            }
        });
    }


    /**
     * token and video_id go to videoShare; the result is reported under type 18 with no payload.
     */
    public void reportVideo(Context context, String token, int video_id) {
        Observable observable = NetClient.getSecondaryApi().videoShare(token,video_id);
        request(context, observable, new BeanCallback<JXNoDataBean>(){
            @Override
            @SuppressLint("WrongConstant")
            public void onNext(JXNoDataBean appBean) {
                int responseCode = appBean != null ? appBean.getCode(): 2;
                handleResult(
                        context,
                        18,
                        responseCode,
                        null
                );
            }

            @Override
            public void onError(Throwable exception) {
                reportError(exception.getMessage());
            }
        });
    }

    /**
     * Bypasses request and repeats its connectivity check inline, but only shows the toast, so
     * onNetworkError is not called when offline. The reply arrives through a Retrofit Callback,
     * not a BeanCallback.
     */
    public void uploadVideo(Context context, String filePath, String cover, String title, String token) {
        if (!NetworkUtils.isNetworkConnected(context)) {
            ToastUtils.show(context,
                    context.getResources().getString(R.string.network_not_turned_on));
            return;
        }
        Logger.info(TAG, "上传开始！");
        // Any exception while preparing or enqueuing, such as no file at filePath, falls to the
        // catch below and is only printed, and the listener gets no callback.
        try {
            File videoFile = new File(filePath);

            // Opens the file once so that an unreadable file fails here.
            FileInputStream fis = new FileInputStream(videoFile);
            // The request body streams the file from disk instead of holding it in memory.
            fis.close();

            // cover, title and token travel as plain form fields, so cover is sent as a string
            // value, not as a file.
            MultipartBody.Part coverBody = MultipartBody.Part.createFormData("cover", cover);
            MultipartBody.Part titleBody = MultipartBody.Part.createFormData("title", title);
            MultipartBody.Part tokenBody = MultipartBody.Part.createFormData("token", token);

            RequestBody requestFile = RequestBody.create(MediaType.parse("video/*"), videoFile);
            MultipartBody.Part filePart = MultipartBody.Part.createFormData("video", videoFile.getName(), requestFile);

            NetClient.getSecondaryApi().uploadVideo(filePart, coverBody,
                    titleBody,
                    tokenBody).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response.isSuccessful()) {
                        Logger.info(getTag(), "上传成功");
                        // 上传成功
                    } else {
                        Logger.info(getTag(), "上传失败");
                        // 上传失败
                    }
                    // A 2xx body carries the server's code, as in the other requests. A non-2xx
                    // status or a body that cannot be read maps to 2.
                    JXNoDataBean appBean = null;
                    try {
                        // body().string() consumes the body, so it can be read once. A null body,
                        // unreadable bytes or JSON that fails to parse throws inside the try,
                        // leaving appBean null.
                        if (response.isSuccessful()) appBean = new Gson().fromJson(response.body().string(), JXNoDataBean.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    int responseCode = appBean != null ? appBean.getCode(): 2;
                    // Type 20 with no payload, both for a parsed server code and for the fallback
                    // 2.
                    handleResult(
                            context,
                            20,
                            responseCode, null);
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Logger.info(getTag(), "网络请求失败");
                    // 网络请求失败
                    reportError(t.getMessage());
                }
            });

        }catch (Exception e) {
            // 异常处理
            e.printStackTrace();
        }
    }

    /**
     * Replaces any earlier listener; passing null silences all later results, including those of
     * requests already in flight.
     */
    public void setListener(ResultCallback listener) {
        this.listener = listener;
    }

    /**
     * Takes only a context; success delivers the upgrade model under type 28.
     */
    public void checkAppUpgrade(Context context){
        Observable observable = NetClient.getSecondaryApi().getAppUpgradeIntent();
        request(context, observable, new BeanCallback<JXAppUpgradeBean>(){
            @Override
            @SuppressLint("WrongConstant")
            public void onNext(JXAppUpgradeBean appBean) {
                int responseCode = appBean != null ? appBean.getCode(): 2;
                JXAppUpgradesModel object = null;
                if (responseCode == 0) {
                    object = appBean.getData();
                }
                handleResult(
                        context,
                        28,
                        responseCode,
                        object);
            }

            @Override
            public void onError(Throwable exception) {
                reportError(exception.getMessage());
            }
        });
    }



    /**
     * token, id and content go to deleteAccount in parameter order; the result is reported under
     * type 11 with no payload.
     */
    public void updateComment(Context context,String token,String id, String content){
        Observable observable = NetClient.getSecondaryApi().deleteAccount(token,id,content);
        request(context, observable, new BeanCallback<JXNoDataBean>(){
            @Override
            @SuppressLint("WrongConstant")
            public void onNext(JXNoDataBean appBean) {
                int responseCode = appBean != null ? appBean.getCode(): 2;
                handleResult(
                        context,
                        11,
                        responseCode,
                        null
                );
            }

            @Override
            public void onError(Throwable exception) {
                reportError(exception.getMessage());
            }
        });
    }

    /**
     * Sends both passwords through deleteEmailAccount with no token; the result is reported under
     * type 12 with no payload.
     */
    public void changePassword(Context context,String old_password,String new_password){
        Observable observable = NetClient.getSecondaryApi().deleteEmailAccount(old_password,new_password);
        request(context, observable, new BeanCallback<JXNoDataBean>(){
            @Override
            @SuppressLint("WrongConstant")
            public void onNext(JXNoDataBean appBean) {
                int responseCode = appBean != null ? appBean.getCode(): 2;
                handleResult(
                        context,
                        12,
                        responseCode,
                        null
                );
            }

            @Override
            public void onError(Throwable exception) {
                reportError(exception.getMessage());
            }
        });

    }

    /**
     * account and password go to sendLogoutSMS; type 10 carries no payload, so a successful
     * sign-up returns no login data here.
     */
    public void signUp(Context context, String account, String password){
        Observable observable = NetClient.getSecondaryApi().sendLogoutSMS(account,password);
        request(context, observable, new BeanCallback<JXNoDataBean>(){
            @Override
            @SuppressLint("WrongConstant")
            public void onNext(JXNoDataBean appBean) {
                int responseCode = appBean != null ? appBean.getCode(): 2;
                handleResult(
                        context,
                        10,
                        responseCode,
                        null
                );
            }

            @Override
            public void onError(Throwable exception) {
                reportError(exception.getMessage());
            }
        });

    }

    /**
     * Four values go to modifyPassword in parameter order; the result is reported under type 6
     * with no payload.
     */
    public void addComment(Context context, String token, String video_id, String content, String target){
        Observable observable = NetClient.getSecondaryApi().modifyPassword(token,video_id,content,target);
        request(context, observable, new BeanCallback<JXNoDataBean>(){
            @Override
            @SuppressLint("WrongConstant")
            public void onNext(JXNoDataBean appBean) {
                int responseCode = appBean != null ? appBean.getCode(): 2;
                handleResult(
                        context,
                        6,
                        responseCode,
                        null
                );
            }

            @Override
            public void onError(Throwable exception) {
                reportError(exception.getMessage());
            }
        });
    }

    /**
     * token and password go to emailVerifyLogin; the result is reported under type 5 with no
     * payload.
     */
    public void resetPassword(Context context, String token, String password){
        Observable observable = NetClient.getSecondaryApi().emailVerifyLogin(token,password);
        request(context, observable, new BeanCallback<JXNoDataBean>(){
            @Override
            @SuppressLint("WrongConstant")
            public void onNext(JXNoDataBean appBean) {
                int responseCode = appBean != null ? appBean.getCode(): 2;
                handleResult(
                        context,
                        5,
                        responseCode,
                        null
                );
            }

            @Override
            public void onError(Throwable exception) {
                reportError(exception.getMessage());
            }
        });
    }

    /**
     * account, phone and code go to login; success delivers the login model under type 2 without
     * attaching a token, unlike loginWithToken.
     */
    public void loginWithPhone(Context context, String account, String phone, String code){
        Observable observable = NetClient.getSecondaryApi().login(account,phone,code);
        request(context, observable, new BeanCallback<JXLoginBean>(){
            @Override
            @SuppressLint("WrongConstant")
            public void onNext(JXLoginBean appBean) {
                int responseCode = appBean != null ? appBean.getCode(): 2;
                JXLoginModel object = null;
                if (responseCode == 0) {
                    object = appBean.getData();
                }
                handleResult(
                        context,
                        2,
                        responseCode,
                        object
                );
            }

            @Override
            public void onError(Throwable exception) {
                reportError(exception.getMessage());
            }
        });
    }

    /**
     * email, code and password go to authenticationLogin; success delivers the login model under
     * type 4.
     */
    public void loginWithEmail(Context context, String email, String code, String password){
        Observable observable = NetClient.getSecondaryApi().authenticationLogin(email,code,password);
        request(context, observable, new BeanCallback<JXLoginBean>(){
            @Override
            @SuppressLint("WrongConstant")
            public void onNext(JXLoginBean appBean) {
                int responseCode = appBean != null ? appBean.getCode(): 2;
                JXLoginModel object = null;
                if (responseCode == 0) {
                    object = appBean.getData();
                }
                handleResult(
                        context,
                        4,
                        responseCode,
                        object
                );
            }

            @Override
            public void onError(Throwable exception) {
                reportError(exception.getMessage());
            }
        });
    }

    /**
     * token and email go to verificationCodeLogin; the result is reported under type 3 with no
     * payload.
     */
    public void bindEmail(Context context, String token, String email){
        Observable observable = NetClient.getSecondaryApi().verificationCodeLogin(token,email);
        request(context, observable, new BeanCallback<JXNoDataBean>(){
            @Override
            @SuppressLint("WrongConstant")
            public void onNext(JXNoDataBean appBean) {
                int responseCode = appBean != null ? appBean.getCode(): 2;
                handleResult(
                        context,
                        3,
                        responseCode,
                        null
                );
            }

            @Override
            public void onError(Throwable exception) {
                reportError(exception.getMessage());
            }
        });
    }

    /**
     * Reports under type 9 with no payload; no local state is cleared here, so callers handle that
     * on success.
     */
    public void logout(Context context, String token){
        Observable observable = NetClient.getSecondaryApi().logout(token);
        request(context, observable, new BeanCallback<JXNoDataBean>(){
            @Override
            @SuppressLint("WrongConstant")
            public void onNext(JXNoDataBean appBean) {
                int responseCode = appBean != null ? appBean.getCode(): 2;
                handleResult(
                        context,
                        9,
                        responseCode,
                        null
                );
            }

            @Override
            public void onError(Throwable exception) {
                reportError(exception.getMessage());
            }
        });
    }

    /**
     * token, base64 and extra go to changePassword under type 27; unlike fetchAvatar, no avatar
     * model comes back.
     */
    public void changeAvatar(Context context, String token, String base64, String extra){
        Observable observable = NetClient.getSecondaryApi().changePassword(token,base64,extra);
        request(context, observable, new BeanCallback<JXNoDataBean>(){
            @Override
            @SuppressLint("WrongConstant")
            public void onNext(JXNoDataBean appBean) {
                int responseCode = appBean != null ? appBean.getCode(): 2;
                handleResult(
                        context,
                        27,
                        responseCode,
                        null
                );
            }

            @Override
            public void onError(Throwable exception) {
                reportError(exception.getMessage());
            }
        });
    }



    /**
     * Shares emailPasswordLogin with loginByAccount. Only the type differs, 26 here and 25 there,
     * so the listener can tell the two flows apart.
     */
    public void loginWithSession(Context context,String session, String extra){
        Observable observable = NetClient.getSecondaryApi().emailPasswordLogin(session,extra);
        request(context, observable, new BeanCallback<JXLoginBean>(){
            @Override
            @SuppressLint("WrongConstant")
            public void onNext(JXLoginBean appBean) {
                int responseCode = appBean != null ? appBean.getCode(): 2;
                JXLoginModel object = null;
                if (responseCode == 0) {
                    object = appBean.getData();
                }
                handleResult(
                        context,
                        26,
                        responseCode,
                        object
                );
            }

            @Override
            public void onError(Throwable exception) {
                reportError(exception.getMessage());
            }
        });
    }

    /**
     * Passes a fixed 1 as the last argument; success delivers the login model under type 24.
     */
    public void quickLogin(Context context,String token,String loginToken, String extra){
        Observable observable = NetClient.getSecondaryApi().emailVerificationCodeLogin(token,loginToken,extra,1);
        request(context, observable, new BeanCallback<JXLoginBean>(){
            @Override
            @SuppressLint("WrongConstant")
            public void onNext(JXLoginBean appBean) {
                int responseCode = appBean != null ? appBean.getCode(): 2;
                JXLoginModel object = null;
                if (responseCode == 0) {
                    object = appBean.getData();
                }
                handleResult(
                        context,
                        24,
                        responseCode,
                        object
                );
            }

            @Override
            public void onError(Throwable exception) {
                reportError(exception.getMessage());
            }
        });
    }

    /**
     * token, comment_id and action go to sendEmail; the result is reported under type 23 with no
     * payload.
     */
    public void rateComment(Context context, String token, int comment_id, int action){
        Observable observable = NetClient.getSecondaryApi().sendEmail(token,comment_id,action);
        request(context, observable, new BeanCallback<JXNoDataBean>(){
            @Override
            @SuppressLint("WrongConstant")
            public void onNext(JXNoDataBean appBean) {
                int responseCode = appBean != null ? appBean.getCode(): 2;
                handleResult(
                        context,
                        23,
                        responseCode,
                        null
                );
            }

            @Override
            public void onError(Throwable exception) {
                reportError(exception.getMessage());
            }
        });
    }

    /**
     * Also passes a fixed 1 as the last argument; success delivers the login model under type 1.
     */
    public void loginWithOpenId(Context context,String openid,String nickname, String avatar, String extra){
        Observable observable = NetClient.getSecondaryApi().verifyCodeLogin(openid,nickname,avatar,extra,1);
        request(context, observable, new BeanCallback<JXLoginBean>(){
            @Override
            @SuppressLint("WrongConstant")
            public void onNext(JXLoginBean appBean) {
                int responseCode = appBean != null ? appBean.getCode(): 2;
                JXLoginModel object = null;
                if (responseCode == 0) {
                    object = appBean.getData();
                }
                handleResult(
                        context,
                        1,
                        responseCode,
                        object
                );
            }

            @Override
            public void onError(Throwable exception) {
                reportError(exception.getMessage());
            }
        });
    }

    /**
     * Same endpoint as loginWithSession, reported under type 25 with the login model.
     */
    public void loginByAccount(Context context, String account, String password){
        Observable observable = NetClient.getSecondaryApi().emailPasswordLogin(account,password);
        request(context, observable, new BeanCallback<JXLoginBean>(){
            @Override
            @SuppressLint("WrongConstant")
            public void onNext(JXLoginBean appBean) {
                int responseCode = appBean != null ? appBean.getCode(): 2;
                JXLoginModel object = null;
                if (responseCode == 0) {
                    object = appBean.getData();
                }
                handleResult(
                        context,
                        25,
                        responseCode,
                        object
                );
            }

            @Override
            public void onError(Throwable exception) {
                reportError(exception.getMessage());
            }
        });
    }

    /**
     * category_id is forwarded unchecked; success delivers the specifications model under type 22.
     */
    public void getSpecifications(Context context, int category_id) {
        Observable observable = NetClient.getSecondaryApi().specification(category_id);
        request(context, observable, new BeanCallback<JXSpecificationsBean>(){
            @Override
            @SuppressLint("WrongConstant")
            public void onNext(JXSpecificationsBean appBean) {
                int responseCode = appBean != null ? appBean.getCode(): 2;
                JXSpecificationsModel object = null;
                if (responseCode == 0) {
                    object = appBean.getData();
                }
                handleResult(
                        context,
                        22,
                        responseCode,
                        object
                );
            }

            @Override
            public void onError(Throwable exception) {
                reportError(exception.getMessage());
            }
        });
    }

}
