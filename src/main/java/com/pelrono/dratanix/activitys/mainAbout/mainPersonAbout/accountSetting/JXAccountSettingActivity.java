/*
 * Shows the signed-in account's avatar and nickname above a list of account actions and a logout
 * button, inside a toolbar screen provided by the base activity. onContentReady creates and
 * anchors the views, onViewsReady wires the logout click, and onLayoutFinished fills in user data,
 * creates the presenter, sets the list adapter and registers the two change events that onAction
 * answers. List taps arrive through onItemClick and open other screens. Logout passes through a
 * confirmation dialog to the presenter, and the class implements the presenter's view callbacks
 * showToast and onBackToMain. onDestroy pairs the registration made in onLayoutFinished with
 * releaseImageSelector.
 */
package com.pelrono.dratanix.activitys.mainAbout.mainPersonAbout.accountSetting;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aochuan.dratanix.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.pelrono.dratanix.activitys.aBase.JXBaseToolbarActivity;
import com.pelrono.dratanix.activitys.mainAbout.main.JXMainActivity;
import com.pelrono.dratanix.activitys.mainAbout.mainLoginAbout.destroyAccount.JXCancellationActivity;
import com.pelrono.dratanix.activitys.mainAbout.mainLoginAbout.editPassword.JXModifyPwdActivity;
import com.pelrono.dratanix.activitys.mainAbout.mainPersonAbout.personalInfo.JXPersonInfoActivity;
import com.pelrono.dratanix.components.base.dialogView.JXBaseDialogView;
import com.pelrono.dratanix.components.commonAbout.dialog.messageDialog.JXCustomMessageDialog;
import com.pelrono.dratanix.components.mainAbout.littleAbout.partCircleView.JXPartCircleView;

import java.util.ArrayList;

import app.broadcast.BroadcastRegistry;
import app.dialog3.TextStyle;
import app.userinfo.UserInfoManager;
import image.transform.CircleCropTransformation;
import presenter.AccountPresenter;
import toast.ToastUtils;
import ui.video.SpacingItemDecoration;
import v2.ImageConfig;
import account.AccountInfo;
import settings.AppSettings;
import toolbar.ToolbarConfig;
import views.ViewHelper;
import drawables.BackgroundFactory;
import drawable.PlaceholderDrawable;
import adapter.SettingsAdapter;

/**
 * 账号设置页面 Activity
 *
 * <p>该页面用于展示当前用户的基本信息（头像、昵称），
 * 并提供多个账号相关操作项：
 * <ul>
 *     <li>个人信息编辑</li>
 *     <li>修改密码</li>
 *     <li>注销账户</li>
 *     <li>退出登录</li>
 * </ul>
 *
 * <p>主要功能包括：
 * <ul>
 *     <li>展示用户头像、昵称</li>
 *     <li>展示账号相关设置列表</li>
 *     <li>处理用户设置项点击事件（个人信息、修改密码、注销账户）</li>
 *     <li>处理用户退出登录操作</li>
 * </ul>
 *
 * <p>实现细节：
 * <ul>
 *     <li>实现 {@link AccountPresenter.AccountView} 接口，作为 MVP 架构中的视图层</li>
 *     <li>使用 {@link BroadcastRegistry.Listener} 接口处理社区成员呢信息变化和头像变化</li>
 *     <li>使用 RecyclerView 展示设置项列表</li>
 * </ul>
 *
 * <p>注意事项：
 * <ul>
 *     <li>依赖 {@link AccountPresenter} 进行数据操作和 UI 更新</li>
 *     <li>使用 {@link JXCustomMessageDialog} 显示退出登录确认框</li>
 *     <li>使用 {@link BroadcastRegistry} 处理社区成员呢信息变化</li>
 * </ul>
 */
public class JXAccountSettingActivity extends JXBaseToolbarActivity implements View.OnClickListener, AccountPresenter.AccountView, BroadcastRegistry.Listener {
    public static final String TAG = "JXAccountSettingActivity";

    /**
     * 启动 JXAccountSettingActivity 的静态方法。
     *
     * <p>使用示例：
     * <pre>
     * {@code
     * JXAccountSettingActivity.start(context);
     * }
     * </pre>
     *
     * @param context 上下文
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, JXAccountSettingActivity.class);
        context.startActivity(intent);
    }

    /**
     * 当前账号信息对象
     */
    public AccountInfo currentUser;

