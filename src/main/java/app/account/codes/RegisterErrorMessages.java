/*
 * Holds the integer error codes for registration and login and maps them to localized messages. It
 * also declares two more constant sets, a status flag and a string kind. Each set has a
 * source-retained annotation, so lint checks that callers pass only listed values; nothing is
 * enforced at runtime.
 */
package app.account.codes;

import android.content.Context;

import androidx.annotation.IntDef;
import androidx.annotation.StringDef;

import com.aochuan.dratanix.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class RegisterErrorMessages {

    public static final int NONE = 0;

    /*手机号已注册*/
    public static final int PHONE_REGISTERED = 1;

    /*网络异常, 状态码"2"。*/
    public static final int NETWORK_ABNORMAL = 2;

    /*状态码"3"*/
    public static final int CODE_THREE = 3;

    /*获取验证码过于频繁*/
    public static final int FREQUENT_CODES = 4;


    /*手机号未注册*/
    public static final int PHONE_NOT_REGISTERED = 5;

    /*账号或密码输入有误*/
    public static final int WRONG_CREDENTIALS = 6;

    /*验证码错误*/
    public static final int WRONG_VERIFICATION_CODE = 7;

    /*头像信息不合法*/
    public static final int INVALID_AVATAR = 8;

    /*邮箱已注册*/
    public static final int EMAIL_REGISTERED = 9;

    /*邮箱未注册*/
    public static final int EMAIL_NOT_REGISTERED = 10;

    /**
     * A value outside this list still compiles, but lint flags it at parameters carrying this
     * annotation.
     */
    @IntDef({NONE, PHONE_REGISTERED, NETWORK_ABNORMAL, CODE_THREE, FREQUENT_CODES, PHONE_NOT_REGISTERED, WRONG_CREDENTIALS,
            WRONG_VERIFICATION_CODE, INVALID_AVATAR, EMAIL_REGISTERED, EMAIL_NOT_REGISTERED})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ErrorCodeDef {

    }

    public static String getErrorMessage(Context context, @RegisterErrorMessages.ErrorCodeDef int errorCode) {
        // Starts empty, so NONE, CODE_THREE and any unlisted code return an empty string rather
        // than null; a caller can test isEmpty to decide whether to show anything.
        String message = "";
        // Each case resolves its resource through the given Context at call time, so the text
        // follows the current locale.
        switch (errorCode) {
            case PHONE_REGISTERED: {
                message = context.getString(R.string.phone_had_register);
                break;
            }

            case NETWORK_ABNORMAL: {
                message = context.getString(R.string.query_network_abnormal);
                break;
            }

            case FREQUENT_CODES: {
                message = context.getString(R.string.get_verification_codes_frequently);
                break;
            }

            case PHONE_NOT_REGISTERED: {
                message = context.getString(R.string.this_mobile_is_not_registered);
                break;
            }

            case WRONG_CREDENTIALS: {
                message = context.getString(R.string.incorrect_username_or_password);
                break;
            }

            case WRONG_VERIFICATION_CODE: {
                message = context.getString(R.string.verification_code_error);
                break;
            }

            case INVALID_AVATAR: {
                message = context.getString(R.string.invalid_avatar);
                break;
            }

            case EMAIL_REGISTERED: {
                message = context.getString(R.string.email_had_register);
                break;
            }

            case EMAIL_NOT_REGISTERED: {
                message = context.getString(R.string.email_no_register);
                break;
            }
        }


        return message;
    }

    /**
     * STATUS_OK has the value 0, the same as NONE. The two sets are told apart only by their
     * annotations, not by distinct numbers.
     */
    public static final int STATUS_OK = 0;

    public static final int STATUS_FAILED = 1;

    @IntDef({STATUS_OK, STATUS_FAILED})
    @Retention(RetentionPolicy.SOURCE)
    public @interface StatusDef {

    }

    /**
     * The kinds are strings holding digits, so they compare with equals rather than ==, and
     * StringDef checks them instead of IntDef.
     */
    public static final String KIND_FIRST = "0";

    public static final String KIND_SECOND = "1";

    public static final String KIND_THIRD = "2";

    /**
     * The allowed-value list is read by lint only. Any other string passes unchecked at runtime.
     */
    @StringDef(value = {KIND_FIRST, KIND_SECOND, KIND_THIRD})
    @Retention(RetentionPolicy.SOURCE)
    public @interface TypeDef {

    }


}
