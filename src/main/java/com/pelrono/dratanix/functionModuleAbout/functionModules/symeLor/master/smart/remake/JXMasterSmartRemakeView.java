/*
 * Shows a horizontal screen for reviewing and re-recording a list of video sections. At the top
 * are an exit caption and a 16:9 player, and at the bottom a row holds a remake button, a
 * scrollable strip with one progress bar per section, and a next button. The six-argument
 * constructor stores the params provider and hands off to setModels, which builds the views in a
 * fixed order because later constraints refer to ids saved by earlier steps. The fields
 * mirrorModels, currentIndex, selectedIndex, progressViews and the provider's current record index
 * together drive bar highlighting, scrolling and what the player shows. User actions go to a
 * weakly held ItemClickListener; once every section is recorded, next merges the section files
 * through VideoComposer and onSuccess returns the result.
 */
package com.pelrono.dratanix.functionModuleAbout.functionModules.symeLor.master.smart.remake;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import camera.callback.ParamsProvider;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;
import com.pelrono.dratanix.components.commonAbout.dialog.messageDialog.JXCustomMessageDialog;
import com.pelrono.dratanix.functionModuleAbout.functionModules.symeLor.base.JXBaseHorizontalLayout;
import com.pelrono.dratanix.functionModuleAbout.functionModules.symeLor.galviRix.record.view.JXProgressBarView;
import com.pelrono.dratanix.functionModuleAbout.functionUIs.symeLor.about.mireLorView.model.JXMireLorModel;
import com.pelrono.dratanix.functionModuleAbout.functionUIs.symeLor.about.media.audioWave.JXHorizontalScrollView;
import com.pelrono.dratanix.functionModuleAbout.functionUIs.symeLor.about.media.videoPlayer.JXVideoView;
import com.pelrono.dratanix.functionModuleAbout.functionUIs.symeLor.about.other.JXFastVideoView;

import app.common.ByteUtil;

import app.compose2.VideoComposer;

import app.pause.OrientationManager;

import app.dialog3.TextStyle;

import app.drafts.DraftsManager;

import controller.RecordFlowController;

