/*
 * Builds a dialog-style panel in code with a title, a scrolling list of device location entries, a
 * prompt and a next-step button, and forwards list events to a listener held only weakly.
 * initScreenMetrics creates the adapter and onInit attaches it to the list, so initScreenMetrics
 * must have run before onInit. Entries enter through addImageModel, which keeps only types 1 and 2
 * and switches from adding to replacing once the list holds MAX_ITEMS - 1 entries. Item clicks,
 * image updates and the button press reach the Listener.
 */
package com.pelrono.dratanix.components.camera.timeLapse.deviceLocation;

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
import com.pelrono.dratanix.activitys.cameraPage.album.albumPreview.LogHelper;
import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;

import java.lang.ref.WeakReference;

import location.DeviceLocationAdapter;
import location.DeviceLocationModel;
import app.util.ViewRotationUtils;

public class JXDeviceLocationView extends JXBaseConstraintLayout implements DeviceLocationAdapter.AdapterListener {
    public JXDeviceLocationRecyclerView recyclerView;
    /**
     * Held weakly, so the listener can be collected while this view still exists; every callback
     * checks for both a null reference and a cleared one before calling.
     */
    public WeakReference<Listener> listenerRef;
    /**
     * Set only by the runnable posted at the end of onInit, so it stays 0 until after the first
     * layout pass.
     */
    public int viewHeight;
    /**
     * With this value of 7, addImageModel stops adding at 6 entries, while removeImageModel treats
     * a count of exactly 7 as a separate case.
     */
    public static final int MAX_ITEMS = 7;


    public static final String TAG = "JXDeviceLocationView";
    public DeviceLocationAdapter adapter;

    public JXDeviceLocationView(@NonNull Context context) {
        this(context, null);
    }

    public JXDeviceLocationView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initScreenMetrics() {
        super.initScreenMetrics();
        // The adapter gets this view as its AdapterListener, so item clicks and image updates come
        // back through onItemClick and onImageUpdated.
        adapter = new DeviceLocationAdapter(this);

    }

