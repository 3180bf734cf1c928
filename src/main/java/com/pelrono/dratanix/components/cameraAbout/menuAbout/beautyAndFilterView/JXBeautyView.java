/*
 * Builds a panel with an "original" toggle and three beauty sliders, and turns user input on them
 * into BeautyListener callbacks. buildLayout stacks four equal rows and puts a label plus either a
 * Switch or a JXBeautySeekBar in each. Every slider carries a beautyType code (1, 2 or 3) that its
 * listener reports back. The switch and the sliders are tied together: while the switch is checked
 * all three sliders are disabled, and the switch track turns yellow. applyBeautyParams pushes an
 * EffectSnapshot back into the controls, and the listener is held only weakly throughout.
 */
package com.pelrono.dratanix.components.cameraAbout.menuAbout.beautyAndFilterView;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;

import effect.EffectSnapshot;

import views.ViewHelper;

import app.buffer.LogUtils;

import java.lang.ref.WeakReference;

/**
 * Views are created in code rather than inflated, so the public fields below stay null until
 * buildLayout has run, and every method that touches them depends on that.
 */
public class JXBeautyView extends JXBaseConstraintLayout {

    public static final String         TAG        = "JXBeautyView";
    public              JXBeautySeekBar whiteningSeekBar;
    public              JXBeautySeekBar ruddySeekBar;
    public Switch                originalSwitch;
    public JXBeautySeekBar dermabrasionSeekBar;
    /**
     * Held weakly, so the view never keeps its listener alive; the caller must keep its own strong
     * reference or callbacks silently stop once the listener is collected.
     */
    public               WeakReference<BeautyListener> listenerRef;
    public JXBeautyTextView whiteningLabel;
    public JXBeautyTextView ruddyLabel;
    public JXBeautyTextView dermabrasionLabel;
    public JXBeautyTextView originalLabel;

    /**
     * beautyType is the code stored on the slider that fired: 1 for dermabrasion, 2 for whitening,
     * 3 for ruddy.
     */
    public interface BeautyListener {
        void onOriginalCheckedChanged(boolean enabled);
        void onBeautyProgressChanged(int beautyType, int progress, int maxProgress);
        void onBeautyTrackingStopped(int beautyType);
    }

    public JXBeautyView(@NonNull Context context) {
        this(context, null);
    }

    public JXBeautyView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initBase() {
        super.initBase();
    }

    /**
     * Used both as every slider's max and as the maxProgress reported to the listener, so a
     * listener can normalise, e.g. progress 40 with max 100 gives 0.4.
     */
    public int getMaxSeekBarValue() {
        return 100;
    }