    /**
     * 账号管理器，负责数据加载与用户操作
     */
    public AccountPresenter accountPresenter;

    /**
     * 账号设置界面中的视图
     */
    public ImageView backgroundView, avatarView;
    /**
     * These fields are created by the add methods that onContentReady calls and stay null until
     * then. That is why onViewsReady, onAction and onClick check them before use.
     */
    public TextView nameView;
    public Button logoutButton;
    public RecyclerView settingsList;

    /**
     * The two event keys passed here must stay identical to the strings compared in onAction,
     * which has no branch for any other key.
     */
    private void initImageSelector() {
        initImageSelector(this);
        ArrayList<String> actions= new ArrayList<>();
        actions.add("Key_Community_Avatar_Changed");
        actions.add("Key_Community_Info_Changed");

        setImageSelection(actions);
    }

    @Override
    public void onLayoutFinished() {
        // 加载当前账号的头像与昵称
        currentUser = UserInfoManager.getInstance().getUserInfo();

        if (currentUser != null){
            Bitmap originalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.main_logo);
            PlaceholderDrawable placeholder = new PlaceholderDrawable(getResources(), originalBitmap);

            // Glide accepts either a URL string or a resource id, so a null or empty avatarUrl
            // falls back to the main_logo drawable. The placeholder built from that same image
            // shows while a URL loads.
            Object imageUrl = (currentUser.avatarUrl != null && !currentUser.avatarUrl.isEmpty()) ? currentUser.avatarUrl : R.drawable.main_logo;

            RequestBuilder<Drawable> requestBuilder = Glide.with(this)
                    .load(imageUrl)
                    .placeholder(placeholder)
                    .transform(new CircleCropTransformation(this, true))
                    .diskCacheStrategy(ImageConfig.CACHE_MODE);

            requestBuilder.into(avatarView);

            nameView.setText(currentUser.nickname != null && !currentUser.nickname.isEmpty() ? currentUser.nickname : "");
        }

        // The presenter is created only once and attached to this view, so a repeated call reuses
        // it. The adapter below is still fetched from it again on every call.
        if (accountPresenter == null) {
            this.accountPresenter = new AccountPresenter(this);
            accountPresenter.attachView(this);
        }

        if (settingsList != null){
            SettingsAdapter adapter = accountPresenter.createAdapter();
            settingsList.setAdapter(adapter);
        }

