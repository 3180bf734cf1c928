/*
 * Shows a camera settings screen as a vertical list of on/off rows, each read from and written
 * back to the app configuration. onCreate builds the items from a configuration snapshot, wraps
 * them in an adapter and adds a RecyclerView below the title bar. Toggles come back through
 * onItemSwitch, which writes the matching field and applies it. Turning the external-storage row
 * on can open a directory picker with request code 8000, and onActivityResult stores the chosen
 * tree URI and keeps its grant. While registered, the screen follows the OrientationManager state
 * by requesting one of four fixed orientations.
 */
package com.pelrono.dratanix.activitys.cameraAbout.cameraSetting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.common.AppInstallChecker;
import app.common.CapabilityChecker;
import app.common.DeviceCheck;
import app.common.StorageAccessUtil;
import app.pause.OrientationManager;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.activitys.aBase.BaseActivity;
import com.pelrono.dratanix.activitys.cameraAbout.cameraSetting.view.JXCameraSettingRecyclerSwitchItem;
import com.pelrono.dratanix.components.base.button.JXSwitch;
import com.pelrono.dratanix.managers.appConfigure.JXAppConfigureParam;

import camerasetting.CameraSettingAdapter;
import config.AppConfigureManager;
import settingmodel.CameraSettingItem;
import views.ViewHelper;

import java.io.File;
import java.util.ArrayList;

/**
 * The activity is both the adapter's switch listener and an orientation listener; it registers
 * with OrientationManager in onStart and removes itself in onDestroy.
 */
public class JXCameraSettingActivity extends BaseActivity implements OrientationManager.OrientationListener, CameraSettingAdapter.OnItemSwitchListener {

	public static final String TAG = "JXCameraSettingActivity";

	public static final int MODE_DEFAULT = 1;

	/**
	 * Created in buildSettingItems and null until then, so setupRecyclerView must run after it.
	 */
	public CameraSettingAdapter adapter;

	public static void start(Context context) {
		Intent forResult = new Intent(context, JXCameraSettingActivity.class);
		context.startActivity(forResult);
	}

	@Override
	public String getTitleText(TextView titleText) {
		// The titleText view is not consulted; the title always comes from the
		// settingMenu_cameraSetting string.
		Resources pResources = getResources();
		return pResources.getString(R.string.settingMenu_cameraSetting);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initStyle();
		initWindow();
		initTheme();
		setContentView(R.layout.activity_camerasetting);
		ConstraintLayout root = findViewById(R.id.cameraSetting_root);
		initTitleBar(root);
		// The adapter made here is the one setupRecyclerView attaches, so these two calls must
		// stay in this order.
		buildSettingItems();
		setupRecyclerView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		OrientationManager pOrientationManager = OrientationManager.getInstance();
		pOrientationManager.removeListener(this);
	}

	@Override
	public void onStart() {
		super.onStart();
		OrientationManager pOrientationManager = OrientationManager.getInstance();
		pOrientationManager.addListener(this);
		// When the manager reports reversed, this listener is notified right away rather than
		// waiting for the next change.
		if (pOrientationManager.isReversed()) {
			pOrientationManager.notifyListenerOf(this);
		}
	}

