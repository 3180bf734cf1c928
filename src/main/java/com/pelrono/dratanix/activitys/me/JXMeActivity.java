/*
 * Builds a personal-center start screen in code on top of the activity_me layout: a back icon at
 * the top left, a bold welcome line under it, and two side-by-side rounded buttons at the bottom.
 * onCreate inflates the layout first so the me_root ConstraintLayout exists. initLayout then adds
 * the views and stores the icon and both buttons in public fields, and setClickListeners wires
 * those fields to closing this screen or opening the login or register screen. Sizes come from the
 * inherited density and screenHeight values, so the layout scales with the screen.
 */
package com.pelrono.dratanix.activitys.me;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.activitys.BaseActivity;
import com.pelrono.dratanix.activitys.me.login.JXLoginActivity;
import com.pelrono.dratanix.activitys.me.register.JXRegisterActivity;

import app.util.ViewRotationUtils;

/**
 * 用户个人中心Activity
 * - 显示欢迎信息
 * - 提供返回、登录、注册功能
 * - 采用约束布局实现
 */
public class JXMeActivity extends BaseActivity {

    /**
     * Set while the layout is built; the welcome text uses this view's id as its anchor, and
     * setClickListeners reads all three fields afterwards.
     */
    public ImageView backIcon;
    public Button loginButton;
    public Button registerButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideSystemBars();
        setContentView(R.layout.activity_me);

