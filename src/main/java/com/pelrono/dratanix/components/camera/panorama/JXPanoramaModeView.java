/*
 * Draws an outlined row of four panorama choices, 180°, 330°, 3x3 and 3x5, numbered 1 to 4, and
 * reports taps to a weakly held ModeListener. onInit builds an inner layout with four
 * JXPanoramaItem tabs chained left to right. A tap first recolours the tabs through updateItems,
 * then passes the same number to the listener. updateSelection drives the same highlight from a
 * CameraSnapshot without notifying anyone. setContainer supplies the layout that playTransition
 * animates and applies the capture rotation to the tabs. animateIn and animateOut slide and fade
 * the whole view.
 */
package com.pelrono.dratanix.components.camera.panorama;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;

import java.lang.ref.WeakReference;

import app.camera.callback.ComponentProvider;
import app.camera3.CameraSnapshot;
import androidx.transition.AutoTransition;
import app.util.ViewRotationUtils;

public class JXPanoramaModeView extends JXBaseConstraintLayout {
    public static final String TAG = "JXPanoramaModeView";
    /**
     * This is static, so changing it affects playTransition in every instance. It is in
     * milliseconds, as passed to setDuration.
     */
    public static int transitionDuration = 500;
    public JXPanoramaItem item180;
    public JXPanoramaItem item330;
    public JXPanoramaItem item3x3;
    public JXPanoramaItem item3x5;
    public WeakReference<ModeListener> listenerRef;
    /**
     * Only setContainer sets this; onInit does not. It stays null until a caller supplies a
     * layout.
     */
    public ConstraintLayout container;
    /**
     * Only the two-argument constructor sets this, and setContainer needs it to be non-null.
     */
    public app.camera.callback.ComponentProvider model;

    public JXPanoramaModeView(@NonNull Context context) {
        super(context);
    }

    public JXPanoramaModeView(@NonNull Context context, ComponentProvider model) {
        super(context);
        this.model = model;
    }

    public JXPanoramaModeView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initScreenMetrics() {
        super.initScreenMetrics();
    }

