package com.pelrono.dratanix.activitys.cameraPage.camera;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Range;
import android.util.Size;
import android.util.SizeF;
import android.view.TextureView;

import app.ble.BleManager;
import app.config4.AppConfigManager;
import app.ui.textmenu.MenuItem2;

import com.pelrono.dratanix.components.textMenuSliderView.JXTextMenuSliderView;

import java.time.Duration;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import standin.CameraMediaStoreStandIn;
import standin.CameraSensorStandIn;
import standin.GimbalStandIn;

/**
 * A phone for the camera screen on Robolectric's shadows: a back camera "0" and a front camera "1",
 * an H.264 encoder, 2 GB free, the media store and (on demand) a gimbal; and the screen started as
 * the homes start it.
 */
public final class CameraFixture {
    public static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO};

    public static void installPhone(boolean withCameras) {
        Application app = RuntimeEnvironment.getApplication();
        BleManager.instance = null;
        AppConfigManager.instance = null;
        permission.PermissionManager.instance = null;
        permission.PermissionManager.getInstance().setContext(app);

        CameraSensorStandIn.reset();
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        MediaFormat avc = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 3840, 2160);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("standin.avc.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(avc).setIsEncoder(true)
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface}).build()).build());
        freeSpace(2048);
        Robolectric.setupContentProvider(CameraMediaStoreStandIn.class, MediaStore.AUTHORITY);
        CameraMediaStoreStandIn.inserted.clear();
        if (withCameras) {
            CameraManager manager = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
            shadowOf(manager).addCamera("0", characteristics(CameraCharacteristics.LENS_FACING_BACK));
            shadowOf(manager).addCamera("1", characteristics(CameraCharacteristics.LENS_FACING_FRONT));
        }
    }

    /** All permissions granted, two cameras. */
    public static void installCameras() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        installPhone(true);
    }

    public static void freeSpace(int megabytes) {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), megabytes * 256, megabytes * 256, megabytes * 256);
    }

    @SuppressWarnings("unchecked")
    static CameraCharacteristics characteristics(int facing) {
        CameraCharacteristics c = ShadowCameraCharacteristics.newCameraCharacteristics();
        StreamConfigurationMapBuilder sizes = StreamConfigurationMapBuilder.newBuilder();
        for (int format : new int[]{ImageFormat.PRIVATE, ImageFormat.YUV_420_888, 0x21}) {
            for (int[] wh : new int[][]{{1920, 1080}, {1280, 720}, {1440, 1080}, {640, 480}}) {
                sizes.addOutputSize(format, new Size(wh[0], wh[1]));
            }
        }
        shadowOf(c).set(CameraCharacteristics.LENS_FACING, facing);
        shadowOf(c).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, sizes.build());
        shadowOf(c).set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
        shadowOf(c).set(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES, new Range[]{new Range<>(15, 30), new Range<>(30, 30)});
        shadowOf(c).set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, new Rect(0, 0, 4000, 3000));
        shadowOf(c).set(CameraCharacteristics.SENSOR_INFO_PIXEL_ARRAY_SIZE, new Size(4000, 3000));
        shadowOf(c).set(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE, new SizeF(6.4f, 4.8f));
        shadowOf(c).set(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS, new float[]{4.3f});
        shadowOf(c).set(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM, 4f);
        shadowOf(c).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, facing == CameraCharacteristics.LENS_FACING_BACK);
        shadowOf(c).set(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE, new Range<>(-6, 6));
        shadowOf(c).set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES, new int[]{CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE});
        return c;
    }

    /** Starts the camera screen the way the homes do: CameraActivity.start2 from the current screen. */
    public static ActivityController<CameraActivity> startCamera() {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        CameraActivity.start2(home);
        Intent intent = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(CameraActivity.class, intent).setup();
    }

    /** Hands the preview its surface, as the window does once the TextureView is drawn. */
    public static void showPreview(CameraActivity camera) {
        TextureView view = camera.previewComponent.getGlTextureView();
        SurfaceTexture texture = new SurfaceTexture(0);
        view.setSurfaceTexture(texture);
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, view.getWidth(), view.getHeight());
    }

    /** Starts the camera screen, hands it its preview surface and lets the capture session come up. */
    public static CameraActivity openCamera() throws InterruptedException {
        CameraActivity camera = startCamera().get();
        run(1000);
        showPreview(camera);
        run(1500);
        return camera;
    }

    /** Taps the mode's label in the mode slider under the shutter. */
    public static void selectMode(CameraActivity camera, int mode) throws InterruptedException {
        JXTextMenuSliderView slider = camera.previewComponent.getTextMenuSliderView();
        List<MenuItem2> items = slider.adapter.getDataSource();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).value == mode) {
                slider.onItemClick(i, items.get(i));
            }
        }
        run(1500);
    }

    /** Connects a gimbal of the A5 5A protocol, as the home screen does before the camera opens. */
    public static GimbalStandIn connectGimbal() throws InterruptedException {
        return connectGimbal("SMART_S1");
    }

    public static GimbalStandIn connectGimbal(String name) throws InterruptedException {
        GimbalStandIn gimbal = GimbalStandIn.install(name, 2);
        BleManager ble = BleManager.getInstance();
        ble.init(RuntimeEnvironment.getApplication());
        ble.startScan();
        gimbal.advertise();
        run(200);
        ble.connectDevice(GimbalStandIn.ADDRESS);
        for (int i = 0; i < 100 && ble.findConnectedModel() == null; i++) {
            run(100);
        }
        return gimbal;
    }

    /** Lets the main looper run the given time while the camera's worker threads run alongside. */
    public static void run(int millis) throws InterruptedException {
        for (int t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(25);
        }
    }
}
