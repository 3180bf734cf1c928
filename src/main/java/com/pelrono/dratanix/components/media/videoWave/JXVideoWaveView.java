/*
 * Draws a speed curve over a video strip and lets the user scrub and reshape it by touch. It
 * stacks three kinds of children: a form view inset by half a circle size, a 2dp red line marking
 * the play position, and one draggable circle per PlaybackTiming entry. Touches go from
 * onTouchEvent through dispatchTouch to the down, move and up handlers, which either move the line
 * or drag the circle flagged through onTouchDown. Line and circle x positions become milliseconds
 * through the form view and go to a weakly held WaveListener. The SpeedCurveEditor exists only
 * after bindViewModel, which also starts the load that comes back through onVideoLoaded.
 */
package com.pelrono.dratanix.components.media.videoWave;

import app.gl.Logger;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import app.debug.LogUtils;
import app.playback.PlaybackTiming;
import util.ViewIdUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import media.BufferHolder;

public class JXVideoWaveView extends JXBaseConstraintLayout implements JXCircleView.TouchListener, SpeedCurveEditor.LoadCallback {

    public static final String TAG = "JXVideoWaveView";

    /**
     * Callbacks for the host; each time passed out comes from the form view's pixelsToMilliSecs.
     */
    public interface WaveListener {
        void onSeekPreview(long time);
        void onSeekStart();
        void onSeekEnd(long time);
        void onCircleDown();
        void onCircleDrag(long time);
        void onSegmentsChanged(ArrayList<BufferHolder> frames, ArrayList<BufferHolder> trimFrames);
        void onVideoLoaded(VideoFile file, ArrayList<BufferHolder> frames, ArrayList<BufferHolder> trimFrames);
    }

    public Context mContext;
    /**
     * Pixels; a move counts only once the horizontal or vertical distance from the down point
     * exceeds this.
     */
    public float mTouchSlop = 5f;
    public float mMinTouchDistance = 8f;
    /**
     * Circle diameter in dp; half of it, times density, is the inset used by the form view, the
     * line and the x clamps.
     */
    public int mBaseSize;
    /**
     * Line offset in pixels from the form view's left edge, set by setPlayback.
     */
    public int mPlaybackPosition;
    public long mDuration;
    public ArrayList<PlaybackTiming> mTimingList = new ArrayList<>();
    /**
     * Top-left pixel position of each circle; index i matches mTimingList and mListCircleView, and
     * drags update these points in place.
     */
    public ArrayList<Point> mPivotPoints = new ArrayList<>();
    public Point mPoint_touchDown;
    public Point mPoint_touchCurrent;
    public boolean mTouchCircle = false;
    public boolean mTouchMediator = false;
    /**
     * Position in mListCircleView, and so in mPivotPoints, of the circle being dragged.
     */
    public int mTouchIndex;
    public View mMediator;
    public JXVideoFormView mFormView;
    public ArrayList<JXCircleView> mListCircleView = new ArrayList<>();
    public String mVideoPath;
    /**
     * Held weakly so this view does not keep the host alive; every use checks get() for null
     * first.
     */
    public WeakReference<WaveListener> mListener;
    public SpeedCurveEditor mViewModel;

    public JXVideoWaveView(@NonNull Context context, @Nullable AttributeSet attrs) {
        // Layout inflation path: empty path, base size 20, zero duration and a null timing list,
        // so setVideo must supply a list before the curve is built.
        this(context, attrs, "", 20, 0, null);
    }

    public JXVideoWaveView(@NonNull Context context, String path, int baseSize, int duration, ArrayList<PlaybackTiming> list) {
        this(context, null, path, baseSize, duration, list);
    }

    /**
     * Children are created here, so mBaseSize must be set before initViews, because their margins
     * derive from it.
     */
    public JXVideoWaveView(@NonNull Context context, @Nullable AttributeSet attrs, String path, int baseSize, int duration, ArrayList<PlaybackTiming> list) {
        super(context, attrs);
        mContext = context;
        mVideoPath = path;
        mBaseSize = baseSize;
        mPlaybackPosition = 0;
        mDuration = duration;
        mTimingList = list;
        initViews();
        afterInit();
    }

