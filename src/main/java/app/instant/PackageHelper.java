/*
 * Wraps the PackageManager and AppOpsManager of one Context to answer permission, package-info,
 * label and icon queries. Lookups by package name throw NameNotFoundException for unknown packages
 * rather than returning null. isCallerInstantApp defers to InstantAppChecker when the binder
 * caller is this process and otherwise asks the PackageManager by the caller's uid.
 */
package app.instant;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Binder;

import core.ValuePair;

import androidx.annotation.NonNull;

import com.google.errorprone.annotations.ResultIgnorabilityUnspecified;

import platform.VersionUtils;

import androidx.annotation.Keep;

@Keep
public class PackageHelper {
  @NonNull
  public final Context context;

  public PackageHelper(@NonNull Context context) {
    this.context = context;
  }

  @Keep
  public int checkCallingPermission(@NonNull String permItem) {
    // Grants when either the IPC caller or this process itself holds the permission.
    return context.checkCallingOrSelfPermission(permItem);
  }

  @ResultIgnorabilityUnspecified
  @Keep
  public int checkPackagePermission(@NonNull String permItem, @NonNull String pkgName) {
    // Returns PERMISSION_GRANTED or PERMISSION_DENIED for the named package rather than for a
    // caller.
    return context.getPackageManager().checkPermission(permItem, pkgName);
  }

  @ResultIgnorabilityUnspecified
  @NonNull
  @Keep
  public ApplicationInfo getApplicationInfo(@NonNull String packageName, int flag)
    throws PackageManager.NameNotFoundException {
    return context.getPackageManager().getApplicationInfo(packageName, flag);
  }


  @NonNull
  @Keep
  public CharSequence getAppLabel(@NonNull String pkgName) throws PackageManager.NameNotFoundException {
    // Flags 0 are enough because only the label is read.
    android.content.pm.ApplicationInfo appEntry = context.getPackageManager().
      getApplicationInfo(pkgName, 0);
    return context.getPackageManager().getApplicationLabel(appEntry);
  }

  @ResultIgnorabilityUnspecified
  @NonNull
  @Keep
  public ValuePair<CharSequence, Drawable> getAppLabelAndIcon(@NonNull String pkgName)
    throws PackageManager.NameNotFoundException {
    android.content.pm.ApplicationInfo appEntry = context.getPackageManager().
      getApplicationInfo(pkgName, 0);
    CharSequence label = context.getPackageManager().getApplicationLabel(appEntry);
    Drawable icon = context.getPackageManager().getApplicationIcon(appEntry);
    return new ValuePair<>(label, icon);
  }

  @ResultIgnorabilityUnspecified
  @NonNull
  @Keep
  public PackageInfo getPackageInfo(@NonNull String packageName, int flag) throws PackageManager.NameNotFoundException {
    return context.getPackageManager().getPackageInfo(packageName, flag);
  }


  @Keep
  public boolean isCallerInstantApp() {
    // The calling uid equals our own outside an incoming IPC as well, so this branch also covers
    // direct local calls.
    if (Binder.getCallingUid() == android.os.Process.myUid()) {
      return InstantAppChecker.isInstantApp(context);
    }

    // Before O there is no per-package instant-app query, so a foreign caller counts as not
    // instant.
    if (!VersionUtils.isAtLeastO()) {
      return false;
    }

    // An unknown uid gives a null name and therefore false.
    String packName = context.getPackageManager().getNameForUid(Binder.getCallingUid());
    if (packName != null) {
      return context.getPackageManager().isInstantApp(packName);
    }

    return false;
  }

  @TargetApi(19)
  public final boolean checkAppOpsPackage(int uid, @NonNull String packName) {
    try {
      AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
      // A missing service surfaces as an uncaught NullPointerException; only the SecurityException
      // thrown when the uid does not own the package turns into false.
      if (appOps == null) {
        throw new NullPointerException("context.getSystemService(Context.APP_OPS_SERVICE) is " +
          "null");
      }
      appOps.checkPackage(uid, packName);
      return true;
    } catch (SecurityException e) {
      return false;
    }
  }
}
