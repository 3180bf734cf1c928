/*
 * Runs a three-tab media album screen. The tab strip swaps a single AlbumFragment into the
 * ShowView container. An AlbumViewModel calls back into this activity so it can refresh that
 * fragment, switch the choose button and bottom menu, and show or hide a loading dialog. Deleting
 * goes through a confirmation dialog, then attaches the view model's selector with this activity
 * as callback. URIs that reach onImagesPicked are deleted under request code 1025, and
 * onActivityResult lets the view model finish the delete for currentTab. Orientation states come
 * from the shared OrientationManager, registered in onStart and removed in onDestroy.
 */
package com.pelrono.dratanix.activitys.cameraPage.album;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import app.album2.AlbumViewModel;

import app.device.OrientationManager;
import app.dialog.LoadingDialog;
import app.notification.NotificationRegistrar;
import app.picker.PickerCallback;
import app.camera.pages.DeleteDialog;
import app.util.MediaFileUtils;

import com.aochuan.dratanix.R;
import com.google.android.material.tabs.TabLayout;
import com.pelrono.dratanix.activitys.BaseActivity;
import com.pelrono.dratanix.activitys.cameraPage.album.albumPreview.AlbumPreviewActivity;
import com.pelrono.dratanix.model.album.AlbumItemModel;
import com.pelrono.dratanix.model.album.AlbumItemTitleChooseModel;

import java.util.ArrayList;

import app.gl.Logger;
import toast.ToastUtils;

import album.camera.AlbumManager2;

