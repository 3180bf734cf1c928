/*
 * Shows the selectable app languages in a vertical list and, after the user confirms a choice in a
 * message dialog, applies it through LanguagePresenter, shows a loading view and closes itself.
 * The list view is built in onTopLayoutReady by addListView, while initViews creates the
 * presenter, registers this activity as its view and attaches the presenter's adapter. A row tap
 * travels from the item adapter to the presenter, which calls back onLanguageSelected. The chosen
 * row index waits in selectedIndex until onSureClick passes it to applyLanguage.
 */
package com.pelrono.dratanix.activitys.me.account.language;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.device.OrientationManager;
import app.dialog.LoadingDialog;
import app.dialog.MessageDialog;
import app.home.module.SpacingItemDecoration;
import app.util.ThreadUtils;
import app.util.ViewRotationUtils;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.activitys.JXBaseToolbarActivity;

import toolbar.ToolbarConfig;

import app.util.StringUtils;

import app.model.LanguageItem;

import toast.ToastUtils;

public class JXChangeLanguageActivity extends JXBaseToolbarActivity implements LanguagePresenter.LanguageView {
    public static final String TAG = "JXChangeLanguageActivity";
    public LanguagePresenter presenter;
    public RecyclerView listView;
    /**
     * Row index of the last language tapped; it starts at 0 and only onSureClick reads it, so it
     * must be a position in the presenter's item list.
     */
    public int selectedIndex;

    public static void start(Context context) {
        Intent intent = new Intent(context, JXChangeLanguageActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onLanguageSelected(int index, LanguageItem item) {
        selectedIndex=index;
        // The dialog text stacks the confirmation prompt, the item's name and its subName, joined
        // through StringUtils.appendLine with newline arguments.
        String tip = new StringBuilder(StringUtils.appendLine(new StringBuilder(StringUtils.appendLine(getString(R.string.personal_center_change_language_sure), "\n")).append(item.name).toString(), "\n"))
                .append(item.subName).toString();
        showMessageDialog(tip, OrientationManager.getInstance().getState(),MessageDialog.defaultType,2);
    }

    @Override
    public void onSureClick(int style) {
        dismissMessageDialog();
        if(presenter!=null){
            presenter.applyLanguage(selectedIndex);
        }
        // The loading view gets a 5000 ms timeout that dismisses it on its own, but the 2000 ms
        // task below normally dismisses it first, shows the success toast and finishes the
        // activity.
        showLoadingView(5000);
        ThreadUtils.runOnMainThreadDelayed(2000L,()->{
            dismissLoadingIfShowing();
            ToastUtils.show(JXChangeLanguageActivity.this, getString(R.string.personal_center_change_language_success));
            finish();
        });
    }
    @Override
    public void showLoadingView(int msTime){
        showLoading("",Gravity.NO_GRAVITY,msTime,Gravity.NO_GRAVITY,0,R.drawable.loading_view,new LoadingDialog.TimeoutListener(){
            @Override
            public void onTimeout() {
                dismissLoadingIfShowing();
            }
        });
    }
    @Override
    public void dismissLoadingIfShowing(){
        if(isLoadingShowing()){
            dismissLoading();
        }
    }

    @Override
    public ToolbarConfig getThemeConfig() {
        ToolbarConfig config = new ToolbarConfig();
        config.title = getString(R.string.personal_center_change_language);
        return config;
    }

    @Override
    public void onTopLayoutReady() {
        addListView(bodyLayout);
    }

    @Override
    public void initViews() {
        // The presenter is created only once, so a repeated initViews keeps the same adapter and
        // view binding.
        if (null == presenter) {
            presenter = new LanguagePresenter(this);
            presenter.setView(this);
        }
        // The adapter is attached only when addListView has already created listView; otherwise
        // the list stays empty.
        if(null!=listView){
            LanguageListAdapter adapter=presenter.getAdapter();
            listView.setAdapter(adapter);
        }

    }



    public final void addListView(ConstraintLayout bodyLayout){
        int bodyLayoutId=bodyLayout.getId();
        listView=new RecyclerView(this);
        ViewRotationUtils.ensureViewId(listView);
        SpacingItemDecoration itemDecoration=new SpacingItemDecoration(0,0,0, 20);
        listView.addItemDecoration(itemDecoration);
        // MATCH_CONSTRAINT height with both top and bottom tied to bodyLayout makes the list fill
        // the body's full height between its side margins.
        ConstraintLayout.LayoutParams layoutParams=new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT,ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        layoutParams.leftMargin= (int) (density * 25); // 左边距 25dp
        layoutParams.rightMargin= (int) (density * 25); // 右边距 25dp
        layoutParams.leftToLeft=bodyLayoutId;
        layoutParams.rightToRight=bodyLayoutId;
        layoutParams.bottomToBottom=bodyLayoutId;
        layoutParams.topToTop=bodyLayoutId;
        bodyLayout.addView(listView,layoutParams);
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        listView.setLayoutManager(linearLayoutManager);
    }
}
