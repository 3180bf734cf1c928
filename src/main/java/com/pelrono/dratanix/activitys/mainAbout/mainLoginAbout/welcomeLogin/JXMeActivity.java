/*
 * Builds a welcome screen whose controls are made in code rather than in the layout file. onCreate
 * inflates activity_me, and initViews then adds a back icon, a bold welcome heading, and login and
 * register buttons to the me_root ConstraintLayout. Only after that does bindClickListeners attach
 * handlers. The three view fields are the shared state: the add methods fill them, while the
 * heading's anchor and the listener binding read them. Each click goes through a static handler
 * that calls back into the instance, either to close with an animation or to start the login or
 * register screen.
 */
package com.pelrono.dratanix.activitys.mainAbout.mainLoginAbout.welcomeLogin;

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
import com.pelrono.dratanix.activitys.aBase.BaseActivity;
import com.pelrono.dratanix.activitys.mainAbout.mainLoginAbout.login.JXLoginActivity;
import com.pelrono.dratanix.activitys.mainAbout.mainLoginAbout.register.JXRegisterActivity;

import views.ViewHelper;

public class JXMeActivity extends BaseActivity {
    
    // 前向引用视图变量
    public ImageView backIcon;
    public Button loginButton;
    public Button registerButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideSystemBars();
        setContentView(R.layout.activity_me);

