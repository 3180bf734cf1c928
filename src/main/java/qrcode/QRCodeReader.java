package qrcode;

import qrdetector.Detector;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.ResultMetadataType;

import barcodecommon.BarcodeResult;
import barcodecommon.BitMatrix;
import barcodecommon.DecoderResult;

import java.util.List;
import java.util.Map;

import barcode.BinaryBitmap;
import barcode.ResultPoint;
import barcode.Reader;
import barcode.Result;

import qrdecoder.Decoder;
import qrdecoder.QRCodeDecoderMetaData;

/**
 * This implementation can detect and decode QR Codes in an image.
 */
public class QRCodeReader implements Reader {

  /**
   * Shared zero-length array used as the result points on the pure-barcode path, where no finder
   * pattern positions are located.
   */
  public static final ResultPoint[] EMPTY_POINTS = new ResultPoint[0];

  public final Decoder decoder = new Decoder();

  public final Decoder getDecoder() {
    return decoder;
  }

  /**
   * Locates and decodes a QR code in an image.
   *
   * @return the decoded result of the QR code
   * @throws NotFoundException if a QR code cannot be found
   * @throws FormatException if a QR code cannot be decoded
   * @throws ChecksumException if error correction fails
   */
  @Override
  public Result decode(BinaryBitmap image) throws NotFoundException, ChecksumException, FormatException {
    return decode(image, null);
  }

  @Override
  public final Result decode(BinaryBitmap image, Map<DecodeHintType,?> hints)
      throws NotFoundException, ChecksumException, FormatException {
    DecoderResult decoderResult;
    ResultPoint[] points;
    // Only the presence of the PURE_BARCODE hint matters; its value is never read. That path skips
    // detection and samples the bitmap directly.
    if (hints != null && hints.containsKey(DecodeHintType.PURE_BARCODE)) {
      BitMatrix bits = extractPureBits(image.getBlackMatrix());
      decoderResult = decoder.decode(bits, hints);
      points = EMPTY_POINTS;
    } else {
      BarcodeResult detectorResult = new Detector(image.getBlackMatrix()).detect(hints);
      decoderResult = decoder.decode(detectorResult.getBits(), hints);
      points = detectorResult.getPoints();
    }

    // Let mirrored-code metadata adjust the result points
    if (decoderResult.other instanceof QRCodeDecoderMetaData) {
      ((QRCodeDecoderMetaData) decoderResult.other).applyMirroredCorrection(points);
    }

    Result result = new Result(decoderResult.text, decoderResult.rawBytes, points,
                               BarcodeFormat.QR_CODE);
    List<byte[]> byteSegments = decoderResult.byteSegments;
    if (byteSegments != null) {
      result.putMetadata(ResultMetadataType.BYTE_SEGMENTS, byteSegments);
    }
    String ecLevel = decoderResult.ecLevel;
    if (ecLevel != null) {
      result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, ecLevel);
    }
    if (decoderResult.hasStructuredAppend()) {
      result.putMetadata(ResultMetadataType.STRUCTURED_APPEND_SEQUENCE,
                         decoderResult.structuredAppendSequenceNumber);
      result.putMetadata(ResultMetadataType.STRUCTURED_APPEND_PARITY,
                         decoderResult.structuredAppendParity);
    }
    // Always recorded, so a clean read carries a count of zero.
    result.putMetadata(ResultMetadataType.ERRORS_CORRECTED, decoderResult.errorsCorrected);

    // The identifier is "]Q" followed by the decoder's symbology modifier.
    result.putMetadata(ResultMetadataType.SYMBOLOGY_IDENTIFIER, "]Q" + decoderResult.symbologyModifier);