	/**
	 * Each item carries a mode that onItemSwitch uses to pick the configuration field, plus a
	 * checked state read from the same snapshot. The list order is not the mode order: mode 6, the
	 * shutter volume, is third, so position 2 holds mode 6, and mode 5, external storage, is last
	 * at position 6.
	 */
	public final void buildSettingItems() {
		JXAppConfigureParam param = AppConfigureManager.getInstance().toParam();
		CameraSettingItem pZ_item = new CameraSettingItem();
		pZ_item.mode = 0;
		pZ_item.valueType = 0;
		pZ_item.title = getResources().getString(R.string.settingMenu_cameraSetting_takeMirror);
		pZ_item.checked = param.takeMirror;

		CameraSettingItem pZ_item1 = new CameraSettingItem();
		pZ_item1.mode = 1;
		pZ_item1.valueType = 0;
		pZ_item1.title = getResources().getString(R.string.settingMenu_cameraSetting_pictureRatio);
		// Only a stored pictureRatio of 3 shows as on; any other value, including the 2 that
		// switching off writes, shows as off.
		pZ_item1.checked = param.pictureRatio == 3;

		CameraSettingItem pZ_item5 = new CameraSettingItem();
		pZ_item5.mode = 6;
		pZ_item5.valueType = 0;
		pZ_item5.title = getResources().getString(R.string.settingMenu_cameraSetting_volume_take_shutter);
		pZ_item5.checked = param.volumeTakeShutter;

		CameraSettingItem pZ_item2 = new CameraSettingItem();
		pZ_item2.mode = 2;
		pZ_item2.valueType = 0;
		pZ_item2.title = getResources().getString(R.string.settingMenu_cameraSetting_bleMicrophone);
		pZ_item2.checked = param.bleMicrophone;

		CameraSettingItem pZ_item3 = new CameraSettingItem();
		pZ_item3.mode = 3;
		pZ_item3.valueType = 0;
		pZ_item3.title = getResources().getString(R.string.settingMenu_cameraSetting_cameraSound);
		pZ_item3.checked = param.cameraSound;

		CameraSettingItem pZ_item4 = new CameraSettingItem();
		pZ_item4.mode = 4;
		pZ_item4.valueType = 0;
		pZ_item4.title = getResources().getString(R.string.settingMenu_cameraSetting_faceLock);
		pZ_item4.checked = param.faceLock;

		CameraSettingItem pZ_item6 = new CameraSettingItem();
		pZ_item6.mode = 5;
		pZ_item6.valueType = 0;
		pZ_item6.title = getResources().getString(R.string.settingMenu_cameraSetting_media_external_storage);
		pZ_item6.checked = param.mediaExternalStorage;

		ArrayList<CameraSettingItem> items = new ArrayList<>();
		items.add(pZ_item);
		items.add(pZ_item1);
		items.add(pZ_item5);
		items.add(pZ_item2);
		items.add(pZ_item3);
		items.add(pZ_item4);
		items.add(pZ_item6);

		adapter = new CameraSettingAdapter(this, items);
		adapter.setListener(this);
	}

	public final void setupRecyclerView() {
		ConstraintLayout parent = findViewById(R.id.cameraSetting_root);
		int parentId = parent.getId();
		int titleBarId = getTitleBarId();

		RecyclerView recyclerView = new RecyclerView(this);
		ViewHelper.apply(recyclerView);
		((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

		// With a MATCH_CONSTRAINT height the list fills from the title bar's bottom to the root's
		// bottom.
		ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
		layoutParams.leftToLeft = parentId;
		layoutParams.rightToRight = parentId;
		layoutParams.topToBottom = titleBarId; // Connect to Title Bar
		layoutParams.bottomToBottom = parentId;

		parent.addView(recyclerView, layoutParams);

		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(RecyclerView.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(adapter);
	}


	@Override
	public void onOrientationStateChanged(int orientation, int reversed) {
		// Values 0 to 3 map to portrait, reverse portrait, landscape and reverse landscape; any
		// other value leaves the requested orientation unchanged, and the reversed argument is not
		// consulted.
		if (orientation == 0) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else if (orientation == 1) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
		} else if (orientation == 2) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else if (orientation == 3) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
		}
	}

	@Override
	public void onAngleChanged(int inAngle) {

	}

	@Override
	public void onTitleBarAction() {

	}

	@SuppressLint("WrongConstant")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Acts only on a successful result for request code 8000, the code openDirectoryPicker
		// uses, and only when the result carries a URI; anything else just goes to the superclass.
		if (resultCode == RESULT_OK && requestCode == 8000 && data != null && data.getData() != null) {
			final Uri treeUri = data.getData();
			String storagePath = CapabilityChecker.getStoragePath(this);

			// With no storage path the chosen URI is neither stored nor granted persistently.
			if (storagePath != null && !storagePath.isEmpty()) {
				// SAF保存并持久化URI
				StorageAccessUtil.persistUri(this, storagePath, treeUri);

				// 持久化权限
				final int takeFlags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION
						| Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

				// The mask keeps only the read and write grant bits from the result's flags;
				// takePersistableUriPermission keeps that grant across restarts so the stored URI
				// stays usable.
				getContentResolver().takePersistableUriPermission(treeUri, takeFlags);

				// 初始化目录结构
				File companyDir = new File(
						CapabilityChecker.getStoragePath(this)+
						File.separator + "DCIM" +
						File.separator + AppInstallChecker.getFolderName(this)
				);

				// Example: a storage path of /storage/X and a folder name F give
				// /storage/X/DCIM/F. The path is fetched again here rather than reusing
				// storagePath.
				StorageAccessUtil.ensureDirectory(this,companyDir);
			}
		}
	}

