/*
 * A camera-mode page that owns one ConstraintLayout and swaps full-screen child screens in and out
 * of it to run a multi-step video flow: a card home screen, a record screen, remake, compose,
 * save, drafts, and music, video and preview pickers. Each show method clears the container and
 * then either builds its screen once or refreshes the existing one with new data, and adds it
 * back. Screens report events through the listener interfaces; the host answers by telling the
 * weakly held Callback which layout is attaching or detaching, and then moving to the next screen.
 * Flow state such as record type, current index, selected music and draft editing is kept in the
 * RecordFlowController from the provider. Record type 0 routes through the single-model remake
 * screens and type 1 through the smart remake and compose-preview screens.
 */
package app.camera.pages;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.camera.mireLorView.model.JXMireLorModel;
import com.pelrono.dratanix.model.album.AlbumItemThumbnailModel;
import com.pelrono.dratanix.module.symeLor.base.JXBaseHorizontalLayout;
import com.pelrono.dratanix.module.symeLor.main.JXSymeLorView;
import com.pelrono.dratanix.module.symeLor.master.JXMasterView;
import com.pelrono.dratanix.module.symeLor.master.smart.JXMasterSmartView;
import com.pelrono.dratanix.module.symeLor.master.smart.chooseMusic.JXChooseMusicView;
import com.pelrono.dratanix.module.symeLor.master.smart.chooseMusic.model.JXMusicModel;
import com.pelrono.dratanix.module.symeLor.master.smart.chooseVideo.JXChooseVideoView;
import com.pelrono.dratanix.module.symeLor.master.smart.chooseVideo.preview.JXVideoPreviewView;
import com.pelrono.dratanix.module.symeLor.master.smart.composePreview.JXComposePreviewView;
import com.pelrono.dratanix.module.symeLor.master.smart.drafts.JXMasterDraftsView;
import com.pelrono.dratanix.module.symeLor.master.smart.remake.JXMasterSmartRemakeView;
import com.pelrono.dratanix.module.symeLor.galviRix.JXGalviRixView;
import com.pelrono.dratanix.module.symeLor.galviRix.compose.JXGalviRixComposeView;
import com.pelrono.dratanix.module.symeLor.galviRix.record.JXGalviRixRecordView;
import com.pelrono.dratanix.module.symeLor.galviRix.remake.JXGalviRixRemakeView;
import com.pelrono.dratanix.module.symeLor.galviRix.save.JXGalviRixSaveView;
import com.pelrono.medialibrary.recorder.params.RecorderParams;

import app.camera.callback.FilterChainProvider;
import app.camera.callback.HandTrackCallback;
import recording.RecordFlowController;
import toast.ToastUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Implements every child screen's listener interface, so this one object receives all of their
 * events. It touches Android views, so its methods belong on the main thread, as the handler in
 * onViewExport also ensures.
 */
