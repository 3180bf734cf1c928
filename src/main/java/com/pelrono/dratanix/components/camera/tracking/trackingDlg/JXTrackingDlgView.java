/*
 * Builds a dialog panel with a title bar, a close button and a vertical list of tracking options,
 * and turns taps and outside commands into selection events. Options come from
 * TrackingOptionFactory through loadTrackModels, which replaces trackModels and the adapter. The
 * selected field on each option is the shared state: setTrackType writes it, and
 * getSelectingModel, selectNextTrackType and onItemClick read it. Taps, cycling and
 * dispatchTrackSelection only notify the weakly held TrackSelectionListener, while setTrackType
 * and loadTrackModels also broadcast the new type as Key_CameraActivity_TrackTypeChanged. onInit
 * must build the header before the list, and the list must exist before loadTrackModels runs.
 */
package com.pelrono.dratanix.components.camera.tracking.trackingDlg;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DefaultItemAnimator;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.notification.NotificationRegistrar;
import app.util.ViewRotationUtils;
import tracking.OnTrackingOptionClickListener;
import tracking.TrackingOption;
import tracking.TrackingOptionFactory;
import tracking.TrackingOptionsAdapter;

public class JXTrackingDlgView extends JXBaseConstraintLayout implements OnTrackingOptionClickListener {
    //未选中跟踪模式时的跟踪类型
    public int defaultTrackType = 32;

    public interface TrackSelectionListener{
        /**
         * 根据选中的菜单，停用跟踪
         */
        void onTrackDeselected(@Nullable TrackingOption track);

        /**
         * 根据选中的菜单，开启跟踪
         */
        void onTrackSelected(@NonNull TrackingOption track);

        /**
         * 用户点击关闭按钮
         */
        void onCloseClicked();
    }

    public int contentLayoutId;
    public RecyclerView recyclerView;
    public TrackingOptionsAdapter adapter;
    /**
     * Held weakly, so this view does not keep the listener alive; once it is collected, every
     * event below is silently dropped.
     */
    public WeakReference<TrackSelectionListener> listener;
    //跟踪控制项列表
    public List<TrackingOption> trackModels = new ArrayList<>();
    public ImageView closeButton;

    public JXTrackingDlgView(@NonNull Context context) {
        super(context);
    }

    public JXTrackingDlgView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Linear scan that returns the first option whose flag equals trackType, or null when the
     * current list has none.
     */
    @Nullable
    public TrackingOption findModel(int trackType){
        for (TrackingOption model : trackModels) {
            if (model.flag == trackType){
                return model;
            }
        }
        return null;
    }

    /**
     * 添加一块布局，用于放置“跟踪选择”标题和关闭按钮
     */
    public final void addContentLayout(){
        ConstraintLayout layout = new ConstraintLayout(context);
        ViewRotationUtils.ensureViewId(layout);
        // Saved so addRecyclerView can hang the list below this header; addContentLayout must
        // therefore run first.
        contentLayoutId = layout.getId();

        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        // The height passed to the constructor is replaced here by 40 dp, for example 80 px at
        // density 2.
        layoutParams.height = (int)(40 * density);
        layoutParams.leftToLeft = viewId;
        layoutParams.topToTop = viewId;
        layoutParams.rightToRight = viewId;
        layout.setLayoutParams(layoutParams);

        addView(layout);

        // The close button is added first because addTitleView constrains the title's right edge
        // to closeButton's id.
        addCloseButton(layout);
        addTitleView(layout);
    }

    /**
     * 添加关闭按钮
     * @param parent 父视图
     */
    public final void addCloseButton(ConstraintLayout parent){
        int triggerBtnId = parent.getId();
        ImageView view = new ImageView(context);
        ViewRotationUtils.ensureViewId(view);
        view.setImageResource(R.drawable.jxtrackingselect_close_tracking);

        //这里需要记下closeButton，后面的titleView的layoutParams在约束的时候需要用到
        closeButton = view;

        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        // A fixed 25 dp square, centred vertically in the header and inset 10 dp from its right
        // edge.
        layoutParams.rightMargin = (int)(10 * density);
        layoutParams.width = (int)(25 * density);
        layoutParams.height = (int)(25 * density);

        layoutParams.topToTop = triggerBtnId;
        layoutParams.rightToRight = triggerBtnId;
        layoutParams.bottomToBottom = triggerBtnId;

        view.setLayoutParams(layoutParams);
        parent.addView(view);
    }

