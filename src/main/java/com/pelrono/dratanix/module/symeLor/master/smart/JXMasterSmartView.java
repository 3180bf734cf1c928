/*
 * Builds a screen for picking an ordered set of video templates and starting a recording from
 * them. On the left, a preview video sits above a wheel of every template; on the right, a
 * reorderable 3-column grid of picked copies sits above a record button, with a use button and a
 * drafts button below. TemplateManager holds both lists and is created in initScreenMetrics; this
 * view calls its methods in response to taps and gets TemplateManagerListener callbacks back, then
 * refreshes the grid adapter and the record button's visibility. The wheel sets selectedIndex and
 * swaps the preview clip, the use button adds that template to the selection, and the record
 * button applies the selection. Results are passed on to a weakly held SmartViewListener.
 */
package com.pelrono.dratanix.module.symeLor.master.smart;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.camera.callback.FilterChainProvider;
import app.ui.ItemTouchHelperCallback;
import app.ui.MirrorImageAdapter;
import app.util.ViewRotationUtils;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.camera.mireLorView.JXMireLorWheelView;
import com.pelrono.dratanix.components.camera.mireLorView.model.JXMireLorModel;
import com.pelrono.dratanix.module.symeLor.base.JXBaseHorizontalLayout;
import com.pelrono.dratanix.module.symeLor.base.JXBaseHorizontalToolbarLayout;
import com.pelrono.dratanix.ui.JXFastVideoView;

import ui.fragments.LayoutParamsFactory;
import decoration.GridSpacingDecoration;
import toast.ToastUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

