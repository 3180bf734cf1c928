/*
 * Builds a horizontal toolbar screen for picking background music. It has a title-bar button for
 * choosing no music, a button that hands the current state back through onReselectVideo, and a
 * swipeable, drag-reorderable track list whose adapter and data come from a MusicListManager.
 * initScreenMetrics creates that manager and starts loading, onToolbarReady and onTitleBarAdded
 * build the views, and setupBackButtonClick dereferences those views, so it must run after they
 * exist. User actions become calls on a weakly held ChooseMusicCallback, passing the mirror
 * models, selected index and folder name the manager stores. Tapping a track opens a wave dialog
 * and detaches camera gestures through the FilterChainProvider until the dialog reports a wave
 * state change.
 */
package com.pelrono.dratanix.module.symeLor.master.smart.chooseMusic;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.yanzhenjie.recyclerview.touch.OnItemMoveListener;
import com.yanzhenjie.recyclerview.touch.OnItemStateChangedListener;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.camera.mireLorView.model.JXMireLorModel;
import com.pelrono.dratanix.module.symeLor.base.JXBaseHorizontalLayout;
import com.pelrono.dratanix.module.symeLor.base.JXBaseHorizontalToolbarLayout;
import com.pelrono.dratanix.module.symeLor.master.smart.chooseMusic.model.JXMusicModel;
import com.pelrono.dratanix.module.symeLor.master.smart.chooseMusic.view.AudioWaveDialogController;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.camera.callback.FilterChainProvider;
import androidx.core.content.ContextCompat;
import ui.fragments.LayoutParamsFactory;
import app.music.MusicListManager;
import toast.ToastUtils;
import app.util.ViewRotationUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Toolbar, music-list and dialog events arrive through this view's own overrides rather than
 * through separate listener objects.
 */
public class JXChooseMusicView extends JXBaseHorizontalToolbarLayout implements JXBaseHorizontalToolbarLayout.ToolbarListener, MusicListManager.MusicListener, AudioWaveDialogController.DialogListener {
    /**
     * Assigned only in initScreenMetrics and null until then, which is why most public methods
     * return early when it is missing.
     */
    public MusicListManager presenter;
    public FilterChainProvider controller;
    /**
     * Held weakly, so this view does not keep the callback alive. The caller must keep its own
     * strong reference, or every get() returns null and the user actions below are silently
     * ignored.
     */
    public WeakReference<ChooseMusicCallback> callbackRef;
    /**
     * Read by addMusicList to place the list directly below the button, so addExtractButton must
     * run first.
     */
    public int extractButtonId;

    public SwipeRecyclerView musicList;
    public Button extractButton;
    public Button noMusicButton;
    /**
     * Non-null only from the tap that creates it until onDialogClose, which dismisses and clears
     * it.
     */
    public AudioWaveDialogController chooseDialog;

    public JXChooseMusicView(@NonNull Context context) {
        super(context);
    }

    /**
     * Seeds the manager with state carried over from the previous screen. Because presenter is
     * only assigned in initScreenMetrics and has no initializer, this seeding happens only if the
     * base constructor already ran that method; otherwise the arguments are dropped.
     */
    public JXChooseMusicView(@NonNull Context context, @Nullable AttributeSet attrs, ArrayList<JXMireLorModel> mirrorModels, int selectedIndex, String folderName) {
        super(context, attrs);
        if (presenter == null) return;
        presenter.setMirrorModels(mirrorModels);
        presenter.setSelectedIndex(selectedIndex);
        presenter.setFolderName(folderName);
        presenter.addListener(this);
    }

    public JXChooseMusicView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initScreenMetrics() {
        super.initScreenMetrics();
        presenter = new MusicListManager(context);
        presenter.loadMusic();
        setToolbarListener(this);
    }

    @Override
    public void onToolbarReady() {
        // The container must exist before both children, and the button before the list, because
        // the list's top is constrained to extractButtonId.
        ConstraintLayout containerLayout = createContainerLayout();
        addExtractButton(containerLayout);
        addMusicList(containerLayout);
    }

    @Override
    public void addTitleView(ConstraintLayout titleBar) {
        super.addTitleView(titleBar);
        titleView.setText(getResources().getString(R.string.choose_music));
    }


