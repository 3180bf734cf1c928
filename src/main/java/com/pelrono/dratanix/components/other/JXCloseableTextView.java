/*
 * Shows a single line of text with a close button on its right. Clicking the button calls the
 * OnCloseListener if one is set, but the view does not hide itself. onInit fills this view with a
 * container, pins the button to the container's right edge and stretches the text view from the
 * container's left edge to the button's left edge. show and hide only switch between VISIBLE and
 * INVISIBLE, and applyMargin chooses between an animated and an instant rotation. setText and
 * setTextWithColor need onInit to have run, since textView is created there.
 */
package com.pelrono.dratanix.components.other;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;

import app.util.ViewRotationUtils;

public class JXCloseableTextView extends JXBaseConstraintLayout {
    public static final String TAG = JXCloseableTextView.class.getSimpleName();
    public ConstraintLayout container;
    public int containerId;
    public Button closeButton;
    public TextView textView;
    public OnCloseListener listener;

    public JXCloseableTextView(@NonNull Context context) {
        super(context);
    }

    public JXCloseableTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initScreenMetrics() {
        super.initScreenMetrics();
    }

    @Override
    public void onInit() {
        setRoundedStrokeBackground(10,2,getResources().getColor(R.color.transparent));

        ViewRotationUtils.ensureViewId(this.container = new ConstraintLayout(getContext()));
        this.containerId = this.container.getId();

        ConstraintLayout.LayoutParams containerLayoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        containerLayoutParams.topToTop = viewId;
        containerLayoutParams.bottomToBottom = viewId;
        containerLayoutParams.rightToRight = viewId;
        containerLayoutParams.leftToLeft = viewId;
        // Percentages of 1 with constraints on all four sides make the container the same size as
        // this view.
        containerLayoutParams.matchConstraintPercentWidth = 1F;
        containerLayoutParams.matchConstraintPercentHeight = 1F;
        addView(this.container, containerLayoutParams);

        this.closeButton = new Button(getContext());
        ViewRotationUtils.ensureViewId(closeButton);
        closeButton.setBackgroundResource(R.drawable.close2_icon);
        // The id is read after ensureViewId so that the text view's rightToLeft constraint below
        // refers to the button.
        int closeButtonId = closeButton.getId();

        // Sizes are in pixels, 15 dp times density: 15 px at density 1 and 45 px at density 3. The
        // margins below are scaled the same way.
        ConstraintLayout.LayoutParams closeButtonLayoutParams = new ConstraintLayout.LayoutParams((int) (15F * density), (int) (15F * density));
        closeButtonLayoutParams.topToTop = containerId;
        closeButtonLayoutParams.bottomToBottom = containerId;
        closeButtonLayoutParams.rightToRight = containerId;
        closeButtonLayoutParams.matchConstraintPercentWidth = 0.2F;
        closeButtonLayoutParams.matchConstraintPercentHeight = 1F;
        closeButtonLayoutParams.rightMargin = (int) (10*density);
        closeButtonLayoutParams.leftMargin = (int) (5 * density); //左右边距短一点
        this.container.addView(closeButton, closeButtonLayoutParams);
        closeButton.setOnClickListener(createCloseClickListener());

        this.textView = new TextView(getContext());
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        textView.setTextSize(13F);
        textView.setTextColor(getResources().getColor(R.color.white));

        ConstraintLayout.LayoutParams textViewLayoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        textViewLayoutParams.topToTop = containerId;
        textViewLayoutParams.bottomToBottom = containerId;
        textViewLayoutParams.leftToLeft = containerId;
        // Ending the text view at the button's left edge keeps long text from running under the
        // button.
        textViewLayoutParams.rightToLeft = closeButtonId;
        textViewLayoutParams.leftMargin = (int) (5 * density); // 左右边距短一点
        this.container.addView(this.textView, textViewLayoutParams);
    }

    public final OnClickListener createCloseClickListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener set, clicking the close button does nothing.
                if (listener != null) {
                    listener.onClose();
                }
            }
        };
    }

    public void show() {
        if (getVisibility() != View.VISIBLE){
            setVisibility(View.VISIBLE);
        }
    }
    public void hide() {
        // INVISIBLE rather than GONE, so the view keeps its space in the parent layout.
        if (getVisibility() == View.VISIBLE){
            setVisibility(View.INVISIBLE);
        }
    }

    public void applyMargin(int rotation, boolean isAnimation) {
        // true goes through ViewRotationUtils.animateRotation and false through
        // setRotationInstant, both with the same rotation.
        if (isAnimation){
            ViewRotationUtils.animateRotation(this, rotation);
        } else{
            ViewRotationUtils.setRotationInstant(this, rotation);
        }
    }
    public void setListener(OnCloseListener listener) {
        // The listener is held strongly; passing null detaches it.
        this.listener = listener;
    }
    public interface OnCloseListener {
        void onClose();
    }
    public void setText(String text){
        this.textView.setText(text);
    }

    /**
     * 设置文本及文本颜色
     * @param text
     * @param color
     */
    public void setTextWithColor(String text,int color){
        this.textView.setText(text);
        this.textView.setTextColor(color);
        // The text size is reset to the 13 sp set in onInit.
        this.textView.setTextSize(13F);
    }

}
