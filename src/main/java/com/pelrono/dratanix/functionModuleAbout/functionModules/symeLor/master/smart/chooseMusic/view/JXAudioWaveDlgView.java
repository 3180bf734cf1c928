/*
 * Builds the dialog content in code. A rounded gray background holds a vertical LinearLayout
 * rotated 90 degrees, so its close button, inflated music row and horizontal wave view appear
 * turned sideways within the given width and height. The four-argument constructor builds this
 * layout and then wires the close click. bindModel later fills the row and points the wave view at
 * the model's path. The view is also its own LifecycleOwner: it moves the registry on attach,
 * window visibility and detach, and forwards close clicks and the wave view's scroll state to a
 * weakly held WaveDialogListener.
 */
package com.pelrono.dratanix.functionModuleAbout.functionModules.symeLor.master.smart.chooseMusic.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.chart.ChartConfig;
import common.TimeUtils;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;
import com.pelrono.dratanix.functionModuleAbout.functionModules.symeLor.master.smart.chooseMusic.model.JXMusicModel;
import com.pelrono.dratanix.functionModuleAbout.functionUIs.symeLor.about.media.audioWave.JXHorizontalAudioWaveView;

import views.ViewHelper;

import java.lang.ref.WeakReference;

/**
 * 音频播放视图
 */
public class JXAudioWaveDlgView extends JXBaseConstraintLayout implements JXHorizontalAudioWaveView.PlaybackListener, LifecycleOwner {

    public LinearLayout waveBox;
    public JXHorizontalAudioWaveView audioWaveView;
    public View itemView;
    public ImageView closeButton;

    public WeakReference<WaveDialogListener> listener;

    public int height;
    public int width;

    /**
     * Ids assigned by ViewHelper.ensureId are kept here so children created later can name earlier
     * ones in their constraint fields.
     */
    public int waveBoxId;
    public int itemViewId;
    public int itemContainerId;