import views.ViewHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class JXMasterSmartRemakeView extends JXBaseHorizontalLayout implements JXVideoView.ClickCallback,
        JXProgressBarView.OnProgressClickListener, VideoComposer.Callback, JXFastVideoView.PlaybackListener {

    public static final String TAG = JXMasterSmartRemakeView.class.getSimpleName();

    /**
     * Width in dp of one slot in the progress strip, multiplied by density wherever it is used; it
     * matches a 70 dp bar plus its 4 dp left margin from createProgressBar.
     */
    public static int ITEM_WIDTH = 74;
    /**
     * Caps the strip width at this many slots; with more sections than this, the strip scrolls and
     * updateScrollPosition moves it.
     */
    public static int MAX_VISIBLE_ITEMS = 5;

    /**
     * Index of the highlighted bar. It can differ from currentIndex, the section whose video is
     * loaded and that remake and save refer to: tapping an unrecorded bar changes only this one.
     */
    public int selectedIndex;
    /**
     * Last pixel offset computed by updateScrollPosition; the delayed runnable reads it when it
     * runs, so the latest value wins.
     */
    public int scrollOffset = 0;
    public Handler handler;
    public JXFastVideoView fastVideoView;
    /**
     * Ids saved from created views so later constraints can anchor to them; lastProgressId is the
     * previous bar in the chain.
     */
    public int videoViewId;
    public int scrollViewId;
    public int progressContainerId;
    public int lastProgressId;
    public TextView exitText;
    /**
     * True only while onProgressClick runs updateScrollPosition, which then scrolls at once;
     * otherwise the scroll is posted with a 250 ms delay.
     */
    public boolean scrolling = false;
    public ConstraintLayout bottomLayout;
    public Button remakeButton;
    public Button nextButton;
    public JXHorizontalScrollView scrollView;
    public JXBaseConstraintLayout progressContainer;
    /**
     * Holds one bar per model in the same order, so list index equals section index.
     */
    public ArrayList<JXProgressBarView> progressViews;
    public JXCustomMessageDialog messageDialog;
    public ArrayList<JXMireLorModel> mirrorModels;
    public int currentIndex;
    public VideoComposer videoComposer;
    public DraftsManager draftsManager;
    public ParamsProvider paramsProvider;
    /**
     * Weak reference, so the view does not keep the listener alive; every use checks get() for
     * null first.
     */
    public WeakReference<ItemClickListener> callbackRef;

    /**
     * Receives the screen's actions: remake or record a section, go back, select a recorded
     * section, finish a merge, and attachment to the window.
     */
    public interface ItemClickListener {
        void onRemake(JXBaseHorizontalLayout view, ArrayList<JXMireLorModel> models, int index);

        void onNext(JXBaseHorizontalLayout view, ArrayList<JXMireLorModel> models, int index);

        void onBack();

        void onItemSelected(int index);

        void onSaveRemake(ArrayList<JXMireLorModel> models, int index, String videoPath);

        void onAttached(JXBaseHorizontalLayout view);
    }

    public JXMasterSmartRemakeView(@NonNull Context c) {
        super(c);
    }

    public JXMasterSmartRemakeView(@NonNull Context c, @Nullable AttributeSet attrs) {
        super(c, attrs);
    }

    /**
     * The provider is stored before setModels because building the strip calls
     * updateScrollPosition, which reads the provider's current record index. videoPath becomes
     * both the provider's record tag and the current model's video path.
     */
    public JXMasterSmartRemakeView(@NonNull Context c, @Nullable AttributeSet attrs, ArrayList<JXMireLorModel> m, int i,
                                   String videoPath, ParamsProvider paramsProvider) {
        super(c, attrs);
        this.paramsProvider = paramsProvider;
        if (draftsManager != null) draftsManager.setHost(paramsProvider);
        if (paramsProvider != null) {
            paramsProvider.getParams().setCurrentRecordTag(videoPath);
        }
        setModels(m, i, videoPath);
    }

    /**
     * Creates the player for the current model's video and saves its id, which addBottomLayout
     * needs for its top constraint, so this must run first. The player keeps a 16:9 ratio, takes
     * 60 percent of the height, and sits 30 dp below the top of the content layout.
     */
    public final void addVideoView() {
        JXFastVideoView fastVideoView = new JXFastVideoView(context, null, null, null,
                null, 1, -1,
                5, false, true);
        fastVideoView.setVideoURI(mirrorModels.get(currentIndex).getVideoPath());
        fastVideoView.playbackListener = this;
        int videoViewId = fastVideoView.getId();
        this.videoViewId = videoViewId;
        this.fastVideoView = fastVideoView;
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        layoutParams.dimensionRatio = ("16:9");
        layoutParams.matchConstraintPercentHeight = 0.6f;
        layoutParams.topMargin = ((int) (30 * density));
        layoutParams.leftToLeft = (contentLayoutId);
        layoutParams.rightToRight = (contentLayoutId);
        layoutParams.topToTop = (contentLayoutId);
        fastVideoView.setLayoutParams(layoutParams);

        contentLayout.addView(fastVideoView);
    }

    /**
     * The row is stored in the field before the buttons are created, because createRemakeButton
     * and addNextButton add themselves to that field. The buttons are positioned only after
     * addProgressBars, since their constraints use the scrollViewId it assigns; with no models it
     * returns early and scrollViewId keeps its previous value.
     */
    public final void addBottomLayout(ArrayList<JXMireLorModel> models) {
        ConstraintLayout bottomLayout = new ConstraintLayout(context);
        ViewHelper.generateId(bottomLayout);
        this.bottomLayout = bottomLayout;
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        layoutParams.matchConstraintPercentHeight = 0.12f;
        layoutParams.leftToLeft = (contentLayoutId);
        layoutParams.topToBottom = (videoViewId);
        layoutParams.bottomToBottom = (contentLayoutId);
        layoutParams.rightToRight = (contentLayoutId);
        layoutParams.bottomMargin = ((int) (30 * density));
        bottomLayout.setLayoutParams(layoutParams);

        contentLayout.addView(bottomLayout);

        createRemakeButton();
        addProgressBars(bottomLayout, models);
        addNextButton();

        positionRemakeButton(bottomLayout);
        positionNextButton(bottomLayout);
    }

    /**
     * Adds the remake button to the bottomLayout field with a black, white-bordered, rounded
     * background; its constraints come later from positionRemakeButton.
     */
    public final void createRemakeButton() {
        Button btn = new Button(context);
        ViewHelper.generateId(btn);
        this.remakeButton = btn;

        GradientDrawable bg = new GradientDrawable();
        bg.setColor(getResources().getColor(R.color.black));
        bg.setStroke(4, getResources().getColor(R.color.white));
        bg.setCornerRadius(18 * density);
        btn.setBackground(bg);
        btn.setText(getResources().getString(R.string.remake));
        btn.setTextColor(Color.WHITE);
        btn.setTextSize(12);
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onRemakeClick();
            }
        });
        bottomLayout.addView(btn);
    }

    /**
     * Places the button's right edge 30 dp left of the strip, 36 dp tall and centered vertically
     * in the row; updateModels calls it again after rebuilding the bars.
     */
    public final void positionRemakeButton(ConstraintLayout bottomLayout) {
        int bottomLayoutId = bottomLayout.getId();
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, 0);
        params.rightToLeft = (scrollViewId);
        params.topToTop = (bottomLayoutId);
        params.bottomToBottom = (bottomLayoutId);
        params.height = ((int) (36 * density));
        params.rightMargin = ((int) (30 * density));
        remakeButton.setLayoutParams(params);
    }

    /**
     * The strip width is min(count, 5) × 74 dp: 3 sections give 222 dp, and 8 give 370 dp, which
     * is 740 px at density 2. Bars go into progressContainer inside the scroll view, and nothing
     * is built for a null or empty list.
     */
    public final void addProgressBars(ConstraintLayout bottomLayout, ArrayList<JXMireLorModel> models) {
        if (models == null || models.isEmpty()) return;

        int layoutId = bottomLayout.getId();

        JXHorizontalScrollView scrollView = new JXHorizontalScrollView(context);
        int scrollViewId = scrollView.getId();
        this.scrollViewId = scrollViewId;
        this.scrollView = scrollView;
        ConstraintLayout.LayoutParams scrollParams = new ConstraintLayout.LayoutParams(0, ConstraintLayout.LayoutParams.MATCH_PARENT);
        int num = models.size() <= MAX_VISIBLE_ITEMS ? models.size() : MAX_VISIBLE_ITEMS;
        scrollParams.width = ((int) (ITEM_WIDTH * num * density));
        scrollParams.matchConstraintPercentHeight = 0.7f;
        scrollParams.leftToLeft = (layoutId);
        scrollParams.rightToRight = (layoutId);
        scrollParams.topToTop = (layoutId);
        scrollParams.bottomToBottom = (layoutId);

        scrollView.setLayoutParams(scrollParams);
        scrollView.setScrollBarSize(0);
        bottomLayout.addView(scrollView);

        JXBaseConstraintLayout progressContainer = new JXBaseConstraintLayout(context);
        int progressContainerId = progressContainer.getId();
        this.progressContainerId = progressContainerId;
        this.progressContainer = progressContainer;
        ConstraintLayout.LayoutParams containerParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        containerParams.leftToLeft = (scrollViewId);
        containerParams.rightToRight = (scrollViewId);
        containerParams.topToTop = (scrollViewId);
        containerParams.bottomToBottom = (scrollViewId);
        progressContainer.setLayoutParams(containerParams);
        // progressContainer and progressContainerId must be set before the loop, because
        // createProgressBar anchors each bar to them.
        scrollView.addView(progressContainer);

        if (progressViews == null) {
            progressViews = new ArrayList<>();
        }
        scrolling = false;
        progressViews.clear();

        // Shape choice: the first bar gets left drawables, middle bars mid, and the last right.
        // With one section, i is 0 but also size-1, so it gets the right drawables.
        for (int i = 0; i < models.size(); i++) {
            int bgRes = R.drawable.left_bg_progress;
            int progressRes = R.drawable.left_bg_progress_selected;

            if (i > 0 && i < models.size() - 1) {
                bgRes = R.drawable.mid_bg_progress;
                progressRes = R.drawable.mid_bg_progress_selected;
            } else if (i == models.size() - 1) {
                bgRes = R.drawable.right_bg_progress;
                progressRes = R.drawable.right_bg_progress_selected;
            }

            // Bars must be created in ascending order, since each one chains to lastProgressId
            // left by the one before.
            JXProgressBarView progressView = createProgressBar(models, i, bgRes, progressRes, 70);
            if (i == currentIndex) {
                progressView.applyProgressDrawable(true);
            }
            progressViews.add(progressView);
        }

        updateScrollPosition();
    }

    /**
     * The label reads the mirrorModels field rather than a parameter, so setModels must assign it
     * first. The label becomes the use caption only if every model is recorded, otherwise the
     * take-next caption.
     */
    public final void addNextButton() {
        Button btn = new Button(context);
        ViewHelper.generateId(btn);
        this.nextButton = btn;

        GradientDrawable bg = new GradientDrawable();
        bg.setColor(getResources().getColor(R.color.appThemeYellow));
        bg.setStroke(4, getResources().getColor(R.color.white));
        bg.setCornerRadius(18 * density);
        btn.setBackground(bg);

        btn.setText(getResources().getString(R.string.take_next_section));
        btn.setTextColor(Color.WHITE);
        btn.setTextSize(12);
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onNextClick();
            }
        });
        bottomLayout.addView(btn);

        boolean allDone = true;
        for (JXMireLorModel model : mirrorModels) {
            if (!model.isRecorded()) {
                allDone = false;
                break;
            }
        }

        if (allDone) {
            btn.setText(getResources().getString(R.string.to_use));
        } else {
            btn.setText(getResources().getString(R.string.take_next_section));
        }
    }

    /**
     * Mirrors positionRemakeButton on the right side: 30 dp right of the strip, 36 dp tall and
     * centered vertically.
     */
    public final void positionNextButton(ConstraintLayout bottomLayout) {
        int bottomLayoutId = bottomLayout.getId();
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT,
                0);
        params.leftToRight = (scrollViewId);
        params.topToTop = (bottomLayoutId);
        params.bottomToBottom = (bottomLayoutId);
        params.height = ((int) (36 * density));
        params.leftMargin = ((int) (30 * density));
        nextButton.setLayoutParams(params);
    }

    /**
     * The bar's tag holds its section index. The title is the duration in milliseconds divided by
     * 1000, formatted with one decimal, so 12000 gives "12.0 S". Recorded sections start at full
     * progress. Each bar is 70 dp wide with a 4 dp left margin, which gives the 74 dp slot of
     * ITEM_WIDTH.
     */
    public final JXProgressBarView createProgressBar(ArrayList<JXMireLorModel> models, final int position,
                                                     int bgRes, int progressRes, int width) {
        JXProgressBarView progressView = new JXProgressBarView(context, null, bgRes, progressRes);
        progressView.setTag(position);
        progressView.setListener(this);

        String timeStr = ByteUtil.format("%.1f", models.get(position).getDuration() * 1.0F / 1000);
        progressView.setTitleText(timeStr + " S");

        if (models.get(position).isRecorded()) {
            progressView.setProgressValue(100);
        }

        ConstraintLayout.LayoutParams progressParams = new ConstraintLayout.LayoutParams(0, 0);

        progressParams.matchConstraintPercentHeight = 0.7f;
        progressParams.width = ((int) (width * density));
        progressParams.leftMargin = ((int) (4 * density));

        // The first bar starts at the container, every other bar follows the previous one
        if (position == 0) {
            progressParams.leftToLeft = (progressContainerId);
        } else {
            progressParams.leftToRight = (lastProgressId);
        }

        // The last bar also ties to the container's right edge, closing the chain so the
        // wrap-content container spans all bars.
        if (position == (models.size() - 1)) {
            progressParams.rightToRight = (progressContainerId);
        }

        // Bars are centered vertically in the container.
        progressParams.bottomToBottom = progressParams.topToTop = (progressContainerId);
        progressView.setLayoutParams(progressParams);

        progressContainer.addView(progressView);
        int progressId = progressView.getId();
        // This bar's id becomes the anchor for the next call, which is why calls must go in index
        // order.
        lastProgressId = progressId;
        return progressView;
    }

    // Scrolls the strip so the current section stays near the middle of the visible bars
    public final void updateScrollPosition() {
        // Does nothing when there are 5 or fewer bars, since they all fit. Example at density 1
        // with 8 bars: maxScrollOffset is 3×74=222, threshold is 3, and rightEdgeThreshold is 5.
        // Selected 1 gives target 2, so the offset is 0; selected 3 gives 74; selected 4 gives
        // 148; selected 5 or more gives 222.
        if (progressViews == null || scrollView == null) return;
        if (progressViews.size() <= MAX_VISIBLE_ITEMS) {
            return;
        }

        int maxScrollOffset = (int) ((progressViews.size() - MAX_VISIBLE_ITEMS) * ITEM_WIDTH * density);
        int visibleCenter = MAX_VISIBLE_ITEMS / 2;
        int threshold = MAX_VISIBLE_ITEMS % 2 == 0 ? visibleCenter : (visibleCenter + 1);
        int rightEdgeThreshold = progressViews.size() - threshold;
        // The position comes from the provider's current record index, not from selectedIndex;
        // without a provider it is 0 and the offset stays 0.
        int selected = paramsProvider != null ? paramsProvider.getParams().getCurrentRecordIndex() : 0;
        int targetPosition = selected + 1;

        if (targetPosition <= threshold) {
            scrollOffset = 0;
        } else if (selected >= rightEdgeThreshold) {
            scrollOffset = maxScrollOffset;
        } else {
            int positionFromCenter = targetPosition - threshold;
            int scrollDistance = (int) (positionFromCenter * ITEM_WIDTH * density);
            scrollOffset = scrollDistance;
        }
        if (scrolling) {
            scrollView.smoothScrollTo(scrollOffset, 0);
        } else {
            // Requires handler, which initComponents creates; the scroll view is checked again
            // because the runnable runs later.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (scrollView != null) {
                        scrollView.smoothScrollTo(scrollOffset, 0);
                    }
                }
            }, 250);
        }
    }

    /**
     * The video path is written into the current model before the views are built, because
     * addVideoView loads that path. Requires non-null models and a currentIndex inside their
     * range. Each call adds a new set of views.
     */
    public final void setModels(ArrayList<JXMireLorModel> models, int currentIndex, String videoPath) {
        this.mirrorModels = models;
        this.currentIndex = currentIndex;
        this.selectedIndex = currentIndex;
        models.get(currentIndex).setVideoPath(videoPath);
        addExitView();
        addVideoView();
        addBottomLayout(models);
    }

    @Override
    public void initComponents() {
        super.initComponents();
        if (draftsManager == null) draftsManager = new DraftsManager();
        if (videoComposer == null) {
            videoComposer = new VideoComposer();
            videoComposer.setCallback(this);
        }
        if (handler == null) handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Adds a white caption at the top right, 30 dp from both edges; tapping it opens the save
     * dialog.
     */
    public final void addExitView() {
        TextView exitText = new TextView(context);
        ViewHelper.generateId(exitText);
        exitText.setText(getResources().getString(R.string.exit_caption));
        exitText.setTextColor(Color.WHITE);
        exitText.setTextSize(18);

        this.exitText = exitText;
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.rightToRight = (contentLayoutId);
        layoutParams.topToTop = (contentLayoutId);
        layoutParams.topMargin = ((int) (30 * density));
        layoutParams.rightMargin = ((int) (30 * density));

        exitText.setLayoutParams(layoutParams);

        contentLayout.addView(exitText);
        exitText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showSaveDialog();
            }
        });
    }

    /**
     * The two TextStyle string fields carry the confirm and cancel captions. On confirm, the
     * models and currentIndex are saved as a draft and the listener is told to go back. The dialog
     * is kept in messageDialog so applyMessageAnimation can reach it.
     */
    public final void showSaveDialog() {
        int orientation = OrientationManager.getInstance().getOrientation();
        String message = context.getString(R.string.save_to_draft_caption);
        TextStyle textStyle = new TextStyle();
        textStyle.fontPath = context.getString(R.string.save_and_exit);
        textStyle.altFontFamily = context.getString(R.string.cancel);
        textStyle.orientation = orientation;
        messageDialog = new JXCustomMessageDialog(context, this, textStyle, message);
        messageDialog.listener = new JXCustomMessageDialog.CustomDialogListener() {
            @Override
            public void onDialogSure(JXCustomMessageDialog dialog) {
                if (draftsManager != null) draftsManager.saveDraft(context, mirrorModels, currentIndex);
                if (callbackRef != null && callbackRef.get() != null) {
                    callbackRef.get().onBack();
                }
            }
        };
        messageDialog.show();
    }

    /**
     * Re-runs the dialog animation for a new orientation; nothing happens if no dialog has been
     * created.
     */
    public void applyMessageAnimation(int orientation) {
        if (messageDialog != null) {
            messageDialog.applyDialogAnimation(orientation, true);
        }
    }

    /**
     * Resumes playback; does nothing when no player exists.
     */
    public void resumeVideo() {
        if (fastVideoView != null) fastVideoView.resume();
    }

    @Override
    public void onTimeout() {
        if (fastVideoView != null) {
            contentLayout.removeView(fastVideoView);
            addVideoView();
            ConstraintLayout.LayoutParams bottomLayoutParams = (ConstraintLayout.LayoutParams) bottomLayout.getLayoutParams();
            bottomLayoutParams.topToBottom = (videoViewId);
        }
    }

    /**
     * Highlights only the bar at position and schedules a delayed scroll. currentIndex and the
     * player stay unchanged, and the scroll target still comes from the provider's index.
     * Repeating the current index does nothing.
     */
    public void setSelectedIndex(int position) {
        if (position != this.selectedIndex) {
            this.selectedIndex = position;
            scrolling = false;
            if (progressViews != null) {
                for (int i = 0; i < progressViews.size(); i++) {
                    progressViews.get(i).applyProgressDrawable(i == position);
                }
            }
            updateScrollPosition();
        }
    }

    /**
     * Replaces the models, points the player at the new path, removes the old bars from the
     * container and builds new ones, then reapplies the button constraints. progressViews,
     * progressContainer, bottomLayout and nextButton must already exist. The loop pairs bars with
     * models by index, which holds because the rebuild makes one bar per model.
     */
    public void updateModels(ArrayList<JXMireLorModel> models, int currentIndex, String videoPath) {
        if (paramsProvider != null) {
            paramsProvider.getParams().setCurrentRecordTag(videoPath);
        }
        this.mirrorModels = models;
        this.currentIndex = currentIndex;
        this.selectedIndex = currentIndex;
        models.get(currentIndex).setVideoPath(videoPath);

        if (fastVideoView != null) {
            fastVideoView.setVideoURI(videoPath);
        }

        if (progressViews != null) {
            for (JXProgressBarView progressView : progressViews) {
                progressContainer.removeView(progressView);
            }
        }

        rebuildProgressBars();

        positionRemakeButton(bottomLayout);
        positionNextButton(bottomLayout);

        boolean allDone = true;
        int progressIndex = 0;

        for (JXProgressBarView progressView : progressViews) {
            if (models.get(progressIndex).isRecorded()) {
                progressView.setProgressValue(100);
            } else {
                progressView.setProgressValue(0);
                allDone = false;
            }
            progressIndex++;
        }

        if (allDone) {
            nextButton.setText(getResources().getString(R.string.to_use));
        } else {
            nextButton.setText(getResources().getString(R.string.take_next_section));
        }
    }

    /**
     * Same shape rules as addProgressBars, but the width has a special case: one section gives 104
     * dp instead of 74, while 3 sections give 222 dp and 7 give 370 dp (capped at 5 slots).
     */
    public final void rebuildProgressBars() {
        scrolling = false;
        progressViews.clear();

        for (int i = 0; i < mirrorModels.size(); i++) {
            int bgRes = R.drawable.left_bg_progress;
            int progressRes = R.drawable.left_bg_progress_selected;

            if (i > 0 && i < (mirrorModels.size() - 1)) {
                bgRes = R.drawable.mid_bg_progress;
                progressRes = R.drawable.mid_bg_progress_selected;
            } else if (i == (mirrorModels.size() - 1)) {
                bgRes = R.drawable.right_bg_progress;
                progressRes = R.drawable.right_bg_progress_selected;
            }

            JXProgressBarView progressView = createProgressBar(mirrorModels, i, bgRes, progressRes, 70);
            if (i == currentIndex) {
                progressView.applyProgressDrawable(true);
            }
            progressViews.add(progressView);
        }

        if (scrollView != null) {
            ViewGroup.LayoutParams params = scrollView.getLayoutParams();
            int newWidth;

            if (mirrorModels.size() == 1) {
                newWidth = (int) (104 * density);
            } else {
                int items = mirrorModels.size() <= MAX_VISIBLE_ITEMS ? mirrorModels.size() : MAX_VISIBLE_ITEMS;
                newWidth = (int) (ITEM_WIDTH * items * density);
            }

            params.width = newWidth;
            scrollView.requestLayout();
        }

        updateScrollPosition();
    }

    /**
     * Because only a weak reference is kept, the caller must hold the listener itself, or
     * callbacks silently stop once it is collected.
     */
    public void setCallback(ItemClickListener listener) {
        this.callbackRef = new WeakReference<>(listener);
    }

    /**
     * Collects each model's video path in section order, with an empty list when there are no
     * models, and starts the merge; the result comes back through onSuccess.
     */
    public final void composeVideos() {
        ArrayList<String> videoPaths = new ArrayList<>();
        if (mirrorModels != null && !mirrorModels.isEmpty()) {
            for (JXMireLorModel model : mirrorModels) {
                videoPaths.add(model.getVideoPath());
            }
        }
        if (videoComposer != null) videoComposer.composeVideoFiles(context, mirrorModels, videoPaths, false);
    }

    @Override
    public void onRemakeClick() {
        if (!isClickable()) return;
        if (draftsManager != null) draftsManager.send(mirrorModels.get(currentIndex).getVideoPath());
        if (callbackRef != null && callbackRef.get() != null) {
            callbackRef.get().onRemake(this, mirrorModels, currentIndex);
        }
    }

    @Override
    public void onNextClick() {
        // Index of the first section that has not been recorded yet
        int unprocessedIndex = 0;
        // Counts only the leading recorded sections and stops at the first gap: [yes, no, yes]
        // gives 1, so onNext(1); [yes, yes, no] gives 2; [yes, yes, yes] gives 3, which equals
        // size, so the merge starts.
        for (JXMireLorModel model : mirrorModels) {
            if (model.isRecorded()) {
                unprocessedIndex++;
            } else {
                break;
            }
        }
        if (unprocessedIndex < mirrorModels.size()) {
            if (callbackRef != null && callbackRef.get() != null) {
                callbackRef.get().onNext(this, mirrorModels, unprocessedIndex);
            }
        } else {
            // Clears the output path and shows loading before merging; onSuccess later sets the
            // path and cancels loading.
            if (paramsProvider != null) {
                RecordFlowController paramsTransmit = paramsProvider.getParams();
                paramsTransmit.setOutputPath(null);
                paramsTransmit.showLoadingDialog();
            }
            composeVideos();
        }
    }

    /**
     * Playback and progress events needing no handling on this screen; the interfaces require
     * these methods.
     */
    @Override
    public void onProgress(int position) {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onFirstFrame() {
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onReset() {
    }

    @Override
    public void onSuccess(ArrayList<String> paths, String outputPath, long timeMills) {
        if (paramsProvider != null) {
            RecordFlowController paramsTransmit = paramsProvider.getParams();
            paramsTransmit.setOutputPath(outputPath);
            paramsTransmit.cancelLoading();
        }
        if (callbackRef != null && callbackRef.get() != null) {
            callbackRef.get().onSaveRemake(mirrorModels, currentIndex, mirrorModels.get(currentIndex).getVideoPath());
        }
    }

    @Override
    public void onProgressClick(int position) {
        if (position < mirrorModels.size() && selectedIndex != position) {
            selectedIndex = position;
            scrolling = true;

            if (paramsProvider != null) {
                paramsProvider.getParams().setCurrentRecordIndex(position);
            }

            if (progressViews != null) {
                for (int i = 0; i < progressViews.size(); i++) {
                    progressViews.get(i).applyProgressDrawable(i == position);
                }
            }

            updateScrollPosition();
            scrolling = false;

            JXMireLorModel model = mirrorModels.get(position);
            if (model.isRecorded()) {
                if (fastVideoView != null) {
                    currentIndex = position;
                    String url = mirrorModels.get(position).getVideoPath();
                    fastVideoView.setVideoURI(url);
                }
                if (callbackRef != null && callbackRef.get() != null) {
                    callbackRef.get().onItemSelected(position);
                }
            } else {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (callbackRef != null && callbackRef.get() != null) {
                            callbackRef.get().onNext(JXMasterSmartRemakeView.this, mirrorModels, position);
                        }
                    }
                }, 250);
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (callbackRef != null && callbackRef.get() != null) {
            callbackRef.get().onAttached(this);
        }
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == View.GONE && fastVideoView != null) {
            fastVideoView.pause();
        } else if (visibility == View.VISIBLE && fastVideoView != null) {
            fastVideoView.resume();
        }
    }
}
