/*
 * Shows a horizontal strip of clickable progress bars, one per model, inside a scroll view, with a
 * template view at the upper left, and keeps one bar selected. The full constructor stores the
 * selected index and playback host, then calls setModels, which builds the template view and calls
 * buildProgressBars. That method creates the bars in order through createProgressBar, chaining
 * each bar to the one before it through lastProgressId. A bar click reaches onProgressClicked,
 * which updates selectedIndex, the filter chain's record index, the bar drawables and the scroll
 * offset, then tells the weakly held listener. Playback methods act on the animator of the bar at
 * selectedIndex, and the handler made in initScreenMetrics runs the delayed scrolls and callbacks.
 */
package com.pelrono.dratanix.module.symeLor.galviRix.record;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;
import com.pelrono.dratanix.components.camera.mireLorView.model.JXMireLorModel;
import com.pelrono.dratanix.components.media.audioWave.JXHorizontalScrollView;
import com.pelrono.dratanix.module.symeLor.base.JXBaseHorizontalLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import app.camera.callback.FilterChainProvider;

import recording.RecordFlowController;

import app.util.StringUtils;

public class JXGalviRixRecordView extends JXBaseHorizontalLayout
        implements JXProgressBarView.OnProgressClickListener {
    public static final String TAG = JXGalviRixRecordView.class.getSimpleName();
    /**
     * Width in dp of one bar slot: a 70 dp bar plus its 4 dp left margin. Both the scroll view
     * width and the scroll offsets are measured in these slots.
     */
    public static int itemWidthDp = 74;//70 + 4
    /**
     * Most bar slots the scroll view shows at once. With more models than this, the strip scrolls.
     */
    public static int visibleItemCount = 5;

    // 模板视图
    public JXGalviRixTemplateView templateView;

    // 进度条滚动视图
    public JXHorizontalScrollView scrollView;

    // 进度条总布局
    public JXBaseConstraintLayout contentLayout;
    /**
     * ID of the bar container. createProgressBar ties the top and bottom of every bar to it, the
     * left edge of the first bar and the right edge of the last.
     */
    public int contentLayoutId;
    public FilterChainProvider playbackHost;

    // 进度条列表
    public ArrayList<JXProgressBarView> progressBars;
    /**
     * ID of the most recently added bar. The next bar's left edge is tied to its right edge, so
     * bars must be created in index order starting at 0.
     */
    public int lastProgressId;

    public  ArrayList<JXMireLorModel> models;
    /**
     * Index into both models and progressBars, so it must stay within both lists.
     */
    public int selectedIndex = 0;

    /**
     * Held weakly, so callbacks are skipped once the listener object has been collected.
     */
    public WeakReference<OnGalviRixRecordListener> listener;

    // 在主线程中延时加载的执行Hander
    public Handler handler;

    /**
     * Chooses how scrollToSelected scrolls: true scrolls at once (set only for a click), false
     * posts the scroll 250 ms later on the handler.
     */
    public boolean smoothScroll = false;

    /**
     * Target scroll in pixels. The delayed runnable reads the field when it runs, so a later call
     * can change the target before the runnable fires.
     */
    public int scrollOffset = 0;

    public JXGalviRixRecordView(@NonNull Context context) {
        super(context);
    }

    public JXGalviRixRecordView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The list must be non-empty and index valid for it, because setModels reads
     * models.get(selectedIndex) first. The index and host are assigned before setModels because
     * buildProgressBars and scrollToSelected read them.
     */
    public JXGalviRixRecordView(@NonNull Context context, @Nullable AttributeSet attrs,
                               ArrayList<JXMireLorModel> models, int index, FilterChainProvider playbackHost){
        super(context, attrs);
        selectedIndex = index;
        this.playbackHost = playbackHost;
        setModels(models);
    }

    /**
     * This status check and the five after it each return a constant true, whatever the state.
     */
    @Override
    public boolean isRecording() {
        return true;
    }

    @Override
    public boolean isSwitching() {
        return true;
    }

    @Override
    public boolean isSessionActive() {
        return true;
    }

    @Override
    public boolean isCaptureEnabled() {
        return true;
    }

    @Override
    public boolean isFrontCamera() {
        return true;
    }

    @Override
    public boolean isExposureLocked() {
        return true;
    }

    @Override
    public void applyTransparentBackground() {
    }

    // 响应进度条的选中
    @Override
    public void onProgressClicked(int index) {
        // Clicking the bar that is already selected does nothing.
        if(selectedIndex != index){

            selectedIndex = index;
            smoothScroll = true;
            // Keeps the filter chain's record index in step, because scrollToSelected takes its
            // position from the chain and not from selectedIndex.
            if(playbackHost != null){
                RecordFlowController filterChain = playbackHost.getFilterChain();
                if(filterChain != null){
                    filterChain.setCurRecordIndex(index);
                }
            }
            // 清除所有选择状态，然后单独选中该进度条
            if(progressBars != null){
                for(int i=0;i<progressBars.size(); i++){
                    JXProgressBarView progressBar = progressBars.get(i);
                    progressBar.setSelectedDrawable(i == index);
                }
            }
            // 将其移动到中央
            scrollToSelected();

            // 给回调
            smoothScroll = false;
            // A loaded model is reported through onModelClicked after 250 ms, and an active record
            // presenter is finished first. A model that is not loaded refreshes the template view
            // and is reported through onIndexChanged at once.
            JXMireLorModel model = models.get(selectedIndex);
            if(model.isLoaded()){
                // Index and path are captured now, so the delayed callback reports the bar that
                // was clicked even if selectedIndex changes during the delay.
                final int finalIndex = selectedIndex;
                String path = model.getPath();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Host and chain are read again when the runnable runs, because they may
                        // have changed during the 250 ms.
                        if(playbackHost == null) return;
                        RecordFlowController filterChain = playbackHost.getFilterChain();
                        if(filterChain != null && filterChain.isRecordPresenterActive()){
                            filterChain.notifyFinish();
                        }
                        if(listener != null && listener.get() != null){
                            listener.get().onModelClicked(JXGalviRixRecordView.this, models, finalIndex, path);
                        }
                    }
                }, 250);
            }else {
                if(templateView != null){
                    templateView.updateModel(models.get(index));
                }
                if(listener != null && listener.get() != null){
                    listener.get().onIndexChanged(index);
                }
            }
        }
    }

    // 创建进度条
    public final JXProgressBarView createProgressBar(ArrayList<JXMireLorModel> models,
                                                int index, int normalRes, int selectedRes, int widthDp){
        JXMireLorModel model = models.get(index);
        JXProgressBarView progressBar = new JXProgressBarView(context, null, normalRes, selectedRes);
        // The tag holds the bar's position; the bar's click listener casts it back to Integer and
        // passes it to onProgressClicked.
        progressBar.setTag(index);
        progressBar.setListener(this);
        // The model timestamp, in ms, sets both the animator duration and the label: 2500 gives
        // "2.5 S".
        long duration = model.getTimestamp();
        progressBar.setProgressDuration(duration);
        String text = StringUtils.format("%.1f", duration * 1.0F / 1000) + " S";
        progressBar.setLabel(text);
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        // Converts dp to pixels: at density 3 a 70 dp bar is 210 px, and the 4 dp margin adds 12
        // px, making the 74 dp slot.
        params.width = (int) (widthDp * density);
        params.leftMargin = (int) ( 4 * density);
        // With one model, index 0 is both first and last, so the bar is tied to both sides of the
        // container.
        if(index == 0){
            params.leftToLeft = contentLayoutId;
        }else{
            params.leftToRight = lastProgressId;
        }
        if(index == models.size() - 1){
            params.rightToRight = contentLayoutId;
        }
        // 限定上下边距
        params.bottomToBottom = params.topToTop = contentLayoutId;
        progressBar.setLayoutParams(params);
        // 将当前进度条属性提供给后面的进度条使用
        contentLayout.addView(progressBar);

        // Read only after addView. The next createProgressBar call uses it as the left anchor.
        lastProgressId = progressBar.getId();
        return progressBar;
    }

    // 为拍摄作品创建多个进度条，多个进度条从一开始的占满全局访问被限制在了指定个数中，然后进行滚动
    public final void buildProgressBars(ArrayList<JXMireLorModel> models){
        // An empty or null list returns before any view is created, so scrollView and
        // contentLayout keep their earlier values.
        if(models == null || models.size() == 0) return;
        JXHorizontalScrollView scrollView = new JXHorizontalScrollView(context);
        int viewId = scrollView.getId();
        this.scrollView = scrollView;
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        int width;
        // One model gets a 104 dp strip (100 dp bar plus margin). Otherwise the width is
        // min(count, visibleItemCount) slots: 3 models give 222 dp, and 8 models give 370 dp,
        // showing five bars with the rest scrolled.
        if(models.size() == 1){
            width = (int) (104 * density);
        }else{
            int remainCount = models.size() > visibleItemCount ? visibleItemCount : models.size();
            width = (int) (remainCount * itemWidthDp * density);
        }
        params.width = width;
        params.bottomMargin = (int) (60 * density);
        // Height is 7% of the root. The strip sits 60 dp above the root's bottom and is centred by
        // its left and right constraints.
        params.matchConstraintPercentHeight = 0.07f;
        params.leftToLeft = params.rightToRight = params.bottomToBottom = rootLayoutId;
        scrollView.setLayoutParams(params);
        scrollView.setScrollBarSize(0);
        rootLayout.addView(scrollView);

        // 进度条的容器布局，放在滚动视图中
        JXBaseConstraintLayout contentLayout = new JXBaseConstraintLayout(context);
        contentLayoutId = contentLayout.getId();
        this.contentLayout = contentLayout;
        ConstraintLayout.LayoutParams contentParams = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        // Width is WRAP_CONTENT, so the container grows to the total width of the bars and the
        // scroll view can scroll across it.
        contentParams.leftToLeft = contentParams.rightToRight = contentParams.topToTop = contentParams.bottomToBottom = viewId;
        contentLayout.setLayoutParams(contentParams);
        scrollView.addView(contentLayout);

        // The same list object is reused across builds and is emptied before the new bars are
        // added.
        if(progressBars == null){
            progressBars = new ArrayList<>();
        }
        smoothScroll = false;
        progressBars.clear();
        // A single model gets the plain drawables and a 100 dp bar, and it is marked selected
        // whatever selectedIndex is.
        if(models.size() == 1){
            JXProgressBarView progressBar = createProgressBar(models, 0, R.drawable.bg_progress,
                    R.drawable.bg_progress_selected, 100);
            progressBar.setSelectedDrawable(true);
            progressBars.add(progressBar);
        }else {
            for (int i = 0; i < models.size(); i++) {
                // 根据进度条的位置使用不同的显示样式
                int normalRes = R.drawable.left_bg_progress;
                int selectedRes = R.drawable.left_bg_progress_selected;
                if (i > 0 && i < models.size() - 1) {
                    normalRes = R.drawable.mid_bg_progress;
                    selectedRes = R.drawable.mid_bg_progress_selected;
                } else if (i == models.size() - 1) {
                    normalRes = R.drawable.right_bg_progress;
                    selectedRes = R.drawable.right_bg_progress_selected;
                }

                JXProgressBarView progressBar = createProgressBar(models, i, normalRes, selectedRes, 70);
                if (i == selectedIndex) {
                    progressBar.setSelectedDrawable(true);
                }
                // A loaded model's bar is shown full.
                if (models.get(i).isLoaded()) {
                     progressBar.setProgress(100);
                }
                progressBars.add(progressBar);
            }
        }
        // smoothScroll is false here, so the scroll is posted 250 ms later instead of running at
        // once.
        scrollToSelected();
    }

    public final void addTemplateView(JXMireLorModel model){
        JXGalviRixTemplateView templateView = new JXGalviRixTemplateView(context, null, model);
        this.templateView = templateView;
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = (int) (50 * density);
        params.leftMargin = (int) (74 * density);
        params.matchConstraintPercentWidth = 0.22f;
        // Placed 50 dp from the top and 74 dp from the left of the root, with a width of 22% of
        // the root.
        params.leftToLeft = params.topToTop = rootLayoutId;
        templateView.setLayoutParams(params);
        rootLayout.addView(templateView);
    }

    public final void setModels(ArrayList<JXMireLorModel> models) {
        this.models = models;
        // The template view is built before the bars, so selectedIndex must already be valid for
        // this list.
        addTemplateView(models.get(selectedIndex));
        buildProgressBars(models);
    }


    // 开始模板的播放
    public void startTemplateAnimation() {
        if(templateView != null){
            templateView.expand();
        }
    }

    // 暂停当前进度条
    public void pauseProgress() {
        // 有进度条数组才能暂停
        if(progressBars != null && selectedIndex < progressBars.size()){
            JXProgressBarView progressBar = progressBars.get(selectedIndex);
            progressBar.pauseAnimation();
        }
    }

    // 继续播放当前进度条
    public void resumeProgress(){
        // 有进度条数组才能启动
        if(progressBars != null && selectedIndex < progressBars.size()){
            JXProgressBarView progressBar = progressBars.get(selectedIndex);
            progressBar.resumeAnimation();
        }
    }

    // 开始作品的播放
    public void startPlayback() {
        // Folds the template view and starts the selected bar's animator. It then disables clicks
        // on every bar, so the selection cannot change until enableProgressBars runs.
        if(templateView != null){
            templateView.onFold();
        }

        // 有进度条数组才需要启动
        if(progressBars != null && selectedIndex < progressBars.size()){
            JXProgressBarView progressBar = progressBars.get(selectedIndex);
            progressBar.startAnimation();
        }
        disableProgressBars();
    }

    // 结束当前进度条
    public void endProgress() {
        // 有进度条数组才能停止
        if(progressBars != null && selectedIndex < progressBars.size()){
            JXProgressBarView progressBar = progressBars.get(selectedIndex);
            progressBar.endAnimation();
        }
    }

    /**
     * 将进度条滚动到索引值，中间选中的进度条位置
     * 1. 设置当前进度条位置
     * 2. 如果当前索引靠近末尾，则滚动到最大偏移量
     * 3. 如果进度条绑定索引小于两侧绘制的进度条数量，则不需要滚动
     * 4. 处理进度条数量超过五个的情况，将当前选中的进度条显示在第三个位置
     */
    public final void scrollToSelected(){
        // The method returns with no scroll when 5 or fewer bars exist, because they all fit in
        // the visible width.
        if(progressBars == null || scrollView == null) return;
        // 只有当超出可见数量时才需要滚动
        if(progressBars.size() <= visibleItemCount) return;
        // Offset that shows the last five bars: 8 bars at density 3 give (8 − 5) × 74 × 3 = 666
        // px.
        int maxScrollOffset = (int) ((progressBars.size() - visibleItemCount) * itemWidthDp * density);
        // Slot in the visible window, counted from 1, where the current bar is held: 5 / 2 = 2,
        // and since 5 is odd this becomes 3, the middle slot.
        int surround = visibleItemCount / 2;
        if(visibleItemCount % 2 != 0){
            surround++;
        }
        // From this index on, the strip stays pinned at the maximum offset: 8 − 3 = 5 for 8 bars.
        int finalIndex = progressBars.size() - surround;
        // 超过第三个元素的都需要处理滚动偏移量
        int curIndex = 0;
        // Without playbackHost or a filter chain, the index stays 0 and the strip always scrolls to the start.
        if(playbackHost != null){
            RecordFlowController filterChain = playbackHost.getFilterChain();
            if(filterChain != null){
                curIndex = filterChain.getCurRecordIndex();
            }
        }
        // Worked case with 8 bars at density 3: index 1 gives 2 ≤ 3, so 0 px. Index 4 gives (5 −
        // 3) × 74 × 3 = 444 px, showing bars 2–6 with bar 4 in the middle. Index 6 is ≥ 5, so 666
        // px.
        int keyPointIndex = curIndex + 1;
        if(keyPointIndex <= surround){
            scrollOffset = 0;
        }else if(curIndex >= finalIndex){
            scrollOffset = maxScrollOffset;
        }else{
            scrollOffset = (int) ((keyPointIndex - surround) * itemWidthDp * density);
        }
        // On the delayed path, the runnable reads scrollOffset when it runs, so it uses the latest
        // value.
        if(smoothScroll) {
            scrollView.smoothScrollTo(scrollOffset, 0);
        }else{
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(scrollView != null) {
                        scrollView.smoothScrollTo(scrollOffset, 0);
                    }
                }
            }, 250);
        }
    }

    /**
     * Does the same selection and drawable update as a click, but skips the filter chain and the
     * listener and uses the delayed scroll. The scroll position still comes from the chain's
     * record index.
     */
    public void selectIndexSilently(int index) {
        if(index != selectedIndex){
            selectedIndex = index;
            smoothScroll = false;
            if(progressBars != null){
                for(int i=0;i<progressBars.size(); i++){
                    JXProgressBarView progressBar = progressBars.get(i);
                    progressBar.setSelectedDrawable(i == index);
                }
            }
            scrollToSelected();
        }
    }

    /**
     * A disabled bar no longer fires its click listener, so onProgressClicked cannot be reached.
     */
    public void disableProgressBars() {
        if(progressBars != null){
            for(JXProgressBarView progressBar: progressBars){
                progressBar.disableProgress();
            }
        }
    }

    public void enableProgressBars() {
        if(progressBars != null){
            for(JXProgressBarView progressBar: progressBars){
                progressBar.enableProgress();
            }
        }
    }

    // 重新创建进度条，并更新滚动视图的宽度
    public final void rebuildProgressBars(){
        // Needs progressBars and models to be non-null, so buildProgressBars must have run first.
        // It reuses the existing scroll view and container, and the width is recomputed with the
        // same rule as the first build.
        smoothScroll = false;
        progressBars.clear();
        if(models.size() == 1){
            JXProgressBarView progressBar = createProgressBar(models, 0, R.drawable.bg_progress,
                    R.drawable.bg_progress_selected, 100);
            progressBar.setSelectedDrawable(true);
            progressBars.add(progressBar);
        }else {
            for (int i = 0; i < models.size(); i++) {
                // 根据进度条的位置使用不同的显示样式
                int normalRes = R.drawable.left_bg_progress;
                int selectedRes = R.drawable.left_bg_progress_selected;
                if (i > 0 && i < models.size() - 1) {
                    normalRes = R.drawable.mid_bg_progress;
                    selectedRes = R.drawable.mid_bg_progress_selected;
                } else if (i == models.size() - 1) {
                    normalRes = R.drawable.right_bg_progress;
                    selectedRes = R.drawable.right_bg_progress_selected;
                }
                JXProgressBarView progressBar = createProgressBar(models, i, normalRes, selectedRes, 70);
                if (i == selectedIndex) {
                    progressBar.setSelectedDrawable(true);
                }
                if (models.get(i).isLoaded()) {
                    progressBar.setProgress(100);
                }
                progressBars.add(progressBar);
            }
        }
        if(scrollView != null){
            ViewGroup.LayoutParams params = scrollView.getLayoutParams();
            int width;
            if(models.size() == 1){
                width = (int) (104 * density);
            }else{
                int remainCount = models.size() > visibleItemCount ? visibleItemCount : models.size();
                width = (int) (remainCount * itemWidthDp * density);
            }
            params.width = width;
            // Width is changed on the existing params object, so requestLayout is needed to apply
            // it.
            scrollView.requestLayout();
        }
        scrollToSelected();
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    /**
     * The template view is updated first from models.get(selectedIndex), so the index must be
     * valid for the new list.
     */
    public void updateModels(ArrayList<JXMireLorModel> models, int selectedIndex, boolean reset){
        this.models = models;
        this.selectedIndex = selectedIndex;
        if(templateView != null) {
            templateView.updateModel(models.get(selectedIndex));
        }
        if(progressBars != null){
            for (JXProgressBarView progressBar: progressBars){
                // Old bar views are taken out of the container here because rebuildProgressBars
                // only empties the list. contentLayout must exist whenever progressBars does.
                contentLayout.removeView(progressBar);
            }
        }

        rebuildProgressBars();
        if(progressBars != null && this.selectedIndex < progressBars.size()) {
            JXMireLorModel thisModel = models.get(this.selectedIndex);
            // Label uses the same one-decimal seconds format as createProgressBar: 12000 ms gives
            // "12.0 S".
            String progress = StringUtils.format("%.1f", thisModel.getTimestamp() * 1.0F / 1000) + " S";
            progressBars.get(this.selectedIndex).setLabel(progress);
        }
    }

    /**
     * 监听录制休息界面内部的变更
     */
    public interface OnGalviRixRecordListener{
        /**
         * 当选择列表中的索引发生改变时的回调
         * @param index 当前选定的索引位置
         */
        void onIndexChanged(int index);

        /**
         * 当某一个模板被点击时的回调
         * @param layout       当前的录制视图
         * @param models       模板数组
         * @param index        当前被点击项的索引
         * @param path 被点击项对应的资源路径
         */
        void onModelClicked(JXBaseHorizontalLayout layout, ArrayList<JXMireLorModel> models, int index, String path);

        /**
         * Called from onAttachedToWindow, after the template view has prepared its expand.
         */
        void onAttached(JXBaseHorizontalLayout layout);
    }

    /**
     * Sets only the selected bar. The bar ignores values outside 0–100.
     */
    public void setProgress(int progress) {
        if(progressBars != null && selectedIndex < progressBars.size()){
            progressBars.get(selectedIndex).setProgress(progress);
        }
    }

    public void setListener(OnGalviRixRecordListener listener) {
        // Only a weak reference is kept, so the caller must hold the listener strongly or
        // callbacks stop.
        this.listener = new WeakReference<>(listener);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if(templateView != null) {
            templateView.prepareExpand();
        }
        if(listener != null && listener.get() != null){
            listener.get().onAttached(this);
        }
    }

    @Override
    public boolean isConfigured() {
        // Needs playbackHost to be non-null. Returns true when there is no filter chain or its
        // record presenter is not active.
        RecordFlowController filterChain = playbackHost.getFilterChain();
        return filterChain == null || !filterChain.isRecordPresenterActive();
    }

    @Override
    public void initScreenMetrics(){
        super.initScreenMetrics();
        // The handler is created once, on the main looper. It must exist before onProgressClicked
        // or scrollToSelected post to it.
        if(handler == null){
            handler = new Handler(Looper.getMainLooper());
        }
    }
}
