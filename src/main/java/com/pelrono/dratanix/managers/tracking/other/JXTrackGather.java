/*
 * Switches between face, body-pose and object tracking and answers whether any of them is running.
 * It holds one manager of each kind and a tracking thread that the constructor creates and starts.
 * Every start, stop and release is wrapped in a Runnable and queued on that thread, while the
 * track_is... queries read the managers directly on the caller's thread. A switch starts the
 * chosen manager and stops the other two with configures whose isSendDeviceModeRestoreCmd is
 * false. The managers are shared between both threads without locking in this class.
 */
package com.pelrono.dratanix.managers.tracking.other;

import androidx.annotation.NonNull;

import com.pelrono.dratanix.managers.tracking.base.JXBaseFaceTrackManager;
import com.pelrono.dratanix.managers.tracking.configure.JXCloseTrackConfigure;
import com.pelrono.dratanix.managers.tracking.ncnnAbout.ncnnSamplePose.JXNcnnSamplePose;
import com.pelrono.dratanix.managers.tracking.object.JXObjectTrackingManager;
import com.pelrono.dratanix.managers.tracking.trackThread.JXTrackingThread;

import java.util.ArrayList;

//追踪启动关闭管理类
public class JXTrackGather {
    /**
     * Only stored and returned here; the constructor and release set it to true, and callers
     * change it through track_setCanSendTrackCmd.
     */
    private boolean mIsCanSendTrackCmd;//是否可以发送追踪指令
    private JXObjectTrackingManager mObjectTrackingManager;
    private JXBaseFaceTrackManager mFaceManager;
    private JXNcnnSamplePose mNcnnSamplePose;
    /**
     * Every state change in this class goes through this thread's queue.
     */
    private JXTrackingThread mTrackingThread;

    public JXTrackGather(JXBaseFaceTrackManager faceTrackManager,JXNcnnSamplePose ncnnSamplePose,JXObjectTrackingManager JXObjectTrackingManager){
        mFaceManager = faceTrackManager;
        mNcnnSamplePose = ncnnSamplePose;
        mObjectTrackingManager = JXObjectTrackingManager;
        mIsCanSendTrackCmd = true;
        // The thread is started before the constructor returns, so commands can be queued as soon
        // as the object exists.
        mTrackingThread = new JXTrackingThread();
        mTrackingThread.startThread();
    }
    public JXTrackingThread getTrackingThread(){
        return mTrackingThread;
    }
    /**
     * Clears the managers on the tracking thread, after commands already queued, but leaves the
     * thread running. After that, the queries would dereference null managers.
     */
    public void release(){
        // The clearing is queued rather than done inline, so commands queued before release still
        // find their managers.
        track_runInTrackThread(new Runnable() {
            @Override
            public void run() {
                mFaceManager = null;
                mNcnnSamplePose = null;
                mObjectTrackingManager = null;
            }
        });
        // This runs at once on the caller's thread, before the queued clearing has run.
        mIsCanSendTrackCmd = true;
    }
    //是否可以发送追踪指令
    public boolean track_isCanSendTrackCmd(){
        return mIsCanSendTrackCmd;
    }

    //人脸是否在追踪
    public boolean track_isFaceHadTracking(){
        // Read on the caller's thread, so the answer can predate commands that are still waiting
        // in the queue.
        if(mFaceManager.getIsTracking()){
            return true;
        }else{
            return false;
        }
    }

    //人脸 或者 人体姿态 是否在追踪
    public boolean track_isFaceOrPoseHadTracking(){
        if(mFaceManager.getIsTracking()){
            return true;
        }else{
            if(mNcnnSamplePose.getIsTracking()){
                return true;
            }else{
                return false;
            }

        }
    }

    //是否有追踪在启动
    public boolean track_isHadTracking(){
        // Checked in the order face, pose, object, and the check stops at the first manager that
        // reports tracking.
        if(mFaceManager.getIsTracking()){
            return true;
        }else{
            if(mNcnnSamplePose.getIsTracking()){
                return true;
            }else{
                if(mObjectTrackingManager.getIsTracking()){
                    return true;
                }
                return false;
            }
        }
    }

