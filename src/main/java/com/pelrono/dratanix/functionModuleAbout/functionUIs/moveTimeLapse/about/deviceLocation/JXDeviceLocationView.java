/*
 * Lays out the location step with a title at the top, a list of location rows in the middle, and a
 * prompt above a next-step button at the bottom. Rows live in a DeviceLocationAdapter created in
 * initData. addModel, removeModel and clearModels edit that adapter and then scroll the list
 * toward its end. Adapter change and removal callbacks and the next-step press are forwarded to
 * one weakly held DeviceLocationListener, and dropped when none is alive.
 */
package com.pelrono.dratanix.functionModuleAbout.functionUIs.moveTimeLapse.about.deviceLocation;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;

import locationlist.DeviceLocationAdapter;
import locationlist.DeviceLocationModel;
import app.util.LogUtil;
import views.ViewHelper;

import java.lang.ref.WeakReference;

/**
 * Device location row view
 */
public class JXDeviceLocationView extends JXBaseConstraintLayout implements DeviceLocationAdapter.DeviceLocationAdapterListener {
    public static final String TAG = "JXDeviceLocationView";

    /**
     * Cap used by addModel and removeModel. Adding appends only while fewer than MAX_ITEMS - 1
     * models exist.
     */
    public static final int MAX_ITEMS = 7;

    public DeviceLocationAdapter adapter;
    public JXDeviceLocationRecyclerView recyclerView;
    public WeakReference<DeviceLocationListener> listenerRef;
    /**
     * Height of this view, read once when the runnable posted in initViews runs; 0 until then.
     */
    public int viewHeight;

    public interface DeviceLocationListener {
        void onItemChanged(int index, DeviceLocationModel model);

        void onItemDeleted(int index);

        void onNextStep(int imageModelCount);
    }

