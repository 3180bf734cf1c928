/*
 * Turns one raw camera frame into the text of a barcode that zxing finds, or returns null when
 * nothing is found or the input cannot be used.
 */
package app.common;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * Decodes one camera frame (its luminance plane first, as in NV21/YUV420) with zxing.
 * scanType 1 looks for QR codes only; any other value tries every format zxing reads.
 */
public class BarcodeDecoder {

    public static String decode(byte[] data, int width, int height, int scanType) {
        // Only the first width*height bytes are read, as luminance, so chroma bytes after them may
        // be present or absent; a shorter array returns null before zxing sees it.
        if (data == null || width <= 0 || height <= 0 || data.length < width * height) {
            return null;
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // TRY_HARDER trades speed for a more thorough search and is set for every scan type.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        if (scanType == 1) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        }
        // The crop covers the whole frame from the origin, and the final false keeps the image
        // unmirrored.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        MultiFormatReader reader = new MultiFormatReader();
        try {
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
            return result.getText();
        } catch (ReaderException e) {
            return null;
        }
    }
}