        initImageSelector();
    }

    @Override
    public ToolbarConfig getThemeConfig() {
        ToolbarConfig config = new ToolbarConfig();
        config.title = getString(R.string.account_setting);

        return config;
    }

    @Override
    public void onContentReady() {
        // The call order matters because of the anchors. The avatar and the divider anchor below
        // backgroundView, the name anchors below the avatar, and the list anchors below the name,
        // so each of these must follow the view it reads.
        addBackgroundView(bodyLayout);
        addDivider(bodyLayout);
        addAvatarView(bodyLayout);
        addNameView(bodyLayout);
        addSettingsList(bodyLayout);
        addLogoutButton(bodyLayout);
    }

    @Override
    public void onViewsReady() {
        if (logoutButton != null) logoutButton.setOnClickListener(this);
    }

    public final void addBackgroundView(ConstraintLayout parent){
        int parentId = parent.getId();

        backgroundView = new ImageView(this);
        ViewHelper.applyStyle(backgroundView);
        backgroundView.setImageResource(R.drawable.welcome);

        ConstraintLayout.LayoutParams bgParam = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        // Margins here scale with screen height: on a 2000 px screen the background image starts
        // 120 px below the top of the body.
        bgParam.topMargin = (int)(0.06 * screenHeight);
        bgParam.leftToLeft = parentId;
        bgParam.rightToRight = parentId;
        bgParam.topToTop = parentId;

        parent.addView(backgroundView, bgParam);
    }

    public final void addAvatarView(ConstraintLayout parent){
        int parentId = parent.getId();

        avatarView = new ImageView(this);
        ViewHelper.applyStyle(avatarView);
        avatarView.setFocusable(false);

        ConstraintLayout.LayoutParams avtParam = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        avtParam.topMargin = (int)(0.04 * screenHeight);
        // The avatar is a fixed 80 dp square, 240 px at density 3.0. Constraining both sides to
        // the parent centers it horizontally.
        float w = 80 * screenDensity;
        avtParam.width = (int)w;
        avtParam.height = (int)w;
        avtParam.leftToLeft = parentId;
        avtParam.rightToRight = parentId;
        avtParam.topToBottom = backgroundView.getId();

        parent.addView(avatarView, avtParam);
    }

    public final void addNameView(ConstraintLayout parent){
        int parentId = parent.getId();

        nameView = new TextView(this);
        ViewHelper.applyStyle(nameView);
        nameView.setTextSize(24f);
        nameView.setTextColor(Color.BLACK);
        nameView.setTypeface(null, Typeface.BOLD);

        ConstraintLayout.LayoutParams nameParam = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        nameParam.topMargin = (int)(0.02 * screenHeight);
        nameParam.leftToLeft = parentId;
        nameParam.rightToRight = parentId;
        nameParam.topToBottom = avatarView.getId();

        parent.addView(nameView, nameParam);
    }

    public final void addSettingsList(ConstraintLayout parent){
        int parentId = parent.getId();

        settingsList = new RecyclerView(this);
        ViewHelper.applyStyle(settingsList);
        settingsList.addItemDecoration(new SpacingItemDecoration(0, 0, 0, 20));

        // The list spans the width minus 25 dp on each side, and MATCH_CONSTRAINT makes its height
        // come from its constraints rather than its content.
        ConstraintLayout.LayoutParams listParam = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        listParam.leftMargin = (int)(25 * screenDensity);
        listParam.rightMargin = (int)(25 * screenDensity);
        listParam.topMargin = (int)(0.027 * screenHeight);
        listParam.leftToLeft = parentId;
        listParam.rightToRight = parentId;
        listParam.topToBottom = nameView.getId();

        parent.addView(settingsList, listParam);

        // A RecyclerView lays out nothing without a layout manager, so it is set here. The adapter
        // is attached later, in onLayoutFinished.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        settingsList.setLayoutManager(layoutManager);
    }

    public final void addDivider(ConstraintLayout parent){
        int parentId = parent.getId();
        JXPartCircleView divider = new JXPartCircleView(this);

        ConstraintLayout.LayoutParams partParam = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        // The divider is constrained to both the background's bottom and the parent's bottom with
        // wrap_content height, so it is centered in the space left after its top margin. That
        // margin is 640 px at a 2000 px screen height.
        partParam.topMargin = (int)(0.32 * screenHeight);
        partParam.leftToLeft = parentId;
        partParam.rightToRight = parentId;
        partParam.topToBottom = backgroundView.getId();
        partParam.bottomToBottom = parentId;

        parent.addView(divider, partParam);
    }

    public final void addLogoutButton(ConstraintLayout parent){
        int parentId = parent.getId();

        logoutButton = new Button(this);
        ViewHelper.applyStyle(logoutButton);
        logoutButton.setText(R.string.account_setting_logout);
        logoutButton.setTextColor(Color.WHITE);
        logoutButton.setTypeface(null, Typeface.BOLD);
        logoutButton.setTextSize(16f);

        int backgroundColor = Color.RED;
        int r = (int)(30 * screenDensity);
        int mark = 2;
        int alpha = 0;

        // The factory receives a red fill, an alpha of 0, a mark of 2 and a corner radius of 30
        // dp, which is 90 px at density 3.0.
        logoutButton.setBackground(BackgroundFactory.createBackground(backgroundColor, alpha, mark, r));

        // The zero sizes are replaced straight away with a fixed 170 by 60 dp. The button is
        // centered horizontally, 10% of the screen height above the bottom.
        ConstraintLayout.LayoutParams btnParam = new ConstraintLayout.LayoutParams(0, 0);
        btnParam.width = (int)(170 * screenDensity);
        btnParam.height = (int)(60 * screenDensity);
        btnParam.bottomMargin = (int)(0.1 * screenHeight);
        btnParam.leftToLeft = parentId;
        btnParam.rightToRight = parentId;
        btnParam.bottomToBottom = parentId;

        parent.addView(logoutButton, btnParam);
    }

    @Override
    public void onAction(String event, Intent intent) {
        // Both branches reload the user from UserInfoManager instead of reading the intent, so the
        // event only signals that something changed. The intent argument is not used.
        if (event.equals("Key_Community_Avatar_Changed")){
            if (avatarView != null){
                currentUser = UserInfoManager.getInstance().getUserInfo();
                if (currentUser == null) return;

                Object imageUrl = (currentUser.avatarUrl != null && !currentUser.avatarUrl.isEmpty()) ? currentUser.avatarUrl : R.drawable.main_logo;

                // Unlike onLayoutFinished, this request uses the main_logo resource itself as the
                // placeholder.
                RequestBuilder<Drawable> requestBuilder = Glide.with(this)
                        .load(imageUrl)
                        .placeholder(R.drawable.main_logo)
                        .transform(new CircleCropTransformation(this, true))
                        .diskCacheStrategy(ImageConfig.CACHE_MODE);

                requestBuilder.into(avatarView);
            }
        }else if (event.equals("Key_Community_Info_Changed")){
            if (nameView != null){
                currentUser = UserInfoManager.getInstance().getUserInfo();
                if (currentUser != null) nameView.setText(currentUser.nickname);
            }
        }
    }

    @Override
    public void onBackClick(ImageButton backButton) {
        finish();
    }

    /**
     * 处理视图点击事件
     *
     * <p>当前仅处理退出登录按钮的点击事件，弹出确认对话框
     *
     * @param v 被点击的视图
     */
    @Override
    public void onClick(View v) {
        // Only the logout button is given this listener, and matching by id keeps any other view
        // from opening the dialog.
        if (logoutButton == null) return;

        if (v.getId() == logoutButton.getId()) showLogoutDialog();
    }

    /**
     * 列表中项目点解回调
     *
     * <p>根据点击的设置项 index 分别跳转：
     * <ul>
     *     <li>0：个人信息页面</li>
     *     <li>1：修改密码页面</li>
     *     <li>2：注销账户页面</li>
     * </ul>
     *
     * @param index 被点击的设置项 index
     */
    @Override
    public void onItemClick(int index) {
        // Any index outside 0 to 2 is ignored, so an item added to the adapter needs a matching
        // case here before tapping it does anything.
        switch (index){
            case 0 : openPersonInfo(); break;
            case 1 : openModifyPassword(); break;
            case 2 : openCancellation(); break;
            default: break;
        }
    }

    /**
     * 打开个人信息编辑页面
     */
    public final void openPersonInfo(){
        JXPersonInfoActivity.launch(this);
    }

    /**
     * 打开修改密码页面
     */
    public final void openModifyPassword(){
        JXModifyPwdActivity.start(this);
    }

    /**
     * 打开注销账户页面
     */
    public final void openCancellation(){
        // Unlike the other two targets, which use their own static launchers, this screen is
        // started through startActivityWithAnim.
        Intent intent = new Intent(this, JXCancellationActivity.class);
        startActivityWithAnim(intent);
    }

    /**
     * 显示退出登录确认对话框
     *
     * <p>点击确定后将调用账号管理器执行退出操作
     */
    public final void showLogoutDialog(){
        String info = this.getString(R.string.account_setting_logout_caption);
        // The dialog is attached to rootLayout and reports the confirm tap through its listener
        // field.
        JXBaseDialogView dialog = new JXCustomMessageDialog(this, rootLayout, new TextStyle(), info);

        dialog.listener = new JXCustomMessageDialog.CustomDialogListener() {
            @Override
            public void onDialogSure(JXCustomMessageDialog dialogView) {
                // Logout needs a phone number. Confirming does nothing if there is no user, the
                // phone is null or empty, or no presenter exists yet.
                if (currentUser == null) return;
                if (TextUtils.isEmpty(currentUser.phone)) return;

                if (accountPresenter == null) return;
                accountPresenter.logout(JXAccountSettingActivity.this, currentUser.phone);
            }
        };

        dialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // super.onDestroy runs first, then releaseImageSelector pairs with the initImageSelector
        // call made in onLayoutFinished.
        releaseImageSelector();
    }

    @Override
    public void showToast() {
        // The toast text is read from AppSettings with this activity and the key 2, and shown
        // unchanged.
        String info = AppSettings.getValue(this, 2);
        ToastUtils.show(this, info);
    }

    @Override
    public void onBackToMain() {
        startActivityIfNotTop(JXMainActivity.class);
    }
}
