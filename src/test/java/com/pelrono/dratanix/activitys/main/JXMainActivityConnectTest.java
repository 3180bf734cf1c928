/*
 * Runs a first connect with no device type forced. MainFixture.setUp, PhoneStandIn, a cleared
 * BleManager and a stored agreement flag let the launcher reach the main screen. The camera button
 * there asks for permissions through grantAll and starts the search. The advertising gimbal is
 * offered in pairingDialog, paired and connected, and the camera screen is built from the intent
 * the main screen starts. grantAll keeps idling the main looper until neither the permission
 * explanation dialog nor an ungranted system request is left.
 */
package com.pelrono.dratanix.activitys.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.activitys.cameraPage.camera.CameraActivity;
import com.pelrono.dratanix.activitys.cameraPage.camera.CameraFixture;
import com.pelrono.dratanix.components.other.JXShowElectricityView;
import com.pelrono.dratanix.managers.blueTooth.model.JXDeviceModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import app.ble.BleManager;
import bluetooth.dialog.BlueConnectDialog;
import permission.PermissionManager;
import standin.GimbalStandIn;
import standin.PhoneStandIn;

/**
 * Connecting a gimbal from the start, for the default device type: the launcher routes to the main screen; the
 * camera button asks for the permissions and starts the search; the gimbal found is offered,
 * paired and connected; the camera screen opens, reads its version and shows its battery; a lost
 * link is shown there.
 */
@RunWith(RobolectricTestRunner.class)
public class JXMainActivityConnectTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        MainFixture.restore();
    }

    @Test
    public void theLauncherHomeFindsPairsAndConnectsAGimbalThenTheCameraShowsIt() throws Exception {
        MainFixture.setUp();
        PhoneStandIn.install();
        BleManager.instance = null;
        // Stores the terms as already accepted.
        app.getSharedPreferences("is_first_agree_data", Context.MODE_PRIVATE).edit().putBoolean("isFirstAgree", true).commit();
        GimbalStandIn gimbal = GimbalStandIn.install("SMART_X2", 1);
        JXMainActivity main = CameraFixture.mainFromLauncher().get();

        // imageViews index 2 is the camera button. Its tap asks for permissions and starts the
        // search.
        main.imageViews.get(2).performClick();
        grantAll(main);
        gimbal.advertise();
        MainFixture.waitFor(() -> main.pairingDialog != null && main.pairingDialog.isShowing());
        BlueConnectDialog offer = main.pairingDialog;
        // The offer shows the model name and, on a second line, the gimbal's address.
        assertEquals("SMART X2\nC0:11", offer.deviceInfoView.getText().toString());
        // Drains earlier starts, so nextScreen below finds the camera screen that the connection
        // opens.
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        offer.connectView.performClick();
        gimbal.acceptPairing();
        MainFixture.waitFor(() -> BleManager.getInstance().findConnectedModel() != null);
        Intent next = MainFixture.nextScreen(main, CameraActivity.class);

        // Built from the intent rather than taken from the queue, so the intent's extras reach the
        // camera.
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, next).setup().get();
        grantAll(camera);
        JXDeviceModel model = BleManager.getInstance().findConnectedModel();
        JXShowElectricityView battery = camera.previewComponent.getElectricityView();
        // Waits for both the connection listener and the full-battery icon. The icon is compared
        // by its source resource.
        MainFixture.waitFor(() -> model.connectionListener != null && battery.equipmentIcon.getDrawable() != null
                && shadowOf(battery.equipmentIcon.getDrawable()).getCreatedFromResId() == R.drawable.jx_showelectricityview_equipment_4);
        // The version code the camera read matches the gimbal's own.
        assertEquals(gimbal.version, model.connectionListener.versionCode);

        gimbal.dropConnection();
        // Idling lets the disconnect reach the screen before the toast and icon are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(camera.getString(R.string.ble_disconnected), ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        assertEquals(View.GONE, battery.equipmentIcon.getVisibility());
    }

    /** Accepts the app's permission explanation and grants each system request it makes. */
    private void grantAll(Activity screen) {
        PermissionManager permissions = PermissionManager.getInstance();
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
            // The explanation dialog comes first. While it is showing, its positive button is
            // pressed and the loop idles again, which may lead to a system request.
            if (permissions.groupDialog != null) {
                permissions.groupDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            } else if (request != null && app.checkSelfPermission(request.requestedPermissions[0]) != 0) {
                shadowOf(app).grantPermissions(request.requestedPermissions);
                // The result array is zero-filled, which means PERMISSION_GRANTED for every entry,
                // matching the grant just made.
                screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
            } else {
                return;
            }
        }
    }
}
