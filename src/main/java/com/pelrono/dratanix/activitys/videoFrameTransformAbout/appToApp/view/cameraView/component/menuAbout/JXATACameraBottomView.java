/*
 * A camera screen's bottom bar: a row of album, shoot and switch controls above a function menu
 * strip, plus a hidden recording control and a tracking icon. When the base layout reports
 * readiness, buildLayout creates and places every child, and buildMenuItems then registers them
 * under bit flags, so showItems, hideItems and the isItem queries only work after that point. Taps
 * and child events go to a Callback held through a weak reference, which can also veto making an
 * item visible. Orientation changes rotate the small controls in place, and stopShootAnim and
 * resumeShootAnim reset the shoot debounce and icon colour.
 */
package com.pelrono.dratanix.activitys.videoFrameTransformAbout.appToApp.view.cameraView.component.menuAbout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.activitys.videoFrameTransformAbout.appToApp.view.cameraView.component.littleAbout.cameraFunctionMenuView.JXATACameraFunctionMenuView;
import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;
import com.pelrono.dratanix.components.base.button.JXButton;
import com.pelrono.dratanix.components.base.button.JXVideoRecordAnimateBtn;
import com.pelrono.dratanix.components.cameraAbout.littleAbout.controlRecordingBtn.JXControlRecordingBtn;
import com.pelrono.dratanix.components.cameraAbout.trackingAbout.trackingIcon.JXTrackingIcon;

