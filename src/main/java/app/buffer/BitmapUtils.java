/*
 * Static helpers that build, reshape and encode Android bitmaps. Rounded corners come from an
 * alpha mask combined with SRC_IN. Mirroring, rotation, scaling and combined rotate-and-mirror
 * pass a Matrix to Bitmap.createBitmap. Other helpers convert between bitmaps and drawables,
 * Base64 text, JPEG/PNG bytes, and raw RGBA, RGB565 or YUV420 pixel arrays. The methods share no
 * state, and several catch IllegalArgumentException from bitmap creation and return null instead,
 * so callers must check for null. Where a recycle flag exists, the source is freed only after the
 * new bitmap has been built from it.
 */
package app.buffer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import com.pelrono.utilslibrary.natives.JXNativeLibrary;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * @Desc：Bitmap变换工具
 */
public class BitmapUtils {
    /** 日志标签 */
    public static final  String    TAG        = "c";
    /**
     * Prepended, together with TAG, to the failure message that transform passes to
     * LogUtils.error.
     */
    public static final  String    TAG_PREFIX = "Bitmap变换工具 - ";
    
    /** 左上角 */
    public static final int CORNER_TOP_LEFT = 1;
    /** 右上角 */
    public static final int CORNER_TOP_RIGHT = 2;
    /** 左下角 */
    public static final int CORNER_BOTTOM_LEFT = 4;
    /** 右下角 */
    public static final int CORNER_BOTTOM_RIGHT = 8;
    /** 全部 */
    public static final int CORNER_ALL = (CORNER_TOP_LEFT | CORNER_TOP_RIGHT | CORNER_BOTTOM_LEFT |
            CORNER_BOTTOM_RIGHT);
    
    /**
     * 获取圆角图片
     *
     * @param bm - 图片源
     * @param roundPx - 圆角大小
     * @param cornerFlag - 裁剪部分
     *          #CORNER_TOP_LEFT
     *          #CORNER_TOP_RIGHT
     *          #CORNER_BOTTOM_LEFT
     *          #CORNER_BOTTOM_RIGHT
     *          #CORNER_ALL
     * @return 圆角图片; 创建失败时为空; 其它异常时返回原图
     */
    public static Bitmap roundCorners(Bitmap bm, int roundPx, int cornerFlag) {
        // The outer try falls back to returning bm for any exception other than the inner
        // IllegalArgumentException; for example, a null bm throws at getWidth and null comes back.
        try {
            final int width = bm.getWidth();
            final int height = bm.getHeight();
            
            Bitmap circleBitmap = null;
            
            try {
                // 创建可编辑的bitmap对象的
                circleBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                // 画图
                Canvas canvas = new Canvas(circleBitmap);
                
                // 填充一层透明的图层
                canvas.drawARGB(0, 0, 0, 0);
                
                // 创建画笔
                Paint paint = new Paint();
                // 设置抗锯齿
                paint.setAntiAlias(true);
                // 画笔颜色
                paint.setColor(Color.BLACK);
                // 绘制圆角矩形
                RectF rect = new RectF(0f, 0f, width, height);
                // The black rounded rectangle serves only as an alpha mask; its color never
                // reaches the output, because SRC_IN later keeps source pixels only where this
                // mask is opaque.
                canvas.drawRoundRect(rect, roundPx, roundPx, paint);
                
                // 覆盖以达到裁切的目的
                final int cornerMask = ~cornerFlag & 0xF;
                // cornerMask holds the corners that were not requested, and each gets a solid
                // roundPx square painted over its curve so it stays sharp. For cornerFlag =
                // CORNER_TOP_LEFT | CORNER_TOP_RIGHT = 3, ~3 & 0xF = 12, so only the two bottom
                // corners are squared off. CORNER_ALL = 15 gives a mask of 0 and leaves all four
                // corners rounded.
                if ((cornerMask & CORNER_TOP_LEFT) != 0) {
                    drawTopLeftCorner(canvas, paint, roundPx, width, height);
                }
                if ((cornerMask & CORNER_TOP_RIGHT) != 0) {
                    drawTopRightCorner(canvas, paint, roundPx, width, height);
                }
                if ((cornerMask & CORNER_BOTTOM_LEFT) != 0) {
                    drawBottomLeftCorner(canvas, paint, roundPx, width, height);
                }
                if ((cornerMask & CORNER_BOTTOM_RIGHT) != 0) {
                    drawBottomRightCorner(canvas, paint, roundPx, width, height);
                }
                
                // 使用SRC_IN－取两层交集，显示上层
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                // 把bitmap放到指定画布上
                Rect rect2 = new Rect(0, 0, width, height);
                // Draws the source at full size through the SRC_IN paint, so pixels survive only
                // inside the finished mask and the rounded-off corners become transparent; the
                // mask must be complete before this call.
                canvas.drawBitmap(bm, rect2, rect2, paint);
            } catch (IllegalArgumentException e) {
                // Bitmap creation that createBitmap rejects ends here, and the method returns null
                // rather than the original.
                circleBitmap = null;
                e.printStackTrace();
            }
            
            return circleBitmap;
        } catch (Exception e) {
            // 其它异常时返回原图
        }
        return bm;
    }
    
