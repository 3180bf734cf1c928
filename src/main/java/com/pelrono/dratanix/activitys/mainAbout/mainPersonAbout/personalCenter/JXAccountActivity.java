/*
 * Builds a personal-center screen entirely in code: a banner, a part-circle view, a round avatar,
 * the nickname, and two stacked buttons for account settings and language change. onContentReady
 * adds the views in an order the constraints depend on. onViewsReady makes this activity the click
 * listener for both buttons. onLayoutFinished fills the avatar and name from UserInfoManager and
 * passes two keys to setImageSelection. When one of those keys arrives, onAction reads the user
 * info again and refreshes only the avatar or only the name. Both buttons start their target
 * screen and finish this one.
 */
package com.pelrono.dratanix.activitys.mainAbout.mainPersonAbout.personalCenter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.broadcast.BroadcastRegistry;

import com.aochuan.dratanix.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.pelrono.dratanix.activitys.aBase.JXBaseToolbarActivity;
import com.pelrono.dratanix.activitys.mainAbout.mainPersonAbout.accountSetting.JXAccountSettingActivity;
import com.pelrono.dratanix.activitys.mainAbout.mainPersonAbout.language.JXChangeLanguageActivity;
import com.pelrono.dratanix.components.mainAbout.littleAbout.partCircleView.JXPartCircleView;

import views.ViewHelper;
import drawables.BackgroundFactory;
import jg.RoundedAvatarDrawable;
import toolbar.ToolbarConfig;
import image.transform.CircleCropTransformation;
import app.userinfo.UserInfoManager;
import xj.AccountInfo;

import java.util.ArrayList;

