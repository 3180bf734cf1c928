/*
 * Shows a horizontally scrolling audio waveform with a movable selection indicator, built entirely
 * in code from a ControlConfig. The constructor builds the views: an inset scroll view holds a
 * content layout, and that layout holds a row of left spacer, waveform and right spacer with the
 * indicator laid over it. onMeasure recomputes the pixel geometry the touch code relies on. After
 * prepare() creates an AudioWaveController with this view as its callback, startPlayback() loads
 * the audio. The controller then calls back to size the waveform, scroll with progress, and move
 * the indicator or scroll on touches, and results go to a weakly held PlaybackListener.
 */
package com.pelrono.dratanix.components.media.audioWave;

import app.gl.Logger;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import config2.SettingsConfig;
import ui.fragments.LayoutParamsFactory;
import sound.SoundFile;
import util.ViewIdUtils;
import ui.color.ArgbColor;
import app.config.ControlConfig;

import com.pelrono.dratanix.activitys.cameraPage.album.albumPreview.LogHelper;
import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;
import com.pelrono.dratanix.components.media.audioWave.indicator.JXHorizontalAudioWaveIndicatorView;
import com.pelrono.dratanix.components.media.musicWave.JXWaveformView;

import java.lang.ref.WeakReference;

/**
 * 音波界面
 */
public class JXHorizontalAudioWaveView extends JXBaseConstraintLayout implements AudioWaveController.PlayerCallback {
    public static final String TAG = "JXHorizontalAudioWaveView";

    /**
     * Its scrollX is the pixel offset into the waveform that progress, drag-scrolling and the
     * range checks read and write.
     */
    public JXHorizontalScrollView scrollView;
    public JXWaveformView waveformView;
    public AudioWaveController audioWaveController;
    public ControlConfig audioWaveConfigure;
    /**
     * Measured width minus the connectTimeout * density inset on each side, set in onMeasure. It
     * is still 0 while initViews runs, so spacers and waveform start at zero width until
     * layoutChildren resizes them.
     */
    public int scrollViewWidth;
    /**
     * Context kept for building every child view in the add and create methods.
     */
    public Context context2;
    public ConstraintLayout contentLayout;
    public JXHorizontalAudioWaveIndicatorView indicatorView;
    /**
     * Resting x of the indicator inside contentLayout. Left drags never move it below this, and
     * handleTouchUp measures the selection start from it.
     */
    public int indicatorLeft;
    /**
     * Start frame of the last segment played from handleTouchUp; notifySeekPosition adds it to the
     * in-range offset, and prepare() resets it to 0.
     */
    public int lastPosition = 0;
    public Point touchDownPoint;
    public long startPixel;
    public View leftSpacer;
    public View rightSpacer;
    /**
     * Screen origin of this view, with the axes swapped when modeIndex is 2, so indicator screen
     * positions can be compared in one coordinate space.
     */
    public int screenX;
    public int screenY;
    /**
     * Held weakly so this view does not keep the listener alive; every use checks get() for null
     * before calling.
     */
    public WeakReference<PlaybackListener> playbackListener;
    /**
     * Screen-space thresholds at the deadZoneLow and deadZoneHigh fractions of the scroll width.
     * Once a dragged indicator edge crosses one, the content scrolls along with it.
     */
    public int leftScrollX;
    public int rightScrollX;

