/*
 * Shows one slot for a saved device location in one of three states: an empty slot with an add
 * icon, a saved picture, or a saved name. The constructor reads screen density and builds every
 * child once, placing each one with percentage constraints against this item's own id. The
 * children are a semi-transparent yellow background, a centred add icon, the picture view, a
 * bottom label, four corner marks pinned to the picture view, and a close button beside it.
 * showState switches visibility between the states, and setModel picks the state from the model's
 * type and fills in the bitmap or the label.
 */
package com.pelrono.dratanix.components.camera.timeLapse.deviceLocation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Constraints;

import com.aochuan.dratanix.R;

import app.util.ViewRotationUtils;
import location.DeviceLocationModel;

public class JXDeviceLocationItem extends ConstraintLayout {
    /**
     * Used only to turn the close button's 5dp start margin into pixels.
     */
    public float density;

    /**
     * The id that every child constraint refers to as the parent.
     */
    public int parentId;

    public View backgroundView;
    public int backgroundViewId;

    public View addIcon;
    public int addIconId;

    public ImageView imageView;
    public int imageViewId;

    public TextView label;

    public ImageButton closeButton;

    public JXDeviceLocationItem(@NonNull Context context) {
        this(context,null);
    }
    public JXDeviceLocationItem(@NonNull Context context, @Nullable AttributeSet attrs){
        super(context,attrs);

        readDensity();
        buildChildViews();
    }

    public final void readDensity(){
        this.density = getContext().getResources().getDisplayMetrics().density;
    }

    public final void buildChildViews(){
        // -1 is View.NO_ID. Without a real id here, constraints pointing at parentId would have
        // nothing to resolve to.
        if ((this.parentId = this.getId()) == -1){
            this.setId(View.generateViewId());
            this.parentId = this.getId();
        }

        //添加背景：黄色半透明，宽高0.76,0.9
        View bkgView = new View(getContext());
        ViewRotationUtils.ensureViewId(bkgView);
        this.backgroundViewId = bkgView.getId();
        this.backgroundView = bkgView;
        addView(bkgView);
        // Fills 76% of the item's width and 90% of its height, centred on all four sides.
        LayoutParams lp1 = new Constraints.LayoutParams(Constraints.LayoutParams.MATCH_CONSTRAINT,Constraints.LayoutParams.MATCH_CONSTRAINT);
        lp1.matchConstraintPercentWidth = 0.76f;
        lp1.matchConstraintPercentHeight = 0.9f;
        lp1.startToStart = this.parentId;
        lp1.endToEnd = this.parentId;
        lp1.topToTop = this.parentId;
        lp1.bottomToBottom = this.parentId;
        bkgView.setLayoutParams(lp1);
        bkgView.setBackgroundColor(getResources().getColor(R.color.appThemeYellow));
        // mutate gives this view its own copy of the drawable, so alpha 125 of 255 (about half)
        // changes only this background.
        bkgView.getBackground().mutate().setAlpha(125);

        //添加按钮：加号图片，宽0.15，正方形
        ImageView image = new ImageView(getContext());
        ViewRotationUtils.ensureViewId(image);
        this.addIconId = image.getId();
        this.addIcon = image;
        image.setEnabled(false);
        image.setImageResource(R.drawable.icon_preview_add);   // 设置图片
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);    // 设置适应View尺寸并居中
        addView(image);
        LayoutParams lp2 = new Constraints.LayoutParams(Constraints.LayoutParams.MATCH_CONSTRAINT,Constraints.LayoutParams.MATCH_CONSTRAINT);
        lp2.matchConstraintPercentWidth = 0.15f;
        // "H,1:1" derives the height from the width, so the icon is a square 15% of the item's
        // width, centred.
        lp2.dimensionRatio = "H,1:1";
        lp2.startToStart = this.parentId;
        lp2.endToEnd = this.parentId;
        lp2.topToTop = this.parentId;
        lp2.bottomToBottom = this.parentId;
        image.setLayoutParams(lp2);

