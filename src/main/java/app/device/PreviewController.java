/*
 * Keeps a preview texture view's height in the same aspect ratio as a camera preview resolution,
 * then reports the resulting surface size to a callback. adjustPreviewSize compares ratios: on a
 * match it calls onPreviewSizeChanged at once with fromProxy false; otherwise animateHeight
 * animates the layout height and records the expected final size and the requested resolution in
 * four int fields. When the surface listener later sees a size change equal to that recorded size,
 * it clears the fields and calls onPreviewSizeChanged with fromProxy true. The view and callback
 * are held weakly, so each entry point re-checks them, and setTextureView must run before surface
 * events reach the listener.
 */
package app.device;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.SurfaceTexture;
import android.util.Size;
import android.view.TextureView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.NonNull;

import app.gl.Logger;

import app.debug.LogUtils;

import com.pelrono.dratanix.components.camera.preview.JXGLTextureView;

import java.lang.ref.WeakReference;

/**
 * @description : 预览组件的控制逻辑
 */
public class PreviewController {
    public static final String TAG = "h";
    public static final String LOG_PREFIX =  "预览组件处理 - ";

    /**
     * Both references are weak, so this controller does not keep the view or callback alive; every
     * use re-reads get() and returns early once it has been cleared.
     */
    public WeakReference<JXGLTextureView> textureViewRef;
    public WeakReference<PreviewCallback> callbackRef;

    public void setTextureView(JXGLTextureView textureView){
        this.textureViewRef=new WeakReference<>(textureView);
        if(textureView!=null){
            // Routes the view's SurfaceTexture events to the listener below; with a null view the
            // reference holds null and no listener is installed.
            textureView.setSurfaceTextureListener(this.surfaceTextureListener);
        }
    }

    public void setCallback(PreviewCallback callback){
        this.callbackRef=new WeakReference<>(callback);
    }

    /**
     * Receiver of surface lifetime and size events; the boolean from onSurfaceDestroyed is handed
     * back to TextureView as the listener's result.
     */
    public interface PreviewCallback {
        void onSurfaceAvailable(@NonNull SurfaceTexture surface, int width, int height);
        boolean onSurfaceDestroyed(@NonNull SurfaceTexture surface);
        void onPreviewSizeChanged(@NonNull SurfaceTexture surfaceTexture, final int oldWidth , final int oldHeight
                                 , final int width , final int height, boolean fromProxy);
    }

