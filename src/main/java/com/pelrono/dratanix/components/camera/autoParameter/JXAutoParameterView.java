/*
 * Shows automatic camera readings as text menu items inside an inner ConstraintLayout: a zoom
 * label across the bottom half, and shutter, ISO, EV and MF labels chained along the top half. The
 * setters format raw values into titles. updateVisibleItems uses the order list in cameraParams to
 * choose, order and equally size the top-row items. applyRotation moves and rotates the whole view
 * at once, and animateOrientation does the same over 200 ms; both work from the laid-out bounds
 * and the inherited screen metrics. The items are created in onInit and must exist before any
 * setter or layout update runs.
 */
package com.pelrono.dratanix.components.camera.autoParameter;

import app.gl.Logger;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import params.CameraParams;
import parameter.AutoParameterTypes;

import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;
import com.pelrono.dratanix.components.textMenuSliderView.JXTextMenuRecyclerItem;

import app.ui.textmenu.MenuItem2;
import app.util.StringUtils;
import app.util.ViewRotationUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class JXAutoParameterView extends JXBaseConstraintLayout
{
    public static final String TAG = JXAutoParameterView.class.getSimpleName();

    public static final String PREFIX = "自动获取相机信息组件 - ";

    /**
     * Id of the inner content layout made in onInit; the items' edges are pinned to it.
     */
    public int layoutId;
    /**
     * Its supportListSortWithValue list decides which top-row items show and in what order; it
     * must be non-null before updateVisibleItems or updateTypes run.
     */
    public CameraParams cameraParams;

    /**
     * Bottom-half label; only setZoom checks it for null before use.
     */
    public JXTextMenuRecyclerItem zoomItem;
    /**
     * Top-row items; the other setters and updateVisibleItems use them without null checks, so
     * onInit must have built them first.
     */
    public JXTextMenuRecyclerItem shutterItem;
    public JXTextMenuRecyclerItem isoItem;
    public JXTextMenuRecyclerItem evItem;
    public JXTextMenuRecyclerItem mfItem;

    public void setAutoFrameActive(boolean autoFrameActive)
    {
        // Writes back through setModel only when the flag changes, so repeated calls with the same
        // state leave the item alone.
        MenuItem2 item = mfItem.getModel();
        if (item.selected != autoFrameActive)
        {
            item.selected = autoFrameActive;
            mfItem.setModel(item);
        }
    }

    public void setZoom(float value)
    {
        if (zoomItem == null)
        {
            return;
        }
        // One decimal place, so 2.46 shows as "2.5x"; the title is updated even while the label is
        // hidden, so it is current when shown again.
        String zoom = StringUtils.format("%.1f", value);
        zoomItem.setTitle(zoom + "x");
        // At 1.1 or below the label is hidden: 1.05 and 1.1 hide it, 1.2 shows it. INVISIBLE
        // rather than GONE keeps its half-height bounds, which the top row's bottomToTop
        // constraints depend on.
        if (value <= 1.1f)
        {
            zoomItem.setVisibility(View.INVISIBLE);
        } else
        {
            zoomItem.setVisibility(View.VISIBLE);
        }
    }


    public void setShutter(Long shutterLimited)
    {
        if (shutterLimited == null)
        {
            return;
        }
        // Zero is skipped and the old title stays, because the next step divides by the value.
        if (shutterLimited == 0)
        {
            return;
        } else
        {
            // One billion divided by the value, using integer division: 8,000,000 gives 125 and
            // shows "1 / 125". Any value above one billion gives 0.
            shutterLimited = 1000000000L / shutterLimited;
        }
        String shutter = StringUtils.format("1 / %d", shutterLimited.intValue());
        shutterItem.setTitle(shutter);
    }

    public void setIso(Integer value)
    {
        // A null reading leaves the previous title in place; setEv and setMf behave the same way.
        if (value == null)
        {
            return;
        }
        isoItem.setTitle("ISO " + String.valueOf(value));
    }

    public void setEv(Integer value)
    {
        if (value == null)
        {
            return;
        }
        evItem.setTitle("EV " + String.valueOf(value));
    }

    public void setMf(Float value)
    {
        if (value == null)
        {
            return;
        }
        // One decimal place, so 3.14 shows as "MF 3.1".
        String vs = StringUtils.format("%.1f", value);
        mfItem.setTitle("MF " + vs);
    }

    /**
     * Rebuilds the top row from cameraParams.supportListSortWithValue. Each listed order picks the
     * row item whose model has that order, so [2, 0] shows ISO then EV, while shutter and MF
     * become GONE. Orders that match no row item are skipped. The chosen items share the width
     * equally and are pinned edge to edge in the content layout. Their top and bottom constraints
     * from onInit are left untouched.
     */
    public final void updateVisibleItems()
    {
        List<Integer> supportList = cameraParams.supportListSortWithValue;
        // Only these four items take part; the zoom item's visibility is never changed here.
        List<JXTextMenuRecyclerItem> allItems = Arrays.asList(shutterItem, isoItem, evItem, mfItem);
        ArrayList<JXTextMenuRecyclerItem> visibleItems = new ArrayList<>();

        // 按参数顺序挑出需要显示的项
        for (Integer order : supportList)
        {
            for (JXTextMenuRecyclerItem item : allItems)
            {
                if (item.getModel().order == order.intValue())
                {
                    visibleItems.add(item);
                    break;
                }
            }
        }
        // With no match the method returns before hiding anything, so the row keeps its previous
        // layout and visibility.
        if (visibleItems.isEmpty())
        {
            return;
        }

        // 去掉不需要显示的，设置为 GONE
        for (JXTextMenuRecyclerItem item : allItems)
        {
            if (!visibleItems.contains(item) && item.getVisibility() != View.GONE)
            {
                item.setVisibility(View.GONE);
            }
        }

        int count = visibleItems.size();
        // Each visible item gets an equal share: 3 items give 1/3 each, so the shares add up to
        // the full width.
        float per = 1f / count;

        int i = 0;
        int prevId = 0;

        // 显示需要显示的区域, 绑定新布局
        for (JXTextMenuRecyclerItem item : visibleItems)
        {
            if (item.getVisibility() != View.VISIBLE)
            {
                item.setVisibility(View.VISIBLE);
            }
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) item.getLayoutParams();

            lp.matchConstraintPercentWidth = per;
            // Old horizontal links are cleared first, because an item's place in the row can
            // change between calls.
            lp.leftToLeft = ConstraintLayout.LayoutParams.UNSET;
            lp.leftToRight = ConstraintLayout.LayoutParams.UNSET;
            lp.rightToRight = ConstraintLayout.LayoutParams.UNSET;
            // The first item is pinned to the left edge and the last to the right edge, so a
            // single item gets both and spans the full width. Middle items attach to the previous
            // item's right side. With [iso, ev, mf] at 1/3 each, iso sits at the left, ev right of
            // iso, and mf at the right.
            if (i == 0)
            {
                lp.leftToLeft = layoutId;
            }
            int last = count - 1;
            if (i == last)
            {
                lp.rightToRight = layoutId;
            }
            if (i > 0 && i < last)
            {
                lp.leftToRight = prevId;
            }

            item.setLayoutParams(lp);

            i++;
            // Kept so the next middle item can be placed directly after this one.
            prevId = item.getId();
        }
    }

    public void setCameraParams(CameraParams value)
    {
        // value must be non-null, since updateVisibleItems reads its order list right away.
        this.cameraParams = value;
        updateVisibleItems();
    }

    /**
     * Shows the types listed in the text form of AutoParameterTypes, in that order.
     */
    public void updateTypes(String types)
    {
        // Overwrites the list inside the CameraParams object itself, so any other holder of the
        // same object sees the new order too.
        cameraParams.supportListSortWithValue = AutoParameterTypes.decodeList(types);
        updateVisibleItems();
    }

    public void hideAll()
    {
        // Only the four row items are hidden and the zoom item keeps its state; a later
        // updateVisibleItems call makes the chosen ones visible again.
        for (JXTextMenuRecyclerItem item : Arrays.asList(shutterItem, isoItem, evItem, mfItem))
        {
            item.setVisibility(View.GONE);
        }
    }

    @Override
    public void initScreenMetrics()
    {
        super.initScreenMetrics();
    }

    @Override
    public void onInit()
    {
        // Every item is placed inside this layout, and its id becomes layoutId, the anchor for
        // their constraints.
        ConstraintLayout contentLayout = new ConstraintLayout(getContext());
        ViewRotationUtils.ensureViewId(contentLayout);
        layoutId = contentLayout.getId();
        addView(contentLayout);

        ConstraintLayout.LayoutParams constraintLayoutLP = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        // Pinned on all four sides to this view's own id at 100% width and height, so it fills the
        // view.
        constraintLayoutLP.leftToLeft = viewId;
        constraintLayoutLP.topToTop = viewId;
        constraintLayoutLP.rightToRight = viewId;
        constraintLayoutLP.bottomToBottom = viewId;
        constraintLayoutLP.matchConstraintPercentWidth = 1f;
        constraintLayoutLP.matchConstraintPercentHeight = 1f;
        contentLayout.setLayoutParams(constraintLayoutLP);


        {
            // 最上层
            JXTextMenuRecyclerItem item = new JXTextMenuRecyclerItem(getContext());
            int id = item.getId();
            MenuItem2 model = new MenuItem2();
            model.title = "";
            model.selected = false;
            // Order 5 is not among the items updateVisibleItems scans, so only setZoom controls
            // this label's visibility.
            model.order = 5;
            item.setModel(model);
            contentLayout.addView(item);
            this.zoomItem = item;
            ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
            // Zoom label spans the full width of the bottom half of the content layout.
            lp.matchConstraintPercentHeight = 1.0f * 0.5f;
            lp.leftToLeft = layoutId;
            lp.rightToRight = layoutId;
            lp.bottomToBottom = layoutId;
            item.setLayoutParams(lp);
        }

        {
            // 第一排
            JXTextMenuRecyclerItem item = new JXTextMenuRecyclerItem(getContext());
            int id = item.getId();
            MenuItem2 model = new MenuItem2();
            model.title = "";
            model.selected = false;
            // The row items' orders (shutter 1, ISO 2, EV 0, MF 4) must stay distinct, since
            // updateVisibleItems picks an item by the first match of this number.
            model.order = 1;
            item.setModel(model);
            contentLayout.addView(item);
            this.shutterItem = item;
            ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
            lp.matchConstraintPercentHeight = 1.0f * 0.5f;
            lp.topToTop = layoutId;
            lp.leftToLeft = layoutId;
            // The row sits above the zoom label, so the zoom block has to run first for its id to
            // be available here.
            lp.bottomToTop = zoomItem.getId();
            item.setLayoutParams(lp);
        }

        {
            // 第一排
            JXTextMenuRecyclerItem item = new JXTextMenuRecyclerItem(getContext());
            int id = item.getId();
            MenuItem2 model = new MenuItem2();
            model.title = "";
            model.selected = false;
            model.order = 2;
            item.setModel(model);
            contentLayout.addView(item);
            this.isoItem = item;
            ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
            lp.matchConstraintPercentHeight = 1.0f * 0.5f;
            // No width is set here. updateVisibleItems later assigns percent widths and replaces
            // these left-to-right links for ISO, EV and MF.
            lp.leftToRight = shutterItem.getId();
            lp.topToTop = layoutId;
            lp.bottomToTop = zoomItem.getId();
            item.setLayoutParams(lp);
        }


        {
            JXTextMenuRecyclerItem item = new JXTextMenuRecyclerItem(getContext());
            int id = item.getId();
            MenuItem2 model = new MenuItem2();
            model.title = "";
            model.selected = false;
            model.order = 0;
            item.setModel(model);
            contentLayout.addView(item);
            this.evItem = item;
            ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
            lp.matchConstraintPercentHeight = 1.0f * 0.5f;
            lp.leftToRight = isoItem.getId();
            lp.topToTop = layoutId;
            lp.bottomToTop = zoomItem.getId();
            item.setLayoutParams(lp);
        }

        {
            JXTextMenuRecyclerItem item = new JXTextMenuRecyclerItem(getContext());
            int id = item.getId();
            MenuItem2 model = new MenuItem2();
            model.title = "";
            model.selected = false;
            model.order = 4;
            item.setModel(model);
            contentLayout.addView(item);
            this.mfItem = item;

            ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
            lp.matchConstraintPercentHeight = 1.0f * 0.5f;
            lp.leftToRight = evItem.getId();
            lp.topToTop = layoutId;
            lp.bottomToTop = zoomItem.getId();
            item.setLayoutParams(lp);
        }

    }

    /**
     * Rotation codes: 0 is upright, 1 is 180 degrees, 2 is 90 degrees and 3 is -90 degrees. Any
     * other code only sets alpha. Placement happens at once, without animation, and alpha is set
     * to 1.0 at the end in every case.
     */
    public void applyRotation(final int rotation)
    {
        Runnable runner = new Runnable()
        {
            @Override
            public void run()
            {
                int height = getHeight();
                if (rotation == 0)
                {
                    // 竖直状态
                    setTranslationX(0);
                    setTranslationY(0);
                    setRotation(0);

                } else if (rotation == 2)
                {
                    // 向右90
                    int bottom = getBottom();
                    int top = getTop();
                    // For codes 2 and 3, the vertical shift puts the view's centre at the screen's
                    // vertical centre. The horizontal shift moves it toward one side, 10 dp short
                    // of half the screen width minus half the view's height. Example: top 1500,
                    // bottom 1700 and screenHeight 2400 give -400; screenWidth 1080, height 200
                    // and density 3 give 410 in size, negative here and positive for code 3.
                    float centerMargin = -((bottom + top) / 2.0f - screenHeight / 2.0f);
                    float tx = -(screenWidth / 2.0f - height / 2.0f - density * 10.0f);
                    setTranslationY(centerMargin);
                    setTranslationX(tx);
                    setRotation(90);
                } else if (rotation == 3)
                {
                    // 横屏 向左翻转
                    Logger.log(TAG, "== mScreenWidth = " + screenWidth);
                    Logger.log(TAG, "== mScreenHeight = " + screenHeight);
                    int bottom = getBottom();
                    int top = getTop();
                    float centerMargin = (bottom + top) / 2.0f;
                    float ty = -(centerMargin - screenHeight / 2.0f);
                    float tx = screenWidth / 2.0f - height / 2.0f - density * 10.0f;
                    Logger.log(TAG, " == centerMargin = " + centerMargin);
                    Logger.log(TAG, "== translationX = " + tx);
                    Logger.log(TAG, " == translationY = " + ty);
                    setTranslationY(ty);
                    setTranslationX(tx);
                    setRotation(-90);
                } else if (rotation == 1)
                {
                    // 倒转状态
                    setTranslationX(0);
                    setTranslationY(0);
                    setRotation(180);
                }

                setAlpha(1.0f);
            }
        };

        // Before layout, the width, height and bounds read in run() are zero, so the work is
        // deferred with post instead of using zero bounds.
        if (getWidth() > 0)
        {
            runner.run();
        } else
        {
            post(runner);
        }
    }

    /**
     * Animated counterpart of applyRotation with the same offsets, but it returns without doing
     * anything when the view has no size yet, rather than posting. Each animator starts from 0, so
     * the motion always begins from the upright, unshifted pose whatever the current rotation is.
     * The three 200 ms animators are started separately and end together, and alpha is not
     * touched.
     */
    public void animateOrientation(int rotation)
    {
        if (getWidth() == 0 || getHeight() == 0)
        {
            return;
        }
        if (rotation == 0)
        {
            // 正常
            ObjectAnimator animator2 = ObjectAnimator.ofFloat(this, "rotation", 0f, 0f);
            animator2.setInterpolator(new LinearInterpolator());
            animator2.setRepeatCount(0);
            animator2.setDuration(200);

            ObjectAnimator tranTX = ObjectAnimator.ofFloat(this, "translationX", 0, 0f);
            tranTX.setRepeatCount(0);
            tranTX.setDuration(200);

            ObjectAnimator tranTY = ObjectAnimator.ofFloat(this, "translationY", 0, 0f);
            tranTY.setRepeatCount(0);
            tranTY.setDuration(200);

            animator2.start();
            tranTX.start();
            tranTY.start();
        } else if (rotation == 2)
        {
            // 向右90
            Logger.log(TAG, "mScreenWidth = " + screenWidth);
            Logger.log(TAG, "mScreenHeight = " + screenHeight);
            int bottom = getBottom();
            int top = getTop();
            float centerMargin = (bottom + top) / 2.0f;
            float ty = centerMargin - screenHeight / 2.0f;
            ty = -ty;
            float tx = screenWidth / 2.0f - getHeight() / 2.0f;
            // Matches code 2 in applyRotation: the result is -(screenWidth/2 - height/2 - 10 dp).
            tx = -(tx - density * 10);

            Logger.log(TAG, " ---- centerMargin = " + centerMargin);
            Logger.log(TAG, " ---- translationX = " + tx);
            Logger.log(TAG, " ---- translationY = " + ty);

            ObjectAnimator animator2 = ObjectAnimator.ofFloat(this, "rotation", 0f, 90f);
            // Only the rotation uses a linear interpolator; the translations keep ObjectAnimator's
            // default one, so their pace differs even though all three finish at 200 ms.
            animator2.setInterpolator(new LinearInterpolator());
            animator2.setRepeatCount(0);
            animator2.setDuration(200);

            ObjectAnimator tranTX = ObjectAnimator.ofFloat(this, "translationX", 0, tx);
            tranTX.setRepeatCount(0);
            tranTX.setDuration(200);

            ObjectAnimator tranTY = ObjectAnimator.ofFloat(this, "translationY", 0, ty);
            tranTY.setRepeatCount(0);
            tranTY.setDuration(200);

            animator2.start();
            tranTX.start();
            tranTY.start();

        } else if (rotation == 3)
        {
            // 向左90
            // 向左翻转
            int bottom = getBottom();
            int top = getTop();
            float centerMargin = (bottom + top) / 2.0f;
            float ty = centerMargin - screenHeight / 2.0f;
            ty = -ty;
            float tx = screenWidth / 2.0f - getHeight() / 2.0f;
            // Same size as for code 2 but positive, so the view moves toward the other side.
            tx = (tx - density * 10);

            Logger.log(TAG, " ===== centerMargin = " + centerMargin);
            Logger.log(TAG, "===== translationX = " + tx);
            Logger.log(TAG, " ===== translationY = " + ty);

            ObjectAnimator animator2 = ObjectAnimator.ofFloat(this, "rotation", 0f, -90f);
            animator2.setInterpolator(new LinearInterpolator());
            animator2.setRepeatCount(0);
            animator2.setDuration(200);

            ObjectAnimator tranTX = ObjectAnimator.ofFloat(this, "translationX", 0, tx);
            tranTX.setRepeatCount(0);
            tranTX.setDuration(200);

            ObjectAnimator tranTY = ObjectAnimator.ofFloat(this, "translationY", 0, ty);
            tranTY.setRepeatCount(0);
            tranTY.setDuration(200);

            animator2.start();
            tranTX.start();
            tranTY.start();
        } else if (rotation == 1)
        {
            // 倒转
            ObjectAnimator tranTX = ObjectAnimator.ofFloat(this, "translationX", 0, 0f);
            tranTX.setRepeatCount(0);
            tranTX.setDuration(200);

            ObjectAnimator tranTY = ObjectAnimator.ofFloat(this, "translationY", 0, 0f);
            tranTY.setRepeatCount(0);
            tranTY.setDuration(200);

            ObjectAnimator animator2 = ObjectAnimator.ofFloat(this, "rotation", 0f, 180f);
            animator2.setInterpolator(new LinearInterpolator());
            animator2.setRepeatCount(0);
            animator2.setDuration(200);

            animator2.start();
            tranTX.start();
            tranTY.start();
        }
    }


    public JXAutoParameterView(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * setCameraParams runs straight after super(context) and reads the four row items and their
     * models, so they must already exist by this point; value must be non-null.
     */
    public JXAutoParameterView(@NonNull Context context, CameraParams value)
    {
        super(context);
        this.setCameraParams(value);
    }
}
