/*
 * Builds in code a white rounded card with a caption above two full-width stacked buttons. All of
 * it sits inside a LinearLayout rotated 90 degrees, so the content is drawn sideways within a
 * viewWidth x viewHeight box. Only the four-argument constructor builds children and wires clicks.
 * The single-argument one leaves the view empty with zero sizes. Children must be created in a
 * fixed order because each later view's constraints use the IDs of earlier ones. Clicks go to a
 * weakly held CaptionActionListener: the known button calls onConfirm and the cancel button calls
 * onCancel.
 */
package com.pelrono.dratanix.functionModuleAbout.functionModules.symeLor.master.smart.chooseVideo.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;

import views.ViewHelper;

import java.lang.ref.WeakReference;

public class JXExtractAudioCaptionView extends JXBaseConstraintLayout {

    //控件
    public TextView captionText;
    public Button knownButton;
    public Button cancelButton;
    /**
     * The ID fields are kept so that sibling views can constrain themselves to these containers.
     */
    public int contentLayoutId;
    public ConstraintLayout contentLayout;
    public int rotatedLayoutId;
    public LinearLayout rotatedLayout;

    //初始化
    public int viewWidth;
    /**
     * Outer size in pixels as given by the caller. The rotated layout uses these two values
     * swapped.
     */
    public int viewHeight;

    //回调
    public WeakReference<CaptionActionListener> listener;

    public JXExtractAudioCaptionView(@NonNull Context context) {
        super(context);
    }

    public JXExtractAudioCaptionView(@NonNull Context context,
                                     @Nullable AttributeSet attrs,
                                     int viewWidth,
                                     int viewHeight) {
        super(context, attrs);
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        // initViews must run first because bindClickListeners attaches to buttons it creates. In
        // the reverse order the null checks would skip binding and clicks would do nothing.
        initViews();
        bindClickListeners();
    }

    /**
     * The order matters. The rotated layout comes first because the content layout is added into
     * it. Cancel comes before known because known's bottomToTop uses the cancel button's ID. Known
     * comes before the caption because the caption's bottomToTop uses the known button's ID.
     */
    public void initViews() {
        //布局
        addRotatedLayout();
        addContentLayout();
        addCancelButton();
        addKnownButton();
        addCaptionText();
    }

