/*
 * Shows album items one per page in a horizontal RecyclerView that snaps page by page, with a top
 * bar for date, info, delete and back, and a bottom bar for sharing. initData reads the launch
 * extras and sets up the view model before initViews builds the bars and the list. Snap landings
 * come back through onPositionChanged, which moves currentIndex, currentPath and the date
 * together. After a deletion, the PickerCallback methods and the result for request 1025 re-find
 * the shown item by path or close the page when nothing is left. Orientation states from
 * OrientationManager set the requested orientation and resize an open delete dialog.
 */
package com.pelrono.dratanix.activitys.cameraPage.album.albumPreview;

import android.app.Activity;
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.album.preview.AlbumPreviewAdapter;
import app.album2.AlbumViewModel;
import app.camera.pages.DeleteDialog;
import app.device.OrientationManager;
import app.notification.NotificationRegistrar;
import app.picker.PickerCallback;
import app.util.DateFormatUtils;
import app.util.DisplayUtils;
import app.util.MediaFileUtils;

import album.camera.ShareHelper;

import app.gl.Logger;

import cn.jzvd.Jzvd;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.activitys.BaseActivity;
import com.pelrono.dratanix.model.album.AlbumItemThumbnailModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import toast.ToastUtils;

public class AlbumPreviewActivity extends BaseActivity implements PageSnapHelper.PositionListener, OrientationManager.OrientationListener, PickerCallback {
    public static final String TAG = "AlbumPreviewActivity";

    public AlbumViewModel viewModel;
    /**
     * Snaps the horizontal list one page at a time and reports the landing page to
     * onPositionChanged once setListener(this) runs in initViews.
     */
    public PageSnapHelper snapHelper = new PageSnapHelper();
    public RecyclerView recyclerView;
    public AlbumMenuTopPre topMenu;
    public AlbumMenuBottomPre bottomMenu;

    /**
     * Holds the open delete dialog so onStateChanged can resize it on rotation; set to null
     * whenever it is dismissed.
     */
    public DeleteDialog deleteDialog;

    public ShareHelper shareHelper;

    /**
     * Shared orientation source from OrientationManager.getInstance; this activity registers with
     * it in onStart and unregisters in onDestroy.
     */
    public OrientationManager fileManager;

    /**
     * Top offset for the info dialog, set by initStatusBarHeight.
     */
    public int statusBarHeight;
    /**
     * Screen density from the real display metrics, used to turn the 300 dp info dialog width into
     * pixels.
     */
    public float displayDensity;

    public AlbumPreviewAdapter adapter;
    public List<AlbumItemThumbnailModel> thumbnails;
    /**
     * Index of the shown item; kept in step with currentPath so the item can be found again after
     * the list changes.
     */
    public int currentIndex;
    public int albumType;

    public String currentPath;

