/*
 * Sets up the camera tests' phone and opens app screens the way the app itself does, keeping track
 * of every screen it opened. installPhone and installCameras reset the app's singletons and grant
 * permissions. startCamera, openCamera and the launcher paths build screens through open, which
 * records them. closeAll, run after a test, tears them down newest first and waits for the camera
 * to let go. The waiting helpers (ready, videoSaved, selectMode, run) let the camera's worker
 * threads and the main looper progress together.
 */
package com.pelrono.dratanix.activitys.cameraPage.camera;

import static org.robolectric.Shadows.shadowOf;

import static testing.Await.waitWithClock;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import app.ble.BleManager;
import app.config4.AppConfigManager;
import app.device.OrientationManager;
import app.dialog.LoadingDialog;
import app.ui.textmenu.MenuItem2;

import com.pelrono.dratanix.activitys.main.JXMainActivity;
import com.pelrono.dratanix.activitys.main.MainFixture;
import com.pelrono.dratanix.activitys.startPage.JXStartPageActivity;
import com.pelrono.dratanix.components.textMenuSliderView.JXTextMenuSliderView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.GimbalStandIn;
import standin.PhoneStandIn;

/**
 * The camera tests' phone (standin.PhoneStandIn, as the start describes it) with the permissions
 * granted and (on demand) a gimbal; and the screen started as the homes start it.
 */
