/*
 * Turns raw byte messages into app objects and back. parsePacket reads three 2-byte fields (width,
 * height, type) and copies the remaining bytes into a FrameHeader payload. decodeBitmap skips a
 * 4-byte prefix and decodes the rest as an image. parseJsonMap flattens a JSON object's top level
 * into a map. intToBytes, shortToBytes and intToByte build byte arrays. Both parsers read their
 * fields through readShortAt, which returns -1 instead of throwing when its input is null, too
 * short or not exactly two bytes wide.
 */
package app.camera3;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Range;

import androidx.annotation.Nullable;

import app.common.ByteConverter;
import app.frame3.FrameHeader;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义协议
 */

public class PacketCodec {

    /**
     * 解包 - 帧数据
     */
    @Nullable
    public static FrameHeader parsePacket(byte[] bytes, boolean isKeyFrame) {
        int allLength = bytes.length;
        int index = 0;

        // 1.解析宽
        Range<Integer> widthRange = new Range<>(index, index + 2);
        // Each field is checked before it is read, so an input of fewer than six bytes returns
        // null rather than throwing.
        if (allLength < widthRange.getUpper()) return null;
        int width = readShortAt(bytes, widthRange.getLower(), widthRange.getUpper());
        index = widthRange.getUpper();

        // 2.解析高
        Range<Integer> heightRange = new Range<>(index, index + 2);
        if (allLength < heightRange.getUpper()) return null;
        int height = readShortAt(bytes, heightRange.getLower(), heightRange.getUpper());
        index = heightRange.getUpper();

        // 3.解析类型
        Range<Integer> typeRange = new Range<>(index, index + 2);
        if (allLength < typeRange.getUpper()) return null;
        int type = readShortAt(bytes, typeRange.getLower(), typeRange.getUpper());
        index = typeRange.getUpper();

        // 4.数据data
        int length = allLength - 2 - 2 - 2; // 总消息长度 - width - height - type;
        byte[] payload = new byte[length];
        System.arraycopy(bytes, index, payload, 0, length);

        // 5.构造帧数据
        FrameHeader header = new FrameHeader();
        header.keyFrame = isKeyFrame;
        header.width = width;
        header.height = height;
        header.type = type;
        header.payload = payload;
        return header;
    }

    /**
     * 解包 - 照片字节数组 to Bitmap
     */
    public static Bitmap decodeBitmap(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        // At least one image byte must follow the 4-byte prefix, so inputs of 4 bytes or fewer
        // return null.
        if (bytes.length <= 4) {
            return null;
        }
        // 宽、高(结果未使用)
        readShortAt(bytes, 0, 2);
        readShortAt(bytes, 2, 4);

        int picLen = bytes.length - 4;
        byte[] img = new byte[picLen];
        System.arraycopy(bytes, 4, img, 0, picLen);
        // BitmapFactory returns null when the bytes are not a decodable image, so callers must
        // handle null here as well.
        Bitmap bitmap = BitmapFactory.decodeByteArray(img, 0, img.length);
        return bitmap;
    }

    /**
     * 解析json数据,并且返回一个map集合
     */
    public static Map<String, Object> parseJsonMap(byte[] content) {
        Map<String, Object> map = new HashMap<String, Object>();
        try {
            // Decoding uses the platform default charset.
            String json = new String(content);
            JSONObject jsonObject = new JSONObject(json);
            Iterator iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String json_key = (String) iterator.next();
                // Values stay as org.json types, so nested objects and arrays are stored as
                // JSONObject or JSONArray, not converted further.
                Object json_value = jsonObject.get(json_key);
                map.put(json_key, json_value);
            }
        } catch (JSONException e) {
            // Invalid JSON becomes an unchecked exception with a fixed message, so callers are not
            // forced to catch it.
            throw new RuntimeException("解析数据 - 字典 异常!!!!");
        }
        return map;
    }

    /**
     * int转成bytes
     */
    public static byte[] intToBytes(int value) {
        // ByteBuffer writes big-endian by default, so 1 becomes {0, 0, 0, 1}.
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.putInt(value);
        byte[] bytes = buffer.array();
        return bytes;
    }

    // 将short转换为byte数组
    public static byte[] shortToBytes(short aShort) {
        // Big-endian as well, so 0x0102 becomes {1, 2}.
        ByteBuffer buffer = ByteBuffer.allocate(2);
        buffer.putShort(aShort);
        byte[] bytes = buffer.array();
        return bytes;
    }

    /**
     * 将字节数据转换成short类型的数字
     */
    public static int readShortAt(byte[] data, int start, int end) {
        if (data == null) {
            return -1;
        }

        if (data.length < end)
            return -1;

        // The window must span exactly SHORT_LEN bytes, so readShortAt(data, 0, 2) is accepted and
        // (0, 3) returns -1.
        if (end - start != SHORT_LEN)
            return -1;


        byte[] temp = new byte[SHORT_LEN];
        System.arraycopy(data, start, temp, 0, SHORT_LEN);

        return ByteConverter.bytesToShort(temp);
    }


    // 将int转换成一个字节的数组
    public static byte[] intToByte(int value) {
        // Only values from 0 to 255 fit one unsigned byte. For example, 200 is stored as the
        // signed byte -56, whose unsigned value is 200.
        if (value < 0 || value > 255) {
            return null;
        }
        byte[] bytes = new byte[1];
        bytes[0] = (byte) (value);
        return bytes;
}


    /**
     * 16 bits / 8 bits = 2 bytes.
     */
    private static final int SHORT_LEN = Short.SIZE / Byte.SIZE;
}
