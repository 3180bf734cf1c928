/*
 * Lists the items of an ItemBatch in a vertical RecyclerView inside a modal, and reports changes
 * to a weakly held TemplateListener. init builds the list inside the base class's dividerLayout.
 * initAdapter then binds the batch items, so init must come first; otherwise the adapter is
 * created but never attached, and later calls skip because it already exists. A click acts as an
 * on/off toggle when the batch count is 1, or as a single choice that closes the modal when the
 * count is 2. dismiss reports the count through onModeChanged.
 */
package com.pelrono.dratanix.components.cameraAbout.modalAbout.templateModalAbout;

import android.content.Context;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.pelrono.dratanix.components.base.JXBaseMModalView;

import java.lang.ref.WeakReference;

import app.list.ItemAdapter;
import app.layout.SliderConfig;
import app.data.ItemBatch;
import app.data.ItemData;

public class JXTemplateModalView extends JXBaseMModalView implements ItemAdapter.ItemClickListener {

    public RecyclerView recyclerView;
    public ItemAdapter adapter;
    public WeakReference<JXTemplateModalView.TemplateListener> listenerRef;

    public ItemBatch bg;

    public JXTemplateModalView(Context context, ItemBatch group, String title, SliderConfig sliderConfig, int transitionFlag) {
        super(context,title,sliderConfig,transitionFlag);
        bg=group;
        sliderConfig.changed=true;
    }

    public void setListener(JXTemplateModalView.TemplateListener listener){
        listenerRef=new WeakReference<>(listener);
    }

    @Override
    public void dismiss(){
        animateOut();
        if(null!=listenerRef&& null!=listenerRef.get()){
            listenerRef.get().onModeChanged(bg.count);
        }
    }

    @Override
    public void init(int seconds){
        super.init(seconds);

        // Without the base class's divider layout there is nowhere to put the list, so setup stops
        // here.
        if(dividerLayout==null){
            return;
        }

        ConstraintLayout root =dividerLayout;
        int rootID=root.getId();
        Context cont=getContext();

        // Turning off change animations stops rows from cross-fading on every
        // notifyDataSetChanged.
        RecyclerView rv=new RecyclerView(cont);
        viewutils.ViewHelper.assignId(rv);
        ((SimpleItemAnimator) rv.getItemAnimator()).setSupportsChangeAnimations(false);

        ConstraintLayout.LayoutParams params=new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        params.leftToLeft=rootID;
        params.rightToRight=rootID;
        params.topToTop=rootID;
        params.bottomToBottom=rootID;
        root.addView(rv,params);
        recyclerView=rv;

        LinearLayoutManager lm=new LinearLayoutManager(cont);
        lm.setOrientation(RecyclerView.VERTICAL);
        rv.setLayoutManager(lm);

    }
    /**
     * Creates the adapter only once; recyclerView is set only after init, and a later call will
     * not attach it.
     */
    public void initAdapter(){
        if(adapter==null&&bg!=null){
            adapter=new ItemAdapter(getContext(),bg.items);
            adapter.setListener(this);
            if(recyclerView!=null){
                recyclerView.setAdapter(adapter);
            }
        }
    }

    public interface TemplateListener {
        void onItemChanged(int type,ItemData itemData);

        void onModeChanged(int type);
    }

    @Override
    public void onItemClick(ItemData itemData,int position) {
        ItemBatch mg=bg;
        if(mg!=null){
            long timestamp=System.currentTimeMillis();
            // 时间过短屏蔽点击
            if(timestamp-mg.timestamp< mg.limit){
                return;
            }else{
                mg.timestamp=timestamp;
            }

            if(mg.dirty){
                dismiss();
            }
            if(mg.count==1){
                // Only single-length items are toggled, and payload must hold a Boolean for the
                // cast.
                if(itemData.length==1){
                    itemData.payload=!(boolean)itemData.payload;
                }
                if(adapter!=null){
                    adapter.notifyDataSetChanged();
                }
            }else if(mg.count==2){
                // Single choice: tapping the selected item returns before the listener is told;
                // otherwise only the tapped position is marked and the modal closes.
                if(itemData.length==1){
                    if((boolean)itemData.payload){
                        return;
                    }
                    itemData.payload=true;
                    for(int i = 0; i < mg.items.size(); i++) {
                        ItemData ld = mg.items.get(i);
                        ld.payload=(i==position);
                    }
                    if(adapter!=null){
                        adapter.notifyDataSetChanged();
                    }
                    dismiss();
                }
            }
            // The listener gets the batch count as the type, and is also called for clicks that
            // changed nothing.
            if(null!=listenerRef&& null!=listenerRef.get()){
                listenerRef.get().onItemChanged(mg.count,itemData);
            }
        }

    }

}
