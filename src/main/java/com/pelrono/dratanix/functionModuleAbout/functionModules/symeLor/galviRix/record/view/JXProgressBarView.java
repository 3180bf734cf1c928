/*
 * Draws a horizontal progress bar from an inflated layout, with a centred white title over it,
 * both inside an inner ConstraintLayout that fills this view. A ValueAnimator created in init
 * drives the bar: its update listener turns the elapsed share of the duration into a progress from
 * 0 to 100, and the pause, resume, start and end methods control it. A click on the bar reports
 * this view's integer tag to a weakly held OnProgressClickListener, and applyProgressDrawable
 * switches between the normal and selected drawables given to the constructor.
 */
package com.pelrono.dratanix.functionModuleAbout.functionModules.symeLor.galviRix.record.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;

import views.ViewHelper;
import ui.fragments.LayoutParamsFactory;

import java.lang.ref.WeakReference;

public class JXProgressBarView extends JXBaseConstraintLayout {
    public final static String TAG = JXProgressBarView.class.getSimpleName();

    //标题文字
    public String text = "";

    //标题 View
    public TextView titleView;
    public ProgressBar progressBar;
    public ValueAnimator animator;

    /**
     * Held weakly, so clicks are dropped once the listener is collected; the caller must keep a
     * strong reference.
     */
    public WeakReference<OnProgressClickListener> listenerRef;

    /**
     * Drawable resource ids for the normal and selected looks; the constructor must set them
     * before buildLayout runs.
     */
    public int progressDrawableRes, selectedDrawableRes;

    public JXProgressBarView(@NonNull Context context) {
        super(context);
    }

    public JXProgressBarView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The resource ids are stored before buildLayout because addProgressBar reads
     * progressDrawableRes; bindListeners comes after so that progressBar already exists.
     */
    public JXProgressBarView(@NonNull Context context, @Nullable AttributeSet attrs, int progressDrawableRes, int selectedDrawableRes) {
        super(context, attrs);
        this.progressDrawableRes = progressDrawableRes;
        this.selectedDrawableRes = selectedDrawableRes;
        buildLayout();
        bindListeners();
    }

    @Override
    public void init() {
        super.init();
        // Only the animator's timing is used: the update listener derives progress from the play
        // time, not from this 0 to 100 range.
        animator = ValueAnimator.ofInt(0, 100);
        animator.setTarget(this);
    }

    public void disableBar() {
        if (progressBar != null) {
            progressBar.setEnabled(false);
        }
    }

    public void enableBar() {
        if (progressBar != null) {
            progressBar.setEnabled(true);
        }
    }

    public final void bindListeners() {
        if (progressBar != null) {
            progressBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listenerRef != null && listenerRef.get() != null) {
                        // The tag must hold an Integer before a click reaches here with a listener
                        // set; a missing tag fails on unboxing, and any other type fails the cast.
                        int index = (int) getTag();
                        listenerRef.get().onProgressClick(index);
                    }
                }
            });
        }
        // animator is null unless init has run, and in that case no progress updates are attached.
        if (animator != null) {
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                    long elapsedTime = animation.getCurrentPlayTime();
                    long totalTime = animation.getDuration();

                    // Progress comes from elapsed time rather than the animated value: 1250ms into
                    // a 5000ms run gives 1250*100/5000 = 25. The duration is the divisor, so it
                    // must stay above zero; results outside 0 to 100 are dropped by
                    // setProgressValue.
                    int progress = (int)((elapsedTime * 100 / totalTime));

                    setProgressValue(progress);
                }
            });
        }
    }

    public final void addProgressBar(ConstraintLayout layout) {
        int id = layout.getId();
        // Inflated with a null parent, so the params that fill the inner layout are set here
        // instead.
        ConstraintLayout view = (ConstraintLayout) LayoutInflater.from(context).inflate(R.layout.horizontal_progress_bar, null);
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        params.topToTop = id;
        params.rightToRight = id;
        params.leftToLeft = id;
        params.bottomToBottom = id;
        view.setLayoutParams(params);
        ProgressBar progressBar = view.findViewById(R.id.horizontalProgressBar);
        // progressDrawableRes must be a valid drawable id by this point.
        progressBar.setProgressDrawable(context.getDrawable(progressDrawableRes));
        this.progressBar = progressBar;
        layout.addView(view);
    }

    /**
     * Added after the bar so the title draws over it; it starts with whatever text holds, so text
     * set through setTitleText before buildLayout is still shown.
     */
    public final void addTitleView(ConstraintLayout layout) {
        int id = layout.getId();
        TextView titleView = new TextView(context);
        ViewHelper.apply(titleView);
        titleView.setGravity(Gravity.CENTER);
        titleView.setText(text);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(14);
        this.titleView = titleView;
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        params.topToTop = id;
        params.rightToRight = id;
        params.leftToLeft = id;
        params.bottomToBottom = id;
        titleView.setLayoutParams(params);
        layout.addView(titleView);
    }

    public final void buildLayout() {
        ConstraintLayout layout = new ConstraintLayout(context);
        ConstraintLayout.LayoutParams params = LayoutParamsFactory.createMatchParentParams(layout, ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        params.topToTop = layoutId;
        params.rightToRight = layoutId;
        params.leftToLeft = layoutId;
        params.bottomToBottom = layoutId;
        layout.setLayoutParams(params);
        addView(layout);
        addProgressBar(layout);
        addTitleView(layout);
    }

    //暂停进度条动画
    public void pauseAnimation() {
        // The isPaused guard makes repeated pauses harmless; resumeAnimation below acts only on a
        // paused animator.
        if (animator != null && !animator.isPaused()) {
            animator.pause();
        }
    }

    //恢复进度条动画
    public void resumeAnimation() {
        if (animator != null && animator.isPaused()) {
            animator.resume();
        }
    }

    //设置进度条 持续时间
    public void setProgressDuration(long duration) {
        if (animator != null) {
            animator.setDuration(duration);
        }
    }

    //开始进度条动画
    public void startAnimation() {
        // A call while the animator is already running is ignored rather than restarting it.
        if (animator != null && !animator.isRunning()) {
            animator.start();
        }
    }

    //结束进度条动画
    public void endAnimation() {
        // end jumps the animator to its final state and fires one last update.
        if (animator != null && animator.isRunning()) {
            animator.end();
        }
    }

    //设置进度条 进度
    public void setProgressValue(int progress) {
        // Out-of-range values are ignored, not clamped; 101, for example, leaves the bar
        // unchanged.
        if (progress < 0 || progress > 100) {
            return;
        }
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
    }

    public void applyProgressDrawable(boolean selected) {
        // There is no null check here: call this only after buildLayout has created progressBar.
        Drawable drawable = context.getDrawable(selected ? selectedDrawableRes : progressDrawableRes);
        progressBar.setProgressDrawable(drawable);
    }

    public void setTitleText(String text) {
        this.text = text;

        if (titleView != null) {
            titleView.setText(text);
        }
    }

    public void setListener(OnProgressClickListener listener) {
        listenerRef = new WeakReference<>(listener);
    }

    /**
     * position is the Integer tag of this view at the moment of the click.
     */
    public interface OnProgressClickListener {
        public void onProgressClick(int position);
    }
}
