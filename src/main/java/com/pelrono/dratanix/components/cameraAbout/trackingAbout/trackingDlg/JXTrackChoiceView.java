/*
 * Builds a panel with a header row (framing button, centred title, close button) above a vertical
 * list of track models, and turns user actions into callbacks on a weakly held
 * TrackChoiceListener. Taps and selectDefaultModel only report a model to the listener. Marks on
 * the models change only through setSelectedType, clearSelectionIfType and loadTrackTypes, and the
 * first two of these lead to setSelectedType. setSelectedType re-marks the models, refreshes the
 * adapter and broadcasts the type on the suffixed track-type key, which a JXTrackIconView built
 * with the same suffix listens to. loadTrackTypes replaces both the model list and the adapter for
 * a given type set. In this code, 32 means nothing is selected, and type 16 is never marked
 * selected.
 */
package com.pelrono.dratanix.components.cameraAbout.trackingAbout.trackingDlg;

import tracking.ItemClickListener;
import tracking.ModelAdapter;
import tracking.TrackModel;
import tracking.TrackModels;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DefaultItemAnimator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aochuan.dratanix.AppResources;
import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;

import toast.ToastUtils;
import app.buffer.ViewUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class JXTrackChoiceView extends JXBaseConstraintLayout implements ItemClickListener{

    public RecyclerView recyclerView;

    public ImageView framingButton; // 取景框

    public ImageView closeButton; // 关闭

    /**
     * Id of the header row; the list is constrained below it, so initContainer must run before
     * initRecyclerView.
     */
    public int containerId;
    /**
     * Replaced as a whole by loadTrackTypes; the lookups below iterate over it directly.
     */
    public List<TrackModel> models = new ArrayList<>();
    public int defaultTrackType = 32;
    /**
     * Created together with models in loadTrackTypes; it is null until the first load, which
     * setSelectedType checks for.
     */
    public ModelAdapter adapter;
    /** 通知key的后缀，用于区分不同实例 */
    public String keySuffix;

    public interface TrackChoiceListener{
        void onModelSelected(@NonNull TrackModel model);
        void onModelChanged(@Nullable TrackModel model);
        void onFramingClicked();
        void onCloseClicked();
    }

    /**
     * Null until setListener is called; every callback checks both the reference and get() before
     * calling.
     */
    public WeakReference<TrackChoiceListener> listener;

    public JXTrackChoiceView(@NonNull Context context) {
        this(context, null);
    }

    public JXTrackChoiceView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, "");
    }

    public JXTrackChoiceView(@NonNull Context context,
                             @Nullable AttributeSet attrs,
                             String flag) {
        super(context, attrs);
        // Appended to the broadcast key in setSelectedType and loadTrackTypes, so an icon view
        // must use the same suffix to receive those broadcasts.
        keySuffix = flag;
        initLayout();
    }

    private void initLayout(){
        prepareLayout();
        initContainer();
        initRecyclerView();
    }

    private void initContainer(){
        JXBaseConstraintLayout container = new JXBaseConstraintLayout(mContext);
        this.containerId = container.getId();
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, 0);
        lp.height = (int) (40 * density);
        lp.leftToLeft = parentId;
        lp.topToTop = parentId;
        lp.rightToRight = parentId;
        container.setLayoutParams(lp);
        addView(container);
        addFramingButton(container);
        addCloseButton(container);
        // Added last because the title is constrained between the framing and close buttons and
        // reads their ids; if it ran earlier, those fields would still be null.
        addTitle(container);
    }

    private void initRecyclerView(){
        RecyclerView view = new RecyclerView(mContext);
        ViewUtils.assignId(view);
        SimpleItemAnimator itemAnimator = (DefaultItemAnimator) view.getItemAnimator();
        if(itemAnimator != null){
            // Without change animations, rows rebound after a selection change are redrawn in
            // place.
            itemAnimator.setSupportsChangeAnimations(false);
        }
        this.recyclerView = view;

        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = (int) (5 * density);
        lp.matchConstraintPercentWidth = 0.7f;
        // The list sits below the header and is pinned to both sides and to the bottom of the
        // panel.
        lp.topToBottom = containerId;
        lp.leftToLeft = parentId;
        lp.rightToRight = parentId;
        lp.bottomToBottom = parentId;
        view.setLayoutParams(lp);

        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        view.setLayoutManager(layoutManager);
        addView(view);
    }

    public final void addFramingButton(ConstraintLayout container){
        int containerId = container.getId();
        ImageView view = new ImageView(mContext);
        ViewUtils.assignId(view);
        view.setImageResource(AppResources.drawable.track_framing_normal);
        framingButton = view;
        framingButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onFramingClick();
            }
        });
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(0, 0);
        lp.matchConstraintPercentWidth = 0.15f;
        lp.leftMargin = (int) (10 * density);
        // This fixed 30 dp square replaces the 0 size passed to the constructor; at density 3 it
        // is 90 px.
        lp.width = (int) (30 * density);
        lp.height = (int) (30 * density);

        lp.topToTop = containerId;
        lp.leftToLeft = containerId;
        lp.bottomToBottom = containerId;
        view.setLayoutParams(lp);
        container.addView(view);
    }

    public final void addCloseButton(ConstraintLayout container) {
        int containerId = container.getId();
        ImageView view = new ImageView(mContext);
        ViewUtils.assignId(view);
        view.setImageResource(AppResources.drawable.jxtrackingselect_close_tracking);
        closeButton = view;
        closeButton.setOnClickListener(v->onCloseClick());
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(0, 0);
        lp.matchConstraintPercentWidth = 0.15f;
        lp.rightMargin = (int) (10 * density);
        // The close button is a smaller 25 dp square, kept 10 dp from the right edge of the
        // header.
        lp.width = (int) (25 * density);
        lp.height = (int) (25 * density);

        lp.topToTop = containerId;
        lp.rightToRight = containerId;
        lp.bottomToBottom = containerId;
        view.setLayoutParams(lp);
        container.addView(view);
    }

    public final void addTitle(ConstraintLayout container) {
        int containerId = container.getId();
        TextView textView = new TextView(mContext);
        ViewUtils.assignId(textView);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(14);
        textView.setText(getResources().getString(AppResources.string.tracking_mode_selection));
        textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        textView.setMaxLines(2);
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        lp.matchConstraintPercentWidth = 0.6f;

        // Stretches between the two buttons and centres its text in that space, wrapping to at
        // most two lines.
        lp.rightToLeft = closeButton.getId();
        lp.leftToRight = framingButton.getId();
        lp.topToTop = containerId;
        lp.bottomToBottom = containerId;
        textView.setLayoutParams(lp);
        container.addView(textView);
    }

    public void animateContent(int value, boolean entering){
        // Nothing is animated while this view or any ancestor is not shown.
        if(isShown()){
            if(entering){
                ViewUtils.animateIn(this, value);
                return;
            }
            ViewUtils.animateOut(this, value);
        }
    }

    public void selectDefaultModel(){
        if(models != null && !models.isEmpty()) {
            // Type-16 models are skipped, and the others keep their order; if several are marked,
            // the last marked one wins.
            ArrayList<TrackModel> newModels = new ArrayList<>();
            int trackType = 32;
            TrackModel defaultSelectModel = null;
            for(int i = 0; i < models.size(); i++){
                TrackModel model = models.get(i);
                if(model.trackType == 16){
                    continue;
                }
                if(model.selected){
                    defaultSelectModel = model;
                }
                newModels.add(model);
            }
            if(!newModels.isEmpty()){
                if(defaultSelectModel != null){
                    trackType = defaultSelectModel.trackType;
                }
                // 切换到当前选中类型的下一个，最后一个之后回到入口
                if(trackType != 32){
                    // Example: with types 2, 4, 8, 16 and 4 marked, the cycle is 2, 4, 8, so 8 is
                    // reported through onModelSelected. With 8 marked it is the last one, so the
                    // result is 32 and onModelChanged receives the model for 8.
                    for (int i = 0; i < newModels.size(); i++) {
                        TrackModel model = newModels.get(i);
                        if (model.trackType == trackType) {
                            if(i == newModels.size() - 1){
                                trackType = 32;
                            }
                            else{
                                trackType = newModels.get(i + 1).trackType;
                            }
                            break;
                        }
                    }
                }
                else{
                    // With nothing marked, the cycle starts at the first model that is not type
                    // 16.
                    trackType = newModels.get(0).trackType;
                }

                if(trackType == 32){
                    if(listener != null && listener.get()!=null)
                        listener.get().onModelChanged(defaultSelectModel);
                }
                else{
                    // trackType was taken from newModels, so this lookup finds a model.
                    TrackModel defaultModel = findModel(trackType);
                    if(listener != null && listener.get()!=null)
                        listener.get().onModelSelected(defaultModel);
                }
            }
        }
    }

    public void setFramingSelected(boolean selected){
        int res = selected ? AppResources.drawable.track_framing_select : AppResources.drawable.track_framing_normal;
        framingButton.setImageResource(res);
    }

    public void selectType(int type){
        // 32 reports the currently marked model, which may be null, through onModelChanged; any
        // other type reports the model found for that type through onModelSelected.
        if(type == 32){
            TrackModel selectedModel = getSelectingModel();
            if(listener != null && listener.get()!=null)
                listener.get().onModelChanged(selectedModel);
        }
        else{
            TrackModel model = findModel(type);
            if(listener != null && listener.get()!=null)
                listener.get().onModelSelected(model);
        }
    }

    /**
     * Only updates the marks and the broadcast; no listener callback fires, and the requested type
     * is broadcast even if no model has it.
     */
    public void setSelectedType(int type){
        Context context = getContext();
        // 只设置选择
        if(type == 32) {
            for (TrackModel model : models) {
                model.selected = false;
            }
        }
        else{
            for(TrackModel model : models){
                model.selected = model.trackType == type;
                if (type == 16 && model.selected) { // 该类型不作选中标记
                    model.selected = false;
                }
            }
        }
        // The adapter is null until the first loadTrackTypes call.
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
        // A JXTrackIconView with the same suffix switches its icon on this broadcast; 16 and 32
        // both give its entrance image.
        ToastUtils.send(context, "Key_CameraActivity_CameraTrackTypeChanged" + keySuffix, type, null);
    }

    public void clearSelectionIfType(int type){
        // The mark is dropped only when the given type is the one currently marked; 32 is ignored.
        if(type != 32){
            TrackModel model = getSelectingModel();
            if(model != null){
                if(model.trackType == type){
                    setSelectedType(32);
                }
            }
        }
    }

    public void loadTrackTypes(int type, boolean notifyChanged){
        // 32 does not load a set; the current list is kept.
        if(type == 32){
            return;
        }

        TrackModel model;
        int trackType;
        // The old selection is read before models is replaced.
        if(models != null && (model = getSelectingModel()) != null){
            trackType = model.trackType;
        }
        else{
            trackType = 32;
        }
        Context context = getContext();
        ArrayList<TrackModel> list = TrackModels.load(context, type);
        int keptType = 32;
        // The old mark is restored only when notifyChanged is set and the new list still has that
        // type; otherwise keptType stays 32.
        if(notifyChanged && trackType != 32){
            for(TrackModel m : list){
                if(m.trackType == trackType){
                    m.selected = true;
                    keptType = trackType;
                    break;
                }
            }
        }
        models = list;
        // The new adapter reports row taps back to onItemClick on this view.
        ModelAdapter adapter = new ModelAdapter(list, this);
        this.adapter = adapter;
        recyclerView.setAdapter(adapter);
        // The previously selected type is broadcast when it was re-marked, or 32 otherwise.
        ToastUtils.send(context, "Key_CameraActivity_CameraTrackTypeChanged" + keySuffix, keptType, null);
    }

    public void setListener(TrackChoiceListener listener) {
        // A null listener gives a reference whose get() is null, so every callback is skipped.
        this.listener = new WeakReference<>(listener);
    }

    @Override
    public void onItemClick(Object adapter, View view, int position) {
        // Positions past the end of the list are ignored.
        if(position < models.size()){
            TrackModel model = models.get(position);
            // Tapping the marked row reports onModelChanged, and tapping any other row reports
            // onModelSelected; the marks themselves are not changed here.
            if(model.selected){
                if(listener != null && listener.get()!=null)
                    listener.get().onModelChanged(model);
            }
            else{
                if(listener != null && listener.get()!=null)
                    listener.get().onModelSelected(model);
            }
        }
    }

    @Override
    public void hide() {
        // INVISIBLE keeps the panel's layout space; the visibility is not written again when it is
        // already set.
        if (getVisibility() != INVISIBLE) {
            setVisibility(INVISIBLE);
        }
    }

    public final void onFramingClick(){
        if(listener != null && listener.get()!=null)
            listener.get().onFramingClicked();
    }

    private void onCloseClick(){
        if(listener != null && listener.get()!=null)
            listener.get().onCloseClicked();
    }

    @Nullable
    public TrackModel getSelectingModel(){
        for(TrackModel model : models){
            if(model.selected){
                return model;
            }
        }
        return null;
    }

    public int getShowingContentTrackTypes(){
        // A null or empty list reports 32.
        if(models == null) return 32;
        if(models.isEmpty()) return 32;

        // Bitwise OR of all the types; models of types 2, 4 and 8 give 14.
        int types = models.get(0).trackType;
        for(TrackModel model : models){
            types |= model.trackType;
        }
        return types;
    }

    @Override
    public void show() {
        if(getVisibility() != VISIBLE){
            setVisibility(VISIBLE);
        }
    }

    public boolean isContentVisible(){
        return getVisibility() == VISIBLE;
    }

    @Nullable
    public TrackModel findModel(int trackType){
        for(TrackModel model : models){
            if(model.trackType == trackType){
                return model;
            }
        }
        return null;
    }
}
