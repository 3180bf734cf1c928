/*
 * Copies four face model files from the app's assets into a folder under the app's external
 * Documents directory. CopyNcnnKcfFaceFileToSD gets the list from GetAssetFileCopyInfo, which
 * takes its root from GetSDCardRootPath, then passes each entry to CopyAssetFileToSD. Two static
 * fields are shared: the cached root path, and a flag that stops the whole copy from running again
 * once it has succeeded.
 */
package com.pelrono.dratanix.managers.cameraAbout.tracking.ncnnAbout.ncnnFaceAbout.utils;

import app.util.LogUtil;

import app.gl.Logger;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import app.util.PathInfo;
import androidx.core.content.ContextCompat;

public class JXNcnnFaceHelper
{
    private final static String TAG = "JXNcnnFaceHelper";

    private static boolean mIsCopyNcnnKcfFaceFileToSD = false;
    private static String mSDRootPath;

    /**
     * Copies one asset to its destination path unless a file already exists there, in which case
     * the existing file is left untouched.
     */
    private static void CopyAssetFileToSD(Context context, PathInfo pathInfo) throws IOException {
        String toFileName_PF = pathInfo.getFileName();

        Logger.log(TAG, "JXNcnnFaceHelper - 开始复制Ncnn人脸识别文件 - asset文件名： " + pathInfo.fileName + " sd卡文件名: " + toFileName_PF);


        String sdFileFolderPath = pathInfo.getFolderPath();
        File kcfDir = new File(sdFileFolderPath);
        // mkdir creates only the last folder level, so its parent must already exist.
        if (!kcfDir.exists()) {
            kcfDir.mkdir();
        }

        String sdFilePath = pathInfo.getFullPath();
        File kcfFileSD = new File(sdFilePath);
        if (kcfFileSD.exists())
        {
            LogUtil.logMessage("JXNcnnFaceHelper - 人脸相关文件存在： ", toFileName_PF, TAG);
            return;
        }

        Logger.log(TAG, "JXNcnnFaceHelper - 人脸相关文件不存在：" + toFileName_PF);

        // Written under a temporary name and renamed when complete, so a failed copy never leaves
        // a partial file under the name that the check above accepts.
        File partFile = new File(sdFilePath + ".tmp");
        OutputStream myOutput = new FileOutputStream(partFile);
        InputStream myInput = context.getAssets().open(pathInfo.getPath());

        byte[] buffer = new byte[1024];
        int length = myInput.read(buffer);
        // read returns -1 at the end of the stream, which ends the loop.
        while (length > 0)// 写入
        {
            myOutput.write(buffer, 0, length);
            length = myInput.read(buffer);
        }
        myOutput.flush();
        myInput.close();
        myOutput.close();
        // The rename runs only after both streams are closed, so the destination name appears with
        // its full contents.
        if (!partFile.renameTo(kcfFileSD)) {
            throw new IOException("rename failed: " + partFile.getPath());
        }
        LogUtil.logMessage("JXNcnnFaceHelper - 结束复制人脸相关文件 ", toFileName_PF, TAG);
    }

    public static void CopyNcnnKcfFaceFileToSD(Context context)
    {
        // The flag is set only after every file copies without an exception. A failed run is
        // retried in full on the next call, and files already in place are skipped then.
        if (mIsCopyNcnnKcfFaceFileToSD) {
            return;
        }
        try
        {
            ArrayList<PathInfo> assetFileCopyInfos = GetAssetFileCopyInfo(context);
            for (int i = 0; i < assetFileCopyInfos.size(); i++) {
                CopyAssetFileToSD(context, assetFileCopyInfos.get(i));
            }
            mIsCopyNcnnKcfFaceFileToSD = true;
            Logger.log(TAG, "JXNcnnFaceHelper - 人脸相关文件复制 完毕");

        } catch (IOException e) {
            Logger.log(TAG, "JXNcnnFaceHelper - 人脸相关文件复制 出错");
            e.printStackTrace();
        }

    }

    /**
     * Builds a fixed list of four entries from constant strings and the cached root path; the list
     * order is the copy order.
     */
    public static ArrayList<PathInfo> GetAssetFileCopyInfo(Context context)
    {
        String getRootPath = GetSDCardRootPath(context);

        PathInfo pathInfo0 = new PathInfo("ncnnFace", "slim_320.bin", getRootPath, "NKFFolder", "nF.bin");
        PathInfo pathInfo1 = new PathInfo("ncnnFace", "slim_320.param", getRootPath, "NKFFolder", "nF.param");
        PathInfo pathInfo2 = new PathInfo("seetaFace6", "face_landmarker_pts5.csta", getRootPath, "NKFFolder", "fL5.csta");
        PathInfo pathInfo3 = new PathInfo("seetaFace6", "face_recognizer_light.csta", getRootPath, "NKFFolder", "fRL.csta");

        ArrayList<PathInfo> pathInfos = new ArrayList<PathInfo>()
        {

        };
        pathInfos.add(pathInfo0);
        pathInfos.add(pathInfo1);
        pathInfos.add(pathInfo2);
        pathInfos.add(pathInfo3);

        return pathInfos;
    }

    public static String GetSDCardRootPath(Context context)
    {
        // The path is resolved once and reused for the rest of the process. Index 0 of
        // getExternalFilesDirs is the primary external storage.
        if (mSDRootPath == null) {
            File[] listPath = ContextCompat.getExternalFilesDirs(context, Environment.DIRECTORY_DOCUMENTS);
            File getPath = new File(listPath[0].getPath());
            mSDRootPath = getPath.toString();
        }
        return mSDRootPath;
    }
}
