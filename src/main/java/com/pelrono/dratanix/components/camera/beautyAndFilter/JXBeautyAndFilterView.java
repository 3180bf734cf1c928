/*
 * A panel for the camera screen. It switches between a beauty editor and a filter list and writes
 * each change into the shared CameraSettings instance. onInit builds the view tree: a rotating
 * layout holds a fading layout, and the fading layout holds a tab column with two text buttons
 * beside a container where the beauty and filter views sit in the same spot, with only one
 * visible. onInit reads the sizes set in initScreenMetrics, so that must run first.
 * applyLayoutMode turns the rotating layout for one of four modes and applies constraints to this
 * view and to the outer layout given to setContainerLayout, so setContainerLayout must be called
 * before it. The child-view callbacks each copy a snapshot, change fields, apply it and usually
 * dispatch a numbered change event; applyState goes the other way and pushes a snapshot into the
 * buttons and child views.
 */
package com.pelrono.dratanix.components.camera.beautyAndFilter;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import app.camera.settings.CameraSettings;
import app.camera.settings.SettingsSnapshot;
import app.filter.model.Item;
import app.filter.model.ItemStore;
import app.photo.TaskInfo;
import androidx.transition.AutoTransition;
import app.buffer.ViewUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

public class JXBeautyAndFilterView extends JXBaseConstraintLayout implements JXBeautyView.BeautyChangeListener, JXFilterView.FilterChangeListener {

    public static final String TAG = JXBeautyAndFilterView.class.getSimpleName();

    @Retention(RetentionPolicy.SOURCE)
    public @interface BeautyFilterMarker {}

    /*
     *   //   static
     */
    //美颜
    public static final int TYPE_BEAUTY = 0;
    //滤镜
    public static final int TYPE_FILTER = 1;

    /**
     * Durations in milliseconds. This one drives the constraint transition, the rotation and the
     * alpha pulse in applyLayoutMode.
     */
    public static int panelAnimDuration = 200;
    /**
     * Used by slideInAndFade for both the slide and the fade.
     */
    public static int showAnimDuration = 200;
    /**
     * Used by slideOutAndFade for both the slide and the fade.
     */
    public static int hideAnimDuration = 100;
    /*
     *   //    field
     */

    public ConstraintLayout rotatingLayout;
    /**
     * Fills rotatingLayout, so the alpha pulse during an animated rotation covers all of the
     * panel's content.
     */
    public ConstraintLayout fadingLayout;
    /**
     * The outer layout that holds this view; it stays null until setContainerLayout, and
     * applyLayoutMode needs it.
     */
    public ConstraintLayout containerLayout ;
    /**
     * One object reused by buildConstraints: every call clears and rewrites the rotating layout's
     * entry in it, and it is then applied to this view.
     */
    public ConstraintSet portraitConstraints = new ConstraintSet();
    // 横屏状态
    public ConstraintSet landscapeConstraints = new ConstraintSet();
    // 初始状态
    public ConstraintSet initialConstraints = new ConstraintSet();
    /**
     * Built from the shorter screen side, so the panel sizes are the same in either orientation;
     * for a 1080x1920 screen this gives 1080, with 918 for portraitHeight and 810 for
     * landscapeHeight.
     */
    public float contentWidth;
    public float portraitHeight;
    public float landscapeHeight;
    /**
     * Tab buttons; the click handler compares their beautyOrFilterType with the clicked button's
     * type to decide which one is selected.
     */
    public JXBeautyTextView beautyButton;
    public JXBeautyTextView filterButton;

    //元素
    public JXBeautyView beautyView;
    public JXFilterView filterView;
    /*
     *   //   override
     */

    @Override
    public void initScreenMetrics() {
        super.initScreenMetrics();
        // The base metrics are filled first, and the three sizes below depend on screenWidth and
        // screenHeight.
        contentWidth = Math.min(screenWidth, screenHeight);
        portraitHeight = 0.85f * contentWidth;
        landscapeHeight = contentWidth * 0.75f;
    }