    /**
     * Builds four rows, each 25% of the parent's height and chained top to bottom: original
     * toggle, then dermabrasion, whitening and ruddy. Inside each row a label takes the left 25%
     * of the width and the control fills the rest.
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    @Override
    public void buildLayout() {

        ConstraintLayout parentLayout = new ConstraintLayout(getContext());
        ViewHelper.assignViewId(parentLayout);
        int aaa = parentLayout.getId();
        this.addView(parentLayout);
        LayoutParams parentLay = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        parentLay.leftToLeft = parentId;
        parentLay.topToTop = parentId;
        parentLay.rightToRight = parentId;
        parentLay.bottomToBottom = parentId;
        parentLayout.setLayoutParams(parentLay);
        parentLay.horizontalWeight = 0;

        // The first row anchors to the parent's top; each later row uses topToBottom on the
        // previous row's id, which is why every id is read right after assignViewId and before the
        // next row is built.
        ConstraintLayout beautyImgLayout = new ConstraintLayout(getContext());
        ViewHelper.assignViewId(beautyImgLayout);
        int bbb = beautyImgLayout.getId();
        ConstraintLayout.LayoutParams beautyImgLay = new ConstraintLayout.LayoutParams(LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        beautyImgLay.leftToLeft = aaa;
        beautyImgLay.topToTop = aaa;
        beautyImgLay.rightToRight = aaa;
        // Four rows at 0.25 each fill the parent exactly; changing one fraction without the others
        // leaves a gap or pushes the last row out of bounds.
        beautyImgLay.matchConstraintPercentHeight = 0.25f;
        parentLayout.addView(beautyImgLayout,beautyImgLay);

        ConstraintLayout dermabrasionLayout = new ConstraintLayout(getContext());
        ViewHelper.assignViewId(dermabrasionLayout);
        int ddd = dermabrasionLayout.getId();
        ConstraintLayout.LayoutParams dermabrasionLay = new ConstraintLayout.LayoutParams(LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        dermabrasionLay.leftToLeft = aaa;
        dermabrasionLay.rightToRight = aaa;
        dermabrasionLay.topToBottom = bbb;
        dermabrasionLay.matchConstraintPercentHeight = 0.25f;
        parentLayout.addView(dermabrasionLayout,dermabrasionLay);

        ConstraintLayout whiteningLayout = new ConstraintLayout(getContext());
        ViewHelper.assignViewId(whiteningLayout);
        int whiteningBb = whiteningLayout.getId();
        ConstraintLayout.LayoutParams whiteningLay = new ConstraintLayout.LayoutParams(LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        whiteningLay.leftToLeft = aaa;
        whiteningLay.rightToRight = aaa;
        whiteningLay.topToBottom = ddd;
        whiteningLay.matchConstraintPercentHeight = 0.25f;
        parentLayout.addView(whiteningLayout,whiteningLay);

        ConstraintLayout ruddyLayout = new ConstraintLayout(getContext());
        ViewHelper.assignViewId(ruddyLayout);
        int rruddyId = ruddyLayout.getId();
        ConstraintLayout.LayoutParams ruddyLay = new ConstraintLayout.LayoutParams(LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        ruddyLay.leftToLeft = aaa;
        ruddyLay.rightToRight = aaa;
        ruddyLay.topToBottom = whiteningBb;
        ruddyLay.matchConstraintPercentHeight = 0.25f;
        parentLayout.addView(ruddyLayout,ruddyLay);

        JXBeautyTextView beautyTextView = new JXBeautyTextView(getContext());
        beautyTextView.setTextColorRes(R.color.white);
        beautyTextView.setSelectedState(false);
        ViewHelper.assignViewId(beautyTextView);
        int originalImgId = beautyTextView.getId();
        beautyTextView.setText(getContext().getText(R.string.beautyView_originalImg));
        beautyTextView.setTextSize(14);
        originalLabel = beautyTextView;
        ConstraintLayout.LayoutParams beautyTextViewLayoutParamTwo = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, LayoutParams.WRAP_CONTENT);
        beautyTextViewLayoutParamTwo.matchConstraintPercentWidth = 0.25f;
        beautyTextViewLayoutParamTwo.leftToLeft = bbb;
        beautyTextViewLayoutParamTwo.bottomToBottom = bbb;
        beautyTextViewLayoutParamTwo.topToTop = bbb;
        beautyImgLayout.addView(beautyTextView,beautyTextViewLayoutParamTwo);

        // The switch starts checked and its listener is attached only afterwards, so this initial
        // state fires no callback; the sliders are disabled further down to match the checked
        // state.
        originalSwitch = new Switch(getContext());
        ViewHelper.assignViewId(originalSwitch);
        originalSwitch.setChecked(true);
        // Same yellow, rounded and white-stroked track that updateSliderState builds for the
        // checked state, so the first draw matches later toggles.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(getResources().getColor(R.color.appThemeYellow));
        drawable.setCornerRadius(40);
        drawable.setStroke(2,getResources().getColor(R.color.white));
        originalSwitch.setTrackDrawable(drawable);
        originalSwitch.setThumbResource(R.drawable.switch_thumb);

        // Stretches from the label's right edge to the row's right edge and takes half of the
        // row's width.
        ConstraintLayout.LayoutParams xiaoSwitchLayoutParam = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, LayoutParams.WRAP_CONTENT);
        xiaoSwitchLayoutParam.topToTop = bbb;
        xiaoSwitchLayoutParam.leftToRight = originalImgId;
        xiaoSwitchLayoutParam.bottomToBottom = bbb;
        xiaoSwitchLayoutParam.rightToRight = bbb;
        xiaoSwitchLayoutParam.matchConstraintPercentWidth = 0.5f;
        beautyImgLayout.addView(originalSwitch,xiaoSwitchLayoutParam);

        originalSwitch.setOnCheckedChangeListener(createCheckedListener());

        JXBeautyTextView dermabrasionImg = new JXBeautyTextView(getContext());
        dermabrasionImg.setTextColorRes(R.color.white);
        ViewHelper.assignViewId(dermabrasionImg);
        int dermabrasionImgId = dermabrasionImg.getId();
        dermabrasionImg.setText(getContext().getText(R.string.beautyView_dermabrasionImg));
        dermabrasionImg.setTextSize(14);
        dermabrasionLabel = dermabrasionImg;
        ConstraintLayout.LayoutParams dermabrasionImgLp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, LayoutParams.WRAP_CONTENT);
        dermabrasionImgLp.matchConstraintPercentWidth = 0.25f;
        dermabrasionImgLp.leftToLeft = ddd;
        dermabrasionImgLp.bottomToBottom = ddd;
        dermabrasionImgLp.topToTop = ddd;
        dermabrasionLayout.addView(dermabrasionImg,dermabrasionImgLp);

        dermabrasionSeekBar = new JXBeautySeekBar(getContext());
        // Code 1 is reported to the listener for this slider.
        dermabrasionSeekBar.beautyType = 1;
        ViewHelper.assignViewId(dermabrasionSeekBar);
        int dAssId = dermabrasionSeekBar.getId();
        dermabrasionSeekBar.setMax(getMaxSeekBarValue());
        SeekBar.OnSeekBarChangeListener dListener = createSeekBarListener();
        dermabrasionSeekBar.setOnSeekBarChangeListener(dListener);
        Drawable dPPDrawable = getResources().getDrawable(R.drawable.bg_adjust_seek_bar);
        dermabrasionSeekBar.setProgressDrawable(dPPDrawable);
        // setMaxHeight only exists from API 29, hence the guard even though the method is already
        // annotated for Q.
        if (Build.VERSION.SDK_INT >= 29) {
            dermabrasionSeekBar.setMaxHeight((int) (15 * onDeviceUpdated));
        }
        dermabrasionSeekBar.setBackground(null);
        dermabrasionSeekBar.setSplitTrack(false);
        // Starts disabled because the switch starts checked; updateSliderState re-enables it when
        // the switch is turned off.
        dermabrasionSeekBar.setEnabled(false);
        Drawable bDrawable = getResources().getDrawable(R.drawable.bg_seekbar_thumb);
        dermabrasionSeekBar.setThumb(bDrawable);
        dermabrasionSeekBar.setThumbOffset(5);

        // Spans from the label's right edge to the row's right edge at 75% width and 80% of the
        // row's height, so it sits vertically centred with a small margin.
        ConstraintLayout.LayoutParams dermabrasionSeekBarLp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        dermabrasionSeekBarLp.leftToRight = dermabrasionImgId;
        dermabrasionSeekBarLp.topToTop = ddd;
        dermabrasionSeekBarLp.bottomToBottom = ddd;
        dermabrasionSeekBarLp.rightToRight = ddd;
        dermabrasionSeekBarLp.matchConstraintPercentHeight = 0.8f;
        dermabrasionSeekBarLp.matchConstraintPercentWidth = 0.75f;

        dermabrasionLayout.addView(dermabrasionSeekBar,dermabrasionSeekBarLp);

        JXBeautyTextView whiteningImg = new JXBeautyTextView(getContext());
        whiteningImg.setTextColorRes(R.color.white);
        ViewHelper.assignViewId(whiteningImg);
        int whiteningImgId = whiteningImg.getId();
        whiteningImg.setText(getContext().getText(R.string.beautyView_whiteningImg));
        whiteningImg.setTextSize(14);
        whiteningLabel = whiteningImg;
        ConstraintLayout.LayoutParams whiteningImgLp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, LayoutParams.WRAP_CONTENT);
        whiteningImgLp.matchConstraintPercentWidth = 0.25f;
        whiteningImgLp.leftToLeft = whiteningBb;
        whiteningImgLp.bottomToBottom = whiteningBb;
        whiteningImgLp.topToTop = whiteningBb;
        whiteningLayout.addView(whiteningImg,whiteningImgLp);

        whiteningSeekBar = new JXBeautySeekBar(getContext());
        // Code 2 is reported to the listener for this slider.
        whiteningSeekBar.beautyType = 2;
        ViewHelper.assignViewId(whiteningSeekBar);
        int wAssId = whiteningSeekBar.getId();
        whiteningSeekBar.setMax(getMaxSeekBarValue());
        SeekBar.OnSeekBarChangeListener wListener = createSeekBarListener();
        whiteningSeekBar.setOnSeekBarChangeListener(wListener);
        Drawable wPPDrawable = getResources().getDrawable(R.drawable.bg_adjust_seek_bar);
        whiteningSeekBar.setProgressDrawable(wPPDrawable);
        if (Build.VERSION.SDK_INT >= 29) {
            whiteningSeekBar.setMaxHeight((int) (15 * onDeviceUpdated));

        }
        whiteningSeekBar.setBackground(null);
        whiteningSeekBar.setSplitTrack(false);
        Drawable wDrawable = getResources().getDrawable(R.drawable.bg_seekbar_thumb);
        whiteningSeekBar.setThumb(wDrawable);
        whiteningSeekBar.setThumbOffset(5);
        whiteningSeekBar.setEnabled(false);

        ConstraintLayout.LayoutParams whiteningSeekBarLp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        whiteningSeekBarLp.leftToRight = whiteningImgId;
        whiteningSeekBarLp.topToTop = whiteningBb;
        whiteningSeekBarLp.bottomToBottom = whiteningBb;
        whiteningSeekBarLp.rightToRight = whiteningBb;
        whiteningSeekBarLp.matchConstraintPercentHeight = 0.8f;
        whiteningSeekBarLp.matchConstraintPercentWidth = 0.75f;

        whiteningLayout.addView(whiteningSeekBar,whiteningSeekBarLp);



        JXBeautyTextView ruddyImg = new JXBeautyTextView(getContext());
        ruddyImg.setTextColorRes(R.color.white);
        ViewHelper.assignViewId(ruddyImg);
        int ruddyImgId = ruddyImg.getId();
        ruddyImg.setText(getContext().getText(R.string.beautyView_ruddyImg));
        ruddyImg.setTextSize(14);
        ruddyLabel = ruddyImg;
        ConstraintLayout.LayoutParams ruddyImgLp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, LayoutParams.WRAP_CONTENT);
        ruddyImgLp.matchConstraintPercentWidth = 0.25f;
        ruddyImgLp.leftToLeft = rruddyId;
        ruddyImgLp.bottomToBottom = rruddyId;
        ruddyImgLp.topToTop = rruddyId;
        ruddyLayout.addView(ruddyImg,ruddyImgLp);

        ruddySeekBar = new JXBeautySeekBar(getContext());
        // Code 3 is reported to the listener for this slider.
        ruddySeekBar.beautyType = 3;
        ViewHelper.assignViewId(ruddySeekBar);
        int rAssId = ruddySeekBar.getId();
        ruddySeekBar.setMax(getMaxSeekBarValue());
        Drawable rPPDrawable = getResources().getDrawable(R.drawable.bg_adjust_seek_bar);
        ruddySeekBar.setProgressDrawable(rPPDrawable);
        if (Build.VERSION.SDK_INT >= 29) {
            ruddySeekBar.setMaxHeight((int) (15 * onDeviceUpdated));
        }
        ruddySeekBar.setBackground(null);
        ruddySeekBar.setSplitTrack(false);
        Drawable rDrawable = getResources().getDrawable(R.drawable.bg_seekbar_thumb);
        ruddySeekBar.setThumb(rDrawable);
        ruddySeekBar.setThumbOffset(5);
        ruddySeekBar.setEnabled(false);

        ConstraintLayout.LayoutParams ruddySeekBarLp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        ruddySeekBarLp.leftToRight = ruddyImgId;
        ruddySeekBarLp.topToTop = rruddyId;
        ruddySeekBarLp.bottomToBottom = rruddyId;
        ruddySeekBarLp.rightToRight = rruddyId;
        ruddySeekBarLp.matchConstraintPercentWidth = 0.75f;
        ruddySeekBarLp.matchConstraintPercentHeight = 0.8f;

        ruddyLayout.addView(ruddySeekBar,ruddySeekBarLp);

        // Attached last, unlike the other two sliders, but still before any user input can arrive,
        // so the order does not change behaviour.
        ruddySeekBar.setOnSeekBarChangeListener(createSeekBarListener());
    }

    public void setBeautyListener(BeautyListener listener) {
        this.listenerRef = new WeakReference<>(listener);
    }

    /**
     * enable is the switch's checked state, not the sliders' state: true disables all three
     * sliders and paints the track yellow, false enables them and paints it white.
     */
    public void updateSliderState(boolean enable) {
        GradientDrawable drawable = new GradientDrawable();
        if (enable) {
            drawable.setColor(getResources().getColor(R.color.appThemeYellow));
            dermabrasionSeekBar.setEnabled(false);
            whiteningSeekBar.setEnabled(false);
            ruddySeekBar.setEnabled(false);
        } else {
            drawable.setColor(getResources().getColor(R.color.white));
            dermabrasionSeekBar.setEnabled(true);
            whiteningSeekBar.setEnabled(true);
            ruddySeekBar.setEnabled(true);
        }
        // A fresh drawable is built on every call, so corner radius and stroke must be set again
        // each time to keep the track's shape.
        drawable.setCornerRadius(40);
        drawable.setStroke(2,getResources().getColor(R.color.white));
        originalSwitch.setTrackDrawable(drawable);

    }