    @Override
    public void onInit() {
        // Draws the appThemeYellow outline through the inherited helper, with a radius of 20 and a
        // stroke of 2.
        setRoundedStrokeBackground(20, 2, getResources().getColor(R.color.appThemeYellow));
        ConstraintLayout _container = new ConstraintLayout(getContext());
        ViewRotationUtils.ensureViewId(_container);
        int containerId = _container.getId();

        // Added first with default params. The params set a few lines below replace them before
        // layout.
        addView(_container);
        ConstraintLayout.LayoutParams containerParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        containerParams.leftToLeft = viewId;
        containerParams.topToTop = viewId;
        containerParams.rightToRight = viewId;
        containerParams.bottomToBottom = viewId;
        containerParams.matchConstraintPercentWidth = 1.0F;
        containerParams.matchConstraintPercentHeight = 1.0F;
        // Fills this view except for an 8 dp left margin, converted with density.
        containerParams.leftMargin = (int) (8 * density);
        _container.setLayoutParams(containerParams);


        JXPanoramaItem _180 = new JXPanoramaItem(getContext());
        ViewRotationUtils.ensureViewId(_180);
        int _180Id = _180.getId();
        _180.updateState("180°", false);
        _container.addView(_180);
        item180 = _180;
        ConstraintLayout.LayoutParams params1 = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        // Each tab is a quarter of the inner layout's width and its full height, so the four tabs
        // together span it.
        params1.matchConstraintPercentWidth = 0.25F;
        params1.matchConstraintPercentHeight = 1F;
        params1.topToTop = containerId;
        params1.leftToLeft = containerId;
        params1.bottomToBottom = containerId;
        _180.setLayoutParams(params1);
        // The highlight changes before the listener is called, so the listener already sees 180°
        // selected. The same pattern repeats for modes 2 to 4.
        _180.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMode(JXPanoramaModeView.this, 1);
                if (listenerRef != null && listenerRef.get() != null) {
                    listenerRef.get().onModeSelected(1);
                }
            }
        });

        JXPanoramaItem _330 = new JXPanoramaItem(getContext());
        ViewRotationUtils.ensureViewId(_330);
        int _330Id = _330.getId();
        _330.updateState("330°", false);
        _container.addView(_330);
        item330 = _330;
        ConstraintLayout.LayoutParams params2 = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        params2.matchConstraintPercentWidth = 0.25F;
        params2.matchConstraintPercentHeight = 1F;
        // Only the first tab is anchored to the container's left edge. Each later tab attaches to
        // the right edge of the one before it, so reordering the tabs means re-linking these ids.
        params2.leftToRight = _180Id;//左边是_180
        params2.topToTop = containerId;
        params2.bottomToBottom = containerId;
        _330.setLayoutParams(params2);
        _330.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMode(JXPanoramaModeView.this, 2);
                if (listenerRef != null && listenerRef.get() != null) {
                    listenerRef.get().onModeSelected(2);
                }
            }
        });

        JXPanoramaItem _3x3 = new JXPanoramaItem(getContext());
        ViewRotationUtils.ensureViewId(_3x3);
        int _3x3Id = _3x3.getId();
        _3x3.updateState("3x3", false);
        _container.addView(_3x3);
        item3x3 = _3x3;
        ConstraintLayout.LayoutParams params3 = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        params3.matchConstraintPercentWidth = 0.25F;
        params3.matchConstraintPercentHeight = 1F;
        params3.leftToRight = _330Id;
        params3.topToTop = containerId;
        params3.bottomToBottom = containerId;
        _3x3.setLayoutParams(params3);
        _3x3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMode(JXPanoramaModeView.this, 3);
                if (listenerRef != null && listenerRef.get() != null) {
                    listenerRef.get().onModeSelected(3);
                }
            }
        });

        JXPanoramaItem _3x5 = new JXPanoramaItem(getContext());
        ViewRotationUtils.ensureViewId(_3x5);
        int _3x5Id = _3x5.getId();
        _3x5.updateState("3x5", false);
        _container.addView(_3x5);
        item3x5 = _3x5;
        ConstraintLayout.LayoutParams params4 = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        params4.matchConstraintPercentWidth = 0.25F;
        params4.matchConstraintPercentHeight = 1F;
        params4.leftToRight = _3x3Id;
        params4.topToTop = containerId;
        params4.bottomToBottom = containerId;
        _3x5.setLayoutParams(params4);
        _3x5.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMode(JXPanoramaModeView.this, 4);
                if (listenerRef != null && listenerRef.get() != null) {
                    listenerRef.get().onModeSelected(4);
                }
            }
        });
    }

    //局部刷新
    public void playTransition() {
        // Must be called before the layout changes it should animate. TransitionManager animates
        // the next layout pass inside container over transitionDuration ms.
        Transition transition = new AutoTransition();
        transition.setDuration(transitionDuration);
        TransitionManager.beginDelayedTransition(container, transition);
    }

    //平移动画
    public void animateOut(Animator.AnimatorListener listener) {
        // Moves up 500 px and fades to transparent over 100 ms. Both animators are linear and
        // start together.
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(JXPanoramaModeView.this, "translationY", 0f, -500f);
        animator1.setInterpolator(new LinearInterpolator());
        animator1.setRepeatCount(0);//动画重复次数
        animator1.setDuration(100);
        animator1.start();

        ObjectAnimator animator2 = ObjectAnimator.ofFloat(JXPanoramaModeView.this, "alpha", 1f, 0.0f);
        animator2.setInterpolator(new LinearInterpolator());
        animator2.setRepeatCount(0);
        animator2.setDuration(100);
        animator2.start();

        // The listener is attached to the fade animator, so its end callback marks the moment the
        // view is fully transparent.
        animator2.addListener(listener);
    }

    public void animateIn() {
        // The reverse of animateOut at twice the duration: over 200 ms the view moves from 500 px
        // above, invisible, back into place, opaque.
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(JXPanoramaModeView.this, "translationY", -500F, 0f);
        animator1.setInterpolator(new LinearInterpolator());
        animator1.setRepeatCount(0);//动画重复次数
        animator1.setDuration(200);
        animator1.start();

        ObjectAnimator animator2 = ObjectAnimator.ofFloat(JXPanoramaModeView.this, "alpha", 0f, 1f);
        animator2.setInterpolator(new LinearInterpolator());
        animator2.setRepeatCount(0);
        animator2.setDuration(200);
        animator2.start();
    }


    /**
     * The static entry point used by the click handlers. It only recolours the tabs and does not
     * notify the listener.
     */
    public static void selectMode(JXPanoramaModeView panoramaMenuView, int mode) {
        panoramaMenuView.updateItems(mode);
    }

    /**
     * The value setContainer passes here is the capture rotation. Each of the four tabs receives
     * it through ViewRotationUtils.setRotationInstant.
     */
    public void applyMode(int mode) {
        ViewRotationUtils.setRotationInstant(item180, mode);
        ViewRotationUtils.setRotationInstant(item330, mode);
        ViewRotationUtils.setRotationInstant(item3x3, mode);
        ViewRotationUtils.setRotationInstant(item3x5, mode);
    }

    //局部刷新
    public final void updateItems(int mode) {
        // Exactly one tab is highlighted for modes 1 to 4, and any other value, such as 0, clears
        // all four. Every call rewrites all titles: mode 3 makes 3x3 appThemeYellow and the rest
        // white, while disabled tabs stay gray.
        Boolean _180 = (1 == mode);
        item180.updateState("180°", _180);
        Boolean _330 = (2 == mode);
        item330.updateState("330°", _330);
        Boolean _3x3 = (3 == mode);
        item3x3.updateState("3x3", _3x3);
        Boolean _3x5 = (4 == mode);
        item3x5.updateState("3x5", _3x5);
    }

    public void setContainer(ConstraintLayout container) {
        this.container = container;
        // Needs model from the two-argument constructor. The rotation goes straight to applyMode.
        int rotation = model.getCaptureProvider().getRotation();
        applyMode(rotation);
    }

    /**
     * Marks the matching item as selected and clears the others. A zoom outside 1 to 4
     * changes nothing.
     */
    public void updateSelection(CameraSnapshot snapshot) {
        // zoom is read directly as the mode number, so zoom 2 highlights 330°.
        switch (snapshot.zoom) {
            case 1:
                updateItems(1);
                break;
            case 2:
                updateItems(2);
                break;
            case 3:
                updateItems(3);
                break;
            case 4:
                updateItems(4);
                break;
        }
    }

    //用于listen点击
    public void setListener(ModeListener listener) {
        // Kept as a weak reference, so the caller must hold the listener, or taps stop being
        // reported.
        this.listenerRef = new WeakReference<>(listener);
    }

    public interface ModeListener {
        /**
         * mode is 1 for 180°, 2 for 330°, 3 for 3x3 and 4 for 3x5.
         */
        void onModeSelected(int mode);
    }

}
