/*
 * Finds several finder-pattern triples in one BitMatrix. findBarcodes scans every skip-th row,
 * counting black-white-black-white-black run lengths, and passes each run set that
 * foundPatternCross accepts to the inherited handlePossibleCenter. findCandidateGroups then reads
 * the inherited possibleCenters, keeps those with a count of at least 2, and sorts them from
 * largest to smallest module size. It then tries each triple of similar size, keeping those that
 * form a roughly isosceles right triangle with a plausible module count. Each kept triple is
 * ordered by ResultPoint.orderBestPatterns and wrapped in a FinderPatternInfo.
 */
package decoder.multi;

import ab.FinderPattern;
import ab.FinderPatternFinder;
import ab.FinderPatternInfo;

import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;

import da.BitMatrix;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import x9.ResultPoint;
import x9.ResultPointCallback;

//多检测器类
public final class MultiDetector extends FinderPatternFinder {

    //0.创建所需的常量
    public static final float MIN_MODULE_COUNT=9.0F;
    /**
     * Together with MIN_MODULE_COUNT, this bounds the average number of modules along a triangle
     * leg: a triple averaging under 9 or over 180 is rejected.
     */
    public static final float MAX_MODULE_COUNT = 180.0F;
    public static final  FinderPatternInfo[] EMPTY_RESULTS = new  FinderPatternInfo[0];
    public static final FinderPattern[] EMPTY_PATTERNS = new FinderPattern[0];
    public static final FinderPattern[][] EMPTY_PATTERN_GROUPS = new FinderPattern[0][];//4.存放3个一组的多个FinderPattern
    /**
     * Two sizes count as too different only when the relative gap reaches 0.05 and the absolute
     * gap also exceeds SIZE_DIFF_ABS. For example, 10 and 10.4 pass on the absolute test, while 10
     * and 10.6 fail both tests and end the loop.
     */
    public static final  float SIZE_DIFF_RATIO = 0.05F;
    public static final  float SIZE_DIFF_ABS = 0.5F;

    //1.构造方法
    public MultiDetector(BitMatrix image,ResultPointCallback call){
        super(image,call);
    }

    //15.内嵌模块大小比较类(按模块大小从大到小排序)
    public static final class ModuleSizeComparator implements Comparator<FinderPattern>, Serializable {
        public ModuleSizeComparator() {
        }

        @Override
        public int compare(FinderPattern center1, FinderPattern center2) {
            // The arguments are read swapped, so a larger estimatedModuleSize sorts first, giving
            // descending order.
            double size1 = (double)center2.estimatedModuleSize;
            double size2 = (double)center1.estimatedModuleSize;
            return size1 < size2?-1:(size1 > size2?1:0);
        }
    }

