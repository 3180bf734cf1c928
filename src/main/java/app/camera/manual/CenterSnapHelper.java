/*
 * Keeps a RecyclerView of manual camera parameter options centred on an enabled option and reports
 * the chosen adapter position to a weakly held listener. On attach, a scroll listener is installed
 * that records scroll states in an IntHistory. When a drag comes to rest, it sets pendingSnap, and
 * snapToTargetExistingView then smooth-scrolls the nearest enabled child to the centre and calls
 * onSnap once. With autoSelect on, onScrolled reports each new centred position while the list is
 * still moving, and snapPosition suppresses repeats. snapToNext, snapToPrevious and snapToPosition
 * move in code to the adjacent or a given enabled option, using the same distance calculation.
 */
package app.camera.manual;

import android.view.View;

import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.LinearSnapHelper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelrono.dratanix.components.camera.manualParameter.JXManualParameterItem;
import com.pelrono.dratanix.components.camera.manualParameter.JXManualParameterRecyclerView;

import java.lang.ref.WeakReference;
import java.util.List;

import app.gl.Logger;

public class CenterSnapHelper extends LinearSnapHelper {

    /**
     * Tag passed to Logger.log by snapToNext and snapToPrevious.
     */
    public static final String logTag = "g";

    // 是否需要在最终停靠后执行回调
    public boolean pendingSnap = false;
    // 参数id
    public int parameterId;
    // 是否是自动选择参数
    public boolean autoSelect = false;

    // 记录上个已停靠的位置
    public int snapPosition = -1;

    /**
     * Every call site checks both the reference and get() for null, so an unset or collected
     * listener simply drops the event.
     */
    public WeakReference<OnSnapListener> listenerRef;

    /**
     * Set by attachToRecyclerView and used by destroyCallbacks and the snap methods. The snap
     * methods and the autoSelect path cast it to JXManualParameterRecyclerView, so the attached
     * view must be of that type.
     */
    public RecyclerView recyclerView;

    /**
     * Cached per layout manager; getHorizontalHelper and getVerticalHelper replace it when a
     * different layout manager is passed.
     */
    @Nullable
    public OrientationHelper horizontalHelper;

    @Nullable
    public OrientationHelper verticalHelper;

    // 记录滚动状态
    public IntHistory scrollTracker;

    /**
     * Fired after a drag settles, during autoSelect scrolling, and from the snap methods when
     * their callback flag is true.
     */
    public interface OnSnapListener {
        /**
         * @param parameterId 参数id
         * @param pos         此属性停靠的位置
         * @param autoSelect  是否是自动选择参数
         */
        void onSnap(int parameterId, int pos, boolean autoSelect);
    }

    /**
     * Only a WeakReference is kept, so the caller must hold its own strong reference or callbacks
     * stop once the listener is collected; a later call replaces the earlier listener.
     */
    public void setOnSnapListener(OnSnapListener listener) {
        listenerRef = new WeakReference<>(listener);
    }


    /**
     * The scroll history is rebuilt with a single IDLE entry even when recyclerView is null, so
     * getLast has a value before the first state change. The previous view loses its scroll and
     * fling listeners before super attaches.
     */
    @Override
    public void attachToRecyclerView(@Nullable RecyclerView recyclerView) throws IllegalStateException {
        scrollTracker = new IntHistory(2);
        scrollTracker.push(RecyclerView.SCROLL_STATE_IDLE);

        // Are we already attached?
        if (this.recyclerView != null) {
            destroyCallbacks();
        }

        super.attachToRecyclerView(recyclerView);

        this.recyclerView = recyclerView;
        if (this.recyclerView != null) {
            // 监听滚动事件并滚动到合适位置
            this.recyclerView.addOnScrollListener(scrollListener);
        }
    }

    /**
     * Dereferences recyclerView without a check, so it must only run while a view is attached, as
     * attachToRecyclerView ensures.
     */
    public final void destroyCallbacks() {
        this.recyclerView.removeOnScrollListener(scrollListener);
        this.recyclerView.setOnFlingListener(null);
    }