    @Override
    public void onInit() {
        setDialogBackgroundStyle(0);
        //旋转布局
        rotatingLayout = new ConstraintLayout(getContext());
        ViewUtils.ensureViewId(rotatingLayout);
        // Child layouts constrain themselves to this id, so the view must have an id before they
        // are added.
        int rotatingLayoutId = rotatingLayout.getId();
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        // Pinned on all four sides to this view, so the rotating layout sits centred in the panel.
        params.leftToLeft = params.topToTop = params.rightToRight = params.bottomToBottom = viewId;
        params.matchConstraintPercentWidth = (int) contentWidth;
        params.matchConstraintPercentHeight = (int) (portraitHeight);
        // 8 dp, converted to pixels through the screen density.
        params.topMargin = (int)(8*density);
        addView(rotatingLayout, params);
        //透明layout
        fadingLayout = new ConstraintLayout(getContext());
        ViewUtils.ensureViewId(fadingLayout);
        int fadingId = fadingLayout.getId();
        params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        // Anchored to every edge of the rotating layout, so it turns with it and covers the same
        // area.
        params.topToTop = params.leftToLeft = params.rightToRight = params.bottomToBottom = rotatingLayoutId;
        rotatingLayout.addView(fadingLayout, params);
        //按钮栏 layout
        ConstraintLayout guassianLayout = new ConstraintLayout(getContext());
        ViewUtils.ensureViewId(guassianLayout);
        int guassianId = guassianLayout.getId();
        params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        // The tab column takes a quarter of the fading layout's width and 90% of its height,
        // pinned left, top and bottom.
        params.matchConstraintPercentWidth = (float) 0.25;
        params.matchConstraintPercentHeight = (float) 0.9;
        params.topToTop = params.leftToLeft = params.bottomToBottom = fadingId;
        fadingLayout.addView(guassianLayout, params);

        //组件容器
        ConstraintLayout imgContainer = new ConstraintLayout(getContext());
        ViewUtils.ensureViewId(imgContainer);
        int imgContainerId = imgContainer.getId();
        params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        // The component container takes the remaining three quarters, placed to the right of the
        // tab column.
        params.matchConstraintPercentWidth = (float) 0.75;
        params.topToTop = params.rightToRight = fadingId;
        params.leftToRight = guassianId;
        params.bottomToBottom = fadingId;
        fadingLayout.addView(imgContainer, params);

        //美颜/滤镜 切换按钮
        beautyButton = new JXBeautyTextView(getContext());
        ViewUtils.ensureViewId(beautyButton);
        // Type tags read back by the click handler; the beauty tab starts selected.
        beautyButton.beautyOrFilterType = TYPE_BEAUTY;
        beautyButton.setTextColorResId(R.color.appThemeYellow);
        // setSelecting forces the selected style even if the flag already matched, so the first
        // tab is yellow from the start.
        beautyButton.setSelecting(true);
        // Kept so the filter button can be chained directly below the beauty button.
        int beforeId = beautyButton.getId();
        beautyButton.setText(getContext().getText(R.string.beautyView_beautyImg));
        beautyButton.setTextAlignment(TEXT_ALIGNMENT_CENTER);
        beautyButton.setTextSize(16);
        params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        params.matchConstraintPercentWidth=1;
        // Each tab is the full column width and a fifth of its height; only the first gets the 12
        // dp top margin.
        params.matchConstraintPercentHeight=(float) 0.2;
        params.topToTop = params.leftToLeft = params.rightToRight = guassianId;
        params.topMargin = (int) (density * 12);
        guassianLayout.addView(beautyButton, params);
        // Each button gets its own listener instance, but both behave the same and act on the
        // clicked view's type.
        beautyButton.setOnClickListener(createTabClickListener());

        filterButton = new JXBeautyTextView(getContext());
        ViewUtils.ensureViewId(filterButton);
        filterButton.beautyOrFilterType = TYPE_FILTER;
        filterButton.setTextColorResId(R.color.white);

        filterButton.setSelecting(false);
        filterButton.setText(getContext().getText(R.string.beautyView_filterImg));
        filterButton.setTextAlignment(TEXT_ALIGNMENT_CENTER);
        filterButton.setTextSize(16);
        params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        params.matchConstraintPercentWidth=1;
        params.matchConstraintPercentHeight=(float) 0.2;
        // Hangs below the beauty button instead of pinning to the column top, so the two stack in
        // order.
        params.topToBottom = beforeId;
        params.leftToLeft = params.rightToRight = guassianId;
        guassianLayout.addView(filterButton, params);
        filterButton.setOnClickListener(createTabClickListener());

        //美颜组件
        beautyView = new JXBeautyView(getContext());
        // This panel receives the beauty callbacks handled in the Callback section below.
        beautyView.setListener(this);
        params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        params.topToTop = params.rightToRight = params.leftToLeft = params.bottomToBottom = imgContainerId;
        // 95% of the container on each axis, centred by the four-side constraints.
        params.matchConstraintPercentHeight = (float) 0.95;
        params.matchConstraintPercentWidth = (float) 0.95;
        imgContainer.addView(beautyView, params);

        //滤镜组件
        filterView = new JXFilterView(getContext());
        // Starts invisible to match the beauty tab being selected; INVISIBLE keeps it laid out in
        // the shared spot.
        filterView.setVisibility(View.INVISIBLE);
        // This panel receives the filter callbacks handled below.
        filterView.setListener(this);
        params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        params.matchConstraintPercentHeight = (float) 0.95;
        params.matchConstraintPercentWidth = (float) 0.95;
        params.topToTop = params.rightToRight = params.leftToLeft = params.bottomToBottom = imgContainerId;
        imgContainer.addView(filterView, params);
    }

