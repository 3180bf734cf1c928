/*
 * Builds and drives the bottom control bar of a camera screen: a translucent background, a sliding
 * text menu, an album thumbnail, a shutter button, and a right-hand group with recording-control,
 * tracking and lens-switch buttons. initView creates the whole view tree in code, then
 * setupListeners registers each child in menuItems under a single-bit action flag, and
 * bindClickListeners routes album, shutter and lens clicks through handleClick. handleClick drops
 * repeat clicks within one second per button, using lastClickTimes (created in initData), before
 * calling the CameraActionListener. showItems and hideItems select registered views by OR-ed flags
 * and toggle them either at once or with one shared alpha animation, recording each view's fade
 * state so isItemVisible and isItemShown can ignore views that are mid-fade. The listener is
 * optional everywhere: it can veto showing a view and is told when a fade-out has finished.
 */
package com.pelrono.dratanix.components.cameraAbout.menuAbout.cameraBottomView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.pelrono.dratanix.activitys.aBase.BaseActivity;
import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;
import com.pelrono.dratanix.components.base.button.JXVideoRecordAnimateBtn;
import com.pelrono.dratanix.components.cameraAbout.littleAbout.controlRecordingBtn.JXControlRecordingBtn;
import com.pelrono.dratanix.components.cameraAbout.trackingAbout.trackingIcon.JXTrackingIcon;
import com.pelrono.dratanix.components.publicAbout.textMenuSliderView.JXTextMenuSliderView;

import app.buffer.LogUtils;
import app.tag.ViewTag;
import views.ViewHelper;
import camera.ResolutionUtils;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 相机页的底部操作组件
 */
public class JXCameraBottomView extends JXBaseConstraintLayout implements JXControlRecordingBtn.OnRecordingToggleListener, JXTrackingIcon.OnIconClickListener {
    /**
     * 日志前缀
     */
    public static final String LOG_PREFIX = "底部操作组件 - ";
    /**
     * Simple class name, used as the log tag for every LogUtils call below.
     */
    public static final String TAG = JXCameraBottomView.class.getSimpleName();
    /**
     * 【行为标志】参数标识，用于组件控制
     * 菜单滑动
     */
    public static final int FLAG_MENU_SLIDER = 0x00000001;
    /**
     * 相册
     */
    public static final int FLAG_ALBUM = 0x00000002;
    /**
     * 拍摄
     */
    public static final int FLAG_SHOOT = 0x00000004;
    /**
     * 录制控制
     */
    public static final int FLAG_CONTROL_RECORDING = 0x00000008;
    /**
     * 跟踪控制
     */
    public static final int FLAG_TRACKING = 0x00000010;
    /**
     * 前后摄像头切换
     */
    public static final int FLAG_SWITCH_LENS = 0x00000020;
    /**
     * 背景
     */
    public static final int FLAG_BACKGROUND = 0x00000040;
    /**
     * 自己
     */
    public static final int FLAG_SELF = 0x00000080;
    /**
     * 额外
     */
    public static final int FLAG_EXTRA = 0x00000100;

    /**
     * 【行为标志】
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ActionFlag {
    }

    /**
     * 【操作菜单项状态标志】参数标识，用于操作菜单项的状态判断
     * 空闲态
     */
    public static final int STATE_IDLE = 0x00000001;
    /**
     * 正在淡入
     */
    public static final int STATE_FADING_IN = 0x00000002;
    /**
     * 正在淡出
     */
    public static final int STATE_FADING_OUT = 0x00000004;

    /**
     * 【状态标志】
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface StateFlag {
    }

    /**
     * Callbacks from the bar to its owner. Click callbacks arrive only after handleClick's
     * one-second debounce, and the visibility hooks are driven by showItems and hideItems.
     */
    public interface CameraActionListener {

        /**
         * Album thumbnail was clicked and at least one second has passed since the last accepted
         * album click.
         */
        public void onAlbumClick();

        /**
         * 快门
         */
        public void onShoot();

        /**
         * 前后置切换
         */
        public void onSwitchLens();

        /**
         * 录制开始、录制结束
         */
        public void onRecordingChanged();

        /**
         * 点击跟踪
         */
        public void onTrackingClick();

        /**
         * 是否可以改变可见性
         *
         * @param index   项的标志
         * @param visible 显示时是否带淡入动画
         * @return true 则允许把该项设为可见
         */
        public boolean canChangeVisibility(int index, boolean visible);

        /**
         * 已经隐藏了
         */
        public void onItemsHidden();
    }

    /**
     * Optional receiver of all callbacks. It may stay null, and every call site checks it first,
     * so the bar works without an owner and simply reports nothing.
     */
    public CameraActionListener actionListener;

