/*
 * A sideways screen of template cards built on JXBaseHorizontalLayout. The five-argument
 * constructor wraps the FilterChainProvider in a TorchSwitch and adds the mirror card, with item
 * type 0, to the root layout. addMasterCard builds a second card with item type 1. A card's use
 * click turns the torch off for type 0 or on for type 1 and is then forwarded to a weakly held
 * CardListener. That listener is also told when the view attaches to a window.
 */
package com.pelrono.dratanix.module.symeLor.main;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelrono.dratanix.module.symeLor.base.JXBaseHorizontalLayout;

import app.camera.callback.FilterChainProvider;

import app.torch.TorchSwitch;

import java.lang.ref.WeakReference;

public class JXSymeLorView extends JXBaseHorizontalLayout implements
        JXSymeLorCardView
                .UseListener{

    public static final String TAG = "JXSymeLorView";

    public interface CardListener {
        void onCardAttached(JXBaseHorizontalLayout view);
        void onCardAction(int itemType);
    }

    /**
     * Asset names passed to the cards as their video sources.
     */
    public String mirrorKey;
    public String masterKey;

    /**
     * Only the five-argument constructor creates it; onUseClick checks it for null.
     */
    public TorchSwitch helper;

    public JXSymeLorCardView mirrorCard;
    public JXSymeLorCardView masterCard;

    /**
     * addMasterCard uses it in the non-vertical branch to place the master card to the right of
     * the mirror card.
     */
    public int mirrorCardId;

    public WeakReference<CardListener> cardListener;

    public JXSymeLorView(@NonNull Context context) {
        super(context);
    }

    public JXSymeLorView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public JXSymeLorView(@NonNull Context context,
                               @Nullable AttributeSet attrs,
                               String mirrorKey,
                               String masterKey,
                               FilterChainProvider provider) {
        super(context, attrs);
        helper = new TorchSwitch(provider);
        initCards(mirrorKey, masterKey);
    }

    /**
     * addMirrorCard uses rootLayout and rootLayoutId, so the base layout must already have built
     * them when the constructor gets here.
     */
    public final void initCards(String mirrorKey, String masterKey) {
        this.mirrorKey = mirrorKey;
        this.masterKey = masterKey;
        addMirrorCard();
    }

    public final void addMirrorCard(){
        String mirrorTitle = context.getString(com.aochuan.dratanix.R.string.mirror_template);
        String mirrorSubTitle = context.getString(com.aochuan.dratanix.R.string.mirror_template_caption);
        JXSymeLorCardView mirrorCard = new JXSymeLorCardView(context,
                null, mirrorKey, mirrorTitle, mirrorSubTitle, 0);
        this.mirrorCardId = mirrorCard.getId();
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        // isVertical always returns true, so the card is centred between the root's left and right
        // edges at 55% of its width and 82% of its height; the other branch gives 36.5% by 60%
        // with a 70dp left margin.
        if (!isVertical()) {
            layoutParams.leftMargin = (int)(70 * density);
        }
        layoutParams.matchConstraintPercentWidth = isVertical() ? 0.55f : 0.365f;
        layoutParams.matchConstraintPercentHeight = isVertical() ? 0.82f : 0.60f;
        layoutParams.topToTop = rootLayoutId;
        layoutParams.leftToLeft = rootLayoutId;
        if (isVertical()) {
            layoutParams.rightToRight = rootLayoutId;
        }
        layoutParams.bottomToBottom = rootLayoutId;
        this.mirrorCard = mirrorCard;
        rootLayout.addView(mirrorCard, layoutParams);
        // Registers this view so the card's use click reaches onUseClick.
        mirrorCard.setListener(this);
    }

    public final void addMasterCard(){
        String masterTitle = context.getString(com.aochuan.dratanix.R.string.master_template);
        String masterSubTitle = context.getString(com.aochuan.dratanix.R.string.master_template_caption);

        JXSymeLorCardView masterCard = new JXSymeLorCardView(context,
                null, masterKey, masterTitle, masterSubTitle, 1);
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        if (!isVertical()) {
            layoutParams.leftMargin = (int)(70 * density);
        }
        layoutParams.matchConstraintPercentWidth = isVertical() ? 0.55f : 0.365f;
        layoutParams.matchConstraintPercentHeight = isVertical() ? 0.82f : 0.60f;
        // This assignment comes after the 70dp one, so the left margin is 10dp in both branches.
        layoutParams.leftMargin = (int)(10 * density);
        layoutParams.topToTop = rootLayoutId;
        if (isVertical()) {
            // The chained assignment anchors both sides to the root, which centres the card.
            layoutParams.rightToRight = layoutParams.leftToLeft = rootLayoutId;
        } else {
            layoutParams.leftToRight = this.mirrorCardId;
        }
        layoutParams.bottomToBottom = rootLayoutId;
        this.masterCard = masterCard;
        rootLayout.addView(masterCard, layoutParams);
        masterCard.setListener(this);

    }

    /**
     * Fixed at true, which selects the vertical sizing in both card builders.
     */
    public final boolean isVertical(){
        return true;
    }

    /**
     * Reports true where the base class reports false; isRecording below does the same.
     */
    @Override
    public boolean isSessionActive() {
        return true;
    }

    @Override
    public void onAttachedToWindow() {
        // super records the attach time that isClickable uses, and only then is the listener given
        // this view.
        super.onAttachedToWindow();
        if (this.cardListener != null && this.cardListener.get() != null){
            this.cardListener.get().onCardAttached(this);
        }
    }

    public void setCardListener(CardListener cardListener){
        this.cardListener = new WeakReference<>(cardListener);
    }

    @Override
    public boolean isRecording() {
        return true;
    }

    @Override
    public void onUseClick(int itemType) {
        if (itemType == 0) {
            if (helper != null) {
                helper.disableTorch();
            }

        } else if (itemType == 1) {
            if (helper != null) {
                helper.enableTorch();
            }
        }
        if (this.cardListener != null && this.cardListener.get() != null){
            this.cardListener.get().onCardAction(itemType);
        }
    }
}
