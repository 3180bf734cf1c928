/*
 * A constraint-layout panel that lists tracking types under a header holding a title and a close
 * button; clicks and selection requests become callbacks on a weakly held listener. The
 * constructor builds the header, then the list below it, then wires the close button, in that
 * order because each step reads ids or views made by the one before. reloadTrackTypes replaces the
 * items and adapter from a bit set of type flags, and setTrackType marks the chosen item. Both
 * broadcast the resulting type under an action ending in instanceSuffix. 32 serves as the
 * no-selection type; selectNextType skips type 16, and setTrackType never leaves it selected.
 */
package com.pelrono.dratanix.components.cameraAbout.trackingAbout.trackingDlg;

import tracking.OnTrackingItemClickListener;
import tracking.TrackingItem;
import tracking.TrackingItemFactory;
import tracking.TrackingListModel;

import app.broadcast.BroadcastRegistry;

import views.ViewHelper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class JXTrackingDlgView extends JXBaseConstraintLayout implements OnTrackingItemClickListener {

    /**
     * Held weakly, so every callback first checks that the listener is still alive; once it has
     * been collected, clicks and selection changes are dropped without notice.
     */
    public WeakReference<TrackingSelectionListener> listenerRef;


    /**
     * Appended to the broadcast action; the one- and two-argument constructors pass an empty
     * string, so the action is then the bare key.
     */
    public String instanceSuffix;
    public interface TrackingSelectionListener {
        void onTrackSelected(@Nullable TrackingItem model);
        void onTrackUnselected(@NonNull TrackingItem model);
        void onCloseClicked();
    }


    public int    defaultTrackType = 32;
    public List<TrackingItem> trackModels = new ArrayList<>();
    public TrackingListModel adapter;
    public ImageView closeButton;
    public RecyclerView recyclerView;
    public int headerLayoutId;

    /**
     * Routes by the clicked item's selected flag as it stands at call time: true goes to
     * onTrackSelected, false to onTrackUnselected. Positions at or past the list size are ignored.
     */
    @Override
    public void onItemClick(Object item, View view, int position) {
        if(position < trackModels.size()) {
            TrackingItem selectedItem = trackModels.get(position);
            if (selectedItem.selected) {
                if(listenerRef != null && listenerRef.get() != null){
                    listenerRef.get().onTrackSelected(selectedItem);
                }
            } else {
                if(listenerRef != null && listenerRef.get() != null) {
                    listenerRef.get().onTrackUnselected(selectedItem);
                }
            }
        }
    }




    public JXTrackingDlgView(@NonNull Context context) {
        this(context, null);
    }


    public JXTrackingDlgView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, "");
    }
    public JXTrackingDlgView(@NonNull Context context, @Nullable AttributeSet attrs,String instanceSuffix) {
        super(context, attrs);
        this.instanceSuffix = instanceSuffix;
        initViews();
    }

    /**
     * Order matters: addRecyclerView anchors below headerLayoutId, addTitleView reads
     * closeButton's id, and bindCloseButton does nothing if closeButton is still null.
     */
    public final void initViews() {
        initBaseLayout();
        addHeaderLayout();
        addRecyclerView();
        bindCloseButton();
    }

    public final void bindCloseButton() {
        if(closeButton != null){
            closeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listenerRef != null && listenerRef.get() != null) {
                        listenerRef.get().onCloseClicked();
                    }
                }
            });
        }
    }

    /**
     * The list is 70% of the width, placed under the header and running to the bottom, laid out
     * vertically. Item change animations are turned off, so notifyDataSetChanged redraws rows
     * without the change crossfade.
     */
    public final void addRecyclerView(){
        RecyclerView recyclerView1 = new RecyclerView(context );
        ViewHelper.apply(recyclerView1);
        ((SimpleItemAnimator)recyclerView1.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView = recyclerView1;
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,ConstraintLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.matchConstraintPercentWidth = 0.7f;
        layoutParams.topToBottom = headerLayoutId;
        layoutParams.leftToLeft = margin;
        layoutParams.rightToRight = margin;
        layoutParams.bottomToBottom = margin;
        recyclerView1.setLayoutParams(layoutParams);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context );
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView1.setLayoutManager(linearLayoutManager);
        addView(recyclerView1);
    }

    /**
     * The header spans the full width at the top, 40 high scaled by onDeviceUpdated. Its id is
     * kept for the list's constraint. The close button is added before the title because the title
     * constrains its right edge to the button.
     */
    public final void addHeaderLayout()
    {
        ConstraintLayout constraintLayout = new ConstraintLayout(context );
        ViewHelper.apply(constraintLayout);
        headerLayoutId = constraintLayout.getId();
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,0);
        layoutParams.height = (int)(40 * onDeviceUpdated);

        layoutParams.leftToLeft = margin;
        layoutParams.topToTop = margin;
        layoutParams.rightToRight = margin;
        constraintLayout.setLayoutParams(layoutParams);
        addView(constraintLayout);

        addCloseButton(constraintLayout);
        addTitleView(constraintLayout);
    }
    /**
     * A 25 by 25 icon, scaled the same way, pinned to the header's right edge and centred
     * vertically; it is kept in closeButton for later wiring.
     */
    public final void addCloseButton(ConstraintLayout constraintLayout){
        int parentId = constraintLayout.getId();
        ImageView imageView1 = new ImageView(context );
        ViewHelper.apply(imageView1);
        imageView1.setImageResource(R.drawable.jxtrackingselect_close_tracking);
        closeButton = imageView1;
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        layoutParams.rightMargin = (int) (10 * onDeviceUpdated);
        layoutParams.width = (int) (25 * onDeviceUpdated);
        layoutParams.height = (int) (25 * onDeviceUpdated);
        layoutParams.topToTop = parentId;
        layoutParams.rightToRight = parentId;
        layoutParams.bottomToBottom = parentId;
        imageView1.setLayoutParams(layoutParams);
        constraintLayout.addView(imageView1);
    }
    /**
     * A single-line white title that is cut with an ellipsis when too long and fills up to 80% of
     * the header, between its left edge and the close button.
     */
    public final void addTitleView(ConstraintLayout constraintLayout ){
        int parentId = constraintLayout.getId();
        TextView textView = new TextView(context );
        ViewHelper.apply(textView);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(15);
        textView.setText(getResources().getString(R.string.tracking_mode_selection));
        textView.setGravity(Gravity.CENTER);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,ConstraintLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.matchConstraintPercentWidth = 0.8f;
        layoutParams.leftMargin = (int) (10 * onDeviceUpdated);
        layoutParams.rightToLeft = closeButton.getId();
        layoutParams.leftToLeft = parentId;
        layoutParams.topToTop = parentId;
        layoutParams.bottomToBottom = parentId;
        textView.setLayoutParams(layoutParams);
        constraintLayout.addView(textView);
    }


    /**
     * Cycles through the items in list order, skipping type 16, and reports the next type through
     * the listener instead of changing the selection itself. Example with flags 1, 2, 4, 16:
     * nothing selected gives 1, 2 selected gives 4, and 4 selected wraps to 32. If several items
     * are selected, the last one wins.
     */
    public void selectNextType(){
        if( trackModels == null ){
            return;
        }
        if( trackModels.isEmpty() ){
            return;
        }

        TrackingItem selectedModel = null;
        List<TrackingItem> modelsBackup = new ArrayList<TrackingItem>();
        for(int ii = 0; ii < trackModels.size(); ii++ ){
            TrackingItem model = trackModels.get(ii);
            if(model.typeFlag == 16){
                continue;
            }
            if(model.selected ){
                selectedModel = model;
            }
            modelsBackup.add(model);
        }
        if( modelsBackup.isEmpty() ){
            return;
        }


        int nextTrackingTypeFlag = 32;
        int curTrackingTypeFlag = selectedModel !=null?selectedModel.typeFlag:32;
        if( curTrackingTypeFlag == 32 ){
            nextTrackingTypeFlag = modelsBackup.get(0).typeFlag;
        }else {
            for (int ii = 0; ii < modelsBackup.size(); ii++) {
                if (modelsBackup.get(ii).typeFlag == curTrackingTypeFlag) {
                    if (ii == modelsBackup.size() - 1) {
                        nextTrackingTypeFlag = 32;
                    } else {
                        nextTrackingTypeFlag = modelsBackup.get(ii + 1).typeFlag;
                    }
                    break;
                }
            }
        }
        // A wrap to 32 calls onTrackSelected with the currently selected item; any other type
        // calls onTrackUnselected with the item of that type.
        if( nextTrackingTypeFlag == 32){
            if(listenerRef != null && listenerRef.get() != null) {
                listenerRef.get().onTrackSelected(selectedModel);
            }
        }else{
            TrackingItem nextSelectedModel = findModelByType(nextTrackingTypeFlag);
            if(listenerRef != null && listenerRef.get() != null) {
                listenerRef.get().onTrackUnselected(nextSelectedModel );
            }
        }

    }
    /**
     * The same dispatch for a type given by the caller: 32 passes the current selection, possibly
     * null, to onTrackSelected, and any other type passes the matching item, or null when there is
     * none, to onTrackUnselected.
     */
    public void dispatchSelection(int trackingType){
        if( trackingType == 32) {
            TrackingItem model = getSelectingModel();
            if (listenerRef != null && listenerRef.get() != null) {
                listenerRef.get().onTrackSelected(model);
            }
        }else{

            TrackingItem nextSelectedModel = findModelByType(trackingType);
            if(listenerRef != null && listenerRef.get() != null) {
                listenerRef.get().onTrackUnselected(nextSelectedModel );
            }

        }
    }

    /**
     * Sets the flags in place, refreshes the adapter if one exists, then broadcasts trackType as
     * given, so receivers get 16 even though no item stays selected for it. Example: with flags 1,
     * 2, 4, setTrackType(2) leaves only the type-2 item selected, and setTrackType(32) clears
     * every item.
     */
    public void setTrackType(int trackType) {
        Context context = getContext();
        if( trackType == 32 ){
            for(TrackingItem model : trackModels){
                model.selected = false;
            }
        }
        else {
            for (TrackingItem model : trackModels) {
                model.selected = (model.typeFlag == trackType);
                if( trackType == 16 &&
                        (model.typeFlag == trackType) ){
                    model.selected = false;
                }
            }
        }

        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }

        // The action is the fixed key plus instanceSuffix, so a receiver must register with the
        // same suffix to see this panel's changes.
        String intentAction = "Key_CameraActivity_TrackTypeChanged" + instanceSuffix;
        Intent actionIntent = new Intent(intentAction );
        actionIntent.putExtra("ValueKey_TrackType", trackType );
        BroadcastRegistry.sendBroadcast(context,actionIntent);
    }

    /**
     * Only when the removed type is the selected one does it reset to 32, which clears all
     * selection flags and broadcasts 32; removing any other type, or 32, changes nothing.
     */
    public void onTrackTypeRemoved(int trackType ) {
        if (trackType == 32 ) {
            return;
        }
        TrackingItem selectedModel = getSelectingModel();
        if (selectedModel == null) {
            return;
        }
        if( selectedModel.typeFlag == trackType ) {
            // means the selected item is removed
            setTrackType( 32 );
        }
    }

    /**
     * 32 is ignored. Otherwise the list and adapter are rebuilt from the flags. When
     * preserveSelection is true, the old selection is kept if its type is still offered. The
     * broadcast carries the type selected after the reload, or 32 if nothing is selected.
     */
    public void reloadTrackTypes(int newTrackTypes, boolean preserveSelection) {
        if (newTrackTypes == 32 ) {
            return;
        }
        // The selected type is remembered before the rebuild and defaults to 32 when nothing is
        // selected.
        int selectedTrackType = 32 ;
        if( trackModels != null ){
            TrackingItem selectedModel = getSelectingModel();
            if(selectedModel != null ) {
                selectedTrackType = selectedModel.typeFlag;
            }
        }

        Context context = getContext();
        // The items come from TrackingItemFactory, and the old selection is carried over below
        // only by matching typeFlag.
        ArrayList<TrackingItem> indicators = TrackingItemFactory.buildItems( context, newTrackTypes );
        int keptTrackType = 32;
        // Example: 4 was selected and the new flags still offer 4, so with preserveSelection the
        // new type-4 item is marked and 4 is broadcast; if 4 is gone or preserveSelection is
        // false, 32 is broadcast.
        if( preserveSelection ) {
            if ( selectedTrackType != 32 ) {
                for (TrackingItem indicator : indicators) {
                    if (indicator.typeFlag == selectedTrackType ) {
                        indicator.selected = true;
                        keptTrackType = selectedTrackType;
                        break;
                    }
                }
            }
        }
        trackModels = indicators;
        // Each reload creates and attaches a new adapter with this view as its click listener;
        // recyclerView is created in the constructor, so a reload works any time after
        // construction.
        adapter = new TrackingListModel(indicators,this);
        recyclerView.setAdapter(adapter);

        String intentAction = "Key_CameraActivity_TrackTypeChanged" + instanceSuffix;
        Intent actionIntent = new Intent(intentAction );
        actionIntent.putExtra("ValueKey_TrackType", keptTrackType);
        BroadcastRegistry.sendBroadcast(context, actionIntent);
    }

    /**
     * Returns the first selected item in list order, or null if no item is selected.
     */
    @Nullable
    public TrackingItem getSelectingModel() {
        for (TrackingItem item : trackModels) {
            if (item.selected) {
                return item;
            }
        }
        return null;
    }

    /**
     * ORs every item's typeFlag into one bit set, so items 1 and 4 give 5; an empty list yields
     * 32.
     */
    public int getShowingContentTrackTypes() {
        if( trackModels == null ){
            return 32;
        }
        if(trackModels.isEmpty()){
            return 32;
        }
        int trackTypeFlag = trackModels.get(0).typeFlag;
        for(TrackingItem model : trackModels){
            trackTypeFlag |= model.typeFlag;
        }
        return trackTypeFlag;
    }

    /**
     * Finds the first item in list order whose flag matches exactly, or returns null when no item
     * has that type.
     */
    @Nullable
    public TrackingItem findModelByType(int trackType) {
        for (TrackingItem trackModel : trackModels ) {
            if (trackModel.typeFlag == trackType) {
                return trackModel;
            }
        }
        return null;
    }

    /**
     * Wraps the listener in a weak reference, so the caller must keep a strong reference to it for
     * callbacks to keep arriving.
     */
    public void setListener(TrackingSelectionListener listener) {
        this.listenerRef = new WeakReference<>(listener);
    }
}
