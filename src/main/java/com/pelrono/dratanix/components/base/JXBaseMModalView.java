/*
 * Builds a bottom sheet modal out of nested constraint layouts and drives its show, hide, drag and
 * rotation behaviour. The constructor runs setupViews, which adds the full-screen mask, then the
 * sheet sized from settings.currentRect and parked below the screen, then buildLayout. buildLayout
 * nests drag handle, content, body, title bar and footer in that order, because each step looks up
 * views made by the steps before it. The state field records the last orientation applied:
 * applyOrientation sizes and rotates the content layout from settings, and changeSize swaps
 * currentRect before reapplying it. animateIn slides the sheet up, while a mask tap, the close
 * button, dismiss or a long enough drag all end in animateOut, which detaches the view from its
 * parent.
 */
package com.pelrono.dratanix.components.base;

import app.gl.Logger;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.NonNull;

import app.util.ViewRotationUtils;

import app.ui.dialog.PanelConfig;

/**
 * 底部弹出的模态面板：半透明遮罩 + 可拖拽的工作面板，内容区域可按方向旋转。
 */
public class JXBaseMModalView extends JXBaseConstraintLayout {
    /**
     * Full-screen mask; animateIn and animateOut animate its alpha between 0 and 1, and a tap on
     * it dismisses the modal.
     */
    public JXBaseConstraintLayout maskLayout;//遮罩
    public JXBaseConstraintLayout sheetLayout;//工作面板
    public JXBaseConstraintLayout dragHandle;//拖曳柄
    /**
     * The only view whose size and rotation applyOrientation changes; body, title bar and footer
     * sit inside it and turn with it.
     */
    public JXBaseConstraintLayout contentLayout;//内容区域 用来控制旋转
    public JXBaseConstraintLayout bodyLayout;//身体区域
    public JXBaseConstraintLayout titleBar;//标题栏
    public TextView titleView;
    public ImageButton closeButton;

    public JXBaseConstraintLayout footerLayout;//footer

    /**
     * Last orientation handled by applyOrientation. Only 0, 2 and 3 have layout branches, and 4
     * means none applied yet, so the next call with any of those three goes ahead.
     */
    public int state = 4;//默认状态方向（未设置）
    public String title;//标题名字
    public PanelConfig settings;
    /**
     * These two are captured on ACTION_DOWN, and every ACTION_MOVE measures from them, not from
     * the previous move event.
     */
    private float initialY;//按下时的Y坐标
    private float initialTranslationY;//按下时面板的平移

    //初始化
    public JXBaseMModalView(Context context,String appname,PanelConfig setting,int state) {
        super(context);
        title = appname;
        settings = setting;
        // title and settings must be assigned first, because the sheet, title bar and footer read
        // them while being built.
        setupViews(state);
    }

    /**
     * 关闭modal
     */
    public void dismiss() {
        // Goes through animateOut, so with null settings nothing happens and the view stays
        // attached.
        animateOut();
    }

