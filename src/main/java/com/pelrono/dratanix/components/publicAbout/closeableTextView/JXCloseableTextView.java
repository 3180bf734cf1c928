/*
 * Builds a transparent bar whose full-size inner container holds a fixed-size close button at the
 * right and a white, centered label of size 13 that fills the space to the button's left. Clicking
 * the button calls the CloseListener if one is set. show and hide switch visibility between
 * VISIBLE and INVISIBLE, and setBubbleStyle hands this view to ViewHelper styling.
 */
package com.pelrono.dratanix.components.publicAbout.closeableTextView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import views.ViewHelper;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;

// 只带有关闭按钮的 文本控件
public class JXCloseableTextView extends JXBaseConstraintLayout {
    public static final String TAG = "JXCloseableTextView";

    public ConstraintLayout container;
    public TextView textView;
    public Button closeButton;

    public int containerId;

    public CloseListener listener;

    public JXCloseableTextView(@NonNull Context context) {
        super(context);
    }

    public JXCloseableTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initAttributes() {
        super.initAttributes();
    }


    @Override
    public void initSubviews() {
        // 设置 背景色
        setBackgroundStyle(10, 2, getResources().getColor(R.color.transparent));

        // The container's id must be assigned here because the button and label below use it as
        // their constraint target.
        View view = container = new ConstraintLayout(getContext());
        ViewHelper
                .assignId(view);
        this.containerId = view.getId();

        // MATCH_CONSTRAINT at 100 percent on both axes, with all sides on parentId, makes the
        // container fill this view.
        ConstraintLayout.LayoutParams pp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        pp.topToTop = pp.bottomToBottom = pp.rightToRight = pp.leftToLeft = parentId;

        pp.matchConstraintPercentWidth = 1.0f;
        pp.matchConstraintPercentHeight = 1.0f;
        addView(container, pp);

        Button button = new Button(getContext());
        ViewHelper
                .assignId(button);
        closeButton = button;
        button.setBackgroundResource(R.drawable.close2_icon);
        int vid = button.getId();
        // The button is 15 by 15 density-scaled pixels, for example 45 px at density 3. Pinning it
        // to the container's right, top and bottom centers it vertically with a 10 dp right
        // margin.
        ConstraintLayout.LayoutParams pp1 = new ConstraintLayout.LayoutParams((int)(density*15), (int)(density*15));
        pp1.rightToRight = pp1.topToTop = pp1.bottomToBottom = containerId;
        pp1.matchConstraintPercentWidth = 0.2f;
        pp1.matchConstraintPercentHeight = 1.0f;
        pp1.rightMargin = (int) (density*10);
        pp1.leftMargin = (int)(density*5);
        container.addView(button, pp1);

        button.setOnClickListener(createCloseClickListener());

        // 添加 文本
        TextView tv = new TextView(getContext());
        this.textView = tv;
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setTextAlignment(TEXT_ALIGNMENT_CENTER);
        tv.setTextSize(13);
        tv.setTextColor(getResources().getColor(R.color.white));
        
        ConstraintLayout.LayoutParams pp2 = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        // The label runs from the container's left edge, 5 dp in, to the button's left edge
        // through vid, so the button's id must be assigned before this constraint is set.
        pp2.topToTop = pp2.bottomToBottom = pp2.leftToLeft = containerId;
        pp2.rightToLeft = vid;
        pp2.leftMargin = (int)(density*5);
        container.addView(tv, pp2);
    }

    /**
     * The listener is read at click time, so setting it after initSubviews still works; when none
     * is set, the click does nothing.
     */
    public final View.OnClickListener createCloseClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null)
                    listener.onClose();
            }
        };
    }

    /**
     * INVISIBLE keeps the view's space in the layout, so the views around it do not shift.
     */
    public void hide() {
        if (getVisibility() == VISIBLE) {
            setVisibility(INVISIBLE);
        }
    }

    public void show() {
        if (getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
        }
    }


    public void setBubbleStyle(int alignment, boolean useSelf) {
        if(useSelf)ViewHelper.applySelfStyle(this, alignment)

        ;
        else ViewHelper.applyAlignStyle(this, alignment)

        ;
    }

    public interface CloseListener{
        void onClose();
    }

    /**
     * Held as a strong reference, unlike the weak listeners in the other views, so this view keeps
     * the listener alive.
     */
    public void setCloseListener(CloseListener listener) {
        this.listener = listener;
    }

    public void setTitleText(String title) {
        textView.setText(title);
    }

    /**
     * Also resets the text size to 13 along with the text and color, which replaces any size set
     * elsewhere.
     */
    public void setTitleAndColor(String text, int color) {
        textView.setText(text);
        textView.setTextColor(color);
        textView.setTextSize(13);
    }
}