    // 背景图层
    public ConstraintLayout backgroundLayout;

    // 底部操作的容器
    public ConstraintLayout bottomLayout;
    // 菜单的视图
    public JXTextMenuSliderView menuSliderView;
    // 相册
    public ImageView albumImageView;
    // 相册容器的 id
    public int albumFrameId;
    // 拍照
    public JXVideoRecordAnimateBtn takeImageBtn;
    // 录制控制
    public JXControlRecordingBtn controlRecordingBtn;
    // 跟踪按钮
    public JXTrackingIcon trackingIcon;
    // 前后摄像头切换按钮
    public ImageView switchLensImageView;

    // 整体容器
    public ConstraintLayout menuContainer;

    // 每个按钮上次有效点击的时间
    public HashMap<String, Long> lastClickTimes;

    /**
     * Delegates to the base layout. Values used later, such as density, parentId and hostActivity,
     * are inherited from the base and are not set here.
     */
    public JXCameraBottomView(Context context) {
        super(context);
    }

    /**
     * Inflation-style constructor. It also delegates to the base and adds no attribute handling of
     * its own.
     */
    public JXCameraBottomView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 录制按钮显示
     */
    public void showControlRecordingBtn() {
        // The check skips a redundant setVisibility when the button is already shown.
        if (controlRecordingBtn.getVisibility() != VISIBLE) {
            controlRecordingBtn.setVisibility(VISIBLE);
        }
    }

    /**
     * 录制按钮隐藏
     */
    public void hideControlRecordingBtn() {
        // INVISIBLE rather than GONE keeps the button's layout space. The tracking icon is
        // constrained to this button's edge in setupRightControls, so it stays in place.
        if (controlRecordingBtn.getVisibility() != INVISIBLE) {
            controlRecordingBtn.setVisibility(INVISIBLE);
        }
    }

    /**
     * Tracking icon taps are forwarded without the click debounce that handleClick applies to the
     * other buttons.
     */
    @Override
    public void onIconClick() {
        if (actionListener != null) {
            actionListener.onTrackingClick();
        }
    }

    /**
     * 显示录制结束图标
     */
    public void showRecordingStopIcon() {
        // Only swaps the recording button's icon. Visibility and the listener are not touched.
        controlRecordingBtn.showStopIcon();
    }

    /**
     * 显示录制开始图标
     */
    public void showRecordingStartIcon() {
        // Counterpart of showRecordingStopIcon; it changes the icon only.
        controlRecordingBtn.showStartIcon();
    }

    /**
     * 应用视图风格
     */
    public void applyStyle(int boundary, int cornerRadius) {
        // The boundary value is applied to the lens, album and tracking views. The recording
        // button also receives the corner radius, while the shutter button and menu slider are
        // left unstyled.
        ViewHelper.applyStyle(switchLensImageView, boundary);
        ViewHelper.applyStyle(albumImageView, boundary);
        ViewHelper.applyStyle(trackingIcon, boundary);
        controlRecordingBtn.applyCornerRadius(boundary, cornerRadius);
    }

    /**
     * 释放
     */
    public void releaseTakeImageBtn() {
        // Plays the shutter button's release animation. It is kept separate from pressTakeImageBtn
        // so callers can drive press and release from their own touch or key handling.
        takeImageBtn.releaseAnimation();
    }

    /**
     * 按下
     */
    public void pressTakeImageBtn() {
        takeImageBtn.pressAnimation();
    }

    /**
     * 设置为白色图标样式
     */
    public void setTakeImageWhiteIcon() {
        takeImageBtn.setWhiteIcon();
    }

    /**
     * The recording flag passed in is ignored. The owner only learns that the state toggled and
     * must read the current recording state itself.
     */
    @Override
    public void onRecordingToggle(JXControlRecordingBtn jxControlRecordingBtn, boolean recording) {
        if (actionListener != null) {
            actionListener.onRecordingChanged();
        }
    }

    /**
     * 设置为红色图标样式
     */
    public void setTakeImageRedIcon() {
        takeImageBtn.setRedIcon();
    }

    /**
     * 更新拍照按钮
     */
    public void updateTakeImageBtn(int newType) {
        // 更新拍照按钮
        if (ResolutionUtils.isWhiteIconType(newType)) {
            // ResolutionUtils decides the icon from the type value. Any type it does not report as
            // white falls through to the red style.
            setTakeImageWhiteIcon();
        } else {
            setTakeImageRedIcon();
        }
    }

