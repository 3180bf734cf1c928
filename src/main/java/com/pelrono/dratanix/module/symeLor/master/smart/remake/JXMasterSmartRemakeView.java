/*
 * Builds and runs a review screen for a recording made of several segments. The screen has a video
 * player for one segment and an exit caption that opens a save-to-draft dialog. Below them is a
 * strip with a remake button, a scrolling row of one progress bar per model, and a next button.
 * initModels creates these views in a fixed order, because later constraints refer to view ids
 * that earlier steps capture. Taps on bars, buttons and dialog choices update currentIndex and
 * selectedIndex, change the player's source and report to a weakly held RemakeListener. Once every
 * model is loaded, the next button starts VideoComposer, and its onSuccess callback passes the
 * result back through the filter chain and the listener.
 */
package com.pelrono.dratanix.module.symeLor.master.smart.remake;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.camera.callback.FilterChainProvider;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;
import com.pelrono.dratanix.components.camera.mireLorView.model.JXMireLorModel;
import com.pelrono.dratanix.components.media.audioWave.JXHorizontalScrollView;
import com.pelrono.dratanix.components.media.videoPlayer.JXVideoView;
import com.pelrono.dratanix.module.symeLor.base.JXBaseHorizontalLayout;
import com.pelrono.dratanix.module.symeLor.galviRix.compose.VideoComposer;
import com.pelrono.dratanix.module.symeLor.galviRix.record.JXProgressBarView;
import com.pelrono.dratanix.ui.JXFastVideoView;

import app.device.OrientationManager;

import app.dialog.MessageDialog;

import helper.RemakeHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import recording.RecordFlowController;

import app.util.StringUtils;
import app.util.ViewRotationUtils;

//智能模式的重制
public class JXMasterSmartRemakeView extends JXBaseHorizontalLayout implements JXVideoView.PlaybackListener, JXProgressBarView.OnProgressClickListener, MessageDialog.MessageListener, VideoComposer.ComposeListener, JXFastVideoView.PlaybackListener {

    public static final String TAG = "JXMasterSmartRemakeView";

    /**
     * Each id is captured when its view is created so that later constraints can point at it.
     * videoViewId must be set by addVideoView before buildContentLayout places the strip under the
     * player.
     */
    public int videoViewId;
    public int progressContainerId;
    /**
     * Holds the id of the most recently added progress bar. createProgressBar chains each new bar
     * to it, so bars must be created in index order.
     */
    public int lastProgressId;
    public int scrollViewId;

    public ConstraintLayout contentLayout;
    public FilterChainProvider editorHost;
    public JXFastVideoView videoView;
    public TextView exitText;
    /**
     * Holds one bar per model in model order, so a list index equals a model index;
     * setSelectedIndex, onProgressClicked and updateModels depend on this.
     */
    public ArrayList<JXProgressBarView> progressBars;
    public Button remakeButton;
    public Button nextButton;
    public JXBaseConstraintLayout progressContainer;
    public JXHorizontalScrollView scrollView;
    public Handler uiHandler;
    public ArrayList<JXMireLorModel> models;

    /**
     * currentIndex is the segment shown in the player and used for remake, save and compose;
     * selectedIndex is the highlighted bar. They differ after a tap on an unloaded bar, which
     * moves selectedIndex but leaves currentIndex unchanged.
     */
    public int currentIndex = 0;
    public int selectedIndex = 0;
    public VideoComposer composer;
    /**
     * When true, scrollToCurrent scrolls at once; when false, it posts the scroll 250 ms later.
     * onProgressClicked sets it to true only around its own scrollToCurrent call.
     */
    public boolean smoothScroll = false;

    /**
     * Callbacks to the owner. onRequireItem asks for a model that is not loaded yet,
     * onRemakeRequested asks to redo the current one, and onSaveComplete follows a successful
     * compose.
     */
    public interface RemakeListener {
        void onRecordStateChanged(int selectedIndex);
        void onChooseMusicDone();
        void onRequireItem(JXBaseHorizontalLayout view, ArrayList<JXMireLorModel> models, int pos);
        void onRemakeRequested(JXBaseHorizontalLayout view, ArrayList<JXMireLorModel> models, int pos);
        void onAttachView(JXBaseHorizontalLayout view);
        void onSaveComplete(ArrayList<JXMireLorModel> models, int selectedIndex, String outputPath);
    }

