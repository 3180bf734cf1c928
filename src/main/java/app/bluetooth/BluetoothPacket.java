/*
 * Splits a command's bytes into Bluetooth packets no longer than a given size and keeps per-packet
 * retry state. packetsFromCommand reads the bytes, size values, opcode, callback and retry policy
 * from a BluetoothCommand and derives a command code. It then hands all of these to
 * splitIntoPackets. resplitPacket rebuilds a list from an earlier split's last packet with a new
 * size. Only the final packet of a split carries the callback and retry policy, so
 * isRetryLimitReached and isTimedOut return false for every earlier packet.
 */
package app.bluetooth;

import app.buffer.LogUtils;
import app.channel.Channel;
import app.common.ByteConverter;
import app.report.ReportHelper;
import app.transport.TransferConfig;
import camera.protocol.CameraCommands;
import camera.protocol.CommandBuilder;
import androidx.annotation.Nullable;
import net.dortavo.StreamSession;

import java.util.ArrayList;

public class BluetoothPacket {
    public static final String TAG = "b";
    public int commandType;
    public boolean needsAck;
    public String deviceAddress;
    public byte[] data;
    public int flags;
    /**
     * An unsplit packet gets firstSegmentSize here and terminalSegmentTotal in segmentCount. A
     * split packet takes both values from its chunk, which picks them by its first and last flags.
     */
    public int segmentSize;
    public int segmentCount;
    public long timestamp;

    public int opcode;
    public StreamSession.DataCallback options;
    @Nullable
    public PacketChunk chunk;
    @Nullable
    public TransferConfig retryPolicy;
    /**
     * Compared against retryPolicy.retryCount in isRetryLimitReached; this class only reads it.
     */
    public int retryCount = 0;
    /**
     * Null until a send time is recorded, and isTimedOut returns false while it stays null.
     */
    @Nullable
    public Long sentAt = null;
    public long retryDeadline;


    /**
     * Clearing the listeners also affects any other packet that holds the same TransferConfig,
     * such as the last packet resplitPacket builds from this one.
     */
    public void release(){
        options = null;
        if(retryPolicy != null){
            retryPolicy.statusListener = null;
            retryPolicy.dataListener = null;
            retryPolicy = null;
        }
    }
    /**
     * An unsplit packet returns its own bytes. A split packet returns chunk.data, which is the
     * whole original source, not the slice stored in data.
     */
    public byte[] getData(){
        if(chunk == null){
            return data;
        }
        return chunk.data;
    }


    /**
     * With a policy whose retryCount is 3, a retryCount of 3 or more returns true; without a
     * policy it is false.
     */
    public boolean isRetryLimitReached() {
        if(retryPolicy == null)
            return false;
        return retryCount >= retryPolicy.retryCount;
    }

    /**
     * Elapsed milliseconds since sentAt are narrowed to int and compared with timeoutMs.
     */
    public boolean isTimedOut() {
        if (retryPolicy == null || sentAt == null) {
            return false;
        }
        int interval = (int) (System.currentTimeMillis() - sentAt);
        return interval >= retryPolicy.timeoutMs;
    }

    public boolean hasChunk() {
        return chunk != null;
    }

    public boolean hasRetryPolicy() {
        return retryPolicy != null;
    }

    /**
     * Tests segmentCount, not the chunk's first flag, so it is true only when the size value
     * copied into segmentCount is zero.
     */
    public boolean isFirstSegment() {
        return segmentCount == 0;
    }


