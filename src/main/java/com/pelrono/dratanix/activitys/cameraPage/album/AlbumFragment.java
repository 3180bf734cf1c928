/*
 * Shows the album items of one media type in a grid RecyclerView. newInstance sets the media type
 * and the needsLoad flag, and setViewModel must be called before the view is created. Otherwise no
 * data is observed or loaded. onViewCreated sets up the list and grid and, when needsLoad is true,
 * observes the chosen live data and asks the view model to load. Each new list toggles the empty
 * hint, updates the shared choose-title model and then creates or refreshes the adapter.
 * onAlbumLoaded attaches the observer later for fragments created with needsLoad false.
 */
package com.pelrono.dratanix.activitys.cameraPage.album;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aochuan.dratanix.R;
import album.AlbumAdapter;
import com.pelrono.dratanix.model.album.AlbumItemModel;
import com.pelrono.dratanix.model.album.AlbumItemTitleChooseModel;

import ui.fragments.ActivityAwareFragment;

import app.recycler.SpaceItemDecoration;

import app.album2.AlbumViewModel;

import java.util.List;

import settings.AppSettings;

public class AlbumFragment extends ActivityAwareFragment {

    public AlbumViewModel albumViewModel;

    public JXGridLayoutManager layoutManager;
    public AlbumAdapter adapter;
    @BindView(R.id.noPictureHint)
    public TextView mTvNoPictureHint;
    @BindView(R.id.rc_list)
    public RecyclerView mRecyclerView;
    public MutableLiveData<List<AlbumItemModel>> albumLiveData;
    public int mediaType;
    /**
     * When false, onViewCreated neither observes nor loads, and the list stays empty until
     * onAlbumLoaded attaches an observer.
     */
    public boolean needsLoad = false;
    public Unbinder unbinder;
    public View rootView;

    /**
     * 1 is photos, 2 videos, 0 mixed. Any other value, or a null live data from the view model,
     * leaves albumLiveData as it was.
     */
    public final void selectLiveData(int mediaType) {
        if (albumViewModel == null) return;
        albumViewModel.setMediaType(mediaType);
        switch (mediaType) {
            case 1:
                if (albumViewModel.getPhotoLiveData() != null) {
                    albumLiveData = albumViewModel.getPhotoLiveData();
                }
                break;
            case 2:
                if (albumViewModel.getVideoLiveData() != null) {
                    albumLiveData = albumViewModel.getVideoLiveData();
                }
                break;
            case 0:
                if (albumViewModel.getMixedLiveData() != null) {
                    albumLiveData = albumViewModel.getMixedLiveData();
                }
                break;
        }
    }

