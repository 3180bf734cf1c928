package com.pelrono.dratanix.components.media.videoPlayer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;
import com.pelrono.dratanix.ui.JXFastVideoView;

import java.lang.ref.WeakReference;

import app.util.ViewRotationUtils;

/**
 * Hosts the video view and, below it, a row of two buttons. It also receives the video view's
 * state callbacks so it can rebuild the player after an open timeout.
 */
public class JXVideoView extends JXBaseConstraintLayout implements JXFastVideoView.PlaybackListener {
    public  final static String TAG = JXVideoView.class.getSimpleName();

    public int videoViewId;
    public JXFastVideoView videoView;
    /**
     * Held weakly, so the caller must keep its own reference to the listener or button clicks are
     * dropped without notice.
     */
    public WeakReference<PlaybackListener> listenerRef;
    public String sourcePath;
    /**
     * Whether the current source was set as a file descriptor rather than a URL.
     */
    public boolean useFileDescriptor;
    public Button leftButton;
    public Long extraValue;

    public JXVideoView(@NonNull Context context) {
        super(context);
    }

    public JXVideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void pausePlayback() {
        videoView.release();
    }

    public void seekTo(int position) {
        if (videoView!=null) {
            videoView.seekTo(position);
        }
    }

    /**
     * Valid only after onInit, which creates leftButton.
     */
    public void setLeftButtonStyle(@ColorInt int colorFill, @ColorInt int colorStroke) {
        // Create gradient drawable for rounded corners
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(colorFill);        // Background fill color
        gradientDrawable.setStroke(4, colorStroke); // Stroke width and color
        // 18 dp is half the 36 dp button height set in onInit, so the ends come out fully round;
        // at density 2 that is a 36 px radius on a 72 px button. The stroke width of 4 is in raw
        // pixels and is not scaled.
        gradientDrawable.setCornerRadius(18 * density);
        leftButton.setBackground(gradientDrawable); // Set the background to the button
    }

    public Button rightButton;

    public void setRightButtonStyle(@ColorInt int colorFill, @ColorInt int colorStroke) {
        // Create gradient drawable for rounded corners
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(colorFill);        // Background fill color
        gradientDrawable.setStroke(4, colorStroke); // Stroke width and color
        gradientDrawable.setCornerRadius(18 * density);
        rightButton.setBackground(gradientDrawable); // Set the background to the button
    }

    public void setButtonStyles(@ColorInt int colorFillLeft, @ColorInt int colorStrokeLeft,
                                @ColorInt int colorFillRight, @ColorInt int colorStrokeRight) {
        setLeftButtonStyle(colorFillLeft, colorStrokeLeft);
        setRightButtonStyle(colorFillRight, colorStrokeRight);
    }


    public void setPlaybackListener(PlaybackListener listener) {
        this.listenerRef = new WeakReference<>(listener);
    }

    public ConstraintLayout controlLayout;

    @Override public void onVideoInfo() {    }

    @Override public void onPlaybackStopped() {
    }

    /**
     * Acts only once onInit has created a video view. The old view is removed before
     * createVideoView adds its replacement. The source is reapplied afterwards because both
     * setSource methods write to whatever view videoView holds at that moment. A null sourcePath
     * reloads nothing.
     */
    @Override public void onOpenTimeout() {
        // Recreate the video view and reload the current source
        if (videoView != null) {
            removeView(videoView);
            createVideoView();
            if (useFileDescriptor) {
                setSourceFileDescriptor(sourcePath);
            } else {
                setSourceUrl(sourcePath);
            }
            ((LayoutParams)controlLayout.getLayoutParams()).topToBottom = videoViewId;
        }
    }

    @Override
    public void onInit() {
        // Create JXFastVideoView with custom parameters
        createVideoView();

        // Layout holding the buttons, below the video view
        ConstraintLayout buttonLayout = new ConstraintLayout(context);
        // ensureViewId runs before getId so that the id used in the constraints below is the one
        // the view keeps.
        ViewRotationUtils.ensureViewId(buttonLayout);
        int buttonLayoutId = buttonLayout.getId();
        // Set layout parameters for the button layout
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
        // With the 0.7 set on the video view in createVideoView, the two values add up to 1.
        layoutParams.matchConstraintPercentHeight = 0.3f;
        layoutParams.leftToLeft = viewId;
        layoutParams.topToBottom = videoViewId; // Set constraints relative to JXFastVideoView
        layoutParams.rightToRight = viewId;
        layoutParams.bottomToBottom = viewId;

        // Kept so onOpenTimeout can update its constraint to point at the recreated video view.
        controlLayout = buttonLayout;
        // Add the button layout to the ConstraintLayout
        addView(buttonLayout, layoutParams);

        // Create a nested horizontal layout that anchors the buttons
        ConstraintLayout horizontalButtonLayout = new ConstraintLayout(context);
        ViewRotationUtils.ensureViewId(horizontalButtonLayout);
        int vLayoutId = horizontalButtonLayout.getId();
        LayoutParams horizontalLayoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT
        );

         horizontalLayoutParams.leftToLeft =
         horizontalLayoutParams.topToTop =
         horizontalLayoutParams.rightToRight =
         horizontalLayoutParams.bottomToBottom = buttonLayoutId;  // Align to button layout
        buttonLayout.addView(horizontalButtonLayout, horizontalLayoutParams);