    public final void bindClickListeners() {

        if (knownButton != null) {
            knownButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener is read at click time, so setListener may be called after
                    // construction. With no live listener, a click does nothing, and the view
                    // never hides itself.
                    if (listener != null && listener.get() != null) {
                        listener.get().onConfirm();
                    }
                }
            });
        }

        if (this.cancelButton != null) {
            this.cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null && listener.get() != null) {
                        listener.get().onCancel();
                    }
                }
            });
        }

    }

    public final void addRotatedLayout() {
        //背景
        GradientDrawable viewBackground = new GradientDrawable();
        // The rounded white background goes on this view itself. The corner radius is 10 scaled by
        // onDeviceUpdated.
        viewBackground.setCornerRadius(10 * onDeviceUpdated);
        viewBackground.setColor(getResources().getColor(R.color.white));
        setBackground(viewBackground);

        //容器
        LinearLayout rotatedLayout_ = new LinearLayout(context);
        // An ID is guaranteed before it is read, so addContentLayout can constrain to
        // rotatedLayoutId.
        ViewHelper.ensureViewId(rotatedLayout_);
        rotatedLayoutId = rotatedLayout_.getId();

        rotatedLayout = rotatedLayout_;

        LinearLayout.LayoutParams rotatedLayoutLayoutParams =
                new LinearLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT,
                        ConstraintLayout.LayoutParams.MATCH_PARENT);

        // Width and height are swapped on purpose. After a 90 degree turn, a layout viewHeight
        // wide and viewWidth tall covers the viewWidth x viewHeight box.
        rotatedLayoutLayoutParams.height = viewWidth;
        rotatedLayoutLayoutParams.width = viewHeight;

        rotatedLayout_.setOrientation(LinearLayout.VERTICAL);
        rotatedLayout_.setLayoutParams(rotatedLayoutLayoutParams);

        // Rotation happens around the view's centre and changes only drawing, not layout bounds.
        // The translations below then move that centre to the box centre. For example, with
        // viewWidth 734 and viewHeight 672, the unrotated layout is 672 x 734 at the origin, so X
        // shifts by (734 - 672) / 2 = 31 and Y by (672 - 734) / 2 = -31, using integer division.
        rotatedLayout_.setRotation(90);

        //居中
        rotatedLayout_.setY((viewHeight - viewWidth) / 2);
        rotatedLayout_.setX((viewWidth - viewHeight) / 2);

        addView(rotatedLayout_);
    }

    public final void addContentLayout() {
        ConstraintLayout contentLayout_ = new ConstraintLayout(context);
        ViewHelper.ensureViewId(contentLayout_);
        contentLayoutId = contentLayout_.getId();

        contentLayout = contentLayout_;

        // The layout fills the rotated container, inset by 40 px on each side.
        ConstraintLayout.LayoutParams params =
                new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT,
                        ConstraintLayout.LayoutParams.MATCH_PARENT);
        params.leftMargin = 40;
        params.rightMargin = 40;

        params.bottomToBottom = rotatedLayoutId;
        params.topToTop = rotatedLayoutId;
        params.rightToRight = rotatedLayoutId;
        params.leftToLeft = rotatedLayoutId;

        contentLayout_.setLayoutParams(params);

        // Because it is added into the rotated layout, the content and every button inside it are
        // drawn rotated too.
        rotatedLayout.addView(contentLayout_);
    }

    /**
     * Full width and pinned to the bottom of the content layout, lifted by 8 scaled by
     * onDeviceUpdated.
     */
    public final void addCancelButton() {
        Button cancelButton_ = new Button(getContext());
        ViewHelper.ensureViewId(cancelButton_);
        cancelButton = cancelButton_;

        cancelButton.setText(R.string.cancel);
        cancelButton.setTextColor(Color.BLACK);
        cancelButton.setTextSize(16);
        cancelButton.setTextAlignment(Button.TEXT_ALIGNMENT_CENTER);
        cancelButton.setSingleLine();
        cancelButton.setBackgroundColor(Color.WHITE);

        ConstraintLayout.LayoutParams params =
                new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT,
                        ConstraintLayout.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = (int) (8 * onDeviceUpdated);

        params.rightToRight = contentLayoutId;
        params.leftToLeft = contentLayoutId;
        params.bottomToBottom = contentLayoutId;

        contentLayout.addView(cancelButton_,params);

    }

    /**
     * Sits directly above the cancel button, with the same 8 scaled gap.
     */
    public final void addKnownButton() {
        Button knownButton_ = new Button(context);
        ViewHelper.ensureViewId(knownButton_);
        knownButton = knownButton_;

        knownButton.setText(R.string.known);
        knownButton.setTextColor(Color.WHITE);
        knownButton.setTextSize(16);
        knownButton.setTextAlignment(Button.TEXT_ALIGNMENT_CENTER);
        knownButton.setSingleLine();
        knownButton.setBackgroundColor(getResources().getColor(R.color.appThemeYellow));

        ConstraintLayout.LayoutParams params =
                new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT,
                        ConstraintLayout.LayoutParams.WRAP_CONTENT);

        params.bottomMargin = (int) (8 * onDeviceUpdated);

        params.rightToRight = contentLayoutId;
        params.leftToLeft = contentLayoutId;
        // cancelButton must already exist here, or getId() throws.
        params.bottomToTop = cancelButton.getId();

        contentLayout.addView(knownButton_,params);

    }


    /**
     * The caption spans from the top of the content layout down to the known button, with its text
     * centred.
     */
    public final void addCaptionText() {
        TextView textView = new TextView(context);
        ViewHelper.ensureViewId(textView);
        captionText = textView;

        textView.setText(R.string.extract_video_audio_caption);
        textView.setTextColor(Color.BLACK);
        textView.setTextSize(18);
        textView.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
        ConstraintLayout.LayoutParams params =
                new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT,
                        ConstraintLayout.LayoutParams.WRAP_CONTENT);

        params.leftToLeft = contentLayoutId;
        params.rightToRight = contentLayoutId;

        params.topToTop = contentLayoutId;
        // knownButton must already exist here, or getId() throws.
        params.bottomToTop = knownButton.getId();

        contentLayout.addView(textView,params);

    }



    public interface CaptionActionListener {
        void onConfirm();
        void onCancel();
    }

    public void setListener(CaptionActionListener listener) {
        // Held weakly. ExtractAudioCaptionDialog passes itself, so its owner must keep that dialog
        // referenced for clicks to arrive.
        this.listener = new WeakReference<>(listener);
    }
}
