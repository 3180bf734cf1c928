/*
 * Builds byte packets: each starts with the FrameMagic bytes and a version byte field, then a
 * type, a length and the payload. buildJsonPacket encodes a parameter map as UTF-8 JSON with type
 * 0x01 or 0x02 depending on isFrameUp. buildFramePacket uses type 0x29 and writes index, width and
 * height ahead of the I420 bytes. Encoding failures become RuntimeException.
 */
package app.protocol;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONObject;

import app.camera3.PacketCodec;

public class FramePacker extends PacketCodec {
    public final static String TAG = "b";

    
    /**
     * 构造Json数据包
     */
    public static byte[] buildJsonPacket(Map<String, Object> params, boolean isFrameUp) {
        byte[] magic = buildHeader();

        // 创建Json类型Data
        byte[] jsonDataType = PacketCodec.intToByte(isFrameUp ? 0x01 : 0x02);
        // intToByte signals failure with null, and that failure is turned into an exception here.
        if (jsonDataType == null) {
            throw new RuntimeException("VFT - Int转无符号4字节Data失败");
        }

        // 创建Json数据
        String jsonString = new JSONObject(params).toString();
        // The length below counts UTF-8 bytes, not characters; for example, a two-character
        // Chinese value takes 6 bytes.
        byte[] fData = jsonString.getBytes(StandardCharsets.UTF_8);

        // 创建Json类型Data的数据长度
        byte[] fDataLen = PacketCodec.intToBytes(fData.length);
        if (fDataLen == null) {
            throw new RuntimeException("VFT - Int转无符号4字节Data失败");
        }

        // 数据流
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // ByteArrayOutputStream writes to memory; the catch is needed only because write(byte[])
        // is declared to throw IOException.
        try {
            // 写入头部
            bos.write(magic);
            // 写入Json类型Data
            bos.write(jsonDataType);
            // 写入Json类型Data的长度
            bos.write(fDataLen);
            // 写入Json类型Data的具体内容
            bos.write(fData);
        } catch (IOException e) {
            throw new RuntimeException("字典- 写入数据流 异常");
        }

        // 返回字节码数据
        return bos.toByteArray();
    }

    
    /**
     * 构建视频帧数据包
     */
    public static byte[] buildFramePacket(byte[] i420Data, int index, int width, int height) {
        byte[] magic = buildHeader();

        // 创建Frame类型Data
        byte[] frameDataType = PacketCodec.intToByte(0x29);

        // 创建Frame类型Data的数据长度
        byte[] frameDataLen = PacketCodec.intToBytes(i420Data.length + 6);

        // 创建Index帧序号
        byte[] frameIndex = PacketCodec.shortToBytes((short) index);

        // 宽度
        byte[] frameWidth = PacketCodec.shortToBytes((short) width);

        // 高度
        byte[] frameHeight = PacketCodec.shortToBytes((short) height);

        // 数据流
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            // 写入头部
            bos.write(magic);
            // 写入Frame类型Data
            bos.write(frameDataType);
            // 写入Frame类型Data的长度
            bos.write(frameDataLen);
            // 写入Index帧序号
            bos.write(frameIndex);
            // 写入帧宽度
            bos.write(frameWidth);
            // 写入帧高度
            bos.write(frameHeight);
            // 写入数据
            bos.write(i420Data);
        } catch (IOException e) {
            throw new RuntimeException("视频帧编码后的i420数据 - 写入数据流 - 异常");
        }

        // 返回字节码数据
        return bos.toByteArray();
    }

    
    /**
     * 构造数据头部
     */
    public static byte[] buildHeader() {
        byte[] header = FrameMagic.magic;
        byte[] version = PacketCodec.intToByte(0x02);
        if (version == null) {
            throw new RuntimeException("VFT - Int转无符号4字节Data失败");
        }

        // A new array is built so the shared static magic array is never modified; the result is
        // the magic bytes followed by the version bytes.
        byte[] realHeader = new byte[header.length + version.length];
        System.arraycopy(header, 0, realHeader, 0, header.length);
        System.arraycopy(version, 0, realHeader, header.length, version.length);

        return realHeader;
    }
}