	/**
	 * Every branch sets setting.checked as well as the configuration field, because bind only
	 * moves the switch when it differs from checked, and a stale model would flip the switch back
	 * on rebind. Each toggle takes a snapshot via toParam, changes one field and passes it to
	 * applyParam; a mode outside 0 to 6 changes nothing.
	 */
	@Override
	public void onItemSwitch(final JXCameraSettingRecyclerSwitchItem pJxCameraSettingRecyclerSwitchItem, final CameraSettingItem setting, JXSwitch pJxSwitch, boolean isChecked, int position) {

		AppConfigureManager mgr = AppConfigureManager.getInstance();
		JXAppConfigureParam param = mgr.toParam();

		int mode = setting.mode;

		if (mode == 0) {
			setting.checked = isChecked;
			param.takeMirror = isChecked;
			mgr.applyParam(param);
		} else {
			if (mode == 1) {
				setting.checked = isChecked;
				// Switching on stores 3 and switching off stores 2, which matches the check in
				// buildSettingItems that treats only 3 as on.
				param.pictureRatio = isChecked ? 3 : 2;
				mgr.applyParam(param);
			} else {
				if (mode == 6) {
					setting.checked = isChecked;
					param.volumeTakeShutter = isChecked;
					mgr.applyParam(param);
				} else {
					if (mode == 2) {
						setting.checked = isChecked;
						param.bleMicrophone = isChecked;
						mgr.applyParam(param);
					} else {
						if (mode == 3) {
							setting.checked = isChecked;
							param.cameraSound = isChecked;
							mgr.applyParam(param);
						} else {
							if (mode == 4) {
								setting.checked = isChecked;
								param.faceLock = isChecked;
								mgr.applyParam(param);
							} else {
								if (mode == 5) {
									setting.checked = isChecked;
									param.mediaExternalStorage = isChecked;
									mgr.applyParam(param);
									// The picker opens only when switching on, and only if the
									// device check passes, a storage path exists and hasPermission
									// returns false. Switching off persists the flag but revokes no
									// grant.
									if (isChecked) {
										if (DeviceCheck.isAvailable()) {
											String targetFolder = CapabilityChecker.getStoragePath(this);
											if (targetFolder != null && !targetFolder.isEmpty()) {
												if (!StorageAccessUtil.hasPermission(this, targetFolder)) {
													openDirectoryPicker();
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/** 打开目录选择器 */
	public final void openDirectoryPicker() {
		// Uses the document-tree picker where DeviceCheck allows it, otherwise a StorageVolume
		// access intent for the volume holding the storage path. The second route needs a non-null
		// storage path for the File constructor; onItemSwitch checks this before calling.
		Intent intent = null;
		if (DeviceCheck.isDocumentTreeSupported()) {
			intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
		} else {
			String targetFolder = CapabilityChecker.getStoragePath(this);
			StorageManager storageManager= getSystemService(StorageManager.class);
			StorageVolume vol = storageManager.getStorageVolume(new File(targetFolder));
			if(vol != null){
				intent = vol.createAccessIntent(null);
			}
		}
		// If no volume matches the path, no picker opens, and the switch stays on with the flag
		// already applied.
		if (intent != null) {
			startActivityForResult(intent, 8000);
		}
	}
}
