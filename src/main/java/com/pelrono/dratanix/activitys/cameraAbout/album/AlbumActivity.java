/*
 * Shows the album as three tabs, each backed by an AlbumFragment swapped into R.id.ShowView, with
 * an AlbumViewModel (the presenter field) handling loading, selection and deletion. The activity
 * implements the view model's listener callbacks and uses them to refresh the fragment, the
 * toolbar select button and the bottom menu. Deleting runs in stages: the confirm dialog hands the
 * tab to presenter.bindChooser, onImagesPicked passes URIs to FileUtils2.deleteUris with request
 * code 1025, and a RESULT_OK for that code in onActivityResult makes the presenter set up the
 * current tab again. The OrientationManager singleton is attached in onStart and detached in
 * onDestroy.
 */
package com.pelrono.dratanix.activitys.cameraAbout.album;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import app.broadcast.BroadcastRegistry;
import app.buffer.LogUtils;
import app.common.FileUtils2;
import app.dialog4.ConfirmDialog;
import app.pause.OrientationManager;

import album.AlbumManager;

import cg.LoadingDialog;

import com.aochuan.dratanix.R;
import com.google.android.material.tabs.TabLayout;
import com.pelrono.dratanix.activitys.aBase.BaseActivity;
import com.pelrono.dratanix.activitys.cameraAbout.album.albumPreview.AlbumPreviewActivity;
import com.pelrono.dratanix.activitys.cameraAbout.album.view.AlbumChooseBtn;
import com.pelrono.dratanix.activitys.cameraAbout.album.view.AlbumMenuBottom;
import com.pelrono.dratanix.model.album.AlbumItemModel;
import com.pelrono.dratanix.model.album.AlbumItemTitleChooseModel;

import listener.AlbumItemListener;

import app.album2.AlbumViewModel;

import fragment.AlbumFragment;

import java.util.ArrayList;

import toast.ToastUtils;

/**
 * 相册Activity
 */
public class AlbumActivity extends BaseActivity implements View.OnClickListener, TabLayout.OnTabSelectedListener, AlbumViewModel.AlbumListener, AlbumItemListener, OrientationManager.OrientationListener, BroadcastRegistry.Listener{
    public static final String LOG_PREFIX = "相册Activity - ";
    public static final String TAG;

    public TabLayout tabLayout;
    public ImageView recallBtn;
    public AlbumChooseBtn selectButton;
    public AlbumMenuBottom menuBottom;
    public ConfirmDialog confirmDialog;
    public TextView albumTitleView;
    /**
     * Only one fragment lives in ShowView at a time; it is replaced on each tab selection, and
     * this field always points to the newest one.
     */
    public AlbumFragment previewFragment;
    /**
     * Cleared by both onBackPressed and onDestroy, so every callback checks it for null before
     * use.
     */
    public AlbumViewModel presenter;
    /**
     * Written only by createPreviewFragment; the delete dialog, openPreview and onActivityResult
     * read it.
     */
    public int currentTab;
    /**
     * Assigned only in onStart; onDestroy and showWaitDialog dereference it, so they depend on
     * onStart having run first.
     */
    public OrientationManager orientationManager;

