/*
 * A horizontal toolbar panel for choosing background music, built on the base toolbar layout.
 * initData creates a MusicManager and loads tracks, initExtraViews builds a centred content area
 * holding an extract button above a swipeable track list, and setupListeners then wires the
 * buttons and list gestures. Taps, long presses and toolbar returns read the manager's mirror
 * models, current index and keyword and pass them to a ChooseMusicListener held by weak reference.
 * Tapping a track opens an AudioWaveDialogHelper, which reports back through onDismiss, and the
 * optional ParamsProvider host is shown on tap and hidden when playback changes.
 */
package com.pelrono.dratanix.functionModuleAbout.functionModules.symeLor.master.smart.chooseMusic;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.functionModuleAbout.functionModules.symeLor.base.JXBaseHorizontalLayout;
import com.pelrono.dratanix.functionModuleAbout.functionModules.symeLor.base.JXBaseHorizontalToolbarLayout;
import com.pelrono.dratanix.functionModuleAbout.functionModules.symeLor.master.smart.chooseMusic.model.JXMusicModel;
import com.pelrono.dratanix.functionModuleAbout.functionModules.symeLor.master.smart.chooseMusic.view.AudioWaveDialogHelper;
import com.pelrono.dratanix.functionModuleAbout.functionUIs.symeLor.about.mireLorView.model.JXMireLorModel;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import com.yanzhenjie.recyclerview.touch.OnItemMoveListener;
import com.yanzhenjie.recyclerview.touch.OnItemStateChangedListener;

