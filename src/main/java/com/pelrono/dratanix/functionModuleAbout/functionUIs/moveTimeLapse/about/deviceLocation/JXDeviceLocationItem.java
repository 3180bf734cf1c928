/*
 * Builds one row of the device location list in code. The row stacks a tinted mask, a centred add
 * icon, a preview image, a bottom tip text, four corner marks around the preview and a delete
 * button beside it. Every child is sized as a fraction of this row and constrained to it or to the
 * preview, so the row follows whatever size its parent gives it. setModel picks one of three looks
 * from the model's type through showType, which toggles visibility only and keeps all children in
 * place.
 */
package com.pelrono.dratanix.functionModuleAbout.functionUIs.moveTimeLapse.about.deviceLocation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Constraints;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aochuan.dratanix.R;

import locationlist.DeviceLocationModel;
import views.ViewHelper;

/**
 * Device location list item: an add placeholder, a preview image or a text, with a delete button
 */
public class JXDeviceLocationItem extends ConstraintLayout {
    /**
     * Pixels per dp, read in the constructor before initViews, which needs it for the delete
     * button margin.
     */
    public float density;
    /**
     * Id of this row, which every child constraint refers to; set in initViews.
     */
    public int rootId;
    public int maskId;
    public int addIconId;
    public int previewId;
    public View maskView;
    public View addIconView;
    public TextView tipView;
    public ImageButton deleteButton;
    public ImageView previewView;