public class AlbumActivity extends BaseActivity implements
		View.OnClickListener,
		TabLayout.OnTabSelectedListener,
		AlbumViewModel.AlbumListener,
		PickerCallback,
		OrientationManager.OrientationListener,
		NotificationRegistrar.ActionListener
{
	/**
	 * Put in front of every lifecycle log message so this screen's lines can be filtered.
	 */
	public static final String LOG_PREFIX = "相册Activity - ";

	public static final String TAG = AlbumActivity.class.getSimpleName();
	/**
	 * Index 0..2 of the tab on screen. Only createTabFragment sets it. The delete dialog,
	 * onActivityResult and openPreview read it.
	 */
	public int currentTab;

	public TextView albumTitleView;
	public TabLayout tabLayout;
	public AlbumViewModel viewModel;
	public AlbumFragment previewFragment;
	public ImageView recallBtn;
	public AlbumChooseBtn chooseBtn;
	public AlbumMenuBottom bottomMenu;
	public DeleteDialog confirmDialog;
	/**
	 * Assigned only in onStart, so onDestroy and showLoadingWithTimeout depend on onStart having
	 * run first.
	 */
	public OrientationManager syncManager;

	public static void start(Context context) {
		Intent intent = new Intent(context, AlbumActivity.class);
		context.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.top_recall:
			{
				onBackPressed();
				break;
			}
			// Passes the button's current selecting flag, so the view model can turn check mode on
			// or off for the active tab. The button text changes later, in onChooseModelChanged.
			case R.id.top_select: {//点击了 选择
				if (viewModel != null) {
					viewModel.setItemChecked(
							chooseBtn.getIsSelecting(),
							viewModel.getTabPosition()
					);
				}
				break;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Logger.log(TAG, LOG_PREFIX + "===== onCreate =====");

		// Must come before initViews, which reads the tab titles from viewModel and hands
		// viewModel to the first fragment.
		initViewModel();

		initViews();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		Logger.log(TAG, LOG_PREFIX + "===== onDestroy =====");

		// Pairs with the showListPopup and updateListPopup calls made in initViewModel.
		dismissListPopup();

		if (viewModel != null) {
			viewModel.release();
			viewModel = null;
		}

		hideLoading();

		// Removes the listener added in onStart.
		syncManager.removeListener(this);

		if (previewFragment != null) {
            previewFragment = null;
        }
	}

	@Override
	public void onStart() {
		super.onStart();

		Logger.log(TAG, LOG_PREFIX + "===== onStart =====");

		syncManager = OrientationManager.getInstance();
		syncManager.addListener(this);

		// The current state is pushed straight away only in landscape. In portrait, onStateChanged
		// waits for the next state change.
		if (syncManager.isLandscape()) {
			syncManager.dispatchState(this);
		}

	}

	public final void initViewModel() {
		// The guard lets repeated calls reuse the model that already exists. ViewModelProvider
		// returns the same instance while this activity's ViewModelStore lives.
		if (viewModel == null) {
			viewModel = new ViewModelProvider(this).get(AlbumViewModel.class);
			viewModel.setContext(this);
			viewModel.attach(this, this);
			viewModel.setSelectorListener(this);
		}

		viewModel.clearSelection();

		showListPopup(this);

		ArrayList<String> keys = new ArrayList<>();
		// This key must match the one compared in onBroadcastReceived, or delete notifications from the
		// preview screen are ignored.
		keys.add("Key_AlbumPreviewActivity_AlbumDelete");

		updateListPopup(keys);
	}

	public final void initViews() {
		setFullScreen();
		hideSystemBars();

		setContentView(R.layout.album_activity);
		// The toolbar sits inside the topMenu layout, so its children are looked up through it.
		Toolbar toolBar = ((ConstraintLayout) findViewById(R.id.topMenu)).findViewById(R.id.toolBar);

		albumTitleView = (TextView) toolBar.findViewById(R.id.tvAlbumTitle);
		recallBtn = (ImageView) toolBar.findViewById(R.id.top_recall);
		chooseBtn = (AlbumChooseBtn) toolBar.findViewById(R.id.top_select);

		recallBtn.setOnClickListener(this);
		chooseBtn.setOnClickListener(this);

		tabLayout = (TabLayout) findViewById(R.id.album_tab);
		bottomMenu = (AlbumMenuBottom) findViewById(R.id.album_menu);

		String[] tabTitles = viewModel.getTabTitles();
		// The count is fixed at three, so getTabTitles must return at least three entries or this
		// throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < 3; i++) {
			TabLayout.Tab tabAt = tabLayout.newTab();
			tabAt.setText(tabTitles[i]);
			tabLayout.addTab(tabAt);
		}

		// The listener is attached after the tabs are added. If it were attached first,
		// TabLayout's automatic selection of the first added tab would fire onTabSelected and
		// build a second fragment.
		tabLayout.addOnTabSelectedListener(this);


		currentTab = 0;
		// The first fragment is created with isClick false. Tab taps pass true.
		previewFragment = createTabFragment(currentTab, false);
		previewFragment.setViewModel(viewModel);

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction fmTransaction = fm.beginTransaction();
		fmTransaction.replace(R.id.ShowView, previewFragment, "preview");
		fmTransaction.commit();

		chooseBtn.setTextRes(R.string.album_Menu_choose, R.string.album_Menu_cancel);
		chooseBtn.showNormal();

		bottomMenu.setMenuListener(new AlbumMenuBottom.MenuListener() {
			// Download clicks do nothing here.
			@Override public void onDownloadClick() {
			}

			@Override public void onDeleteClick() {
				// Reads the tab at click time, not when the listener was created.
				int currentTab = AlbumActivity.this.currentTab;


				showDeleteDialog(currentTab);

			}
		});

	}

	/**
	 * super finishes the activity first. Clearing viewModel afterwards means onDestroy skips a
	 * second release, and later tab callbacks are ignored.
	 */
	@Override public void onBackPressed() {
		super.onBackPressed();

		if (viewModel != null) {
			viewModel.release();
			viewModel = null;
		}
	}


	@Override public void onTabSelected(TabLayout.Tab tab) {//点击了Tab时

		// A null viewModel (after back press or destroy) makes taps do nothing.
		if (viewModel != null) {
			viewModel.setTabPosition(tab.getPosition());

			// createTabFragment also updates currentTab and AlbumManager2's selected index before
			// the swap.
			previewFragment = createTabFragment(tab.getPosition(), true);
			previewFragment.setViewModel(viewModel);

			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction fmTransaction = fm.beginTransaction();
			fmTransaction.replace(R.id.ShowView, previewFragment, "preview");
			fmTransaction.commit();

			chooseBtn.showNormal();

			// The visibility check avoids replaying AlbumMenuBottom's hide animation when the menu
			// is already hidden.
			if (bottomMenu.getVisibility() == View.VISIBLE) {
				bottomMenu.setVisibility(View.GONE);
			}
		}


	}

	@Override public void onTabReselected(TabLayout.Tab tab) {

	}

	@Override public void onTabUnselected(TabLayout.Tab tab) {
		if (viewModel != null) {
			// Check marks are hidden on the tab being left, not the one being entered.
			viewModel.hideChecks(tab.getPosition());
		}
	}

	@Override
	public void onAlbumOpened() {
		hideLoading();

		if (previewFragment != null) {
			// The fragment is told only once its view exists, because it may still be waiting for
			// the earlier commit.
			if (previewFragment.getView() != null) {
				previewFragment.onAlbumLoaded();
			}
		}

		if (viewModel != null) {
			AlbumItemTitleChooseModel titleChoose = viewModel.getTitleChooseModel();
			chooseBtn.setVisibility(titleChoose.isVisible() ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void onAlbumRefreshed() {
		// 60 * 1000 gives 60000 ms. When that minute passes, the timeout listener hides the
		// dialog.
		showLoadingWithTimeout(60 * 1000);
	}

	@Override
	public void onPathSelected(int tabIndex, String filePath) {
		// A path is ignored unless this activity is the current one.
		if (isCurrentActivity()) {
			openPreview(tabIndex, filePath);
		}
	}

	@Override
	public void onPathPicked(String path) {
		if (previewFragment != null) {
			previewFragment.refresh();
		}

		if (viewModel != null) {
			AlbumItemTitleChooseModel titleChoose = viewModel.getTitleChooseModel();
			chooseBtn.setVisibility(titleChoose.isVisible() ? View.VISIBLE : View.GONE);
		}

		if (isCurrentActivity()) {
			// The album_delete_after message is shown only while this screen is current. The
			// refresh and button update above run either way.
			ToastUtils.show(this, getResources().getString(R.string.album_delete_after));
		}
	}

	@Override
	public void onImagesPicked(ArrayList<Uri> uries) {
		if (isCurrentActivity()) {
			// A null or empty list makes no delete request. 1025 is the request code matched in
			// onActivityResult.
			if (uries != null && uries.size() > 0) {
				MediaFileUtils.deleteMediaUris(this, uries, 1025);
			}
		}
	}

	@Override
	public void onChooseModelChanged(AlbumItemTitleChooseModel chooseModel) {
		if (previewFragment != null) {
			previewFragment.refresh();
		}

		// The choose button follows the model's visibility. Selection mode switches both the
		// button text and the bottom menu.
		if (chooseModel.isVisible()) {
			chooseBtn.setVisibility(View.VISIBLE);
		}
		else {
			chooseBtn.setVisibility(View.GONE);
		}

		if (chooseModel.isSelected()) {
			chooseBtn.showSelecting();

			// These guards stop AlbumMenuBottom.setVisibility from playing its slide animation
			// again when nothing changes.
			if (bottomMenu.getVisibility() != View.VISIBLE) {
				bottomMenu.setVisibility(View.VISIBLE);
			}
		}
		else {
			chooseBtn.showNormal();

			if (bottomMenu.getVisibility() == View.VISIBLE) {
				bottomMenu.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onTitleToggled(AlbumItemModel titleModel) {
		if (previewFragment != null) {
			previewFragment.refresh();
		}
	}

	@Override
	public void onBroadcastReceived(String key, Intent intent) {
		// Compared with the key registered in initViewModel.
		if (key.equals("Key_AlbumPreviewActivity_AlbumDelete")) {
			if (previewFragment != null) {
				previewFragment.refresh();

				// nothing left to choose from: hide the choose button
				if ((previewFragment.getItems() == null || previewFragment.getItems().isEmpty())
						&& chooseBtn.getVisibility() == View.VISIBLE) {
					// INVISIBLE keeps the button's space in the toolbar, unlike the GONE used by
					// the other visibility updates.
					chooseBtn.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	@Override public void onSelectionCleared() {
		// Shows the album_noSelectPictureDelect message.
		ToastUtils.show(this, this.getString(R.string.album_noSelectPictureDelect));
	}

	@Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a RESULT_OK answer to the 1025 delete request is passed on. A cancelled request
		// changes nothing.
		if (requestCode == 1025) {
			if (resultCode == Activity.RESULT_OK) {
				if (viewModel != null) {
					viewModel.handleDeleteResult(currentTab, this);
				}
			}
		}
	}

	/**
	 * As a side effect, this stores position in currentTab and AlbumManager2 before building the
	 * fragment. Only positions 0, 1 and 2 give a fragment, and callers call setViewModel on the
	 * result at once.
	 */
	public AlbumFragment createTabFragment(int position, boolean isClick) {

		AlbumManager2 albumManager = AlbumManager2.getInstance();
		currentTab = position;
		albumManager.setSelectedIndex(currentTab);

		if (position == 0) {
			return AlbumFragment.newInstance(0, isClick);
		}
		else if (position == 1) {
			return AlbumFragment.newInstance(1, isClick);
		}
		else if (position == 2) {
			return AlbumFragment.newInstance(2, isClick);
		}

		return null;
	}

	public final void showDeleteDialog(int position) {
		// Built lazily. Both callbacks dismiss the dialog and set it to null, so each later call
		// builds a fresh one.
		if (confirmDialog == null) {
			confirmDialog = new DeleteDialog(this).build();
		}

		DeleteDialog.DeleteCallback callback = new DeleteDialog.DeleteCallback() {
			@Override
			public void onDelete() {
				if (confirmDialog != null) {
					confirmDialog.dismiss();
					confirmDialog = null;
				}

				if (viewModel != null) {
					// Uses the tab index captured when the dialog was opened.
					viewModel.attachSelector(position, AlbumActivity.this);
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

		// One callback object serves both buttons, and each button calls its own method on it.
		confirmDialog.setDeleteAction(getResources().getString(R.string.album_delete_confire), callback);
		confirmDialog.setCancelAction(getResources().getString(R.string.album_Menu_cancel), callback);
		confirmDialog.show();
	}

	public final void hideLoading() {
		if (isLoadingShowing()) {
			dismissLoading();
		}
	}

	public final void showLoadingWithTimeout(int timeout) {
		// The empty message and the manager's current orientation state are passed, so the dialog
		// matches the screen's rotation.
		showDefaultLoading(
				"",
				syncManager.getState(),
				timeout,
				new LoadingDialog.TimeoutListener() {
			@Override public void onTimeout() {
				hideLoading();
			}
		});
	}

	public final void openPreview(int tabIndex, String filePath) {
		// Both the tapped tab index and currentTab are forwarded.
		AlbumPreviewActivity.start(
				this,
				tabIndex,
				filePath,
				currentTab
		);
	}

	/**
	 * Any state value outside 0..3 leaves the requested orientation unchanged but still resizes
	 * the dialog.
	 */
	@Override
	public void onStateChanged(int state, int oldState) {
		// states 0..3: portrait, reverse portrait, landscape, reverse landscape
		if (state == 0) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		else if (state == 1) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
		}
		else if (state == 2) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		else if (state == 3) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
		}

		if (confirmDialog != null) {
			confirmDialog.setDialogSize(state);
		}
	}

	/**
	 * Angle updates are ignored. Only discrete states are used.
	 */
	@Override public void onAngleChanged(int angle) {

	}


}