    /**
     * Hands the manager's current state to the callback so the layout can be rebuilt. Nothing
     * happens if no callback was set, it has been collected, or the presenter is missing.
     */
    @Override
    public void onBackClick() {
        if (callbackRef == null) {
            return;
        }
        ChooseMusicCallback listener = callbackRef.get();
        if (listener == null) {
            return;
        }
        if (presenter == null) return;
        ArrayList<JXMireLorModel> mirrorModels = presenter.getMirrorModels();
        int selectedIndex = presenter.getSelectedIndex();
        String folderName = presenter.getFolderName();
        presenter.getFileDescriptor();
        listener.onLayoutRemakeStarted(this, mirrorModels, selectedIndex, folderName);
    }

    @Override
    public void onTitleBarAdded(ConstraintLayout titleBar) {
        int titleBarId = titleBar.getId();

        Button backToOriginalMusicButton = new Button(context);
        ViewRotationUtils.ensureViewId(backToOriginalMusicButton);
        noMusicButton = backToOriginalMusicButton;

        // Builds a rounded white pill with a black outline. The stroke width 4 and the padding are
        // raw pixels, while the corner radius scales with density.
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(getResources().getColor(R.color.white));
        shape.setStroke(4, getResources().getColor(R.color.black));
        shape.setCornerRadius(18.0f * density);
        backToOriginalMusicButton.setBackground(shape);

        String textStr = getResources().getString(R.string.do_not_select_music);
        backToOriginalMusicButton.setText(textStr);
        backToOriginalMusicButton.setTextColor(Color.BLACK);
        backToOriginalMusicButton.setTextSize(14.0f);
        backToOriginalMusicButton.setPadding(10, 0, 10, 0);
        // Clearing both kinds of minimum size lets the fixed 36 dp height take effect instead of
        // the default button minimums.
        backToOriginalMusicButton.setMinimumHeight(0);
        backToOriginalMusicButton.setMinimumWidth(0);
        backToOriginalMusicButton.setMinHeight(0);
        backToOriginalMusicButton.setMinWidth(0);

        // Anchored to the title bar's top, bottom and right edges, then fixed at 100 by 36 dp; at
        // density 3 that is 300 by 108 px, with a 30 px top margin and a 45 px right margin.
        ConstraintLayout.LayoutParams musicButtonParam = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        musicButtonParam.topToTop = titleBarId;
        musicButtonParam.bottomToBottom = titleBarId;
        musicButtonParam.rightToRight = titleBarId;
        musicButtonParam.topMargin = (int) (10.0f * density);
        musicButtonParam.rightMargin = (int) (15.0f * density);
        musicButtonParam.height = (int) (36.0f * density);
        musicButtonParam.width = (int) (100.0f * density);
        titleBar.addView(backToOriginalMusicButton, musicButtonParam);
    }