    //2.查找条形码
    public FinderPatternInfo[] findBarcodes(Map<DecodeHintType,?> hints) throws NotFoundException {
        //1.是否加强查找
        boolean tryHarder=hints!=null&&hints.containsKey(DecodeHintType.TRY_HARDER);
        //2.检测矩阵
        BitMatrix matrix = image;
        int height=matrix.height;
        int width = matrix.width;
        //3.根据矩阵高度计算行扫描步长
        int skip = 3*height/388;
        // With integer division, height 1000 gives 3000/388 = 7, while height 300 gives 2, which
        // is raised to 3. TRY_HARDER always forces 3.
        if(skip<3||tryHarder){
            skip=3;
        }
        //4.创建每次循环的5个像素点个数统计结果
        int[] stateCount=new int[5];
        //5.像素矩阵按照步长skip逐行扫描并检测结果
        for(int i=skip-1;i<height;i+=skip){
            //6.重置存放检测个数
            Arrays.fill(stateCount,0);
            //7.初始化扫描状态
            int testState=0;
            //8.逐个像素扫描，stateCount依次统计 黑-白-黑-白-黑 五段像素长度
            for (int j=0;j<width;j++){
                boolean inBlack=matrix.get(j,i);      //圆点是不是黑色块
                // 9.如果是黑色块
                if (inBlack){
                    // Even states count black runs and odd states count white runs, so a black
                    // pixel during a white run moves to the next black state; states run from 0 to
                    // 4.
                    if((testState&1)==1){  //当前在白色计数状态则切换到下一个状态
                        testState += 1;
                    }
                    stateCount[testState]++;    //当前状态+1
                //10.如果不是黑色块
                }else{
                    if((testState&1)==0){       //当前在黑色计数状态
                        // A white pixel arriving after the fifth run closes a candidate, and the
                        // current counts are tested as one set.
                        if(testState== 4){      //并且已是最后一个状态
                            if (foundPatternCross(stateCount)) { //符合定位图案比例
                                // i is the row and j is the column where the fifth run ended.
                                if (handlePossibleCenter(stateCount, i, j)) {//确认为可能的中心点
                                    testState=0;              //确认成功
                                    Arrays.fill(stateCount, 0); //置零则可以等待下一场检测
                                } else {
                                    FinderPatternFinder.doShiftCounts2(stateCount);//否则计数左移两位后继续扫描
                                    // State 3 is a white-counting state, so scanning continues
                                    // inside the shifted counts instead of restarting from state
                                    // 0.
                                    testState=3;
                                }
                            }else{// 否则计数左移两位后继续扫描
                                FinderPatternFinder.doShiftCounts2(stateCount);
                                testState=3;
                            }
                        }else{
                            // From states 0 and 2, a white pixel starts the next white run.
                            // Leading white pixels in a row therefore go into state 1, with state
                            // 0 left at zero.
                            testState += 1;
                            stateCount[testState]++;
                        }
                    }
                    //11.当前在白色计数状态
                    else{
                        stateCount[testState]++; //当前统计结果测量
                    }
                }
            }
            //行尾处理最后一组计数
            if(foundPatternCross(stateCount)){
                // At the end of a row the counts are tested whatever the state, with width as the
                // end column, so a pattern touching the right edge is still considered. The result
                // is ignored because the row is finished.
                handlePossibleCenter(stateCount,i,width);
            }
        }
        //12.多维条形码搜索所有分组
        FinderPattern[][] findCandidateGroups=findCandidateGroups();
        //13.保存每一个条形码的结果
        List<FinderPatternInfo> results = new ArrayList();
        //14.将所有分组的条形码结果收集
        for(FinderPattern[] finderPatternArr:findCandidateGroups){
            // Groups from the exhaustive search are already ordered, but the single group returned
            // when exactly three candidates exist is not, so this call is what orders it.
            ResultPoint.orderBestPatterns(finderPatternArr);//每个点数组进行序号排序
            FinderPatternInfo finderPatternInfo = new FinderPatternInfo(finderPatternArr);
            results.add(finderPatternInfo);
        }
        if(results.isEmpty()){
            return EMPTY_RESULTS;
        }else{
            return (FinderPatternInfo[])results.toArray(EMPTY_RESULTS);
        }
    }