public final class CameraFixture {
    /**
     * The full set a test grants for a working camera screen: camera, audio, Bluetooth scan and
     * connect, fine location and media reads. Tests that need a refusal remove one entry from a
     * copy.
     */
    public static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO};

    /** The screens the fixture opened in the running test (its application: openedIn). */
    private static final List<ActivityController<?>> opened = new ArrayList<>();
    /**
     * Robolectric gives each test a new application, so comparing this field with the current one
     * tells open when a new test has begun.
     */
    private static Application openedIn;

    /** Builds the given screen and brings it up (setup), to be closed by closeAll. */
    private static <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
        if (openedIn != RuntimeEnvironment.getApplication()) {
            // A new test (each has its own application): an earlier test's screens are not its own.
            opened.clear();
            openedIn = RuntimeEnvironment.getApplication();
        }
        // setup takes the screen through create, start, resume and visible before it is recorded.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        return controller;
    }

    /**
     * Closes the screens the fixture opened in this test (to destroyed, newest first) and waits
     * until the camera has let go of its session. Robolectric empties the main looper only as
     * the next test's set-up begins; a frame the app's workers (the trackers) were still handling
     * when this test ended posts its view update (the tracking box) after that, and the update
     * runs in that set-up's first idle, before there is an application. On a screen still showing
     * it requests a layout, whose pass moves the guide's bubble popup anchored there, and the
     * popup reads the display through the application: a NullPointerException in the next test's
     * set-up. A destroyed screen's window is gone, so an update that still arrives lays nothing
     * out; and with the camera closed no further frames come.
     */
    public static void closeAll() {
        // The list is copied and cleared first, so closing starts from an empty record and nothing
        // closed here stays behind for the next test.
        List<ActivityController<?>> screens = new ArrayList<>(opened);
        opened.clear();
        // Walking backwards closes the newest screen first, so the camera screen closes before the
        // screen that launched it.
        for (int i = screens.size() - 1; i >= 0; i--) {
            ActivityController<?> screen = screens.get(i);
            screen.close();
            if (screen.get() instanceof CameraActivity) {
                CameraActivity camera = (CameraActivity) screen.get();
                // Closing returns before the camera has finished. The wait keeps the test from
                // ending while a lens switch or session teardown is still running.
                waitWithClock(() -> !camera.cameraManager.isCameraSwitching()
                        && !camera.cameraManager.getCameraSession().hasSession());
            }
        }
    }

    /** The phone as the start describes it (standin.PhoneStandIn), the app's singletons fresh. */
    public static void installPhone() {
        // Clearing these singletons makes the next getInstance build fresh ones. Otherwise they
        // would keep the previous test's application and Bluetooth state.
        BleManager.instance = null;
        AppConfigManager.instance = null;
        permission.PermissionManager.instance = null;
        OrientationManager.instance = null;
        // The new PermissionManager gets this test's application at once, before any screen asks
        // it for anything.
        permission.PermissionManager.getInstance().setContext(RuntimeEnvironment.getApplication());
        // PhoneStandIn.install runs after the reset, so the new singletons find this phone.
        PhoneStandIn.install();
    }

    /** All permissions granted, the phone with its two cameras. */
    public static void installCameras() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        installPhone();
    }

    /** Starts the camera screen the way the homes do: CameraActivity.launch from the current screen. */
    public static ActivityController<CameraActivity> startCamera() {
        // A plain activity takes the place of the home screen, so CameraActivity.launch is run
        // from a real activity and its intent can be captured.
        Activity home = open(Activity.class, null).get();
        CameraActivity.launch(home);
        Intent intent = shadowOf(home).getNextStartedActivity();
        return open(CameraActivity.class, intent);
    }

    /** The stand-in server, the phone with every permission granted, and the consent given before. */
    public static void prepareLauncher() throws Exception {
        MainFixture.setUp();
        // The launcher checks this consent flag. With it set true the launcher routes straight on
        // after its splash, without the first-run agreement.
        installCameras();
        RuntimeEnvironment.getApplication().getSharedPreferences("is_first_agree_data", Context.MODE_PRIVATE)
                .edit().putBoolean("isFirstAgree", true).commit();
    }

    /** The launcher prepared, then cameraFromLauncher. */
    public static CameraActivity openFromLauncher(GimbalStandIn gimbal) throws Exception {
        prepareLauncher();
        return cameraFromLauncher(gimbal).get();
    }

    /**
     * From the launcher to the main screen, whose camera button connects the given gimbal in its
     * pairing dialog and opens the camera screen, and the system stops the main screen behind it;
     * waits until the camera's session runs.
     */
    public static ActivityController<CameraActivity> cameraFromLauncher(GimbalStandIn gimbal) {
        ActivityController<JXMainActivity> main = mainFromLauncher();
        // The main screen's third image view is the camera button that starts pairing.
        main.get().imageViews.get(2).performClick();
        // The gimbal advertises only after the tap, while the pairing flow is scanning, and the
        // test waits until its dialog shows before connecting.
        gimbal.advertise();
        waitWithClock(() -> main.get().pairingDialog != null && main.get().pairingDialog.isShowing());
        main.get().pairingDialog.connectView.performClick();
        gimbal.acceptPairing();
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes each intent it returns. Intents for other screens are
        // skipped until the camera screen's intent arrives, and the one-slot array carries it out
        // of the lambda.
        waitWithClock(() -> (next[0] = shadowOf(main.get()).getNextStartedActivity()) != null
                && next[0].getComponent().getClassName().equals(CameraActivity.class.getName()));
        ActivityController<CameraActivity> camera = open(CameraActivity.class, next[0]);
        // Pausing and stopping the main screen after the camera opens matches the system putting
        // it in the background.
        main.pause().stop();
        waitWithClock(() -> ready(camera.get()));
        return camera;
    }

    /** From the launcher (consent given) to the main screen it routes to after its splash. */
    public static ActivityController<JXMainActivity> mainFromLauncher() {
        return fromLauncher(JXMainActivity.class);
    }

    /** From the launcher (consent given) to the screen it routes to after its splash, which must be the given one. */
    public static <T extends Activity> ActivityController<T> fromLauncher(Class<T> screen) {
        JXStartPageActivity start = open(JXStartPageActivity.class, null).get();
        // Advancing the looper clock by the splash delay fires the launcher's delayed routing
        // without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(JXStartPageActivity.SPLASH_DELAY_MS));
        return open(screen, MainFixture.nextScreen(start, screen));
    }

    /** Starts the camera screen and waits until its capture session runs. */
    public static CameraActivity openCamera() {
        CameraActivity camera = startCamera().get();
        waitWithClock(() -> ready(camera));
        return camera;
    }

    /** No camera switch under way and the capture session runs. */
    public static boolean ready(CameraActivity camera) {
        // Both parts are needed: a session can report ready for the old lens while a switch is
        // still under way.
        return !camera.cameraManager.isCameraSwitching() && camera.cameraManager.getCameraSession().isSessionReady();
    }

    /** A recording was saved: the loading dialog shown while its file is finished has come and gone. */
    public static boolean videoSaved(CameraActivity camera) {
        Dialog latest = ShadowDialog.getLatestDialog();
        // The loading dialog stays as the latest dialog after it is dismissed. A finished save is
        // shown by that dialog no longer showing while recording has stopped.
        return !camera.cameraManager.getRecordPresenter().isRecording() && latest instanceof LoadingDialog && !latest.isShowing();
    }

    /** Swipes the mode slider under the shutter to the mode's label and taps it. */
    public static void selectMode(CameraActivity camera, int mode) {
        JXTextMenuSliderView slider = camera.previewComponent.getTextMenuSliderView();
        List<MenuItem2> items = slider.adapter.getDataSource();
        int at = 0;
        // A linear search by value. A mode not in the slider runs past the end and fails with an
        // index error.
        while (items.get(at).value != mode) {
            at++;
        }
        int item = at;
        slider.recyclerView.scrollToPosition(item);
        // scrollToPosition only asks for a scroll. The view holder exists only after a later
        // layout pass, so the test waits for it before clicking.
        waitWithClock(() -> slider.recyclerView.findViewHolderForAdapterPosition(item) != null);
        slider.recyclerView.findViewHolderForAdapterPosition(item).itemView.performClick();
        // The tap changes the module on the camera threads. Selection counts as done once the
        // module type matches and the session is ready again.
        waitWithClock(() -> camera.uiDelegate.getCurrentModuleType() == mode && ready(camera));
    }

    /** Connects a gimbal of the A5 5A protocol, as the home screen does before the camera opens. */
    public static GimbalStandIn connectGimbal() {
        // The default model name and category used by connectGimbal.
        return connectGimbal("SMART_S1");
    }

    public static GimbalStandIn connectGimbal(String name) {
        return connectGimbal(name, 2);
    }

    public static GimbalStandIn connectGimbal(String name, int category) {
        GimbalStandIn gimbal = GimbalStandIn.install(name, category);
        BleManager ble = BleManager.getInstance();
        ble.init(RuntimeEnvironment.getApplication());
        ble.startScan();
        gimbal.advertise();
        // Idling delivers the scan results posted to the main looper, so the advertised device is
        // known before connectDevice asks for its address.
        shadowOf(Looper.getMainLooper()).idle();
        ble.connectDevice(GimbalStandIn.ADDRESS);
        // The connection finishes on Bluetooth callbacks, so the test waits until a connected
        // model is found.
        waitWithClock(() -> ble.findConnectedModel() != null);
        return gimbal;
    }

    /** Lets the main looper run the given time while the camera's worker threads run alongside. */
    public static void run(int millis) throws InterruptedException {
        // Each 50 ms step advances the looper clock by 50 ms and then sleeps 25 ms of real time,
        // so worker threads can post work for the next step. For example, run(1000) takes 20
        // steps: one second of looper time and about half a second of real time.
        for (int t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(25);
        }
    }
}
