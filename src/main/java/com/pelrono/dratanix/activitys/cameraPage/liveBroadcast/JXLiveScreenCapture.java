/*
 * A foreground bound service that mirrors the screen through MediaProjection into an ImageReader,
 * runs face tracking on each frame on a background thread, and shows a draggable overlay window
 * with tracking, camera-switch and close buttons. onCreate builds the overlay, the tracking thread
 * and a JXNcnnKcfFaceManager. onBind reads the projection grant and orientation from the binding
 * intent, posts the notification and shows the overlay. Frames go from ImageAvailableListener to
 * trackingThread.publishResult, and onTrackResult passes them to faceTrackManager.detect; tracker
 * callbacks are relayed to the weakly held CaptureListener. On API 34 and later the projection
 * lives from bind to shutdown; below that it is started with each tracking session and stopped
 * after it ends, and toggleInProgress serializes start and stop across the main and tracking
 * threads.
 */
package com.pelrono.dratanix.activitys.cameraPage.liveBroadcast;

import app.gl.Logger;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.util.Size;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import app.device.FpsCounter;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.JXApplication;
import com.pelrono.dratanix.managers.cameraAbout.tracking.base.JXBaseFaceTrackManager;
import com.pelrono.dratanix.managers.cameraAbout.tracking.base.JXBaseTrackManager;
import com.pelrono.dratanix.managers.cameraAbout.tracking.configure.JXCloseTrackConfigure;
import com.pelrono.dratanix.managers.cameraAbout.tracking.ncnnAbout.mtcnnAbout.mtcnnFace.JXMtcnnFaceManager;
import com.pelrono.dratanix.managers.cameraAbout.tracking.ncnnAbout.ncnnFaceAbout.ncnnKcfFace.JXNcnnKcfFaceManager;
import com.pelrono.dratanix.managers.cameraAbout.tracking.ncnnAbout.ncnnFramework.JXNcnnFramework;
import com.pelrono.dratanix.model.screen.JXScreenInfo;

import app.config4.AppConfigManager;
import app.util.FileSaver;
import app.util.SdkVersion;

import image.decode.PixelBuffer;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.Objects;

import toast.ToastUtils;

/**
 * The service is itself the listener for both face managers' callbacks and for the tracking
 * thread's results, so all tracker output passes through here before it reaches CaptureListener.
 */
public class JXLiveScreenCapture extends Service implements JXMtcnnFaceManager.JXMtcnnFaceManagerListener, JXNcnnKcfFaceManager.JXNcnnKcfFaceManagerListener, JXLiveTrackingThread.OnTrackListener {

    public static final String TAG = "JXLiveScreenCapture";

    public static String getTag() {
        return TAG;
    }

    /**
     * Assigned to Notification.defaults in showForegroundNotification.
     */
    public static final int DEFAULT_FLAG = 1;

    // 封装窗口
    public WindowManager windowManager;
    /**
     * Shared by onCreate, the drag handler and updateLayoutSize; it is changed in place and
     * reapplied with updateViewLayout, so its x and y always hold the window's current position.
     */
    public WindowManager.LayoutParams layoutParams;
    public JXLiveFloatingView floatingView;
    /**
     * Guards addFloatingView and removeFloatingView so the window manager is asked to add or
     * remove the overlay only once per state change.
     */
    public boolean viewAdded = false;  // 判断窗口是否已添加
    /**
     * Fractions of the portrait short side (width) and long side (height); on a 1080x2400 screen
     * the expanded window is 118x672 px and the collapsed one 118x168.
     */
    public double widthRatio = 0.11;
    public double expandedHeightRatio = 0.28;
    public double collapsedHeightRatio = 0.07;
    /**
     * Initial y of the overlay in pixels, measured from the top edge because gravity is LEFT|TOP.
     */
    public int topOffset = 300;
    // 判断是否前置相机
    public boolean frontCamera;
    // 点击事件监听
    public static final float TOUCH_SLOP = 8f;
    /**
     * A touch counts as a tap only if it lasted under this many milliseconds and moved less than
     * TOUCH_SLOP pixels on each axis.
     */
    public static final long CLICK_TIME_MS = 200;
    public long pressDownTime;
    public long pressDuration;
    /**
     * Position in view coordinates at ACTION_DOWN, compared with the ACTION_UP position to detect
     * a tap.
     */
    public Point downPoint;
    // 执行人脸跟踪的线程
    public JXLiveTrackingThread trackingThread;
    /**
     * True from the moment startTrackingFlow or stopTrackingFlow begins until its posted task
     * finishes on the tracking thread; while it is set, both methods return at once, so a second
     * tap cannot start or stop tracking twice.
     */
    public boolean toggleInProgress;

    // 屏幕拍摄相关对象
    public Size screenSize;
    /**
     * Real display size at creation with the shorter side as width; overlay sizing uses it so the
     * window does not change with rotation, unlike screenSize, which follows the current
     * orientation.
     */
    public Size portraitSize;
    public ImageReader imageReader;
    public VirtualDisplay virtualDisplay;
    public MediaProjection mediaProjection;
    /**
     * Copied into each frame's formatName before decoding.
     */
    public String manufacturer = Build.MANUFACTURER;

