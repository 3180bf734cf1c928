/*
 * Builds in code a rounded white panel whose content is turned a quarter turn and holds a title
 * and two full-width stacked buttons, and reports clicks on the buttons to a weakly held
 * CaptionListener. The width and height given to the four-argument constructor drive the rotation
 * geometry, so they must match the size the view is laid out at. initViews adds the views in a
 * fixed order because each later view's constraints use the id of one added earlier: the rotated
 * container, the content layout inside it, the cancel button at the bottom, the known button above
 * it, and then the title above that. Click handlers are bound only after all the views exist.
 */
package com.pelrono.dratanix.module.symeLor.master.smart.chooseVideo.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;

import java.lang.ref.WeakReference;

import app.util.ViewRotationUtils;

/**
 * 提取视频音频文案相关的视图
 */
public class JXExtractAudioCaptionView extends JXBaseConstraintLayout {

    public interface CaptionListener {
        void onKnownClicked();
        void onCancelClicked();
    }

    /**
     * Intended size of this view in pixels; addRotatedLayout gives the rotated container these two
     * values swapped.
     */
    public int viewWidth;
    public int viewHeight;

    public LinearLayout rotatedLayout;
    public int rotatedLayoutId;
    public ConstraintLayout contentLayout;
    public int contentLayoutId;
    public Button cancelButton;
    public Button knownButton;
    public TextView titleView;

    /**
     * Weak, so the view does not keep its listener alive; clicks are ignored once the listener is
     * gone or when none was set.
     */
    public WeakReference<CaptionListener> listenerRef;

    public JXExtractAudioCaptionView(@NonNull Context context) {
        super(context);
    }

    /**
     * Pinned to the content layout's bottom with an 8 dp gap, using the inherited density; the
     * known button stacks on it, so this must run first.
     */
    public final void addCancelButton() {
        cancelButton = new Button(getContext());
        ViewRotationUtils.ensureViewId(cancelButton);
        cancelButton.setText(R.string.cancel);
        cancelButton.setTextColor(Color.BLACK);
        cancelButton.setTextSize(16);
        cancelButton.setTextAlignment(TEXT_ALIGNMENT_CENTER);
        cancelButton.setSingleLine();
        cancelButton.setBackgroundColor(Color.WHITE);
        ConstraintLayout.LayoutParams cancelButtonParams = new ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        cancelButtonParams.bottomMargin = (int)(density * 8);
        cancelButtonParams.rightToRight = contentLayoutId;
        cancelButtonParams.bottomToBottom = contentLayoutId;
        cancelButtonParams.leftToLeft = contentLayoutId;
        contentLayout.addView(cancelButton, cancelButtonParams);
    }

    /**
     * Its bottom is tied to the cancel button's top, so addCancelButton must already have run or
     * getId is called on a null button.
     */
    public final void addKnownButton() {
        knownButton = new Button(context);
        ViewRotationUtils.ensureViewId(knownButton);
        knownButton.setText(R.string.known);
        knownButton.setTextColor(Color.WHITE);
        knownButton.setTextSize(16);
        knownButton.setTextAlignment(TEXT_ALIGNMENT_CENTER);
        knownButton.setSingleLine();
        knownButton.setBackgroundColor(getResources().getColor(R.color.appThemeYellow));
        ConstraintLayout.LayoutParams knownButtonParams = new ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        knownButtonParams.bottomMargin = (int)(density * 8);
        knownButtonParams.leftToLeft = contentLayoutId;
        knownButtonParams.rightToRight = contentLayoutId;
        knownButtonParams.bottomToTop = cancelButton.getId();
        contentLayout.addView(knownButton, knownButtonParams);
    }

    /**
     * Spans from the content layout's top down to the known button, so the known button must exist
     * before this runs.
     */
    public final void addTitle() {
        titleView = new TextView(context);
        ViewRotationUtils.ensureViewId(titleView);
        titleView.setText(R.string.extract_video_audio_caption);
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(18);
        titleView.setTextAlignment(TEXT_ALIGNMENT_CENTER);
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topToTop = contentLayoutId;
        params.leftToLeft = contentLayoutId;
        params.rightToRight = contentLayoutId;
        params.bottomToTop = knownButton.getId();
        contentLayout.addView(titleView, params);
    }

    /**
     * Its constraints reference rotatedLayoutId and it is added to rotatedLayout, so
     * addRotatedLayout must come first; the 40-pixel side margins are not scaled by density.
     */
    public final void addContentLayout() {
        ConstraintLayout layout = new ConstraintLayout(context);
        ViewRotationUtils.ensureViewId(layout);
        contentLayoutId = layout.getId();
        contentLayout = layout;
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.leftMargin = 40;
        layoutParams.rightMargin = 40;
        layoutParams.topToTop = rotatedLayoutId;
        layoutParams.bottomToBottom = rotatedLayoutId;
        layoutParams.leftToLeft = rotatedLayoutId;
        layoutParams.rightToRight = rotatedLayoutId;
        layout.setLayoutParams(layoutParams);

        // add to rotatedLayout
        rotatedLayout.addView(layout);
    }

    /**
     * Each button is bound only if it exists, so calling this before initViews attaches nothing.
     */
    public final void bindClickListeners() {
        if (knownButton != null) {
            knownButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listenerRef != null && listenerRef.get() != null) {
                        listenerRef.get().onKnownClicked();
                    }
                }
            });
        }
        if (cancelButton != null) {
            cancelButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listenerRef != null && listenerRef.get() != null) {
                        listenerRef.get().onCancelClicked();
                    }
                }
            });
        }
    }

    /**
     * Paints the outer view as a white rectangle with 10 dp corners, then adds the container whose
     * children appear turned by 90 degrees.
     */
    public final void addRotatedLayout() {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(density * 10.0f);
        gradientDrawable.setColor(getResources().getColor(R.color.white));
        setBackground(gradientDrawable);

        LinearLayout rotatedLayout = new LinearLayout(context);
        ViewRotationUtils.ensureViewId(rotatedLayout);
        rotatedLayoutId = rotatedLayout.getId();
        this.rotatedLayout = rotatedLayout;

        // width and height are swapped since the layout is rotated by 90 degrees
        LinearLayout.LayoutParams rlLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Rotation pivots on the container's centre by default, so swapping width and height and
        // then shifting by half the difference puts the turned box exactly over this view.
        rlLayoutParams.width = viewHeight;
        rlLayoutParams.height = viewWidth;
        rotatedLayout.setOrientation(LinearLayout.VERTICAL);
        rotatedLayout.setLayoutParams(rlLayoutParams);
        rotatedLayout.setRotation(90);
        // Example: a 680 x 350 view gives a 350 x 680 container at x = 165, y = -165; its centre
        // (165 + 175, -165 + 340) = (340, 175) is the view's centre.
        rotatedLayout.setX((viewWidth - viewHeight) / 2);
        rotatedLayout.setY((viewHeight - viewWidth) / 2);
        addView(rotatedLayout);
    }

    /**
     * Each step reads an id or a view stored by the step before it, so this order must be kept.
     */
    public void initViews() {
        addRotatedLayout();
        addContentLayout();
        addCancelButton();
        addKnownButton();
        addTitle();
    }

    public void setListener(CaptionListener listener) {
        this.listenerRef = new WeakReference<>(listener);
    }

    /**
     * Only this constructor builds the content; the one-argument constructor leaves the view empty
     * with zero size fields.
     */
    public JXExtractAudioCaptionView(@NonNull Context context, @Nullable AttributeSet attrs,
                                     int viewWidth, int viewHeight) {
        super(context, attrs);
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        initViews();
        bindClickListeners();
    }

}
