/*
 * Turns MediaPipe hand landmarks and palm detections into confirmed gesture events, and manages
 * whether recognition is open or suspended. Callers register two weakly held listeners. A
 * configure listener starts and releases the MediaPipe setup, and a tracker listener hears start,
 * stop and success. Each frame goes through readHandleGestureData, which classifies each hand with
 * JXHandPostureHelper, pairs left and right halves into two-hand gestures, then filters by the
 * device's allowed gesture mask, any active prohibit window and the first detection's score. A
 * gesture is reported only after more than eight steady matches of the same gesture within one
 * second; after that the repetition cache in handTrackMap is cleared.
 */
package com.pelrono.dratanix.managers.cameraAbout.tracking.mediaPipe.handTracker;

import app.gl.Logger;

import android.graphics.PointF;
import android.graphics.RectF;

import com.google.mediapipe.formats.proto.DetectionProto.Detection;
import com.google.mediapipe.formats.proto.LandmarkProto.NormalizedLandmark;
import com.google.mediapipe.formats.proto.LandmarkProto.NormalizedLandmarkList;
import com.pelrono.dratanix.managers.cameraAbout.tracking.mediaPipe.handTracker.model.JXHandDistinguishModel;
import com.pelrono.dratanix.managers.cameraAbout.tracking.mediaPipe.handTracker.model.JXHandProhibitTrackTimeModel;