        // The views must exist before listeners are attached; calling setClickListeners first
        // would find null fields and attach nothing.
        initLayout();
        setClickListeners();
    }

    /**
     * Order matters: addWelcomeText dereferences backIcon, so addBackIcon must run first or a
     * NullPointerException is thrown.
     */
    public final void initLayout() {
        ConstraintLayout rootLayout = findViewById(R.id.me_root);
        addBackIcon(rootLayout);
        addWelcomeText(rootLayout);
        addButtons(rootLayout);
    }

    public final void addBackIcon(ConstraintLayout rootLayout) {
        int rootLayoutId = rootLayout.getId();

        ImageView icon = new ImageView(this);
        // The welcome text is constrained to this icon's bottom by id, so this call has to come
        // before that constraint is built; the TextView skips it because nothing refers to it.
        ViewRotationUtils.ensureViewId(icon);
        icon.setImageResource(R.drawable.menu_return);
        backIcon = icon;

        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);

        // Values are multiplied by density and cast to int, which truncates: with density 2.75, 15
        // becomes 41 px and 30 becomes 82 px.
        layoutParams.topMargin = (int) (55 * density);
        layoutParams.leftMargin = (int) (15 * density);
        // These replace the MATCH_CONSTRAINT size given to the constructor, so the icon is a fixed
        // square.
        layoutParams.width = (int) (30 * density);
        layoutParams.height = (int) (30 * density);

        layoutParams.leftToLeft = rootLayoutId;
        layoutParams.topToTop = rootLayoutId;

        rootLayout.addView(icon, layoutParams);
    }

    public final void addWelcomeText(ConstraintLayout rootLayout) {
        int rootLayoutId = rootLayout.getId();

        TextView textView = new TextView(this);
        textView.setText(R.string.welcome_to_use);
        // COMPLEX_UNIT_PX is used because getDimension already returns pixels; passing it as sp
        // would scale it a second time.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.bigger_large_text_size));
        textView.setTextColor(Color.WHITE);
        textView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
        textView.setTypeface(null, Typeface.BOLD);

        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT);

        // The gap below the back icon is 1.8% of screenHeight, e.g. 36 px when screenHeight is
        // 2000.
        layoutParams.topMargin = (int) (screenHeight * 0.018);
        layoutParams.leftMargin = (int) (30 * density);

        layoutParams.leftToLeft = rootLayoutId;
        layoutParams.topToBottom = backIcon.getId();

        rootLayout.addView(textView, layoutParams);
    }

    public final void addButtons(ConstraintLayout rootLayout) {
        addLoginButton(rootLayout);
        addRegisterButton(rootLayout);
    }

    public final void addLoginButton(ConstraintLayout rootLayout) {
        int rootLayoutId = rootLayout.getId();

        Button button = new Button(this);
        ViewRotationUtils.ensureViewId(button);
        button.setText(R.string.login);
        button.setTypeface(null, Typeface.BOLD);
        button.setTextSize(16);

        loginButton = button;

        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);

        layoutParams.leftMargin = (int) (15 * density);
        layoutParams.bottomMargin = (int) (36 * density);
        // With MATCH_CONSTRAINT these percentages size the button against the parent, 44% of its
        // width and 7.4% of its height, so the two buttons together take 88% of the width.
        layoutParams.matchConstraintPercentWidth = 0.44f;
        layoutParams.matchConstraintPercentHeight = 0.074f;

        layoutParams.leftToLeft = rootLayoutId;
        layoutParams.bottomToBottom = rootLayoutId;

        rootLayout.addView(button, layoutParams);

        // Half of 7.4% of screenHeight, e.g. 2000 gives 148 / 2 = 74 px; when the root is
        // screenHeight tall this is half the button height, so the ends are fully rounded.
        int radius = (int) ((screenHeight * 0.074) / 2);
        GradientDrawable btnDrawable = new GradientDrawable();
        btnDrawable.setStroke(0, getResources().getColor(R.color.transparent));
        btnDrawable.setCornerRadius(radius);
        btnDrawable.setColor(Color.WHITE);
        btnDrawable.mutate().setAlpha(255);

        button.setBackground(btnDrawable);
    }

    /**
     * 添加注册按钮
     */
    public final void addRegisterButton(ConstraintLayout rootLayout) {
        int rootLayoutId = rootLayout.getId();

        Button button = new Button(this);
        ViewRotationUtils.ensureViewId(button);
        button.setText(R.string.register);
        button.setTextColor(Color.BLACK);
        button.setTypeface(null, Typeface.BOLD);
        button.setTextSize(16);

        registerButton = button;

        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);

        // Mirrors the login button on the right edge; only the anchor side, text color and fill
        // color differ.
        layoutParams.rightMargin = (int) (15 * density);
        layoutParams.bottomMargin = (int) (36 * density);
        layoutParams.matchConstraintPercentWidth = 0.44f;
        layoutParams.matchConstraintPercentHeight = 0.074f;

        layoutParams.rightToRight = rootLayoutId;
        layoutParams.bottomToBottom = rootLayoutId;

        rootLayout.addView(button, layoutParams);

        int radius = (int) ((screenHeight * 0.074) / 2);
        GradientDrawable btnDrawable = new GradientDrawable();
        btnDrawable.setStroke(0, getResources().getColor(R.color.transparent));
        btnDrawable.setCornerRadius(radius);
        btnDrawable.setColor(getColor(R.color.register_btn_color));
        btnDrawable.mutate().setAlpha(255);

        button.setBackground(btnDrawable);
    }

    /**
     * Each field is checked for null, so a listener is attached only to views that initLayout
     * created.
     */
    public final void setClickListeners() {
        if (backIcon != null) {
            backIcon.setOnClickListener(view -> handleBackClick());
        }

        if (loginButton != null) {
            loginButton.setOnClickListener(view -> handleLoginClick());
        }

        if (registerButton != null) {
            registerButton.setOnClickListener(view -> handleRegisterClick());
        }
    }

    /**
     * Back closes this screen, while login and register open new screens without finishing this
     * one, so it stays beneath them.
     */
    private void handleBackClick() {
        finishWithSlideOut();
    }

    private void handleLoginClick() {
        navigateToLogin();
    }

    private void handleRegisterClick() {
        navigateToRegister();
    }

    public final void navigateToLogin() {
        JXLoginActivity.launchActivity(this);
    }

    public final void navigateToRegister() {
        JXRegisterActivity.launch(this);
    }
}
