/*
 * Shows an ad image as a full-screen overlay inside a given ConstraintLayout and reports clicks
 * and closes to a listener. create() only stores the parent, ad data and listener, and nothing is
 * built until show() builds the views and adds the alert to the parent, filling it. The image sits
 * in a centered box 85% of the alert's width, with a round close button beneath it. Tapping the
 * image reports onAdClicked and then dismisses with isAutoClose true, while the close button
 * dismisses with false. dismiss removes the alert from the parent and then reports onAdClosed.
 */
package com.pelrono.dratanix.components.publicAbout.advertisementAlert;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import ads.AdInfo;

import app.buffer.ViewUtils;

import drawables.DrawableUtils;

import logging.LogUtils;

import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.NonNull;

import com.aochuan.dratanix.AppResources;
import com.bumptech.glide.Glide;
import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;

/**
 * 广告弹窗组件类
 */
public class JXAdvertisementAlert extends JXBaseConstraintLayout {
    // log tag
    public static final String TAG = JXAdvertisementAlert.class.getSimpleName();

    /**
     * Callbacks for the alert; the listener field may be null, and then clicks and closes go
     * unreported.
     */
    public interface AdvertisementAlertListener {
        void onAdClosed(AdInfo adInfo, boolean isAutoClose);

        void onAdClicked(AdInfo adInfo);
    }

    public ConstraintLayout parentLayout;

    public JXAdvertisementAlert.AdvertisementAlertListener listener;

    // 广告view相关
    public AdInfo adInfo;
    public JXBaseConstraintLayout contentLayout;
    public ImageView imageView;
    public ImageView closeButton;

    /**
     * Stores the arguments without building views or touching the parent, so show() must be called
     * to display the alert; a null parentLayout makes show() and dismiss() do nothing.
     */
    public static JXAdvertisementAlert create(Context context, ConstraintLayout parentLayout,
                                              AdInfo info, JXAdvertisementAlert.AdvertisementAlertListener listener) {
        JXAdvertisementAlert adComponent = new JXAdvertisementAlert(context);

        adComponent.parentLayout = parentLayout;

        adComponent.adInfo = info;

        adComponent.listener = listener;

        return adComponent;
    }

    public JXAdvertisementAlert(@NonNull Context context) {
        super(context);
    }