    public final void afterInit() {
    }

    @Override
    public void onReset() {

    }

    public final void initViews() {
        initFormView();
        initSeeker();
    }

    public final void initFormView() {
        // video form view
        mFormView = new JXVideoFormView(mContext, null);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.leftToLeft = viewId;
        layoutParams.topToTop = viewId;
        layoutParams.rightToRight = viewId;
        layoutParams.bottomToBottom = viewId;
        // mBaseSize / 2 is integer division before the density multiply: base 21 at density 2
        // gives 10 * 2 = 20 px. With a circle's left edge at x, its center lies over form view x.
        layoutParams.leftMargin = (int) (mBaseSize / 2 * density);
        layoutParams.rightMargin = (int) (mBaseSize / 2 * density);
        layoutParams.topMargin = (int) (mBaseSize / 2 * density);
        layoutParams.bottomMargin = (int) (mBaseSize / 2 * density);
        mFormView.setLayoutParams(layoutParams);
        addView(mFormView);
    }

    public final void initSeeker() {
        // seeker view
        mMediator = new View(mContext, null);
        // The line gets a view id before it is added to the ConstraintLayout.
        ViewIdUtils.ensureViewId(mMediator);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        layoutParams.leftToLeft = viewId;
        layoutParams.topToTop = viewId;
        layoutParams.bottomToBottom = viewId;
        layoutParams.leftMargin = (int) (mBaseSize / 2 * density);
        layoutParams.topMargin = (int) (mBaseSize / 2 * density);
        layoutParams.bottomMargin = (int) (mBaseSize / 2 * density);
        // Overrides the WRAP_CONTENT width with a fixed 2dp; later moves use setX, not this
        // margin.
        layoutParams.width = (int) (2 * density);
        mMediator.setLayoutParams(layoutParams);
        mMediator.setBackgroundColor(Color.rgb(255, 0, 0));
        addView(mMediator);
    }

    /**
     * Rebuilding first refills mPivotPoints, then the form view and the view model receive that
     * same list.
     */
    public final void refreshCurve(int width, int height) {
        rebuildCurveViews(width, height);
        updateFormColors();
        if (mViewModel != null) {
            mViewModel.setPoints(mPivotPoints);
        }
    }

    /**
     * Removes the circles of the last build, then builds one pivot point and one circle per timing
     * entry. The circle's tag equals its position in mTimingList, and pivot, circle and timing
     * lists share that index.
     */
    public final void rebuildCurveViews(int width, int height) {
        mPivotPoints.clear();
        for (JXCircleView circleView : mListCircleView) {
            removeView(circleView);
        }
        mListCircleView.clear();
        for (int i = 0; i < mTimingList.size(); i++) {
            Float speed = mTimingList.get(i).getSpeed();
            float timestamp = mTimingList.get(i).getTimestamp();
            // Timestamp is scaled over the usable width. Width 1000, base 20, density 2 gives 960
            // px; timestamp 2500 of duration 10000 gives x = 240.
            int centerX = (int) ((width - mBaseSize * density) * timestamp / mDuration);
            // The cast applies before the /2, so this is integer division; speed 1 stays on this
            // middle line.
            int centerY = (int) (height - mBaseSize * density) / 2;
            // Height 400, base 20, density 2 gives a baseline of 180. Speed 2 gives 180 - 36 = 144
            // (up), and speed 0.5 gives 180 + 180 * 0.6 = 288 (down).
            if (speed > 1) {
                centerY -= centerY * (speed / 10f);
            } else if (speed < 1) {
                centerY += centerY * (1 - speed + 0.1f);
            }
            LogUtils.log("pivotX = ", centerX, " pivotY = ", centerY, TAG);
            mPivotPoints.add(new Point(centerX, centerY));
            JXCircleView circleView = new JXCircleView(mContext, null);
            ViewGroup.MarginLayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.width = (int) (mBaseSize * density);
            layoutParams.height = (int) (mBaseSize * density);
            circleView.setLayoutParams(layoutParams);
            // onTouchDown compares the index it receives with this tag.
            circleView.setTag(i);
            circleView.setX(centerX);
            circleView.setY(centerY);
            // TYPE_FILL marks the circle whose x equals the line's left edge.
            circleView.setPaintType(mMediator.getLeft() == centerX ? JXCircleView.TYPE_FILL : JXCircleView.TYPE_STROKE);
            circleView.setStrokeStyle((int) (2 * density), Color.WHITE);
            // The circle reports touches back through onTouchDown and onTouchUp.
            circleView.setTouchListener(this);
            mListCircleView.add(circleView);
            addView(circleView);
        }
        Logger.debug(TAG, new StringBuilder("mPivotPoints.size = ").append(mPivotPoints.size()).toString());
    }

