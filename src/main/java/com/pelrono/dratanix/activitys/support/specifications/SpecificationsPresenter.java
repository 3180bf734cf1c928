package com.pelrono.dratanix.activitys.support.specifications;

import android.content.Context;

import androidx.annotation.Nullable;

import app.network.api.ServerApi;

import com.pelrono.dratanix.network.model.JXSpecificationsModel;

import java.lang.ref.WeakReference;

import language.LanguageManager;

/**
 * Loads the manual index for the state reported by {@link #getLoginState()}.
 */
public class SpecificationsPresenter implements ServerApi.ResultCallback {

    public Context context;

    public ServerApi loader;

    /**
     * A weak reference keeps the presenter from holding the activity alive. Once the view is
     * collected, results are dropped.
     */
    public WeakReference<SpecificationsView> viewRef;

    /**
     * Creates the manual list presenter.
     *
     * @param context network context
     * @param view specifications view
     */
    public SpecificationsPresenter(Context context, SpecificationsView view) {
        this.context = context;
        viewRef = new WeakReference<>(view);
        loader = new ServerApi();
        // Results and failures come back through onData and onResult.
        loader.setListener(this);
    }

    /**
     * Loads the manual list selected by login state.
     *
     * @param loginState state returned by {@link #getLoginState()}
     */
    public void loadPage(int loginState) {
        loader.getSpecifications(context, loginState);
    }

    /**
     * Decides which manual list the user sees.
     *
     * @return 1 when the current language is unsupported, otherwise 0
     */
    public int getLoginState() {
        int loginState = 0;
        // The value depends only on the current language, not on any login. It is 1 when that
        // language is unsupported, else 0, and is passed unchanged to getSpecifications.
        if(!(LanguageManager.getInstance().getCurrentLanguage().isType1() || LanguageManager.getInstance().getCurrentLanguage().isType2())) {
            loginState = 1;
        }
        return loginState;
    }

    /**
     * Handles manual list response data.
     *
     * @param tag caller tag
     * @param type request type
     * @param data parsed server response model
     */
    @Override
    public void onData(String tag, int type, @Nullable Object data) {
        // Only responses of type 22 reach the view; others are ignored. data may be null, which
        // the view shows as an empty list.
        if (22 == type) {
            if (viewRef != null && viewRef.get() != null) {
                JXSpecificationsModel model = (JXSpecificationsModel)data;
                viewRef.get().onSpecificationsLoaded(tag, model);
            }
        }
    }

    /**
     * Notifies the view when a network error stops the manual list from loading.
     */
    @Override
    public void onNetworkError() {
        if (viewRef != null && viewRef.get() != null) {
            viewRef.get().onLoadFailed("Network error");
        }
    }

    /**
     * Notifies the view when loading the manual list fails.
     *
     * @param code server error code
     * @param errMsg error text
     */
    @Override
    public void onResult(int code, String errMsg) {
        // Only errMsg is forwarded; the error code is not used.
        if (viewRef != null && viewRef.get() != null) {
            viewRef.get().onLoadFailed(errMsg);
        }
    }

    /**
     * View callbacks for manual list loading.
     */
    public interface SpecificationsView {
        /**
         * Called when the manual list has been loaded.
         *
         * @param tag request tag
         * @param data specification list
         */
        void onSpecificationsLoaded(String tag, JXSpecificationsModel data);

        /**
         * Called when manual list loading fails.
         *
         * @param errMsg error text
         */
        void onLoadFailed(String errMsg);
    }
}