        //定位图片：收藏图片，宽高0.76,0.9
        ImageView image2 = new ImageView(getContext());
        ViewRotationUtils.ensureViewId(image2);
        this.imageViewId = image2.getId();
        this.imageView = image2;
        addView(image2);
        // Uses the same 76% × 90% centred box as the background, so a saved picture covers the
        // area the empty slot used.
        LayoutParams lp3 = new Constraints.LayoutParams(Constraints.LayoutParams.MATCH_CONSTRAINT,Constraints.LayoutParams.MATCH_CONSTRAINT);
        lp3.matchConstraintPercentWidth = 0.76f;
        lp3.matchConstraintPercentHeight = 0.9f;
        lp3.startToStart = this.parentId;
        lp3.endToEnd = this.parentId;
        lp3.topToTop = this.parentId;
        lp3.bottomToBottom = this.parentId;
        image2.setLayoutParams(lp3);

        //定位文本：收藏名称，文本居中，宽高0.76,0.3
        TextView text = new TextView(getContext());
        int textId = View.generateViewId();
        text.setId(textId);
        text.setTextColor(getResources().getColor(R.color.appThemeYellow));
        text.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        this.addView(text);
        // Only the bottom edge is constrained vertically, so the 30%-high label sits at the bottom
        // of the item.
        LayoutParams lp8 = new Constraints.LayoutParams(Constraints.LayoutParams.MATCH_CONSTRAINT,Constraints.LayoutParams.MATCH_CONSTRAINT);
        lp8.matchConstraintPercentWidth = 0.76f;
        lp8.matchConstraintPercentHeight = 0.3f;
        lp8.startToStart = this.parentId;
        lp8.endToEnd = this.parentId;
        lp8.bottomToBottom = this.parentId;
        text.setLayoutParams(lp8);
        this.label = text;

        //定位边框：定位图片四角的边框图标

        ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;

        ImageView img1 = new ImageView(getContext());
        img1.setImageResource(R.drawable.icon_preview_arrow_lt);   // 设置图片
        img1.setScaleType(scaleType);    // 设置适应View尺寸并居中
        addView(img1);
        // Each corner mark is 15% of the item's height, with "W,1:1" making it square. The mark is
        // pinned to one corner of the picture view: this one at top-start, then top-end,
        // bottom-start and bottom-end. showState never hides these marks, so they stay visible in
        // every state.
        LayoutParams cornerLp1 = new Constraints.LayoutParams(Constraints.LayoutParams.MATCH_CONSTRAINT,Constraints.LayoutParams.MATCH_CONSTRAINT);
        cornerLp1.matchConstraintPercentHeight = 0.15f;
        cornerLp1.dimensionRatio = "W,1:1";
        cornerLp1.startToStart = this.imageViewId;
        cornerLp1.topToTop = this.imageViewId;
        img1.setLayoutParams(cornerLp1);


        ImageView img2 = new ImageView(getContext());
        img2.setImageResource(R.drawable.icon_preview_arrow_rt);   // 设置图片
        img2.setScaleType(scaleType);    // 设置适应View尺寸并居中
        addView(img2);
        LayoutParams cornerLp2 = new Constraints.LayoutParams(Constraints.LayoutParams.MATCH_CONSTRAINT,Constraints.LayoutParams.MATCH_CONSTRAINT);
        cornerLp2.matchConstraintPercentHeight = 0.15f;
        cornerLp2.dimensionRatio = "W,1:1";
        cornerLp2.endToEnd = this.imageViewId;
        cornerLp2.topToTop = this.imageViewId;
        img2.setLayoutParams(cornerLp2);


        ImageView img3 = new ImageView(getContext());
        img3.setImageResource(R.drawable.icon_preview_arrow_ld);   // 设置图片
        img3.setScaleType(scaleType);    // 设置适应View尺寸并居中
        addView(img3);
        LayoutParams cornerLp3 = new Constraints.LayoutParams(Constraints.LayoutParams.MATCH_CONSTRAINT,Constraints.LayoutParams.MATCH_CONSTRAINT);
        cornerLp3.matchConstraintPercentHeight = 0.15f;
        cornerLp3.dimensionRatio = "W,1:1";
        cornerLp3.bottomToBottom = this.imageViewId;
        cornerLp3.startToStart = this.imageViewId;
        img3.setLayoutParams(cornerLp3);