public class JXAccountActivity
        extends JXBaseToolbarActivity
        implements View.OnClickListener, BroadcastRegistry.Listener
{
    public static final String TAG = "JXAccountActivity";

    public static void start(Context context){
        Intent intent = new Intent(context, JXAccountActivity.class);
        context.startActivity(intent);
    }

    @Override
    public ToolbarConfig getThemeConfig() {
        ToolbarConfig config = new ToolbarConfig();
        config.title = getString(R.string.personal_center);
        return config;
    }

    /**
     * Order matters here. The part-circle and avatar views constrain to bannerView's id, the name
     * to avatarView's id, and the language button to accountSettingButton's id. Calling any of
     * them before the view it refers to exists would dereference a null field.
     */
    @Override
    public void onContentReady() {
        addBannerView(bodyLayout);
        addPartCircleView(bodyLayout);
        addAvatarView(bodyLayout);
        addNameView(bodyLayout);
        addAccountSettingButton(bodyLayout);
        addChangeLanguageButton(bodyLayout);
    }

    @Override
    public void onAction(String key, Intent value) {
        //更新我的头像
        if(key.equals("Key_Community_Avatar_Changed")) {
            if (avatarView != null) {
                AccountInfo info = UserInfoManager.getInstance().getUserInfo();
                currentUser = info;
                if (info != null) {
                    Glide.with(this)
                            .load(currentUser.avatarUrl == null || currentUser.avatarUrl.isEmpty() ? R.drawable.main_logo : currentUser.avatarUrl)
                            .placeholder(R.drawable.main_logo)
                            .transform(new CircleCropTransformation(this, true))
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .into(avatarView);
                }
            }
        }else if (key.equals("Key_Community_Info_Changed")){
            if (nameView != null){
                AccountInfo info = UserInfoManager.getInstance().getUserInfo();
                currentUser = info;
                if (info != null){
                    nameView.setText(currentUser.nickname);
                }
            }
        }
    }

    @Override
    public void onViewsReady() {
        // Both buttons share this activity as their listener, and onClick tells them apart by view
        // id.
        if (changeLanguageButton != null){
            changeLanguageButton.setOnClickListener(this);
        }

        if (accountSettingButton != null) {
            accountSettingButton.setOnClickListener(this);
        }
    }

    @Override
    public void onLayoutFinished() {
        currentUser = UserInfoManager.getInstance().getUserInfo();
        // If no user info is available, the avatar and name stay unset until an onAction update
        // fills them.
        if (currentUser != null) {
            // The placeholder here is the logo wrapped in RoundedAvatarDrawable, while onAction
            // uses the plain logo resource as its placeholder.
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.main_logo);
            RoundedAvatarDrawable brush = new RoundedAvatarDrawable(getResources(), bitmap);
            Glide.with(this)
                    .load(currentUser.avatarUrl == null || currentUser.avatarUrl.isEmpty() ? R.drawable.main_logo : currentUser.avatarUrl)
                    .placeholder(brush)
                    .transform(new CircleCropTransformation(this, true))
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .into(avatarView);
            nameView.setText(currentUser.nickname == null || currentUser.nickname.isEmpty() ? "" : currentUser.nickname);
        }

        initImageSelector(this);
        // These are exactly the two keys onAction checks. A new kind of update needs a key added
        // here and a branch added there.
        ArrayList<String> keys = new ArrayList<>();
        keys.add("Key_Community_Avatar_Changed");
        keys.add("Key_Community_Info_Changed");
        setImageSelection(keys);
    }

    public final void addBannerView(ConstraintLayout layout) {
        int id = layout.getId();

        ImageView bannerView = new ImageView(this);
        ViewHelper.assignId(bannerView);
        bannerView.setImageResource(R.drawable.welcome);
        this.bannerView = bannerView;
        // The top margin is 6% of screen height, for example 120 px on a 2000 px tall screen.
        ViewGroup.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        ((ConstraintLayout.LayoutParams) params).topMargin = (int)(0.06 * screenHeight);
        ((ConstraintLayout.LayoutParams) params).leftToLeft = id;
        ((ConstraintLayout.LayoutParams) params).rightToRight = id;
        ((ConstraintLayout.LayoutParams) params).topToTop = id;
        layout.addView(bannerView, params);
    }

    public final void addPartCircleView(ConstraintLayout layout) {
        int id = layout.getId();

        JXPartCircleView partCircleView = new JXPartCircleView(this);
        // Stretched between the banner's bottom and the parent's bottom, with a top margin of 32%
        // of screen height (640 px at 2000 px). It gets no id because no other view constrains to
        // it.
        ViewGroup.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        ((ConstraintLayout.LayoutParams) params).topMargin = (int)(0.32 * screenHeight);
        ((ConstraintLayout.LayoutParams) params).leftToLeft = id;
        ((ConstraintLayout.LayoutParams) params).rightToRight = id;
        ((ConstraintLayout.LayoutParams) params).topToBottom = bannerView.getId();
        ((ConstraintLayout.LayoutParams) params).bottomToBottom = id;
        layout.addView(partCircleView, params);
    }

    public final void addAvatarView(ConstraintLayout layout) {
        int id = layout.getId();

        ImageView avatarView = new ImageView(this);
        ViewHelper.assignId(avatarView);
        avatarView.setFocusable(false);
        this.avatarView = avatarView;
        // The WRAP_CONTENT sizes are overwritten below with a fixed 80 dp square, which is 240 px
        // at density 3.0. It is centred horizontally and sits 4% of screen height below the
        // banner.
        ViewGroup.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        ((ConstraintLayout.LayoutParams) params).topMargin = (int)(0.04 * screenHeight);
        ((ConstraintLayout.LayoutParams) params).width = (int)(80 * screenDensity);
        ((ConstraintLayout.LayoutParams) params).height = (int)(80 * screenDensity);
        ((ConstraintLayout.LayoutParams) params).leftToLeft = id;
        ((ConstraintLayout.LayoutParams) params).rightToRight = id;
        ((ConstraintLayout.LayoutParams) params).topToBottom = bannerView.getId();
        layout.addView(avatarView, params);
    }

    public final void addNameView(ConstraintLayout layout) {
        int id = layout.getId();

        TextView nameView = new TextView(this);
        ViewHelper.assignId(nameView);
        // The one-argument setTextSize uses sp, so the text is 24 sp. The view is centred under
        // the avatar with a gap of 2% of screen height.
        nameView.setTextSize(24);
        nameView.setTextColor(Color.BLACK);
        nameView.setTypeface(null, Typeface.BOLD);
        this.nameView = nameView;
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        ((ConstraintLayout.LayoutParams) params).topMargin = (int)(0.02 * screenHeight);
        ((ConstraintLayout.LayoutParams) params).leftToLeft = id;
        ((ConstraintLayout.LayoutParams) params).rightToRight = id;
        ((ConstraintLayout.LayoutParams) params).topToBottom = avatarView.getId();
        layout.addView(nameView, params);
    }

    public final void addAccountSettingButton(ConstraintLayout layout) {
        int id = layout.getId();

        Button button = new Button(this);
        ViewHelper.assignId(button);
        button.setText(R.string.account_setting);
        button.setTextColor(Color.WHITE);
        button.setTypeface(null, Typeface.BOLD);
        button.setTextSize(16);
        button.setBackground(BackgroundFactory.createRoundedBackground(Color.BLACK, Color.TRANSPARENT, 2, (int) (30 * screenDensity)));
        accountSettingButton = button;
        // The 0, 0 size is replaced with 170 by 60 dp, for example 510 by 180 px at density 3.0.
        // The button is anchored to the parent's bottom with a margin of 10% of screen height.
        ViewGroup.LayoutParams params = new ConstraintLayout.LayoutParams(0, 0);
        ((ConstraintLayout.LayoutParams) params).width = (int)(170 * screenDensity);
        ((ConstraintLayout.LayoutParams) params).height = (int)(60 * screenDensity);
        ((ConstraintLayout.LayoutParams) params).bottomMargin = (int) (0.10 * screenHeight);
        ((ConstraintLayout.LayoutParams) params).leftToLeft = id;
        ((ConstraintLayout.LayoutParams) params).rightToRight = id;
        ((ConstraintLayout.LayoutParams) params).bottomToBottom = id;
        layout.addView(button, params);
    }

    public final void addChangeLanguageButton(ConstraintLayout layout) {
        int id = layout.getId();

        Button button = new Button(this);
        ViewHelper.assignId(button);
        button.setText(R.string.personal_center_change_language);
        button.setTextColor(Color.WHITE);
        button.setTypeface(null, Typeface.BOLD);
        button.setTextSize(16);
        button.setBackground(BackgroundFactory.createRoundedBackground(Color.BLACK, Color.TRANSPARENT, 2, (int) (30 * screenDensity)));
        changeLanguageButton = button;
        // Placed 20 dp above the account-setting button through bottomToTop, so it moves with that
        // button if its bottom margin changes.
        ViewGroup.LayoutParams params = new ConstraintLayout.LayoutParams(0, 0);
        ((ConstraintLayout.LayoutParams) params).width = (int)(170 * screenDensity);
        ((ConstraintLayout.LayoutParams) params).height = (int)(60 * screenDensity);
        ((ConstraintLayout.LayoutParams) params).bottomMargin = (int) (20 * screenDensity);
        ((ConstraintLayout.LayoutParams) params).leftToLeft = id;
        ((ConstraintLayout.LayoutParams) params).rightToRight = id;
        ((ConstraintLayout.LayoutParams) params).bottomToTop = accountSettingButton.getId();
        layout.addView(button, params);
    }

    public final void openAccountSetting() {
        JXAccountSettingActivity.start(this);
        // Finishing right after the start removes this screen from the back stack, so Back from
        // account settings does not return here.
        finish();
    }

    public final void openChangeLanguage(){
        JXChangeLanguageActivity.start(this);
        // Same pattern as openAccountSetting: this screen is closed once the language screen is
        // launched.
        finish();
    }

    @Override
    public void onClick(View v) {
        // Both checks run, with no else. A click on either button starts its screen and finishes
        // this activity.
        if (changeLanguageButton != null && v.getId() == changeLanguageButton.getId()) {
            openChangeLanguage();
        }

        if (accountSettingButton != null && v.getId() == accountSettingButton.getId()) {
            openAccountSetting();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the initImageSelector call in onLayoutFinished.
        releaseImageSelector();
    }

    public ImageView bannerView; //横幅
    public ImageView avatarView; //头像
    public TextView nameView; //用户名
    public Button changeLanguageButton; //更换语言
    public Button accountSettingButton; //账号设置
    /**
     * Holds the last value read from UserInfoManager. It is set in onLayoutFinished and again in
     * each onAction branch, and it may be null.
     */
    public AccountInfo currentUser;
}