    public final void updateFormColors() {
        int mediatorColor = Color.rgb(255, 0, 0);
        int fillColor = Color.rgb(0, 255, 0);
        int strokeColor = Color.rgb(0, 0, 255);
        // The colors are fixed here; the form view draws its wave from the pivot list passed with
        // them.
        mFormView.setWaveStyle(mediatorColor, fillColor, strokeColor, mPivotPoints);
        mFormView.setTextScale(density);
    }

    /**
     * Reads the current getWidth/getHeight, so positions depend on this view already being laid
     * out.
     */
    public void setVideo(int baseSize, long videoDuration, ArrayList<PlaybackTiming> list) {
        mBaseSize = baseSize;
        mDuration = videoDuration;
        mTimingList = list;
        refreshCurve(getWidth(), getHeight());
        if (mViewModel != null) {
            // Same baseline as speed 1 in rebuildCurveViews, passed so the view model builds its
            // curve from the same y.
            int circleOffsetY = (int) ((getHeight() - mBaseSize * density) / 2);
            mViewModel.buildCurve(circleOffsetY);
        }
    }

    /**
     * Does nothing until bindViewModel has created the view model.
     */
    public void reloadWave() {
        if (mViewModel != null) {
            mViewModel.computeAverageSpeeds();
        }
    }

    public void setListener(WaveListener listener) {
        mListener = new WeakReference<>(listener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Gestures with more than one pointer are ignored, but true is still returned so the
        // gesture keeps arriving here.
        if (e.getPointerCount() == 1) {
            dispatchTouch(e);
        }
        return true;
    }

    public final void dispatchTouch(MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mPoint_touchDown = new Point((int) e.getX(), (int) e.getY());
                getTouchDown(e);
                break;
            case MotionEvent.ACTION_MOVE:
                mPoint_touchCurrent = new Point((int) e.getX(), (int) e.getY());
                detectTouchMove(e, mPoint_touchDown, mPoint_touchCurrent);
                break;
            case MotionEvent.ACTION_UP:
                detectTouchUp(e);
                break;
            default:
                break;
        }
    }

    /**
     * Enters line-drag mode only if no circle touch is flagged. mTouchMediator is set even without
     * a listener, but the line jumps to the finger only when a listener is present.
     */
    public final void getTouchDown(MotionEvent e) {
        Logger.debug(TAG, "videoWaveView_detectTouchDown");
        if (!mTouchCircle) {
            mTouchMediator = true;
            if (mListener != null && mListener.get() != null) {
                int containerWidth = getWidth();
                int mediatorX = (int) e.getX();
                // Clamp range: width 1000, base 20, density 2 gives [20, 980].
                int leftThreshold = 0 + (int) (mBaseSize / 2 * density);
                int rightBoundary = containerWidth - (int) (mBaseSize / 2 * density);
                if (mediatorX < leftThreshold) {
                    mediatorX = leftThreshold;
                }
                if (mediatorX > rightBoundary) {
                    mediatorX = rightBoundary;
                }
                mMediator.setX(mediatorX);
                mMediator.invalidate();
                // Only logged; onSeekStart carries no time.
                long seekPos = mFormView.pixelsToMilliSecs(mediatorX);
                Logger.debug("VideoEditorActivity", "mSecs = " + seekPos);
                mListener.get().onSeekStart();
            }
        }
    }

