/*
 * Lets the user reorder the search sort entries by dragging them in a list built in code under the
 * title bar. The adapter is filled from SortSettingManager's stored list in onCreate.
 * saveSortOrder is the adapter's SortChangeListener callback, and it writes the adapter's current
 * items back to the manager. initAdapter must run before setupRecyclerView, because the list view
 * and the drag helper are both bound to that adapter.
 */
package com.pelrono.dratanix.activitys.homeAbout.searchSortSetting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.config2.SortSettingManager;
import app.reorder.ItemTouchCallback;
import searchsort.SearchSortAdapter;
import views.ViewHelper;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.activitys.aBase.BaseActivity;
import com.pelrono.dratanix.activitys.homeAbout.searchSortSetting.model.JXSearchSortSettingModel;

import java.util.ArrayList;

/**
 * 搜索排序设置
 */

public class JXSearchSortSettingActivity extends BaseActivity implements SearchSortAdapter.SortChangeListener {

    public static final String TAG = "JXSearchSortSettingActivity";
    public SearchSortAdapter adapter;

    /**
     * 启动搜索排序设置页面
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, JXSearchSortSettingActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyStatusBarStyle();
        setFullscreenFlag();
        hideSystemBars();

        setContentView(R.layout.activity_search_sort_setting);
        // The title bar is set up before the list is added, because setupRecyclerView anchors the
        // list to the bottom of getTitleBarId().
        initTitleBar(findViewById(R.id.searchSortSetting_root));

        initAdapter();
        setupRecyclerView();
    }

    @Override
    public String getTitleText(TextView textView) {
        return getResources().getString(R.string.ble_search_sort_setting);
    }

    @Override
    public void setOrientationPortrait() {
    }

    @Override
    public void saveSortOrder() {
        // This guards a callback that could arrive before initAdapter has created the adapter;
        // without the guard, getItems would be called on null.
        if (adapter == null) {
            return;
        }
        ArrayList<JXSearchSortSettingModel> list = adapter.getItems();
        // The whole reordered list is handed back, so the stored order matches what the user sees.
        SortSettingManager.getInstance().setSortList(list);
    }

    public final void initAdapter() {
        ArrayList<JXSearchSortSettingModel> list = SortSettingManager.getInstance().getSortList();
        adapter = new SearchSortAdapter(this, list, this);
    }

    /**
     * 初始化RecyclerView
     */
    public final void setupRecyclerView() {
        ConstraintLayout mainRootView = findViewById(R.id.searchSortSetting_root);
        int parentId = mainRootView.getId();
        int anchorId = getTitleBarId();

        RecyclerView rv = new RecyclerView(this);
        ViewHelper.initView(rv);
        // The cast relies on the default item animator being a SimpleItemAnimator.
        SimpleItemAnimator itemAnimator = (SimpleItemAnimator) rv.getItemAnimator();
        itemAnimator.setSupportsChangeAnimations(false);

        // A height of 0 means match constraints in ConstraintLayout, so the list fills the space
        // from the title bar's bottom down to the parent's bottom.
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT, 0
        );
        params.leftToLeft = parentId;
        params.rightToRight = parentId;
        params.topToBottom = anchorId;
        params.bottomToBottom = parentId;

        mainRootView.addView(rv, params);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        rv.setLayoutManager(manager);

        DividerItemDecoration divider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);

        rv.setHasFixedSize(true);

        rv.setItemViewCacheSize(10);
        rv.setDrawingCacheEnabled(true);
        rv.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        rv.addItemDecoration(divider);
        rv.setItemAnimator(null);

        // A default LinearLayoutManager is vertical, so this replacement keeps the vertical layout
        // set up above.
        rv.setLayoutManager(new LinearLayoutManager(this));

        rv.setAdapter(adapter);

        // The drag callback wraps the same adapter whose items saveSortOrder reads back.
        ItemTouchCallback callback = new ItemTouchCallback(adapter);
        ItemTouchHelper touchHelper = new ItemTouchHelper(callback);

        touchHelper.attachToRecyclerView(rv);
    }
}
