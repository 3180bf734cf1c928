/*
 * Callback for a refresh layout moving from one state to another, given both the old and the new
 * state.
 */
package app.refresh;

import androidx.annotation.RestrictTo;

import androidx.annotation.NonNull;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

import com.scwang.smartrefresh.layout.constant.RefreshState;

/**
 * 状态改变监听器
 */
public interface StateChangeListener {
    /**
     * The annotation limits intended callers to the library group and subclasses.
     */
    @RestrictTo({RestrictTo.Scope.LIBRARY, RestrictTo.Scope.LIBRARY_GROUP, RestrictTo.Scope.SUBCLASSES})
    void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState);
}
