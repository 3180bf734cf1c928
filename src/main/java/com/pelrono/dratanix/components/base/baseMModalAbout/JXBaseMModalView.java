/*
 * Builds a bottom-anchored modal sheet over a dimmed backdrop. The constructor creates the
 * backdrop and the panel, then nests handle, content, body, footer and divider inside it. Each of
 * those steps returns early unless the view it attaches to already exists, so buildViews must keep
 * that order. The panel starts pushed down by its own height: animateIn slides it up while the
 * backdrop fades in, and dismiss reverses both and then removes the view. Handle drags move the
 * panel and then either dismiss it or spring it back. changeOrientation swaps the panel rectangle
 * held in the shared config and lays the content out again, rotated according to the orientation
 * code.
 */
package com.pelrono.dratanix.components.base.baseMModalAbout;

import modal.ConsumeTouchListener;
import modal.HandleTouchListener;
import modal.ModalConfig;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.transition.TransitionManager;
import android.util.Size;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.NonNull;

import com.aochuan.dratanix.AppResources;
import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;
import com.pelrono.dratanix.components.cameraAbout.littleAbout.textView.JXCustomHitsTextView;

import viewutils.ViewPreparer;

public class JXBaseMModalView extends JXBaseConstraintLayout {
    //region Fields
    /* ===== 外层组件 ===== */
    /** 背景层 */
    public JXBaseConstraintLayout backdrop;
    /** 弹窗面板（菜单内容容器） */
    public JXBaseConstraintLayout panel;

    /* ===== 内层组件 ===== */
    public JXBaseConstraintLayout handle, content, body;
    public JXBaseConstraintLayout footer;
    public JXCustomHitsTextView titleView;
    public ImageButton closeButton;
    public JXBaseConstraintLayout divider;

    /* ===== 状态数据 ===== */
    public float touchStartY;
    /**
     * Set on ACTION_DOWN and cleared on release, so MOVE and UP events only act inside a gesture
     * that began on the handle.
     */
    public boolean dragging;
    // 4：尚未应用任何方向
    public int orientation = 4;
    /**
     * Text shown in the footer title; only addFooter reads it.
     */
    public String title;
    /**
     * Shared settings: changeOrientation overwrites currentRect, which createPanel and
     * applyOrientation read for sizes. Many methods here return early when it is null.
     */
    public ModalConfig config;
    //endregion

    //region Construct
    public JXBaseMModalView(Context context, String title, ModalConfig config, int orientation) {
        super(context);
        this.title = title;
        this.config = config;
        // title and config are assigned first because createPanel and addFooter read them during
        // init.
        init(orientation);
    }
    //endregion

