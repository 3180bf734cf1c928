/*
 * Connects an album screen to the shared AlbumManager2 instance and to a ServerApi uploader, and
 * registers itself as the listener on both at construction. Manager callbacks become view calls:
 * onLoaded starts the loading state, onCleared ends it, and onEmpty shows the no-selection tip.
 * Non-empty URI lists from the manager go to the PickerCallback. The view and the picker listener
 * are held only through weak references, so each callback checks both the reference and its target
 * first. Selection state lives in the manager, while one title choose model here holds the
 * selected flag that decides bottom-menu visibility.
 */
package com.pelrono.dratanix.activitys.album;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

import com.pelrono.dratanix.model.album.AlbumItemModel;
import com.pelrono.dratanix.model.album.AlbumItemThumbnailModel;
import com.pelrono.dratanix.model.album.AlbumItemTitleChooseModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import album.camera.AlbumManager2;
import app.network.api.ServerApi;
import app.picker.PickerCallback;
import session.Session;

public class AlbumPresenter implements AlbumManager2.AlbumListener, ServerApi.ResultCallback {
    public AlbumManager2 dataManager;
    /**
     * Set by setListener and null until then, so onUrisReady drops URIs if no listener was
     * registered.
     */
    public WeakReference<PickerCallback> listenerRef;
    public WeakReference<AlbumView> viewRef;
    public Context context;
    /**
     * Lets startLoad call loadData at most once per presenter, even though the permission check
     * that leads to it can succeed on every resume.
     */
    public boolean started = false;
    public Handler handler;
    public AlbumItemTitleChooseModel titleChooseModel;
    public ServerApi uploader;
    public AlbumPresenter(Context context, AlbumView view) {
        this.context = context;
        this.viewRef = new WeakReference<>(view);
        this.uploader = new ServerApi();
        uploader.setListener(this);
        initData();
    }

    /**
     * Does nothing if initData has not set the manager, and does nothing after the first
     * successful call.
     */
    public void startLoad() {
        if(dataManager == null){
            return;
        }
        if(started == false){
            started = true;
            dataManager.loadData();
        }
    }

    public void deleteSelected(int albumType,
                               PickerCallback callback) {
        dataManager.confirmSelection(albumType, callback);
    }

    /**
     * Returns silently at any gap in the chain: no selection list, an empty one, a null first
     * item, or a null or empty path. Only the first selected thumbnail is uploaded, and without a
     * login model the token passed is the initial empty string.
     */
    public void uploadFirstImage(){
        List<AlbumItemThumbnailModel> result = dataManager.getSelectedThumbnails();
        if(result == null){
            return;
        }
        if(result.size() == 0){
            return;
        }
        AlbumItemThumbnailModel albumItemThumbnailModel = result.get(0);
        if(albumItemThumbnailModel == null){
            return;
        }
        if(albumItemThumbnailModel.getPath() == null){
            return;
        }
        if(albumItemThumbnailModel.getPath().isEmpty()){
            return;
        }
        String filePath = albumItemThumbnailModel.getPath();
        if(uploader != null) {
            String token = "";
            if (Session.loginModel != null) {
                token = Session.loginModel.token;
            }
            uploader.uploadVideo(context, filePath, "", "", token);
        }
    }

    public void addSelected(int albumType,
                            PickerCallback callback) {
        dataManager.updateSelection(albumType, callback);
    }

    /**
     * Position comes from the manager's selected thumbnails, so an item that is null or not among
     * them yields -1.
     */
    public int indexOfItem(AlbumItemThumbnailModel item) {
        if(item == null){
            return -1;
        }
        int index = dataManager.indexOfSelectedThumbnail(item);
        if(index == -1){
            return -1;
        }
        return index;
    }

    @Override
    public void onResult(int statusCode,
                         String responseBody) {

    }

    @Override
    public void onData(String msg,
                       int code,
                       @Nullable Object object) {

    }

    @Override
    public void onNetworkError() {

    }

    /**
     * Forwards only non-empty lists, and only while the picker listener is still reachable.
     */
    @Override
    public void onUrisReady(ArrayList<Uri> uris) {
        if (uris != null) {
            if (uris.size() > 0) {
                if(listenerRef != null) {
                    if(listenerRef.get() != null) {
                        listenerRef.get().onImagesPicked(uris);
                    }
                }
            }
        }
    }

    @Override
    public void onEmpty() {
        if(viewRef != null){
            if(viewRef.get() != null) {
                viewRef.get().showNoSelectionTip();
            }
        }
    }

    @Override
    public void onCleared() {
        if(viewRef != null) {
            if(viewRef.get() != null) {
                viewRef.get().onLoadFinished();
            }
        }
    }

    @Override
    public void onLoaded() {
        if(viewRef != null){
            if(viewRef.get() != null) {
                viewRef.get().onLoadingStart();
            }
        }
    }

    public interface AlbumView {
        void onLoadFinished();
        void onLoadingStart();
        void showNoSelectionTip();
        void setBottomMenuVisible(boolean show);
    }
    /**
     * Runs from the constructor after the uploader is wired, so the presenter is a manager
     * listener before any load can start.
     */
    public final void initData() {
        handler = new Handler(Looper.getMainLooper());// 主线程创建 Handler
        this.dataManager = AlbumManager2.getInstance();
        dataManager.setContext(context);
        dataManager.addListener(this);
        titleChooseModel = new AlbumItemTitleChooseModel();
        titleChooseModel.setVisible(true);
    }

    /**
     * Resets check UI for one tab. A row with a title model only has its choose model hidden and
     * deselected. Only rows without a title model fall through to their thumbnail, whose check box
     * is hidden and cleared. Null rows are skipped.
     */
    public void clearCheckState(int tabIndex) {
        List<AlbumItemModel> albumItems = dataManager.getItemsByType(tabIndex);
        if (albumItems == null) {
            return;
        }
        for (AlbumItemModel albumItemModel : albumItems) {
            if(albumItemModel == null){
                continue;
            }
            if (albumItemModel.getAlbumItemTitleModel() != null) {
                if (albumItemModel.getAlbumItemTitleModel().getAlbumItemTitleChooseModel() != null) {
                    albumItemModel.getAlbumItemTitleModel().getAlbumItemTitleChooseModel().setVisible(false);
                    albumItemModel.getAlbumItemTitleModel().getAlbumItemTitleChooseModel().setSelected(false);
                }
            } else if (albumItemModel.getAlbumItemThumbnailModel() != null) {
                albumItemModel.getAlbumItemThumbnailModel().setShowCheck(false);
                albumItemModel.getAlbumItemThumbnailModel().setChecked(false);
            }
        }
    }

    public void setSelectMode(boolean showCheckBoxes, int tabIndex) {
        // 数据存储单元部分，分类管理选择的逻辑
        dataManager.toggleSelection(showCheckBoxes, tabIndex);
        dataManager.getSelectedThumbnailsByTab(tabIndex);

        // 刷新标题栏的选择状态
        titleChooseModel.setSelected(!showCheckBoxes);

        // The view gets the inverted flag: setSelectMode(false, t) stores selected = true and
        // calls setBottomMenuVisible(true), while passing true hides the menu.
        if (viewRef != null) {
            if (viewRef.get() != null) {
                viewRef.get().setBottomMenuVisible(titleChooseModel.isSelected());
            }
        }
    }

    /**
     * Replaces any earlier listener; no strong reference is kept, so the caller must keep the
     * listener alive.
     */
    public void setListener(PickerCallback listener) {
        this.listenerRef = new WeakReference<>(listener);
    }
}