    /**
     * Routes every change of the switch, whether by touch or by setSwitchChecked, through
     * onOriginalToggled.
     */
    public final CompoundButton.OnCheckedChangeListener createCheckedListener() {
        CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                onOriginalToggled(b);
            }
        };
        return listener;
    }

    /**
     * A new listener instance is created for each slider, but all share this logic and tell the
     * sliders apart only by the beautyType stored on the SeekBar they receive.
     */
    public final SeekBar.OnSeekBarChangeListener createSeekBarListener() {
        SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // The cast requires that this listener is attached only to JXBeautySeekBar
                // instances; any other SeekBar would throw ClassCastException here.
                JXBeautySeekBar whoUser = (JXBeautySeekBar) seekBar;
                int beautyType = whoUser.getBeautyType();
                int maxProgress = getMaxSeekBarValue();
                // Skips the callback both when no listener was ever set and when the weakly held
                // listener has been collected.
                if (listenerRef != null && listenerRef.get() != null) {
                    listenerRef.get().onBeautyProgressChanged(beautyType, progress, maxProgress);
                }
                LogUtils.error(TAG,"进度: " +progress+" whoUser: "+whoUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Reports only which slider was released, not its value; the final value was already
            // sent through onBeautyProgressChanged.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                JXBeautySeekBar whoUser = (JXBeautySeekBar) seekBar;
                int beautyType = whoUser.getBeautyType();
                if (listenerRef != null && listenerRef.get() != null) {
                    listenerRef.get().onBeautyTrackingStopped(beautyType);
                }
            }
        };
        return listener;
    }

    /**
     * Updates the sliders first and notifies the listener afterwards, so the listener already sees
     * the enabled or disabled sliders when it runs.
     */
    public void onOriginalToggled(boolean checked) {
        updateSliderState(checked);
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onOriginalCheckedChanged(checked);
        }
    }

    /**
     * Maps snapshot fields onto sliders: brightness to dermabrasion, contrast to whitening,
     * saturation to ruddy. Each value is scaled by 100 into the 0 to 100 slider range.
     */
    public void applyBeautyParams(EffectSnapshot mgr) {
        // The switch shows the inverse of enabled. Because CompoundButton only notifies when the
        // state actually changes, a change here also reaches the BeautyListener through
        // onOriginalToggled.
        setSwitchChecked(!mgr.enabled);
        // A zero field is skipped, not applied, so that slider keeps whatever position it had
        // before.
        if (mgr.brightness != 0) {
            // The cast truncates, e.g. brightness 0.357 becomes 35.7 and then 35.
            dermabrasionSeekBar.setBarProgress(dermabrasionSeekBar, (int)(mgr.brightness*100));
        }
        if (mgr.contrast != 0) {
            whiteningSeekBar.setBarProgress(whiteningSeekBar, (int)(mgr.contrast*100));
        }
        if (mgr.saturation != 0) {
            ruddySeekBar.setBarProgress(ruddySeekBar, (int)(mgr.saturation*100));
        }
    }

    /**
     * Goes through the switch's normal path, so the checked listener fires when the state differs.
     */
    public final void setSwitchChecked(boolean checked) {
        originalSwitch.setChecked(checked);
    }

}