    /**
     * Title rows fill a whole line. With spanCount 3, an item whose getAlbumItemTitleModel is
     * non-null gets 3 cells and every other item gets 1. A missing list, an out-of-range position
     * or a null item also get 1, so a lookup racing a list change never fails.
     */
    public final GridLayoutManager.SpanSizeLookup createSpanSizeLookup(int spanCount){
        return new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (albumLiveData == null) return 1;
                if (albumLiveData.getValue() == null) return 1;
                if (albumLiveData.getValue().size()<=position) return 1;
                if (albumLiveData.getValue().get(position) == null) return 1;
                if (albumLiveData.getValue().get(position).getAlbumItemTitleModel() != null) {
                    return spanCount;
                } else {
                    return 1;
                }
            }
        };
    }

    public static AlbumFragment newInstance(int mediaType, boolean needsLoad) {
        AlbumFragment fragment = new AlbumFragment();
        fragment.mediaType = mediaType;
        fragment.needsLoad = needsLoad;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflation happens only once per fragment instance; later calls return the same view,
        // bound again after onDestroyView has unbound it.
        if(rootView == null) {
            rootView = inflater.inflate(R.layout.album_fragment, container, false);
        }
        if (unbinder == null) {
            unbinder = ButterKnife.bind(this,rootView);
        }
        return rootView;
    }
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        SpaceItemDecoration itemDecoration = new SpaceItemDecoration();

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemViewCacheSize(20);
        mRecyclerView.setDrawingCacheEnabled(true);
        mRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        mRecyclerView.addItemDecoration(itemDecoration);
        // 去掉RecyclerView 动画
        mRecyclerView.setItemAnimator(null);
        setupLayoutManager();
        requestInitialLoad();

    }

    /**
     * observeData runs before loadAlbum so that the first loaded list reaches the observer.
     * Without a view model, nothing is observed or loaded.
     */
    public final void requestInitialLoad() {
        if (!needsLoad) return;
        observeData();
        if (albumViewModel != null) {
            albumViewModel.loadAlbum(true, mediaType);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Instance state is intentionally not saved.
    }

    /**
     * A null list is ignored. The hint becomes INVISIBLE rather than GONE, so it keeps its layout
     * space. On an empty list the choose-title is hidden and its selection cleared. On a non-empty
     * list it becomes visible and keeps any existing selection. The title is then pushed back
     * through setValue so that its observers redraw.
     */
    public final void updateEmptyState(List<AlbumItemModel> albumItemModels) {
        if (albumItemModels == null) return;
        if (albumItemModels.isEmpty()) {
            if (mTvNoPictureHint.getVisibility() != View.VISIBLE) {
                mTvNoPictureHint.setVisibility(View.VISIBLE);
            }
        } else {
            if (mTvNoPictureHint.getVisibility() != View.INVISIBLE) {
                mTvNoPictureHint.setVisibility(View.INVISIBLE);
            }
        }

        if (this.albumViewModel != null) {
            AlbumItemTitleChooseModel chooseTitleModel = this.albumViewModel.getChooseTitleLiveData().getValue();
            if (chooseTitleModel != null) {
                chooseTitleModel.setVisible(!albumItemModels.isEmpty());
                chooseTitleModel.setSelected(chooseTitleModel.isSelected() && !albumItemModels.isEmpty());
                this.albumViewModel.getChooseTitleLiveData().setValue(chooseTitleModel);
            }
        }
    }

    /**
     * The first call builds the adapter from the live data's current list rather than from the
     * argument. Later calls hand over the emitted list and redraw every row with
     * notifyDataSetChanged.
     */
    public final void updateAdapter(List<AlbumItemModel> albumItemModels) {
        if (albumItemModels == null) return;
        if (albumLiveData == null) return;
        if (albumLiveData.getValue() == null) return;
        if (adapter == null) {
            adapter = new AlbumAdapter(albumLiveData.getValue(), getViewLifecycleOwner(), albumViewModel == null ? null : albumViewModel.getChooseListener());
            mRecyclerView.setAdapter(adapter);
        } else {
            adapter.updateItems(albumItemModels);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Each call adds another observer, and onAlbumLoaded checks hasObservers to avoid adding
     * duplicates. The observer is tied to the view lifecycle, so it is removed in onDestroyView.
     * getViewLifecycleOwner throws if no view exists, so this may only run while the view is
     * alive.
     */
    public void observeData() {
        selectLiveData(mediaType);
        if (albumLiveData != null) {
            albumLiveData.observe(getViewLifecycleOwner(), new Observer<List<AlbumItemModel>>() {
                @Override
                public void onChanged(List<AlbumItemModel> albumItemModels) {
                    updateEmptyState(albumItemModels);
                    updateAdapter(albumItemModels);
                }
            });
        }
    }

    /**
     * Tablets get 6 columns and phones 3. The lookup is rebuilt every time because it captures
     * spanCount, and a stale value would make title rows too narrow or too wide after the count
     * changes.
     */
    public final void setupLayoutManager(){
        int spanCount;
        if (AppSettings.getInstance().isTablet()) {
            spanCount = 6;
        } else {
            spanCount = 3;
        }
        if (layoutManager == null) {
            layoutManager = new JXGridLayoutManager(getContext(), spanCount);
        } else {
            layoutManager.setSpanCount(spanCount);
        }
        layoutManager.setSpanSizeLookup(createSpanSizeLookup(spanCount));
        mRecyclerView.setLayoutManager(layoutManager);
    }

    public void setViewModel(AlbumViewModel albumViewModel) {
        this.albumViewModel = albumViewModel;
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int position;
        // The first visible position is taken before the grid is rebuilt, so after a column change
        // the same item is scrolled back into view.
        position = layoutManager == null ? 0 : layoutManager.findFirstVisibleItemPosition();
        setupLayoutManager();
        mRecyclerView.scrollToPosition(position);
    }

    public void onAlbumLoaded() {
        selectLiveData(mediaType);
        // Without this guard, a second observer would run the empty-state and adapter updates
        // twice for each emission.
        if (albumLiveData != null && !albumLiveData.hasObservers()) {
            observeData();
        }
    }

    public void refresh() {
        if (albumLiveData != null && albumLiveData.getValue() != null) {
            // Setting the same list again re-notifies the observers, which re-runs
            // updateEmptyState and updateAdapter. setValue has to be called on the main thread.
            albumLiveData.setValue(albumLiveData.getValue());
        }
    }

    public List<AlbumItemModel> getItems() {
        // Returns null until a live data has been selected.
        return albumLiveData == null ? null : albumLiveData.getValue();
    }
}
