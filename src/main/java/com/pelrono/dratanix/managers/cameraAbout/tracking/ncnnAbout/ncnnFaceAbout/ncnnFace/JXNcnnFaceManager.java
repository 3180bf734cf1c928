/*
 * Copies the two face-model files from the app's assets into a folder under the app's external
 * Documents directory, then gives that folder path to the native framework to set up face
 * detection. Detection results come back from the framework as a flat float array, and this class
 * turns them into FaceInfo objects. initData is the only public step that fills mLoadPath and
 * calls nativeNcnnFaceInit. A file that already exists at its destination is not copied again, so
 * later runs reuse the earlier copy.
 */
package com.pelrono.dratanix.managers.cameraAbout.tracking.ncnnAbout.ncnnFaceAbout.ncnnFace;

import app.gl.Logger;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import app.util.LogUtil;

import com.pelrono.dratanix.managers.cameraAbout.tracking.ncnnAbout.ncnnFramework.JXNcnnFramework;
import com.pelrono.dratanix.model.cameraAbout.face.FaceInfo;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class JXNcnnFaceManager {

    private static final String TAG = JXNcnnFaceManager.class.getSimpleName();

    /**
     * Set by loadImage; it becomes null when the asset cannot be opened or decoded.
     */
    public Bitmap testBitmap;
    private JXNcnnFramework mNcnnFramework;
    /** 识别文件夹，存放在文档目录下 */
    public String SDFolderName = "ncnnFaceFolder";
    /** 加载的文件夹 */
    public String mLoadPath;

    /**
     * The context is not stored, so each method that touches files takes its own Context argument.
     */
    public JXNcnnFaceManager(Context context, JXNcnnFramework framework) {
        mNcnnFramework = framework;
    }


    private void copyBigDataToSD(Context mContext, String strOutFileName) throws IOException {
        Logger.print(TAG, "开始复制人脸识别文件 " + strOutFileName);
        // Index 0 of getExternalFilesDirs is the app-specific Documents directory on the primary
        // storage volume.
        File root = ContextCompat.getExternalFilesDirs(mContext, Environment.DIRECTORY_DOCUMENTS)[0];
        File sdcard_npu_dir = new File(root.getPath());
        File dirFile = new File(new StringBuilder().append(sdcard_npu_dir.toString()).append("/").append(SDFolderName).append("/").toString());
        // mkdir creates only the final ncnnFaceFolder level; its parent is the directory returned
        // above.
        if (!dirFile.exists()) {//如果不存在, 就创建个新的文件夹
            dirFile.mkdir();
        }

        String tmpFile = sdcard_npu_dir.toString() + "/" + SDFolderName + "/" + strOutFileName;
        File file = new File(tmpFile);
        // The only test is whether the final name exists, which is why the copy below writes under
        // a temporary name first.
        if (file.exists()) {
            LogUtil.logMessage("人脸识别文件存在： ", strOutFileName, TAG);
            return;
        }
        Logger.print(TAG, "人脸识别文件不存在");
        tmpFile = sdcard_npu_dir.toString() + "/" + SDFolderName + "/" + strOutFileName;
        // Written under a temporary name and renamed when complete, so a failed copy never leaves
        // a partial model under the name that the check above accepts.
        File partFile = new File(tmpFile + ".tmp");
        OutputStream myOutput = new FileOutputStream(partFile);
        InputStream myInput;
        // Each asset is read from the ncnnFace asset folder under the same name, e.g. slim_320.bin
        // is read from ncnnFace/slim_320.bin.
        String strAssName = "ncnnFace/" + strOutFileName;
        myInput = mContext.getAssets().open(strAssName);
        byte[] buffer = new byte[1024];
        // Copies in 1024-byte chunks; read returns -1 at end of stream, which ends the loop.
        int length = myInput.read(buffer);
        while (length > 0) {
            myOutput.write(buffer, 0, length);
            length = myInput.read(buffer);
        }
        myOutput.flush();
        myInput.close();
        myOutput.close();
        // renameTo reports failure by returning false, so it is turned into an IOException here
        // for the caller's catch.
        if (!partFile.renameTo(file)) {
            throw new IOException("rename failed: " + partFile.getPath());
        }
        LogUtil.logMessage("结束复制人脸识别文件 ", strOutFileName, TAG);
    }

    /**
     * The .bin file is copied before the .param file, and both share one try, so a failure on the
     * first skips the second. mLoadPath is set whether or not the copies succeed.
     */
    private void copyFileToSD(Context mContext) {
        String strInFileName = "slim_320.bin";
        try {
            copyBigDataToSD(mContext, strInFileName);
            strInFileName = "slim_320.param";
            copyBigDataToSD(mContext, strInFileName);
        } catch (IOException e) {
            e.printStackTrace();
        }
        File root = ContextCompat.getExternalFilesDirs(mContext, Environment.DIRECTORY_DOCUMENTS)[0];
        File sdcard_npu_dir = new File(root.getPath());
        // Ends with a slash, e.g. ".../Documents/ncnnFaceFolder/", the same string that
        // getSDCardFolderPath builds.
        mLoadPath = new StringBuilder().append(sdcard_npu_dir.toString()).append("/").append(SDFolderName).append("/").toString();
    }

    private String getSDCardFolderPath(Context mContext) {
        File root = ContextCompat.getExternalFilesDirs(mContext, Environment.DIRECTORY_DOCUMENTS)[0];
        File sdcard_npu_dir = new File(root.getPath());
        return new StringBuilder().append(sdcard_npu_dir.toString()).append("/").append(SDFolderName).append("/").toString();
    }


    private void loadImage(Context mContext, String imageName) {
        InputStream is = null;
        Bitmap mBitmap = null;
        try {
            is = mContext.getAssets().open(imageName);
            mBitmap = BitmapFactory.decodeStream(is);
            if (null != mBitmap && !mBitmap.isRecycled()) {
                Logger.print("TAGaaa","读取人脸测试图片成功");
            } else {
                Logger.print("TAGaaa","读取人脸测试图片失败");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        testBitmap = mBitmap;
    }

    public List<FaceInfo> detectImage(Bitmap bitmap) {
        List<FaceInfo> faceInfoList = new ArrayList<>();
        float[] faceInfos = mNcnnFramework.nativeNcnnFaceDetectImage(bitmap);
        if (faceInfos != null) {
            // Each face uses five floats: x1, y1, x2, y2 and score, so a 10-float result gives two
            // faces.
            for (int i = 0; i < faceInfos.length; i += 5) {
                FaceInfo faceInfo = new FaceInfo();
                // Corner coordinates are doubled and the score is kept as is. Native (50, 40, 150,
                // 160, 0.9) becomes (100, 80, 300, 320), which logs w 200 and h 240.
                faceInfo.setX1(faceInfos[i] * 2);
                faceInfo.setY1(faceInfos[i + 1] * 2);
                faceInfo.setX2(faceInfos[i + 2] * 2);
                faceInfo.setY2(faceInfos[i + 3] * 2);
                faceInfo.setScore(faceInfos[i + 4]);
                Logger.print(TAG, "x: " + faceInfo.x1 + "\u3000y:\u3000" + faceInfo.y1 + "\u3000w\uff1a" + (faceInfo.x2 - faceInfo.x1) + "\u3000h:\u3000" + (faceInfo.y2 - faceInfo.y1) + " score: " + faceInfo.score);
                faceInfoList.add(faceInfo);
            }
        }
        // Never null; the list is empty when the native call returns null.
        return faceInfoList;
    }

    public void initData(Context mContext) {
        //只复制一次
        copyFileToSD(mContext);

        // The result is only logged; on false nothing is logged and the caller is not told.
        boolean isSuccess = mNcnnFramework.nativeNcnnFaceInit(mLoadPath);
        if (isSuccess) {
            Logger.print("TAGaaa", "初始化nccc人脸识别完毕");
        }
    }
}
