/*
 * Builds a top bar of seven image buttons inside an inner ConstraintLayout and forwards their
 * clicks to a weakly held CameraTopListener. onInit creates every button invisible.
 * updateVisibleIcons then picks, from an integer mode, which buttons show, sets the rest to GONE,
 * and rebuilds constraints so the shown ones spread across the container. The set*Enabled and
 * setPanoramaMode methods change a button's selected look, setIconState rotates all icons
 * together, and onClick maps the clicked view's id back to one listener callback.
 */
package com.pelrono.dratanix.components.camera;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.Nullable;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;
import com.pelrono.dratanix.components.common.JXImageIcon;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.util.ViewRotationUtils;

public class JXCameraTopView extends JXBaseConstraintLayout implements View.OnClickListener {
    /**
     * Inner layout holding the buttons; its id is the anchor for the constraints built in
     * updateVisibleIcons.
     */
    public ConstraintLayout container;
    /**
     * Held weakly, so the bar does not keep the listener alive; the registering object must hold
     * its own strong reference, or clicks stop reaching it once it is collected.
     */
    public WeakReference<CameraTopListener> listener;
    /**
     * All null until onInit creates them, which is why the set*Enabled methods check for null.
     */
    public JXImageIcon menuBtn,beautyBtn,homeBtn,resolutionBtn,panoramaBtn,moveBtn,returnBtn;

    /**
     * The notify methods call the listener directly; onClick checks that it is set and still
     * reachable before calling any of them.
     */
    public void notifyReturn(){
        listener.get().onReturn();
    }
    public void notifyHome(){
        listener.get().onHome();
    }

    public void notifyBeauty(){
        listener.get().onBeauty();
    }

    public void notifyMenu(){
        listener.get().onMenu();
    }

    public void notifyMove(){
        listener.get().onMove();
    }

    public void notifyPanorama(){
        listener.get().onPanorama();
    }

    public void notifyResolution(){
        listener.get().onResolution();
    }



    /**
     * Swaps the panorama button's normal/selected icon pair for variants 1 to 4; any other value
     * leaves the current pair in place.
     */
    public void selectPanoramaIcon(int what){
        switch (what){
            case 1:
                panoramaBtn.setIcons(R.drawable.camera_top_panorama,R.drawable.camera_top_panorama_select);
                break;
            case 2:
                panoramaBtn.setIcons(R.drawable.camera_top_panorama_330,R.drawable.camera_top_panorama_select_330);
                break;
            case 3:
                panoramaBtn.setIcons(R.drawable.camera_top_panorama_3x3,R.drawable.camera_top_panorama_select_3x3);
                break;
            case 4:
                panoramaBtn.setIcons(R.drawable.camera_top_panorama_3x5,R.drawable.camera_top_panorama_select_3x5);
                break;
        }
    }

    /**
     * Icons are set before select() so the selected drawable is the new variant's, e.g.
     * setPanoramaMode(3) ends showing camera_top_panorama_select_3x3.
     */
    public void setPanoramaMode(int what){
        selectPanoramaIcon(what);
        panoramaBtn.select();
    }


    /**
     * Replaces any earlier listener; passing null makes get() return null, so onClick then ignores
     * every click.
     */
    public void setListener(CameraTopListener cameraTopListener){
        listener = new WeakReference<>(cameraTopListener);
    }

