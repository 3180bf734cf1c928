/*
 * Draws one settings row: a title on the left, a hidden loading icon next to it and a switch on
 * the right, all constrained to the row's own id. createChildViews builds the children, and bind
 * fills them from a CameraSettingItem and its position. Switch changes are passed on 300 ms later
 * to a listener held through a WeakReference. bind relies on createChildViews having run, since it
 * uses titleView and switchView directly.
 */
package com.pelrono.dratanix.activitys.cameraAbout.cameraSetting.view;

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

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;
import com.pelrono.dratanix.components.base.button.JXSwitch;

import settingmodel.CameraSettingItem;
import views.ViewHelper;

import java.lang.ref.WeakReference;

public class JXCameraSettingRecyclerSwitchItem extends JXBaseConstraintLayout implements JXSwitch.CheckedChangeListener {

    /**
     * Receives the row, its item, the switch, the new state and the position captured when the
     * switch was toggled.
     */
    public interface ItemSwitchListener {
        void onItemSwitchChanged(JXCameraSettingRecyclerSwitchItem sender, CameraSettingItem setting, JXSwitch switchView, boolean isChecked, int position);
    }

    public TextView titleView;
    public JXSwitch switchView;
    /**
     * Held weakly so the row does not keep its listener alive; once the listener is collected,
     * toggles are silently dropped.
     */
    public WeakReference<ItemSwitchListener> listenerRef;
    public ImageView loadingView;
    public CameraSettingItem setting;
    /**
     * Set by bind and used only as the position reported to the listener.
     */
    public int position;

    public JXCameraSettingRecyclerSwitchItem(@NonNull Context context) {
        this(context, null);
    }

    public JXCameraSettingRecyclerSwitchItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void createChildViews() {
        Context context = getContext();
        int id = getId();
        titleView = new TextView(context);
        ViewHelper.apply(titleView);
        int titleId = titleView.getId();
        titleView.setTextSize(18);
        titleView.setTextColor(getResources().getColor(R.color.black));
        titleView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);

        ConstraintLayout.LayoutParams textParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        textParams.topToTop = id;
        textParams.bottomToBottom = id;
        textParams.leftToLeft = id;
        // Margins scale by density, so 15 becomes 15 dp; at density 2 that is 30 px.
        textParams.leftMargin = (int) (15 * density);
        addView(titleView, textParams);

        loadingView = new ImageView(getContext());
        loadingView.setImageResource(R.drawable.icon_loading_chry);
        loadingView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        loadingView.setVisibility(View.INVISIBLE);

        // The icon size of 50 is in raw pixels and is not multiplied by density like the margins.
        ConstraintLayout.LayoutParams loadingParams = new ConstraintLayout.LayoutParams(50, 50);
        loadingParams.topToTop = id;
        loadingParams.bottomToBottom = id;
        loadingParams.leftToRight = titleId;
        loadingParams.leftMargin = (int) (15 * density);
        addView(loadingView, loadingParams);


        switchView = new JXSwitch(context, null, (int) (15 * density));
        // Setting this field makes the row the switch's change listener, which is how toggles
        // reach onCheckedChanged.
        switchView.checkedChangeListener = this;

        ConstraintLayout.LayoutParams switchParams = JXSwitch.getSwitchLayoutParams();
        // The height is 30 dp, replacing whatever height getSwitchLayoutParams supplied.
        switchParams.height = (int) (30 * density);
        switchParams.topToTop = id;
        switchParams.bottomToBottom = id;
        switchParams.rightToRight = id;
        switchParams.rightMargin = (int) (15 * density);
        addView(switchView, switchParams);

    }

    public void hideLoading(){
        loadingView.setVisibility(View.INVISIBLE);
        // clearAnimation stops the endless rotation started by showLoading.
        loadingView.clearAnimation();
    }
    public void showLoading(){
        // Clearing first restarts the spin from 0 degrees on repeated calls. The rotation pivots
        // on the icon's centre, takes 2000 ms per turn at constant speed and repeats until
        // hideLoading.
        loadingView.clearAnimation();
        loadingView.setVisibility(View.VISIBLE);
        Animation animation = new RotateAnimation(0f, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(2000);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setFillAfter(true);
        animation.setStartOffset(0);
        loadingView.startAnimation(animation);
    }

    public void bind(CameraSettingItem item, int position1) {
        setting = item;
        position = position1;
        titleView.setText(item.title);
        // The switch is touched only when its state differs from the item, so rebinding an
        // unchanged row leaves it alone.
        if(switchView.isSwitchChecked() != item.checked){
            switchView.setChecked(item.checked);
        }
        if(item.loading){
            showLoading();
        }else{
            hideLoading();
        }
    }

    public void setSwitchListener(ItemSwitchListener pListener) {
        listenerRef = new WeakReference<>(pListener);
    }

    @Override
    public void onCheckedChanged(final JXSwitch pJxSwitch, final boolean isChecked) {
        // 延迟回调，让开关动画先完成
        // The item and position are taken at the toggle, so a row rebound within the delay still
        // reports the toggled item.
        final CameraSettingItem toggledSetting = setting;
        final int toggledPosition = position;
        // Each toggle posts its own runnable to the main thread, so quick repeated toggles each
        // report in turn.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // The listener is looked up when the delay ends, not at the toggle, so a listener
                // that is unset or collected by then receives nothing.
                if (listenerRef != null && listenerRef.get() != null) {
                    listenerRef.get().onItemSwitchChanged(JXCameraSettingRecyclerSwitchItem.this, toggledSetting, pJxSwitch, isChecked, toggledPosition);
                }
            }
        }, 300L);
    }
}
