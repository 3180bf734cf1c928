/*
 * Copies four model files from the app's assets into the first external documents directory, then
 * leaves them there for later runs. CopyNcnnKcfFaceFileToSD gets the list from
 * GetAssetFileCopyInfo and passes each entry, in list order, to CopyAssetFileToSD. An IOException
 * from any entry stops the loop and is only logged. The root directory is looked up once and kept
 * in a static field that all three methods share.
 */
package com.pelrono.dratanix.managers.tracking.ncnnAbout.ncnnFaceAbout.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import assetcopy.AssetFileInfo;

import app.gl.Logger;

import debuglog.DebugLog;

import storage.StorageUtil;

public class JXNcnnFaceHelper  {
//加载文件相关
    private static final String TAG = "JXNcnnFaceHelper";
    /**
     * Stays null until the first GetSDCardRootPath call, then keeps its value for the life of the
     * process, so the context passed to later calls is not used.
     */
    private static String mSDRootPath = null;

    //获取SD卡根路径
    public static String GetSDCardRootPath(Context context) {
        if (mSDRootPath == null) {
            // Only the first directory in the returned array is used.
            String sos = StorageUtil.getExternalFilesDirs(context, Environment.DIRECTORY_DOCUMENTS)[0].getPath();
            mSDRootPath = (new File(sos)).toString();
        }
        return mSDRootPath;
    }

    //获取资产文件信息集合
    public static ArrayList<AssetFileInfo> GetAssetFileCopyInfo(Context context) {
        // Each entry pairs an asset folder and file name with a target folder under the root path
        // and a new file name, e.g. ncnnFace/slim_320.bin becomes nF.bin in NKFFolder.
        String sdRootPath = GetSDCardRootPath(context);

        //ncnnFace 人脸
        AssetFileInfo file_nF_bin = new AssetFileInfo("ncnnFace", "slim_320.bin", sdRootPath, "NKFFolder", "nF.bin");
        AssetFileInfo file_nF_param = new AssetFileInfo("ncnnFace", "slim_320.param", sdRootPath, "NKFFolder", "nF.param");
        //人脸 关键点5
        AssetFileInfo file_fL5_csta = new AssetFileInfo("seetaFace6", "face_landmarker_pts5.csta", sdRootPath, "NKFFolder", "fL5.csta");
        //人脸 提取器
        AssetFileInfo file_fRL_csta = new AssetFileInfo("seetaFace6", "face_recognizer_light.csta", sdRootPath, "NKFFolder", "fRL.csta");

        // The order of these adds is the order in which the files are copied.
        ArrayList<AssetFileInfo> assetFiles = new ArrayList<AssetFileInfo>() {{
            add(file_nF_bin);
            add(file_nF_param);
            add(file_fL5_csta);
            add(file_fRL_csta);
        }};

        return assetFiles;
    }

    //复制assetFile到SD
    private static void CopyAssetFileToSD(Context context, AssetFileInfo fileInfo) throws IOException {
        String sdTestFileName = fileInfo.getSdFileName();
        Logger.log(TAG, "JXNcnnFaceHelper - 开始复制Ncnn人脸识别文件 - asset文件名： " + fileInfo.assetFolder + " sd卡文件名: " + sdTestFileName);

        //创建目录
        String sdTestFolderPath = fileInfo.getSdFolderPath();
        File file = new File(sdTestFolderPath);
        if (!file.exists()) {
            // mkdir creates only the last level of the path, and its result is not checked; if the
            // folder is still missing, the FileOutputStream below throws.
            file.mkdir();
        }

        String sdTestPath = fileInfo.getSdFilePath();
        File file1 = new File(sdTestPath);
        // Any file already at the target path is accepted whatever its size or content, so a
        // changed asset is only copied again after the old file is deleted.
        if (file1.exists()) {
            DebugLog.log("JXNcnnFaceHelper - 人脸相关文件存在： ", sdTestFileName, TAG);
            return;
        }else {
            Logger.log(TAG, "JXNcnnFaceHelper - 人脸相关文件不存在：" + sdTestFileName);
        }

        //创建新文件
        // Written under a temporary name and renamed when complete, so a failed copy never leaves
        // a partial file under the name that the check above accepts.
        File partFile = new File(sdTestPath + ".tmp");
        OutputStream outputStream = new FileOutputStream(partFile);
        InputStream inputStream = context.getAssets().open(fileInfo.getAssetPath());
        byte[] buffer = new byte[1024];
        // Copies in 1024-byte chunks until read returns -1. For example, a 2500-byte asset is
        // written as 1024, 1024 and 452 bytes.
        int count = inputStream.read(buffer);
        while (count > 0) {
            outputStream.write(buffer, 0, count);
            count = inputStream.read(buffer);
        }
        outputStream.flush();
        inputStream.close();
        outputStream.close();
        // renameTo reports failure only through its return value, so the false result is turned
        // into an exception here.
        if (!partFile.renameTo(file1)) {
            throw new IOException("rename failed: " + partFile.getPath());
        }
        DebugLog.log("JXNcnnFaceHelper - 结束复制人脸相关文件 ", sdTestFileName, TAG);
    }

    //复制人脸文件到SD
    public static void CopyNcnnKcfFaceFileToSD(Context context) {
        // Files that already exist are skipped, so calling this again after an error copies only
        // the files still missing.
        try {
            ArrayList<AssetFileInfo> assetFileInfos = GetAssetFileCopyInfo(context);
            for (int i = 0; i < assetFileInfos.size(); i++) {
                CopyAssetFileToSD(context, assetFileInfos.get(i));
            }
            Logger.log(TAG, "JXNcnnFaceHelper - 人脸相关文件复制 完毕");
        } catch (IOException e) {
            Logger.log(TAG, "JXNcnnFaceHelper - 人脸相关文件复制 出错");
            e.printStackTrace();
        }
    }


}