    /**
     * Vertical scrolling takes precedence over horizontal. The result is the nearest enabled child
     * rather than simply the nearest child, and it is null when the layout scrolls neither way.
     */
    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        if (layoutManager.canScrollVertically()) {
            return findCenterView(layoutManager, getVerticalHelper(layoutManager));
        } else if (layoutManager.canScrollHorizontally()) {
            return findCenterView(layoutManager, getHorizontalHelper(layoutManager));
        }
        return null;

    }

    /**
     * Returns {dx, dy} to pass to scrollBy. For example, a target centred at 190 in a container
     * centred at 150 gives dx 40, so the list moves 40 pixels to bring it to the centre. For any
     * parameterId other than 5, dy is always 0.
     */
    @Override
    public int[] calculateDistanceToFinalSnap(
            @NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
        int[] out = new int[2];
        if (parameterId == 5) {
            // 参数 5 可同时在水平与竖直方向滚动
            if (layoutManager.canScrollHorizontally()) {
                out[0] = distanceToCenterX(layoutManager, targetView,
                        getHorizontalHelper(layoutManager));
            } else {
                out[0] = 0;
            }

            if (layoutManager.canScrollVertically()) {
                out[1] = distanceToCenterY(layoutManager, targetView,
                        getVerticalHelper(layoutManager));
            } else {
                out[1] = 0;
            }
        } else {
            if (layoutManager.canScrollHorizontally()) {
                out[0] = distanceToCenterX(layoutManager, targetView,
                        getHorizontalHelper(layoutManager));
            } else {
                out[0] = 0;
            }

            if (layoutManager.canScrollVertically()) {
                out[1] = 0;
            } else {
                out[1] = 0;
            }
        }

        return out;
    }

    @Nullable
    private View findCenterView(RecyclerView.LayoutManager layoutManager, OrientationHelper helper) {
        // With no children laid out there is nothing to centre; every caller stops on the null
        // result.
        int childCount = layoutManager.getChildCount();
        if (childCount == 0) {
            return null;
        }

        View closestChild = null;
        final int center;
        // For example, a start after padding of 0 and a total space of 300 give a centre of 150. A
        // child with a decorated start of 100 and a decorated measurement of 80 has its centre at
        // 140, a distance of 10.
        center = helper.getStartAfterPadding() + helper.getTotalSpace() / 2;
        // Starting at MAX_VALUE lets the first enabled child always win. The strict comparison
        // keeps the earlier child on ties, and if every child is disabled the result stays null.
        int absClosest = Integer.MAX_VALUE;

        for (int i = 0; i < childCount; i++) {
            final View child = layoutManager.getChildAt(i);
            // Each laid-out child must be a JXManualParameterItem; its model's enabled flag
            // decides whether it may be chosen.
            ParameterOption opt = ((JXManualParameterItem) child).getModel();
            if (!opt.enabled) continue;

            int childCenter = helper.getDecoratedStart(child) +
                    (helper.getDecoratedMeasurement(child) / 2);
            int absDistance = Math.abs(childCenter - center);

            if (absDistance < absClosest) {
                absClosest = absDistance;
                closestChild = child;
            }
        }
        return closestChild;
    }

    public final RecyclerView.OnScrollListener scrollListener =
            new RecyclerView.OnScrollListener() {

                // Set only by onScrolled on a non-zero delta and cleared when the idle snap runs,
                // so an IDLE state reached without movement triggers no snap.
                public boolean hasScrolled = false;

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && hasScrolled) {
                        // On a stop after movement, three cases apply. If the previous state was
                        // neither dragging nor settling, the IDLE state is recorded and the snap
                        // runs silently. If the history still holds DRAGGING, pendingSnap is set
                        // so the snap reports. Otherwise the method returns before snapping and
                        // hasScrolled stays true. For example, the sequence DRAGGING, SETTLING,
                        // IDLE reaches the second case.
                        int lastState = scrollTracker.getLast();
                        if (lastState != RecyclerView.SCROLL_STATE_DRAGGING &&
                                lastState != RecyclerView.SCROLL_STATE_SETTLING) {
                            scrollTracker.push(newState);
                        } else if (scrollTracker.contains(RecyclerView.SCROLL_STATE_DRAGGING)) {
                            // Stopped after a drag: notify the listener once snapped
                            pendingSnap = true;
                            scrollTracker.push(newState);
                        } else {
                            return;
                        }
                    } else {
                        scrollTracker.push(newState);
                    }

                    // hasScrolled is cleared before snapping, so the idle state ending the snap's
                    // own smooth scroll needs fresh movement before it can snap again.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && hasScrolled) {
                        hasScrolled = false;
                        snapToTargetExistingView();
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // Zero deltas do not count as movement.
                    if (dx != 0 || dy != 0) {
                        hasScrolled = true;
                    }
                    // Reports the centred option live while scrolling, independently of
                    // pendingSnap.
                    if (autoSelect) {
                        if (CenterSnapHelper.this.recyclerView == null) return;
                        JXManualParameterRecyclerView rv =
                                (JXManualParameterRecyclerView) CenterSnapHelper.this.recyclerView;
                        final RecyclerView.Adapter adapter = rv.getAdapter();
                        if (adapter == null) return;
                        ManualParamAdapter paramAdapter = (ManualParamAdapter) adapter;
                        final RecyclerView.LayoutManager layoutManager = rv.getLayoutManager();
                        if (layoutManager == null) return;

                        View snapView = findSnapView(layoutManager);
                        if (snapView == null) return;
                        int pos = layoutManager.getPosition(snapView);
                        List<ParameterOption> items = paramAdapter.getItems();
                        if (items == null || items.size() == 0) return;

                        // Adapter positions are assumed to index the adapter's item list directly.
                        ParameterOption opt = items.get(pos);
                        if (!opt.enabled) return;
                        // snapPosition is updated even when no listener is set, so a position
                        // passed then is not reported later.
                        if (pos != snapPosition) {
                            snapPosition = pos;

                            if (listenerRef == null || listenerRef.get() == null) return;
                            // 自动选择参数属性切换事件
                            listenerRef.get().onSnap(parameterId, pos, autoSelect);
                        }
                    }
                }
            };

    public final int distanceToCenterX(@NonNull RecyclerView.LayoutManager layoutManager,
                                       @NonNull View targetView, OrientationHelper helper) {
        // Uses the raw left and width without decorations, and the cast truncates. For example,
        // left 100 and width 81 give 140.5, which becomes 140; against a centre of 150 (start 0,
        // total space 300) the result is -10.
        final int childCenter = (int) (targetView.getWidth() / 2.f + targetView.getLeft());
        final int containerCenter;
        containerCenter = helper.getStartAfterPadding() + helper.getTotalSpace() / 2;
        return childCenter - containerCenter;
    }

    public final int distanceToCenterY(@NonNull RecyclerView.LayoutManager layoutManager,
                                       @NonNull View targetView, OrientationHelper helper) {
        // Uses the decorated start and measurement, so item decorations count toward the child
        // centre.
        final int childCenter = helper.getDecoratedStart(targetView) + (helper.getDecoratedMeasurement(targetView) / 2);
        final int containerCenter;
        containerCenter = helper.getStartAfterPadding() + helper.getTotalSpace() / 2;
        return childCenter - containerCenter;
    }

    // 增加了itemViewDecorator的距离
    public final int distanceToCenterXDecorated(@NonNull RecyclerView.LayoutManager layoutManager,
                                                @NonNull View view, OrientationHelper helper) {
        // Here the child centre is the decorated start plus the view's left and half its width,
        // measured against the same container centre as the other distance methods.
        float decoratedStart = helper.getDecoratedStart(view);
        return (int) (decoratedStart + view.getWidth() / 2.f + view.getLeft()) -
                (helper.getStartAfterPadding() + helper.getTotalSpace() / 2);
    }


    public final int distanceToCenterYDecorated(@NonNull RecyclerView.LayoutManager layoutManager,
                                                @NonNull View view, OrientationHelper helper) {
        // Same arithmetic as distanceToCenterY.
        final int childCenter = helper.getDecoratedStart(view) + (helper.getDecoratedMeasurement(view) / 2);
        final int containerCenter;
        containerCenter = helper.getStartAfterPadding() + helper.getTotalSpace() / 2;
        return childCenter - containerCenter;
    }

    @NonNull
    private OrientationHelper getHorizontalHelper(
            @NonNull RecyclerView.LayoutManager layoutManager) {
        // Rebuilt whenever getLayoutManager() is not the given layout manager.
        if (horizontalHelper == null || horizontalHelper.getLayoutManager() != layoutManager) {
            horizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
        }
        return horizontalHelper;
    }

    @NonNull
    private OrientationHelper getVerticalHelper(@NonNull RecyclerView.LayoutManager layoutManager) {
        // Same reuse rule as the horizontal helper.
        if (verticalHelper == null || verticalHelper.getLayoutManager() != layoutManager) {
            verticalHelper = OrientationHelper.createVerticalHelper(layoutManager);
        }
        return verticalHelper;
    }

    public int getParameterId() {
        return parameterId;
    }

    /**
     * 移动某个子元素到中心位置，强制滚动到中心
     * 1. snapToNext                    直接一步到位移至下一个position;
     * 2. snapToPrevious                强制移动至上一个position;
     * 3. snapToPosition                直接滚动到指定position;
     *
     * @param smoothScroll 是否平滑滚动
     * @param callback     是否回调监听器
     */
    public void snapToNext(boolean smoothScroll, boolean callback) {
        if (recyclerView == null) return;
        JXManualParameterRecyclerView rv = (JXManualParameterRecyclerView) recyclerView;
        final RecyclerView.Adapter adapter = rv.getAdapter();
        if (adapter == null) return;
        ManualParamAdapter paramAdapter = (ManualParamAdapter) adapter;
        final RecyclerView.LayoutManager layoutManager = rv.getLayoutManager();
        if (layoutManager == null) return;

        View snapView = findSnapView(layoutManager);
        if (snapView == null) return;
        // The starting point is the nearest enabled child, not necessarily the one exactly at the
        // centre.
        int lastPosition = layoutManager.getPosition(snapView);
        // 移动到下一个可停靠属性点
        int pos = -1;
        List<ParameterOption> items = paramAdapter.getItems();
        if (items == null || items.size() == 0) return;
        // Already on the last item, so there is nothing further to move to.
        if (lastPosition == (items.size() - 1)) return;
        // Takes the first enabled item after the current one. For example, from position 2 with
        // item 3 disabled and item 4 enabled, pos becomes 4.
        for (int i = lastPosition + 1; i < items.size(); ++i) {
            if (items.get(i).enabled) {
                pos = i;
                break;
            }
        }
        if (pos == -1) return;
        Logger.log(logTag, "下个可停靠的下标 " + pos);
        // Only laid-out items can be targeted; an off-screen next option leaves the list unmoved.
        View targetView = layoutManager.findViewByPosition(pos);
        if (targetView == null) return;
        // The recorded states are reset to IDLE so an earlier drag does not make the stop of this
        // scroll set pendingSnap and report a second time.
        scrollTracker.fill(RecyclerView.SCROLL_STATE_IDLE);
        int[] snapDistance = calculateDistanceToFinalSnap(layoutManager, targetView);
        if (snapDistance[0] != 0 || snapDistance[1] != 0) {
            if (smoothScroll) {
                recyclerView.smoothScrollBy(snapDistance[0], snapDistance[1]);
            } else {
                recyclerView.scrollBy(snapDistance[0], snapDistance[1]);
            }
        }

        // Callback
        if (!callback) return;
        // The listener is told the target position immediately, before any smooth scroll has
        // finished.
        if (listenerRef == null || listenerRef.get() == null) return;
        listenerRef.get().onSnap(parameterId, pos, autoSelect);
    }

    public void snapToPrevious(boolean smoothScroll, boolean callback) {
        if (recyclerView == null) return;
        JXManualParameterRecyclerView rv = (JXManualParameterRecyclerView) recyclerView;
        final RecyclerView.Adapter adapter = rv.getAdapter();
        if (adapter == null) return;
        ManualParamAdapter paramAdapter = (ManualParamAdapter) adapter;
        final RecyclerView.LayoutManager layoutManager = rv.getLayoutManager();
        if (layoutManager == null) return;

        View snapView = findSnapView(layoutManager);
        if (snapView == null) return;
        int lastPosition = layoutManager.getPosition(snapView);
        // 移动到上一个可停靠属性点
        int pos = -1;
        List<ParameterOption> items = paramAdapter.getItems();
        if (items == null || items.size() == 0) return;
        // The scan below walks backward to the first enabled item; starting from position 0 it
        // finds nothing and the method returns.
        if (lastPosition > (items.size() - 1)) return;
        for (int i = lastPosition - 1; i >= 0; --i) {
            if (items.get(i).enabled) {
                pos = i;
                break;
            }
        }
        if (pos == -1) return;
        Logger.log(logTag, "下个可停靠的下标 " + pos);
        View targetView = layoutManager.findViewByPosition(pos);
        if (targetView == null) return;
        int[] snapDistance = calculateDistanceToFinalSnap(layoutManager, targetView);
        if (snapDistance[0] != 0 || snapDistance[1] != 0) {
            if (smoothScroll) {
                recyclerView.smoothScrollBy(snapDistance[0], snapDistance[1]);
            } else {
                recyclerView.scrollBy(snapDistance[0], snapDistance[1]);
            }
        }

        if (!callback) return;
        if (listenerRef == null || listenerRef.get() == null) return;
        listenerRef.get().onSnap(parameterId, pos, autoSelect);
    }

    /**
     * Moves without animation. A pos outside the item list, or an empty list, is ignored.
     */
    public void snapToPosition(int pos, boolean callback) {
        if (recyclerView == null) return;
        JXManualParameterRecyclerView rv = (JXManualParameterRecyclerView) recyclerView;
        final RecyclerView.Adapter adapter = rv.getAdapter();
        if (adapter == null) return;
        ManualParamAdapter paramAdapter = (ManualParamAdapter) adapter;
        List<ParameterOption> items = paramAdapter.getItems();
        if (items == null || items.size() == 0) return;
        // 判断range
        if (pos < 0 || pos >= items.size()) return;
        final RecyclerView.LayoutManager layoutManager = rv.getLayoutManager();
        if (layoutManager == null) return;

        View targetView = layoutManager.findViewByPosition(pos);
        // When the target is already laid out, it is centred at once and the listener is called
        // synchronously.
        if (targetView != null) {
            int[] snapDistance = calculateDistanceToFinalSnap(layoutManager, targetView);
            if (snapDistance[0] != 0 || snapDistance[1] != 0) {
                recyclerView.scrollBy(snapDistance[0], snapDistance[1]);
            }
            if (callback) {
                if (listenerRef != null && listenerRef.get() != null) {
                    listenerRef.get().onSnap(parameterId, pos, autoSelect);
                }
            }
            return;
        }
        // Otherwise the target is scrolled into the layout first; nothing happens if the centred
        // option already is pos.
        View snapView = findSnapView(layoutManager);
        if (snapView == null) return;
        int lastPosition = layoutManager.getPosition(snapView);
        if (lastPosition == pos) return;
        // 直接滚动到指定位置
        layoutManager.scrollToPosition(pos);
        // scrollToPosition only requests a layout, so the item is centred once that pass has run.
        rv.post(new Runnable() {
            @Override
            public void run() {
                // Looked up again after the layout pass; if it is still not laid out, no centring
                // or callback happens.
                View target = layoutManager.findViewByPosition(pos);
                if (target == null) return;
                int[] snapDistance = calculateDistanceToFinalSnap(layoutManager, target);
                if (snapDistance[0] != 0 || snapDistance[1] != 0) {
                    rv.scrollBy(snapDistance[0], snapDistance[1]);
                }

                if (!callback) return;
                if (listenerRef == null || listenerRef.get() == null) return;
                listenerRef.get().onSnap(parameterId, pos, autoSelect);
            }
        });
    }

    /**
     * 是否是自动选择参数
     */
    public void setAutoSelect(boolean autoSelect) {
        // Changes whether onScrolled reports positions live, and the flag passed to every onSnap
        // call.
        this.autoSelect = autoSelect;
    }

    public void setParameterId(int parameterId) {
        this.parameterId = parameterId;
    }

    /**
     * 自动滚动到合适位置
     */
    public void snapToTargetExistingView() {
        // Smooth-scrolls the nearest enabled child to the centre.
        if (recyclerView == null) return;

        final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null) return;

        final View snapView = findSnapView(layoutManager);
        if (snapView == null) return;
        int pos = layoutManager.getPosition(snapView);

        int[] snapDistance = calculateDistanceToFinalSnap(layoutManager, snapView);
        if (snapDistance[0] != 0 || snapDistance[1] != 0) {
            recyclerView.smoothScrollBy(snapDistance[0], snapDistance[1]);
        }
        // pendingSnap is consumed even when no listener is registered. The reported pos is the
        // position chosen before the smooth scroll starts.
        if (pendingSnap) {
            pendingSnap = false;
            if (listenerRef != null && listenerRef.get() != null) {
                // 通知监听器当前参数id停靠在第pos个位置
                listenerRef.get().onSnap(parameterId, pos, autoSelect);
            }
        }
    }
}
