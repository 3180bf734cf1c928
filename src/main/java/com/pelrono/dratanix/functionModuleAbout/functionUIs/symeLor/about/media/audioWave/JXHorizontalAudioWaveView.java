/*
 * Builds a horizontally scrolling audio waveform with a range indicator over it and translates
 * touches, drags and playback positions between pixels and milliseconds. The view tree is a scroll
 * view holding a constraint layout, which holds a row made of a left spacer, the waveform and a
 * right spacer, plus the indicator laid over that row; a divider sits on the outer layout. As the
 * AudioWaveController listener, the class receives sound-loaded, position, touch and drag
 * callbacks, then moves the indicator or scroll offset and forwards events to a weakly held
 * PlaybackListener. The constructor builds the views, initController must run before
 * loadAudioController, and onMeasure recomputes every width and threshold before laying out the
 * children.
 */
package com.pelrono.dratanix.functionModuleAbout.functionUIs.symeLor.about.media.audioWave;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;
import com.pelrono.dratanix.functionModuleAbout.functionUIs.symeLor.about.media.audioWave.indicator.JXHorizontalAudioWaveIndicatorView;
import com.pelrono.dratanix.functionModuleAbout.functionUIs.symeLor.about.media.musicWave.JXWaveformView;
import indicatorconfig.IndicatorConfig;
import java.lang.ref.WeakReference;
import ui.fragments.LayoutParamsFactory;
import app.util.LogUtil;
import app.buffer.LogUtils;
import app.slider.LogHelper;
import soundfile.SoundFile;
import views.ViewHelper;
import app.chart.ChartConfig;
import wavecolor.WaveColorConfig;

public class JXHorizontalAudioWaveView extends JXBaseConstraintLayout implements AudioWaveController.Listener {

    public static final String TAG = "JXHorizontalAudioWaveView";
    /**
     * Drives every size, colour and mode in this class; most of its values are multiplied by
     * onDeviceUpdated before being used as pixels, and updateWaveWidth overwrites its radius.
     */
    public ChartConfig audioWaveConfigure;
    public View leftSpacer;
    public JXWaveformView waveformView;
    public View rightSpacer;
    /**
     * Measured width minus the two horizontal scroll margins, set in onMeasure. It is 0 while the
     * constructor builds the views, so widths derived from it there start at 0 until
     * layoutChildren runs.
     */
    public int scrollViewWidth;
    /**
     * Pixel offset of the controller's touch time, stored by finishTouch through msToPixel.
     */
    public long touchDownPosition;
    public AudioWaveController audioWaveController;
    public ConstraintLayout scrollContent;
    /**
     * Weak reference, so every notification checks both the reference and get() for null; a
     * listener that nothing else holds may be collected and silently stop receiving events.
     */
    public WeakReference<PlaybackListener> playbackListener;
    /**
     * Start of the last play range chosen in handleTouchUp, reset to 0 by initController;
     * notifySeekRange adds it to the computed start to form the reported end.
     */
    public int currentMSec = 0;
    /**
     * Last touch down position
     */
    public Point touchDownPoint;
    /**
     * Screen position of this view from getLocationOnScreen, with the two coordinates swapped when
     * the configuration's minValue is 2.
     */
    public int offsetX;
    public int offsetY;
    /**
     * Resting x of the indicator inside the scroll content: scrollViewWidth * startRatio minus one
     * handle width. Example: 1000 * 0.5 - 10 * 1 = 490.
     */
    public int indicatorLeft;
    /**
     * Screen x thresholds: when a dragged indicator crosses leftScrollX (plus margin) going left
     * or rightScrollX going right, the content scrolls along with it.
     */
    public int leftScrollX;
    public int rightScrollX;

    public Context context;

    public JXHorizontalScrollView scrollView;
    public JXHorizontalAudioWaveIndicatorView indicatorView;

