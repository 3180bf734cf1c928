/*
 * Shows one bar item: a constraint layout holding an inflated horizontal ProgressBar with a
 * centred white text label on top. The constructor that takes drawable IDs stores them, builds the
 * layout, then binds listeners. A click passes the view's Integer tag to a weakly held
 * OnProgressClickListener, and a ValueAnimator from 0 to 100 drives setProgress from its elapsed
 * play time. The animator is created in initScreenMetrics, and bindListeners adds the update
 * listener only if the animator already exists at that point. The start, pause, resume and end
 * methods each act only when the animator is in the matching state, and setSelectedDrawable swaps
 * between the two drawables.
 */
package com.pelrono.dratanix.module.symeLor.galviRix.record;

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

import java.lang.ref.WeakReference;

import app.util.ViewRotationUtils;
import ui.fragments.LayoutParamsFactory;

public class JXProgressBarView extends JXBaseConstraintLayout {

    public static final String TAG = JXProgressBarView.class.getSimpleName();

    public WeakReference<OnProgressClickListener> listener;

    public ProgressBar progressBar;

    /**
     * Kept so addLabel can show text set earlier; setLabel updates both this field and the view.
     */
    public String text = "";

    public TextView label;

    public ValueAnimator animator;

    /**
     * Drawable resource IDs for the plain and selected looks. Both are read by addProgressBar and
     * setSelectedDrawable.
     */
    public int normalDrawableRes, selectedDrawableRes;

    public JXProgressBarView(@NonNull Context context) {
        super(context);
    }

    public JXProgressBarView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public JXProgressBarView(@NonNull Context context, @Nullable AttributeSet attrs, int normalDrawableRes, int selectedDrawableRes){
        super(context, attrs);
        // The drawable IDs are assigned before buildLayout because addProgressBar reads
        // normalDrawableRes. bindListeners runs after buildLayout because it needs progressBar.
        this.normalDrawableRes = normalDrawableRes;
        this.selectedDrawableRes = selectedDrawableRes;
        buildLayout();
        bindListeners();
    }

    public final void buildLayout(){
        ConstraintLayout container = new ConstraintLayout(context);
        ConstraintLayout.LayoutParams params = LayoutParamsFactory.createLayoutParams(
                container, ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        // The container fills this view, and both the bar and the label are tied to the
        // container's edges.
        params.leftToLeft = params.rightToRight = params.topToTop = params.bottomToBottom = viewId;
        container.setLayoutParams(params);
        addView(container);

        addProgressBar(container);
        addLabel(container);
    }

    /**
     * 点击进度条的响应
     */
    public interface OnProgressClickListener{
        /**
         * 当某一个进度条被点击后的响应
         * @param curIndex 当前点击的进度条的索引
         */
        void onProgressClicked(int curIndex);
    }

    /**
     * A disabled ProgressBar does not perform clicks, so the tag callback stops until
     * enableProgress runs.
     */
    public void disableProgress(){
        if(progressBar != null){
            progressBar.setEnabled(false);
        }
    }
    public void enableProgress(){
        if(progressBar != null){
            progressBar.setEnabled(true);
        }
    }

    public final void bindListeners() {
        if(progressBar != null){
            progressBar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks with no listener, or with a collected listener, are dropped.
                    if(listener != null && listener.get() != null){
                        // The index comes from the view's tag, which must be an Integer.
                        // JXGalviRixRecordView sets it to the bar's position.
                        int index = (Integer)getTag();
                        listener.get().onProgressClicked(index);
                    }
                }
            });
        }

        if(animator != null) {
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                    // Progress comes from elapsed time, not the animated value: 1500 ms into a
                    // 6000 ms run gives 1500 × 100 / 6000 = 25.
                    int progress = (int) (animation.getCurrentPlayTime() * 100 / animation.getDuration());
                    setProgress(progress);
                }
            });
        }
    }

    public final void addProgressBar(ConstraintLayout container){
        int id = container.getId();

        // The layout is inflated with no parent, so its layout params are set here. Its root must
        // be a ConstraintLayout that contains horizontalProgressBar.
        View child = (ConstraintLayout) LayoutInflater.from(context).inflate(R.layout.horizontal_progress_bar, null);
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT);
        params.leftToLeft = params.rightToRight = params.topToTop = params.bottomToBottom = id;
        child.setLayoutParams(params);

        ProgressBar progress = (ProgressBar) child.findViewById(R.id.horizontalProgressBar);
        // The bar starts with the plain drawable; setSelectedDrawable swaps it later.
        progress.setProgressDrawable(context.getDrawable(normalDrawableRes));
        progressBar = progress;
        container.addView(child);
    }

    public final void addLabel(ConstraintLayout container){
        int id = container.getId();

        TextView label = new TextView(context);
        ViewRotationUtils.ensureViewId(label);
        label.setGravity(Gravity.CENTER);
        label.setText(text);
        label.setTextColor(Color.WHITE);
        label.setTextSize(14f);
        this.label = label;
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT);
        params.leftToLeft = params.rightToRight = params.topToTop = params.bottomToBottom = id;
        label.setLayoutParams(params);

        container.addView(label);
    }

    /**
     * 暂停进度条的进度
     */
    public void pauseAnimation(){
        // Pause runs only when the animator is not already paused, and resume below runs only when
        // it is paused.
        if(animator != null && !animator.isPaused()) {
            animator.pause();
        }
    }

    /**
     * 继续进度条的进度
     */
    public void resumeAnimation(){
        if(animator != null && animator.isPaused()) {
            animator.resume();
        }
    }

    /**
     * 开启进度条的进度
     */
    public void startAnimation(){
        // Has no effect if the animator is already running or has not been created.
        if(animator != null && !animator.isRunning()) {
            animator.start();
        }
    }

    /**
     * 立即停止进度条的进度
     */
    public void endAnimation(){
        if(animator != null && animator.isRunning()){
            animator.end();
        }
    }

    /**
     * 设置进度条的进度
     * @param progress [0-100]
     */
    public void setProgress(int progress){
        // Values outside 0–100 are dropped without change.
        if(progress < 0 || progress > 100) return ;
        if(progressBar != null){
            progressBar.setProgress(progress);
        }
    }

    /**
     * 设置进度条是否显示为选中样式
     */
    public void setSelectedDrawable(boolean button) {
        // A new drawable is loaded each call. Needs progressBar, which buildLayout sets.
        Drawable drawable = context.getDrawable(button ? selectedDrawableRes : normalDrawableRes);
        progressBar.setProgressDrawable(drawable);
    }

    /**
     * 设置文本
     */
    public void setLabel(String text){
        this.text = text;
        if(label != null){
            label.setText(text);
        }
    }

    /**
     * 添加监听器
     */
    public void setListener(OnProgressClickListener listener){
        this.listener = new WeakReference<OnProgressClickListener>(listener);
    }

    /**
     * 设置进度条进度变化的总时长
     * @param milliseconds 设置的进度时间，以毫秒为单位
     */
    public void setProgressDuration(long milliseconds){
        // Has no effect until initScreenMetrics has created the animator.
        if(animator != null) {
            animator.setDuration(milliseconds);
        }
    }

    @Override
    public void initScreenMetrics(){
        super.initScreenMetrics();
        // Each call replaces the animator with a new 0-to-100 one targeting this view; any
        // duration or listener set on the old one stays behind.
        animator = ValueAnimator.ofInt(0, 100);
        animator.setTarget(this);
    }
}
