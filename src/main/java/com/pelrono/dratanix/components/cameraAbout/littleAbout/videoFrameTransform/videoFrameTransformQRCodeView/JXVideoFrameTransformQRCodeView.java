/*
 * Builds a white card, centered at 75% of this view's width, that shows a QR code. The card holds
 * a top bar with close and help icons, a square QR area with a loading icon, and a tip text below.
 * buildViews creates these in order, and each step anchors to views made by earlier steps. The
 * loading icon turns once for 500 ms; when the turn ends, the QR image and the title view (if one
 * was built) become visible, so a bitmap given to setQrCodeBitmap appears only then. Taps on the
 * two icons reach a weakly held ActionListener through onClick.
 */
package com.pelrono.dratanix.components.cameraAbout.littleAbout.videoFrameTransform.videoFrameTransformQRCodeView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import drawables.BackgroundFactory;
import views.ViewHelper;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;

import java.lang.ref.WeakReference;

/**
 * Acts as its own click listener so onClick can tell the two icons apart by id.
 */
public class JXVideoFrameTransformQRCodeView extends JXBaseConstraintLayout implements View.OnClickListener {

    /**
     * Last non-empty value passed to setTitle. It is kept even when no title view exists.
     */
    public String title;
    public boolean isLoaded = false;

    public JXBaseConstraintLayout contentLayout;
    public JXBaseConstraintLayout bottomContainer;

    public ImageView closeButton;
    public ImageView helpButton;
    public ImageView loadingIcon;
    public JXBaseConstraintLayout qrArea;
    public ImageView qrImage;
    public TextView titleView;
    public TextView tipView;
    public WeakReference<ActionListener> listenerRef;
    public JXVideoFrameTransformQRCodeView(@NonNull Context context) {
        super(context);
        this.setClickListeners();
    }