    //3.查找符合条件的条形码
    public final FinderPattern[][] findCandidateGroups() throws NotFoundException {
        //1.收集所有可能的点
        List<FinderPattern> possible=new ArrayList<FinderPattern>();
        for(FinderPattern pattern:possibleCenters){
            if(pattern.count>=2){
                possible.add(pattern);
            }
        }
        int maxi = possible.size();
        // Fewer than three candidates with a count of at least 2 cannot form a group, so
        // NotFoundException is thrown and propagates out of findBarcodes.
        if(maxi<3){
            throw NotFoundException.getNotFoundInstance();
        }
        // Exactly three candidates are returned as the only group, without the size and triangle
        // checks applied below.
        if(maxi==3){
            FinderPattern[] patternArr = (FinderPattern[])possible.toArray(EMPTY_PATTERNS);
            return new FinderPattern[][]{patternArr}; // 如果就三个点则直接返回
        }
        // Descending order is what lets the inner loops break early, because later entries only
        // get smaller.
        Collections.sort(possible,new ModuleSizeComparator());//排序
        //5.存放所有可能的条形码点分组结果
        List<FinderPattern[]> results= new ArrayList<FinderPattern[]>();
        //6.穷举可能的3个中心点组合
        for(int i=0;i<maxi-2;i++){
            //7.收集第i个点x
            FinderPattern x = possible.get(i);
            if(x==null) continue;

            // Indices keep i < y < z, so each triple is tried once. A center is not removed after
            // use, so it can appear in several groups.
            for(int y=i+1;y<maxi-1;y++){
                //8.收集第y个点
                FinderPattern y1 = possible.get(y);
                if(y1==null)continue;

                //9.第i个与第y个点的模块大小差距
                float yDiffAll = x.estimatedModuleSize-y1.estimatedModuleSize;          //所有的差距
                // Because sizes descend, x is never smaller than y1, so this ratio is never
                // negative.
                float dr = yDiffAll/ Math.min(x.estimatedModuleSize,y1.estimatedModuleSize);//相对差距
                float yModuleSizeDiff = Math.abs(x.estimatedModuleSize-y1.estimatedModuleSize);
                // 10.模块大小差距过大时，后续的点差距只会更大，结束本轮
                if(yModuleSizeDiff>SIZE_DIFF_ABS&&dr>=SIZE_DIFF_RATIO){
                    break;
                }

                for(int z=y+1;z<maxi;z++){
                    //11.收集第z个点
                    FinderPattern z1 = possible.get(z);
                    if(z1==null)continue;
                    //12.利用z算点差距
                    float zDiffAll = y1.estimatedModuleSize-z1.estimatedModuleSize;//所有差距
                    float dr2 = zDiffAll/ Math.min(y1.estimatedModuleSize,z1.estimatedModuleSize);//相对差距
                    float yModuleSizeDiff1 = Math.abs(y1.estimatedModuleSize-z1.estimatedModuleSize);
                    // This compares against y1 rather than x, so sizes that drift slowly across x,
                    // y1 and z1 can pass both checks.
                    if (yModuleSizeDiff1> SIZE_DIFF_ABS &&dr2>=SIZE_DIFF_RATIO){
                        //13.找到不合理的点
                        break;
                    }
                    //14.找到3个点
                    FinderPattern[] finderPatternInfo = {x,y1,z1};
                    // Ordering must come before measuring, because dA and dC below are taken as
                    // the two legs meeting at topLeft and dB as the side opposite it.
                    ResultPoint.orderBestPatterns(finderPatternInfo);//按左下、左上、右上排序
                    FinderPatternInfo info=new FinderPatternInfo(finderPatternInfo);
                    //15.计算3个二维码识别点形成的直角三角形距离
                    float dA = ResultPoint.distance(info.topLeft, info.bottomLeft);//左上-左下
                    float dB = ResultPoint.distance(info.topRight, info.bottomLeft);//右上-左下
                    float dC = ResultPoint.distance(info.topLeft, info.topRight);//左上-右上
                    // This is the average leg length in modules: legs of 200 and 210 pixels with
                    // module size 5 give 410/10 = 41, which lies within 9 to 180.
                    float moduleSize = (dA + dC) / (x.estimatedModuleSize * 2.0F);//估计的模块数
                    //16.模块数过多或者过少，两直角边不等长，认为不是条形码码值
                    if(moduleSize>MAX_MODULE_COUNT || moduleSize<MIN_MODULE_COUNT ||
                            Math.abs((dA-dC)/Math.min(dA,dC))  >=0.1F){
                        continue;
                    }
                    //17.剔除不是直角的三角形
                    float f = (float)Math.sqrt((double)dA * (double)dA + (double)dC * (double)dC);
                    if(Math.abs((dB-f)/Math.min(dB,f))>=0.1F){
                        continue;
                    }

                    // The stored array is the one reordered above, so each group is already in
                    // orderBestPatterns order.
                    results.add(finderPatternInfo);
                }
            }
        }
        //18.没找到多维条形码
        if(results.isEmpty()){
            throw NotFoundException.getNotFoundInstance();
        }else{
            return (FinderPattern[][])results.toArray(EMPTY_PATTERN_GROUPS);
        }
    }


}