    static {
        TAG = "AlbumActivity";
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, AlbumActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.debug(TAG, LOG_PREFIX+"===== onCreate =====");
        // The presenter must exist before initView, which reads the tab titles from it and hands
        // it to the first fragment.
        initPresenter();
        initView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.debug(TAG, LOG_PREFIX+"===== onDestroy =====");
        // Pairs with initImageSelector, which is called in initPresenter.
        releaseImageSelector();
        // The presenter may already be null if onBackPressed ran, since that path also refreshes
        // and clears it.
        if (presenter != null) {
            presenter.refresh();
            presenter = null;
        }
        // Dismisses any loading dialog that is still showing.
        exitSelectModeIfActive();
        orientationManager.removeListener(this);
        if (previewFragment != null){
            previewFragment = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtils.debug(TAG, LOG_PREFIX+"===== onStart =====");
        orientationManager = OrientationManager.getInstance();
        orientationManager.addListener(this);
        // When the manager reports a reversed state, the current state is delivered to this
        // activity at once instead of waiting for the next change.
        if (orientationManager.isReversed()){
            orientationManager.notifyListenerOf(this);
        }
    }

    //初始化订阅
    public final void initPresenter() {
        // ViewModelProvider keeps one AlbumViewModel per activity owner, and the guard stops
        // repeated calls from attaching listeners again; reload still runs on every call.
        if (presenter == null) {
            presenter = new ViewModelProvider(this).get(AlbumViewModel.class);
            presenter.setContext(this);
            presenter.attach(this, this);
            presenter.setChooserListener(this);
        }
        presenter.reload();
        initImageSelector(this);
        ArrayList<String> actionFilter = new ArrayList<>();
        // onAction compares against this same string, so the two must stay identical.
        actionFilter.add("Key_AlbumPreviewActivity_AlbumDelete");
        setImageSelection(actionFilter);
    }

    /**
     * 初始化页面控件
     */
    public final void initView() {
        // The window flags are set before setContentView inflates the layout.
        setFullscreenFlag();
        hideSystemBars();
        setContentView(R.layout.album_activity);

        //获取顶部菜单栏
        View barTop = findViewById(R.id.topMenu);
        final Toolbar toolBar = (Toolbar) barTop.findViewById(R.id.toolBar);
        albumTitleView = (TextView) toolBar.findViewById(R.id.tvAlbumTitle);//标题文字
        recallBtn = (ImageView) toolBar.findViewById(R.id.top_recall);//返回键
        recallBtn.setOnClickListener(this);
        selectButton = (AlbumChooseBtn) toolBar.findViewById(R.id.top_select);//选择键
        selectButton.setOnClickListener(this);
        //tab布局
        tabLayout = (TabLayout) findViewById(R.id.album_tab);
        //底部功能区域
        menuBottom = (AlbumMenuBottom) findViewById(R.id.album_menu);
        // 添加标签控件
        String[] tabs = presenter.getTabTitles();
        // The count is fixed at 3, so getTabTitles must return at least three titles or tabs[i]
        // throws; this also matches the three positions createPreviewFragment accepts.
        for (int i=0; i<3; i++) {
            TabLayout.Tab tab = tabLayout.newTab();
            tab.setText(tabs[i]);
            tabLayout.addTab(tab);
        }
        // TabLayout selects the first tab added. Registering the listener after the tabs are added
        // keeps that selection from firing onTabSelected, so the first fragment is built
        // explicitly below.
        tabLayout.addOnTabSelectedListener(this);

        currentTab = 0;
        // isClick is false for this initial fragment and true for fragments built from a tab
        // selection.
        previewFragment = createPreviewFragment(0, false);
        previewFragment.setViewModel(presenter);

        FragmentTransaction childTx = getSupportFragmentManager().beginTransaction();
        // replace with the "preview" tag drops any fragment already in ShowView.
        childTx.replace(R.id.ShowView, previewFragment, "preview");
        childTx.commit();

        //顶部按钮标题
        selectButton.setTextIds(R.string.album_Menu_choose, R.string.album_Menu_cancel);
        selectButton.showUnselected();

        //底部布局按钮点击
        menuBottom.setMenuListener(new AlbumMenuBottom.BottomMenuListener() {
            @Override
            public void onDeleteClick() {
                // Reads the field at click time, so the tab that is current when the button is
                // pressed gets deleted.
                AlbumActivity.this.showDeleteDialog(AlbumActivity.this.currentTab);
            }

            @Override
            public void onShareClick() {
            }
        });
    }

    //显示删除框
    public final void showDeleteDialog(final int currentTab) {
        // The dialog is reused if one exists. Both buttons dismiss it and null it, so the next
        // call builds a new one; the listeners are bound again on every call.
        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialog(this).build();
        }

        ConfirmDialog.ButtonListener listener = new ConfirmDialog.ButtonListener() {
            @Override
            public void onConfirm() {
                if (confirmDialog != null) {
                    confirmDialog.dismiss();
                    confirmDialog = null;
                }
                if (AlbumActivity.this.presenter!=null){
                    // The tab captured when the dialog opened goes to the presenter only if the
                    // presenter still exists after the user confirms.
                    presenter.bindChooser(currentTab, AlbumActivity.this);
                }
            }

            @Override
            public void onCancel() {
                if (confirmDialog != null) {
                    confirmDialog.dismiss();
                    confirmDialog = null;
                }
            }
        };

        Resources resource = getResources();
        String confirmFont = resource.getString(R.string.album_delete_confire);
        confirmDialog.setConfirmListener(confirmFont, listener);
        String cancelFont = resource.getString(R.string.album_Menu_cancel);
        confirmDialog.setCancelListener(cancelFont, listener);
        confirmDialog.show();
    }


