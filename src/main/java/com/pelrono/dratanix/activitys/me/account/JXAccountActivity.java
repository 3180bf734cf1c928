/*
 * Shows the signed-in user's personal center under a toolbar: a welcome banner, a decorative
 * circle view, the user's avatar and nickname, and two stacked buttons that open language or
 * account settings. The base class's onTopLayoutReady hook builds every view into rootLayout and
 * keeps references in fields; initViews then fills avatar and nickname from Session.loginModel,
 * and initListeners routes button clicks to onClick. Two community action keys are registered in
 * initViews, and when either arrives onBroadcastReceived refreshes the avatar or nickname;
 * dismissListPopup in onDestroy ends that.
 */
package com.pelrono.dratanix.activitys.me.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.aochuan.dratanix.R;
import com.bumptech.glide.Glide;
import com.pelrono.dratanix.activitys.JXBaseToolbarActivity;
import com.pelrono.dratanix.activitys.me.account.language.JXChangeLanguageActivity;
import com.pelrono.dratanix.activitys.me.account.setting.JXAccountSettingActivity;
import com.pelrono.dratanix.components.partCircleView.JXPartCircleView;
import com.pelrono.dratanix.network.model.JXLoginModel;

import java.util.ArrayList;

import app.camera.pages.CircleImageDrawable;
import image.transform.CircleCropTransformation;
import app.notification.NotificationRegistrar;
import session.Session;
import toolbar.ToolbarConfig;
import app.util.ViewRotationUtils;

/**
 * 账户管理Activity
 * 负责显示和管理用户账户相关信息
 */