        ImageView img4 = new ImageView(getContext());
        img4.setImageResource(R.drawable.icon_preview_arrow_rd);   // 设置图片
        img4.setScaleType(scaleType);    // 设置适应View尺寸并居中
        addView(img4);
        LayoutParams cornerLp4 = new Constraints.LayoutParams(Constraints.LayoutParams.MATCH_CONSTRAINT,Constraints.LayoutParams.MATCH_CONSTRAINT);
        cornerLp4.matchConstraintPercentHeight = 0.15f;
        cornerLp4.dimensionRatio = "W,1:1";
        cornerLp4.bottomToBottom = this.imageViewId;
        cornerLp4.endToEnd = this.imageViewId;
        img4.setLayoutParams(cornerLp4);


        //定位删除：“x”按钮，位于定位图片右侧5dp

        ImageButton closeButton = new ImageButton(getContext());
        closeButton.setImageResource(R.drawable.close2_icon);   // 设置图片
        closeButton.setScaleType(ImageView.ScaleType.FIT_CENTER);    // 设置适应View尺寸并居中
        this.closeButton = closeButton;
        addView(closeButton);
        // 7% of the item's width and made square by "H,1:1". It is placed just past the picture
        // view's end edge, aligned to its top.
        Constraints.LayoutParams closeLp = new Constraints.LayoutParams(Constraints.LayoutParams.MATCH_CONSTRAINT,Constraints.LayoutParams.MATCH_CONSTRAINT);
        closeLp.matchConstraintPercentWidth = 0.07f;
        closeLp.dimensionRatio = "H,1:1";
        closeLp.startToEnd = this.imageViewId;
        closeLp.topToTop = this.imageViewId;
        closeLp.leftMargin = (int)(density*5);
        closeButton.setLayoutParams(closeLp);
        // Zero padding and a transparent background let the icon fill the whole square.
        closeButton.setPadding(0, 0, 0, 0);
        // 去除ImageButton默认添加的背景
        closeButton.setBackgroundColor(getResources().getColor(R.color.transparent));
    }


    /**
     * Each branch sets all five toggled views, so switching states leaves nothing from the
     * previous state showing. Any type other than 0, 1 or 2 leaves visibility unchanged.
     */
    public final void showState(int type){
        //type范围为 0-2
        //0: 显示添加按钮和背景
        //1: 显示收藏图片和关闭按钮
        //2: 显示收藏文字和关闭按钮
        if (type == 0){
            imageView.setVisibility(INVISIBLE);
            label.setVisibility(INVISIBLE);
            closeButton.setVisibility(INVISIBLE);
            backgroundView.setVisibility(VISIBLE);
            addIcon.setVisibility(VISIBLE);
        }
        else if (type == 1){
            backgroundView.setVisibility(INVISIBLE);
            addIcon.setVisibility(INVISIBLE);
            label.setVisibility(INVISIBLE);
            imageView.setVisibility(VISIBLE);
            closeButton.setVisibility(VISIBLE);
        }
        else if (type == 2){
            backgroundView.setVisibility(INVISIBLE);
            addIcon.setVisibility(INVISIBLE);
            imageView.setVisibility(INVISIBLE);
            label.setVisibility(VISIBLE);
            closeButton.setVisibility(VISIBLE);
        }
    }


    public void setModel(DeviceLocationModel model){
        // A null model throws here. Types outside 0–2 change nothing.
        int type = model.type;
        if (type == 0){
            this.showState(type);
            // Clears the old bitmap so a reused item does not keep the previous picture in memory
            // or on screen.
            this.imageView.setImageBitmap(null);
        }
        else if (type == 1){
            this.showState(type);
            this.imageView.setImageBitmap(model.bitmap);
        }
        else if (type == 2){
            this.showState(type);
            // The previous bitmap is not cleared in this branch; it is only hidden by showState.
            this.label.setText(model.label);
        }
    }
}