    public JXBeautyAndFilterView(@NonNull Context context) {
        super(context);
    }

    public JXBeautyAndFilterView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public final View.OnClickListener createTabClickListener() {
        View.OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast assumes the listener is only attached to JXBeautyTextView instances, as
                // done in onInit.
                JXBeautyTextView textView = (JXBeautyTextView) v;
                int type = textView.getBeautyOrFilterType();
                // Exactly one button matches a given type, so it is selected and the other is
                // deselected; both calls do nothing when the button is already in that state.
                if (beautyButton.beautyOrFilterType == type) {
                    beautyButton.select();
                } else {
                    beautyButton.deselect();
                }
                if (filterButton.beautyOrFilterType == type) {
                    filterButton.select();
                } else {
                    filterButton.deselect();
                }
                // Visibility is switched with INVISIBLE rather than GONE, so neither view changes
                // the container's layout.
                filterView.setVisibility(type == TYPE_BEAUTY ? View.INVISIBLE : View.VISIBLE);
                beautyView.setVisibility(type == TYPE_BEAUTY ? View.VISIBLE : View.INVISIBLE);
                // The tab choice is stored as flipped, which is true only for the filter tab, so
                // applyState can restore the same tab later.
                CameraSettings setting = CameraSettings.getInstance();
                SettingsSnapshot snapshot = setting.createSnapshot();
                snapshot.flipped = type == TYPE_FILTER;
                setting.applySnapshot(snapshot, true);
            }
        };
        return listener;
    }

    /**
     * 设置container
     * @param v
     */
    public void setContainerLayout(ConstraintLayout v){
        // Must be called before applyLayoutMode. It clones the container's current constraints
        // twice: initialConstraints is reapplied in portrait modes, and landscapeConstraints is
        // edited in place in the landscape modes.
        containerLayout = v ;
        //横屏状态
        landscapeConstraints = new ConstraintSet();
        initialConstraints = new ConstraintSet();
        landscapeConstraints.clone(v);
        initialConstraints.clone(v);
    }

    /**
     * 设置布局模式
     *
     * @param mode
     * @param animate
     */
    public void applyLayoutMode(int mode, boolean animate) {
        // beginDelayedTransition records the container's current layout, so the constraint changes
        // applied below animate over panelAnimDuration.
        if (animate) {
            Transition transition = new AutoTransition();
            transition.setDuration(panelAnimDuration);
            TransitionManager.beginDelayedTransition(containerLayout, transition);
        }
        ConstraintSet setter = initialConstraints;
        // This local shadows the field but refers to the same object, so the height change below
        // stays in the field across calls.
        ConstraintSet landscapeConstraints = this.landscapeConstraints;
        // 0、1 竖屏；2、3 横屏
        if (mode == 0) {
            // Modes 0 and 1 give the rotating layout contentWidth by portraitHeight and restore
            // the container's cloned constraints. Modes 2 and 3 swap its sides and cap this view's
            // height; any other mode changes nothing. For 1080 px, mode 2 makes the layout 810
            // wide and 1080 tall, which after a 90 degree turn shows as 1080 wide and 810 tall.
            animateRotation(mode, animate);
            setter = buildConstraints(true);
            setter.applyTo(this);
            setter = initialConstraints;
            setter.applyTo(containerLayout);
        } else if (mode == 1) {
            animateRotation(mode, animate);
            setter = buildConstraints(true);
            setter.applyTo(this);
            setter = initialConstraints;
            setter.applyTo(containerLayout);
        } else if (mode == 2) {
            animateRotation(mode, animate);
            setter = buildConstraints(false);
            // The cap is set on this view's entry in the container's constraint set, not on the
            // rotating layout.
            landscapeConstraints.constrainHeight(this.getId(), getLandscapeHeight());
            setter.applyTo(this);
            landscapeConstraints.applyTo(containerLayout);
        } else if (mode == 3) {
            animateRotation(mode, animate);
            setter = buildConstraints(false);
            landscapeConstraints.constrainHeight(this.getId(), getLandscapeHeight());
            setter.applyTo(this);
            landscapeConstraints.applyTo(containerLayout);
        }
    }

    /**
     * Maps mode to an angle: 0 to 0, 1 to 180, 2 to 90 and 3 to -90 degrees. With animate false
     * the duration is 0, so the layout jumps straight to the angle. Other modes set only the
     * duration. The alpha pulse runs only when animating.
     */
    public final void animateRotation(int mode, boolean animate) {
        int duration = panelAnimDuration;
        rotatingLayout.clearAnimation();
        rotatingLayout.animate().setDuration(animate ? duration : 0);
        if (mode == 0) {
            rotatingLayout.animate().rotation(0);
        } else if (mode == 2) {
            rotatingLayout.animate().rotation(90);
        } else if (mode == 3) {
            rotatingLayout.animate().rotation(-90);
        } else if (mode == 1) {
            rotatingLayout.animate().rotation(180);
        }
        if (animate) {
            // Alpha dips to half and comes back over the same duration as the rotation, so the
            // fade ends with the turn.
            ObjectAnimator animator = ObjectAnimator.ofFloat(fadingLayout, "alpha", 1f, 0.5f, 1f);
            animator.setInterpolator(new LinearInterpolator());
            animator.setRepeatCount(0);
            animator.setDuration(duration);
            animator.start();
        }
    }

    /**
     * Rewrites the rotating layout's entry in the shared portraitConstraints and returns that same
     * object. true gives contentWidth by portraitHeight. false gives landscapeHeight by
     * contentWidth, sides that suit a layout turned by ±90 degrees.
     */
    public ConstraintSet buildConstraints(boolean landscape) {
        ConstraintSet setter = portraitConstraints;
        int vid = rotatingLayout.getId();
        // Clearing first drops any earlier size and connections, so one branch never inherits the
        // other's values.
        setter.clear(vid);
        setter.connect(vid, ConstraintSet.LEFT, viewId, ConstraintSet.LEFT, 0);
        setter.connect(vid, ConstraintSet.RIGHT, viewId, ConstraintSet.RIGHT, 0);
        setter.connect(vid, ConstraintSet.TOP, viewId, ConstraintSet.TOP, 0);
        setter.connect(vid, ConstraintSet.BOTTOM, viewId, ConstraintSet.BOTTOM, 0);
        if (landscape) {
            setter.constrainWidth(vid, (int) contentWidth);
            setter.constrainHeight(vid, (int) portraitHeight);
        } else {
            setter.constrainWidth(vid, (int) landscapeHeight);
            setter.constrainHeight(vid, (int) contentWidth);
        }
        return setter;
    }

    /**
     * Both getters drop the fraction by casting to int.
     */
    public int getPortraitHeight() {
        return (int) portraitHeight;
    }

    public int getLandscapeHeight() {
        return (int) landscapeHeight;
    }
    /*
     *   //    Callback
     */

    @Override
    public void onBeautySwitchChanged(boolean checked) {
        // enabled receives the inverse of checked; the snapshot is applied with true and event 3
        // is dispatched.
        CameraSettings settings = CameraSettings.getInstance();
        SettingsSnapshot snapshot = settings.createSnapshot();
        snapshot.enabled = !(checked);
        settings.applySnapshot(snapshot, true);
        settings.dispatchChange(3);
    }

    @Override
    public void onBeautyValueChanged(int index, int value, int maxValue) {
        CameraSettings settings = CameraSettings.getInstance();
        SettingsSnapshot snapshot = settings.createSnapshot();
        int event;
        switch (index) {
            case 1: {
                event = 4;
                snapshot.balanceX = ((float) value) / maxValue;
            }
            break;
            case 2: {
                event = 5;
                snapshot.balanceY = ((float) value) / maxValue;
            }
            break;
            case 3: {
                event = 6;
                snapshot.bias = ((float) value) / maxValue;
            }
            break;
            default:
                event = 4;
                break;
        }
        settings.applySnapshot(snapshot, false);
        settings.dispatchChange(event);
    }

    @Override
    public void onBeautyTrackingStopped(int index) {
        // No field changes; the current snapshot is reapplied with true and the event follows the
        // same index mapping as onBeautyValueChanged, with 1 and unknown indexes both giving 4.
        CameraSettings settings = CameraSettings.getInstance();
        SettingsSnapshot snapshot = settings.createSnapshot();
        int event;
        switch (index) {
            case 2: {
                event = 5;
            }
            break;
            case 3: {
                event = 6;
            }
            break;
            default:
                event = 4;
                break;
        }
        settings.applySnapshot(snapshot, true);
        settings.dispatchChange(event);
    }

    @Override
    public void onFirstFilterSelected() {
        // An empty list clears the filter rows before the selection is cleared and the mode is set
        // to 1; event 1 is dispatched.
        updateFilterList(new ArrayList<Item>());
        CameraSettings settings = CameraSettings.getInstance();
        SettingsSnapshot snapshot = settings.createSnapshot();
        snapshot.selected = null;
        snapshot.extras.clearDirty();
        int event = 1;
        snapshot.mode = 1;
        settings.applySnapshot(snapshot, true);
        settings.dispatchChange(event);
    }

    @Override
    public void onSecondFilterSelected() {
        // Sets mode 3 and shows the secondary list; no change event is dispatched here.
        CameraSettings settings = CameraSettings.getInstance();
        SettingsSnapshot snapshot = settings.createSnapshot();
        snapshot.mode = 3;
        settings.applySnapshot(snapshot, true);
        updateFilterList(snapshot.extras.secondary);
    }


    @Override
    public void onThirdFilterSelected() {
        // Sets mode 2 and shows the primary list; no change event is dispatched here.
        CameraSettings settings = CameraSettings.getInstance();
        SettingsSnapshot snapshot = settings.createSnapshot();
        snapshot.mode = 2;
        settings.applySnapshot(snapshot, true);
        updateFilterList(snapshot.extras.primary);
    }

    @Override
    public void onFilterItemSelected(int position, TaskInfo taskInfo) {
        Item item = taskInfo.config;
        CameraSettings settings = CameraSettings.getInstance();
        SettingsSnapshot snapshot = settings.createSnapshot();
        // The chosen item is flagged after clearDirty, and that flag becomes the enabled state of
        // its row when the list is rebuilt.
        snapshot.extras.clearDirty();
        snapshot.selected = item;
        item.dirty = true;
        settings.applySnapshot(snapshot, true);
        ItemStore extras = snapshot.extras;
        ArrayList<Item> items = extras.primary;
        // The list shown follows the stored mode: 3 gives secondary, and every other mode gives
        // primary.
        if (snapshot.mode == 3) {
            items = extras.secondary;
        }
        updateFilterList(items);
        settings.dispatchChange(2);
    }

    public void updateFilterList(ArrayList<Item> items) {
        // A null list leaves the filter view untouched, while an empty list empties it.
        if(items == null){
            return ;
        }
        ArrayList<TaskInfo> taskInfos = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            Item item = items.get(i);
            // A selected item shows its description and any other item shows its name; the row's
            // enabled state mirrors the item's dirty flag.
            String name = (item.selected) ? item.description : item.name;
            TaskInfo taskInfo = new TaskInfo(name, item.priority);
            taskInfo.config = item;
            taskInfo.enabled = item.dirty;
            taskInfos.add(taskInfo);
        }
        filterView.setFilterItems(taskInfos);
    }

    /*
     *   //   animation
     */
    public void slideOutAndFade(Animator.AnimatorListener listener) {
        // Slides up 500 px while fading out, both over hideAnimDuration. The listener is on the
        // alpha animation, which ends together with the slide.
        final int hideAnimDuration = JXBeautyAndFilterView.hideAnimDuration;
        ObjectAnimator hideAnim = ObjectAnimator.ofFloat(this, "translationY",0, -500);
        hideAnim.setInterpolator(new LinearInterpolator());
        hideAnim.setRepeatCount(0);
        hideAnim.setDuration(hideAnimDuration);
        hideAnim.start();
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "alpha", 1f, 0f);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(0);
        animator.setDuration(hideAnimDuration);
        animator.start();
        animator.addListener(listener);
    }

    public void slideInAndFade() {
        // The reverse of slideOutAndFade: drops from 500 px above into place while fading in, with
        // no end listener.
        final int showAnimDuration = JXBeautyAndFilterView.showAnimDuration;
        ObjectAnimator hideAnim = ObjectAnimator.ofFloat(this, "translationY",-500,0);
        hideAnim.setInterpolator(new LinearInterpolator());
        hideAnim.setRepeatCount(0);
        hideAnim.setDuration(showAnimDuration);
        hideAnim.start();
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "alpha", 0f, 1f);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(0);
        animator.setDuration(showAnimDuration);
        animator.start();

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every touch that reaches the panel, so touches on its empty areas do not pass
        // to views behind it.
        return true;
    }

    public void applyState(SettingsSnapshot snapshot) {
        // applySelection does nothing for a button already in the requested state.
        beautyButton.applySelection(!snapshot.flipped);
        filterButton.applySelection(snapshot.flipped);
        //选中项处理
        Item selectItem = snapshot.selected;
        ItemStore extras = snapshot.extras;
        // A null selection goes through clearDirty. Otherwise, selection type 3 marks the
        // secondary item with the matching id and clears the rest, type 2 does the same in
        // primary, and any other type leaves the flags unchanged.
        if (selectItem == null) {
            extras.clearDirty();
        } else {
            if (selectItem.type == 3) {
                for (int i = 0; i < extras.secondary.size(); i++) {
                    Item item = extras.secondary.get(i);
                    item.dirty = item.id == selectItem.id;
                }
            }
            if (selectItem.type == 2) {
                for (int i = 0; i < extras.primary.size(); i++) {
                    Item item = extras.primary.get(i);
                    item.dirty = item.id == selectItem.id;
                }
            }

        }
        beautyView.setBeautyParams(snapshot);
        filterView.setFilterParams(snapshot);
        // Visibility follows flipped. In the filter tab the list is rebuilt for modes 3 and 2,
        // while mode 1 leaves the current rows as they are.
        if (!snapshot.flipped) {
            beautyView.setVisibility(View.VISIBLE);
            filterView.setVisibility(View.INVISIBLE);
        } else {
            beautyView.setVisibility(View.INVISIBLE);
            filterView.setVisibility(View.VISIBLE);
            int mode = snapshot.mode;
            if (mode == 3) {
                updateFilterList(extras.secondary);
            } else if (mode == 2) {
                updateFilterList(extras.primary);
            }
        }
    }
}