    /*
    组件对外SurfaceTexture相关的监听
     */
    public TextureView.SurfaceTextureListener surfaceTextureListener=new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surface, int width, int height) {
            // Availability is dropped without retry if no callback is registered at this moment.
            if (callbackRef == null || callbackRef.get() == null) {
                return;
            }
            Logger.log(PreviewController.TAG, LOG_PREFIX + "预览组件的SurfaceTexture创建完成 - onSurfaceTextureAvailable");
            callbackRef.get().onSurfaceAvailable(surface, width, height);
        }

        @Override
        public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surface) {
            Logger.log(PreviewController.TAG, LOG_PREFIX + "预览组件的SurfaceTexture已销毁 - onSurfaceTextureDestroyed");
            // With no callback, returning true lets TextureView release the surface itself.
            if (callbackRef == null || callbackRef.get() == null) {
                return true;
            }
            return callbackRef.get().onSurfaceDestroyed(surface);
        }

        @Override
        public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surface, int width, int height) {
            //修改预览组件的新宽高比(目的就是为了调整预览组件的宽高和预览分辨率相同比例)
            if (callbackRef == null || callbackRef.get() == null) {
                return;
            }
            int lastWidth = PreviewController.this.lastWidth;
            int lastHeight = PreviewController.this.lastHeight;
            // Only a change matching the size recorded by animateHeight counts; intermediate
            // animation frames give other heights and are ignored. Example: width 1080 animating
            // from 1080 to 1920 tall reports only at 1080x1920.
            if(width == lastWidth && height == lastHeight){
                // Clearing before the callback stops a later resize to the same size from being
                // reported twice.
                PreviewController.this.lastWidth = 0;
                PreviewController.this.lastHeight = 0;
                int targetWidth = PreviewController.this.targetWidth;
                int targetHeight = PreviewController.this.targetHeight;
                PreviewController.this.targetWidth = 0;
                PreviewController.this.targetHeight = 0;
                LogUtils.log( LOG_PREFIX + "修改预览组件的新宽高比完成(目的就是为了调整预览组件的宽高和预览分辨率相同比例) - 当前预览组件的宽度：", width, " 高度：", height, PreviewController.TAG);
                Logger.log(PreviewController.TAG, LOG_PREFIX + "调用代理告诉相机Activity，session使用了新的分辨率");
                //告诉相机Activity，session使用了新的分辨率
                callbackRef.get().onPreviewSizeChanged(surface, width, height, targetWidth, targetHeight, true);
            }
        }

        @Override
        public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surface) {

        }
    };

    //---------------------------------------------------------------------------------------预览组件相关

    /**分辨率下有四个概念，分辨率的宽、分辨率的高、预览组件的宽、预览组件的高
     */

    public int targetWidth =0;
    /**
     * Together with targetWidth, the preview resolution passed to the pending animateHeight; both
     * are zero when no resize is pending.
     */
    public int targetHeight =0;
    /**
     * View width and final animated height that onSurfaceTextureSizeChanged waits for; reset to
     * zero once matched.
     */
    public int lastWidth = 0;
    public int lastHeight = 0;

    /**
     * 暴露的接口，处理对外的接口（一个是onPreviewSizeChanged，这是为了代理告诉相机Activity，session使用了新的分辨率）
     * 根据SurfaceTexture和分辨率宽高的比例 动态改变预览画面（通过SurfaceTexture的宽和高来改变比例）
     * @param previewWidth Preview分辨率宽
     * @param previewHeight Preview分辨率高
     */
    public void adjustPreviewSize(int previewWidth, int previewHeight) {
        /**根据预览分辨率和当前使用的预览组件判断是否需要修改预览组件宽度高度
         */
        if(textureViewRef == null || textureViewRef.get() == null){
            return;
        }
        if(callbackRef == null || callbackRef.get() == null){
            return;
        }
        LogUtils.log("预览组件处理 - 准备根据新的分辨率调整预览组件的新宽高(就是判断是否需要调整SurfaceTexture宽高) - 传入的分辨率宽度：", previewWidth, " 分辨率高度：", previewHeight ,PreviewController.TAG);
        // Short side over long side, so orientation does not matter: 1920x1080 and 1080x1920 both
        // give 0.5625.
        float resWidthHeightRatio = Math.min(previewWidth, previewHeight) * 1.0f / Math.max(previewWidth, previewHeight);
        final JXGLTextureView former = this.textureViewRef.get();
        if(former.isRatioMatched(resWidthHeightRatio)){
            Logger.log(PreviewController.TAG, LOG_PREFIX + "预览组件(opengl) - 不需要处理预览组件的宽高(就是说不需要调整SurfaceTexture宽高) - 因为传入分辨率的宽高比和原预览组件宽高比相同");
            //宽高比相同，直接通知代理
            SurfaceTexture surfaceTexture = former.getSurfaceTexture();
            // Without a surface there is nothing to pass to the callback, so the call ends with no
            // report.
            if(surfaceTexture == null){
                return;
            }
            Size viewWH = former.getViewWH();
            Logger.log(PreviewController.TAG, LOG_PREFIX + "预览组件(opengl) - 调用代理告诉相机Activity，session使用了新的分辨率");
            // Reports the view's current size with the requested resolution; no resize happened,
            // hence fromProxy false.
            callbackRef.get().onPreviewSizeChanged(surfaceTexture, viewWH.getWidth(), viewWH.getHeight(), previewWidth, previewHeight, false);
        }else {
            Logger.log(PreviewController.TAG, LOG_PREFIX + "预览组件(opengl) - 需要处理预览组件的宽高(就是说需要调整SurfaceTexture宽高) - 因为传入分辨率的宽高比和原预览组件宽高比不同");
            //宽高比不同，动画调整预览组件高度
            animateHeight(previewWidth, previewHeight);
        }
    }

    /**
     * 动态改变高度
     * @param previewSizeWidth Preview分辨率宽
     * @param previewSizeHeight Preview分辨率高
     */
    public final void animateHeight(int previewSizeWidth,int previewSizeHeight) {
        //获得当前预览组件宽高
        final JXGLTextureView view = this.textureViewRef.get();
        // The weak reference is read without a check, so callers must ensure the view is still
        // set, as adjustPreviewSize does.
        int currentWidth = view.getWidth();
        int currentHeight = view.getHeight();
        //计算新的高度：宽度/(短边/长边)
        int newHeight = (int) (currentWidth*1.0f/(Math.min(previewSizeWidth,previewSizeHeight)*1.0f/Math.max(previewSizeWidth,previewSizeHeight)));
        //平滑过渡动画
        ValueAnimator animator = ValueAnimator.ofInt(currentHeight,newHeight);
        animator.setDuration(150);
        Logger.log(PreviewController.TAG, "准备开始动画 旧高度 " + currentHeight + " 新高度 " + newHeight);
        //动态改变TextureView的高度值
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                // Requires the view to sit in a ConstraintLayout; each animated value becomes the
                // layout height, which drives the surface size changes the listener watches.
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams)view.getLayoutParams();
                layoutParams.height = (Integer) animation.getAnimatedValue();
                view.setLayoutParams(layoutParams);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(@NonNull Animator animation) {
                Logger.log(PreviewController.TAG, "开始动画");
            }

            @Override
            public void onAnimationEnd(@NonNull Animator animation) {
                Logger.log(PreviewController.TAG, "结束动画");
            }

            @Override
            public void onAnimationCancel(@NonNull Animator animation) {
                Logger.log(PreviewController.TAG, "取消动画");
            }

            @Override
            public void onAnimationRepeat(@NonNull Animator animation) {

            }
        });
        // Recorded before start so the listener can recognise the final size; a second call
        // overwrites any pending target.
        this.targetWidth = previewSizeWidth;
        this.targetHeight = previewSizeHeight;
        this.lastWidth = currentWidth;
        this.lastHeight = newHeight;
        //开始动画
        animator.start();
    }
}
