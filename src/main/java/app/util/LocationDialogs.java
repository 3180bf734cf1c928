/*
 * Shows and dismisses three app-wide AlertDialogs, held in static fields so that any screen can
 * close them: a prompt, a settings dialog and a location-service dialog. It also requests and
 * checks location and Bluetooth permissions, reads the system location mode and opens the location
 * settings screen. Showing the prompt closes the settings dialog, and showing the settings dialog
 * closes the location-service dialog. All three dialogs are non-cancelable, so they close only
 * through their buttons or the dismiss methods.
 */
package app.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.view.View;

import com.aochuan.dratanix.R;

import app.gl.Logger;
import jj.PermissionUtils;

public class LocationDialogs {


    public static final String TAG = "o";

    /**
     * Given as the request code by openLocationSettings, so callers match it in onActivityResult.
     */
    public static final int LOCATION_REQUEST_CODE = 443;
    public static final int LOCATION_SETTINGS_REQUEST_CODE = 446;

    /**
     * Set by the show methods. The dismiss methods leave the references in place; only the
     * location-service dialog's no button clears its field.
     */
    public static AlertDialog locationServiceDialog = null;
    public static AlertDialog settingsDialog = null;

    public static AlertDialog promptDialog = null;

    public interface ConfirmListener {
        void onConfirm();
    }


    /**
     * Closes any earlier prompt first, then shows a dialog whose single button closes it and runs
     * the listener.
     */
    public static void showPrompt(Context context, String title, String msg, final ConfirmListener listener) {

        dismissPrompt();

        promptDialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(context.getResources().getString(R.string.to_set), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        if (listener != null) {
                            listener.onConfirm();
                        }
                    }
                })
                .create();
        promptDialog.
                show();
        dismissSettings();
        // getButton only returns a button after show(), so the text colour has to be set after it.
        promptDialog
                .getButton(AlertDialog.BUTTON_POSITIVE)
                .setTextColor(Color.BLACK);
    }


    /**
     * The context must be an Activity because of the cast. Up to API 28 the request asks for fine
     * and coarse location with code 1. API 29 adds background location, with code 2. API 30 asks
     * for fine and coarse location first and for background location once those are granted, also
     * with code 2. Later
     * versions ask only for Bluetooth scan and connect, also with code 2. A request is made only
     * when at least one of the permissions is missing.
     */
    public static void requestLocationPermissions(Context context) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            Logger.warn(TAG, "系统版本 小于 28");
            String[] permissions = new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
            };
            if (androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED || androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                androidx.core.app.ActivityCompat.requestPermissions((Activity) context, permissions, 1);
            }
        }
        else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
            String[] permissions = new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION,
            };
            // On API 30 only one step is asked at a time. Example: with fine and coarse granted
            // but background denied, only background is requested; with fine missing, only fine
            // and coarse are requested.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.R) {
                boolean foregroundGranted = androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
                permissions = foregroundGranted
                        ? new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}
                        : new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
            }
            // The check covers all three permissions on both API 29 and 30, so no request is made
            // only once background location is also granted.
            if (androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED || androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED || androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                androidx.core.app.ActivityCompat.requestPermissions((Activity) context, permissions, 2);
            }
        }
        else {
            // Above API 30 no location permission is requested here, only the Bluetooth scan and
            // connect permissions.
            String[] permissions = new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,};
            if (androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED || androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                androidx.core.app.ActivityCompat.requestPermissions((Activity) context, permissions, 2);
            }
        }
    }

    /**
     * 是否已经授权定位权限
     */
    public static boolean hasLocationPermission(Context context) {
        // Only fine location is checked; coarse and background are not looked at.
        return PermissionUtils.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Both scan and connect must be granted.
     */
    public static boolean hasBluetoothPermissions(Context context) {
        return PermissionUtils.hasPermission(context, Manifest.permission.BLUETOOTH_SCAN) && PermissionUtils.hasPermission(context, Manifest.permission.BLUETOOTH_CONNECT);
    }

    public static boolean isLocationEnabled(Context context) {
        return checkLocationMode(context);
    }

    /**
     * 是否已启用定位模式
     */
    public static boolean checkLocationMode(Context context) {
        boolean enabled = false;
        try {
            int locationMode = android.provider.Settings.Secure.getInt(context.getContentResolver(), android.provider.Settings.Secure.LOCATION_MODE);
            enabled = locationMode != android.provider.Settings.Secure.LOCATION_MODE_OFF;
        }
        catch (android.provider.Settings.SettingNotFoundException ex) {
            ex.printStackTrace();
        }
        return enabled;
    }


    public static void openLocationSettings(Activity activity) {
        Intent i = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        activity.startActivityForResult(i, LOCATION_SETTINGS_REQUEST_CODE);
    }

    /**
     * Does nothing when no prompt was shown. The field keeps its reference after dismissal.
     */
    public static void dismissPrompt() {
        if (promptDialog != null) {
            promptDialog.dismiss();
        }
    }

    public static void dismissSettings() {
        if (settingsDialog != null) {
            settingsDialog.dismiss();
        }
    }


    public static void dismissLocationService() {
        if (locationServiceDialog != null) {
            locationServiceDialog.dismiss();
        }
    }

    /**
     * Unlike the other show methods, this does not close an earlier location-service dialog first.
     * The yes button runs the listener but this code does not close the dialog itself.
     */
    public static void showLocationServiceDialog(Context context,  ConfirmListener listener) {
        locationServiceDialog = new AlertDialog.Builder(context)
                .setTitle(context.getResources().getString(R.string.message_dlg_title))
                .setMessage(context.getResources().getString(R.string.bluetooth_need_location_service))
                .setCancelable(false)
                .setPositiveButton(context.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onConfirm();
                        }
                    }
                })
                .setNegativeButton(context.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .create();
        locationServiceDialog.show();
        locationServiceDialog
                .getButton(AlertDialog.BUTTON_POSITIVE)
                .setTextColor(Color.RED);
        locationServiceDialog
                .getButton(AlertDialog.BUTTON_NEGATIVE)
                .setTextColor(Color.BLACK);
        // Setting a listener on the button after show() replaces the dialog's own click handling,
        // so the builder's empty no-listener never runs. This handler cancels the dialog and
        // clears the field, so a later dismissLocationService does nothing.
        locationServiceDialog
                .getButton(AlertDialog.BUTTON_NEGATIVE)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //取消按钮
                        if (locationServiceDialog != null) {
                            locationServiceDialog.cancel();
                            locationServiceDialog = null;
                        }
                    }
                });
    }

    /**
     * Mirrors showPrompt but uses the settings field, and closes the location-service dialog after
     * showing.
     */
    public static void showSettingsDialog(Context context, String title, String msg, final ConfirmListener listener) {

        dismissSettings();

        settingsDialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(context.getResources().getString(R.string.to_set), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        if (listener != null) {
                            listener.onConfirm();
                        }
                    }
                })
                .create();
        settingsDialog.
                show();
        dismissLocationService();
        settingsDialog
                .getButton(AlertDialog.BUTTON_POSITIVE)
                .setTextColor(Color.BLACK);
    }
}
