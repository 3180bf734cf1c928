/*
 * Wraps an Android Switch in a constraint layout and paints its track with a rounded, stroked
 * drawable that swaps between an on style and an off style, plus a round thumb. initSwitch adds
 * the Switch and routes its checked changes through createClickListener, which repaints the track
 * and notifies checkedChangeListener. setChecked paints the track itself and raises settingChecked
 * around the change so that this route is skipped. cornerRadius sizes both the track corners and
 * the thumb.
 */
package com.pelrono.dratanix.components.base.button;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;

public class JXSwitch extends JXBaseConstraintLayout {
    public interface CheckedChangeListener {
        void onCheckedChanged(JXSwitch switchView, boolean isChecked);
    }
    public static final String TAG = JXSwitch.class.getSimpleName();

    public Switch switchView;

    public CheckedChangeListener checkedChangeListener;

    public int cornerRadius;
    /**
     * True only while setChecked is changing the inner Switch, so the Switch's own listener can
     * tell a programmatic change from a user toggle.
     */
    private boolean settingChecked;

    public JXSwitch(@NonNull Context context) {
        this(context, null);
    }

    public JXSwitch(@NonNull Context context, @Nullable AttributeSet attrs) {
        // Defaults the corner radius to 40 px, which also gives an 80 px thumb.
        this(context, attrs, 40);
    }

    public JXSwitch(@NonNull Context context, @Nullable AttributeSet attrs, int cornerRadius) {
        super(context, attrs);
        this.cornerRadius = cornerRadius;
        // Does nothing unless switchView already exists at this point. Drawables are rebuilt on
        // every toggle, so a later change to cornerRadius shows on the next track swap.
        applyDrawables();
    }

    @Override
    public void onSetup() {
        super.onSetup();
    }

    @Override
    public void initSwitch() {
        switchView = new Switch(getContext());
        // Full-size params pinned to parentId on all four sides, so the Switch fills this layout
        // and stays centred.
        ConstraintLayout.LayoutParams switchLayoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        switchLayoutParams.topToTop = parentId;
        switchLayoutParams.bottomToBottom = parentId;
        switchLayoutParams.rightToRight = parentId;
        switchLayoutParams.leftToLeft = parentId;
        addView(switchView, switchLayoutParams);
        switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // When setChecked caused this change, the repaint is skipped here because
                // setChecked has already painted the track.
                if (!settingChecked) {
                    createClickListener().onClick(buttonView);
                }
            }
        });
    }
    /**
     * Builds the same full-size params as initSwitch but without any constraints; each call
     * returns a new object.
     */
    public static ConstraintLayout.LayoutParams getSwitchLayoutParams() {
        return new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
    }

    /**
     * Builds a new listener on each call. initSwitch invokes it once per user toggle and passes
     * the Switch as the view, but the listener reads switchView instead.
     */
    public final View.OnClickListener createClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The switch has already changed its checked state when this runs, so this is the
                // new state.
                boolean isChecked = switchView.isChecked();
                if (isChecked) {
                    switchView.setTrackDrawable(getOnGradientDrawable());
                } else {
                    switchView.setTrackDrawable(getOffGradientDrawable());
                }
                // The listener is optional. It fires only for user toggles (tap or drag), never
                // from setChecked.
                if (checkedChangeListener != null) {
                    checkedChangeListener.onCheckedChanged(JXSwitch.this, isChecked);
                }
            }
        };
    }

    /**
     * Reads the inner Switch, so the result reflects both user toggles and setChecked.
     */
    public boolean isSwitchChecked() {
        return switchView.isChecked();
    }

    /**
     * 开关打开时轨道（track）的背景
     */
    private GradientDrawable getOnGradientDrawable() {
        GradientDrawable drawable = new GradientDrawable();
        // 设置背景颜色
        drawable.setColor(getResources().getColor(R.color.appThemeYellow));
        // 设置描边（2 px 宽度，白色）
        drawable.setStroke(2, getResources().getColor(R.color.white));
        // 设置圆角
        drawable.setCornerRadius(cornerRadius);
        return drawable;
    }

    /**
     * 开关关闭时轨道（track）的背景
     */
    private GradientDrawable getOffGradientDrawable() {
        GradientDrawable drawable = new GradientDrawable();
        // 设置背景颜色
        drawable.setColor(getResources().getColor(R.color.white));
        // 设置描边（2 px 宽度，appThemeYellow 色）
        drawable.setStroke(2, getResources().getColor(R.color.appThemeYellow));
        // 设置圆角
        drawable.setCornerRadius(cornerRadius);
        return drawable;
    }

    /**
     * 开关滑块（thumb）的背景
     */
    private GradientDrawable getThumbDrawable() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);// 椭圆形
        drawable.setColor(getResources().getColor(R.color.appThemeYellow));
        // 设置大小为圆角半径的两倍，保证是一个完美的圆
        int size = cornerRadius * 2;
        drawable.setSize(size, size);
        // 添加白色描边
        drawable.setStroke(2, getResources().getColor(R.color.white));
        return drawable;
    }

    /**
     * Always applies the off track, whatever the current checked state, so a checked switch shows
     * the off style until its next toggle or setChecked.
     */
    public final void applyDrawables() {
        if (switchView != null) {
            switchView.setTrackDrawable(getOffGradientDrawable());
            switchView.setThumbDrawable(getThumbDrawable());
        }
    }

    public void setListener(CheckedChangeListener listener) {
        this.checkedChangeListener = listener;
    }

    /**
     * The track is painted before the change because the guarded listener skips its own repaint.
     * The flag must stay raised until switchView.setChecked returns, because the Switch calls its
     * listener synchronously inside that call.
     */
    public void setChecked(boolean checked) {
        if (checked) {
            switchView.setTrackDrawable(getOnGradientDrawable());
        } else {
            switchView.setTrackDrawable(getOffGradientDrawable());
        }
        settingChecked = true;
        switchView.setChecked(checked);
        settingChecked = false;
    }
}
