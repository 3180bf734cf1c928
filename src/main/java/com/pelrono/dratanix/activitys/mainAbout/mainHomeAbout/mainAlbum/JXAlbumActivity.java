/*
 * Hosts the album screen: a select-all box in the toolbar, a JXAlbumModuleUI body that shows
 * thumbnails by type, and a bottom menu shown only while items are selected. onLayoutFinished
 * creates the AlbumPresenter once, hides and wires the menu, and starts the storage permission
 * flow. Once all permissions are granted the presenter loads albums, and onResume re-runs
 * checkPermissions every time the screen returns. The UI reports taps, selections and type
 * switches here, and they are passed to the presenter with the UI's current album type, or 0 when
 * the UI is missing. Deletion goes from the menu to a confirm dialog to presenter.bindItem, while
 * onImagesPicked asks FileUtils2 to delete with request code 1025 and an OK result for that code
 * calls presenter.unbindItem.
 */
package com.pelrono.dratanix.activitys.mainAbout.mainHomeAbout.mainAlbum;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import cg.LoadingDialog;

import app.common.FileUtils2;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.activitys.aBase.JXBaseToolbarActivity;
import com.pelrono.dratanix.activitys.cameraAbout.album.albumPreview.AlbumPreviewActivity;
import com.pelrono.dratanix.activitys.cameraAbout.album.view.AlbumMenuBottom;
import com.pelrono.dratanix.activitys.mainAbout.mainHomeAbout.mainHome.ui.album.JXAlbumModuleUI;
import com.pelrono.dratanix.model.album.AlbumItemThumbnailModel;

import java.util.ArrayList;

import album.picker.AlbumPresenter;

import app.broadcast.BroadcastRegistry;
import app.buffer.LogUtils;
import app.dialog4.ConfirmDialog;
import app.permission.PermissionCombination;
import app.permission.PermissionGroup;
import access.PermissionModel;

import views.ViewHelper;

import toolbar.ToolbarConfig;

import permission.PermissionManager;

import callback.AlbumCallback;

import toast.ToastUtils;

/**
 * Album 模块入口 Activity。
 * <p>
 * 职责流水：
 * <ul>
 *     <li>初始化工具栏标题并展示"全选"复选框。</li>
 *     <li>构建首页 {@link JXAlbumModuleUI}，以类型驱动列表展示并响应缩略图点击事件。</li>
 *     <li>借助 {@link PermissionManager} 协调权限检测流程。</li>
 *     <li>由 {@link AlbumPresenter} 加载并删除媒体数据。</li>
 *     <li>提供底部菜单，集成删除等交互，同时维持状态一致性。</li>
 * </ul>
 */
