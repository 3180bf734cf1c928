/*
 * Builds a translucent camera settings panel with a row of resolution groups, a row of quality
 * options for the current group, and an experimental-features row with a help icon and a switch.
 * onInit stacks the rows from top to bottom; each add method returns its layout id, which the next
 * row uses as its top anchor, with dividers in between. setState stores a PreferenceSnapshot,
 * sizes the rows, rebuilds both option rows from its ResolutionProfile and syncs the switch.
 * Clicks are resolved to a CameraRfModel and passed up through the weakly held Callback. The view
 * changes no selection itself; it shows a new one only after setState or a refresh runs again.
 */
package com.pelrono.dratanix.components.camera.resolution;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;
import com.pelrono.dratanix.components.camera.resolution.itemView.JXResolutionItemView;
import com.pelrono.dratanix.components.common.JXSwitch;
import com.pelrono.dratanix.components.textMenuSliderView.JXTextMenuRecyclerItem;

import app.camera.profile.ResolutionProfile;
import app.config2.BleConfig;
import app.config3.ConfigEntry;
import app.settings.PreferenceSnapshot;
import app.ui.textmenu.MenuItem2;
import app.util.ViewRotationUtils;
import download.model.CameraRfModel;
import download.model.TaskInfo;
import ui.fragments.LayoutParamsFactory;
import video.config.VideoSizeUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the shared state that the builders and refresh methods work with: the weights used as
 * percent heights, the container ids that child items are constrained to, the item view lists that
 * are rebuilt on each refresh, and the current snapshot.
 */
public class JXResolutionMainView extends JXBaseConstraintLayout implements JXSwitch.OnToggleListener, View.OnClickListener {
    /**
     * Percent height of the title row, read once in initScreenMetrics.
     */
    public float titleWeight;
    /**
     * Percent height of each option item inside its container.
     */
    public float itemWeight;
    /**
     * Percent height of the resolution, quality, experimental and codec rows; setState overwrites
     * the value from initScreenMetrics.
     */
    public float mainWeight;

    public ConstraintLayout resolutionContainer;
    /**
     * Constraint anchor for the resolution item views; set once by addResolutionContainer.
     */
    public int resolutionContainerId;
    public int qualityContainerId;

    public JXTextMenuRecyclerItem h264Item;
    public JXTextMenuRecyclerItem h265Item;

    /**
     * Views currently shown in resolutionContainer, kept so that a later refresh can remove them
     * before adding new ones.
     */
    public List<JXResolutionItemView> resolutionItemViews;
    /**
     * Views currently shown in qualityContainer, in the same order as the entries of the current
     * group, which applyExperimentalState relies on.
     */
    public List<JXResolutionItemView> qualityItemViews;

    public ConstraintLayout qualityContainer;

    /**
     * Weak, so this view does not keep the listener alive; once the listener has been collected,
     * each notification is skipped.
     */
    public WeakReference<Callback> listenerRef;

    public JXSwitch experimentalSwitch;
    public ImageView helpIcon;
    public TextView experimentalLabel;
    public ConstraintLayout experimentalLayout;
    /**
     * Latest snapshot from setState; while it is null, the refresh, switch and experimental
     * methods do nothing.
     */
    public PreferenceSnapshot state;

    /**
     * Events sent upward; onResolutionSelected is used both for group taps and for quality taps.
     */
    public interface Callback {
        void onResolutionSelected(CameraRfModel item);
        void onCodecSelected(int selectedId);
        void onExperimentalChanged(boolean checked);
        void onHelpClicked(View view);
    }

    public static final String TAG = "JXResolutionMainView";

    public JXResolutionMainView(@NonNull Context context) {
        super(context);
    }

    public JXResolutionMainView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Reads the initial weights from BleConfig; mainWeight is only a starting value until setState
     * recomputes it.
     */
    @Override
    public void initScreenMetrics() {
        super.initScreenMetrics();

        mainWeight = BleConfig.weightAverage;
        itemWeight = BleConfig.decayFactor;
        titleWeight = BleConfig.weightMinor;
    }

