/*
 * Reports whether the app runs as an instant app and caches the answer together with the
 * application context it was computed for. The method is static and synchronized, so the cached
 * pair is read and replaced under one lock. On O and later it asks the PackageManager; earlier it
 * probes for a runtime class.
 */
package app.instant;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.os.Build;

import androidx.annotation.Keep;

@Keep
public class InstantAppChecker {
  public static Context appContext;
  @Nullable public static Boolean cachedInstantApp;

  @Keep
  public static synchronized boolean isInstantApp(@NonNull Context whateverContext) {
    Context ac = whateverContext.getApplicationContext();
    // A different application context invalidates the cache and triggers a fresh check.
    if (appContext != null && cachedInstantApp != null && appContext == ac) {
      return cachedInstantApp;
    }

    cachedInstantApp = null;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      cachedInstantApp = ac.getPackageManager().isInstantApp();
    } else {
      try {
        // Before O, look for the instant apps runtime class
        whateverContext.getClassLoader().loadClass("com.google.android.instantapps.supervisor" +
            ".InstantAppsRuntime");
        cachedInstantApp = true;
      } catch (ClassNotFoundException e) {
        cachedInstantApp = false;
      }
    }
    appContext = ac;

    //noinspection ConstantConditions
    return cachedInstantApp;
  }
}