    /**
     * Used for XML inflation. Takes a default ChartConfig and a null listener; the weak reference
     * then wraps null, so notifications are skipped until setPlaybackListener is called.
     */
    public JXHorizontalAudioWaveView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, new ChartConfig(), null);
    }

    /**
     * Static accessors let the anonymous listeners in setupTouchListeners reach the outer
     * instance's fields.
     */
    public static AudioWaveController getController(JXHorizontalAudioWaveView view) {
        return view.audioWaveController;
    }

    public static ChartConfig getConfigure(JXHorizontalAudioWaveView view) {
        return view.audioWaveConfigure;
    }

    public static JXHorizontalScrollView getScrollView(JXHorizontalAudioWaveView view) {
        return view.scrollView;
    }

    public JXHorizontalAudioWaveView(@NonNull Context context, @Nullable AttributeSet attrs, ChartConfig chartStyle, PlaybackListener playbackListener) {
        // The configuration must be stored before initViews, because every add and create method
        // reads it; touch listeners are attached afterwards, since they need the scroll view that
        // initViews creates.
        super(context, attrs);
        this.context = context;
        this.audioWaveConfigure = chartStyle;
        this.playbackListener = new WeakReference<>(playbackListener);
        initViews();
        setupTouchListeners();
    }

    /**
     * Callbacks through which this view reports cursor, play/pause, seek and range changes to its
     * owner.
     */
    public interface PlaybackListener {
        void onCursorMoved();

        void onPlayStarted();

        void onPlayPaused();

        void onSeekEnd();

        void onPlaybackRangeChanged(int start, int end);

        void onScrollStateChanged(boolean isScrollState);

        void onPlayRangeChanged(int start, int end);
    }

    /**
     * The argument is a waveform pixel. Because the left spacer is half the viewport wide,
     * scrolling to pixel p puts that waveform pixel at the viewport centre. Values beyond the
     * waveform width are clamped; for example 3200 on a 3000 px wave becomes 3000. The move is
     * immediate, through scrollTo.
     */
    private void setPlayback(int position) {
        if (scrollView != null) {
            if (position > waveformView.getWidth()) {
                position = waveformView.getWidth();
            }
            LogHelper.logWithIndex("-- smoothScrollTo ", position, TAG);
            scrollView.scrollTo(position, 0);
        }
    }

    /**
     * Setup touch listeners for the scroll view
     */
    @SuppressLint("ClickableViewAccessibility")
    public final void setupTouchListeners() {
        if (scrollView != null) {
            // Only single-pointer events reach the controller. Returning isPlaying() consumes the
            // event while playing, so the scroll view does not scroll on its own; while paused it
            // returns false and the scroll view handles the gesture normally.
            scrollView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getPointerCount() == 1) {
                        if (getController(JXHorizontalAudioWaveView.this) != null) {
                            audioWaveController.handleTouch(v, event);
                            return audioWaveController.isPlaying();
                        }
                    }
                    return false;
                }
            });
        }

        if (scrollView != null) {
            scrollView.setOnChangedListener(new JXHorizontalScrollView.OnChangedListener() {
                @Override
                public void onScrollChanged(JXHorizontalScrollView scrollView, int x, int y, int oldX, int oldY) {
                }

                @Override
                public void onScrollSettled() {
                    // Only in non-animated mode: when scrolling stops, the scroll offset is
                    // converted to a frame and becomes the start of a range that runs to the last
                    // frame.
                    if (!getConfigure(JXHorizontalAudioWaveView.this).animated) {
                        if (audioWaveController != null) {
                            long scrollX = scrollView.getScrollX();
                            int msec = pixelToMSec(scrollX);
                            final int duration = getTotalMSec();
                            audioWaveController.setPlaybackRange(msec, duration);
                        }
                    }
                }
            });
        }
    }

    /**
     * Convert pixel width to milliseconds
     */
    public int pixelToMSec(long pixelWidth) {
        if (waveformView != null) {
            return waveformView.getFrameForPixel(pixelWidth);
        }
        return -1;
    }

    /**
     * Total frame count of the loaded sound, or -1 without a waveform; it is the upper bound for
     * play ranges.
     */
    public int getTotalMSec() {
        if (waveformView != null) {
            return waveformView.getTotalFrames();
        }
        return -1;
    }

    /**
     * Convert milliseconds to pixel width
     */
    public int msToPixel(int ms) {
        if (waveformView != null) {
            return waveformView.getPixelForFrame(ms);
        }
        return -1;
    }

    /**
     * Seek to specific milliseconds
     *
     * @param msec milliseconds to seek to
     */
    public void seekTo(int msec) {
        if (audioWaveController != null) {
            audioWaveController.seekTo(msec);
        }
    }

    /**
     * Pause current playback
     */
    public void pausePlayback() {
        if (audioWaveController != null) {
            audioWaveController.pausePlayback();
        }
    }

    /**
     * Reset scroll position to start
     */
    public void resetScroll() {
        if (scrollView != null) {
            scrollView.scrollTo(0, 0);
        }
    }

    /**
     * Stop audio controller
     */
    public void stopWave() {
        if (audioWaveController != null) {
            audioWaveController.stop();
        }
    }

    /**
     * Update the indicator width from the configured duration
     *
     * @param totalMsec   total duration of the sound
     * @param waveWidthPx width of the waveform view in pixels
     */
    public final void updateWaveWidth(int totalMsec, int waveWidthPx) {
        if (audioWaveConfigure != null) {
            final int width = (int) (waveWidthPx / onDeviceUpdated);
            audioWaveConfigure.radius = (int) (audioWaveConfigure.duration * width * 1.0f / totalMsec + audioWaveConfigure.height * 2);
            if (indicatorView != null) {
                indicatorView.getLayoutParams().width = (int) (audioWaveConfigure.radius * onDeviceUpdated);
                indicatorView.requestLayout();
            }
        }
    }

    /**
     * Layout all child views
     */
    public final void layoutChildren() {
        if (leftSpacer != null) {
            leftSpacer.getLayoutParams().width = scrollViewWidth / 2;
            leftSpacer.requestLayout();
        }
        if (waveformView != null) {
            ViewGroup.LayoutParams wvParams = waveformView.getLayoutParams();
            if (wvParams.width == 0) {
                wvParams.width = (int) (scrollViewWidth * onDeviceUpdated);
                waveformView.requestLayout();
            }
        }
        if (rightSpacer != null) {
            rightSpacer.getLayoutParams().width = scrollViewWidth / 2;
            rightSpacer.requestLayout();
        }
        if (indicatorView != null) {
            indicatorView.setX(indicatorLeft);
        }
    }

    /**
     * Set the playback listener
     *
     * @param listener playback listener
     */
    public void setPlaybackListener(PlaybackListener listener) {
        playbackListener = new WeakReference<>(listener);
    }

    /**
     * Initialize the view components
     */
    public final void initViews() {
        initStyle(audioWaveConfigure.maxValue, audioWaveConfigure.offset, audioWaveConfigure.primaryColor, audioWaveConfigure.primaryColor, 125);
        addScrollView();
        addContentLayout();
        addWaveContainer();
        createIndicator();
        addDividerView();
    }

    /**
     * Initialize audio controller
     */
    public void initController() {
        if (waveformView != null) {
            waveformView.clearSoundFile();
        }
        if (indicatorView != null) {
            indicatorView.setVisibility(View.INVISIBLE);
        }
        currentMSec = 0;

        if (audioWaveController == null) {
            audioWaveController = new AudioWaveController();
        }
        audioWaveController.init(context, audioWaveConfigure.label, this);
    }

    /**
     * Start audio controller
     */
    public void loadAudioController() {
        if (audioWaveController != null) {
            audioWaveController.setLabel(audioWaveConfigure.label);
            audioWaveController.start();
        }
    }

    /**
     * Setup scroll view properties
     */
    public final void addScrollView() {
        scrollView = new JXHorizontalScrollView(context);
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.leftMargin = (int) (audioWaveConfigure.width * onDeviceUpdated);
        lp.rightMargin = (int) (audioWaveConfigure.width * onDeviceUpdated);
        lp.topMargin = (int) (audioWaveConfigure.step * onDeviceUpdated);
        lp.bottomMargin = (int) (audioWaveConfigure.step * onDeviceUpdated);
        lp.leftToLeft = lp.rightToRight = lp.topToTop = lp.bottomToBottom = parentId;
        scrollView.setLayoutParams(lp);
        scrollView.setScrollBarSize(0);
        scrollView.setSmoothScrollingEnabled(false);
        scrollView.setOverScrollMode(JXHorizontalScrollView.OVER_SCROLL_NEVER);
        addView(scrollView);
    }

    /**
     * Add the content layout inside the scroll view
     */
    public final void addContentLayout() {
        final int scrollId = scrollView.getId();
        ConstraintLayout layout = new ConstraintLayout(context);
        ConstraintLayout.LayoutParams params = LayoutParamsFactory.createLayoutParams(layout, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        params.leftToLeft = scrollId;
        params.topToTop = scrollId;
        params.bottomToBottom = scrollId;
        layout.setLayoutParams(params);
        scrollContent = layout;
        scrollView.addView(layout);
    }

    /**
     * The row's background comes from a drawable resource. LinearLayout places its children left
     * to right in add order, so the left spacer, waveform and right spacer order is set by the
     * addView calls. Each create method reads the id of the view created before it, so the order
     * cannot change.
     */
    public final void addWaveContainer() {
        final int layoutId = scrollContent.getId();
        LinearLayout layout = new LinearLayout(context);
        ViewHelper.generateId(layout);
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        params.leftToLeft = layoutId;
        params.rightToRight = layoutId;
        params.topToTop = layoutId;
        params.bottomToBottom = layoutId;
        params.orientation = 0;
        layout.setLayoutParams(params);
        Drawable drawable = getResources().getDrawable(R.drawable.offset_border);
        layout.setBackground(drawable);
        scrollContent.addView(layout);
        //add Left Spacer ,waveFormView, Right Spacer
        leftSpacer = createLeftSpacer(layout);
        layout.addView(leftSpacer);
        waveformView = createWaveformView(layout);
        layout.addView(waveformView);
        rightSpacer = createRightSpacer(layout);
        layout.addView(rightSpacer);
    }

    /**
     * Width scrollViewWidth / 2 is 0 at construction time; layoutChildren sets the real
     * half-viewport width after measuring.
     */
    public final View createLeftSpacer(LinearLayout layout) {
        final int layoutId = layout.getId();
        View view = new View(context, null);
        ViewHelper.generateId(view);
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        params.leftToLeft = layoutId;
        params.topToTop = layoutId;
        params.bottomToBottom = layoutId;
        params.width = scrollViewWidth / 2;
        view.setLayoutParams(params);
        view.setBackgroundColor(audioWaveConfigure.axisColor);
        return view;
    }

    /**
     * Reads waveformView's id, so it must be created after createWaveformView.
     */
    public final View createRightSpacer(LinearLayout layout) {
        final int layoutId = layout.getId();
        View view = new View(context, null);
        ViewHelper.generateId(view);
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        params.leftToRight = waveformView.getId();
        params.topToTop = layoutId;
        params.bottomToBottom = layoutId;
        params.width = scrollViewWidth / 2;
        view.setLayoutParams(params);
        view.setBackgroundColor(audioWaveConfigure.axisColor);
        return view;
    }

    /**
     * The wave colour copies only the red, green and blue channels of axisColor (alpha is
     * dropped), the same colour used to fill the spacers. The initial width is 0 for the same
     * reason as the spacers.
     */
    public final JXWaveformView createWaveformView(LinearLayout layout) {
        final int layoutId = layout.getId();
        WaveColorConfig waveColorConfig = new WaveColorConfig();
        waveColorConfig.red = Color.red(audioWaveConfigure.axisColor);
        waveColorConfig.green = Color.green(audioWaveConfigure.axisColor);
        waveColorConfig.blue = Color.blue(audioWaveConfigure.axisColor);
        JXWaveformView view = new JXWaveformView(context, null, waveColorConfig);
        ViewHelper.generateId(view);
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        params.leftToRight = leftSpacer.getId();
        params.topToTop = layoutId;
        params.bottomToBottom = layoutId;
        params.width = (int) (scrollViewWidth * onDeviceUpdated);
        view.setLayoutParams(params);
        return view;
    }

    /**
     * handleWidth is height * onDeviceUpdated, the same handle width used in every hit test and
     * drag bound. The view starts invisible and is placed at indicatorLeft, which is still 0 here;
     * layoutChildren moves it.
     */
    public final void createIndicator() {
        final int layoutId = scrollContent.getId();
        IndicatorConfig indicatorConfig = new IndicatorConfig();
        indicatorConfig.handleWidth = (int) (audioWaveConfigure.height * onDeviceUpdated);
        indicatorConfig.tickLength = audioWaveConfigure.tickLength;
        indicatorConfig.tickWidth = audioWaveConfigure.tickWidth;
        JXHorizontalAudioWaveIndicatorView view = new JXHorizontalAudioWaveIndicatorView(context, null, indicatorConfig);
        view.setX(indicatorLeft);
        view.setVisibility(View.INVISIBLE);
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
        params.width = (int) (audioWaveConfigure.radius * onDeviceUpdated);
        params.topToTop = layoutId;
        params.bottomToBottom = layoutId;
        view.setLayoutParams(params);
        indicatorView = view;
        scrollContent.addView(view);
    }

    /**
     * Fixed width strokeWidth * factor, constrained to all four parent sides, so it is centred
     * horizontally. Because the scroll margins are symmetric, it sits over the viewport centre,
     * where waveform pixel scrollX appears.
     */
    public final void addDividerView() {
        View divider = new View(context);
        ViewHelper.generateId(divider);
        divider.setBackgroundColor(audioWaveConfigure.accentColor);
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
        lp.width = (int) (audioWaveConfigure.strokeWidth * onDeviceUpdated);
        lp.leftToLeft = lp.rightToRight = lp.topToTop = lp.bottomToBottom = parentId;
        divider.setLayoutParams(lp);
        addView(divider);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Calculate positions for scrolling and indicator
        int[] location = new int[2];
        getLocationOnScreen(location);
        offsetX = location[0];
        offsetY = location[1];
        if (audioWaveConfigure.minValue == 2) {
            offsetX = location[1];
            offsetY = location[0];
        }
        scrollViewWidth = (int) (MeasureSpec.getSize(widthMeasureSpec) - audioWaveConfigure.width * onDeviceUpdated * 2.0f);
        indicatorLeft = (int) (scrollViewWidth * audioWaveConfigure.startRatio - audioWaveConfigure.height * onDeviceUpdated);
        leftScrollX = (int) (scrollViewWidth * audioWaveConfigure.midRatio) + offsetX;
        rightScrollX = (int) (scrollViewWidth * audioWaveConfigure.endRatio + offsetX);
        LogUtils.debug(TAG, "mScrollViewWidth = " + scrollViewWidth);
        LogUtils.debug(TAG, "mIndicatorLeft = " + indicatorLeft);
        LogUtils.debug(TAG, "mLeftScrollX = " + leftScrollX);
        LogUtils.debug(TAG, "mRightScrollX = " + rightScrollX);
        // Layout children
        layoutChildren();
    }

    @Override
    public void onSoundLoaded(SoundFile soundFile) {
        if (soundFile == null) {
            return;
        }
        if (waveformView == null) {
            return;
        }
        if (audioWaveConfigure != null) {
            if (audioWaveConfigure.animated) {
                if (indicatorView != null) {
                    indicatorView.setVisibility(View.VISIBLE);
                }
            }
        }
        // One sample per unit of width
        final int targetWidth = soundFile.getSamples().length;
        ViewGroup.LayoutParams wvParams = waveformView.getLayoutParams();
        final int wvWidth = (int) (targetWidth * onDeviceUpdated);
        wvParams.width = wvWidth;
        waveformView.requestLayout();
        waveformView.setSoundFile(soundFile);
        waveformView.setZoomScale(onDeviceUpdated);
        final int startFrame = waveformView.getFrameForPixel(0L);
        final int totalFrame = waveformView.getTotalFrames();
        updateWaveWidth(totalFrame, wvParams.width);
        int playEndFrame =
                audioWaveConfigure.animated ? (int) audioWaveConfigure.duration : totalFrame;
        // Load audio with calculated parameters
        audioWaveController.loadWaveform(soundFile, startFrame, playEndFrame);
    }

    @Override
    public void onPositionChanged(int position) {
        setPlayback(msToPixel(position));
    }

    @Override
    public void onDetachSeek() {
        if (playbackListener != null && playbackListener.get() != null) {
            playbackListener.get().onSeekEnd();
        }
    }

    @Override
    public void onDragLeft(float offset) {
        if (audioWaveController == null) {
            return;
        }
        final int newIndicatorLeft = (int) (audioWaveController.getCursorX() - offset);
        if (audioWaveController.isDraggingStart()) {
            // Handling left indicator
            if (newIndicatorLeft >= indicatorLeft) {
                if (indicatorView != null) {
                    final int[] outLocation = new int[2];
                    indicatorView.getLocationOnScreen(outLocation);
                    final int index = audioWaveConfigure.minValue == 0 ? 0 : 1;
                    if (outLocation[index] >= leftScrollX + audioWaveConfigure.width * onDeviceUpdated) {
                        indicatorView.setX(newIndicatorLeft);
                    } else {
                        int oldX = (int) indicatorView.getX();
                        indicatorView.setX(newIndicatorLeft);
                        int newScrollX = scrollView.getScrollX() - Math.abs(oldX - newIndicatorLeft);
                        if (newScrollX >= 0) {
                            scrollView.scrollTo(newScrollX, 0);
                        }
                    }
                }
            }
        } else if (audioWaveController.isDraggingEnd()) {
            // Handling right indicator
            if (newIndicatorLeft >= indicatorLeft) {
                if (indicatorView != null) {
                    final int[] outLocation = new int[2];
                    indicatorView.getLocationOnScreen(outLocation);
                    final int index = audioWaveConfigure.minValue == 0 ? 0 : 1;
                    // For the end handle, the test uses the right handle's left edge: screen x
                    // plus radius minus one handle width.
                    if ((outLocation[index] + audioWaveConfigure.radius * onDeviceUpdated - audioWaveConfigure.height * onDeviceUpdated) >= (leftScrollX + audioWaveConfigure.width * onDeviceUpdated)) {
                        indicatorView.setX(newIndicatorLeft);
                    } else {
                        int oldX = (int) indicatorView.getX();
                        indicatorView.setX(newIndicatorLeft);
                        int newScrollX = scrollView.getScrollX() - Math.abs(oldX - newIndicatorLeft);
                        if (newScrollX >= 0) {
                            scrollView.scrollTo(newScrollX, 0);
                        }
                    }
                }
            }
        } else {
            notifySeekRange();
        }
    }

    /**
     * Notify seek range changed
     */
    public final void notifySeekRange() {
        final int leftIndicatorScreenX = (int) (indicatorView.getX() + audioWaveConfigure.height * onDeviceUpdated);
        final int screenX = (int) (scrollView.getScrollX() + scrollViewWidth * audioWaveConfigure.startRatio);
        final int maxX = audioWaveConfigure.radius - audioWaveConfigure.height * 2;
        if (screenX >= leftIndicatorScreenX) {
            if (screenX <= leftIndicatorScreenX + maxX * onDeviceUpdated) {
                if (playbackListener != null && playbackListener.get() != null) {
                    int delta = screenX - leftIndicatorScreenX;
                    int start = pixelToMSec(delta);
                    int end = currentMSec + start;
                    playbackListener.get().onPlaybackRangeChanged(start, end);
                }
            }
        }
    }

    @Override
    public void onDragRight(float offset) {
        if (audioWaveController == null) {
            return;
        }
        final int newIndicatorLeft = (int) (audioWaveController.getCursorX() + offset);
        if (audioWaveController.isDraggingStart()) {
            // Handling left indicator
            if (newIndicatorLeft <= (scrollContent.getWidth() - rightSpacer.getWidth() - audioWaveConfigure.radius * onDeviceUpdated) + audioWaveConfigure.height * onDeviceUpdated) {
                if (indicatorView != null) {
                    final int[] outLocation = new int[2];
                    indicatorView.getLocationOnScreen(outLocation);
                    final int index = audioWaveConfigure.minValue == 0 ? 0 : 1;
                    if (outLocation[index] + audioWaveConfigure.height * onDeviceUpdated < rightScrollX + audioWaveConfigure.width * onDeviceUpdated) {
                        indicatorView.setX(newIndicatorLeft);
                    } else {
                        int oldX = (int) indicatorView.getX();
                        indicatorView.setX(newIndicatorLeft);
                        int newScrollX = scrollView.getScrollX() + Math.abs(newIndicatorLeft - oldX);
                        if (newScrollX <= scrollContent.getWidth() - scrollViewWidth) {
                            scrollView.scrollTo(newScrollX, 0);
                        }

                    }
                }
            }
        } else if (audioWaveController.isDraggingEnd()) {
            // Handling right indicator
            if (newIndicatorLeft <= (scrollContent.getWidth() - rightSpacer.getWidth() - audioWaveConfigure.radius * onDeviceUpdated) + audioWaveConfigure.height * onDeviceUpdated) {
                if (indicatorView != null) {
                    final int[] outLocation = new int[2];
                    indicatorView.getLocationOnScreen(outLocation);
                    final int index = audioWaveConfigure.minValue == 0 ? 0 : 1;
                    if ((outLocation[index] + audioWaveConfigure.radius * onDeviceUpdated) < rightScrollX + audioWaveConfigure.width * onDeviceUpdated) {
                        indicatorView.setX(newIndicatorLeft);
                    } else {
                        int oldX = (int) indicatorView.getX();
                        indicatorView.setX(newIndicatorLeft);
                        int newScrollX = scrollView.getScrollX() + Math.abs(newIndicatorLeft - oldX);
                        if (newScrollX <= scrollContent.getWidth() - scrollViewWidth) {
                            scrollView.scrollTo(newScrollX, 0);
                        }
                    }
                }
            }
        } else {
            notifySeekRange();
        }
    }

    /**
     * Only acts in animated mode. While playing, the indicator's offset from its resting x becomes
     * the play start and duration is added for the end, clamped to the total. Example: start 55000
     * with duration 10000 and total 60000 gives end 60000. While paused, the same inner-span test
     * as notifySeekRange decides whether onCursorMoved fires.
     */
    public final void handleTouchUp(Point position) {
        if (audioWaveConfigure.animated) {
            if (audioWaveController != null) {
                if (audioWaveController.isPlaying()) {
                    final int touchUpPixels = (int) (indicatorView.getX() - indicatorLeft);
                    LogHelper.logWithIndex("touchUpPixels = ", touchUpPixels, TAG);
                    int curPositionMSec = pixelToMSec(touchUpPixels);
                    int playEndMSec = (int) (curPositionMSec + audioWaveConfigure.duration);
                    int totalMSec = getTotalMSec();
                    if (playEndMSec > totalMSec) {
                        playEndMSec = totalMSec;
                    }
                    LogUtil.appendAndLog(new StringBuilder("curPositionMSec = ").append(curPositionMSec).append(" playEndMSec = ").append(playEndMSec).append(" totalMSec = "), totalMSec, TAG);
                    audioWaveController.setPlayRange(curPositionMSec, playEndMSec);
                    this.currentMSec = curPositionMSec;
                    if (playbackListener != null && playbackListener.get() != null) {
                        playbackListener.get().onPlayRangeChanged(curPositionMSec, playEndMSec);
                    }
                } else {
                    // Handle normal scrolling behavior
                    final int leftIndicatorScreenX = (int) (indicatorView.getX() + audioWaveConfigure.height * onDeviceUpdated);
                    final int screenX = (int) (scrollView.getScrollX() + scrollViewWidth * audioWaveConfigure.startRatio);
                    final int maxX = audioWaveConfigure.radius - audioWaveConfigure.height * 2;
                    if (screenX >= leftIndicatorScreenX) {
                        if (screenX <= leftIndicatorScreenX + maxX * onDeviceUpdated) {
                            if (playbackListener != null && playbackListener.get() != null) {
                                playbackListener.get().onCursorMoved();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * releaseTouch runs before isPlaying is read, so the play or pause callback reflects the state
     * after the controller has processed the release.
     */
    public final void finishTouch(Point position) {
        if (audioWaveController != null) {
            touchDownPoint = position;
            touchDownPosition = msToPixel(audioWaveController.getTouchMSec());
            audioWaveController.releaseTouch();
            if (audioWaveController.isPlaying()) {
                if (playbackListener != null && playbackListener.get() != null) {
                    playbackListener.get().onPlayStarted();
                }
            } else {
                if (playbackListener != null && playbackListener.get() != null) {
                    playbackListener.get().onPlayPaused();
                }
            }
        }
    }

    @Override
    public void onTouchDown(Point downPoint) {
        LogUtil.appendAndLog(new StringBuilder("touchDownPoint.x = ").append(downPoint.x).append(" touchDownPoint.y = "), downPoint.y, TAG);
        if (indicatorView != null) {
            final int[] outLocation = new int[2];
            indicatorView.getLocationOnScreen(outLocation);
            final int index = audioWaveConfigure.minValue == 0 ? 0 : 1;
            final int indicatorX = outLocation[index];
            LogUtil.appendAndLog(new StringBuilder("outLocation[0] = ").append(outLocation[0]).append(" outLocation[1] = "), outLocation[1], TAG);
            audioWaveController.setIndicatorX((int) (indicatorView.getX()));
            if (downPoint.x + audioWaveConfigure.width * onDeviceUpdated + offsetX >= indicatorX
                    && downPoint.x + audioWaveConfigure.width * onDeviceUpdated + offsetX <= indicatorX + audioWaveConfigure.height * onDeviceUpdated) {
                audioWaveController.setStartHit(true);
            } else {
                audioWaveController.setStartHit(false);
            }
            if (downPoint.x + audioWaveConfigure.width * onDeviceUpdated + offsetX >= audioWaveConfigure.radius * onDeviceUpdated + indicatorX - audioWaveConfigure.height * onDeviceUpdated
                    && downPoint.x + audioWaveConfigure.width * onDeviceUpdated + offsetX <= indicatorX + audioWaveConfigure.radius * onDeviceUpdated) {
                audioWaveController.setEndHit(true);
            } else {
                audioWaveController.setEndHit(false);
            }
        }
        finishTouch(downPoint);
    }

    @Override
    public void onTouchMove(Point movePoint) {
        if (audioWaveController != null) {
            if (audioWaveController.isDraggingStart()) {
                if (indicatorView != null) {
                    final int[] outLocation = new int[2];
                    indicatorView.getLocationOnScreen(outLocation);
                    final float indicatorX = outLocation[audioWaveConfigure.minValue == 0 ? 0 : 1];
                    // Screen position where the indicator sits when not scrolled away
                    final float startEdge = audioWaveConfigure.width * onDeviceUpdated + offsetX + indicatorLeft;
                    if (indicatorX < audioWaveConfigure.height * onDeviceUpdated + startEdge) {
                        if (scrollView != null) {
                            int oldX = scrollView.getScrollX();
                            final int leftWidth = (int) (audioWaveConfigure.height * onDeviceUpdated + startEdge - indicatorX - audioWaveConfigure.height * onDeviceUpdated);
                            scrollView.smoothScrollTo(oldX - leftWidth, 0);
                        }
                    } else {
                        if (scrollView != null) {
                            int oldX = scrollView.getScrollX();
                            final int rightWidth = (int) (audioWaveConfigure.height * onDeviceUpdated + (indicatorX - (audioWaveConfigure.height * onDeviceUpdated + startEdge)));
                            scrollView.smoothScrollTo(oldX + rightWidth, 0);
                        }
                    }
                }
            } else if (audioWaveController.isDraggingEnd()) {
                if (indicatorView != null) {
                    final int[] outLocation = new int[2];
                    indicatorView.getLocationOnScreen(outLocation);
                    final float indicatorX = outLocation[audioWaveConfigure.minValue == 0 ? 0 : 1];
                    final float startEdge = audioWaveConfigure.width * onDeviceUpdated + offsetX + indicatorLeft;
                    if (audioWaveConfigure.radius * onDeviceUpdated + indicatorX < audioWaveConfigure.height * onDeviceUpdated + startEdge) {
                        if (scrollView != null) {
                            int oldX = scrollView.getScrollX();
                            int newScrollX = (int) (oldX - (int) (audioWaveConfigure.height * onDeviceUpdated + startEdge - (audioWaveConfigure.radius * onDeviceUpdated + indicatorX)) - audioWaveConfigure.height * onDeviceUpdated);
                            scrollView.smoothScrollTo(newScrollX, 0);
                        }
                    } else {
                        if (scrollView != null) {
                            int oldX = scrollView.getScrollX();
                            int newScrollX = (int) (oldX + (int) (audioWaveConfigure.radius * onDeviceUpdated + indicatorX - (audioWaveConfigure.height * onDeviceUpdated + startEdge)) - audioWaveConfigure.height * onDeviceUpdated);
                            scrollView.smoothScrollTo(newScrollX, 0);
                        }
                    }
                }
            }
        }
        // Handle touch events
        handleTouchUp(movePoint);
    }

    @Override
    public void onScrolling(boolean isScrolling) {
        if (playbackListener != null && playbackListener.get() != null) {
            playbackListener.get().onScrollStateChanged(isScrolling);
        }
    }

    /**
     * @return the audio configure
     */
    public ChartConfig getAudioWaveConfigure() {
        return audioWaveConfigure;
    }

    /**
     * Set the audio configure
     *
     * @param chartStyle configure to set
     */
    public void setAudioWaveConfigure(ChartConfig chartStyle) {
        this.audioWaveConfigure = chartStyle;
        if (indicatorView != null) {
            indicatorView.setVisibility(chartStyle.animated ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