public class SymeLorHost extends CameraModePage
    implements JXSymeLorView.CardListener,
        JXGalviRixView.GalviRixListener,
        JXGalviRixRecordView.OnGalviRixRecordListener,
        JXGalviRixRemakeView.RemakeListener,
        JXGalviRixComposeView.ComposeCallback,
        JXGalviRixSaveView.SaveListener,
        JXMasterView.MasterViewListener,
        JXMasterSmartView.SmartViewListener,
        JXMasterSmartRemakeView.RemakeListener,
        JXMasterDraftsView.DraftsListener,
        JXChooseMusicView.ChooseMusicCallback,
        JXChooseVideoView.ChooseVideoListener,
        JXVideoPreviewView.PreviewListener,
        JXComposePreviewView.ComposeListener {

    public static final String TAG = "g";

    /**
     * Held weakly so the host does not keep its owner alive. Every use checks both the reference
     * and get() for null, so once the referent is collected, notifications are silently dropped.
     */
    public WeakReference<SymeLorHost.Callback> callbackRef;
    public Context context;
    /**
     * Each screen field below starts null, is built on its first show with this host as its
     * listener, and is then reused for the life of the host, so a screen keeps its state between
     * visits unless its show method pushes new data into it.
     */
    public JXSymeLorView symeLorView;
    public JXGalviRixView galviRixView;
    public JXComposePreviewView composePreviewView;
    public JXGalviRixRecordView galviRixRecordView;
    public JXGalviRixRemakeView galviRixRemakeView;
    public JXGalviRixComposeView galviRixComposeView;
    public JXGalviRixSaveView galviRixSaveView;
    public JXMasterView masterView;
    public JXMasterSmartView masterSmartView;
    public JXMasterDraftsView masterDraftsView;
    public JXMasterSmartRemakeView masterSmartRemakeView;
    public JXChooseMusicView chooseMusicView;
    public JXChooseVideoView chooseVideoView;
    public JXVideoPreviewView videoPreviewView;
    /**
     * After any show method that passes its guards, the container holds exactly one child, the
     * current screen. onRecordCancelled, onChooseMusicDone and onRecordReset rely on this when
     * they read getChildAt(0) as that screen.
     */
    public ConstraintLayout container;
    /**
     * Passed to every screen that takes it. Most handlers null-check it before calling
     * getFilterChain() to reach the shared RecordFlowController.
     */
    public FilterChainProvider provider;

    public SymeLorHost(Context context, HandTrackCallback handTrackCallback, FilterChainProvider provider, SymeLorHost.Callback callback) {
        super(context, handTrackCallback);
        this.context = context;
        this.provider = provider;
        // The callback is wrapped before the first screen is built, because the card screen's
        // listener may fire as soon as it attaches.
        this.callbackRef = new WeakReference<SymeLorHost.Callback>(callback);
        // Inflated with no parent, so the layout params are set by hand, MATCH_PARENT for both
        // dimensions, as in every screen below. The main card screen is shown right away, so
        // createView returns a populated container.
        this.container = (ConstraintLayout)LayoutInflater.from(context)
                .inflate(R.layout.module_master_layout, null);
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        this.container.setLayoutParams(layoutParams);
        this.showSymeLorView();
    }

    /**
     * Returns the same container on every call; what it shows depends on which show method ran
     * last.
     */
    @Override
    public ViewGroup createView() {
        return this.container;
    }

    @Override
    public void onShown() {
    }

    /**
     * Type 0 opens the record entry screen through onHandFound, and type 1 opens the smart screen.
     * Any other value does nothing. For type 1 the selection is reset before the show, so a reused
     * smart view starts clean; on the first visit the field is still null, and the freshly built
     * view needs no reset.
     */
    @Override
    public void onCardAction(int itemType) {
        if (itemType != 0) {
            if (itemType == 1) {
                if (this.masterSmartView != null) {
                    this.masterSmartView.resetSelection();
                }

                this.showMasterSmartView();
                return;
            }
        } else {
            this.onHandFound();
        }
    }

    public void showSymeLorView() {
        // Clearing first also detaches a reused view from the container, which addView requires;
        // adding a view that still has a parent throws IllegalStateException.
        this.container.removeAllViews();
        if (this.symeLorView == null) {
            // The same main clip asset path is passed for both clip arguments.
            this.symeLorView = new JXSymeLorView(this.context, null, "master/master_mirror_yun_jing_main.mp4", "master/master_mirror_yun_jing_main.mp4",
                    this.provider);
            ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
            this.symeLorView.setLayoutParams(layoutParams);
            this.symeLorView.setCardListener(this);
        }

        this.container.addView(this.symeLorView);
    }

    @Override
    public void onBackRequested() {
    }

    /**
     * Opens the smart screen, building it once and reusing it afterwards. onCardAction,
     * onViewDetached and onShowSmartView lead here.
     */
    public void showMasterSmartView() {
        this.container.removeAllViews();
        if (this.masterSmartView == null) {
            this.masterSmartView = new JXMasterSmartView(this.context, null, this.provider);
            ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
            this.masterSmartView.setLayoutParams(layoutParams);
            this.masterSmartView.setSmartViewListener(this);
        }

        this.container.addView(this.masterSmartView);
    }

    /**
     * Despite its name, this only opens the galviRix screen, using the same build-once,
     * reuse-later pattern as the other show methods.
     */
    public void onHandFound() {
        this.container.removeAllViews();
        if (this.galviRixView == null) {
            this.galviRixView = new JXGalviRixView(this.context, null, this.provider);
            ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
            this.galviRixView.setLayoutParams(layoutParams);
            this.galviRixView.setGalviRixListener(this);
        }

        this.container.addView(this.galviRixView);
    }

    /**
     * Opens the master screen, built once with a single mode clip passed for both clip arguments,
     * and reused afterwards.
     */
    public final void showMasterView() {
        this.container.removeAllViews();
        if (this.masterView == null) {
            this.masterView = new JXMasterView(this.context, null, "master/master_mirror_mode_f_0.mp4",
                    "master/master_mirror_mode_f_0.mp4",
                    this.provider);
            ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
            this.masterView.setLayoutParams(layoutParams);
            this.masterView.setMasterViewListener(this);
        }

        this.container.addView(this.masterView);
    }

    /**
     * A null or empty list, or an index at or past the end, returns before anything changes. For
     * example, a list of 3 with index 3 returns at once. Otherwise the record view's progress bars
     * and template animation are restored first, whatever happens next.
     */
    public void onRecordFinished(ArrayList<JXMireLorModel> arrayList, int index, RecorderParams recorderParams, int type) {
        if (arrayList != null && arrayList.size() != 0) {
            if (index >= arrayList.size()) {
                return;
            }

            if (this.galviRixRecordView != null) {
                this.galviRixRecordView.enableProgressBars();
                this.galviRixRecordView.startTemplateAnimation();
            }
            // Only react while neither remake view is already on screen
            if (this.container.indexOfChild(this.masterSmartRemakeView) < 0 && this.container
                    .indexOfChild(this.galviRixRemakeView) < 0) {
                // The controller hears about the finished clip only when a provider is set, but
                // the screen switch below happens either way.
                if (this.provider != null) {
                    RecordFlowController recordFlowController = this.provider.getFilterChain();
                    recordFlowController
                            .onRecordFinished(this.context, arrayList, index, recorderParams.outputPath, type);
                }
                // Type 0 remakes just the model at index, and type 1 remakes within the whole
                // list. For example, index 1 with type 1 calls showSmartRemakeView(list, 1,
                // outputPath). Any other type changes no screen.
                if (type == 0) {
                    this.showRemakeView(arrayList.get(index), recorderParams.outputPath);
                } else if (type == 1) {
                    this.showSmartRemakeView(arrayList, index, recorderParams.outputPath);
                }
            }
        }
    }

    /**
     * A null or empty list leaves the current screen in place. On the first call,
     * shouldUpdatePlayer has no effect, because the constructor takes only the list and index.
     * Later calls pass all three to updateModels.
     */
    public void showRecordView(ArrayList<JXMireLorModel> arrayList, int index, boolean shouldUpdatePlayer) {
        if (arrayList != null && arrayList.size() != 0) {
            this.container.removeAllViews();
            if (this.galviRixRecordView == null) {
                this.galviRixRecordView = new JXGalviRixRecordView(this.context, null, arrayList, index, this.provider);
                ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
                this.galviRixRecordView.setLayoutParams(layoutParams);
                this.galviRixRecordView.setListener(this);
            } else {
                this.galviRixRecordView.updateModels(arrayList, index, shouldUpdatePlayer);
            }

            this.container.addView(this.galviRixRecordView);
        }
    }

    /**
     * Does nothing unless both a model and a non-empty path are given. The first call builds the
     * view with them; later calls hand them to updateData.
     */
    public void showRemakeView(JXMireLorModel remakeFile, String modelFile) {
        if (remakeFile != null && modelFile != null && !modelFile.isEmpty()) {
            this.container.removeAllViews();
            if (this.galviRixRemakeView == null) {
                this.galviRixRemakeView = new JXGalviRixRemakeView(this.context, null, remakeFile, modelFile, this.provider);
                ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
                this.galviRixRemakeView.setLayoutParams(layoutParams);
                this.galviRixRemakeView.setRemakeListener(this);
            } else {
                this.galviRixRemakeView.updateData(remakeFile, modelFile);
            }

            this.container.addView(this.galviRixRemakeView);
        }
    }

    /**
     * Both lists must be non-empty. Callers in this class build composeFileSet from the models'
     * getPath() values in the same order, so the two lists run in parallel.
     */
    public void showComposeView(ArrayList<JXMireLorModel> composeFile, ArrayList<String> composeFileSet, JXMusicModel selectedMusic, boolean skipCompose) {
        if (composeFile != null && composeFile.size() != 0 && composeFileSet != null && composeFileSet
                .size() != 0) {
            this.container.removeAllViews();
            if (this.galviRixComposeView == null) {
                this.galviRixComposeView = new JXGalviRixComposeView(this.context, null, composeFile, composeFileSet, this.provider);
                ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
                this.galviRixComposeView.setLayoutParams(layoutParams);
                this.galviRixComposeView.setCallback(this);
            } else {
                this.galviRixComposeView.setData(composeFile, composeFileSet);
            }

            this.container.addView(this.galviRixComposeView);
            // With no provider the compose screen is shown but no compose starts. With skipCompose
            // set, the screen is shown and left idle.
            if (this.provider != null) {
                RecordFlowController recordFlowController = this.provider.getFilterChain();
                if (!skipCompose) {
                    boolean isComposeImport = false;
                    // The import flag defaults to false when the callback has been collected;
                    // otherwise it is whatever isCallbackReady() returns.
                    if (this.callbackRef != null && this.callbackRef.get() != null) {
                        isComposeImport = this.callbackRef.get().isCallbackReady();
                    }

                    // Type 0 composes the clips without music, and type 1 composes with
                    // selectedMusic. Any other type starts nothing.
                    if (recordFlowController.getRecordType() == 0) {
                        this.galviRixComposeView.composeWithoutMusic(isComposeImport);
                    } else if (recordFlowController.getRecordType() == 1) {
                        this.galviRixComposeView.startCompose(selectedMusic, isComposeImport);
                    }
                }
            }
        }
    }

    /**
     * Does nothing unless the list is non-empty and the path is non-empty. The first call builds
     * the view; later calls refresh it with updateData.
     */
    public void showSaveView(ArrayList<JXMireLorModel> saveFile, String modelFile) {
        if (saveFile != null && saveFile.size() != 0 && modelFile != null && !modelFile.isEmpty()) {
            this.container.removeAllViews();
            if (this.galviRixSaveView == null) {
                this.galviRixSaveView = new JXGalviRixSaveView(this.context, null, saveFile, modelFile, this.provider);
                ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
                this.galviRixSaveView.setLayoutParams(layoutParams);
                this.galviRixSaveView.setSaveListener(this);
            } else {
                this.galviRixSaveView.updateData(saveFile, modelFile);
            }

            this.container.addView(this.galviRixSaveView);
        }
    }

    /**
     * Three guards, in order: a null list, a position at or past the end (for example position 2
     * in a list of 2), and a null or empty path each leave the current screen unchanged.
     */
    public void showSmartRemakeView(ArrayList<JXMireLorModel> arrayList, int position, String modelSmartFile) {
        if (arrayList != null) {
            if (position >= arrayList.size()) {
                return;
            }
            if (modelSmartFile != null && !modelSmartFile.isEmpty()) {
                this.container.removeAllViews();
                if (this.masterSmartRemakeView == null) {
                    this.masterSmartRemakeView = new JXMasterSmartRemakeView(this.context, null, arrayList, position, modelSmartFile,
                            this.provider);
                    ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
                    this.masterSmartRemakeView.setLayoutParams(layoutParams);
                    this.masterSmartRemakeView.setListener(this);
                } else {
                    this.masterSmartRemakeView.updateModels(arrayList, position, modelSmartFile);
                }

                this.container.addView(this.masterSmartRemakeView);
            }
        }
    }

    /**
     * A reused drafts view gets onResumeDrafts() before it is re-added, so it can refresh what it
     * shows. A newly built one skips that call.
     */
    public final void showDraftsView() {
        this.container.removeAllViews();
        if (this.masterDraftsView == null) {
            this.masterDraftsView = new JXMasterDraftsView(this.context, null, this.provider);
            ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
            this.masterDraftsView.setLayoutParams(layoutParams);
            this.masterDraftsView.setDraftsListener(this);
        } else {
            this.masterDraftsView.onResumeDrafts();
        }

        this.container.addView(this.masterDraftsView);
    }

    /**
     * Has no input checks and always replaces the screen. The controller is set only once, at
     * build time, while the models, position and search text are pushed on every show, the first
     * one included.
     */
    public void showChooseMusicView(ArrayList<JXMireLorModel> arrayList, int index, String title) {
        this.container.removeAllViews();
        if (this.chooseMusicView == null) {
            this.chooseMusicView = new JXChooseMusicView(this.context);
            ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
            this.chooseMusicView.setLayoutParams(layoutParams);
            this.chooseMusicView.setCallback(this);
            this.chooseMusicView.setController(this.provider);
        }

        this.chooseMusicView.setMusicModels(arrayList);
        this.chooseMusicView.setCurrentPosition(index);
        this.chooseMusicView.setSearchText(title);
        this.container.addView(this.chooseMusicView);
    }

    /**
     * The provider and all list, index, text and playback values are pushed on every show. The
     * long that the onPrevious, onNext and onReselectVideo handlers receive as resourceId arrives
     * here as duration and goes to updatePlayback.
     */
    public void showChooseVideoView(ArrayList<JXMireLorModel> musicModels, int selectedIndex, String sourcePath, long duration, boolean isPlaying) {
        this.container.removeAllViews();
        if (this.chooseVideoView == null) {
            this.chooseVideoView = new JXChooseVideoView(this.context);
            ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
            this.chooseVideoView.setLayoutParams(layoutParams);
            this.chooseVideoView.setChooseVideoListener(this);
        }

        this.chooseVideoView.setHost(this.provider);
        this.chooseVideoView.setMusicList(musicModels);
        this.chooseVideoView.setSelectedIndex(selectedIndex);
        this.chooseVideoView.setSearchText(sourcePath);
        this.chooseVideoView.updatePlayback(duration, isPlaying);
        this.container.addView(this.chooseVideoView);
    }

    /**
     * Every setter runs on each show, in this order, ending with selectPosition(index) and then
     * onModelSelected(thumbnail) before the view is added.
     */
    public void showVideoPreviewView(ArrayList<JXMireLorModel> arrayList, int position, String title, long timestamp, ArrayList<AlbumItemThumbnailModel> thumbnailModels, int index, AlbumItemThumbnailModel thumbnail) {
        this.container.removeAllViews();
        if (this.videoPreviewView == null) {
            this.videoPreviewView = new JXVideoPreviewView(this.context);
            ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
            this.videoPreviewView.setLayoutParams(layoutParams);
            this.videoPreviewView.setListener(this);
        }

        this.videoPreviewView.setHost(this.provider);
        this.videoPreviewView.setMirrorModels(arrayList);
        this.videoPreviewView.setPosition(position);
        this.videoPreviewView.setTitle(title);
        this.videoPreviewView.setTimestamp(timestamp);
        this.videoPreviewView.setThumbnailList(thumbnailModels);
        this.videoPreviewView.selectPosition(index);
        this.videoPreviewView.onModelSelected(thumbnail);
        this.container.addView(this.videoPreviewView);
    }

    /**
     * Four guards: a null list, a position at or past the end, a null or empty path, or null music
     * each return without changing the screen. The first passing call builds the view; later ones
     * go through updateContent.
     */
    public void showComposePreviewView(ArrayList<JXMireLorModel> previewFile, int position, String modelFile, JXMusicModel selectedMusic) {
        if (previewFile == null) {
            return;
        }
        if (position >= previewFile.size()) {
            return;
        }
        if (modelFile != null && !modelFile.isEmpty()) {
            if (selectedMusic == null) {
                return;
            }
            this.container.removeAllViews();
            if (this.composePreviewView == null) {
                this.composePreviewView = new JXComposePreviewView(this.context, null, previewFile, position, modelFile,
                        selectedMusic, this.provider);
                ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
                this.composePreviewView.setLayoutParams(layoutParams);
                this.composePreviewView.setListener(this);
            } else {
                this.composePreviewView.updateContent(previewFile, position, modelFile, selectedMusic);
            }

            this.container.addView(this.composePreviewView);
        }
    }

    /**
     * Reports the card screen as attaching; the reason is always null here.
     */
    @Override
    public void onCardAttached(JXBaseHorizontalLayout view) {
        if (this.callbackRef != null && this.callbackRef.get() != null) {
            this.callbackRef.get().onLayoutResult(view, true, null);
        }
    }

    /**
     * The state value is used directly as the record view's selected index.
     */
    @Override
    public void onRecordStateChanged(int state) {
        if (this.galviRixRecordView != null) {
            this.galviRixRecordView.setSelectedIndex(state);
        }
    }

    /**
     * Resets record progress and stops any remake playback, reports the calling layout as leaving,
     * then reopens the record view on a one-model list at index 0 without refreshing its player.
     */
    @Override
    public void onRetakeRequested(JXBaseHorizontalLayout layout, JXMireLorModel model) {
        if (this.galviRixRecordView != null) {
            this.galviRixRecordView.setProgress(0);
        }
        if (this.galviRixRemakeView != null) {
            this.galviRixRemakeView.stopPlayback();
        }
        if (this.callbackRef != null && this.callbackRef.get() != null) {
            this.callbackRef.get().onLayoutResult(layout, false, null);
        }
        ArrayList<JXMireLorModel> mirrorModels = new ArrayList<>();
        mirrorModels.add(model);
        this.showRecordView(mirrorModels, 0, false);
    }

    /**
     * Reports the layout as attaching.
     */
    @Override
    public void onViewAttached(JXBaseHorizontalLayout layout) {
        if (this.callbackRef != null && this.callbackRef.get() != null) {
            this.callbackRef.get().onLayoutResult(layout, true, null);
        }
    }

    /**
     * Returns to the smart screen without notifying the callback, unlike the other detach handlers
     * below.
     */
    @Override
    public void onViewDetached(JXBaseHorizontalLayout layout) {
        showMasterSmartView();
    }

    @Override
    public void onMasterDraftsViewAttached(JXBaseHorizontalLayout layout) {
        if (this.callbackRef != null && this.callbackRef.get() != null) {
            this.callbackRef.get().onLayoutResult(layout, true, null);
        }
    }

    /**
     * Reports the layout as leaving before the home screen replaces it.
     */
    @Override
    public void onGalviRixViewDetached(JXBaseHorizontalLayout layout) {
        if (this.callbackRef != null && this.callbackRef.get() != null) {
            this.callbackRef.get().onLayoutResult(layout, false, null);
        }
        showSymeLorView();
    }

    /**
     * Reports the master screen as attaching.
     */
    @Override
    public void onMasterViewAttached(JXBaseHorizontalLayout layout) {
        if (this.callbackRef != null && this.callbackRef.get() != null) {
            this.callbackRef.get().onLayoutResult(layout, true, null);
        }
    }

    /**
     * Same pattern: report leaving, then go home.
     */
    @Override
    public void onMasterViewDetached(JXBaseHorizontalLayout layout) {
        if (this.callbackRef != null && this.callbackRef.get() != null) {
            this.callbackRef.get().onLayoutResult(layout, false, null);
        }
        showSymeLorView();
    }

    /**
     * Reports the smart screen as attaching.
     */
    @Override
    public void onMasterSmartViewAttached(JXBaseHorizontalLayout layout) {
        if (this.callbackRef != null && this.callbackRef.get() != null) {
            this.callbackRef.get().onLayoutResult(layout, true, null);
        }
    }

    /**
     * Same pattern as the master screen: report leaving, then go home.
     */
    @Override
    public void onMasterSmartViewDetached(JXBaseHorizontalLayout layout) {
        if (this.callbackRef != null && this.callbackRef.get() != null) {
            this.callbackRef.get().onLayoutResult(layout, false, null);
        }
        showSymeLorView();
    }

    /**
     * Expects a non-null list, since it is iterated directly. The path list keeps the models'
     * order, and composing starts with no music and is not skipped.
     */
    @Override
    public void onMirrorModelsChosen(ArrayList<JXMireLorModel> mirrorModels) {
        ArrayList<String> mirrorPathList = new ArrayList<>();
        for (JXMireLorModel model : mirrorModels) {
            mirrorPathList.add(model.getPath());
        }
        this.showComposeView(mirrorModels, mirrorPathList, null, false);
    }

    /**
     * Prepares a clip for re-recording. The record view is moved to currentIndex with progress at
     * 0, and the model there is marked not loaded when the index is in range. The controller's
     * current index is set to match.
     */
    @Override
    public void onRemakeRequested(JXBaseHorizontalLayout layout, ArrayList<JXMireLorModel> mirrorModels, int currentIndex) {
        if (this.galviRixRecordView != null) {
            this.galviRixRecordView.setSelectedIndex(currentIndex);
            this.galviRixRecordView.setProgress(0);
        }
        if (currentIndex < mirrorModels.size()) {
            mirrorModels.get(currentIndex).setLoaded(false);
        }
        if (this.provider != null) {
            RecordFlowController recordFlowController = this.provider.getFilterChain();
            recordFlowController.setCurRecordIndex(currentIndex);
            // While a draft is being edited, allLoaded stays true only when no model reports
            // isLoaded(). For a one-model list [A] at index 0, A has just been unmarked, so draft
            // editing ends and the drafts view moves to the selected draft. For [A loaded, B] at
            // index 1, A is still loaded, so validateDraft(index, B's path) decides whether
            // editing ends.
            if (recordFlowController.isEditingDraft()) {
                boolean allLoaded = true;
                for (JXMireLorModel model : mirrorModels) {
                    if (model.isLoaded()) {
                        allLoaded = false;
                        break;
                    }
                }
                if (allLoaded) {
                    recordFlowController.setEditingDraft(false);
                    if (masterDraftsView != null) {
                        int index = recordFlowController.getSelectedDraftIndex();
                        masterDraftsView.onPageChanged(index);
                    }
                } else if (masterDraftsView != null) {
                    int index = recordFlowController.getSelectedDraftIndex();
                    String modelPath = mirrorModels.get(currentIndex).getPath();
                    if (masterDraftsView.validateDraft(index, modelPath)) {
                        recordFlowController.setEditingDraft(false);
                    }
                }
            }
        }
        // The smart remake view rebuilds its progress bars so they reflect the unloaded clip, then
        // the layout is reported as leaving and the record view opens at currentIndex.
        if (this.masterSmartRemakeView != null) {
            this.masterSmartRemakeView.rebuildProgressBars();
        }
        if (this.callbackRef != null && this.callbackRef.get() != null) {
            this.callbackRef.get().onLayoutResult(layout, false, null);
        }
        this.showRecordView(mirrorModels, currentIndex, false);
    }

    /**
     * Reports the layout as leaving, then opens smart remake on the given list and index.
     */
    @Override
    public void onLayoutRemakeStarted(JXBaseHorizontalLayout layout, ArrayList<JXMireLorModel> mirrorModels, int index, String modelPath) {
        if (this.callbackRef != null && this.callbackRef.get() != null) {
            this.callbackRef.get().onLayoutResult(layout, false, null);
        }
        showSmartRemakeView(mirrorModels, index, modelPath);
    }

    /**
     * Reports the layout as attaching.
     */
    @Override
    public void onAttachView(JXBaseHorizontalLayout layout) {
        if (this.callbackRef != null && this.callbackRef.get() != null) {
            this.callbackRef.get().onLayoutResult(layout, true, null);
        }
    }

    /**
     * With no provider this does nothing. Otherwise it uses the controller's main handler, or one
     * on the main looper when that is null, so both tasks run on the UI thread in post order.
     */
    @Override
    public void onViewExport(JXBaseHorizontalLayout layout) {
        if (this.provider != null) {
            RecordFlowController recordFlowController = this.provider.getFilterChain();
            Handler handler = recordFlowController.getMainHandler();
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
            }

            // Runs first: clears the smart screen's selection so it starts fresh on the next
            // visit.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (masterSmartView != null) {
                        masterSmartView.resetSelection();
                    }
                }
            });
            // After 500 ms it stops save playback, reports the export layout as leaving with
            // reason 1, which is the only non-null reason sent in this class, and then goes home.
            // Fields and the callback are read when the task runs, not when it is posted.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (galviRixSaveView != null) {
                        galviRixSaveView.stopPlayback();
                    }
                    if (callbackRef != null && callbackRef.get() != null) {
                        callbackRef.get().onLayoutResult(layout, false, 1);
                    }
                    showSymeLorView();
                }
            }, 500);
        }
    }

    /**
     * Same preparation as onRemakeRequested, but without the draft-editing checks. It moves the
     * record view to currentIndex, unmarks that model, updates the controller index, rebuilds the
     * progress bars, reports leaving, and opens the record view.
     */
    @Override
    public void onRequireItem(JXBaseHorizontalLayout layout, ArrayList<JXMireLorModel> mirrorModels, int currentIndex) {
        if (this.galviRixRecordView != null) {
            this.galviRixRecordView.setSelectedIndex(currentIndex);
            this.galviRixRecordView.setProgress(0);
        }
        if (currentIndex < mirrorModels.size()) {
            mirrorModels.get(currentIndex).setLoaded(false);
        }
        if (this.provider != null) {
            RecordFlowController recordFlowController = this.provider.getFilterChain();

            recordFlowController.setCurRecordIndex(currentIndex);
        }
        if (this.masterSmartRemakeView != null) {
            this.masterSmartRemakeView.rebuildProgressBars();
        }
        if (this.callbackRef != null && this.callbackRef.get() != null) {
            this.callbackRef.get().onLayoutResult(layout, false, null);
        }
        this.showRecordView(mirrorModels, currentIndex, false);
    }

    /**
     * onPrevious and onNext behave the same way: report the layout as leaving, then open the video
     * chooser with playback off.
     */
    @Override
    public void onPrevious(JXBaseHorizontalLayout layout, ArrayList<JXMireLorModel> mirrorModels, int position, String resourcePath, long resourceId) {
        if (this.callbackRef != null && this.callbackRef.get() != null) {
            this.callbackRef.get().onLayoutResult(layout, false, null);
        }
        this.showChooseVideoView(mirrorModels, position, resourcePath, resourceId, false);
    }

    /**
     * Identical to onPrevious.
     */
    @Override
    public void onNext(JXBaseHorizontalLayout layout, ArrayList<JXMireLorModel> mirrorModels, int position, String resourcePath, long resourceId) {
        if (this.callbackRef != null && this.callbackRef.get() != null) {
            this.callbackRef.get().onLayoutResult(layout, false, null);
        }
        this.showChooseVideoView(mirrorModels, position, resourcePath, resourceId, false);
    }

    /**
     * Unlike onPrevious and onNext, this reports nothing to the callback and opens the chooser
     * with playback on.
     */
    @Override
    public void onReselectVideo(ArrayList<JXMireLorModel> mirrorModels, int position, String resourcePath, long resourceId) {
        this.showChooseVideoView(mirrorModels, position, resourcePath, resourceId, true);
    }

    /**
     * Reports the layout as leaving, then opens smart remake; an empty path leaves the screen
     * unchanged.
     */
    @Override
    public void onModelClicked(JXBaseHorizontalLayout layout, ArrayList<JXMireLorModel> mirrorModels, int currentIndex, String modelPath) {
        if (this.callbackRef != null && this.callbackRef.get() != null) {
            this.callbackRef.get().onLayoutResult(layout, false, null);
        }
        showSmartRemakeView(mirrorModels, currentIndex, modelPath);
    }

    /**
     * The passed models are not used; this only opens the drafts screen.
     */
    @Override
    public void onUseTemplates(ArrayList<JXMireLorModel> modelsToUse) {
        this.showDraftsView();
    }

    /**
     * Starts recording a single model at index 0 and refreshes the record view's player.
     */
    @Override
    public void onUseClicked(JXMireLorModel model) {
        ArrayList<JXMireLorModel> modelsToUse = new ArrayList<>();
        modelsToUse.add(model);
        this.showRecordView(modelsToUse, 0, true);
    }

    /**
     * Opens the record view at index and refreshes its player.
     */
    @Override
    public void onRecordRequested(ArrayList<JXMireLorModel> mirrorModels, int index) {
        this.showRecordView(mirrorModels, index, true);
    }

    /**
     * The title argument becomes the smart remake path, so a null or empty one leaves the screen
     * as it is.
     */
    @Override
    public void onDraftsSubmitted(ArrayList<JXMireLorModel> draftModels, int selectedIndex, String title) {
        this.showSmartRemakeView(draftModels, selectedIndex, title);
    }

    /**
     * Reports the save screen as attaching.
     */
    @Override
    public void onGalviRixSaveViewAttached(JXBaseHorizontalLayout layout) {
        if (this.callbackRef != null && this.callbackRef.get() != null) {
            this.callbackRef.get().onLayoutResult(layout, true, null);
        }
    }

    /**
     * Reports the remake screen as attaching.
     */
    @Override
    public void onGalviRixRemakeViewAttached(JXBaseHorizontalLayout layout) {
        if (this.callbackRef != null && this.callbackRef.get() != null) {
            this.callbackRef.get().onLayoutResult(layout, true, null);
        }
    }

    /**
     * Reports the music chooser as attaching.
     */
    @Override
    public void onChooseMusicViewAttached(JXBaseHorizontalLayout layout) {
        if (this.callbackRef != null && this.callbackRef.get() != null) {
            this.callbackRef.get().onLayoutResult(layout, true, null);
        }
    }

    /**
     * Opens the smart screen.
     */
    @Override
    public void onShowSmartView() {
        this.showMasterSmartView();
    }

    /**
     * Stops the preview before composing. The path list mirrors the models in order, and the
     * chosen music is passed through; index and sourcePath are not needed to compose.
     */
    @Override
    public void onComposeRequested(ArrayList<JXMireLorModel> mirrorModels, int index, String sourcePath, JXMusicModel selectedMusic) {
        if (this.composePreviewView != null) {
            this.composePreviewView.stopPlayback();
        }
        ArrayList<String> mirrorPathList = new ArrayList<String>();
        for (JXMireLorModel model : mirrorModels) {
            mirrorPathList.add(model.getPath());
        }
        showComposeView(mirrorModels, mirrorPathList, selectedMusic, false);
    }

    /**
     * A timestamp of -1 marks a failed compose: a toast is shown and the user goes back a step.
     * Any other value opens the save screen with sourcePath.
     */
    public void onComposeResult(ArrayList<JXMireLorModel> mirrorModels, String sourcePath, long timestamp) {
        if (timestamp == -1) {
            ToastUtils.show(context, context.getString(R.string.compose_failed_caption), 2);
            if (this.provider != null) {
                RecordFlowController recordFlowController = this.provider.getFilterChain();
                int currentIndex = recordFlowController.getCurRecordIndex();
                String modelPath = recordFlowController.getCurrentFilePath();
                JXMusicModel selectedMusic = recordFlowController.getSelectedMusic();
                // For type 0 the remake model is taken at the controller's index, falling back to
                // 0 when that index is past the end. For example, index 5 with 2 models uses model
                // 0. Type 1 hands the index to showComposePreviewView, whose own guards apply.
                if (recordFlowController.getRecordType() == 0) {
                    showRemakeView(mirrorModels.get(currentIndex < mirrorModels.size() ? currentIndex : 0), modelPath);

                } else if (recordFlowController.getRecordType() == 1) {
                    showComposePreviewView(mirrorModels, currentIndex, modelPath, selectedMusic);
                }
            }
        } else {
            showSaveView(mirrorModels, sourcePath);
        }
    }

    /**
     * Stops remake playback, then composes a one-clip list made of the given source and path, with
     * no music.
     */
    @Override
    public void onSourceChanged(JXMireLorModel source, String path) {
        if (this.galviRixRemakeView != null) {
            this.galviRixRemakeView.stopPlayback();
        }
        ArrayList<JXMireLorModel> mirrorModels = new ArrayList<>();
        ArrayList<String> mirrorPathList = new ArrayList<>();
        mirrorModels.add(source);
        mirrorPathList.add(path);
        showComposeView(mirrorModels, mirrorPathList, null, false);
    }

    /**
     * Only hands the composed result to the controller; no screen changes here.
     */
    @Override
    public void onComposed(ArrayList<JXMireLorModel> mirrorModels, ArrayList<String> sourcePath, String path, long timestamp) {
        if (this.provider != null) {
            RecordFlowController recordFlowController = this.provider.getFilterChain();
            recordFlowController.onRecordComplete(mirrorModels, sourcePath, path, timestamp);
        }
    }

    /**
     * Keeps the smart remake view's selection in step with the index reported to this host.
     */
    @Override
    public void onIndexChanged(int selectedIndex) {
        if (this.masterSmartRemakeView != null) {
            this.masterSmartRemakeView.setSelectedIndex(selectedIndex);
        }
    }

    /**
     * Does nothing without a provider. Otherwise the selected draft index is set to -1 and the
     * record view reopens at the controller's current index with the updated models and a
     * refreshed player.
     */
    @Override
    public void onTemplatesChanged(ArrayList<JXMireLorModel> updatedModels) {
        if (this.provider == null) {
            return;
        }
        RecordFlowController recordFlowController = this.provider.getFilterChain();
        int selectedIndex = recordFlowController.getCurRecordIndex();
        recordFlowController.setSelectedDraftIndex(-1);
        showRecordView(updatedModels, selectedIndex, true);
    }

    /**
     * Moves from saving to the music chooser, with the path as its search text.
     */
    @Override
    public void onSaveComplete(ArrayList<JXMireLorModel> mirrorModels, int selectedIndex, String sourcePath) {
        this.showChooseMusicView(mirrorModels, selectedIndex, sourcePath);
    }

    /**
     * Stops save playback and reports the layout as leaving, then restarts at index 0. Type 0, or
     * no provider at all, opens the record view. Type 1 opens smart remake using the first model's
     * path, so it needs a non-empty list. Any other type leaves the screen unchanged.
     */
    @Override
    public void onSaved(JXBaseHorizontalLayout layout, ArrayList<JXMireLorModel> mirrorModels) {
        if (this.galviRixSaveView != null) {
            this.galviRixSaveView.stopPlayback();
        }
        if (this.callbackRef != null && this.callbackRef.get() != null) {
            this.callbackRef.get().onLayoutResult(layout, false, null);
        }
        if (this.provider != null) {
            RecordFlowController recordFlowController = this.provider.getFilterChain();
            if (recordFlowController.getRecordType() == 0) {
                showRecordView(mirrorModels, 0, false);
            } else if (recordFlowController.getRecordType() == 1) {
                ArrayList<JXMireLorModel> arrayList = mirrorModels;
                showSmartRemakeView(arrayList, 0, arrayList.get(0).getPath());
            }
        } else {
            showRecordView(mirrorModels, 0, false);
        }
    }

    /**
     * Reports the layout as attaching.
     */
    @Override
    public void onLayoutReset(JXBaseHorizontalLayout layout) {
        if (this.callbackRef != null && this.callbackRef.get() != null) {
            this.callbackRef.get().onLayoutResult(layout, true, null);
        }
    }

    /**
     * Reports the layout as attaching.
     */
    @Override
    public void onAttached(JXBaseHorizontalLayout layout) {
        if (this.callbackRef != null && this.callbackRef.get() != null) {
            this.callbackRef.get().onLayoutResult(layout, true, null);
        }
    }

    /**
     * Reports the compose screen as attaching.
     */
    @Override
    public void onGalviRixComposeViewAttached(JXBaseHorizontalLayout layout) {
        if (this.callbackRef != null && this.callbackRef.get() != null) {
            this.callbackRef.get().onLayoutResult(layout, true, null);
        }
    }

    /**
     * Reports the video chooser as attaching.
     */
    @Override
    public void onChooseVideoViewAttached(JXBaseHorizontalLayout layout) {
        if (this.callbackRef != null && this.callbackRef.get() != null) {
            this.callbackRef.get().onLayoutResult(layout, true, null);
        }
    }

    /**
     * Reports the video preview as attaching.
     */
    @Override
    public void onVideoPreviewViewAttached(JXBaseHorizontalLayout layout) {
        if (this.callbackRef != null && this.callbackRef.get() != null) {
            this.callbackRef.get().onLayoutResult(layout, true, null);
        }
    }

    @Override
    public void onHostReady() {

    }

    /**
     * Restarts the template animation and reports the current screen as leaving. The cast expects
     * that screen to be a JXBaseHorizontalLayout. Type 0 then opens the galviRix screen and type 1
     * the smart screen; with no provider or another type, the screen stays as it was.
     */
    public void onRecordCancelled() {
        if (this.galviRixRecordView != null) {
            this.galviRixRecordView.startTemplateAnimation();
        }
        JXBaseHorizontalLayout layout;
        if (this.callbackRef != null && this.callbackRef.get() != null && this.container.getChildCount() > 0) {
            layout = (JXBaseHorizontalLayout) this.container.getChildAt(0);
            this.callbackRef.get().onLayoutResult(layout, false, null);
        }
        if (this.provider != null) {
            RecordFlowController recordFlowController = this.provider.getFilterChain();
            if (recordFlowController.getRecordType() == 0) {
                this.onHandFound();

            } else if (recordFlowController.getRecordType() == 1) {
                this.showMasterSmartView();
            }
        }
    }

    /**
     * The loading started by onShowMusicDialog is cancelled first. selectMusic runs after the show
     * because on the first visit the music chooser does not exist until showChooseMusicView builds
     * it.
     */
    @Override
    public void onMusicPicked(ArrayList<JXMireLorModel> mirrorModels, int index, String sourcePath, JXMusicModel selectedMusic) {
        if (this.provider != null) {
            RecordFlowController recordFlowController = this.provider.getFilterChain();
            recordFlowController.cancelLoading();
        }
        this.showChooseMusicView(mirrorModels, index, sourcePath);
        if (this.chooseMusicView != null) {
            this.chooseMusicView.selectMusic(selectedMusic);
        }
    }

    /**
     * Expects a provider to be set, since it is used here without a null check. The chosen music
     * is stored in the controller before the preview opens, so a failed compose can read it back
     * in onComposeResult.
     */
    @Override
    public void onMusicConfirmed(ArrayList<JXMireLorModel> mirrorModels, int index, String sourcePath, JXMusicModel selectedMusic) {
        RecordFlowController recordFlowController = this.provider.getFilterChain();
        recordFlowController.setSelectedMusic(selectedMusic);
        this.showComposePreviewView(mirrorModels, index, sourcePath, selectedMusic);
    }

    /**
     * Only asks the controller to show its loading dialog; onMusicPicked later cancels it.
     */
    @Override
    public void onShowMusicDialog() {
        if (this.provider != null) {
            RecordFlowController recordFlowController = this.provider.getFilterChain();
            recordFlowController.showLoadingDialog();
        }
    }

    /**
     * Passes every value straight to showVideoPreviewView in the same order.
     */
    @Override
    public void onVideoPicked(ArrayList<JXMireLorModel> mirrorModels, int selectedIndex, String sourcePath, long timestamp, ArrayList<AlbumItemThumbnailModel> thumbnailModels, int selectedModel, AlbumItemThumbnailModel selectedThumbnailModel) {
        showVideoPreviewView(mirrorModels, selectedIndex, sourcePath, timestamp, thumbnailModels, selectedModel, selectedThumbnailModel);
    }

    /**
     * Stops the compose preview's playback, then opens the music chooser without notifying the
     * callback.
     */
    @Override
    public void onChooseMusicRequested(JXBaseHorizontalLayout layout, ArrayList<JXMireLorModel> mirrorModels, int index, String sourcePath) {
        if (this.composePreviewView != null) {
            this.composePreviewView.stopPlayback();
        }
        showChooseMusicView(mirrorModels, index, sourcePath);
    }

    /**
     * Unlike onChooseMusicRequested, this reports the layout as leaving before the music chooser
     * opens.
     */
    @Override
    public void onChooseMusicClicked(JXBaseHorizontalLayout layout, ArrayList<JXMireLorModel> mirrorModels, int index, String sourcePath) {
        if (this.callbackRef != null && this.callbackRef.get() != null) {
            this.callbackRef.get().onLayoutResult(layout, false, null);
        }
        showChooseMusicView(mirrorModels, index, sourcePath);
    }

    /**
     * Reports the current screen as leaving, as in onRecordCancelled, then always returns home.
     */
    @Override
    public void onChooseMusicDone() {
        JXBaseHorizontalLayout layout;
        if (this.callbackRef != null && this.callbackRef.get() != null && this.container.getChildCount() > 0) {
            layout = (JXBaseHorizontalLayout) this.container.getChildAt(0);
            this.callbackRef.get().onLayoutResult(layout, false, null);
        }
        this.showSymeLorView();
    }

    /**
     * Same as onRecordCancelled, except it always goes home rather than choosing by record type.
     */
    public void onRecordReset() {
        if (this.galviRixRecordView != null) {
            this.galviRixRecordView.startTemplateAnimation();
        }
        JXBaseHorizontalLayout layout;
        if (this.callbackRef != null && this.callbackRef.get() != null && this.container.getChildCount() > 0) {
            layout = (JXBaseHorizontalLayout) this.container.getChildAt(0);
            this.callbackRef.get().onLayoutResult(layout, false, null);
        }
        this.showSymeLorView();
    }

    /**
     * The same value goes to both views: as progress for smart remake and as the option passed to
     * selectDeleteOption on drafts. Either view is skipped if it has not been built.
     */
    public void onDraftsProgress(int progress) {
        if (this.masterSmartRemakeView != null) {
            this.masterSmartRemakeView.onProgress(progress);
        }
        if (this.masterDraftsView != null) {
            this.masterDraftsView.selectDeleteOption(progress);
        }
    }

    /**
     * Only re-enables the record view's progress bars; unlike onRecordFinished, it does not
     * restart the template animation.
     */
    public void stopRecording() {
        if (this.galviRixRecordView != null) {
            this.galviRixRecordView.enableProgressBars();
        }
    }

    /**
     * These static peeks return the raw fields, which are null until the matching screen has been
     * shown once.
     */
    public static JXMasterSmartView peekMasterSmartView(SymeLorHost host) {
        return host.masterSmartView;
    }

    public static JXGalviRixSaveView peekGalviRixSaveView(SymeLorHost host) {
        return host.galviRixSaveView;
    }

    public static WeakReference peekCallbackRef(SymeLorHost host) {
        return host.callbackRef;
    }

    /**
     * Like the peeks, these getters return null for any screen that has not yet been shown.
     */
    public JXSymeLorView getSymeLorView() {
        return this.symeLorView;
    }

    public JXMasterSmartView getMasterSmartView() {
        return this.masterSmartView;
    }

    public JXMasterSmartRemakeView getMasterSmartRemakeViewHolder() {
        return this.masterSmartRemakeView;
    }

    public JXChooseMusicView getChooseMusicView() {
        return this.chooseMusicView;
    }

    public JXChooseVideoView getChooseVideoView() {
        return this.chooseVideoView;
    }

    public JXVideoPreviewView getVideoPreviewView() {
        return this.videoPreviewView;
    }

    public JXComposePreviewView getComposePreviewView() {
        return this.composePreviewView;
    }

    public JXGalviRixView getGalviRixView() {
        return this.galviRixView;
    }

    public JXGalviRixRecordView getGalviRixRecordView() {
        return this.galviRixRecordView;
    }

    public JXGalviRixRemakeView getGalviRixRemakeView() {
        return this.galviRixRemakeView;
    }

    public JXGalviRixComposeView getGalviRixComposeView() {
        return this.galviRixComposeView;
    }

    public JXGalviRixSaveView getGalviRixSaveView() {
        return this.galviRixSaveView;
    }

    /**
     * Implemented by the owner. onLayoutResult gets true when a screen reports attaching and false
     * when the host moves away from one. isCallbackReady supplies the import flag for composing.
     */
    public interface Callback {
        void onLayoutResult(JXBaseHorizontalLayout layout, boolean isAttaching, @Nullable Object reason);

        boolean isCallbackReady();
    }

}