    /**
     * 绘制左上角
     *
     * @param canvas
     * @param paint - 画笔
     * @param roundPx - 圆角大小
     * @param width - 画布宽度
     * @param height - 画布高度
     */
    public static void drawTopLeftCorner(Canvas canvas, Paint paint, int roundPx, int width, int height) {
        // Covers the top-left roundPx square; with roundPx = 20 it fills (0,0)-(20,20).
        Rect rect = new Rect(0, 0, roundPx, roundPx);
        canvas.drawRect(rect, paint);
    }
    
    /**
     * 绘制右上角
     *
     * @param canvas
     * @param paint - 画笔
     * @param roundPx - 圆角大小
     * @param width - 画布宽度
     * @param height - 画布高度
     */
    public static void drawTopRightCorner(Canvas canvas, Paint paint, int roundPx, int width, int height) {
        // With width = 200 and roundPx = 20 this fills (180,0)-(200,20).
        Rect rect = new Rect(width - roundPx, 0, width, roundPx);
        canvas.drawRect(rect, paint);
    }
    
    /**
     * 绘制左下角
     *
     * @param canvas
     * @param paint - 画笔
     * @param roundPx - 圆角大小
     * @param width - 画布宽度
     * @param height - 画布高度
     */
    public static void drawBottomLeftCorner(Canvas canvas, Paint paint, int roundPx, int width, int height) {
        // With height = 100 and roundPx = 20 this fills (0,80)-(20,100).
        Rect rect = new Rect(0, height - roundPx, roundPx, height);
        canvas.drawRect(rect, paint);
    }
    
    /**
     * 绘制右下角
     *
     * @param canvas
     * @param paint - 画笔
     * @param roundPx - 圆角大小
     * @param width - 画布宽度
     * @param height - 画布高度
     */
    public static void drawBottomRightCorner(Canvas canvas, Paint paint, int roundPx, int width, int height) {
        // Anchored to both far edges: width 200, height 100 and roundPx 20 give
        // (180,80)-(200,100).
        Rect rect = new Rect(width - roundPx, height - roundPx, width, height);
        canvas.drawRect(rect, paint);
    }
    