    /**
     * 全屏半透明遮罩，点击后关闭
     */
    public final void addOverlay() {
        maskLayout = new JXBaseConstraintLayout(getContext());
        maskLayout.setBackgroundColor(Color.parseColor("#80000000"));
        maskLayout.setAlpha(1f);
        // The sheet is added after the mask, so it draws above it; this listener fires for taps on
        // the dimmed area around the sheet.
        maskLayout.setOnClickListener(v -> dismiss());
        //设置是全屏
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
        );
        // MATCH_PARENT plus all four edges pinned to the parent makes the mask cover the whole
        // modal.
        params.leftToLeft = params.rightToRight = params.topToTop = params.bottomToBottom = parentId;
        maskLayout.setLayoutParams(params);
        addView(maskLayout);
    }
    //底部工作面板
    public final void addSheet(){
        // Without settings no sheet is made, and every later step in buildLayout then returns
        // early, leaving only the mask.
        if(settings==null){
            return;
        }
        sheetLayout = new JXBaseConstraintLayout(getContext());
        // Child constraints in addDragHandle and addContentLayout target sheetLayout.getId(), so
        // the id is handled before any child is built.
        ViewRotationUtils.ensureViewId(sheetLayout);
        //先处理背景，背景包括上边的圆角
        applyRoundedBackground();
        //面板尺寸取当前区域
        LayoutParams params = new LayoutParams(settings.currentRect.width(),settings.currentRect.height());
        // Size comes from currentRect, e.g. a 1080x1200 rect gives a 1080x1200 sheet. Constraining
        // left, right and bottom to the parent centres it horizontally and anchors it to the
        // bottom edge.
        params.leftToLeft = params.rightToRight = params.bottomToBottom = parentId;
        sheetLayout.setLayoutParams(params);
        //先移出屏幕
        sheetLayout.setTranslationY(settings.currentRect.height());
        Logger.d("aaaaa", "移出屏幕先: " + settings.currentRect.height());

        // A translation equal to the height, say 1200 for a 1200 px rect, puts the sheet's top
        // exactly at the bottom edge, which is where animateIn starts sliding from.
        addView(sheetLayout);
    }


    /**
     * Fades the mask and slides the sheet down in parallel, both over settings.showDuration; only
     * the slide carries the listener that detaches this view.
     */
    public void animateOut() {
        if (settings == null) return;

        // 遮罩淡出
        ValueAnimator overlayFade = ValueAnimator.ofFloat(1f, 0f);
        overlayFade.setDuration(settings.showDuration);
        overlayFade.addUpdateListener(this::fadeOverlayOut);
        overlayFade.start();

        // 内容区滑出，结束后移除自身
        ValueAnimator slideOutAnimator = ValueAnimator.ofFloat(0f, sheetLayout.getHeight());
        slideOutAnimator.setDuration(settings.showDuration);
        slideOutAnimator.addUpdateListener(this::slideSheetOut);
        slideOutAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(@NonNull Animator animation) {
            }

            @Override
            public void onAnimationEnd(@NonNull Animator animation) {
                // A null parent means the view is not attached, so the removal is skipped.
                ViewGroup parent = (ViewGroup) JXBaseMModalView.this.getParent();
                if (parent != null) {
                    parent.removeView(JXBaseMModalView.this);
                }
            }

            @Override
            public void onAnimationCancel(@NonNull Animator animation) {
            }

            @Override
            public void onAnimationRepeat(@NonNull Animator animation) {
            }
        });
        slideOutAnimator.start();
    }
    /**
     * @param state 当前屏幕状态
     * */
    public void setupViews(final int state) {
        //1.Mask遮罩区域
        addOverlay();
        //2.底部工作面板
        addSheet();
        //3.面板内部：拖拽柄、内容区域、标题栏、footer
        buildLayout(state);
    }


    //遮罩动画

    private void fadeOverlayIn(ValueAnimator animator) {
        if (maskLayout != null) {
            // Alpha follows the animator value, 0 to 1 on show.
            maskLayout.setAlpha((float) animator.getAnimatedValue());
        }
    }

    private void slideSheetIn(ValueAnimator animator) {
        // 这个是平移的
        if (sheetLayout != null) {
            // Moves the sheet from its off-screen offset toward 0.
            sheetLayout.setTranslationY((float) animator.getAnimatedValue());
        }
    }

    private void fadeOverlayOut(ValueAnimator animator) {
        if (maskLayout != null) {
            // Alpha follows the animator value, 1 to 0 on hide.
            maskLayout.setAlpha((float) animator.getAnimatedValue());
        }
    }
    private void slideSheetOut(ValueAnimator animator) {
        if (sheetLayout != null) {
            sheetLayout.setTranslationY((float) animator.getAnimatedValue());
        }
    }
    //拖拽柄复位动画
    private void dragSheet(ValueAnimator animator) {
        // Drives the snap-back from the release translation down to 0.
        float newTranslationY= (float) animator.getAnimatedValue();
        sheetLayout.setTranslationY(newTranslationY);
    }
    /**
     * 拖拽事件
     */
    private boolean onSheetTouch(final View v, final MotionEvent event) {

        // getAction is compared as is, so a second finger's pointer-down and pointer-up events
        // match no case and are ignored.
        int action=event.getAction();

        switch (action){
            case MotionEvent.ACTION_DOWN:
                // getRawY is screen-based, so the measurement stays stable while the handle itself
                // moves with the sheet.
                initialY=event.getRawY();
                initialTranslationY=sheetLayout.getTranslationY();
                Logger.d("aaaaa", "initialY: " + event.getRawY());
                break;
            case MotionEvent.ACTION_MOVE:
                Logger.d("aaaaa", "event.getRawY: " + event.getRawY());
                //需要减去 刚开始点击的那个高度
                float moveY=event.getRawY()-initialY;
                Logger.d("aaaaa", "moveY: " + moveY);
                //不能向上拖
                float newTranslationY=Math.max(0,initialTranslationY+moveY);
                Logger.d("aaaaa", "newTranslationY: " + newTranslationY);
                sheetLayout.setTranslationY(newTranslationY);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float dragDistance = sheetLayout.getTranslationY();
                float dragRatio = dragDistance / sheetLayout.getHeight();//当前拖拽高度占sheetLayout总高度的多少
                // Example with a 1000 px sheet: release at 350 gives ratio 0.35 and dismisses.
                // Release at 300 gives exactly 0.3, which is not greater, so the sheet snaps back
                // over 200 ms.
                if (dragRatio > 0.3 ) {
                    //超过30%，直接关闭
                    dismiss();
                } else {
                    // 否则复位
                    ValueAnimator resetAnimator = ValueAnimator.ofFloat(sheetLayout.getTranslationY(), 0f);
                    resetAnimator.setDuration(200);
                    resetAnimator.addUpdateListener(this::dragSheet);
                    resetAnimator.start();
                }
                break;
        }
        // Returning true for every event, including ACTION_DOWN, keeps the following MOVE and UP
        // events coming to this listener.
        return true;
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    /**
     * Needs bodyLayout and, when showTitleBar is set, the title bar, so buildLayout calls it after
     * addBodyLayout and addTitleBar. A second call returns at the footerLayout check.
     */
    public final void addFooter() {
        if (settings == null)
            return;
        if (bodyLayout == null)
            return;
        if (!settings.showFooter)
            return;
        if (footerLayout != null) {
            return;
        }
        JXBaseConstraintLayout btnBarLayout = new JXBaseConstraintLayout(getContext());
        btnBarLayout.setBackgroundColor(Color.WHITE);
        footerLayout = btnBarLayout;
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                0
        );
        // Height 0 is match-constraint: the footer stretches from its top anchor to the bottom of
        // the body, filling whatever the title bar leaves.
        params.leftToLeft = params.rightToRight = bodyLayout.getId();
        if (settings.showTitleBar) {
            // titleBar exists here because addTitleBar ran earlier under the same settings,
            // bodyLayout and showTitleBar conditions.
            params.topToBottom = titleBar.getId();
        } else {
            params.topToTop = bodyLayout.getId();
        }
        params.bottomToBottom = bodyLayout.getId();
        btnBarLayout.setLayoutParams(params);
        bodyLayout.addView(btnBarLayout);
    }
    /**创建拖拽柄*/
    public final void addDragHandle(){
        // The handle is built even when showDragHandle is false, just set to GONE, so
        // addContentLayout can read its visibility.
        if(dragHandle!=null){
            return;
        }
        if(settings==null){
            return;
        }
        dragHandle=new JXBaseConstraintLayout(getContext());
        //设置拖拽柄的显示或者隐藏
        dragHandle.setVisibility(settings.showDragHandle ? View.VISIBLE : View.GONE);
        // Full sheet width and settings.dragHandleHeight tall; applyOrientation later resets the
        // width to the current rect width.
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                settings.dragHandleHeight
        );
        //相对于工作面板，宽全部贴边
        params.leftToLeft = params.rightToRight = sheetLayout.getId();
        //贴顶部
        params.topToTop = sheetLayout.getTop();
        dragHandle.setLayoutParams(params);
        sheetLayout.addView(dragHandle);
        // Drags are detected only on the handle, not on the rest of the sheet.
        dragHandle.setOnTouchListener(this::onSheetTouch);
        //拖拽点
        int parentId = dragHandle.getId();
        // The local parentId refers to the handle itself, so the dot's four constraints centre it
        // inside the handle. With density 3 the dot is 24 px tall with a 12 px corner radius, a
        // pill shape.
        int dotSize = (int) (8f * density);
        JXBaseConstraintLayout dragDot = new JXBaseConstraintLayout(getContext());
        android.graphics.drawable.GradientDrawable dotBg = new android.graphics.drawable.GradientDrawable();
        dotBg.setColor(Color.parseColor("#CBCBCB"));
        dotBg.setCornerRadius(dotSize / 2);
        dragDot.setBackground(dotBg);
        LayoutParams dotParams = new LayoutParams(
                LayoutParams.MATCH_CONSTRAINT,
                dotSize
        );
        // Match-constraint width at 18 percent of the handle, e.g. 194 px on a 1080 px handle.
        dotParams.matchConstraintPercentWidth = 0.18f;
        dotParams.leftToLeft = parentId;
        dotParams.rightToRight = parentId;
        dotParams.topToTop = parentId;
        dotParams.bottomToBottom = parentId;
        dragDot.setLayoutParams(dotParams);
        dragHandle.addView(dragDot);
    }


    //内容区域
    public final void addContentLayout() {
        // Requires the sheet and a non-null dragHandle, whose visibility decides the top anchor,
        // so addDragHandle must run first.
        if (sheetLayout == null)
            return;
        if (contentLayout != null) {
            return;
        }
        // Resetting state to 4 means the first applyOrientation call with 0, 2 or 3 is not skipped
        // by its same-state check.
        state = 4;
        JXBaseConstraintLayout contentLayout = new JXBaseConstraintLayout(getContext());
        contentLayout.setBackgroundColor(Color.WHITE);
        this.contentLayout = contentLayout;
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                0
        );
        // Height 0 lets the content fill from its top anchor to the sheet bottom until
        // applyOrientation gives it explicit pixel sizes.
        layoutParams.leftToLeft = layoutParams.rightToRight = sheetLayout.getId();
        if (dragHandle.getVisibility() == GONE) {
            //相对于 工作面板
            layoutParams.topToTop = sheetLayout.getId();
        } else {
            //相对于 drag手柄
            layoutParams.topToBottom = dragHandle.getId();
        }
        layoutParams.bottomToBottom = sheetLayout.getId();
        contentLayout.setLayoutParams(layoutParams);
        sheetLayout.addView(contentLayout);
    }


    /**
     * 工作区域结构
     */
    public final void addBodyLayout() {
        // The body fills the content layout on all four sides, so it rotates with it; the title
        // bar and footer attach to the body rather than to the content.
        if (contentLayout == null)
            return;
        if (bodyLayout != null) {
            return;
        }
        JXBaseConstraintLayout bodyLayout = new JXBaseConstraintLayout(getContext());
        bodyLayout.setBackgroundColor(Color.WHITE);
        this.bodyLayout = bodyLayout;
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
        );

        layoutParams.leftToLeft = layoutParams.rightToRight = layoutParams.topToTop = layoutParams.bottomToBottom = contentLayout.getId();
        bodyLayout.setLayoutParams(layoutParams);
        contentLayout.addView(bodyLayout);
    }

    // Build the layout based on the orientation
    public final void buildLayout(int orientation) {
        // Add the drag handle
        addDragHandle();
        // Add the content layout
        addContentLayout();
        // Add the body layout
        addBodyLayout();
        // Title bar before footer, because the footer's top constraint points at titleBar's id.
        addTitleBar();
        addFooter();
        // Runs last, once every piece exists, because applyOrientation edits their layout params
        // directly.
        applyOrientation(orientation);
    }

    /**
     * 添加title控件
     * 标题居中，左侧关闭按钮
     */
    public final void addTitleBar() {
        // Built at most once, and only when showTitleBar is set; applyOrientation expects
        // titleView and closeButton to exist whenever titleBar does.
        if (settings == null)
            return;
        if (bodyLayout == null)
            return;
        if (!settings.showTitleBar)
            return;
        if (titleBar != null) {
            return;
        }
        JXBaseConstraintLayout titleBarLayout = new JXBaseConstraintLayout(getContext());
        titleBarLayout.setBackgroundColor(Color.WHITE);
        titleBar = titleBarLayout;
        ConstraintLayout.LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                settings.titleBarHeight
        );

        // Pinned to the top of the body with a fixed titleBarHeight and no bottom constraint, so
        // it takes only that height.
        params.leftToLeft = bodyLayout.getId();
        params.rightToRight = bodyLayout.getId();
        params.topToTop = bodyLayout.getId();
        titleBarLayout.setLayoutParams(params);
        bodyLayout.addView(titleBarLayout);

        //标题栏提示
        TextView titleTextView = new TextView(getContext());
        titleTextView.setText(title);
        titleTextView.setTextColor(Color.BLACK);
        titleTextView.setTextSize(18f);
        titleTextView.setGravity(Gravity.CENTER);
        this.titleView = titleTextView;
        LayoutParams titleParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
        );
        // The text fills the whole bar and centres itself with Gravity.CENTER, so the close button
        // overlaps its left part.
        titleParams.leftToLeft = titleParams.rightToRight = titleParams.topToTop = titleParams.bottomToBottom = titleBarLayout.getId();
        titleTextView.setLayoutParams(titleParams);
        titleBarLayout.addView(titleTextView);

        //x 按钮
        ImageButton closeBtn = new ImageButton(getContext());
        closeBtn.setBackgroundColor(Color.TRANSPARENT);
        closeBtn.setImageResource(com.aochuan.dratanix.R.drawable.delete_icon);
        closeBtn.setOnClickListener(this::onCloseClick);
        closeButton = closeBtn ;
        ConstraintLayout.LayoutParams btnParams = new LayoutParams(
                LayoutParams.MATCH_CONSTRAINT,
                LayoutParams.MATCH_CONSTRAINT
        );
        // MATCH_CONSTRAINT is replaced here by fixed sizes: 28 dp square, 15 dp from the left,
        // e.g. 84 px and 45 px at density 3.
        btnParams.width = (int) (28f * density);
        btnParams.height = (int) (28f * density);
        btnParams.leftMargin = (int) (15f * density);

        btnParams.leftToLeft = titleBarLayout.getId();
        // The top and bottom constraints together centre the button vertically in the bar.
        btnParams.topToTop = titleBarLayout.getId();
        btnParams.bottomToBottom = titleBarLayout.getId();
        closeBtn.setLayoutParams(btnParams);
        titleBarLayout.addView(closeBtn);
    }

    /**
     * Resizes and rotates the content layout for orientation 0, 2 or 3 and re-anchors the body,
     * title bar and footer; any other value only resizes the handle and updates state.
     */
    public void applyOrientation(final int orientation) {
        if (settings == null)return;
        if (contentLayout == null)
            return;
        // A call with an unchanged orientation does nothing, even if currentRect has changed in
        // the meantime.
        if(state == orientation){
            return;
        }
        state = orientation;
        //获取各个控件
        View dragHandle = this.dragHandle;
        View bodyLayout = this.bodyLayout;
        View bodyContentLayout = this.contentLayout;
        View titleBarLayout = this.titleBar;
        View titleTextView =    this.titleView;
        View closeButton =    this.closeButton;
        View footerLayout = this.footerLayout;


        //获取工作面板的设置
        PanelConfig settings = this.settings;
        int one_a=settings.titleBarHeight;
        boolean rotate = settings.rotateContent;

        int two_a = settings.edgeMargin;
        int two_b = settings.sideMargin;
        int two_tp = settings.extraBottomMargin;


        int align = settings.dragHandleHeight;
        boolean four_b = settings.portraitBottomMarginEnabled;
        boolean four_c = settings.landscapeBottomMarginEnabled;

        //面板总体尺寸
        Rect size = settings.currentRect;
        int width = size.width();
        int height = size.height();
        //拖拽柄尺寸
        ConstraintLayout.LayoutParams dragLayoutParams = (ConstraintLayout.LayoutParams) dragHandle.getLayoutParams();
        dragLayoutParams.width =  width;
        dragLayoutParams.height =  align;
        dragHandle.setLayoutParams(dragLayoutParams);

        // Content height is what remains under the handle: a 1080x1200 rect with a 60 px handle
        // gives 1080x1140.
        int contentWidth = width;
        //手柄下面工作面板的高
        int contentHe = height - align;
        // 计算中心点
        Point centerPoint = new Point((int)(contentWidth/2f), (int)(align+contentHe/2f));

        // Orientation 0 clears any rotation, scale and translation left from a rotated state
        // before restoring the unswapped sizes.
        if (orientation == 0) {
            bodyContentLayout.setRotation(0f);
            bodyContentLayout.setScaleX(1f);
            bodyContentLayout.setScaleY(1f);
            bodyContentLayout.setTranslationX(0f);
            bodyContentLayout.setTranslationY(0f);
            LayoutParams layoutParams = (LayoutParams) bodyContentLayout.getLayoutParams();
            layoutParams.width = contentWidth;
            layoutParams.height = contentHe;
            bodyContentLayout.setLayoutParams(layoutParams);

        } else if (orientation == 2) {
            // Rotate right, expand left
            LayoutParams layoutParams = (LayoutParams) bodyContentLayout.getLayoutParams();
            // Width and height are swapped before the 90 degree turn around the view's centre, so
            // the 1140x1080 layout box shows on screen as 1080 wide and 1140 tall, matching the
            // space below the handle.
            layoutParams.width = contentHe;
            layoutParams.height = contentWidth;
            bodyContentLayout.setLayoutParams(layoutParams);
            bodyContentLayout.setRotation(90f);
        } else if (orientation == 3) {
            // Rotate left, expand right
            LayoutParams layoutParams = (LayoutParams) bodyContentLayout.getLayoutParams();
            layoutParams.width = contentHe;
            layoutParams.height = contentWidth;
            bodyContentLayout.setLayoutParams(layoutParams);
            // -90 turns the same swapped box the other way, so its top faces the side opposite to
            // orientation 2.
            bodyContentLayout.setRotation(-90f);
        }

        if (orientation == 0) {
            LayoutParams bodyParams = (LayoutParams) bodyLayout.getLayoutParams();
            bodyParams.leftToLeft = bodyParams.rightToRight = bodyParams.topToTop = bodyParams.bottomToBottom = bodyContentLayout.getId();
            // In portrait the bottom margin uses settings.sideMargin, and only when
            // portraitBottomMarginEnabled is set.
            if(four_b){
                bodyParams.bottomMargin =  two_b;
            }
            bodyLayout.setLayoutParams(bodyParams);
        } else if (orientation == 2) {
            LayoutParams bodyParams = (LayoutParams) bodyLayout.getLayoutParams();
            bodyParams.leftToLeft = bodyParams.rightToRight = bodyParams.topToTop = bodyParams.bottomToBottom = bodyContentLayout.getId();
            // Body margins are in the rotated content's own frame, not the screen's.
            bodyParams.rightMargin = two_b;
            if(four_c){
                bodyParams.bottomMargin =  two_tp;
            }
            bodyLayout.setLayoutParams(bodyParams);
        } else if (orientation == 3) {
            LayoutParams bodyParams = (LayoutParams) bodyLayout.getLayoutParams();
            bodyParams.leftToLeft = bodyParams.rightToRight = bodyParams.topToTop = bodyParams.bottomToBottom = bodyContentLayout.getId();
            // Orientation 3 puts the side margin on the left where orientation 2 puts it on the
            // right; extraBottomMargin applies in both when landscapeBottomMarginEnabled is set.
            bodyParams.leftMargin = two_b;
            if(four_c){
                bodyParams.bottomMargin = two_tp;
            }
            bodyLayout.setLayoutParams(bodyParams);
        }

        // The title bar, text and close button get the same constraints and sizes addTitleBar gave
        // them, with the bar's height taken from the current titleBarHeight.
        if (titleBarLayout != null) {
        // body上头：标题
        ConstraintLayout.LayoutParams titleParams = (
                ConstraintLayout.LayoutParams) titleBarLayout.getLayoutParams();
        titleParams.leftToLeft = bodyLayout.getId();
        titleParams.rightToRight = bodyLayout.getId();
        titleParams.topToTop = bodyLayout.getId();
        titleParams.height = one_a;
        titleBarLayout.setLayoutParams(titleParams);

        // 标题中间
        LayoutParams titleTextParams = (LayoutParams) titleTextView.getLayoutParams();
        titleTextParams.leftToLeft = titleBarLayout.getId();
        titleTextParams.rightToRight = titleBarLayout.getId();
        titleTextParams.topToTop = titleBarLayout.getId();
        titleTextParams.bottomToBottom = titleBarLayout.getId();
        titleTextView.setLayoutParams(titleTextParams);

        ConstraintLayout.LayoutParams btnParams = (
                ConstraintLayout.LayoutParams) closeButton.getLayoutParams();
        btnParams.leftToLeft = titleBarLayout.getId();
        btnParams.topToTop = titleBarLayout.getId();
        btnParams.bottomToBottom = titleBarLayout.getId();
        btnParams.leftMargin = (int) (15f * density);
        btnParams.width = (int) (28f * density);
        btnParams.height = (int) (28f * density);
        closeButton.setLayoutParams(btnParams);
        }

        // Position footerLayout below titleBar
        if (footerLayout != null) {
        LayoutParams footerParams = (LayoutParams
                ) footerLayout.getLayoutParams();
        // Without a title bar the footer keeps the top anchor set in addFooter.
        if (titleBarLayout != null) footerParams.topToBottom = titleBarLayout.getId();
        // Ensure it spans from left to right of bodyLayout
        footerParams.leftToLeft = bodyLayout.getId();
        footerParams.rightToRight = bodyLayout.getId();
        footerParams.bottomToBottom = bodyLayout.getId();
        }

        //刷新布局
        requestLayout();
    }

    //方向变化时切换面板区域
    public  void changeSize(final int orientation) {
        PanelConfig settings = this.settings;
        if (settings == null) return;
        // Does nothing unless resizeOnRotate is set; orientation 0 picks collapsedRect and every
        // other value picks expandedRect.
        if (!settings.resizeOnRotate)
            return;

        //获取目标区域
        Rect goalRect = (orientation == 0)
                ? settings.collapsedRect
                : settings.expandedRect;

        // currentRect is replaced before any resizing because applyOrientation reads its sizes
        // from it.
        settings.currentRect = goalRect;

        // Animated path: the sheet fades 1 to 0 over resetDuration, is resized and re-oriented
        // while invisible, then fades 0 to 1, so the change takes twice resetDuration.
        if (settings.animated) {
            //平滑过渡动画
            ValueAnimator alphaAnimator = ValueAnimator.ofFloat(1f, 0f);
            alphaAnimator.setDuration(settings.resetDuration);
            alphaAnimator.addUpdateListener(this::fadeSheetOut);
            alphaAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(@NonNull Animator animation) {
                }

                @Override
                public void onAnimationEnd(@NonNull Animator animation) {
                    // 更新view尺寸
                    LayoutParams sheetParams = (LayoutParams) JXBaseMModalView.this.sheetLayout.getLayoutParams();
                    sheetParams.width =  goalRect.width();
                    sheetParams.height =  goalRect.height();
                    sheetLayout.setLayoutParams(sheetParams);
                    // applyOrientation runs after the sheet gets its new size, the same order as
                    // in the non-animated branch.
                    applyOrientation(orientation);
                    //恢复
                    ValueAnimator alphaAnimator = ValueAnimator.ofFloat(0f, 1f);
                    alphaAnimator.setDuration(settings.resetDuration);
                    alphaAnimator.addUpdateListener(JXBaseMModalView.this::setSheetAlpha);
                    alphaAnimator.start();
                }

                @Override
                public void onAnimationCancel(@NonNull Animator animation) {
                }

                @Override
                public void onAnimationRepeat(@NonNull Animator animation) {
                }
            });
            alphaAnimator.start();
        }else{
            //不需要平滑过渡,直接替换
            LayoutParams sheetParams = (LayoutParams) JXBaseMModalView.this.sheetLayout.getLayoutParams();
            sheetParams.width =  goalRect.width();
            sheetParams.height =  goalRect.height();
            sheetLayout.setLayoutParams(sheetParams);
            applyOrientation(orientation);
        }
    }

    //进入动画
    public void animateIn() {
        // The class never starts this itself; the sheet stays at the off-screen offset from
        // addSheet until it runs. Both animators use showDuration and run together.
        if (settings == null) return;

        // ---- 遮罩淡入动画 ----
        ValueAnimator overlayFade = ValueAnimator.ofFloat(0f, 1f);
        overlayFade.setDuration(settings.showDuration);
        overlayFade.addUpdateListener(this::fadeOverlayIn);
        overlayFade.start();

        // ---- 面板滑入动画 ----
        ValueAnimator slideInAnimator = ValueAnimator.ofFloat(sheetLayout.getTranslationY(), 0f);
        // The slide starts from the current translation, which is the sheet height after addSheet,
        // and ends at 0.
        slideInAnimator.setDuration(settings.showDuration);
        slideInAnimator.addUpdateListener(this::slideSheetIn);
        slideInAnimator.start();
    }


    /**
     * 给工作面板设置白色背景，上边两个角为圆角
     */
    public final void applyRoundedBackground() {
        // Called from addSheet right after sheetLayout is created; when roundCorners is false the
        // sheet gets no background here.
        if(settings==null)return;

        if(!settings.roundCorners){
            return;
        }
        float cornersize=settings.cornerRadius;
        android.graphics.drawable.GradientDrawable sheetBg = new
                android.graphics.drawable.
                        GradientDrawable();
        sheetBg.setShape(android.graphics.drawable.GradientDrawable.RECTANGLE);
        sheetBg.setColor(Color.WHITE);
        // Each corner takes an x and a y radius, eight values in all, so only the two top corners
        // get cornerRadius.
        sheetBg.setCornerRadii(new float[]{
                cornersize,
                cornersize, // 左上角
                cornersize,
                cornersize, // 右上角
                0,
                0, // 右下角
                0,
                0  // 左下角
        });
        sheetLayout.setBackground(sheetBg);
    }
    /**面板淡入*/
    private void setSheetAlpha(ValueAnimator valueAnimator){
        // Restores sheet alpha during the second half of changeSize's animated path.
        sheetLayout.setAlpha((float)valueAnimator.getAnimatedValue());
    }
    /**面板淡出*/
    private void fadeSheetOut(ValueAnimator animator) {
        // First half of changeSize's animated path, fading to 0 before the resize.
        sheetLayout.setAlpha((float) animator.getAnimatedValue());
    }
}