    /**
     * The three extra keys written here are the ones initData reads back, so they must stay in
     * sync; sortOrder travels as albumType and becomes the view model's sort order.
     */
    public static void start(Context context, int index, String value, int sortOrder) {
        Intent intent = new Intent(context, AlbumPreviewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("albumItemInx", index);
        bundle.putString("albumItemName", value);
        bundle.putInt("albumType", sortOrder);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    //页面变化后回调
    @Override
    public void onPositionChanged(int position) {
        // Returning early keeps a fling that lands on the same page from stopping videos, since
        // the snap helper reports every fling.
        if (currentIndex == position) {

            return;
        }

        if (viewModel.getAllItems() == null) {
            return;
        }

        // Stops any video player before the page changes.
        Jzvd.releaseAllVideos();
        // Positions at or past the end of the list are ignored, leaving the index, path and date
        // unchanged.
        if (position < viewModel.getAllItems().size()) {
            currentIndex = position;
            currentPath = viewModel.getAllItems().get(position).getPath();
            viewModel.setCurrentIndex(position);
            String date = viewModel.getItemDateTimeText();
            topMenu.setDate(date);
        }
    }

    @Override
    public void onImagesPicked(ArrayList<Uri> pickedUris) {
        if (!isCurrentActivity()) {
            return;
        }
        // A null or empty pick means the delete was cancelled, so nothing is deleted.
        if (pickedUris == null || pickedUris.size() <= 0) {
            // 取消删除图片
        } else {
            // Request code 1025 is the one onActivityResult checks to finish the deletion when the
            // result comes back.
            MediaFileUtils.deleteMediaUris(this, pickedUris, 1025);
        }
    }

    @Override
    public void onPathPicked(String path) {
        // The UI refresh only happens while this activity is in front; the notification action
        // below is sent either way.
        if (isCurrentActivity()) {
            String date = viewModel.getItemDateTimeText();
            topMenu.setDate(date);
             // Re-locates the shown item by path, since the deletion may have shifted the indices.
             updateCurrentIndex();
            ToastUtils.showToast(this, getResources().getString(R.string.album_delete_after));
        }
        NotificationRegistrar.sendAction(this, "Key_AlbumPreviewActivity_AlbumDelete");
    }

    // 感受屏幕方向的变化
    @Override
    public void onStateChanged(int currState, int prevState) {
        // The dialog is resized first, for every state value, before the orientation request.
        if (deleteDialog != null) {
            deleteDialog.setDialogSize(currState);
        }
        // States 0 to 3 map to portrait, reverse portrait, landscape and reverse landscape; any
        // other value leaves the requested orientation as it is.
        if (currState == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (currState == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        } else if (currState == 2) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (currState == 3) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        }
    }

    @Override
    public void onAngleChanged(int angle) {

    }

    public void onInit() {

    }

    /**
     * Content provider authority handed to shareHelper in initData as its file provider name.
     */
    public String getAuthority() {
        return "com.aochuan.dratanix.album.provider";
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // initData must come first, because initViews reads the view model, index and path it sets
        // up.
        initData();
        initViews();
    }

    // 删除照片后处理更改过后的当前缩略图指针
    public final void updateCurrentIndex() {
        // Before initViews has built the adapter there is no list to refresh.
        if (adapter == null) {
            return;
        }
        boolean existFlag = false;
        int i = 0;
        // Linear search by path; on a match currentIndex becomes that position and i stops below
        // the list size.
        for (AlbumItemThumbnailModel model : thumbnails) {
            if (model.getPath().equals(currentPath)) {
                existFlag = true;
                this.currentIndex = i;
                break;
            }
            ++i;
        }
        // Not found means the shown item was removed. Example: three items remain and currentIndex
        // was 3 after the last one was deleted, so it clamps to 2 and currentPath becomes the path
        // at 2. With an empty list the index becomes -1 and the path is left alone.
        if (!existFlag && i == thumbnails.size()) {
            if (currentIndex > thumbnails.size() - 1) {
                currentIndex = thumbnails.size() - 1;
            }
            if (currentIndex < thumbnails.size() && currentIndex >= 0) {
                currentPath = thumbnails.get(currentIndex).getPath();
            }
        }
        if (adapter != null){
            adapter.notifyDataSetChanged();
        }
        // A negative index, from an empty list, skips both the view model update and the scroll.
        if (currentIndex >= 0) {
            viewModel.setCurrentIndex(currentIndex);
            recyclerView.scrollToPosition(currentIndex);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1025 matches the request code used in onImagesPicked.
        if (requestCode == 1025) {
            // 删除照片可执行直接给删除动作
            if (resultCode == Activity.RESULT_OK) {
                // The current item is handed to loadAlbumItems with false; if the list is then
                // null or empty, there is nothing left to preview and the activity closes.
                AlbumItemThumbnailModel model = viewModel.getCurrentItem();
                if (model != null) {
                    ArrayList<AlbumItemThumbnailModel> list = new ArrayList<AlbumItemThumbnailModel>();
                    list.add(model);
                    if (viewModel != null) {
                        viewModel.loadAlbumItems(list, false);
                    }
                }
                if (viewModel.getAllItems() == null || viewModel.getAllItems().size() == 0) {
                    finish();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with attach in initData and with addListener in onStart.
        viewModel.release();
        fileManager.removeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops video playback whenever the activity leaves the foreground.
        Jzvd.releaseAllVideos();
    }


    @Override
    public void onStart() {
        super.onStart();
        // ShareHelper comes from getInstance, so its context is pointed back at this activity on
        // each start.
        shareHelper.setContext(AlbumPreviewActivity.this);
        fileManager.addListener(this);
        // In landscape the current state is pushed right away, so onStateChanged requests the
        // matching orientation without waiting for a change.
        if (fileManager.isLandscape()) {
            fileManager.dispatchState(this);
        }
    }

    public final void initStatusBarHeight() {
        // Portrait uses the measured height and falls back to 44 when it reads 0; landscape always
        // uses 44. The result is logged, for example as Status height:44.
        if (fileManager.isPortrait()) {
            statusBarHeight = DisplayUtils.getStatusBarHeight(this);
            if (statusBarHeight == 0) {
                statusBarHeight = 44;
            }
        } else {
            statusBarHeight = 44;
        }
        LogHelper.appendAndLog(new StringBuilder().append("Status height:"), statusBarHeight, TAG);
    }

    // 获取参数与分享的图片信息，一些能设置数据设置
    public final void initData() {
        // Expects the extras written by start(); the defaults are index 0, an empty path and sort
        // order 0.
        Bundle bundle = getIntent().getExtras();
        currentIndex = bundle.getInt("albumItemInx", 0);
        currentPath = bundle.getString("albumItemName", "");
        albumType = bundle.getInt("albumType", 0);

        shareHelper = ShareHelper.getInstance();
        fileManager = OrientationManager.getInstance();

        // Scoped to this activity; attach, the index and the sort order are set before any view
        // reads the view model.
        viewModel = new ViewModelProvider(AlbumPreviewActivity.this).get(AlbumViewModel.class);
        viewModel.attach(this, this);
        viewModel.setCurrentIndex(currentIndex);
        viewModel.setSortOrder(albumType);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        //    美可以将px值转换成为当前手机的分辨率
        displayDensity = metrics.density;

        //    文件提供商
        shareHelper.setFileProviderName(getAuthority());
        //    相册里面的所有文件
        thumbnails = viewModel.getAllItems();
        // thumbnails keeps this reference, and updateCurrentIndex later searches it for
        // currentPath.
        viewModel.setItems(thumbnails);
    }

    public final void initViews() {
        setFullScreen();
        hideSystemBars();
        keepScreenOn();

        //    主视图
        setContentView(R.layout.album_activity_preview);
        topMenu = (AlbumMenuTopPre) findViewById(R.id.abTopMenu);

        recyclerView = findViewById(R.id.rcList);

        bottomMenu = (AlbumMenuBottomPre) findViewById(R.id.abMenu);

        //    获取日期格式
        String date = viewModel.getItemDateTimeText();
        topMenu.setDate(date);
        initTopMenu();
        initBottomMenu();
        // Must run before any info dialog opens, because the dialog uses statusBarHeight as its
        // top offset.
        initStatusBarHeight();
        // The adapter is built over the view model's current list; updateCurrentIndex refreshes it
        // through notifyDataSetChanged.
        adapter = new AlbumPreviewAdapter(viewModel.getAllItems(), this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Opens on the item passed to start() instead of the first one.
        recyclerView.scrollToPosition(currentIndex);
        // The listener is set before attaching, so the first fling is already reported.
        snapHelper.setListener(this);
        snapHelper.attachToRecyclerView(recyclerView);
    }

    public final void initTopMenu() {
        topMenu.setListener(new AlbumMenuTopPre.TopMenuListener() {
            @Override
            public void onDelete() {
                showDeleteDialog();
            }

            @Override
            public void onBack() {
                // Back from the top bar runs the normal back handling, then stops videos and
                // finishes.
                onBackPressed();
                Jzvd.releaseAllVideos();
                finish();
            }

            @Override
            public void onInformation() {
                // 获取当前item的地址
                AlbumItemThumbnailModel model =  viewModel.getCurrentItem();
                // No current item, for example an empty list, means no dialog.
                if (model == null){
                    return;
                }
                File imageFile = new File(model.getPath());

                AlertDialog.Builder builder = new AlertDialog.Builder(AlbumPreviewActivity.this, R.style.DeleteDialog);
                LayoutInflater inflater = LayoutInflater.from(AlbumPreviewActivity.this);

                // 根据文件后缀名，判断显示的布局文件
                int layoutID = R.layout.dialog_info;
                // A lowercase .mp4 suffix check picks the video layout: CLIP.MP4 qualifies and
                // clip.mov does not. The same test repeats below for the y offset and for which
                // fields are filled.
                if(MediaFileUtils.getFileName(model.getPath()).toLowerCase().endsWith(".mp4")){
                    layoutID = R.layout.dialog_info_video;
                }
                View inflate = inflater.inflate(layoutID, null, false);
                builder.setView(inflate);

                final AlertDialog dialog = builder.create();

                //    获取 window
                Window dialogWindow = dialog.getWindow();
                View v = dialogWindow.getDecorView();
                //    LTR 从左向右  RTL 从右向左
                v.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                dialogWindow.setGravity(Gravity.TOP | Gravity.END);

                WindowManager.LayoutParams dialogWindowAttributes = dialogWindow.getAttributes();
                // Video dialogs sit at statusBarHeight and others 30 lower; with the fallback
                // height of 44, an image dialog lands at 74.
                dialogWindowAttributes.y = MediaFileUtils.getFileName(model.getPath()).toLowerCase().endsWith(".mp4") ? statusBarHeight : statusBarHeight + 30;
                //    屏幕密度
                dialogWindowAttributes.width = (int) (displayDensity * 300.0f);
                dialogWindow.setAttributes(dialogWindowAttributes);
                // The dialog is shown before its fields are filled; the text views are found in
                // the inflated view, which the dialog already holds.
                dialog.show();

                TextView nameView;
                TextView sizeView;
                TextView timeView;
                TextView dateView;
                TextView frameRateView;
                TextView resolutionView;
                TextView durationView;

                if (MediaFileUtils.getFileName(model.getPath()).toLowerCase().endsWith(".mp4")) {
                    nameView = (TextView) inflate.findViewById(R.id.info_name);
                    sizeView = (TextView) inflate.findViewById(R.id.info_size);
                    dateView = (TextView) inflate.findViewById(R.id.info_date);
                    timeView = (TextView) inflate.findViewById(R.id.info_time);
                    durationView = (TextView) inflate.findViewById(R.id.info_duration);
                    frameRateView = (TextView) inflate.findViewById(R.id.info_framerate);
                    resolutionView = (TextView) inflate.findViewById(R.id.info_resolution);

                    nameView.setText(MediaFileUtils.getFileName(model.getPath()));
                    // The size comes from the file on disk, while the date comes from the model.
                    sizeView.setText(MediaFileUtils.formatSize(imageFile.length()));
                    dateView.setText(DateFormatUtils.formatSlashDate(model.getDate()));
                    timeView.setText(viewModel.getTimeFormat().format(MediaFileUtils.getLastModifiedTimestamp(new File(model.getPath()))));
                    // Frame rate, resolution and duration are filled only here, since the image
                    // layout has no such fields.
                    frameRateView.setText(viewModel.getFrameRateText(model) + " FPS");
                    resolutionView.setText(viewModel.getResolutionText(model));
                    durationView.setText(MediaFileUtils.formatDuration(model.getDuration()));

                } else {
                    nameView = (TextView) inflate.findViewById(R.id.name);
                    sizeView = (TextView) inflate.findViewById(R.id.size);
                    dateView = (TextView) inflate.findViewById(R.id.date);
                    // The time field's id is taken from the jzvd library's resource class.
                    timeView = (TextView) inflate.findViewById(cn.jzvd.R.id.time);
                    nameView.setText(MediaFileUtils.getFileName(model.getPath()));
                    sizeView.setText(MediaFileUtils.formatSize(imageFile.length()));
                    dateView.setText(DateFormatUtils.formatSlashDate(model.getDate()));
                    timeView.setText(viewModel.getTimeFormat().format(MediaFileUtils.getLastModifiedTimestamp(new File(model.getPath()))));
                }
            }
        });
    }

    public final void initBottomMenu() {
        bottomMenu.setListener(new AlbumMenuBottomPre.BottomMenuListener() {
            @Override
            public void onDownload() {//点击下载按钮
                // Only shows a toast; nothing else happens on download.
                ToastUtils.showToast(AlbumPreviewActivity.this,getResources().getString(R.string.album_download_after));
            }

            @Override
            public void onShare() {
                final AlbumItemThumbnailModel model = viewModel.getCurrentItem();
                if(model == null) return;
                // Both share actions use the current item's path and do nothing when there is
                // none.
                shareHelper.shareFile(AlbumPreviewActivity.this, model.getPath());
            }

            @Override
            public void onShareTikTok() {
                //TikTop分享
                final AlbumItemThumbnailModel model = viewModel.getCurrentItem();
                if(model == null) return;
                shareHelper.shareToInstalledApp(AlbumPreviewActivity.this , model.getPath());
            }
        });
    }

    // 创建删除的dialog
    public final void showDeleteDialog() {
        // A new dialog is built on each call and replaces any reference held in deleteDialog.
        deleteDialog = new DeleteDialog(this).build();
        DeleteDialog.DeleteCallback deleteCallback = new DeleteDialog.DeleteCallback() {
            @Override
            public void onDelete() {
                // Dismissing and clearing the field keeps onStateChanged from resizing a dialog
                // that is gone.
                if (deleteDialog != null) {
                    deleteDialog.dismiss();
                    deleteDialog = null;
                }
                Jzvd.releaseAllVideos();

                // 通过viewModel 进行删除当前的资源
                if (viewModel != null) {
                    AlbumItemThumbnailModel model  = viewModel.getCurrentItem();
                    ArrayList<AlbumItemThumbnailModel> list = new ArrayList<AlbumItemThumbnailModel>();
                    if (model != null) {
                        list.add(model);
                        // The item is passed to addAlbumItems with true.
                        viewModel.addAlbumItems(list, true);
                    } else {
                        Logger.warn(TAG, "get current thumbnail model is null while delete");
                    }
                    // Below Android R the activity closes here once the list is empty; from R
                    // onward that check happens in onActivityResult for request 1025.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                        if (viewModel.getAllItems() == null || viewModel.getAllItems().size() == 0) {
                            finish();
                        }
                    }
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
        // One callback object serves both buttons; the dialog calls onDelete or onCancel on it.
        deleteDialog.setDeleteAction(getResources().getString(R.string.album_delete_confire), deleteCallback);
        deleteDialog.setCancelAction(getResources().getString(R.string.album_Menu_cancel), deleteCallback);
        deleteDialog.show();
    }
}
