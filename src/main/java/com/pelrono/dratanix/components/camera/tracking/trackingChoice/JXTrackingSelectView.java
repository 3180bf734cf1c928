/*
 * Floating tracking-mode picker: a translucent rounded panel holds a hidden list of face, body and
 * object icons above an entrance icon. onInit builds the whole view tree, so every container and
 * icon field is null until it runs. All four icons use click handling from
 * createModeClickListener, which reads the clicked icon's mode, collapses or expands the list,
 * marks one mode icon selected and swaps the entrance image. Unless it is only opening the list,
 * it also notifies the weakly held TrackingModeListener and stores currentMode. cycleMode steps
 * through the same states without a tap.
 */
package com.pelrono.dratanix.components.camera.tracking.trackingChoice;

import app.gl.Logger;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.util.ViewAnimations;
import app.util.ViewRotationUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;

/**
 * 跟踪模式选择组件
 */
public class JXTrackingSelectView extends JXBaseConstraintLayout {
    public static final String LOG_TAG = "JXTrackingSelectView";
    /**
     * 包含跟踪模式选择组件的主要条件布局
     */
    public ConstraintLayout rootContainer;
    /**
     * 图标和列表的容器
     */
    public ConstraintLayout panelContainer;
    /**
     * 作为入口按钮显示的容器
     */
    public ConstraintLayout entranceContainer;
    /**
     * 跟踪模式切换按钮列表的容器
     */
    public ConstraintLayout listContainer;

    /**
     * Set true by expandList and false by collapseList. The entrance click reads it through
     * isPanelExpanded, whereas getIsExpand looks at the list's visibility instead.
     */
    public boolean expanded;

    //跟踪模式注解
    @Retention(RetentionPolicy.SOURCE)
    public @interface SourceOnly {}

    //当前模式 默认不显示按钮
    public static final int MODE_ENTRANCE = 0;
    //当前模式 人脸跟踪模式
    public static final int MODE_FACE = 1;
    //当前模式 物体跟踪模式
    public static final int MODE_OBJECT = 2;
    //人体跟踪模式
    public static final int MODE_BODY = 3;

    /**
     * Callbacks fired after a mode is picked, either by tap or by cycleMode. Every shown call to
     * onEntranceSelected passes true.
     */
    public interface TrackingModeListener {
        /**
         * 人脸跟踪按钮被点击
         */
        void onFaceTrackingSelected();

        /**
         * 物体跟踪按钮被点击
         */
        void onObjectTrackingSelected();

        /**
         * 人体跟踪按钮被点击
         */
        void onBodyTrackingSelected();

        /**
         * 入口按钮被点击
         */
        void onEntranceSelected(boolean visible);
    }

    //默认的模式
    public int defaultMode = MODE_ENTRANCE;
    //当前工作模式
    public int currentMode;

    //人脸跟踪模式图标
    public JXTrackingIconView faceIcon;
    //物体跟踪模式图标
    public JXTrackingIconView objectIcon;
    //人体跟踪模式图标
    public JXTrackingIconView bodyIcon;

    /**
     * Shows the entrance image while idle, the close image while the list is open, and the current
     * mode's selected image otherwise. It sits outside the list, so it stays visible when the list
     * is gone.
     */
    public JXTrackingIconView entranceIcon;

    //模式改变的监听者，以弱引用持有
    public WeakReference<TrackingModeListener> listenerRef;

    /**
     * Recomputed on each getObjectTraBtn call from whether objectIcon exists.
     */
    public boolean hasObjectButton = false;

    public JXTrackingSelectView(@NonNull Context context) {
        super(context);
    }

    public JXTrackingSelectView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sizes below are multiplied by density; for example, 30 * density with density 3 gives 90
     * pixels. currentMode is 0 (MODE_ENTRANCE) unless it was set earlier, so on a fresh view only
     * entranceIcon is configured as active.
     */
    @Override
    public void onInit() {
        //整个组件的主要布局
        rootContainer = new ConstraintLayout(getContext());
        ViewRotationUtils.ensureViewId(rootContainer);
        int rootContainerId = rootContainer.getId();

        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT
        );
        // The root fills this layout and is pinned to its right and bottom edges through viewId as
        // the constraint target.
        layoutParams.rightToRight = viewId;
        layoutParams.bottomToBottom = viewId;
        addView(rootContainer, layoutParams);

        //用作承载跟踪模式共有的UI及可展开的选择面板容器
        panelContainer = new ConstraintLayout(getContext());
        ViewRotationUtils.ensureViewId(panelContainer);
        int panelContainerId = panelContainer.getId();