    //打开物品追踪
    public void track_openObjectTracking(){
        track_runInTrackThread(new Runnable() {
            @Override
            public void run() {
                // Face and pose are stopped before object tracking starts, so only the object
                // manager is left running once this runnable completes.
                JXCloseTrackConfigure faceConfigure = JXCloseTrackConfigure.CreateWithTrackFace();
                //切换追踪时不发送恢复设备模式的命令 直接切换为新模式
                faceConfigure.isSendDeviceModeRestoreCmd = false;
                mFaceManager.stopTracking(faceConfigure);

                JXCloseTrackConfigure poseConfigure = JXCloseTrackConfigure.CreateWithTrackPose();
                poseConfigure.isSendDeviceModeRestoreCmd = false;
                mNcnnSamplePose.stopTracking(poseConfigure);

                mObjectTrackingManager.startTracking();
            }
        });

    }

    //在跟踪线程执行追踪的相关操作
    public void track_runInTrackThread(@NonNull Runnable runnable){
        // Runs nothing on the caller's thread; the runnable is only handed to the tracking
        // thread's queue.
        mTrackingThread.queueEvent(runnable);
    }

    //设置能否发送追踪命令
    public void track_setCanSendTrackCmd(boolean bCan){
        mIsCanSendTrackCmd = bCan;
    }

    //启动人脸追踪
    public void track_startFaceTracking(){
        track_runInTrackThread(new Runnable() {
            @Override
            public void run() {
                // Unlike the pose and object switches, the new mode is started here before the
                // other two are stopped.
                mFaceManager.startTracking();
                JXCloseTrackConfigure poseConfigure = JXCloseTrackConfigure.CreateWithTrackPose();
                //切换追踪时不发送恢复设备模式的命令 直接切换为新模式
                poseConfigure.isSendDeviceModeRestoreCmd = false;
                mNcnnSamplePose.stopTracking(poseConfigure);
                JXCloseTrackConfigure objectConfigure = JXCloseTrackConfigure.CreateWithTrackObject();
                objectConfigure.isSendDeviceModeRestoreCmd = false;
                mObjectTrackingManager.stopTracking(objectConfigure);
            }
        });
    }
    //启动人体姿态追踪
    public void track_startPoseTracking(){
        track_runInTrackThread(new Runnable() {
            @Override
            public void run() {
                // Face tracking is stopped first, then pose starts, then object stops.
                JXCloseTrackConfigure faceConfigure = JXCloseTrackConfigure.CreateWithTrackFace();
                //切换追踪时不发送恢复设备模式的命令 直接切换为新模式
                faceConfigure.isSendDeviceModeRestoreCmd = false;
                mFaceManager.stopTracking(faceConfigure);

                mNcnnSamplePose.startTracking();

                JXCloseTrackConfigure objectConfigure = JXCloseTrackConfigure.CreateWithTrackObject();
                objectConfigure.isSendDeviceModeRestoreCmd = false;
                mObjectTrackingManager.stopTracking(objectConfigure);
            }
        });
    }

    //关闭正在进行的追踪 每种追踪使用列表中第一个对应类型的关闭配置
    public void track_stopTracking(ArrayList<JXCloseTrackConfigure> closeTrackConfigures){
       track_runInTrackThread(new Runnable() {
           @Override
           public void run() {
               // A manager is stopped only if it reports tracking, and only with the first
               // configure whose trackType matches its code: 2 here, 4 for pose and 8 for object.
               // With an empty list, or no matching entry, that manager keeps running.
               if (mFaceManager.getIsTracking()) {
                   for(JXCloseTrackConfigure tempItem:closeTrackConfigures){
                       if(tempItem.trackType == 2){
                           mFaceManager.stopTracking(tempItem);
                           break;
                       }
                   }

               }
               if (mNcnnSamplePose.getIsTracking()) {
                   for(JXCloseTrackConfigure tempItem:closeTrackConfigures){
                       if(tempItem.trackType == 4){
                           mNcnnSamplePose.stopTracking(tempItem);
                           break;
                       }
                   }
               }
               if (mObjectTrackingManager.getIsTracking()) {
                   for(JXCloseTrackConfigure tempItem:closeTrackConfigures){
                       if(tempItem.trackType == 8){
                           mObjectTrackingManager.stopTracking(tempItem);
                           break;
                       }
                   }
               }
           }
       });
    }
}
