/*
 * Shows album items full screen, one per page, in a horizontally paged list, starting at the index
 * and path passed by launchPreview. onCreate first loads the extras and the shared helpers into
 * the view model, then builds the menus and the list. When a swipe settles, onSnapPosition updates
 * currentIndex, currentPath and the view model's index, which the share, info and delete actions
 * read back through getCurrentItem. A delete first goes through a confirm dialog and the view
 * model; onDeleteResult, onUrisPicked and onActivityResult then update the list or close the
 * screen. While the activity is started, orientation events from OrientationManager set the
 * requested screen orientation.
 */
package com.pelrono.dratanix.activitys.cameraAbout.album.albumPreview;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import album.ShareHelper;

import albumadapter.AlbumPreviewAdapter;

import albumcallback.AlbumItemListener;

import app.broadcast.BroadcastRegistry;
import app.buffer.LogUtils;
import app.dialog4.ConfirmDialog;
import app.pause.OrientationManager;
import app.snap.SnapPositionHelper;
import app.util.LogUtil;

import cn.jzvd.Jzvd;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.activitys.aBase.BaseActivity;
import com.pelrono.dratanix.activitys.cameraAbout.album.albumPreview.view.AlbumMenuBottomPre;
import com.pelrono.dratanix.activitys.cameraAbout.album.albumPreview.view.AlbumMenuTopPre;
import com.pelrono.dratanix.model.album.AlbumItemThumbnailModel;

import app.common.DateUtils;
import app.common.FileUtils2;
import common.ScreenUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import toast.ToastUtils;

import viewmodel.AlbumPreviewViewModel;

/**
 * Listens for snap positions from snapHelper, for orientation changes from the shared
 * OrientationManager, and for album item callbacks from the view model.
 */
public class AlbumPreviewActivity extends BaseActivity implements SnapPositionHelper.SnapPositionListener, OrientationManager.OrientationListener, AlbumItemListener {
    public static final String TAG = AlbumPreviewActivity.class.getSimpleName();
    /**
     * Taken from the "albumType" extra and passed to the view model in initData.
     */
    public int albumType;
    /**
     * List reference taken from the view model in initData; refreshAlbumList searches it for
     * currentPath to find the item's new position.
     */
    public List<AlbumItemThumbnailModel> albumItems;
    public AlbumPreviewAdapter adapter;
    public ShareHelper albumActionHelper;
    /**
     * Page currently shown; kept in step with currentPath so that after a delete the position can
     * be found again by path.
     */
    public int currentIndex;
    /**
     * Path of the item on screen; refreshAlbumList uses it to find the item again after the list
     * changes.
     */
    public String currentPath;
    /**
     * Used as the vertical offset of the info dialog; set once by initStatusBarHeight.
     */
    public int statusBarHeight;
    public OrientationManager storageHelper;
    /**
     * Open delete confirmation, or null; kept so orientation changes can lay it out again, and
     * cleared by either of its buttons.
     */
    public ConfirmDialog dialog;
    public AlbumMenuTopPre menuTop;
    public RecyclerView recyclerView;
    public AlbumMenuBottomPre menuBottom;
    public AlbumPreviewViewModel viewModel;
    /**
     * Display density from the real metrics; stays 0 until initData runs, and scales the info
     * dialog width.
     */
    public float density = 0.0f;
    public SnapPositionHelper snapHelper = new SnapPositionHelper();

    /**
     * Angle updates are ignored; only the discrete states passed to onOrientationStateChanged are
     * acted on.
     */
    @Override
    public void onAngleChanged(int angle) {
    }

