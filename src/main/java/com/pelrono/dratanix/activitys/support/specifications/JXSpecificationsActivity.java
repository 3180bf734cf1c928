package com.pelrono.dratanix.activitys.support.specifications;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.activitys.JXBaseToolbarActivity;
import com.pelrono.dratanix.activitys.support.specifications.specification.JXSpecificationActivity;
import com.pelrono.dratanix.network.model.JXSpecificationModel;
import com.pelrono.dratanix.network.model.JXSpecificationsModel;

import java.util.ArrayList;
import java.util.List;

import spec.OnItemClickListener;
import spec.SpecificationSection;

import toolbar.ToolbarConfig;

import app.util.ViewRotationUtils;

/**
 * Manual download index screen.
 *
 * The activity asks {@link SpecificationsPresenter} for the specification list matching
 * the current login state and binds the result to a {@link SpecificationSection} adapter.
 */
public class JXSpecificationsActivity extends JXBaseToolbarActivity implements
        SpecificationsPresenter.SpecificationsView, OnItemClickListener {

    public TextView loadingView;

    public RecyclerView listView;

    public SpecificationSection adapter;

    public SpecificationsPresenter presenter;

    public List<JXSpecificationModel> specifications;

    /**
     * Starts this activity from the support page.
     *
     * @param context source context
     */
    public static void launch(Context context) {
        // No extras are needed; the list is fetched in initViews.
        Intent intent = new Intent(context, JXSpecificationsActivity.class);
        context.startActivity(intent);
    }

    /**
     * Theme configuration for the manual index page.
     *
     * @return toolbar configuration
     */
    @Override
    public ToolbarConfig getThemeConfig() {
        ToolbarConfig themeConfig = new ToolbarConfig();
        themeConfig.title = getResources().getString(R.string.product_manual);
        return themeConfig;
    }

    /**
     * Receives loaded manual documents and refreshes the list.
     *
     * @param tag request tag
     * @param result parsed manual response
     */
    @Override
    public void onSpecificationsLoaded(String tag, JXSpecificationsModel result) {
        // The loading label is hidden and the list shown on every result, including a null or
        // empty one.
        if (loadingView != null && loadingView.getVisibility() != View.GONE) {
            loadingView.setVisibility(View.GONE);
        }
        if (listView != null && listView.getVisibility() != View.VISIBLE) {
            listView.setVisibility(View.VISIBLE);
        }
        // A null response or null list leaves an empty list. Otherwise the field now refers to the
        // result's list, which is handed to the adapter below.
        if (result == null || result.specifications == null) {
            specifications.clear();
        } else {
            specifications = result.specifications;
        }
        if (adapter != null) {
            // The adapter takes an ArrayList, so both the list from initData and the parsed result
            // list must be ArrayList instances.
            adapter.updateSpecifications((ArrayList<JXSpecificationModel>) specifications);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Called when manual loading fails.
     *
     * @param errMsg error text
     */
    @Override
    public void onLoadFailed(String errMsg) {
        // On failure the list stays hidden and only the caption changes. errMsg is not displayed.
        if (loadingView != null) {
            loadingView.setText(R.string.loading_failed_caption);
        }
    }

    /**
     * Finishes this page when the toolbar back button is clicked.
     *
     * @param btnBack back button view
     */
    @Override
    public void onBackButtonClick(ImageButton btnBack) {
        finish();
    }

    /**
     * Opens the selected manual detail page.
     *
     * @param model clicked manual model
     * @param view clicked row view
     */
    @Override
    public void onItemClick(Object model, View view) {
        // 查看说明书详情
        JXSpecificationActivity.start(JXSpecificationsActivity.this, (JXSpecificationModel) model);
    }

    /**
     * Adds loading and list views after the toolbar body layout is ready.
     */
    @Override
    public void onTopLayoutReady() {
        // Both views are added to bodyLayout. The list, added second, draws above the loading
        // label once it is made visible.
        addLoadingView(bodyLayout);
        addListView(bodyLayout);
    }

    /**
     * Starts loading the manual list for the current login state.
     */
    @Override
    public void initViews() {
        // The presenter is created once and reused if initViews runs again.
        if (presenter == null) {
            presenter = new SpecificationsPresenter(this, this);
        }
        int loginState = presenter.getLoginState();
        presenter.loadPage(loginState);
    }

    /**
     * Creates the reusable manual list model.
     */
    @Override
    public void initData() {
        // addListView hands this list to the adapter, so it must exist before the list view is
        // built.
        if (specifications == null) {
            specifications = new ArrayList<>();
        }
    }

    /**
     * Adds the loading label shown while manual metadata is fetched.
     */
    public final void addLoadingView(ConstraintLayout parentLayout) {
        int parentID = parentLayout.getId();

        TextView tv = new TextView(this);
        ViewRotationUtils.ensureViewId(tv);
        tv.setText(R.string.loading_caption);
        loadingView = tv;

        ConstraintLayout.LayoutParams prams = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT);
        prams.leftToLeft = parentID;
        prams.rightToRight = parentID;
        prams.topToTop = parentID;
        prams.bottomToBottom = parentID;
        parentLayout.addView(tv, prams);
    }

    /**
     * Creates the manual RecyclerView and click binding for list rows.
     */
    public final void addListView(ConstraintLayout parentLayout) {
        int parentID = parentLayout.getId();

        RecyclerView listView = new RecyclerView(this);
        ViewRotationUtils.ensureViewId(listView);
        // Stays GONE until the first result arrives in onSpecificationsLoaded.
        listView.setVisibility(View.GONE);

        ((SimpleItemAnimator)listView.getItemAnimator()).setSupportsChangeAnimations(false);
        this.listView = listView;

        DividerItemDecoration divider = new DividerItemDecoration(this, 1);
        listView.setHasFixedSize(true);
        listView.setItemViewCacheSize(20);
        listView.setDrawingCacheEnabled(true);
        listView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        listView.addItemDecoration(divider);
        // With no item animator, notifyDataSetChanged redraws the rows without animation.
        listView.setItemAnimator(null);
        listView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SpecificationSection(specifications, this);
        listView.setAdapter(adapter);

        // A height of 0 lets the constraints set below decide the list height.
        ConstraintLayout.LayoutParams prams = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                0);
        prams.leftMargin = (int) (10 * density);
        prams.rightMargin = (int) (10 * density);
        prams.leftToLeft = parentID;
        prams.rightToRight = parentID;
        prams.topToTop = parentID;
        prams.bottomToBottom = parentID;
        parentLayout.addView(listView, prams);
    }
}