    /**
     * Held weakly, so this view does not keep the listener alive; every callback site checks both
     * the reference and get() and skips the call if either is null.
     */
    public WeakReference<RemakeListener> listenerRef;
    public RemakeHelper remakeHelper;
    public MessageDialog saveDialog;

    /**
     * 74 dp is the 70 dp bar width plus its 4 dp left margin, so each multiple of it moves the row
     * by exactly one bar. These fields are static, so all instances share them.
     */
    public static int itemWidthDp = 74; // 每个 item 的宽度（dp）
    public static int maxVisibleCount = 5; // 可见 item 数量
    /**
     * The delayed scroll reads this field when it runs, not when it is posted, so a newer
     * scrollToCurrent value replaces the one an earlier post would have used.
     */
    public int scrollOffset = 0; // 目标滚动位置（像素）

    public JXMasterSmartRemakeView(@NonNull Context context) {
        super(context);
    }

    public JXMasterSmartRemakeView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public JXMasterSmartRemakeView(@NonNull Context context
            , @Nullable AttributeSet attrs
            , ArrayList<JXMireLorModel> models
            , int index
            , String albumPath
            , FilterChainProvider editorHost) {
        super(context, attrs);

        this.editorHost = editorHost;
        // Passes the host to the helper only if the helper already exists at this point; otherwise
        // the helper never receives it from here.
        if(remakeHelper != null) {
            remakeHelper.setEditorHost(editorHost);
        }

        if(editorHost != null){
            editorHost.getFilterChain().setCurrentFilePath(albumPath);
        }

        // Runs after editorHost is set because building the strip calls scrollToCurrent, which
        // reads the host's selected index.
        initModels(models, index, albumPath);
    }

    //构建内容布局
    public final void buildContentLayout(ArrayList<JXMireLorModel> models) {
        ConstraintLayout constraintLayout = new ConstraintLayout(context);
        ViewRotationUtils.ensureViewId(constraintLayout);
        // Must be assigned before the buttons are created, because addRemakeButton and
        // addNextButton add to this field, not to the local variable.
        contentLayout = constraintLayout;
        // 设置布局参数
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, 0);

        params.bottomMargin = (int) (30 * density);
        // A height of 0 with a 0.12 percent height makes the strip 12% of the root's height, with
        // a 30 dp bottom margin.
        params.matchConstraintPercentHeight = 0.12f;
        params.leftToLeft = rootLayoutId;
        params.rightToRight = rootLayoutId;
        // videoViewId must already hold the player's id, so addVideoView has to run first;
        // onOpenTimeout changes this constraint when it recreates the player.
        params.topToBottom = videoViewId;
        params.bottomToBottom = rootLayoutId;
        constraintLayout.setLayoutParams(params);
        // Both layout calls below come after buildProgressBars because they place the buttons
        // relative to scrollViewId, which that step sets.
        rootLayout.addView(constraintLayout);

        // 添加"重新拍摄"按钮
        addRemakeButton();

        // 构建进度条容器
        buildProgressBars(constraintLayout, models);

        // 添加"下一步"按钮
        addNextButton();

