/*
 * Keeps a first-in, first-out list of JXCameraSwitchInfo objects. Callers append with
 * addCameraSwitchInfo, read the head with getFirstCameraSwitchInfo, and drop it with
 * removeFirstCameraSwitchInfo. Writes lock on this instance.
 */
package com.pelrono.dratanix.model.cameraAbout.cameraSwitchProgress;

import androidx.annotation.Nullable;

import com.pelrono.dratanix.activitys.cameraPage.album.albumPreview.LogHelper;

import java.util.ArrayList;

public class JXCameraSwitchProgress {

    private static final String TAG = JXCameraSwitchProgress.class.getSimpleName();

    /**
     * Initial capacity 2; the list grows as more entries are added.
     */
    private ArrayList<JXCameraSwitchInfo> mInfoArray = new ArrayList<JXCameraSwitchInfo>(2);

    /**
     * A null info is dropped without logging. Otherwise the type and native picture size are
     * logged before the entry is appended at the tail.
     */
    public void addCameraSwitchInfo(JXCameraSwitchInfo info) {
        if (info == null) {
            return;
        }
        LogHelper.appendAndLog(new StringBuilder("添加摄像头信息对象 - 操作类型: ")
                .append(JXCameraSwitchInfo.GetCameraSwitchTypeString(info.cameraSwitchType))
                .append(" 原生拍照宽：").append(info.nativePictureWidth)
                .append(" 原生拍照高："), info.nativePictureHeight, TAG);
        synchronized (this) {
            mInfoArray.add(info);
        }
        return;
    }

    @Nullable
    public JXCameraSwitchInfo getFirstCameraSwitchInfo() {
        if (mInfoArray.size() > 0) {
            return mInfoArray.get(0);
        }
        return null;
    }

    public void  removeFirstCameraSwitchInfo() {
        // Emptiness is checked before taking the lock, so a call on an empty list does nothing.
        if (mInfoArray.size() > 0) {
            synchronized (this) {
                mInfoArray.remove(0);
            }
        }
    }

    public void  removeAllCameraSwitchInfo() {
        synchronized (this) {
            mInfoArray.clear();
        }
    }

    /**
     * True once two or more entries are queued, for example when another operation is waiting
     * behind the head.
     */
    public boolean isMoreThanOneInInfoArray() {
        return mInfoArray.size() > 1 ? true : false;
    }

    public int getGetCameraSwitchInfoCount() {
        int count = mInfoArray.size();
        return count;
    }
}
