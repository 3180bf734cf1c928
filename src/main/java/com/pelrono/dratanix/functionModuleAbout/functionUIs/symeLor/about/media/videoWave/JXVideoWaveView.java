/*
 * Shows a video's waveform (JXVideoFormView) inset by half a circle size, with a red play line and
 * one draggable circle per FrameInfo stacked on top. Touches on the layout drag the play line,
 * unless a JXCircleView has first reported a touch through CircleTouchListener; that sets
 * isCircleDragging and selectedIndex, and later move events then drag that circle between its
 * neighbours. Each x position is turned into milliseconds by videoFormView.getTimeAt and sent to
 * the WaveListener, which is held weakly. initWaveViewModel starts loading the video, whose result
 * comes back through onVideoLoaded. setData rebuilds the circles from the view's current size and
 * shares pivotPoints with the form view and the view model.
 */
package com.pelrono.dratanix.functionModuleAbout.functionUIs.symeLor.about.media.videoWave;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import media.codec.CodecOutput;
import app.frame2.FrameInfo;
import app.buffer.LogUtils;
import app.report.ReportHelper;
import views.ViewHelper;

public class JXVideoWaveView extends JXBaseConstraintLayout implements JXCircleView.CircleTouchListener, WaveViewModel.VideoLoadListener{

    public static final String TAG = "JXVideoWaveView";

    /**
     * Cast to ViewModelStoreOwner in initWaveViewModel, so it must be an owner such as an activity
     * for that call to succeed.
     */
    public Context context;

    /**
     * Only read by initWaveViewModel, so a path given through setVideoPath takes effect on the
     * next initWaveViewModel call.
     */
    public String videoPath;

    /** 自定义视图初始尺寸 */
    public int itemSize;

    /** 播放进度 */
    public int playbackProgress;

    /** 总时长 */
    public long duration;

    /**
     * Lays out with the same half-circle inset as the play line, so its getTimeAt and
     * getFrameIndexAt receive layout x coordinates.
     */
    public JXVideoFormView videoFormView;

    public WaveViewModel waveViewModel;

    public View playLineView;

    /**
     * Move offsets are measured from this ACTION_DOWN point, not from the previous move. Once the
     * finger has left the slop square, every later move is acted on.
     */
    public Point downPoint;

    public Point movePoint;

    /**
     * Compared against raw pixel offsets, with no onDeviceUpdated scaling.
     */
    public float touchSlop = 5;

    public float maxTouchSlop = 8;

    /**
     * Each entry's time gives a circle's x and its ratio gives its y. The XML constructor leaves
     * this null until setData supplies a list.
     */
    public ArrayList<FrameInfo> frameList = new ArrayList<>();

    /** 每个圆点的坐标 */
    public ArrayList<Point> pivotPoints = new ArrayList<>();

    /** 被选中的圆点索引，这个索引指向 mPivotPoints */
    public int selectedIndex;

    /**
     * Set by onCircleTouchDown and cleared by handleTouchUp or onCircleTouchUp. While it is true,
     * handleTouchDown starts no play-line drag and setPlayback is ignored.
     */
    public boolean isCircleDragging = false;//当前是否正在拖拽圆点view

    public boolean isPlayLineDragging = false;//当前是否正在拖拽播放线

    /**
     * Parallel to pivotPoints: entry i is the view placed at pivotPoints.get(i), and its tag holds
     * i.
     */
    public ArrayList<JXCircleView> circleViews = new ArrayList<JXCircleView>();

    /**
     * Every callback checks both the reference and get() for null, so a listener that has been
     * collected silently receives nothing.
     */
    public WeakReference<WaveListener> listenerWeakReference;

    /**
     * Empty hook, called last in the main constructor after the child views exist.
     */
    public final void onInitialized() {
    }

    public JXVideoWaveView(@NonNull Context context, @Nullable AttributeSet attrs) {
        // XML inflation path: empty video path, itemSize 20, duration 0 and no frame list until
        // setData is called.
        this(context, attrs, "", 20, 0, null);
    }

