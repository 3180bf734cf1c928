/*
 * Snaps the list to its nearest item once a user-driven scroll comes to rest, and reports
 * selections and movement to a weakly held listener. attachToRecyclerView must run first: it
 * builds snapWindow and registers scrollListener, which records each scroll state in the window
 * and flags any real movement. On an idle stop after movement, the window decides whether a drag
 * took part. snapToTargetExistingView then corrects the offset and, for drags, fires onSnapped.
 */
package com.pelrono.dratanix.components.regularSliderView.other;

import app.gl.Logger;

import android.view.View;

import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

import slider.IntWindow;

public class ItemSnapHelper extends LinearSnapHelper {

    public static final String TAG = "a";

    public RecyclerView recyclerView;

    // 基于window计算snap计算状态
    public IntWindow snapWindow;

    public int pendingPosition = RecyclerView.NO_POSITION;

    /**
     * Set only when an idle stop follows a window that still holds DRAGGING, and cleared just
     * before onSnapped, so one drag gives at most one selection.
     */
    public boolean selectPending = false;

    /**
     * Held weakly; each callback is skipped when the listener is null or has been collected.
     */
    public WeakReference<OnSnapListener> listenerRef;

    public ItemSnapHelper(OnSnapListener snapListener) {
        listenerRef = new WeakReference<>(snapListener);
    }

    // Handles the snap on scrolled
    public final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        // Cleared only when a stop leads to a snap, so a state change with no movement never
        // snaps.
        public boolean scrolled = false;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            logState(newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE && scrolled) {
                // Example: drag, fling, stop gives DRAGGING, SETTLING, IDLE; preState is SETTLING
                // and, while DRAGGING is still in the window, the stop counts as user-driven.
                int preState = snapWindow.getLast();
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        switch (preState) {
                            // 满足这两个时，中间应该存在drag和settling的过程
                            case RecyclerView.SCROLL_STATE_DRAGGING:
                            case RecyclerView.SCROLL_STATE_SETTLING:
                                // 需要回溯包含drag时的移动
                                if (!snapWindow.contains(RecyclerView.SCROLL_STATE_DRAGGING)) {
                                    return;
                                }
                                // 有动性操作触发的选中，滚动稳态后，要通知选中
                                selectPending = true;
                                snapWindow.push(newState);
                                break;
                            default:
                                snapWindow.push(newState);
                        }
                        break;
                    default:
                        snapWindow.push(newState);
                }
            } else {
                snapWindow.push(newState);
            }
            if (newState == RecyclerView.SCROLL_STATE_IDLE && scrolled) {
                // Cleared before snapping because the corrective smoothScrollBy produces new
                // onScrolled calls that set it again.
                scrolled = false;
                snapToTargetExistingView();
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int _dx, int _dy) {
            // Zero deltas, which RecyclerView also sends after a layout pass, are ignored.
            if (_dx != 0 || _dy != 0) {
                this.scrolled = true;
                Logger.log(TAG, "--- onScrolled ---");
                if (listenerRef != null && listenerRef.get() != null) {
                    listenerRef.get().onScrolled();
                }
            }
        }
    };

    // 滚动停止后对齐到最近的条目，并在需要时通知选中
    private void snapToTargetExistingView() {
        if (recyclerView == null) return;
        JXLinearLayoutManager layoutManager = (JXLinearLayoutManager) recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return;
        }
        View snapView = findSnapView(layoutManager);
        if (snapView == null) {
            return;
        }
        int position = layoutManager.getPosition(snapView);
        Logger.log(TAG, "position = " + position);
        // Snap to the view if found
        int[] snapDistance = calculateDistanceToFinalSnap(layoutManager, snapView);
        if (snapDistance[0] != 0 || snapDistance[1] != 0) {
            Logger.log(TAG, "snapDistance[0] = " + snapDistance[0] +
                    " snapDistance[1] = " + snapDistance[1]);
            recyclerView.smoothScrollBy(snapDistance[0], snapDistance[1]);
        }
        // 仅在拖动引起的滚动停止后通知一次选中
        if (selectPending) {
            selectPending = false;
            Logger.log(TAG, "触发选中: " + position);
            if (listenerRef != null && listenerRef.get() != null) {
                listenerRef.get().onSnapped(position);
            }
        }
    }

    @Override
    public void attachToRecyclerView(@Nullable RecyclerView _recyclerView) throws IllegalStateException {
        // Seeded with IDLE so getLast and contains have a value before the first state change; any
        // state from an earlier RecyclerView is dropped.
        snapWindow = new IntWindow(2);
        snapWindow.push(RecyclerView.SCROLL_STATE_IDLE);
        if (recyclerView != null) {
            destroyCallbacks(); // 释放资源
        }
        super.attachToRecyclerView(_recyclerView);
        recyclerView = _recyclerView;
        if (recyclerView != null) {
            recyclerView.addOnScrollListener(scrollListener); // setup the callback
        }
    }

    /**
     * Needs recyclerView to be non-null; clearing the fling listener also removes the one the
     * superclass installed.
     */
    public final void destroyCallbacks() {
        recyclerView.removeOnScrollListener(scrollListener);
        recyclerView.setOnFlingListener(null);
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        return super.findSnapView(layoutManager);
    }

    /**
     * Reports the item nearest the centre without scrolling, ignoring selectPending and leaving it
     * unchanged.
     */
    public final void notifySelected() {
        if (recyclerView == null) return;
        JXLinearLayoutManager layoutManager = (JXLinearLayoutManager) recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return;
        }
        View snapView = findSnapView(layoutManager);
        if (snapView == null) {
            return;
        }
        int position = layoutManager.getPosition(snapView);
        Logger.log(TAG, "触发选中: " + position);
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onSnapped(position);
        }
    }

    public interface OnSnapListener {
        void onSnapped(int newPosition);
        void onScrolled();
    }

    /**
     * Only logs the new state, the last recorded state, the snap position and whether DRAGGING is
     * in the window.
     */
    public final void logState(int state) {
        if (recyclerView == null) return;
        JXLinearLayoutManager layoutManager = (JXLinearLayoutManager) recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return;
        }
        View snapView = findSnapView(layoutManager);
        if (snapView == null) {
            return;
        }
        int position = layoutManager.getPosition(snapView);
        int preState = snapWindow.getLast();
        boolean containDrag = snapWindow.contains(RecyclerView.SCROLL_STATE_DRAGGING);
        Logger.log(TAG, " debug state = " + state + " preState = " + preState + " position = " + position +
                " containDrag = " + containDrag);
    }
}
