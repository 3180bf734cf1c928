/*
 * Builds a translucent black recording bar whose children sit in a row under ConstraintLayout: a
 * square twinkle indicator, a timer, and a wave view and voice icon sharing one slot right of the
 * timer. Construction reads display metrics and ensures the container id before setupViews creates
 * the children, because every constraint references that id or an earlier sibling's id.
 * startRecording, resetRecording and resetAll drive the children's animations. animateToPosition
 * and applyPosition turn and shift the whole bar toward a screen edge or upside down, animated or
 * at once.
 */
package com.pelrono.dratanix.components.camera.videoRecord;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Constraints;

import com.aochuan.dratanix.R;

import androidx.annotation.Nullable;

import app.util.ViewRotationUtils;

public class JXVideoRecordView extends ConstraintLayout {
    public static final String TAG = "JXVideoRecordView";

    public int containerId;

    public JXRedTwinkleView twinkleView;
    public int twinkleViewId;
    /**
     * Gap in dp between the turned bar and the screen edge; it is multiplied by density before
     * use, so at density 3 it is 75 px.
     */
    public static final int EDGE_OFFSET = 25;

    public JXHistogramWaveView waveView;
    public int waveViewId;

    public ImageView voiceView;
    public int voiceViewId;

    public JXVideoTimingView timingView;
    public int timingViewId;

    /**
     * Display size in pixels, read once at construction and used as the frame for the edge
     * positions.
     */
    public int screenWidth;
    public int screenHeight;

    public float density;

    /**
     * Must run before setupViews, because the add methods read density and containerId.
     */
    public void initDisplayMetrics() {
        DisplayMetrics metric = getResources().getDisplayMetrics();
        density = metric.density;
        screenWidth = metric.widthPixels;
        screenHeight = metric.heightPixels;

        containerId = this.getId();
        if (containerId == View.NO_ID) {
            this.setId(View.generateViewId());
            containerId = this.getId();
        }
    }

    public JXVideoRecordView(Context context) {
        super(context);
        initDisplayMetrics();
        setupViews();
    }

