/*
 * Shows an audio waveform inside a horizontally scrolling strip, with a fixed playback cursor
 * drawn on top. It relays load results and touches between a WaveViewModel and an external
 * WaveListener. The constructor builds the views in a fixed order, because each step reads ids or
 * fields set by the step before, and then attaches the touch listener. bindViewModel must be
 * called afterwards: it configures the view model with this view as callback and starts loading.
 * The loaded file reaches the waveform on the main thread before onWaveformReady reports the frame
 * range.
 */
package com.pelrono.dratanix.components.media.musicWave;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ui.color.ArgbColor;

import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import app.gl.Logger;

import sound.SoundFile;

import app.util.ViewRotationUtils;

public class JXHorizontalWaveView extends JXBaseConstraintLayout implements WaveViewModel.WaveCallback {
    public static final String TAG = "JXHorizontalWaveView";

    public Context context4;
    public String audioPath;
    /**
     * The listener is held weakly, so this view does not keep it alive; each callback checks for a
     * cleared reference and skips the call when the listener is gone.
     */
    public WeakReference<WaveListener> listenerRef;
    public int startPos;
    public int endPos;

    public WaveViewModel viewModel;

    public HorizontalScrollView scrollView;
    public View leftDivider;
    public JXWaveformView waveformView;
    public View rightDivider;

    public ArrayList<Integer> frameList = new ArrayList<Integer>();

    public JXHorizontalWaveView(@NonNull Context context, @Nullable AttributeSet attrs) {
        // The XML constructor starts with an empty path and no listener; setAudioPath and
        // setListener can supply them before bindViewModel.
        this(context, attrs, "", 0, 0, null);
    }

    public JXHorizontalWaveView(@NonNull Context context, String filePath, int start, int end, WaveListener listener) {
        this(context, null, filePath, start, end, listener);
    }

    public JXHorizontalWaveView(@NonNull Context context, @Nullable AttributeSet attrs, String filePath, int start, int end, WaveListener listener) {
        super(context, attrs);
        context4 = context;
        audioPath = filePath;
        startPos = start;
        endPos = end;
        listenerRef = new WeakReference<>(listener);
        initLayout();
        setupListeners();
    }