public class JXAccountActivity extends JXBaseToolbarActivity
        implements View.OnClickListener,
        NotificationRegistrar.ActionListener {

    // region 常量定义
    public static final String TAG = JXAccountActivity.class.getSimpleName();
    // endregion

    // region UI组件
    public ImageView welcomeImage;
    /**
     * Assigned in onTopLayoutReady and read by initViews, initListeners and onBroadcastReceived,
     * which all rely on the views being created first.
     */
    public ImageView avatarImage;
    public TextView nicknameText;
    public Button changeLanguageButton;
    public Button accountSettingButton;
    // endregion

    // region 实例变量
    public JXLoginModel loginModel;
    // endregion

    // region 生命周期方法
    public static void start(Context context) {
        // A plain explicit Intent with no extras; the screen takes its data from Session, not from
        // the Intent.
        context.startActivity(new Intent(context, JXAccountActivity.class));
    }

    @Override
    public ToolbarConfig getThemeConfig() {
        // Only the title is set; every other toolbar option keeps the default of a new
        // ToolbarConfig.
        ToolbarConfig config = new ToolbarConfig();
        config.title = getString(R.string.personal_center);
        return config;
    }

    @Override
    public void onTopLayoutReady() {
        // Order is required: the circle view and avatar anchor to welcomeImage's id, the nickname
        // anchors to the avatar, and the language button sits above the account-setting button, so
        // each anchor must be added before the view that references it.
        addWelcomeImage(rootLayout);
        addCircleView(rootLayout);
        addAvatarImage(rootLayout);
        addNicknameText(rootLayout);
        addAccountSettingButton(rootLayout);
        addChangeLanguageButton(rootLayout);
    }

    @Override
    public void initViews() {
        // Assignment and null test in one step; with no login model the avatar stays empty and the
        // nickname unset.
        if ((loginModel = Session.loginModel) != null) {
            // The logo decoded here only serves as a circular placeholder while Glide loads the
            // real image.
            Bitmap defaultAvatar = BitmapFactory.decodeResource(
                    getResources(),
                    R.drawable.main_logo
            );

            CircleImageDrawable circularDrawable = new CircleImageDrawable(
                    getResources(),
                    defaultAvatar
            );

            // TextUtils.isEmpty treats null and an empty string alike, so a missing URL loads the
            // bundled logo resource, boxed as Integer, instead of a remote image.
            Glide.with(this)
                    .load(TextUtils.isEmpty(loginModel.avatar_url) ?
                            Integer.valueOf(R.drawable.main_logo) : loginModel.avatar_url)
                    .placeholder(circularDrawable)
                    .transform(new CircleCropTransformation(this, true))
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC)
                    .into(avatarImage);

            // A null or empty nickname is shown as an empty string.
            nicknameText.setText(TextUtils.isEmpty(loginModel.nickname) ?
                    "" : loginModel.nickname);
        }
        // The two keys listed here are the exact action strings onBroadcastReceived compares
        // against; a key without a matching branch there is ignored.
        showListPopup(this);
        ArrayList<String> filters = new ArrayList<>();
        filters.add("Key_Community_Avatar_Changed");
        filters.add("Key_Community_Info_Changed");
        updateListPopup(filters);
    }

    @Override
    public void initListeners() {
        // Null checks mean a button that onTopLayoutReady did not create simply gets no listener.
        if (changeLanguageButton != null) {
            changeLanguageButton.setOnClickListener(this);
        }

        if (accountSettingButton != null) {
            accountSettingButton.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        // Views are matched by id, so the two buttons must have different ids; both checks run
        // rather than an else-if chain.
        if (changeLanguageButton != null && view.getId() == changeLanguageButton.getId()) {
            openLanguageSettings();
        }

        if (accountSettingButton != null && view.getId() == accountSettingButton.getId()) {
            openAccountSettings();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Counterpart of showListPopup in initViews, run after super.onDestroy.
        dismissListPopup();
    }
    // endregion

    // region UI构建方法
    public final void addNicknameText(ConstraintLayout layout) {
        int layoutId = layout.getId();
        TextView textView = new TextView(this);
        ViewRotationUtils.ensureViewId(textView);

        textView.setTextSize(24);
        textView.setTextColor(Color.BLACK);
        textView.setTypeface(null, Typeface.BOLD);
        nicknameText = textView;

        ConstraintLayout.LayoutParams layoutParams =
                new ConstraintLayout.LayoutParams(
                        ConstraintLayout.LayoutParams.WRAP_CONTENT,
                        ConstraintLayout.LayoutParams.WRAP_CONTENT
                );
        // Constraining both left and right to the parent centers the wrap-content text; the top
        // margin is 2% of screenHeight, e.g. 40 px at 2000.
        layoutParams.topMargin = (int) (screenHeight * 0.02);
        layoutParams.leftToLeft = layoutId;
        layoutParams.rightToRight = layoutId;
        layoutParams.topToBottom = avatarImage.getId();

        layout.addView(textView, layoutParams);
    }

    public final void addAccountSettingButton(ConstraintLayout layout) {
        int layoutId = layout.getId();
        Button accountSettingBtn = new Button(this);
        ViewRotationUtils.ensureViewId(accountSettingBtn);

        accountSettingBtn.setText(R.string.account_setting);
        accountSettingBtn.setTextColor(Color.WHITE);
        accountSettingBtn.setTypeface(null, Typeface.BOLD);
        accountSettingBtn.setTextSize(16);
        accountSettingBtn.setBackground(
                createRoundedDrawable(Color.BLACK, 0, 30)
        );
        accountSettingButton = accountSettingBtn;

        ConstraintLayout.LayoutParams layoutParams =
                new ConstraintLayout.LayoutParams(
                        ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
                        ConstraintLayout.LayoutParams.MATCH_CONSTRAINT
                );
        // The fixed width and height replace the MATCH_CONSTRAINT size from the constructor; with
        // density 3 that is 510 × 180 px.
        layoutParams.width = (int) (170 * density);
        layoutParams.height = (int) (60 * density);
        // The button sits 10% of screenHeight above the bottom edge, e.g. 200 px at 2000, and the
        // language button stacks on top of it.
        layoutParams.bottomMargin = (int) (screenHeight * 0.1);
        layoutParams.leftToLeft = layoutId;
        layoutParams.rightToRight = layoutId;
        layoutParams.bottomToBottom = layoutId;

        layout.addView(accountSettingBtn, layoutParams);
    }

    public final void addAvatarImage(ConstraintLayout layout) {
        int layoutId = layout.getId();
        ImageView avatarView = new ImageView(this);
        ViewRotationUtils.ensureViewId(avatarView);

        avatarView.setFocusable(false);
        avatarImage = avatarView;

        ConstraintLayout.LayoutParams layoutParams =
                new ConstraintLayout.LayoutParams(
                        ConstraintLayout.LayoutParams.WRAP_CONTENT,
                        ConstraintLayout.LayoutParams.WRAP_CONTENT
                );
        layoutParams.topMargin = (int) (screenHeight * 0.04);
        // Overrides the WRAP_CONTENT size with a fixed 80-unit square, so the view's size does not
        // depend on the loaded image.
        layoutParams.width = (int) (80 * density);
        layoutParams.height = (int) (80 * density);
        layoutParams.leftToLeft = layoutId;
        layoutParams.rightToRight = layoutId;
        layoutParams.topToBottom = welcomeImage.getId();

        layout.addView(avatarView, layoutParams);
    }

    public final void addChangeLanguageButton(ConstraintLayout layout) {
        int layoutId = layout.getId();
        Button changeLanguageBtn = new Button(this);
        ViewRotationUtils.ensureViewId(changeLanguageBtn);

        changeLanguageBtn.setText(R.string.personal_center_change_language);
        changeLanguageBtn.setTextColor(Color.WHITE);
        changeLanguageBtn.setTypeface(null, Typeface.BOLD);
        changeLanguageBtn.setTextSize(16);
        changeLanguageBtn.setBackground(
                createRoundedDrawable(Color.BLACK, 0, 30)
        );
        changeLanguageButton = changeLanguageBtn;

        ConstraintLayout.LayoutParams layoutParams =
                new ConstraintLayout.LayoutParams(
                        ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
                        ConstraintLayout.LayoutParams.MATCH_CONSTRAINT
                );
        layoutParams.width = (int) (170 * density);
        layoutParams.height = (int) (60 * density);
        layoutParams.bottomMargin = (int) (20 * density);
        layoutParams.leftToLeft = layoutId;
        layoutParams.rightToRight = layoutId;
        // Anchors above the account-setting button with a 20-unit gap, so accountSettingButton
        // must already be set when this runs.
        layoutParams.bottomToTop = accountSettingButton.getId();

        layout.addView(changeLanguageBtn, layoutParams);
    }

    public final void addCircleView(ConstraintLayout layout) {
        int layoutId = layout.getId();
        // No id is assigned because no other view is constrained to the circle view.
        JXPartCircleView circleView = new JXPartCircleView(this);

        ConstraintLayout.LayoutParams layoutParams =
                new ConstraintLayout.LayoutParams(
                        ConstraintLayout.LayoutParams.MATCH_PARENT,
                        ConstraintLayout.LayoutParams.WRAP_CONTENT
                );
        // The top is tied below the welcome image with a margin of 32% of screenHeight and the
        // bottom to the parent, so ConstraintLayout's default 0.5 bias centers the wrap-content
        // view in the space left between them.
        layoutParams.topMargin = (int) (screenHeight * 0.32);
        layoutParams.leftToLeft = layoutId;
        layoutParams.rightToRight = layoutId;
        layoutParams.topToBottom = welcomeImage.getId();
        layoutParams.bottomToBottom = layoutId;

        layout.addView(circleView, layoutParams);
    }

    public final void addWelcomeImage(ConstraintLayout layout) {
        int layoutId = layout.getId();
        ImageView imageView = new ImageView(this);
        ViewRotationUtils.ensureViewId(imageView);

        imageView.setImageResource(R.drawable.welcome);
        welcomeImage = imageView;

        ConstraintLayout.LayoutParams layoutParams =
                new ConstraintLayout.LayoutParams(
                        ConstraintLayout.LayoutParams.MATCH_PARENT,
                        ConstraintLayout.LayoutParams.WRAP_CONTENT
                );
        // The banner spans the parent width and starts 6% of screenHeight from the top, e.g. 120
        // px at 2000; the avatar and circle view hang below it.
        layoutParams.topMargin = (int) (screenHeight * 0.06);
        layoutParams.leftToLeft = layoutId;
        layoutParams.rightToRight = layoutId;
        layoutParams.topToTop = layoutId;

        layout.addView(imageView, layoutParams);
    }
    // endregion

    // region 事件处理方法
    public final void openAccountSettings() {
        // finish() runs right after launching, so this screen is closed rather than left beneath
        // the settings screen.
        JXAccountSettingActivity.start(this);
        finish();
    }

    @Override
    public void onBroadcastReceived(String action, Intent intent) {
        // Reads the loginModel reference captured in initViews, not Session.loginModel again, so a
        // refresh shows new values only if that same object's fields were changed.
        if (action.equals("Key_Community_Avatar_Changed")) {
            if (avatarImage != null && loginModel != null) {
                // Same load rule as initViews, but the placeholder is the raw logo resource rather
                // than the circular drawable.
                Glide.with(this)
                        .load(TextUtils.isEmpty(loginModel.avatar_url) ?
                                Integer.valueOf(R.drawable.main_logo) : loginModel.avatar_url)
                        .placeholder(R.drawable.main_logo)
                        .transform(new CircleCropTransformation(this, true))
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC)
                        .into(avatarImage);
            }
        } else if (action.equals("Key_Community_Info_Changed")) {
            if (nicknameText != null && loginModel != null) {
                nicknameText.setText(loginModel.nickname);
            }
        }
    }

    public final void openLanguageSettings() {
        // Same pattern as openAccountSettings: launch the language screen, then close this one.
        JXChangeLanguageActivity.start(this);
        finish();
    }
    // endregion
}
