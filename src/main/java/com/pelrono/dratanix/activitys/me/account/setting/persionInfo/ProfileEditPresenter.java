/*
 * Handles edits to the signed-in user's profile and avatar and sends them to the server through
 * its own ServerApi. Results come back to this presenter's onResult and onData. A successful
 * response copies the returned fields into the shared Session.loginModel and saves that model with
 * Local_LoginInfoToCache before the view is told. The view is held weakly and is checked on every
 * use, so calls made before setView, or after the view is gone, still update the session but show
 * nothing.
 */
package com.pelrono.dratanix.activitys.me.account.setting.persionInfo;

import android.content.Context;

import app.network.api.ServerApi;

import androidx.annotation.Nullable;

import com.pelrono.dratanix.network.model.JXAvatarModel;
import com.pelrono.dratanix.network.model.JXLoginModel;
import com.pelrono.dratanix.network.model.JXProfileModel;

import java.lang.ref.WeakReference;

import session.Session;

public class ProfileEditPresenter implements ServerApi.ResultCallback {
    /**
     * Null until setView runs, and the referent can be cleared at any time, so every use checks
     * both the reference and get().
     */
    public WeakReference<ProfileView> viewRef;
    public ServerApi api;
    public Context context;

    public ProfileEditPresenter(Context context) {
        this.context = context;
        api = new ServerApi();
        // Registering this presenter means every response to requests made through this api
        // instance arrives in onResult or onData below.
        api.setListener(this);
    }

    public void setView(ProfileView view) {
        viewRef = new WeakReference<>(view);
    }

    public void saveProfile(JXProfileModel profile, String avatarUrl) {
        if (profile == null) {
            return;
        }
        // A missing or empty avatar URL drops the whole save: no loading indicator, no request and
        // no error reaches the view.
        if (avatarUrl == null || avatarUrl.isEmpty()) {
            return;
        }
        if (viewRef != null && viewRef.get() != null) {
            viewRef.get().showLoading();
        }
        api.updateProfile(context, profile.nickname, profile.age, avatarUrl, profile.gender, profile.signature);
    }

    public void updateNickname(String nickname, String avatarUrl) {
        if (nickname == null) {
            return;
        }
        if (viewRef != null && viewRef.get() != null) {
            viewRef.get().showLoading();
        }
        // Only the nickname is validated; avatarUrl is passed on as given, null or empty included.
        api.fetchAvatar(context, nickname, avatarUrl);
    }

    @Override
    public void onResult(int requestType, String message) {
        // A type 3 failure clears the session login model, so any later onData update finds it
        // null and skips both the field copy and the cache write.
        if (requestType == 3) {
            Session.loginModel = null;
        }
        if (viewRef != null && viewRef.get() != null) {
            viewRef.get().showError(requestType, message);
        }
    }

    @Override
    public void onData(String id, int requestType, @Nullable Object data) {
        // Type 7 copies only avatar_url into the session, while type 8 copies gender, nickname,
        // age and signature; in both cases the id string goes to the view unchanged.
        if (requestType == 7) {
            // The cast assumes type 7 always carries a JXAvatarModel; any other payload type would
            // throw ClassCastException here.
            JXAvatarModel model = (JXAvatarModel) data;
            if (model != null && Session.loginModel != null) {
                Session.loginModel.avatar_url = model.avatar_url;
                JXLoginModel.Local_LoginInfoToCache(context, Session.loginModel);
            }
            if (viewRef != null && viewRef.get() != null) {
                viewRef.get().onAvatarUpdated(id);
            }
        } else if (requestType == 8) {
            JXProfileModel model = (JXProfileModel) data;
            if (model != null && Session.loginModel != null) {
                Session.loginModel.gender = model.gender;
                Session.loginModel.nickname = model.nickname;
                Session.loginModel.age = model.age;
                Session.loginModel.signature = model.signature;
                JXLoginModel.Local_LoginInfoToCache(context, Session.loginModel);
            }
            if (viewRef != null && viewRef.get() != null) {
                viewRef.get().onProfileUpdated(id);
            }
        }
    }

    @Override
    public void onNetworkError() {
    }

    public interface ProfileView {
        void showLoading();

        void onAvatarUpdated(String path);

        void onProfileUpdated(String json);

        void showError(int requestType, String message);
    }
}
