/*
 * Mutable settings for a bottom panel: its expanded and collapsed rectangles, animation durations,
 * swipe and drag thresholds, and appearance sizes. Sizes are multiples of the unit from
 * ScreenUtils.getUnitScale, and the rectangles are screen-width bands anchored to the bottom of
 * the screen. The constructor fills every default and ends with resetState, which can be called
 * again later to restore drag state, gesture toggles and thresholds without touching rectangles,
 * durations or appearance. All fields are public and unchecked.
 */
package app.ui.dialog;

import android.content.Context;
import android.graphics.Rect;

public class PanelConfig {
    public boolean locked;
    /**
     * Starts as the same Rect object as expandedRect, so changing its coordinates changes
     * expandedRect as well.
     */
    public Rect currentRect;

    public Rect expandedRect;
    public Rect collapsedRect;
    public boolean animated;
    public Context context;
    public long showDuration;
    public long hideDuration;
    public long resetDuration;
    /**
     * Not set by the constructor, so it is null until assigned.
     */
    public OnRectChangeListener rectListener;

    // 滑动相关
    public boolean swipeEnabled;
    public float minDistance;
    public boolean dragging;
    public int downX;
    public int downY;
    public int lastY;

    // 距离阈值
    public boolean thresholdEnabled;
    public int midDistance;

    // 渐隐
    public boolean fadeEnabled;
    public int maxDistance;

    // 升降
    public boolean stretchEnabled;

    // 裁剪
    public boolean clipEnabled;

    public boolean pinned;

    // 面板外观
    public boolean showTitleBar;
    public boolean showFooter;
    public boolean showDragHandle;
    public int titleBarHeight;
    public int dragHandleHeight;
    public boolean rotateContent;
    public int edgeMargin;
    public int sideMargin;
    public int extraBottomMargin;
    public boolean portraitBottomMarginEnabled;
    public boolean landscapeBottomMarginEnabled;
    public boolean resizeOnRotate;
    public boolean roundCorners;
    public int cornerRadius;


    public PanelConfig(Context context) {
        this.context = context;
        showDuration = 200;
        hideDuration = 100;
        resetDuration = 100;
        animated = true;
        expandedRect = createExpandedRect(context);
        collapsedRect = createCollapsedRect(context);
        currentRect = expandedRect;
        locked = false;

        // Appearance sizes scale with this unit, e.g. a unit of 3 gives a title bar of 132, a drag
        // handle of 60 and a corner radius of 36.
        int unit = ScreenUtils.getUnitScale(context);
        showTitleBar = true;
        showFooter = false;
        showDragHandle = true;
        titleBarHeight = unit * 44;
        dragHandleHeight = unit * 20;
        rotateContent = true;
        resizeOnRotate = true;
        roundCorners = true;
        cornerRadius = unit * 12;

        // Calling resetState here means any later call also restores these gesture defaults,
        // overwriting custom swipe, threshold, fade, stretch, clip and pin settings.
        resetState();
    }


    /**
     * Declared final so a subclass cannot change what the constructor runs.
     */
    public final void resetState() {
        dragging = false;
        downX = 0;
        downY = 0;
        lastY = 0;

        swipeEnabled = true;
        // The three distances rise in order, 30, 35 and 50 units; minDistance is a float while the
        // other two are ints.
        minDistance = ScreenUtils.getUnitScale(context) * 30;

        thresholdEnabled = true;
        midDistance = ScreenUtils.getUnitScale(context) * 35;

        fadeEnabled = true;
        maxDistance = ScreenUtils.getUnitScale(context) * 50;

        stretchEnabled = true;
        clipEnabled = true;

        pinned = false;
    }

    public interface OnRectChangeListener {
        /**
         * 布局边框改变回调
         *
         * @param rect 新的布局矩形区域
         */
        void onRectChanged(Rect rect);
    }

    //// ===================================================================
    //// ==== static methods next ==========================================
    /**
     * 创建折叠后的Rect
     *
     * @param context 总context
     * @return Rect
     */
    public static Rect createCollapsedRect(Context context) {

        // Collapsed is the lower band at 30 percent of the screen height, against 40 percent when
        // expanded.
        return createRect(context, 0.3f);
    }

    /**
     * 创建展开后的Rect
     *
     * @param context 总context
     * @return Rect
     */
    public static Rect createExpandedRect(Context context) {

        return createRect(context, 0.4f);
    }

    /**
     * 创建Rect
     *
     * @param ratio 屏幕高度的百分比
     * @return Rect
     */
    public static Rect createRect(Context context, float ratio) {
        // Example with a 2000 high screen and ratio 0.4: bottomHeight is 800, so the rect spans
        // from 1200 to 2000 across the full screen width.
        int bottomHeight = (int) (ScreenUtils.getScreenHeight(context) * ratio);

        return new Rect(0, ScreenUtils.getScreenHeight(context) - bottomHeight, ScreenUtils.getScreenWidth(context),
                ScreenUtils.getScreenHeight(context));
    }
}