    @Override
    public void onItemChanged(int index, DeviceLocationModel model) {
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onItemChanged(index, model);
        }
    }

    @Override
    public void onItemRemoved(int index) {
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onItemDeleted(index);
        }
    }

    public JXDeviceLocationView(@NonNull Context context) {
        this(context, null);
    }

    public JXDeviceLocationView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initData() {
        super.initData();
        // initViews hands this adapter to the recycler view, so it has to exist by then.
        adapter = new DeviceLocationAdapter(this);
    }

    @Override
    public void initViews() {
        prepareLayout();
        //title
        TextView textView = new TextView(getContext());
        textView.setText(getContext().getText(R.string.move_delay_location_title));
        textView.setTextColor(getResources().getColor(R.color.white));
        textView.setTextAlignment(TEXT_ALIGNMENT_CENTER);
        ViewHelper.assignId(textView);
        int title_id = textView.getId();
        addView(textView);
        // Title is centred horizontally and held 7 dp below the top.
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        lp.leftToLeft = rootId;
        lp.topToTop = rootId;
        lp.rightToRight = rootId;
        lp.topMargin = (int)(7 * density);
        textView.setLayoutParams(lp);

        Button button = new Button(getContext());       //Button
        button.setText(getContext().getText(R.string.move_delay_nextstep));
        button.setTextColor(getResources().getColor(R.color.black));
        button.setBackgroundColor(getResources().getColor(R.color.appThemeYellow));
        ViewHelper.assignId(button);
        int button_id = button.getId();
        addView(button);
        // Button spans 80% of the width and is 40 dp tall, sitting 8 dp above the bottom.
        lp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, 0);
        lp.leftToLeft = rootId;
        lp.rightToRight = rootId;
        lp.bottomToBottom = rootId;
        lp.bottomMargin = (int)(8 * density);
        lp.matchConstraintPercentWidth = 0.8f;
        lp.height = (int)(40 * density);
        button.setLayoutParams(lp);
        // The rounded drawable replaces the flat colour set above, giving 10 dp corners in the
        // same yellow.
        GradientDrawable buttonDrawable = new GradientDrawable();
        buttonDrawable.setCornerRadius(10 * density);
        buttonDrawable.setColor(getResources().getColor(R.color.appThemeYellow));
        button.setBackground(buttonDrawable);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count is read at click time, so it reflects every add and remove so far.
                int modelCount = adapter.getModelCount();
                if (listenerRef != null && listenerRef.get() != null) {
                    listenerRef.get().onNextStep(modelCount);
                }
            }
        });

        textView = new TextView(getContext());          //Prompt text
        textView.setText(getContext().getText(R.string.move_dedlay_prompt));
        textView.setTextColor(getResources().getColor(R.color.white));
        textView.setTextAlignment(TEXT_ALIGNMENT_CENTER);
        ViewHelper.assignId(textView);
        int prompt_id = textView.getId();
        addView(textView);
        // The prompt sits 4 dp above the button; the list below is constrained between the title
        // and this prompt.
        lp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        lp.leftToLeft = rootId;
        lp.rightToRight = rootId;
        lp.bottomToTop = button_id;
        lp.bottomMargin = (int)(4 * density);
        textView.setLayoutParams(lp);

        //View implementation
        recyclerView = new JXDeviceLocationRecyclerView(getContext());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        ViewHelper.assignId(recyclerView);
        recyclerView.getId();
        addView(recyclerView);
        // List fills 90% of the width and the space between title and prompt, with 5 dp gaps. It
        // keeps at least 100 dp of height even if that space is smaller.
        lp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        lp.matchConstraintPercentWidth = 0.9f;
        lp.matchConstraintMinHeight = (int)(100 * density);
        lp.leftToLeft = rootId;
        lp.rightToRight = rootId;
        lp.topToBottom = title_id;
        lp.topMargin = (int)(5 * density);
        lp.bottomToTop = prompt_id;
        lp.bottomMargin = (int)(5 * density);
        recyclerView.setLayoutParams(lp);

        // Deferred so getHeight() is read from the message queue after construction rather than
        // during it, when it is still 0.
        post(new Runnable() {
            @Override
            public void run() {
                viewHeight = getHeight();
                LogUtil.appendAndLog(new StringBuilder("JXDeviceLocationView "), viewHeight, TAG);
            }
        });
    }

    /**
     * get the number of models in the adapter
     * @return
     */
    public int getImageModelCount() {
        DeviceLocationAdapter adapter = this.adapter;
        // Returns 0 before initData has created the adapter.
        return adapter != null ? adapter.getModelCount() : 0;
    }
    public void addModel(DeviceLocationModel model) {
        // Null models and types other than 1 and 2 are ignored. Below 6 models, the model is
        // appended and the list scrolls. At 6 or more, it goes to replaceLastModel and no scroll
        // happens; for example, a seventh add with 6 models does not grow the list.
        if (model != null) {
            if (model.type == 1 || model.type == 2) {
                if (adapter.getModelCount() < MAX_ITEMS - 1) {
                    adapter.addModel(model);
                    recyclerView.scrollToLast(true);
                } else {//the list is full
                    adapter.replaceLastModel(model);
                }
            }
        }
    }

    // removes all models
    public void clearModels() {
        adapter.clearModels();
        recyclerView.scrollToLast(true);
    }

    public void removeModel(int index) {
        // Ignores an empty list and any index outside 0 to count - 1. At exactly MAX_ITEMS models,
        // the entry goes through clearModelAt rather than removeModelAt. Either way, the list then
        // scrolls toward its end.
        int model_size = adapter.getModelCount();
        if(model_size == 0) {
            return ;
        }
        if(index >= 0 && index < model_size) {

        } else {
            return ;
        }
        if(model_size == MAX_ITEMS) {
            adapter.clearModelAt(index);
        } else {
            adapter.removeModelAt(index);
        }
        recyclerView.scrollToLast(true);
    }

    public void setListener(DeviceLocationListener listener) {
        // Held weakly, so the caller keeps the listener alive; null turns forwarding off.
        listenerRef = new WeakReference<>(listener);
    }

}