    public final void showWaitDialog(int time) {
        // time is in milliseconds (60000 from onLoadFinished gives 60 s). On timeout, the dialog
        // is dismissed through exitSelectModeIfActive if it is still showing.
        showLoadingDialogDefault("", orientationManager.getOrientation(),  time, new LoadingDialog.TimeoutListener() {
            @Override
            public void onTimeout() {
                AlbumActivity.this.exitSelectModeIfActive();
            }
        });
    }

    /**
     * 关闭正在显示的加载框
     */
    public final void exitSelectModeIfActive() {
        // Only dismisses the loading dialog, and only while one is showing, so calling it again
        // does nothing.
        if (isLoadingShowing()){
           dismissLoadingDialog();
        }
    }

    /**
     * 打开预览图
     */
    public final void openPreview(int position, String pathString) {
        // currentTab is passed along so the preview knows which tab the item came from.
        AlbumPreviewActivity.launchPreview(this, position, pathString, currentTab);
    }

    //顶部按钮点击
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_recall:
                this.onBackPressed();
                break;
            case R.id.top_select:
                if (presenter != null){
                    // Passes the button's current selecting state together with the presenter's
                    // tab index.
                    presenter.applySelection(selectButton.getIsSelecting(), presenter.getTabIndex());
                }
                break;
            default:
                break;
        }
    }

    //返回
    @Override
    public void onBackPressed() {
        // super.onBackPressed runs first; clearing the presenter afterwards makes later callbacks
        // skip their presenter work.
        super.onBackPressed();
        if (presenter != null) {
            presenter.refresh();
            presenter = null;
        }

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onPathLoaded(int position, String pathString) {
        // A path that arrives while another activity is on top is dropped, so no second preview is
        // launched from the background.
        if (isTopActivity()){
            openPreview(position, pathString);
        }
    }

    /**
     * @param tab TabLayout的Tab
     */
    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        // TabLayout reports the old tab as unselected before the new one as selected, so the old
        // tab's selection is cleared before onTabSelected swaps the fragment.
        if (presenter!=null){
            int tabPosition = tab.getPosition();
            presenter.clearSelection(tabPosition);
        }
    }

    /**
     * @param albumItem Item的数据模型
     */
    @Override
    public void onItemUpdated(AlbumItemModel albumItem) {
        if (previewFragment!=null){
            previewFragment.notifyDataChanged();
        }
    }


    @Override
    public void onLoadStarted() {
        exitSelectModeIfActive();
        // The list is reloaded only when getView() returns non-null.
        if (previewFragment!=null&&previewFragment.getView()!=null){
            previewFragment.reloadData();
        }
        // The select button follows the title model: visible when isVisible is true, GONE
        // otherwise.
        if (presenter!=null){
            AlbumItemTitleChooseModel titleChoose = presenter.getTitleChooseModel();
            selectButton.setVisibility(titleChoose.isVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 显示等待框，60秒超时
     */
    @Override
    public void onLoadFinished() {
        this.showWaitDialog(60000);
    }

    /**
     * 标签选中时切换预览页
     * @param tab TabLayout的Tab
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        if (presenter != null) {
            // The presenter's tab index is set before the new fragment is built;
            // createPreviewFragment then updates currentTab and AlbumManager too.
            presenter.setTabIndex(tab.getPosition());
            previewFragment = createPreviewFragment(tab.getPosition(), true);
            previewFragment.setViewModel(presenter);
            FragmentTransaction childTx = this.getSupportFragmentManager().beginTransaction();
            childTx.replace(R.id.ShowView, previewFragment, "preview");
            childTx.commit();

            // Switching tabs resets the selection UI, showing the button unselected and hiding the
            // bottom menu.
            selectButton.showUnselected();
            if (menuBottom.getVisibility() == View.VISIBLE){
                menuBottom.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDataChanged() {
        // The toast text comes from a string resource shown through ToastUtils.e.
        String font = this.getString(R.string.album_noSelectPictureDelect);
        ToastUtils.e(AlbumActivity.this, font);
    }


    @Override
    public void onAngleChanged(int angle) {

    }
    @Override
    public void onOrientationStateChanged(int orientation, int angle){
        // Values 0 to 3 map to portrait, reverse portrait, landscape and reverse landscape. Any
        // other value leaves the requested orientation unchanged, but an open confirm dialog is
        // still laid out for it.
        if (orientation == 0){
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (orientation == 1){
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        } else if (orientation == 2){
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (orientation == 3){
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        }

        if (confirmDialog!=null) {
            confirmDialog.applyLayout(orientation);
        }
    }

    /**
     * 选择状态变化
     * @param model TitleChooseModel
     */
    @Override
    public void onSelectionChanged(AlbumItemTitleChooseModel model) {
        if (previewFragment!=null){
            previewFragment.notifyDataChanged();
        }
        // isVisible sets whether the button shows, and isSelected sets both the button state and
        // the bottom menu. For example, isVisible true with isSelected false shows the button
        // unselected and hides the menu.
        if (model.isVisible){
            selectButton.setVisibility(View.VISIBLE);
        } else {
            selectButton.setVisibility(View.GONE);
        }
        if (model.isSelected) {
            selectButton.showSelected();
            if (menuBottom.getVisibility()!=View.VISIBLE){
                menuBottom.setVisibility(View.VISIBLE);
            }
        }
        else {
            selectButton.showUnselected();
            if (menuBottom.getVisibility()==View.VISIBLE){
                menuBottom.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 删除文件后
     */
    @Override
    public void onDeleteFinished(String pathString) {
        if (previewFragment!=null){
            previewFragment.notifyDataChanged();
        }
        if (presenter != null){
            AlbumItemTitleChooseModel titleChoose = presenter.getTitleChooseModel();
            selectButton.setVisibility(titleChoose.isVisible ? View.VISIBLE : View.GONE);
        }

        // The list and button update in every case, but the toast appears only while this activity
        // is on top.
        if (isTopActivity()){
            Resources resource = getResources();
            String font70 = resource.getString(R.string.album_delete_after);
            ToastUtils.e(AlbumActivity.this, font70);
        }
    }

    /**
     * 删除请求返回成功后刷新当前标签
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 1025 matches the request code passed to FileUtils2.deleteUris in onImagesPicked. Any
            // other result code, or a null presenter, leaves the tab as it is.
            case 1025://删除请求
                 if (resultCode == RESULT_OK){
                     if (presenter!=null){
                         presenter.setupRepository(currentTab, AlbumActivity.this);
                     }
                 }
				break;
        }
    }

    public AlbumFragment createPreviewFragment(int position, boolean isClick) {
        AlbumManager albumManager = AlbumManager.getInstance();
        // currentTab and AlbumManager are updated before the position is checked. A position
        // outside 0 to 2 still updates them and then returns null, while callers call setViewModel
        // on the result, so the position must be 0 to 2.
        currentTab = position;
        albumManager.setCurrentTab(position);
        if (position == 0) {
            return AlbumFragment.newInstance(0, isClick);
        } else if (position == 1) {
            return AlbumFragment.newInstance(1, isClick);
        } else if (position == 2) {
            return AlbumFragment.newInstance(2, isClick);
        } else
            return null;
    }


    @Override
    public void onImagesPicked(ArrayList<Uri> imageUris) {
        // Nothing is deleted for a null or empty list or when another activity is on top; the
        // system result returns to onActivityResult under code 1025.
        if (isTopActivity() &&  imageUris != null && !imageUris.isEmpty()) {
            FileUtils2.deleteUris(this, imageUris , 1025);
        }
    }

    @Override
    public void onAction(String intentAction, Intent intentObj) {
        // intentAction must be non-null, because equals is called on it.
        if (intentAction.equals("Key_AlbumPreviewActivity_AlbumDelete")){
            if (previewFragment!=null){
                previewFragment.notifyDataChanged();
                // After a delete from the preview, an empty or null list hides the select button
                // with INVISIBLE, which keeps its space, unlike the GONE used elsewhere.
                if (((previewFragment.getDataList()==null)||previewFragment.getDataList().isEmpty()) && (selectButton.getVisibility()==View.VISIBLE)){
                    selectButton.setVisibility(View.INVISIBLE);
                }
            }
        }
    }
}