        // initViews must run before bindClickListeners, because the binding skips any field that
        // is still null. Swapping the two calls would leave every control without a click handler,
        // and nothing would report an error.
        initViews();
        bindClickListeners();
    }

    public final void initViews() {
        // 主视图
        ConstraintLayout mainLayout = findViewById(R.id.me_root);

        // 添加返回按钮
        addBackButton(mainLayout);

        // 添加欢迎文本
        addWelcomeText(mainLayout);

        // 添加登录以及注册按钮
        addButtons(mainLayout);
    }

    /**
     * This must run before addWelcomeText. The welcome text is anchored below backIcon, and if
     * that field is still null, backIcon.getId() throws.
     */
    public final void addBackButton(ConstraintLayout parent) {
        int parentId = parent.getId();
        ImageView back = new ImageView(this);
        ViewHelper.applyStyle(back);
        back.setImageResource(R.drawable.menu_return);
        backIcon = back;
        // Both size arguments start at zero and are replaced below. Multiplying by screenDensity
        // turns dp into pixels, so at density 3.0 the icon is 90 by 90 px, 165 px from the top and
        // 45 px from the left.
        ConstraintLayout.LayoutParams backParams = new ConstraintLayout.LayoutParams(0, 0);
        backParams.topMargin = (int) (55 * screenDensity);
        backParams.leftMargin = (int) (15 * screenDensity);
        backParams.width = (int) (30 * screenDensity);
        backParams.height = (int) (30 * screenDensity);
        backParams.topToTop = parentId;
        backParams.leftToLeft = parentId;
        parent.addView(back, backParams);
    }

    public final void addWelcomeText(ConstraintLayout parent) {
        int parentId = parent.getId();
        TextView welcome = new TextView(this);
        welcome.setText(R.string.welcome_to_use);
        // getDimension already returns pixels, so the size is applied with COMPLEX_UNIT_PX to
        // avoid scaling it a second time.
        welcome.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.bigger_large_text_size));
        welcome.setTextColor(Color.WHITE);
        welcome.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
        welcome.setTypeface(null, Typeface.BOLD);
        ConstraintLayout.LayoutParams welParams = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);

        // This gap scales with screen height, not density: on a 2000 px tall screen it is
        // (int)(2000 * 0.018) = 36 px below the back icon.
        welParams.topMargin = (int) (screenHeight * 0.018);
        welParams.leftMargin = (int) (screenDensity * 30);
        welParams.leftToLeft = parentId;
        welParams.topToBottom = backIcon.getId();
        parent.addView(welcome, welParams);
    }

    public final void addButtons(ConstraintLayout parent) {
        addLoginButton(parent);
        addRegisterButton(parent);
    }

    public final void addLoginButton(ConstraintLayout parent) {
        int parentId = parent.getId();
        Button login = new Button(this);
        loginButton = login;

        ViewHelper.applyStyle(login);
        login.setText(R.string.login);
        login.setTypeface(null, Typeface.BOLD);
        login.setTextSize(16f);    // 设置按钮文字大小
        // A zero width and height mean match-constraint, so the percent fields below size the
        // button as 44% of the parent's width and 7.4% of its height.
        ConstraintLayout.LayoutParams loginParams = new ConstraintLayout.LayoutParams(
                (int) 0, 0);
        loginParams.leftMargin = (int) (15 * screenDensity);
        loginParams.bottomMargin = (int) (36 * screenDensity);
        loginParams.matchConstraintPercentWidth = (float) 0.44;
        loginParams.matchConstraintPercentHeight = (float) 0.074;
        loginParams.leftToLeft = parentId;
        loginParams.bottomToBottom = parentId;
        parent.addView(login, loginParams);

        // 1. 计算按钮高度的一半，作为完全圆角的半径
        double radius = (screenHeight * 0.074) / 2;
        // The radius is computed from screenHeight, so it equals half the button height only when
        // the parent is as tall as the screen. At 2000 px it is 148 / 2 = 74 px, truncated to int.
        int r = (int)radius;

        // 2. 创建 GradientDrawable
        GradientDrawable d = new GradientDrawable();
        d.setStroke(0, getResources().getColor(R.color.transparent));
        d.setCornerRadius(r);

        // 3. 普通状态：纯色背景
        d.setColor(Color.WHITE);
        // mutate gives this drawable its own state before the alpha is set to 255, which is fully
        // opaque.
        d.mutate().setAlpha(255);
        login.setBackground(d);
    }

    public final void addRegisterButton(ConstraintLayout parent) {
        int parentId = parent.getId();
        Button register = new Button(this);
        registerButton = register;

        ViewHelper.applyStyle(register);
        register.setText(R.string.register);
        // Unlike the login button, this one sets black text explicitly and takes its fill from the
        // register_btn_color resource instead of white.
        register.setTextColor(Color.BLACK);
        register.setTypeface(null, Typeface.BOLD);
        register.setTextSize(16f);    // 设置按钮文字大小

        ConstraintLayout.LayoutParams registerParams = new ConstraintLayout.LayoutParams(
                (int) 0, 0);

        // This mirrors the login button on the right edge, with the same percent size and 36 dp
        // bottom margin, so the two buttons line up along the bottom.
        registerParams.rightMargin = (int) (15 * screenDensity);
        registerParams.bottomMargin = (int) (36 * screenDensity);
        registerParams.matchConstraintPercentWidth = (float) 0.44;
        registerParams.matchConstraintPercentHeight = (float) 0.074;
        registerParams.rightToRight = parentId;
        registerParams.bottomToBottom = parentId;
        parent.addView(register, registerParams);

        // 1. 计算按钮高度的一半，作为完全圆角的半径
        double radius = (screenHeight * 0.074) / 2;
        int r = (int)radius;

        // 2. 创建 GradientDrawable
        GradientDrawable d = new GradientDrawable();
        d.setStroke(0, getResources().getColor(R.color.transparent));
        d.setCornerRadius(r);

        // 3. 普通状态：纯色背景
        d.setColor(getColor(R.color.register_btn_color));
        d.mutate().setAlpha(255);
        register.setBackground(d);
    }

    public final void openRegister() {
        JXRegisterActivity.start(this);
    }

    public final void openLogin() {
        JXLoginActivity.start(this);
    }

    public static void handleBackClick(JXMeActivity a) {
        a.finishWithAnimation();
    }

    public static void handleLoginClick(JXMeActivity a) {
        a.openLogin();
    }

    public static void handleRegisterClick(JXMeActivity a) {
        a.openRegister();
    }

    public final void bindClickListeners() {
        if (backIcon != null) backIcon.setOnClickListener(v -> handleBackClick(this));
        if (loginButton != null) loginButton.setOnClickListener(v -> handleLoginClick(this));
        if (registerButton != null) registerButton.setOnClickListener(v -> handleRegisterClick(this));
    }
}