    public JXVideoRecordView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initDisplayMetrics();
        setupViews();
    }

    public void addTwinkleView(){
        twinkleView = new JXRedTwinkleView(getContext());
        // The twinkle view's constructor already assigned an id, so this value is valid for the
        // timer's constraint.
        twinkleViewId = twinkleView.getId();
        addView(twinkleView);

        ConstraintLayout.LayoutParams params = new Constraints.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        // Both sides are MATCH_CONSTRAINT: the height is 30% of the container and W,1:1 derives
        // the width from it, so a 100 px tall bar gives a 30 by 30 px square on the left,
        // vertically centred.
        params.matchConstraintPercentHeight = 0.3f;
        params.dimensionRatio = "W,1:1";

        params.leftToLeft = containerId;
        params.topToTop = containerId;
        params.bottomToBottom = containerId;

        twinkleView.setLayoutParams(params);
    }

    public void addTimingView(){
        timingView = new JXVideoTimingView(getContext());
        timingViewId = timingView.getId();

        timingView.setGravity(Gravity.CENTER_VERTICAL);
        addView(timingView);

        ConstraintLayout.LayoutParams params = new Constraints.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        params.matchConstraintPercentHeight = 0.8f;
        // This fixed width replaces the MATCH_CONSTRAINT width, so only the height follows the 80%
        // rule; at density 3 the timer is 210 px wide.
        params.width = (int)(70 * density);

        // Requires addTwinkleView to have run first, or twinkleViewId is still 0.
        params.leftToRight = twinkleViewId;
        params.bottomToBottom = params.topToTop = containerId;

        params.leftMargin = (int)(3 * density);

        timingView.setLayoutParams(params);
    }

    public void addWaveView(){
        waveView = new JXHistogramWaveView(getContext());
        waveViewId = waveView.getId();
        addView(waveView);

        ConstraintLayout.LayoutParams params = new Constraints.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        params.matchConstraintPercentHeight = 0.8f;
        params.width = (int)(50 * density);

        // The wave and voice views get identical constraints, so they fill one slot and
        // startRecording swaps which one shows.
        params.leftToRight = timingViewId;
        params.topToTop = containerId;
        params.rightToRight = containerId;
        params.bottomToBottom = containerId;

        params.leftMargin = (int)(5 * density);

        waveView.setLayoutParams(params);

        // Starts hidden so the voice icon occupies the shared slot until recording starts.
        waveView.setVisibility(View.INVISIBLE);
    }

    public void addVoiceView(){
        voiceView = new ImageView(getContext());
        ViewRotationUtils.ensureViewId(voiceView);
        voiceViewId = voiceView.getId();
        addView(voiceView);

        voiceView.setImageResource(R.drawable.camera_voice_wave);
        voiceView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        ConstraintLayout.LayoutParams params = new Constraints.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        params.matchConstraintPercentHeight = 0.8f;
        params.width = (int)(50 * density);

        params.leftToRight = timingViewId;
        params.topToTop = containerId;
        params.rightToRight = containerId;
        params.bottomToBottom = containerId;

        params.leftMargin = (int)(5 * density);

        voiceView.setLayoutParams(params);
    }

    public void setupViews(){
        // mutate gives this view its own drawable state, so alpha 125 of 255, about half, doesn't
        // change other users of the same color drawable.
        setBackground(getResources().getDrawable(R.color.black));
        getBackground().mutate().setAlpha(125);

        // Order matters: each add method constrains to the id of the view added before it.
        addTwinkleView();
        addTimingView();
        addWaveView();
        addVoiceView();

        // Runs last because it calls into the children just created.
        resetAll();
    }

    /**
     * Returns the bar to idle: twinkle stopped, wave paused, timer steady at full alpha and
     * showing 00:00:00.
     */
    public void resetAll(){
        twinkleView.stopTwinkle();
        waveView.clearWave();
        timingView.stopBlink();
        timingView.resetTime();
    }

    /**
     * Takes elapsed milliseconds, which the timer formats as hours, minutes and seconds.
     */
    public void setElapsedTime(long time) {
        if(null != timingView) {
            timingView.setElapsedText(time);
        }
    }

    // Orientation codes: 0 = no rotation, 1 = 180 degrees, 2 = 90 degrees at the screen edge, 3 = -90 degrees at the opposite edge
    public void animateToPosition(int targetOrientation){

        // A bar that is not VISIBLE is not animated, so call showView first when it should appear
        // already turned.
        if(this.getVisibility() != View.VISIBLE){
            return;
        }

        if(targetOrientation == 0){
            // Each branch starts its animators from 0, so the bar begins from the unturned,
            // unshifted state; here 0 to 0 over 200 ms brings it back to rest.
            ObjectAnimator rotationAnim = ObjectAnimator.ofFloat(
                    JXVideoRecordView.this, "rotation", 0f, 0f);
            rotationAnim.setInterpolator(new LinearInterpolator());
            rotationAnim.setRepeatCount(0);
            rotationAnim.setDuration(200);

            ObjectAnimator translationXAnim = ObjectAnimator.ofFloat(
                    JXVideoRecordView.this, "translationX", 0, 0);
            translationXAnim.setRepeatCount(0);
            translationXAnim.setDuration(200);

            ObjectAnimator translationYAnim = ObjectAnimator.ofFloat(
                    JXVideoRecordView.this, "translationY", 0, 0);
            translationYAnim.setRepeatCount(0);
            translationYAnim.setDuration(200);

            rotationAnim.start();
            translationXAnim.start();
            translationYAnim.start();
        }
        else if(targetOrientation == 2){
            int myWidth = getWidth();
            int myHeight = getHeight();
            int bottom = getBottom();
            int top = getTop();
            // getTop and getBottom are relative to the parent, so centerY is the bar's vertical
            // centre in parent coordinates.
            float centerY = (top + bottom) / 2.0f;

            // Moves that centre to half the screen height; with top 100, bottom 220 and
            // screenHeight 2340, centerY is 160 and transY is 1010.
            float transY = screenHeight / 2.0f - centerY;
            // Rotation pivots on the view centre, so after 90 degrees the bar spans its height
            // horizontally; a centre starting at half the screen width lands half a height plus
            // the offset from the right edge, so screenWidth 1080, height 120 and density 3 give
            // 540 - 60 - 75 = 405.
            float transX = screenWidth / 2.0f - myHeight / 2.0f - EDGE_OFFSET * density;

            ObjectAnimator rotationAnim = ObjectAnimator.ofFloat(
                    JXVideoRecordView.this, "rotation", 0, 90);
            rotationAnim.setInterpolator(new LinearInterpolator());
            rotationAnim.setRepeatCount(0);
            rotationAnim.setDuration(200);

            ObjectAnimator translationXAnim = ObjectAnimator.ofFloat(
                    JXVideoRecordView.this, "translationX", 0, transX);
            translationXAnim.setRepeatCount(0);
            translationXAnim.setDuration(200);

            ObjectAnimator translationYAnim = ObjectAnimator.ofFloat(
                    JXVideoRecordView.this, "translationY", 0, transY);
            translationYAnim.setRepeatCount(0);
            translationYAnim.setDuration(200);

            rotationAnim.start();
            translationXAnim.start();
            translationYAnim.start();
        }
        else if(targetOrientation == 3){
            int myWidth = getWidth();
            int myHeight = getHeight();
            int bottom = getBottom();
            int top = getTop();
            float centerY = (top + bottom) / 2.0f;

            float transY = screenHeight / 2.0f - centerY;
            // Same distance as orientation 2 but negated, moving the bar toward the left edge
            // while rotating to -90.
            float transX = -(screenWidth / 2.0f - myHeight / 2.0f - EDGE_OFFSET * density);

            ObjectAnimator rotationAnim = ObjectAnimator.ofFloat(
                    JXVideoRecordView.this, "rotation", 0, -90);
            rotationAnim.setInterpolator(new LinearInterpolator());
            rotationAnim.setRepeatCount(0);
            rotationAnim.setDuration(200);

            ObjectAnimator translationXAnim = ObjectAnimator.ofFloat(
                    JXVideoRecordView.this, "translationX", 0, transX);
            translationXAnim.setRepeatCount(0);
            translationXAnim.setDuration(200);

            ObjectAnimator translationYAnim = ObjectAnimator.ofFloat(
                    JXVideoRecordView.this, "translationY", 0, transY);
            translationYAnim.setRepeatCount(0);
            translationYAnim.setDuration(200);

            rotationAnim.start();
            translationXAnim.start();
            translationYAnim.start();
        }
        else if(targetOrientation == 1){
            ObjectAnimator translationXAnim = ObjectAnimator.ofFloat(
                    JXVideoRecordView.this, "translationX", 0, 0);
            translationXAnim.setRepeatCount(0);
            translationXAnim.setDuration(200);

            ObjectAnimator translationYAnim = ObjectAnimator.ofFloat(
                    JXVideoRecordView.this, "translationY", 0, 0);
            translationYAnim.setRepeatCount(0);
            translationYAnim.setDuration(200);

            // Upside down in place: both translations end at 0 and rotation goes from 0 to 180.
            ObjectAnimator rotationAnim = ObjectAnimator.ofFloat(
                    JXVideoRecordView.this, "rotation", 0f, 180f);
            rotationAnim.setInterpolator(new LinearInterpolator());
            rotationAnim.setRepeatCount(0);
            rotationAnim.setDuration(200);

            rotationAnim.start();
            translationXAnim.start();
            translationYAnim.start();
        }
    }

    /**
     * INVISIBLE keeps the bar's layout space, so it stays measured while hidden.
     */
    public void hideView(){
        if(this.getVisibility() == View.VISIBLE) {
            this.setVisibility(View.INVISIBLE);
        }
    }

    public void showView(){
        if(this.getVisibility() != View.VISIBLE) {
            this.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Re-arms for a new take: twinkle alpha reset, wave paused and the timer blinking.
     */
    public void resetRecording() {
        twinkleView.resetTwinkle();
        waveView.clearWave();
        timingView.startBlink();
    }

    public void startRecording() {
        // Swaps the voice icon for the wave in their shared slot.
        if(voiceView.getVisibility() == View.VISIBLE) {
            voiceView.setVisibility(INVISIBLE);
        }

        if(waveView.getVisibility() == View.INVISIBLE) {
            waveView.setVisibility(VISIBLE);
        }

        twinkleView.startTwinkle();
        // resetRecording and resetAll leave the wave paused, so it is resumed in that case;
        // otherwise the drawable is started.
        if(waveView.isWavePaused()) {
            waveView.resumeWave();
        }
        else{
            waveView.startWave();
        }

        // stopBlink also sets the timer back to full opacity for the duration of the recording.
        timingView.stopBlink();
    }

    /**
     * Sets the same end positions as animateToPosition without animation or a visibility check,
     * then sets alpha to 1 for any code, even one outside 0 to 3.
     */
    public void applyPosition(int targetOrientation){
        Runnable updateProgress = new Runnable() {
            @Override
            public void run() {
                int myHeight = getHeight();
                if(targetOrientation == 0){

                    setTranslationX(0);
                    setTranslationY(0);
                    setRotation(0);

                }
                else if(targetOrientation == 2){
                    int bottom = getBottom();
                    int top = getTop();
                    float centerY = (top + bottom) / 2.0f;

                    float transY = screenHeight / 2.0f - centerY;
                    float transX = screenWidth / 2.0f - myHeight / 2.0f - EDGE_OFFSET * density;

                    setTranslationY(transY);
                    setTranslationX(transX);

                    setRotation(90);
                }
                else if(targetOrientation == 3){
                    int bottom = getBottom();
                    int top = getTop();
                    float centerY = (top + bottom) / 2.0f;

                    float transY = screenHeight / 2.0f - centerY;
                    float transX = -(screenWidth / 2.0f - myHeight / 2.0f - EDGE_OFFSET * density);

                    setTranslationY(transY);
                    setTranslationX(transX);

                    setRotation(-90);
                }
                else if(targetOrientation == 1){

                    setTranslationX(0);
                    setTranslationY(0);
                    setRotation(180);
                }

                setAlpha(1.0f);
            }
        };
        // Before the first layout the size and position are 0, so the offsets would come out
        // wrong; post runs the work later on the UI thread, normally after layout.
        if (getWidth() > 0) {
            updateProgress.run();
        } else {
            post(updateProgress);
        }
    }
}
