package app.buffer;

import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;

import app.util.ViewRotationUtils;

/**
 * @Desc：View布局位置工具类
 */
public final class ViewUtils {
    /**
     * 获取View在布局中的Start坐标
     * @param view - View控件
     * @return
     */
    public static int getStart(View view){
        return getStartEdge(view, false);
    }
    
    /**
     * 获取View在布局中的Start坐标
     * @param view - View控件
     * @param matchContent - 是否包括Padding
     * @return
     */
    public static int getStartEdge(View view, boolean matchContent){
        if (view == null) {
            return 0;
        }
        if (!isRtl(view)) {
            return matchContent ? (view.getRight() - getPaddingStart(view)) : view.getRight();
        }
        return matchContent ? (view.getLeft() + getPaddingStart(view)) : view.getLeft();
    }
    
    /**
     * 获取View的Margin End
     * @param view - View控件
     * @return
     */
    public static int getMarginEnd(View view){
        if (view == null) {
            return 0;
        }
        // Throws ClassCastException if the layout params are not MarginLayoutParams, and
        // NullPointerException if the view has none.
        return ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).getMarginEnd();
    }
    
    /**
     * 获取View的左右Margin
     * @param view - View控件
     * @return
     */
    public static int getHorizontalMargins(View view){
        if (view == null) {
            return 0;
        }
        // Requires MarginLayoutParams, the same as getMarginEnd.
        final ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        return mlp.getMarginStart() + mlp.getMarginEnd();
    }
    
    /**
     * 获取View的Start Margin
     * @param view - View控件
     * @return
     */
    public static int getMarginStart(View view){
        if (view == null) {
            return 0;
        }
        return ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).getMarginStart();
    }
    
    /**
     * 获取View的测量宽度
     * @param view - View控件
     * @return
     */
    public static int  getMeasuredWidth(View view){
        // 0 until the view has been measured.
        return view == null ? 0 : view.getMeasuredWidth();
    }
    
    /**
     * 获取View的Start Padding
     * @param view - View控件
     * @return
     */
    public static int getPaddingStart(View view){
        if (view == null) {
            return 0;
        }
        return ViewCompat.getPaddingStart(view);
    }
    
    /**
     * 获取View左右padding
     * @param view - View控件
     * @return
     */
    public static int getHorizontalPadding(View view){
        if (view == null) {
            return 0;
        }
        // The left and right sum is the same in either layout direction, so start and end are not
        // needed.
        return view.getPaddingLeft() + view.getPaddingRight();
    }
    
    /**
     * 获取View的End padding
     * @param view - View控件
     * @return
     */
    public static int getPaddingEnd(View view){
        if (view == null) {
            return 0;
        }
        return ViewCompat.getPaddingEnd(view);
    }
    
    /**
     * 获取View在布局中的End坐标
     * @param view - View控件
     * @return
     */
    public static int getEnd(View view){
        return getEndEdge(view, false);
    }
    
    /**
     * 获取View在布局中的End坐标
     * @param view - View控件
     * @param matchContent - 是否包括Padding
     * @return
     */
    public static int getEndEdge(View view, boolean matchContent){
        if (view == null) {
            return 0;
        }
        if (!isRtl(view)) {
            return matchContent ? (view.getLeft() + getPaddingEnd(view)) : view.getLeft();
        }
        return matchContent ? (view.getRight() - getPaddingEnd(view)) : view.getRight();
    }
    
    /**
     * 获取View的布局宽度
     * @param view - View控件
     * @return
     */
    public static int getWidth(View view){
        // The layout width, 0 before the first layout pass.
        return view == null ? 0 : view.getWidth();
    }
    
    /**
     * 获取View的把Margin算入的宽度
     * @param view - View控件
     * @return
     */
    public static int getOuterWidth(View view){
        // Width plus start and end margins. A null view gives 0, because both parts return 0.
        return getWidth(view) + getHorizontalMargins(view);
    }
    
    /**
     * View布局是否RTL的?
     * @param view - View控件
     * @return
     */
    public static boolean isRtl(View view){
        // No null check here; the callers above check before calling.
        return ViewCompat.getLayoutDirection(view) == View.LAYOUT_DIRECTION_RTL;
    }

    public static int getLayoutDirection(View view) {
        return ViewCompat.getLayoutDirection(view);
    }

    public static void setPadding(View view, int start, int top, int end, int bottom) {
        ViewCompat.setPaddingRelative(view, start, top, end, bottom);
    }

    public static void ensureViewId(View view) {
        ViewRotationUtils.ensureViewId(view);
    }
}
