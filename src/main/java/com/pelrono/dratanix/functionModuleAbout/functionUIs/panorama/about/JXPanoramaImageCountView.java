/*
 * Builds a panorama-capture overlay. It has a rounded, half-transparent black panel, turned 90
 * degrees and centred, that shows a "current/total" counter above a single-line status label. A
 * close button sits near one corner of the parent. initViews creates, sizes and wires the child
 * views. setPanelVisibility later hands an orientation position to ViewHelper for the panel and
 * moves the button to the matching corner, and setCount rewrites the counter. A close tap reaches
 * the registered CloseListener only through a WeakReference, so the caller must keep its own
 * strong reference to it.
 */
package com.pelrono.dratanix.functionModuleAbout.functionUIs.panorama.about;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;

import views.ViewHelper;

import java.lang.ref.WeakReference;

public class JXPanoramaImageCountView extends JXBaseConstraintLayout {

    /**
     * Callback for the close button, reached only through the listener that closeClickListener
     * builds.
     */
    public interface CloseListener{
         void onImageCountClose();
    }

    public ConstraintLayout container;
    public TextView countText;
    public ImageView closeButton;
    /**
     * Held weakly so this view does not keep its listener alive; once the listener has been
     * collected, close taps are dropped silently.
     */
    public WeakReference<CloseListener> listener;

    public JXPanoramaImageCountView(@NonNull Context context) {
        super(context);
    }


    @Override
    public void initViews() {
        // 创建容器
        container = new ConstraintLayout(getContext());
        ViewHelper.assignId(container);
        GradientDrawable gd  = new GradientDrawable();
        // The radius, like the close-button margins, is a base value multiplied by
        // onDeviceUpdated. An alpha of 125 out of 255 leaves the black panel about half
        // transparent.
        gd.setCornerRadius(10 * onDeviceUpdated);
        gd.setColor(getResources().getColor(R.color.black));
        gd.mutate().setAlpha(125);
        container.setBackground(gd);
        // Rotation is a drawing transform applied after layout, so the 35% width and 10% height
        // set below are measured in the unturned frame, and the panel's long side ends up vertical
        // on screen.
        container.setRotation(90.0f);

        LayoutParams containerParams = new LayoutParams(LayoutParams.MATCH_CONSTRAINT,LayoutParams.MATCH_CONSTRAINT);
        containerParams.matchConstraintPercentHeight = 0.1f;
        containerParams.matchConstraintPercentWidth = 0.35f;
        // Tying all four sides to the parent centres the panel on both axes.
        containerParams.rightToRight = containerParams.leftToLeft = containerParams.topToTop = containerParams.bottomToBottom = parentId;
        addView(container,containerParams);

        // 创建文本视图
        countText = new TextView(getContext());
        ViewHelper.assignId(countText);
        countText.setText("0/0");
        countText.setTextColor(getResources().getColor(R.color.white));
        countText.setTextAlignment(TEXT_ALIGNMENT_CENTER);

        LayoutParams textParams = new LayoutParams(LayoutParams.MATCH_CONSTRAINT, LayoutParams.MATCH_CONSTRAINT);
        textParams.matchConstraintPercentWidth = 0.8f;
        textParams.matchConstraintPercentHeight = 0.5f;
        // The counter is sized against the container, not this view: 80% of the container's width
        // and half its height, centred inside it.
        textParams.rightToRight = textParams.leftToLeft = textParams.topToTop = textParams.bottomToBottom = container.getId();
        container.addView(countText, textParams);


        TextView statusText = new TextView(getContext());
        ViewHelper.assignId(statusText);
        statusText.setText(R.string.panorama_ing);
        statusText.setTextColor(getResources().getColor(R.color.white));
        statusText.setTextAlignment(TEXT_ALIGNMENT_CENTER);
        statusText.setSingleLine();
        // valueOf("END") resolves to TruncateAt.END, so a status string too long for its single
        // line is cut with an ellipsis.
        statusText.setEllipsize(TextUtils.TruncateAt.valueOf("END"));

        textParams = new LayoutParams(LayoutParams.MATCH_CONSTRAINT, LayoutParams.MATCH_CONSTRAINT);
        textParams.matchConstraintPercentHeight = 0.5f;
        textParams.matchConstraintPercentWidth = 0.8f;
        textParams.rightToRight = textParams.leftToLeft = textParams.bottomToBottom = container.getId();
        // The label's top is tied to the counter's bottom and its bottom to the container, so it
        // sits below the count. This works only because countText was given an id above.
        textParams.topToBottom = countText.getId();
        container.addView(statusText, textParams);

        // 创建关闭按钮
        closeButton = new ImageView(getContext());
        ViewHelper.assignId(closeButton);
        closeButton.setImageResource(R.drawable.panorama_close);

        LayoutParams closeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        closeParams.rightToRight = closeParams.bottomToBottom = parentId;
        // The button starts at the bottom-right corner, the same spot setPanelVisibility picks for
        // position 2.
        closeParams.bottomMargin = (int) (173 * onDeviceUpdated);
        closeParams.rightMargin = (int) (40 * onDeviceUpdated);

        addView(closeButton, closeParams);

        closeButton.setOnClickListener(closeClickListener());

    }