    // 搭建view
    private void buildAlertViews() {
        // 初始化基本样式
        setBaseStyle(0, 0, 0, Color.BLACK, 0x33);

        // 内容比例
        int width = adInfo.width == 0 ? 1 : adInfo.width;
        // Zero sizes fall back to 1 so the ratio below stays finite; width 0 and height 900 gives
        // a scale of 900.
        int height = adInfo.height == 0 ? 1 : adInfo.height;
        // Height over width: an ad 600 wide and 900 tall gives 1.5.
        float scale = height * 1.0f / width;

        // size
        float closeSize = 42 * this.displayDensity;

        /*********** 内容容器 ***********/
        this.contentLayout = new JXBaseConstraintLayout(this.context);
        this.contentLayout.setBackgroundColor(Color.TRANSPARENT);
        this.addView(this.contentLayout);
        ConstraintLayout.LayoutParams contentLayoutLP = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        // With MATCH_CONSTRAINT width this makes the content box 85% of the alert's width,
        // centered by the four constraints below; its height wraps the image and close button.
        contentLayoutLP.matchConstraintPercentWidth = 0.85f;
        contentLayoutLP.leftToLeft = parentId;
        contentLayoutLP.rightToRight = parentId;
        contentLayoutLP.topToTop = parentId;
        contentLayoutLP.bottomToBottom = parentId;
        this.contentLayout.setLayoutParams(contentLayoutLP);

        /*********** 图片容器 ***********/
        this.imageView = new ImageView(this.context);
        ViewUtils.generateId(imageView);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setOnClickListener(v -> onImageClicked());
        this.contentLayout.addView(this.imageView);
        ConstraintLayout.LayoutParams imageLP = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        // Ratio string built from the height/width scale, e.g. "w,1.5:1" for the 600x900 ad.
        imageLP.dimensionRatio = "w," + scale + ":1";
        imageLP.leftToLeft = this.contentLayout.getId();
        imageLP.rightToRight = this.contentLayout.getId();
        imageLP.topToTop = this.contentLayout.getId();
        this.imageView.setLayoutParams(imageLP);

        // 图片赋值
        Glide.with(this.context)
                .load(adInfo.imageUrl)
                .apply(createRequestOptions())
                .transform(new RoundedCorners((int) (14 * this.displayDensity)))
                .into(imageView);
        /*********** 关闭按钮 ***********/
        this.closeButton = new ImageView(this.context);
        ViewUtils.generateId(this.closeButton);
        this.closeButton.setBackground(DrawableUtils.createDrawable(Color.BLACK, 0, 0, (int) (closeSize / 2.0f), 0x7f));
        this.closeButton.setImageResource(AppResources.drawable.icon_white_close);
        this.closeButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        int padding = (int) (12 * this.displayDensity);
        this.closeButton.setPadding(padding, padding, padding, padding);
        this.closeButton.setOnClickListener(v -> onCloseClicked());
        this.contentLayout.addView(this.closeButton);
        ConstraintLayout.LayoutParams closButtonLP = new ConstraintLayout.LayoutParams(0, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        // Fixed 42dp width; the 1:1 ratio then sets the height, giving a square button.
        closButtonLP.width = (int) closeSize;
        closButtonLP.dimensionRatio = "w,1:1";
        closButtonLP.topMargin = (int) (30 * this.displayDensity);
        closButtonLP.bottomMargin = (int) (20 * this.displayDensity);
        closButtonLP.leftToLeft = this.contentLayout.getId();
        closButtonLP.rightToRight = this.contentLayout.getId();
        // Hanging the button from the image's bottom and the content's bottom, with 30dp and 20dp
        // margins, makes the wrapped content height the image height plus button plus margins.
        closButtonLP.topToBottom = this.imageView.getId();
        closButtonLP.bottomToBottom = this.contentLayout.getId();
        this.closeButton.setLayoutParams(closButtonLP);
    }

    public void show() {
        // 已经在parent中了
        if (this.parentLayout == null || this.parentLayout.indexOfChild(this) != -1) {
            return;
        }

        // 搭建view层次结构
        buildAlertViews();

        // 添加到parentLayout
        this.parentLayout.addView(this);
        // 设置位置
        int parentId = this.parentLayout.getId();
        // Set after addView; the alert fills the parent and is pinned to all four of its sides by
        // the parent's id.
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        layoutParams.leftToLeft = parentId;
        layoutParams.rightToRight = parentId;
        layoutParams.topToTop = parentId;
        layoutParams.bottomToBottom = parentId;
        this.setLayoutParams(layoutParams);
    }

    public void dismiss(boolean isAutoClose) {
        // Returns early when not attached, so a second dismiss call is ignored and onAdClosed
        // fires at most once per attachment.
        if (this.parentLayout == null || this.parentLayout.indexOfChild(this) == -1) {
            return;
        }
        // Removal happens before the callback, so the listener sees the alert already detached.
        this.parentLayout.removeView(this);
        if (this.listener != null) {
            this.listener.onAdClosed(adInfo, isAutoClose);
        }
    }

    private void onCloseClicked() {
        LogUtils.log(TAG, "广告组件 - 关闭按钮点击");
        this.dismiss(false);
    }

    /**
     * The click is reported before dismiss(true), so onAdClicked precedes onAdClosed for the same
     * tap; dismiss still runs with no listener.
     */
    public final void onImageClicked() {
        LogUtils.log(TAG, "广告组件 - 图片点击");
        if (listener != null) {
            listener.onAdClicked(this.adInfo);
        }
        this.dismiss(true);
    }

    /**
     * Options passed to Glide for the ad image; AUTOMATIC lets Glide choose what to keep in its
     * disk cache for the URL.
     */
    public final RequestOptions createRequestOptions() {
        RequestOptions options = new RequestOptions();
        options.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
        return options;
    }
}