        // Create the "Remake" button
        Button remakeButton = new Button(context);
        ViewRotationUtils.ensureViewId(remakeButton);
        int remakeButtonId = remakeButton.getId();
        leftButton = remakeButton;
        {
            // Create a GradientDrawable for rounded corners
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(getResources().getColor(R.color.black));        // Background fill color
            gradientDrawable.setStroke(4, getResources().getColor(R.color.white)); // Stroke width and color
            gradientDrawable.setCornerRadius(18 * density);                // Corner radius
            remakeButton.setBackground(gradientDrawable);
        }
        remakeButton.setText(getResources().getString(R.string.remake)); // Set button text
        remakeButton.setTextColor(Color.WHITE); // Set text color to white
        remakeButton.setTextSize(12);
        remakeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // No listener may have been set yet, or it may already have been collected.
                if (listenerRef!=null) {
                    if (listenerRef.get()!=null) {
                        listenerRef.get().onLeftClick();
                    }
                }
            }
        });

        // Create the "Sure" button
        Button sureButton = new Button(context);
        ViewRotationUtils.ensureViewId(sureButton);
        int sureButtonId = sureButton.getId();
        rightButton = sureButton;
        {
            // Create a GradientDrawable for rounded corners
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(getResources().getColor(R.color.appThemeYellow));        // Background fill color
            gradientDrawable.setStroke(4, getResources().getColor(R.color.white)); // Stroke width and color
            gradientDrawable.setCornerRadius(18 * density);                // Corner radius
            sureButton.setBackground(gradientDrawable);
        }
        sureButton.setText(getResources().getString(R.string.sure)); // Set button text
        sureButton.setTextColor(Color.WHITE); // Set text color to white
        sureButton.setTextSize(12);
        sureButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listenerRef!=null) {
                    if (listenerRef.get()!=null) {
                        listenerRef.get().onRightClick();
                    }
                }
            }
        });

        // Set layout parameters for the "Remake" button
        LayoutParams remakeButtonParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                0
        );
        remakeButtonParams.topToTop = vLayoutId; // Center vertically on horizontalButtonLayout
        remakeButtonParams.bottomToBottom = vLayoutId;
        remakeButtonParams.leftToLeft = vLayoutId;
        remakeButtonParams.rightToLeft = sureButtonId; // Set constraints relative to the "Sure" button
        // Each button keeps 30 dp towards the other, 60 dp between them in all; at density 3 that
        // is 90 px on each side.
        remakeButtonParams.rightMargin = (int) (30 * density); // Set margin to the right
        remakeButtonParams.height = (int) (36 * density);
        buttonLayout.addView(remakeButton, remakeButtonParams);

        // Set layout parameters for the "Sure" button
        LayoutParams sureButtonParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                0
        );
        sureButtonParams.topToTop = vLayoutId; // Center vertically on horizontalButtonLayout
        sureButtonParams.bottomToBottom = vLayoutId;
        sureButtonParams.leftToRight = remakeButtonId; // Set constraints relative to the "Remake" button
        sureButtonParams.rightToRight = vLayoutId;
        sureButtonParams.leftMargin = (int) (30 * density); // Set margin to the left
        sureButtonParams.height = (int) (36* density);
        buttonLayout.addView(sureButton, sureButtonParams);

    }

    /**
     * Each call builds and adds a new view with a new id. The previous view must be removed first,
     * as onOpenTimeout does.
     */
    public final void createVideoView() {
        videoView = new JXFastVideoView(
                context,
                null,
                null,
                null,
                null,
                1,
                -1,
                30,
                false,
                true
        );
        // Routes onOpenTimeout and the other state callbacks back to this layout.
        videoView.listener = this;       // Listen for video state events
        videoViewId = videoView.getId();

        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                0
        );

        layoutParams.dimensionRatio = "16:9";
        layoutParams.matchConstraintPercentHeight=0.7f;
         layoutParams.leftToLeft = viewId;
         layoutParams.rightToRight = viewId;
         layoutParams.topToTop = viewId;


        addView(videoView, layoutParams);
    }

    public void setBtnLeftText(String text) {
        // Null or empty text keeps the current label. Requires onInit to have run.
        if (text!=null && !text.isEmpty()) {
            leftButton.setText(text);
        }
    }


    public void setBtnRightText(String text) {
        if (text!=null && !text.isEmpty()) {
            rightButton.setText(text);
        }
    }

    /**
     * Null is ignored, but an empty path is passed on, unlike in setSourceUrl. The mode and path
     * are recorded so onOpenTimeout can replay the same call.
     */
    public void setSourceFileDescriptor(String sourcePath) {
        if (sourcePath!=null) {
            this.useFileDescriptor = true;
            this.sourcePath = sourcePath;
            videoView.setVideoFileDescriptor(sourcePath);
        }
    }

    public void setSourceUrl(String sourceUrl) {
        if (sourceUrl!=null && !sourceUrl.isEmpty()) {
            this.useFileDescriptor = false;
            this.sourcePath = sourceUrl;
            videoView.setVideoURI(sourceUrl);
        }
    }

    @Override
    public void initScreenMetrics() {
        super.initScreenMetrics();
        // Resets the source mode to URL until setSourceFileDescriptor is called again.
        this.useFileDescriptor = false;    }

    /**
     * Interface for listening to clicks on the left and right buttons.
     */
    public interface PlaybackListener {
        void onLeftClick();
        void onRightClick();
    }
}
