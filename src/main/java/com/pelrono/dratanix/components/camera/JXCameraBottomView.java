/*
 * Builds a camera screen's bottom control bar in code and manages its visibility and button
 * presses. onInit lays out a dimmed background, a menu slider across the top and a row holding the
 * album thumbnail, the shutter, and a cluster of recording, tracking and lens-switch buttons. It
 * then records each control in entries with a one-bit flag. hideViews and showViews select entries
 * by a flag mask and either switch them at once or run one shared alpha fade, keeping a per-entry
 * state so isShown and isFullyVisible can tell a fade in progress from a settled view. Album,
 * shutter and switch taps pass a one-second per-button debounce before reaching the
 * ActionListener, while the recording and tracking buttons report through their own callbacks.
 */
package com.pelrono.dratanix.components.camera;

import app.gl.Logger;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.activitys.BaseActivity;
import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;
import com.pelrono.dratanix.components.camera.tracking.trackingIcon.JXTrackingIcon;
import com.pelrono.dratanix.components.other.JXControlRecordingBtn;
import com.pelrono.dratanix.components.textMenuSliderView.JXTextMenuSliderView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import app.util.ViewRotationUtils;

/**
 * Acts as the listener for both the recording toggle and the tracking icon, and forwards both
 * events to the single ActionListener given to setListener.
 */
public class JXCameraBottomView extends JXBaseConstraintLayout implements JXControlRecordingBtn.OnRecordToggleListener , JXTrackingIcon.IconClickListener {
    public static final String TAG = "JXCameraBottomView";
    public static final String LOG_PREFIX = "底部操作组件 - ";

    /** 顶部菜单栏(JXTextMenuSliderView) */
    public static final int FLAG_MENU = 1;
    /** 相册按钮 */
    public static final int FLAG_ALBUM = 1 << 1;
    /** 拍照按钮 */
    public static final int FLAG_TAKE = 1 << 2;
    /** 录影按钮 */
    public static final int FLAG_RECORD = 1 << 3;
    /** 跟踪按钮 */
    public static final int FLAG_TRACKING = 1 << 4;
    /** 切摄按钮 */
    public static final int FLAG_SWITCH = 1 << 5;
    /** 黑色背景遮罩 */
    public static final int FLAG_BACKGROUND = 1 << 6;
    /** 底部操作组件本身, 此值是用于标识底部操作组件是否显示(就算底部操作组件的子组件全都没显示, 这个底部操作组件可能还是显示在界面上的 */
    public static final int FLAG_SELF = 1 << 7;
    public static final int FLAG_EXTRA = 1 << 8;

    /**
     * Id of the album button's container, written by addAlbumButton. The shutter's left edge is
     * constrained to it, so it must be set before the shutter's layout params are filled in.
     */
    public int anchorId;
    /**
     * Holds one entry per control built in onInit, plus the bar itself. buildEntries replaces it
     * wholesale, and the show, hide and query methods read it, so they need onInit to have run
     * first.
     */
    public ArrayList<ControlEntry> entries;
    public ConstraintLayout rootLayout;
    public ConstraintLayout bottomLayout;
    public ImageView albumImageView;
    public ImageView switchLensImageBtn;
    public ImageView takeImageBtn;
    public JXControlRecordingBtn recordingBtn;
    public JXTrackingIcon trackingImageBtn;
    public JXTextMenuSliderView menuSliderView;
    public ConstraintLayout backgroundLayout;
    /**
     * Receives button events and acts as the canShow gate. It may be null, and every call site
     * checks for that.
     */
    public ActionListener listener;
    /**
     * Maps a per-button key to the time, in milliseconds, of that button's last accepted click. It
     * is created in initScreenMetrics rather than in a constructor, and handleButtonClick depends
     * on it.
     */
    public HashMap<String, Long> lastClickTimes;

    public JXCameraBottomView(Context context) {
        super(context);
    }

    public JXCameraBottomView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initScreenMetrics() {
        super.initScreenMetrics();

        lastClickTimes = new HashMap<>();
    }