    // 数据分包
    public static ArrayList<BluetoothPacket> splitIntoPackets(byte[] source, int packetSize, String tag, int type,
                                                              boolean awaitAck, int commandType,
                                                              int firstSegmentSize, int regularSegmentSize,
                                                              int terminalSegmentTotal, int terminalSegmentPayload,
                                                              int opcode, StreamSession.DataCallback options, @Nullable TransferConfig retryPolicy) {
        // Input shorter than packetSize becomes one packet with no chunk. Input exactly packetSize
        // long goes to the split branch and yields one chunked packet that is both first and last.
        ArrayList<BluetoothPacket> packetList = new ArrayList<>();
        if (source.length < packetSize) {
            long now = System.currentTimeMillis();
            BluetoothPacket bluetoothPacket = new BluetoothPacket();
            bluetoothPacket.commandType = type;
            bluetoothPacket.needsAck = awaitAck;
            bluetoothPacket.deviceAddress = tag;
            bluetoothPacket.data = source;
            bluetoothPacket.flags = commandType;
            bluetoothPacket.timestamp = now;
            bluetoothPacket.segmentSize = firstSegmentSize;
            bluetoothPacket.segmentCount = terminalSegmentTotal;
            bluetoothPacket.opcode = opcode;
            bluetoothPacket.options = options;
            bluetoothPacket.chunk = null;
            bluetoothPacket.retryPolicy = retryPolicy;
            packetList.add(bluetoothPacket);
        } else {
            // A packetSize of zero makes this modulo throw ArithmeticException. Example: 45 bytes
            // with packetSize 20 gives remainder 5 and numPackets 2, so bytes 0-19 and 20-39 form
            // full packets and bytes 40-44 form a remainder packet marked last.
            int remainder = source.length % packetSize;
            int numPackets = (source.length - remainder) / packetSize;
            int startPosition;
            int endPosition;
            // One sequence number is shared by every chunk from this call; each resplitPacket call
            // draws a new one.
            int sequence = PacketChunk.nextSequence();

            LogUtils.debug(TAG, "蓝牙 - 超长包完整指令：" + ByteConverter.toHexString(source));
            LogUtils.debug(TAG, "蓝牙 - 分包信息 - 总包数: " + (numPackets + 1) + "  最后一个包长度: " + remainder);
            for (int i = 0; i < numPackets; i++) {
                long now = System.currentTimeMillis();

                startPosition = i * packetSize;
                endPosition = startPosition + packetSize;

                // Each packet gets its own copy of its slice, while every chunk keeps a reference
                // to the full source.
                byte[] packetData = new byte[packetSize];
                int j = 0;
                for (int k = startPosition; k < endPosition; k++) {
                    packetData[j] = source[k];
                    j++;
                }

                boolean isFirst = i == 0;
                // A full-size packet is last only when the length divides evenly; otherwise the
                // remainder packet built below is last.
                boolean isLast = i == numPackets - 1 && remainder == 0;
                PacketChunk packetChunk = new PacketChunk();
                packetChunk.first = isFirst;
                packetChunk.last = isLast;
                packetChunk.data = source;
                packetChunk.firstSize = firstSegmentSize;
                packetChunk.regularSize = regularSegmentSize;
                packetChunk.lastSize = terminalSegmentTotal;
                packetChunk.regularTailSize = terminalSegmentPayload;
                packetChunk.sequenceId = sequence;

                BluetoothPacket bluetoothPacket = new BluetoothPacket();
                bluetoothPacket.commandType = type;
                bluetoothPacket.needsAck = awaitAck;
                bluetoothPacket.deviceAddress = tag;
                bluetoothPacket.timestamp = now;
                bluetoothPacket.segmentSize = packetChunk.getSegmentSize();
                bluetoothPacket.data = packetData;
                bluetoothPacket.flags = commandType;
                bluetoothPacket.segmentCount = packetChunk.getPayloadSize();
                bluetoothPacket.opcode = opcode;
                bluetoothPacket.chunk = packetChunk;

                // Earlier packets leave options and retryPolicy null. resplitPacket accepts only a
                // last packet and reads both values from it.
                if(isLast){
                    bluetoothPacket.options = options;
                    bluetoothPacket.retryPolicy = retryPolicy;
                }
                packetList.add(bluetoothPacket);
            }

            // Runs only when the length is not a multiple of packetSize. Its chunk is marked last,
            // so segmentCount takes lastSize and the packet carries the callback and retry policy.
            if (remainder > 0) {
                long now = System.currentTimeMillis();
                startPosition = numPackets * packetSize;
                endPosition = source.length;
                byte[] packetData = new byte[remainder];
                ReportHelper.report("蓝牙 - 余包信息 - startIndex ", startPosition, "  remainderLength ", remainder, TAG);
                int j = 0;
                for (int k = startPosition; k < endPosition; k++) {
                    packetData[j] = source[k];
                    j++;
                }
                PacketChunk packetChunk = new PacketChunk();
                packetChunk.first = false;
                packetChunk.last = true;
                packetChunk.data = source;
                packetChunk.firstSize = firstSegmentSize;
                packetChunk.regularSize = regularSegmentSize;
                packetChunk.lastSize = terminalSegmentTotal;
                packetChunk.regularTailSize = terminalSegmentPayload;
                packetChunk.sequenceId = sequence;

                BluetoothPacket bluetoothPacket = new BluetoothPacket();
                bluetoothPacket.commandType = type;
                bluetoothPacket.needsAck = awaitAck;
                bluetoothPacket.deviceAddress = tag;
                bluetoothPacket.timestamp = now;
                bluetoothPacket.segmentSize = packetChunk.getSegmentSize();
                bluetoothPacket.data = packetData;
                bluetoothPacket.flags = commandType;
                bluetoothPacket.segmentCount = packetChunk.getPayloadSize();
                bluetoothPacket.opcode = opcode;
                bluetoothPacket.chunk = packetChunk;

                bluetoothPacket.options = options;
                bluetoothPacket.retryPolicy = retryPolicy;
                packetList.add(bluetoothPacket);
            }
        }
        return packetList;
    }