import app.device2.DeviceConfig;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class JXHandleTrackerManager {

    private static final String TAG=JXHandleTrackerManager.class.getSimpleName();
    private static final String LogTag="手势管理器 - ";

    // 检测相关的参数定义 Start
    public static final String BINARY_GRAPH_NAME = "hand_tracking_mobile_gpu.binarypb";
    /**
     * Graph asset, stream and side-packet names, exposed as constants for the code that builds the
     * MediaPipe graph; no method in this class reads them.
     */
    public static final String INPUT_VIDEO_STREAM_NAME = "input_video";
    public static final String OUTPUT_VIDEO_STREAM_NAME = "output_video";
    public static final String OUTPUT_HANDEDNESS_STREAM_NAME = "handedness";
    public static final String OUTPUT_LANDMARKS_STREAM_NAME = "hand_landmarks";
    public static final String OUTPUT_DETECTIONS_STREAM_NAME = "palm_detections";
    public static final String INPUT_NUM_HANDS_SIDE_PACKET_NAME = "num_hands";
    // 检测相关的参数定义 End

    //特征结果： 原始数字 	二进制
    //特征类型 1 （0b 0000 0000 0000 0000 0000 0000 0000 0001）： 没有特征
    //特征类型 2 （0b 0000 0000 0000 0000 0000 0000 0000 0010）: 手掌
    //特征类型 4 （0b 0000 0000 0000 0000 0000 0000 0000 0100）: 握拳（紧握着）
    //特征类型 8 （0b 0000 0000 0000 0000 0000 0000 0000 1000）: OK
    //特征类型 16 （0b 0000 0000 0000 0000 0000 0000 0001 0000）: 双手 L
    //特征类型 32（0b 0000 0000 0000 0000 0000 0000 0010 0000）: 双手点赞
    public static final int NUM_HANDS = 10;

    // 检测结果的可信度 Score
    public static final float HandPost_Score = 0.79f;

    /**
     * A hand counts as left when the first label of its palm detection contains LeftHandTag; any
     * other label makes it a right hand.
     */
    public static final String RightHandTag="Right";
    public static final String LeftHandTag="Left";

    // 检测正确的总时长保持
    private final int TrackSuccessTime=1000;
    //检测正确总时长取样数
    private final int TrackSuccessCount=8;

    /**
     * Orientation code passed to every posture check and copied into each model;
     * readHolisticPostureData branches on the values 0 to 3.
     */
    private int mCurrentDeviceOrientation;
    
    //  是否来自于前置相机，是则为前置手势
    private boolean isFrontCamera=false;

    // 是否已经开启了手势识别，这是管理的状态，并不代表 MediaPipe 的状态
    private boolean isOpenHandleGesture = false;
    // 手势是否已经挂起了，挂起时采集数据后，没有下一步的处理
    private boolean isPending=false;

    //只追踪双手 L 手势（16）
    //也就是说 即使其他手势符合条件，都不会触发
    private boolean isOnlyTrackHandPostTypeLeftRightL =false;

    //记录用户是否直接关闭了手势
    //如果是用户直接关闭了手势，那也就没有必要在开启
    private boolean isUserCloseHandGesture =false;
    //手势是否允许操作
    private boolean isCanHandGesture =false;


    //要显示手势线路
    public boolean showHandleLine=false;

    /**
     * Pixel size used to scale normalized landmark rectangles and centers; a non-positive width or
     * height makes handleGestureCheck return unknown for every hand.
     */
    public int mScreenWidth;
    public int mScreenHeight;
    public float mDensity;

    public int nScreenWidth;
    public int nScreenHeight;

    // mIsOpenWaitMediaPipeConfigurationComplete
    // 如果外界调用开启手势识别函数时，因为 MediaPipe 配置未配置好，则在配置完成后立即开启识别
    private boolean mIsOpenWaitMediaPipeConfigurationComplete;

    //监听
    private WeakReference<HandleTrackerManagerListener> weakListener;
    /**
     * Both listeners are weak references, so once a referent is collected the matching calls are
     * skipped without error; a null configure reference means MediaPipe is not ready yet, and
     * opening is deferred.
     */
    private WeakReference<JXHandleConfigureListener> mWeakConfigureListener;

    //当前采集到的手掌特征标记组
    private List<Detection> multiHandDetection;
    /**
     * The first score of this list's first entry gates every gesture; readHandleGestureData drops
     * frames while the list is null or empty, so updateMultiHandDetectionScore must be called
     * before frames arrive.
     */
    private List<Detection> multiHandDetectionScore;

    // 手势的记录数组。
    // 记录每个时间节点，手势的出现
    // Key，手势的保存值，通过工具转换得到的。Value，JXHandTrackRecordModel
    private HashMap handTrackMap =new HashMap();

    // 禁止识别的手势记录。Key，手势的保存值。Value，JXHandProhibitTrackTimeModel
    private HashMap handProhibitTrackTimeDic=new HashMap();

    //init
    public JXHandleTrackerManager(int mScreenWidth, int mScreenHeight, float mDensity){

        this.mDensity=mDensity;

        this.mScreenWidth=mScreenWidth;
        this.mScreenHeight=mScreenHeight;

        this.nScreenWidth=mScreenWidth;
        this.nScreenHeight=mScreenHeight;

        // No open request is waiting at construction; the flag is set only by openHandleGesture
        // before a configure listener exists.
        mIsOpenWaitMediaPipeConfigurationComplete =false;

        Logger.info(TAG, LogTag + "初始化手势管理器");
    }

    //public
    /**
     * 更新设备朝向是前置还是后置
     * @param isFrontCamera true:前置
     */
    public void updateCameraOrientation(boolean isFrontCamera){
        this.isFrontCamera =isFrontCamera;
    }
    
    /**
     *  更新设备的方向
     * @param dirction 设备方向的参考值
     */
    public void updateDeviceOrientation(int dirction){
        // Takes effect on the next frame; each model copies the value when it is created, so a
        // stored record keeps the orientation it was seen with.
        this.mCurrentDeviceOrientation=dirction;
    }

    //更新手势识别的回调监听
    public void updateListener(HandleTrackerManagerListener listener){

        // Replacing the listener drops the old reference; passing null gives a reference whose
        // get() is null, which silences every tracker callback.
        weakListener=new WeakReference<>(listener);
    }

    public void updateWeakConfigureListener(JXHandleConfigureListener listener){
        mWeakConfigureListener=new WeakReference<>(listener);

        Logger.info(TAG, LogTag+"添加MediaPipe 的配置接口引用" + " - 配置已完成");

        // An open request that arrived before configuration is replayed here, always with the
        // explanation flag false.
        if(mIsOpenWaitMediaPipeConfigurationComplete){
            mIsOpenWaitMediaPipeConfigurationComplete =false;
            openHandleGesture(false);
        }
    }

    // 开启手势识别（只有在手势识别没有开启时，才能执行开启操作）
// isNeedShowExplain:  是否需要显示说明
    public void openHandleGesture(boolean isNeedShowExplain){
        // Repeated opens are ignored once the open flag is set.
        if(isOpenHandleGesture) return;

        // Without a configure listener, the request is only remembered;
        // updateWeakConfigureListener replays it later.
        if (mWeakConfigureListener==null) {
            mIsOpenWaitMediaPipeConfigurationComplete=true;
            Logger.debug(TAG, LogTag+"未 添加MediaPipe 的配置接口引用，需等待配置完成");
            return;
        }

        Logger.info(TAG, LogTag +"开启手势识别");
        // 通知开启检测
        if(weakListener!=null && weakListener.get()!=null)
            weakListener.get().handleTracker_startHandTrackerWithIsNeedShowExplain(isNeedShowExplain);

        // 开启 MediaPipe 配置
        if(mWeakConfigureListener!=null && mWeakConfigureListener.get()!=null) {
            // The tracker listener has already been told to start; the open flag is set only if
            // the configure listener's referent is still alive, so a collected one leaves
            // recognition closed and a later open call tries again.
            mWeakConfigureListener.get().jxHandleConfigure_startConfigureToMediaPipe();
            isOpenHandleGesture = true;
        }

        // 清除数据
        recognition_cleanCache();
    }

    // 关闭手势识别（只有在手势识别开启时，才能执行关闭操作）
    public void closeHandleGesture(){
        // Clearing the wait flag first cancels a deferred open even when recognition was never
        // opened.
        mIsOpenWaitMediaPipeConfigurationComplete=false;
        if(!isOpenHandleGesture) return;
        // Close does nothing until a configure listener has been registered.
        if(mWeakConfigureListener==null) return;

        Logger.info(TAG, LogTag +"关闭手势识别");
        isOpenHandleGesture=false;
        // Closing also lifts suspension and the L-only restriction, so the next open starts fresh;
        // prohibit windows in handProhibitTrackTimeDic are kept.
        isPending=false;
        isOnlyTrackHandPostTypeLeftRightL=false;

        // 释放 MediaPipe 配置
        if(mWeakConfigureListener!=null && mWeakConfigureListener.get()!=null)
            mWeakConfigureListener.get().jxHandleConfigure_releaseConfigureToMediaPipe();

        // 清除数据
        recognition_cleanCache();

        // 通知停止检测
        if(weakListener!=null && weakListener.get()!=null)
            weakListener.get().handleTracker_stopHandTracker();
    }

    // 挂起手势识别
// 挂起时同时释放 MediaPipe 配置
    public void pendingHandleGesture(){
        // Suspending does not require recognition to be open, and it releases MediaPipe without
        // changing the open flag, so getIsOpeningHandleGesture stays true while suspended.
        if(isPending) return;
        isPending=true;

        Logger.info(TAG, LogTag +"手势识别开始挂起");
        if(mWeakConfigureListener!=null && mWeakConfigureListener.get()!=null)
            mWeakConfigureListener.get().jxHandleConfigure_releaseConfigureToMediaPipe();

        recognition_cleanCache();
    }

    // 解除手势识别的挂起
    public void unPendingHandleGesture(){
        // Resuming applies only when recognition is both open and suspended; it restarts the
        // MediaPipe configuration and clears stale repetition counts.
        if(!isOpenHandleGesture) return;
        if(!isPending) return;
        isPending=false;

        Logger.info(TAG, LogTag +"手势识别解除挂起");
        if(mWeakConfigureListener!=null && mWeakConfigureListener.get()!=null)
            mWeakConfigureListener.get().jxHandleConfigure_startConfigureToMediaPipe();

        recognition_cleanCache();
    }

    // 手势识别是否处于开启状态
    public boolean getIsOpeningHandleGesture(){
        return isOpenHandleGesture;
    }
    // 手势识别是否处于挂起状态
    public boolean getIsPendingHandleGesture(){
        // A suspend flag set while closed is not reported, because the result also needs the open
        // flag.
        return isOpenHandleGesture && isPending;
    }

    // 设置用户是否关闭了手势控制
    // 当用户关闭手势控制后，开始手势的检测逻辑，也就没有必要存在，所以在此标记是否关闭了手势控制。
    // true  表示用户把手势控制关闭了。
    // false 表示用户没有把手势控制关闭。
    public void setUserCloseHandGesture(boolean isClose){
        isUserCloseHandGesture =isClose;
    }

    public boolean isUserCloseHandGesture(){
        return isUserCloseHandGesture;
    }

    //设置是否只允许某种特定的手势响应
    public void setOnlyTrackHandPostTypeLeftRightL(boolean isTrack){
        // When true, handleGestureRecognitionResult discards every gesture except the two-hand L
        // before any counting.
        isOnlyTrackHandPostTypeLeftRightL =isTrack;
    }

    //获取当前设置的手势是不是只有指定的手势类型
    public boolean isOnlyTrackHandPostTypeLeftRightL(){ return isOnlyTrackHandPostTypeLeftRightL;}

    // 设置指定的手势在一段时间内禁止处理
    public void status_setProhibitTrackInDurationWithTrackType(int handPostType,int duration){
        // Unknown is rejected. The per-hand private halves are accepted but all map to the same
        // key, "-1".
        if (handPostType == JXHandleTrackerEnum.HandPostTypeUnKnow) return;

        String handKey=tool_handPostTypeToHandKey(handPostType);
        // Start time is in epoch milliseconds, and duration is in seconds, because the check in
        // readHandleGestureData multiplies it by 1000. Example: duration 3 set at time t blocks
        // the type until t plus 3000 ms.
        long timeInterval=System.currentTimeMillis();
        JXHandProhibitTrackTimeModel prohibitModel=new JXHandProhibitTrackTimeModel();
        prohibitModel.handPostType=handPostType;
        prohibitModel.timeDate=timeInterval;
        prohibitModel.duration=duration;

        // Setting a window again for the same type replaces the earlier one; expired windows stay
        // in the map until they are replaced or removed.
        handProhibitTrackTimeDic.put(handKey,prohibitModel);
    }

    // 移除指定手势的禁止处理
    public void status_removeProhibitTrackInDurationWithTrackType(int handPostType){
        if (handPostType == JXHandleTrackerEnum.HandPostTypeUnKnow) return;

        String handKey=tool_handPostTypeToHandKey(handPostType);
        // Lifts the window for that type at once; a key with no window is simply not found by
        // HashMap.remove.
        handProhibitTrackTimeDic.remove(handKey);
    }

    // 读取手势识别数据
    public void readHandleGestureData(List<NormalizedLandmarkList> multiHandLandmarks, List<Detection> multiHandPalmDetections, int deviceWidth, int deviceHeight){
        // 如果未开启手势识别，则不作任何处理。由引擎状态变化来统一调用
        if(!isOpenHandleGesture) return;

        // 解析数据为空则直接返回，不作任何处理
        if(multiHandLandmarks ==null || multiHandLandmarks.size()==0) return;
        // These early returns leave handTrackMap untouched, so an empty frame neither advances nor
        // resets any gesture's count.
        if(multiHandPalmDetections ==null || multiHandPalmDetections.size()==0) return;

        if(this.multiHandDetectionScore ==null || this.multiHandDetectionScore.size()==0) return;

        //分开解析，数据一一对应
        if(multiHandLandmarks.size()!= multiHandPalmDetections.size()) return;

        // 存放手势模型的集合
        List<JXHandDistinguishModel> fHDMArray= new ArrayList<>();

        // 存放满足手势的最终结果，因为包含组合特征，所以，这个需要在与上面 fHDMArray 结合后，手动判断。
        int finalPostType=JXHandleTrackerEnum.HandPostTypeUnKnow;

        Logger.info(TAG, LogTag + "识别到新的手掌数据");

        // 开始逐个识别每只手的数据
        for (int i = 0; i < multiHandLandmarks.size(); i++) {
            // Landmarks and palm detections are paired by index, which is why their list sizes
            // must match.
            NormalizedLandmarkList landmarks = multiHandLandmarks.get(i);
            Detection handleDetection = multiHandPalmDetections.get(i);

            //1 解析 Landmark 数组
            if(landmarks.getLandmarkCount()==0){
                // 如果没有手势数据，则放弃处理
                Logger.warn(TAG, LogTag + "没有关键点数据");
                continue;
            }
            // A hand with no landmarks, no labels or too small an area is skipped on its own; the
            // frame's other hands are still processed.
            if(handleDetection.getLabelCount()==0){
                // 如果没有手掌数据，则放弃处理
                Logger.warn(TAG, LogTag + "没有手掌信息");
                continue;
            }

            List<String> tags=handleDetection.getLabelList();
            if(tags==null || tags.isEmpty()){
                // 如果没有分类，则放弃处理
                Logger.warn(TAG, LogTag + "没有分类数据");
                continue;
            }

            // 先解析出是左手还是右手
            boolean isLeftHand=tags.get(0).contains(LeftHandTag) ? true : false;

            //2-1 获取 Rect
            RectF rect=JXHandPostureHelper.frame_getPalmRectWithLandmarks(landmarks);
            //2-2 获取中心点
            PointF centerP=JXHandPostureHelper.frame_getPalmRectCenterWithPalmRect(rect);

            //3 校验 Rect 的面积是否大于 1200 （防止找到的手势过小）
            float rectWidth=rect.width()*mScreenWidth;
            // The landmark rectangle is normalized, so its width and height are scaled to pixels
            // by the screen size. Example: 0.1 by 0.1 on a 720 by 1280 screen gives 72 by 128, an
            // area of 9216, which passes. 0.05 by 0.02 gives 36 by 25.6, about 922, which is
            // dropped.
            float rectHeight=rect.height()*mScreenHeight;
            float rectAcreage=rectWidth*rectHeight;

            if(rectAcreage<=1200){
                //如果手掌太小，则放弃识别到的手掌数据
                Logger.warn(TAG, LogTag + "手掌面积过小：" + rectAcreage );
                continue;
            }

            //4 解析特征
            //原始数字 	二进制
            //特征类型 1 （0b 0000 0000 0000 0000 0000 0000 0000 0001）： 没有特征
            //特征类型 2 （0b 0000 0000 0000 0000 0000 0000 0000 0010）: 手掌
            //特征类型 4 （0b 0000 0000 0000 0000 0000 0000 0000 0100）: 握拳（紧握着）
            //特征类型 8 （0b 0000 0000 0000 0000 0000 0000 0000 1000）: OK
            //特征类型 16 （0b 0000 0000 0000 0000 0000 0000 0001 0000）: 双手 L
            //特征类型 32（0b 0000 0000 0000 0000 0000 0000 0010 0000）: 双手点赞

            // 注意，此时只是解析出单只手掌的 post_type。此时此刻，还需要考虑组合手势,所以，在后续还需要进行处理判断。
            int handPost_type = handleGestureCheck(landmarks,handleDetection, deviceWidth, deviceHeight);

            Logger.debug(TAG, LogTag + "解析出来的手势： " + handPost_type);

            // 没有识别出手势，则跳过
            if(handPost_type == JXHandleTrackerEnum.HandPostTypeUnKnow) continue;

            // Each kept hand is stored with pixel geometry and this frame's camera state;
            // handleGestureRecognitionResult compares this geometry to detect movement between
            // matches.
            JXHandDistinguishModel fHDM=new JXHandDistinguishModel();
            fHDM.handPostType=handPost_type;
            fHDM.isLeftHand=isLeftHand;
            fHDM.landmarks=landmarks;
            // Right and bottom are the pixel left and top plus the pixel width and height computed
            // for the area check.
            fHDM.palmRect=new RectF(mScreenWidth*rect.left, mScreenHeight*rect.top, mScreenWidth*rect.left+rectWidth,mScreenHeight*rect.top+rectHeight);
            fHDM.palmRectCenter=new PointF(mScreenWidth*centerP.x,mScreenHeight*centerP.y);
            fHDM.deviceOrientation=mCurrentDeviceOrientation;
            fHDM.isFrontCamera = isFrontCamera;
            fHDM.pixelBufferWidth = mScreenWidth;
            fHDM.pixelBufferHeight = mScreenHeight;

            fHDMArray.add(fHDM);
        }
        //手势MODEL数据装配完毕

        // 存放最终满足手势的模型数据
        List<JXHandDistinguishModel> finalHDMArray=new ArrayList<>();

        //接下来就是解析双手的数据
        //-----------------------------------
        //-----------------------------------
        // 存放满足 左右 L 的模型数据
        List<JXHandDistinguishModel> L_leftRightArray=null;

        // Two-hand L is tried first: left-L and right-L halves are collected and handed to the
        // helper, and a non-empty pairing wins over every other combination.
        ArrayList<JXHandDistinguishModel> leftLArray=new ArrayList<JXHandDistinguishModel>();
        ArrayList<JXHandDistinguishModel> rightRArray=new ArrayList<JXHandDistinguishModel>();

        for (JXHandDistinguishModel model: fHDMArray) {
            if(model.handPostType == JXHandleTrackerEnum.HandPostType_Private_LeftRightL_LeftL){
                leftLArray.add(model);
            }
            if(model.handPostType == JXHandleTrackerEnum.HandPostType_Private_LeftRightL_RightL){
                rightRArray.add(model);
            }
        }

        // 如果都存在，则是双手手势数组
        // 否则按单手势处理
        L_leftRightArray = JXHandPostureHelper.isHandPosture_Double_LeftRightLWithLeftLArray(leftLArray,rightRArray);

        // When an L pair matches, only the paired models go on to counting, and any single-hand
        // gestures in the same frame are ignored.
        if(L_leftRightArray!=null && !L_leftRightArray.isEmpty()){
            finalPostType = JXHandleTrackerEnum.HandPostTypeLeftRightL;
            finalHDMArray = L_leftRightArray;
        }
        else{
        //-----------------------------------
        //-----------------------------------
        // 存放满足 点赞 的模型数据
        List<JXHandDistinguishModel> L_goodArray=null;

        // Two-hand thumbs-up is tried only when no L pair matched, using the same collect-and-pair
        // approach.
        ArrayList<JXHandDistinguishModel> leftGoodArray=new ArrayList<JXHandDistinguishModel>();
        ArrayList<JXHandDistinguishModel> rightGoodArray=new ArrayList<JXHandDistinguishModel>();

        for (JXHandDistinguishModel model: fHDMArray) {
            if(model.handPostType==JXHandleTrackerEnum.HandPostType_Private_LeftRightGood_LeftGood){
                leftGoodArray.add(model);
            }
            if(model.handPostType==JXHandleTrackerEnum.HandPostType_Private_LeftRightGood_RightGood){
                rightGoodArray.add(model);
            }
        }
        L_goodArray=JXHandPostureHelper.isHandPosture_Double_LeftRightGoodWithLeftGoodArray(leftGoodArray,rightGoodArray);
        if(L_goodArray!=null && !L_goodArray.isEmpty()){
            finalPostType = JXHandleTrackerEnum.HandPostTypeLeftRightGood;
            finalHDMArray = L_goodArray;
        }
        else{
            // 意味着，这个是单独手掌的数据解析
            // 跳过双手手势的单手部分与没有特征的手掌，其余手掌都放入结果，手势取最后一个。
            for (JXHandDistinguishModel handModel : fHDMArray) {

                if(JXHandPostureHelper.hand_isDoubleHandType(handModel.handPostType)){
                    continue;
                }

                if(handModel.handPostType == JXHandleTrackerEnum.HandPostTypeUnKnow){
                    continue;
                }

                // With several single hands, all of them are kept, but the frame's type is the
                // last hand's. Example: a palm followed by a fist gives type fist, with both
                // models kept and the palm first.
                finalHDMArray.add(handModel);
                finalPostType = handModel.handPostType;
            }
            }
        }
        //--------------
        // 上面数据识别完成后，代表当前识别的值是符合条件的。
        // 先将符合条件的手势滤出
        //--------------
        if( (DeviceConfig.getAllHandPostTypes() & finalPostType) != finalPostType){
            //如果都不符合条件[符合条件的type + 手势允许的集合 = 手势允许的集合时，则认为满足条件]，则直接放弃识别。
            return;
        }

        // 开始判断满足条件手势的得分，然后触发相应的操作。
        if(finalPostType!=JXHandleTrackerEnum.HandPostTypeUnKnow){
            // Reaching here means every bit of the type lies inside DeviceConfig's allowed mask.
            // For example, an allowed mask of 6 admits types 2 and 4 but rejects 8, since 6 & 8 is
            // 0, not 8.
            String finalHandKey=tool_handPostTypeToHandKey(finalPostType);
            // 判断该手势是否处于禁止识别的时间段内
            JXHandProhibitTrackTimeModel prohibitModel=(JXHandProhibitTrackTimeModel)handProhibitTrackTimeDic.get(finalHandKey);
            // A window stops blocking once the current time minus its start reaches duration times
            // 1000. Example: with start 10000 ms and duration 2, a frame at 11999 ms is blocked
            // and one at 12000 ms passes.
            if(prohibitModel!=null){
                //如果存在禁止识别的记录时，则判断当前时间，是否超过设定的禁止时长。
                long currentInterval=System.currentTimeMillis();

                // 当前时间 >= 禁止开始的时间 + 禁止持续的时间 时，说明禁止结束。
                if(currentInterval-prohibitModel.timeDate >= prohibitModel.duration*1000){
                    handPost_judgeScore(finalPostType, finalHDMArray);
                }
            }
            else{
                    handPost_judgeScore(finalPostType, finalHDMArray);
            }
        }
    }

    //发现手势分数，并判断如果满足要求的分数，则进行下一步的处理
    private void handPost_judgeScore(int post_type,List<JXHandDistinguishModel> fHDMArray) {
        // Only the first detection's first score is checked, whichever hand produced the gesture.
        // It must be strictly greater than 0.79, so a score of exactly 0.79 is rejected.
        float score = multiHandDetectionScore.get(0).getScoreList().get(0);

        if (score > HandPost_Score) {
            // 此时，手势分数已经满足要求，则先滤出手势
            if(post_type == JXHandleTrackerEnum.HandPostTypeUnKnow){
                // 没有特征时，直接就清空，不需要进行下面的操作了。
                recognition_cleanCache();
            }
            else{
                // 走到这里，手势已经符合手势得分要求，特征要求，则需要处理后面的逻辑了。
                handleGestureRecognitionResult(post_type, fHDMArray);
            }
        }
    }

    // 处理识别的结果
    // 回调到匹配
    private void handleGestureRecognitionResult(int handPostType,List<JXHandDistinguishModel> fHDMArray){
        //只有开启了手势识别，才会进入此步骤
        if(!isOpenHandleGesture) return;
        // 此时需要判断是否处于挂起状态，如果处于挂起状态，则不进行下一步处理
        if(isPending) return;

        // The L-only mode discards other gestures here without touching any stored count.
        if(isOnlyTrackHandPostTypeLeftRightL && handPostType != JXHandleTrackerEnum.HandPostTypeLeftRightL){
            return;
        }

        // Each combined gesture keeps its own record under its key, so switching between gestures
        // does not reset another gesture's count; only recognition_cleanCache wipes them all.
        String handKey=tool_handPostTypeToHandKey(handPostType);

        // 取记录，分两种情况
        // 如果不存在此手势的记录，则存
        //   如果存的话，则判定数组，
        //     如果两张手掌的面积与位置在允许范围内，则 count 自增
        //     如果不符合要求，则 count 重置为 1，重新记录当前的新的资源（手掌），时间也设置为当前
        JXHandTrackRecordModel sdcData= (JXHandTrackRecordModel) handTrackMap.get(handKey);
        // One timestamp serves every update made in this call.
        Date date=new Date();
        if(sdcData==null){
            sdcData=new JXHandTrackRecordModel();
            sdcData.handPostType=handPostType;
            sdcData.timeDate=date;
            sdcData.count=1;
            sdcData.fHDMArray=fHDMArray;
            handTrackMap.put(handKey,sdcData);
        }
        else{
            //做容错处理，因为只要第一次没有给 fHDMArray 赋值，就可能引起后面的崩溃，在此先做容错处理
            if(sdcData.fHDMArray==null || sdcData.fHDMArray.isEmpty()){
                sdcData.count=1;
                sdcData.timeDate=date;
                sdcData.fHDMArray=fHDMArray;
            }
            else{
                // Only the first model of each list is compared, and the stored one is the
                // reference saved when counting last restarted, not the previous frame.
                JXHandDistinguishModel oldModel=sdcData.fHDMArray.get(0);
                JXHandDistinguishModel newModel=fHDMArray.get(0);
                //面积
                boolean isExistZMove=JXHandPostureHelper.oldNew_isExistZMove_oldDistinguishModel(oldModel,newModel);
                //位置
                boolean isExistXYMove=JXHandPostureHelper.oldNew_isExistXYMove_oldDistinguishModel(oldModel,newModel);

                //两个数据不满足要去的话，重置记录数据
                if(isExistZMove || isExistXYMove){
                    // Movement in depth (palm area) or in position restarts counting at 1, with
                    // this frame as the new reference and start time.
                    sdcData.count=1;
                    sdcData.timeDate=date;
                    sdcData.fHDMArray=fHDMArray;
                    return;
                }

                // Counting starts at 1, so the threshold check below first passes on the ninth
                // steady match.
                sdcData.count+=1;
                // 如果连续出现的次数超过 TrackSuccessCount，且 当前时间是在 TrackSuccessTime 内的手势存在，则认为成功,
                if(sdcData.count>TrackSuccessCount){
                    //判断两次同种手势之间的时间（按秒计算），如果大于 TrackSuccessTime，则计数器从 1 开始重新累加。之前的记录改为此次的记录
                    Date aDate=sdcData.timeDate;
                    // Elapsed milliseconds are converted to fractional seconds, e.g. 2500 ms
                    // gives 2.5, and compared with TrackSuccessTime in seconds.
                    double second=(date.getTime()-aDate.getTime())/1000.0;
                    // Success needs those nine matches within one second of the start time.
                    // Example: at 30 frames per second the ninth match arrives about 267 ms after
                    // the first and succeeds; if gaps push it past 1000 ms, counting restarts from
                    // this frame instead.
                    if(second<=TrackSuccessTime/1000.0){
                        sdcData.count=1;
                        sdcData.timeDate=date;
                        sdcData.fHDMArray=null;

                        // 开始功能判断，如果暂停识别，则不需要进行如下的业务操作
                        if(isPending)return;

                        // 手势值匹配手势后，自动清空当前手势缓存
                        recognition_cleanCache();

                        // recognition_cleanCache has already emptied handTrackMap, so every
                        // gesture, not just this one, needs a fresh run of matches before the next
                        // success.
                        if(weakListener!=null && weakListener.get()!=null)
                            weakListener.get().handleTracker_handTrackSuccess(handPostType,isPending);
                    }
                    else{
                        //时间间隔超过 TrackSuccessTime 时，再重新计数，time设为当前，FHDMArray设为新的数据。
                        sdcData.count=1;
                        sdcData.timeDate=date;
                        sdcData.fHDMArray=fHDMArray;
                    }
                }
            }
        }
    }

    // 检测单只手掌的手势，返回对应的手势类型
    // 没有分类数据、屏幕尺寸无效或无法识别时返回 1
    private int handleGestureCheck(NormalizedLandmarkList landmarks,Detection detection, int deviceWidth, int deviceHeight){
        // Checks run in a fixed order and the first match wins: palm, fist, OK, left L, right L,
        // left thumbs-up, right thumbs-up. A hand that fits several helpers gets the earliest
        // type.
        List<String> labels=detection.getLabelList();
        if(labels==null||labels.isEmpty()){
            // 如果没有分类，则放弃处理
            return JXHandleTrackerEnum.HandPostTypeUnKnow;
        }

        if(mScreenWidth<=0 || mScreenHeight<=0){
            return JXHandleTrackerEnum.HandPostTypeUnKnow;
        }

        boolean isLeftHand=labels.get(0).contains(LeftHandTag) ? true : false;

        // The OK check alone receives the frame size passed in; the L and thumbs-up checks receive
        // the stored screen size instead.
        if(JXHandPostureHelper.handPosture_isPalmPosture(landmarks,isLeftHand,detection, mCurrentDeviceOrientation,isFrontCamera)){
            //手掌
            setShowHandleLine(landmarks, deviceWidth, deviceHeight);
            return JXHandleTrackerEnum.HandPostTypePalm;
        }
        else if(JXHandPostureHelper.handPosture_isFistPosture(landmarks,isLeftHand,detection,mCurrentDeviceOrientation,isFrontCamera)){
            //握拳
            setShowHandleLine(landmarks, deviceWidth, deviceHeight);
            return JXHandleTrackerEnum.HandPostTypeFist;
        }
        else if(JXHandPostureHelper.handPosture_isOKPosture(landmarks,deviceWidth,deviceHeight,detection,mCurrentDeviceOrientation,isFrontCamera)){
            //OK
            setShowHandleLine(landmarks, deviceWidth, deviceHeight);
            return JXHandleTrackerEnum.HandPostTypeOK;
        }
        else if(JXHandPostureHelper.handPosture_isSingleLeftRightL_LeftL_Posture(landmarks,isLeftHand,mScreenWidth,mScreenHeight,detection,mCurrentDeviceOrientation,isFrontCamera)){
            //左右向外的手掌，从 L 中仅识别左型L
            setShowHandleLine(landmarks, deviceWidth, deviceHeight);
            return JXHandleTrackerEnum.HandPostType_Private_LeftRightL_LeftL;
        }
        else if(JXHandPostureHelper.handPosture_isSingleLeftRightL_RightL_Posture(landmarks,isLeftHand,mScreenWidth,mScreenHeight,detection,mCurrentDeviceOrientation,isFrontCamera)){
            //左右向外的手掌，从 L 中仅识别右型L
            setShowHandleLine(landmarks, deviceWidth, deviceHeight);
            return JXHandleTrackerEnum.HandPostType_Private_LeftRightL_RightL;
        }
        else if(JXHandPostureHelper.handPosture_isSingleLeftRightGood_LeftGood_Posture(landmarks,isLeftHand,mScreenWidth,mScreenHeight,detection,mCurrentDeviceOrientation,isFrontCamera)){
            setShowHandleLine(landmarks, deviceWidth, deviceHeight);
            //左右向外的点赞，仅识别左手
            return JXHandleTrackerEnum.HandPostType_Private_LeftRightGood_LeftGood;
        }
        else if(JXHandPostureHelper.handPosture_isSingleLeftRightGood_RightGood_Posture(landmarks,isLeftHand,mScreenWidth,mScreenHeight,detection,mCurrentDeviceOrientation,isFrontCamera)){
            setShowHandleLine(landmarks, deviceWidth, deviceHeight);
            //左右向外的点赞，仅识别右手
            return JXHandleTrackerEnum.HandPostType_Private_LeftRightGood_RightGood;
        }
        else{
            //Other
            setShowHandleLine(landmarks, deviceWidth, deviceHeight);
        }
        // Every branch, matched or not, has already passed the landmarks to setShowHandleLine once
        // for this hand.
        return JXHandleTrackerEnum.HandPostTypeUnKnow;
    }

    // 设置手势指引线的绘制数据
    private void setShowHandleLine(NormalizedLandmarkList landmarks, int deviceWidth, int deviceHeight){
        // Guide data is produced only while showHandleLine is set; readHolisticPostureData adds
        // its own check of the open flag.
        if(showHandleLine){
            //关键点 0 4 12 18 中的最小值，在屏幕中的位置
            readHolisticPostureData(landmarks,deviceWidth,deviceHeight);
        }
    }

     // 读取手势识别的原始数据
    // 读取手势的坐标点数据
    public void readHolisticPostureData(NormalizedLandmarkList landmarks, int deviceWidth, int deviceHeight) {
        // 如果未开启识别，则不作任何处理。由引擎状态变化来统一调用
        if(!isOpenHandleGesture) return;

        // Indices up to 18 are read, so the list must hold at least 19 landmarks or getLandmark
        // throws.
        NormalizedLandmark landmarks0=landmarks.getLandmark(0);
        NormalizedLandmark landmarks4=landmarks.getLandmark(4);
        NormalizedLandmark landmarks12=landmarks.getLandmark(12);
        NormalizedLandmark landmarks18=landmarks.getLandmark(18);

        int currenDeviceOrientation=mCurrentDeviceOrientation;

        // The front camera in orientation 1 swaps the axes, taking x from landmarks 0 and 12 and y
        // from 4 and 18; every other branch takes x from 4 and 18 and y from 0 and 12.
        if(isFrontCamera){
            if(currenDeviceOrientation==0){
                //前置
                float aMin=Math.min(landmarks4.getX(),landmarks18.getX());
                float bMin=Math.min(landmarks0.getY(),landmarks12.getY());
                Math.abs(deviceWidth*(aMin/2.0f));
                Math.abs(deviceHeight*(bMin/2.0f));
            }
            else if(currenDeviceOrientation==2){
                //前置
                float aMin=Math.min(landmarks4.getX(),landmarks18.getX());
                float bMin=Math.min(landmarks0.getY(),landmarks12.getY());
                Math.abs(deviceWidth*(aMin/2.0f));
                Math.abs(deviceHeight*(bMin/2.0f));
            }
            else if(currenDeviceOrientation==3){
                //前置
                float aMin=Math.min(landmarks4.getX(),landmarks18.getX());
                float bMin=Math.min(landmarks0.getY(),landmarks12.getY());
                Math.abs(deviceWidth*(aMin/2.0f));
                Math.abs(deviceHeight*(bMin/2.0f));
            }
            else if(currenDeviceOrientation==1){
                //前置
                float aMin=Math.min(landmarks0.getX(),landmarks12.getX());
                float bMin=Math.min(landmarks4.getY(),landmarks18.getY());
                Math.abs(deviceWidth*(aMin/2.0f));
                Math.abs(deviceHeight*(bMin/2.0f));
            }
        }
        else{
            if(currenDeviceOrientation==0){
                //后置
                float aMin=Math.min(landmarks4.getX(),landmarks18.getX());
                float bMin=Math.min(landmarks0.getY(),landmarks12.getY());
                Math.abs(deviceWidth*(aMin/2.0f));
                Math.abs(deviceHeight*(bMin/2.0f));
            }
            else if(currenDeviceOrientation==2){
                //后置
                float aMin=Math.min(landmarks4.getX(),landmarks18.getX());
                float bMin=Math.min(landmarks0.getY(),landmarks12.getY());
                Math.abs(deviceWidth*(aMin/2.0f));
                Math.abs(deviceHeight*(bMin/2.0f));
            }
            else if(currenDeviceOrientation==3){
                //后置
                float aMin=Math.min(landmarks4.getX(),landmarks18.getX());
                float bMin=Math.min(landmarks0.getY(),landmarks12.getY());
                Math.abs(deviceWidth*(aMin/2.0f));
                Math.abs(deviceHeight*(bMin/2.0f));
            }
            else if(currenDeviceOrientation==1){
                // 后置
                float aMin=Math.min(landmarks4.getX(),landmarks18.getX());
                float bMin=Math.min(landmarks0.getY(),landmarks12.getY());
                Math.abs(deviceWidth*(aMin/2.0f));
                Math.abs(deviceHeight*(bMin/2.0f));
            }
        }
    }

    /**
     * Repetition record for one gesture key: its type, when counting last restarted, how many
     * steady matches have occurred since then, and the reference hands used for movement checks.
     * As a non-static inner class with a private constructor, it is created only inside the
     * manager.
     */
    public class JXHandTrackRecordModel {
        public int handPostType;
        //开始计数的时间
        public Date timeDate;
        //同类手势连续出现的次数
        public int count;
        //手势对应的手掌信息
        public List<JXHandDistinguishModel> fHDMArray;

        private JXHandTrackRecordModel(){}
    }

    // 更新手势缓存
    // 在识别到手势成功后，清除本次缓存
    // 或在识别到非法的手势信息时，需要清除本次缓存
    private void recognition_cleanCache(){
        // Only repetition records are cleared; prohibit windows, state flags and detection lists
        // are left as they are.
        if(this.handTrackMap !=null){
            this.handTrackMap.clear();
        }
    }

    /**
     * Maps the five reportable gesture types to the string keys shared by handTrackMap and
     * handProhibitTrackTimeDic; every other type, including the per-hand halves, falls back to
     * "-1".
     */
    private String tool_handPostTypeToHandKey(int handPostType){
        if(handPostType == JXHandleTrackerEnum.HandPostTypePalm){
            return "5";
        }
        else if(handPostType == JXHandleTrackerEnum.HandPostTypeFist){
            return "0";
        }
        else if(handPostType == JXHandleTrackerEnum.HandPostTypeOK){
            return "3";
        }
        else if(handPostType == JXHandleTrackerEnum.HandPostTypeLeftRightL){
            return "4";
        }
        else if(handPostType == JXHandleTrackerEnum.HandPostTypeLeftRightGood){
            return "6";
        }
        return "-1";
    }

    //手势识别返回接口
    public interface HandleTrackerManagerListener{

        // 开启手势识别
        void handleTracker_startHandTrackerWithIsNeedShowExplain(boolean isNeedShowExplain);
        // 停止手势识别
        void handleTracker_stopHandTracker();
        // 手势识别匹配成功
        void handleTracker_handTrackSuccess(int postType,boolean isPending);
    }

    /**
     * 用来描述 MediaPipe 配置类的监听接口
     */
    public interface JXHandleConfigureListener{

        // 开启 MediaPipe 配置
        void jxHandleConfigure_startConfigureToMediaPipe();
        // 释放 MediaPipe 配置
        void jxHandleConfigure_releaseConfigureToMediaPipe();
    }

    public List<Detection> getMultiHandDetection(){
        return multiHandDetection;
    }

    public void updateMultiHandDetection(List<Detection> list){
        // Keeps the caller's list itself rather than a copy, so later changes the caller makes to
        // it are visible here.
        multiHandDetection=list;
    }

    public List<Detection> getMultiHandDetectionScore(){
        return multiHandDetectionScore;
    }

    public void updateMultiHandDetectionScore(List<Detection> list){
        // Kept by reference and read on every frame, so replacing or emptying this list changes
        // which score gates the next frame.
        multiHandDetectionScore=list;
    }
}