    //region Methods
    //region CreateInside
    public final void createBackdrop() {
        backdrop = new JXBaseConstraintLayout(getContext());
        // Half-transparent black veil over the whole view; a click anywhere on it dismisses the
        // modal.
        backdrop.setBackgroundColor(Color.parseColor("#80000000"));
        backdrop.setAlpha(1f);
        backdrop.setOnClickListener(v -> {
            dismiss();
        });

        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
        );
        params.leftToLeft = PARENT_ID;
        params.rightToRight = PARENT_ID;
        params.topToTop = PARENT_ID;
        params.bottomToBottom = PARENT_ID;
        backdrop.setLayoutParams(params);
        addView(backdrop);
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void createPanel() {
        // Without config no panel is built, and every later builder then returns early because its
        // parent view stays null.
        if (config == null) return;

        panel = new JXBaseConstraintLayout(getContext());
        // Called after panel is assigned, because applyPanelBackground sets its drawable on that
        // field.
        applyPanelBackground();

        // 拦截 touch 事件
        panel.setOnTouchListener(new ConsumeTouchListener(0));

        // Sized to currentRect, anchored to the bottom, and centred horizontally by the paired
        // left and right constraints.
        LayoutParams params = new LayoutParams(
                config.currentRect.width(),
                config.currentRect.height()
        );
        params.leftToLeft = PARENT_ID;
        params.rightToRight = PARENT_ID;
        params.bottomToBottom = PARENT_ID;
        panel.setLayoutParams(params);

        // Starts pushed down by its full height, hidden below its resting place until animateIn
        // slides it to 0. For example, a 900 px tall panel starts at translationY 900.
        panel.setTranslationY(config.currentRect.height());
        addView(panel);
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void addHandle() {
        // Guard keeps a single handle; a non-null config also means createPanel has built the
        // panel it is added to.
        if (handle != null || config == null) return;

        handle = new JXBaseConstraintLayout(getContext());
        // A hidden handle is still created, because addContent reads this visibility to decide
        // whether content starts below it or at the panel top.
        handle.setVisibility(config.showHandle ? View.VISIBLE : View.GONE);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, config.handleHeight);
        lp.leftToLeft = panel.getId();
        lp.rightToRight = panel.getId();
        lp.topToTop = panel.getTop();
        handle.setLayoutParams(lp);
        panel.addView(handle);
        // Drag gestures on the handle go to a HandleTouchListener built with this modal.
        handle.setOnTouchListener(new HandleTouchListener(this));

        // 拖动条（宽度 0.18 权重居中）
        final int barHeight = (int) (8f * density);
        final int barWidthPct = 18;
        int handleId = handle.getId();

        JXBaseConstraintLayout bar = new JXBaseConstraintLayout(getContext());

        GradientDrawable barDrawable = new GradientDrawable();
        barDrawable.setColor(Color.parseColor("#CBCBCB"));
        barDrawable.setCornerRadius(barHeight / 2);
        bar.setBackground(barDrawable);

        // MATCH_CONSTRAINT with a percent width makes the bar that fraction of its constrained
        // span, and the four edge constraints centre it.
        LayoutParams barLp = new LayoutParams(LayoutParams.MATCH_CONSTRAINT, barHeight);
        barLp.matchConstraintPercentWidth = barWidthPct / 100f;
        barLp.leftToLeft = handleId;
        barLp.rightToRight = handleId;
        barLp.topToTop = handleId;
        barLp.bottomToBottom = handleId;
        bar.setLayoutParams(barLp);
        handle.addView(bar);
    }

    public final void addContent() {
        // Guard keeps content single and requires the panel; the handle must exist too, since its
        // visibility is read below.
        if (panel == null || content != null) return;
        // Resets the applied orientation to 4 (none), so the applyOrientation call at the end of
        // buildViews is not skipped by its same-orientation check.
        orientation = 4;
        content = new JXBaseConstraintLayout(getContext());
        content.setBackgroundColor(Color.WHITE);
        // Height 0 with both top and bottom constrained lets content fill the space between its
        // top anchor and the panel bottom.
        LayoutParams cl = new LayoutParams(
                LayoutParams.MATCH_PARENT, 0
        );
        cl.leftToLeft = panel.getId();
        cl.rightToRight = panel.getId();
        // 根据 handle 是否显示动态约束
        if (handle.getVisibility() == View.GONE) {
            cl.topToTop = panel.getId();
        } else {
            cl.topToBottom = handle.getId();
        }
        cl.bottomToBottom = panel.getId();
        content.setLayoutParams(cl);
        panel.addView(content);
    }

