/*
 * Builds one slider cell in code: a transparent rounded card holding a center-cropped image, plus
 * a gray caption below it. The caption appears only when a title is requested and the default
 * locale's language contains "zh". The constructor lays everything out through setupLayout.
 * Afterwards icon is always set, but label is set only in the captioned case, so callers fill them
 * in and must null-check label. onInit and the stroke-background override style the cell's own
 * outline.
 */
package com.pelrono.dratanix.components.camera.mireLorView.other;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;

import java.util.Locale;

import app.util.ViewRotationUtils;

public class JXMireLorSliderItem extends JXBaseConstraintLayout {
    public TextView label;
    public ImageView icon;
    public boolean selected=false;


    public JXMireLorSliderItem(@NonNull Context context, int width, boolean hasTitle,boolean wideScreen) {
        super(context);
        setupLayout(width, hasTitle,wideScreen);
    }

    /**
     * The caller fixes the width and the height follows the parent. The image's height and the
     * presence of the caption depend on the same condition, so the two checks below must change
     * together.
     */
    public final void setupLayout(int width, boolean hasTitle,boolean wideScreen) {
        //设置根节点尺寸
        ConstraintLayout.LayoutParams rootParams = new ConstraintLayout.LayoutParams(width, LayoutParams.MATCH_PARENT);
        setLayoutParams(rootParams);
        //ImageBox
        CardView imageBox = new CardView(getContext());
        ViewRotationUtils.ensureViewId(imageBox);
        imageBox.setElevation(0f);
        imageBox.setRadius(20f);
        imageBox.setCardBackgroundColor(0x00000000);
        int imageBoxId = imageBox.getId();
        // A height of 0 is MATCH_CONSTRAINT, so the constraints and the ratio set below resolve
        // it.
        ConstraintLayout.LayoutParams imageBoxParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, 0);
        imageBoxParams.leftToLeft = viewId;
        imageBoxParams.topToTop = viewId;
        imageBoxParams.rightToRight = viewId;
        // With a caption, the card takes 78% of the cell height and leaves its bottom free for the
        // 22% caption row. Without one, its bottom is tied to the cell.
        if (hasTitle && Locale.getDefault().getLanguage().contains("zh")) {
            imageBoxParams.matchConstraintPercentHeight = 0.78F;
        } else {
            imageBoxParams.bottomToBottom = viewId;
        }
        if (wideScreen) {
            imageBoxParams.dimensionRatio = "16:9";
        } else {
            // The H prefix makes ConstraintLayout derive the height from the width, giving a
            // square. The 16:9 ratio carries no side prefix.
            imageBoxParams.dimensionRatio = "H,1:1";
        }
        addView(imageBox, imageBoxParams);

        //ImageImage
        ImageView imageImage = new ImageView(getContext());
        ViewRotationUtils.ensureViewId(imageImage);
        // CENTER_CROP fills the card and crops whichever side overflows, keeping the image's
        // aspect.
        imageImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        int imageImageId = imageImage.getId();
        icon = imageImage;
        ConstraintLayout.LayoutParams imageImageParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        imageImageParams.leftToLeft = imageBoxId;
        imageImageParams.topToTop = imageBoxId;
        imageImageParams.rightToRight = imageBoxId;
        imageImageParams.bottomToBottom = imageBoxId;
        imageBox.addView(imageImage, imageImageParams);

        //textView图片标题
        if (hasTitle && Locale.getDefault().getLanguage().contains("zh")) {
            TextView textView = new TextView(getContext());
            textView.setTextColor(getResources().getColor(R.color.gray));
            textView.setTextAlignment(TEXT_ALIGNMENT_CENTER);
            label = (textView);
            ConstraintLayout.LayoutParams textParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, 0);
            // 5 dp converted with density, so a density of 3 gives 15 px.
            int topMargin = (int) (5 * density);
            textParams.topMargin = topMargin;
            textParams.leftToLeft = viewId;
            textParams.topToBottom = imageBoxId;
            textParams.rightToRight = viewId;
            textParams.bottomToBottom = viewId;
            textParams.matchConstraintPercentHeight = 0.22F;
            label.setLayoutParams(textParams);

            addView(label);
        }
    }

    @Override
    public void onInit() {
        applyDefaultDialogStyle();
        // setPadding takes pixels, so these 10 px side paddings do not scale with density.
        setPadding(10, 0, 10, 0);
    }

    @Override
    public void setRoundedStrokeBackground(int cornerRadiusDp, int strokeWidthDp, @ColorInt int strokeColor) {
        GradientDrawable shapeDrawable = new GradientDrawable();
        // 设置描边宽度和颜色（宽度参数单位是像素，需转换DP为PX）
        int strokeWidthPx = (int) (strokeWidthDp * density);
        shapeDrawable.setStroke(strokeWidthPx, strokeColor);
        // 设置四边圆角半径
        shapeDrawable.setCornerRadius(cornerRadiusDp * density);
        // 设置背景填充色
        shapeDrawable.setColor(getResources().getColor(R.color.transparent));
        // 将GradientDrawable设置为View的背景
        setBackground(shapeDrawable);
    }
}