    /**
     * Maps states 0 to 3 onto portrait, reverse portrait, landscape and reverse landscape; any
     * other value leaves the requested orientation unchanged. An open confirm dialog is laid out
     * for the new state first, so it matches the rotated screen.
     */
    @Override
    public void onOrientationStateChanged(int orientation, int statusBarReversed) {
        ConfirmDialog confirmDialog = this.dialog;
        if (confirmDialog != null) {
            confirmDialog.applyLayout(orientation);
        }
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
    public void setOrientationPortrait() {
    }

    /**
     * Finds the new position of currentPath after the list changes. For example, with paths a, b,
     * c and c on screen, deleting c leaves size 2; the loop finds no match and ends with index 2,
     * which equals the size, so currentIndex is clamped from 2 to 1 and currentPath becomes b. If
     * the list is now empty, currentIndex drops to -1, the path is left as it was, and no index is
     * set or scrolled to.
     */
    public final void refreshAlbumList() {
        int index;
        // No adapter means initViews has not run yet, so there is no list to refresh.
        if (this.adapter == null) {
            return;
        }
        Iterator<AlbumItemThumbnailModel> it = this.albumItems.iterator();
        int count = 0;
        while (true) {
            if (!it.hasNext()) {
                // The loop ran to the end without a match, so index equals the list size, which
                // the check below treats as "not found".
                index = count;
                break;
            }
            AlbumItemThumbnailModel item = it.next();
            if (item.path.equals(this.currentPath)) {
                this.currentIndex = count;
                index = count;
                break;
            }
            count++;
        }
        // The current item is gone: fall back to a neighbouring position
        if (index == this.albumItems.size()) {
            if (this.currentIndex > this.albumItems.size() - 1) {
                this.currentIndex = this.albumItems.size() - 1;
            }
            int fallbackIndex = this.currentIndex;
            // The range check skips an empty list, where currentIndex is -1 after the clamp.
            if (fallbackIndex < this.albumItems.size() && fallbackIndex >= 0) {
                this.currentPath = this.albumItems.get(this.currentIndex).path;
            }
        }
        RecyclerView.Adapter adapter = this.adapter;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        int selectedIndex = this.currentIndex;
        // A negative index means nothing is left to show, so the view model and the scroll
        // position are left alone.
        if (selectedIndex >= 0) {
            this.viewModel.setCurrentIndex(selectedIndex);
            this.recyclerView.scrollToPosition(this.currentIndex);
        }
    }

    /**
     * Reads the real status bar height only when the device is upright. When it is not upright, or
     * the reading is 0, it uses 44 instead.
     */
    public final void initStatusBarHeight() {
        if (this.storageHelper.isUpright()) {
            this.statusBarHeight = ScreenUtils.getStatusBarHeight(this);
            if (this.statusBarHeight == 0) {
                this.statusBarHeight = 44;
            }
        } else {
            this.statusBarHeight = 44;
        }
        LogUtil.appendAndLog(new StringBuilder("Status height:"), this.statusBarHeight, TAG);
    }

    /**
     * Must run before initViews, which reads the view model, the helpers and currentIndex that are
     * set here.
     */
    public final void initData() {
        Bundle bundle = getIntent().getExtras();
        // These keys must match the ones written by launchPreview; a missing extra gives index 0,
        // an empty path and type 0.
        this.currentIndex = bundle.getInt("albumItemInx", 0);
        this.currentPath = bundle.getString("albumItemName", "");
        this.albumType = bundle.getInt("albumType", 0);
        this.albumActionHelper = ShareHelper.getInstance();
        this.storageHelper = OrientationManager.getInstance();
        // The ViewModelProvider scope ties the view model to this activity. init registers this
        // activity with it, and the view model index starts at the passed position.
        this.viewModel = new ViewModelProvider(this).get(AlbumPreviewViewModel.class);
        this.viewModel.init(this, this);
        this.viewModel.setCurrentIndex(this.currentIndex);
        this.viewModel.setAlbumType(this.albumType);
        DisplayMetrics outMetrics = new DisplayMetrics();
        // getRealMetrics gives the full display metrics; only density is kept.
        getWindowManager().getDefaultDisplay().getRealMetrics(outMetrics);
        this.density = outMetrics.density;
        this.albumActionHelper.setFileProviderName(getProviderAuthority());
        this.albumItems = this.viewModel.getAlbumItems();
        this.viewModel.setAlbumItems(this.albumItems);
    }

    /**
     * Share actions act on the view model's current item and do nothing when there is none.
     * Download only shows a message.
     */
    public final void setupBottomMenu() {
        this.menuBottom.setMenuListener(new AlbumMenuBottomPre.MenuListener() {
            @Override
            public void onShare() {
                AlbumItemThumbnailModel thumbnailModel = AlbumPreviewActivity.this.viewModel.getCurrentItem();
                if (thumbnailModel == null) {
                    return;
                }
                AlbumPreviewActivity.this.albumActionHelper.shareToInstalledApp(AlbumPreviewActivity.this, thumbnailModel.path);
            }

            @Override
            public void onShareSingle() {
                AlbumItemThumbnailModel thumbnailModel = AlbumPreviewActivity.this.viewModel.getCurrentItem();
                if (thumbnailModel == null) {
                    return;
                }
                AlbumPreviewActivity.this.albumActionHelper.shareSingle(AlbumPreviewActivity.this, thumbnailModel.path);
            }

            @Override
            public void onDownload() {
                AppCompatActivity activity = AlbumPreviewActivity.this;
                ToastUtils.show(activity, activity.getResources().getString(R.string.album_download_after));
            }
        });
    }

    /**
     * Top menu: delete opens the confirmation, back stops playback and closes the screen, and info
     * shows a metadata dialog for the current item.
     */
    public final void setupTopMenu() {
        this.menuTop.setMenuListener(new AlbumMenuTopPre.MenuListener() {
            @Override
            public void onDelete() {
                AlbumPreviewActivity.this.showDeleteConfirm();
            }

            @Override
            public void onBack() {
                AlbumPreviewActivity.this.onBackPressed();
                Jzvd.releaseAllVideos();
                AlbumPreviewActivity.this.finish();
            }

            @Override
            public void onInfo() {
                View dialogView;
                AlbumItemThumbnailModel thumbnailModel = AlbumPreviewActivity.this.viewModel.getCurrentItem();
                if (thumbnailModel == null) {
                    return;
                }
                File file = new File(thumbnailModel.path);
                AlertDialog.Builder builder = new AlertDialog.Builder(AlbumPreviewActivity.this, R.style.DeleteDialog);
                // Video or photo is chosen by a case-insensitive ".mp4" ending on the file name.
                // For example, "CLIP.MP4" gets the video layout, and "a.jpg" gets the photo
                // layout.
                if (FileUtils2.getFileName(thumbnailModel.path).toLowerCase().endsWith(".mp4")) {
                    dialogView = LayoutInflater.from(AlbumPreviewActivity.this).inflate(R.layout.dialog_info_video, (ViewGroup) null, false);
                } else {
                    dialogView = LayoutInflater.from(AlbumPreviewActivity.this).inflate(R.layout.dialog_info, (ViewGroup) null, false);
                }
                builder.setView(dialogView);
                Dialog dialog = builder.create();
                Window window = dialog.getWindow();
                // Forcing left-to-right keeps the top-end gravity at the same corner whatever the
                // locale's layout direction is.
                window.getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                window.setGravity(Gravity.TOP | Gravity.END);
                WindowManager.LayoutParams params = window.getAttributes();
                // Videos sit at statusBarHeight, photos 30 below it. The width is 300 density
                // units; for example, a density of 2.75 gives 825 pixels.
                params.y = FileUtils2.getFileName(thumbnailModel.path).toLowerCase().endsWith(".mp4") ? AlbumPreviewActivity.this.statusBarHeight : AlbumPreviewActivity.this.statusBarHeight + 30;
                params.width = (int) (AlbumPreviewActivity.this.density * 300.0f);
                window.setAttributes(params);
                // The dialog is shown before its text views are filled; they are found on the
                // inflated dialogView, which belongs to this dialog.
                dialog.show();
                if (FileUtils2.getFileName(thumbnailModel.path).toLowerCase().endsWith(".mp4")) {
                    TextView nameTextView = (TextView) dialogView.findViewById(R.id.info_name);
                    TextView sizeTextView = (TextView) dialogView.findViewById(R.id.info_size);
                    TextView dateTextView = (TextView) dialogView.findViewById(R.id.info_date);
                    TextView timeTextView = (TextView) dialogView.findViewById(R.id.info_time);
                    TextView durationTextView = (TextView) dialogView.findViewById(R.id.info_duration);
                    TextView frameRateTextView = (TextView) dialogView.findViewById(R.id.info_framerate);
                    TextView videoResolutionTextView = (TextView) dialogView.findViewById(R.id.info_resolution);
                    nameTextView.setText(FileUtils2.getFileName(thumbnailModel.path));
                    sizeTextView.setText(FileUtils2.formatFileSize(file.length()));
                    dateTextView.setText(DateUtils.formatDate(thumbnailModel.date));
                    // The time text comes from the file's modified time, formatted by the view
                    // model's time format, while the date comes from the model's own date field.
                    timeTextView.setText(AlbumPreviewActivity.this.viewModel.getTimeFormat().format(Long.valueOf(FileUtils2.getModifiedTime(new File(thumbnailModel.path)))));
                    frameRateTextView.setText(AlbumPreviewActivity.this.viewModel.getFrameRate(thumbnailModel) + " FPS");
                    videoResolutionTextView.setText(AlbumPreviewActivity.this.viewModel.getResolution(thumbnailModel));
                    durationTextView.setText(FileUtils2.formatDuration(thumbnailModel.duration));
                    // Return here so the photo fields below are not looked up in the video layout.
                    return;
                }
                TextView nameTextView = (TextView) dialogView.findViewById(R.id.name);
                TextView sizeTextView = (TextView) dialogView.findViewById(R.id.size);
                TextView dateTextView = (TextView) dialogView.findViewById(R.id.date);
                TextView timeTextView = (TextView) dialogView.findViewById(cn.jzvd.R.id.time);
                nameTextView.setText(FileUtils2.getFileName(thumbnailModel.path));
                sizeTextView.setText(FileUtils2.formatFileSize(file.length()));
                dateTextView.setText(DateUtils.formatDate(thumbnailModel.date));
                timeTextView.setText(AlbumPreviewActivity.this.viewModel.getTimeFormat().format(Long.valueOf(FileUtils2.getModifiedTime(new File(thumbnailModel.path)))));
            }
        });
    }

    /**
     * Window flags are applied before setContentView. The menus must be found before their
     * listeners are attached. initStatusBarHeight needs storageHelper, which initData set earlier.
     */
    public final void initViews() {
        hideSystemBars();
        setFullscreenFlag();
        keepScreenOn();
        setContentView(R.layout.album_activity_preview);
        this.menuTop = (AlbumMenuTopPre) findViewById(R.id.abTopMenu);
        this.recyclerView = (RecyclerView) findViewById(R.id.rcList);
        this.menuBottom = (AlbumMenuBottomPre) findViewById(R.id.abMenu);
        String time = this.viewModel.getCurrentTimeAndDate();
        this.menuTop.setTimeAndDate(time);
        setupTopMenu();
        setupBottomMenu();
        initStatusBarHeight();
        // The adapter is given the view model's item list, and this activity receives its item
        // callbacks.
        this.adapter = new AlbumPreviewAdapter(this.viewModel.getAlbumItems(), this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // One item per page across.
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        this.recyclerView.setLayoutManager(linearLayoutManager);
        this.recyclerView.setAdapter(this.adapter);
        // Opens on the page passed at launch. Snap events then report later page changes to
        // onSnapPosition.
        this.recyclerView.scrollToPosition(this.currentIndex);
        this.snapHelper.setListener(this);
        this.snapHelper.attachToRecyclerView(this.recyclerView);
    }

    /**
     * One listener object handles both buttons. Each clears the dialog field so
     * onOrientationStateChanged stops re-laying out a dismissed dialog.
     */
    public final void showDeleteConfirm() {
        this.dialog = new ConfirmDialog(this).build();
        ConfirmDialog.ButtonListener listener = new ConfirmDialog.ButtonListener() {
            @Override
            public void onConfirm() {
                if (AlbumPreviewActivity.this.dialog != null) {
                    AlbumPreviewActivity.this.dialog.dismiss();
                    AlbumPreviewActivity.this.dialog = null;
                }
                // Playback is stopped before the file is deleted.
                Jzvd.releaseAllVideos();
                if (AlbumPreviewActivity.this.viewModel != null) {
                    AlbumItemThumbnailModel thumbnailModel = AlbumPreviewActivity.this.viewModel.getCurrentItem();
                    ArrayList<AlbumItemThumbnailModel> deleteList = new ArrayList<>();
                    if (thumbnailModel != null) {
                        deleteList.add(thumbnailModel);
                        // The second argument is true here; onActivityResult passes false to
                        // removeItems.
                        AlbumPreviewActivity.this.viewModel.deleteItems(deleteList, true);
                    } else {
                        LogUtils.error(AlbumPreviewActivity.TAG, "get current thumbnail model is null while delete");
                    }
                    // Below Android 11 (API 30), the screen is closed at once if the list is empty
                    // right after deleteItems returns.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R && (AlbumPreviewActivity.this.viewModel.getAlbumItems() == null || AlbumPreviewActivity.this.viewModel.getAlbumItems().isEmpty())) {
                        AlbumPreviewActivity.this.finish();
                    }
                }
            }

            @Override
            public void onCancel() {
                if (AlbumPreviewActivity.this.dialog != null) {
                    AlbumPreviewActivity.this.dialog.dismiss();
                    AlbumPreviewActivity.this.dialog = null;
                }
            }
        };
        this.dialog.setConfirmListener(getResources().getString(R.string.album_delete_confire), listener);
        this.dialog.setCancelListener(getResources().getString(R.string.album_Menu_cancel), listener);
        this.dialog.show();
    }

    /**
     * Refreshes the date, the list and the message only while this activity is on top. The
     * broadcast below is sent in every case, so other screens can update their lists.
     */
    @Override
    public void onDeleteResult(String path) {
        if (isTopActivity()) {
            String time = this.viewModel.getCurrentTimeAndDate();
            this.menuTop.setTimeAndDate(time);
            refreshAlbumList();
            ToastUtils.show(this, getResources().getString(R.string.album_delete_after));
        }
        BroadcastRegistry.sendBroadcastAction(this, "Key_AlbumPreviewActivity_AlbumDelete");
    }

    /**
     * Repeated reports of the current page are ignored. A new page stops playback and then moves
     * index, path, view model index and the date header together; positions beyond the list size
     * are dropped.
     */
    @Override
    public void onSnapPosition(int position) {
        if (this.currentIndex == position || this.viewModel.getAlbumItems() == null) {
            return;
        }
        Jzvd.releaseAllVideos();
        if (position < this.viewModel.getAlbumItems().size()) {
            this.currentIndex = position;
            this.currentPath = this.viewModel.getAlbumItems().get(position).path;
            this.viewModel.setCurrentIndex(position);
            String time = this.viewModel.getCurrentTimeAndDate();
            this.menuTop.setTimeAndDate(time);
        }
    }

    /**
     * Handles the request started by onUrisPicked with code 1025. Only RESULT_OK (-1) removes the
     * current item from the list, and the screen closes once the list is empty.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result of the request started in onUrisPicked
        if (requestCode == 1025 && resultCode == -1) {
            AlbumItemThumbnailModel thumbnailModel = this.viewModel.getCurrentItem();
            if (thumbnailModel != null) {
                ArrayList<AlbumItemThumbnailModel> deleteList = new ArrayList<>();
                deleteList.add(thumbnailModel);
                if (this.viewModel != null) {
                    this.viewModel.removeItems(deleteList, false);
                }
            }
            if (this.viewModel.getAlbumItems() == null || this.viewModel.getAlbumItems().isEmpty()) {
                finish();
            }
        }
    }

    /**
     * initData runs before initViews because the views read the view model and extras it sets.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        initViews();
    }

    /**
     * Releases the view model's resources and stops listening for orientation changes.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        this.viewModel.release();
        this.storageHelper.removeListener(this);
    }

    /**
     * Stops any playing video whenever the screen leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        Jzvd.releaseAllVideos();
    }

    /**
     * Gives the share helper this activity as its context, then registers for orientation events.
     * If the device is already reversed, this activity is notified at once so the reversed state
     * is applied without waiting for the next change.
     */
    @Override
    public void onStart() {
        super.onStart();
        this.albumActionHelper.setContext(this);
        this.storageHelper.addListener(this);
        if (this.storageHelper.isReversed()) {
            this.storageHelper.notifyListenerOf(this);
        }
    }

    /**
     * Starts the system delete request for the picked URIs only while this activity is on top. Its
     * result comes back to onActivityResult with code 1025.
     */
    @Override
    public void onUrisPicked(ArrayList<Uri> uris) {
        if (isTopActivity() && uris != null && !uris.isEmpty()) {
            FileUtils2.deleteUris(this, uris, 1025);
        }
    }

    /**
     * Handed to ShareHelper in initData as the file provider name.
     */
    public String getProviderAuthority() {
        return "com.aochuan.dratanix.album.provider";
    }

    /**
     * Starts the preview with the extras that initData reads: the starting index, the item path
     * under "albumItemName", and the album type.
     */
    public static void launchPreview(Context context, int index, String name, int type) {
        Intent intent = new Intent(context, AlbumPreviewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("albumItemInx", index);
        bundle.putString("albumItemName", name);
        bundle.putInt("albumType", type);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
}
