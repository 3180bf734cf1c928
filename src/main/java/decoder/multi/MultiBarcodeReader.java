/*
 * Locates several barcodes in one BitMatrix. decodeMultiple passes the image and an optional
 * result-point callback from the hints to MultiDetector, which returns groups of three finder
 * patterns. Each group is turned into a DetectorResult by the inherited processFinderPatternInfo.
 * A group whose processing throws ReaderException is dropped, so an image where every group fails
 * yields an empty array instead of an exception.
 */
package decoder.multi;

import ab.Detector;
import ab.FinderPatternInfo;

import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.ReaderException;

import da.BitMatrix;
import da.DetectorResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import x9.ResultPointCallback;

//多条码检测器类
public final class MultiBarcodeReader  extends Detector{

    //1.空结果数组
    public static final DetectorResult[] EMPTY_RESULTS = new DetectorResult[0];

    public MultiBarcodeReader(BitMatrix image) {
        super(image);
    }
    //6.检测BitMatrix中的多个条码
    public DetectorResult[] decodeMultiple(Map<DecodeHintType,?> hints) throws NotFoundException {
        BitMatrix matrix=image;               //2.多条形码检测器需要的BitMatrix参数
        ResultPointCallback call;       //3.定义多条形码检测器需要的结果点位置回调函数参数
        if(hints==null){
            call=null;
        }else{
            Object needResultPointCallback = hints.get(DecodeHintType.NEED_RESULT_POINT_CALLBACK);
            // The hint value is cast directly, so anything other than a ResultPointCallback under
            // this key throws ClassCastException; a missing key gives null.
            call=(ResultPointCallback) needResultPointCallback;
        }
        MultiDetector multiDetector=new MultiDetector(matrix,call);           //4.构造多条码检测类
        FinderPatternInfo[] finderPatternInfos=multiDetector.findBarcodes(hints); //5.检测得到详细结构数据
        // NotFoundException signals that no groups were found at all, which is distinct from the
        // empty result returned when groups exist but none can be processed.
        if(finderPatternInfos.length==0){
            throw NotFoundException.getNotFoundInstance();
        }
        List<DetectorResult> results=new ArrayList<DetectorResult>();
        for(FinderPatternInfo info:finderPatternInfos){
            try{
                Object result = processFinderPatternInfo(info);
                results.add((DetectorResult) result);           //7.添加结果
            }catch(ReaderException re){
                //8.就算有问题依然继续
            }

        }
        if(results.isEmpty()){                                           //9.没有找到任何条形码
            return EMPTY_RESULTS;
        }else{
            return results.toArray(EMPTY_RESULTS);                  //10.返回所有找到的条形码
        }
    }
}
