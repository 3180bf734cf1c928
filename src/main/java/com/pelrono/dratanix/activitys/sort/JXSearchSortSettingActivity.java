/*
 * Screen for reordering search sort options by dragging. onCreate builds the top nav, then
 * initData loads the stored list into a SortAdapter, then initRecyclerView adds a vertical
 * RecyclerView below the toolbar and attaches an ItemTouchHelper driven by that adapter. When the
 * adapter reports a change through SortListener, onDataChanged writes the adapter's whole list
 * back to SortSettingsStore.
 */
package com.pelrono.dratanix.activitys.sort;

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

import app.sort.SortSettingsStore;
import app.sort2.SortAdapter;
import app.ui.ItemTouchHelperCallback;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.activitys.BaseActivity;
import com.pelrono.dratanix.activitys.sort.model.JXSearchSortSettingModel;

import java.util.ArrayList;

import app.util.ViewRotationUtils;

public class JXSearchSortSettingActivity extends BaseActivity implements SortAdapter.SortListener {

    public static final String TAG = "JXSearchSortSettingActivity";
    /**
     * Opens this screen from any context and passes no extras.
     */
    public static void start(Context context){
        Intent intent = new Intent(context,JXSearchSortSettingActivity.class);
        context.startActivity(intent);
    }
    @Override
    public String getTitleText(TextView titleTextView) {
        return getResources().getString(R.string.ble_search_sort_setting);
    }
    public SortAdapter sortAdapter;
    public SortSettingsStore sortDataSource;
    /**
     * Must run before initRecyclerView, which hands sortAdapter to the list. This activity is
     * passed in as the adapter's SortListener.
     */
    public final void initData(){
        //初始化数据
        sortDataSource = new SortSettingsStore();
        //获取排序列表
        ArrayList<JXSearchSortSettingModel> sorts = sortDataSource.getSortSettings();
        //初始化adapter
        sortAdapter = new SortAdapter(this,sorts,this);
    }
    public final void initRecyclerView(){
        ConstraintLayout layout = findViewById(R.id.searchSortSetting_root);
        int layoutId = layout.getId();
        // The list is constrained to the bottom of this toolbar view, and onCreate calls
        // setupTopNav before this method runs.
        final int navId = getToolbarId();
        RecyclerView recyclerView = new RecyclerView(this);
        ViewRotationUtils.ensureViewId(recyclerView);
        ((SimpleItemAnimator)recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // A height of 0, with top-to-bottom-of-toolbar and bottom-to-bottom-of-root constraints,
        // makes the list fill exactly the space under the nav bar. Its width matches the parent.
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams
                (ConstraintLayout.LayoutParams.MATCH_PARENT, 0);
        params.leftToLeft = layoutId;
        params.rightToRight = layoutId;
        params.topToBottom = navId;
        params.bottomToBottom = layoutId;
        layout.addView(recyclerView, params);
        //布局管理器
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        //分隔线
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);

        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(10);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        recyclerView.addItemDecoration(dividerItemDecoration);

        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(sortAdapter);
        // 添加触摸回调
        ItemTouchHelperCallback callback = new ItemTouchHelperCallback(sortAdapter);
        // 创建 ItemTouchHelper
        ItemTouchHelper helper = new ItemTouchHelper
                (callback);
        // 附加到 RecyclerView
        helper.attachToRecyclerView(recyclerView);
    }

    /**
     * Returns quietly if either field is still null, which covers a callback that arrives before
     * initData finishes. Otherwise the adapter's current list replaces the stored settings as a
     * whole, so after a drag the saved order is the order on screen.
     */
    @Override
    public void onDataChanged() {
        if(sortAdapter == null){
            return;
        }
        if (sortDataSource == null){
            return;
        }
        //把修改后的数据覆盖原数据保存
        ArrayList<JXSearchSortSettingModel> models = sortAdapter.getModels();
        sortDataSource.setSortSettings(models);

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyStatusBarStyle();
        setFullScreen();
        hideSystemBars();
        setContentView(R.layout.activity_search_sort_setting);
        setupTopNav(findViewById(R.id.searchSortSetting_root));
        initData();
        initRecyclerView();
    }

    /**
     * The top nav action does nothing on this screen.
     */
    public void onTopNavAction() {}
}
