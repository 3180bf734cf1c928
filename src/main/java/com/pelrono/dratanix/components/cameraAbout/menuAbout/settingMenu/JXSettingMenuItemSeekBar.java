/*
 * A setting row with a description on the left and a numeric value plus seek bar on the right,
 * reporting seek events tagged with a configuration type. initViews puts a container on the right
 * at 60% of the width; inside it the seek bar takes the right 82% and the value text fills the
 * space to its left. setConfigureType registers this row as the seek bar's change listener, so
 * OnSeekListener gets no callbacks before it is called. Both drags and setProgressValue refresh
 * the value text.
 */
package com.pelrono.dratanix.components.cameraAbout.menuAbout.settingMenu;

import android.content.Context;
import android.os.Build;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;

import ui.fragments.LayoutParamsFactory;
import views.ViewHelper;

public class JXSettingMenuItemSeekBar extends JXBaseConstraintLayout implements SeekBar.OnSeekBarChangeListener {
    public int configureType;
    public TextView valueView;
    public TextView descriptionView;
    public SeekBar seekBar;
    public OnSeekListener listener;

    public JXSettingMenuItemSeekBar(@NonNull Context context) {
        super(context);
    }

    public JXSettingMenuItemSeekBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void updateLayoutSize() {
        super.updateLayoutSize();

    }

    @Override
    public void initViews() {
        ConstraintLayout seekBarContainer = new ConstraintLayout(getContext());
        ConstraintLayout.LayoutParams lyParams1 = LayoutParamsFactory.createLayoutParams(seekBarContainer, 0, 0);
        lyParams1.topToTop = parentId;
        lyParams1.bottomToBottom = parentId;
        lyParams1.rightToRight = parentId;
        lyParams1.matchConstraintPercentWidth = 0.6f;
        lyParams1.matchConstraintPercentHeight = 1;
        addView(seekBarContainer, lyParams1);
        int seekBarContainerId = seekBarContainer.getId();

        seekBar = new SeekBar(getContext());
        ViewHelper.prepare(seekBar);
        seekBar.setProgress(0);
        int seekBarId = seekBar.getId();
        ConstraintLayout.LayoutParams lyParams2 = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        lyParams2.topToTop = seekBarContainerId;
        lyParams2.bottomToBottom = seekBarContainerId;
        lyParams2.rightToRight = seekBarContainerId;
        lyParams2.matchConstraintPercentWidth = 0.82f;
        lyParams2.matchConstraintPercentHeight = 1;
        seekBarContainer.addView(seekBar, lyParams2);

        valueView = new TextView(getContext());
        valueView.setGravity(Gravity.CENTER_VERTICAL);
        valueView.setTextColor(getResources().getColor(R.color.white));
        ConstraintLayout.LayoutParams lyParams3 = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        lyParams3.topToTop = seekBarContainerId;
        lyParams3.bottomToBottom = seekBarContainerId;
        lyParams3.leftToLeft = seekBarContainerId;
        lyParams3.rightToLeft = seekBarId;
        seekBarContainer.addView(valueView, lyParams3);

        descriptionView = new TextView(getContext());
        ViewHelper.prepare(descriptionView);
        // LinkMovementMethod makes any links in the description text clickable.
        descriptionView.setMovementMethod(LinkMovementMethod.getInstance());
        descriptionView.setGravity(Gravity.CENTER_VERTICAL);
        descriptionView.setTextColor(getResources().getColor(R.color.white));
        ConstraintLayout.LayoutParams lyParams4 = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lyParams4.topToTop = parentId;
        lyParams4.bottomToBottom = parentId;
        lyParams4.leftToLeft = parentId;
        lyParams4.rightToLeft = seekBarContainerId;
        // The description takes 38% of the width, starting 10 dp from the left and ending at the
        // seek-bar container.
        lyParams4.matchConstraintPercentWidth = 0.38f;
        lyParams4.leftMargin = (int) (10 * density);
        addView(descriptionView, lyParams4);
    }

    public int getConfigureType() { return configureType; }

    public void setConfigureType(int type) {
        configureType = type;
        // The type is also stored as the seek bar's tag, so a SeekBar passed to a callback can be
        // traced back to its setting.
        seekBar.setTag(type);
        seekBar.setOnSeekBarChangeListener(this);
    }

    public void setListener(OnSeekListener listener) {
        this.listener = listener;
    }

    public void setProgressValue(int percent) {
        int min;
        // SeekBar.getMin exists only from API 26; on older versions the minimum is 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) min = seekBar.getMin();
        else min = 0;
        int max = seekBar.getMax();
        // Clamps into [min, max]: with 0 and 100, 150 becomes 100 and -5 becomes 0. If the bar
        // already holds the value, the method returns without touching the text.
        percent = Math.min(max, percent);
        percent = Math.max(min, percent);
        if (seekBar.getProgress() == percent) return;
        // Once setConfigureType has registered the listener, this also triggers onProgressChanged,
        // so OnSeekListener.onProgress fires with fromUser false.
        seekBar.setProgress(percent);
        String arithText = String.valueOf(percent);
        valueView.setText(arithText);
    }

    public void setRange(int min, int max) {
        // The null check allows calls before initViews has created the bar; each bound is set only
        // when it differs, and below API 26 the minimum is left as it is.
        if (seekBar != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && seekBar.getMin() != min) seekBar.setMin(min);
            if (seekBar.getMax() != max) seekBar.setMax(max);
        }
    }

    public void setDescription(String content) {
        descriptionView.setText(content);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        String arithText = String.valueOf(progress);
        valueView.setText(arithText);

        if (listener != null) {
            // Passes the bar's current progress together with configureType, so one listener can
            // serve several rows.
            listener.onProgress(configureType, seekBar, seekBar.getProgress(), fromUser);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (listener != null) listener.onStartTracking(configureType, seekBar, seekBar.getProgress());
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int min;
        // Reports the bar's current bounds with the final progress, so the listener can scale the
        // value without storing the range.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) min = this.seekBar.getMin();
        else min = 0;
        int max = this.seekBar.getMax();
        if (listener != null) listener.onStopTracking(configureType, seekBar, seekBar.getProgress(), min, max);
    }

    public interface OnSeekListener {
        void onProgress(int type, SeekBar seekBar, int progress, boolean fromUser);
        void onStartTracking(int type, SeekBar seekBar, int progress);
        void onStopTracking(int type, SeekBar seekBar, int progress, int minPos, int maxPos);
    }
}