    /**
     * 添加标题
     * @param parent 父视图
     */
    public final void addTitleView(ConstraintLayout parent){
        int triggerBtnId = parent.getId();
        TextView view = new TextView(context);
        ViewRotationUtils.ensureViewId(view);
        view.setTextColor(Color.WHITE);
        view.setTextSize(15);
        view.setText(getResources().getString(R.string.tracking_mode_selection));
        //居中显示Title标题
        view.setGravity(Gravity.CENTER);
        //标题只有一行，多余文字用省略号显示
        view.setSingleLine(true);
        view.setEllipsize(TextUtils.TruncateAt.END);

        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Width is 80% of the header, placed between the header's left edge and the close button's
        // left edge.
        layoutParams.matchConstraintPercentWidth = 0.8f;

        layoutParams.leftMargin = (int)(10 * density);

        layoutParams.rightToLeft = closeButton.getId();
        layoutParams.leftToLeft = triggerBtnId;
        layoutParams.topToTop = triggerBtnId;
        layoutParams.bottomToBottom = triggerBtnId;

        view.setLayoutParams(layoutParams);
        parent.addView(view);
    }

    /**
     * 选择下一个跟踪类型，循环切换
     */
    public void selectNextTrackType(){
        // With no options there is nothing to cycle, so no listener call is made.
        if (trackModels == null){
            return;
        }

        if (trackModels.size() == 0){
            return;
        }

        //当前被选中的模型
        TrackingOption dismissedTrack = null;

        //过滤出可以进行切换的跟踪类型
        List<TrackingOption> trackingOptions = new ArrayList<TrackingOption>();
        // Builds the cycle order from the list order, leaving out flag 16; dismissedTrack ends as
        // the last selected option still in the cycle.
        for (int i=0;i<trackModels.size();i++) {
            TrackingOption element = trackModels.get(i);
            //类型16不参与切换选择
            if (element.flag == 16){
                continue;
            }

            //找到当前已经被选中的项
            if (element.selected){
                dismissedTrack = element;
            }
            trackingOptions.add(element);
        }

        if (trackingOptions.size() == 0){
            return;
        }

        //找到要切换的下一个跟踪模式，手动循环切换
        int currentTrackType = dismissedTrack != null ? dismissedTrack.flag : 32;
        int targetTrackType = 32;
        if(currentTrackType != 32){//如果当前不是default就开始查找下一个应该做的模式
            for (int i=0;i<trackingOptions.size();i++){
                if(trackingOptions.get(i).flag != currentTrackType){
                    continue;
                }
                if(i == trackingOptions.size() - 1){//最后一个，下一个循环回default
                    targetTrackType = 32;
                }
                else{//否则下一个自然是i+1
                    targetTrackType = trackingOptions.get(i+1).flag;
                }
                break;
            }
        }
        else{//本来就是default，就直接开始第一项
            targetTrackType = trackingOptions.get(0).flag;
        }

        // Wrapping to 32 reports a deselection of the old option instead of selecting anything;
        // selection state itself is not touched here.
        if(targetTrackType == 32){
            if (listener==null || listener.get()==null){
                return;
            }
            listener.get().onTrackDeselected(dismissedTrack);
            return;
        }

        // The chosen flag is looked up in the full list to get the option passed to the listener.
        TrackingOption model = findModel(targetTrackType);
        if (listener==null || listener.get()==null){
            return;
        }
        listener.get().onTrackSelected(model);
    }

    /**
     * 只分发选中事件，不修改item的样式
     */
    public void dispatchTrackSelection(int flag){
        // Only sends events; a later setTrackType is what changes selected and broadcasts.
        if(flag == 32){
            TrackingOption dismissedTrack = getSelectingModel();
            if (listener==null || listener.get()==null){
                return;
            }
            listener.get().onTrackDeselected(dismissedTrack);
        }
        else{
            TrackingOption model = findModel(flag);
            if (listener==null || listener.get()==null){
                return;
            }
            listener.get().onTrackSelected(model);
        }
    }

    /**
     * 设置跟踪模式，刷新选中状态并发送广播
     */
    public void setTrackType(int flag){
        Context context = getContext();

        // 32 clears every option. Any other flag marks exactly the options with that flag, except
        // 16, which leaves all of them unselected.
        if(flag == 32){
            for (TrackingOption element :
                    trackModels) {
                element.selected = false;
            }
        }
        else{
            for (TrackingOption element :
                    trackModels) {
                element.selected = element.flag == flag;
                //类型16不标记为选中
                if(flag == 16 && element.selected){
                    element.selected = false;
                }
            }
        }

        // Refreshes every row so the new selected flags are drawn; it is skipped when no list has
        // been loaded yet.
        if (adapter!=null){
            adapter.notifyDataSetChanged();
        }

        //跟踪类型变更之后，发送广播
        Intent intent =new Intent("Key_CameraActivity_TrackTypeChanged");
        intent.putExtra("ValueKey_TrackType", flag);
        NotificationRegistrar.sendIntent(context, intent);
    }

    /**
     * 如果当前选中的就是该跟踪模式，就清空选中，表示清除跟踪模式
     */
    public void clearTrackTypeIfSelected(int flag){
        // Clearing only happens when flag is the currently selected mode; for example, with 4
        // selected, clearTrackTypeIfSelected(8) does nothing.
        if(flag == 32){
            return;
        }

        TrackingOption model = getSelectingModel();
        if(model == null){
            return;
        }

        if(model.flag == flag){
            setTrackType(32);
        }
    }

