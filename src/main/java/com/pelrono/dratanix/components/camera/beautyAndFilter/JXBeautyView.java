/*
 * Builds a beauty settings panel in code and relays user changes to a listener. onInit lays out
 * four stacked rows: an on/off switch, then three labelled seek bars tagged with beauty types 1, 2
 * and 3. Switch toggles go through onSwitchChanged, which restyles the switch track, enables or
 * disables all three seek bars, and notifies the listener. Seek bar moves and releases are
 * forwarded with the bar's beauty type and the shared maximum of 100. setBeautyParams pushes a
 * settings snapshot back into the controls, and onInit must have run first because every control
 * field is null until then.
 */
package com.pelrono.dratanix.components.camera.beautyAndFilter;

import app.gl.Logger;

import android.content.Context;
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

import app.camera.settings.SettingsSnapshot;
import app.util.ViewRotationUtils;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;

import java.lang.ref.WeakReference;

/**
 * Control fields stay null until onInit creates them, so every method that touches a control must
 * run after onInit.
 */
public class JXBeautyView extends JXBaseConstraintLayout {
    public static final String TAG = "JXBeautyView";
    public JXBeautyTextView originalLabel;
    public JXBeautyTextView dermabrasionLabel;
    public JXBeautyTextView whiteningLabel;
    public JXBeautyTextView ruddyLabel;
    public JXBeautySeekBar dermabrasionSeekBar;
    public JXBeautySeekBar whiteningSeekBar;
    public JXBeautySeekBar ruddySeekBar;
    /**
     * The listener is held only weakly, so the caller must keep its own strong reference. If the
     * listener is collected, every callback is silently skipped, just as before setListener is
     * called.
     */
    public WeakReference<BeautyChangeListener> listener;
    public Switch beautySwitch;

    public JXBeautyView(@NonNull Context context) {
        this(context, null);
    }

    public JXBeautyView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Passing true paints the track yellow and disables all three seek bars, and passing false
     * paints it white and enables them. Both the switch listener and setBeautyParams (through
     * setSwitchChecked) reach this method, so the seek bars' enabled state always follows the
     * switch.
     */
    public void setBeautyEnabled(boolean enabled){
        GradientDrawable switchDrawable = new GradientDrawable();
        if (enabled) {
            switchDrawable.setColor(getResources().getColor(R.color.appThemeYellow));
            dermabrasionSeekBar.setEnabled(false);
            whiteningSeekBar.setEnabled(false);
            ruddySeekBar.setEnabled(false);
        } else {
            switchDrawable.setColor(getResources().getColor(R.color.white));
            dermabrasionSeekBar.setEnabled(true);
            whiteningSeekBar.setEnabled(true);
            ruddySeekBar.setEnabled(true);
        }
        // The radius and stroke width are raw pixels, not scaled by density the way the seek bar
        // height is. They match the drawable onInit builds for the initial checked state.
        switchDrawable.setCornerRadius(40);
        switchDrawable.setStroke(2, getResources().getColor(R.color.white));
        beautySwitch.setTrackDrawable(switchDrawable);
    }