    public JXVideoWaveView(@NonNull Context context, String videoPath, int itemSize, int duration, ArrayList<FrameInfo> frameList) {
        this(context, null, videoPath, itemSize, duration, frameList);
    }

    /**
     * itemSize must be stored before initViews, because the child margins and the play line inset
     * are computed from it there.
     */
    public JXVideoWaveView(@NonNull Context context, @Nullable AttributeSet attrs, String path, int itemSize, int duration, ArrayList<FrameInfo> frameList) {
        super(context, attrs);
        this.context = context;
        this.videoPath = path;
        this.itemSize = itemSize;
        this.playbackProgress = 0;
        //设置总时长
        this.duration = duration;
        this.frameList = frameList;
        initViews();
        onInitialized();
    }

    @Override
    public void onReset() {

    }

    /**
     * 初始化相关方法
     */
    public void initWaveViewModel() {
        //初始化并启动viewModel
        if(waveViewModel==null){
            // A ViewModel that the provider has already created for the owner is reused, so
            // repeated calls share one WaveViewModel.
            waveViewModel = new ViewModelProvider((ViewModelStoreOwner) context).get(WaveViewModel.class);
        }
        // Passes this view as the VideoLoadListener, so loading results arrive in onVideoLoaded.
        waveViewModel.initialize(videoPath,this);
        waveViewModel.start();
    }

    /**
     * The form view is added before the play line, so the line draws above the waveform.
     */
    public final void initViews() {
        addVideoForm();

        addPlayLine();

    }
    public final void addVideoForm() {
        videoFormView = new JXVideoFormView(context,null);

        LayoutParams fillParent = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        fillParent.leftToLeft = parentId;
        fillParent.rightToRight= parentId;
        fillParent.topToTop = parentId;
        fillParent.bottomToBottom = parentId;
        // itemSize / 2 is integer division before scaling: itemSize 21 with onDeviceUpdated 3
        // gives 10 * 3 = 30 pixels of inset on each side.
        fillParent.leftMargin = (int) (itemSize / 2 * onDeviceUpdated);
        fillParent.rightMargin = (int) (itemSize / 2 * onDeviceUpdated);
        fillParent.topMargin = (int) (itemSize / 2 * onDeviceUpdated);
        fillParent.bottomMargin = (int) (itemSize / 2 * onDeviceUpdated);
        videoFormView.setLayoutParams(fillParent);

        //加入该视图
        addView(videoFormView);
    }
    public final void addPlayLine() {
        View playLinePanelView = new View(context,null);
        ViewHelper.initView(playLinePanelView);
        LayoutParams playLineLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        playLineLayoutParams.topToTop = parentId;
        playLineLayoutParams.bottomToBottom = parentId;
        playLineLayoutParams.leftToLeft = parentId;
        playLineLayoutParams.leftMargin = (int) (itemSize / 2 * onDeviceUpdated);
        playLineLayoutParams.topMargin = (int) (itemSize / 2 * onDeviceUpdated);
        playLineLayoutParams.bottomMargin = (int) (itemSize / 2 * onDeviceUpdated);
        // Overrides the WRAP_CONTENT width with a fixed 2 units scaled by onDeviceUpdated.
        playLineLayoutParams.width = (int) (2 * onDeviceUpdated);
        playLinePanelView.setLayoutParams(playLineLayoutParams);
        playLinePanelView.setBackgroundColor(Color.rgb(255, 0, 0));
        playLineView = playLinePanelView;

        addView(playLineView);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Events with more than one pointer are dropped, but still consumed.
        if (event.getPointerCount() == 1) {
            dispatchTouchAction(event);
        }
        // Returning true even for ACTION_DOWN keeps the later MOVE and UP events of the gesture
        // coming to this view.
        return true;
    }