    public void setListener(WaveListener listener) {
        listenerRef = new WeakReference<>(listener);
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public final void setupListeners() {
        scrollView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only single-pointer events reach the view model, and only once bindViewModel has
                // created it; returning false leaves the event to the scroll view, so dragging
                // still scrolls.
                if (event.getPointerCount() == 1 && viewModel!=null) {
                    viewModel.handleTouch(event);
                }
                return false;
            }
        });

        scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

            }
        });
    }

    public final void addScrollView() {

        HorizontalScrollView _scrollView = new HorizontalScrollView(context4);
        ViewRotationUtils.ensureViewId(_scrollView);
        scrollView = _scrollView;

        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT
        );
        lp.leftToLeft = viewId;
        lp.rightToRight = viewId;
        lp.topToTop = viewId;
        lp.bottomToBottom = viewId;

        _scrollView.setLayoutParams(lp);

        // Scroll bars, smooth scrolling and overscroll effects are turned off, so setPlayback's
        // scrollTo jumps straight to the requested offset.
        _scrollView.setScrollBarSize(0);
        _scrollView.setSmoothScrollingEnabled(false);
        _scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        addView(_scrollView);
    }

    public final View createLeftDivider(LinearLayout parent) {
        int parentId = parent.getId();

        View divider = new View(context4, null);
        ViewRotationUtils.ensureViewId(divider);

        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT
        );

        params.leftToLeft = parentId;
        params.topToTop = parentId;
        params.bottomToBottom = parentId;

        // The 100-pixel left spacer matches the cursor's 100-pixel left margin, so at scroll
        // position 0 the cursor sits on the waveform's first pixel.
        params.width = 100;

        divider.setLayoutParams(params);

        divider.setPadding(0, 0, 1, 0);
        divider.setBackgroundColor(Color.rgb(169, 169, 169)); // Gray color

        return divider;
    }

    public final View createRightDivider(LinearLayout parent) {
        int parentId = parent.getId();

        View divider = new View(context4, null);
        ViewRotationUtils.ensureViewId(divider);

        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT
        );

        params.leftToRight = waveformView.getId();
        params.topToTop = parentId;
        params.bottomToBottom = parentId;

        // The right spacer is screenWidth less the left spacer's 100 pixels; when the strip is
        // screenWidth wide, this lets scrolling bring the waveform's last pixel under the cursor.
        params.width = screenWidth - 100;

        divider.setLayoutParams(params);
        divider.setBackgroundColor(Color.rgb(169, 169, 169)); // Gray color

        return divider;
    }

    public final void addPlaybackCursor() {
        View cursor = new View(context4, null);
        ViewRotationUtils.ensureViewId(cursor);

        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT
        );
        params.leftToLeft = viewId;
        params.topToTop = viewId;
        params.bottomToBottom = viewId;
        params.width = (int) (density * 1.0F);
        params.leftMargin = 100;

        cursor.setLayoutParams(params);
        cursor.setBackgroundColor(Color.rgb(255, 255, 255));
        // The cursor is added after the scroll view, so it is drawn on top of it and stays in
        // place while the content scrolls beneath.
        addView(cursor);
    }

    public final JXWaveformView createWaveformView(LinearLayout parent) {
        int parentId = parent.getId();

        ArgbColor argbColor = new ArgbColor();
        // A fresh ArgbColor supplies the waveform's background and line colours with whatever
        // defaults that class holds.
        JXWaveformView view = new JXWaveformView(context4, null, argbColor);
        ViewRotationUtils.ensureViewId(view);

        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT
        );

        params.leftToRight = leftDivider.getId();
        params.topToTop = parentId;
        params.bottomToBottom = parentId;

        // This width is the limit that setPlayback clamps to, and it becomes the viewWidth that
        // the waveform's frame and pixel conversions divide by.
        params.width = (int) (screenWidth * density);

        view.setLayoutParams(params);

        return view;
    }

    public final void addContentLayout() {
        // This must run after addScrollView, which sets scrollView; the calls below must also keep
        // their order, because the waveform reads leftDivider's id and the right divider reads
        // waveformView's id.
        int scrollViewId = scrollView.getId();

        LinearLayout container = new LinearLayout(context4);
        ViewRotationUtils.ensureViewId(container);

        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT
        );
        lp.leftToLeft = scrollViewId;
        lp.rightToRight = scrollViewId;
        lp.topToTop = scrollViewId;
        lp.bottomToBottom = scrollViewId;
        lp.orientation = 0;

        container.setLayoutParams(lp);
        container.setBackground(getResources().getDrawable(com.aochuan.dratanix.R.drawable.offset_border));
        container.setPadding(0, 1, 0, 1);
        // A HorizontalScrollView takes a single child; the LinearLayout places its children left
        // to right in the order they are added, through its default horizontal orientation.
        scrollView.addView(container);

        leftDivider = createLeftDivider(container);
        container.addView(leftDivider);

        waveformView = createWaveformView(container);
        container.addView(waveformView);

        rightDivider = createRightDivider(container);
        container.addView(rightDivider);
    }

    public void bindViewModel(){
        if (viewModel == null) {
            // context4 must be a ViewModelStoreOwner such as an activity, or the cast throws;
            // ViewModelProvider returns the same WaveViewModel for the same owner, so views
            // sharing an owner share one model, and only the last to call configure receives its
            // callbacks.
            ViewModelProvider viewModelProvider = new ViewModelProvider(((ViewModelStoreOwner) context4));
            viewModel = viewModelProvider.get(WaveViewModel.class);
        }
        // 配置音频参数
        viewModel.configure(audioPath, startPos, endPos, this);
        // Every call starts a new load, even when the path has not changed.
        viewModel.loadAudio();
    }

    public final void initLayout() {
        // The content layout goes into the scroll view, so the scroll view must exist first; the
        // cursor is added last so it draws above both.
        addScrollView();
        addContentLayout();
        addPlaybackCursor();
    }

    /**
     * WaveViewModel.WaveCallback
     */

    @Override
    public void onSoundFileLoaded(SoundFile soundFile) {

        // A successful load arrives on WaveViewModel's worker thread and is handed to the main
        // thread below. A null result arrives on the thread that called loadAudio.
        if (waveformView == null) {
            return;
        }

        // No sound file could be loaded: leave the waveform empty
        if (soundFile == null) {
            waveformView.clearSoundFile();
            return;
        }

        // Views may only be changed on the main thread, so the waveform update and the ready
        // callback are posted to the main looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                waveformView.setSoundFile(soundFile);
                // setPixelsPerSample drops the cached heights and invalidates, which triggers the
                // redraw after setSoundFile.
                waveformView.setPixelsPerSample(density);

                if (listenerRef != null && listenerRef.get() != null) {
                    // pixelsToFrames(0) always yields 0, so the reported range runs from frame 0
                    // to the file's total frame count.
                    int start = waveformView.pixelsToFrames(0);
                    int maxEnd = waveformView.getNumFrames();
                    listenerRef.get().onWaveformReady(soundFile, start, maxEnd);
                }
            }
        });
    }

    public int framesToPixels(int frames) {
        if (waveformView == null) {
            // Returns -1 when there is no waveform view; otherwise JXWaveformView converts against
            // the width it recorded at its last draw.
            return -1;
        }
        return waveformView.framesToPixels(frames);
    }

    public int pixelsToFrames(int pixels) {
        if (waveformView == null) {
            return -1;
        }
        return waveformView.pixelsToFrames(pixels);
    }

    public int getTotalFrames() {
        if (waveformView == null) {
            return -1;
        }
        return waveformView.getNumFrames();
    }

    public void setPlayback(int playbackPos) {
        if (scrollView == null) {
            return;
        }

        int _playBackPos = playbackPos;
        // Positions past the waveform's width are clamped to it, and before layout getWidth is 0,
        // so any positive position scrolls to 0; negative values are left to
        // HorizontalScrollView.scrollTo, which clamps into its own range.
        if (playbackPos > waveformView.getWidth()) {
            _playBackPos = waveformView.getWidth();
        }
        Logger.log(TAG, "-- smoothScrollTo " + _playBackPos);
        // With the cursor over waveform pixel 0 at scroll 0, scrolling to N puts waveform pixel N
        // under the cursor.
        scrollView.scrollTo(_playBackPos, 0);
    }

    /**
     * WaveViewModel.WaveCallback
     */

    @Override
    public void onTouchDown(Point point) {
        // Passes the view model's touch-down on to the listener if it is still reachable.
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onTouchDown(point);
        }
    }

    @Override
    public void onTouchUp(Point point) {
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onTouchUp(point);
        }
    }

    public void onPlaybackStart() {

    }

    public void onPlaybackStop() {

    }

    public void onSeekStart() {

    }

    public void onSeekEnd() {

    }

    public void onReset() {

    }

    /**
     * Callback interface for communicating with the wave view.
     */
    public interface WaveListener {
        void onTouchDown(Point point);

        void onTouchUp(Point point);

        void onWaveformReady(SoundFile soundFile, int start, int end);

        void onPositionChanged(int position);
    }
}