    /**
     * Drawable类型转位图
     * @param drawable
     * @return
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        
        // 取drawable的宽高
        int w = drawable.getIntrinsicWidth();
        // Intrinsic sizes are -1 for drawables that have none, such as a plain color; createBitmap
        // then throws and the method returns null.
        int h = drawable.getIntrinsicHeight();
        
        // 如果本身就是bitmap了，就直接转
        if ((drawable instanceof BitmapDrawable)) {
            BitmapDrawable bd = (BitmapDrawable) drawable;
            // Returns the bitmap the drawable already holds instead of rendering into a new one,
            // so the caller shares that object with the drawable.
            return bd.getBitmap();
        }
        
        Bitmap bitmap = null;
        try {
            // 否则就要创建图片了
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // A drawable paints into its bounds, so they must match the new canvas before draw;
            // otherwise any earlier bounds would be used.
            drawable.setBounds(0, 0, w, h);
            drawable.draw(canvas);
        } catch (IllegalArgumentException e) {
            bitmap = null;
            e.printStackTrace();
        }
        return bitmap;
    }
    
    /**
     * 将字符串转换成Bitmap类型
     * @param string
     * @return
     */
    public static Bitmap base64ToBitmap(String string){
        // 将字符串转换成Bitmap类型
        Bitmap bitmap = null;
        try{
            byte[] bitmapArray;
            // Malformed Base64 or a null string throws here, and the catch turns that into null.
            bitmapArray = Base64.decode(string, Base64.DEFAULT);
            // decodeByteArray returns null, rather than throwing, when the bytes are not a
            // decodable image.
            bitmap = android.graphics.BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
        }
        catch (Exception magE){
            bitmap = null;
        }
        return bitmap;
    }
    
    /**
     * 创建纯色图片
     * @param width - 画布宽度
     * @param height - 画布高度
     * @param color - 颜色
     * @return
     */
    public static Bitmap createSolidBitmap(int width, int height, @ColorInt int color) {
        // Nothing is caught here, so sizes that createBitmap rejects propagate to the caller
        // instead of yielding null.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        
        Paint paint = new Paint();
        paint.setAntiAlias(true); // 抗锯齿
        paint.setStyle(Paint.Style.FILL); // 填补空间
        
        paint.setColor(color);
        
        Rect rectF = new Rect(0, 0, width, height);
        // The rectangle spans the whole canvas, so every pixel takes the color together with its
        // alpha; a half-transparent color gives a half-transparent bitmap.
        canvas.drawRect(rectF, paint);
        
        return bitmap;
    }
    
    /**
     * 镜像翻转图片
     *
     * @param bmp - 图片
     * @param flipHorizontal - 水平翻转
     * @param flipVertical - 垂直翻转
     * @param isRecycle - 是否回收原图
     */
    public static Bitmap flip(Bitmap bmp, boolean flipHorizontal, boolean flipVertical, boolean isRecycle) {
        if (bmp == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        // A scale of -1 mirrors that axis; with both flags false each axis is scaled by 1.
        matrix.setScale(flipHorizontal ? -1 : 1, flipVertical ? -1 : 1);
        matrix.postTranslate(bmp.getWidth(), 0);
        Bitmap nbmp = null;
        try {
            // Filtering is off because mirroring maps pixels one to one, and the output keeps the
            // source's width and height.
            nbmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, false);
        } catch (IllegalArgumentException e) {
            // On failure nbmp stays null, yet the source is still recycled below when isRecycle is
            // set.
            e.printStackTrace();
        }
        // Recycling comes only after createBitmap has read the source pixels; doing it earlier
        // would leave nothing to copy.
        if (isRecycle) {
            if (!bmp.isRecycled()) {
                bmp.recycle();
            }
        }
        return nbmp;
    }
    
    /**
     * 水平镜像翻转图片
     *
     * @param bmp - 图片
     * @param isRecycle - 是否回收原图
     */
    public static Bitmap flipHorizontal(Bitmap bmp, boolean isRecycle) {
        return flip(bmp, true, false, isRecycle);
    }
    
    /**
     * 水平镜像翻转图片
     *
     * @param bmp - 图片
     * @param isRecycle - 是否回收原图
     */
    public static Bitmap flipHorizontalCopy(Bitmap bmp, boolean isRecycle) {
        // Makes the same call as flipHorizontal, so copying and recycling follow flip exactly.
        return flip(bmp, true, false, isRecycle);
    }
    
    /**
     * 将RGBA类型字节数组转为位图
     * @param pData
     * @param width
     * @param height
     * @return
     */
    public static Bitmap rgbBytesToBitmap(byte[] pData, int width, int height) {
        // copyPixelsFromBuffer reads from position 0 in the bitmap's memory layout, which for
        // ARGB_8888 is the bytes R, G, B, A per pixel.
        ByteBuffer buffer = ByteBuffer.wrap(pData);
        
        Bitmap rawBitmap = null;
        try
        {
            // pData must hold at least width * height * 4 bytes; 640 x 480 needs 1,228,800.
            rawBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            rawBitmap.copyPixelsFromBuffer(buffer);
        } catch (IllegalArgumentException e) {
            rawBitmap = null;
            e.printStackTrace();
        }
        return rawBitmap;
    }
    
