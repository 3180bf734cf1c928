/*
 * Extends LinearSnapHelper so that a selection is reported when the list comes to rest after a
 * user drag. attachToRecyclerView resets a history of scroll states seeded with idle and registers
 * a scroll listener. onScrolled marks that movement happened. On each return to idle the listener
 * checks the history for a drag, sets pendingSelect, and calls snapToTargetExistingView, which
 * centres the nearest view and passes its adapter position to the weakly held SnapListener. The
 * RecyclerView must use a JXLinearLayoutManager, since the layout manager is cast to it.
 */
package com.pelrono.dratanix.components.publicAbout.regularSliderView.other;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.LinearSnapHelper;

import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

import app.buffer.LogUtils;

import app.slider.IntHistory;

public class RegularSliderSnapHelper extends LinearSnapHelper {
    public static final String TAG = "a";
    public WeakReference<SnapListener> listener;
    public RecyclerView recyclerView;

    public int targetPosition = RecyclerView.NO_POSITION  ;

    public RegularSliderSnapHelper(SnapListener snapListener) {
        listener = new WeakReference(snapListener);
    }

    public interface SnapListener {
        void onSnapPositionSelected(int pos);
        void onSliderScrolled();
    }

    public IntHistory scrollState;
    public boolean pendingSelect = false;

    public final void logDebugState(int debugState){
        if(recyclerView == null){
            return;
        }
        JXLinearLayoutManager layoutManager = (JXLinearLayoutManager)recyclerView.getLayoutManager();
        if(layoutManager == null){
            return;
        }
        View snapView = findSnapView(layoutManager);
        if(snapView == null){
            return;
        }
        int position = layoutManager.getPosition(snapView);
        int preState = scrollState.last();
        boolean containDrag = scrollState.contains(RecyclerView.SCROLL_STATE_DRAGGING);
        LogUtils.debug(TAG," debug state = " + debugState + " preState = " + preState + " position = " + position + " containDrag = " + containDrag);
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        return super.findSnapView(layoutManager);
    }

    public final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        // Set by any non-zero scroll and cleared on the next idle, so a state change with no
        // movement neither snaps nor selects.
        boolean hasScrolled = false;
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            logDebugState(newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE && hasScrolled) {
                int preState = scrollState.last();
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Example: drag, then settle, then idle gives a previous state of settling,
                    // and if the history still holds the drag, pendingSelect is set. An idle
                    // reached with no drag or settle before it is recorded without selecting.
                    if (preState != RecyclerView.SCROLL_STATE_DRAGGING && preState != RecyclerView.SCROLL_STATE_SETTLING) {
                        scrollState.push(newState);
                    } else {
                        // Only a stop that followed a user drag selects the item.
                        if(!scrollState.contains(RecyclerView.SCROLL_STATE_DRAGGING)){
                            // This return also skips recording idle and the snap below, and leaves
                            // hasScrolled set.
                            return;
                        }
                        pendingSelect = true;
                        scrollState.push(newState);
                    }
                }else{
                    scrollState.push(newState);
                }
            } else {
                scrollState.push(newState);
            }

            if (newState == RecyclerView.SCROLL_STATE_IDLE && hasScrolled){
                hasScrolled = false;
                snapToTargetExistingView();
            }

        }

        @Override
        public void onScrolled(RecyclerView view, int dx, int dy) {
            // RecyclerView also reports zero deltas, for example after a layout pass; these are
            // not movement.
            if(dx == 0 && dy == 0)return;
            hasScrolled = true;
            LogUtils.debug(TAG,"--- onScrolled ---");
            if(listener != null && listener.get() != null){
                listener.get().onSliderScrolled();
            }
        }
    };

    @Override
    public void attachToRecyclerView(@Nullable RecyclerView recyclerView_) throws IllegalStateException {
        // Each attach starts a fresh history seeded with idle, so states from a previous view do
        // not count as a drag.
        scrollState = new IntHistory(2);
        scrollState.push(RecyclerView.SCROLL_STATE_IDLE);
        // The previous view's scroll and fling listeners are removed before the inherited attach
        // sets up the new view.
        if(recyclerView != null){
            destroyCallbacks();
        }
        super.attachToRecyclerView(recyclerView_);
        recyclerView = recyclerView_;
        if (recyclerView != null) {
            recyclerView.addOnScrollListener(scrollListener);
        }

    }

    public final void destroyCallbacks() {
        // Callers must ensure recyclerView is non-null.
        recyclerView.removeOnScrollListener(scrollListener);
        recyclerView.setOnFlingListener(null);
    }

    private void snapToTargetExistingView() {
        if(recyclerView == null){
            return;
        }
        JXLinearLayoutManager layoutManager = (JXLinearLayoutManager)recyclerView.getLayoutManager();
        if(layoutManager == null){
            return;
        }

        View targetView = findSnapView(layoutManager);
        if(targetView == null){
            return;
        }
        int position = layoutManager.getPosition(targetView);
        LogUtils.debug(TAG,"position = " + position);

        // The x and y offsets that would centre the view; a non-zero pair starts an animated
        // scroll, which itself ends in another idle state.
        int[] snapDistance = calculateDistanceToFinalSnap(layoutManager, targetView);
        if (snapDistance[0] != 0 || snapDistance[1] != 0) {
            LogUtils.debug(TAG,"snapDistance[0] = " + snapDistance[0] + " snapDistance[1] = " + snapDistance[1]);
            recyclerView.smoothScrollBy(snapDistance[0],snapDistance[1]);
        }
        // The position is reported at once, while any correcting scroll is still running, and
        // pendingSelect is cleared.
        if(pendingSelect){
            pendingSelect = false;
            LogUtils.debug(TAG,"触发选中: " + position);
            if(listener != null && listener.get() != null){
                listener.get().onSnapPositionSelected(position);
            }
        }
    }

    /**
     * Reports the current snap view's position directly, without looking at the scroll history or
     * pendingSelect.
     */
    public final void notifySelectedPosition(){
        if(recyclerView == null){
            return;
        }
        JXLinearLayoutManager layoutManager = (JXLinearLayoutManager)recyclerView.getLayoutManager();
        if(layoutManager == null){
            return;
        }

        View snapView = findSnapView(layoutManager);
        if(snapView == null){
            return;
        }

        int position = layoutManager.getPosition(snapView);
        LogUtils.debug(TAG,"触发选中: " + position);
        if(listener != null && listener.get() != null){
            listener.get().onSnapPositionSelected(position);
        }
    }
}