    /**
     * 传入新的跟踪项支持列表，做适配
     * @param flags 跟踪模式，为所有被允许的模式值的逻辑或
     * @param checkPreviousSelection 是否尝试检查上一次选中的跟踪模式，用上一次选中的模式做默认模式
     */
    public void loadTrackModels(int flags, boolean checkPreviousSelection) {
        // A flag set of exactly 32 leaves the current list, adapter and selection unchanged and
        // sends no broadcast.
        if (flags == 32){
            return;
        }

        //选择之前的模式，用上一次选中的方式作为当前默认的方式，如果上一次已经选择了“默认”，则还是选择“默认”作为当前的方式
        int previousSelecting = defaultTrackType;
        if (trackModels != null){
            TrackingOption previousModel = getSelectingModel();
            if (previousModel != null){
                previousSelecting = previousModel.flag;
            }
        }

        Context context = getContext();

        //重新生成菜单里的跟踪选项
        ArrayList<TrackingOption> models = TrackingOptionFactory.createOptions(context, flags);

        //选择用户上次选择过的模式
        int restoredSelecting = 32;
        // Only the first new option with the previous flag is marked; if that mode is no longer
        // offered, nothing is selected and 32 is broadcast.
        if(checkPreviousSelection && previousSelecting != 32){
            for (TrackingOption element : models) {
                if (element.flag == previousSelecting) {
                    element.selected = true;
                    restoredSelecting = previousSelecting;
                    break;
                }
            }
        }

        //更新trackModels之后，把recyclerView刷一下子
        trackModels = models;
        // A new adapter is built for each load instead of updating the old one; recyclerView must
        // already exist from onInit.
        adapter = new TrackingOptionsAdapter(models, this);
        recyclerView.setAdapter(adapter);

        // The broadcast carries previousSelecting only when it was restored into the new list,
        // otherwise 32.
        Intent intent =new Intent("Key_CameraActivity_TrackTypeChanged");
        intent.putExtra("ValueKey_TrackType", restoredSelecting);
        NotificationRegistrar.sendIntent(context,intent);
    }

    public void setListener(TrackSelectionListener list){
        this.listener = new WeakReference<>(list);
    }

    /**
     * 添加列表
     */
    public final void addRecyclerView(){
        RecyclerView listView = new RecyclerView(context);
        ViewRotationUtils.ensureViewId(listView);
        ((DefaultItemAnimator)listView.getItemAnimator()).setSupportsChangeAnimations(false);
        this.recyclerView = listView;

        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.matchConstraintPercentWidth = 0.7f;
        // Placed under the header row and centred at 70% of this view's width.
        layoutParams.topToBottom = contentLayoutId;
        layoutParams.leftToLeft = viewId;
        layoutParams.rightToRight = viewId;
        layoutParams.bottomToBottom = viewId;

        listView.setLayoutParams(layoutParams);

        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        listView.setLayoutManager(manager);

        addView(listView);
    }

    @Override
    public void onInit(){
        applyDefaultDialogStyle();

        // Header before list, and both before setupCloseButton, because each step uses ids or
        // views made by the one before.
        addContentLayout();
        addRecyclerView();

        setupCloseButton();
    }

    /**
     * 配置关闭按钮的点击事件
     */
    public final void setupCloseButton(){
        // closeButton exists only after addCloseButton has run.
        if (closeButton == null){
            return;
        }

        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener!=null && listener.get()!=null){
                    listener.get().onCloseClicked();
                }

            }
        });
    }

    @Override
    public void onItemClick(Object item, View view, int index) {
        // Guards against a stale index after the list was replaced by a shorter one.
        if (index >= trackModels.size()){
            return;
        }

        TrackingOption element = trackModels.get(index);
        // A tap on the selected row asks for deselection and any other tap asks for selection; the
        // row's selected state is not changed here.
        if (element.selected){
            if (listener == null || listener.get() == null){
                return;
            }
            listener.get().onTrackDeselected(element);
        }
        else{
            if (listener == null || listener.get() == null){
                return;
            }
            listener.get().onTrackSelected(element);
        }
    }

    @Nullable
    public TrackingOption getSelectingModel(){
        // Returns the first selected option in list order, or null when none is selected.
        for (TrackingOption item : trackModels) {
            if (item.selected){
                return item;
            }
        }

        return null;
    }

    /**
     * 获取正在展示的跟踪模式集合，为所有跟踪模式值的逻辑或
     */
    public int getShowingContentTrackTypes(){
        // An empty or missing list reports 32, the same value as "nothing selected".
        if (trackModels == null){
            return 32;
        }

        if (trackModels.size() == 0){
            return 32;
        }

        //先用第一项赋值
        int flag = trackModels.get(0).flag;
        for (TrackingOption item : trackModels) {
            flag = flag | item.flag;
        }

        return flag;
    }
}
