/*
 * Shows a scrollable audio waveform under a fixed cursor line. Construction builds a horizontal
 * scroll view holding a row made of a 100-pixel left spacer, a JXWaveformView and a right spacer,
 * lays a cursor over the row at the same 100-pixel offset, and then hooks up touch handling.
 * loadAudio hands the path and offsets to a MusicWaveViewModel, which decodes on a background
 * thread and calls back through WaveViewCallback. The loaded file is set on the waveform on the
 * main thread and reported to the WaveListener. Single-pointer touches go through the view model
 * and come back as onWaveDown and onWaveUp, which are relayed to the listener.
 */
package com.pelrono.dratanix.functionModuleAbout.functionUIs.symeLor.about.media.musicWave;

import android.annotation.SuppressLint;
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

import app.slider.LogHelper;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;

import wave.WaveColorConfig;

import views.ViewHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import audio.SoundFile;

public class JXHorizontalWaveView extends JXBaseConstraintLayout implements MusicWaveViewModel.WaveViewCallback {
    public static final String TAG = JXHorizontalWaveView.class.getSimpleName();

    public String audioPath;
    public int startOffset;
    public int endOffset;

    public Context context;

    /**
     * Created by loadAudio; until then, touches on the scroll view are ignored.
     */
    public MusicWaveViewModel viewModel;

    public HorizontalScrollView scrollView;


    public View leftSpacer;
    public JXWaveformView waveformView;
    public View rightSpacer;

    public interface WaveListener {
        void onLoaded(SoundFile decoder, int startFrame, int endFrame);

        void onSeek(int index);

        void onDown(Point point);

        void onUp(Point point);
    }

    public void onLayoutReady() {
    }

    public void onWaveformReady() {
    }

    public void onScrollStart() {
    }

    public void onScrollStop() {
    }

    public void onRecycle() {
    }

    public ArrayList<Integer> frames = new ArrayList<>();

    /**
     * Held weakly, so the caller must keep its own reference to the listener, or callbacks stop
     * silently once it is collected.
     */
    public WeakReference<WaveListener> listener;

    public JXHorizontalWaveView(@NonNull Context context, @Nullable AttributeSet attrs) {
        // The XML constructor starts with an empty path and no listener, so loadAudio produces no
        // waveform until setAudioPath is called.
        this(context, attrs, "", 0, 0, null);
    }

    public JXHorizontalWaveView(@NonNull Context context, String audioPath, int startOffset, int endOffset, WaveListener listener) {
        this(context, null, audioPath, startOffset, endOffset, listener);
    }

    public JXHorizontalWaveView(@NonNull Context context, @Nullable AttributeSet attrs, String audioPath, int startOffset, int endOffset, WaveListener listener) {
        super(context, attrs);
        this.context = context;
        this.audioPath = audioPath;
        this.startOffset = startOffset;
        this.endOffset = endOffset;

        this.listener = new WeakReference<>(listener);

        // initLayout must run first, because setupTouchListeners dereferences scrollView, which
        // addScrollView creates.
        initLayout();
        setupTouchListeners();
    }

    public int getFrameForPixel(int pixel) {
        if (waveformView != null) {
            return waveformView.getFrameForPixel(pixel);
        }
        return -1;
    }

    public int getPixelForFrame(int frame) {
        if (waveformView != null) {
            return waveformView.getPixelForFrame(frame);
        }
        return -1;
    }

    public int getTotalFrames() {
        if (waveformView != null) {
            return waveformView.getTotalFrames();
        }
        return -1;
    }

