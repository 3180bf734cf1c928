/*
 * Covers its area with a half-transparent black mask, cuts a clear rectangle over one target view
 * at a time and shows a bubble for that view, advancing one model on each click of a full-size
 * child container. The state lives in currentIndex: -1 means not started, and the first onLayout
 * after onMeasure has set a positive width and height moves it to 0 and shows the first step.
 * showNextStep configures the shared bubbleView from the current model and calls drawHighlight
 * while currentIndex still points at that model, then increments it. Once the index reaches the
 * list size it disables the container and calls the weakly held completion listener. isFirstTime
 * and setFirstTime keep a per-user, per-context-class flag in SharedPreferences.
 */
package com.pelrono.dratanix.components.opInstructions;

import app.gl.Logger;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;
import com.pelrono.dratanix.components.bubbleView.BubbleConfigure;
import com.pelrono.dratanix.components.bubbleView.BubbleLayout;
import com.pelrono.dratanix.components.bubbleView.JXBubbleView;
import com.pelrono.dratanix.model.opInstructions.JXOperationInstructionModel;

import app.util.AppInfoUtils;
import ui.fragments.LayoutParamsFactory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 操作说明控件
 * <p>
 * 在半透明遮罩上镂空高亮目标组件，并依次显示泡泡提示；点击遮罩进入下一步。
 */
public class JXOperatingInstructionsView extends JXBaseConstraintLayout {
    public static final String TAG = JXOperatingInstructionsView.class.getSimpleName();
    /**
     * 操作说明模型
     */
    public ArrayList<JXOperationInstructionModel> models;
    /**
     * 指示步骤
     */
    public int currentIndex = -1;
    /**
     * 泡泡视图
     */
    public JXBubbleView bubbleView;
    /**
     * 全屏容器
     */
    public ConstraintLayout container;
    /**
     * 泡泡视图上下文
     */
    public Context context;
    /**
     * 完成释放后，提供的动作监听器
     */
    public WeakReference<OnCompleteListener> listenerRef;
    /**
     * 视图宽度
     */
    public int width = -1;
    /**
     * 视图高度
     */
    public int height = -1;
    /**
     * 镂空画笔与遮罩画笔
     */
    public Paint clearPaint, maskPaint;
    /**
     * 镂空的轮廓
     */
    public Path path;
    /**
     * 镂空图形缓存
     */
    public Bitmap bitmap;
    /**
     * 镂空画布
     */
    public Canvas canvas;

    public JXOperatingInstructionsView(@NonNull Context context) {
        this(context, null);
    }