    @Override
    public void onInit() {
        // Black fill at alpha 125 of 255, about half opacity; mutate() is called first so the
        // alpha change stays on this drawable's own state.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(getResources().getColor(R.color.black));
        drawable.mutate().setAlpha(125);
        setBackground(drawable);

        // Calls run from the innermost outward: title, divider, resolution container, divider,
        // quality container, divider, experimental row, and each call's return value becomes the
        // next row's top anchor. The codec row is not part of this chain.
        addExperimentalRow(addDivider(addQualityContainer(addDivider(addResolutionContainer(addDivider(addTitleRow()))))));
    }

    /**
     * The first row, so no top constraint is set here; it holds a single unselected menu item that
     * fills the whole row and shows the resolution title.
     */
    public final int addTitleRow() {
        ConstraintLayout layout = new ConstraintLayout(getContext());
        ConstraintLayout.LayoutParams layoutParams = LayoutParamsFactory.create(layout, ViewGroup.LayoutParams.MATCH_PARENT, 0);
        layoutParams.matchConstraintPercentHeight = titleWeight;
        layoutParams.leftMargin = (int) (10 * density);
        addView(layout, layoutParams);

        int layoutId = layout.getId();

        JXTextMenuRecyclerItem item = new JXTextMenuRecyclerItem(getContext());
        int itemId = item.getId();

        MenuItem2 model = new MenuItem2();
        String title = getContext().getResources().getString(R.string.resolution_title);
        model.title = title;
        model.selected = false;

        item.setModel(model);
        layout.addView(item);

        ConstraintLayout.LayoutParams childLayoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        childLayoutParams.matchConstraintPercentWidth = 1;
        childLayoutParams.matchConstraintPercentHeight = 1;
        childLayoutParams.topToTop = layoutId;
        childLayoutParams.leftToLeft = layoutId;
        childLayoutParams.bottomToBottom = layoutId;
        item.setLayoutParams(childLayoutParams);

        return layoutId;
    }

    /**
     * Thin separator placed directly below topId, with a height argument of 2, drawn in white at
     * 0.6 alpha; returns its own id so the next row can anchor below it.
     */
    public final int addDivider(int topId) {
        ConstraintLayout layout = new ConstraintLayout(getContext());
        ConstraintLayout.LayoutParams layoutParams = LayoutParamsFactory.create(layout, ViewGroup.LayoutParams.MATCH_PARENT, 2);
        layoutParams.topToBottom = topId;
        addView(layout, layoutParams);

        int layoutId = layout.getId();

        layout.setBackgroundColor(getResources().getColor(R.color.white));
        layout.setAlpha(0.6f);

        return layoutId;
    }

    /**
     * Creates the empty container for the group items and stores its id; the items themselves are
     * added later by refreshResolutionItems.
     */
    public final int addResolutionContainer(int topId) {
        resolutionContainer = new ConstraintLayout(getContext());
        ConstraintLayout.LayoutParams layoutParams = LayoutParamsFactory.create(resolutionContainer, ViewGroup.LayoutParams.MATCH_PARENT, 0);
        layoutParams.matchConstraintPercentHeight = mainWeight;
        layoutParams.topToBottom = topId;
        addView(resolutionContainer, layoutParams);

        resolutionContainerId = resolutionContainer.getId();

        return resolutionContainerId;
    }