    /**
     * 将RGB565类型字节数组转为位图
     * @param pData
     * @param width
     * @param height
     * @return
     */
    public static Bitmap rgb565BytesToBitmap(byte[] pData, int width, int height) {
        ByteBuffer buffer = ByteBuffer.wrap(pData);
        
        Bitmap rawBitmap = null;
        try
        {
            // RGB_565 takes 2 bytes per pixel, so pData needs at least width * height * 2 bytes;
            // 640 x 480 needs 614,400.
            rawBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            rawBitmap.copyPixelsFromBuffer(buffer);
        } catch (IllegalArgumentException e) {
            rawBitmap = null;
            e.printStackTrace();
        }
        return rawBitmap;
    }
    
    /**
     * YUV420字节数据转位图
     *
     * @param data - 字节数据
     * @param width - 图片宽
     * @param height - 图片高
     * @return
     */
    public static Bitmap yuv420ToBitmap(byte[] data, int width, int height) {
        // Only negative sizes are rejected; a zero size passes and later makes createBitmap throw
        // inside rgbBytesToBitmap, which returns null.
        if (data == null || width < 0 || height < 0) {
            return null;
        }
        
        // 4 bytes per pixel, so 320 x 240 gives 307,200 bytes, exactly what rgbBytesToBitmap
        // reads.
        byte[] rgba = new byte[width * height * 4];
        yuv420ToRgba(data, width, height, rgba);
        Bitmap bitmap = rgbBytesToBitmap(rgba, width, height);
        
        return bitmap;
    }
    
    /**
     * YUV420字节数据转RGBA字节数据
     *
     * @param data
     * @param width
     * @param height
     * @param rgba
     */
    public static void yuv420ToRgba(byte[] data, int width, int height, byte[] rgba) {
        // Null arrays are skipped silently and sizes are not checked, so callers must supply an
        // rgba array of width * height * 4 bytes, as yuv420ToBitmap does.
        if (data == null || rgba == null)
            return;
        
        // yuv420ToBitmap relies on this native call to fill rgba in place before building the
        // bitmap.
        JXNativeLibrary.yuv420p2rgba(data, width, height, rgba);
    }
    
    /**
     * 实现图片旋转
     * @param bm
     * @param orientationDegree
     * @param isRecycle
     * @return
     */
    public static Bitmap rotate(Bitmap bm, int orientationDegree, boolean isRecycle) {
        if (bm == null) {
            return null;
        }
        Matrix m = new Matrix();
        m.reset();
        // createBitmap moves the rotated bounds back to the origin, so 90 degrees on a 200 x 100
        // image gives 100 x 200.
        m.postRotate(orientationDegree);
        
        Bitmap bm1 = null;
        try {
            // filter = true smooths pixels for angles that are not multiples of 90, where the
            // output grows to the rotated bounding box.
            bm1 = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
        } catch (IllegalArgumentException e) {
            bm1 = null;
            e.printStackTrace();
        }
        // The source is recycled after the copy attempt, even when the copy failed and bm1 is
        // null.
        if (!bm.isRecycled()) {
            if (isRecycle) {
                bm.recycle();
            }
        }
        return bm1;
    }
    
    /**
     * 图片转JPEG字节数组
     * @param bitmap - 图片
     * @return
     */
    public static byte[] toJpegBytes(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // Quality 100 is the highest JPEG setting; JPEG stores no alpha, so transparency is lost.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        try {
            // Closing a ByteArrayOutputStream has no effect, so toByteArray below still returns
            // the written bytes.
            byteArrayOutputStream.flush();
            byteArrayOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte rst[] = byteArrayOutputStream.toByteArray();
        return rst;
    }
    