    /**
     * Returns null for a null packet, an unsplit packet or a chunk that is not last. Otherwise it
     * splits the whole original source again at splitLength, keeping the size values, opcode,
     * flags, callback and retry policy. Example: a 45-byte source resplit at 10 gives four full
     * packets and a 5-byte last one.
     */
    @Nullable
    public static ArrayList<BluetoothPacket> resplitPacket(BluetoothPacket bluetoothPacket, int splitLength) {
        if (bluetoothPacket == null) {
            return null;
        }
        PacketChunk packetChunk = bluetoothPacket.chunk;
        if (packetChunk == null) {
            return null;
        }
        if (!packetChunk.last) {
            return null;
        }

        byte[] source = packetChunk.data;
        String tag = bluetoothPacket.deviceAddress;
        int type = bluetoothPacket.commandType;
        boolean awaitAck = bluetoothPacket.needsAck;
        int firstSegmentSize = packetChunk.firstSize;
        int regularSegmentSize = packetChunk.regularSize;
        int terminalSegmentTotal = packetChunk.lastSize;
        int terminalSegmentPayload = packetChunk.regularTailSize;
        int opcode = bluetoothPacket.opcode;
        TransferConfig retryPolicy = bluetoothPacket.retryPolicy;
        StreamSession.DataCallback options = bluetoothPacket.options;

        ArrayList<BluetoothPacket> packetList = splitIntoPackets(source, splitLength, tag, type, awaitAck, bluetoothPacket.flags,
                firstSegmentSize, regularSegmentSize, terminalSegmentTotal, terminalSegmentPayload, opcode, options, retryPolicy);
        return packetList;
    }

    /***
     * 分包
     * @return    返回数据包列表
     */
    @Nullable
    public static ArrayList<BluetoothPacket> packetsFromCommand(BluetoothCommand bluetoothCommand, int splitLength) {
        // Returns null only for a null command; payload and config must be non-null, since both
        // are dereferenced.
        if (bluetoothCommand == null) {
            return null;
        }
        String tag = bluetoothCommand.label;
        StreamSession config = bluetoothCommand.config;
        Channel command = bluetoothCommand.payload;

        byte[] source = command.getBytes();
        int type = command.type;
        boolean awaitAck = command.needsAck;

        int firstSegmentSize = config.width;
        int regularSegmentSize = config.height;
        int terminalSegmentTotal = config.sentCount;
        int terminalSegmentPayload = config.receivedCount;
        int opcode = config.previous;
        TransferConfig retryPolicy = config.lastSender;
        StreamSession.DataCallback options = config.callback;
        // Type 1 takes its code from CommandBuilder and type 2 from CameraCommands; any other type
        // keeps 0. The code becomes every packet's flags.
        int commandType = 0;
        if (type == 1) {
            commandType = CommandBuilder.getCommandCode(source);
        } else if (type == 2) {
            commandType = CameraCommands.getCommandCode(source);
        }


        ArrayList<BluetoothPacket> arrayList = splitIntoPackets(source, splitLength, tag, type, awaitAck, commandType,
                firstSegmentSize, regularSegmentSize, terminalSegmentTotal, terminalSegmentPayload, opcode, options, retryPolicy);

        return arrayList;
    }





}
