/*
 * Finds and decodes every QR symbol in a bitmap. decodeMultiple takes the bitmap's black matrix,
 * asks MultiBarcodeReader for candidate detections and decodes each with the inherited decoder,
 * attaching byte segments, error correction level and structured-append sequence and parity as
 * metadata. A detection whose decoding throws a ReaderException is skipped. mergeStructuredAppend
 * then pulls out the results that carry a sequence number, orders them, and joins their text, raw
 * bytes and byte segments into one result with no points, added after the results without a
 * sequence number.
 */
package app.qrcode.multi;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.ReaderException;
import com.google.zxing.ResultMetadataType;

import result.BarcodeResult;
import result.DecoderResult;

import decoder.multi.MultiBarcodeReader;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import multi.Reader;

import qrcode.QRCodeReader;

import barcode.BinaryBitmap;
import barcode.GeometryUtils;
import barcode.Result;

import qrdecoder.PointsCallback;

/**
 * This implementation can detect and decode multiple QR Codes in an image.
 */
public final class MultiQrCodeReader extends QRCodeReader implements Reader {

  /**
   * Shared zero-length array, returned when nothing decodes and used as the type argument to
   * toArray, which allocates a fresh array whenever the list is non-empty.
   */
  public static final Result[] EMPTY_RESULTS = new Result[0];
  /**
   * The merged result spans several symbols, so it gets no location points.
   */
  public static final GeometryUtils[] NO_POINTS = new GeometryUtils[0];


  public static final class SequenceComparator implements Comparator<Result>, Serializable {
    @Override
    public int compare(Result first, Result second) {
      // Ascending by sequence number; parts numbered 2, 0, 1 are ordered 0, 1, 2.
      return Integer.compare((Integer) first.resultMetadata.get(ResultMetadataType.STRUCTURED_APPEND_SEQUENCE),
          (Integer) second.resultMetadata.get(ResultMetadataType.STRUCTURED_APPEND_SEQUENCE));
    }
  }

  public static List<Result> mergeStructuredAppend(List<Result> results) {
    List<Result> newResults = new ArrayList<>();
    List<Result> saResults = new ArrayList<>();
    for (Result result : results) {
      if (result.resultMetadata.containsKey(ResultMetadataType.STRUCTURED_APPEND_SEQUENCE)) {
        saResults.add(result);
      } else {
        newResults.add(result);
      }
    }
    // With no sequenced parts the input list itself is returned unchanged.
    if (saResults.isEmpty()) {
      return results;
    }

    // Sort parts by sequence number
    Collections.sort(saResults, new SequenceComparator());

    // Merge
    StringBuilder concatedText = new StringBuilder();
    ByteArrayOutputStream rawBytesStream = new ByteArrayOutputStream();
    ByteArrayOutputStream byteSegmentsStream = new ByteArrayOutputStream();
    // Each part that has a sequence number feeds this single merged result; for example, texts
    // "AB" then "CD" in sequence order give "ABCD", and their raw bytes are appended in the same
    // order.
    for (Result saResult : saResults) {
      concatedText.append(saResult.text);
      byte[] rawBytes = saResult.rawBytes;
      rawBytesStream.write(rawBytes, 0, rawBytes.length);
      @SuppressWarnings("unchecked")
      Iterable<byte[]> byteSegments =
          (Iterable<byte[]>) saResult.resultMetadata.get(ResultMetadataType.BYTE_SEGMENTS);
      if (byteSegments != null) {
        for (byte[] byteSegment : byteSegments) {
          byteSegmentsStream.write(byteSegment, 0, byteSegment.length);
        }
      }
    }
    Result newExR = new Result(
        concatedText.toString(), rawBytesStream.toByteArray(), NO_POINTS, BarcodeFormat.QR_CODE);
    if (byteSegmentsStream.size() > 0) {
      // All parts' segments end up in one byte array wrapped in a single-element list, and only
      // when at least one segment byte was written.
      newExR.putMetadata(ResultMetadataType.BYTE_SEGMENTS, Collections.singletonList(byteSegmentsStream.toByteArray()));
    }
    // Results without a sequence number keep their detection order and the merged result comes
    // last.
    newResults.add(newExR);
    return newResults;
  }

  @Override
  public Result[] decodeMultiple(BinaryBitmap image) throws NotFoundException {
    // Decodes with null hints.
    return decodeMultiple(image, null);
  }
  @Override
  public Result[] decodeMultiple(BinaryBitmap image, Map<DecodeHintType,?> hints)
      throws NotFoundException {
    List<Result> results = new ArrayList<>();
    MultiBarcodeReader detector = new MultiBarcodeReader(image.getBlackMatrix());
    for (BarcodeResult detectorResult : detector.detectMulti(hints)) {
      try {
        DecoderResult decoderResult = decoder.decode(detectorResult.getBits(), hints);
        GeometryUtils[] points = detectorResult.getPoints();
        // Hands the detection's points to a callback object the decoder returned, when there is
        // one.
        if (decoderResult.other instanceof PointsCallback) {
          ((PointsCallback) decoderResult.other).onPoints(points);
        }
        Result result = new Result(decoderResult.text,
            decoderResult.rawBytes, points, BarcodeFormat.QR_CODE);
        List<byte[]> byteSegments = decoderResult.byteSegments;
        if (byteSegments != null) {
          result.putMetadata(ResultMetadataType.BYTE_SEGMENTS, byteSegments);
        }
        String ecLevel = decoderResult.ecLevel;
        if (ecLevel != null) {
          result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, ecLevel);
        }
        // Sequence and parity are stored only for structured-append symbols, and the sequence is
        // what later routes a result into the merge.
        if (decoderResult.hasStructuredAppend()) {
          result.putMetadata(ResultMetadataType.STRUCTURED_APPEND_SEQUENCE,
              decoderResult.structuredAppendSequenceNumber);
          result.putMetadata(ResultMetadataType.STRUCTURED_APPEND_PARITY,
              decoderResult.structuredAppendParity);
        }
        results.add(result);
      } catch (ReaderException re) {
        // ignore and continue 
      }
    }
    // When every detection failed or none was found, the shared empty array is returned instead of
    // throwing NotFoundException.
    if (results.isEmpty()) {
      return EMPTY_RESULTS;
    } else {
      results = mergeStructuredAppend(results);
      return results.toArray(EMPTY_RESULTS);
    }
  }

}
