package api;

import bv.c_2;
import bv.e_2;
import bv.f_2;
import bv.o_2;

import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;

import qp.z;

/**
 * Every call yields a String-keyed LinkedTreeMap with Object values, so callers read fields by key
 * and cast them themselves. Keys are the literal annotation strings, including capitalised ones
 * such as "Area_code", "System" and "Language".
 */
public interface AccountApi {
        @e_2
        @o_2("send_verification_code")
        z<LinkedTreeMap<String, Object>> sendVerificationCode(@c_2("phone_number") String phoneNumber,@c_2("Area_code") String area_code);
        @e_2
        @o_2("modify_password")
        z<LinkedTreeMap<String, Object>> modifyPassword(@c_2("phone_number") String phoneNumber, @c_2("verification_code") String verificationCode, @c_2("new_password") String newPassword,@c_2("Area_code") String area_code);
        @e_2
        @o_2("verify_code")
        z<LinkedTreeMap<String, Object>> verifyCode(@c_2("phone_number") String phoneNumber, @c_2("verification_code") String verificationCode,@c_2("password") String password,  @c_2("Area_code") String area_code,  @c_2("System") int System );
        @e_2
        @o_2("login")
        z<LinkedTreeMap<String, Object>> login(@c_2("username") String username, @c_2("password") String password, @c_2("Area_code") String areacaode);
        /**
         * This is the only method without e_2 and with f_2 instead of o_2. It takes no arguments.
         */
        @f_2("app_version")
        z<LinkedTreeMap<String, Object>> getAppVersion();
        @e_2
        @o_2("update_profile")
        z<LinkedTreeMap<String, Object>> updateProfile(@c_2("nickname") String nickname, @c_2("age")int age,@c_2("token")String Token,  @c_2("gender")int gender, @c_2("signature")String signature, @c_2("iso_code") String iso_code, @c_2("product_list[]") ArrayList<Integer> product_list);
        @e_2
        @o_2("upload_avatar")
        z<LinkedTreeMap<String, Object>> uploadAvatar(@c_2("token") String token, @c_2("avatar") String avatar);

        @e_2
        @o_2("email_verification_code")
        z<LinkedTreeMap<String, Object>> sendEmailVerificationCode(@c_2("email") String email, @c_2("code") String code, @c_2("password") String password, @c_2("System") int System);

        @e_2
        @o_2("delete_account")
        z<LinkedTreeMap<String, Object>> deleteAccount(@c_2("phone_number") String phoneNumber, @c_2("verification_code") String verificationCode,@c_2("Area_code") String Area_code);
        @e_2
        @o_2("delete_email_account")
        z<LinkedTreeMap<String, Object>> deleteEmailAccount(@c_2("email") String email, @c_2("verification_code")String code);
        @e_2
        @o_2("verify_token")
        z<LinkedTreeMap<String, Object>> verifyToken(@c_2("token") String token);

        @e_2
        @o_2("logout")
        z<LinkedTreeMap<String, Object>> logout(@c_2("token") String token);

        @e_2
        @o_2("send_sms")
        z<LinkedTreeMap<String, Object>> sendSms(@c_2("phone_number") String phoneNumber,@c_2("Area_code") String Area_code);


        /**
         * The int passed here is sent under the "Language" key, even though the parameter is named
         * type.
         */
        @e_2
        @o_2("specification")
        z<LinkedTreeMap<String, Object>> getSpecification(@c_2("Language")int type);

        @e_2
        @o_2("video")
        z<LinkedTreeMap<String, Object>> getVideoPage(@c_2("Language")int type, @c_2("page_number")int page_number);

        /**
         * sendEmailCode and sendEmailNotice use the same path and the same three keys. They differ
         * only in their Java names.
         */
        @e_2
        @o_2("sendemail")
        z<LinkedTreeMap<String, Object>> sendEmailCode(@c_2("email")String email, @c_2("types")int types,@c_2("Language")int Language);

        @e_2
        @o_2("Email_change_Password")
        z<LinkedTreeMap<String, Object>> changeEmailPassword(@c_2("email") String email, @c_2("code") String areacaode, @c_2("password") String password);

        @e_2
        @o_2("Email_password_login")
        z<LinkedTreeMap<String, Object>> loginWithEmail(@c_2("email") String email, @c_2("password") String password);

        @e_2
        @o_2("sendemail")
        z<LinkedTreeMap<String, Object>> sendEmailNotice(@c_2("email")String email, @c_2("types")int types,@c_2("Language")int Language);

        @e_2
        @o_2("send_logout_sms")
        z<LinkedTreeMap<String, Object>> sendLogoutSms(@c_2("phone_number") String phoneNumber, @c_2("Area_code") String areaCode);

}
