/*
 * Stand-in for the phone the app runs on, described to Robolectric's shadows before the app opens
 * (the start does it, and so do the tests that open the camera): a back camera "0" and a front
 * camera "1" (4:3 and 16:9 output sizes for preview, YUV and JPEG, full hardware level, 15-30 fps,
 * sensor and lens, flash on the back one), an H.264 encoder, Bluetooth on, 2 GB free storage, the
 * media store (CameraMediaStoreStandIn) and a media player that plays the app's own sounds (its
 * android.resource WAV files, for their length) and MP4 files, app resources and http URLs (read with Mp4, for their
 * length; a video shows its first frame as playback starts; a source it cannot read, such as a URL the
 * server does not hold, gives the player's error MEDIA_ERROR_IO as it starts, since Robolectric's
 * player reports errors only while playing; MediaPlayerStandIn keeps its playback speed). The sensor
 * behind the cameras is CameraSensorStandIn. The phone has an accelerometer. Held upright (portrait, the
 * default) it reads nothing. Once hold turns it on its side (landscape), it checks every 200 ms on the main
 * looper (SENSOR_DELAY_NORMAL's rate) and reads the gravity of the way the phone is held to the listeners
 * registered for it, whenever the phone is turned or a listener comes: a phone held still reads the same.
 * In Robolectric's native graphics mode the phone's graphics runtime makes its JNI class references
 * on the main thread, as a phone does at boot: made lazily on a background thread (the first
 * BitmapFactory.decodeFileDescriptor of Glide's thumbnail loading in the album), their FindClass
 * fails and the runtime aborts the JVM ("JniConstants: Class not found: java/nio/LongBuffer").
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Range;
import android.util.Size;
import android.util.SizeF;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

public final class PhoneStandIn {

    /** How the phone is held: the gravity its accelerometer reads then (m/s² along x, y, z). */
    public enum Held {
        PORTRAIT(0, SensorManager.GRAVITY_EARTH, 0), LANDSCAPE(SensorManager.GRAVITY_EARTH, 0, 0);

        final float[] gravity;

        Held(float x, float y, float z) {
            gravity = new float[]{x, y, z};
        }
    }

    /** The accelerometer's reading interval at SENSOR_DELAY_NORMAL. */
    public static final long READING_MS = 200;

    private static volatile Held held = Held.PORTRAIT;

    /** Holds the phone so from now on; the accelerometer reads once the phone is first turned from upright. */
    public static void hold(Held how) {
        held = how;
        if (how != Held.PORTRAIT && !reading) {
            reading = true;
            accelerometer(RuntimeEnvironment.getApplication());
        }
    }

    private static boolean reading;

    public static void install() {
        Application app = RuntimeEnvironment.getApplication();
        // The graphics runtime's JNI class references, made here on the main thread (see above).
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsFromBuffer(ByteBuffer.allocate(4));
        CameraSensorStandIn.reset();
        ExifStandIn.orientation = null;
        CameraMediaStoreStandIn.inserted.clear();
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        MediaFormat avc = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 3840, 2160);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("standin.avc.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(avc).setIsEncoder(true)
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface}).build()).build());
        freeSpace(2048);
        Robolectric.setupContentProvider(CameraMediaStoreStandIn.class, MediaStore.AUTHORITY);
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            ShadowMediaPlayer.MediaInfo sound = sound(source);
            return sound != null ? sound : movie(source);
        });
        CameraManager manager = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        shadowOf(manager).addCamera("0", camera(CameraCharacteristics.LENS_FACING_BACK));
        shadowOf(manager).addCamera("1", camera(CameraCharacteristics.LENS_FACING_FRONT));
        held = Held.PORTRAIT;
        reading = false;
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
    }

    /** The accelerometer, and its readings to the listeners registered for it while this app runs. */
    private static void accelerometer(Application app) {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadow = shadowOf(sensors);
        Sensor sensor = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            Held read;
            List<SensorEventListener> readBy;

            @Override
            public void run() {
                if (RuntimeEnvironment.getApplication() != app) {
                    return;
                }
                // A phone held still reads the same: a new reading when it is turned or a listener comes.
                if (read != held || !shadow.getListeners().equals(readBy)) {
                    read = held;
                    readBy = new ArrayList<>(shadow.getListeners());
                    // Each reading carries exactly the held position's gravity with no noise, and
                    // goes only to the listeners registered at that moment.
                    shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(held.gravity.clone())
                            .setTimestamp(SystemClock.elapsedRealtimeNanos()).setAccuracy(SensorManager.SENSOR_STATUS_ACCURACY_HIGH).build(), sensor);
                }
                main.postDelayed(this, READING_MS);
            }
        });
    }

    /** A sound of the app (android.resource://package/id, a WAV file) plays for its length; other sources, an app video among them, are not sounds. */
    static ShadowMediaPlayer.MediaInfo sound(DataSource source) {
        String uri = ReflectionHelpers.getField(source, "dataSource");
        if (!appResource(uri)) {
            return null;
        }
        byte[] header;
        try {
            header = raw(uri);
        } catch (IOException | RuntimeException e) {
            return null;
        }
        if (header.length < 44 || !new String(header, 0, 4, StandardCharsets.US_ASCII).equals("RIFF")) {
            return null;
        }
        ByteBuffer wav = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
        // The length is the data size at byte 40 times 1000 over the byte rate at byte 28, read
        // where a plain 44-byte header keeps them, whereas a real player walks the file's chunks:
        // 176400 bytes at 88200 bytes a second give 2000 ms.
        return new ShadowMediaPlayer.MediaInfo((int) (wav.getInt(40) * 1000L / wav.getInt(28)), 0);
    }

    /**
     * An MP4 file (a path, file: URI or app resource) or http URL plays for the movie's length, a video showing its
     * first frame 1 ms in (Robolectric's player fires no event at 0); one it cannot read or that holds no
     * movie prepares and fails as it starts; other sources are unknown.
     */
    static ShadowMediaPlayer.MediaInfo movie(DataSource source) {
        String uri = ReflectionHelpers.getField(source, "dataSource");
        boolean http = uri.startsWith("http://") || uri.startsWith("https://");
        boolean resource = appResource(uri);
        if (!http && !resource && !uri.startsWith("file:") && !uri.startsWith("/")) {
            return null;
        }
        Mp4 file;
        try {
            file = Mp4.read(http ? fetch(uri) : resource ? raw(uri) : Mp4.load(uri));
        } catch (IOException | RuntimeException e) {
            ShadowMediaPlayer.MediaInfo error = new ShadowMediaPlayer.MediaInfo(0, 0);
            error.scheduleErrorAtOffset(1, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            return error;
        }
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo((int) file.durationMs, 0);
        if (file.tracks.stream().anyMatch(Mp4.Track::isVideo)) {
            info.scheduleInfoAtOffset(1, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        }
        return info;
    }

    /** Whether the source is a resource of this app (android.resource://package/id). */
    private static boolean appResource(String uri) {
        return uri.startsWith("android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/");
    }

    /** The app resource at android.resource://package/id. */
    private static byte[] raw(String uri) throws IOException {
        try (InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(Integer.parseInt(Uri.parse(uri).getLastPathSegment()))) {
            return in.readAllBytes();
        }
    }

    /** The body at an http URL; IOException when the server answers with an error. */
    private static byte[] fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try (InputStream in = connection.getInputStream()) {
            return in.readAllBytes();
        } finally {
            connection.disconnect();
        }
    }

    public static void freeSpace(int megabytes) {
        // At ShadowStatFs's 4096-byte blocks, 256 blocks make one megabyte, so 2048 gives 2 GiB;
        // total, free and available are set equal, so the storage reads as wholly unused, which a
        // real phone's is not.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), megabytes * 256, megabytes * 256, megabytes * 256);
    }

    @SuppressWarnings("unchecked")
    public static CameraCharacteristics camera(int facing) {
        CameraCharacteristics c = ShadowCameraCharacteristics.newCameraCharacteristics();
        StreamConfigurationMapBuilder sizes = StreamConfigurationMapBuilder.newBuilder();
        // PRIVATE (preview, encoder), YUV_420_888 and BLOB (JPEG) outputs.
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
}