        // 布局重新拍摄按钮
        layoutRemakeButton(constraintLayout);
        // 布局下一步按钮
        layoutNextButton(constraintLayout);
    }

    public final void addExitText() {
        TextView textView = new TextView(context);
        ViewRotationUtils.ensureViewId(textView);
        textView.setText(getResources().getString(R.string.exit_caption));
        textView.setTextColor(0xFFFFFFFF);
        textView.setTextSize(18);
        exitText = textView;

        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
        );
        params.topMargin = (int) (30 * density);
        params.rightMargin = (int) (30 * density);
        params.rightToRight = rootLayoutId;
        params.topToTop = rootLayoutId;
        textView.setLayoutParams(params);

        rootLayout.addView(textView);

        // A tap on the caption opens the save-to-draft dialog instead of leaving directly.
        textView.setOnClickListener(v -> showSaveDialog());
    }

    public final void addRemakeButton() {
        Button button = new Button(context);
        ViewRotationUtils.ensureViewId(button);
        remakeButton = button;
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(getResources().getColor(R.color.black));
        // The stroke width of 4 is in raw pixels, while the corner radius is scaled by density.
        drawable.setStroke(4, getResources().getColor(R.color.white));
        drawable.setCornerRadius(18 * density);
        button.setBackground(drawable);
        button.setText(getResources().getString(R.string.remake));
        button.setTextColor(0xFFFFFFFF);
        button.setTextSize(12);

        button.setOnClickListener(v -> onLeftClick());
        contentLayout.addView(button);
    }

    public final void layoutRemakeButton(ConstraintLayout contentLayout) {
        int parentViewId = contentLayout.getId();

        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                0
        );
        params.topToTop = parentViewId;
        params.bottomToBottom = parentViewId;
        // Puts the button's right edge 30 dp to the left of the scroll view; the 36 dp height
        // replaces the 0 passed to the constructor.
        params.rightToLeft = scrollViewId;
        params.rightMargin = (int) (30 * density);
        params.height = (int) (36 * density);
        remakeButton.setLayoutParams(params);
    }

    //开启合成
    public final void startCompose() {
        // Gathers each model's path in model order. If models is null or empty the list stays
        // empty, but the composer is still called. Results come back in onSuccess or onFailed
        // because initScreenMetrics registers this view as the composer's listener.
        ArrayList<String> videoPaths = new ArrayList<>();
        if (models != null && models.size() > 0) {
            for (JXMireLorModel model : models) {
                videoPaths.add(model.getPath());
            }
        }
        if (composer != null) {
            composer.concatVideos(context, models, videoPaths, false);
        }
    }


    public final JXProgressBarView createProgressBar(ArrayList<JXMireLorModel> models, int index, int bgRid, int selectedRid, int marginDp)
    {
        JXProgressBarView progress = new JXProgressBarView(context,null,bgRid, selectedRid);
        // The tag holds the model index, and this view receives the bar's clicks through
        // onProgressClicked.
        progress.setTag(index);
        progress.setListener(this);
        // The label is the model's timestamp divided by 1000, shown to one decimal place; for
        // example, 1500 becomes "1.5 S".
        progress.setLabel(StringUtils.format("%.1f",models.get(index).getTimestamp() * 1.0f/1000) + " S");
        // Only loaded models are filled to 100 here; unloaded bars keep the bar view's starting
        // progress.
        if(models.get(index).isLoaded()){
            progress.setProgress(100);
        }

        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT
        );
        params.matchConstraintPercentHeight = 0.7f;
        // A fixed width of marginDp (70 dp) plus the 4 dp left margin gives the 74 dp step that
        // itemWidthDp and scrollToCurrent assume.
        params.width = (int) (marginDp * density);
        params.leftMargin = (int) (4 * density);

        // Bars form a chain from left to right. The first attaches to the container's left edge,
        // each later bar to lastProgressId, and the last bar also to the container's right edge; a
        // single model is both first and last.
        if(index == 0) {
            params.leftToLeft = progressContainerId;
        } else {
            params.leftToRight = lastProgressId;
        }
        if(index == models.size() - 1 ) {
            params.rightToRight = progressContainerId;
        }
        params.bottomToBottom = progressContainerId;
        params.topToTop = progressContainerId;

        progress.setLayoutParams(params);
        progressContainer.addView(progress);

        lastProgressId = progress.getId();
        return progress;
    }

    public final void buildProgressBars(ConstraintLayout contentLayout, ArrayList<JXMireLorModel> models) {
        // Returns before the scroll view is created when there are no models, so scrollView,
        // scrollViewId and progressBars stay unset.
        if(models == null || models.size() == 0) return;
        int parentViewId = contentLayout.getId();

        JXHorizontalScrollView scrollView = new JXHorizontalScrollView(context);
        int scrollViewId = scrollView.getId();
        this.scrollViewId = scrollViewId;
        this.scrollView = scrollView;

        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
                ConstraintLayout.LayoutParams.MATCH_PARENT
        );
        // The row shows at most maxVisibleCount bars: 3 models give 3 × 74 = 222 dp, and 8 models
        // give 5 × 74 = 370 dp with the remaining bars reached by scrolling.
        int maxVisible = models.size() > maxVisibleCount ? maxVisibleCount : models.size();
        int totalWidth = (int) (maxVisible * itemWidthDp * density);
        params.width = totalWidth;

        params.matchConstraintPercentHeight = 0.7f;
        params.leftToLeft = parentViewId;
        params.rightToRight = parentViewId;
        params.topToTop = parentViewId;
        params.bottomToBottom = parentViewId;
        scrollView.setLayoutParams(params);
        scrollView.setScrollBarSize(0);
        contentLayout.addView(scrollView);

        JXBaseConstraintLayout progressContainer = new JXBaseConstraintLayout(context);
        int progressContainerId = progressContainer.getId();
        this.progressContainerId = progressContainerId;
        this.progressContainer = progressContainer;

        ConstraintLayout.LayoutParams params2 = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT
        );
        // The container is pinned to all four sides of the scroll view and sized by its content,
        // so it grows as bars are chained into it.
        params2.leftToLeft = scrollViewId;
        params2.rightToRight = scrollViewId;
        params2.topToTop = scrollViewId;
        params2.bottomToBottom = scrollViewId;
        progressContainer.setLayoutParams(params2);
        scrollView.addView(progressContainer);

        if(progressBars == null) {
            progressBars = new ArrayList<JXProgressBarView>();
        }

        // Each pass starts with the left drawables and switches to mid for inner items. The last
        // check wins for the final item, so with one model index 0 gets the right drawables.
        int bgRid, selectedRid;
        int marginDp = 70;
        smoothScroll = false;
        progressBars.clear();
        for (int i = 0; i < models.size(); i++) {
            // 第一帧：left_bg
            bgRid = R.drawable.left_bg_progress;
            selectedRid = R.drawable.left_bg_progress_selected;
            // 中间帧：mid_bg
            if (i > 0 && i < models.size() - 1) {
                bgRid = R.drawable.mid_bg_progress;
                selectedRid = R.drawable.mid_bg_progress_selected;
            }
            // 最后一帧：right_bg
            if (i == models.size() - 1) {
                bgRid = R.drawable.right_bg_progress;
                selectedRid = R.drawable.right_bg_progress_selected;
            }

            JXProgressBarView progress = createProgressBar(models,i, bgRid, selectedRid, marginDp);
            // Only the bar at currentIndex is highlighted when the strip is built.
            if ( i == currentIndex ) {
                progress.setSelectedDrawable(true);
            }
            progressBars.add(progress);
        }

        // 滚动到当前 item
        scrollToCurrent();
    }

    /**
     * Recreates bars inside the existing container for updateModels. The caller must already have
     * removed the old bar views, and progressBars must be non-null, which means buildProgressBars
     * has run with at least one model.
     */
    public final void rebuildProgressBars()
    {
        smoothScroll = false;
        progressBars.clear();
        int bgRid, selectedRid;
        int marginDp = 70;
        for (int i = 0; i < models.size(); i++) {
            // 第一帧：left_bg
            bgRid = R.drawable.left_bg_progress;
            selectedRid = R.drawable.left_bg_progress_selected;
            // 中间帧：mid_bg
            if (i > 0 && i < models.size() - 1) {
                bgRid = R.drawable.mid_bg_progress;
                selectedRid = R.drawable.mid_bg_progress_selected;
            }
            // 最后一帧：right_bg
            if (i == models.size() - 1) {
                bgRid = R.drawable.right_bg_progress;
                selectedRid = R.drawable.right_bg_progress_selected;
            }

            JXProgressBarView progress = createProgressBar(models,i, bgRid, selectedRid, marginDp);
            if ( i == currentIndex ) {
                progress.setSelectedDrawable(true);
            }
            progressBars.add(progress);
        }

        // 更新 ScrollView 宽度
        if (scrollView != null) {
            ViewGroup.LayoutParams params = scrollView.getLayoutParams();
            int maxVisible;
            int totalWidth ;
            // A single bar gets 104 dp instead of 74 dp; for any other count the min(count, 5) ×
            // 74 dp rule from buildProgressBars applies.
            if(models.size() == 1) {
                totalWidth = (int) (104 * density);
            } else {
                maxVisible = models.size() > maxVisibleCount ? maxVisibleCount : models.size();
                totalWidth = (int) (maxVisible * itemWidthDp * density);
            }
            params.width = totalWidth;
            // The width is changed on the existing params object, so a layout request is needed
            // for it to take effect.
            scrollView.requestLayout(); // 触发重新布局
        }

        // 滚动到当前 item
        scrollToCurrent();
    }

    //添加下一步按钮
    public final void addNextButton() {
        Button button = new Button(context);
        ViewRotationUtils.ensureViewId(button);
        nextButton = button;

        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(getResources().getColor(R.color.appThemeYellow));
        drawable.setStroke(4, getResources().getColor(R.color.white));
        drawable.setCornerRadius(18 * density);
        button.setBackground(drawable);
        button.setText(getResources().getString(R.string.take_next_section));
        button.setTextColor(0xFFFFFFFF);
        button.setTextSize(12);

        button.setOnClickListener(v -> onRightClick());
        contentLayout.addView(button);

        // If every model is loaded, including the case of an empty list, the label becomes to_use;
        // otherwise it stays take_next_section. updateModels repeats this check after a reload.
        boolean loadedAll = true;
        loop: for (JXMireLorModel model : models) {
            if(!model.isLoaded()) {
                loadedAll = false;
                break loop;
            }
        }
        if(loadedAll) {
            button.setText(getResources().getString(R.string.to_use));
        } else{
            button.setText(getResources().getString(R.string.take_next_section));
        }
    }

    public final void layoutNextButton(ConstraintLayout contentLayout) {
        int parentViewId = contentLayout.getId();

        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                0
        );
        params.topToTop = parentViewId;
        params.bottomToBottom = parentViewId;
        // Mirrors the remake button: the left edge sits 30 dp to the right of the scroll view, and
        // the height is 36 dp.
        params.leftToRight = scrollViewId;
        params.leftMargin = (int) (30 * density);
        params.height = (int) (36 * density);
        nextButton.setLayoutParams(params);
    }

    public final void addVideoView() {
        JXFastVideoView videoView = new JXFastVideoView(context,null, null, null, null,1, -1, 30, false, true);
        // Opens the path of the model at currentIndex, so initModels must have set both before
        // this runs.
        videoView.setVideoURI(models.get(currentIndex).getPath());
        // Registering this view routes the player's open timeout to onOpenTimeout.
        videoView.listener = this;
        videoViewId = videoView.getId();
        this.videoView = videoView;

        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT
        );
        // Sized at 60% of the root's height with a 16:9 ratio, 30 dp below the root's top.
        params.dimensionRatio = "16:9";
        params.topMargin = (int) (30 * density);
        params.matchConstraintPercentHeight = 0.6f;
        params.leftToLeft = rootLayoutId;
        params.topToTop = rootLayoutId;
        params.rightToRight = rootLayoutId;
        videoView.setLayoutParams(params);
        rootLayout.addView(videoView);
    }

    /**
     * index must lie within models, because that model receives albumPath before any view is
     * built. The view steps then run in order: the exit caption, the player (which sets
     * videoViewId), and the strip constrained beneath it.
     */
    public final void initModels(ArrayList<JXMireLorModel> models, int index, String albumPath) {
        this.models = models;
        currentIndex = index;
        selectedIndex = index;
        models.get(index).setPath(albumPath);
        addExitText();
        addVideoView();
        buildContentLayout(models);
    }

    //生命周期
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if( listenerRef!=null && listenerRef.get()!=null ){
            // Tells the owner that this view is now attached, passing the view itself.
            listenerRef.get().onAttachView(this);
        }
    }

    @Override
    public void onWindowVisibilityChanged(int visibility)
    {
        super.onWindowVisibilityChanged(visibility);
        // The player is released, not paused, when the window becomes gone; pauseVideo makes the
        // same release call.
        if(visibility == View.GONE) {
            if(videoView!=null) {
                videoView.release();
            }
        }
    }

    public void pauseVideo() {
        if( videoView!=null ) {
            videoView.release();
        }
    }

    public void updateSaveProgress(int orientation) {
        if (saveDialog != null) {
            // Reapplies the orientation to an open save dialog with the flag set to true;
            // showSaveDialog uses false when it first shows the dialog.
            saveDialog.applyViewFlag(orientation, true);
        }
    }

    public final void dismissSaveDialog() {
        if( saveDialog != null ) {
            saveDialog.dismiss();
            // Cleared after dismissal so that later calls see no dialog and showSaveDialog builds
            // a new one.
            saveDialog = null;
        }
    }

    /**
     * 滚动到当前文件的index上
     * 这里要解决三种位置不同的情况 开头 中间 结尾
    */
    public final void scrollToCurrent(){
        // Without bars or a scroll view there is nothing to scroll. With five bars or fewer the
        // whole row fits, so the scroll position is left as it is.
        if(progressBars == null || scrollView == null) return;
        if(progressBars.size() <= maxVisibleCount) return;

        // This is the furthest scroll that still fills the view: for 8 bars, (8 - 5) × 74 = 222
        // dp.
        int maxScroll = (int) ((progressBars.size() - maxVisibleCount) * itemWidthDp * density);
        // 可见数量的一半，奇数时向上取整
        int maxOffset = maxVisibleCount / 2;
        // With 5 visible bars, maxOffset becomes 3, the 1-based slot of the middle bar.
        if (maxVisibleCount % 2 != 0) {
            maxOffset++;
        }
        int endIndex = progressBars.size() - maxOffset;
        // Reads the selected index from the filter chain, not from the fields, so the chain must
        // be updated first. onProgressClicked updates it before scrolling; setSelectedIndex does
        // not.
        int currentIndex = editorHost != null ? editorHost.getFilterChain().getSelectedIndex() : 0;
        int position = currentIndex + 1;
        // Example with 8 bars: indexes 0 to 2 give 0; index 3 gives (4 - 3) × 74 = 74 dp; index 4
        // gives 148 dp; indexes 5 to 7 (at or past endIndex 5) give the 222 dp maximum. In the
        // middle range the chosen bar lands in the centre slot.
        if(position <= maxOffset) {
            scrollOffset = 0;
        } else {
            if(currentIndex >= endIndex) {
                scrollOffset = maxScroll;
            } else {
                scrollOffset = (int) ((position - maxOffset) * itemWidthDp * density);
            }
        }
        if (smoothScroll) {
            scrollView.smoothScrollTo(scrollOffset, 0);
        } else {
            // Requires uiHandler, which initScreenMetrics creates. The post runs on the main
            // looper 250 ms later and checks scrollView again.
            uiHandler.postDelayed(()->{
                if(scrollView != null) {
                    scrollView.smoothScrollTo(scrollOffset, 0);
                }
            },250);
        }
    }

    public void setSelectedIndex(int index) {
        // Does nothing when the index is unchanged. Only the highlight and the scroll position
        // change; currentIndex and the player stay as they are, and the scroll uses the 250 ms
        // delayed path.
        if(index != this.selectedIndex) {
            this.selectedIndex = index;
            smoothScroll = false;
            if(progressBars != null) {
                for(int i=0; i<progressBars.size(); i++){
                    JXProgressBarView progress = progressBars.get(i);
                    if( i==index ){
                        progress.setSelectedDrawable(true);
                    }else{
                        progress.setSelectedDrawable(false);
                    }
                }
            }
            // 滚动到当前 item
            scrollToCurrent();
        }
    }

    public final void showSaveDialog() {
        // Any exception while building or showing the dialog is printed and swallowed, so in that
        // case the exit tap shows nothing.
        try {
            // Dismissing first leaves saveDialog null, so the null check below always creates a
            // new dialog.
            dismissSaveDialog();
            String message = context.getResources().getString(R.string.save_to_draft_caption);
            String caption = "";
            if(saveDialog == null) {
                saveDialog = new MessageDialog(context, MessageDialog.defaultType, 2);
            }
            saveDialog.setContent(caption, message, R.string.save_and_exit, R.string.cancel);
            // The dialog's buttons return to onSureClick and onCancelClick.
            saveDialog.setListener(this);
            int orientation = OrientationManager.getInstance().getState();
            saveDialog.applyViewFlag(orientation, false);
            saveDialog.show();
            // The dialog cannot be cancelled by back press or an outside tap, so one of the two
            // buttons must close it.
            saveDialog.setCancelable(false);
            saveDialog.setCanceledOnTouchOutside(false);
        }catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void initScreenMetrics() {
        super.initScreenMetrics();

        // The helper, composer and handler are created only if missing, so repeated calls keep the
        // existing instances. The composer reports to this view's onSuccess and onFailed.
        if(remakeHelper == null) {
            remakeHelper = new RemakeHelper();
        }

        if(composer == null) {
            composer = new VideoComposer();
            composer.setListener(this);
        }

        if(uiHandler == null) {
            uiHandler = new Handler(Looper.getMainLooper());
        }
    }

    public void setListener(RemakeListener listener) {
        // Only a weak reference is kept, so the caller must hold the listener strongly, or later
        // callbacks are silently skipped.
        this.listenerRef = new WeakReference<RemakeListener>(listener);
    }

    public void updateModels(ArrayList<JXMireLorModel> models, int index,String albumPath){
        // Points the filter chain at the new file before the strip is rebuilt, so scrollToCurrent
        // sees the current state.
        if(editorHost!=null){ editorHost.getFilterChain().setCurrentFilePath(albumPath);}

        this.models = models;
        this.currentIndex = index;
        this.selectedIndex = index;

        // index must be within the new models; that model takes albumPath, and the player is
        // switched to the same path.
        models.get(index).setPath(albumPath);

        //设置新的视频路径
        if(videoView != null) {
            videoView.setVideoURI(albumPath);
        }

        //移除原来的进度条
        if (progressBars != null) {
            // Old bar views are removed from the container first; rebuildProgressBars only clears
            // the list and would otherwise add a second row.
            for (JXProgressBarView progress : progressBars) {
                progressContainer.removeView(progress);
            }
        }

        rebuildProgressBars();
        // The buttons are laid out again against scrollViewId, which is unchanged because the same
        // scroll view is reused with its new width.
        layoutRemakeButton(contentLayout);
        layoutNextButton(contentLayout);

        int i = 0;
        boolean loadedAll = true;
        // Sets every bar to 100 if its model is loaded and to 0 if not. This relies on
        // progressBars and models having the same length, which the rebuild ensures.
        for (JXProgressBarView progress : progressBars) {
            if(models.get(i).isLoaded()){
                progress.setProgress(100);
            } else {
                progress.setProgress(0);
                loadedAll = false;
            }
            i++;
        }

        if(loadedAll) {
            nextButton.setText(getResources().getString(R.string.to_use));
        } else{
            nextButton.setText(getResources().getString(R.string.take_next_section));
        }
    }

    @Override
    public void onSureClick(int which) {
        dismissSaveDialog();
        if( remakeHelper != null ) {
            // Saves the draft with the current segment index before notifying the owner that this
            // step is done.
            remakeHelper.saveDraft(context, models, currentIndex);
        }
        if( listenerRef != null && listenerRef.get() != null ) {
            listenerRef.get().onChooseMusicDone();
        }
    }

    @Override
    public void onCancelClick(int which) {
        dismissSaveDialog();
    }

    @Override
    public void onLeftClick() {
        // Ignores taps while the view is not clickable.
        if(!isClickable()) {
            return;
        }
        if(remakeHelper != null) {
            // Redoes the segment that is currently in the player, not the highlighted one.
            remakeHelper.onRemake(models.get(currentIndex).getPath());
        }
        if( listenerRef != null && listenerRef.get() != null ) {
            listenerRef.get().onRemakeRequested(this, models, currentIndex);
        }
    }

    @Override
    public void onRightClick() {
        // i ends at the first unloaded model: with loaded flags [true, true, false, true], i is 2
        // and onRequireItem receives 2. If all models are loaded, including an empty list,
        // composing starts instead.
        int i = 0;
        boolean loadedAll = true;
        for (JXMireLorModel model : models) {
            if(!model.isLoaded()) {
                loadedAll = false;
                break;
            }
            i++;
        }
        if( !loadedAll ) {
            if( listenerRef != null && listenerRef.get() != null ) {
                listenerRef.get().onRequireItem(this, models, i);
            }
        } else {
            //加载中
            if(editorHost != null) {
                RecordFlowController filterChain = editorHost.getFilterChain();
                // Clears the album path and shows the loading dialog before composing; onSuccess
                // later sets the output path and cancels the loading.
                filterChain.setAlbumPath(null);
                filterChain.showLoadingDialog();
            }
            startCompose();
        }
    }

    @Override
    public void onProgress(int progress) {

    }

    @Override
    public void onReset() {

    }



    /**
     * 进度条视图的点击事件  如果点击跳转到指定帧
     */
    @Override
    public void onProgressClicked(int index) {
        // Only the upper bound is checked; taps on the already selected bar do nothing.
        if(index >= models.size()) return;
        //当前点击到的位置和当前播放的位置不是一个位置时
        if(selectedIndex != index) {
            selectedIndex = index;
            // Set to true so that the scroll below runs at once, then reset to false straight
            // after it.
            smoothScroll = true;
            // 更新选中状态： 当前被点击的帧，需要把进度更新到该帧对应的进度条上
            if(editorHost != null) {
                // Must come before scrollToCurrent, which reads the selected index from the filter
                // chain.
                editorHost.getFilterChain().setSelectedIndex(index);
            }
            if (progressBars != null) {
                for (int i = 0; i < progressBars.size(); i++) {
                    JXProgressBarView progress = progressBars.get(i);

                    if (i == index ) {
                        progress.setSelectedDrawable(true);
                    } else {
                        progress.setSelectedDrawable(false);
                    }
                }
            }
            // 滚动到当前 item
            scrollToCurrent();
            smoothScroll = false;

            // A loaded segment is played at once and becomes currentIndex (only when a player
            // exists). An unloaded one only changes the highlight, and the owner is asked for it
            // 250 ms later.
            if( models.get(index).isLoaded() ) {
                if(videoView != null) {
                    currentIndex = index;
                    String albumPath = models.get(index).getPath();
                    videoView.setVideoURI(albumPath);
                }
                if( listenerRef != null && listenerRef.get() != null ) {
                    listenerRef.get().onRecordStateChanged(index);
                }
            } else {
                uiHandler.postDelayed(()->{
                    if( listenerRef != null && listenerRef.get() != null ) {
                        listenerRef.get().onRequireItem(this, models, index);
                    }
                },250);
            }

        }

    }

    @Override
    public void onPlaybackStopped() {

    }


    //合成成功
    @Override
    public void onSuccess(ArrayList<String> imgs, String outputPath, long duration) {
        if(editorHost != null) {
            RecordFlowController filterChain = editorHost.getFilterChain();
            // Hands the composed output path to the filter chain and closes the loading dialog
            // that onRightClick opened.
            filterChain.setAlbumPath(outputPath);
            filterChain.cancelLoading();
        }
        if( listenerRef != null && listenerRef.get() != null ) {
            // The outputPath argument of the listener receives the current model's path, not the
            // composed file's path.
            listenerRef.get().onSaveComplete(models, currentIndex, models.get(currentIndex).getPath());
        }
    }

    @Override
    public void onFailed() {

    }

    @Override
    public void onVideoInfo() {

    }
    //视频加载超时
    @Override
    public void onOpenTimeout() {
        if(videoView != null) {
            // Replaces the player with a new one that opens the current model's path again; the
            // new view gets its own id.
            rootLayout.removeView(videoView);
            addVideoView();
            ConstraintLayout.LayoutParams resultLayoutParams = (ConstraintLayout.LayoutParams) contentLayout.getLayoutParams();
            // Changes the strip's top constraint to the new player's id by editing the existing
            // params object in place.
            resultLayoutParams.topToBottom = videoViewId;
        }
    }
}