import camera.callback.ParamsProvider;
import ui.fragments.LayoutParamsFactory;
import app.music.MusicManager;
import toast.ToastUtils;
import views.ViewHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class JXChooseMusicView extends JXBaseHorizontalToolbarLayout implements JXBaseHorizontalToolbarLayout.ToolbarListener,
        MusicManager.MusicListener, AudioWaveDialogHelper.DialogListener {
    /**
     * None of these fields have initializers, so any values the base constructor assigns before
     * this class's body runs are kept rather than reset to null.
     */
    public Button mChooseNoneButton, mExtractButton;
    public int mExtractButtonId;
    public MusicManager mMusicManager;
    public SwipeRecyclerView mMusicSwipeRecyclerView;
    public WeakReference<ChooseMusicListener> mListener;
    public ParamsProvider mParentSelector;
    public AudioWaveDialogHelper mDialog;


    public JXChooseMusicView(@NonNull Context context) {
        super(context);
    }

    public JXChooseMusicView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Takes its starting mirror models, index and keyword from the caller, unlike the two plain
     * constructors.
     */
    public JXChooseMusicView(@NonNull Context context, @Nullable AttributeSet attrs,
                             ArrayList<JXMireLorModel> models, int index, String keyword) {
        super(context, attrs);

        // The values reach the manager only if mMusicManager already exists here, which needs
        // initData to have run inside the base constructor; otherwise they are dropped and
        // registration waits for setChooseMusicListener.
        if (mMusicManager != null) {
            mMusicManager.setMasterMirrors(models);
            mMusicManager.setCurrentIndex(index);
            mMusicManager.setKeyword(keyword);
            mMusicManager.addListener(this);
        }

    }

    /**
     * This setter and the two below forward to the manager and do nothing while it has not been
     * created.
     */
    public void setCurrentIndex(int index) {
        if (mMusicManager == null)
            return;
        mMusicManager.setCurrentIndex(index);
    }

    public void setKeyword(String keyword) {
        if (mMusicManager == null)
            return;
        mMusicManager.setKeyword(keyword);
    }

    public void setMasterMirrors(ArrayList<JXMireLorModel> models) {
        if (mMusicManager == null)
            return;
        mMusicManager.setMasterMirrors(models);
    }

    /**
     * A dialog is built only when none is held, so the model passed here is used only for a new
     * dialog. onDismiss clears the field, so the next tap builds a dialog for the tapped track.
     */
    @Override
    public void onItemClicked(JXMusicModel model) {
        if (mDialog == null) {
            mDialog = new AudioWaveDialogHelper(mContext, model);
        }
        mDialog.setListener(this);
        mDialog.show();
        if (mParentSelector != null) {
            mParentSelector.getParams().show();
        }
    }

    /**
     * Called by the dialog through its listener; nulling the field lets onItemClicked create a
     * fresh dialog next time.
     */
    @Override
    public void onDismiss() {
        if (null != mDialog) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    /**
     * The true flag is passed to the manager along with the track; removeMusic below is called
     * with the same flag.
     */
    public void addMusic(JXMusicModel music) {
        if (mMusicManager == null)
            return;
        mMusicManager.addMusic(music, true);

    }

    /**
     * Hides the host's params for any playback change, whether playback started or stopped.
     */
    @Override
    public void onPlaybackChanged(boolean isPlaying) {
        if (mParentSelector != null) {
            mParentSelector.getParams().hide();
        }
    }

    /**
     * Starts at 0 by 0 so the percent constraints set the size: half the content width and three
     * quarters of its height, centred horizontally below the toolbar. The 10 dp top margin is
     * scaled by mDensity, so at density 2.0 it becomes 20 px.
     */
    public final ConstraintLayout createContentLayout() {
        ConstraintLayout constraintLayout = new ConstraintLayout(mContext);
        ConstraintLayout.LayoutParams layoutParams = LayoutParamsFactory.createLayoutParams(constraintLayout, 0, 0);
        layoutParams.topMargin = (int) (10 * mDensity);
        layoutParams.matchConstraintPercentWidth = 0.5f;
        layoutParams.matchConstraintPercentHeight = 0.75F;
        layoutParams.leftToLeft = mContentLayoutId;
        layoutParams.rightToRight = mContentLayoutId;
        layoutParams.topToBottom = mToolbarLayoutId;
        layoutParams.bottomToBottom = mContentLayoutId;
        constraintLayout.setLayoutParams(layoutParams);
        mContentLayout.addView(constraintLayout);
        return constraintLayout;
    }

    /**
     * Must run before addMusicList, which anchors the list below mExtractButtonId; before this
     * runs that field still holds 0.
     */
    public final void addExtractButton(ConstraintLayout parent) {
        final int id = parent.getId();
        final Button button = new Button(mContext);
        ViewHelper.applyDefaults(button);
        button.setText(getResources().getString(R.string.extract_music_from_album_videos));
        button.setTextColor(Color.BLACK);
        button.setTextSize(14);
        button.setBackgroundResource(R.color.appThemeYellow);
        // The id is read only after ViewHelper.applyDefaults has been applied to the button.
        mExtractButtonId = button.getId();
        mExtractButton = button;
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.leftToLeft = id;
        layoutParams.rightToRight = id;
        layoutParams.topToTop = id;
        button.setLayoutParams(layoutParams);
        parent.addView(button);
    }

    /**
     * Needs mMusicManager to exist, since the adapter is taken from it at the end; initExtraViews
     * calls this after addExtractButton.
     */
    public final void addMusicList(ConstraintLayout parent) {
        final int id = parent.getId();
        final SwipeRecyclerView recyclerView = new SwipeRecyclerView(mContext);
        ViewHelper.applyDefaults(recyclerView);
        recyclerView.setBackgroundColor(Color.TRANSPARENT);
        recyclerView.setItemViewSwipeEnabled(true);
        mMusicSwipeRecyclerView = recyclerView;
        // MATCH_CONSTRAINT height plus the 0.8 percent makes the list 80% of the parent's height,
        // placed below the extract button.
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        layoutParams.matchConstraintPercentHeight = 0.8f;
        layoutParams.leftToLeft = id;
        layoutParams.rightToRight = id;
        layoutParams.topToBottom = mExtractButtonId;
        layoutParams.bottomToBottom = id;
        recyclerView.setLayoutParams(layoutParams);

        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(10);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));

        parent.addView(recyclerView);
        recyclerView.setAdapter(mMusicManager.getAdapter());
    }

    /**
     * Registers this view as its own toolbar listener, so onReturnClicked is called on itself.
     */
    @Override
    public void initData() {
        super.initData();

        mMusicManager = new MusicManager(mContext);
        mMusicManager.loadMusic();

        setListener(this);
    }


    /**
     * If the listener has been collected, the weak reference returns null and the attach callback
     * is skipped.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mListener != null && mListener.get() != null) {
            mListener.get().onAttached(this);
        }
    }

    /**
     * The order matters: the content layout must exist before its children, and the button before
     * the list that is anchored to it.
     */
    @Override
    public void initExtraViews() {
        final ConstraintLayout constraintLayout = createContentLayout();
        addExtractButton(constraintLayout);
        addMusicList(constraintLayout);
    }

    /**
     * Sends the manager's mirror models, current index and keyword to the listener. Nothing is
     * sent when the listener or the manager is missing.
     */
    @Override
    public void onReturnClicked() {
        if (mListener != null && mListener.get() != null && mMusicManager != null) {
            ArrayList<JXMireLorModel> models = mMusicManager.getMasterMirrors();
            int index = mMusicManager.getCurrentIndex();
            String keyword = mMusicManager.getKeyword();
            mMusicManager.getFileDescriptor();
            mListener.get().onConfirm(this, models, index, keyword);
        }
    }

    /**
     * Dereferences mChooseNoneButton, mExtractButton and mMusicSwipeRecyclerView with no null
     * checks, so addExtraViews and initExtraViews must have built them before this runs.
     */
    @Override
    public void setupListeners() {
        super.setupListeners();
        // 选中不选配乐
        mChooseNoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<JXMireLorModel> models = getMusicManager(JXChooseMusicView.this).getMasterMirrors();
                if (mListener != null && mListener.get() != null) {
                    mListener.get().onSelectNone(models);
                }
            }
        });

        // Besides the mirror state, this sends the total duration of the loaded music to the
        // listener.
        mExtractButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getMusicManager(JXChooseMusicView.this) != null) {
                    ArrayList<JXMireLorModel> models = mMusicManager.getMasterMirrors();
                    int index = mMusicManager.getCurrentIndex();
                    String keyword = mMusicManager.getKeyword();
                    long duration = mMusicManager.getMusicTotalDuration();

                    if (mListener != null && mListener.get() != null) {
                        mListener.get().onExtractFromAlbum(models, index, keyword, duration);
                    }
                }

            }
        });


        // 回调
        mMusicSwipeRecyclerView.setOnItemMoveListener(new OnItemMoveListener() {
            // Adapter positions include list headers, so the header count is subtracted to get the
            // data index; with one header, adapter position 3 becomes index 2. The manager's data
            // and the adapter are both updated with that index so they stay aligned.
            @Override
            public void onItemDismiss(RecyclerView.ViewHolder viewHolder) {
                int adapterPosition = viewHolder.getAdapterPosition();
                int position = adapterPosition - getMusicList(JXChooseMusicView.this).getHeaderCount();

                mMusicManager.removeMusic(position, true);

                mMusicManager.getAdapter().removeItem(position);
                // The toast shows a one-based number, so index 2 is reported as 3.
                String delete = mContext.getString(R.string.delete_by, position + 1);
                ToastUtils.show(mContext, delete, 2);
            }

            @Override
            public boolean onItemMove(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder) {
                // Holders whose getItemViewType() values differ cannot be swapped. Returning false
                // cancels the move and leaves both items in place.
                if (srcHolder.getItemViewType() != targetHolder.getItemViewType()) {
                    return false;
                }
                // Both positions are shifted by the header count so they index the recent-music
                // list. Swapping it and moving the adapter item together keeps the data order
                // matching what is shown; dragging from 1 to 2 swaps those two entries.
                int fromPosition = srcHolder.getAdapterPosition() - getMusicList(JXChooseMusicView.this).getHeaderCount();
                int toPosition = targetHolder.getAdapterPosition() - mMusicSwipeRecyclerView.getHeaderCount();

                List<JXMusicModel> musicModels = mMusicManager.getRecentMusic();
                Collections.swap(musicModels, fromPosition, toPosition);
                mMusicManager.getAdapter().moveItem(fromPosition, toPosition);
                return true;
            }
        });

        // The value 2 matches ItemTouchHelper.ACTION_STATE_DRAG, so only a dragged item gets the
        // pressed background colour.
        mMusicSwipeRecyclerView.setOnItemStateChangedListener(new OnItemStateChangedListener() {
            @Override
            public void onSelectedChanged(final RecyclerView.ViewHolder viewHolder, int actionState) {
                if (actionState == 2) {
                    viewHolder.itemView.setBackgroundColor(ContextCompat.getColor(getColorContext(JXChooseMusicView.this), R.color.white_pressed));
                }
            }
        });

    }

    /**
     * This static accessor and the ones further down read fields of the given view so the
     * anonymous listeners can reach them.
     */
    public static Context getColorContext(JXChooseMusicView jxChooseMusicView) {
        return jxChooseMusicView.mContext;
    }

    @Override
    public void addTitleView(ConstraintLayout constraintLayout) {
        super.addTitleView(constraintLayout);
        mTitleView.setText(this.getResources().getString(R.string.choose_music));
    }

    /**
     * Builds the "no music" button on the right of the toolbar container, centred vertically by
     * its top and bottom constraints.
     */
    @Override
    public void addExtraViews(ConstraintLayout constraintLayout) {
        final int containerId = constraintLayout.getId();

        Button button = new Button(mContext);
        ViewHelper.applyDefaults(button);
        mChooseNoneButton = button;


        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(this.getResources().getColor(R.color.white));
        drawable.setStroke(4, getResources().getColor(R.color.black));
        // An 18 dp corner radius is half the 36 dp height set below, which rounds the ends fully.
        // The 4 px stroke and the 10 px padding are not scaled by density.
        drawable.setCornerRadius(18 * mDensity);

        button.setBackground(drawable);

        button.setText(this.getResources().getString(R.string.do_not_select_music));
        button.setTextColor(Color.BLACK);
        button.setTextSize(14);

        button.setPadding(10, 0, 10, 0);
        // Clearing both sets of minimum sizes stops the platform button defaults from enlarging it
        // beyond 100 by 36 dp.
        button.setMinimumHeight(0);
        button.setMinimumWidth(0);
        button.setMinHeight(0);
        button.setMinWidth(0);

        // The zero sizes given here are replaced by the explicit height and width below; the top
        // margin pushes the button 10 dp down from the centred position.
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(0, 0);
        layoutParams.topToTop = containerId;
        layoutParams.bottomToBottom = containerId;
        layoutParams.rightToRight = containerId;
        layoutParams.topMargin = (int) (10 * mDensity);
        layoutParams.rightMargin = (int) (15 * mDensity);
        layoutParams.height = (int) (36 * mDensity);
        layoutParams.width = (int) (100 * mDensity);

        constraintLayout.addView(button, layoutParams);

    }

    /**
     * A long press selects the track outright, passing it to the listener together with the
     * current mirror state.
     */
    @Override
    public void onItemLongClicked(JXMusicModel model) {
        if (mListener != null && mListener.get() != null) {
            ArrayList<JXMireLorModel> masterOperationInfoModels = mMusicManager.getMasterMirrors();
            int index = mMusicManager.getCurrentIndex();
            String keyword = mMusicManager.getKeyword();
            mListener.get().onItemChosen(masterOperationInfoModels, index, keyword, model);
        }
    }

    /**
     * The host is kept by a strong reference, unlike the listener.
     */
    public void setHost(ParamsProvider selector) {
        this.mParentSelector = selector;
    }

    /**
     * Kept only weakly, so a listener that nothing else holds can be collected, after which every
     * callback is skipped. Also registers this view with the manager when one exists.
     */
    public void setChooseMusicListener(ChooseMusicListener listener) {
        this.mListener = new WeakReference<>(listener);

        if (mMusicManager == null) {
            return;
        }
        mMusicManager.addListener(this);
    }

    public static MusicManager getMusicManager(JXChooseMusicView view) {
        return view.mMusicManager;
    }

    public static SwipeRecyclerView getMusicList(JXChooseMusicView view) {
        return view.mMusicSwipeRecyclerView;
    }

    public static WeakReference<ChooseMusicListener> getListenerReference(JXChooseMusicView view) {
        return view.mListener;
    }

    public static Context getViewContext(JXChooseMusicView view) {
        return view.mContext;
    }

    public static Context getLayoutContext(JXChooseMusicView view) {
        return view.mContext;
    }

    /**
     * Callbacks that report the user's choice; each one except onAttached carries the manager's
     * mirror models so the receiver can restore or apply them.
     */
    public interface ChooseMusicListener {
        void onSelectNone(ArrayList<JXMireLorModel> masterMirrors);

        void onConfirm(JXBaseHorizontalLayout layout, ArrayList<JXMireLorModel> models, int index, String keyword);

        void onExtractFromAlbum(ArrayList<JXMireLorModel> masterMirrors, int index, String keyword, long duration);

        void onItemChosen(ArrayList<JXMireLorModel> masterMirrors, int index, String keyword, JXMusicModel model);

        void onAttached(JXBaseHorizontalLayout actionLayout);
    }

}
