/*
 * Hosts the album screen: it builds the album module, a top-right select-all box and a bottom
 * delete menu, and drives them through AlbumPresenter. Permissions are re-checked on every resume,
 * and the presenter's one-time load starts only when all are granted. Presenter loading callbacks
 * open and close a timed loading dialog. Deletion runs in steps: the delete menu opens a confirm
 * dialog, and confirming asks the presenter to confirm the selection. URIs passed back go to
 * MediaFileUtils.deleteMediaUris with request code 0x401. A RESULT_OK for that code calls the
 * presenter again, and every other activity result goes to PermissionManager.
 */
package com.pelrono.dratanix.activitys.album;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.activitys.JXBaseToolbarActivity;
import com.pelrono.dratanix.activitys.cameraPage.album.AlbumMenuBottom;
import com.pelrono.dratanix.activitys.cameraPage.album.albumPreview.AlbumPreviewActivity;
import com.pelrono.dratanix.activitys.main.ui.album.JXAlbumModuleUI;
import com.pelrono.dratanix.model.album.AlbumItemThumbnailModel;

import java.util.ArrayList;

import app.notification.NotificationRegistrar;
import app.camera.pages.DeleteDialog;
import app.dialog.LoadingDialog;
import app.gl.Logger;
import permission.PermissionManager;
import permission2.PermissionCombo;
import permission2.PermissionGroup;
import app.picker.PickerCallback;
import toast.ToastUtils;
import toolbar.ToolbarConfig;
import app.util.MediaFileUtils;
import app.util.ViewRotationUtils;

/**
 * Album activity with selection, deletion and album type tabs.
 * <p>
 * Manages long-click selection and MediaStore deletion.
 */
