/*
 * Copies two face-detection model files from the app's bundled assets into a folder under the
 * app's external Documents directory, then hands that folder path to the native framework to set
 * up detection. initData drives the setup: copyFileToSD copies each file that is not already
 * there, then sets mLoadPath, and only then is nativeNcnnFaceInit called with it. detectImage
 * sends a bitmap to the native side and turns the flat float array it gets back into FaceInfo
 * boxes.
 */
package com.pelrono.dratanix.managers.tracking.ncnnAbout.ncnnFaceAbout.ncnnFace;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.pelrono.dratanix.managers.tracking.ncnnAbout.ncnnFramework.JXNcnnFramework;
import com.pelrono.dratanix.model.face.FaceInfo;

import f0.StorageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import app.gl.Logger;
import z9.DebugLog;

/**
 * @Describe ：人脸识别
 */
public class JXNcnnFaceManager {

    private static final String TAG = JXNcnnFaceManager.class.getSimpleName();

    private JXNcnnFramework mNcnnFramework;

    /**
     * Both the copy target and mLoadPath are built from this folder name, so changing it moves the
     * model files and the path given to native init together.
     */
    public String SDFolderName = "ncnnFaceFolder";
    /**
     * Set by copyFileToSD with a trailing slash and then read by initData.
     */
    public String mLoadPath;
    public Bitmap testBitmap;

    /**
     * 初始化
     */
    public JXNcnnFaceManager(Context context, JXNcnnFramework framework) {
        this.mNcnnFramework = framework;
    }


    /**
     * 复制文件
     */
    private void copyBigDataToSD(Context context, String fileName) throws IOException {
        Logger.i(TAG, "开始复制人脸识别文件 " + fileName);
        // Only the first directory in the returned array is used.
        File externalFilesDir = StorageUtil.getExternalFilesDirs(context, Environment.DIRECTORY_DOCUMENTS)[0];
        File sdFile = new File(externalFilesDir.getPath());
        File myDir = new File(sdFile.toString() + "/" + SDFolderName + "/");
        if (!myDir.exists()) {
            myDir.mkdir();
        }
        String oldFilePath = sdFile.toString() + "/" + SDFolderName + "/" + fileName;
        File oldStrFile = new File(oldFilePath);
        // An existing file is accepted as complete, with no size or content check, so only the
        // first initData call does any copying.
        if (oldStrFile.exists()) {
            DebugLog.i("人脸识别文件存在： ", fileName, TAG);
            return;
        }
        Logger.i(TAG, "人脸识别文件不存在");

        // Written under a temporary name and renamed when complete, so a failed copy never leaves
        // a partial model under the name that the check above accepts.
        File partFile = new File(oldFilePath + ".tmp");
        OutputStream myOutput = new FileOutputStream(partFile);

        InputStream myInput;
        // Files are read from the ncnnFace/ asset folder under the same name.
        myInput = context.getAssets().open("ncnnFace/" + fileName);
        byte[] buffer = new byte[1024];
        // read returns -1 at end of stream, which ends the loop, and each pass writes only the
        // bytes actually read.
        int length = myInput.read(buffer);
        while (length > 0) {
            myOutput.write(buffer, 0, length);
            length = myInput.read(buffer);
        }

        myOutput.flush();
        myInput.close();
        myOutput.close();
        // renameTo reports failure by returning false, so it is turned into an IOException that
        // copyFileToSD catches.
        if (!partFile.renameTo(oldStrFile)) {
            throw new IOException("rename failed: " + partFile.getPath());
        }
        DebugLog.i("结束复制人脸识别文件 ", fileName, TAG);
    }

    private void copyFileToSD(Context context) {
        // Both copies share one try, so an IOException on the .bin file skips the .param file. The
        // exception is only logged, and mLoadPath is still set, so native init runs with whatever
        // files are present.
        try {
            copyBigDataToSD(context, "slim_320.bin");
            copyBigDataToSD(context, "slim_320.param");
        } catch (IOException e) {
            e.printStackTrace();
        }
        File externalFilesDir = StorageUtil.getExternalFilesDirs(context, Environment.DIRECTORY_DOCUMENTS)[0];
        File sdFile = new File(externalFilesDir.getPath());
        mLoadPath = sdFile.toString() + "/" + SDFolderName + "/";
    }

    private String getSDCardFolderPath(Context context) {
        File externalFilesDir = StorageUtil.getExternalFilesDirs(context, Environment.DIRECTORY_DOCUMENTS)[0];
        File sdFile = new File(externalFilesDir.getPath());
        return sdFile.toString() + "/" + SDFolderName + "/";
    }


    public void initData(Context context) {
        copyFileToSD(context);
        // Only success is logged, and a false result is otherwise ignored.
        if (mNcnnFramework.nativeNcnnFaceInit(mLoadPath)) {
            Logger.i("TAGaaa", "初始化nccc人脸识别完毕");
        }
    }

    /**
     * 加载图片
     */
    private void loadImage(Context context, String fileName) {
        Bitmap bitmap = null;
        try {
            InputStream stream = context.getAssets().open(fileName);
            bitmap = BitmapFactory.decodeStream(stream);
            if (bitmap == null || bitmap.isRecycled()) {
                Logger.i("TAGaaa", "读取人脸测试图片失败");
            } else {
                Logger.i("TAGaaa", "读取人脸测试图片成功");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        testBitmap = bitmap;
    }

    /**
     * 根据传进来的bitmap进行人脸识别
     *
     * @param bitmap 传进来进行人脸识别的bitmap
     * @return 人脸识别的结果
     */
    public List<FaceInfo> detectImage(Bitmap bitmap) {
        ArrayList<FaceInfo> faceInfoList = new ArrayList<>();
        float[] detectImage = mNcnnFramework.nativeNcnnFaceDetectImage(bitmap);
        if (detectImage != null) {
            // The native array holds five floats per face: x1, y1, x2, y2 and score. The loop
            // steps by five and needs the length to be a multiple of five. A null result gives an
            // empty list.
            for (int i = 0; i < detectImage.length; i = i + 5) {
                FaceInfo faceInfo = new FaceInfo();
                // Box coordinates are doubled but the score is not: native values (10, 20, 60, 90,
                // 0.9) become a box from (20, 40) to (120, 180) with score 0.9.
                faceInfo.setX1(detectImage[i] * 2);
                faceInfo.setY1(detectImage[i + 1] * 2);
                faceInfo.setX2(detectImage[i + 2] * 2);
                faceInfo.setY2(detectImage[i + 3] * 2);
                faceInfo.setScore(detectImage[i + 4]);
                Logger.i(TAG, "x: " + faceInfo.x1 + "　y:　" + faceInfo.y1 + "　w：" + (faceInfo.x2 - faceInfo.x1) + "　h:　" + (faceInfo.y2 - faceInfo.y1) + " score: " + faceInfo.score);
                faceInfoList.add(faceInfo);
            }
        }
        return faceInfoList;
    }
}
