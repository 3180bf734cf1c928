/*
 * Builds a debug strip of four text buttons, laid side by side in a horizontal constraint chain
 * inside a full-size inner ConstraintLayout, and forwards each button's clicks to a weakly held
 * DebugListener. initView stores each button's generated view id in a field. onClick compares the
 * clicked view's id against those fields to pick the listener method: start service, stop service,
 * send dictionary or send image. A listener must be set through setDebugListener before any click
 * has an effect.
 */
package com.pelrono.dratanix.components.testAbout;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.NonNull;

import views.ViewHelper;

import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;

import java.lang.ref.WeakReference;

public class JXSocketDebugView extends JXBaseConstraintLayout implements View.OnClickListener {
    /**
     * Passed to setTextSize(float), which reads the value as scaled pixels.
     */
    public static final int TEXT_SIZE = 10;
    public Button startButton;
    public Button stopButton;
    public Button dictButton;
    public Button imageButton;

    public int startButtonId;
    public int stopButtonId;
    public int dictButtonId;
    public int imageButtonId;

    public static final int BUTTON_COUNT = 4;
    /**
     * Held weakly, so the strip does not keep the listener's owner alive; after that object is
     * collected, clicks are ignored.
     */
    public WeakReference<DebugListener> listener;

    public JXSocketDebugView(@NonNull Context context) {
        super(context);
    }

    @Override
    public void initView() {
        ConstraintLayout constraintLayout = new ConstraintLayout(getContext());
        // The id must exist before any button is added, because each button's constraints point at
        // the inner layout by this id rather than by parentId.
        ViewHelper.assignViewId(constraintLayout);
        int constraintLayoutId = constraintLayout.getId();

        // MATCH_PARENT in both directions plus all four parent edges make the inner layout fill
        // this view.
        ConstraintLayout.LayoutParams layoutParams3 = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        layoutParams3.leftToLeft = parentId;
        layoutParams3.topToTop = parentId;
        layoutParams3.rightToRight = parentId;
        layoutParams3.bottomToBottom = parentId;
        constraintLayout.setLayoutParams(layoutParams3);

        addView(constraintLayout);

        Button startButton = new Button(mContext);
        ViewHelper.assignViewId(startButton);
        // Kept in a field because onClick dispatches by comparing against it, and the next
        // button's left constraint attaches to it.
        startButtonId = startButton.getId();
        startButton.setText("启动服务");
        startButton.setTextSize(TEXT_SIZE);
        startButton.setTextColor(getResources().getColor(com.aochuan.dratanix.R.color.white));
        startButton.setOnClickListener(this);
        this.startButton = startButton;

        // The right edge is left unset here and is set to stopButtonId just before the button is
        // added.
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topToTop = constraintLayoutId;
        layoutParams.bottomToBottom = constraintLayoutId;
        layoutParams.leftToLeft = constraintLayoutId;
        layoutParams.matchConstraintPercentWidth = 0.25f;

        Button stopButton = new Button(mContext);
        ViewHelper.assignViewId(stopButton);
        stopButtonId = stopButton.getId();
        stopButton.setText("关闭服务");
        stopButton.setTextSize(TEXT_SIZE);
        stopButton.setTextColor(getResources().getColor(com.aochuan.dratanix.R.color.white));
        stopButton.setOnClickListener(this);
        this.stopButton = stopButton;

        ConstraintLayout.LayoutParams layoutParams1 = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        layoutParams1.topToTop = constraintLayoutId;
        layoutParams1.bottomToBottom = constraintLayoutId;
        layoutParams1.leftToRight = startButtonId;
        layoutParams1.matchConstraintPercentWidth = 0.25f;

        Button dictButton = new Button(mContext);
        ViewHelper.assignViewId(dictButton);
        dictButtonId = dictButton.getId();
        dictButton.setText("发送字典");
        dictButton.setTextSize(TEXT_SIZE);
        dictButton.setTextColor(getResources().getColor(com.aochuan.dratanix.R.color.white));
        dictButton.setOnClickListener(this);
        this.dictButton = dictButton;

        ConstraintLayout.LayoutParams layoutParams2 = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        layoutParams2.topToTop = constraintLayoutId;
        layoutParams2.bottomToBottom = constraintLayoutId;
        layoutParams2.leftToRight = stopButtonId;
        layoutParams2.matchConstraintPercentWidth = 0.25f;

        Button imageButton = new Button(mContext);
        ViewHelper.assignViewId(imageButton);
        imageButtonId = imageButton.getId();
        imageButton.setText("发送图片");
        imageButton.setTextSize(TEXT_SIZE);
        imageButton.setTextColor(getResources().getColor(com.aochuan.dratanix.R.color.white));
        imageButton.setOnClickListener(this);
        this.imageButton = imageButton;

        ConstraintLayout.LayoutParams layoutParams4 = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        layoutParams4.topToTop = constraintLayoutId;
        layoutParams4.bottomToBottom = constraintLayoutId;
        layoutParams4.leftToRight = dictButtonId;
        // Only the last button ties its right edge to the inner layout, which closes the chain
        // that startButton opens at the left edge; because every pair of neighbours is linked both
        // ways, ConstraintLayout treats the four buttons as one horizontal chain.
        layoutParams4.rightToRight = constraintLayoutId;
        layoutParams4.matchConstraintPercentWidth = 0.25f;

        // Chain the buttons horizontally once all ids are known.
        layoutParams.rightToLeft = stopButtonId;
        // Each params object is complete before addView, so the chain reads: layout left edge,
        // start, stop, dict, image, layout right edge.
        constraintLayout.addView(startButton, layoutParams);

        layoutParams1.rightToLeft = dictButtonId;
        constraintLayout.addView(stopButton, layoutParams1);

        layoutParams2.rightToLeft = imageButtonId;
        constraintLayout.addView(dictButton, layoutParams2);

        // Its params already carry both chain links, so nothing needs to change before it is
        // added.
        constraintLayout.addView(imageButton, layoutParams4);
    }

    public void setDebugListener(DebugListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    @Override
    public void onClick(View v) {
        if (listener != null && listener.get() != null) {
            // Ids are checked in a fixed order, and a view whose id matches none of the four
            // fields does nothing.
            if (v.getId() == startButtonId) {
                listener.get().onStartService();
            } else if (v.getId() == stopButtonId) {
                listener.get().onStopService();
            } else if (v.getId() == dictButtonId) {
                listener.get().onSendDictionary();
            } else if (v.getId() == imageButtonId) {
                listener.get().onSendImage();
            }
        }
    }

    public interface DebugListener {
        void onStartService();

        void onSendImage();

        void onStopService();

        void onSendDictionary();
    }
}