    @Override
    public void onInit() {
        // rootLayout fills this view and holds the background and the bottom row. Later
        // constraints name rootLayoutId, so ensureViewId must assign the id before it is read.
        rootLayout = new ConstraintLayout(getContext());
        ViewRotationUtils.ensureViewId(rootLayout);
        int rootLayoutId = rootLayout.getId();
        ConstraintLayout.LayoutParams rootLayoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        rootLayoutParams.leftToLeft = viewId;
        rootLayoutParams.rightToRight = viewId;
        rootLayoutParams.topToTop = viewId;
        rootLayoutParams.bottomToBottom = viewId;
        addView(rootLayout, rootLayoutParams);

        // add background layout
        backgroundLayout = new ConstraintLayout(getContext());
        ViewRotationUtils.ensureViewId(backgroundLayout);
        GradientDrawable backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setColor(getResources().getColor(R.color.black));
        // Alpha 125 out of 255 leaves the black background about half transparent.
        backgroundDrawable.mutate().setAlpha(125);
        backgroundLayout.setBackground(backgroundDrawable);
        ConstraintLayout.LayoutParams backgroundLayoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        backgroundLayoutParams.leftToLeft = rootLayoutId;
        backgroundLayoutParams.rightToRight = rootLayoutId;
        backgroundLayoutParams.topToTop = rootLayoutId;
        backgroundLayoutParams.bottomToBottom = rootLayoutId;
        rootLayout.addView(backgroundLayout, backgroundLayoutParams);

        menuSliderView = new JXTextMenuSliderView(getContext());
        ViewRotationUtils.ensureViewId(menuSliderView);
        menuSliderView.setFocusable(false);
        int menuSliderViewId = menuSliderView.getId();
        // Both the slider and the bottom row are sized by percent of the parent: 0.25 of the
        // height here and 0.75 for the row below. The slider is added to this view directly after
        // rootLayout, so it draws above it rather than inside it.
        ConstraintLayout.LayoutParams menuSliderViewLayoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, 0);
        menuSliderViewLayoutParams.topToTop = rootLayoutId;
        menuSliderViewLayoutParams.rightToRight = rootLayoutId;
        menuSliderViewLayoutParams.leftToLeft = rootLayoutId;
        menuSliderViewLayoutParams.matchConstraintPercentHeight = 0.25F;
        addView(menuSliderView, menuSliderViewLayoutParams);

        bottomLayout = new ConstraintLayout(getContext());
        ViewRotationUtils.ensureViewId(bottomLayout);
        bottomLayout.setFocusable(false);
        int bottomLayoutId = bottomLayout.getId();
        // The bottom row starts below the menu slider and takes 0.9 of the width. With the
        // slider's 0.25, the two percents add up to the full height.
        ConstraintLayout.LayoutParams bottomLayoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        bottomLayoutParams.leftToLeft = rootLayoutId;
        bottomLayoutParams.rightToRight = rootLayoutId;
        bottomLayoutParams.topToBottom = menuSliderViewId;
        bottomLayoutParams.bottomToBottom = rootLayoutId;
        bottomLayoutParams.matchConstraintPercentHeight = 0.75F;
        bottomLayoutParams.matchConstraintPercentWidth = 0.9F;
        bottomLayoutParams.horizontalChainStyle = ConstraintLayout.LayoutParams.CHAIN_SPREAD;
        rootLayout.addView(bottomLayout, bottomLayoutParams);

        // add album button
        addAlbumButton(bottomLayout);

        // add take image button
        takeImageBtn = new ImageView(getContext());
        ViewRotationUtils.ensureViewId(takeImageBtn);
        takeImageBtn.setImageResource(R.drawable.camera_shutter);
        takeImageBtn.setFocusable(false);
        ConstraintLayout.LayoutParams takeImageBtnLayoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        // The shutter sits right of the album container, which is why addAlbumButton must run
        // first to set anchorId. The widths 0.4 album, 0.2 shutter and 0.4 right-hand cluster add
        // up to the row's full width.
        takeImageBtnLayoutParams.leftToRight = anchorId;
        takeImageBtnLayoutParams.topToTop = bottomLayoutId;
        takeImageBtnLayoutParams.bottomToBottom = bottomLayoutId;
        takeImageBtnLayoutParams.matchConstraintPercentHeight = 0.7F;
        takeImageBtnLayoutParams.matchConstraintPercentWidth = 0.2F;
        bottomLayout.addView(takeImageBtn, takeImageBtnLayoutParams);

        // add switch lens, tracking and recording buttons
        addTakeControls(bottomLayout);

        // Runs after every control has been created, since buildEntries skips null views.
        // bindClickListeners then needs the album, shutter and switch buttons to exist.
        buildEntries();