    public final void detectTouchMove(MotionEvent e, Point down, Point current) {
        Logger.debug(TAG, "videoWaveView_onTouchMove");
        // Distance is measured from the down point, not the last move, so once past the slop every
        // later move is handled.
        float deltaX = current.x - down.x;
        float deltaY = current.y - down.y;
        if (Math.abs(deltaX) > mTouchSlop || Math.abs(deltaY) > mTouchSlop) {
            if (mTouchCircle) {
                circleView_onTouchMove(e);
            }
            if (mTouchMediator) {
                mediatorView_onTouchMove(e);
            }
        }
    }

    /**
     * Uses the same clamp as touch-down, then reports a preview time for the clamped x.
     */
    public final void mediatorView_onTouchMove(MotionEvent e) {
        Logger.debug(TAG, "playLineView_onTouchMove");
        int containerWidth = getWidth();
        int mediatorX = (int) e.getX();
        int leftThreshold = 0 + (int) (mBaseSize / 2 * density);
        int rightBoundary = containerWidth - (int) (mBaseSize / 2 * density);
        if (mediatorX < leftThreshold) {
            mediatorX = leftThreshold;
        }
        if (mediatorX > rightBoundary) {
            mediatorX = rightBoundary;
        }
        mMediator.setX(mediatorX);
        mMediator.invalidate();
        if (mListener != null && mListener.get() != null) {
            long seekPreview = mFormView.pixelsToMilliSecs(mediatorX);
            mListener.get().onSeekPreview(seekPreview);
        }
    }

    public final void detectTouchUp(MotionEvent e) {
        Logger.debug(TAG, "videoWaveView_onTouchUp");
        if (mTouchCircle) {
            mTouchCircle = false;
            if (mViewModel != null) {
                // Passes the usable width and height, minus one circle size, like those used to
                // lay the circles out.
                mViewModel.adjustCurve(mTouchIndex, (int) (getWidth() - mBaseSize * density), (int) (getHeight() - mBaseSize * density));
                if (mListener != null && mListener.get() != null) {
                    mListener.get().onSegmentsChanged(mViewModel.getFrames(), mViewModel.getVariableFrames());
                }
            }
        }
        // Both flags can be cleared by the same up event; the line is not moved here, and the
        // clamped x is only converted to a time.
        if (mTouchMediator) {
            mTouchMediator = false;
            int containerWidth = getWidth();
            int mediatorX = (int) e.getX();
            int leftThreshold = 0 + (int) (mBaseSize / 2 * density);
            int rightBoundary = containerWidth - (int) (mBaseSize / 2 * density);
            if (mediatorX < leftThreshold) {
                mediatorX = leftThreshold;
            }
            if (mediatorX > rightBoundary) {
                mediatorX = rightBoundary;
            }
            if (mListener != null && mListener.get() != null) {
                long seekPos = mFormView.pixelsToMilliSecs(mediatorX);
                mListener.get().onSeekEnd(seekPos);
            }
        }
    }

    /**
     * progress is a percentage of the form view width: 25 at width 960 gives 240, so the line
     * lands at 20 + 240 = 260 with base 20 and density 2. It is ignored while dragging, so
     * playback does not fight the finger.
     */
    public void setPlayback(float progress) {
        if (!mTouchCircle && !mTouchMediator) {
            Logger.debug("VideoEditorActivity", "progress = " + progress);
            mPlaybackPosition = (int) (progress * mFormView.getWidth() / 100);
            if (mMediator != null) {
                mMediator.setX((int) (mBaseSize / 2 * density) + mPlaybackPosition);
                mMediator.invalidate();
            }
        }
    }

    public void setVideoPath(String videoPath) {
        mVideoPath = videoPath;
    }

    /**
     * Returns the form view's pixelForTime result, or -1 when there is no form view.
     */
    public int getFrameIndex(int time) {
        return mFormView != null ? mFormView.pixelForTime(time) : -1;
    }

    public long getTimeAt(int x) {
        return mFormView != null ? mFormView.pixelsToMilliSecs(x) : -1;
    }

