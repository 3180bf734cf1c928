/*
 * Lazily creates one process-wide PackageHelper, preferring the application context so no activity
 * is held.
 */
package app.instant;

import android.content.Context;

import annotation.Locked;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.annotation.Keep;

@Keep
public class PackageHelperHolder {

  public static final PackageHelperHolder instance = new PackageHelperHolder();
  @Nullable
  public PackageHelper helper = null;

  @NonNull
  @Keep
  public static PackageHelper getInstance(@NonNull Context context) {
    return instance.getHelper(context);
  }

  @Locked
  @NonNull
  public final synchronized PackageHelper getHelper(@NonNull Context context) {
    // Only the first call's context is used; later calls ignore their argument.
    if (helper == null) {
      Context ctx = context.getApplicationContext() != null ? context.getApplicationContext() :
        context;
      helper = new PackageHelper(ctx);
    }
    return helper;
  }

}