public class JXAlbumActivity extends JXBaseToolbarActivity
        implements JXAlbumModuleUI.AlbumListener, AlbumPresenter.AlbumView, PermissionManager.PermissionHost,
        PickerCallback, NotificationRegistrar.ActionListener {
    /**
     * Tag and message prefix for this screen's log lines.
     */
    public static final String LOG_TAG = "JXAlbumActivity";
    public static final String TITLE_PREFIX = "主页面 - 相册 ";
    public JXAlbumModuleUI albumModule;
    /**
     * 全选按钮。
     */
    public CheckBox selectAllBox;
    /**
     * Created once in initViews; onAllPermissionsGranted and onItemClicked use it without a null
     * check.
     */
    public AlbumPresenter presenter;
    public AlbumMenuBottom bottomMenu;
    /**
     * Holds a dialog only while it is shown; both dialog callbacks dismiss it and reset the field
     * to null.
     */
    public DeleteDialog confirmDialog;

    /**
     * initViews configures bottomMenu only if it already exists, so the menu gets its listener
     * only when this runs first.
     */
    @Override
    public void onTopLayoutReady() {
        // 初始化AlbumUI单元
        initAlbumModule();
        // 初始化AlbumUI的底部菜单
        initBottomMenu();
    }

    @Override
    public void onExtraLayoutInit(ConstraintLayout parent) {
        // 初始化全选按钮
        selectAllBox = new CheckBox(this);
        ViewRotationUtils.ensureViewId(selectAllBox);
        // Sizes are dp scaled by density: at density 3.0 the 3 dp padding becomes 9 px and the 12
        // and 20 dp margins become 36 and 60 px.
        selectAllBox.setPadding(0, (int) (3 * density), 0, (int) (3 * density));
        selectAllBox.setButtonDrawable(R.drawable.bg_check_box_standard);
        ConstraintLayout.LayoutParams selectAllBoxLayoutParams = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
        );
        selectAllBoxLayoutParams.topMargin = (int)(12 * density);
        selectAllBoxLayoutParams.rightMargin = (int)(20 * density);
        // Pins the box to the parent's top-right corner.
        selectAllBoxLayoutParams.rightToRight = parent.getId();
        selectAllBoxLayoutParams.topToTop = parent.getId();
        parent.addView(selectAllBox, selectAllBoxLayoutParams);
    }

    @Override
    public void initViews() {
        // 初始化存储相关数据和对象
        if (presenter == null) {
            presenter = new AlbumPresenter(this, this);
            presenter.setListener(this);
        }
        // 初始化底部菜单
        if (bottomMenu != null) {
            bottomMenu.getTvDelete().setText( getString(R.string.album_Menu_delete) );
            // 初始化底部菜单
            bottomMenu.setVisibility(View.GONE);
            bottomMenu.setMenuListener(new AlbumMenuBottom.MenuListener() {
                @Override
                public void onDownloadClick() {

                }

                @Override
                public void onDeleteClick() {
                    // Falls back to tab 0 when the album module does not exist yet.
                    int currentIndex = 0;
                    if (albumModule != null){
                        currentIndex = albumModule.getAlbumType();
                    }
                    showDeleteDialog(currentIndex);
                }
            });
        }
        // The loadingHelper built here is what checkPermission() resets and getPermissionInfo()
        // returns.
        initPicker();
        // The key registered here is the same string onBroadcastReceived compares against;
        // onDestroy dismisses the popup.
        showListPopup(this);
        ArrayList<String> typeArrayList = new ArrayList<>();
        typeArrayList.add("Key_AlbumPreviewActivity_AlbumDelete");
        updateListPopup(typeArrayList);
    }

    @RequiresApi(api = 23)
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                            @NonNull String[] permissions,
                                            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // After the framework call, the result also goes to the shared PermissionManager.
        PermissionManager.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from system settings re-evaluates permissions;
        // repeated grants do not reload because startLoad acts only once.
        checkPermission();
    }

    /**
     * 检测权限，刷新图库相关显示数据。
     */
    public final void checkPermission() {
        PermissionManager permissionManager = PermissionManager.getInstance();
        // While a check is already running, it is restarted only when the user was sent to system
        // settings. With no check running, restoreGroups is called on the group model before a
        // fresh check starts.
        if (permissionManager.isChecking()) {
            boolean isOpenSetting = permissionManager.isOpenedSettings();
            Logger.log(LOG_TAG, TITLE_PREFIX + "正在检测权限流程 - 是否正在等待安排权限在系统设置页面用户的授权: " + isOpenSetting);
            if (isOpenSetting) {
                permissionManager.startPermissionCheck();
            }
        } else {
            loadingHelper.restoreGroups();
            permissionManager.startPermissionCheck();
        }
    }

    @Override
    public void initListeners() {
        // 初始化底部菜单全选按钮的事件回调
        if (selectAllBox != null) {
            // Unchecking calls setSelectMode(true, tab), which clears the title's selected flag
            // and hides the bottom menu; checking passes false and shows it.
            selectAllBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (presenter != null) {
                        int currentIndex = 0;
                        if (albumModule != null) {
                            currentIndex = albumModule.getAlbumType();
                        }
                        presenter.setSelectMode( !isChecked, currentIndex);
                    }
                }
            });
        }
    }

    public final void showDeleteDialog(int currentIndex) {
        // A new dialog is built on every call; the tab index is captured so the delete acts on the
        // tab that was current when the menu was tapped.
        confirmDialog = new DeleteDialog(this).build();
        DeleteDialog.DeleteCallback deleteCallback = new DeleteDialog.DeleteCallback() {
            @Override
            public void onDelete() {
                if (confirmDialog != null) {
                    confirmDialog.dismiss();
                    confirmDialog = null;
                }
                if (presenter != null) {
                    // Passes this activity as the PickerCallback, so URIs for the chosen items
                    // come back through onImagesPicked.
                    presenter.deleteSelected(currentIndex, JXAlbumActivity.this);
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
        confirmDialog.setDeleteAction(getResources().getString(R.string.album_delete_confire), deleteCallback);
        confirmDialog.setCancelAction(getResources().getString(R.string.album_Menu_cancel), deleteCallback);
        confirmDialog.show();
    }

    @Override
    public void onImagesPicked(ArrayList<Uri> resultUriList) {
        // Skipped when this is not the current activity; request code 0x401 is the one
        // onActivityResult matches to continue the deletion.
        if (isCurrentActivity()) {
            if (resultUriList != null) {
                if (resultUriList.size() > 0) {
                    MediaFileUtils.deleteMediaUris(this, resultUriList, 0x401);
                }
            }
        }
    }

    @Override
    public void onPathPicked(String filePath) {
        // The module refreshes even when the activity is not current; only the toast is limited to
        // the current activity.
        if (albumModule != null) {
            albumModule.refreshViews();
        }
        if (isCurrentActivity()) {
            ToastUtils.show(this, getResources().getString(R.string.album_delete_after));
        }
    }

    @Override
    public ToolbarConfig getThemeConfig() {
        ToolbarConfig toolbarConfig = new ToolbarConfig();
        toolbarConfig.title = getString(R.string.album_thumbnail_title);
        return toolbarConfig;
    }

    @Override
    public void onActivityResult(int requestCode,
                                 int resultCode,
                                 Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK for the delete request continues to the presenter; any other result for
        // 0x401 does nothing, and other codes belong to the permission flow.
        if (requestCode == 0x401) {
            if (resultCode == Activity.RESULT_OK) {
                if (presenter != null) {
                    int currentIndex = 0;
                    if (albumModule != null) {
                        currentIndex = albumModule.getAlbumType();
                    }
                    presenter.addSelected(currentIndex, this);
                }
            }
        } else {
            PermissionManager.getInstance().onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public void onBroadcastReceived(String actionName,
                                    Intent intent) {
        if (actionName.equals("Key_AlbumPreviewActivity_AlbumDelete")) {
            if (this.albumModule != null) {
                this.albumModule.refreshViews();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissListPopup();
    }

    @Override
    public void onAlbumTypeChanged(int lastTabIndex,
                                   int currentTabIndex) {
        // setChecked(false) fires the select-all listener only if the box was checked, and that
        // path passes true to setSelectMode and hides the menu. The explicit hide below covers a
        // box that was already unchecked. The tab being left then has its check marks cleared.
        selectAllBox.setChecked(false);
        if (bottomMenu != null) {
            // 判断bottomMenu是否为显示状态，是的情况下进行隐藏
            if (bottomMenu.getVisibility() == View.VISIBLE) {
                bottomMenu.setVisibility(View.GONE);
            }
        }
        if (presenter != null) {
            presenter.clearCheckState(lastTabIndex);
        }
    }

    /**
     * Initializes album module.
     */
    public final void initAlbumModule() {
        // Fills bodyLayout by constraining all four edges to it.
        albumModule = new JXAlbumModuleUI(this);
        albumModule.setListener(this);
        ConstraintLayout.LayoutParams params =
                new ConstraintLayout.LayoutParams(
                        ConstraintLayout.LayoutParams.MATCH_PARENT,
                        ConstraintLayout.LayoutParams.MATCH_PARENT
                );
        params.leftToLeft = bodyLayout.getId();
        params.rightToRight = bodyLayout.getId();
        params.topToTop = bodyLayout.getId();
        params.bottomToBottom = bodyLayout.getId();
        bodyLayout.addView(albumModule, params);
    }

    /**
     * Initializes bottom action bar.
     */
    public final void initBottomMenu() {
        // 初始化底部菜单
        ConstraintLayout wrapLayout = new ConstraintLayout(this);
        // The menu sits in a full-size wrapper on rootLayout and is pinned at full width to the
        // wrapper's bottom edge.
        ViewRotationUtils.ensureViewId(wrapLayout);
        ConstraintLayout.LayoutParams wrapLayoutLayoutParams = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT
        );
        wrapLayoutLayoutParams.leftToLeft = rootLayout.getId();
        wrapLayoutLayoutParams.rightToRight = rootLayout.getId();
        wrapLayoutLayoutParams.topToTop = rootLayout.getId();
        wrapLayoutLayoutParams.bottomToBottom = rootLayout.getId();
        rootLayout.addView(wrapLayout, wrapLayoutLayoutParams);
        bottomMenu = new AlbumMenuBottom(this);
        ViewRotationUtils.ensureViewId(bottomMenu);
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams.leftToLeft = wrapLayout.getId();
        layoutParams.rightToRight = wrapLayout.getId();
        layoutParams.bottomToBottom = wrapLayout.getId();
        wrapLayout.addView(bottomMenu, layoutParams);
    }

    public final void initPicker() {
        // 初始化Media存储权限
        PermissionManager permissionManager = PermissionManager.getInstance();
        // This activity becomes the host for the grant, cancel and settings callbacks below.
        permissionManager.setHost(this);
        PermissionCombo mediaPermission = permission2.PermissionManager.getDefaultCombo();
        ArrayList<PermissionCombo> permissionComboList = new ArrayList<>();
        permissionComboList.add(mediaPermission);
        // getPermissionInfo() returns this as @NonNull, so it has to exist before
        // PermissionManager asks for it.
        loadingHelper = permissionManager.buildPermissionGroupModel(permissionComboList);
        // The single-combo group model is saved, made visible, reset, enabled and limited to 1 in
        // this order; checkPermission later calls restoreGroups on it.
        loadingHelper.saveAll(this);
        loadingHelper.setAllVisible(true);
        loadingHelper.resetAll();
        loadingHelper.setAllEnabled(true);
        loadingHelper.setLimitAll(1);
    }

    @Override
    @NonNull
    public permission2.PermissionManager getPermissionInfo() {
        return loadingHelper;
    }

    @Override
    public void onAllPermissionsGranted() {
        // 开始图库穿插列表数据的加载
        presenter.startLoad();
    }

    @Override
    public void onPermissionCancelled(PermissionGroup permissionGroup) {
        Logger.log(LOG_TAG, TITLE_PREFIX + "权限组被用户拒绝，被拒绝的权限信息：");
        permissionGroup.logDetails();
    }

    @Override
    public void onPermissionRetryExceeded(PermissionGroup permissionGroup) {}

    @Override
    public void showSettingsDialog(PermissionGroup permissionGroup) {}

    @Override
    public void onItemClicked(AlbumItemThumbnailModel albumItemThumbnailModel) {
        // Looks the item up among the selected thumbnails; an item not found there opens no
        // preview.
        int index = presenter.indexOfItem(albumItemThumbnailModel);
        if (index == -1) {
            return;
        }
        AlbumPreviewActivity.start(
                this,
                index,
                albumItemThumbnailModel.getPath(),
                albumItemThumbnailModel.getAlbumType()
        );
    }

    @Override
    public void onLoadFinished() {
        // Fired from the presenter's onCleared; the dialog closes before the module refreshes its
        // album.
        dismissLoadingIfShowing();
        if (albumModule != null) {
            albumModule.refreshAlbum();
        }
    }

    @Override
    public void onLoadingStart() {
        // Passes 60 * 1000 = 60000 as the duration; when it expires, the timeout listener
        // dismisses the dialog.
        showLoadingView(60 * 1000);
    }

    @Override
    public void showLoadingView(int duration) {
        showDefaultLoading(
                "", 0, duration, new LoadingDialog.TimeoutListener() {
                    @Override
                    public void onTimeout() {
                        dismissLoadingIfShowing();
                    }
                }
        );
    }

    @Override
    public void dismissLoadingIfShowing() {
        // Guarded so a dismiss after the dialog is already gone does nothing.
        if (isLoadingShowing()) {
            dismissLoading();
        }
    }

    @Override
    public void showNoSelectionTip() {
        ToastUtils.show(this, getString(R.string.album_noSelectPictureDelect));
    }

    @Override
    public void setBottomMenuVisible(boolean showCheckBoxes) {
        // Views refresh in both branches. Showing the menu also checks selectAllBox; if it was
        // unchecked, its listener calls setSelectMode(false, tab), which returns here with true
        // again. That second setChecked(true) changes nothing, so the chain stops.
        if (albumModule != null) {
            albumModule.refreshViews();
        }
        if (showCheckBoxes) {
            if (bottomMenu != null) {
                if (bottomMenu.getVisibility() != View.VISIBLE) {
                    bottomMenu.setVisibility(View.VISIBLE);
                }
            }
            if (selectAllBox != null) {
                selectAllBox.setChecked(true);
            }
        } else {
            if (bottomMenu != null) {
                // 判断bottomMenu是否为显示状态，是的情况下进行隐藏
                if (bottomMenu.getVisibility() == View.VISIBLE) {
                    bottomMenu.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onCheckModeChanged(boolean longPress,
                                   int tabIndex) {
        if (presenter != null) {
            // The long-press flag is forwarded unchanged, so true clears the title's selected flag
            // and hides the bottom menu, the same path as unchecking select-all.
            presenter.setSelectMode( longPress, tabIndex);
        }
    }
}