    /**
     * Checks for both a never-set reference and a cleared one before forwarding the tap to
     * onImageCountClose.
     */
    public final OnClickListener closeClickListener() {

        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null && listener.get() != null) {
                    listener.get().onImageCountClose();
                }
            }
        };
    }


    // 按方向调整容器,并重新摆放关闭按钮
    public void setPanelVisibility(int position,boolean visible) {
        // Only the panel goes through ViewHelper with the position; the close button below is
        // repositioned whether visible is true or false.
        if(visible) {
            if(container != null) {
                ViewHelper.showView(container,position);
            }
        } else {
            if(container != null) {
                ViewHelper.hideView(container,position);
            }
        }

        if(closeButton!=null) {
            // Fresh params replace the old ones, so constraints and margins from an earlier corner
            // do not linger. Positions 0 to 3 select top-right, bottom-left, bottom-right and
            // top-left, each inset by the scaled 173 and 40. Any other value leaves the button
            // with no constraints.
            LayoutParams closeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            if(position == 0) {
                closeParams.rightToRight = closeParams.topToTop = parentId;
                closeParams.topMargin = (int) (173 * onDeviceUpdated);
                closeParams.rightMargin = (int) (40 * onDeviceUpdated);
            } else if (position == 1) {
                closeParams.leftToLeft = closeParams.bottomToBottom = parentId;
                closeParams.bottomMargin = (int) (173 * onDeviceUpdated);
                closeParams.leftMargin = (int) (40 * onDeviceUpdated);
            }  else if (position == 2) {
                closeParams.rightToRight = closeParams.bottomToBottom = parentId;
                closeParams.bottomMargin = (int) (173 * onDeviceUpdated);
                closeParams.rightMargin = (int) (40 * onDeviceUpdated);
            }  else if (position == 3) {
                closeParams.leftToLeft = closeParams.topToTop = parentId;
                closeParams.topMargin = (int) (173 * onDeviceUpdated);
                closeParams.leftMargin = (int) (40 * onDeviceUpdated);
            }
            closeButton.setLayoutParams(closeParams);
        }

    }


    /**
     * Writes the two numbers unchecked as "current/total"; for example (3, 10) shows "3/10".
     * Before initViews has created countText, the call does nothing.
     */
    public void setCount(int currentIndex,int totalCount) {
        if(countText!=null) {
            countText.setText((currentIndex + "/" + totalCount));
        }
    }

    public void setListener(CloseListener listener) {
        // Each call wraps the new listener and replaces any earlier one. Passing null gives a
        // reference that the click handler treats as unset.
        this.listener = new WeakReference<>(listener);
    }

    public JXPanoramaImageCountView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

}