public class JXAlbumActivity extends JXBaseToolbarActivity
		implements JXAlbumModuleUI.AlbumUiListener, AlbumPresenter.AlbumView, PermissionManager.PermissionHost,
		AlbumCallback, BroadcastRegistry.Listener {

	/*================================  对象方法区  ================================*/
	/** 日志标签 */
	public static final String TAG = JXAlbumActivity.class.getSimpleName();

	/** 页面标题前缀 */
	public static final String ALBUM_TITLE_PREFIX = "主页面 - 相册 ";

	/** 相册模块 UI */
	public JXAlbumModuleUI albumUi;

	/** 全选复选框 */
	public CheckBox selectAllBox;

	/** 底部操作菜单 */
	public AlbumMenuBottom bottomMenu;

	/** 危险操作确认弹窗 */
	public ConfirmDialog deleteDialog;

	/** Album 数据加载器 */
	public AlbumPresenter albumPresenter;

	/*================================  初始化方法区  ================================*/

	/**
	 * 为全选框绑定状态监听，保持与 UI 层同步
	 */
	@Override
	public void onViewsReady() {
		// The box is created in initExtraViews, so without that call no listener is attached.
		if (selectAllBox != null) {
			selectAllBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (albumPresenter != null) {
						int albumType;
						if (albumUi != null) {
							albumType = albumUi.getAlbumType();
						} else {
							albumType = 0;
						}
						// Passes the negated new checked state, together with the UI's album type
						// or 0 when the UI is absent.
						albumPresenter.setChecked(!isChecked,albumType);
					}
				}
			});
		}

	}

	/*================================  事件处理方法区  ================================*/

	/**
	 *
	 * 当用户点击单个缩略图时触发。通过 {@link AlbumPresenter}
	 * 查询当前媒体索引，并跳转至 {@link AlbumPreviewActivity} 预览原图或视频。
	 *
	 * @param item 被点击的缩略图数据对象
	 */
	@Override
	public void onItemClicked(AlbumItemThumbnailModel item) {
		// 定位该媒体在数据源中的位置，未命中时直接忽略
		int position = albumPresenter.indexOf(item);
		// indexOf returns -1 when the item is not in the presenter's data, and then no preview is
		// opened.
		if (position == -1) {
			return;
		}

		AlbumPreviewActivity.launchPreview(this, position, item.path, item.albumType);
	}

	/**
	 *
	 * 打印被拒绝权限的详细信息，便于诊断授权失败的原因
	 *
	 * @param group 被拒绝的权限组
	 */
	@Override
	public void onPermissionCancelled(PermissionGroup group) {
		LogUtils.debug(TAG, ALBUM_TITLE_PREFIX + "权限组被用户拒绝，被拒绝的权限信息：");
		group.logInfo();
	}

	/**
	 *
	 * 显示加载弹窗，并在超时后执行兜底操作
	 *
	 * @param timeout 超时时间（毫秒）
	 */
	@Override
	public void showLoadingView(int timeout) {
		// When the timeout runs out, onLoadingCancelled dismisses the dialog, so the spinner
		// cannot stay up past the given time, for example 60 000 ms from onRefresh.
		showLoadingDialogDefault("", 0, timeout, new LoadingDialog.TimeoutListener() {
			@Override
			public void onTimeout() {
				onLoadingCancelled();
			}
		});
	}

	/**
	 * Redraws the list so check marks match the new selection, then shows the menu for a non-empty
	 * selection and hides it for an empty one. Visibility is only changed when it differs.
	 */
	@Override
	public void onSelectionChanged(boolean hasSelection) {
		if (albumUi != null) {
			albumUi.refreshItems();
		}

		if (hasSelection) {
			if (bottomMenu != null && bottomMenu.getVisibility() != View.VISIBLE) {
				bottomMenu.setVisibility(View.VISIBLE);
			}
			if (selectAllBox != null) {
				// A programmatic setChecked also fires the listener set in onViewsReady when the
				// state actually changes.
				selectAllBox.setChecked(true);
			}
		} else {
			if (bottomMenu != null && bottomMenu.getVisibility() == View.VISIBLE) {
				bottomMenu.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * 结束加载状态并让 UI 重新加载当前类型的数据
	 */
	@Override
	public void onTitleUpdated() {
		onLoadingCancelled();
		if (albumUi != null) {
			albumUi.reloadCurrentType();
		}
	}

	/**
	 *
	 * 对当前权限检测流程进行判定：若正在检测且在等待系统设置页的授权结果，则继续检测；
	 * 否则恢复权限组后重新开始检测
	 */
	public final void checkPermissions() {
		// PermissionManager is a shared singleton, so its checking and settings-jump flags may
		// come from an earlier pass of the flow.
		PermissionManager permModel = PermissionManager.getInstance();
		if (permModel.isChecking()) {
			boolean isJumped = permModel.isSettingsJumped();
			LogUtils.debug(TAG, ALBUM_TITLE_PREFIX + "正在检测权限流程 - 是否正在等待安排权限在系统设置页面用户的授权: " +
					isJumped);
			// While a check is running and the user was not sent to the system settings page,
			// nothing is restarted, so an ongoing request is not doubled.
			if (isJumped) {
				permModel.startCheck();
			}
		} else {
			// permissionModel is the field assigned in requestStoragePermission. Its groups are
			// restored so that the new check starts from the full set.
			permissionModel.restoreGroups();
			permModel.startCheck();
		}
	}

	/**
	 * 将选中状态与相册类型转交给数据加载器
	 *
	 * @param hasSelection 选中标记
	 * @param albumType    当前相册类型
	 */
	@Override
	public void onSelectionChanged(boolean hasSelection, int albumType) {
		if (albumPresenter != null) {
			albumPresenter.setChecked(hasSelection, albumType);
		}
	}

	/**
	 * JXAlbumModuleUI.onTabSelected calls this before changing its type and passes the type being
	 * left as type, so resetSelection receives the previous type. For example, going from video
	 * (2) to photo gives type 2 and lastType 1.
	 */
	@Override
	public void onAlbumTypeSwitched(int type, int lastType) {
		// Clearing the box and hiding the menu drops any selection state that belonged to the
		// previous tab.
		selectAllBox.setChecked(false);
		if (bottomMenu != null && bottomMenu.getVisibility() == View.VISIBLE) {
			bottomMenu.setVisibility(View.GONE);
		}

		if (albumPresenter != null) {
			albumPresenter.resetSelection(type);
		}
	}


	@Override
	public void onRefresh() {
		// 60_000 ms gives the loading dialog one minute before its timeout dismisses it.
		showLoadingView(60_000);
	}

	@Override
	public void onDataChanged() {
		ToastUtils.show(this, getString(R.string.album_noSelectPictureDelect));
	}

	/**
	 * refreshItem is not read. The list is redrawn from the UI's current items, and the toast is
	 * shown only while this screen is on top.
	 */
	@Override
	public void onDeleteFinished(String refreshItem) {
		if (albumUi != null) {
			albumUi.refreshItems();
		}
		if (isTopActivity()) {
			ToastUtils.show(this, getResources().getString(R.string.album_delete_after));
		}
	}

	/*================================  系统回调方法区  ================================*/

	/**
	 * 处理删除请求的返回结果，其余请求交给权限管理器处理
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 1025 is the request code that onImagesPicked passes to FileUtils2.deleteUris. Any other
		// code goes to the permission manager, which handles the results of its settings-page
		// jumps.
		if (requestCode == 1025) {
			if (resultCode == RESULT_OK) {
				if (albumPresenter != null) {
					int albumType;
					if (albumUi != null) {
						albumType = albumUi.getAlbumType();
					} else {
						albumType = 0;
					}
					// Only an OK result reaches the presenter. A cancelled or failed delete leaves
					// its state untouched.
					albumPresenter.unbindItem(albumType, this);
				}
			}
		} else {
			PermissionManager.getInstance().handleActivityResult(this, requestCode, resultCode, data);
		}
	}

	/*================================  内部实现方法区  ================================*/

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with initImageSelector in onLayoutFinished.
		releaseImageSelector();

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		PermissionManager.getInstance().handleRequestPermissionsResult(this, requestCode, permissions, grantResults);
	}

	@Override
	public void onResume() {
		// Runs on every resume, including the return from the system settings page, so a check
		// that was waiting on that page continues.
		super.onResume();
		checkPermissions();
	}

	/**
	 * 提供权限模型
	 *
	 * @return 组合权限模型
	 */
	@NonNull
	@Override
	public PermissionModel getPermissionModel() {
		return permissionModel;
	}

	/**
	 * 向工具栏布局添加全选复选框
	 *
	 * @param workspaceLayout 工具栏布局
	 */
	@Override
	public void initExtraViews(ConstraintLayout workspaceLayout) {
		selectAllBox = new CheckBox(this);
		ViewHelper.generateId(selectAllBox);
		// Sizes are in dp and converted with screenDensity. At a density of 3.0, the 3 dp padding
		// becomes 9 px and the 12 dp top margin becomes 36 px.
		selectAllBox.setPadding(0, (int) (3 * screenDensity), 0, (int) (3 * screenDensity));
		selectAllBox.setButtonDrawable(R.drawable.bg_check_box_standard);

		// 参数布局约束
		ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
				ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
		params.topMargin = (int) (12 * screenDensity);
		params.rightMargin = (int) (20 * screenDensity);
		// Pins the box to the top-right corner of the toolbar layout.
		params.rightToRight = workspaceLayout.getId();
		params.topToTop = workspaceLayout.getId();
		workspaceLayout.addView(selectAllBox, params);
	}

	/**
	 *
	 * 权限全部授予后发起相册加载
	 */
	@Override
	public void onAllPermissionsGranted() {
		// The presenter is created in onLayoutFinished, which also starts the permission flow that
		// leads to this callback.
		albumPresenter.loadAlbums();
	}

	/**
	 *
	 * 页面处于前台时，请求删除给定的媒体
	 *
	 * @param broserPath 待删除的媒体 Uri 列表
	 */
	@Override
	public void onImagesPicked(ArrayList<Uri> broserPath) {
		// Ignores the request when another screen is on top or the list is null or empty. The
		// result comes back in onActivityResult under request code 1025.
		if (isTopActivity() && broserPath != null && !broserPath.isEmpty()) {
			FileUtils2.deleteUris(this, broserPath, 1025);
		}
	}

	/**
	 * 当加载动画需要终止时清理弹窗
	 */
	@Override
	public void onLoadingCancelled() {
		if (isLoadingShowing()) {
			dismissLoadingDialog();
		}
	}

	/**
	 * 返回工具栏主题配置，指定后续标题栏的文案资源
	 *
	 * @return 工具栏主题模型
	 */
	@Override
	public ToolbarConfig getThemeConfig() {
		ToolbarConfig model = new ToolbarConfig();
		model.title = getString(R.string.album_thumbnail_title);
		return model;
	}

	/**
	 * 创建相册模块界面与底部菜单
	 */
	@Override
	public void onContentReady() {
		// The album UI goes into bodyLayout, and the menu goes into a full-size container over
		// rootLayout, so the menu draws above the list.
		setupAlbumUi();
		setupBottomMenu();
	}

	@Override
	public void onAction(String event, Intent intent) {
		// The key matches the one added to the list passed to setImageSelection in
		// onLayoutFinished. Any other event is ignored.
		if (event.equals("Key_AlbumPreviewActivity_AlbumDelete")) {
			if (albumUi != null) {
				albumUi.refreshItems();
			}
		}
	}

	/**
	 * 生成相册模块主体界面并挂载至根布局
	 */
	public final void setupAlbumUi() {
		albumUi = new JXAlbumModuleUI(this);
		albumUi.setListener(this);
		ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
				ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);

		// Constrained on all four edges with MATCH_PARENT, so the module UI fills bodyLayout.
		params.leftToLeft = bodyLayout.getId();
		params.rightToRight = bodyLayout.getId();
		params.topToTop = bodyLayout.getId();
		params.bottomToBottom = bodyLayout.getId();
		bodyLayout.addView(albumUi, params);
	}

	/**
	 * 创建底部菜单并挂载至根布局
	 */
	public final void setupBottomMenu() {
		// The container covers rootLayout, so the menu's bottom constraint places it at the screen
		// bottom rather than at the bottom of bodyLayout.
		ConstraintLayout menuContainer = new ConstraintLayout(this);
		ViewHelper.generateId(menuContainer);

		ConstraintLayout.LayoutParams containerParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
		containerParams.leftToLeft = rootLayout.getId();
		containerParams.rightToRight = rootLayout.getId();
		containerParams.topToTop = rootLayout.getId();
		containerParams.bottomToBottom = rootLayout.getId();
		rootLayout.addView(menuContainer, containerParams);

		bottomMenu = new AlbumMenuBottom(this);
		ViewHelper.generateId(bottomMenu);
		ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
		params.leftToLeft = menuContainer.getId();
		params.rightToRight = menuContainer.getId();
		params.bottomToBottom = menuContainer.getId();
		menuContainer.addView(bottomMenu, params);
	}

	@Override
	public void onLayoutFinished() {
		// The null check keeps one presenter even if this method runs again.
		if (albumPresenter == null) {
			albumPresenter = new AlbumPresenter(this, this);
			albumPresenter.setFragment(this);
		}
		if (bottomMenu != null) {
			bottomMenu.getTvDelete().setText(getString(R.string.album_Menu_delete));
			// Hidden until onSelectionChanged reports a selection.
			bottomMenu.setVisibility(View.GONE);
			bottomMenu.setMenuListener(new AlbumMenuBottom.BottomMenuListener() {
				@Override
				public void onDelete() {
					int albumType;
					if (albumUi != null) {
						// The type is read when Delete is tapped, so the dialog acts on the tab
						// that is showing at that moment.
						albumType = albumUi.getAlbumType();
					} else {
						albumType = 0;
					}
					showDeleteConfirm(albumType);
				}

				@Override
				public void onCancel() {
				}
			});
		}

		// The permission flow starts before the image selector and broadcast keys are set up. The
		// album loads only after onAllPermissionsGranted.
		requestStoragePermission();
		initImageSelector(this);
		ArrayList<String> broadcast = new ArrayList<>();
		broadcast.add("Key_AlbumPreviewActivity_AlbumDelete");
		setImageSelection(broadcast);
	}

	/**
	 *
	 * 构建组合权限模型并启动权限流程
	 */
	public final void requestStoragePermission() {
		PermissionManager permModel = PermissionManager.getInstance();
		permModel.setActivityRef(this);

		// The manager's model is built from a single default combination, with a retry limit of 1
		// and the tip skipped.
		PermissionCombination combination = PermissionModel.getDefaultCombination();
		ArrayList<PermissionCombination> list = new ArrayList<>();
		list.add(combination);
		permissionModel = permModel.createPermissionModel(list);
		permissionModel.startPermissionFlow(this);

		permissionModel.setAllCombinationsFlag(true);
		permissionModel.resetAll();
		permissionModel.setSkipTip(true);
		permissionModel.setRetryLimit(1);
	}

	/**
	 * 展示危险操作确认弹窗并在用户决策后分发业务回调
	 *
	 * @param albumType 相册类型，用于定位请求删除的媒体
	 */
	public final void showDeleteConfirm(final int albumType) {
		// A new dialog is built on every call and the field is replaced. Both buttons clear the
		// field after dismissing.
		deleteDialog = new ConfirmDialog(this).build();

		ConfirmDialog.ButtonListener listener = new ConfirmDialog.ButtonListener() {
			@Override
			public void onConfirm() {
				// 无论确认与否都先关闭弹窗
				if (deleteDialog != null) {
					deleteDialog.dismiss();
					deleteDialog = null;
				}
				if (albumPresenter != null) {
					// albumType is the value captured when the dialog was opened, not read again
					// on confirm.
					albumPresenter.bindItem(albumType, JXAlbumActivity.this);
				}
			}

			@Override
			public void onCancel() {
				if (deleteDialog != null) {
					deleteDialog.dismiss();
					deleteDialog = null;
				}
			}
		};
		deleteDialog.setConfirmListener(getResources().getString(R.string.album_delete_confire), listener);
		deleteDialog.setCancelListener(getResources().getString(R.string.album_Menu_cancel), listener);

		deleteDialog.show();
	}

	@Override
	public void onPermissionGranted(PermissionGroup group) {
	}

	@Override
	public void onPermissionForbidden(PermissionGroup group) {
	}
}