    @Override
    public void onInit() {
        applyDefaultDialogStyle();

        // title
        TextView titleView = new TextView(getContext());
        titleView.setText(getContext().getText(R.string.move_delay_location_title));
        titleView.setTextColor(getResources().getColor(R.color.white));
        titleView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

        ViewRotationUtils.ensureViewId(titleView);
        int titleViewId = titleView.getId();
        addView(titleView);
        // Constraining both left and right to viewId centres the wrapped title horizontally, 7 dp
        // below the top.
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.leftToLeft = viewId;
        layoutParams.topToTop = viewId;
        layoutParams.rightToRight = viewId;
        layoutParams.topMargin = (int)(density * 7);
        titleView.setLayoutParams(layoutParams);

        // next step button
        Button nextButton = new Button(getContext());
        nextButton.setText(getContext().getText(R.string.move_delay_nextstep));
        nextButton.setTextColor(getResources().getColor(R.color.black));
        nextButton.setBackgroundColor(getResources().getColor(R.color.appThemeYellow));

        ViewRotationUtils.ensureViewId(nextButton);
        int nextButtonViewId = nextButton.getId();
        addView(nextButton);
        // Width resolves to 80% of the parent through matchConstraintPercentWidth, while the
        // height is then replaced by a fixed 40 dp (120 px at density 3).
        layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        layoutParams.leftToLeft = viewId;
        layoutParams.rightToRight = viewId;
        layoutParams.bottomToBottom = viewId;
        layoutParams.bottomMargin = (int) (density * 8);
        layoutParams.matchConstraintPercentWidth = 0.8f;
        layoutParams.height = (int) (density * 40);
        nextButton.setLayoutParams(layoutParams);

        GradientDrawable btnBackground = new GradientDrawable();
        btnBackground.setCornerRadius(density * 10);
        btnBackground.setColor(getResources().getColor(R.color.appThemeYellow));
        nextButton.setBackground(btnBackground);

        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count is read when the button is clicked, so the listener receives the
                // number of entries at that moment rather than at setup.
                int items = adapter.size();
                if (listenerRef != null && listenerRef.get() != null) {
                    listenerRef.get().onNextStep(items);
                }
            }
        });

        // Note text
        TextView noteText = new TextView(getContext());
        noteText.setText(getContext().getText(R.string.move_dedlay_prompt));
        noteText.setTextColor(getResources().getColor(R.color.white));
        noteText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

        ViewRotationUtils.ensureViewId(noteText);
        int noteTextViewId = noteText.getId();
        addView(noteText);
        layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.rightToRight = layoutParams.leftToLeft = viewId;
        // Anchoring the prompt above the button lets the list below use it as its lower bound.
        layoutParams.bottomToTop = nextButtonViewId;
        layoutParams.bottomMargin = (int) (density * 4);
        noteText.setLayoutParams(layoutParams);

        // Location list
        recyclerView = new JXDeviceLocationRecyclerView(getContext());
        LinearLayoutManager recyclerLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(recyclerLayoutManager);
        recyclerView.setAdapter(adapter);

        ViewRotationUtils.ensureViewId(recyclerView);
        int recyclerViewId = recyclerView.getId();
        addView(recyclerView);
        // The list stretches between the title and the prompt at 90% width, and never becomes
        // shorter than 100 dp even when that gap is smaller.
        layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        layoutParams.matchConstraintPercentWidth = 0.9f;
        layoutParams.matchConstraintMinHeight = (int) (density * 100);
        layoutParams.rightToRight = layoutParams.leftToLeft = viewId;
        layoutParams.topToBottom = titleViewId;
        layoutParams.topMargin = (int) (density * 5);
        layoutParams.bottomToTop = noteTextViewId;
        layoutParams.bottomMargin = (int) (density * 5);
        recyclerView.setLayoutParams(layoutParams);

        // getHeight returns 0 before layout, so the read is posted to run after the view has been
        // measured and laid out.
        post(new Runnable() {
            @Override
            public void run() {
                viewHeight = getHeight();
                LogHelper.appendAndLog(new StringBuilder("JXDeviceLocationView "), viewHeight, TAG);
            }
        });
    }

    @Override
    public void onItemClick(int position) {
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onItemSelected(position);
        }
    }

    @Override
    public void onImageUpdated(int position, DeviceLocationModel model) {
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onImageChanged(position, model);
        }
    }

    public void clear() {
        adapter.clear();
        // Also called after emptying the list, so scrolling must cope with zero items.
        recyclerView.scrollToLast(true);
    }

    /**
     * Null input and types other than 1 and 2 are dropped silently. With 5 entries, 5 < 6 so the
     * model is appended and the list scrolls to it; with 6 entries replaceItem runs instead, the
     * count stays at 6 and no scroll happens.
     */
    public void addImageModel(DeviceLocationModel i) {
        if (i == null)
            return;
        // only types 1 and 2 are accepted
        if (i.type != 1
                && i.type != 2) {
            return;
        }
        // with MAX_ITEMS - 1 or more entries, replace instead of adding
        if (adapter.size() < MAX_ITEMS -1) {
            adapter.addItem(i);
            recyclerView.scrollToLast(true);
        } else {
            adapter.replaceItem(i);
        }
    }

    public void removeImageModel(int index) {
        // An empty list or an index outside 0 to cnt - 1 leaves everything unchanged and skips the
        // scroll.
        int cnt = adapter.size();
        if (cnt == 0) return;
        if (index < 0 || index >= cnt) return;
        // Only a list holding exactly MAX_ITEMS entries goes through removeAtOverflow; every
        // smaller count uses removeAt.
        if (cnt == MAX_ITEMS) {
            adapter.removeAtOverflow(index);
        } else {
            adapter.removeAt(index);
        }
        recyclerView.scrollToLast(true);
    }

    /**
     * Callbacks carry adapter positions as indexes; onNextStep receives the entry count read when
     * the button was pressed.
     */
    public interface Listener {
        void onItemSelected(int index);
        void onImageChanged(int index, DeviceLocationModel i);
        void onNextStep(int itemCount);
    }

    public void setListener(Listener listener) {
        // Each call replaces the previous reference; passing null yields a reference whose get
        // returns null, which the callbacks skip.
        listenerRef = new WeakReference<>(listener);
    }

    public int getImageModelCount() {
        // The adapter is null until initScreenMetrics has run, so the count is 0 before then.
        if (adapter != null) {
            return adapter.size();
        }
        return 0;
    }
}
