/*
 * Lists the available product manuals and opens one when it is tapped. onContentReady stacks a
 * centred loading caption and a hidden RecyclerView backed by a SpecificationSection adapter.
 * onLayoutFinished asks SpecLoader to fetch the list, with this activity as its listener. On
 * success the caption is hidden, the list is shown and the adapter gets the new items; on failure
 * only the caption text changes. accept opens JXSpecificationActivity for the model it receives.
 */
package com.pelrono.dratanix.activitys.mainAbout.mainSupportAbout.productManual;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.callback.ItemViewCallback;
import app.specs.SpecificationSection;
import app.specs2.SpecLoader;
import com.aochuan.dratanix.R;
import com.pelrono.dratanix.activitys.aBase.JXBaseToolbarActivity;
import com.pelrono.dratanix.activitys.mainAbout.mainSupportAbout.productInstructionDetail.JXSpecificationActivity;
import com.pelrono.dratanix.network.model.JXSpecificationModel;
import com.pelrono.dratanix.network.model.JXSpecificationsModel;
import views.ViewHelper;
import toolbar.ToolbarConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 产品手冊列表独立页
 */

public class JXSpecificationsActivity extends JXBaseToolbarActivity implements SpecLoader.SpecListener, ItemViewCallback {

    /**
     * The adapter is built on this list, and the list is replaced as a whole when a load succeeds,
     * so the adapter must be handed each new list.
     */
    public List<JXSpecificationModel> specifications;

    public SpecificationSection adapter;

    public TextView loadingView;

    public RecyclerView recyclerView;

    /**
     * Created on the first onLayoutFinished and reused after that. Each later call starts a new
     * load.
     */
    public SpecLoader presenter;

    public static void launch(Context context) {
        Intent intent = new Intent(context, JXSpecificationsActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onPreLayout() {
        // Makes sure a list exists for the adapter to be built on and for clear() to work on.
        if (specifications == null) {
            specifications = new ArrayList<>();
        }
    }

    @Override
    public void onContentReady() {
        // The caption is added before the list, so the list, drawn later, sits over the caption
        // when it is visible.
        addLoadingView(bodyLayout);

        addRecyclerView(bodyLayout);
    }

    public final void addRecyclerView(ConstraintLayout root) {
        int rootId = root.getId();

        RecyclerView recyclerView = new RecyclerView(this);
        ViewHelper.applyStyle(recyclerView);
        // Stays GONE until onSpecificationsLoaded, so only the loading caption shows at first.
        recyclerView.setVisibility(View.GONE);
        ((SimpleItemAnimator)recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        this.recyclerView = recyclerView;

        DividerItemDecoration decoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        recyclerView.setHasFixedSize(true);
        // Keeps up to 20 off-screen item views ready for reuse before they return to the shared
        // pool.
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        recyclerView.addItemDecoration(decoration);
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is given this activity, which implements ItemViewCallback.
        adapter = new SpecificationSection(specifications, this);
        recyclerView.setAdapter(adapter);

        // With a MATCH_CONSTRAINT height the list fills the root from top to bottom. It has 10 dp
        // side margins, which is 30 px at density 3.0.
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        layoutParams.leftMargin = (int)(10 * screenDensity);
        layoutParams.rightMargin = (int)(10 * screenDensity);
        layoutParams.leftToLeft = rootId;
        layoutParams.topToTop = rootId;
        layoutParams.rightToRight = rootId;
        layoutParams.bottomToBottom = rootId;
        root.addView(recyclerView, layoutParams);
    }

    public final void addLoadingView(ConstraintLayout root) {
        int rootId = root.getId();

        TextView textView = new TextView(this);
        ViewHelper.applyStyle(textView);
        textView.setText(R.string.loading_caption);
        this.loadingView = textView;

        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.leftToLeft = rootId;
        layoutParams.topToTop = rootId;
        layoutParams.rightToRight = rootId;
        layoutParams.bottomToBottom = rootId;
        root.addView(textView, layoutParams);
    }

    @Override
    public ToolbarConfig getThemeConfig() {
        ToolbarConfig config = new ToolbarConfig();
        config.title = getResources().getString(R.string.product_manual);
        return config;
    }

    @Override
    public void onBackClick(ImageButton back) {
        finish();
    }

    @Override
    public void onLayoutFinished() {
        if (presenter == null) {
            // This activity is passed both as the Context and as the SpecListener, so results
            // arrive in onSpecificationsLoaded or onLoadFailed.
            presenter = new SpecLoader(this,this);
        }
        presenter.loadSpecifications();
    }

    @Override
    public void onSpecificationsLoaded(JXSpecificationsModel model) {
        // The list becomes visible even when the result is empty, so an empty response shows a
        // blank list rather than the caption.
        if (loadingView != null && loadingView.getVisibility() != View.GONE) {
            loadingView.setVisibility(View.GONE);
        }

        if (recyclerView != null && recyclerView.getVisibility() != View.VISIBLE) {
            recyclerView.setVisibility(View.VISIBLE);
        }

        // A null model or a null list empties the current items instead of keeping stale ones.
        // Otherwise the model's list replaces the field.
        if (model == null || model.specifications == null) {
            specifications.clear();
        } else {
            specifications = model.specifications;
        }
        if (adapter != null) {
            // setSpecifications is needed because the field may now point at a different list from
            // the one the adapter holds.
            adapter.setSpecifications(specifications);
            adapter.refresh();
        }
    }

    @Override
    public void onLoadFailed() {
        // On failure the list stays GONE and the caption shows the failure text.
        if (loadingView != null) {
            loadingView.setText(R.string.loading_failed_caption);
        }
    }

    @Override
    public void accept(Object o, View caller) {
        // The object must be a JXSpecificationModel, since it is cast before being passed to the
        // detail screen.
        JXSpecificationActivity.launch(this,(JXSpecificationModel) o);
    }
}