    public JXVideoFrameTransformQRCodeView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.setClickListeners();
    }

    /**
     * 加载初始化
     */
    @Override
    public void buildViews() {
        // Order matters here: addButtonContainer needs contentLayout, addQrArea anchors below
        // bottomContainer, and addTipView anchors below qrArea.
        this.initBase();
        this.addContentLayout();
        this.addButtonContainer();
        this.addQrArea();
        this.addTipView();
    }

    /**
     * 主体布局
     */
    public final void addContentLayout() {
        JXBaseConstraintLayout contentLayout = new JXBaseConstraintLayout(this.getContext());
        Drawable contentLayoutBackgroundDrawable = BackgroundFactory.createBackground(
                Color.WHITE,
                this.getResources().getColor(R.color.transparent),
                0,
                25
        );
        contentLayout.setBackground(contentLayoutBackgroundDrawable);
        this.contentLayout = contentLayout;

        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        lp.leftToLeft = parentId;
        lp.rightToRight = parentId;
        lp.topToTop = parentId;
        lp.bottomToBottom = parentId;

        // The width is 75% of this view, and the 1:1.1 ratio derives the height from it. In a
        // 1000-pixel-wide view the card is 750 wide and 825 tall, centered by the four parent
        // constraints.
        lp.matchConstraintPercentWidth = 0.75f;
        lp.dimensionRatio = "1:1.1";
        contentLayout.setLayoutParams(lp);

        this.addView(contentLayout);
    }

    /**
     * 内容布局
     */
    public final void addButtonContainer() {
        JXBaseConstraintLayout contentLayout = this.contentLayout;
        int contentLayoutId = contentLayout.getId();

        // 内容布局-顶部布局
        JXBaseConstraintLayout bottomContainer = new JXBaseConstraintLayout(getContext());
        this.bottomContainer = bottomContainer;

        // Spans the card width at its top, 5 scaled units down, with a height requested as 10% of
        // the card. It holds the close and help icons.
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        lp.topMargin = (int)(5 * this.onDeviceUpdated);
        lp.leftToLeft = contentLayoutId;
        lp.topToTop = contentLayoutId;
        lp.rightToRight = contentLayoutId;

        lp.matchConstraintPercentHeight = 0.1f;
        bottomContainer.setLayoutParams(lp);

        contentLayout.addView(bottomContainer);

        // 内容布局-顶部布局-关闭按钮
        this.addCloseButton(bottomContainer);

        // 内容布局-顶部布局-帮助按钮
        this.addHelpButton(bottomContainer);
    }

    /**
     * 内容布局-顶部关闭按钮
     * @param bottomContainer 顶部容器布局
     */
    public final void addCloseButton(JXBaseConstraintLayout bottomContainer) {
        int bottomContainerId = bottomContainer.getId();

        ImageView imageView = new ImageView(context);
        ViewHelper.assignViewId(imageView);
        imageView.setImageResource(R.drawable.delete_icon);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        this.closeButton = imageView;

        // Sized inside the bar by top and bottom margins of 13 and 10 scaled units, with a 1:1
        // ratio that derives width from height and a 10% width share. It sits at the bar's left
        // edge with a 13-unit margin.
        ConstraintLayout.LayoutParams imageParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        imageParams.topMargin = (int)(13.0f * this.onDeviceUpdated);
        imageParams.bottomMargin = (int)(10.0f * this.onDeviceUpdated);
        imageParams.leftMargin = (int)(13.0f * this.onDeviceUpdated);
        imageParams.leftToLeft = bottomContainerId;
        imageParams.topToTop = bottomContainerId;
        imageParams.bottomToBottom = bottomContainerId;

        imageParams.matchConstraintPercentWidth = 0.1f;
        imageParams.dimensionRatio = "W,1:1";
        imageView.setLayoutParams(imageParams);

        bottomContainer.addView(imageView);
    }

    /**
     * 内容布局-顶部帮助按钮
     * @param bottomContainer 顶部容器布局
     */
    public final void addHelpButton(JXBaseConstraintLayout bottomContainer) {
        int bottomContainerId = bottomContainer.getId();

        ImageView imageView = new ImageView(context);
        ViewHelper.assignViewId(imageView);
        imageView.setImageResource(R.drawable.help_icon);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        this.helpButton = imageView;

        // Same sizing as the close icon, but pinned to the bar's right edge with a 13-unit right
        // margin.
        ConstraintLayout.LayoutParams imageParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        imageParams.topMargin = (int)(13.0f * this.onDeviceUpdated);
        imageParams.bottomMargin = (int)(10.0f * this.onDeviceUpdated);
        imageParams.rightMargin = (int)(13.0f * this.onDeviceUpdated);
        imageParams.rightToRight = bottomContainerId;
        imageParams.topToTop = bottomContainerId;
        imageParams.bottomToBottom = bottomContainerId;

        imageParams.matchConstraintPercentWidth = 0.1f;
        imageParams.dimensionRatio = "W,1:1";
        imageView.setLayoutParams(imageParams);

        bottomContainer.addView(imageView);
    }

    /**
     * Reads qrImage for its top anchor, so it must run after addQrArea. It starts invisible until
     * the loading animation ends. It does not read the stored title, so setTitle must be called
     * after it for text to show.
     */
    public final void addTitleView() {
        JXBaseConstraintLayout contentLayout = this.contentLayout;
        int contentLayoutId = contentLayout.getId();

        TextView textView = new TextView(context);
        ViewHelper.assignViewId(textView);
        textView.setTextSize(18);
        textView.setTextColor(Color.BLACK);
        textView.setTypeface(null, Typeface.BOLD);

        textView.setVisibility(View.INVISIBLE);
        this.titleView = textView;

        ConstraintLayout.LayoutParams textParams = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
        );
        textParams.leftMargin = (int)(13.0f * this.onDeviceUpdated);
        textParams.rightMargin = (int)(13.0f * this.onDeviceUpdated);
        textParams.topMargin = (int)(5.0f * this.onDeviceUpdated);
        textParams.leftToLeft = contentLayoutId;
        textParams.rightToRight = contentLayoutId;
        textParams.topToBottom = this.qrImage.getId();
        textView.setLayoutParams(textParams);

        contentLayout.addView(textView);
    }

    /**
     * Makes a square at 60% of the card width, for example 450 pixels on a 750-pixel card,
     * horizontally centered below the top bar. The loading icon is added before the QR image, so
     * the image is drawn over it once revealed.
     */
    public final void addQrArea() {
        JXBaseConstraintLayout contentLayout = this.contentLayout;
        int contentLayoutId = contentLayout.getId();

        // 内容区域（二维码图片区域）
        JXBaseConstraintLayout qrImageArea = new JXBaseConstraintLayout(this.context);
        this.qrArea = qrImageArea;

        ConstraintLayout.LayoutParams qrImageAreaParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        qrImageAreaParams.leftToLeft = contentLayoutId;
        qrImageAreaParams.rightToRight = contentLayoutId;
        qrImageAreaParams.topToBottom = this.bottomContainer.getId();

        qrImageAreaParams.matchConstraintPercentWidth = 0.6f;
        qrImageAreaParams.dimensionRatio = "1:1";
        qrImageArea.setLayoutParams(qrImageAreaParams);

        contentLayout.addView(qrImageArea);

        // 内容区域-加载中icon
        this.addLoadingIcon(qrImageArea);

        // 内容区域：二维码图片
        ImageView imageView = new ImageView(context);
        ViewHelper.assignViewId(imageView);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // Stays hidden until the loading animation's end callback shows it.
        imageView.setVisibility(View.INVISIBLE);
        this.qrImage = imageView;

        ConstraintLayout.LayoutParams qrImageParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        qrImageParams.leftToLeft = qrImageArea.getId();
        qrImageParams.rightToRight = qrImageArea.getId();
        qrImageParams.topToTop = qrImageArea.getId();
        qrImageParams.bottomToBottom = qrImageArea.getId();
        imageView.setLayoutParams(qrImageParams);

        qrImageArea.addView(imageView);
    }

    /**
     * Sits between the bottom of the QR area and the card bottom, spanning the card width less 12
     * scaled units on each side. It reads qrArea, so it must run after addQrArea.
     */
    public final void addTipView() {
        JXBaseConstraintLayout contentLayout = this.contentLayout;
        int contentLayoutId = contentLayout.getId();

        TextView textView = new TextView(context);
        ViewHelper.assignViewId(textView);
        textView.setTextSize(12);
        textView.setTextColor(Color.BLACK);
        textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        textView.setLineSpacing(4.0f * this.onDeviceUpdated, 1);
        textView.setText(this.getResources().getString(R.string.app_to_app_scan_qrcode_use_other_phone_to_scan_tips));
        this.tipView = textView;

        ConstraintLayout.LayoutParams textParams = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
        );
        textParams.leftMargin = (int)(12.0f * this.onDeviceUpdated);
        textParams.rightMargin = (int)(12.0f * this.onDeviceUpdated);
        textParams.leftToLeft = contentLayoutId;
        textParams.rightToRight = contentLayoutId;
        textParams.topToBottom = this.qrArea.getId();
        textParams.bottomToBottom = contentLayoutId;
        textView.setLayoutParams(textParams);

        contentLayout.addView(textView);
    }

    /**
     * The icon is 30 scaled units wide, with its height taken from the 1:1 ratio, and is centered
     * in the QR area by four constraints.
     */
    public final void addLoadingIcon(JXBaseConstraintLayout qrImageArea) {
        int qrImageAreaId = qrImageArea.getId();

        ImageView imageView = new ImageView(this.context);
        ViewHelper.assignViewId(imageView);
        imageView.setImageResource(R.drawable.icon_loading_chry);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        this.loadingIcon = imageView;

        ConstraintLayout.LayoutParams imageViewParams = new ConstraintLayout.LayoutParams(0, 0);
        imageViewParams.width = (int)(30.0f * this.onDeviceUpdated);
        imageViewParams.leftToLeft = qrImageAreaId;
        imageViewParams.rightToRight = qrImageAreaId;
        imageViewParams.topToTop = qrImageAreaId;
        imageViewParams.bottomToBottom = qrImageAreaId;

        imageViewParams.dimensionRatio = "1:1";
        imageView.setLayoutParams(imageViewParams);

        qrImageArea.addView(imageView);

        // One full turn about the icon's center in 500 ms at constant speed. A repeat count of 0
        // runs it once, and fillAfter keeps the final pose.
        Animation rotateAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(500);
        rotateAnimation.setRepeatCount(0);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setStartOffset(0L);

        imageView.startAnimation(rotateAnimation);

        // Registered after startAnimation, but the animation only begins on a later drawn frame,
        // so this listener still gets the end callback.
        rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            // Reveals the QR image and the title view, each only if it exists. In this class, this
            // is the only place that makes them visible.
            @Override
            public void onAnimationEnd(Animation animation) {
                //显示要显示的视图
                if (getQrImage(JXVideoFrameTransformQRCodeView.this) != null) {
                    JXVideoFrameTransformQRCodeView.this.qrImage.setVisibility(View.VISIBLE);
                }
                if (getTitleView(JXVideoFrameTransformQRCodeView.this) != null) {
                    JXVideoFrameTransformQRCodeView.this.titleView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Does nothing before contentLayout exists. Otherwise it passes the card and the width to
     * ViewHelper, choosing image sizing or default sizing by isImageView.
     */
    public void updateContentSize(int videoFrameQRCodeViewWidth, boolean isImageView) {
        JXBaseConstraintLayout contentLayout = this.contentLayout;
        if (contentLayout != null) {
            if (isImageView) {
                ViewHelper.applyImageSize(contentLayout, videoFrameQRCodeViewWidth);
            } else {
                ViewHelper.applyDefaultSize(contentLayout, videoFrameQRCodeViewWidth);
            }
        }
    }

    /**
     * Ignores a null bitmap or a missing QR image view. The bitmap becomes the view's background,
     * which stretches to the view bounds, so the FIT_CENTER scale type does not apply to it. It
     * shows once the loading animation reveals the view.
     */
    public void setQrCodeBitmap(Bitmap qrCodeBitmap) {
        if (qrCodeBitmap == null) {
            return;
        }
        if (this.qrImage == null) {
            return;
        }

        BitmapDrawable drawable = new BitmapDrawable(this.getResources(), qrCodeBitmap);

        this.qrImage.setBackground(drawable);
    }

    /**
     * Ignores null or empty titles. Otherwise it stores the text and shows it on the title view if
     * one exists.
     */
    public void setTitle(String title) {
        if (title == null || title.isEmpty()) {
            return;
        }

        this.title = title;
        if (getTitleView(this) != null) {
            getTitleView(this).setText(title);
        }
    }

    /**
     * Replaces any earlier listener. It is held weakly, so the caller must keep the listener alive
     * for taps to be reported.
     */
    public void setListener(ActionListener actionListener) {
        this.listenerRef = new WeakReference<>(actionListener);
    }

    /**
     * Registers this view for each icon that exists at the time of the call and skips a null one.
     * Icons created after a call are not wired by it.
     */
    public final void setClickListeners() {
        if (this.closeButton != null) {
            this.closeButton.setOnClickListener(this);
        }
        if (this.helpButton != null) {
            this.helpButton.setOnClickListener(this);
        }
    }

    /**
     * Matches the tapped view's id against each icon's id. The two checks run independently, and a
     * tap on any other view is ignored.
     */
    @Override
    public void onClick(View view) {
        if (this.closeButton != null && view.getId() == this.closeButton.getId()) {
            this.notifyCloseClicked();
        }
        if (this.helpButton != null && view.getId() == this.helpButton.getId()) {
            this.notifyHelpClicked();
        }
    }

    /**
     * Does nothing when no listener was set or when it has been collected.
     */
    public final void notifyHelpClicked() {
        if (this.listenerRef != null && this.listenerRef.get() != null) {
            this.listenerRef.get().onHelpClicked();
        }
    }

    /**
     * Same guard as notifyHelpClicked, forwarding the close tap instead.
     */
    public final void notifyCloseClicked() {
        if (this.listenerRef != null && this.listenerRef.get() != null) {
            this.listenerRef.get().onCloseClicked();
        }
    }

    /**
     * Static accessor that returns the field as it is, possibly null. The animation listener uses
     * it to test for the view before revealing it.
     */
    public static ImageView getQrImage(JXVideoFrameTransformQRCodeView videoFrameQRCodeView) {
        return videoFrameQRCodeView.qrImage;
    }

    public static TextView getTitleView(JXVideoFrameTransformQRCodeView videoFrameQRCodeView) {
        return videoFrameQRCodeView.titleView;
    }

    /**
     * Callbacks for the top bar's help and close icons. The card itself does not hide on a close
     * tap.
     */
    public interface ActionListener {
        void onHelpClicked();
        void onCloseClicked();
    }
}