    public final void addBody() {
        // Body fills content completely and is the parent of footer and divider, so those steps
        // need it to exist first.
        if (content == null || body != null) return;
        body = new JXBaseConstraintLayout(getContext());
        body.setBackgroundColor(Color.WHITE);
        LayoutParams cl = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
        );
        cl.leftToLeft = content.getId();
        cl.rightToRight = content.getId();
        cl.topToTop = content.getId();
        cl.bottomToBottom = content.getId();
        body.setLayoutParams(cl);
        content.addView(body);
    }

    public void addFooter() {
        // Skipped unless showFooter is set; the title and close button exist exactly when the
        // footer does, which applyOrientation relies on.
        if (config == null || !config.showFooter || body == null || footer != null) return;
        footer = new JXBaseConstraintLayout(getContext());
        footer.setBackgroundColor(Color.WHITE);
        LayoutParams fl = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                config.footerHeight
        );
        fl.leftToLeft = body.getId();
        fl.rightToRight = body.getId();
        fl.topToTop = body.getId();
        // Only the top is constrained, so the footer is a band of footerHeight at the top of the
        // body.
        footer.setLayoutParams(fl);
        body.addView(footer);

        // footer title
        titleView = new JXCustomHitsTextView(getContext());
        ViewPreparer.prepare(titleView);
        titleView.setText(title);
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(18f);
        titleView.setGravity(Gravity.CENTER);
        LayoutParams tl = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT
        );
        tl.leftToLeft = footer.getId();
        tl.rightToRight = footer.getId();
        tl.topToTop = footer.getId();
        tl.bottomToBottom = footer.getId();
        titleView.setLayoutParams(tl);
        footer.addView(titleView);

        // footer close button
        closeButton = new ImageButton(getContext());
        ViewPreparer.prepare(closeButton);
        closeButton.setBackgroundColor(Color.TRANSPARENT);
        closeButton.setImageResource(AppResources.drawable.delete_icon);
        // Like a click on the backdrop, the close button starts the dismiss animation.
        closeButton.setOnClickListener(v -> dismiss());
        // A fixed 28-unit square scaled by density, pinned to the footer's left edge and centred
        // vertically.
        LayoutParams cl = new LayoutParams(0, 0);
        cl.width = (int) (28f * density);
        cl.height = (int) (28f * density);
        cl.leftToLeft = footer.getId();
        cl.topToTop = footer.getId();
        cl.bottomToBottom = footer.getId();
        closeButton.setLayoutParams(cl);
        footer.addView(closeButton);
    }

    public final void addDivider() {
        // Needs body. With showFooter set it also needs the footer, which addFooter creates
        // earlier in buildViews, because its top is constrained to the footer's bottom.
        if (config == null || body == null || !config.showDivider || divider != null) return;

        divider = new JXBaseConstraintLayout(getContext());
        divider.setBackgroundColor(Color.WHITE);
        // Height 0 with top and bottom constraints makes it fill the body from below the footer,
        // or from the body's top, down to the body's bottom.
        LayoutParams p = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                0
        );
        p.leftToLeft = body.getId();
        p.rightToRight = body.getId();
        // 根据是否有 footer 决定顶部约束
        if (config.showFooter) {
            p.topToBottom = footer.getId();
        } else {
            p.topToTop = body.getId();
        }
        p.bottomToBottom = body.getId();
        divider.setLayoutParams(p);
        body.addView(divider);
    }
    //endregion

    //region Init
    public void init(int orientation) {
        // Order matters: the backdrop is added first, so the panel added after it draws on top.
        createBackdrop();
        createPanel();
        buildViews(orientation);
    }

    /** 构建内部视图结构。 */
    public final void buildViews(int orientation) {
        // Each step checks that its parent view exists, so this order must be kept.
        // applyOrientation runs last because it repositions the views created here.
        addHandle();
        addContent();
        addBody();
        addFooter();
        addDivider();
        applyOrientation(orientation);
    }
    //endregion

    //region Animate
    /** 入场动画。 */
    public void animateIn() {

        // Both animators share animationDuration, so the fade and the slide finish together.
        if (config == null) return;
        // backdrop 淡入
        ValueAnimator bg = ValueAnimator.ofFloat(0f, 1f);
        bg.setDuration(config.animationDuration);
        bg.addUpdateListener(a -> {
            if (backdrop != null)
                backdrop.setAlpha((float) a.getAnimatedValue());
        });
        bg.start();

        // 面板上滑至 0
        ValueAnimator slide = ValueAnimator.ofFloat(
                panel.getTranslationY(),
                0
        );
        // Slides from the current offset, normally the panel height set in createPanel, to the
        // resting position 0.
        slide.setDuration(config.animationDuration);
        slide.addUpdateListener(a -> {
            if (panel != null)
                panel.setTranslationY((float) a.getAnimatedValue());
        });
        slide.start();
    }

    /** 退场动画（结束移除自身）。 */
    public void animateDismiss() {
        if (config == null) return;
        // backdrop 淡出
        ValueAnimator bg = ValueAnimator.ofFloat(1f, 0f);
        bg.setDuration(config.animationDuration);
        bg.addUpdateListener(a -> {
            if (backdrop != null)
                backdrop.setAlpha((float) a.getAnimatedValue());
        });
        // Both animators use animationDuration, so the fade-out and the slide-down end together.
        bg.start();

        // 面板下滑至屏外
        ValueAnimator slide = ValueAnimator.ofFloat(
                panel.getTranslationY(),
                panel.getHeight()
        );
        // The target is the measured panel height, so the panel leaves by exactly its own height
        // whichever rect is current.
        slide.setDuration(config.animationDuration);
        slide.addUpdateListener(a -> {
            if (panel != null)
                panel.setTranslationY((float) a.getAnimatedValue());
        });
        slide.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(@NonNull Animator a) {
                // The parent check makes a second dismiss harmless: when it ends after the first
                // has removed the view, it does nothing.
                if (getParent() != null) {
                    ((ViewGroup) getParent()).removeView(JXBaseMModalView.this);
                }
            }

            @Override
            public void onAnimationStart(@NonNull Animator a) {}

            @Override
            public void onAnimationCancel(@NonNull Animator a) {}

            @Override
            public void onAnimationRepeat(@NonNull Animator a) {}
        });
        slide.start();
    }

    /**
     * 消费 touch 事件。
     * @return true，消费事件
     */
    public static boolean consumeTouch(View v, MotionEvent e) {
        return true;
    }
    //endregion

    //region Listener
    public static boolean onHandleTouch(JXBaseMModalView view, View v, MotionEvent e) {
        // Returning true for every action, ACTION_DOWN included, keeps the rest of the gesture's
        // MOVE and UP events coming to this listener.
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw coordinates are screen-based, so the measurement is unaffected by the panel
                // moving under the finger.
                view.touchStartY = e.getRawY();
                view.dragging = true;
                break;

            case MotionEvent.ACTION_MOVE:
                if (view.dragging) {
                    float dy = e.getRawY() - view.touchStartY;
                    // Clamped at 0 so an upward drag never lifts the panel above its resting
                    // place. A dy of -40 leaves it at 0; a dy of 120 moves it down 120 px.
                    view.panel.setTranslationY(Math.max(0, dy));
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (view.dragging) {
                    view.dragging = false;
                    float totalDy = e.getRawY() - view.touchStartY;
                    float height = view.panel.getHeight();
                    // 下滑超过总高度的 30%，执行 dismiss，否则回弹
                    if (totalDy / height > 0.3) {
                        view.dismiss();
                    } else {
                        // Starts from the current translation, which is the clamped drag, so a
                        // release after an upward drag animates from 0 to 0.
                        ValueAnimator a = ValueAnimator.ofFloat(
                                view.panel.getTranslationY(),
                                0f
                        );
                        a.setDuration(200);
                        a.addUpdateListener(an -> {
                            float tv = (float) an.getAnimatedValue();
                            view.panel.setTranslationY(tv);
                        });
                        a.start();
                    }
                }
                break;
        }
        return true;
    }

    /**
     * 消费 touch 事件。
     */
    public static boolean consumeBackgroundTouch(View v, MotionEvent e) {
        return true;
    }
    //endregion

    //region BackOperations
    /** 处理菜单方向的旋转。*/
    public void applyOrientation(int toOrientation) {
        // Skips when that code is already applied. The field starts at 4 and addContent resets it
        // to 4, so the first call with any other code goes through.
        if (config == null || content == null || orientation == toOrientation) return;
        orientation = toOrientation;

        /* ---------- 取视图引用 ---------- */
        View handle = this.handle;
        View body = this.body;
        View footer = this.footer;
        View titleLabel = titleView;
        View button = closeButton;
        View divider = this.divider;

        /* ---------- 本地化关键属性 ---------- */
        final boolean layoutFlag = config.layoutFlag;
        // Margins from config are scaled by density into pixels.
        final int topMarPx = (int) (config.topMargin * density);
        final int marLPx = (int) (config.sideMargin * density);
        final int marBPx = (int) (config.bottomMargin * density);
        final int handleHeight = config.handleHeight;
        final int footerHeight = config.footerHeight;
        final boolean portraitBottomMargin = config.portraitBottomMargin;
        final boolean landscapeBottomMargin = config.landscapeBottomMargin;

        /* ---------- 尺寸与基准 ---------- */
        Size size = new Size(config.currentRect.width(), config.currentRect.height());
        int width = size.getWidth(), height = size.getHeight();

        // The handle takes the full rect width and handleHeight.
        ConstraintLayout.LayoutParams hp = (ConstraintLayout.LayoutParams) handle.getLayoutParams();
        hp.width = width;
        hp.height = handleHeight;
        handle.setLayoutParams(hp);
        // Content gets what is left below the handle. A 1080 x 900 rect with handleHeight 60 gives
        // contentH 840.
        int contentH = height - handleHeight;
        Point basePoint = new Point((int) (width / 2f), (int) (contentH / 2f + handleHeight));

        /* ---------- 方向属性 ---------- */
        switch (toOrientation) {
            // Codes 2 and 3 lay content out with swapped sides, 840 wide and 1080 tall in the
            // example. They then rotate it 90 degrees one way or the other about its centre, so
            // its visible footprint is again 1080 wide and 840 tall. Codes outside 0 to 3 leave
            // content unchanged.
            case 2: {
                ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) content.getLayoutParams();
                lp.width = contentH;
                lp.height = width;
                content.setLayoutParams(lp);
                content.setRotation(90f);
                break;
            }
            case 3: {
                ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) content.getLayoutParams();
                lp.width = contentH;
                lp.height = width;
                content.setLayoutParams(lp);
                content.setRotation(-90f);
                break;
            }
            // Codes 0 and 1 clear any rotation, scale and translation left from a previous turn
            // and restore the unrotated size.
            case 0:
            case 1: {
                content.setRotation(0f);
                content.setScaleX(1f);
                content.setScaleY(1f);
                content.setTranslationX(0f);
                content.setTranslationY(0f);
                ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) content.getLayoutParams();
                lp.width = width;
                lp.height = contentH;
                content.setLayoutParams(lp);
                break;
            }
        }

        /* ---------- body & footer ---------- */
        if (toOrientation == 0) {
            ConstraintLayout.LayoutParams bp = (ConstraintLayout.LayoutParams) body.getLayoutParams();
            bp.leftToLeft = content.getId();
            bp.rightToRight = content.getId();
            bp.topToTop = content.getId();
            bp.bottomToBottom = content.getId();
            // Portrait uses 20-unit side margins. It sets a bottom margin only when
            // portraitBottomMargin is set, otherwise 0.
            bp.leftMargin = (int) (20f * density);
            bp.rightMargin = (int) (20f * density);
            bp.bottomMargin = 0;
            if (portraitBottomMargin) bp.bottomMargin = marLPx;
            body.setLayoutParams(bp);
        } else if (toOrientation == 2) {
            ConstraintLayout.LayoutParams bp = (ConstraintLayout.LayoutParams) body.getLayoutParams();
            bp.leftToLeft = content.getId();
            bp.rightToRight = content.getId();
            bp.topToTop = content.getId();
            bp.bottomToBottom = content.getId();
            // Code 2 gets a narrow 5-unit left margin and the configured side margin on the right;
            // code 3 below mirrors this. Without landscapeBottomMargin the previous bottom margin
            // is kept.
            bp.leftMargin = (int) (5f * density);
            bp.rightMargin = marLPx;
            if (landscapeBottomMargin) bp.bottomMargin = marBPx;
            body.setLayoutParams(bp);
        } else if (toOrientation == 3) {
            ConstraintLayout.LayoutParams bp = (ConstraintLayout.LayoutParams) body.getLayoutParams();
            bp.leftToLeft = content.getId();
            bp.rightToRight = content.getId();
            bp.topToTop = content.getId();
            bp.bottomToBottom = content.getId();
            bp.leftMargin = marLPx;
            bp.rightMargin = (int) (5f * density);
            if (landscapeBottomMargin) bp.bottomMargin = marBPx;
            body.setLayoutParams(bp);
        }

        // footer, titleView and closeButton are created together in addFooter, so checking footer
        // alone covers all three casts below.
        if (footer != null) {
            ConstraintLayout.LayoutParams fp = (ConstraintLayout.LayoutParams) footer.getLayoutParams();
            fp.leftToLeft = body.getId();
            fp.rightToRight = body.getId();
            fp.topToTop = body.getId();
            fp.height = footerHeight;
            footer.setLayoutParams(fp);

            // footer title
            {
                ConstraintLayout.LayoutParams tlp = (ConstraintLayout.LayoutParams) titleLabel.getLayoutParams();
                tlp.leftToLeft = footer.getId();
                tlp.rightToRight = footer.getId();
                tlp.topToTop = footer.getId();
                tlp.bottomToBottom = footer.getId();
                titleLabel.setLayoutParams(tlp);
            }

            // footer close button
            {
                ConstraintLayout.LayoutParams blp = (ConstraintLayout.LayoutParams) button.getLayoutParams();
                blp.leftToLeft = footer.getId();
                blp.topToTop = footer.getId();
                blp.bottomToBottom = footer.getId();
                blp.width = (int) (28f * density);
                blp.height = (int) (28f * density);
                button.setLayoutParams(blp);
            }

        }
        // divider
        if (divider != null) {
            ConstraintLayout.LayoutParams bp = (ConstraintLayout.LayoutParams) divider.getLayoutParams();
            if (footer != null) {
                bp.topToBottom = footer.getId();
            } else {
                bp.topToTop = body.getId();
                // Only in portrait with no footer does the divider get topMargin from config.
                if (toOrientation == 0)
                    bp.topMargin = topMarPx;
            }
            bp.leftToLeft = body.getId();
            bp.rightToRight = body.getId();
            bp.bottomToBottom = body.getId();
        }

        /* ---------- 请求布局 ---------- */
        requestLayout();
    }

    /** 应用指定方向的配置。 */
    public void changeOrientation(int toConfig) {
        // Does nothing unless config allows rotation.
        if (config == null || !config.rotatable) return;

        // Ends any running transitions on this view tree before the sizes change.
        TransitionManager.endTransitions(this);

        // 设置旋转完成后的目标 config
        Rect beRotateRect = (toConfig == 0)
                ? config.portraitRect : config.rotatedRect;
        // Code 0 selects portraitRect and every other code selects rotatedRect. It is stored in
        // currentRect first because applyOrientation reads its sizes from there.
        config.currentRect = beRotateRect;
        // Without fadeOnRotate the panel is resized and laid out again at once.
        if (!config.fadeOnRotate) {
            ConstraintLayout.LayoutParams beRotateLayoutParams = (ConstraintLayout.LayoutParams) panel.getLayoutParams();
            beRotateLayoutParams.width = beRotateRect.width();
            beRotateLayoutParams.height = beRotateRect.height();
            panel.setLayoutParams(beRotateLayoutParams);
            applyOrientation(toConfig);
        } else {
            // Fades the panel to alpha 0, and FadeInListener fades it back to 1 when this ends.
            // The resize and applyOrientation below run right away, while the fade-out is still
            // playing.
            ValueAnimator fadeOutAnim = ValueAnimator.ofFloat(1f, 0f);
            fadeOutAnim.setDuration(config.rotateFadeDuration);
            fadeOutAnim.addUpdateListener(animation -> {
                panel.setAlpha((float) animation.getAnimatedValue());
            });
            fadeOutAnim.addListener(new FadeInListener(this));
            fadeOutAnim.start();

            ConstraintLayout.LayoutParams beRotateLayoutParams = (ConstraintLayout.LayoutParams) panel.getLayoutParams();
            beRotateLayoutParams.width = beRotateRect.width();
            beRotateLayoutParams.height = beRotateRect.height();
            panel.setLayoutParams(beRotateLayoutParams);
            applyOrientation(toConfig);
        }
    }

    /** 对外暴露的关闭入口。 */
    public void dismiss() {
        // The backdrop, the close button and a long enough handle drag all close the modal through
        // this method.
        animateDismiss();
    }

    /** 应用圆角面板背景（如果启用）。 */
    public final void applyPanelBackground() {
        // Skipped unless roundedCorners is set, in which case this method gives the panel no
        // background.
        if (config == null || !config.roundedCorners) return;

        float r = config.cornerRadius;
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setColor(Color.WHITE);
        // Radii come in pairs starting at the top-left and going clockwise, so only the two top
        // corners are rounded, as suits a sheet sitting on the bottom edge.
        gd.setCornerRadii(new float[]{r, r, r, r, 0, 0, 0, 0});
        panel.setBackground(gd);
    }
    //endregion
    //endregion
}
