/*
 * Converts a Status into a Firebase exception: when its field a equals 8 it returns
 * FirebaseException, otherwise FirebaseApiNotAvailableException, both built from status.z().
 */
package app.status;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.Status;
import com.google.firebase.FirebaseApiNotAvailableException;
import com.google.firebase.FirebaseException;

import androidx.annotation.Keep;

import api.ApiExceptionMapper;

/** Status 异常转换映射类 */
@Keep
public class StatusExceptionMapper implements ApiExceptionMapper {

    /** 用于转换 Status 异常 */
    @NonNull
    @Override
    public final Exception convert(@NonNull Status status) {
        if (status.a == 8) {
            return new FirebaseException(status.z());
        }
        return new FirebaseApiNotAvailableException(status.z());
    }
}