// 智能模版
public class JXMasterSmartView
        extends JXBaseHorizontalToolbarLayout
        implements JXBaseHorizontalToolbarLayout.ToolbarListener,
        JXMireLorWheelView.WheelListener,
        TemplateManager.TemplateManagerListener,
        MirrorImageAdapter.MirrorImageListener,
        JXFastVideoView.PlaybackListener {
    public final static String TAG = JXMasterSmartView.class.getSimpleName();

    public Button useButton;
    public ImageView draftsButton;
    public Button recordButton;
    public int videoContainerId;

    public JXFastVideoView previewVideo;
    public JXMireLorWheelView wheelView;
    public ConstraintLayout videoContainer;
    /**
     * Held weakly; if its referent has been collected, every call to it below is skipped.
     */
    public WeakReference<SmartViewListener> smartViewListener;

    // 已选择模版项索引
    public int selectedIndex;

    public MirrorImageAdapter templateAdapter;
    public int templateListId;
    public int listContainerId;
    public TemplateManager templateManager;

    public JXMasterSmartView(@NonNull Context context) {
        super(context);
    }

    public JXMasterSmartView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The provider reaches the manager only if templateManager already exists when the base
     * constructor returns.
     */
    public JXMasterSmartView(@NonNull Context context, @Nullable AttributeSet attrs, FilterChainProvider fp) {
        super(context, attrs);

        if (templateManager != null) {
            templateManager.setHost(fp);
        }
    }

    @Override
    public void onBackClick() {
        // 清理已选列表和真实选项
        if (templateManager != null) {
            // Clearing the manager's list in place also empties the list the grid adapter was
            // given, so notifyDataSetChanged afterwards shows an empty grid.
            templateManager.clearSelection();
        }

        if (templateAdapter != null) {

            templateManager.clearSelection();
            templateAdapter.notifyDataSetChanged();
        }

        // 去掉录制按钮
        if (recordButton != null) {
            // The record button is shown again only when onTemplateAdded sees at least two
            // selected templates.
            recordButton.setVisibility(View.INVISIBLE);
        }

        if (smartViewListener != null && smartViewListener.get() != null)
            smartViewListener.get().onMasterSmartViewDetached(this);
    }

    @Override
    public void onToolbarReady() {
        // Content is built only once the toolbar reports ready, since the layout is anchored to
        // titleBarId and rootLayoutId.
        buildContent();
    }

    @Override
    public void setupBackButtonClick() {
        super.setupBackButtonClick();

        // Each setup is skipped if its button has not been created yet.
        setupDraftsButtonClick();
        setupRecordButtonClick();
        setupUseButtonClick();
    }

    public final void addLowerArea(ConstraintLayout container) {
        int containerId = container.getId();

        ConstraintLayout lowerArea = new ConstraintLayout(context);
        ViewRotationUtils.ensureViewId(lowerArea);
        listContainerId = lowerArea.getId();

        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                0
        );

        // With height 0 the area takes 85% of the column's height; the use area fills the
        // remaining 15% below it.
        lp.matchConstraintPercentHeight = 0.85f;
        lp.leftToLeft = containerId;
        lp.topToTop = containerId;
        lp.rightToRight = containerId;

        lowerArea.setLayoutParams(lp);
        container.addView(lowerArea);

        // The list is added before the record button because the button is anchored below
        // templateListId.
        addTemplateList(lowerArea);
        addRecordButton(lowerArea);
    }

    public final void addTemplateList(ConstraintLayout container) {
        int containerId = container.getId();

        RecyclerView templateList = new RecyclerView(context);
        ViewRotationUtils.ensureViewId(templateList);
        templateList.setHasFixedSize(true);
        // Keeping 20 item views in the cache, on top of fixed-size mode and the drawing cache,
        // avoids rebinding thumbnails while the grid scrolls or is dragged.
        templateList.setItemViewCacheSize(20);
        templateList.setDrawingCacheEnabled(true);
        templateList.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        GridSpacingDecoration v = new GridSpacingDecoration();
        templateList.addItemDecoration(v);
        GridLayoutManager ll = new GridLayoutManager(context, 3);
        templateList.setLayoutManager(ll);
        templateListId = templateList.getId();

        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
        );

        lp.topMargin = (int) (30 * density);
        lp.leftToLeft = containerId;
        lp.rightToRight = containerId;
        lp.topToTop = containerId;

        container.addView(templateList, lp);

        // The adapter gets the same list instance the manager changes in place, so later
        // notifyDataSetChanged calls show adds, removals and clears.
        templateAdapter = new MirrorImageAdapter(context, templateManager.getSelectedTemplates(), this);

        templateList.setAdapter(templateAdapter);

        ItemTouchHelperCallback callback = new ItemTouchHelperCallback(templateAdapter);
        ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        // The touch helper works through the adapter for drag and swipe handling in the grid.
        touchHelper.attachToRecyclerView(templateList);
    }

    public final void addRecordButton(ConstraintLayout container) {
        int containerId = container.getId();

        Button recordButton = new Button(context);
        ViewRotationUtils.ensureViewId(recordButton);

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(getResources().getColor(R.color.red));
        gradientDrawable.setStroke((int) (1 * density), getResources().getColor(R.color.black));
        gradientDrawable.setCornerRadius(16 * density);
        recordButton.setBackground(gradientDrawable);

        recordButton.setText(getResources().getString(R.string.start_recording));
        recordButton.setTextColor(0xffffffff);
        recordButton.setTextSize(12);
        // The button starts hidden; recording needs at least two selected templates, as
        // onTemplateAdded and onImageClick check.
        recordButton.setVisibility(View.INVISIBLE);
        recordButton.setPadding(0, 0, 0, 0);
        recordButton.setMinimumHeight(0);
        recordButton.setMinimumWidth(0);
        recordButton.setMinHeight(0);
        recordButton.setMinWidth(0);

        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT
        );

        // These fixed sizes replace the MATCH_CONSTRAINT values passed to the constructor, giving
        // 32dp by 100dp; at a density of 2 that is 64 by 200 px.
        params.height = (int) (32 * density);

        params.width = (int) (100 * density);
        params.leftToLeft = containerId;
        params.topToBottom = templateListId;

        recordButton.setLayoutParams(params);
        container.addView(recordButton);

        // The field is set only after the button is in the layout; setupRecordButtonClick reads it
        // and does nothing while it is null.
        this.recordButton = recordButton;
    }

    public final void addDraftsButton(ConstraintLayout container) {
        int containerId = container.getId();

        ImageView imageView = new ImageView(context);
        ViewRotationUtils.ensureViewId(imageView);
        imageView.setImageResource(R.drawable.icon_drafts_sel);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The drafts icon is pinned to the right edge and centred vertically, with a 20dp right
        // margin and a 15dp bottom margin.
        draftsButton = imageView;

        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT
        );

        params.width = (int) (30 * density);
        params.height = (int) (30 * density);
        params.rightMargin = (int) (20 * density);
        params.bottomMargin = (int) (15 * density);
        params.rightToRight = containerId;
        params.topToTop = containerId;
        params.bottomToBottom = containerId;

        imageView.setLayoutParams(params);

        container.addView(imageView);
    }


    public final void addUseButton(ConstraintLayout container) {
        int containerId = container.getId();

        Button useButton = new Button(context);
        ViewRotationUtils.ensureViewId(useButton);

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(getResources().getColor(R.color.appThemeYellow));
        gradientDrawable.setStroke((int) (1 * density), getResources().getColor(R.color.black));
        gradientDrawable.setCornerRadius(16 * density);
        useButton.setBackground(gradientDrawable);

        useButton.setText(getResources().getString(R.string.use_template));
        useButton.setTextColor(0xff000000);
        useButton.setTextSize(12);
        useButton.setPadding(0, 0, 0, 0);
        useButton.setMinimumHeight(0);
        useButton.setMinimumWidth(0);
        useButton.setMinHeight(0);
        useButton.setMinWidth(0);

        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT
        );

        params.height = (int) (32 * density);

        // Same 32dp by 100dp size as the record button, but set at the bottom left of the use
        // area.
        params.width = (int) (100 * density);
        params.bottomMargin = (int) (15 * density);
        params.leftToLeft = containerId;
        params.bottomToBottom = containerId;

        useButton.setLayoutParams(params);
        container.addView(useButton);

        this.useButton = useButton;
    }

    public final void addUseArea(ConstraintLayout container) {
        int containerId = container.getId();

        ConstraintLayout useArea = new ConstraintLayout(context);

        ConstraintLayout.LayoutParams lp = LayoutParamsFactory.create(
                useArea,
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                0
        );

        lp.matchConstraintPercentHeight = 0.15f;
        lp.leftToLeft = containerId;
        lp.rightToRight = containerId;
        lp.bottomToBottom = containerId;
        // Placed below listContainerId, so addLowerArea must already have run.
        lp.topToBottom = listContainerId;

        useArea.setLayoutParams(lp);
        container.addView(useArea);

        addUseButton(useArea);
        addDraftsButton(useArea);
    }

    @Override
    public void onOpenTimeout() {
        if (previewVideo != null) {
            // The timed-out player is dropped and a new one is built; addPreviewVideo always opens
            // the first template's clip, whatever selectedIndex is.
            videoContainer.removeView(previewVideo);

            addPreviewVideo(videoContainer);
        }
    }

    @Override
    public void onVideoShown() {
    }

    @Override
    public void onVideoInfo() {

    }

    @Override
    public void onPreviewRequested() {

    }

    @Override
    public void onTemplatesApplied() {
        if (smartViewListener != null && smartViewListener.get() != null) {
            if (templateManager != null) {
                // The selected list goes to the screen's listener only when both the listener and
                // the manager are present.
                smartViewListener.get().onTemplatesChanged(templateManager.getSelectedTemplates());
            }
        }
    }

    @Override
    public void onPlaybackStopped() {
    }

    @Override
    public void onVideoReleased() {
    }

    @Override
    public void onItemChanged(JXMireLorWheelView view, int position, JXMireLorModel model) {
        // Reselecting the current position, or a null model, leaves the player as it is; otherwise
        // the current clip is released before the next one loads.
        if (selectedIndex == position) {
            return;
        } else if (model == null) {
            return;
        } else {
            JXFastVideoView fastVideoView = previewVideo;
            if (fastVideoView != null) {
                fastVideoView.release();
            }
        }

        selectedIndex = position;
        // The model's tag is used as an asset path, as it is in addPreviewVideo. For example,
        // moving from position 0 to 3 releases the current clip and loads the tag of the model at
        // 3.
        String tag = (String) model.getTag();

        JXFastVideoView fastVideoView = previewVideo;
        if (fastVideoView != null) {
            fastVideoView.setVideoAssetFileDescriptor(tag);
        }
    }

    @Override
    public void onLimitReached() {
        // Reached when addSelected finds MAX_SELECTED (9) templates already chosen.
        ToastUtils.show(context, context.getResources().getString(R.string.template_max_limit), 2);
    }

    @Override
    public void onImageClick(int position) {
        // Positions at or beyond the list's size are ignored as well, by the size check below.
        if (position < 0) {
            return;
        }

        if (templateManager.getSelectedTemplates().size() > position) {
            templateManager.removeSelected(position);

            if (templateAdapter != null) {
                templateAdapter.notifyDataSetChanged();
            }

            // For example, going from 2 selected to 1 hides the record button, since one template
            // is not enough to record.
            if (templateManager.getSelectedTemplates().size() < 2) {
                if (recordButton != null) {
                    recordButton.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    public final void setupRecordButtonClick() {
        if (recordButton != null) {
            recordButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (templateManager != null) {
                        // The manager's own selected list is passed back to it, so the recording
                        // chain gets that list in its current order.
                        templateManager.applyTemplates(templateManager.getSelectedTemplates());
                    }
                }
            });
        }
    }

    @Override
    public void onTemplateAdded() {
        if (templateManager != null) {
            // Adding the second template is what first shows the record button; the grid is
            // refreshed after every add.
            if (templateManager.getSelectedTemplates().size() >= 2) {
                if (recordButton != null) {
                    recordButton.setVisibility(View.VISIBLE);
                }
            }

            if (templateAdapter != null) {
                templateAdapter.notifyDataSetChanged();
            }
        }
    }

    public final void setupUseButtonClick() {
        if (useButton != null) {
            useButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (templateManager != null) {
                        // Adds a copy of the template the wheel currently points at; the same
                        // template can be added more than once, up to the limit of 9.
                        templateManager.addSelected(selectedIndex);
                    }
                }
            });
        }
    }

    public final void setupDraftsButtonClick() {
        if (draftsButton != null) {
            draftsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (templateManager != null) {
                        // The preview request ends in this view's empty onPreviewRequested; the
                        // selected list is then handed to the listener's onUseTemplates.
                        templateManager.requestPreview();
                    }

                    if (smartViewListener != null && smartViewListener.get() != null)
                        smartViewListener.get().onUseTemplates(templateManager.getSelectedTemplates());
                }
            });
        }
    }

    public final void addWheelView(ConstraintLayout container) {
        int containerId = container.getId();

        CardView wheelBox = new CardView(context);
        ViewRotationUtils.ensureViewId(wheelBox);
        int wheelBoxId = wheelBox.getId();
        // A translucent grey box, alpha 105 of 255, that holds the wheel.
        wheelBox.setCardBackgroundColor(Color.argb(105, 85, 85, 85));
        wheelBox.setElevation(0);
        wheelBox.setRadius(20);

        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                0
        );
        lp.matchConstraintPercentHeight = 0.28f;
        lp.bottomMargin = (int) (15 * density);
        lp.rightToRight = containerId;
        lp.leftToLeft = containerId;
        lp.bottomToBottom = containerId;
        wheelBox.setLayoutParams(lp);
        container.addView(wheelBox);

        JXMireLorWheelView wheelView = new JXMireLorWheelView(getContext(), null, false, false);
        this.wheelView = wheelView;
        // Four items fill the width after 80 px are taken off; for example, a screenWidth of 1080
        // gives (1080 - 80) / 4 = 250 px per item.
        wheelView.setItemWidth((screenWidth - 80) / 4);

        ConstraintLayout.LayoutParams lpWheelView = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT
        );

        lpWheelView.topToTop = wheelBoxId;
        lpWheelView.leftToLeft = wheelBoxId;
        lpWheelView.rightToRight = wheelBoxId;
        lpWheelView.bottomToBottom = wheelBoxId;
        wheelView.setLayoutParams(lpWheelView);
        wheelView.setWheelListener(this);
        wheelView.setVideoShow(false);
        // Requires initScreenMetrics to have run, because this reads templateManager without a
        // null check.
        wheelView.setDataAndPlay(templateManager.getAllTemplates());
        wheelBox.addView(wheelView);
    }

    public final void addPreviewVideo(ConstraintLayout container) {
        if (templateManager == null) return;

        int containerId = container.getId();

        ArrayList<JXMireLorModel> allTemplates = templateManager.getAllTemplates();

        if (allTemplates != null && allTemplates.size() > 0) {
            JXMireLorModel given = allTemplates.get(0);
            // The first template's tag is opened as an asset; if opening fails, the trace is
            // printed and no player is added, so previewVideo keeps its old value.
            String tag = (String) given.getTag();
            AssetFileDescriptor afd;
            try {
                afd = context.getAssets().openFd(tag);
                JXFastVideoView fastVideoView = new JXFastVideoView(context, null, null, null, afd, 1, -1, 10, false, false);
                // Registering this view routes playback callbacks such as onOpenTimeout back here.
                fastVideoView.listener = this;
                previewVideo = fastVideoView;

                ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(
                        ConstraintLayout.LayoutParams.MATCH_PARENT,
                        0
                );

                layoutParams.matchConstraintPercentHeight = 0.62f;
                layoutParams.topMargin = (int) (30 * density);
                layoutParams.leftToLeft = containerId;
                layoutParams.topToTop = containerId;
                layoutParams.rightToRight = containerId;
                // With width set by both sides and height 0, the 16:9 ratio drives the height, and
                // the 62% height limit also applies.
                layoutParams.dimensionRatio = "16:9";
                fastVideoView.setLayoutParams(layoutParams);

                container.addView(fastVideoView);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public final void addPreviewArea() {
        ConstraintLayout container = new ConstraintLayout(context);
        ViewRotationUtils.ensureViewId(container);
        videoContainerId = container.getId();
        videoContainer = container;

        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
                ConstraintLayout.LayoutParams.MATCH_PARENT
        );

        // The preview column takes 45% of the root's width after a 115dp left inset and fills the
        // space below the title bar.
        lp.matchConstraintPercentWidth = 0.45f;

        lp.leftMargin = (int) (115 * density);

        lp.bottomToBottom = rootLayoutId;
        lp.leftToLeft = rootLayoutId;
        lp.topToBottom = titleBarId;

        container.setLayoutParams(lp);
        rootLayout.addView(container);

        // The video is added before the wheel; the wheel is anchored to the bottom of the same
        // container.
        addPreviewVideo(container);
        addWheelView(container);
    }

    public final void buildBottomArea() {
        ConstraintLayout container = new ConstraintLayout(context);

        ConstraintLayout.LayoutParams lp = LayoutParamsFactory.create(
                container,
                0,
                ConstraintLayout.LayoutParams.MATCH_PARENT
        );

        lp.matchConstraintPercentWidth = 0.35f;
        lp.leftMargin = (int) (10 * density);
        lp.rightMargin = (int) (15 * density);
        lp.topToBottom = titleBarId;
        // The right column sits to the right of videoContainerId, so addPreviewArea must run
        // before this.
        lp.leftToRight = videoContainerId;
        lp.bottomToBottom = rootLayoutId;
        lp.rightToRight = rootLayoutId;

        container.setLayoutParams(lp);
        rootLayout.addView(container);

        addLowerArea(container);
        addUseArea(container);
    }

    public final void buildContent() {
        // The order matters: the bottom area is anchored to the preview area's id.
        addPreviewArea();
        buildBottomArea();
    }

    public void resetSelection() {
        if (templateManager != null) {
            // First every template is unchecked and the first one is checked again, then the
            // selection is cleared, its copies being unchecked too.
            templateManager.resetSelection();

            templateManager.clearSelection();
        }

        if (templateAdapter != null) {
            templateManager.clearSelection();
            templateAdapter.notifyDataSetChanged();
        }

        if (recordButton != null) {
            recordButton.setVisibility(View.INVISIBLE);
        }

        if (wheelView != null) {
            // The wheel is moved back to index 0, matching the first template that was just
            // checked again.
            wheelView.clearSelection(0);
        }
    }

    public void setSmartViewListener(SmartViewListener listener) {
        this.smartViewListener = new WeakReference<>(listener);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (smartViewListener != null && smartViewListener.get() != null) {
            smartViewListener.get().onMasterSmartViewAttached(this);
        }
    }

    @Override
    public void initScreenMetrics() {
        super.initScreenMetrics();

        // The manager is created and loaded here, before any content is built, so the wheel and
        // the grid find their lists ready.
        templateManager = new TemplateManager(context);
        templateManager.setListener(this);
        templateManager.loadAllTemplates();

        setToolbarListener(this);
    }

    public interface SmartViewListener {
        void onMasterSmartViewAttached(JXBaseHorizontalLayout view);

        void onMasterSmartViewDetached(JXBaseHorizontalLayout view);

        void onUseTemplates(ArrayList<JXMireLorModel> templates);

        void onTemplatesChanged(ArrayList<JXMireLorModel> templates);
    }
}