import app.tag.ViewTag;
import views.ViewHelper;
import drawables.BackgroundFactory;
import util.collections.ListFactory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class JXATACameraBottomView extends JXBaseConstraintLayout
        implements View.OnClickListener, JXControlRecordingBtn.OnRecordingToggleListener, JXTrackingIcon.OnIconClickListener {
    /**
     * Minimum gap in ms between accepted shoot taps; it stays 0 until stopShootAnim or
     * resumeShootAnim sets 1000, so before that no tap is dropped.
     */
    public int clickIntervalMs;
    public long lastClickTime;
    public JXBaseConstraintLayout layoutTop;
    /**
     * Held weakly, so this view does not keep the callback alive; the owner must keep its own
     * reference or every notification is skipped.
     */
    public WeakReference<Callback> callbackRef;
    public JXATACameraFunctionMenuView menuView;
    public ImageView previewImage;
    public JXButton albumButton;
    public JXControlRecordingBtn recordingBtn;
    public JXVideoRecordAnimateBtn videoRecordBtn;
    public JXTrackingIcon trackingIcon;
    public JXButton switchButton;
    /**
     * Null until onLayoutReady runs buildMenuItems; each entry pairs a view with its flag and a
     * state, here 1 settled, 2 fading in or 4 fading out.
     */
    public ArrayList<ViewTag> menuItems;
    public JXATACameraBottomView(@NonNull Context context) {
        super(context);
    }
    public JXATACameraBottomView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
    /**
     * Only usable after onLayoutReady, since previewImage is created in buildLayout.
     */
    public void setPreviewBitmap(Bitmap bitmap) {
        previewImage.setImageBitmap(bitmap);
    }
    @Override
    public void onIconClick() {
        notifyReady();
    }
    public JXATACameraFunctionMenuView getMenuView() {
        return this.menuView;
    }
    public JXControlRecordingBtn getRecordingBtn() {
        return this.recordingBtn;
    }
    public JXVideoRecordAnimateBtn getVideoRecordBtn() {
        return this.videoRecordBtn;
    }
    public void setButtonsRotation(int orientation) {
        float rotation;
        if (orientation == 0) {
            rotation = 0f;
        } else if (orientation == 2) {
            rotation = 90f;
        } else if (orientation == 3) {
            rotation = -90f;
        } else {
            rotation = 180f;
        }
        this.albumButton.setRotation(rotation);
        this.switchButton.setRotation(rotation);
        this.recordingBtn.setRotation(rotation);
        this.trackingIcon.setRotation(rotation);
    }
    public void setCallback(Callback callback) {
        this.callbackRef = new WeakReference<Callback>(callback);
    }
    @Override
    public void onRecordingToggle(JXControlRecordingBtn btn, boolean isRecording) {
        // The button and new state are dropped; the callback only learns that recording changed.
        this.notifyRecordChanged();
    }
    @Override
    public void onShowItems(int mask) {
        this.hideItems(mask, 200);
    }
    @Override
    public void onHideItems(int mask) {
        this.showItems(mask, 200);
    }
    @Override
    public void onLayoutReady() {
        // buildLayout must run first: buildMenuItems skips null fields, so in the other order no
        // item would be registered.
        this.buildLayout();
        this.buildMenuItems();
    }
    public ArrayList<View> getShowingBtnViews() {
        // Copies into a fresh ArrayList so callers can change it freely; recordingBtn is not
        // included.
        return new ArrayList<View>(ListFactory.listOf(
                this.videoRecordBtn,
                this.albumButton,
                this.trackingIcon,
                this.switchButton,
                this.menuView
        ));
    }
    public final ViewTag findMenuItem(int n) {
        // Returns the first tag with exactly this flag, or null when none matches or the value
        // combines several flags.
        for (ViewTag viewTag : menuItems) {
            if (viewTag.index == n) {
                return viewTag;
            }
        }
        return null;
    }
    // Each view is registered under a bit flag so callers can address several of them with one mask
    public final void buildMenuItems() {
        // albumButton is registered under both 2 and 64, so either flag selects it, and each of
        // the two tags keeps its own state.
        ArrayList<ViewTag> menuItems = new ArrayList<ViewTag>();
        if (menuView != null) {
            menuItems.add(new ViewTag(menuView, 1));
        }
        if (albumButton != null) {
            menuItems.add(new ViewTag(albumButton, 2));
        }
        if (videoRecordBtn != null) {
            menuItems.add(new ViewTag(videoRecordBtn, 4));
        }
        if (recordingBtn != null) {
            menuItems.add(new ViewTag(recordingBtn, 8));
        }
        if (trackingIcon != null) {
            menuItems.add(new ViewTag(trackingIcon, 16));
        }
        if (switchButton != null) {
            menuItems.add(new ViewTag(switchButton, 32));
        }
        if (albumButton != null) {
            menuItems.add(new ViewTag(albumButton, 64));
        }
        this.menuItems = menuItems;
    }
    public void hideItems(int mask, int duration) {
        ArrayList<ViewTag> list = new ArrayList<ViewTag>();
        ViewTag viewTag;
        int index;
        for (int i = 0; i < menuItems.size(); ++i) {
            viewTag = menuItems.get(i);
            index = viewTag.index;
            // Each flag is a single bit, so this selects tags whose bit is set in mask; mask 6
            // picks flags 2 and 4, and mask 0 picks none.
            if ((mask & index) == index) {
                list.add(viewTag);
            }
        }
        int first = 0;
        // A zero or negative duration hides at once: running animations are cleared, the state set
        // to settled and the view made INVISIBLE, keeping its layout space.
        if (duration <= 0) {
            for (int j = first; j < list.size(); ++j) {
                final ViewTag viewTag2 = list.get(j);
                View view;
                (view = viewTag2.view).clearAnimation();
                viewTag2.state = 1;
                if (view.getVisibility() != View.INVISIBLE) {
                    view.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            // One animation instance is shared by all selected views, and fillAfter holds them at
            // zero alpha until the end listener makes them INVISIBLE.
            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
            alphaAnimation.setDuration(duration);
            alphaAnimation.setRepeatCount(0);
            alphaAnimation.setFillAfter(true);
            ViewTag viewTag2;
            View view;
            for (int k = first; k < list.size(); ++k) {
                viewTag2 = list.get(k);
                (view = viewTag2.view).clearAnimation();
                // Only views still VISIBLE fade and are marked 4, yet the end listener sets every
                // selected view INVISIBLE and settled, including ones that did not fade.
                if (view.getVisibility() == View.VISIBLE) {
                    view.setAnimation(alphaAnimation);
                    viewTag2.state = 4;
                }
            }
            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    for (int i = 0; i < list.size(); ++i) {
                        final ViewTag viewTag = list.get(i);
                        View view;
                        (view = viewTag.view).clearAnimation();
                        view.setVisibility(View.INVISIBLE);
                        viewTag.state = 1;
                    }
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
                @Override
                public void onAnimationStart(Animation animation) {
                }
            });
            // start() makes the shared animation begin on its first drawn frame, after the
            // listener is already attached.
            alphaAnimation.start();
        }
    }
    public boolean isItemHidden(int itemIndex) {
        boolean hidden = false;
        ViewTag menuItem = this.findMenuItem(itemIndex);
        if (menuItem == null) {
            return false;
        }
        // True only for a registered view that is INVISIBLE and not fading in; unknown flags give
        // false.
        if (menuItem.view.getVisibility() == View.INVISIBLE && menuItem.state != 2) {
            hidden = true;
        }
        return hidden;
    }
    public boolean isItemShown(int itemIndex) {
        boolean shown = false;
        ViewTag menuItem = this.findMenuItem(itemIndex);
        if (menuItem == null) {
            return false;
        }
        // A view mid fade-out is still VISIBLE but in state 4, so it counts as neither shown nor
        // hidden until the fade ends.
        if (menuItem.view.getVisibility() == View.VISIBLE && menuItem.state != 4) {
            shown = true;
        }
        return shown;
    }
    @Override
    public void onClick(View view) {
        // Dispatches by view id, so albumButton, videoRecordBtn and switchButton need distinct ids
        // for each to reach its own handler.
        if (view.getId() == albumButton.getId()) {
            onAlbumClick();
        } else if (view.getId() == videoRecordBtn.getId()) {
            onShootClick();
        } else if (view.getId() == switchButton.getId()) {
            onSwitchClick();
        }
    }
    public void showItems(int mask, int duration) {
        ArrayList<ViewTag> showList = new ArrayList<ViewTag>();
        ViewTag viewTag;
        int index;
        for (int i = 0; i < menuItems.size(); i++) {
            viewTag = menuItems.get(i);
            index = viewTag.index;
            if ((mask & index) == index) {
                showList.add(viewTag);
            }
        }
        int first = 0;
        // The instant path marks each selected tag settled even when the callback vetoes it and
        // the view stays hidden.
        if (duration <= 0) {
            for (int j = first; j < showList.size(); j++) {
                final ViewTag viewTag2 = showList.get(j);
                View view;
                (view = viewTag2.view).clearAnimation();
                viewTag2.state = 1;
                if (view.getVisibility() != View.VISIBLE) {
                    boolean allowed;
                    // With no callback, or one already collected, every item may be shown;
                    // otherwise canChangeVisibility gets the flag and false on this path.
                    if (callbackRef == null || callbackRef.get() == null) {
                        allowed = true;
                    } else {
                        allowed = callbackRef.get().canChangeVisibility(viewTag2.index, false);
                    }
                    if (allowed) {
                        view.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else {
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
            alphaAnimation.setDuration(duration);
            alphaAnimation.setRepeatCount(0);
            alphaAnimation.setFillAfter(true);
            for (int k = first; k < showList.size(); k++) {
                final ViewTag viewTag2 = showList.get(k);
                View view;
                (view = viewTag2.view).clearAnimation();
                // Views already VISIBLE are not faded again; a hidden one fades in only if
                // allowed, taking state 2, and the end listener resets every selected tag to 1.
                if (view.getVisibility() != View.VISIBLE) {
                    boolean allowed;
                    if (callbackRef == null || callbackRef.get() == null) {
                        allowed = true;
                    } else {
                        allowed = callbackRef.get().canChangeVisibility(viewTag2.index, true);
                    }
                    if (allowed) {
                        view.setVisibility(View.VISIBLE);
                        view.setAnimation(alphaAnimation);
                        viewTag2.state = 2;
                    }
                }
            }
            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    for (int i = 0; i < showList.size(); ++i) {
                        showList.get(i).state = 1;
                    }
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
                @Override
                public void onAnimationStart(Animation animation) {
                }
            });
            alphaAnimation.start();
        }
    }
    public final void onAlbumClick() {
        // A tap the button's canClick refuses is dropped; accepted ones go through recordClick
        // before the callback hears of them.
        if (!albumButton.canClick()) {
            return;
        }
        albumButton.recordClick();
        if (callbackRef != null && callbackRef.get() != null) {
            callbackRef.get().onAlbumClick();
        }
    }
    // Ignores taps that come within clickIntervalMs of the last accepted one
    public final void onShootClick() {
        long time = System.currentTimeMillis();
        // With the 1000 ms interval, taps at t and t+400 drop the second, while one at t+1000 is
        // accepted and becomes the new reference time.
        if (time - lastClickTime < clickIntervalMs) {
            return;
        }
        lastClickTime = time;
        if (callbackRef != null && callbackRef.get() != null) {
            callbackRef.get().onShootClick();
        }
    }
    public final void onSwitchClick() {
        if (!switchButton.canClick()) {
            return;
        }
        switchButton.recordClick();
        if (callbackRef != null && callbackRef.get() != null) {
            callbackRef.get().onSwitchClick();
        }
    }
    /**
     * Each notify and click helper checks callbackRef and its referent; a missing reference or
     * collected callback just skips the event.
     */
    public final void notifyReady() {
        if (callbackRef != null && callbackRef.get() != null) {
            callbackRef.get().onReady();
        }
    }
    public final void notifyRecordChanged() {
        if (callbackRef != null && callbackRef.get() != null) {
            callbackRef.get().onRecordChanged();
        }
    }
    public final void buildLayout() {
        // Row and strip heights in pixels from 90 dp and 40 dp; context, density and parentId come
        // from JXBaseConstraintLayout.
        int menuHeight = (int) (density * 90);
        int bottomHeight = (int) (density * 40);
        JXBaseConstraintLayout constraintLayout = new JXBaseConstraintLayout(context);
        // layoutTop spans both heights, 130 dp, and being added first it draws behind the other
        // children.
        layoutTop = constraintLayout;
        this.addView(constraintLayout);
        JXATACameraFunctionMenuView menuView = new JXATACameraFunctionMenuView(context);
        this.addView(menuView);
        this.menuView = menuView;
        JXBaseConstraintLayout layout = new JXBaseConstraintLayout(context);
        this.addView(layout);
        JXBaseConstraintLayout albumLayout = new JXBaseConstraintLayout(context);
        layout.addView(albumLayout);
        int albumWidth = (int) (density * 50);
        int albumHeight = (int) (density * 50);
        ImageView previewImage = new ImageView(context);
        ViewHelper.prepare(previewImage);
        this.previewImage = previewImage;
        albumLayout.addView(previewImage);
        JXButton albumButton = new JXButton(context);
        ViewHelper.prepare(albumButton);
        albumButton.setOnClickListener(this);
        albumButton.setContentDescription(context.getString(R.string.app_to_app_album_content_description));
        albumButton.setBackground(BackgroundFactory.createBackground(0));
        this.albumButton = albumButton;
        albumLayout.addView(albumButton);
        JXControlRecordingBtn recordingBtn = new JXControlRecordingBtn(context);
        // Starts INVISIBLE; showItems with flag 8 is the path in this class that can reveal it.
        recordingBtn.setVisibility(View.INVISIBLE);
        recordingBtn.setRecordingListener(this);
        this.recordingBtn = recordingBtn;
        layout.addView(recordingBtn);
        JXBaseConstraintLayout shootLayout = new JXBaseConstraintLayout(context);
        layout.addView(shootLayout);
        int shootWidth = (int) (density * 50);
        int shootHeight = (int) (density * 50);
        JXVideoRecordAnimateBtn videoRecordBtn = new JXVideoRecordAnimateBtn(context, null, new Rect(0, 0, shootWidth, shootHeight));
        videoRecordBtn.setOnClickListener(this);
        videoRecordBtn.setContentDescription(context.getString(R.string.app_to_app_shoot_content_description));
        videoRecordBtn.setRedIcon();
        this.videoRecordBtn = videoRecordBtn;
        shootLayout.addView(videoRecordBtn);
        JXBaseConstraintLayout switchLayout = new JXBaseConstraintLayout(context);
        layout.addView(switchLayout);
        JXButton switchButton = new JXButton(context);
        ViewHelper.prepare(switchButton);
        switchButton.setBackgroundResource(R.drawable.camera_switch);
        switchButton.setOnClickListener(this);
        switchButton.setContentDescription(context.getString(R.string.app_to_app_switch_content_description));
        this.switchButton = switchButton;
        switchLayout.addView(switchButton);
        JXTrackingIcon trackingIcon = new JXTrackingIcon(context, null, ".VFT");
        trackingIcon.setListener(this);
        trackingIcon.setContentDescription(context.getString(R.string.app_to_app_tracking_content_description));
        this.trackingIcon = trackingIcon;
        layout.addView(trackingIcon);
        ConstraintLayout.LayoutParams topParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, menuHeight + bottomHeight);
        topParams.leftToLeft = parentId;
        topParams.rightToRight = parentId;
        topParams.topToTop = parentId;
        topParams.bottomToBottom = parentId;
        layoutTop.setLayoutParams(topParams);
        // The menu strip is 40 dp tall at the parent's bottom, and the 90 dp row is chained above
        // it through bottomToTop.
        ConstraintLayout.LayoutParams menuParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, bottomHeight);
        menuParams.height = bottomHeight;
        menuParams.leftToLeft = parentId;
        menuParams.rightToRight = parentId;
        menuParams.bottomToBottom = parentId;
        menuParams.topToBottom = layout.getId();
        menuView.setLayoutParams(menuParams);
        ConstraintLayout.LayoutParams rowParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, menuHeight);
        rowParams.leftToLeft = parentId;
        rowParams.rightToRight = parentId;
        rowParams.topToTop = parentId;
        rowParams.bottomToTop = menuView.getId();
        layout.setLayoutParams(rowParams);
        ConstraintLayout.LayoutParams albumLayoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        // The three columns take 2/7, 3/7 and 2/7 of the row, summing to the full width; a 350 px
        // row gives 100, 150 and 100 px columns, each centring its button.
        albumLayoutParams.matchConstraintPercentWidth = 0.2857143F;
        albumLayoutParams.leftToLeft = layout.getId();
        albumLayoutParams.topToTop = layout.getId();
        albumLayoutParams.bottomToBottom = layout.getId();
        albumLayout.setLayoutParams(albumLayoutParams);
        ConstraintLayout.LayoutParams albumButtonParams = new ConstraintLayout.LayoutParams(albumWidth, albumHeight);
        albumButtonParams.leftToLeft = albumLayout.getId();
        albumButtonParams.rightToRight = albumLayout.getId();
        albumButtonParams.topToTop = albumLayout.getId();
        albumButtonParams.bottomToBottom = albumLayout.getId();
        albumButton.setLayoutParams(albumButtonParams);
        // The preview image lies under the album button, at its size and place.
        previewImage.setLayoutParams(new ConstraintLayout.LayoutParams(albumButtonParams));
        ConstraintLayout.LayoutParams shootLayoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        shootLayoutParams.matchConstraintPercentWidth = 0.42857143F;
        shootLayoutParams.leftToRight = albumLayout.getId();
        shootLayoutParams.topToTop = layout.getId();
        shootLayoutParams.bottomToBottom = layout.getId();
        shootLayout.setLayoutParams(shootLayoutParams);
        ConstraintLayout.LayoutParams shootButtonParams = new ConstraintLayout.LayoutParams(shootWidth, shootHeight);
        shootButtonParams.leftToLeft = shootLayout.getId();
        shootButtonParams.rightToRight = shootLayout.getId();
        shootButtonParams.topToTop = shootLayout.getId();
        shootButtonParams.bottomToBottom = shootLayout.getId();
        videoRecordBtn.setLayoutParams(shootButtonParams);
        ConstraintLayout.LayoutParams switchLayoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        switchLayoutParams.matchConstraintPercentWidth = 0.2857143F;
        switchLayoutParams.leftToRight = shootLayout.getId();
        switchLayoutParams.topToTop = layout.getId();
        switchLayoutParams.bottomToBottom = layout.getId();
        switchLayout.setLayoutParams(switchLayoutParams);
        ConstraintLayout.LayoutParams switchButtonParams = new ConstraintLayout.LayoutParams((int) (density * 30), (int) (density * 30));
        switchButtonParams.leftToLeft = switchLayout.getId();
        switchButtonParams.rightToRight = switchLayout.getId();
        switchButtonParams.topToTop = switchLayout.getId();
        switchButtonParams.bottomToBottom = switchLayout.getId();
        switchButton.setLayoutParams(switchButtonParams);
        // The recording control is 80% of the shoot button, 40 dp, with its right edge on the
        // shoot column's left edge.
        int recordingSize = (int) (shootWidth * 0.8);
        ConstraintLayout.LayoutParams recordingParams = new ConstraintLayout.LayoutParams(recordingSize, recordingSize);
        recordingParams.rightToLeft = shootLayout.getId();
        recordingParams.topToTop = layout.getId();
        recordingParams.bottomToBottom = layout.getId();
        recordingBtn.setLayoutParams(recordingParams);
        ConstraintLayout.LayoutParams trackingParams = new ConstraintLayout.LayoutParams((int) (28 * density), (int) (28 * density));
        trackingParams.leftMargin = (int) (14 * density);
        // The 28 dp tracking icon is vertically centred in the row and aligned to the right edge
        // of the shoot column.
        trackingParams.rightToRight = shootLayout.getId();
        trackingParams.topToTop = layout.getId();
        trackingParams.bottomToBottom = layout.getId();
        trackingIcon.setLayoutParams(trackingParams);
    }
    /**
     * Both pause and start only delegate to the shoot button's own animation; neither touches the
     * debounce fields.
     */
    public void pauseShootAnim() {
        videoRecordBtn.pauseAnimation();
    }
    public void startShootAnim() {
        videoRecordBtn.releaseAnimation();
    }
    public void stopShootAnim() {
        // Setting -1 lets the next shoot tap pass the interval check in onShootClick; later taps
        // are then limited to one per 1000 ms.
        lastClickTime = -1L;
        clickIntervalMs = 1000;
        videoRecordBtn.setWhiteIcon();
    }
    public void resumeShootAnim() {
        // Same debounce reset as stopShootAnim; only the icon colour set on the shoot button
        // differs.
        lastClickTime = -1L;
        clickIntervalMs = 1000;
        videoRecordBtn.setRedIcon();
    }
    /**
     * The owner's side of this view: five methods receive taps and child events, and
     * canChangeVisibility is asked before showItems makes a hidden item visible, returning false
     * to keep it hidden.
     */
    public interface Callback {
        void onAlbumClick();
        void onShootClick();
        void onSwitchClick();
        void onRecordChanged();
        void onReady();
        boolean canChangeVisibility(int itemFlag, boolean isShow);
    }
}