    public JXDeviceLocationItem(@NonNull Context context) {
        this(context, null);
    }
    public JXDeviceLocationItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Order matters: initViews reads density, so initDensity must run first.
        initDensity();
        initViews();
    }

    public final void initDensity() {
        density = getContext().getResources().getDisplayMetrics().density;
    }

    public final void initViews() {
        // A row built in code has no id, so one is generated. Constraints to rootId would not
        // resolve against NO_ID.
        rootId = getId();
        if(rootId == NO_ID) {
            setId(generateViewId());
            rootId = getId();
        }

        //mask
        View v = new View(getContext());         //Mask
        ViewHelper.assignId(v);
        maskId = v.getId();
        maskView = v;
        addView(v);
        // Mask covers 76% of the row's width and 90% of its height, centred by constraining it to
        // all four sides.
        ConstraintLayout.LayoutParams lp = new Constraints.LayoutParams(Constraints.LayoutParams.MATCH_CONSTRAINT, Constraints.LayoutParams.MATCH_CONSTRAINT);
        lp.matchConstraintPercentWidth = 0.76f;
        lp.matchConstraintPercentHeight = 0.9f;
        lp.leftToLeft = rootId;
        lp.rightToRight = rootId;
        lp.topToTop = rootId;
        lp.bottomToBottom = rootId;
        v.setLayoutParams(lp);
        // Tinted with the theme colour at alpha 125 of 255, roughly half opaque. mutate() gives
        // this background its own state, so the alpha change does not spread to drawables sharing
        // it.
        v.setBackgroundColor(getResources().getColor(R.color.appThemeYellow));
        v.getBackground().mutate().setAlpha(125);

        //Add icon
        ImageView imgView = new ImageView(getContext());
        ViewHelper.assignId(imgView);
        addIconId = imgView.getId();
        addIconView = imgView;
        // Disabled and given no click handler, so it only marks the empty slot.
        imgView.setEnabled(false);
        imgView.setImageResource(R.drawable.icon_preview_add);
        imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imgView);
        lp = new Constraints.LayoutParams(Constraints.LayoutParams.MATCH_CONSTRAINT, Constraints.LayoutParams.MATCH_CONSTRAINT);
        // Width is 15% of the row, and H,1:1 derives the height from that width, keeping the icon
        // square in the centre.
        lp.matchConstraintPercentWidth = 0.15f;
        lp.dimensionRatio = "H," + 1 + ":" + 1;
        lp.leftToLeft = rootId;
        lp.rightToRight = rootId;
        lp.topToTop = rootId;
        lp.bottomToBottom = rootId;
        imgView.setLayoutParams(lp);

        //Preview image
        ImageView bitmapView = new ImageView(getContext());       //Picture
        ViewHelper.assignId(bitmapView);
        previewId = bitmapView.getId();
        previewView = bitmapView;
        addView(bitmapView);
        // Same centred 76% by 90% box as the mask, so a preview exactly replaces the placeholder
        // area.
        lp = new Constraints.LayoutParams(Constraints.LayoutParams.MATCH_CONSTRAINT, Constraints.LayoutParams.MATCH_CONSTRAINT);
        lp.matchConstraintPercentWidth = 0.76f;
        lp.matchConstraintPercentHeight = 0.9f;
        lp.leftToLeft = rootId;
        lp.rightToRight = rootId;
        lp.topToTop = rootId;
        lp.bottomToBottom = rootId;
        bitmapView.setLayoutParams(lp);

        //Tip text
        TextView textView = new TextView(getContext());           //Text
        textView.setId(generateViewId());
        textView.setTextColor(getResources().getColor(R.color.appThemeYellow));
        textView.setTextAlignment(TEXT_ALIGNMENT_CENTER);
        addView(textView);
        tipView = textView;
        // Tip text spans 76% of the width and the bottom 30% of the height. With no top
        // constraint, it sits on the row's bottom edge.
        lp = new Constraints.LayoutParams(Constraints.LayoutParams.MATCH_CONSTRAINT, Constraints.LayoutParams.MATCH_CONSTRAINT);
        lp.matchConstraintPercentWidth = 0.76f;
        lp.matchConstraintPercentHeight = 0.3f;
        lp.leftToLeft = rootId;
        lp.rightToRight = rootId;
        lp.bottomToBottom = rootId;
        textView.setLayoutParams(lp);

        ImageView imageView = new ImageView(getContext());
        imageView.setImageResource(R.drawable.icon_preview_arrow_lt);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView);
        lp = new Constraints.LayoutParams(Constraints.LayoutParams.MATCH_CONSTRAINT, Constraints.LayoutParams.MATCH_CONSTRAINT);
        // Corner mark sized at 15% of the row height, with W,1:1 setting its width from that
        // height; it is pinned to the preview's top-left corner. The next three marks repeat this
        // at the other corners.
        lp.matchConstraintPercentHeight = 0.15f;
        lp.dimensionRatio = "W," + 1 + ":" + 1;
        lp.topToTop = previewId;
        lp.leftToLeft = previewId;
        imageView.setLayoutParams(lp);

        imageView = new ImageView(getContext());
        imageView.setImageResource(R.drawable.icon_preview_arrow_rt);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView);
        lp = new Constraints.LayoutParams(Constraints.LayoutParams.MATCH_CONSTRAINT, Constraints.LayoutParams.MATCH_CONSTRAINT);
        lp.matchConstraintPercentHeight = 0.15f;
        lp.dimensionRatio = "W," + 1 + ":" + 1;
        lp.topToTop = previewId;
        lp.rightToRight = previewId;
        imageView.setLayoutParams(lp);

        imageView = new ImageView(getContext());
        imageView.setImageResource(R.drawable.icon_preview_arrow_ld);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView);
        lp = new Constraints.LayoutParams(Constraints.LayoutParams.MATCH_CONSTRAINT, Constraints.LayoutParams.MATCH_CONSTRAINT);
        lp.matchConstraintPercentHeight = 0.15f;
        lp.dimensionRatio = "W," + 1 + ":" + 1;
        lp.leftToLeft = previewId;
        lp.bottomToBottom = previewId;
        imageView.setLayoutParams(lp);

        imageView = new ImageView(getContext());
        imageView.setImageResource(R.drawable.icon_preview_arrow_rd);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView);
        lp = new Constraints.LayoutParams(Constraints.LayoutParams.MATCH_CONSTRAINT, Constraints.LayoutParams.MATCH_CONSTRAINT);
        lp.matchConstraintPercentHeight = 0.15f;
        lp.dimensionRatio = "W," + 1 + ":" + 1;
        lp.bottomToBottom = previewId;
        lp.rightToRight = previewId;
        imageView.setLayoutParams(lp);

        //Cancel button
        ImageButton imageButton = new ImageButton(getContext());
        imageButton.setImageResource(R.drawable.close2_icon);
        imageButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        deleteButton = imageButton;
        addView(imageButton);
        // Delete button is 7% of the row width and square, with its top aligned to the preview's
        // top. Its left edge sits 5 dp past the preview's right edge; at density 2.0, that margin
        // is 10 px.
        lp = new Constraints.LayoutParams(Constraints.LayoutParams.MATCH_CONSTRAINT, Constraints.LayoutParams.MATCH_CONSTRAINT);
        lp.matchConstraintPercentWidth = 0.07f;
        lp.dimensionRatio = "H," + 1 + ":" + 1;
        lp.topToTop = previewId;
        lp.leftToRight = previewId;
        lp.leftMargin = (int) (5 * density);
        imageButton.setLayoutParams(lp);
        imageButton.setPadding(0, 0, 0, 0);
        // Transparent background and zero padding leave only the icon visible and let it fill the
        // square. No click handler is set on it in this class.
        imageButton.setBackgroundColor(getResources().getColor(R.color.transparent));
    }

    // 0: add placeholder, 1: preview image, 2: text
    public final void showType(int flag) {
        if (flag == 0) {
            previewView.setVisibility(INVISIBLE);
            tipView.setVisibility(INVISIBLE);
            deleteButton.setVisibility(INVISIBLE);
            maskView.setVisibility(VISIBLE);
            addIconView.setVisibility(VISIBLE);
        } else if (flag == 1) {
            maskView.setVisibility(INVISIBLE);
            addIconView.setVisibility(INVISIBLE);
            tipView.setVisibility(INVISIBLE);
            previewView.setVisibility(VISIBLE);
            deleteButton.setVisibility(VISIBLE);
        } else if (flag == 2) {
            maskView.setVisibility(INVISIBLE);
            addIconView.setVisibility(INVISIBLE);
            previewView.setVisibility(INVISIBLE);
            tipView.setVisibility(VISIBLE);
            deleteButton.setVisibility(VISIBLE);
        }
    }

    public void setModel(DeviceLocationModel model) {
        // Type 0 also clears the preview bitmap, so a reused row shows no old image. Type 2 sets
        // the text but leaves any earlier bitmap in the hidden preview. Other types change
        // nothing.
        int type = model.type;
        if(type == 0) {
            showType(type);
            previewView.setImageBitmap(null);
        } else if(type == 1) {
            showType(type);
            previewView.setImageBitmap(model.bitmap);
        } else if(type == 2) {
            showType(type);
            tipView.setText(model.text);
        }
    }
}
