/*
 * Shows a rounded gray card whose content is a LinearLayout turned by 90 degrees. That layout
 * holds, in order, a header with a close icon, an item showing the track name and duration, and a
 * JXHorizontalAudioWaveView. bindMusic fills in the texts and starts wave playback for the model's
 * path. The view is also its own LifecycleOwner: it moves its LifecycleRegistry with window
 * attachment and visibility, and stops or releases the wave at the same time. Clicks on the close
 * icon and drag changes from the wave view go out through a weakly held Listener.
 */
package com.pelrono.dratanix.module.symeLor.master.smart.chooseMusic.view;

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

import app.config.ControlConfig;
import app.util.MediaFileUtils;
import app.util.ViewRotationUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;
import com.pelrono.dratanix.components.media.audioWave.JXHorizontalAudioWaveView;
import com.pelrono.dratanix.module.symeLor.master.smart.chooseMusic.model.JXMusicModel;

import java.lang.ref.WeakReference;

public class JXAudioWaveDlgView extends JXBaseConstraintLayout implements JXHorizontalAudioWaveView.PlaybackListener, LifecycleOwner {
    public interface Listener{
        void onClose();
        void onWaveStateChanged(boolean playing);
    }
    public int viewWidth;
    public int viewHeight;
    public TextView nameView;
    public TextView durationView;
    public ImageView closeButton;
    public LinearLayout container;
    public View itemView;
    public int rootLayoutId;
    public int contentLayoutId;
    public int itemViewId;
    public JXHorizontalAudioWaveView waveView;
    public JXMusicModel musicModel;
    public WeakReference<Listener> listenerRef;
    /**
     * Created in the field initializer, so getLifecycle never returns null; it stays INITIALIZED
     * until the view is attached.
     */
    public LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);

    public JXAudioWaveDlgView(@NonNull Context context) {
        // This constructor builds no children, so closeButton, waveView and the text views stay
        // null; the null checks in bindMusic, pauseWave and the visibility handler then turn those
        // calls into no-ops for the wave and texts.
        super(context);
    }

    public JXAudioWaveDlgView(@NonNull Context context, @Nullable AttributeSet attrs, int width, int height) {
        super(context, attrs);
        viewWidth = width;
        viewHeight = height;
        // initContainer must run first, because it creates closeButton and initCloseListener uses
        // that field without a check.
        initContainer();
        initCloseListener();
    }

    @Override
    public void onPlaybackFinished() {
        if (waveView !=null){
            // Calls release on the wave view as soon as playback finishes; the field keeps
            // pointing at it, so later calls reach the same instance.
            waveView.release();
        }
    }

    public final void initItemView(){
        // Inflated with attachToRoot false so it can be added to container below with its own
        // parameters.
        View item = LayoutInflater.from(getContext()).inflate(R.layout.choose_music_item,this,false);
        ViewRotationUtils.ensureViewId(item);
        itemViewId = item.getId();
        itemView = item;
        Button btnUse = item.findViewById(R.id.btnUse);
        // INVISIBLE rather than GONE, so the button is hidden but still takes up its space in the
        // item layout.
        btnUse.setVisibility(INVISIBLE);
        nameView = item.findViewById(R.id.tvName);
        durationView = item.findViewById(R.id.tvDuration);

        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT,ConstraintLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = (int) (density * 10f);
        params.leftToLeft = rootLayoutId;
        // Reads contentLayoutId, so initCloseButton must run before this method.
        params.topToBottom = contentLayoutId;
        params.rightToRight =  rootLayoutId;
        container.addView(item,params);
    }
    /**
     * Wraps the close icon in a full-width ConstraintLayout and stores that header's generated id
     * in contentLayoutId, where the item view reads it; the icon is pinned to the header's top,
     * bottom and right edges.
     */
    public final void initCloseButton(){
        ConstraintLayout constraintLayout = new ConstraintLayout(getContext());
        ViewRotationUtils.ensureViewId(constraintLayout);
        contentLayoutId = constraintLayout.getId();
        ConstraintLayout.LayoutParams constraintLayoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT,ConstraintLayout.LayoutParams.WRAP_CONTENT);
        constraintLayoutParams.leftToLeft = rootLayoutId;
        constraintLayoutParams.rightToRight = rootLayoutId;
        constraintLayoutParams.topToTop = rootLayoutId;
        container.addView(constraintLayout,constraintLayoutParams);

        closeButton = new ImageView(getContext());
        closeButton.setFocusable(false);
        closeButton.setImageResource(R.drawable.close2_icon);
        ViewRotationUtils.ensureViewId(closeButton);
        int closeButtonId = closeButton.getId();
        ConstraintLayout.LayoutParams closeParams =  new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT
        );
        closeParams.rightToRight = contentLayoutId;
        closeParams.topToTop = contentLayoutId;
        closeParams.bottomToBottom = contentLayoutId;
        // The icon's width is 6% of the header's width, and the 1:1 ratio keeps it square; it sits
        // 15 density-scaled pixels from the top and right, which is 30 pixels at density 2.
        closeParams.matchConstraintPercentWidth = 0.06f;
        closeParams.setMarginStart((int) (density * 4f));
        closeParams.dimensionRatio = "W,1:1";
        closeParams.rightMargin = (int) (density * 15f);
        closeParams.topMargin = (int) (density * 15f);
        constraintLayout.addView(closeButton,closeParams);
    }
    public final void initCloseListener(){
        // Reports the click only while a listener is set and still reachable; otherwise the click
        // does nothing.
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listenerRef !=null && listenerRef.get() !=null){
                    listenerRef.get().onClose();
                }
            }
        });
    }
    public void initContainer(){
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(10f * density);
        background.setColor(getResources().getColor(R.color.gray));
        setBackground(background);

        LinearLayout container = new LinearLayout(context);
        ViewRotationUtils.ensureViewId(container);
        rootLayoutId = container.getId();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        );
        // Width and height are swapped because the container is rotated by 90 degrees
        layoutParams.width = viewHeight;
        // Example: for a 734 by 1188 pixel view, the container is laid out 1188 wide and 734 tall
        // before it is turned.
        layoutParams.height = viewWidth;
        this.container = container;
        container.setOrientation(LinearLayout.VERTICAL);
        container.setLayoutParams(layoutParams);
        container.setRotation(90f);
        // Shift the rotated container back into the view bounds
        container.setY((viewHeight - viewWidth)/2);
        // Rotation turns about the centre, so each axis moves by half the size difference. With
        // viewWidth 734 and viewHeight 1188, setY gets (1188 - 734) / 2 = 227 and this gets (734 -
        // 1188) / 2 = -227. The turned box is then centred in the view; integer division drops the
        // half pixel when the difference is odd.
        container.setX((viewWidth - viewHeight)/2);
        addView(container);
        // Keep these three calls in this order. The item view reads contentLayoutId from
        // initCloseButton, the wave view reads itemViewId from initItemView, and the vertical
        // container places its children in the order they are added.
        initCloseButton();
        initItemView();
        initWaveView();
    }
    public final void initWaveView(){
        ControlConfig config = new ControlConfig();
        config.enabled = false;
        config.primaryColor = Color.rgb(255,255,255);
        config.disabledColor = Color.rgb(0,0,0);
        config.delayMillis = 5000;
        JXHorizontalAudioWaveView audioWaveView = new JXHorizontalAudioWaveView(context,null,config,this);
        waveView = audioWaveView;
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT,ConstraintLayout.LayoutParams.WRAP_CONTENT);
        params.leftToLeft = rootLayoutId;
        params.rightToRight = rootLayoutId;
        params.topToBottom = itemViewId;
        // Example: at density 3 the wave is 240 pixels tall, with a 60 pixel top margin and 30
        // pixel side margins.
        params.height = (int) (80* density);
        params.topMargin = (int) (20 * density);
        params.leftMargin = (int) (10 * density);
        params.rightMargin = (int) (10 * density);
        audioWaveView.setLayoutParams(params);
        container.addView(audioWaveView);
        // prepare runs once the wave view is in the container; playback itself starts only in
        // bindMusic.
        audioWaveView.prepare();
    }

    public void pauseWave(){
        if (waveView !=null){
            waveView.stopPlayback();
        }
    }
    public void bindMusic(JXMusicModel musicModel){
        // A null model leaves the current texts, path and playback as they are.
        if (musicModel == null) return;
        this.musicModel = musicModel;
        if (nameView != null){
            nameView.setText(musicModel.getName());
        }
        if (durationView != null){
            durationView.setText(MediaFileUtils.formatDuration(musicModel.getDuration()));
        }
        if (waveView != null){
            // The path goes into the wave view's configuration before startPlayback, so it is
            // already set when playback starts.
            waveView.getAudioWaveConfigure().audioPath = musicModel.getPath();
            waveView.startPlayback();
        }
    }
    public void setListener(Listener listener){
        this.listenerRef = new WeakReference<>(listener);
    }

    @Override
    @NonNull
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attaching moves the registry only to CREATED; STARTED and RESUMED come from the window
        // visibility changes below.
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
        // ON_START is sent before ON_RESUME, and ON_PAUSE before ON_STOP, which is the order
        // LifecycleRegistry steps through its states.
        if (visibility == VISIBLE){
            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START);
            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
            JXHorizontalAudioWaveView waveView = this.waveView;
            if (waveView !=null){
                waveView.release();
            }
        } else if (visibility == GONE || visibility == INVISIBLE){
            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
            JXHorizontalAudioWaveView waveView = this.waveView;
            if (waveView !=null){
                waveView.stopPlayback();
            }
        }
    }
    @Override
    public void onRangeChanged(int min, int max) {

    }

    @Override
    public void onSeekPending() {

    }

    @Override
    public void onPlayRangeChanged(int min, int max) {

    }

    @Override
    public void onPlay() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDraggingChanged(boolean b) {
        // The wave view's drag state goes up as onWaveStateChanged, and AudioWaveDialogController
        // passes it on to its own DialogListener.
        if (listenerRef !=null && listenerRef.get() !=null){
            listenerRef.get().onWaveStateChanged(b);
        }
    }
}