    /**
     * Each call returns a new listener instance that just routes the checked state into
     * onSwitchChanged.
     */
    public final CompoundButton.OnCheckedChangeListener createSwitchListener(){
        return new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                onSwitchChanged(b);
            }
        };
    }
    /**
     * All three seek bars share this logic, and the bar that fired is told apart only by its
     * beauty type.
     */
    public final SeekBar.OnSeekBarChangeListener createSeekBarListener(){
        return new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar whoUser, int i, boolean b) {
                // The cast holds because onInit attaches this listener only to JXBeautySeekBar
                // instances.
                int beautyType = ((JXBeautySeekBar)whoUser).getBeautyType();
                int maxVal = getMaxSeekBarValue();
                // The from-user flag is ignored, so programmatic progress changes, such as those
                // from setBeautyParams, are reported to the listener as well.
                if (listener != null && listener.get() != null) {
                    listener.get().onBeautyValueChanged(beautyType, i, maxVal);
                }
                Logger.log(TAG,"进度: "+i+" whoUser: " + whoUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Reports only which bar was released, not its value. The listener must keep the last
            // value from onBeautyValueChanged if it needs it.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int beautyType = ((JXBeautySeekBar)seekBar).getBeautyType();
                if (listener != null && listener.get() != null) {
                    listener.get().onBeautyTrackingStopped(beautyType);
                }
            }
        };
    }
    /**
     * Restyles first and then notifies, so the listener sees seek bars already in their new
     * enabled state.
     */
    public void onSwitchChanged(boolean b) {
        setBeautyEnabled(b);
        if (listener != null && listener.get() != null) {
            listener.get().onBeautySwitchChanged(b);
        }
    }
    /**
     * Used both as each seek bar's max and as the maxValue passed to the listener. An override
     * changes both together, so listeners scaling value by maxValue stay consistent.
     */
    public int getMaxSeekBarValue() {
        return 100;
    }
    /**
     * Call only after onInit. Seek bar progress is the snapshot value times 100, truncated, so
     * 0.456 becomes 45 on the 0 to 100 scale.
     */
    public void setBeautyParams(SettingsSnapshot s) {
        // The switch is set to the inverse of the snapshot flag. The Android switch calls its
        // listener only when the checked state actually changes, so this can also restyle the
        // controls and notify onBeautySwitchChanged.
        setSwitchChecked(!s.enabled);

        // a value of 0 leaves the seek bar unchanged
        if (s.balanceX != 0) {
            dermabrasionSeekBar.setProgressOf(dermabrasionSeekBar, (int)(s.balanceX * 100));
        }
        if (s.balanceY != 0) {
            whiteningSeekBar.setProgressOf(whiteningSeekBar, (int)(s.balanceY * 100));
        }
        if (s.bias != 0) {
            ruddySeekBar.setProgressOf(ruddySeekBar, (int)(s.bias * 100));
        }
    }
    public final void setSwitchChecked(boolean checked) {
        beautySwitch.setChecked(checked);
    }
    /**
     * Replaces any previous listener, because only one can be registered at a time.
     */
    public void setListener(BeautyChangeListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    /**
     * beautyType is 1, 2 or 3 for the three seek bars in top-to-bottom order, and value lies
     * between 0 and maxValue.
     */
    public interface BeautyChangeListener{
        void onBeautyValueChanged(int beautyType, int value, int maxValue);
        void onBeautyTrackingStopped(int beautyType);
        void onBeautySwitchChanged(boolean enabled);
    }

    @Override
    public void initScreenMetrics() {
        super.initScreenMetrics();
    }

    /**
     * Nested layouts: a root that fills this view, four rows each 25% of the root's height chained
     * top to bottom, and in each row a label taking 25% of the width next to a control.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.Q)
    public void onInit() {
        ConstraintLayout root = new ConstraintLayout(getContext());
        ViewRotationUtils.ensureViewId(root);
        int rootId = root.getId();
        addView(root);
        LayoutParams rootParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        rootParams.leftToLeft = viewId;
        rootParams.topToTop = viewId;
        rootParams.bottomToBottom = viewId;
        rootParams.rightToRight = viewId;
        root.setLayoutParams(rootParams);
        rootParams.verticalChainStyle = 0;

        // The first row is pinned to the root's top edge, and each later row hangs from the bottom
        // of the one above, so the four 25% rows fill the root exactly.
        ConstraintLayout origin = new ConstraintLayout(getContext());
        ViewRotationUtils.ensureViewId(origin);
        int originId = origin.getId();
        LayoutParams originParams = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
        originParams.leftToLeft = rootId;
        originParams.topToTop = rootId;
        originParams.rightToRight = rootId;
        originParams.matchConstraintPercentHeight = 0.25f;
        root.addView(origin, originParams);

        ConstraintLayout dermabrasion = new ConstraintLayout(getContext());
        ViewRotationUtils.ensureViewId(dermabrasion);
        int dermabrasionId = dermabrasion.getId();
        LayoutParams dermabrasionParams = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
        dermabrasionParams.leftToLeft = rootId;
        dermabrasionParams.rightToRight = rootId;
        dermabrasionParams.matchConstraintPercentHeight = 0.25f;
        dermabrasionParams.topToBottom = originId;
        root.addView(dermabrasion, dermabrasionParams);
        ConstraintLayout whitening = new ConstraintLayout(getContext());
        ViewRotationUtils.ensureViewId(whitening);
        int whiteningId = whitening.getId();
        LayoutParams whiteningParams = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
        whiteningParams.leftToLeft = rootId;
        whiteningParams.rightToRight = rootId;
        whiteningParams.matchConstraintPercentHeight = 0.25f;
        whiteningParams.topToBottom = dermabrasionId;
        root.addView(whitening, whiteningParams);

        ConstraintLayout ruddy = new ConstraintLayout(getContext());
        ViewRotationUtils.ensureViewId(ruddy);
        int ruddyId = ruddy.getId();
        LayoutParams ruddyParams = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
        ruddyParams.leftToLeft = rootId;
        ruddyParams.rightToRight = rootId;
        ruddyParams.matchConstraintPercentHeight = 0.25f;
        ruddyParams.topToBottom = whiteningId;
        root.addView(ruddy, ruddyParams);


        // The label is marked not selecting and takes 25% of the row width, centred vertically in
        // the row.
        originalLabel = new JXBeautyTextView(getContext());
        originalLabel.setTextColorResId(R.color.white);
        originalLabel.setSelecting(false);
        ViewRotationUtils.ensureViewId(originalLabel);
        int originalLabelId = originalLabel.getId();
        originalLabel.setText(getContext().getText(R.string.beautyView_originalImg));

        originalLabel.setTextSize(14);
        LayoutParams originalLabelParams = new LayoutParams(LayoutParams.MATCH_CONSTRAINT, LayoutParams.WRAP_CONTENT);
        originalLabelParams.matchConstraintPercentWidth = 0.25f;
        originalLabelParams.leftToLeft = originId;
        originalLabelParams.bottomToBottom = originId;
        originalLabelParams.topToTop = originId;
        origin.addView(originalLabel, originalLabelParams);


        // The initial track drawable and checked state match setBeautyEnabled(true): a yellow
        // track with the seek bars disabled.
        beautySwitch = new Switch(getContext());
        ViewRotationUtils.ensureViewId(beautySwitch);
        GradientDrawable switchDrawable = new GradientDrawable();
        switchDrawable.setColor(getResources().getColor(R.color.appThemeYellow));
        switchDrawable.setCornerRadius(40);
        switchDrawable.setStroke(2, getResources().getColor(R.color.white));
        beautySwitch.setTrackDrawable(switchDrawable);
        beautySwitch.setThumbResource(R.drawable.switch_thumb);
        // Checked is set before the listener is attached at the end of this block, so this initial
        // state does not call onSwitchChanged or notify anyone.
        beautySwitch.setChecked(true);
        LayoutParams beautySwitchParams = new LayoutParams(LayoutParams.MATCH_CONSTRAINT, LayoutParams.WRAP_CONTENT);
        beautySwitchParams.leftToRight = originalLabelId;
        beautySwitchParams.matchConstraintPercentWidth = 0.5f;
        beautySwitchParams.topToTop = originId;
        beautySwitchParams.bottomToBottom = originId;
        beautySwitchParams.rightToRight = originId;
        // The switch fills 50% of the row width, from the label's right edge to the row's right
        // edge.
        origin.addView(beautySwitch, beautySwitchParams);

        beautySwitch.setOnCheckedChangeListener(createSwitchListener());

        dermabrasionLabel = new JXBeautyTextView(getContext());
        dermabrasionLabel.setTextColorResId(R.color.white);
        ViewRotationUtils.ensureViewId(dermabrasionLabel);
        int dermabrasionLabelId = dermabrasionLabel.getId();
        dermabrasionLabel.setText(getContext().getText(R.string.beautyView_dermabrasionImg));
        dermabrasionLabel.setTextSize(14);
        LayoutParams dermabrasionLabelParams = new LayoutParams(LayoutParams.MATCH_CONSTRAINT, LayoutParams.WRAP_CONTENT);
        dermabrasionLabelParams.matchConstraintPercentWidth = 0.25f;
        dermabrasionLabelParams.leftToLeft = dermabrasionId;
        dermabrasionLabelParams.bottomToBottom = dermabrasionId;
        dermabrasionLabelParams.topToTop = dermabrasionId;
        dermabrasion.addView(dermabrasionLabel, dermabrasionLabelParams);

        dermabrasionSeekBar = new JXBeautySeekBar(getContext());
        // Beauty types 1, 2 and 3 are what the seek bar listener reports for this bar, the next
        // and the last.
        dermabrasionSeekBar.beautyType = 1;
        ViewRotationUtils.ensureViewId(dermabrasionSeekBar);
        int dermabrasionSeekBarId = dermabrasionSeekBar.getId();
        dermabrasionSeekBar.setMax(getMaxSeekBarValue());
        dermabrasionSeekBar.setOnSeekBarChangeListener(createSeekBarListener());
        dermabrasionSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.bg_adjust_seek_bar));
        // ProgressBar.setMaxHeight exists only from API 29, so older devices keep the drawable's
        // own height. On newer devices the bar is capped at 15 dp.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            dermabrasionSeekBar.setMaxHeight((int)(15 * density));
        }
        dermabrasionSeekBar.setBackground(null);
        dermabrasionSeekBar.setSplitTrack(false);
        // The seek bar starts disabled to match the switch's initial checked state.
        dermabrasionSeekBar.setEnabled(false);
        dermabrasionSeekBar.setThumb(getResources().getDrawable(R.drawable.bg_seekbar_thumb));
        dermabrasionSeekBar.setThumbOffset(5);
        // The bar takes 75% of the row width to the right of the label, and 80% of the row height,
        // centred vertically.
        LayoutParams dermabrasionSeekBarParams = new LayoutParams(LayoutParams.MATCH_CONSTRAINT, LayoutParams.MATCH_CONSTRAINT);
        dermabrasionSeekBarParams.matchConstraintPercentHeight = 0.80f;
        dermabrasionSeekBarParams.matchConstraintPercentWidth = 0.75f;
        dermabrasionSeekBarParams.leftToRight = dermabrasionLabelId;
        dermabrasionSeekBarParams.rightToRight = dermabrasionId;
        dermabrasionSeekBarParams.topToTop = dermabrasionId;
        dermabrasionSeekBarParams.bottomToBottom = dermabrasionId;
        dermabrasion.addView(dermabrasionSeekBar, dermabrasionSeekBarParams);

        whiteningLabel = new JXBeautyTextView(getContext());
        whiteningLabel.setTextColorResId(R.color.white);
        ViewRotationUtils.ensureViewId(whiteningLabel);
        int whiteningLabelId = whiteningLabel.getId();
        whiteningLabel.setText(getContext().getText(R.string.beautyView_whiteningImg));
        whiteningLabel.setTextSize(14);
        LayoutParams whiteningLabelParams = new LayoutParams(LayoutParams.MATCH_CONSTRAINT, LayoutParams.WRAP_CONTENT);
        whiteningLabelParams.matchConstraintPercentWidth = 0.25f;
        whiteningLabelParams.leftToLeft = whiteningId;
        whiteningLabelParams.bottomToBottom = whiteningId;
        whiteningLabelParams.topToTop = whiteningId;
        whitening.addView(whiteningLabel, whiteningLabelParams);

        whiteningSeekBar = new JXBeautySeekBar(getContext());
        whiteningSeekBar.beautyType = 2;
        ViewRotationUtils.ensureViewId(whiteningSeekBar);
        int whiteningSeekBarId = whiteningSeekBar.getId();
        whiteningSeekBar.setMax(getMaxSeekBarValue());
        whiteningSeekBar.setOnSeekBarChangeListener(createSeekBarListener());
        whiteningSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.bg_adjust_seek_bar));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            whiteningSeekBar.setMaxHeight((int)(15 * density));
        }
        whiteningSeekBar.setBackground(null);
        whiteningSeekBar.setSplitTrack(false);
        whiteningSeekBar.setThumb(getResources().getDrawable(R.drawable.bg_seekbar_thumb));
        whiteningSeekBar.setThumbOffset(5);
        whiteningSeekBar.setEnabled(false);
        LayoutParams whiteningSeekBarParams = new LayoutParams(LayoutParams.MATCH_CONSTRAINT, LayoutParams.MATCH_CONSTRAINT);
        whiteningSeekBarParams.matchConstraintPercentHeight = 0.80f;
        whiteningSeekBarParams.matchConstraintPercentWidth = 0.75f;
        whiteningSeekBarParams.leftToRight = whiteningLabelId;
        whiteningSeekBarParams.rightToRight = whiteningId;
        whiteningSeekBarParams.topToTop = whiteningId;
        whiteningSeekBarParams.bottomToBottom = whiteningId;
        whitening.addView(whiteningSeekBar, whiteningSeekBarParams);

        ruddyLabel = new JXBeautyTextView(getContext());
        ruddyLabel.setTextColorResId(R.color.white);
        ViewRotationUtils.ensureViewId(ruddyLabel);
        int ruddyLabelId = ruddyLabel.getId();
        ruddyLabel.setText(getContext().getText(R.string.beautyView_ruddyImg));
        ruddyLabel.setTextSize(14);
        LayoutParams ruddyLabelParams = new LayoutParams(LayoutParams.MATCH_CONSTRAINT, LayoutParams.WRAP_CONTENT);
        ruddyLabelParams.matchConstraintPercentWidth = 0.25f;
        ruddyLabelParams.leftToLeft = ruddyId;
        ruddyLabelParams.bottomToBottom = ruddyId;
        ruddyLabelParams.topToTop = ruddyId;
        ruddy.addView(ruddyLabel, ruddyLabelParams);

        ruddySeekBar = new JXBeautySeekBar(getContext());
        ruddySeekBar.beautyType = 3;
        ViewRotationUtils.ensureViewId(ruddySeekBar);
        int ruddySeekBarId = ruddySeekBar.getId();
        ruddySeekBar.setMax(getMaxSeekBarValue());
        ruddySeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.bg_adjust_seek_bar));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ruddySeekBar.setMaxHeight((int)(15 * density));
        }
        ruddySeekBar.setBackground(null);
        ruddySeekBar.setSplitTrack(false);
        ruddySeekBar.setThumb(getResources().getDrawable(R.drawable.bg_seekbar_thumb));
        ruddySeekBar.setEnabled(false);
        ruddySeekBar.setThumbOffset(5);
        LayoutParams ruddySeekBarParams = new LayoutParams(LayoutParams.MATCH_CONSTRAINT, LayoutParams.MATCH_CONSTRAINT);
        ruddySeekBarParams.matchConstraintPercentHeight = 0.80f;
        ruddySeekBarParams.matchConstraintPercentWidth = 0.75f;
        ruddySeekBarParams.leftToRight = ruddyLabelId;
        ruddySeekBarParams.rightToRight = ruddyId;
        ruddySeekBarParams.topToTop = ruddyId;
        ruddySeekBarParams.bottomToBottom = ruddyId;
        ruddy.addView(ruddySeekBar, ruddySeekBarParams);

        // The last bar gets its listener only after its setup is complete, so configuration calls
        // made here do not reach the listener.
        ruddySeekBar.setOnSeekBarChangeListener(createSeekBarListener());
    }
}