    /**
     * Rebuilds one item per resolution group (TaskInfo) in the editor's configs, laid out side by
     * side.
     */
    public final void refreshResolutionItems() {
        if (null == state) return;

        // setState may have changed mainWeight after this container was built, so its percent
        // height is reset, and the layout params are reapplied only when the value differs.
        ConstraintLayout.LayoutParams containerParams = (ConstraintLayout.LayoutParams) resolutionContainer.getLayoutParams();
        if (containerParams.matchConstraintPercentHeight != mainWeight) {
            containerParams.matchConstraintPercentHeight = mainWeight;
            resolutionContainer.setLayoutParams(containerParams);
        }

        ResolutionProfile resolutionEditor = state.editor;
        if (null == resolutionEditor) return;

        CameraRfModel currentResolution = resolutionEditor.currentModel;
        ArrayList<TaskInfo> availableResolution = resolutionEditor.configs;

        int totalCount = availableResolution.size();

        // Old item views are removed from the container before new ones are built, so repeated
        // calls never stack duplicates.
        if (null == resolutionItemViews) {
            resolutionItemViews = new ArrayList<>();
        } else {
            for (JXResolutionItemView item: resolutionItemViews){
                resolutionContainer.removeView(item);
            }
            resolutionItemViews.clear();
        }

        // Holds the previous item's id so each item can attach its left edge to the right edge of
        // the one before; the first attaches to the container's left edge.
        Integer topId = null;
        for (int i = 0; i < totalCount; i++) {
            TaskInfo config = availableResolution.get(i);

            JXResolutionItemView itemView = new JXResolutionItemView(getContext());
            ViewRotationUtils.ensureViewId(itemView);
            int viewId = itemView.getId();

            resolutionContainer.addView(itemView);

            ConstraintLayout.LayoutParams childLayoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
            // Each item takes an equal share of the width: with 3 groups each gets 1f/3. With no
            // groups the loop body never runs, so the division is never reached.
            childLayoutParams.matchConstraintPercentWidth = 1f / totalCount;    // NOTE: dynamic
            childLayoutParams.matchConstraintPercentHeight = itemWeight;
            childLayoutParams.topToTop = resolutionContainerId;
            childLayoutParams.bottomToBottom = resolutionContainerId;
            if (null == topId) {
                childLayoutParams.leftToLeft = resolutionContainerId;
            } else {
                childLayoutParams.leftToRight = topId;
            }

            // Only the last item is also pinned to the container's right edge, which closes the
            // horizontal chain.
            if (i == totalCount - 1) {     // NOTE: last
                childLayoutParams.rightToRight = resolutionContainerId;
            }
            itemView.setLayoutParams(childLayoutParams);

            // label comes from the group's url field and index from its state field; an item is
            // marked enabled when its state equals the current model's sizeMode, so enabled here
            // marks the current group.
            ConfigEntry model = new ConfigEntry();
            model.label = config.url;

            int currentResId = currentResolution.sizeMode;
            int currentIndex = config.state;
            boolean isCurrent = currentResId == currentIndex;
            model.enabled = isCurrent;
            model.index = currentIndex;
            model.visible = true;

            itemView.setModel(model);

            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    JXResolutionItemView itemView = (JXResolutionItemView) v;
                    ConfigEntry model = itemView.getModel();
                    int index = model.index;

                    // The stored index is the group's state value, which selectResolutionItem
                    // passes to findConfig.
                    selectResolutionItem(itemView, index);
                }
            });

            topId = viewId;

            resolutionItemViews.add(itemView);
        }
    }

    /**
     * Picks a concrete CameraRfModel inside the tapped group and reports it; it changes no view
     * state itself.
     */
    public final void selectResolutionItem(JXResolutionItemView view, int targetId) {
        ConfigEntry currentModel = view.getModel();
        // A tap on the current group (enabled) or on a hidden item is ignored.
        if (currentModel.enabled) return;
        if (!currentModel.visible) return;

        ResolutionProfile resolutionEditor = state.editor;
        if (null == resolutionEditor) return;

        CameraRfModel currentResolution = resolutionEditor.currentModel;
        TaskInfo targetConfig = resolutionEditor.findConfig(targetId);
        ArrayList<CameraRfModel> availableResolution = targetConfig.entries;

        boolean isHit = false;
        CameraRfModel selectedModel = null;

        int currentResolutionId = currentResolution.sizeMode;
        // First tries to keep the same sizeMode inside the new group; there is no break, so if
        // several entries match, the last one wins.
        for (int i = 0; i < availableResolution.size(); i++) {
            CameraRfModel config = availableResolution.get(i);
            if (config.sizeMode == currentResolutionId) {
                isHit = true;
                selectedModel = config;
            }
        }

        // If sizeMode is absent, the entry whose sizeMode equals VideoSizeUtils.getDefaultMode()
        // is used (the last match). Failing that, the entry with the smallest aspectCategory is
        // used: for [3, 1, 1] the strict < keeps index 1, the first of the tied lowest values.
        if (!isHit) {   // NOTE: fall back to the default mode, then to the lowest sort order
            int defaultId = VideoSizeUtils.getDefaultMode();

            int defaultIndex = 0;
            for (int i = 0; i < availableResolution.size(); i++) {
                CameraRfModel config = availableResolution.get(i);
                if (config.sizeMode == defaultId) {
                    isHit = true;
                    defaultIndex = i;
                }
            }

            if (isHit) {
                selectedModel = availableResolution.get(defaultIndex);
            } else {
                // Start value for the minimum search; if every aspectCategory is 10000 or more,
                // lowestIndex stays 0.
                int lowestOrder = 10000;
                int lowestIndex = 0;
                for (int i = 0; i < availableResolution.size(); i++) {
                    CameraRfModel config = availableResolution.get(i);
                    if (config.aspectCategory < lowestOrder) {
                        lowestOrder = config.aspectCategory;
                        lowestIndex = i;
                    }
                }

                selectedModel = availableResolution.get(lowestIndex);
            }
        }

        if (null != listenerRef) {
            if (null != listenerRef.get()) {
                listenerRef.get().onResolutionSelected(selectedModel);
            }
        }
    }

    /**
     * Creates the empty container for the quality items below topId; refreshQualityItems fills it.
     */
    public final int addQualityContainer(int topId) {
        qualityContainer = new ConstraintLayout(getContext());
        ConstraintLayout.LayoutParams layoutParams = LayoutParamsFactory.create(qualityContainer, ViewGroup.LayoutParams.MATCH_PARENT, 0);
        layoutParams.matchConstraintPercentHeight = mainWeight;
        layoutParams.topToBottom = topId;
        addView(qualityContainer, layoutParams);

        qualityContainerId = qualityContainer.getId();

        return qualityContainerId;
    }

    /**
     * Rebuilds one item per CameraRfModel in the group whose state equals the current sizeMode,
     * using the same equal-width left-to-right chain as the resolution row.
     */
    public final void refreshQualityItems() {
        if (null == state) return;

        ConstraintLayout.LayoutParams containerParams = (ConstraintLayout.LayoutParams) qualityContainer.getLayoutParams();
        if (containerParams.matchConstraintPercentHeight != mainWeight) {
            containerParams.matchConstraintPercentHeight = mainWeight;
            qualityContainer.setLayoutParams(containerParams);
        }

        ResolutionProfile resolutionEditor = state.editor;
        if (null == resolutionEditor) return;

        CameraRfModel currentResolution = resolutionEditor.currentModel;

        // Takes the first matching group (break); if none matches, the method returns before the
        // old quality views are removed, so they stay on screen.
        TaskInfo targetInfo = null;
        ArrayList<TaskInfo> availableResolution = resolutionEditor.configs;
        for (TaskInfo info : availableResolution) {
            if (info.state == currentResolution.sizeMode) {
                targetInfo = info;
                break;
            }
        }

        if ((null == targetInfo)) return;

        ArrayList<CameraRfModel> config = targetInfo.entries;
        int totalCount = config.size();

        if (null == qualityItemViews) {
            qualityItemViews = new ArrayList<>();
        } else {
            for (JXResolutionItemView item: qualityItemViews) {
                qualityContainer.removeView(item);
            }
            qualityItemViews.clear();
        }

        Integer topId = null;
        for (int i = 0; i < totalCount; i++) {
            CameraRfModel model = config.get(i);

            JXResolutionItemView itemView = new JXResolutionItemView(getContext());
            ViewRotationUtils.ensureViewId(itemView);
            int viewId = itemView.getId();

            qualityContainer.addView(itemView);

            ConstraintLayout.LayoutParams childLayoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
            childLayoutParams.matchConstraintPercentWidth = 1f / totalCount;
            childLayoutParams.matchConstraintPercentHeight = itemWeight;
            childLayoutParams.topToTop = qualityContainerId;
            childLayoutParams.bottomToBottom = qualityContainerId;
            if (null == topId) {
                childLayoutParams.leftToLeft = qualityContainerId;
            } else {
                childLayoutParams.leftToRight = topId;
            }

            if (i == totalCount - 1) {     // NOTE: last
                childLayoutParams.rightToRight = qualityContainerId;
            }
            itemView.setLayoutParams(childLayoutParams);

            // label is the entry's fpsName and index is its sizeMode; only the entry matching the
            // current sizeMode is marked enabled.
            ConfigEntry item = new ConfigEntry();
            item.label = model.fpsName;

            int currentResId = currentResolution.sizeMode;
            int modelId = model.sizeMode;
            boolean isCurrent = currentResId == modelId;
            item.enabled = isCurrent;
            item.index = modelId;

            // Entries flagged forced are shown only while state.vibrationEnabled is true; all
            // others are always visible.
            item.visible = true;
            if (model.forced) {
                item.visible = state.vibrationEnabled;
            }

            itemView.setModel(item);

            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    JXResolutionItemView itemView = (JXResolutionItemView) v;
                    ConfigEntry model = itemView.getModel();
                    int index = model.index;

                    selectQualityItem(itemView, index);
                }
            });

            topId = viewId;

            qualityItemViews.add(itemView);
        }
    }

    /**
     * Looks up the entry with sizeMode equal to targetId in the current group and reports it.
     * Unlike selectResolutionItem there is no fallback, so nothing is sent when there is no match.
     */
    public final void selectQualityItem(JXResolutionItemView view, int targetId) {
        ConfigEntry currentModel = view.getModel();
        // Same guard as for the group row: the current entry and hidden entries do not respond.
        if (currentModel.enabled) return;
        if (!currentModel.visible) return;

        ResolutionProfile resolutionEditor = state.editor;
        if (null == resolutionEditor) return;

        CameraRfModel currentResolution = resolutionEditor.currentModel;
        TaskInfo targetConfig = resolutionEditor.findConfig(currentResolution.sizeMode);
        ArrayList<CameraRfModel> availableResolution = targetConfig.entries;

        boolean isHit = false;
        CameraRfModel selectedModel = null;
        for (int i = 0; i < availableResolution.size(); i ++) {
            CameraRfModel config = availableResolution.get(i);
            if (config.sizeMode == targetId) {
                isHit = true;
                selectedModel = config;
            }
        }

        if (isHit) {
            if (null != listenerRef) {
                if (null != listenerRef.get()) {
                    listenerRef.get().onResolutionSelected(selectedModel);
                }
            }
        }
    }

    /**
     * Builds the row that updateExperimentalSwitch may later remove: a label on the left, a help
     * icon just to its right, and a switch pinned to the right edge. Its height is taken from
     * mainWeight when it is built and is not reset by the refresh methods.
     */
    public final int addExperimentalRow(int topId) {
        ConstraintLayout layout = new ConstraintLayout(getContext());
        // This row's id is assigned here before it is read, because the layout params are created
        // directly rather than through LayoutParamsFactory.
        ViewRotationUtils.ensureViewId(layout);
        experimentalLayout = layout;

        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        layoutParams.matchConstraintPercentHeight = mainWeight;
        layoutParams.topToBottom = topId;
        addView(layout, layoutParams);
        int parentId = layout.getId();

        TextView textView = new TextView(getContext());
        ViewRotationUtils.ensureViewId(textView);
        int textViewId = textView.getId();
        textView.setText(R.string.experimental_features);
        textView.setTextColor(Color.WHITE);

        experimentalLabel = textView;

        ConstraintLayout.LayoutParams labelParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        labelParams.leftMargin = (int) (10 * density);
        labelParams.topToTop = parentId;
        labelParams.leftToLeft = parentId;
        labelParams.bottomToBottom = parentId;
        layout.addView(textView, labelParams);

        ImageView imageView = new ImageView(getContext());
        ViewRotationUtils.ensureViewId(imageView);
        imageView.setImageResource(R.drawable.help_icon);
        // This view handles the icon's clicks; onClick matches them by the icon's id.
        imageView.setOnClickListener(this);
        helpIcon = imageView;

        // Although these params start as MATCH_CONSTRAINT, the width and height are then set to
        // fixed 17 by 17 sizes scaled by density.
        ConstraintLayout.LayoutParams switchParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        switchParams.leftMargin = (int) (10 * density);
        switchParams.width = (int) (17.f * density);
        switchParams.height = (int) (17 * density);
        switchParams.topToTop = parentId;
        switchParams.leftToRight = textViewId;
        switchParams.bottomToBottom = parentId;
        layout.addView(imageView, switchParams);

        JXSwitch aSwitch = new JXSwitch(getContext(), null, (int) (9 * density));
        experimentalSwitch = aSwitch;
        // Toggles arrive in onCheckedChanged.
        aSwitch.listener = this;

        // The switch params come from JXSwitch and are then given fixed scaled sizes, vertical
        // centering and a right margin.
        ConstraintLayout.LayoutParams switchLayoutParams = JXSwitch.getSwitchLayoutParams();
        switchLayoutParams.width = (int) (40 * density);
        switchLayoutParams.height = (int) (18 * density);

        switchLayoutParams.topToTop = parentId;
        switchLayoutParams.bottomToBottom = parentId;
        switchLayoutParams.rightToRight = parentId;
        switchLayoutParams.rightMargin = (int) (15 * density);

        layout.addView(aSwitch, switchLayoutParams);

        return parentId;
    }

    /**
     * Builds two half-width codec items, with id 0 on the left and id 1 on the right; item 1
     * starts selected. A tap on a disabled item is ignored; otherwise onCodecChanged runs first
     * and then the listener gets the same id.
     */
    public final int addCodecRow(int topId) {
        ConstraintLayout layout = new ConstraintLayout(getContext());
        ConstraintLayout.LayoutParams layoutParams = LayoutParamsFactory.create(layout, ViewGroup.LayoutParams.MATCH_PARENT, 0);
        layoutParams.matchConstraintPercentHeight = mainWeight;
        layoutParams.topToBottom = topId;
        addView(layout, layoutParams);
        int parentId = layout.getId();

        h264Item = new JXTextMenuRecyclerItem(getContext());
        int h264Id = h264Item.getId();

        MenuItem2 h264Model = new MenuItem2();
        String h264 = getContext().getResources().getString(R.string.encode_h264);
        h264Model.title = h264;
        h264Model.selected = false;
        h264Item.setModel(h264Model);
        layout.addView(h264Item);

        ConstraintLayout.LayoutParams h264Params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        h264Params.matchConstraintPercentWidth = 0.5f;
        h264Params.matchConstraintPercentHeight = itemWeight;
        h264Params.topToTop = parentId;
        h264Params.leftToLeft = parentId;
        h264Params.bottomToBottom = parentId;
        h264Item.setLayoutParams(h264Params);

        h264Item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!h264Item.isEnabled()) return;

                onCodecChanged(0);

                if (null != listenerRef) {
                    if (null != listenerRef.get()) {
                        listenerRef.get().onCodecSelected(0);
                    }
                }
            }
        });

        h265Item = new JXTextMenuRecyclerItem(getContext());
        int h265Id = h265Item.getId();

        MenuItem2 h265Model = new MenuItem2();
        String h265 = getContext().getResources().getString(R.string.encode_h265);
        h265Model.title = h265;
        h265Model.selected = true;
        h265Item.setModel(h265Model);
        layout.addView(h265Item);

        ConstraintLayout.LayoutParams h265Params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        h265Params.matchConstraintPercentWidth = 0.5f;
        h265Params.matchConstraintPercentHeight = itemWeight;
        h265Params.topToTop = parentId;
        // Places the right item against the left item's id, so the two halves sit side by side.
        h265Params.leftToRight = h264Id;
        h265Params.bottomToBottom = parentId;
        h265Item.setLayoutParams(h265Params);

        h265Item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!h265Item.isEnabled()) return;

                onCodecChanged(1);

                if (null != listenerRef) {
                    if (null != listenerRef.get()) {
                        listenerRef.get().onCodecSelected(1);
                    }
                }
            }
        });

        return parentId;
    }

    public final void onCodecChanged(int selectedId) {
    }

    /**
     * Updates the visibility of forced quality entries in place, without rebuilding the views; it
     * does nothing until refreshQualityItems has built at least one item.
     */
    public void applyExperimentalState(boolean checked) {
        if (null == state) return;

        if (null == qualityItemViews || qualityItemViews.size() == 0) return;

        // The flag is stored before the editor check, so it is kept even when the method returns
        // early below.
        state.vibrationEnabled = checked;

        ResolutionProfile resolutionEditor = state.editor;
        if (null == resolutionEditor) return;

        CameraRfModel currentResolution = resolutionEditor.currentModel;
        TaskInfo targetInfo = null;
        ArrayList<TaskInfo> availableResolution = resolutionEditor.configs;
        for (TaskInfo info : availableResolution) {
            if (info.state == currentResolution.sizeMode) {
                targetInfo = info;
                break;
            }
        }

        if ((null == targetInfo)) return;

        ArrayList<CameraRfModel> config = targetInfo.entries;
        int totalCount = config.size();

        // Maps group entry i to qualityItemViews[i], which matches only when the views were built
        // from this same group in the same order. Each item's model is changed and then set again
        // so the view shows the new visibility.
        for (int i = 0; i < totalCount; i++) {
            CameraRfModel model = config.get(i);

            JXResolutionItemView itemView = qualityItemViews.get(i);
            ConfigEntry item = qualityItemViews.get(i).getModel();
            item.visible = true;

            if (model.forced) {
                item.visible = state.vibrationEnabled;
            }

            itemView.setModel(item);
        }
    }

    /**
     * Replaces any earlier listener; only a weak reference is held.
     */
    public void setListener(Callback listener) {
        listenerRef = new WeakReference<>(listener);
    }

    /**
     * The order matters: state and mainWeight are set before the refreshes, because they read
     * both.
     */
    public void setState(PreferenceSnapshot data) {
        state = data;

        // Three shares while soundEnabled is true, two when it is false (updateExperimentalSwitch
        // then removes the experimental row). For example, with 3 shares each of the resolution
        // and quality rows gets weightMain / 3.
        int denominator = 3;
        if (!data.soundEnabled) denominator -= 1;
        mainWeight = BleConfig.weightMain / denominator;

        refreshResolutionItems();
        refreshQualityItems();
        updateExperimentalSwitch();
    }

    /**
     * Only forwards the toggle to the listener; this view's quality items change only when
     * applyExperimentalState is called.
     */
    @Override
    public void onCheckedChanged(JXSwitch view, boolean checked) {
        if (null != listenerRef) {
            if (null != listenerRef.get()) {
                listenerRef.get().onExperimentalChanged(checked);
            }
        }
    }

    /**
     * Only the help icon is registered with this handler; a click is matched by view id and the
     * icon is passed along as the anchor view.
     */
    @Override
    public void onClick(View v) {
        boolean isHit = false;
        int targetId = v.getId();
        if (targetId == helpIcon.getId()) {
            isHit = true;
        }

        if (isHit) {
            if (null != listenerRef) {
                if (null != listenerRef.get()) {
                    listenerRef.get().onHelpClicked(helpIcon);
                }
            }
        }
    }

    /**
     * When soundEnabled is false, the experimental row is taken out of the view tree; nothing here
     * adds it back if a later snapshot turns soundEnabled on again.
     */
    public final void updateExperimentalSwitch() {
        if (null == state) return;

        if (!state.soundEnabled) {
            removeView(experimentalLayout);
        }

        // The switch is set to match the stored vibrationEnabled flag.
        if (null != experimentalSwitch) {
            experimentalSwitch.setSwitchChecked(state.vibrationEnabled);
        }
    }

}