    /**
     * 分发拖动操作，实现拖动播放线，和点击拖动圆点
     */
    public final void dispatchTouchAction(MotionEvent event) {

        // getAction is not masked, so ACTION_CANCEL and pointer actions fall through with no
        // handling.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downPoint = new Point((int) event.getX(), (int) event.getY());
                handleTouchDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                movePoint = new Point((int) event.getX(), (int) event.getY());
                handleTouchMove(event, downPoint, movePoint);
                break;
            case MotionEvent.ACTION_UP:
                handleTouchUp(event);
                break;
        }
    }
    /** 触发播放线的按下操作，设定坐标、回调等 */
    public final void handleTouchDown(MotionEvent event) {
        LogUtils.debug(JXVideoWaveView.TAG, "videoWaveView_detectTouchDown");
        // A circle's own touch listener runs first and sets isCircleDragging, so a press on a
        // circle does not also grab the play line.
        if (!isCircleDragging) {
            isPlayLineDragging = true;

            // The play line only jumps to the finger when a listener is still alive.
            if (listenerWeakReference != null && listenerWeakReference.get() != null) {
                int width = getWidth();
                int x = (int) event.getX();
                // Clamps x to [half, width - half]. For example, itemSize 20, onDeviceUpdated 3
                // and width 1080 give a range of 30..1050.
                if (x < (int) (itemSize / 2 * onDeviceUpdated) + 0) {
                    x = (int) (itemSize / 2 * onDeviceUpdated) + 0;
                }
                if (x > width - (int) (itemSize / 2 * onDeviceUpdated)) {
                    x = width - (int) (itemSize / 2 * onDeviceUpdated);
                }
                playLineView.setX(x);
                playLineView.invalidate();

                LogUtils.debug("VideoEditorActivity", "mSecs = " + videoFormView.getTimeAt(x));
                listenerWeakReference.get().onPlayLineTouchDown();
            }

        }
    }

    /** 移动和拖动播放线、拖动圆点view */
    public final void handleTouchMove(MotionEvent event, Point downPoint, Point movePoint) {
        LogUtils.debug(JXVideoWaveView.TAG, "videoWaveView_onTouchMove");
        // Offsets are taken from the gesture start, not from the last move event.
        float offsetX = movePoint.x - downPoint.x;
        float offsetY = movePoint.y - downPoint.y;
        if (Math.abs(offsetX) > touchSlop || Math.abs(offsetY) > touchSlop) {
            /** 拖动圆点view，确定 X 坐标 */
            if (isCircleDragging) {
                moveCircleView(event);
            }
            /** 拖动播放线 */
            if (isPlayLineDragging) {
                handlePlayLineMove(event);
            }
        }
    }

    /** 拖动圆点view，确定X坐标 */
    public final void moveCircleView(MotionEvent event) {
        LogUtils.debug(JXVideoWaveView.TAG, "circleView_onTouchMove");
        int leftX;
        int rightX;
        // The first and last circles get leftX equal to rightX equal to their own x, so they can
        // only move vertically.
        if (selectedIndex == 0 || selectedIndex == pivotPoints.size() - 1) {
            leftX = pivotPoints.get(selectedIndex).x;
            rightX = pivotPoints.get(selectedIndex).x;
        } else {
            // Inner circles are bounded by their neighbours' current x, so circles can never pass
            // each other.
            leftX = pivotPoints.get(selectedIndex - 1).x;
            rightX = pivotPoints.get(selectedIndex + 1).x;
        }
        //得到拖动时的圆点view左坐标
        int xTemp = (int) event.getX();
        if (xTemp < leftX) {
            xTemp = leftX;
        }//矫正左边界：左坐标不能小于左边view的左坐标
        if (xTemp > rightX) {
            xTemp = rightX;
        }//矫正右边界
        //得到拖动时的圆点view上坐标
        int yTemp = (int) event.getY();
        if (yTemp < 0) {
            yTemp = 0;
        }//矫正上边界
        // Keeps the whole circle inside the view: its top may go no lower than the height minus
        // one scaled circle size.
        if (yTemp > getHeight() - itemSize * onDeviceUpdated) {
            yTemp = (int) (getHeight() - itemSize * onDeviceUpdated);
        }//矫正下边界
        ReportHelper.report("leftX = ", xTemp, " topY = ", yTemp, TAG);
        pivotPoints.get(selectedIndex).set(xTemp, yTemp);//记住经过矫正处理后的坐标值
        circleViews.get(selectedIndex).setX(xTemp);//设置圆点view的坐标
        circleViews.get(selectedIndex).setY(yTemp);//设置圆点view的坐标
        circleViews.get(selectedIndex).invalidate();//刷新圆点view
        // Puts the play line at the circle's horizontal centre: its left x plus half of one scaled
        // circle.
        playLineView.setX(xTemp + itemSize * onDeviceUpdated / 2);
        playLineView.invalidate();
        if (videoFormView != null)
            videoFormView.invalidate();

        if (listenerWeakReference != null && listenerWeakReference.get() != null) {
            // The same centre x is converted to milliseconds, so the reported time matches the
            // play line.
            int x = (int) ((xTemp + itemSize * onDeviceUpdated / 2));
            long mSecs = videoFormView.getTimeAt(x);
            listenerWeakReference.get().onCircleMoved(mSecs);
        }
    }
    /** 拖动播放线 */
    public final void handlePlayLineMove(MotionEvent event) {
        LogUtils.debug(JXVideoWaveView.TAG, "playLineView_onTouchMove");

        int width = getWidth();
        int x = (int) event.getX();
        if (x < (int) (itemSize / 2 * onDeviceUpdated) + 0) {
            x = (int) (itemSize / 2 * onDeviceUpdated) + 0;
        }
        if (x > width - (int) (itemSize / 2 * onDeviceUpdated)) {
            x = width - (int) (itemSize / 2 * onDeviceUpdated);
        }
        playLineView.setX(x);
        playLineView.invalidate();

        if (listenerWeakReference != null && listenerWeakReference.get() != null) {
            long mSecs = videoFormView.getTimeAt(x);
            listenerWeakReference.get().onPlayLineMoved(mSecs);
        }
    }
    /** 手指抬起时的操作 */
    public final void handleTouchUp(MotionEvent event) {
        LogUtils.debug(JXVideoWaveView.TAG, "videoWaveView_onTouchUp");
        if (isCircleDragging) {
            isCircleDragging = false;
            //通知viewModel
            if (waveViewModel != null) {

                // Passes the area left after one circle size is removed, the same area
                // createCircleViews used to place the points.
                int width = (int) (getWidth() - itemSize * onDeviceUpdated);
                int height = (int) (getHeight() - itemSize * onDeviceUpdated);
                waveViewModel.updateSelection(selectedIndex,width, height);

                if (listenerWeakReference != null && listenerWeakReference.get() != null) {
                    listenerWeakReference.get().onFramesChanged(waveViewModel.getFrames(), waveViewModel.getSelectedFrames());
                }
            }
        }
        if (isPlayLineDragging) {
            isPlayLineDragging = false;
            // The seek position is clamped again from the UP event's x, because the last move may
            // have happened elsewhere.
            int width = getWidth();
            int x = (int) event.getX();
            if (x < (int) (itemSize / 2 * onDeviceUpdated) + 0) {
                x = (int) (itemSize / 2 * onDeviceUpdated) + 0;
            }
            if (x > width - (int) (itemSize / 2 * onDeviceUpdated)) {
                x = width - (int) (itemSize / 2 * onDeviceUpdated);
            }
            if (listenerWeakReference != null && listenerWeakReference.get() != null) {
                long mSecs = videoFormView.getTimeAt(x);
                listenerWeakReference.get().onPlayLineSeek(mSecs);
            }
        }
    }

    /** 设置播放进度 */
    public void setPlayback(float progress){
        // Progress updates are dropped while the finger is dragging, so playback does not pull the
        // line away from the touch.
        if (isCircleDragging||isPlayLineDragging){
            return;
        }
        LogUtils.debug("VideoEditorActivity","progress = "+progress);
        // progress is a percentage of the form view's width: 50 with a width of 1000 gives 500.
        playbackProgress = (int) (progress*videoFormView.getWidth()/100f);
        if (playLineView != null) {
            // Shifted right by the half-circle inset, because the form view starts at that margin.
            playLineView.setX((int) (itemSize / 2 * onDeviceUpdated)+ playbackProgress);
            playLineView.invalidate();
        }
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    /** 创建所有的圆点view */
    public final void createCircleViews(int wight, int height) {
        // Old circle views are removed from the layout before the lists are cleared, so a rebuild
        // leaves no stray children behind.
        pivotPoints.clear();
        for (JXCircleView circleView : circleViews) {
            removeView(circleView);
        }
        circleViews.clear();
        int pivotX;
        int pivotY;
        for (int i = 0; i < frameList.size(); i++) {
            // x scales the frame time over duration across the width minus one circle. For
            // example, width 1080, circle 60, time 5000 and duration 10000 give 510.
            pivotX = (int) ((wight-itemSize*onDeviceUpdated)*frameList.get(i).getTime()/duration);
            // Starts each circle at the vertical middle of the height left after one circle size
            // is removed.
            pivotY = (int) (height-itemSize*onDeviceUpdated)/2;
            //当前坐标比例
            float v = frameList.get(i).getRatio();
            // A ratio above 1 moves the circle up by ratio/10 of pivotY (ratio 2 with pivotY 500
            // gives 400). Below 1 it moves down (0.5 gives 0.6*500+500 = 800). A ratio of exactly
            // 1 stays centred.
            if (v > 1.0f) {
                pivotY = (int) (pivotY - (v / 10) * pivotY);
            } else if (v < 1.0f) {
                pivotY = (int) ((1.0f - v + 0.1f) * pivotY + pivotY);
            }
            ReportHelper.report("pivotX = ", pivotX, " pivotY = ", pivotY, TAG);

            //数据save起来
            pivotPoints.add(new Point(pivotX, pivotY));

            //创建该view元素，添加进Layout中，便于绘制圆点
            JXCircleView circleView = new JXCircleView(context,null);
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.width = (int) (itemSize*onDeviceUpdated);
            lp.height = (int) (itemSize*onDeviceUpdated);
            circleView.setLayoutParams(lp);
            // The tag is what onCircleTouchDown matches to find the touched circle.
            circleView.setTag(i);
            circleView.setX(pivotX);
            circleView.setY(pivotY);
            // Only a circle whose x equals the play line's current left edge is drawn filled.
            if(playLineView.getLeft()==pivotX){
                circleView.setPaintType(JXCircleView.TYPE_FILL);
            }else {
                circleView.setPaintType(JXCircleView.TYPE_STROKE);
            }
            circleView.setStroke((int) (2*onDeviceUpdated), Color.WHITE);
            circleView.setTouchListener(this);

            //添加View，注意顺序：circleView后添加，使之处于上层
            circleViews.add(circleView);
            addView(circleView);
        }
        LogUtils.debug(JXVideoWaveView.TAG, "mPivotPoints.size = " + pivotPoints.size());
    }

    /**
     * 对于初始化数据的方法
     */
    public void setData(int itemSize,long duration, ArrayList<FrameInfo> list) {
        this.itemSize = itemSize;
        this.duration = duration;
        this.frameList = list;

        // Uses the current width and height, so the view should already be laid out when this is
        // called.
        rebuildWave(getWidth(), getHeight());

        if (waveViewModel != null)
            waveViewModel.setOffsetY((int) ((getHeight()-this.itemSize*onDeviceUpdated)/ 2f));
    }

    /** 重新构建波形 */
    public final void rebuildWave(int wight, int height) {
        // The circles are created first, so pivotPoints is filled before it is handed to the form
        // view and the view model.
        createCircleViews(wight,height);
        applyWaveColors();
        //viewModel也需要设置pivot
        if (waveViewModel != null)
            waveViewModel.setPivotPoints(pivotPoints);
    }

    /** 设置各个部分的画笔颜色 */
    public final void applyWaveColors() {
        int foreFloodColor = Color.rgb(255, 0, 0);
        int foreSplitColor = Color.GREEN;
        int backFloodColor = Color.rgb(0, 0, 255);
        videoFormView.setColors(foreFloodColor, foreSplitColor, backFloodColor,pivotPoints);
        videoFormView.setScale(onDeviceUpdated);
    }

    //以下为外部调用该自定组件的功能模块
    public void setListener(WaveListener listener) {
        // Replaces any earlier listener; only one is kept.
        this.listenerWeakReference = new WeakReference<>(listener);
    }

    /** 释放资源 */
    public void releaseWave(){
        if(waveViewModel!=null)
            waveViewModel.release();
    }

    /** 手指按下圆点 */
    @Override
    public void onCircleTouchDown(int index) {
        LogUtils.debug(JXVideoWaveView.TAG, "--- circleView_onTouchDown ---");

        // findIndex counts positions in circleViews. Because tags are assigned in creation order,
        // the matching position equals the tag.
        int findIndex = 0;
        for (JXCircleView circleView : circleViews) {
            //找到指定索引下对应的View
            if ((int)circleView.getTag()==index){
                isCircleDragging = true;

                selectedIndex = findIndex;

                if (listenerWeakReference != null && listenerWeakReference.get() != null) {
                    listenerWeakReference.get().onCircleTouchStart();
                }
                break;
            }
            ++findIndex;
        }
    }

    /** 手指离开圆点 */
    @Override
    public void onCircleTouchUp(int index) {
        LogUtils.debug(JXVideoWaveView.TAG, "+++ circleView_onTouchUp +++");
        // If this runs before the layout's ACTION_UP, handleTouchUp finds the flag already cleared
        // and skips updateSelection and onFramesChanged.
        if (isCircleDragging) {
            isCircleDragging = false;
        }
    }

    /**
     * WaveViewModel的回调接口VideoLoadListener：视频加载完成
     */
    @Override
    public void onVideoLoaded(VideoFile video, final ArrayList<CodecOutput> frames, final ArrayList<CodecOutput> selectedFrames) {
        // The form view and listeners are updated only when loading produced a video.
        if (videoFormView != null && video != null) {
            videoFormView.setVideoFile(video);

            if (listenerWeakReference != null && listenerWeakReference.get() != null) {
                listenerWeakReference.get().onVideoChanged(video, frames, selectedFrames);
            }
        }
    }


    //以下是提供的接口方法
    public int getFrameIndexAt(int position) {
        if (videoFormView != null) {
            return videoFormView.getFrameIndexAt(position);
        }
        // -1 signals that there is no form view to ask.
        return -1;
    }
    public long getTimeAt(int position) {
        if (videoFormView != null) {
            return videoFormView.getTimeAt(position);
        }
        return -1;
    }

    /** 定义通知接口，通知外部类 */
    public interface WaveListener {
        //圆点view移动时，能响应进度
        void onCircleMoved(long mSecs);

        //开始移动圆点view
        void onCircleTouchStart();

        //播放头移动
        void onPlayLineMoved(long mSecs);

        //播放头触摸
        void onPlayLineTouchDown();

        //播放头抬起
        void onPlayLineSeek(long mSecs);

        //视频设置
        void onVideoChanged(VideoFile audio, final ArrayList<CodecOutput> frames, final ArrayList<CodecOutput> selectedFrames);

        //帧数据设置
        void onFramesChanged(final ArrayList<CodecOutput> frames, final ArrayList<CodecOutput> selectedFrames);
    }
}
