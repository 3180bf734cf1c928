/*
 * Stand-in for the BLE gimbal, on Robolectric's Bluetooth shadows.
 * install() switches the adapter on and makes one remote device with a GATT service, not yet paired
 * with the phone; advertise() hands it to the app's running scans; acceptPairing() is the system's
 * pairing accepted. The device answers what the app writes:
 * - the FF FF handshake (16-byte reply to FF FF 00 02 01 F7, 6-byte reply to FF FF 00 02 08 B1);
 * - category 1 (service FFE0, characteristic FFE1; 0x55 frames): 0x50 info, 0x51 status,
 *   0x81 battery, 0x61 mode, 0x10 position (pan, tilt), the parameter queries 0x15/0x17/0x1A/0x27
 *   (answering what the sets 0x16/0x19/0x1B/0x28 stored) and 0x76 (frame number). The OTA steps
 *   0x71..0x75 and 0x31 DM are confirmed (reply code 0x00 from the board's address), the sets and
 *   other commands answered under their own id; either reply's body is the command's id and result
 *   0 (bytes 6 and 7, which the app reads from every frame). The OTA steps write each board's image
 *   (0x71 ready, 0x73 data at its offset, 0x74 complete); a completed image starts with its firmware
 *   version (u16 LE), which the gimbal reports from then on. DM (0x31 {1, stage}): prepare (0) moves
 *   to the start point, the 0x51 status saying stage 0 (preparing) for one move, then 1 (prepared);
 *   start (1) says 2 (started), 3 (running) after one move, 4 (done) after another; end (2) leaves
 *   DM. While in DM, 0x51 reports mode bits 7 (DM) and the stage at byte 15. A 0x22 path (2, point
 *   count, seconds LE, points of pan and tilt LE) moves to its first point, the 0x51 status saying
 *   1 (at the start) at byte 15 after one move; 0x22 (0) stops it;
 * - category 2 (service FFF0, write FFF2, notify FFF1; A5 5A frames): 0x801C/0x801D versions,
 *   0x800F status, 0x8018 battery, 0x400B/0x800B mode, 0x8002 attitude (pan, tilt at 8..11), the
 *   queries 0x800D joystick and 0x8016 horizontal trim (answering what the sets 0x400D/0x4016
 *   stored), 0x4025 panorama (a move, mode 1, is answered "arrived", 1); 0x4006 DM is acknowledged
 *   (0), a step (1) or start (2) then reports "arrived" (1) after one move, a stop (3) "ended" (2);
 *   0x4027 motion time-lapse: set (0) is answered 1, the gimbal goes to the first point and
 *   reports 2 after one move; go (1) is answered 1 and reports 3 at the last point after the path's
 *   seconds; reset (2) is answered 1 and stops the path. Other codes get an empty ack.
 * A move takes moveMillis of real time (reported from the main looper); a new DM or path command
 * cancels one under way.
 * A device named "Smart G1" is of kind 128 (motion control).
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

public final class GimbalStandIn {
    public static final String ADDRESS = "C0:11:22:33:44:55";
    static final UUID SERVICE_1 = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    static final UUID CHAR_1 = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    static final UUID SERVICE_2 = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    static final UUID NOTIFY_2 = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    static final UUID WRITE_2 = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final String name;
    public final String address;
    public final int category;
    public final BluetoothDevice device;
    /** Firmware version (category 1: u16 at 6 of the 0x50 reply; category 2: the three levels). */
    public int version = 3120;
    /** Battery in tenths of a percent (876 = 87.6 %). */
    public int battery = 876;
    /** Status level of the 0x51 reply (4, 3, 2, 1) or status of the 0x800F reply (0..4). */
    public int status = 2;
    public int frameNumber = 7;
    /** Heading and pitch position in hundredths of a degree (0x10 reply). */
    public int pan = 0;
    public int tilt = 0;
    /** The time one move of the gimbal takes (to a start point, one DM turn), on the wall clock. */
    public int moveMillis = 1500;
    /** Parameters by query id: category 1 0x15 roll trim, 0x17 dead band and follow speeds, 0x1A joystick, 0x27 zero position; category 2 0x800D joystick, 0x8016 horizontal trim. */
    public final Map<Integer, byte[]> params = new ConcurrentHashMap<>();
    /** Whole frames the app wrote, in order. */
    public final List<byte[]> received = Collections.synchronizedList(new ArrayList<>());

    private final BluetoothGattService service;
    private final BluetoothGattCharacteristic notify;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    private final Handler moves = new Handler(Looper.getMainLooper());
    /** OTA images being written, by board address. */
    private final Map<Integer, ByteArrayOutputStream> images = new ConcurrentHashMap<>();
    /** Category 1 DM stage (byte 15 of the status), -1 outside DM. */
    private volatile int dmStage = -1;
    /** Category 1: the gimbal reached the first point of the 0x22 path last sent. */
    private volatile boolean atStart;
    /** The motion time-lapse path last set (its 0x4027 frame). */
    private volatile byte[] path;

    /** Counts the gimbals switched on by install(name, category); earlier ones are switched off. */
    private static volatile int generation;
    private final int born = generation;

    private GimbalStandIn(String name, int category, String address) {
        this.name = name;
        this.address = address;
        this.category = category;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setBondState(BluetoothDevice.BOND_NONE);
        shadowOf(device).setCreatedBond(true);
        service = new BluetoothGattService(category == 2 ? SERVICE_2 : SERVICE_1, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        int props = BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY;
        notify = new BluetoothGattCharacteristic(category == 2 ? NOTIFY_2 : CHAR_1, props, BluetoothGattCharacteristic.PERMISSION_WRITE);
        notify.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        if (category == 2) {
            service.addCharacteristic(new BluetoothGattCharacteristic(WRITE_2, props, BluetoothGattCharacteristic.PERMISSION_WRITE));
        }
        shadowOf(device).setGattConnectionInterceptor(this::onConnect);
        params.put(0x15, new byte[4]);
        params.put(0x17, new byte[]{1, 0, 3, 0, 15, 0, 15, 0});
        params.put(0x1A, new byte[]{0, 0, 0, 15, 10, 12});
        params.put(0x27, new byte[6]);
        params.put(0x800D, new byte[]{0, 10, 10});
        params.put(0x8016, new byte[2]);
    }

    /** A gimbal of the given name and frame protocol (1: 0x55, 2: A5 5A), switched on. */
    public static GimbalStandIn install(String name, int category) {
        generation++;
        return new GimbalStandIn(name, category, ADDRESS);
    }

    /** Switches every gimbal installed so far off (at the end of a test: the app it leaves running gets no answers). */
    public static void switchOffAll() {
        generation++;
    }

    /** A further gimbal at another address. */
    public static GimbalStandIn install(String name, int category, String address) {
        return new GimbalStandIn(name, category, address);
    }

    /** Shows the gimbal to the app's scans, those running now and those started later. */
    public void advertise() {
        ScanResult result = new ScanResult(device, null, -50, System.nanoTime());
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(result);
        for (ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    /** The user accepts the pairing the app asked for: the system bonds and tells the app. */
    public void acceptPairing() {
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_BONDING)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED));
    }

    public boolean isConnected() {
        return gatt != null && shadowOf(gatt).isConnected();
    }

    /** The link drops, as when the gimbal is switched off. */
    public void dropConnection() {
        if (gatt != null) {
            shadowOf(gatt).notifyDisconnection(address);
        }
    }

    /** The user switches the mode at the gimbal (category 1: 128 PF, 0 F, 64 L, 192 POV); it reports the mode (0x61). */
    public void switchMode(int mode) {
        sendRaw(frame55(2, 12, 0x61, new byte[]{0, (byte) mode, 0, 0, 0, 0}));
    }

    /** Notifies the app with any bytes, e.g. a frame with a wrong checksum. */
    public synchronized void sendRaw(byte[] data) {
        notify.setValue(data);
        app.onCharacteristicChanged(gatt, notify, data);
    }

    private void onConnect(BluetoothGatt newGatt) {
        gatt = newGatt;
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        app = shadow.getGattCallback();
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notify);
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                app.onDescriptorWrite(g, d, status);
            }

            @Override
            public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
                app.onMtuChanged(g, mtu, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                byte[] data = c.getValue().clone();
                app.onCharacteristicWrite(g, c, status);
                onWritten(data);
            }
        });
        shadow.notifyConnection(address);
    }

    private synchronized void onWritten(byte[] data) {
        if (born != generation) {
            // switched off: an app left running by an earlier test gets no answer
            return;
        }
        if (data.length >= 2 && data[0] == (byte) 0xFF && data[1] == (byte) 0xFF) {
            received.add(data);
            if (data.length == 6 && data[4] == 0x01) {
                byte[] reply = new byte[16];
                reply[0] = (byte) 0xFF;
                reply[1] = (byte) 0xFF;
                reply[3] = 0x0E;
                reply[4] = 0x01;
                sendRaw(reply);
            } else if (data.length == 6 && data[4] == 0x08) {
                sendRaw(new byte[]{(byte) 0xFF, (byte) 0xFF, 0x00, 0x02, 0x08, (byte) 0xB1});
            }
            return;
        }
        pending.write(data, 0, data.length);
        byte[] buf = pending.toByteArray();
        int size = buf[0] == 0x55 ? (buf.length < 5 ? -1 : 7 + (buf[4] & 0xFF))
                : buf.length < 8 ? -1 : 10 + (((buf[6] & 0xFF) << 8) | (buf[7] & 0xFF));
        if (size < 0 || buf.length < size) {
            return;
        }
        pending.reset();
        byte[] frame = new byte[size];
        System.arraycopy(buf, 0, frame, 0, size);
        received.add(frame);
        byte[] reply = frame[0] == 0x55 ? answer1(frame) : answer2(frame);
        if (reply != null) {
            sendRaw(reply);
        }
    }

    private byte[] answer1(byte[] f) {
        int addr = f[1] & 0xFF;
        int cmd = f[2] & 0xFF;
        int id = f[3] & 0xFF;
        if (cmd == 0x00 && id >= 0x71 && id <= 0x75) {
            flash(addr, id, f);
            return confirm(f);
        }
        switch (id) {
            case 0x50: {
                byte[] body = new byte[70];
                putLe(body, 0, version);
                putLe(body, 2, frameNumber);
                byte[] text = name.getBytes(StandardCharsets.US_ASCII);
                System.arraycopy(text, 0, body, 6, Math.min(text.length, 31));
                byte[] model = "GW10".getBytes(StandardCharsets.US_ASCII);
                System.arraycopy(model, 0, body, 38, model.length);
                return frame55(cmd, addr, 0x50, body);
            }
            case 0x51: {
                byte[] body = new byte[16];
                body[5] = (byte) (dmStage < 0 ? 0x04 : 0x07);
                body[7] = (byte) status;
                body[9] = (byte) (dmStage >= 0 ? dmStage : atStart ? 1 : 0);
                return frame55(addr, cmd, 0x51, body);
            }
            case 0x81: {
                byte[] body = new byte[2];
                putLe(body, 0, battery);
                return frame55(addr, cmd, 0x81, body);
            }
            case 0x61: {
                byte[] body = new byte[6];
                if (f.length >= 13) {
                    System.arraycopy(f, 6, body, 0, 6);
                }
                return frame55(addr, cmd, 0x61, body);
            }
            case 0x10: {
                byte[] body = new byte[12];
                putLe(body, 2, tilt);
                putLe(body, 10, pan);
                return frame55(addr, cmd, 0x10, body);
            }
            case 0x16:
            case 0x19:
            case 0x1B:
            case 0x28:
                params.put(id == 0x16 ? 0x15 : id == 0x19 ? 0x17 : id - 1, Arrays.copyOfRange(f, 6, f.length - 1));
                return frame55(addr, cmd, id, new byte[]{(byte) id, 0});
            case 0x31:
                dm(f[7]);
                return confirm(f);
            case 0x22:
                path1(f);
                return frame55(addr, cmd, id, new byte[]{(byte) id, 0});
            case 0x15:
            case 0x17:
            case 0x1A:
            case 0x27:
                return frame55(addr, cmd, id, params.get(id));
            case 0x76: {
                byte[] body = new byte[2];
                putLe(body, 0, frameNumber);
                return frame55(cmd, addr, 0x76, body);
            }
            default:
                return frame55(addr, cmd, id, new byte[]{(byte) id, 0});
        }
    }

    /** Reply code 0x00 from the addressed board: the command's id, result 0. */
    private static byte[] confirm(byte[] f) {
        return frame55(f[2] & 0xFF, f[1] & 0xFF, 0x00, new byte[]{f[3], 0});
    }

    /** OTA steps of one board: 0x71 begins its image, 0x73 adds data at its offset (u32 LE), 0x74 completes it. */
    private void flash(int board, int id, byte[] f) {
        ByteArrayOutputStream image = images.get(board);
        if (id == 0x71) {
            images.put(board, new ByteArrayOutputStream());
        } else if (id == 0x73 && image != null) {
            int offset = (f[6] & 0xFF) | (f[7] & 0xFF) << 8 | (f[8] & 0xFF) << 16 | (f[9] & 0xFF) << 24;
            if (offset == image.size()) {
                image.write(f, 10, f.length - 11);
            }
        } else if (id == 0x74 && image != null) {
            byte[] done = images.remove(board).toByteArray();
            if (done.length >= 2) {
                version = (done[0] & 0xFF) | (done[1] & 0xFF) << 8;
            }
        }
    }

    private void dm(int stage) {
        moves.removeCallbacksAndMessages(null);
        if (stage == 0) {
            dmStage = 0;
            after(moveMillis, () -> dmStage = 1);
        } else if (stage == 1) {
            dmStage = 2;
            after(moveMillis, () -> dmStage = 3);
            after(2L * moveMillis, () -> dmStage = 4);
        } else {
            dmStage = -1;
        }
    }

    /** 0x22: a path (2) goes to its first point in one move, anything else stops it. */
    private void path1(byte[] f) {
        moves.removeCallbacksAndMessages(null);
        atStart = false;
        if (f[6] == 2 && f[7] > 0 && f.length >= 10 + 4 * f[7] + 1) {
            after(moveMillis, () -> {
                pan = (short) ((f[10] & 0xFF) | f[11] << 8);
                tilt = (short) ((f[12] & 0xFF) | f[13] << 8);
                atStart = true;
            });
        }
    }

    /** 0x4006: a step (1) or start (2) arrives after one move, a stop (3) ends. */
    private void dream(int drv, int action) {
        moves.removeCallbacksAndMessages(null);
        if (action == 1 || action == 2) {
            after(moveMillis, () -> sendRaw(frameA5(0x04, drv, 0x4006, new byte[]{1})));
        } else if (action == 3) {
            after(0, () -> sendRaw(frameA5(0x04, drv, 0x4006, new byte[]{2})));
        }
    }

    /** 0x4027: set (0: seconds LE at 9, point count at 11, points of pan and tilt LE from 12), go (1), reset (2). */
    private void path(int drv, byte[] f) {
        moves.removeCallbacksAndMessages(null);
        if (f[8] == 0 && f.length >= 12 + 4 * f[11] + 2 && f[11] > 0) {
            path = f;
            after(moveMillis, () -> {
                moveTo(f, 0);
                sendRaw(frameA5(0x04, drv, 0x4027, new byte[]{2}));
            });
        } else if (f[8] == 1 && path != null) {
            byte[] set = path;
            after(1000L * ((set[9] & 0xFF) | (set[10] & 0xFF) << 8), () -> {
                moveTo(set, set[11] - 1);
                sendRaw(frameA5(0x04, drv, 0x4027, new byte[]{3}));
            });
        } else if (f[8] == 2) {
            path = null;
        }
    }

    /** Runs done on the main looper once millis have passed on the wall clock, as a move of the gimbal takes real time. */
    private void after(long millis, Runnable done) {
        long due = System.currentTimeMillis() + millis;
        moves.post(new Runnable() {
            @Override
            public void run() {
                if (System.currentTimeMillis() < due) {
                    moves.postDelayed(this, 10);
                } else {
                    done.run();
                }
            }
        });
    }

    private void moveTo(byte[] set, int point) {
        int at = 12 + 4 * point;
        pan = (short) ((set[at] & 0xFF) | set[at + 1] << 8);
        tilt = (short) ((set[at + 2] & 0xFF) | set[at + 3] << 8);
    }

    private byte[] answer2(byte[] f) {
        int drv = f[3] & 0xFF;
        int code = ((f[4] & 0xFF) << 8) | (f[5] & 0xFF);
        byte[] body;
        switch (code) {
            case 0x801C:
                body = new byte[6];
                putLe(body, 0, version / 1000);
                putLe(body, 2, version / 100 % 10);
                putLe(body, 4, version % 100);
                break;
            case 0x801D:
                body = new byte[4];
                putLe(body, 0, version / 1000);
                putLe(body, 2, version % 1000);
                break;
            case 0x800F:
                body = new byte[27];
                body[0] = (byte) status;
                break;
            case 0x8002:
                body = new byte[12];
                putLe(body, 8, pan);
                putLe(body, 10, tilt);
                break;
            case 0x8018:
                body = new byte[2];
                putLe(body, 0, battery);
                break;
            case 0x400D:
            case 0x4016:
                params.put(code + 0x4000, Arrays.copyOfRange(f, 8, f.length - 2));
                body = new byte[0];
                break;
            case 0x800D:
            case 0x8016:
                body = params.get(code);
                break;
            case 0x4006:
                dream(drv, f[8]);
                body = new byte[]{0};
                break;
            case 0x4027:
                path(drv, f);
                body = new byte[]{1};
                break;
            case 0x4025:
                body = new byte[]{(byte) (f[8] == 1 ? 1 : 0)};
                break;
            case 0x400B:
            case 0x800B:
                body = new byte[]{f.length > 10 ? f[8] : (byte) status, 0, 0, 0};
                break;
            default:
                body = new byte[0];
        }
        return frameA5(0x04, drv, code, body);
    }

    /** 55 | b1 | b2 | id | len | len | body | low byte of the sum of bytes 1..n-2. */
    public static byte[] frame55(int b1, int b2, int id, byte[] body) {
        byte[] f = new byte[body.length + 7];
        f[0] = 0x55;
        f[1] = (byte) b1;
        f[2] = (byte) b2;
        f[3] = (byte) id;
        f[4] = (byte) body.length;
        f[5] = (byte) body.length;
        System.arraycopy(body, 0, f, 6, body.length);
        int sum = 0;
        for (int i = 1; i < f.length - 1; i++) {
            sum += f[i];
        }
        f[f.length - 1] = (byte) sum;
        return f;
    }

    /** A5 5A | fn | drv | code BE | len BE | body | sum of the unsigned body bytes BE. */
    public static byte[] frameA5(int fn, int drv, int code, byte[] body) {
        byte[] f = new byte[body.length + 10];
        f[0] = (byte) 0xA5;
        f[1] = 0x5A;
        f[2] = (byte) fn;
        f[3] = (byte) drv;
        f[4] = (byte) (code >> 8);
        f[5] = (byte) code;
        f[6] = (byte) (body.length >> 8);
        f[7] = (byte) body.length;
        System.arraycopy(body, 0, f, 8, body.length);
        int sum = 0;
        for (byte b : body) {
            sum += b & 0xFF;
        }
        f[f.length - 2] = (byte) (sum >> 8);
        f[f.length - 1] = (byte) sum;
        return f;
    }

    private static void putLe(byte[] body, int at, int value) {
        body[at] = (byte) value;
        body[at + 1] = (byte) (value >> 8);
    }
}
