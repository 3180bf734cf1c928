/*
 * Shows panorama capture progress as a half-transparent black box with an "index/count" line above
 * a tip text, plus a close image that notifies a listener when tapped. onInit builds every child
 * and stores container, countLabel and closeButton. setCount and setButtonPosition act only on
 * children that exist and do nothing while they are null. setButtonPosition hands the box to
 * ViewRotationUtils and moves the close image to one of four corners. The listener is held through
 * a WeakReference, so its owner must keep a strong reference, or taps go unreported.
 */
package com.pelrono.dratanix.components.camera.panorama;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;

import java.lang.ref.WeakReference;

import app.util.ViewRotationUtils;

public class JXPanoramaImageCountView extends JXBaseConstraintLayout {
    public WeakReference<CloseListener> listenerRef;
    public ConstraintLayout container;
    public TextView countLabel;
    public ImageView closeButton;

    public JXPanoramaImageCountView(@NonNull Context context) {
        super(context);
    }

    public JXPanoramaImageCountView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * position selects the close image's corner, always 173 dp from the top or bottom edge and 40
     * dp from the side: 0 is top-right, 1 bottom-left, 2 bottom-right and 3 top-left. Any other
     * value installs params with no constraints or margins. animate only decides which
     * ViewRotationUtils call receives position for the box.
     */
    public void setButtonPosition(int position, boolean animate) {
        if (animate) {
            if (container != null) {
                ViewRotationUtils.animateRotation(container, position);
            }
        } else {
            if (container != null) {
                ViewRotationUtils.setRotationInstant(container, position);
            }
        }
        if (closeButton != null) {
            // New params are built on every call, so anchors from the previous corner never carry
            // over.
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            if (position == 0) {
                params.rightToRight = viewId;
                params.topToTop = viewId;
                params.topMargin = (int) (173 * density);
                params.rightMargin = (int) (40 * density);
            } else if (position == 1) {
                params.leftToLeft = viewId;
                params.bottomToBottom = viewId;
                params.bottomMargin = (int) (173 * density);
                params.leftMargin = (int) (40 * density);
            } else if (position == 2) {
                params.rightToRight = viewId;
                params.bottomToBottom = viewId;
                params.bottomMargin = (int) (173 * density);
                params.rightMargin = (int) (40 * density);
            } else if (position == 3) {
                params.leftToLeft = viewId;
                params.topToTop = viewId;
                params.topMargin = (int) (173 * density);
                params.leftMargin = (int) (40 * density);
            }
            closeButton.setLayoutParams(params);
        }
    }

    public void setCount(int index, int count) {
        if (countLabel != null) {
            // For example, index 3 and count 12 shows "3/12". There is no range check, so both
            // values appear exactly as given.
            countLabel.setText(index + "/" + count);
        }
    }

    public void setListener(CloseListener modeListener) {
        // Only a weak reference is kept, and setting a new one drops the previous listener.
        // Passing null leaves a reference whose get() is null, which the click handler ignores.
        this.listenerRef = new WeakReference<>(modeListener);
    }

    @Override
    public void onInit() {

        container = new ConstraintLayout(getContext());
        ViewRotationUtils.ensureViewId(container);
        int containerId = container.getId();
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(10 * density);
        background.setColor(getResources().getColor(R.color.black));
        // mutate keeps the alpha change to this drawable alone. An alpha of 125 out of 255 is
        // about 49% opaque.
        background.mutate().setAlpha(125);
        container.setBackground(background);
        // The box starts turned 90 degrees. setButtonPosition later hands its rotation to
        // ViewRotationUtils.
        container.setRotation(90F);
        LayoutParams containerParams = new LayoutParams(LayoutParams.MATCH_CONSTRAINT, LayoutParams.MATCH_CONSTRAINT);
        // The box is 35% of this view's width and 10% of its height, and the four edge constraints
        // center it.
        containerParams.matchConstraintPercentWidth = 0.35F;
        containerParams.matchConstraintPercentHeight = 0.1f;
        containerParams.leftToLeft = viewId;
        containerParams.topToTop = viewId;
        containerParams.rightToRight = viewId;
        containerParams.bottomToBottom = viewId;
        addView(container, containerParams);

        countLabel = new TextView(getContext());
        ViewRotationUtils.ensureViewId(countLabel);
        int countLabelId = countLabel.getId();
        countLabel.setText("0/0");
        countLabel.setTextColor(getResources().getColor(R.color.white));
        countLabel.setTextAlignment(TEXT_ALIGNMENT_CENTER);
        LayoutParams countParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        // Both percentages are of the box: 80% of its width and half its height.
        countParams.matchConstraintPercentWidth = 0.8F;
        countParams.matchConstraintPercentHeight = 0.5f;
        countParams.topToTop = containerId;
        countParams.leftToLeft = containerId;
        countParams.rightToRight = containerId;
        countParams.bottomToBottom = containerId;
        container.addView(countLabel, countParams);

        TextView tipLabel = new TextView(getContext());
        ViewRotationUtils.ensureViewId(tipLabel);
        tipLabel.setText(R.string.panorama_ing);
        tipLabel.setTextColor(getResources().getColor(R.color.white));
        tipLabel.setTextAlignment(TEXT_ALIGNMENT_CENTER);
        tipLabel.setSingleLine();
        // valueOf("END") is TruncateAt.END. Combined with setSingleLine, a tip that is too long
        // ends in an ellipsis.
        tipLabel.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
        LayoutParams supportTipLabelParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        supportTipLabelParams.matchConstraintPercentHeight = 0.5f;
        supportTipLabelParams.matchConstraintPercentWidth = 0.8F;
        supportTipLabelParams.topToBottom = countLabelId;
        supportTipLabelParams.leftToLeft = containerId;
        supportTipLabelParams.rightToRight = containerId;
        supportTipLabelParams.bottomToBottom = containerId;
        container.addView(tipLabel, supportTipLabelParams);

        ImageView closeButtonImage = new ImageView(getContext());
        ViewRotationUtils.ensureViewId(closeButtonImage);
        closeButtonImage.setImageResource(R.drawable.panorama_close);
        closeButton = closeButtonImage;
        // The starting spot matches position 2, bottom-right, 173 dp up and 40 dp in.
        LayoutParams closeButtonParams = new ConstraintLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        int bottomMargin = (int) (173 * density);
        int rightMargin = (int) (40 * density);
        closeButtonParams.rightToRight = viewId;
        closeButtonParams.bottomToBottom = viewId;
        closeButtonParams.bottomMargin = bottomMargin;
        closeButtonParams.rightMargin = rightMargin;
        addView(closeButtonImage, closeButtonParams);
        closeButtonImage.setOnClickListener(createCloseListener());
    }

    public final OnClickListener createCloseListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the reference and its target are checked, because the listener may never
                // have been set or may already have been collected.
                if (JXPanoramaImageCountView.this.listenerRef != null && JXPanoramaImageCountView.this.listenerRef.get() != null) {
                    JXPanoramaImageCountView.this.listenerRef.get().onImageCountCloseClick();
                }
            }
        };
    }

    /**
     * The owner implements this to react to the close tap. It is called from the click handler on
     * the UI thread.
     */
    public interface CloseListener {
        void onImageCountCloseClick();
    }

}
