/*
 * Shows the signed-in user's avatar and nickname under a welcome image, with a menu of account
 * actions and a logout button, all built in code inside bodyLayout. onTopLayoutReady adds the
 * views in an order that lets each one's constraints reference the view above it. initViews then
 * fills them from Session.loginModel and creates the AccountSettingPresenter. Menu taps and server
 * results come back through the AccountSettingView methods, and logout passes through a
 * confirmation dialog whose sure click asks the presenter to log out. Avatar and nickname refresh
 * when broadcasts arrive for the two keys passed to updateListPopup.
 */
package com.pelrono.dratanix.activitys.me.account.setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import app.camera.pages.CircleImageDrawable;
import app.dialog.MessageDialog;
import app.home.module.SpacingItemDecoration;
import app.notification.NotificationRegistrar;
import app.util.ViewRotationUtils;

import com.aochuan.dratanix.R;
import com.bumptech.glide.Glide;
import com.pelrono.dratanix.activitys.JXBaseToolbarActivity;
import com.pelrono.dratanix.activitys.main.JXMainActivity;
import com.pelrono.dratanix.activitys.me.account.setting.cancellation.JXCancellationActivity;
import com.pelrono.dratanix.activitys.me.account.setting.modifyPwd.JXModifyPwdActivity;
import com.pelrono.dratanix.activitys.me.account.setting.persionInfo.JXPersonInfoActivity;
import com.pelrono.dratanix.components.partCircleView.JXPartCircleView;
import com.pelrono.dratanix.network.model.JXLoginModel;

import toolbar.ToolbarConfig;

import image.transform.CircleCropTransformation;

import session.Session;

import toast.ToastUtils;

import java.util.ArrayList;

public class JXAccountSettingActivity extends JXBaseToolbarActivity implements View.OnClickListener, AccountSettingPresenter.AccountSettingView, NotificationRegistrar.ActionListener {

    public ImageView welcomeImage;
    public TextView nicknameView;
    public ImageView avatarView;
    public Button logoutButton;
    public RecyclerView  menuList;
    /**
     * Captured from Session.loginModel in initViews; the broadcast refreshes read this same
     * object, so they show only changes written into it.
     */
    public JXLoginModel loginModel;
    public AccountSettingPresenter presenter;
    public static final  String TAG="JXAccountSettingActivity";