    /**
     * Wires the buttons and list built in onTitleBarAdded and onToolbarReady. Those fields are
     * dereferenced directly, so calling this before both have run throws NullPointerException.
     */
    @Override
    public void setupBackButtonClick() {
        super.setupBackButtonClick();

        // Reports only the mirror models, so the receiver gets no track.
        noMusicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<JXMireLorModel> mirrorModels = presenter.getMirrorModels();
                if (callbackRef == null) {
                    return;
                }
                ChooseMusicCallback listener = callbackRef.get();
                if (listener == null) {
                    return;
                }
                listener.onMirrorModelsChosen(mirrorModels);
            }
        });

        // Passes the full state plus the manager's total mirror size through onReselectVideo.
        extractButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter == null) return;
                ArrayList<JXMireLorModel> mirrorModels = presenter.getMirrorModels();
                int selectedIndex = presenter.getSelectedIndex();
                String folderName = presenter.getFolderName();
                long totalMirrorSize = presenter.getTotalMirrorSize();
                if (callbackRef == null) {
                    return;
                }
                ChooseMusicCallback listener = callbackRef.get();
                if (listener == null) {
                    return;
                }
                listener.onReselectVideo(mirrorModels, selectedIndex, folderName, totalMirrorSize);
            }
        });

        musicList.setOnItemMoveListener(new OnItemMoveListener() {
            @Override
            public void onItemDismiss(RecyclerView.ViewHolder srcHolder) {
                // Adapter positions include header rows, so the header count is subtracted to
                // index the manager's list. For example, adapter position 3 with one header
                // removes item 2, and the toast shows 3 because it counts from one.
                int srcPosition = srcHolder.getAdapterPosition() - musicList.getHeaderCount();
                presenter.removeMusicAt(srcPosition, true);
                presenter.getAdapter().notifyItemRemoved(srcPosition);
                String string = context.getString(R.string.delete_by, srcPosition + 1);
                ToastUtils.show(context, string, 2);
            }

            @Override
            public boolean onItemMove(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder) {
                // Moves between rows of different view types are refused, and returning false
                // leaves both rows in place.
                if (srcHolder.getItemViewType() != targetHolder.getItemViewType()) {
                    return false;
                }
                int srcPosition = srcHolder.getAdapterPosition() - musicList.getHeaderCount();
                int targetPosition = targetHolder.getAdapterPosition() - musicList.getHeaderCount();
                // Swaps entries in the manager's filtered list before notifying the move, so data
                // and display stay in step; returning true tells the touch helper the move was
                // accepted.
                Collections.swap(presenter.getFilteredMusic(), srcPosition, targetPosition);
                presenter.getAdapter().notifyItemMoved(srcPosition,targetPosition);
                return true;
            }
        });
        musicList.setOnItemStateChangedListener(new OnItemStateChangedListener() {
            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder srcHolder, int actionState) {
                // Highlights the row only when a drag starts; other action states leave its
                // background untouched.
                if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                    srcHolder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.white_pressed));
                }
            }
        });
    }

    /**
     * A long press skips the dialog and confirms the track at once with the current state.
     */
    @Override
    public void onMusicLongClick(JXMusicModel music) {
        if (callbackRef == null) {
            return;
        }
        ChooseMusicCallback listener = callbackRef.get();
        if (listener == null) {
            return;
        }
        ArrayList<JXMireLorModel> mirrorModels = presenter.getMirrorModels();
        int selectedIndex = presenter.getSelectedIndex();
        String folderName = presenter.getFolderName();
        listener.onMusicConfirmed(mirrorModels, selectedIndex, folderName, music);
    }

    /**
     * A dialog is built with the tapped track only when none exists; otherwise the existing one is
     * reused. The listener is reset on every tap before showing.
     */
    @Override
    public void onMusicClick(JXMusicModel music) {
        if (chooseDialog == null) {
            chooseDialog = new AudioWaveDialogController(context, music);
        }
        chooseDialog.setListener(this);
        chooseDialog.show();
        if (controller == null) {
            return;
        }
        // Camera gestures are detached while the dialog is open; onWaveStateChanged re-attaches them.
        controller.getFilterChain().clearGestureListener();
    }

    /**
     * Nulling the field is what lets the next onMusicClick build a dialog for the newly tapped
     * track.
     */
    @Override
    public void onDialogClose() {
        if (chooseDialog != null) {
            chooseDialog.dismiss();
            chooseDialog = null;
        }
    }

    @Override
    public void onWaveStateChanged(boolean isPreviewing) {
        if (controller == null) {
            return;
        }
        // Re-attaches for either value of isPreviewing.
        controller.getFilterChain().attachGestureListener();
    }

    /**
     * Notifies the callback on each attach, so a callback set after the view is already attached
     * hears nothing until the next attach.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (callbackRef == null) {
            return;
        }
        ChooseMusicCallback listener = callbackRef.get();
        if (listener == null) {
            return;
        }
        listener.onChooseMusicViewAttached(this);
    }

    /**
     * Adds the given track to the manager with the flag true, and does nothing before the
     * presenter exists.
     */
    public void selectMusic(JXMusicModel model) {
        if (presenter == null) return;
        presenter.addRecordedMusic(model, true);
    }

    /**
     * Centres the container horizontally in the root below the title bar, with a 10 dp gap (20 px
     * at density 2). It takes 50 percent of the width and 75 percent of the height when its
     * dimensions are match-constraint.
     */
    public final ConstraintLayout createContainerLayout() {
        ConstraintLayout containerLayout = new ConstraintLayout(context);
        ConstraintLayout.LayoutParams layoutParams = LayoutParamsFactory.create(containerLayout, 0, 0);
        layoutParams.topMargin = (int) (10.0f * density);
        layoutParams.matchConstraintPercentWidth = 0.5f;
        layoutParams.matchConstraintPercentHeight = 0.75f;
        layoutParams.leftToLeft = rootLayoutId;
        layoutParams.rightToRight = rootLayoutId;
        layoutParams.topToBottom = titleBarId;
        layoutParams.bottomToBottom = rootLayoutId;
        containerLayout.setLayoutParams(layoutParams);
        rootLayout.addView(containerLayout);
        return containerLayout;
    }

    public final void addExtractButton(ConstraintLayout containerLayout) {
        int containerLayoutId = containerLayout.getId();

        Button extractBuildButton = new Button(context);
        ViewRotationUtils.ensureViewId(extractBuildButton);
        extractBuildButton.setText(getResources().getString(R.string.extract_music_from_album_videos));
        extractBuildButton.setTextColor(Color.BLACK);
        extractBuildButton.setTextSize(14.0f);
        extractBuildButton.setBackgroundResource(R.color.appThemeYellow);
        // Spans the container width at its top and wraps its text height; the id is stored so the
        // list can anchor below it.
        extractButtonId = extractBuildButton.getId();
        extractButton = extractBuildButton;

        ConstraintLayout.LayoutParams buildParam = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buildParam.leftToLeft = containerLayoutId;
        buildParam.rightToRight = containerLayoutId;
        buildParam.topToTop = containerLayoutId;
        extractBuildButton.setLayoutParams(buildParam);
        containerLayout.addView(extractBuildButton);
    }

    public final void addMusicList(ConstraintLayout containerLayout) {
        int containerLayoutId = containerLayout.getId();

        SwipeRecyclerView list = new SwipeRecyclerView(context);
        ViewRotationUtils.ensureViewId(list);

        list.setBackgroundColor(Color.TRANSPARENT);
        // Enabling item swipe is what lets onItemDismiss fire when a row is swiped away.
        list.setItemViewSwipeEnabled(true);
        musicList = list;

        // A height of 0 with percent 0.8 sizes the list to 80 percent of the container height,
        // between the button and the container bottom.
        ConstraintLayout.LayoutParams listLayoutParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        listLayoutParams.matchConstraintPercentHeight = 0.8f;
        listLayoutParams.leftToLeft = containerLayoutId;
        listLayoutParams.rightToRight = containerLayoutId;
        listLayoutParams.topToBottom = extractButtonId;
        listLayoutParams.bottomToBottom = containerLayoutId;
        list.setLayoutParams(listLayoutParams);
        list.setHasFixedSize(true);
        list.setItemViewCacheSize(10);
        list.setDrawingCacheEnabled(true);
        list.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        list.setLayoutManager(new LinearLayoutManager(context));
        containerLayout.addView(list);

        // The adapter comes from the presenter, so initScreenMetrics must already have run.
        list.setAdapter(presenter.getAdapter());
    }

    ///////////////////////////Function//////////////////////

    public void setCurrentPosition(int position) {
        // This setter and the two after it forward to the manager and are ignored until the
        // manager exists.
        if (presenter == null)return;
        presenter.setSelectedIndex(position);
    }

    public void setSearchText(String text) {
        if (presenter == null)return;
        presenter.setFolderName(text);
    }

    public void setMusicModels(ArrayList<JXMireLorModel> mirrorModels) {
        if (presenter == null)return;
        presenter.setMirrorModels(mirrorModels);
    }

    /**
     * Without a controller the dialog still opens, but camera gestures stay attached.
     */
    public void setController(FilterChainProvider controller) {
        this.controller = controller;
    }

    /**
     * Replaces any earlier callback and registers this view as a manager listener on every call.
     */
    public void setCallback(ChooseMusicCallback listener) {
        this.callbackRef = new WeakReference<>(listener);
        if (presenter == null) return;
        presenter.addListener(this);
    }

    /**
     * Every call site reads the weak reference first and skips the call when it has been cleared.
     */
    public interface ChooseMusicCallback {
        void onReselectVideo(ArrayList<JXMireLorModel> mirrorModels, int selectedIndex, String folderName, long totalMirrorSize);

        void onLayoutRemakeStarted(JXBaseHorizontalLayout editImageLayout, ArrayList<JXMireLorModel> mirrorModels, int selectedIndex, String folderName);

        void onMusicConfirmed(ArrayList<JXMireLorModel> mirrorModels, int selectedIndex, String folderName, JXMusicModel music);

        void onMirrorModelsChosen(ArrayList<JXMireLorModel> mirrorModels);

        // Called with this view once it is attached to the window
        void onChooseMusicViewAttached(JXBaseHorizontalLayout layout);
    }
}