        bindClickListeners();
    }

    /**
     * Routes album, switch and shutter taps through the debounce in handleButtonClick. The
     * recording and tracking buttons get their own listeners in addTakeControls instead.
     */
    public final void bindClickListeners() {
        albumImageView.setOnClickListener(new OnClickListener() { @Override public void onClick(View v) { handleButtonClick(FLAG_ALBUM); } });
        switchLensImageBtn.setOnClickListener(new OnClickListener() { @Override public void onClick(View v) { handleButtonClick(FLAG_SWITCH); } });
        takeImageBtn.setOnClickListener(new OnClickListener() { @Override public void onClick(View v) { handleButtonClick(FLAG_TAKE); } });
    }

    @Nullable
    public final ControlEntry findEntry(int flag) {
        for(ControlEntry entry : entries) {
            if(entry.flags == flag) return entry;
        }
        return null;
    }

    /**
     * Collects each created control with its flag into a fresh list and swaps it in. A null view
     * is left out, so its flag then matches nothing in the methods below.
     */
    public final void buildEntries() {
        ArrayList<ControlEntry> list = new ArrayList<>();
        if(menuSliderView    != null) list.add(new ControlEntry(menuSliderView   , FLAG_MENU));
        if(albumImageView    != null) list.add(new ControlEntry(albumImageView   , FLAG_ALBUM));
        if(takeImageBtn      != null) list.add(new ControlEntry(takeImageBtn     , FLAG_TAKE));
        if(recordingBtn      != null) list.add(new ControlEntry(recordingBtn     , FLAG_RECORD));
        if(trackingImageBtn  != null) list.add(new ControlEntry(trackingImageBtn , FLAG_TRACKING));
        if(switchLensImageBtn!= null) list.add(new ControlEntry(switchLensImageBtn, FLAG_SWITCH));
        if(backgroundLayout  != null) list.add(new ControlEntry(backgroundLayout , FLAG_BACKGROUND));
        // The bar itself is always listed, so FLAG_SELF in a mask hides or shows the whole bar
        // along with any chosen children.
        list.add(new ControlEntry(this, FLAG_SELF));
        entries = list;
    }

    /**
     * Hides every entry whose flag bit is in flags, with animationTime in milliseconds. With 0 the
     * views hide at once and no callback fires; a positive time fades them and calls
     * onHideFinished at the end.
     */
    public void hideViews(@ActionFlag int flags, int animationTime) {
        final ArrayList<ControlEntry> matched = new ArrayList<>();
        for(int i = 0; i < entries.size(); i++) {
            ControlEntry entry = entries.get(i);
            // Each entry holds one bit, so this keeps the entries whose bit is set. For example,
            // flags 6 (FLAG_ALBUM | FLAG_TAKE) keeps album (2) and shutter (4) and skips the menu
            // (1).
            if((flags & entry.flags) == entry.flags) matched.add(entry);
        }
        // if animation time is zero
        // just hide the views that need to be hidden immediately
        if(animationTime == 0) {
            for(int i = 0; i < matched.size(); i++) {
                ControlEntry entry = matched.get(i);
                View v = entry.view;
                v.clearAnimation();
                // clearAnimation cancels any fade still running on the view, and the state goes
                // back to idle. The view then becomes INVISIBLE, which keeps its space in the
                // layout.
                entry.state = STATE_IDLE;
                if(v.getVisibility() != View.INVISIBLE) v.setVisibility(View.INVISIBLE);
            }
        } else {
            // One animation object is shared by all matched views, so they fade together and a
            // single end callback finishes them all.
            Animation animation = new AlphaAnimation(1.0f, 0.0f);
            animation.setDuration(animationTime);
            animation.setRepeatCount(0);
            // fillAfter holds the views at alpha 0 after the fade, until the end callback turns
            // them INVISIBLE and clears the animation.
            animation.setFillAfter(true);
            for(int i = 0; i < matched.size(); i++) {
                ControlEntry entry = matched.get(i);
                View v = entry.view;
                v.clearAnimation();
                // Only VISIBLE views are faded and marked hiding. Views already INVISIBLE or GONE
                // are not animated, but the end callback below still handles them.
                if(v.getVisibility() == View.VISIBLE) {
                    v.setAnimation(animation);
                    entry.state = STATE_HIDING;
                }
            }
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Walks every matched entry, including those that were not faded, so each ends
                    // INVISIBLE and idle. A GONE view therefore becomes INVISIBLE here.
                    for(int i = 0; i < matched.size(); i++) {
                        ControlEntry entry = matched.get(i);
                        View v = entry.view;
                        v.clearAnimation();
                        v.setVisibility(View.INVISIBLE);
                        entry.state = STATE_IDLE;
                        Logger.debug(TAG, "bottom view onAnimationEnd class: " + v.getClass().getSimpleName());
                    }
                    // Only the animated path reports this; hideImmediately never calls it.
                    if(listener != null) listener.onHideFinished();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            animation.start();
        }
    }

    public void hideImmediately(@ActionFlag int actionFlag) { hideViews(actionFlag, 0); }

    /** 返回 view 是否已隐藏(INVISIBLE 或 GONE)且不在显示动画中 */
    public boolean isShown(@ActionFlag int actionFlag) {
        // Looks up a single flag only. For a combined mask, or a control that was not built, the
        // entry is null and the answer is false.
        final ControlEntry entry = findEntry(actionFlag);
        if(entry == null) return false;
        final View v = entry.view;
        boolean isHidden = (v.getVisibility() == View.INVISIBLE) || (v.getVisibility() == View.GONE);
        return isHidden && (entry.state != STATE_SHOWING);
    }

    /**
     * True only when the view is VISIBLE and no fade-out is under way on it. A view in the middle
     * of a fade-out counts as not fully visible even though its visibility is still VISIBLE.
     */
    public boolean isFullyVisible(@ActionFlag int actionFlag) {
        final ControlEntry entry = findEntry(actionFlag);
        if(entry == null) return false;
        final View v = entry.view;
        return (v.getVisibility() == View.VISIBLE) && (entry.state != STATE_HIDING);
    }

    /**
     * Mirrors hideViews: it shows the matched entries and asks listener.canShow first, passing
     * whether a fade is used. No callback fires when the fade ends.
     */
    public void showViews(@ActionFlag int flags, int animationTime) {
        final ArrayList<ControlEntry> matched = new ArrayList<>();
        for(int i = 0; i < entries.size(); i++) {
            ControlEntry entry = entries.get(i);
            if((flags & entry.flags) == entry.flags) matched.add(entry);
        }
        // if animation time is zero
        // just show the views that need to be showed immediately
        if(animationTime == 0) {
            for(int i = 0; i < matched.size(); i++) {
                ControlEntry entry = matched.get(i);
                View v = entry.view;
                v.clearAnimation();
                entry.state = STATE_IDLE;
                // Views that are already VISIBLE skip canShow entirely, but the state reset above
                // still applies to them.
                if(v.getVisibility() == View.VISIBLE) continue;
                final boolean can = listener == null || listener.canShow(entry.flags, false);
                if(can) v.setVisibility(View.VISIBLE);
            }
        } else {
            Animation animation = new AlphaAnimation(0.0f, 1.0f);
            animation.setDuration(animationTime);
            animation.setRepeatCount(0);
            animation.setFillAfter(true);
            for(int i = 0; i < matched.size(); i++) {
                ControlEntry entry = matched.get(i);
                View v = entry.view;
                v.clearAnimation();
                // On this path an already VISIBLE view has its animation cleared and keeps its
                // current state.
                if(v.getVisibility() == View.VISIBLE) continue;
                final boolean can = listener == null || listener.canShow(entry.flags, true);
                if(can) {
                    // The view becomes VISIBLE before the fade starts, and the animation then
                    // takes it from alpha 0 up to 1.
                    v.setVisibility(View.VISIBLE);
                    v.setAnimation(animation);
                    entry.state = STATE_SHOWING;
                }
            }
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    for(int i = 0; i < matched.size(); i++) {
                        ControlEntry entry = matched.get(i);
                        // Only resets the states, because the views were made VISIBLE when the
                        // fade began.
                        entry.state = STATE_IDLE;
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            animation.start();
        }
    }

    public void showImmediately(@ActionFlag int actionFlag) { showViews(actionFlag, 0); }

    /**
     * Debounces per button. A click is accepted when it is the button's first, or when it comes
     * more than 1000 ms after that button's last accepted click, and only accepted clicks reach
     * the listener.
     */
    public final void handleButtonClick(@ActionFlag int actionFlag) {
        String key;
        switch(actionFlag) {
            case FLAG_ALBUM: key = "BAlbum"; break;
            case FLAG_TAKE: key = "BShoot"; break;
            case FLAG_SWITCH: key = "BSwitch"; break;
            // Any other flag uses this shared key and falls through every branch below without
            // acting.
            default: key = "";
        }
        // Rejected clicks do not update the stored time, so the window counts from the last
        // accepted click. With an accepted click at 0 ms, a click at 800 ms is dropped and one at
        // 1200 ms passes; one at exactly 1000 ms is still dropped because the test is strict.
        Long lastClickTime = lastClickTimes.get(key);
        long now = System.currentTimeMillis();
        boolean updateLatestClickTime;
        if(lastClickTime == null) {
            lastClickTimes.put(key, now);
            updateLatestClickTime = true;
        } else {
            updateLatestClickTime = now - lastClickTime > 1000; // 更新最新点击时间的条件: 超过1秒，才相当于做了单次点击
            if(updateLatestClickTime) lastClickTimes.put(key, now);
        }
        if(actionFlag == FLAG_ALBUM) {
            if(updateLatestClickTime) {
                Logger.info(TAG, LOG_PREFIX + "相册按钮被点击，达到间隔时间条件");
                if(listener != null) listener.onAlbumClick();
            } else {
                Logger.info(TAG, LOG_PREFIX + "相册按钮被点击，但达不到间隔时间条件，不做操作");
            }
        } else if(actionFlag == FLAG_TAKE) {
            if(updateLatestClickTime) {
                Logger.info(TAG, LOG_PREFIX + "拍照按钮被点击，达到间隔时间条件");
                if(listener != null) listener.onTakePhoto();
            } else {
                Logger.info(TAG, LOG_PREFIX + "拍照按钮被点击，但达不到间隔时间条件，不做操作");
            }
        } else if(actionFlag == FLAG_SWITCH) {
            if(updateLatestClickTime) {
                Logger.info(TAG, LOG_PREFIX + "前后镜头切换按钮被点击，达到间隔时间条件");
                if(listener != null) listener.onSwitchLens();
            } else {
                Logger.info(TAG, LOG_PREFIX + "前后镜头切换按钮被点击，但达不到间隔时间条件，不做操作");
            }
        }
    }

    /**
     * Adds a container covering the left 40% of the row and stores its id as anchorId for the
     * shutter. It then places the album thumbnail inside, at the container's left edge.
     */
    public final void addAlbumButton(ConstraintLayout parent) {
        int parentId = parent.getId();
        ConstraintLayout albumLayout = new ConstraintLayout(getContext());
        ViewRotationUtils.ensureViewId(albumLayout);
        anchorId = albumLayout.getId();
        ConstraintLayout.LayoutParams albumLayoutLayoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        albumLayoutLayoutParams.leftToLeft = parentId;
        albumLayoutLayoutParams.topToTop = parentId;
        albumLayoutLayoutParams.bottomToBottom = parentId;
        albumLayoutLayoutParams.matchConstraintPercentWidth = 0.4F;
        parent.addView(albumLayout, albumLayoutLayoutParams);

        // add album image view
        albumImageView = new ImageView(getContext());
        ViewRotationUtils.ensureViewId(albumImageView);
        albumImageView.setFocusable(false);
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);
        // A 1 px opaque white ring outlines the thumbnail, and setAlbumPreview crops images to a
        // circle to fit inside it.
        shape.setStroke(1, 0xffffffff);
        albumImageView.setBackground(shape);
        ConstraintLayout.LayoutParams albumImageViewLayoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        // The size is fixed in pixels from density and replaces the MATCH_CONSTRAINT sizes given
        // to the constructor. At density 3.0 the thumbnail is 165 px square.
        albumImageViewLayoutParams.width = (int) (55 * density);
        albumImageViewLayoutParams.height = (int) (55 * density);
        albumImageViewLayoutParams.leftToLeft = anchorId;
        albumImageViewLayoutParams.topToTop = anchorId;
        albumImageViewLayoutParams.bottomToBottom = anchorId;
        albumLayout.addView(albumImageView, albumImageViewLayoutParams);
    }

    /**
     * Fills the right 40% of the row with, from right to left, the lens switch, the tracking icon
     * and the recording button. Each is square: its width is a percent of this container, and the
     * H,1:1 ratio takes its height from that width.
     */
    public final void addTakeControls(ConstraintLayout parent) {
        int parentId = parent.getId();
        ConstraintLayout layout = new ConstraintLayout(getContext());
        ViewRotationUtils.ensureViewId(layout);
        int layoutId = layout.getId();
        ConstraintLayout.LayoutParams layoutLayoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        layoutLayoutParams.rightToRight = parentId;
        layoutLayoutParams.topToTop = parentId;
        layoutLayoutParams.bottomToBottom = parentId;
        layoutLayoutParams.matchConstraintPercentWidth = 0.4F;
        parent.addView(layout, layoutLayoutParams);

        // add switch lens button
        switchLensImageBtn = new ImageView(getContext());
        ViewRotationUtils.ensureViewId(switchLensImageBtn);
        int switchLensImageBtnId = switchLensImageBtn.getId();
        switchLensImageBtn.setFocusable(false);
        switchLensImageBtn.setImageResource(R.drawable.camera_switch);
        ConstraintLayout.LayoutParams switchLensImageBtnLayoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        switchLensImageBtnLayoutParams.rightToRight = layoutId;
        switchLensImageBtnLayoutParams.topToTop = layoutId;
        switchLensImageBtnLayoutParams.bottomToBottom = layoutId;
        switchLensImageBtnLayoutParams.matchConstraintPercentWidth = 0.26F;
        switchLensImageBtnLayoutParams.dimensionRatio = "H,1:1";
        layout.addView(switchLensImageBtn, switchLensImageBtnLayoutParams);

        // add tracking button
        trackingImageBtn = new JXTrackingIcon(getContext());
        int trackingBtnId = trackingImageBtn.getId();
        trackingImageBtn.setFocusable(false);
        trackingImageBtn.setListener(this);
        ConstraintLayout.LayoutParams trackingImageBtnLayoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        // The tracking icon sits left of the switch button, so the switch must be added and its id
        // read first.
        trackingImageBtnLayoutParams.rightToLeft = switchLensImageBtnId;
        trackingImageBtnLayoutParams.topToTop = layoutId;
        trackingImageBtnLayoutParams.bottomToBottom = layoutId;
        trackingImageBtnLayoutParams.matchConstraintPercentWidth = 0.22F;
        trackingImageBtnLayoutParams.dimensionRatio = "H,1:1";
        layout.addView(trackingImageBtn, trackingImageBtnLayoutParams);

        // add recording button
        recordingBtn = new JXControlRecordingBtn(getContext());
        recordingBtn.setFocusable(false);
        ConstraintLayout.LayoutParams recordingBtnLayoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        // The recording button spans from the container's left edge to the tracking icon. The
        // three widths are 0.28, 0.22 and 0.26 of the container, 0.76 in all.
        recordingBtnLayoutParams.leftToLeft = layoutId;
        recordingBtnLayoutParams.rightToLeft = trackingBtnId;
        recordingBtnLayoutParams.topToTop = layoutId;
        recordingBtnLayoutParams.bottomToBottom = layoutId;
        recordingBtnLayoutParams.matchConstraintPercentWidth = 0.28F;
        recordingBtnLayoutParams.dimensionRatio = "H,1:1";
        layout.addView(recordingBtn, recordingBtnLayoutParams);
        // Set afterwards because the tracking params were filled in before the recording button
        // existed. This links the tracking icon to the neighbours on both sides.
        trackingImageBtnLayoutParams.leftToRight = recordingBtn.getId();
        // Starts INVISIBLE so it keeps its slot in the row until showRecordingBtn reveals it.
        recordingBtn.setVisibility(View.INVISIBLE);
        recordingBtn.setListener(this);
    }

    /**
     * Only changes visibility; the entry state used by the fade methods stays as it is.
     */
    public void hideRecordingBtn() {
        if(recordingBtn.getVisibility() == View.INVISIBLE) return;
        recordingBtn.setVisibility(View.INVISIBLE);
    }

    public void showRecordingBtn() {
        if(recordingBtn.getVisibility() == View.VISIBLE) return;
        recordingBtn.setVisibility(View.VISIBLE);
    }

    public void startRecordingUi() { recordingBtn.showIdleState(); }

    public void stopRecordingUi() { recordingBtn.showRecordingState(); }

    /**
     * The switch, album and tracking views turn to angle through ViewRotationUtils, and only the
     * recording button receives animationTime. The shutter is not rotated.
     */
    public void rotateControls(int angle, int animationTime) {
        ViewRotationUtils.animateRotation(switchLensImageBtn, angle);
        ViewRotationUtils.animateRotation(albumImageView, angle);
        ViewRotationUtils.animateRotation(trackingImageBtn, angle);
        recordingBtn.setIconMargin(angle, animationTime);
    }

    public void showShutterIcon() { takeImageBtn.setImageResource(R.drawable.camera_shutter); }

    public void showPauseIcon() { takeImageBtn.setImageResource(R.drawable.camera_pause_cording); }

    public void setAlbumPreview(Bitmap bitmap) {
        // A null bitmap leaves the current preview unchanged.
        if(bitmap == null) return;
        // The hosting context must be a BaseActivity, or this cast throws ClassCastException.
        Activity activity = (BaseActivity) context;
        // Skips the load when the activity is finishing or destroyed, since Glide rejects requests
        // for a destroyed activity.
        if(activity.isFinishing() || activity.isDestroyed()) return;
        com.bumptech.glide.RequestBuilder<Drawable> requestBuilder = com.bumptech.glide.Glide.with(albumImageView).load(bitmap);
        com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
        // The bitmap is circle-cropped into the album thumbnail.
        requestBuilder.apply(com.bumptech.glide.request.RequestOptions.circleCropTransform()).into(albumImageView);
    }

    public void setListener(ActionListener listener) { this.listener = listener; }

    @Override
    public void onToggle(JXControlRecordingBtn iconView, boolean isRecording) {
        if(listener != null) listener.onRecordingStateChanged(iconView, isRecording);
    }

    @Override
    public void onIconClicked() {
        if(listener != null) listener.onCancel();
    }

    public ImageView getAlbumImageView() { return albumImageView; }

    public JXTextMenuSliderView getMenuSliderView() { return menuSliderView; }

    public ImageView getSwitchLenImageBtn() { return switchLensImageBtn; }

    public ImageView getTakeImageBtn() { return takeImageBtn; }

    public JXTrackingIcon getTrackingImageBtn() { return trackingImageBtn; }

    /**
     * Consumes every touch that reaches the bar itself, so taps on its empty areas do not pass
     * through to views behind it.
     */
    @Override public boolean onTouchEvent(MotionEvent event) { return true; }

    /** 开始隐藏 **/
    @Override
    public void fadeOut(@ActionFlag int actionFlag) {
        // Uses a fixed 200 ms fade, and the end of the fade is reported through onHideFinished.
        hideViews(actionFlag, 200);
    }

    /** 开始显示 **/
    @Override
    public void fadeIn(@ActionFlag int actionFlag) {
        // Uses a fixed 200 ms fade-in, with canShow deciding for each view.
        showViews(actionFlag, 200);
    }

    /**
     * Pairs a control with its single flag bit and its fade state.
     */
    public class ControlEntry {
        public View view;
        public int flags;
        /**
         * One of STATE_IDLE, STATE_SHOWING or STATE_HIDING. It becomes showing or hiding when a
         * fade starts, and goes back to idle when the fade ends or is skipped.
         */
        public int state;
        public ControlEntry(View view, @ActionFlag int flags) { this.view = view; this.flags = flags; this.state = STATE_IDLE; }
    }

    /**
     * Callbacks from the bar. canShow can veto showing each matched view, with isFadeIn true on
     * the animated path.
     */
    public interface ActionListener {
        void onAlbumClick();
        void onHideFinished();
        void onTakePhoto();
        boolean canShow(int flags, boolean isFadeIn);
        void onRecordingStateChanged(JXControlRecordingBtn iconView, boolean isRecording);
        void onSwitchLens();
        void onCancel();
    }

    /** 状态flags(用来表示当前是显示状态还是隐藏状态) **/
    @Retention(RetentionPolicy.SOURCE)
    public @interface StateFlag {}

    /**
     * Fade states kept in ControlEntry.state. isShown and isFullyVisible read them to treat a
     * running fade as the state it is heading toward.
     */
    public static final int STATE_IDLE = 1;
    public static final int STATE_SHOWING = 1 << 1;
    public static final int STATE_HIDING = 1 << 2;

    /** 操作flags(会加到hide方法和show方法参数中，具体view就会根据参数值进行相应的显示或隐藏) **/
    @Retention(RetentionPolicy.SOURCE)
    public @interface ActionFlag {}
}