    @Override
    public void onTouchDown(int index) {
        Logger.debug(TAG, "--- circleView_onTouchDown ---");
        for (JXCircleView circleView : mListCircleView) {
            // Tags are set in build order, so the matching list position equals the index; an
            // unmatched index leaves the state unchanged.
            int vIdx = (int) circleView.getTag();
            if (vIdx == index) {
                mTouchCircle = true;
                mTouchIndex = mListCircleView.indexOf(circleView);
                if (mListener != null && mListener.get() != null) {
                    mListener.get().onCircleDown();
                }
                break;
            }
        }
    }

    /**
     * Clears only the flag; adjustCurve and onSegmentsChanged run only from detectTouchUp.
     */
    @Override
    public void onTouchUp(int index) {
        Logger.debug(TAG, "+++ circleView_onTouchUp +++");
        if (mTouchCircle) {
            mTouchCircle = false;
        }
    }

    public final void circleView_onTouchMove(MotionEvent e) {
        Logger.debug(TAG, "circleView_onTouchMove");
        int leftLimit, rightLimit;
        // The first and last circles, and a lone circle at index 0, get left = right = their own
        // x, so they move only vertically.
        if (mTouchIndex == 0 || mTouchIndex == mPivotPoints.size() - 1) {
            leftLimit = mPivotPoints.get(mTouchIndex).x;
            rightLimit = mPivotPoints.get(mTouchIndex).x;
        } else {
            // Inner circles cannot pass their neighbours: between x 100 and 300, a touch at 350 is
            // held at 300.
            leftLimit = mPivotPoints.get(mTouchIndex - 1).x;
            rightLimit = mPivotPoints.get(mTouchIndex + 1).x;
        }
        int touchX = (int) e.getX();
        if (touchX < leftLimit) {
            touchX = leftLimit;
        }
        if (touchX > rightLimit) {
            touchX = rightLimit;
        }
        int touchY = (int) e.getY();
        if (touchY < 0) {
            touchY = 0;
        }
        // Keeps the whole circle inside the view: height 400 with base 20 and density 2 caps y at
        // 360.
        if (touchY > getHeight() - mBaseSize * density) {
            touchY = (int) (getHeight() - mBaseSize * density);
        }
        LogUtils.log("leftX = ", touchX, " topY = ", touchY, TAG);
        mPivotPoints.get(mTouchIndex).set(touchX, touchY);
        mListCircleView.get(mTouchIndex).setX(touchX);
        mListCircleView.get(mTouchIndex).setY(touchY);
        mListCircleView.get(mTouchIndex).invalidate();
        // Puts the line over the circle's center, the same x used for the reported drag time.
        mMediator.setX(mBaseSize * density / 2 + touchX);
        mMediator.invalidate();
        if (mFormView != null) {
            mFormView.invalidate();
        }
        if (mListener != null && mListener.get() != null) {
            int seekPos = (int) (mBaseSize * density / 2 + touchX);
            long currentTime = mFormView.pixelsToMilliSecs(seekPos);
            mListener.get().onCircleDrag(currentTime);
        }
    }

    @Override
    public void onVideoLoaded(VideoFile videoFile, ArrayList<BufferHolder> allFrames, ArrayList<BufferHolder> selectedFrames) {
        // A null videoFile skips both the form view update and the listener.
        if (mFormView != null && videoFile != null) {
            mFormView.setVideoFile(videoFile);
            if (mListener != null && mListener.get() != null) {
                mListener.get().onVideoLoaded(videoFile, allFrames, selectedFrames);
            }
        }
    }

    public void bindViewModel() {
        if (mViewModel == null) {
            // The context must be a ViewModelStoreOwner; ViewModelProvider returns the same
            // SpeedCurveEditor for the same owner.
            mViewModel = new ViewModelProvider((ViewModelStoreOwner) mContext).get(SpeedCurveEditor.class);
        }
        // Registers this view as the load callback before starting the load.
        mViewModel.setSource(mVideoPath, this);
        mViewModel.loadVideo();
    }
}
