package qrcode;

import qrencoder.ByteMatrix;
import qrencoder.Encoder;
import qrencoder.QRCode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import barcodecommon.BitMatrix;

import java.util.Map;

import barcode.Writer;

/**
 * This object renders a QR Code as a BitMatrix.
 */
public final class QRCodeWriter implements Writer {

  /**
   * Quiet zone width in modules on each side, used when no MARGIN hint is given.
   */
  public static final int DEFAULT_QUIET_ZONE = 4;

  @Override
  public BitMatrix encode(String contents, BarcodeFormat format, int width, int height) 
  throws WriterException {
    return encode(contents, format, width, height, null);
  }

  /**
   * Encode the contents following specified format.
   * {@code width} and {@code height} are required size.
   * This method may return bigger size {@code BitMatrix}
   * when specified size is too small.
   * The user can set both {@code width} and {@code height} to zero
   * to get smallest matrix.
   *
   */ 
  @Override
  public BitMatrix encode(String contents, 
                          BarcodeFormat format,
                          int width, 
                          int height,
                          Map<EncodeHintType,?> hints) throws WriterException {

    // A null contents throws NullPointerException here, before the format check.
    if (contents.isEmpty()) {
      throw new IllegalArgumentException("Found empty contents");
    }

    if (format != BarcodeFormat.QR_CODE) {
      throw new IllegalArgumentException("Can only encode QR_CODE, but got " + format);
    }

    // Zero is allowed for either side and yields the smallest matrix that fits the code and quiet
    // zone.
    if (width < 0 || height < 0) {
      throw new IllegalArgumentException(
          "Requested dimensions are too small: " + width + 'x' + height);
    }

    ErrorCorrectionLevel errorCorrectionLevel = ErrorCorrectionLevel.L;
    int quietZone = DEFAULT_QUIET_ZONE; 
    if (hints != null) {
      if (hints.containsKey(EncodeHintType.ERROR_CORRECTION)) {
        // The hint is read by its toString name, so an ErrorCorrectionLevel or a string such as
        // "M" both work. An unknown name throws IllegalArgumentException.
        errorCorrectionLevel = 
          ErrorCorrectionLevel.valueOf(hints.get(EncodeHintType.ERROR_CORRECTION).toString());
      }
      if (hints.containsKey(EncodeHintType.MARGIN)) {
        // A MARGIN that does not parse as an integer throws NumberFormatException.
        quietZone = Integer.parseInt(hints.get(EncodeHintType.MARGIN).toString());
      }
    }

    QRCode code = Encoder.encode(contents, errorCorrectionLevel, hints);
    return renderResult(code, width, height, quietZone);
  }

  /**
   * Renders a {@link QRCode} as a {@link BitMatrix}.
   */
  public static BitMatrix renderResult(QRCode code, int width, int height, int quietZone) {
    ByteMatrix input = code.matrix;
    // The encoder must have built a matrix before rendering.
    if (input == null) {
      throw new IllegalStateException();
    }
    int inputWidth = input.width;
    int inputHeight = input.height;
    // Example: a 21x21 symbol with quiet zone 4 needs 29x29 modules.
    int qrWidth = inputWidth + (quietZone << 1);
    int qrHeight = inputHeight + (quietZone << 1);
    int outputWidth = Math.max(width, qrWidth);
    int outputHeight = Math.max(height, qrHeight);

    // Whole-pixel scale factor shared by both axes, so modules stay square. It is at least 1,
    // since each output side is at least the size with quiet zone.
    int multiple = Math.min(outputWidth / qrWidth, outputHeight / qrHeight);
    // Padding includes both the quiet zone and the extra white pixels to accommodate the requested
    // dimensions. For example, if input is 25x25 the QR will be 33x33 including the quiet zone.
    // If the requested size is 200x160, the multiple will be 4, for a QR of 132x132. These will
    // handle all the padding from 100x100 (the actual QR) up to 200x160.
    int leftPadding = (outputWidth - (inputWidth * multiple)) / 2;
    int topPadding = (outputHeight - (inputHeight * multiple)) / 2;

    BitMatrix output = new BitMatrix(outputWidth, outputHeight);

    for (int inputY = 0, outputY = topPadding; inputY < inputHeight; inputY++, outputY += multiple) {
      // Write the contents of this row of the barcode
      for (int inputX = 0, outputX = leftPadding; inputX < inputWidth; inputX++, outputX += multiple) {
        if (input.get(inputX, inputY) == 1) {
          // Each dark module becomes a multiple x multiple block of set pixels. Light modules and
          // padding stay unset.
          output.setRegion(outputX, outputY, multiple, multiple);
        }
      }
    }

    return output;
  }
}