        //设置默认面板容器背景
        GradientDrawable shape = new GradientDrawable();
        //矩形设置角度大小
        shape.setCornerRadius(10 * density);
        //填充背景色
        shape.setColor(getResources().getColor(R.color.black));
        //设置透明度
        shape.mutate().setAlpha(125);
        //设置背景
        panelContainer.setBackground(shape);

        // The panel is a fixed column 30 units wide whose height wraps its children, so it grows
        // when the list becomes visible. Its background is black with alpha 125 out of 255
        // (roughly half see-through) and corners rounded by 10 units.
        ConstraintLayout.LayoutParams panelContainerLl = new ConstraintLayout.LayoutParams(
                (int) (30 * density),
                ConstraintLayout.LayoutParams.WRAP_CONTENT
        );
        panelContainerLl.rightToRight = rootContainerId;
        panelContainerLl.bottomToBottom = rootContainerId;
        // These margins keep the panel 4 units from the right edge and 10 units from the bottom of
        // the root.
        panelContainerLl.rightMargin = (int) (4 * density);
        //底部边距
        panelContainerLl.bottomMargin = (int) (10 * density);
        rootContainer.addView(panelContainer, panelContainerLl);

        //想要定位，就得给它一个ID，而这个ID是需要代码动态生成的
        listContainer = new ConstraintLayout(getContext());
        ViewRotationUtils.ensureViewId(listContainer);
        int listContainerId = listContainer.getId();
        // The list starts GONE, so at first the panel shows only the entrance icon. expandList and
        // collapseList decide what to do from this visibility.
        listContainer.setVisibility(GONE);
        ConstraintLayout.LayoutParams listContainerLl = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT );
        listContainerLl.topToTop = panelContainerId;
        listContainerLl.rightToRight = panelContainerId;
        listContainerLl.leftToLeft = panelContainerId;
        // The width is 0.85 of the panel, for example 25.5 units of a 30-unit panel. The fixed
        // 90-unit height fits the three 30-unit icons stacked inside.
        listContainerLl.matchConstraintPercentWidth = 0.85f; //宽度
        listContainerLl.height = (int) (90 * density);
        listContainerLl.topMargin = (int) (3 * density);
        panelContainer.addView(listContainer, listContainerLl);

        //初始化入口按钮的容器
        entranceContainer = new ConstraintLayout(getContext());
        entranceContainer.setFocusable(false);
        ViewRotationUtils.ensureViewId(entranceContainer);
        int entranceContainerId = entranceContainer.getId();
        ConstraintLayout.LayoutParams entranceContainerLl = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT , ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        // The entrance container sits below the list and at the panel bottom. While the list is
        // GONE, ConstraintLayout collapses it to a point, so the entrance moves up to the top of
        // the panel.
        entranceContainerLl.topToBottom = listContainerId;
        entranceContainerLl.bottomToBottom = panelContainerId;
        entranceContainerLl.rightToRight = panelContainerId;
        entranceContainerLl.leftToLeft = panelContainerId;
        entranceContainerLl.matchConstraintPercentWidth = 0.85f;
        entranceContainerLl.height = (int) (30 * density);
        panelContainer.addView(entranceContainer, entranceContainerLl);

        //人脸跟踪按钮
        faceIcon = new JXTrackingIconView(getContext());
        faceIcon.setFocusable(false);
        // Reading the id right after construction works because the icon constructor always
        // assigns one. bodyIcon is constrained below this id.
        int faceIconId = faceIcon.getId();
        // The image is set directly as well as through configure, so the icon shows its normal
        // drawable from the start.
        faceIcon.setImageResource(R.drawable.jxtrackingselect_face_tracking);
        faceIcon.mode = MODE_FACE;
        faceIcon.configure(
                R.drawable.jxtrackingselect_face_tracking, //图片地址
                R.drawable.jxtrackingselect_face_tracking_select,
                currentMode == faceIcon.mode //当前是否选中
        );
        ConstraintLayout.LayoutParams faceIconLl = new ConstraintLayout.LayoutParams( ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        faceIconLl.topToTop = listContainerId;
        faceIconLl.rightToRight = listContainerId;
        faceIconLl.leftToLeft = listContainerId;
        faceIconLl.height = (int) (30 * density); //高度
        faceIconLl.matchConstraintPercentWidth = 0.8f; //宽度
        listContainer.addView(faceIcon, faceIconLl);
        //组件点击事件
        faceIcon.setOnClickListener(createModeClickListener());

        //人体跟踪按钮
        bodyIcon = new JXTrackingIconView(getContext());
        bodyIcon.setFocusable(false);
        int bodyIconId = bodyIcon.getId();
        bodyIcon.setImageResource(R.drawable.jxtrackingselect_body_tracking);
        bodyIcon.mode = MODE_BODY;
        bodyIcon.configure(
                R.drawable.jxtrackingselect_body_tracking,
                R.drawable.jxtrackingselect_body_tracking_select,
                currentMode == bodyIcon.mode
        );
        ConstraintLayout.LayoutParams bodyIconLl = new ConstraintLayout.LayoutParams( ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        // From top to bottom the list reads face, body, object, which is the same order cycleMode
        // steps through.
        bodyIconLl.topToBottom = faceIconId;
        bodyIconLl.rightToRight = listContainerId;
        bodyIconLl.leftToLeft = listContainerId;
        bodyIconLl.height = (int) (30 * density); //高度
        bodyIconLl.matchConstraintPercentWidth = 0.8f; //宽度
        listContainer.addView(bodyIcon, bodyIconLl);
        //组件点击事件
        bodyIcon.setOnClickListener(createModeClickListener());

        //物体跟踪按钮
        objectIcon = new JXTrackingIconView(getContext());
        objectIcon.setFocusable(false);
        int objectIconId = objectIcon.getId();
        objectIcon.setImageResource(R.drawable.jxtrackingselect_object_tracking);
        objectIcon.mode = MODE_OBJECT;
        objectIcon.configure(
                R.drawable.jxtrackingselect_object_tracking,
                R.drawable.jxtrackingselect_object_tracking_select,
                currentMode == objectIcon.mode
        );
        ConstraintLayout.LayoutParams objectIconLl = new ConstraintLayout.LayoutParams( ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        objectIconLl.matchConstraintPercentWidth = 0.8f; //宽度
        objectIconLl.height = (int) (30 * density); //高度
        objectIconLl.topToBottom = bodyIconId;
        objectIconLl.rightToRight = listContainerId;
        objectIconLl.leftToLeft = listContainerId;
        listContainer.addView(objectIcon, objectIconLl);
        //组件点击事件
        objectIcon.setOnClickListener(createModeClickListener());

        entranceIcon = new JXTrackingIconView(getContext());
        entranceIcon.setFocusable(false);
        int entranceIconId = entranceIcon.getId();
        // Giving this icon MODE_ENTRANCE is what routes its taps into the expand/collapse branch
        // of the click handler.
        entranceIcon.mode = MODE_ENTRANCE;
        entranceIcon.setImageResource(R.drawable.jxtrackingselect_entrance);
        entranceIcon.configure(
                R.drawable.jxtrackingselect_entrance,
                R.drawable.jxtrackingselect_close_tracking_select,
                currentMode == entranceIcon.mode
        );
        ConstraintLayout.LayoutParams entranceIconLl = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT ,ConstraintLayout.LayoutParams.MATCH_CONSTRAINT );
        entranceIconLl.height = (int) (30 * density); //高度
        entranceIconLl.matchConstraintPercentWidth = 0.8f; //宽度
        entranceIconLl.rightToRight = entranceContainerId;
        entranceIconLl.leftToLeft = entranceContainerId;
        entranceIconLl.bottomToBottom = entranceContainerId;
        entranceIcon.setOnClickListener(createModeClickListener());
        entranceContainer.addView(entranceIcon, entranceIconLl);

    }

    public final View.OnClickListener createModeClickListener(){
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because of this cast, these listeners may only be attached to JXTrackingIconView
                // instances. The mode set in onInit picks one of the four branches below.
                int mode = ((JXTrackingIconView)v).mode;

                if (mode == MODE_ENTRANCE) {
                    // An entrance tap toggles the list. When the list is open, it closes it,
                    // clears all three mode icons, restores the entrance image, notifies
                    // onEntranceSelected and resets currentMode. When the list is closed, it shows
                    // the close image and expands, with no callback and currentMode left
                    // unchanged.
                    if (isPanelExpanded(JXTrackingSelectView.this)) {
                        Logger.log(LOG_TAG,"跟踪模式选择组件 -  - 收起列表");
                        collapseList();
                        faceIcon.showUnselected();
                        objectIcon.showUnselected();
                        bodyIcon.showUnselected();
                        entranceIcon.setImageResource(R.drawable.jxtrackingselect_entrance);
                        // The listener is weakly held and may have been collected. In that case
                        // the state still changes but no one is told.
                        if(listenerRef != null && listenerRef.get() != null) {
                            listenerRef.get().onEntranceSelected(true);
                        }
                        currentMode = MODE_ENTRANCE;
                    } else {
                        Logger.log(LOG_TAG,"跟踪模式选择组件 - 展开列表");
                        entranceIcon.setImageResource(R.drawable.jxtrackingselect_close_tracking);
                        expandList();
                    }
                }

                // Each mode branch runs the same steps: collapse, select this icon and clear the
                // other two, show this mode's selected image on the entrance icon, notify, then
                // store currentMode. So during the callback currentMode still holds the previous
                // mode. For example, tapping face while body is active leaves currentMode at 3
                // inside onFaceTrackingSelected and sets it to 1 afterwards.
                if (mode == MODE_FACE) {
                    Logger.log(getLogTag(),"跟踪模式选择组件 - 点击了 人脸跟踪");
                    collapseList();
                    faceIcon.showSelected();
                    bodyIcon.showUnselected();
                    objectIcon.showUnselected();
                    entranceIcon.setImageResource(R.drawable.jxtrackingselect_face_tracking_select);
                    if(listenerRef != null && listenerRef.get() != null) {
                        listenerRef.get().onFaceTrackingSelected();
                    }
                    currentMode = MODE_FACE;
                }

                if (mode == MODE_OBJECT) {
                    Logger.log(getLogTag(),"跟踪模式选择组件 - 点击了 物体跟踪");
                    collapseList();
                    faceIcon.showUnselected();
                    bodyIcon.showUnselected();
                    objectIcon.showSelected();
                    entranceIcon.setImageResource(R.drawable.jxtrackingselect_object_tracking_select);
                    if(listenerRef != null && listenerRef.get() != null) {
                        listenerRef.get().onObjectTrackingSelected();
                    }
                    currentMode = MODE_OBJECT;
                }

                if (mode == MODE_BODY) {
                    Logger.log(getLogTag(),"跟踪模式选择组件 - 点击了 人体跟踪");
                    collapseList();
                    faceIcon.showUnselected();
                    objectIcon.showUnselected();
                    bodyIcon.showSelected();
                    entranceIcon.setImageResource(R.drawable.jxtrackingselect_body_tracking_select);
                    if(listenerRef != null && listenerRef.get() != null) {
                        listenerRef.get().onBodyTrackingSelected();
                    }
                    currentMode = MODE_BODY;
                }
            }
        };
    }

    /**
     * 展开跟踪模式按钮列表
     */
    public void expandList() {
        // Expands only when the list is not already visible, so a second call while it is open
        // does nothing. expanded is set before the animation starts.
        if (listContainer.getVisibility() != VISIBLE) {
            expanded = true;
            ViewAnimations.expandHeight(listContainer, 100, 80);
        }
    }

    /**
     * 动态转向
     * @param orientation 转向参数
     */
    public void applyToIcons(int orientation, int swing){
        // Only the four icons rotate, not the containers, so the panel layout stays fixed while
        // the icons turn to the given orientation.
        ViewRotationUtils.animateRotation(entranceIcon, orientation);
        ViewRotationUtils.animateRotation(faceIcon, orientation);
        ViewRotationUtils.animateRotation(objectIcon, orientation);
        ViewRotationUtils.animateRotation(bodyIcon, orientation);
    }

    public void collapseList(){
        // Collapses only a visible list. For a list that is already GONE, neither the flag nor the
        // animation is touched.
        if(listContainer.getVisibility() == VISIBLE){
            expanded = false;
            ViewAnimations.collapseHeight(listContainer, null);
        }
    }

    /**
     * 循环当前选择的功能模式
     * 0 -> 1 -> 3 -> 2 -> 0(循环)
     */
    public void cycleMode(boolean notify){
        //如果展开模式列表，折叠起来
        if(expanded){
            // Uses the expanded flag, not the list's visibility, to decide whether to collapse.
            collapseList();
        }

        //如果当前是入口按钮 切换到人脸模式
        if(currentMode == MODE_ENTRANCE){
            // From entrance (0) the cycle goes to face (1). Unlike the tap handler, currentMode is
            // updated before the listener is called. Passing notify as false updates only the
            // visuals and currentMode.
            entranceIcon.setImageResource(R.drawable.jxtrackingselect_face_tracking_select);
            currentMode = MODE_FACE;
            faceIcon.showSelected();
            bodyIcon.showUnselected();
            objectIcon.showUnselected();
            if(notify && listenerRef != null && listenerRef.get() != null){
                listenerRef.get().onFaceTrackingSelected();
            }
        } else if(currentMode == MODE_FACE){
            // Face (1) moves to body (3), following the list order rather than the numeric order
            // of the constants.
            currentMode = MODE_BODY;
            entranceIcon.setImageResource(R.drawable.jxtrackingselect_body_tracking_select);
            faceIcon.showUnselected();
            bodyIcon.showSelected();
            objectIcon.showUnselected();
            if(notify && listenerRef != null && listenerRef.get() != null){
                listenerRef.get().onBodyTrackingSelected();
            }
        } else if (currentMode == MODE_BODY){
            currentMode = MODE_OBJECT;
            entranceIcon.setImageResource(R.drawable.jxtrackingselect_object_tracking_select);
            faceIcon.showUnselected();
            bodyIcon.showUnselected();
            objectIcon.showSelected();
            if(notify && listenerRef != null && listenerRef.get() != null){
                listenerRef.get().onObjectTrackingSelected();
            }
        } else if(currentMode == MODE_OBJECT){
            // Object (2) wraps back to entrance (0) and clears all three icons. A currentMode
            // outside 0 to 3 matches no branch, so nothing changes.
            currentMode = MODE_ENTRANCE;
            bodyIcon.showUnselected();
            faceIcon.showUnselected();
            objectIcon.showUnselected();
            entranceIcon.setImageResource(R.drawable.jxtrackingselect_entrance);
            if(notify && listenerRef != null && listenerRef.get() != null){
                listenerRef.get().onEntranceSelected(true);
            }
        }
    }

    /**
     * 重置为默认模式--入口按钮
     */
    public void resetToEntrance(){
        // This is a visual reset only: currentMode is left as it is and no listener is notified.
        collapseList();
        faceIcon.showUnselected();
        objectIcon.showUnselected();
        bodyIcon.showUnselected();
        entranceIcon.setImageResource(R.drawable.jxtrackingselect_entrance);
    }

    /**
     * 设置模式改变的监听者
     * @param listener 回调事件
     */
    public void setListener(TrackingModeListener listener){
        // Only a weak reference is kept, so the caller must hold the listener strongly elsewhere
        // or callbacks stop once it is collected. A null listener turns every notification into a
        // no-op.
        listenerRef = new WeakReference<>(listener);
    }

    public boolean getIsExpand(){
        // Reports the list's visibility, which is tracked separately from the expanded flag the
        // click handler reads.
        return listContainer.getVisibility() == VISIBLE;
    }

    /**
     * 获得是否有物体跟踪按钮
     * @return hasObjectButton
     */
    public boolean getObjectTraBtn(){
        // Returns true once onInit has created objectIcon, and false before that.
        if (objectIcon == null){
            hasObjectButton = false;
        }else {
            hasObjectButton = true;
        }
        return hasObjectButton;
    }

    /**
     * Static accessors that take the view explicitly. isPanelExpanded is what the click handler
     * uses to choose between collapsing and expanding.
     */
    public static boolean isPanelExpanded(JXTrackingSelectView trackingSelectView) {
        return trackingSelectView.expanded;
    }

    public static String getLogTag() {
        return LOG_TAG;
    }

    /**
     * The parameter named MODE_ENTRANCE shadows the constant, so whatever int is passed is stored
     * as currentMode without a check and then returned.
     */
    public static int setCurrentMode(JXTrackingSelectView trackingSelectView, int MODE_ENTRANCE) {
        trackingSelectView.currentMode = MODE_ENTRANCE;
        return MODE_ENTRANCE;
    }

    public static JXTrackingIconView getFaceIcon(JXTrackingSelectView trackingSelectView) {
        return trackingSelectView.faceIcon;
    }
    public static JXTrackingIconView getObjectIcon(JXTrackingSelectView trackingSelectView) {
        return trackingSelectView.objectIcon;
    }
    public static JXTrackingIconView getBodyIcon(JXTrackingSelectView trackingSelectView) {
        return trackingSelectView.bodyIcon;
    }

    public static JXTrackingIconView getEntranceIcon(JXTrackingSelectView trackingSelectView) {
        return trackingSelectView.entranceIcon;
    }

    /**
     * Returns the raw reference, which is null before setListener is called and whose get() may
     * return null later.
     */
    public static WeakReference getListener(JXTrackingSelectView trackingSelectView) {
        return trackingSelectView.listenerRef;
    }
}