    public JXOperatingInstructionsView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, null);
    }

    /**
     * Only this constructor receives models; the other two pass null, and showNextStep returns
     * without effect until the public models field is set. The field must be set before the first
     * layout with a positive size, because onLayout starts the sequence only while currentIndex is
     * -1.
     */
    public JXOperatingInstructionsView(@NonNull Context context, @Nullable AttributeSet attrs, ArrayList<JXOperationInstructionModel> models) {
        super(context, attrs);
        this.context = context;
        this.models = models;
    }

    /**
     * Builds the paints and the path that drawHighlight uses, so this must run before the first
     * step is drawn.
     */
    @Override
    public void initScreenMetrics() {
        super.initScreenMetrics();
        this.maskPaint = new Paint(); // 遮罩画笔
        this.maskPaint.setColor(Color.BLACK);
        // Alpha 125 out of 255 makes the black mask roughly half opaque.
        this.maskPaint.setAlpha(125);
        this.clearPaint = new Paint();
        this.clearPaint.setColor(Color.TRANSPARENT);
        // Mode.CLEAR 两者交集部分清空，两者不相交部分，保留控件颜色
        PorterDuffXfermode porterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR); // 画笔图层混合模式：一般是用来设置两个图形如何组合
        this.clearPaint.setXfermode(porterDuffXfermode);
        this.path = new Path(); //高亮态轨迹
    }


    /**
     * The container must exist before setupClickListener runs, because that method skips attaching
     * the listener when container is null.
     */
    @Override
    public void onInit() {

        this.initContainer();
        this.setupClickListener();

    }

    // ========== 界面钩子处理 ==========
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // This runs once. width and height stay -1 until onMeasure, and after this block
        // currentIndex is never -1 again, so later layouts do not restart the steps.
        if (currentIndex == -1 && width > 0 && height > 0) {
            currentIndex = 0;
            showNextStep();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // getDefaultSize returns the spec size for AT_MOST and EXACTLY and the suggested minimum
        // for UNSPECIFIED. These values size the mask bitmap in drawHighlight.
        this.width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        this.height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    // ========== 工具方法 ==========

    /**
     * 将箭头位置参数转换为BubbleLayout.Look
     */
    public final BubbleLayout.Look toArrowLook(int pos) {
        // Maps 0 to LEFT, 1 to TOP, 2 to RIGHT and 3 to BOTTOM; any other value, such as -1 or 4,
        // falls back to TOP.
        if (pos == 0) {
            return BubbleLayout.Look.LEFT;
        } else if (pos == 1) {
            return BubbleLayout.Look.TOP;
        } else if (pos == 2) {
            return BubbleLayout.Look.RIGHT;
        } else if (pos == 3) {
            return BubbleLayout.Look.BOTTOM;
        }
        return BubbleLayout.Look.TOP;
    }

    /**
     * 检查是否首次进入操作说明逻辑
     */
    public boolean checkFirstTime(Context context) {

        // Uses only the given context; nothing in this view's state affects the result.
        return isFirstTime(context);

    }

    public static boolean isFirstTime(Context context) {
        // The preference file name joins the user key from AppInfoUtils, the simple class name of
        // the context and the suffix _firstTime, so the flag is separate per user and per context
        // class. A file with no stored value yields true.
        String className = context.getClass().getSimpleName();
        SharedPreferences sharedPreferences;
        String uinKey = AppInfoUtils.getUserKey(context);
        // Mode 0 is Context.MODE_PRIVATE.
        sharedPreferences = context.getSharedPreferences(uinKey + className + "_firstTime", 0);
        return sharedPreferences.getBoolean("firstTime", true);
    }

    public static void setFirstTime(Context context,boolean val) {
        // Builds the same file name as isFirstTime, so the two methods share a flag only when
        // called with contexts of the same class.
        String className = context.getClass().getSimpleName();
        SharedPreferences sharedPreferences;
        sharedPreferences = context.getSharedPreferences(AppInfoUtils.getUserKey(context) + className + "_firstTime", 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("firstTime", val);
        // commit writes synchronously on the calling thread, and its boolean result is not
        // checked.
        editor.commit();
    }

    // ========== 初始化和事件设置 ==========

    /**
     * 初始化全屏容器
     */
    public final void initContainer() {
        // The container fills this view, is constrained on all four sides to viewId and receives
        // the clicks that advance the steps.
        this.container = new ConstraintLayout(getContext());
        ConstraintLayout.LayoutParams lp = LayoutParamsFactory.create(this.container, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.topToTop = viewId;
        lp.bottomToBottom = viewId;
        lp.startToStart = viewId;
        lp.endToEnd = viewId;
        addView(this.container, lp);
    }

    /**
     * 设置点击监听器，实现逐步显示效果
     */
    public final void setupClickListener() {
        if (container != null) {
            container.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showNextStep();
                }
            });
        }
    }

    /**
     * 显示下一步引导
     */
    public final void showNextStep() {
        // A null list makes the first layout and every click do nothing. An empty list completes
        // on the first call, because index 0 already equals its size.
        if (models == null) {
            return;
        }

        // Completion comes on the click after the last step. Disabling the container stops it from
        // performing clicks, so further taps no longer reach this method.
        if (currentIndex >= models.size()) {
            // 所有步骤完成
            container.setEnabled(false);
            // 通知完成监听器
            if (listenerRef != null && listenerRef.get() != null) {
                // The listener is held only weakly; if nothing else keeps it alive it has been
                // cleared and no callback is made.
                listenerRef.get().onComplete();
            }
        } else {
            // 显示当前组件
            if (bubbleView == null) {
                // One bubble view is created lazily and then reused, reconfigured for every step.
                bubbleView = new JXBubbleView(context);
            }
            JXOperationInstructionModel model = models.get(currentIndex);
            BubbleLayout.Look look = toArrowLook(model.getArrowPos());
            BubbleConfigure cfg = new BubbleConfigure(
                    model.getShowBubbleView(),
                    look,
                    model.getBubbleBgColor(),
                    model.getBubbleText(),
                    model.getBubbleTextColor(),
                    model.getBubbleFontSize(),
                    model.getBubbleArrowOffset()
            );

            bubbleView.setConfigure(cfg);
            bubbleView.showPopup();
            // 绘制镂空区域（高亮）
            drawHighlight();

            // The increment comes after drawHighlight, because that method reads
            // models.get(currentIndex) for the step being shown.
            currentIndex++;
        }
    }


    /**
     * 绘制高亮效果
     */
    public final void drawHighlight() {
        path.reset();
        // Drops the previous step's mask before a new bitmap replaces it.
        setBackground(null); // 清空画布再重新绘制新的组件高亮
        View currentView = models.get(currentIndex).getShowBubbleView();
        // 获取组件在窗口中的位置
        int[] bubbleLoc = new int[2];
        // The rectangle is taken relative to this view, in whose coordinates it is drawn.
        currentView.getLocationInWindow(bubbleLoc);
        int[] selfLoc = new int[2];
        getLocationInWindow(selfLoc);
        // Both positions are window coordinates, so their difference is the target's offset inside
        // this view. For example, a target at (120, 300) with this view at (0, 80) gives cutLeft
        // 120 and cutTop 220.
        int cutLeft = bubbleLoc[0] - selfLoc[0];
        int cutTop = bubbleLoc[1] - selfLoc[1];
        Logger.log(TAG, "组件在其父视图上的位置: (" + cutLeft + ", " + cutTop + ")");
        int cutRight = cutLeft + currentView.getWidth();
        int cutBottom = cutTop + currentView.getHeight();
        // The rectangle uses the target's current width and height, so a target that has not yet
        // been laid out gives an empty cut-out.
        RectF rectF = new RectF(cutLeft, cutTop, cutRight, cutBottom);
        // 高亮显示区域
        path.addRect(rectF, Path.Direction.CW);
        // 绘制组件高亮图，并设置为当前控件的背景
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888); // 创建位图缓存
        // A new bitmap of the measured width and height is allocated for every step. Both must be
        // positive, because Bitmap.createBitmap rejects zero or negative sizes.
        canvas = new Canvas(bitmap);
        canvas.drawRect(0, 0, this.width, this.height, maskPaint); // 1.先绘制半透明黑色背景
        // Order matters: the mask must be drawn first, or there is nothing for the CLEAR mode to
        // erase.
        canvas.drawPath(path, clearPaint);  // 2.再绘制框图 （因为设置了clearPaint，绘制出的矩形为透明的）
        Drawable drawable = new BitmapDrawable(getResources(), bitmap);
        setBackground(drawable);
    }


    /**
     * 设置完成监听器
     */
    public void setCompleteListener(OnCompleteListener listener) {
        // A new weak reference replaces any earlier listener, so the caller must keep its own
        // strong reference.
        this.listenerRef = new WeakReference<>(listener);
    }

    /**
     * 完成操作回调接口
     */
    public interface OnCompleteListener {
        void onComplete();
    }
}