    return result;
  }

  @Override
  public void reset() {
    // do nothing
  }

  /**
   * This method detects a code in a "pure" image -- that is, pure monochrome image
   * which contains only an unrotated, unskewed, image of a code, with some white border
   * around it. This is a specialized method that works exceptionally fast in this special
   * case.
   */
  public static BitMatrix extractPureBits(BitMatrix image) throws NotFoundException {

    // A null from either corner lookup is treated as no code found.
    int[] leftTopBlack = image.getTopLeft();
    int[] rightBottomBlack = image.getBottomRight();
    if (leftTopBlack == null || rightBottomBlack == null) {
      throw NotFoundException.getNotFoundInstance();
    }

    // Throws NotFoundException when the diagonal from the top-left corner reaches an image edge
    // first.
    float moduleSize = moduleSize(leftTopBlack, image);

    int top = leftTopBlack[1];
    int bottom = rightBottomBlack[1];
    int left = leftTopBlack[0];
    int right = rightBottomBlack[0];

    // Sanity check!
    if (left >= right || top >= bottom) {
      throw NotFoundException.getNotFoundInstance();
    }

    // A non-square bounding box keeps its height as the side length. It fails if the widened box
    // would pass the right image edge.
    if (bottom - top != right - left) {
      // Assume it's a square, so use height as the width
      right = left + (bottom - top);
      if (right >= image.width) {
        // Abort if that would not fit in this image
        throw NotFoundException.getNotFoundInstance();
      }
    }

    // Pixel span is inclusive, so 210 pixels across (left 0, right 209) at moduleSize 10 gives 21
    // modules.
    int matrixWidth = Math.round((right - left + 1) / moduleSize);
    int matrixHeight = Math.round((bottom - top + 1) / moduleSize);
    if (matrixWidth <= 0 || matrixHeight <= 0) {
      throw NotFoundException.getNotFoundInstance();
    }
    if (matrixHeight != matrixWidth) {
      // Only possibly decode square regions
      throw NotFoundException.getNotFoundInstance();
    }

    // Push in the "border" by half the module width so that we start
    // sampling in the middle of the module. Just in case the image is a
    // little off, this will help recover.
    int nudge = (int) (moduleSize / 2.0f);
    // With moduleSize 10 the nudge is 5, so sampling starts 5 pixels inside the first module.
    top += nudge;
    left += nudge;

    // But careful that this does not sample off the edge
    // "right" is the farthest-right valid pixel location -- right+1 is not necessarily
    // This is positive by how much the inner x loop below would be too large
    int nudgedTooFarRight = left + (int) ((matrixWidth - 1) * moduleSize) - right;
    // Example: left 5, 21 modules of 10.4 pixels, right 208. The last sample falls at 5 + 208 =
    // 213, which is 5 past the edge, so left moves back 5. If the overshoot is larger than the
    // nudge, shifting back cannot fit it.
    if (nudgedTooFarRight > 0) {
      if (nudgedTooFarRight > nudge) {
        // Neither way fits; abort
        throw NotFoundException.getNotFoundInstance();
      }
      left -= nudgedTooFarRight;
    }
    // See logic above
    int nudgedTooFarDown = top + (int) ((matrixHeight - 1) * moduleSize) - bottom;
    if (nudgedTooFarDown > 0) {
      if (nudgedTooFarDown > nudge) {
        // Neither way fits; abort
        throw NotFoundException.getNotFoundInstance();
      }
      top -= nudgedTooFarDown;
    }

    // Now just read off the bits
    BitMatrix bits = new BitMatrix(matrixWidth, matrixHeight);
    // Samples at top + y * moduleSize and left + x * moduleSize, truncated to whole pixels, one
    // sample per module.
    for (int y = 0; y < matrixHeight; y++) {
      int iOffset = top + (int) (y * moduleSize);
      for (int x = 0; x < matrixWidth; x++) {
        if (image.get(left + (int) (x * moduleSize), iOffset)) {
          bits.set(x, y);
        }
      }
    }
    return bits;
  }

  // Walks diagonally from the top-left corner across five color changes and divides by 7
  public static float moduleSize(int[] leftTopBlack, BitMatrix image) throws NotFoundException {
    int height = image.height;
    int width = image.width;
    int x = leftTopBlack[0];
    int y = leftTopBlack[1];
    boolean inBlack = true;
    int transitions = 0;
    // The walk starts on black and stops at the fifth color change. This crosses the finder
    // pattern's 1:1:3:1:1 runs, which total 7 modules.
    while (x < width && y < height) {
      if (inBlack != image.get(x, y)) {
        if (++transitions == 5) {
          break;
        }
        inBlack = !inBlack;
      }
      x++;
      y++;
    }
    // Hitting an image edge before the fifth change means no complete finder pattern lies on the
    // diagonal.
    if (x == width || y == height) {
      throw NotFoundException.getNotFoundInstance();
    }
    // Example: a stop 70 pixels along x from the corner gives 70 / 7 = 10 pixels per module.
    return (x - leftTopBlack[0]) / 7.0f;
  }

}