    // 回调监听
    public WeakReference<CaptureListener> listenerRef;

    // 成员对象
    public Context context;
    public int orientation;
    public MediaProjectionManager projectionManager;
    public int resultCode;
    public Intent projectionIntent;
    public JXNcnnFramework ncnnFramework;
    public JXBaseFaceTrackManager faceTrackManager;
    public FpsCounter deviceCapabilities;

    // 回调接口
    public interface CaptureListener {
        void onCameraSwitched(boolean front, int orientation);

        void onTrackingStarted();

        void onFaceLost();

        void onFaceDetected(int scaleCenterX, int scaleCenterY, int bitmap_width, int bitmap_height, float faceOffsetX, float faceOffsetY, float faceExpandWidth, float faceExpandHeight);

        void onTrackingClosed(JXCloseTrackConfigure trackConfigure);

        void onTrackingStateChanged(boolean tracking, int orientation);

        void onCloseRequested(int orientation);

        void onServiceStopped();
    }

    // activity 获取 service 实例
    public class CaptureBinder extends Binder {
        /**
         * Handed to clients by onBind so they can call setCallback, toggleTracking and the other
         * public methods directly.
         */
        public JXLiveScreenCapture getService() {
            return JXLiveScreenCapture.this;
        }
    }


    /**
     * Stops tracking, on API 34 and later also the projection, removes the overlay and tells the
     * listener. It is called from the close button and from onDestroy; stopTrackingFlow does
     * nothing if tracking is off or a toggle is pending, and removeFloatingView does nothing if
     * the overlay is not shown.
     */
    public void shutdown() {
        Logger.info(TAG," --------- 关闭服务 --------- ");
        stopTrackingFlow();
        if (SdkVersion.isSdkAtLeast34()) {
            stopProjection();
            // stopTrackingFlow only posts its work, so its flag may still be set; clearing it here
            // keeps later start or stop calls from being ignored.
            toggleInProgress = false;
        }
        removeFloatingView(floatingView.getRootView());
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onServiceStopped();
        }
    }

    // 生命周期回调方法
    @Override
    public void onCreate() {
        Log.e(TAG,"onCreate - 创建服务");
        super.onCreate();
        context = JXApplication.getAppContext();
        // Used to bring work from the tracking thread back to the main thread, namely the capture
        // rebuild and the projection stop.
        mainHandler = new Handler(Looper.getMainLooper());
        // 设备管理器
        deviceCapabilities = new FpsCounter();
        deviceCapabilities.setEnabled(true);
        // 跟踪线程
        if (trackingThread == null) {
            trackingThread = new JXLiveTrackingThread();
            trackingThread.setListener(this);
            trackingThread.ensureStarted();
        }
        // 创建浮窗
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        Point point = new Point();
        windowManager.getDefaultDisplay().getRealSize(point);
        screenSize = new Size(point.x, point.y);
        // A 2400x1080 landscape display gives short_strand 1080 and long_strand 2400, the same as
        // portrait, so portraitSize does not depend on the orientation at creation.
        int short_strand = Math.min(point.x, point.y);
        int long_strand = Math.max(point.x, point.y);
        portraitSize = new Size(short_strand, long_strand);
        Logger.debug(TAG,"屏幕真实尺寸 w: "+short_strand+" h: "+long_strand);
        // 创建屏幕捕获管理器
        projectionManager = (MediaProjectionManager) getSystemService(
                Context.MEDIA_PROJECTION_SERVICE);
        // 浮窗布局参数
        int flag;
        // Overlays must use TYPE_APPLICATION_OVERLAY from API 26 on; older releases use
        // TYPE_PHONE.
        if (SdkVersion.isSdkAtLeast26()) {
            flag = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            flag = WindowManager.LayoutParams.TYPE_PHONE;
        }

        layoutParams.type = flag;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        // NOT_TOUCH_MODAL lets touches outside the small window reach the apps beneath it, and
        // NOT_FOCUSABLE keeps key input away from the overlay.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.width = (int)(Math.min(short_strand, long_strand) * widthRatio);
        layoutParams.height = (int)(Math.max(short_strand, long_strand) * expandedHeightRatio);
        layoutParams.x = 0;
        layoutParams.y = topOffset;
        // 快捷视图
        floatingView = new JXLiveFloatingView(context);
        // floatingView must already exist here, because both this call and applyCameraFacing
        // dereference it.
        setupFloatingViewListeners();
        // frontCamera is still false at this point, so a new service always starts on the back
        // camera and shows the back-camera toast.
        applyCameraFacing(frontCamera);
        // 人脸跟踪
        // 配置信息
        JXScreenInfo screenInfo = new JXScreenInfo(1);
        // The tracker's screen info uses the portrait short and long sides.
        screenInfo.touchE_width = short_strand;
        screenInfo.touchE_height = long_strand;
        // 框架对象
        ncnnFramework = new JXNcnnFramework(context);
        // 人脸追踪管理
        faceTrackManager = new JXNcnnKcfFaceManager(context, ncnnFramework, screenInfo);
        // faceTrackManager has to be created in onCreate because onBind uses it without a null
        // check.
        faceTrackManager.setMinFaceSize(35);
        faceTrackManager.setRecognizerFaceSimilarityValue(0.55f);
        // Face recognition is switched on or off from the app config flag, read once at creation.
        boolean allowRecognizerFace = AppConfigManager.getInstance().toParam().flagH;
        faceTrackManager.setIsAllowRecognizerFace(allowRecognizerFace);
        faceTrackManager.updateWeakListener(this);
    }

    /**
     * Moves the service to the foreground with a low-importance notification; onBind calls it
     * before any projection is obtained, since recent Android releases only hand out a
     * MediaProjection to a running foreground service.
     */
    public final void showForegroundNotification() {
        Notification.Builder notificationBuilder = new Notification.Builder(
                getApplicationContext());
        // 构造通知LargeIcon,Title,SmallIcon、ContentText
        notificationBuilder
                .setLargeIcon(
                        BitmapFactory.decodeResource(getResources(), R.drawable.livefloating_icon))
                .setContentTitle("AOCHUAN")
                .setSmallIcon(R.drawable.livefloating_icon)
                .setContentText(getString(R.string.notificationChannel_contentText))
                .setWhen(System.currentTimeMillis());

        // Android 8.0 开始 使用 NotificationChannel
        if (SdkVersion.isSdkAtLeast26()) {
            // 给NotificationBuilder指定通道id
            notificationBuilder.setChannelId("notification_id");
            // Android 8.0一定要创建渠道
            NotificationManager notificationManager = (NotificationManager) getSystemService(
                    Context.NOTIFICATION_SERVICE);
            // 构造NotificationChannel,id必须跟NotificationBuilder的 id精确对应上
            NotificationChannel channel = new NotificationChannel("notification_id",
                    "notification_name", NotificationManager.IMPORTANCE_LOW);
            // 创建渠道
            notificationManager.createNotificationChannel(channel);
        }
        Notification notification = notificationBuilder.build();
        notification.defaults = DEFAULT_FLAG;
        // 改为前台服务
        startForeground(110, notification);
    }

    /**
     * Runs shutdown and then drops the tracking thread, face manager and framework references; the
     * manager's listener is cleared first so it no longer points at this service.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.debug(TAG, "onDestroy - 销毁服务");
        shutdown();
        if (trackingThread != null) {
            trackingThread = null;
        }
        if (faceTrackManager != null) {
            faceTrackManager.updateWeakListener(null);
            faceTrackManager = null;
        }
        ncnnFramework = null;
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // On API 34 and later size changes arrive through
        // projectionCallback.onCapturedContentResize instead, so this path only serves older
        // releases.
        if (SdkVersion.isSdkAtLeast34()) return;
        Point point = new Point();
        windowManager.getDefaultDisplay().getRealSize(point);
        screenSize = new Size(point.x, point.y);
        Logger.debug(TAG, "直播跟踪 - 手机的状态栏方向发生了改变 - 新的屏幕宽度："+point.x+" 屏幕高度："+point.y);
        // Rebuilding only happens during a tracking session, since below API 34 the capture
        // objects exist only while tracking.
        if (faceTrackManager != null && faceTrackManager.getIsTracking() && trackingThread != null && mainHandler != null) {
            // The rebuild hops through the tracking thread and then back to the main thread;
            // release must come before create because createCaptureResources returns early while a
            // virtual display still exists.
            trackingThread.post(new Runnable() {
                @Override
                public void run() {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Logger.info(getTag(), "直播跟踪 - 将要重新创建屏幕采集对象");
                            releaseCaptureResources();
                            createCaptureResources();
                        }
                    });
                }
            });
        }
    }

    /**
     * Reads the projection result code, the grant intent and the device orientation from the
     * binding intent. The overlay appears only when the result is RESULT_OK with data. On API 34
     * and later the projection starts here, and requireNonNull throws if the "data" extra is
     * missing. Each bind returns a new CaptureBinder.
     */
    @Nullable
    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public IBinder onBind(Intent intent) {
        showForegroundNotification();
        resultCode  =  intent.getIntExtra("code", -1);
        projectionIntent  =  intent.getParcelableExtra("data");
        Logger.debug(TAG,"触发OnBind函数 - data: " + projectionIntent + " code: " + resultCode);
        orientation = intent.getIntExtra("orientation", 0);
        // Orientation and camera facing reach the tracker before any frame is captured.
        faceTrackManager.updateDeviceOrientation(orientation);
        faceTrackManager.updateCameraOrientation(frontCamera);

        if (resultCode == Activity.RESULT_OK && projectionIntent != null) {
            showFloatingViewIfPermitted();
        }

        if (SdkVersion.isSdkAtLeast34()) {
            startProjection();
        }

        return new CaptureBinder();
    }

    // 屏幕捕获回调信息
    public MediaProjection.Callback projectionCallback = new MediaProjection.Callback() {
        @Override
        public void onStop() {
            super.onStop();
        }

        @Override
        public void onCapturedContentVisibilityChanged(boolean isVisible) {
            super.onCapturedContentVisibilityChanged(isVisible);
        }

        // Registered in startProjection; of its callbacks only content resizes trigger work.
        @Override
        public void onCapturedContentResize(int width, int height) {
            super.onCapturedContentResize(width, height);
            Logger.info(TAG, "直播跟踪 - 回调 - onCapturedContentResize： w = " + width + " h = " + height);
            // Rebuilds only when the size really changes; rotating 1080x2400 to 2400x1080 calls
            // resizeCaptureResources, while a repeat of the same size does not.
            if(screenSize.getWidth() != width || screenSize.getHeight() != height) {
                screenSize = new Size(width, height);
                resizeCaptureResources();
            }
        }
    };

    /**
     * Only logs virtual display state changes; capture is not paused or rebuilt here.
     */
    public class DisplayStateCallback extends VirtualDisplay.Callback {
        @Override
        public void onPaused() {
            super.onPaused();
            Logger.warn(TAG,"截屏服务状态回调 - onPaused");
        }
        @Override
        public void onResumed() {
            super.onResumed();
            Logger.warn(TAG,"截屏服务状态回调 - onResumed");
        }
        @Override
        public void onStopped() {
            super.onStopped();
            Logger.warn(TAG,"截屏服务状态回调 - onStopped");
        }
    }

    /**
     * Only its change from 0 to 1 is used, so just the first frame's size is logged.
     */
    public int receivedFrames = 0;
    public long lastFrameTime = 0;
    /**
     * Turns each captured RGBA image into a PixelBuffer and hands it to the tracking thread.
     * Because a null handler is passed at registration, it runs on the Looper of the thread that
     * created the reader.
     */
    public class ImageAvailableListener implements ImageReader.OnImageAvailableListener {

        @Override
        public void onImageAvailable(ImageReader reader) {
            try {
                // acquireLatestImage skips older queued frames, so with two image slots the
                // tracker always gets the newest frame rather than a backlog.
                Image image = reader.acquireLatestImage();
                if (image != null) {
                    int imageWidth = image.getWidth();
                    int imageHeight = image.getHeight();

                    long current = Calendar.getInstance().getTimeInMillis();
                    lastFrameTime = current;


                    if (receivedFrames == 0){
                        receivedFrames++;
                        Logger.info(TAG,"直播跟踪 - 传入一帧 - imageWidth: "+imageWidth+" imageHeight: "+imageHeight);
                    }

                    // RGBA_8888 has a single plane; pixelStride is the bytes per pixel, and the
                    // row stride can exceed width times pixelStride because of row padding.
                    Image.Plane[] planes = image.getPlanes();
                    ByteBuffer buffer = planes[0].getBuffer();
                    int pixelStride = planes[0].getPixelStride();
                    int stride = planes[0].getRowStride();

                    // Each early return closes the image first; the reader holds at most two
                    // images, so unclosed ones would block new acquisitions.
                    if (buffer == null) {
                        image.close();
                        return;
                    }

                    if (trackingThread == null) {
                        image.close();
                        return;
                    }

                    PixelBuffer frame = new PixelBuffer();
                    frame.buffer = buffer;
                    frame.channels = pixelStride;
                    frame.stride = stride;
                    frame.width = imageWidth;
                    frame.height = imageHeight;

                    // frameIndex and frameCount get the short and long side of the captured image,
                    // the tile width and height the current screen size, and tileCount and
                    // tileIndex the portrait width and height.
                    frame.frameIndex = Math.min(imageWidth, imageHeight);
                    frame.frameCount = Math.max(imageWidth, imageHeight);
                    frame.tileWidth = screenSize.getWidth();
                    frame.tileHeight = screenSize.getHeight();
                    frame.tileCount = portraitSize.getWidth();
                    frame.tileIndex = portraitSize.getHeight();

                    frame.formatName = manufacturer;
                    frame.decodePixels();

                    trackingThread.publishResult(frame);

                    // Closed only after publishResult returns, since frame.buffer points into this
                    // image's plane.
                    image.close();
                }
            } catch (Exception e) {
                // Failures are logged and the frame is dropped; the next image still arrives
                // through this listener.
                Logger.debug(TAG, "直播跟踪-ImageReader-onImageAvailable-读取一帧异常");
            }
        }
    }

    /**
     * Drags the overlay by the raw screen position and treats a short, nearly still press as a tap
     * that expands or collapses the control buttons.
     */
    public class FloatingTouchListener implements View.OnTouchListener {
        public int downX;
        public int downY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    Logger.debug(getTag(), "点击事件2 - Down");
                    downX = (int) event.getRawX();
                    downY = (int) event.getRawY();
                    downPoint = new Point((int) event.getX(), (int)event.getY());
                    pressDownTime = System.currentTimeMillis();
                    break;
                // The tap test compares view-local positions; a press down at (20,30) and up at
                // (25,34) within 150 ms is a tap (5 and 4 are under 8), while the same press held
                // 250 ms is not.
                case MotionEvent.ACTION_UP:
                    Logger.debug(getTag(), "点击事件4 - up");
                    pressDuration = System.currentTimeMillis() - pressDownTime;
                    Point upPoint = new Point((int) event.getX(), (int)event.getY());
                    float beDeviatedX;
                    float beDeviatedY;//滑动偏移量
                    beDeviatedX = upPoint.x - downPoint.x;
                    beDeviatedY = upPoint.y - downPoint.y;
                    if(Math.abs(beDeviatedX) < TOUCH_SLOP && Math.abs(beDeviatedY) < TOUCH_SLOP && pressDuration < CLICK_TIME_MS){
                        Logger.debug(TAG, "点击事件4 - MoveUp");
                        // Expanding uses expandedHeightRatio and collapsing uses
                        // collapsedHeightRatio; updateLayoutSize only changes layoutParams, so
                        // updateViewLayout below is what applies the new size.
                        if (floatingView.controlContainer.getVisibility() == View.GONE) {
                            floatingView.controlContainer.setVisibility(View.VISIBLE);
                            updateLayoutSize(widthRatio, expandedHeightRatio);
                        } else if (floatingView.controlContainer.getVisibility() == View.VISIBLE) {
                            floatingView.controlContainer.setVisibility(View.GONE);
                            updateLayoutSize(widthRatio, collapsedHeightRatio);
                        }
                        windowManager.updateViewLayout(v.getRootView(), layoutParams);
                    }
                    break;
                // Moves use raw screen coordinates and the delta since the previous event; a press
                // at x 100 that moves to 112 shifts layoutParams.x by 12, and the next delta is
                // measured from 112.
                case MotionEvent.ACTION_MOVE:
                    Logger.debug(getTag(), "点击事件3 - Move");
                    int moveX = (int) event.getRawX();
                    int moveY = (int) event.getRawY();
                    // 移动的距离
                    int distanceX = moveX - downX;
                    int distanceY = moveY - downY;
                    // 手指移动的,重新给downX进行赋值
                    downX = moveX;
                    downY = moveY;
                    layoutParams.x += distanceX;
                    layoutParams.y += distanceY;
                    windowManager.updateViewLayout(v.getRootView(), layoutParams);
                    break;
            }
            // Returning false leaves the event unconsumed by this listener.
            return false;
        }
    }

    /**
     * Wires the four overlay controls; liveIcon gets the drag-and-tap listener and the other three
     * get click listeners.
     */
    public final void setupFloatingViewListeners() {
        if (floatingView == null) return;

        // 视图整体捕获点击事件
        floatingView.liveIcon.setOnTouchListener(new FloatingTouchListener());

        // 人脸跟踪 按钮的点击事件
        floatingView.trackingIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.debug(getTag(), "直播跟踪 - 点击人脸跟踪图标");
                // The control panel is collapsed first, so the overlay shrinks before tracking
                // changes.
                if(floatingView.controlContainer.getVisibility() != View.GONE){
                    floatingView.controlContainer.setVisibility(View.GONE);
                    updateLayoutSize(widthRatio, collapsedHeightRatio);
                    windowManager.updateViewLayout(v.getRootView(), layoutParams);
                }
                // The choice follows the view's trackingSelected flag, whereas toggleTracking
                // follows faceTrackManager.getIsTracking().
                if(!floatingView.trackingSelected) {
                    startTrackingFlow();
                } else {
                    stopTrackingFlow();
                }
            }
        });

        // 切换摄像头的点击事件
        floatingView.switchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.debug(getTag(), "直播跟踪 - 点击前后切换图标");
                // Only the local flag and the icon change here; onTrackResult passes frontCamera
                // to detect with every frame, so the new facing applies from the next frame.
                if (frontCamera) {
                    floatingView.setBackCamera();
                    frontCamera = false;
                    // From API 30 the toast goes through ToastUtils.showToast; older releases use
                    // showCameraToast with the app context.
                    if (SdkVersion.isSdkAtLeast30()) {
                        ToastUtils.showToast(context.getResources().getString(R.string.back_camera_caption), orientation);
                    } else {
                        showCameraToast(R.string.back_camera_caption, orientation);
                    }
                } else {
                    floatingView.setFrontCamera();
                    frontCamera = true;
                    if (SdkVersion.isSdkAtLeast30()) {
                        ToastUtils.showToast(context.getResources().getString(R.string.front_camera_caption), orientation);
                    } else {
                        showCameraToast(R.string.front_camera_caption, orientation);
                    }
                }

                if (listenerRef != null && listenerRef.get() != null) {
                    listenerRef.get().onCameraSwitched(frontCamera, orientation);
                }
            }
        });

        // 关闭直播 按钮的点击事件
        floatingView.closeTrackingIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.debug(getTag(), "直播跟踪 - 点击关闭服务图标");
                // The listener gets onCloseRequested while the service is still intact; shutdown
                // then also sends onServiceStopped.
                if (listenerRef != null && listenerRef.get() != null) {
                    listenerRef.get().onCloseRequested(orientation);
                }
                shutdown();
                Logger.debug(TAG, "close");
            }
        });
    }

    // 切换人脸跟踪状态
    public void toggleTracking() {
        // Decides by the manager's own tracking state; both branches do nothing while an earlier
        // toggle is still pending.
        if (faceTrackManager == null) return;
        Logger.info(TAG, "screenCapture - 切换人脸跟踪状态");
        if (faceTrackManager.getIsTracking()) {
            stopTrackingFlow();
        } else {
            startTrackingFlow();
        }
    }

    public boolean isFrontCamera() {
        return frontCamera;
    }

    /**
     * Replaces any earlier listener. The reference is weak, so the caller must keep its own strong
     * reference, and every callback site checks get() for null first.
     */
    public void setCallback(CaptureListener listener) {
        listenerRef = new WeakReference<>(listener);
    }

    // 调整浮窗尺寸
    public final void updateLayoutSize(double widthRatio, double heightRatio) {
        // Works from portraitSize so the overlay keeps one size in either orientation; with
        // 1080x2400 and ratios 0.11 and 0.07 it sets 118 by 168 pixels.
        int short_strand = portraitSize.getWidth();
        int long_strand = portraitSize.getHeight();
        layoutParams.width = (int) (Math.min(short_strand, long_strand) * widthRatio);
        layoutParams.height = (int) (Math.max(short_strand, long_strand) * heightRatio);
    }

    // 有悬浮窗权限时显示快捷视图
    @SuppressLint("ClickableViewAccessibility")
    @RequiresApi(api = Build.VERSION_CODES.M)
    public final void showFloatingViewIfPermitted() {
        // Without overlay permission, or when the overlay is already shown, nothing happens and no
        // error is raised.
        if (!Settings.canDrawOverlays(this)) {return;}
        if (viewAdded) {return;}
        if (floatingView != null) {
            addFloatingView(floatingView, layoutParams);
        }
    }

    public final void addFloatingView(View view, ViewGroup.LayoutParams params) {
        if (viewAdded) return;  // 如果已经添加过，直接返回，不再调用
        windowManager.addView(view, params);
        viewAdded = true;
    }

    /**
     * Both add and remove flip viewAdded only after the window manager call returns, so a call
     * that throws leaves the flag unchanged.
     */
    public final void removeFloatingView(View view) {
        if (!viewAdded) return;  // 如果已经移除过，直接返回，不再调用
        windowManager.removeView(view.getRootView());
        viewAdded = false;
    }

    // 修改相机方向
    public void applyCameraFacing(boolean front) {
        // Sets the icon, the flag and a toast at orientation 0; unlike the switch button it does
        // not notify the listener.
        if (front) {
            floatingView.setFrontCamera();
            frontCamera = true;
            showToast(R.string.front_camera_caption);
        } else {
            floatingView.setBackCamera();
            frontCamera = false;
            showToast(R.string.back_camera_caption);
        }
    }

    /**
     * Only stores the orientation and forwards it to the tracker; no capture objects are rebuilt
     * here.
     */
    public void onOrientationChanged(final int newOrientation) {
        orientation = newOrientation;
        if (faceTrackManager != null) {
            faceTrackManager.updateDeviceOrientation(newOrientation);
        }
    }

    public final void showToast(int resId) {
        showCameraToast(resId, 0);
    }

    public final void showCameraToast(int resId, int orientation) {
        Context context = JXApplication.getAppContext();
        ToastUtils.showToastInContext(context, context.getResources().getString(resId), orientation);
    }

    /**
     * Builds an ImageReader and a mirrored virtual display scaled so the short side becomes 540,
     * then rounded up to multiples of 32. It returns without action if there is no projection or a
     * display already exists. For 1080x2400: scale 0.5, 540x1200, padded to 544x1216.
     */
    public final void createCaptureResources() {
        if (mediaProjection == null) {
            return;
        }

        if (virtualDisplay != null) {
            return;
        }

        int rawWidth = screenSize.getWidth();
        int rawHeight = screenSize.getHeight();

        Size targetShape = new Size(540, 960);

        int shortStrand = Math.min(rawWidth, rawHeight);
        float scale = targetShape.getWidth() * 1.0f / shortStrand;

        int width = (int) (rawWidth * scale);
        int height = (int) (rawHeight * scale);

        // 向上对齐到 32 的整数倍
        int border = 32;
        // Rounding up: 540 % 32 = 28, so stepW = 4 and paddingW = 544; 1200 % 32 = 16 gives
        // paddingH = 1216, and an exact multiple adds nothing.
        int stepW = width % border == 0 ? 0 : border - (width % border);
        int paddingW = width + stepW;

        int stepH = height % border == 0 ? 0 : border - (height % border);
        int paddingH = height + stepH;

        Logger.info(TAG, "直播跟踪 - 缩放值：" + scale + " 屏幕采集尺寸: w " + rawWidth + " h " + rawHeight + " ImagerReader的未内存对齐采集尺寸: w " + width + " h " + height + " ImagerReader的内存对齐采集尺寸: w " + paddingW + " h " + paddingH);

        // The reader and the display share the padded size; the reader keeps two image slots.
        imageReader = ImageReader.newInstance(paddingW, paddingH, PixelFormat.RGBA_8888, 2);
        imageReader.setOnImageAvailableListener(new ImageAvailableListener(), null);

        // AUTO_MIRROR shows the default display's content on this virtual display at density 1,
        // and its frames land on the reader's surface.
        virtualDisplay = mediaProjection.createVirtualDisplay("-display", paddingW, paddingH, 1, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, imageReader.getSurface(), new DisplayStateCallback(), null);
        Logger.info(TAG, "直播跟踪 - 创建屏幕采集相关对象 完毕");
    }

    /**
     * Keeps the existing projection and virtual display and only swaps in a new reader of the
     * recomputed size; without an existing display it does nothing, leaving creation to
     * createCaptureResources.
     */
    public final void resizeCaptureResources() {
        if (mediaProjection == null) {
            return;
        }

        if (virtualDisplay == null) {
            return;
        }

        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }

        int rawWidth = screenSize.getWidth();
        int rawHeight = screenSize.getHeight();

        Size targetShape = new Size(540, 960);

        int shortStrand = Math.min(rawWidth, rawHeight);
        float scale = targetShape.getWidth() * 1.0f / shortStrand;

        int width = (int) (rawWidth * scale);
        int height = (int) (rawHeight * scale);

        // 向上对齐到 32 的整数倍
        int border = 32;
        int stepW = width % border == 0 ? 0 : border - (width % border);
        int paddingW = width + stepW;

        int stepH = height % border == 0 ? 0 : border - (height % border);
        int paddingH = height + stepH;

        Logger.info(TAG, "直播跟踪 - 缩放值：" + scale + " 屏幕采集尺寸: w " + rawWidth + " h " + rawHeight + " ImagerReader的未内存对齐采集尺寸: w " + width + " h " + height + " ImagerReader的内存对齐采集尺寸: w " + paddingW + " h " + paddingH);

        imageReader = ImageReader.newInstance(paddingW, paddingH, PixelFormat.RGBA_8888, 2);
        imageReader.setOnImageAvailableListener(new ImageAvailableListener(), null);

        // After the resize the display matches the new reader's size, and setSurface then points
        // it at that reader.
        virtualDisplay.resize(paddingW, paddingH,1);
        virtualDisplay.setSurface(imageReader.getSurface());
    }

    /**
     * Null-checked, so repeated calls do nothing more; the fields are nulled so
     * createCaptureResources will build again.
     */
    public final void releaseCaptureResources() {
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        Logger.info(TAG, "直播跟踪 - 释放屏幕采集相关对象 完毕");
    }

    /**
     * Turns the stored grant into a MediaProjection and builds the capture objects. The callback
     * is registered before the virtual display is created, because from Android 14 the platform
     * rejects display creation without one. requireNonNull throws when onBind received no grant
     * intent.
     */
    public final void startProjection() {
        mediaProjection = projectionManager.getMediaProjection(resultCode, Objects.requireNonNull(projectionIntent));
        mediaProjection.registerCallback(projectionCallback, null);
        createCaptureResources();
        Logger.info(TAG, "直播跟踪 - 初始化屏幕捕获资源 完毕");
    }

    /**
     * Unregisters and stops the projection, then releases reader and display; with no projection
     * only the release step runs.
     */
    public final void stopProjection() {
        if (mediaProjection != null) {
            mediaProjection.unregisterCallback(projectionCallback);
            mediaProjection.stop();
            mediaProjection = null;
        }
        releaseCaptureResources();
        Logger.info(TAG, "直播跟踪 - 释放屏幕捕获资源 完毕");
    }

    // 开始人脸跟踪流程
    public final void startTrackingFlow() {
        // Order: guard, set toggleInProgress, tell the listener and update the icon at once, start
        // the projection below API 34 on the calling thread, then open the detector on the
        // tracking thread, which clears the flag.
        if (trackingThread == null || toggleInProgress){return;}
        if (faceTrackManager == null) return;
        if (faceTrackManager.getIsTracking()) return;

        Logger.info(TAG, "直播跟踪 - 开始人脸跟踪流程");
        toggleInProgress = true;

        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onTrackingStateChanged(true, orientation);
        }
        floatingView.setFaceTrackingOn();
        // On older releases each tracking session gets its own projection, built from the grant
        // stored by onBind.
        if (SdkVersion.isSdkBelow34()) startProjection();
        trackingThread.post(new Runnable() {
            @Override
            public void run() {
                Logger.info(getTag(), "直播跟踪 ----------------- 将要打开人脸检测器");
                if (faceTrackManager != null) {
                    // The field is rechecked because onDestroy may clear it before this task runs.
                    faceTrackManager.startTracking();
                }
                toggleInProgress = false;
                Logger.info(TAG, "直播跟踪 ----------------- 打开人脸检测器完成");
            }
        });
    }

    // 结束人脸跟踪流程
    public final void stopTrackingFlow() {
        // Mirrors startTrackingFlow: the detector is closed on the tracking thread with a
        // track-face close configuration, and below API 34 the projection is then stopped on the
        // main thread.
        if (trackingThread == null || toggleInProgress){return;}
        if (faceTrackManager == null) return;
        if (!faceTrackManager.getIsTracking()) return;

        Logger.info(TAG, "直播跟踪 - 结束人脸跟踪流程 当前线程："+ Thread.currentThread().getName());
        toggleInProgress = true;
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onTrackingStateChanged(false, orientation);
        }
        floatingView.setFaceTrackingOff();
        // Kept in a final local so the posted task still stops this manager even if onDestroy has
        // set the field to null by then.
        final JXBaseFaceTrackManager manager = faceTrackManager;
        trackingThread.post(new Runnable() {
            @Override
            public void run() {
                Logger.info(getTag(), "直播跟踪 ----------------- 将要关闭人脸检测器");
                if (manager != null) {
                    JXCloseTrackConfigure data = JXCloseTrackConfigure.CreateWithTrackFace();
                    manager.stopTracking(data);
                }
                toggleInProgress = false;
                Logger.info(TAG, "直播跟踪 ----------------- 关闭人脸检测器完成");
                if (SdkVersion.isSdkBelow34()) {
                    // stopProjection runs on the main thread rather than on the tracking thread,
                    // after the detector has closed.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            stopProjection();
                        }
                    });
                }
            }
        });
    }

    // 人脸追踪器回调监听器
    @Override
    public void jxMtcnnFace_detectionFace(int scaleCenterX, int scaleCenterY, int bitmap_width, int bitmap_height, float faceOffsetX, float faceOffsetY) {
        // Front-camera offsets are mirrored by negating both, so (12, -5) becomes (-12, 5); this
        // tracker supplies no expand width or height, so 0 is sent for both.
        if (listenerRef != null && listenerRef.get() != null) {
            float amendOffsetX = frontCamera ? -faceOffsetX : faceOffsetX;
            float amendOffsetY = frontCamera ? -faceOffsetY : faceOffsetY;
            listenerRef.get().onFaceDetected(scaleCenterX, scaleCenterY, bitmap_width, bitmap_height, amendOffsetX, amendOffsetY, 0, 0);
        }
    }

    // 人脸追踪器回调监听器，丢失人脸
    @Override
    public void jxMtcnnFace_lostFace() {
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onFaceLost();
        }
    }

    // 人脸追踪器回调监听器，准备关闭跟踪对象
    @Override
    public void jxncnnKcfFace_close(JXCloseTrackConfigure data) {
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onTrackingClosed(data);
        }
    }

    // 人脸追踪器回调监听器，检测到人脸
    @Override
    public void jxncnnKcfFace_detectionFace(int scaleCenterX, int scaleCenterY, int bitmap_width, int bitmap_height, float faceOffsetX, float faceOffsetY, float faceExpandWidth, float faceExpandHeight) {
        // The KCF tracker's offsets are forwarded unchanged whatever the camera facing.
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onFaceDetected(scaleCenterX, scaleCenterY, bitmap_width, bitmap_height, faceOffsetX, faceOffsetY, faceExpandWidth, faceExpandHeight);
        }
    }

    // 人脸追踪器回调监听器，丢失人脸
    @Override
    public void jxncnnKcfFace_lostFace() {
        // Both trackers report a lost face through the same onFaceLost callback.
        jxMtcnnFace_lostFace();
    }

    // 人脸追踪器回调监听器，启动人脸跟踪成功
    @Override
    public void jxncnnKcfFace_start() {
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onTrackingStarted();
        }
    }

    public Handler mainHandler;

    // 捕获跟踪线程传递过来的数据
    @Override
    public void onTrackResult(PixelBuffer frame) {
        // OnTrackListener callback registered in onCreate; frames without decoded pixels are
        // skipped, and the current frontCamera is passed to detect on every frame.
        if (faceTrackManager != null && frame.pixels != null) {
            faceTrackManager.detect(frame.pixels, frame.width, frame.height, frontCamera, 2);
        }
    }

    /**
     * Counts saved test bitmaps; it is never reset in this class, so only one save happens per
     * service instance.
     */
    public int photoSaveCount = 0;
    // 人脸追踪器回调监听器，保存在相册的函数
    @Override
    public void jxncnnKcfFace_testBitmap(final Bitmap bitmap) {
        // Only the first test bitmap is written with default save options; later ones are ignored.
        if (photoSaveCount == 0) {
            photoSaveCount += 1;
            AppConfigManager.getInstance().toParam();
            FileSaver.SaveOptions options = new FileSaver.SaveOptions();
            FileSaver.saveBitmap(context, bitmap, options);
            Logger.info(TAG,"保存相册成功");
        }
    }
}
