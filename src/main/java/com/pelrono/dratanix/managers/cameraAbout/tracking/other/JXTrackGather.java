/*
 * Switches among face, pose and object tracking managers and answers which of them is tracking.
 * Each start method queues a runnable on the tracking thread that first stops whichever of the
 * other two managers reports tracking, with both restore flags on the stop configuration cleared,
 * and then starts its own manager. track_stopTracking stops managers with caller-supplied
 * configurations on the same thread. The query methods read the managers' flags directly on the
 * caller's thread, so a switch that is queued but not yet run is not reflected in them. The
 * send-command flag is only stored here and is never consulted before queuing.
 */
package com.pelrono.dratanix.managers.cameraAbout.tracking.other;

import androidx.annotation.NonNull;

import com.pelrono.dratanix.managers.cameraAbout.tracking.base.JXBaseFaceTrackManager;
import com.pelrono.dratanix.managers.cameraAbout.tracking.configure.JXCloseTrackConfigure;
import com.pelrono.dratanix.managers.cameraAbout.tracking.ncnnAbout.ncnnSamplePose.JXNcnnSamplePose;
import com.pelrono.dratanix.managers.cameraAbout.tracking.object.JXObjectTrackingManager;
import com.pelrono.dratanix.managers.cameraAbout.tracking.trackThread.JXTrackingThread;

import java.util.ArrayList;

public class JXTrackGather {
    /**
     * These managers are read on the caller's thread by the query methods and on the tracking
     * thread by the queued switches.
     */
    private JXBaseFaceTrackManager mFaceManager;
    private JXNcnnSamplePose mNcnnSamplePose;
    private JXObjectTrackingManager mObjectTrackingManager;
    /**
     * Set to true by the constructor and by release, otherwise changed only through
     * track_setCanSendTrackCmd.
     */
    private boolean mIsCanSendTrackCmd;

    //智能相机追踪子线程
    private JXTrackingThread mTrackingThread;

    public JXTrackGather(JXBaseFaceTrackManager faceManager, JXNcnnSamplePose ncnnSamplePose, JXObjectTrackingManager objectTrackingManager) {
        mFaceManager = faceManager;
        mNcnnSamplePose = ncnnSamplePose;
        mObjectTrackingManager = objectTrackingManager;

        //是否可以发送追踪命令
        mIsCanSendTrackCmd = true;

        //追踪子线程运行
        mTrackingThread = new JXTrackingThread();
        // Started in the constructor, so every switch queued through track_runInTrackThread has a
        // thread to run on from the first call.
        mTrackingThread.startThread();
    }

    public JXTrackingThread getTrackingThread() {
        return mTrackingThread;
    }

    /**
     * Only clears references, on the tracking thread after the switches already queued; the
     * tracking thread keeps running. Later track_ calls would dereference these managers.
     */
    public void release() {
        track_runInTrackThread(new Runnable() {
            @Override
            public void run() {
                mFaceManager = null;
                mNcnnSamplePose = null;
                mObjectTrackingManager = null;
            }
        });
        // Set directly on the caller's thread rather than queued, so it changes before the queued
        // nulling has run.
        mIsCanSendTrackCmd = true;
    }


    /**
     * 是否可以发送追踪命令
     */
    public boolean track_isCanSendTrackCmd() {
        return mIsCanSendTrackCmd;
    }

    /**
     * 人脸识别模块是否正在追踪
     */
    public boolean track_isFaceHadTracking() {
        // Same as returning the face manager's flag; pose and object tracking are not considered.
        if (mFaceManager.getIsTracking()) {
            return true;
        }

        return false;
    }

    /**
     * 人脸或者姿态是否正在追踪
     *
     * @return 人脸或者姿态是否正在追踪
     */
    public boolean track_isFaceOrPoseHadTracking() {
        // Checks face before pose and ignores the object manager.
        if (mFaceManager.getIsTracking()) {
            return true;
        }

        if (mNcnnSamplePose.getIsTracking()) {
            return true;
        }

        return false;
    }

    /**
     * True if any of the three managers reports tracking, checked in the order face, pose, object
     * and stopping at the first hit.
     */
    public boolean track_isHadTracking() {
        if (mFaceManager.getIsTracking()) {
            return true;
        }

        if (mNcnnSamplePose.getIsTracking()) {
            return true;
        }

        if (mObjectTrackingManager.getIsTracking()) {
            return true;
        }

        return false;
    }

    /**
     * 开启物体追踪
     */
    public void track_openObjectTracking() {
        // Stopping face and pose inside the same queued runnable as the start means no query or
        // other queued switch can run between the stop and the start on this thread.
        track_runInTrackThread(new Runnable() {
            @Override
            public void run() {
                if (mFaceManager.getIsTracking()) {
                    JXCloseTrackConfigure closeTrackConfigure = JXCloseTrackConfigure.CreateWithTrackFace();
                    closeTrackConfigure.isSendDeviceModeRestoreCmdWhenCloseTrack = false;
                    closeTrackConfigure.isSendSessionRepeatingRequestWhenCloseTrack = false;
                    mFaceManager.stopTracking(closeTrackConfigure);
                }

                if (mNcnnSamplePose.getIsTracking()) {
                    JXCloseTrackConfigure closeTrackConfigure = JXCloseTrackConfigure.CreateWithTrackPose();
                    closeTrackConfigure.isSendDeviceModeRestoreCmdWhenCloseTrack = false;
                    closeTrackConfigure.isSendSessionRepeatingRequestWhenCloseTrack = false;
                    mNcnnSamplePose.stopTracking(closeTrackConfigure);
                }

                mObjectTrackingManager.startTracking();
            }
        });
    }