    /**
     * 图片转字符串
     * @param bitmap - 图片
     * @return
     */
    public static String toBase64Png(Bitmap bitmap){
        // 将Bitmap类型转换成字符串
        ByteArrayOutputStream byteArrayOutputStream;
        byte[] bitmapArray;
        byteArrayOutputStream = new ByteArrayOutputStream();
        // PNG is lossless and ignores the quality value. Base64.DEFAULT wraps lines, and the two
        // decoders here read that output with the same flag.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        bitmapArray = byteArrayOutputStream.toByteArray();
        return Base64.encodeToString(bitmapArray, Base64.DEFAULT);
    }
    
    /**
     * 将字符串转换成Bitmap类型
     * @param string - 字符串
     * @return 图片
     */
    public static Bitmap base64ToBitmapLogged(String string){
        // 将字符串转换成Bitmap类型
        Bitmap bitmap = null;
        try{
            byte[] bitmapArray;
            bitmapArray = Base64.decode(string, Base64.DEFAULT);
            // Works like base64ToBitmap, except that failures print a stack trace; bitmap stays
            // null in that case.
            bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return bitmap;
    }
    
    /**
     * 图片缩放
     * @param source - 图片
     * @param w - 宽度缩放比例
     * @param h - 高度缩放比例
     * @return
     */
    public static Bitmap scaleBitmap(Bitmap source, float w, float h) {
        Matrix matrix = new Matrix();
        // w and h are scale factors, not pixel sizes: 0.5 and 0.5 turn 200 x 100 into 100 x 50.
        matrix.postScale(w, h);
        Bitmap nbmp = null;
        try {
            // source must be non-null, since no null check is made here, and it is never recycled.
            nbmp = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return nbmp;
    }
    
    /**
     * 变换图片
     * @param bm - 图片
     * @param isRecycle - 是否回收原图
     * @param rotate - 旋转角度
     * @param isFlipH - 是否水平镜像翻转
     * @param isFlipV - 是否垂直镜像翻转
     * @return
     */
    public static @Nullable Bitmap transform(Bitmap bm, boolean isRecycle, Integer rotate, Boolean isFlipH, Boolean isFlipV) {
        if (bm == null) {
            return null;
        }
        
        // 没有任何变换？
        if (rotate == null && isFlipH == null && isFlipV == null) {
            // When all three are null, the same bitmap comes back and isRecycle is ignored, so the
            // result may not be a separate copy.
            return bm;
        }
        
        // 处理参数
        Matrix m = new Matrix();
        // Null arguments are read as 0 degrees or no flip, so null can be mixed with real values.
        int rotate_ = rotate == null ? 0 : rotate;
        boolean isFlipH_ = isFlipH != null ? isFlipH : false;
        boolean isFlipV_ = isFlipV != null ? isFlipV : false;
        
        // 变换所需
        if (rotate_ != 0 || isFlipH_ || isFlipV_) {
            
            // 执行变换
            if (rotate_ != 0) {
                // rotate is non-null here because rotate_ is nonzero; setRotate replaces the
                // identity matrix.
                m.setRotate(rotate.intValue());
            }
            
            // 镜像?
            if (isFlipH_ || isFlipV_) {
                // postScale follows the rotation, so the image is rotated first and then mirrored
                // in output coordinates; with rotate 90 and isFlipH the rotated image is flipped
                // left to right.
                m.postScale(isFlipH_ ? -1 : 1, isFlipV_ ? -1 : 1);
            }
        } else {
            // Values that resolve to no change, such as rotate 0 with null flips, also return the
            // source without recycling it.
            return bm;
        }
        
        Bitmap bm1 = null;
        try {
            bm1 = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
        } catch (IllegalArgumentException e) {
            bm1 = null;
            // LogUtils.error writes only when LogUtils.level is at least LEVEL_ERROR; level starts
            // at 0, so by default only the null result reports this failure.
            LogUtils.error(TAG, TAG_PREFIX + "图片变换失败！！！, 错误：" + e.toString());
        }
        
        // Recycling follows createBitmap, so the source is freed even when bm1 is null.
        if (!bm.isRecycled()) {
            if (isRecycle) {
                bm.recycle();
            }
        }
        return bm1;
    }
}