    public JXCameraTopView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initScreenMetrics();
    }



    /**
     * Rotates all seven icons to the same state through ViewRotationUtils, one call per button,
     * hidden ones included.
     */
    public void setIconState(int state, int duration){
        ViewRotationUtils.animateRotation(menuBtn, state);
        ViewRotationUtils.animateRotation(resolutionBtn, state);
        ViewRotationUtils.animateRotation(beautyBtn, state);
        ViewRotationUtils.animateRotation(panoramaBtn, state);
        ViewRotationUtils.animateRotation(moveBtn, state);
        ViewRotationUtils.animateRotation(homeBtn, state);
        ViewRotationUtils.animateRotation(returnBtn, state);

    }

    /**
     * true clears the background to transparent; false paints black and lowers the drawable's
     * alpha to 125 of 255, roughly half.
     */
    public void setDimmed(boolean shouldDim) {
        if (shouldDim){
            setBackgroundColor(Color.TRANSPARENT);
        }else {
            setBackground(getResources().getDrawable(R.color.black));
            // mutate() gives this view its own drawable state, so the alpha change does not spread
            // to other users of the same color resource.
            getBackground().mutate().setAlpha(125);

        }
    }
    /**
     * Each set*Enabled call only changes the button's selected look through updateSelecting;
     * before onInit the button is null and the call does nothing.
     */
    public void setBeautyEnabled(boolean enable){
        if (beautyBtn != null){
            beautyBtn.updateSelecting(enable);
        }
    }
    public void setMenuEnabled(boolean enable){
        if (menuBtn != null){
            menuBtn.updateSelecting(enable);
        }
    }

    public void setMoveEnabled(boolean enable) {
        if (moveBtn != null){
            moveBtn.updateSelecting(enable);
        }
    }

    public void setPanoramaEnabled(boolean enable) {
        if (panoramaBtn != null){
            panoramaBtn.updateSelecting(enable);
        }

    }

    public void setResolutionEnabled(boolean enable) {
        if (resolutionBtn != null){
            resolutionBtn.updateSelecting(enable);
        }
    }

    /**
     * Three phases: choose the buttons for the mode in left-to-right order, show those and set the
     * rest to GONE, then give each shown button fresh constraints by its position. Modes outside
     * the switch leave the list empty, so every icon is hidden and no layout is set.
     */
    public void updateVisibleIcons(int mode) {
        List<JXImageIcon> icons = Arrays.asList(menuBtn,resolutionBtn,homeBtn,beautyBtn,panoramaBtn,moveBtn,returnBtn);
        //显示处理
        ArrayList<JXImageIcon> display = new ArrayList<JXImageIcon>();
        // 分辨率按钮可显示的模式
        boolean visibleResolution = ((mode&0x356c)== mode);
        // 美颜按钮可显示的模式
        boolean visibleBeauty = ((mode&0x1566)== mode);

        // A mask test passes only when every bit of mode lies inside the mask. Worked: mode 8 is
        // inside 0x356c but not 0x1566, so it gets menu, resolution and home; mode 2 fails the
        // first mask and passes the second, giving menu, beauty and home.
        switch (mode){
            case 2:
            case 4:
            case 8:
                display.add(menuBtn);
                if (visibleResolution){
                    display.add(resolutionBtn);
                }
                if (visibleBeauty){
                    display.add(beautyBtn);
                }
                display.add(homeBtn);
                break;
            case 128:
                display.add(menuBtn);
                if (visibleResolution){
                    display.add(resolutionBtn);
                }
                display.add(panoramaBtn);
                display.add(homeBtn);
                break;
            case 32:
            case 64:
            case 256:
            case 1024:
                display.add(menuBtn);
                if (visibleResolution){
                    display.add(resolutionBtn);
                }
                if (visibleBeauty){
                    display.add(beautyBtn);
                }
                display.add(homeBtn);
                break;
            // 8192 passes the resolution mask, so it shows four buttons: menu, resolution, move
            // and home.
            case 8192:
                display.add(menuBtn);
                if (visibleResolution){
                    display.add(resolutionBtn);
                }
                display.add(moveBtn);
                display.add(homeBtn);
                break;
            // 4096 passes both masks and ends with return in place of home, giving menu,
            // resolution, beauty and return.
            case 4096:
                display.add(menuBtn);
                if (visibleResolution){
                    display.add(resolutionBtn);
                }
                if (visibleBeauty){
                    display.add(beautyBtn);
                }
                display.add(returnBtn);
        }

        //隐藏处理
        for (JXImageIcon icon : display) {
            if (icon.getVisibility() != View.VISIBLE){
                icon.setVisibility(View.VISIBLE);
            }
        }
        // GONE rather than INVISIBLE, so hidden buttons take no space; any button left out of
        // display is hidden, including ones still INVISIBLE from onInit.
        for (JXImageIcon icon : icons) {
            if (!display.contains(icon)){
                if (icon.getVisibility() != View.GONE){
                    icon.setVisibility(View.GONE);
                }
            }
        }

        //布局处理

        int count = display.size();
        int container_id = container.getId();

        // Layout params are built new on every call, so constraints from an earlier mode never
        // linger.
        List<ConstraintLayout.LayoutParams> layoutParamsList = new ArrayList<ConstraintLayout.LayoutParams>(count);

        for (int i = 0; i < count; i++) {
            // Each button takes 25% of the container width and 55% of its height, centered
            // vertically by tying top and bottom to the container.
            ConstraintLayout.LayoutParams bC = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
            bC.matchConstraintPercentHeight = 0.55f;
            bC.matchConstraintPercentWidth = 0.25f;
            bC.bottomToBottom = container_id;
            bC.topToTop = container_id;
            layoutParamsList.add(bC);

        }

        // Horizontal placement by count: one is centered, two sit at the ends, three put the
        // middle one centered between both edges, four are chained left to right. Four buttons at
        // 25% each fill the width exactly; no mode adds more than four.
        if (count == 1){
            ConstraintLayout.LayoutParams bC = layoutParamsList.get(0);
            bC.leftToLeft = container_id;
            bC.rightToRight = container_id;
        }else if (count == 2){
            layoutParamsList.get(0).leftToLeft = container_id;
            layoutParamsList.get(1).rightToRight = container_id;

        }else if (count == 3){
            layoutParamsList.get(0).leftToLeft = container_id;
            layoutParamsList.get(1).leftToLeft=layoutParamsList.get(1).rightToRight = container_id;
            layoutParamsList.get(2).rightToRight = container_id;

        }else if (count == 4){
            // A chain link must name the sibling view it sits beside, so these ids come from the
            // views in display, which onInit gave ids through ensureViewId.
            int id0 = display.get(0).getId();

            layoutParamsList.get(0).leftToLeft = container_id;

            int id1 = display.get(1).getId();

            layoutParamsList.get(1).leftToRight = id0;
            layoutParamsList.get(2).leftToRight = id1;

            layoutParamsList.get(3).rightToRight = container_id;

        }

        // Index i pairs each view with the params built for its position.
        for (int i = 0; i < count; i++) {
            ConstraintLayout.LayoutParams layoutParams = layoutParamsList.get(i);
            display.get(i).setLayoutParams(layoutParams);
        }



    }

    @Override
    public void onInit() {
        // Builds the container and all seven buttons once; each button starts INVISIBLE and
        // appears only after updateVisibleIcons chooses it. Every button gets an id, since onClick
        // matches by id and the four-button layout chains by id.
        container = new ConstraintLayout(getContext());
        ViewRotationUtils.ensureViewId(container);
        int container_id = container.getId();

        ConstraintLayout.LayoutParams containerParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        containerParams.topToTop = viewId;

        // 15 dp side margins converted to pixels, e.g. density 3 gives 45 px each side.
        containerParams.rightMargin = (int)(density*15);
        containerParams.leftMargin = (int)(density*15);

        containerParams.horizontalChainStyle = 1;
        addView(container,containerParams);

        menuBtn = new JXImageIcon(getContext());
        menuBtn.setFocusable(false);
        ViewRotationUtils.ensureViewId(menuBtn);
        int menu_id = menuBtn.getId();
        menuBtn.setImageResource(R.drawable.camera_top_menu);
        menuBtn.setIcons(R.drawable.camera_top_menu,R.drawable.camera_top_menu_select);
        menuBtn.setOnClickListener(this);
        menuBtn.setVisibility(INVISIBLE);

        container.addView(menuBtn);

        //分辨率
        resolutionBtn = new JXImageIcon(getContext());
        ViewRotationUtils.ensureViewId(resolutionBtn);
        resolutionBtn.setFocusable(false);
        resolutionBtn.setImageResource(R.drawable.camera_top_timing);
        resolutionBtn.setIcons(R.drawable.camera_top_timing,R.drawable.camera_top_timing_select);
        resolutionBtn.setOnClickListener(this);
        resolutionBtn.setVisibility(INVISIBLE);
        container.addView(resolutionBtn);
        // home
        homeBtn = new JXImageIcon(getContext());
        ViewRotationUtils.ensureViewId(homeBtn);
        homeBtn.setFocusable(false);
        homeBtn.setImageResource(R.drawable.camera_top_home);
        homeBtn.setOnClickListener(this);
        homeBtn.setVisibility(INVISIBLE);
        container.addView(homeBtn);


        returnBtn = new JXImageIcon(getContext());
        ViewRotationUtils.ensureViewId(returnBtn);
        returnBtn.setFocusable(false);
        returnBtn.setVisibility(GONE);
        returnBtn.setImageResource(R.drawable.menu_return);
        returnBtn.setOnClickListener(this);
        returnBtn.setVisibility(INVISIBLE);
        container.addView(returnBtn);

        // beauty
        beautyBtn = new JXImageIcon(getContext());
        ViewRotationUtils.ensureViewId(beautyBtn);
        beautyBtn.setFocusable(false);
        beautyBtn.setImageResource(R.drawable.camera_top_beauty);
        beautyBtn.setIcons(R.drawable.camera_top_beauty,R.drawable.camera_top_beauty_select);
        beautyBtn.setOnClickListener(this);
        beautyBtn.setVisibility(INVISIBLE);
        container.addView(beautyBtn);


        // move

        moveBtn = new JXImageIcon(getContext());
        ViewRotationUtils.ensureViewId(moveBtn);
        moveBtn.setFocusable(false);
        moveBtn.setImageResource(R.drawable.camera_top_move);
        moveBtn.setIcons(R.drawable.camera_top_move,R.drawable.camera_top_move_select);
        moveBtn.setOnClickListener(this);
        moveBtn.setVisibility(INVISIBLE);
        container.addView(moveBtn);

        // panorama

        panoramaBtn = new JXImageIcon(getContext());
        ViewRotationUtils.ensureViewId(panoramaBtn);
        panoramaBtn.setFocusable(false);

        panoramaBtn.setVisibility(GONE);
        panoramaBtn.setImageResource(R.drawable.camera_top_panorama);
        panoramaBtn.setIcons(R.drawable.camera_top_panorama,R.drawable.camera_top_panorama_select);
        panoramaBtn.setOnClickListener(this);
        panoramaBtn.setVisibility(INVISIBLE);
        container.addView(panoramaBtn);
    }



    public JXImageIcon getBeautyBtn() {
        return  beautyBtn;
    }

    public JXImageIcon getMenuBtn() {
        return menuBtn;
    }

    public JXImageIcon getResolutionBtn() {
        return resolutionBtn;
    }


    public JXImageIcon getHomeBtn() {
        return homeBtn;
    }

    /**
     * Dispatches by comparing the clicked view's id with each button's id; nothing happens when no
     * listener was set or it has been collected. Reads every button's id, so onInit must have run.
     */
    @Override
    public void onClick(View v) {
        if (listener != null && listener.get() != null){
            int id = v.getId();
            if (id == menuBtn.getId()){
                notifyMenu();
            }else if (id == resolutionBtn.getId()){
                notifyResolution();
            }else if (id == beautyBtn.getId()){
                notifyBeauty();

            }else if (id == panoramaBtn.getId()){
                notifyPanorama();

            }else if (id == moveBtn.getId()){
                notifyMove();

            }else if (id == homeBtn.getId()){
                notifyHome();

            }else if (id == returnBtn.getId()){
                notifyReturn();
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public interface CameraTopListener{
        void onMove();
        void onResolution();
        void onBeauty();
        void onPanorama();
        void onMenu();
        void onHome();
        void onReturn();
    }

    /**
     * Returning true consumes touches that reach the bar itself, so taps on its empty areas do not
     * pass to views beneath; the buttons still handle their own clicks.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }


}