    /**
     * Every state-changing track_ method and release pass through this single entry point to the
     * tracking thread.
     */
    public void track_runInTrackThread(@NonNull Runnable runnable) {
        mTrackingThread.queueEvent(runnable);
    }

    /**
     * Only stores the flag; no method in this class reads it except the getter.
     */
    public void track_setCanSendTrackCmd(boolean isCanSendTrackCmd) {
        mIsCanSendTrackCmd = isCanSendTrackCmd;
    }

    /**
     * 开启人脸追踪
     */
    public void track_startFaceTracking() {
        // Same pattern as track_openObjectTracking, with pose and object stopped before face
        // starts.
        track_runInTrackThread(new Runnable() {
            @Override
            public void run() {
                if (mNcnnSamplePose.getIsTracking()) {
                    JXCloseTrackConfigure closeTrackConfigure = JXCloseTrackConfigure.CreateWithTrackPose();
                    closeTrackConfigure.isSendDeviceModeRestoreCmdWhenCloseTrack = false;
                    closeTrackConfigure.isSendSessionRepeatingRequestWhenCloseTrack = false;
                    mNcnnSamplePose.stopTracking(closeTrackConfigure);
                }

                if (mObjectTrackingManager.getIsTracking()) {
                    JXCloseTrackConfigure closeTrackConfigure = JXCloseTrackConfigure.CreateWithTrackObject();
                    closeTrackConfigure.isSendDeviceModeRestoreCmdWhenCloseTrack = false;
                    closeTrackConfigure.isSendSessionRepeatingRequestWhenCloseTrack = false;
                    mObjectTrackingManager.stopTracking(closeTrackConfigure);
                }

                mFaceManager.startTracking();
            }
        });
    }

    /**
     * 开启姿态追踪
     */
    public void track_startPoseTracking() {
        // Same pattern again, with face and object stopped before pose starts.
        track_runInTrackThread(new Runnable() {
            @Override
            public void run() {
                if (mFaceManager.getIsTracking()) {
                    JXCloseTrackConfigure closeTrackConfigure = JXCloseTrackConfigure.CreateWithTrackFace();
                    closeTrackConfigure.isSendDeviceModeRestoreCmdWhenCloseTrack = false;
                    closeTrackConfigure.isSendSessionRepeatingRequestWhenCloseTrack = false;
                    mFaceManager.stopTracking(closeTrackConfigure);
                }

                if (mObjectTrackingManager.getIsTracking()) {
                    JXCloseTrackConfigure closeTrackConfigure = JXCloseTrackConfigure.CreateWithTrackObject();
                    closeTrackConfigure.isSendDeviceModeRestoreCmdWhenCloseTrack = false;
                    closeTrackConfigure.isSendSessionRepeatingRequestWhenCloseTrack = false;
                    mObjectTrackingManager.stopTracking(closeTrackConfigure);
                }

                mNcnnSamplePose.startTracking();
            }
        });
    }

    /**
     * For each manager still tracking, uses the first configuration in the list whose trackType
     * matches it (2 face, 4 pose, 8 object) and ignores later duplicates; a manager with no
     * matching entry keeps tracking. The list is read later on the tracking thread, so the caller
     * must not change it after this call.
     */
    public void track_stopTracking(ArrayList<JXCloseTrackConfigure> jxCloseTrackConfigureArrayList) {
        track_runInTrackThread(new Runnable() {
            @Override
            public void run() {
                if (mFaceManager.getIsTracking()) {
                    for (JXCloseTrackConfigure jxCloseTrackConfigure : jxCloseTrackConfigureArrayList) {
                        //2: 人脸
                        if (jxCloseTrackConfigure.trackType == 2) {
                            mFaceManager.stopTracking(jxCloseTrackConfigure);
                            break;
                        }
                    }
                }

                if (mNcnnSamplePose.getIsTracking()) {
                    for (JXCloseTrackConfigure jxCloseTrackConfigure : jxCloseTrackConfigureArrayList) {
                        //4: 姿态
                        if (jxCloseTrackConfigure.trackType == 4) {
                            mNcnnSamplePose.stopTracking(jxCloseTrackConfigure);
                            break;
                        }
                    }
                }

                if (mObjectTrackingManager.getIsTracking()) {
                    for (JXCloseTrackConfigure jxCloseTrackConfigure : jxCloseTrackConfigureArrayList) {
                        //8: 物体
                        if (jxCloseTrackConfigure.trackType == 8) {
                            mObjectTrackingManager.stopTracking(jxCloseTrackConfigure);
                            break;
                        }
                    }
                }
            }
        });
    }

    /**
     * Returns the code of the first manager found tracking, in the order face, pose, object, using
     * the same codes that trackType uses; if several report tracking, only the first counts.
     */
    public int tracker_getTrackingType() {
        if (mFaceManager.getIsTracking()) {
            return 2;
        }

        if (mNcnnSamplePose.getIsTracking()) {
            return 4;
        }

        if (mObjectTrackingManager.getIsTracking()) {
            return 8;
        }

        //什么都没有
        return 32;
    }
}