    /**
     * 设置相册的显示图
     */
    public void setAlbumImage(Bitmap bitmap) {
        // 图片加载的方式更新
        BaseActivity activity = (BaseActivity) hostActivity;
        // Returns before touching Glide so that no image load is started for an activity that is
        // finishing or already destroyed. The cast assumes hostActivity is a BaseActivity.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        // A null bitmap means there is no thumbnail. The image is cleared and the same one-pixel
        // white oval outline used in setupAlbum is restored as a placeholder.
        if (bitmap == null) {
            albumImageView.setImageBitmap(null);
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.OVAL);
            drawable.setStroke(1, Color.WHITE);
            albumImageView.setBackground(drawable);
        } else {
            // Glide is bound to the image view's lifecycle and circle-crops the bitmap to match
            // the round outline. The AUTOMATIC disk cache strategy lets Glide choose how to cache
            // the result.
            RequestBuilder<Drawable> requestBuilder = Glide.with(albumImageView)
                    .load(bitmap);
            requestBuilder
                    .apply(new com.bumptech.glide.request.RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .circleCrop())
                    .into(albumImageView);
        }
    }

    public void setActionListener(CameraActionListener listener) {
        this.actionListener = listener;
    }

    /**
     * Fixed 200 ms fade. Passing a non-zero duration means hideItems runs the animated path and
     * notifies onItemsHidden when it ends.
     */
    @Override
    public void fadeOut(int itemFlag) {
        hideItems(itemFlag, 200);
    }

    /**
     * Fixed 200 ms fade-in. Any view the listener vetoes through canChangeVisibility stays hidden.
     */
    @Override
    public void fadeIn(int itemFlag) {
        showItems(itemFlag, 200);
    }

    @Override
    public void initData() {
        super.initData();

        // Must exist before the first click reaches handleClick, which reads and writes this map
        // without a null check.
        lastClickTimes = new HashMap<>();
    }

    @Override
    public void initView() {
        // Full-size root container. The background and the bottom button row live inside it, while
        // the menu slider is added directly to this view.
        ConstraintLayout containerView = new ConstraintLayout(getContext());
        ViewHelper.generateId(containerView);
        int containerId = containerView.getId();
        LayoutParams containerLP = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
        );
        // parentId comes from the base class. The root container is pinned to all four edges of
        // this view.
        containerLP.leftToLeft = parentId;
        containerLP.rightToRight = parentId;
        containerLP.topToTop = parentId;
        containerLP.bottomToBottom = parentId;
        addView(containerView, containerLP);
        menuContainer = containerView;

        // 背景
        backgroundLayout = new ConstraintLayout(getContext());
        ViewHelper.generateId(backgroundLayout);
        GradientDrawable drawable = new GradientDrawable();
        // Black background at alpha 125 out of 255, which is about half opacity. mutate() gives
        // this drawable its own state before the alpha is changed.
        drawable.setColor(getResources().getColor(com.aochuan.dratanix.R.color.black));
        drawable.mutate().setAlpha(125);
        backgroundLayout.setBackground(drawable);

        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
        );
        params.leftToLeft = containerId;
        params.rightToRight = containerId;
        params.topToTop = containerId;
        params.bottomToBottom = containerId;
        containerView.addView(backgroundLayout, params);

        // 顶部菜单
        JXTextMenuSliderView menuSliderView = new JXTextMenuSliderView(getContext());
        ViewHelper.generateId(menuSliderView);
        menuSliderView.setFocusable(false);
        this.menuSliderView = menuSliderView;

        int menuViewId = menuSliderView.getId();
        LayoutParams menuParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                0
        );
        menuParams.topToTop = containerId;
        menuParams.rightToRight = containerId;
        menuParams.leftToLeft = containerId;
        // The slider takes the top 25% of the height, and the bottom row below takes the other
        // 75%, so together they fill the bar.
        menuParams.matchConstraintPercentHeight = 0.25f;
        addView(menuSliderView, menuParams);

        ConstraintLayout bottomLayoutView = new ConstraintLayout(getContext());
        ViewHelper.generateId(bottomLayoutView);
        bottomLayoutView.setFocusable(false);
        bottomLayout = bottomLayoutView;

        int bottomViewId = bottomLayoutView.getId();
        LayoutParams bottomParams = new LayoutParams(
                0,
                0
        );
        bottomParams.leftToLeft = containerId;
        bottomParams.rightToRight = containerId;
        // The top of the bottom row is tied to the bottom edge of the menu slider, so the row
        // starts where the menu ends.
        bottomParams.topToBottom = menuViewId;
        bottomParams.bottomToBottom = containerId;
        bottomParams.matchConstraintPercentHeight = 0.75f;
        // The row spans 90% of the width. Because left and right are both constrained, it is
        // centred, leaving 5% on each side.
        bottomParams.matchConstraintPercentWidth = 0.9f;
        // Zero is ConstraintLayout's spread chain style.
        bottomParams.horizontalChainStyle = 0;
        containerView.addView(bottomLayoutView, bottomParams);

        // 摄影摄像状态下的相册
        setupAlbum(bottomLayoutView);

        // 拍照按钮
        JXBaseConstraintLayout photoBtnLayout = new JXBaseConstraintLayout(hostActivity);

        // Both sizes are zero (match constraint) so that the percent height and the 1:1 ratio
        // decide the size. The result is a square whose side is 80% of the row height.
        LayoutParams photoBtnLayoutParams = new LayoutParams(
                0,
                0
        );
        photoBtnLayoutParams.matchConstraintPercentHeight = 0.8f;
        photoBtnLayoutParams.dimensionRatio = "1:1";

        // Places the shutter frame directly to the right of the album frame, which takes the left
        // 40% of the row.
        photoBtnLayoutParams.leftToRight = albumFrameId;
        photoBtnLayoutParams.topToTop = bottomViewId;
        photoBtnLayoutParams.bottomToBottom = bottomViewId;
        bottomLayoutView.addView(photoBtnLayout, photoBtnLayoutParams);

        // The shutter button is a fixed 55 dp square. For example, at density 3.0 the side is
        // (int)(55 × 3.0) = 165 px, and the same Rect size is used for its layout params.
        Rect photoBtnRect = new Rect(
                0,
                0,
                (int) (55 * density),
                (int) (55 * density)
        );
        JXVideoRecordAnimateBtn takeImageBtn = new JXVideoRecordAnimateBtn(
                getContext(),
                null,
                photoBtnRect);
        this.takeImageBtn = takeImageBtn;
        // Red is the default shutter style until updateTakeImageBtn or setTakeImageWhiteIcon
        // changes it.
        takeImageBtn.setRedIcon();

        LayoutParams photoBtnParams = new LayoutParams(
                photoBtnRect.width(),
                photoBtnRect.height()
        );
        photoBtnParams.leftToLeft = photoBtnLayout.getId();
        photoBtnParams.rightToRight = photoBtnLayout.getId();
        photoBtnParams.topToTop = photoBtnLayout.getId();
        photoBtnParams.bottomToBottom = photoBtnLayout.getId();
        // The button is constrained on all four sides of its square frame, so it sits centred in
        // it.
        photoBtnLayout.addView(takeImageBtn, photoBtnParams);

        // 跟踪按钮和前后摄像头按钮
        // 控制录制按钮（录制、拍照的开始与结束）
        setupRightControls(bottomLayoutView);

        // Builds menuItems. Until this runs, findItem, showItems and hideItems would fail on a
        // null list.
        setupListeners();

        // Requires the album, lens and shutter views to exist already; it dereferences them
        // without null checks.
        bindClickListeners();
    }

    /**
     * 获取相册的图标
     */
    public ImageView getAlbumImageView() {
        return albumImageView;
    }

    /**
     * 获取控制录制按钮
     */
    public JXControlRecordingBtn getControlRecordingBtn() {
        return controlRecordingBtn;
    }

    /**
     * 获取菜单滑动组件
     */
    public JXTextMenuSliderView getMenuSliderView() {
        return menuSliderView;
    }

    /**
     * 获取切换前后摄组件
     */
    public ImageView getSwitchLenImageBtn() {
        return switchLensImageView;
    }

    public JXVideoRecordAnimateBtn getTakeImageBtn() {
        return takeImageBtn;
    }

    /**
     * 获取跟踪按钮
     */
    public JXTrackingIcon getTrackingImageBtn() {
        return trackingIcon;
    }


    /**
     * 给控件绑定相应的事件委托
     */
    public final void bindClickListeners() {
        // 相册
        albumImageView.setOnClickListener(new View.OnClickListener() {
            // Each listener only passes its flag, so the debounce in handleClick covers all three
            // buttons in the same way.
            @Override
            public void onClick(View v) {
                handleClick(FLAG_ALBUM);
            }
        });
        // 切换前后摄像头
        switchLensImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleClick(FLAG_SWITCH_LENS);
            }
        });
        // 拍照
        takeImageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleClick(FLAG_SHOOT);
            }
        });
    }

    // 参与显示、隐藏动画的视图项
    public ArrayList<ViewTag> menuItems;

    @Nullable
    public final ViewTag findItem(@ActionFlag int index) {
        int count = menuItems.size();
        for (int i = 0; i < count; i++) {
            ViewTag tag = menuItems.get(i);
            if (tag.index == index) {
                return tag;
            }
        }

        return null;
    }

    /**
     * 设置一些用于动画处理的视图
     */
    public final void setupListeners() {

        // Registration order decides the order in which showItems and hideItems process views.
        // Null views are skipped, so calling this before the views exist leaves them permanently
        // outside show and hide.
        ArrayList<ViewTag> tmpList = new ArrayList<ViewTag>();
        ViewTag tag;
        if (menuSliderView != null) {
            tag = new ViewTag(menuSliderView, FLAG_MENU_SLIDER);
            tmpList.add(tag);
        }
        if (albumImageView != null) {
            tag = new ViewTag(albumImageView, FLAG_ALBUM);
            tmpList.add(tag);
        }
        if (takeImageBtn != null) {
            tag = new ViewTag(takeImageBtn, FLAG_SHOOT);
            tmpList.add(tag);
        }
        if (controlRecordingBtn != null) {
            tag = new ViewTag(controlRecordingBtn, FLAG_CONTROL_RECORDING);
            tmpList.add(tag);
        }
        if (trackingIcon != null) {
            tag = new ViewTag(trackingIcon, FLAG_TRACKING);
            tmpList.add(tag);
        }
        if (switchLensImageView != null) {
            tag = new ViewTag(switchLensImageView, FLAG_SWITCH_LENS);
            tmpList.add(tag);
        }
        if (backgroundLayout != null) {
            tag = new ViewTag(backgroundLayout, FLAG_BACKGROUND);
            tmpList.add(tag);
        }
        // The bar itself is always registered. Hiding FLAG_SELF therefore hides the whole
        // component, not just a child.
        tag = new ViewTag(this, FLAG_SELF);
        tmpList.add(tag);

        menuItems = tmpList;
    }

    /**
     * 淡出效果，隐藏其中的组件
     *
     * @param flag     [隐藏标识]
     * @param duration [淡出时长]，为 0 时直接隐藏
     */
    public void hideItems(@ActionFlag int flag, int duration) {
        final ArrayList<ViewTag> tmpList = new ArrayList<ViewTag>();
        for (int i = 0; i < menuItems.size(); i++) {
            ViewTag menuItem = menuItems.get(i);
            int index = menuItem.index;
            // An item is picked when every bit of its own flag is set in the argument. For
            // example, flag 0x06 (album | shoot) selects FLAG_SHOOT because 0x06 & 0x04 == 0x04,
            // but skips FLAG_TRACKING because 0x06 & 0x10 == 0.
            if ((flag & index) == index) {
                tmpList.add(menuItem);
            }
        }

        final ArrayList<ViewTag> finalList = tmpList;
        // A duration of zero hides at once. Any running fade is cancelled and the state reset to
        // idle, and onItemsHidden is not called in this path.
        if (duration == 0) {
            for (int i = 0; i < finalList.size(); i++) {
                ViewTag menuItem = finalList.get(i);
                View view = menuItem.view;
                view.clearAnimation();
                menuItem.state = STATE_IDLE;
                if (view.getVisibility() != INVISIBLE) {
                    view.setVisibility(INVISIBLE);
                }
            }
        } else {
            // One AlphaAnimation from 1 to 0 is shared by every selected view so they fade
            // together. fillAfter holds them transparent until the end callback makes them
            // INVISIBLE.
            final Animation animation = new AlphaAnimation(1, 0);
            animation.setDuration(duration);
            animation.setRepeatCount(0);
            animation.setFillAfter(true);

            for (int i = 0; i < finalList.size(); i++) {
                ViewTag menuItem = finalList.get(i);
                View view = menuItem.view;
                view.clearAnimation();
                // Only views that are currently VISIBLE get the animation and the fading-out
                // state. Views that are already hidden are still handled by the end callback
                // below.
                if (view.getVisibility() == VISIBLE) {
                    view.setAnimation(animation);
                    menuItem.state = STATE_FADING_OUT;
                }
            }
            animation.setAnimationListener(new Animation.AnimationListener() {

                public void onAnimationEnd(Animation animation) {
                    // Runs over every selected item, including ones that were never animated. All
                    // of them end up INVISIBLE and idle before the listener is told the items are
                    // hidden.
                    for (int i = 0; i < finalList.size(); i++) {
                        ViewTag menuItem = finalList.get(i);
                        View view = menuItem.view;
                        view.clearAnimation();
                        view.setVisibility(INVISIBLE);
                        menuItem.state = STATE_IDLE;
                        LogUtils.error(TAG, "bottom view onAnimationEnd class: " + view.getClass().getSimpleName());
                    }
                    if (actionListener != null) {
                        actionListener.onItemsHidden();
                    }
                }

                public void onAnimationRepeat(Animation animation) {

                }

                public void onAnimationStart(Animation animation) {

                }

            });
            // A single start call drives the shared animation for every view that was given it
            // with setAnimation above.
            animation.start();
        }
    }

    /**
     * Shorthand for the instant path: the views are hidden without animation and onItemsHidden is
     * not called.
     */
    public void hideItems(@ActionFlag int flag) {
        hideItems(flag, 0);
    }

    /**
     * 该项是否隐藏
     *
     * @param flag 需要检测的标志
     * @return 该项不可见且不在淡入中时为 true
     */
    public boolean isItemShown(@ActionFlag int flag) {
        // Returns true when the item is INVISIBLE or GONE and is not fading in. A view that is
        // mid-fade-in therefore counts as not hidden, and an unregistered flag gives false.
        final ViewTag item = findItem(flag);
        if (item == null) {
            return false;
        }
        final View view = item.view;
        return ((view.getVisibility() == INVISIBLE ||
                view.getVisibility() == GONE) &&
                (item.state != STATE_FADING_IN)
        );
    }

    /**
     * True only when the item is VISIBLE and not fading out. A view that is still drawn during its
     * fade-out already counts as not visible, and an unregistered flag gives false.
     */
    public boolean isItemVisible(@ActionFlag int flag) {
        final ViewTag item = findItem(flag);
        if (item == null) {
            return false;
        }
        final View view = item.view;
        return (view.getVisibility() == VISIBLE && (item.state != STATE_FADING_OUT));
    }

    /**
     * 淡入效果，显示其中的组件
     *
     * @param flag     [显示标识]
     * @param duration [淡入时长]
     */
    public void showItems(@ActionFlag int flag, int duration) {
        // Same bit-subset selection as hideItems, so one call can show several items at once.
        final ArrayList<ViewTag> tmpList = new ArrayList<ViewTag>();
        for (int i = 0; i < menuItems.size(); i++) {
            ViewTag menuItem = menuItems.get(i);
            int index = menuItem.index;
            if ((flag & index) == index) {
                tmpList.add(menuItem);
            }
        }

        final ArrayList<ViewTag> finalList = tmpList;
        // Instant path. Only views that are not yet VISIBLE ask the listener, which receives false
        // as its second argument because no fade-in will run.
        if (duration == 0) {
            for (int i = 0; i < finalList.size(); i++) {
                ViewTag menuItem = finalList.get(i);
                View view = menuItem.view;
                view.clearAnimation();
                menuItem.state = STATE_IDLE;
                if (view.getVisibility() != VISIBLE) {
                    boolean canChange = true;
                    if (actionListener != null) {
                        canChange = actionListener.canChangeVisibility(menuItem.index, false);
                    }

                    if (canChange) {
                        view.setVisibility(VISIBLE);
                    }
                }
            }
        } else {
            // Shared fade from 0 to 1. Views are made VISIBLE before they animate so that the fade
            // is drawn.
            final Animation animation = new AlphaAnimation(0, 1);
            animation.setDuration(duration);
            animation.setRepeatCount(0);
            animation.setFillAfter(true);

            for (int i = 0; i < finalList.size(); i++) {
                ViewTag menuItem = finalList.get(i);
                View view = menuItem.view;
                view.clearAnimation();
                // Views that are already visible only have their animation cleared; they do not
                // fade and their state is not changed here. A veto from the listener leaves the
                // view hidden and not fading.
                if (view.getVisibility() != VISIBLE) {
                    boolean canChange = true;
                    if (actionListener != null) {
                        canChange = actionListener.canChangeVisibility(menuItem.index, true);
                    }

                    if (canChange) {
                        view.setVisibility(VISIBLE);
                        view.setAnimation(animation);
                        menuItem.state = STATE_FADING_IN;
                    }

                }
            }
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    // Resets every selected item to idle, including already-visible or vetoed
                    // ones, so isItemShown stops treating them as fading in.
                    for (int i = 0; i < finalList.size(); i++) {
                        ViewTag menuItem = finalList.get(i);
                        menuItem.state = STATE_IDLE;
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationStart(Animation animation) {

                }
            });

            animation.start();
        }
    }

    /**
     * Shorthand for the instant show; only the listener's veto can keep a view hidden.
     */
    public void showItems(@ActionFlag int flag) {
        showItems(flag, 0);
    }

    /**
     * 触摸事件，消耗事件
     * 防止触摸到其它组件事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Always consumes touches that reach the bar itself, so taps on empty areas of the bar do
        // not fall through to the camera views behind it.
        return true;
    }

    /**
     * 相应点击事件的分发
     */
    public final void handleClick(int flag) {
        // Any flag other than the three handled here keeps the empty key. That key shares a single
        // debounce entry, and no callback fires for it because none of the branches below match.
        String tag = "";
        switch (flag) {
            case FLAG_ALBUM:
                tag = "BAlbum";
                break;
            case FLAG_SHOOT:
                tag = "BShoot";
                break;
            case FLAG_SWITCH_LENS:
                tag = "BSwitch";
                break;
        }
        Long nimTime = lastClickTimes.get(tag);
        // 这个是判断两次点击的时间是否大于1秒了
        // 如果大于一秒，can 为 true，否则为 false
        Long now = System.currentTimeMillis();
        // A rejected click does not update the stored time, so the one-second window is measured
        // from the last accepted click. For example, accepted at 1000 ms, then 1800 ms gives a
        // difference of 800, so the click is ignored; 2100 ms gives 1100, which is more than 1000,
        // so it fires and 2100 is stored.
        boolean can = true;
        // The first click for a key is always accepted and its time stored.
        if (nimTime == null) {
            lastClickTimes.put(tag, now);
        } else {
            long subTime = now - nimTime;
            can = subTime > 1000;

            if (can) {
                lastClickTimes.put(tag, now);
            }
        }

        // The dispatch matches the flag exactly, so each button triggers only its own callback,
        // and a debounced click is only logged.
        if (flag == FLAG_ALBUM) {
            if (can) {
                LogUtils.debug(TAG, LOG_PREFIX + "相册按钮被点击，达到间隔时间条件");
                if (actionListener != null) {
                    actionListener.onAlbumClick();
                }
            } else {
                LogUtils.debug(TAG, LOG_PREFIX + "相册按钮被点击，但达不到间隔时间条件，不做操作");
            }
        } else if (flag == FLAG_SHOOT) {
            if (can) {
                LogUtils.debug(TAG, LOG_PREFIX + "拍照按钮被点击，达到间隔时间条件");
                if (actionListener != null) {
                    actionListener.onShoot();
                }
            } else {
                LogUtils.debug(TAG, LOG_PREFIX + "拍照按钮被点击，但达不到间隔时间条件，不做操作");
            }
        } else if (flag == FLAG_SWITCH_LENS) {
            if (can) {
                LogUtils.debug(TAG, LOG_PREFIX + "前后镜头切换按钮被点击，达到间隔时间条件");
                if (actionListener != null) {
                    actionListener.onSwitchLens();
                }
            } else {
                LogUtils.debug(TAG, LOG_PREFIX + "前后镜头切换按钮被点击，但达不到间隔时间条件，不做操作");
            }
        }
    }

    /**
     * 设置拍照和录像状态下显示的相册
     */
    public final void setupAlbum(ConstraintLayout parent) {

        // The parent must already have an id, because the album frame's constraints refer to it.
        int parentId = parent.getId();

        ConstraintLayout albumLayoutView = new ConstraintLayout(getContext());
        ViewHelper.generateId(albumLayoutView);
        // Stored in a field because initView constrains the shutter frame to the right of this
        // frame once this method returns.
        albumFrameId = albumLayoutView.getId();

        LayoutParams albumLayoutParams = new ConstraintLayout.LayoutParams(
                0,
                LayoutParams.MATCH_PARENT
        );
        albumLayoutParams.leftToLeft = parentId;
        albumLayoutParams.topToTop = parentId;
        albumLayoutParams.bottomToBottom = parentId;
        // The album frame takes 40% of the row width at full row height, pinned to the left edge.
        albumLayoutParams.matchConstraintPercentWidth = 0.4f;
        parent.addView(albumLayoutView, albumLayoutParams);

        ImageView ivPhoto = new ImageView(getContext());

        ViewHelper.generateId(ivPhoto);
        ivPhoto.setFocusable(false);
        albumImageView = ivPhoto;
        // White one-pixel oval outline that marks the empty album slot. setAlbumImage restores it
        // when it receives a null bitmap.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setStroke(1, Color.WHITE);
        albumImageView.setBackground(drawable);

        LayoutParams albumParams = new ConstraintLayout.LayoutParams(
                0,
                0
        );
        // The initial zero sizes are overwritten with a fixed 55 dp square. The icon is pinned to
        // the frame's left edge and centred vertically by its top and bottom constraints.
        albumParams.width = (int) (density * 55);
        albumParams.height = (int) (density * 55);
        albumParams.leftToLeft = albumFrameId;
        albumParams.topToTop = albumFrameId;
        albumParams.bottomToBottom = albumFrameId;
        albumLayoutView.addView(ivPhoto, albumParams);
    }

    /**
     * 设置显示跟踪、前后镜头切换、录制控制等按钮（显示在右边）
     */
    public final void setupRightControls(ConstraintLayout parent) {

        int parentId = parent.getId();

        // 右边三个按钮的容器
        ConstraintLayout rightLayout = new ConstraintLayout(getContext());
        ViewHelper.generateId(rightLayout);
        int rightLayoutId = rightLayout.getId();

        LayoutParams rightLayoutParams = new LayoutParams(
                0,
                LayoutParams.MATCH_PARENT
        );
        rightLayoutParams.rightToRight = parentId;
        rightLayoutParams.topToTop = parentId;
        rightLayoutParams.bottomToBottom = parentId;
        // The right-hand frame mirrors the album frame: 40% of the row width at full height,
        // pinned to the right edge.
        rightLayoutParams.matchConstraintPercentWidth = 0.4f;
        parent.addView(rightLayout, rightLayoutParams);

        // 切换镜头按钮
        ImageView lensChangeBtn = new ImageView(getContext());
        ViewHelper.generateId(lensChangeBtn);
        int lensChangeBtnId = lensChangeBtn.getId();
        lensChangeBtn.setFocusable(false);
        lensChangeBtn.setImageResource(com.aochuan.dratanix.R.drawable.camera_switch);
        switchLensImageView = lensChangeBtn;

        LayoutParams lensChangeBtnLayoutParams = new LayoutParams(
                0,
                0
        );
        lensChangeBtnLayoutParams.rightToRight = rightLayoutId;
        lensChangeBtnLayoutParams.topToTop = rightLayoutId;
        lensChangeBtnLayoutParams.bottomToBottom = rightLayoutId;
        // With "H,1:1" each button is square, with its side taken from its percent width. In a 400
        // px frame the lens button is 104 px, the tracking icon 88 px and the recording button 112
        // px, a total of 76% of the frame.
        lensChangeBtnLayoutParams.matchConstraintPercentWidth = 0.26f;
        lensChangeBtnLayoutParams.dimensionRatio = "H,1:1";
        rightLayout.addView(lensChangeBtn, lensChangeBtnLayoutParams);

        // 跟踪按钮
        JXTrackingIcon trackingView = new JXTrackingIcon(
                getContext(),
                null,
                ".Camera"
        );
        trackingIcon = trackingView;
        int trackingViewId = trackingView.getId();
        trackingView.setFocusable(false);
        // The bar receives the icon's taps through onIconClick.
        trackingView.setListener(this);

        LayoutParams trackingViewParams = new LayoutParams(
                0,
                0
        );
        // The tracking icon sits immediately to the left of the lens button.
        trackingViewParams.rightToLeft = lensChangeBtnId;
        trackingViewParams.topToTop = rightLayoutId;
        trackingViewParams.bottomToBottom = rightLayoutId;
        trackingViewParams.matchConstraintPercentWidth = 0.22f;
        trackingViewParams.dimensionRatio = "H,1:1";
        rightLayout.addView(trackingView, trackingViewParams);

        // 录制控制按钮（录制、拍照的开始与结束）
        JXControlRecordingBtn controlRecordingBtn = new JXControlRecordingBtn(getContext());
        this.controlRecordingBtn = controlRecordingBtn;
        controlRecordingBtn.setFocusable(false);

        LayoutParams controlRecordingBtnParams = new LayoutParams(
                0,
                0
        );
        // The recording button fills the space from the frame's left edge up to the tracking icon,
        // limited to 28% of the frame width.
        controlRecordingBtnParams.leftToLeft = rightLayoutId;
        controlRecordingBtnParams.rightToLeft = trackingViewId;
        controlRecordingBtnParams.topToTop = rightLayoutId;
        controlRecordingBtnParams.bottomToBottom = rightLayoutId;
        controlRecordingBtnParams.matchConstraintPercentWidth = 0.28f;
        controlRecordingBtnParams.dimensionRatio = "H,1:1";
        rightLayout.addView(controlRecordingBtn, controlRecordingBtnParams);

        // 跟踪按钮再约束到录制控制按钮
        trackingViewParams.leftToRight = controlRecordingBtn.getId();

        // 录制控制按钮默认隐藏
        controlRecordingBtn.setVisibility(INVISIBLE);
        // Toggles from the recording button come back through onRecordingToggle, which forwards
        // only onRecordingChanged to the owner.
        controlRecordingBtn.setRecordingListener(this);
    }
}