    public void setListener(WaveListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void setupTouchListeners() {

        scrollView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Events with two or more pointers are not forwarded.
                if (event.getPointerCount() == 1) {
                    if (viewModel != null) {
                        viewModel.handleTouch(event);
                    }
                }
                // Returning false lets the scroll view still handle the event and scroll.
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
        HorizontalScrollView horizontalScrollView = new HorizontalScrollView(context);
        ViewHelper.applyDefaults(horizontalScrollView);
        scrollView = horizontalScrollView;

        // Устанавливаем LayoutParams
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        layoutParams.leftToLeft = parentId;
        layoutParams.rightToRight = parentId;
        layoutParams.topToTop = parentId;
        layoutParams.bottomToBottom = parentId;

        horizontalScrollView.setLayoutParams(layoutParams);

        horizontalScrollView.setScrollBarSize(0);
        horizontalScrollView.setSmoothScrollingEnabled(false);
        horizontalScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        addView(horizontalScrollView);
    }

    public final void createContainer() {
        int scrollViewId = scrollView.getId();

        LinearLayout layout = new LinearLayout(context);
        ViewHelper.applyDefaults(layout);

        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        layoutParams.leftToLeft = scrollViewId;
        layoutParams.rightToRight = scrollViewId;
        layoutParams.topToTop = scrollViewId;
        layoutParams.bottomToBottom = scrollViewId;

        layoutParams.orientation = 0;

        layout.setLayoutParams(layoutParams);
        layout.setBackground(getResources().getDrawable(R.drawable.offset_border));
        // One pixel of top and bottom padding leaves the container's background visible in a band
        // above and below the children.
        layout.setPadding(0, 1, 0, 1);

        scrollView.addView(layout);

        // Order matters: createWaveformView reads the left spacer's id and createRightSpacer reads
        // the waveform's id, so each view must be assigned before the next one is created.
        this.leftSpacer = createLeftSpacer(layout);
        this.waveformView = createWaveformView(layout);
        this.rightSpacer = createRightSpacer(layout);

        // The LinearLayout places its children left to right in the order they are added, and the
        // constraint fields in their params have no effect inside it.
        layout.addView(leftSpacer);

        layout.addView(waveformView);

        layout.addView(rightSpacer);
    }

    public final View createLeftSpacer(LinearLayout layout) {
        int layoutId = layout.getId();
        View leftSpacer = new View(context, null);
        ViewHelper.applyDefaults(leftSpacer);

        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        layoutParams.leftToLeft = layoutId;
        layoutParams.topToTop = layoutId;
        layoutParams.bottomToBottom = layoutId;
        // This 100-pixel width matches the cursor's leftMargin in addCursor, so at scroll position
        // 0 the cursor sits over the waveform's first pixel.
        layoutParams.width = 100;
        leftSpacer.setLayoutParams(layoutParams);

        leftSpacer.setPadding(0, 0, 1, 0);
        leftSpacer.setBackgroundColor(Color.rgb(169, 169, 169));

        return leftSpacer;
    }

    public final JXWaveformView createWaveformView(LinearLayout layout) {
        int layoutId = layout.getId();
        JXWaveformView waveformView = new JXWaveformView(context, null, new WaveColorConfig());
        ViewHelper.applyDefaults(waveformView);

        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        layoutParams.leftToRight = leftSpacer.getId();
        layoutParams.topToTop = layoutId;
        layoutParams.bottomToBottom = layoutId;
        // fullTimeSize and zoomFactor come from the base layout; for example, 1000 and 2.0 give a
        // 2000-pixel waveform.
        layoutParams.width = (int) (fullTimeSize * zoomFactor);
        waveformView.setLayoutParams(layoutParams);

        return waveformView;
    }

    public final View createRightSpacer(LinearLayout layout) {
        int layoutId = layout.getId();
        View rightSpacer = new View(context, null);
        ViewHelper.applyDefaults(rightSpacer);

        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        layoutParams.leftToRight = waveformView.getId();
        layoutParams.topToTop = layoutId;
        layoutParams.bottomToBottom = layoutId;
        // Sized as fullTimeSize minus the left spacer's 100 pixels, so 1000 gives 900; this width
        // is not scaled by zoomFactor.
        layoutParams.width = fullTimeSize - 100;
        rightSpacer.setLayoutParams(layoutParams);

        rightSpacer.setBackgroundColor(Color.rgb(169, 169, 169));

        return rightSpacer;
    }

    public final void addCursor() {
        View cursorView = new View(context, null);
        ViewHelper.applyDefaults(cursorView);

        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        layoutParams.leftToLeft = parentId;
        layoutParams.topToTop = parentId;
        layoutParams.bottomToBottom = parentId;
        // The width is zoomFactor truncated, so 2.5 gives 2 pixels, close to one bar's stroke
        // width. Below 1 it becomes 0, which ConstraintLayout reads as MATCH_CONSTRAINT.
        layoutParams.width = (int) (zoomFactor * 1.0F);
        layoutParams.leftMargin = 100;

        cursorView.setLayoutParams(layoutParams);
        cursorView.setBackgroundColor(Color.rgb(255, 255, 255));

        // Added directly to this layout after the scroll view, so it draws on top and stays fixed
        // while the waveform scrolls beneath it.
        addView(cursorView);
    }

    public final void initLayout() {
        addScrollView();

        createContainer();

        addCursor();
    }

    @Override
    public void onWaveDown(Point point) {
        if (listener != null && listener.get() != null) {
            listener.get().onDown(point);
        }
    }

    @Override
    public void onWaveUp(Point point) {
        if (listener != null && listener.get() != null) {
            listener.get().onUp(point);
        }
    }

    /**
     * After a successful decode this runs on the view model's decoder thread, and the waveform is
     * set on the main thread. The early failure cases run on the thread that called loadAudio.
     */
    @Override
    public void onSoundFileLoaded(SoundFile soundFile) {
        // A null sound file means the audio could not be loaded
        if (waveformView == null || soundFile == null) {
            return;
        }
        // View changes must happen on the main thread, so the update is posted there. setZoomScale
        // also invalidates the waveform, which setSoundFile alone does not.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                waveformView.setSoundFile(soundFile);
                waveformView.setZoomScale(zoomFactor);
                if (listener != null && listener.get() != null) {
                    // Pixel 0 always maps to frame 0, even before the first draw when the width is
                    // 0, because the NaN quotient casts to 0. endFrame is the total frame count.
                    int startFrame = waveformView.getFrameForPixel(0);
                    int endFrame = waveformView.getTotalFrames();
                    listener.get().onLoaded(soundFile, startFrame, endFrame);
                }
            }
        });
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public void setPlayback(int pos) {
        if (scrollView != null) {
            // Clamps to the waveform's width, so pos 2500 on a 2000-pixel waveform scrolls to
            // 2000.
            if (pos > waveformView.getWidth()) {
                pos = waveformView.getWidth();
            }
            LogHelper.logWithIndex("-- smoothScrollTo ", pos, TAG);
            // The cursor sits 100 pixels in, over the 100-pixel left spacer. When the scroll view
            // starts at this layout's left edge, scrolling to pos therefore puts waveform pixel
            // pos under the cursor.
            scrollView.scrollTo(pos, 0);
        }

    }

    public void loadAudio() {
        if (viewModel == null) {
            // The context must be a ViewModelStoreOwner such as an activity, or the cast throws
            // ClassCastException. The provider returns the same view model for that owner on later
            // calls.
            viewModel = new ViewModelProvider((ViewModelStoreOwner) context).get(MusicWaveViewModel.class);
        }
        // init runs on every call and replaces the stored callback, so the view model reports to
        // whichever view called loadAudio last.
        viewModel.init(audioPath, startOffset, endOffset, this);
        viewModel.loadAudio();
    }


}
