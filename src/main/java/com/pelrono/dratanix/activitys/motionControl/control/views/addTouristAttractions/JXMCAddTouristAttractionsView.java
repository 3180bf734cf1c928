/*
 * Custom view for the add-points screen: it inflates its layout into itself, binds five controls
 * and shows the presenter's point groups in a two-column grid. Clicks are forwarded to
 * AddTouristAttractionsPresenter and then reported to a weakly held AddTouristAttractionsCallback.
 * Submit results come back from the presenter through onTooFewPoints and onPointsReady and are
 * passed on the same way. The presenter's Bluetooth listeners are registered in resume and removed
 * in release.
 */
package com.pelrono.dratanix.activitys.motionControl.control.views.addTouristAttractions;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.activitys.cameraPage.album.JXGridLayoutManager;
import com.pelrono.dratanix.activitys.motionControl.control.views.base.JXMCBaseMtlView;

import app.decoration.SpaceItemDecoration;
import app.spots.SpotListController;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class JXMCAddTouristAttractionsView extends JXMCBaseMtlView implements SeekBar.OnSeekBarChangeListener, AddTouristAttractionsPresenter.TouristAttractionsPresenterCallback {
    @BindView(R.id.top_recall)
    public TextView top_recall;
    @BindView(R.id.ivAdd)
    public ImageView ivAdd;
    @BindView(R.id.rvScenicSpots)
    public RecyclerView rvScenicSpots;
    @BindView(R.id.btnCancel)
    public Button btnCancel;
    @BindView(R.id.btnNext)
    public Button btnNext;
    public Unbinder unbinder;
    public AddTouristAttractionsPresenter presenter;
    public WeakReference<AddTouristAttractionsCallback> listener;

    public JXMCAddTouristAttractionsView(@NonNull Context context) {
        super(context);
        initView();
    }

    public JXMCAddTouristAttractionsView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    @Override
    public void initView() {
        // Dereferences all four bound controls, so the ButterKnife binding in onInit must already
        // have run.
        top_recall.setOnClickListener(this);
        ivAdd.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        btnNext.setOnClickListener(this);
    }

    @Override
    public void initScreenMetrics() {
        super.initScreenMetrics();
        // The presenter is created here, and initRecyclerView asks it for the adapter, so this
        // must run before onInit.
        presenter = new AddTouristAttractionsPresenter();
        presenter.init(context);
        presenter.setListener(this);
    }

    @Override
    public void release() {
        // Detaches the presenter from Bluetooth events; resume registers them again.
        presenter.unregisterListeners();
    }

    @Override
    public void onInit() {
        // Inflated without a parent, so its layout params are set by hand before it is added.
        ConstraintLayout view = (ConstraintLayout) LayoutInflater.from(context).inflate(R.layout.add_tourist_attractions_view, null);
        unbinder = ButterKnife.bind(this, view);
        // With all four edges constrained to viewId, the inflated layout fills this view.
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        layoutParams.leftToLeft = viewId;
        layoutParams.rightToRight = viewId;
        layoutParams.topToTop = viewId;
        layoutParams.bottomToBottom = viewId;
        view.setLayoutParams(layoutParams);
        addView(view);
        initRecyclerView();
        initLayout();
    }

    public final void initLayout() {

    }

    public final void initRecyclerView() {
        SpaceItemDecoration spaceDecoration = new SpaceItemDecoration();
        rvScenicSpots.setHasFixedSize(true);
        rvScenicSpots.setItemViewCacheSize(20);
        rvScenicSpots.setDrawingCacheEnabled(true);
        rvScenicSpots.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        rvScenicSpots.addItemDecoration(spaceDecoration);
        // With item animations off, the notifyDataSetChanged after each stored point redraws the
        // grid without animating it.
        rvScenicSpots.setItemAnimator(null);
        JXGridLayoutManager layoutManager = new JXGridLayoutManager(getContext(), 2);
        rvScenicSpots.setLayoutManager(layoutManager);
        // The adapter comes from the presenter, which refreshes it as points are stored.
        SpotListController adapter = presenter.getAdapter();
        rvScenicSpots.setAdapter(adapter);
    }

    public void resume() {
        // Registers the presenter for data and connection events.
        presenter.registerCallbacks();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.top_recall:
                // 还原操作
                presenter.clearPoints();
                if (listener != null && listener.get() != null) {
                    listener.get().onPointsRecalled();
                }
                break;
            case R.id.ivAdd:
                // 添加操作
                presenter.addPoint();
                if (listener != null && listener.get() != null) {
                    listener.get().onPointAdded();
                }
                break;
            case R.id.btnCancel:
                presenter.cancelPoints();
                if (listener != null && listener.get() != null) {
                    listener.get().onPointsCancelled();
                }
                break;
            case R.id.btnNext:
                // No callback here; the outcome arrives through onTooFewPoints or onPointsReady.
                presenter.submit();
                break;
            default:
                break;
        }
    }

    public void setListener(AddTouristAttractionsCallback callback) {
        this.listener = new WeakReference<>(callback);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onTooFewPoints() {
        if (listener != null && listener.get() != null) {
            listener.get().onNotEnoughPoints();
        }
    }

    @Override
    public void onPointsReady() {
        if (listener != null && listener.get() != null) {
            // Passes the presenter's own pointData list, not a copy, so later changes made by the
            // presenter are visible to the receiver.
            ArrayList<Byte> pointData = presenter.getPointData();
            listener.get().onPointsSubmitted(pointData);
        }
    }

    public interface AddTouristAttractionsCallback {
        void onPointsRecalled();

        void onPointAdded();

        void onPointsCancelled();

        void onNotEnoughPoints();

        void onPointsSubmitted(ArrayList<Byte> pointData);
    }
}