    /**
     * Inflation constructor: uses a default ControlConfig and no listener, so the weak reference
     * holds null until setListener is called.
     */
    public JXHorizontalAudioWaveView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, new ControlConfig(), null);
    }

    /**
     * The config and listener must be stored before initViews, because every builder reads
     * audioWaveConfigure. setupListeners must follow initViews, because it needs the scroll view.
     */
    public JXHorizontalAudioWaveView(@NonNull Context context, @Nullable AttributeSet attrs, ControlConfig audioWaveConfigure, PlaybackListener listener) {
        super(context, attrs);
        context2 = context;
        this.audioWaveConfigure = audioWaveConfigure;
        playbackListener = new WeakReference<>(listener);
        initViews();
        setupListeners();
    }

    /**
     * Clamps the offset to the waveform width before jumping there without animation; with a
     * waveform of 800 px, a request for 900 scrolls to 800.
     */
    private void setPlayback(int pixels) {
        if (scrollView != null) {
            if (pixels > waveformView.getWidth()) {
                pixels = waveformView.getWidth();
            }
            Logger.debug(TAG, "-- smoothScrollTo " + pixels);
            scrollView.scrollTo(pixels, 0);
        }
    }

    /**
     * Sizes the waveform at one amplitude per dp: 500 amplitudes at density 2 give 1000 px. It
     * then resizes the indicator to match and starts playback from the frame at pixel 0. The end
     * argument is delayMillis when the indicator mode is enabled, and the total frame count
     * otherwise.
     */
    @Override
    public void onWaveLoaded(SoundFile waveFileSounder) {
        if (waveFileSounder == null) return;

        if (waveformView == null) return;

        // The indicator only becomes visible once a wave is loaded and the config has the mode
        // enabled; until then it stays INVISIBLE as created.
        if (audioWaveConfigure != null) {
            if (audioWaveConfigure.enabled) {
                if (indicatorView != null) {
                    indicatorView.setVisibility(VISIBLE);
                }
            }
        }
        int newWidth = waveFileSounder.getAmplitudes().length;
        ViewGroup.LayoutParams params = waveformView.getLayoutParams();
        params.width = (int) (newWidth * density);
        waveformView.requestLayout();
        waveformView.setSoundFile(waveFileSounder);
        waveformView.setPixelsPerSample(density);

        int startFrame;
        startFrame = waveformView.pixelsToFrames(0L);

        int endFrame = waveformView.getNumFrames();
        // Uses the new params.width straight away, before the layout pass has applied it, so the
        // indicator width tracks the loaded audio.
        updateIndicatorWidth(endFrame, params.width);

        audioWaveController.play(waveFileSounder, startFrame,
                audioWaveConfigure.enabled ? (int) audioWaveConfigure.delayMillis : endFrame);
    }

    /**
     * Converts the controller's frame position to pixels and scrolls so the waveform follows
     * playback.
     */
    @Override
    public void onProgress(int curPos) {
        setPlayback(framesToPixels(curPos));
    }

    /**
     * Hit-tests the touch against the indicator in screen coordinates and sets the controller's
     * mode. A touch within readTimeout * density of the leading edge starts dragging; one within
     * that distance of the trailing edge (width maxAngle * density) starts seeking. With density
     * 2, readTimeout 10, maxAngle 60 and the indicator at 300, dragging covers 300–320 and seeking
     * covers 400–420.
     */
    @Override
    public void onTouchDown(Point touchDownPoint) {
        LogHelper.appendAndLog(new StringBuilder("touchDownPoint.x = ").append(touchDownPoint.x)
                .append(" touchDownPoint.y = "), touchDownPoint.y, TAG);
        if (indicatorView != null) {
            int[] outLocation = new int[2];
            indicatorView.getLocationOnScreen(outLocation);
            // Index 0 reads the screen x, and any other mode reads the screen y, so rotated
            // layouts compare along the axis the waveform runs on.
            int index = audioWaveConfigure.modeIndex == 0 ? 0 : 1;
            int location = outLocation[index];
            LogHelper.appendAndLog(new StringBuilder("outLocation[0] = ").append(outLocation[0])
                    .append(" outLocation[1] = "), outLocation[1], TAG);
            // The drag handlers compute new positions as this stored position plus or minus delta,
            // so it must be set before any drag arrives.
            audioWaveController.setPosition((int) indicatorView.getX());
            // Maps the view-local touch x into screen space by adding the scroll view inset and
            // this view's screen origin.
            float touchX = audioWaveConfigure.connectTimeout * density + touchDownPoint.x + screenX;
            float locationF = location;
            if (touchX >= locationF
                    && touchX <= audioWaveConfigure.readTimeout * density + locationF) {
                audioWaveController.setDragging(true);
            } else {
                audioWaveController.setDragging(false);
            }

            float indicatorEnd = audioWaveConfigure.maxAngle * density + locationF;
            if (touchX >= indicatorEnd - audioWaveConfigure.readTimeout * density
                    &&
                    touchX <= indicatorEnd) {
                audioWaveController.setSeeking(true);
            } else {
                audioWaveController.setSeeking(false);
            }

        }
        handleTouchDown(touchDownPoint);
    }

    /**
     * After a drag or seek, scrolls the content so the indicator's displacement is absorbed by the
     * scroll offset, then runs the playback logic in handleTouchUp. Dragging is checked first, so
     * it wins if both flags were set.
     */
    @Override
    public void onTouchUp(Point touchUpPoint) {
        if (audioWaveController != null) {
            if (audioWaveController.isDragging()) {
                if (indicatorView != null) {
                    int[] outLocation = new int[2];
                    indicatorView.getLocationOnScreen(outLocation);
                    float touchUpPixels = outLocation[audioWaveConfigure.modeIndex == 0 ? 0 : 1];
                    float indicatorStart = audioWaveConfigure.connectTimeout * density + screenX + indicatorLeft;
                    float edgeWidth = audioWaveConfigure.readTimeout * density;
                    // The edgeWidth terms cancel, so both branches shift the scroll by the
                    // indicator's screen start minus indicatorStart. For example, an indicator at
                    // 260 with a start of 200 scrolls right by 60.
                    if (touchUpPixels < edgeWidth + indicatorStart) {
                        if (scrollView != null) {
                            int scrollLeft = scrollView.getScrollX();
                            scrollView.smoothScrollTo(scrollLeft - (int) (edgeWidth + indicatorStart - touchUpPixels - edgeWidth), 0);
                        }
                    } else {
                        if (scrollView != null) {
                            int scrollLeft = scrollView.getScrollX();
                            scrollView.smoothScrollTo(scrollLeft + (int) (edgeWidth + (touchUpPixels - (edgeWidth + indicatorStart))), 0);
                        }
                    }
                }
            } else if (audioWaveController.isSeeking()) {
                if (indicatorView != null) {
                    int[] outLocation = new int[2];
                    indicatorView.getLocationOnScreen(outLocation);
                    float touchUpPixels = outLocation[audioWaveConfigure.modeIndex == 0 ? 0 : 1];
                    float indicatorWidth = audioWaveConfigure.maxAngle * density;
                    float indicatorStart = audioWaveConfigure.connectTimeout * density + screenX + indicatorLeft;
                    float edgeWidth = audioWaveConfigure.readTimeout * density;
                    // Both branches reduce to a shift of the trailing edge (touchUpPixels +
                    // indicatorWidth) minus indicatorStart minus two edge widths. For example,
                    // width 120, edge at 260, start 200 and edge width 20 give +140.
                    if (indicatorWidth + touchUpPixels < edgeWidth + indicatorStart) {
                        if (scrollView != null) {
                            int scrollLeft = scrollView.getScrollX();
                            int newScrollLeft = (int) (scrollLeft - (int) (edgeWidth + indicatorStart - (indicatorWidth + touchUpPixels)) - edgeWidth);
                            scrollView.smoothScrollTo(newScrollLeft, 0);
                        }
                    } else {
                        if (scrollView != null) {
                            int scrollLeft = scrollView.getScrollX();
                            scrollView.smoothScrollTo((int) (scrollLeft + (int) (indicatorWidth + touchUpPixels - (edgeWidth + indicatorStart)) - edgeWidth), 0);
                        }
                    }
                }
            }
        }
        handleTouchUp(touchUpPoint);
    }

    /**
     * Moves the indicator left, but never past its resting x indicatorLeft. While the relevant
     * edge stays right of the left threshold, only the indicator moves. Past that threshold the
     * content also scrolls left by the same distance, unless that would take scrollX below 0. When
     * neither dragging nor seeking, it reports the centre position instead.
     */
    @Override
    public void onDragLeft(float delta) {
        if (audioWaveController != null) {
            int curX = (int) (audioWaveController.getPosition() - delta);
            if (audioWaveController.isDragging()) {
                if (curX >= indicatorLeft) {
                    if (indicatorView != null) {
                        int[] outLocation = new int[2];
                        indicatorView.getLocationOnScreen(outLocation);
                        // Dragging tests the indicator's leading edge against the inset plus
                        // leftScrollX.
                        if (outLocation[audioWaveConfigure.modeIndex == 0 ? 0 : 1]
                                >= audioWaveConfigure.connectTimeout * density + leftScrollX) {
                            indicatorView.setX(curX);
                        } else {
                            int curXInt = (int) indicatorView.getX();
                            indicatorView.setX(curX);
                            int newScrollLeft = scrollView.getScrollX()
                                    - Math.abs(curXInt - curX);
                            if (newScrollLeft >= 0) {
                                scrollView.scrollTo(newScrollLeft, 0);
                            }
                        }
                    }
                }
            } else {
                if (audioWaveController.isSeeking()) {
                    if (curX >= indicatorLeft) {
                        if (indicatorView != null) {
                            int[] outLocation = new int[2];
                            indicatorView.getLocationOnScreen(outLocation);
                            float location = outLocation[audioWaveConfigure.modeIndex == 0 ? 0 : 1];
                            // Seeking tests the trailing handle (indicator end minus one edge
                            // width) against the same threshold, so the content scrolls when that
                            // handle reaches the left zone.
                            if (audioWaveConfigure.maxAngle * density + location
                                    - audioWaveConfigure.readTimeout * density
                                    >= audioWaveConfigure.connectTimeout * density + leftScrollX) {
                                indicatorView.setX(curX);
                            } else {
                                int curXInt = (int) indicatorView.getX();
                                indicatorView.setX(curX);
                                int newScrollLeft = scrollView.getScrollX()
                                        - Math.abs(curXInt - curX);
                                if (newScrollLeft >= 0) {
                                    scrollView.scrollTo(newScrollLeft, 0);
                                }
                            }
                        }
                    }
                } else {
                    notifySeekPosition();
                }
            }
        }
    }

    /**
     * Mirror of onDragLeft. newX may not exceed the waveform's right end (content width minus
     * right spacer) minus the indicator width plus one edge width. Past rightScrollX, the content
     * scrolls right by the moved distance, but only while the new scrollX stays within content
     * width minus scrollViewWidth, the furthest valid offset.
     */
    @Override
    public void onDragRight(float delta) {
        if (audioWaveController != null) {
            int curX = (int) (audioWaveController.getPosition() + delta);
            if (audioWaveController.isDragging()) {
                float newX = curX;
                float maxRight = contentLayout.getWidth() - rightSpacer.getWidth();
                if (newX <= audioWaveConfigure.readTimeout * density + (maxRight - audioWaveConfigure.maxAngle * density)) {
                    if (indicatorView != null) {
                        int[] outLocation = new int[2];
                        indicatorView.getLocationOnScreen(outLocation);
                        float location = outLocation[audioWaveConfigure.modeIndex == 0 ? 0 : 1];
                        if (audioWaveConfigure.readTimeout * density + location
                                < audioWaveConfigure.connectTimeout * density + rightScrollX) {
                            indicatorView.setX(newX);
                        } else {
                            int curXInt = (int) indicatorView.getX();
                            indicatorView.setX(newX);
                            int newScrollLeft = Math.abs(curX - curXInt) + scrollView.getScrollX();
                            if (newScrollLeft <= contentLayout.getWidth() - scrollViewWidth) {
                                scrollView.scrollTo(newScrollLeft, 0);
                            }
                        }
                    }
                }
            } else {
                if (audioWaveController.isSeeking()) {
                    float newX = curX;
                    float maxRight = contentLayout.getWidth() - rightSpacer.getWidth();
                    if (newX <= audioWaveConfigure.readTimeout * density + (maxRight - audioWaveConfigure.maxAngle * density)) {
                        if (indicatorView != null) {
                            int[] outLocation = new int[2];
                            indicatorView.getLocationOnScreen(outLocation);
                            float location = outLocation[audioWaveConfigure.modeIndex == 0 ? 0 : 1];
                            if (audioWaveConfigure.maxAngle * density + location
                                    < audioWaveConfigure.connectTimeout * density + rightScrollX) {
                                indicatorView.setX(newX);
                            } else {
                                int curXInt = (int) indicatorView.getX();
                                indicatorView.setX(newX);
                                int newScrollLeft = Math.abs(curX - curXInt) + scrollView.getScrollX();
                                if (newScrollLeft <= contentLayout.getWidth() - scrollViewWidth) {
                                    scrollView.scrollTo(newScrollLeft, 0);
                                }
                            }
                        }
                    }
                } else {
                    notifySeekPosition();
                }
            }
        }
    }

    /**
     * Forwards the controller's end-of-playback to the listener, if it is still alive.
     */
    @Override
    public void onPlaybackEnded() {
        if (playbackListener != null && playbackListener.get() != null) {
            playbackListener.get().onPlaybackFinished();
        }
    }

    /**
     * The controller's playing state is forwarded through the listener's onDraggingChanged.
     */
    @Override
    public void onPlayingChanged(boolean isPlaying) {
        if (playbackListener != null && playbackListener.get() != null) {
            playbackListener.get().onDraggingChanged(isPlaying);
        }
    }

    /**
     * Single-pointer touches go to the controller, and returning isBusy() consumes them, so the
     * scroll view does not handle them itself while the controller is busy. Multi-touch events
     * return false and reach the scroll view.
     */
    public final void setupListeners() {
        if (scrollView != null) {
            scrollView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getPointerCount() == 1) {
                        if (audioWaveController != null) {
                            audioWaveController.onTouch(v, event);
                            return audioWaveController.isBusy();
                        }
                    }
                    return false;
                }
            });
        }
        if (scrollView != null) {
            scrollView.setOnChangedListener(new JXHorizontalScrollView.OnChangedListener() {
                @Override
                public void onScrollStopped() {
                    // Only without the indicator mode: when scrolling stops, it plays from the
                    // frame under the current scroll offset to the last frame.
                    if (!audioWaveConfigure.enabled) {
                        if (audioWaveController != null) {
                            long currentX = scrollView.getScrollX();
                            int curPosition = pixelsToFrames(currentX);
                            int leftPosition = getTotalFrames();
                            audioWaveController.playRange(curPosition, leftPosition);
                        }
                    }
                }

                @Override
                public void onScrolled(JXHorizontalScrollView scrollView, int l, int t, int oldl, int oldt) {

                }
            });
        }
    }

    /**
     * Recomputes the geometry on every measure. Example: width 1000, connectTimeout 16 and density
     * 2 give scrollViewWidth 936; centerX 0.5 and readTimeout 10 then give indicatorLeft 448, and
     * deadZoneLow 0.2 gives leftScrollX 187 + screenX.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int[] outLocation = new int[2];
        getLocationOnScreen(outLocation);
        screenX = outLocation[0];
        screenY = outLocation[1];
        // mode 2 swaps the screen axes
        if (audioWaveConfigure.modeIndex == 2) {
            screenX = outLocation[1];
            screenY = outLocation[0];
        }
        float width = MeasureSpec.getSize(widthMeasureSpec);
        // Matches the left and right margins given to the scroll view in addScrollView.
        scrollViewWidth = (int) (width - audioWaveConfigure.connectTimeout * density * 2.0F);
        indicatorLeft = (int) (scrollViewWidth * audioWaveConfigure.centerX - audioWaveConfigure.readTimeout * density);
        leftScrollX = (int) (scrollViewWidth * audioWaveConfigure.deadZoneLow) + screenX;
        rightScrollX = (int) (scrollViewWidth * audioWaveConfigure.deadZoneHigh + screenX);
        Logger.debug(TAG, "mScrollViewWidth = " + scrollViewWidth);
        Logger.debug(TAG, "mIndicatorLeft = " + indicatorLeft);
        Logger.debug(TAG, "mLeftScrollX = " + leftScrollX);
        Logger.debug(TAG, "mRightScrollX = " + rightScrollX);
        // Runs each time so the spacers and indicator follow the latest scrollViewWidth and
        // indicatorLeft.
        layoutChildren();
    }

    /**
     * The order matters: each builder reads the view created just before it. The background view
     * is added last, so it draws above the scroll view.
     */
    public final void initViews() {
        int cornerRadius = audioWaveConfigure.cornerRadius;
        setRoundedBackground(cornerRadius, cornerRadius, audioWaveConfigure.borderColor, audioWaveConfigure.disabledColor, 125);
        addScrollView();
        addContentLayout();
        addWaveContainer();
        addIndicatorView();
        addBackgroundView();
    }

    /**
     * A fixed-width column lineWidth dp wide, constrained to all four parent edges, which centres
     * it horizontally over the waveform.
     */
    public final void addBackgroundView() {
        View backgroundView = new View(context2);
        ViewIdUtils.ensureViewId(backgroundView);
        backgroundView.setBackgroundColor(audioWaveConfigure.accentColor);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_CONSTRAINT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.width = (int) (audioWaveConfigure.lineWidth * density);
        layoutParams.leftToLeft = viewId;
        layoutParams.rightToRight = viewId;
        layoutParams.topToTop = viewId;
        layoutParams.bottomToBottom = viewId;
        backgroundView.setLayoutParams(layoutParams);
        addView(backgroundView);
    }

    /**
     * The horizontal margin of connectTimeout * density is the inset that onMeasure and the touch
     * maths subtract or add.
     */
    public final void addScrollView() {
        scrollView = new JXHorizontalScrollView(context2);
        LayoutParams scrollViewParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        scrollViewParams.leftMargin = (int) (audioWaveConfigure.connectTimeout * density);
        scrollViewParams.rightMargin = (int) (audioWaveConfigure.connectTimeout * density);
        scrollViewParams.topMargin = (int) (audioWaveConfigure.stepSize * density);
        scrollViewParams.bottomMargin = (int) (audioWaveConfigure.stepSize * density);
        scrollViewParams.leftToLeft = viewId;
        scrollViewParams.rightToRight = viewId;
        scrollViewParams.topToTop = viewId;
        scrollViewParams.bottomToBottom = viewId;
        scrollView.setLayoutParams(scrollViewParams);
        scrollView.setScrollBarSize(0);
        scrollView.setSmoothScrollingEnabled(false);
        scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        addView(scrollView);
    }

    /**
     * Wraps its content width, so its width is the spacer-plus-waveform length that onDragRight
     * uses to bound scrolling.
     */
    public final void addContentLayout() {
        int scrollViewLayoutId = scrollView.getId();
        contentLayout = new ConstraintLayout(context2);
        LayoutParams contentLayoutParams = LayoutParamsFactory.create(contentLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentLayoutParams.leftToLeft = scrollViewLayoutId;
        contentLayoutParams.topToTop = scrollViewLayoutId;
        contentLayoutParams.bottomToBottom = scrollViewLayoutId;
        contentLayout.setLayoutParams(contentLayoutParams);
        scrollView.addView(contentLayout);
    }

    public final void addWaveContainer() {
        int contentLayoutId = contentLayout.getId();
        LinearLayout container = new LinearLayout(context2);
        ViewIdUtils.ensureViewId(container);
        LayoutParams containerParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        containerParams.leftToLeft = contentLayoutId;
        containerParams.rightToRight = contentLayoutId;
        containerParams.topToTop = contentLayoutId;
        containerParams.bottomToBottom = contentLayoutId;
        containerParams.orientation = 0;
        container.setLayoutParams(containerParams);
        container.setBackground(getResources().getDrawable(com.aochuan.dratanix.R.drawable.offset_border));
        contentLayout.addView(container);

        // Half-width spacers on each side let the first and last waveform pixels scroll to the
        // middle of the visible area; at scrollX 0 the waveform starts halfway across.
        leftSpacer = createLeftSpacer(container);
        container.addView(leftSpacer);

        waveformView = createWaveformView(container);
        container.addView(waveformView);

        rightSpacer = createRightSpacer(container);
        container.addView(rightSpacer);
    }

    public final View createLeftSpacer(LinearLayout container) {
        int containerId = container.getId();
        View spacer = new View(context2, null);
        ViewIdUtils.ensureViewId(spacer);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.leftToLeft = containerId;
        params.topToTop = containerId;
        params.bottomToBottom = containerId;
        params.width = scrollViewWidth / 2;
        spacer.setLayoutParams(params);
        spacer.setBackgroundColor(audioWaveConfigure.inactiveColor);
        return spacer;
    }

    /**
     * Takes only the RGB channels of inactiveColor for the waveform colour. Its width is a
     * placeholder until onWaveLoaded sets the real width.
     */
    public final JXWaveformView createWaveformView(LinearLayout container) {
        int containerId = container.getId();
        ArgbColor retargbColor = new ArgbColor();
        retargbColor.red = Color.red(audioWaveConfigure.inactiveColor);
        retargbColor.green = Color.green(audioWaveConfigure.inactiveColor);
        retargbColor.blue = Color.blue(audioWaveConfigure.inactiveColor);
        JXWaveformView waveform = new JXWaveformView(context2, null, retargbColor);
        ViewIdUtils.ensureViewId(waveform);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.leftToRight = leftSpacer.getId();
        params.topToTop = containerId;
        params.bottomToBottom = containerId;
        params.width = (int) (scrollViewWidth * density);
        waveform.setLayoutParams(params);
        return waveform;
    }

    public final View createRightSpacer(LinearLayout container) {
        int containerId = container.getId();
        View spacer = new View(context2, null);
        ViewIdUtils.ensureViewId(spacer);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.leftToRight = waveformView.getId();
        params.topToTop = containerId;
        params.bottomToBottom = containerId;
        params.width = scrollViewWidth / 2;
        spacer.setLayoutParams(params);
        spacer.setBackgroundColor(audioWaveConfigure.inactiveColor);
        return spacer;
    }

    /**
     * Builds the indicator with its edge size readTimeout * density, its width from maxAngle and
     * its initial x from indicatorLeft (still 0 here; layoutChildren resets it). It stays hidden
     * until a wave loads with the mode enabled.
     */
    public final void addIndicatorView() {
        int contentLayoutId = contentLayout.getId();
        SettingsConfig indicatorConfig = new SettingsConfig();
        indicatorConfig.maxItems = (int) (audioWaveConfigure.readTimeout * density);
        indicatorConfig.pollInterval = audioWaveConfigure.sensitivity;
        indicatorConfig.retryCount = audioWaveConfigure.repeatCount;
        JXHorizontalAudioWaveIndicatorView indicator =
                new JXHorizontalAudioWaveIndicatorView(context2, null, indicatorConfig);
        indicator.setX(indicatorLeft);
        indicator.setVisibility(INVISIBLE);
        LayoutParams params =
                new LayoutParams(LayoutParams.MATCH_CONSTRAINT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.width = (int) (audioWaveConfigure.maxAngle * density);
        params.topToTop = contentLayoutId;
        params.bottomToBottom = contentLayoutId;
        indicator.setLayoutParams(params);
        indicatorView = indicator;
        contentLayout.addView(indicator);
    }

    /**
     * Recomputes maxAngle in dp so the inner span between the two edges covers delayMillis frames.
     * Example: a 1000 px waveform at density 2 is 500 dp; with delayMillis 3000, 30000 frames and
     * readTimeout 10, that gives 50 + 20 = 70. It writes into the shared config, so every later
     * hit test uses the new width.
     */
    public final void updateIndicatorWidth(int numFrames, int waveformWidth) {
        if (audioWaveConfigure != null) {
            int widthDp = (int) (waveformWidth / density);
            audioWaveConfigure.maxAngle = (int) (audioWaveConfigure.delayMillis * widthDp * 1.0F / numFrames + audioWaveConfigure.readTimeout * 2);
            if (indicatorView != null) {
                ViewGroup.LayoutParams indicatorParams = indicatorView.getLayoutParams();
                indicatorParams.width = (int) (audioWaveConfigure.maxAngle * density);
                indicatorView.requestLayout();
            }
        }
    }

    public final void layoutChildren() {
        if (leftSpacer != null) {
            ViewGroup.LayoutParams leftSpacerParams = leftSpacer.getLayoutParams();
            leftSpacerParams.width = scrollViewWidth / 2;
            leftSpacer.requestLayout();
        }
        if (waveformView != null) {
            ViewGroup.LayoutParams waveformParams = waveformView.getLayoutParams();
            // Only a zero width is replaced, so the width set from the loaded audio survives later
            // measures.
            if (waveformParams.width == 0) {
                waveformParams.width = (int) (scrollViewWidth * density);
                waveformView.requestLayout();
            }
        }
        if (rightSpacer != null) {
            ViewGroup.LayoutParams rightSpacerParams = rightSpacer.getLayoutParams();
            rightSpacerParams.width = scrollViewWidth / 2;
            rightSpacer.requestLayout();
        }
        if (indicatorView != null) {
            indicatorView.setX(indicatorLeft);
        }
    }

    /**
     * Must run before startPlayback. It clears the old waveform and hides the indicator, creates
     * the controller once and re-initialises it with the audio path and this callback. Every other
     * public method does nothing while the controller is null.
     */
    public void prepare() {
        if (waveformView != null) {
            waveformView.clearSoundFile();
        }
        if (indicatorView != null) {
            indicatorView.setVisibility(INVISIBLE);
        }
        lastPosition = 0;

        if (audioWaveController == null) {
            audioWaveController = new AudioWaveController();
        }
        audioWaveController.init(context2, audioWaveConfigure.audioPath, this);
    }

    /**
     * Loading happens in the controller; the loaded sound arrives later through onWaveLoaded.
     */
    public void startPlayback() {
        if (audioWaveController != null) {
            audioWaveController.setPath(audioWaveConfigure.audioPath);
            audioWaveController.load();
        }
    }

    /**
     * Like the delegates below, this has no effect before prepare() has created the controller.
     */
    public void seekTo(int position) {
        if (audioWaveController != null) {
            audioWaveController.seekTo(position);
        }
    }

    public void stopPlayback() {
        if (audioWaveController != null) {
            audioWaveController.release();
        }
    }

    public void release() {
        if (audioWaveController != null) {
            audioWaveController.resume();
        }
    }

    /**
     * These conversions go through the waveform's scale and return -1 when the waveform view does
     * not exist.
     */
    public int pixelsToFrames(long pixels) {
        if (waveformView != null) {
            return waveformView.pixelsToFrames(pixels);
        }
        return -1;
    }

    public int framesToPixels(int frames) {
        if (waveformView != null) {
            return waveformView.framesToPixels(frames);
        }
        return -1;
    }

    public int getTotalFrames() {
        if (waveformView != null) {
            return waveformView.getNumFrames();
        }
        return -1;
    }

    /**
     * Receives playback and selection events from this view; onDraggingChanged carries the
     * controller's playing state.
     */
    public interface PlaybackListener {
        void onPlaybackFinished();
        void onPause();
        void onPlay();
        void onSeekPending();
        void onRangeChanged(int curPosition, int seekPosition);
        void onPlayRangeChanged(int curPosition, int playEndMSec);
        void onDraggingChanged(boolean isPlaying);
    }

    /**
     * Reports where the centre of the visible area sits inside the indicator's inner span.
     * Example: indicator x 448 and edge 20 give a start of 468. scrollX 100 with a 936 px width
     * and centerX 0.5 puts the centre at 568, so the offset is pixelsToFrames(100) and the
     * absolute position is lastPosition plus that. Nothing is reported when the centre lies
     * outside the span.
     */
    public final void notifySeekPosition() {
        float indicatorX = indicatorView.getX();
        int indicatorStart = (int) (audioWaveConfigure.readTimeout * density + indicatorX);
        float scrollX = scrollView.getScrollX();
        int currentPos = (int) (scrollViewWidth * audioWaveConfigure.centerX + scrollX);
        int rangeWidth = audioWaveConfigure.maxAngle - audioWaveConfigure.readTimeout * 2;
        if (currentPos >= indicatorStart &&
                currentPos <= rangeWidth * density + indicatorStart) {
            if (playbackListener != null && playbackListener.get() != null) {
                int seekPosition = pixelsToFrames(currentPos - indicatorStart);
                playbackListener.get().onRangeChanged(seekPosition, lastPosition + seekPosition);
            }
        }
    }

    /**
     * Records the touch point and the player position in pixels, then pauses. It reports onPlay or
     * onPause depending on whether the controller is still busy after the pause.
     */
    public final void handleTouchDown(Point touchDownPoint) {
        if (audioWaveController != null) {
            this.touchDownPoint = touchDownPoint;
            int currentPosition = audioWaveController.getPlayerPosition();
            startPixel = framesToPixels(currentPosition);
            audioWaveController.pause();
            if (audioWaveController.isBusy()) {
                if (playbackListener != null && playbackListener.get() != null) {
                    playbackListener.get().onPlay();
                }
            } else {
                if (playbackListener != null && playbackListener.get() != null) {
                    playbackListener.get().onPause();
                }
            }
        }
    }

    /**
     * Only with the indicator mode enabled. When busy, it plays a segment starting at the frame
     * for the indicator's offset from indicatorLeft and lasting delayMillis, clamped to the total
     * frames, then remembers that start in lastPosition. Otherwise it signals onSeekPending when
     * the centre is within the inner span, using the same test as notifySeekPosition.
     */
    public final void handleTouchUp(Point touchUpPoint) {
        if (audioWaveConfigure.enabled) {
            if (audioWaveController != null) {
                if (audioWaveController.isBusy()) {
                    int touchOffset = (int) (indicatorView.getX() - indicatorLeft);
                    Logger.debug(TAG, "touchUpPixels = " + touchOffset);
                    int curPositionMSec = pixelsToFrames(touchOffset);
                    int playEndMSec = (int) (curPositionMSec + audioWaveConfigure.delayMillis);
                    int totalMSec = getTotalFrames();
                    if (playEndMSec > totalMSec) {
                        playEndMSec = totalMSec;
                    }
                    LogHelper.appendAndLog(new StringBuilder("curPositionMSec = ").append(curPositionMSec)
                            .append(" playEndMSec = ").append(playEndMSec).append(" totalMSec = "), totalMSec, TAG);
                    audioWaveController.playSegment(curPositionMSec, playEndMSec);
                    lastPosition = curPositionMSec;
                    if (playbackListener != null && playbackListener.get() != null) {
                        playbackListener.get().onPlayRangeChanged(curPositionMSec, playEndMSec);
                    }
                } else {
                    float indicatorX = indicatorView.getX();
                    int indicatorStart = (int) (audioWaveConfigure.readTimeout * density + indicatorX);
                    float scrollX = scrollView.getScrollX();
                    int currentPos = (int) (scrollViewWidth * audioWaveConfigure.centerX + scrollX);
                    int rangeWidth = audioWaveConfigure.maxAngle - audioWaveConfigure.readTimeout * 2;

                    if (currentPos >= indicatorStart &&
                            currentPos <= rangeWidth * density + indicatorStart) {
                        if (playbackListener != null && playbackListener.get() != null) {
                            playbackListener.get().onSeekPending();
                        }
                    }
                }
            }
        }
    }

    public void resetScroll() {
        if (scrollView != null) {
            scrollView.scrollTo(0, 0);
        }
    }

    /**
     * Replaces the weak reference; the previous listener is dropped without being notified.
     */
    public void setListener(PlaybackListener listener) {
        playbackListener = new WeakReference<>(listener);
    }

    public ControlConfig getAudioWaveConfigure() {
        return audioWaveConfigure;
    }

    /**
     * Only the indicator's visibility follows the new config immediately. The colours and margins
     * of views already built stay as they were, and the geometry fields are recomputed from the
     * new config at the next onMeasure.
     */
    public void setAudioWaveConfigure(ControlConfig audioWaveConfigure) {
        this.audioWaveConfigure = audioWaveConfigure;
        if (indicatorView != null) {
            indicatorView.setVisibility(audioWaveConfigure.enabled ? VISIBLE : INVISIBLE);
        }
    }
}
