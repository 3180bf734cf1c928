/*
 * Validates account form input, shows the view's loading state and forwards password and
 * verification requests to a ServerApi that the constructor creates and listens to. Replies come
 * back through the ResultCallback methods: onResult passes every code to showError, and onData
 * maps a few event codes to showInfo or showWarning. The view is held weakly and is set only by
 * attachView. Until then, requests still go out but no view method runs. Result code 3 also clears
 * the shared Session.loginModel, even when no view is attached.
 */
package com.pelrono.dratanix.activitys.me.account.setting.modifyPwd;

import android.content.Context;

import androidx.annotation.Nullable;

import app.network.api.ServerApi;

import app.util.Md5Util;

import java.lang.ref.WeakReference;

import language.LanguageManager;

import session.Session;

public class ModifyPwdPresenter implements ServerApi.ResultCallback {

    /**
     * 处理请求结果，结果码为 3 时清除当前登录信息，然后通知视图层
     *
     * @param result  结果码
     * @param comment 与结果码相关的描述信息
     */
    @Override
    public void onResult(int result, String comment) {
        if (result == 3) {
            Session.loginModel = null;
        }
        // The view may never have been attached or may already be collected; in either case the
        // session change above has already happened.
        if (viewRef == null || viewRef.get() == null) {
            return;
        }
        viewRef.get().showError(result, comment);
    }

    /**
     * Returns silently on an empty email or a missing ServerApi, so the view gets neither a
     * loading call nor an error; the constant 1 and languageType go to rateComment as given.
     */
    public void requestVerification(String email, int languageType) {
        // 参数校验
        if (email == null || email.isEmpty()) return;
        if (accountModel == null) return;
        // 验证通过，通知视图层显示加载框
        if (viewRef != null && viewRef.get() != null) viewRef.get().showLoading();
        accountModel.rateComment(context, email, 1, languageType);
    }

    public void changePassword(String accountName, String newPassword) {
        // 参数校验
        if (accountName == null || accountName.isEmpty()) return;
        if (newPassword == null || newPassword.isEmpty()) return;
        if (accountModel == null) return;
        // 验证通过，通知视图层显示加载框
        if (viewRef != null && viewRef.get() != null) viewRef.get().showLoading();
        accountModel.resetPassword(context, accountName, newPassword);
    }

    /**
     * @return 当前语言为默认语言时返回 0，否则返回 1
     */
    public int getLoginStatus() {
        int loginStatus = (LanguageManager.getInstance().getCurrentLanguage().isType1()) ? 0 : 1;
        return loginStatus;
    }


    @Override
    public void onData(String msg, int total, @Nullable Object details) {
        // 根据事件码通知视图层
        switch (total) {
            case 5:
            case 23:
                if (viewRef != null && viewRef.get() != null) {
                    viewRef.get().showInfo(msg);
                }
                break;
            case 6:
            case 27:
                if (viewRef != null && viewRef.get() != null) {
                    viewRef.get().showWarning(msg);
                }
                break;
        }
    }

    @Override
    public void onNetworkError() {
    }

    public interface ModifyPwdView {
        void showInfo(String msg);

        void showWarning(String msg);

        void showError(int result, String comment);

        void showLoading();
    }

    public Context context;
    public ServerApi accountModel;
    /**
     * Stays null until attachView runs, which is why every view call checks both the reference and
     * its target.
     */
    public WeakReference<ModifyPwdView> viewRef;

    public ModifyPwdPresenter(Context context) {
        this.context = context;
        accountModel = new ServerApi();
        // This registration is what sends onResult and onData back to this presenter for all four
        // request methods.
        accountModel.setListener(this);
    }


    /**
     * 重置密码，第三个参数经过哈希后再提交
     */
    public void resetPassword(String cm, String code, String newPassword, String confirmPwd) {
        // 参数校验
        if (cm == null || cm.isEmpty()) return;
        if (code == null || code.isEmpty()) return;
        if (newPassword == null || newPassword.isEmpty()) return;
        if (confirmPwd == null || confirmPwd.isEmpty()) return;
        // 验证通过，通知视图层显示加载框
        if (viewRef != null && viewRef.get() != null) viewRef.get().showLoading();
        // Runs after showLoading, so the view already shows loading; the Md5Util result replaces
        // newPassword before it goes to addComment.
        newPassword = Md5Util.md5(newPassword);
        accountModel.addComment(context, cm, code, newPassword, confirmPwd);
    }

    /**
     * 修改密码，新密码经过哈希后再提交
     */
    public void modifyPassword(String cm, String oldPwd, String newPwd) {
        // 参数校验
        if (cm == null || cm.isEmpty()) return;
        if (oldPwd == null || oldPwd.isEmpty()) return;
        if (newPwd == null || newPwd.isEmpty()) return;
        // 验证通过，通知视图层显示加载框
        if (viewRef != null && viewRef.get() != null) viewRef.get().showLoading();
        newPwd = Md5Util.md5(newPwd);
        accountModel.changeAvatar(context, cm, oldPwd, newPwd);
    }

    public void attachView(ModifyPwdView view) {
        // A later call replaces the earlier view; because the reference is weak, it does not keep
        // the view alive.
        viewRef = new WeakReference<>(view);
    }


}