    public LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this, true);

    public JXMusicModel model;

    public TextView nameView;
    public TextView durationView;

    public interface WaveDialogListener {
        void onCloseClicked();

        void onVisibilityChanged(boolean visible);
    }

    public void setListener(WaveDialogListener l) {
        listener = new WeakReference<>(l);
    }

    @Override
    public void onSeekEnd() {
        if (audioWaveView != null) {
            audioWaveView.pausePlayback();
        }
    }

    @Override
    public void onScrollStateChanged(boolean scrolling) {
        // The scrolling flag is passed on unchanged as the listener's visibility flag.
        if (listener != null && listener.get() != null) {
            listener.get().onVisibilityChanged(scrolling);
        }
    }

    public JXAudioWaveDlgView(@NonNull Context context) {
        super(context);
    }

    /**
     * width and height must be stored before initLayout, which computes the box size and offsets
     * from them. setupCloseListener must come after it, because closeButton is created there.
     */
    public JXAudioWaveDlgView(@NonNull Context context, @Nullable AttributeSet attrs, int width, int height) {
        super(context, attrs);
        this.width = width;
        this.height = height;
        initLayout();
        setupCloseListener();
    }

    public final void addItemView() {
        // Inflating with attachToRoot false lets the params built below apply when the row is
        // added to the wave box.
        View viewItem = LayoutInflater.from(getContext()).inflate(R.layout.choose_music_item, this, false);
        ViewHelper.ensureId(viewItem);
        itemViewId = viewItem.getId();
        itemView = viewItem;
        Button btnUse = viewItem.findViewById(R.id.btnUse);
        // INVISIBLE hides the use button but keeps its space in the row layout.
        btnUse.setVisibility(View.INVISIBLE);
        nameView = viewItem.findViewById(R.id.tvName);
        durationView = viewItem.findViewById(R.id.tvDuration);
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = (int) (10 * onDeviceUpdated);
        params.rightToRight = waveBoxId;
        // Placed under the close-button container, so addCloseButton has to run first to set
        // itemContainerId.
        params.topToBottom = itemContainerId;
        params.leftToLeft = waveBoxId;
        waveBox.addView(viewItem, params);
    }

    public final void addCloseButton() {
        // The close icon sits in a full-width container anchored to the top of the wave box.
        ConstraintLayout container = new ConstraintLayout(getContext());
        ViewHelper.ensureId(container);
        itemContainerId = container.getId();
        ConstraintLayout.LayoutParams containerParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        containerParams.rightToRight = waveBoxId;
        containerParams.leftToLeft = waveBoxId;
        containerParams.topToTop = waveBoxId;
        waveBox.addView(container, containerParams);

        ImageView closeButton = new ImageView(getContext());
        closeButton.setFocusable(false);
        closeButton.setImageResource(R.drawable.close2_icon);
        ViewHelper.ensureId(closeButton);
        closeButton.getId();
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        params.bottomToBottom = container.getId();
        // The icon takes 6% of the container width, and the W,1:1 ratio below keeps it square; it
        // is pinned top-right with 15-unit margins.
        params.matchConstraintPercentWidth = 0.06f;
        params.rightToRight = params.topToTop = container.getId();
        params.setMarginStart((int) (4 * onDeviceUpdated));
        params.dimensionRatio = "W,1:1";
        params.rightMargin = (int) (15 * onDeviceUpdated);
        params.topMargin = (int) (15 * onDeviceUpdated);
        container.addView(closeButton, params);
        // Kept in the field so setupCloseListener can attach the click handler.
        this.closeButton = closeButton;
    }

    public final void setupCloseListener() {
        // The click is only forwarded to the listener; this view never hides itself.
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && listener.get() != null) {
                    listener.get().onCloseClicked();
                }
            }
        });
    }

    public void initLayout() {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(10 * onDeviceUpdated);
        // 设置背景颜色
        gradientDrawable.setColor(getResources().getColor(R.color.gray));
        // 为布局设置背景
        setBackground(gradientDrawable);

        // The context field comes from the base class.
        LinearLayout waveBox = new LinearLayout(context);
        ViewHelper.ensureId(waveBox);
        waveBoxId = waveBox.getId();
        this.waveBox = waveBox;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Width and height are swapped because the box is rotated below: unrotated it is height
        // wide and width tall, so after turning it covers this view's width x height.
        params.width = height;
        params.height = width;
        waveBox.setOrientation(LinearLayout.VERTICAL);
        waveBox.setLayoutParams(params);
        waveBox.setRotation(90);
        // Rotation pivots on the view's center, so shifting by half the size difference re-centers
        // the box. Example: width 734 and height 1320 give the 1320x734 box X -293 and Y 293,
        // putting its center at (367, 660), the middle of this view.
        waveBox.setY((height - width) / 2);
        waveBox.setX((width - height) / 2);
        addView(waveBox);

        // The order matters: each step reads the id stored by the step before it.
        addCloseButton();
        addItemView();
        createWaveView();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attaching only reaches CREATED; STARTED and RESUMED come from onWindowVisibilityChanged.
        lifecycleRegistry.setCurrentState(Lifecycle.State.CREATED);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        lifecycleRegistry.setCurrentState(Lifecycle.State.DESTROYED);
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Becoming visible moves the lifecycle to RESUMED but leaves the wave paused. Going GONE
        // or INVISIBLE moves it back to CREATED and stops the wave.
        if (visibility == VISIBLE) {
            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START);
            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
            if (audioWaveView != null) {
                audioWaveView.pausePlayback();
            }
        } else if (visibility == GONE || visibility == INVISIBLE) {
            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
            if (audioWaveView != null) {
                audioWaveView.stopWave();
            }
        }
    }

    @Override
    @NonNull
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    public final void createWaveView() {
        // The chart is configured without animation, with a white primary color, a black axis
        // color and a duration of 5000.
        final ChartConfig audioConfig = new ChartConfig();
        audioConfig.animated = false;
        audioConfig.primaryColor = Color.rgb(255, 255, 255);
        audioConfig.axisColor = Color.rgb(0, 0, 0);
        audioConfig.duration = 5000;
        // Passing this as the last argument makes this view the wave's PlaybackListener, which is
        // where onSeekEnd and onScrollStateChanged come from.
        JXHorizontalAudioWaveView audioWaveView = new JXHorizontalAudioWaveView(this.context, null, audioConfig, this);
        this.audioWaveView = audioWaveView;
        ConstraintLayout.LayoutParams param = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        param.rightToRight = param.leftToLeft = waveBoxId;
        param.topToBottom = itemViewId;
        // The fixed height of 80 units replaces the WRAP_CONTENT given to the constructor.
        param.height = (int) (80 * onDeviceUpdated);
        param.topMargin = (int) (20 * onDeviceUpdated);
        param.leftMargin = (int) (10 * onDeviceUpdated);
        param.rightMargin = (int) (10 * onDeviceUpdated);
        audioWaveView.setLayoutParams(param);

        waveBox.addView(audioWaveView);
        // initController is called only after the wave view has been added to the box.
        audioWaveView.initController();
    }

    public void stopWave() {
        if (audioWaveView != null) {
            audioWaveView.stopWave();
        }
    }

    public void bindModel(JXMusicModel model) {
        // A null model returns early and keeps the previous binding.
        if (model == null) {
            return;
        }
        this.model = model;
        if (nameView != null) {
            nameView.setText(model.getName());
        }
        if (durationView != null) {
            durationView.setText(TimeUtils.formatDuration(model.getDuration()));
        }
        if (audioWaveView != null) {
            // The path is written into the wave view's configuration before loadAudioController is
            // called, so calling bindModel again with another model switches the audio.
            audioWaveView.getAudioWaveConfigure().audioPath = model.getPath();
            audioWaveView.loadAudioController();
        }
    }

    @Override
    public void onCursorMoved() {

    }

    @Override
    public void onPlayStarted() {

    }

    @Override
    public void onPlayPaused() {

    }

    @Override
    public void onPlaybackRangeChanged(int startPoint, int endPoint) {

    }

    @Override
    public void onPlayRangeChanged(int startPoint, int endPoint) {

    }
}
