/*
 * Supplies the account settings menu and handles logout for a view held by weak reference. The
 * three menu labels are built in a fixed order, and onItemClick forwards the clicked position so
 * the view can map 0, 1 and 2 to its screens. Server results come back through the ServerApi
 * callbacks, which clear the session or report to the view depending on the code.
 */
package com.pelrono.dratanix.activitys.me.account.setting;

import android.content.Context;

import app.network.api.ServerApi;

import androidx.annotation.Nullable;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.network.model.JXLoginModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import session.Session;

public class AccountSettingPresenter implements ChoiceButtonAdapter.OnItemClickListener , ServerApi.ResultCallback{
    public AccountMenuAdapter adapter;
    public WeakReference<AccountSettingView> viewRef;
    public Context context;
    public ServerApi  manager;
    public AccountSettingPresenter(Context  context) {
        this.context=context;
        List<String>items=buildItems(context);
        adapter = new AccountMenuAdapter(items, this);
        manager=new ServerApi();
        manager.setListener(this);
    }


    @Override
    public void onNetworkError() {

    }

    @Override

    public void onData(String message, int code, @Nullable Object data) {
        // Code 9 clears the session login and sends the view back through onFinished with the
        // server message; other codes are ignored here.
        if(code==9){
            Session.loginModel=null;
            if(null!=viewRef&&null!=viewRef.get()){
                viewRef.get().onFinished(message);
            }
        }
    }

    @Override
    public void  onResult(int code, String message) {
        if(null!=viewRef&&null!=viewRef.get()){
            // Code 2 only shows the message as a toast; any other code ends the screen through
            // onFinished.
            if(code==2){
                viewRef.get().showToast(message);
            }else{
                viewRef.get().onFinished(message);
            }

        }
    }
    public void logout(Context context, String token){
        // Without a token, nothing is cleared and no request is sent.
        if(token==null||token.isEmpty()){
            return;
        }
        // Local login state is cleared and the view notified before the server request goes out,
        // so the user leaves the screen whatever the request's outcome.
        Session.loginModel=null;
        JXLoginModel.Local_LoginInfoClearFromCache(this.context);
        if(null!=viewRef&&null!=viewRef.get()){
            String tip=context.getString(R.string.logout_suc);
            viewRef.get().onFinished(tip);
        }
        manager.logout(this.context,token);

    }

    @Override
    public void onItemClick(int position) {
        if(null!=viewRef&&null!=viewRef.get()){
            viewRef.get().onMenuSelected(position);
        }
    }
    public interface AccountSettingView {
        void showToast(String tip);

        void onMenuSelected(int position);

        void onFinished(String message);
    }

    public AccountMenuAdapter getAdapter() {
        return adapter;
    }

    public final List<String> buildItems(Context context) {
        // The order matters: positions 0, 1 and 2 are what the view's onMenuSelected maps to its
        // screens.
        List<String> items = new ArrayList<>();
        items.add(context.getString(R.string.account_setting_modify_info));
        items.add(context.getString(R.string.account_setting_modify_pwd));
        items.add(context.getString(R.string.account_setting_account_cancellation));
        return items;
    }

    public void setView(AccountSettingView view) {
        viewRef = new WeakReference<>(view);
    }

}
