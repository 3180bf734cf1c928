/*
 * Builds a top toolbar of seven icon buttons inside a nested ConstraintLayout, then shows, hides
 * and places them according to an integer menu code. initViews creates every icon once, adds it to
 * the container and routes its clicks to onClick. onClick forwards each click, by view id, to a
 * weakly held TopViewListener. updateIconLayout picks the visible subset for a code and rebuilds
 * its layout params, so it must run after initViews has filled the icon fields. Other methods swap
 * the panorama artwork, set one alpha on all icons, toggle a half-opaque background and enable or
 * disable single icons.
 */
package com.pelrono.dratanix.components.cameraAbout.menuAbout.cameraTopView;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.Nullable;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;
import com.pelrono.dratanix.components.cameraAbout.menuAbout.cameraTopView.other.JXImageIcon;
import views.ViewHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class JXCameraTopView extends JXBaseConstraintLayout implements View.OnClickListener {

    public JXImageIcon beautyBtn;
    public JXImageIcon moveBtn;
    public JXImageIcon resolutionBtn;
    public JXImageIcon menuBtn;
    public JXImageIcon panoramaBtn;

    public JXImageIcon homeBtn;
    public JXImageIcon returnBtn;
    public ConstraintLayout container;

    /**
     * Held weakly, so this view never keeps the listener alive. Once the referent is collected,
     * onClick drops clicks without calling anything, so the caller must keep its own strong
     * reference.
     */
    public WeakReference<TopViewListener> listener;
    public JXCameraTopView(Context context) {
        this(context,null);
    }

    /**
     * Each branch lists its icons left to right. Every list starts with menuBtn and ends with
     * homeBtn, except code 4096, which ends with returnBtn. A code that matches no branch leaves
     * the list empty, so every icon becomes GONE and none gets new params.
     */
    public void updateIconLayout(int curMenu) {
        List<JXImageIcon> allIcons = Arrays.asList(menuBtn, resolutionBtn, homeBtn, beautyBtn, panoramaBtn,
                moveBtn, returnBtn );
        List<JXImageIcon> newIcons = new ArrayList<>();

        // Modes covered by these masks also show the resolution / beauty buttons
        boolean interestingUI = (curMenu & 0x356c) == curMenu;
        // A code passes a mask test only when all of its set bits lie inside the mask. For the
        // branch codes, 0x356c accepts 4, 8, 32, 64, 256, 1024, 4096 and 8192 but rejects 2 and
        // 128. 0x1566 accepts 2, 4, 32, 64, 256, 1024 and 4096 but rejects 8.
        boolean shouldShowBeauty =  (curMenu & 0x1566 ) == curMenu;

        // Example: for code 2, interestingUI is false and shouldShowBeauty is true, so the row is
        // menu, beauty, home (three icons).
        if (curMenu == 2) {
            newIcons.add(menuBtn);
            if(interestingUI) {
                newIcons.add(resolutionBtn);
            }
            if(shouldShowBeauty) {
                newIcons.add(beautyBtn);
            }
            newIcons.add(homeBtn);
        }else if(curMenu == 4) {
            newIcons.add(menuBtn);
            if(interestingUI) {
                newIcons.add(resolutionBtn);
            }
            if(shouldShowBeauty) {
                newIcons.add(beautyBtn);
            }
            newIcons.add(homeBtn);
        } else if(curMenu == 128) {
            newIcons.add(menuBtn);
            if(interestingUI) {
                newIcons.add(resolutionBtn);
            }
            newIcons.add(panoramaBtn);
            newIcons.add(homeBtn);
        } else if(curMenu == 32 || curMenu == 64 ||
                curMenu == 256 || curMenu == 1024) {
            newIcons.add(menuBtn);
            if(interestingUI) {
                newIcons.add(resolutionBtn);
            }
            if(shouldShowBeauty) {
                newIcons.add(beautyBtn);
            }
            newIcons.add(homeBtn);
        } else if(curMenu == 8192) {
            newIcons.add(menuBtn);
            if(interestingUI) {
                newIcons.add(resolutionBtn);
            }
            newIcons.add(moveBtn);
            newIcons.add(homeBtn);
        } else if(curMenu == 8) {
            newIcons.add(menuBtn);
            if(interestingUI) {
                newIcons.add(resolutionBtn);
            }
            if(shouldShowBeauty) {
                newIcons.add(beautyBtn);
            }
            newIcons.add(homeBtn);
        } else if(curMenu == 4096) {
            newIcons.add(menuBtn);
            if(interestingUI) {
                newIcons.add(resolutionBtn);
            }
            if(shouldShowBeauty) {
                newIcons.add(beautyBtn);
            }
            newIcons.add(returnBtn);
        }

        // Visibility is only written when it differs from the current state, so icons that are
        // already visible are left untouched.
        for(JXImageIcon icon:newIcons) {
            if(icon.getVisibility() != VISIBLE) {
                icon.setVisibility(VISIBLE);
            }
        }

        // Icons outside the chosen list become GONE rather than INVISIBLE, so they take no space
        // in the container.
        for(JXImageIcon icon:allIcons) {
            if(!newIcons.contains(icon)) {
                if(icon.getVisibility() != GONE ) {
                    icon.setVisibility(GONE);
                }
            }
        }


        int childViewSize = newIcons.size();
        int containerId = this.container.getId();
        List<ConstraintLayout.LayoutParams> viewsParams = new ArrayList<>(childViewSize);
        // Each visible icon gets fresh params: 55% of the container's height and 25% of its width,
        // centered vertically by tying its top and bottom to the container.
        for(int i = 0;i < childViewSize;i++) {
            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
            params.matchConstraintPercentHeight = 0.55f;
            params.matchConstraintPercentWidth = 0.25f;
            params.bottomToBottom = containerId;
            params.topToTop = containerId;
            viewsParams.add(params);
        }

        // Horizontal placement depends on the count. A single icon is tied to both edges, which
        // centers it. Two icons are pinned one to each edge.
        if(childViewSize == 1) {
            ConstraintLayout.LayoutParams params = viewsParams.get(0);
            params.leftToLeft = containerId;
            params.rightToRight = containerId;
        } else if(childViewSize == 2) {
            viewsParams.get(0).leftToLeft = containerId;
            viewsParams.get(1).rightToRight = containerId;
        } else if(childViewSize == 3) {
            viewsParams.get(0).leftToLeft = containerId;
            viewsParams.get(1).leftToLeft = containerId;
            viewsParams.get(1).rightToRight = containerId;
            viewsParams.get(2).rightToRight = containerId;
        } else if(childViewSize == 4) {
            int firstId = newIcons.get(0).getId();
            viewsParams.get(0).leftToLeft = containerId;
            int secondId = newIcons.get(1).getId();
            viewsParams.get(1).leftToRight = firstId;
            viewsParams.get(2).leftToRight = secondId;
            viewsParams.get(3).rightToRight = containerId;
        }

        // Every shown icon has its earlier params replaced here, so constraints left over from a
        // previous code never persist.
        for(int i = 0;i < childViewSize;i++) {
            JXImageIcon v = newIcons.get(i);
            ConstraintLayout.LayoutParams p = viewsParams.get(i);
            v.setLayoutParams(p);
        }
    }

    /**
     * Replaces any earlier listener. Clicks reach only the most recent one.
     */
    public void setListener(TopViewListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    public JXCameraTopView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setupViews();
    }

    @Override
    public void initViews() {
        // The container fills this view, with its top tied to topAnchorId and 15 × density pixels
        // of margin on each side.
        container = new ConstraintLayout(getContext());
        ViewHelper.prepare(container);
        int containerId = container.getId();
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT);
        lp.topToTop = topAnchorId;
        lp.leftMargin = (int) (15 * density);
        lp.rightMargin = (int) (15 * density);
        lp.horizontalChainStyle = 1;
        addView(container,lp);

        // Every icon ends initViews INVISIBLE, with this view as its click listener, until
        // updateIconLayout decides what to show. The ids read after prepare serve as both
        // constraint targets and onClick keys, so each icon needs a distinct id.
        menuBtn = new JXImageIcon(getContext());
        ViewHelper.prepare(menuBtn);
        menuBtn.setFocusable(false);
        int menuId = menuBtn.getId();
        menuBtn.setImageResource(R.drawable.camera_top_menu);
        // setDrawables pairs the normal and selected artwork. homeBtn and returnBtn only get a
        // single image resource.
        menuBtn.setDrawables(R.drawable.camera_top_menu,R.drawable.camera_top_menu_select);
        menuBtn.setOnClickListener(this);
        menuBtn.setVisibility(INVISIBLE);
        container.addView(menuBtn);


        resolutionBtn = new JXImageIcon(getContext());
        ViewHelper.prepare(resolutionBtn);
        resolutionBtn.setFocusable(false);
        resolutionBtn.setImageResource(R.drawable.camera_top_timing);
        resolutionBtn.setDrawables(R.drawable.camera_top_timing,R.drawable.camera_top_timing_select);
        resolutionBtn.setOnClickListener(this);
        resolutionBtn.setVisibility(INVISIBLE);
        container.addView(resolutionBtn);

        homeBtn = new JXImageIcon(getContext());
        ViewHelper.prepare(homeBtn);
        homeBtn.setFocusable(false);
        homeBtn.setImageResource(R.drawable.camera_top_home);
        homeBtn.setOnClickListener(this);
        homeBtn.setVisibility(INVISIBLE);
        container.addView(homeBtn);


        returnBtn = new JXImageIcon(getContext());
        ViewHelper.prepare(returnBtn);
        returnBtn.setFocusable(false);
        returnBtn.setVisibility(GONE);
        returnBtn.setImageResource(R.drawable.menu_return);
        returnBtn.setOnClickListener(this);
        returnBtn.setVisibility(INVISIBLE);
        container.addView(returnBtn);

        beautyBtn = new JXImageIcon(getContext());
        ViewHelper.prepare(beautyBtn);
        beautyBtn.setFocusable(false);
        beautyBtn.setImageResource(R.drawable.camera_top_beauty);
        beautyBtn.setDrawables(R.drawable.camera_top_beauty,R.drawable.camera_top_beauty_select);
        beautyBtn.setOnClickListener(this);
        beautyBtn.setVisibility(INVISIBLE);
        container.addView(beautyBtn);

        moveBtn = new JXImageIcon(getContext());
        ViewHelper.prepare(moveBtn);
        moveBtn.setFocusable(false);
        moveBtn.setImageResource(R.drawable.camera_top_move);
        moveBtn.setDrawables(R.drawable.camera_top_move,R.drawable.camera_top_move_select);
        moveBtn.setOnClickListener(this);
        moveBtn.setVisibility(INVISIBLE);
        container.addView(moveBtn);

        panoramaBtn = new JXImageIcon(getContext());
        ViewHelper.prepare(panoramaBtn);
        panoramaBtn.setFocusable(false);
        panoramaBtn.setVisibility(GONE);
        panoramaBtn.setImageResource(R.drawable.camera_top_panorama);
        panoramaBtn.setDrawables(R.drawable.camera_top_panorama,R.drawable.camera_top_panorama_select);
        panoramaBtn.setOnClickListener(this);
        panoramaBtn.setVisibility(INVISIBLE);
        container.addView(panoramaBtn);
    }

    public JXImageIcon getBeautyBtn() {
        return beautyBtn;
    }

    public JXImageIcon getHomeBtn() {
        return homeBtn;
    }

    public JXImageIcon getMenuBtn() {
        return menuBtn;
    }

    public JXImageIcon getResolutionBtn() {
        return resolutionBtn;
    }

    /**
     * These forwarders call listener.get() without checks; only onClick guards it. A direct call
     * therefore needs a set listener whose referent is still alive, or it throws
     * NullPointerException.
     */
    public void onReturnClick() {
        listener.get().onReturnClicked();
    }

    public void onHomeClick() {
        listener.get().onHomeClicked();
    }

    public void onBeautyClick() {
        listener.get().onBeautyClicked();
    }

    public void onMenuClick() {
        listener.get().onMenuClicked();
    }

    public void onMoveClick() {
        listener.get().onMoveClicked();
    }

    @Override
    public void onClick(View v) {
        // Stops here when no listener was set or its referent has been collected, which keeps the
        // unguarded forwarders below from being reached.
        if(this.listener == null || this.listener.get() == null) {
            return;
        }

        int id = v.getId();
        // Dispatches by comparing the clicked view's id with each icon's id. An id that matches
        // none does nothing.
        if(id == menuBtn.getId()) {
            onMenuClick();
        } else if(id == resolutionBtn.getId()) {
            onResolutionClick();
        } else if(id == beautyBtn.getId()) {
            onBeautyClick();
        } else if(id == panoramaBtn.getId()) {
            onPanoramaClick();
        } else if(id == moveBtn.getId()) {
            onMoveClick();
        } else if(id == homeBtn.getId()) {
            onHomeClick();
        } else if(id == returnBtn.getId()) {
            onReturnClick();
        }
    }



    /**
     * Only delegates to the superclass and adds no cleanup.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public void onPanoramaClick() {
        listener.get().onPanoramaClicked();
    }

    public void onResolutionClick() {
        listener.get().onResolutionClicked();
    }

    /**
     * Returning true consumes every touch that reaches this view, so touches on empty toolbar
     * space never fall through to the views beneath it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    /**
     * Only modes 1 to 4 map to a pair of normal and selected drawables. Any other value returns
     * without changing panoramaBtn.
     */
    public void setPanoramaMode(int mode) {
        int previewID;
        int pressedID;
        switch (mode) {
            case 1:
                previewID = R.drawable.camera_top_panorama;
                pressedID = R.drawable.camera_top_panorama_select;
                break;
            case 2:
                previewID = R.drawable.camera_top_panorama_330;
                pressedID = R.drawable.camera_top_panorama_select_330;
                break;
            case 3:
                previewID = R.drawable.camera_top_panorama_3x3;
                pressedID = R.drawable.camera_top_panorama_select_3x3;
                break;
            case 4:
                previewID = R.drawable.camera_top_panorama_3x5;
                pressedID = R.drawable.camera_top_panorama_select_3x5;
                break;
            default:
                return;
        }

        panoramaBtn.setDrawables(previewID,pressedID);
    }

    /**
     * setPanoramaMode only passes the pair to setDrawables. This method also calls refreshIcon,
     * and it does so even when the mode was rejected.
     */
    public void applyPanoramaMode(int mode) {
        setPanoramaMode(mode);
        panoramaBtn.refreshIcon();
    }

    /**
     * The second argument is not read. The same alpha is set on all seven icons, hidden ones
     * included.
     */
    public void setIconsAlpha(int alpha, int unused) {
        ViewHelper.setAlpha(menuBtn, alpha);
        ViewHelper.setAlpha(resolutionBtn, alpha);
        ViewHelper.setAlpha(beautyBtn, alpha);
        ViewHelper.setAlpha(panoramaBtn, alpha);
        ViewHelper.setAlpha(moveBtn, alpha);
        ViewHelper.setAlpha(homeBtn, alpha);
        ViewHelper.setAlpha(returnBtn, alpha);
    }

    public void setBackgroundTransparent(boolean transparent) {
        if(transparent) {
            setBackgroundColor(Color.TRANSPARENT);
        } else {
            // 0x7d is 125 of 255, roughly 49% opacity over black. mutate() keeps the alpha change
            // on this view's drawable rather than on state that other users of the resource share.
            setBackground(getResources().getDrawable(R.color.black));
            getBackground().mutate().setAlpha(0x7d);
        }
    }

    /**
     * The null checks let these setters be called before initViews has assigned the icon fields;
     * in that case they do nothing.
     */
    public void setBeautyEnabled(boolean isEnable) {
        if (beautyBtn != null) {
            beautyBtn.setIconEnabled(isEnable);
        }
    }

    public void setMenuEnabled(boolean isEnable) {
        if (menuBtn != null) {
            menuBtn.setIconEnabled(isEnable);
        }
    }

    public void setMoveEnabled(boolean isEnable) {
        if (moveBtn != null) {
            moveBtn.setIconEnabled(isEnable);
        }
    }

    public void setPanoramaEnabled(boolean isEnable) {
        if (panoramaBtn != null) {
            panoramaBtn.setIconEnabled(isEnable);
        }
    }

    public void setResolutionEnabled(boolean isEnable) {
        if (resolutionBtn != null) {
            resolutionBtn.setIconEnabled(isEnable);
        }
    }

    /**
     * One callback per clickable icon, each called from onClick through the matching forwarder
     * method.
     */
    public interface TopViewListener {
        void onHomeClicked();

        void onResolutionClicked();

        void onMenuClicked();

        void onBeautyClicked();

        void onPanoramaClicked();

        void onMoveClicked();

        void onReturnClicked();
    }
}
