/*
 * Copies bundled face-model files from the app assets into a folder under the app's external
 * documents directory and supplies that folder's path, which the tracking manager passes to the
 * native session. It also converts a face box from source-frame pixels into a display or crop
 * area. To do so, it scales along one axis, shifts along the other to centre it, and rotates for
 * the device orientation. The last step is the inherited calculate_correctRectAndOffset.
 */
package com.pelrono.dratanix.managers.cameraAbout.tracking.ncnnAbout.mtcnnAbout.utils;

import app.util.LogUtil;

import app.gl.Logger;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Rect;
import android.os.Environment;
import android.util.Size;

import androidx.core.content.ContextCompat;

import com.pelrono.dratanix.managers.cameraAbout.tracking.other.JXTrackHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class JXMtcnnHelper extends JXTrackHelper {
    /**
     * Subfolder under the external documents directory; copied files keep their asset names there.
     */
    private static String SDFolderName = "mtcnnFaceFolder";
    /**
     * Every entry listed in this asset folder is copied.
     */
    private static String AssetFolderName = "mtcnnFace";
    private static final String TAG = JXMtcnnHelper.class.getSimpleName();

    public static void copyFileToSD(Context context) {
        AssetManager assetManager = context.getAssets();
        String[] files = null;
        try {
            files = assetManager.list(AssetFolderName);

            // An empty asset folder copies nothing; an IOException from listing or from any copy
            // stops the loop and is only logged.
            if (files.length == 0)return;

            for (String filename : files) {
                JXMtcnnHelper.copyBigDataToSD(context, filename);
            }

            Logger.debug(TAG, "------- MtcnnFace 文件复制 完毕");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void copyBigDataToSD(Context context, String filename) throws IOException {
        Logger.debug(TAG, "MtcnnFace - 开始复制人脸识别文件 " + filename);

        String storesPath = getStoresPath(context, true);


        // 0.0 判断是否已经存在. 存在的话,不复制
        File file = new File(storesPath + filename);
        // An existing file is kept as it is, so each file is copied once unless it is deleted.
        if (file.exists()) {

            LogUtil.logMessage("MtcnnFace - 人脸识别文件存在： ", filename, TAG);
            return;
        }


        // 0.1 不存在的情况下, 需要复制文件
        Logger.debug(TAG, "MtcnnFace - 人脸识别文件不存在");
        // Writing under a .tmp name and renaming afterwards keeps an interrupted copy from leaving
        // a partial file under the final name, which the exists check would otherwise skip from
        // then on.
        File tmpFile = new File(storesPath + filename + ".tmp");
        OutputStream myOutput = new FileOutputStream(tmpFile);



        InputStream myInput = context.getAssets().open(AssetFolderName + File.separator + filename);


        byte[] buffer = new byte[1024];
        // read returns -1 at the end of the stream, which ends the loop.
        int length = myInput.read(buffer);
        while (length > 0) {
            myOutput.write(buffer, 0, length);
            length = myInput.read(buffer);
        }

        myOutput.flush();
        myInput.close();
        myOutput.close();

        // A failed rename throws, so copyFileToSD logs it and skips the remaining files.
        if (!tmpFile.renameTo(file)) {
            throw new IOException("rename failed: " + tmpFile.getPath());
        }

        LogUtil.logMessage("MtcnnFace - 结束复制人脸识别文件 ", filename, TAG);
    }

    /**
     * Passing true for isEndLine adds a trailing slash so filenames can be appended directly, as
     * copyBigDataToSD does; the manager asks for the path without it.
     */
    public static String getStoresPath(Context context, boolean isEndLine) {
        File[] paths = ContextCompat.getExternalFilesDirs(context, Environment.DIRECTORY_DOCUMENTS);
        // paths[0] is the primary external storage entry.
        String filesDir = new File(paths[0].getPath()).toString();
        String path = filesDir + "/"+SDFolderName;

        // 需要时在末尾加上分隔符
        if (isEndLine) {
            path += "/";
        }

        // 判断路径是否存在, 不存在自动建立文件夹
        File targetFile = new File(path);
        if (!targetFile.exists()) {
            // mkdir creates only the last folder level, and its result is not checked.
            targetFile.mkdir();
        }

        return path;
    }



    /**
     * Returns four zeros for a null box or one of zero width or height. Otherwise it scales and
     * rotates the box and returns what calculate_correctRectAndOffset yields, passing it the
     * unswapped target size.
     */
    public static int[] faceLocationTransform(Rect faceLocation, Size srcSize, Size targetSize, float height_offset, int currentDeviceOrientation, boolean isFrontCamera) {
        // 画面异常判断
        if (faceLocation == null)  return new int[]{0,0,0,0};

        int faceLocationWidth = faceLocation.right - faceLocation.left;
        if (faceLocationWidth == 0) return new int[]{0,0,0,0};


        int faceLocationHeight = faceLocation.bottom - faceLocation.top;
        if (faceLocationHeight == 0) return new int[]{0,0,0,0};

        /// 1.1 展示视图长宽重新缩放计算
        int targetSizeWidth = targetSize.getWidth();
        int targetSizeHeight = targetSize.getHeight();
        int srcSizeWidth = srcSize.getWidth();
        int srcSizeHeight = srcSize.getHeight();


        // Orientations 2 and 3 are landscape; any other value, including 0 and 1, takes the
        // portrait path.
        boolean isLandscape = (currentDeviceOrientation == 2 || currentDeviceOrientation == 3);



        // In portrait, both sizes are swapped so the scaling below works in rotated axes.
        if (!isLandscape) {
            // srcSize 旋转了
            int temp = srcSizeWidth;
            srcSizeWidth = srcSizeHeight;
            srcSizeHeight = temp;

            temp = targetSizeWidth;
            targetSizeWidth = targetSizeHeight;
            targetSizeHeight = temp;
        }

        Rect tempRect;
        /// 1.1.1 缩放比例计算
        if (isLandscape) {
            // Landscape scales by height and centres along width. With a source of 1920x1080 and a
            // target of 960x720, the ratio is 0.667 and the scaled width is 1280, so requestHeight
            // is (1280 - 960) / 2 = 160. A top of 300 then becomes 200, and then 40.
            float faceLocationRatio = (float)targetSizeHeight / srcSizeHeight;

            tempRect = new Rect(
                (int)(faceLocation.left * faceLocationRatio),
                (int)(faceLocation.top * faceLocationRatio),
                (int)(faceLocation.right * faceLocationRatio),
                (int)(faceLocation.bottom * faceLocationRatio));

            float requestHeight = (float) ((int)(srcSizeWidth * faceLocationRatio) - targetSizeWidth)/2;

            // Compound assignment of a float into an int field truncates toward zero.
            tempRect.top -= requestHeight;
            tempRect.bottom -= requestHeight;
        } else {
            // Portrait scales by width, then shifts left and right by half of the scaled height's
            // excess over the target.
            float faceLocationRatio = (float)targetSizeWidth / srcSizeWidth;

            tempRect = new Rect(
                (int)(faceLocation.left * faceLocationRatio),
                (int)(faceLocation.top * faceLocationRatio),
                (int)(faceLocation.right * faceLocationRatio),
                (int)(faceLocation.bottom * faceLocationRatio));

            float requestHeight = (float) ((int)(srcSizeHeight * faceLocationRatio) - targetSizeHeight)/2;


            tempRect.left -= requestHeight;
            tempRect.right -= requestHeight;
        }

        int faceLocation_fixA_left = tempRect.left;
        int faceLocation_fixA_top = tempRect.top;

        int faceLocation_fixA_width = tempRect.right - tempRect.left;
        int faceLocation_fixA_height = tempRect.bottom - tempRect.top;

        /// 当前坐标系向旋转的坐标系 切换 first
        /// 本板块,矩形展示的是正确的, 需要做出坐标系不同, 重新表态人脸框
        if (currentDeviceOrientation == 2) {
            // Quarter turn: with a targetSizeWidth of 960, a box with a top of 40 and a height of
            // 100 gets a left of 960 - 140 = 820, and its old left becomes its top; width and
            // height swap.
            int faceLocation_fixB_left = targetSizeWidth - (faceLocation_fixA_top + faceLocation_fixA_height);
            int faceLocation_fixB_top = faceLocation_fixA_left;

            faceLocation_fixA_left = faceLocation_fixB_left;
            faceLocation_fixA_top = faceLocation_fixB_top;

            int temp = faceLocation_fixA_width;
            faceLocation_fixA_width = faceLocation_fixA_height;
            faceLocation_fixA_height = temp;
        } else if (currentDeviceOrientation == 3) {
            // Turns the other way, measuring the new top back from targetSizeHeight, and swaps
            // width and height.
            int faceLocation_fixB_left = faceLocation_fixA_top;
            int faceLocation_fixB_top = targetSizeHeight - (faceLocation_fixA_left + faceLocation_fixA_width);

            faceLocation_fixA_left = faceLocation_fixB_left;
            faceLocation_fixA_top = faceLocation_fixB_top;

            int temp = faceLocation_fixA_width;
            faceLocation_fixA_width = faceLocation_fixA_height;
            faceLocation_fixA_height = temp;
        } else if (currentDeviceOrientation == 1) {
            // Mirrors both axes without swapping width and height, using the portrait-swapped
            // dimensions; orientation 0 keeps the box as it is.
            int faceLocation_fixB_left = targetSizeHeight - (faceLocation_fixA_left + faceLocation_fixA_width);
            int faceLocation_fixB_top = targetSizeWidth - (faceLocation_fixA_top + faceLocation_fixA_height);

            faceLocation_fixA_left = faceLocation_fixB_left;
            faceLocation_fixA_top = faceLocation_fixB_top;
        }

        // 矩形信息的校正和更新
        return calculate_correctRectAndOffset(faceLocation_fixA_left, faceLocation_fixA_top, faceLocation_fixA_width, faceLocation_fixA_height, targetSize.getWidth(), targetSize.getHeight(), height_offset, currentDeviceOrientation, isFrontCamera, true);
    }
}
