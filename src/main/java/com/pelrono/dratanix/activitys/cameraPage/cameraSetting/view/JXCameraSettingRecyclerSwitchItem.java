/*
 * Draws one settings row: a title on the left, a hidden spinning loading icon beside it, and a
 * switch on the right, all built in code in onInit. The bind method fills the row from a
 * ViewSettings item and its adapter position, syncing the switch state and showing the spinner
 * when the item's visible flag is set. Toggles from the switch arrive in onCheckedChanged, which
 * forwards them after a short delay to a weakly held SwitchChangeListener.
 */
package com.pelrono.dratanix.activitys.cameraPage.cameraSetting.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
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

import app.model.ViewSettings;
import app.util.ViewRotationUtils;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;
import com.pelrono.dratanix.components.common.JXSwitch;

import java.lang.ref.WeakReference;

public class JXCameraSettingRecyclerSwitchItem extends JXBaseConstraintLayout implements JXSwitch.OnToggleListener {
    public ImageView loadingView;
    public JXSwitch switchView;
    public TextView titleView;

    public ViewSettings settingItem;
    public int position;
    /**
     * A weak reference, so a row kept alive by the list does not keep its listener alive. A
     * listener that has been collected is skipped when a toggle fires.
     */
    public WeakReference<SwitchChangeListener> listenerRef;

    public JXCameraSettingRecyclerSwitchItem(@NonNull Context context) {
        this(context, null);
    }

    public JXCameraSettingRecyclerSwitchItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Static accessors that hand back the row's current fields; onCheckedChanged uses
     * getListenerRef to test for a listener.
     */
    public static WeakReference getListenerRef(JXCameraSettingRecyclerSwitchItem jxCameraSettingRecyclerSwitchItem) {
        return jxCameraSettingRecyclerSwitchItem.listenerRef;
    }

    public static ViewSettings getSettingItem(JXCameraSettingRecyclerSwitchItem jxCameraSettingRecyclerSwitchItem) {
        return jxCameraSettingRecyclerSwitchItem.settingItem;
    }

    public static int getPosition(JXCameraSettingRecyclerSwitchItem jxCameraSettingRecyclerSwitchItem) {
        return jxCameraSettingRecyclerSwitchItem.position;
    }

    /**
     * Hiding the icon also stops its animation, so the endless rotation does not keep running
     * while the icon is hidden.
     */
    public void hideLoading() {
        loadingView.setVisibility(INVISIBLE);
        loadingView.clearAnimation();
    }

    /**
     * Any earlier animation is cleared first, so repeated calls restart a single rotation rather
     * than stacking animations.
     */
    public void showLoading() {
        loadingView.clearAnimation();
        loadingView.setVisibility(VISIBLE);
        // The icon turns 360 degrees around its own centre every 2 seconds at a constant speed and
        // repeats without end until hideLoading clears it.
        Animation operatingAnim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        operatingAnim.setDuration(2 * 1000);
        operatingAnim.setRepeatCount(Animation.INFINITE);
        operatingAnim.setFillAfter(true);
        operatingAnim.setStartOffset(0);
        loadingView.startAnimation(operatingAnim);
    }

    /**
     * Recycled rows are rebound here, so every displayed field is reset from the item, including
     * the spinner state.
     */
    public void bind(ViewSettings menu, int position) {
        settingItem = menu;
        this.position = position;

        titleView.setText(menu.label);

        // The switch is set only when its state differs from the item, so an unchanged row is not
        // touched.
        if (switchView.isSwitchChecked() != menu.enabled) {
            switchView.setSwitchChecked(menu.enabled);
        }

        if (menu.visible) {
            showLoading();
        } else {
            hideLoading();
        }
    }

    // 监听事件
    public void setSwitchListener(SwitchChangeListener listener) {
        // Replaces any earlier listener. Without this call, listenerRef stays null and toggles are
        // dropped.
        this.listenerRef = new WeakReference<>(listener);
    }

    public interface SwitchChangeListener {
        void onSwitchChanged(JXCameraSettingRecyclerSwitchItem view, ViewSettings data, JXSwitch aSwitch, boolean isOn, int adapterPosition);
    }

    @Override
    public void onCheckedChanged(final JXSwitch jxSwitch, final boolean isChecked) {
        // Fires 300 ms later on the main thread. settingItem and position are captured at the toggle,
        // so a row rebound within that time still reports the item that was toggled.
        final ViewSettings toggledItem = settingItem;
        final int toggledPosition = position;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // The listener is checked when the delayed task runs, not when the toggle happens,
                // so a listener cleared within the 300 ms is skipped.
                if (getListenerRef(JXCameraSettingRecyclerSwitchItem.this) != null && listenerRef.get() != null) {
                    listenerRef.get().onSwitchChanged(JXCameraSettingRecyclerSwitchItem.this, toggledItem, jxSwitch, isChecked, toggledPosition);
                }
            }
        }, 300);
    }

    // 控件布局
    @Override
    public void onInit() {
        // Lays out the three children against this layout's own id. The layout therefore needs a
        // valid id when onInit runs.
        Context context = getContext();
        int viewGroupId = getId();

        // Title
        TextView title = new TextView(context);
        this.titleView = title;

        ViewRotationUtils.ensureViewId(title); // 确保 ID 有效
        int titleId = title.getId();
        title.setTextSize(18);
        title.setTextColor(getResources().getColor(R.color.black));
        title.setTextAlignment(TEXT_ALIGNMENT_TEXT_START);

        ConstraintLayout.LayoutParams layoutParams =
                new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topToTop = viewGroupId;
        layoutParams.bottomToBottom = viewGroupId;
        layoutParams.leftToLeft = viewGroupId;
        // Margins are multiplied by density, so 15 here means 15 dp.
        layoutParams.leftMargin = (int) (density * 15);

        addView(title, layoutParams);

        // 添加Loading
        ImageView imageView = new ImageView(getContext());
        imageView.setImageResource(R.drawable.icon_loading_chry);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setVisibility(View.INVISIBLE);
        this.loadingView = imageView;

        // The loading icon is fixed at 50 by 50 pixels, unlike the margins, so its on-screen size
        // varies with screen density.
        ConstraintLayout.LayoutParams loadingParams = new ConstraintLayout.LayoutParams(50, 50);
        loadingParams.topToTop = viewGroupId;
        loadingParams.bottomToBottom = viewGroupId;
        loadingParams.leftToRight = titleId;
        loadingParams.leftMargin = (int) (density * 15);
        addView(imageView, loadingParams);

        // switch
        JXSwitch jxSwitch = new JXSwitch(context, null, (int) (15 * density));
        this.switchView = jxSwitch;
        // Registers this row as the switch's toggle listener, which routes user toggles into
        // onCheckedChanged.
        jxSwitch.listener = this;

        ConstraintLayout.LayoutParams switchParams = JXSwitch.getSwitchLayoutParams();
        // The switch height is set to 30 dp after taking the switch's default layout params.
        switchParams.height = (int) (30 * density);
        switchParams.topToTop = viewGroupId;
        switchParams.bottomToBottom = viewGroupId;
        switchParams.rightToRight = viewGroupId;
        switchParams.rightMargin = (int) (density * 15);

        addView(jxSwitch, switchParams);
    }
}