    public static void start(Context context) {
        Intent intent = new Intent(context, JXAccountSettingActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void showToast(String tip) {
        ToastUtils.show(this,tip);
    }

    @Override
    public void onMenuSelected(int index) {
        // Positions follow the order of AccountSettingPresenter.buildItems; other values do
        // nothing.
        switch (index){
            case 0:{
                openPersonInfo();
                break;
            }
            case 1:{
                openModifyPwd();
                break;
            }
            case 2:{
                openCancellation();
                break;
            }
        }
    }

    @Override
    public void onBackButtonClick(ImageButton bt) {
        finish();
    }

    @Override
    public void onFinished(String message) {
        // The message is not shown; each call starts JXMainActivity through
        // startActivityUnlessTop.
        startActivityUnlessTop(JXMainActivity.class);
    }

    @Override
    public ToolbarConfig getThemeConfig() {
        ToolbarConfig config = new ToolbarConfig();
        config.title = getString(R.string.account_setting);

        return config;
    }




    @Override
    public void onTopLayoutReady() {
        // The order is required: the circle view and avatar anchor to welcomeImage's id, the
        // nickname to the avatar's and the menu list to the nickname's, so a different order would
        // read a field that is still null.
        addWelcomeImage(bodyLayout);
        addCircleView(bodyLayout);
        addAvatarView(bodyLayout);
        addNicknameView(bodyLayout);
        addMenuList(bodyLayout);
        addLogoutButton(bodyLayout);
    }

    @Override
    public void initViews() {
        loginModel= Session.loginModel;
        // With no login in the session, the avatar and nickname are left unset, but the presenter
        // and menu are still set up.
        if(null!=loginModel){

            // The placeholder is main_logo drawn through CircleImageDrawable, so it looks round
            // while Glide loads.
            Bitmap srcBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.main_logo);
            CircleImageDrawable circleDrawable = new CircleImageDrawable(getResources(), srcBitmap);
            // A missing or empty avatar_url loads main_logo instead, and CircleCropTransformation
            // makes the result circular.
            Glide.with(this)
                    .load(loginModel.avatar_url == null || loginModel.avatar_url.isEmpty()
                            ? R.drawable.main_logo
                            : loginModel.avatar_url)
                    .placeholder(circleDrawable)
                    .transform(new CircleCropTransformation(this, true))
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(avatarView);
            nicknameView.setText(loginModel.nickname==null||loginModel.nickname.isEmpty()?"":loginModel.nickname);
        }
        if(null==presenter){
            presenter=new AccountSettingPresenter(this);
            presenter.setView(this);
        }
        // The menu adapter is attached only if addMenuList has already created menuList.
        if(menuList!=null){
            AccountMenuAdapter adapter=presenter.getAdapter();
            menuList.setAdapter(adapter);
        }
        // These are the same two keys matched in onBroadcastReceived.
        showListPopup(this);
        ArrayList<String>keys=new ArrayList<>();
        keys.add("Key_Community_Avatar_Changed");
        keys.add("Key_Community_Info_Changed");
        updateListPopup(keys);
    }

    @Override
    public void initListeners() {
        if(null!=logoutButton){
            logoutButton.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the logout button is handled here, and it opens the confirmation dialog instead of
        // logging out directly.
        if(null!=logoutButton&&view.getId()==logoutButton.getId()){
            requestLogout();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the list popup opened in initViews, after the base class teardown.
        dismissListPopup();
    }

    @Override
    public void onSureClick(int style) {
        dismissMessageDialog();
        // styleD is the style requestLogout uses, so only the logout confirmation reaches the
        // presenter; any other dialog is just dismissed.
        if(style==MessageDialog.styleD){
            // A missing session, an empty token or no presenter each stop here without logging
            // out.
            if(loginModel==null){
                return;
            }
            String token=loginModel.token;
            if(token==null||token.isEmpty()){
                return;
            }
            if(presenter==null){
                return;
            }
            presenter.logout(this,loginModel.token);
        }
    }


    public final void requestLogout() {
        showMessageDialog(getString(R.string.account_setting_logout_caption),0, MessageDialog.styleD,2);

    }
    public final void openCancellation() {
        Intent intent = new Intent(this, JXCancellationActivity.class);
        startActivityWithSlideIn(intent);
    }

    public final void openModifyPwd() {
        JXModifyPwdActivity.launch(this);
    }

    public final void openPersonInfo() {
        JXPersonInfoActivity.start(this);
    }
    public final void addNicknameView(ConstraintLayout bodyLayout){
        int bodyLayoutId=bodyLayout.getId();
        nicknameView=new TextView(this);
        ViewRotationUtils.ensureViewId(nicknameView);
        nicknameView.setTextSize(24);
        nicknameView.setTextColor(Color.BLACK);
        nicknameView.setTypeface(null, Typeface.BOLD);
        ConstraintLayout.LayoutParams layoutParams=new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT,ConstraintLayout.LayoutParams.WRAP_CONTENT);
        // Example: with screenHeight 2000 px, the nickname sits 40 px below the avatar.
        layoutParams.topMargin=(int)(screenHeight*0.02);
        layoutParams.leftToLeft=bodyLayoutId;
        layoutParams.rightToRight=bodyLayoutId;
        layoutParams.topToBottom=avatarView.getId();
        bodyLayout.addView(nicknameView,layoutParams);
    }

    public final void addAvatarView(ConstraintLayout bodyLayout) {
        int bodyLayoutId=bodyLayout.getId();
        avatarView=new ImageView(this);
        ViewRotationUtils.ensureViewId(avatarView);
        avatarView.setFocusable(false);
        ConstraintLayout.LayoutParams layoutParams=new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT,ConstraintLayout.LayoutParams.WRAP_CONTENT);

        // Example: screenHeight 2000 and density 3 give a 240 px square avatar 80 px below the
        // welcome image.
        layoutParams.topMargin=(int)(screenHeight*0.04);
        layoutParams.width= (int) (density*80);
        layoutParams.height= (int) (density*80);
        layoutParams.leftToLeft=bodyLayoutId;
        layoutParams.rightToRight=bodyLayoutId;
        layoutParams.topToBottom=welcomeImage.getId();
        bodyLayout.addView(avatarView,layoutParams);
    }

    public final void addLogoutButton(ConstraintLayout bodyLayout) {
        int bodyLayoutId=bodyLayout.getId();
        logoutButton=new Button(this);
        ViewRotationUtils.ensureViewId(logoutButton);
        logoutButton.setText(R.string.account_setting_logout);
        logoutButton.setTextColor(Color.WHITE);
        logoutButton.setTypeface(null, Typeface.BOLD);
        logoutButton.setTextSize(16);
        logoutButton.setBackground(createRoundedDrawable(Color.RED,0, 30));
        ConstraintLayout.LayoutParams layoutParams=new ConstraintLayout.LayoutParams (ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);

        // The explicit width and height replace the MATCH_CONSTRAINT values given to the
        // constructor, giving a 170 by 60 dp button.
        layoutParams.width=(int) (density*170);
        layoutParams.height= (int) (density*60);

        layoutParams.leftToLeft=bodyLayoutId;
        layoutParams.rightToRight=bodyLayoutId;
        layoutParams.bottomToBottom=bodyLayoutId;
        // The bottom margin is a tenth of the screen height, for example 200 px on a 2000 px
        // screen.
        layoutParams.bottomMargin=(int) (screenHeight*0.1);
        bodyLayout.addView(logoutButton,layoutParams);
    }

    @Override
    public void onBroadcastReceived(String key, Intent intent) {
        if(key.equals("Key_Community_Avatar_Changed")){
            // Reloads the avatar from loginModel as initViews does, but with a plain main_logo
            // placeholder.
            if(avatarView==null||loginModel==null){
                return;
            }
            Glide.with(this)
                    .load(loginModel.avatar_url == null || loginModel.avatar_url.isEmpty()
                            ? R.drawable.main_logo
                            : loginModel.avatar_url)
                    .placeholder(R.drawable.main_logo)
                    .transform(new CircleCropTransformation(this, true))
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(avatarView);
        } else if(key.equals("Key_Community_Info_Changed")){
            if(nicknameView==null||loginModel==null){
                return;
            }
            // Unlike initViews, the nickname is set as it is, without the empty check.
            nicknameView.setText(loginModel.nickname);
        }

    }

    public final void addCircleView(ConstraintLayout bodyLayout) {
        int bodyLayoutId=bodyLayout.getId();
        JXPartCircleView circleView=new JXPartCircleView(this);
        ConstraintLayout.LayoutParams layoutParams=new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT,ConstraintLayout.LayoutParams.WRAP_CONTENT);
        // The circle view starts 32% of the screen height below the welcome image and stretches to
        // the bottom of bodyLayout; it is added before the avatar, so views added later draw on
        // top of it.
        layoutParams.topMargin=(int)(screenHeight*0.32);
        layoutParams.leftToLeft=bodyLayoutId;
        layoutParams.rightToRight=bodyLayoutId;
        layoutParams.topToBottom=welcomeImage.getId();
        layoutParams.bottomToBottom=bodyLayoutId;
        bodyLayout.addView(circleView,layoutParams);
    }
    public final void addMenuList(ConstraintLayout bodyLayout) {
        int bodyLayoutId=bodyLayout.getId();
        menuList=new RecyclerView(this);
        ViewRotationUtils.ensureViewId(menuList);
        SpacingItemDecoration itemDecoration=new SpacingItemDecoration(0,0,0, 20);
        menuList.addItemDecoration(itemDecoration);
        // The width fills the body minus the side margins, and the list starts 2.7% of the screen
        // height below the nickname.
        ConstraintLayout.LayoutParams layoutParams=new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT,ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        layoutParams.leftMargin= (int) (density * 25); // 左边距 25dp
        layoutParams.rightMargin= (int) (density * 25); // 右边距 25dp
        layoutParams.topMargin=(int) (screenHeight * 0.027);
        layoutParams.leftToLeft=bodyLayoutId;
        layoutParams.rightToRight=bodyLayoutId;
        layoutParams.topToBottom=nicknameView.getId();
        bodyLayout.addView(menuList,layoutParams);
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        menuList.setLayoutManager(linearLayoutManager);
    }
    public final void addWelcomeImage(ConstraintLayout bodyLayout) {
        int bodyLayoutId=bodyLayout.getId();
        welcomeImage=new ImageView(this);
        ViewRotationUtils.ensureViewId(welcomeImage);
        welcomeImage.setImageResource(R.drawable.welcome);
        ConstraintLayout.LayoutParams layoutParams=new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT,ConstraintLayout.LayoutParams.WRAP_CONTENT);
        // The welcome image is the top anchor for the column: full width, 6% of the screen height
        // below the top of bodyLayout.
        layoutParams.topMargin=(int)(screenHeight*0.06);
        layoutParams.leftToLeft=bodyLayoutId;
        layoutParams.rightToRight=bodyLayoutId;
        layoutParams.topToTop=bodyLayoutId;
        bodyLayout.addView(welcomeImage,layoutParams);
    }
}
