/*
 * Builds a login screen entirely in code inside the base toolbar activity's body layout, checks
 * the user's input, and passes the credentials to a LoginPresenter; the presenter's results come
 * back through the LoginView callbacks. onTopLayoutReady creates the views in a fixed order
 * because each builder anchors to a view stored by an earlier one. initViews then fills in the
 * dial code and picks the starting mode, and initListeners sends every tappable view to the single
 * onClick dispatcher. The login mode is kept only in phoneLayout's visibility: the phone row and
 * the email field share one position, and whichever is not shown is INVISIBLE. submitLogin reads
 * that visibility to choose between the phone path, which is validated per dial code, and the
 * email path.
 */
package com.pelrono.dratanix.activitys.me.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.activitys.JXBaseToolbarActivity;
import com.pelrono.dratanix.activitys.main.JXMainActivity;
import com.pelrono.dratanix.activitys.me.account.setting.modifyPwd.JXModifyPwdActivity;
import com.pelrono.dratanix.activitys.me.register.JXRegisterActivity;
import com.pelrono.dratanix.activitys.privacyPolicy.JXPrivacyPolicyActivity;
import com.pelrono.dratanix.activitys.terms.JXTermsActivity;
import com.pelrono.dratanix.components.cleanableEditText.JXCleanableEditText;
import com.pelrono.dratanix.components.countryRegionPicker.PickActivity;
import com.pelrono.dratanix.components.other.JXButton;
import com.pelrono.dratanix.components.pwdEditText.JXPwdEditText;
import com.pelrono.dratanix.network.model.JXLoginModel;

import app.util.ViewRotationUtils;
import app.util.Validator;
import language.LanguageManager;
import language2.LocaleOption;
import country.picker.Country;
import toolbar.ToolbarConfig;
import toast.ToastUtils;

/**
 * 登录页面：支持手机号登录与邮箱登录。
 */
public class JXLoginActivity extends JXBaseToolbarActivity implements View.OnClickListener, LoginPresenter.LoginView,
        JXCleanableEditText.InputCallback, JXPwdEditText.OnMaxLengthListener {
    public static final String TAG = "JXLoginActivity";
    /**
     * Created once in initViews with this activity as both context and view; submitLogin skips the
     * presenter call while it is still null.
     */
    public LoginPresenter loginPresenter;

    /**
     * Its visibility is the login-mode flag. VISIBLE means phone login, and anything else means
     * email login, for both submitLogin and toggleLoginMode.
     */
    public ConstraintLayout phoneLayout;
    /**
     * Holds the dial code with a leading "+", e.g. "+852". submitLogin drops the first character
     * before it chooses a validator.
     */
    public TextView countryCodeText;
    public JXCleanableEditText emailInput;
    public ConstraintLayout termsLayout;
    public JXCleanableEditText phoneInput;
    public ImageView countryArrow;
    public TextView toEmailLoginText;
    public JXPwdEditText pwdInput;
    public JXButton loginButton;
    /**
     * Reassigned by whichever agreement builder runs. It starts checked only in the
     * buildTermsRowChecked variant.
     */
    public CheckBox agreeCheckBox;
    public TextView termsText;
    public TextView privacyText;
    public TextView registerText;
    public TextView modifyPwdText;
    public ImageView welcomeImage;

    /**
     * These three sizes are computed in onTopLayoutReady before any builder runs. The builders
     * read them, so they are still zero until then.
     */
    public int leftMarginPx;
    public int rightMarginPx;
    public int fieldHeight;

    /**
     * Tags the picker launch so onActivityResult can tell its result apart from any other request.
     */
    public static final int REQUEST_COUNTRY_PICK = 447;

    // 最小点击间隔
    public static final int CLICK_INTERVAL_MS = 1000;
    /**
     * Shared by openTerms and openPrivacyPolicy, so a tap on one blocks the other for
     * CLICK_INTERVAL_MS. It starts at 0, which lets the first tap through.
     */
    public long lastClickTime = 0L;

    public static void launchActivity(Context context) {
        Intent intent = new Intent(context, JXLoginActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onBackButtonClick(ImageButton backImv) {
        finish();
    }

    @Override
    public ToolbarConfig getThemeConfig() {
        ToolbarConfig config = new ToolbarConfig();
        config.title = getString(R.string.login);
        return config;
    }

    @Override
    public void onTopLayoutReady() {
        // Margins are density-scaled, e.g. density 3.0 gives 30 * 3.0 = 90 px on each side.
        leftMarginPx = (int) (30 * density);
        rightMarginPx = (int) (30 * density);
        // Field height is 8% of the screen, e.g. a 2000 px screen gives (int) 160.0 = 160 px.
        fieldHeight = (int) (screenHeight * 0.08);

        // The order matters. The phone row and the email field anchor to welcomeImage, the
        // password field to phoneLayout, the toggle and agreement row to pwdInput, the login
        // button to termsLayout, and the register row to loginButton. Building any of them earlier
        // would dereference a null field.
        buildWelcomeImage(bodyLayout);
        buildPhoneLoginRow(bodyLayout);
        buildEmailInput(bodyLayout);
        buildPwdInput(bodyLayout);
        buildEmailLoginToggle(bodyLayout);
        buildAgreementRow(bodyLayout);
        buildLoginButton(bodyLayout);
        buildRegisterRow(bodyLayout);
    }

    @Override
    public void initViews() {
        // Guarded so that a repeated initViews call reuses the existing presenter instead of
        // replacing it.
        if (this.loginPresenter == null) {
            this.loginPresenter = new LoginPresenter(this, this);
        }

        // 根据当前地区设置区号
        String currentLang = LanguageManager.getInstance().getCurrentLanguage().locale.getCountry();
        // The dial code is looked up from the country of the current app language's locale. An
        // empty result falls back to "+86", so submitLogin always gets a label with a prefix
        // character to strip.
        String code = Country.getDialCode(this, currentLang);
        if (code.isEmpty()) {
            code = "+86";
        }
        if (countryCodeText != null) countryCodeText.setText(code);

        // 根据国家/地区显示登录方式
        if (Country.isPhoneLoginSupported(this, currentLang)) {
            // When Country.isPhoneLoginSupported is true, showEmailLogin makes the phone row
            // visible. Otherwise showPhoneLogin shows the email field, and the toggle is hidden so
            // the user cannot switch to the phone row.
            showEmailLogin();
        } else {
            showPhoneLogin();
            toEmailLoginText.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void initListeners() {
        // Each listener is null-guarded, so a view that was never built simply gets no handler.
        if (countryCodeText != null) countryCodeText.setOnClickListener(this);
        if (countryArrow != null) countryArrow.setOnClickListener(this);
        if (termsText != null) termsText.setOnClickListener(this);
        if (privacyText != null) privacyText.setOnClickListener(this);
        if (loginButton != null) loginButton.setOnClickListener(this);
        if (registerText != null) registerText.setOnClickListener(this);
        if (modifyPwdText != null) modifyPwdText.setOnClickListener(this);
        if (toEmailLoginText != null) toEmailLoginText.setOnClickListener(this);
    }

    @Override
    public void showLoading() {
        showLoadingView(5000);
    }

    @Override
    public void showError(String error) {
        // The loading view is dismissed first so that the toast is not shown under it.
        dismissLoadingIfShowing();
        ToastUtils.show(this, error);
    }

    @Override
    public void showCodeSent(String warn) {
    }

    @Override
    public void onLoginSuccess(String phone, JXLoginModel model) {
        dismissLoadingIfShowing();
        // Navigates to JXMainActivity. This activity is not finished here.
        startActivityUnlessTop(JXMainActivity.class);
    }

    @Override
    public void onTextTrimmed(String trimmed) {
    }

    @Override
    public void onMaxLengthExceeded() {
        // Both length callbacks from JXPwdEditText show the same message.
        ToastUtils.show(this, getString(R.string.maximum_input_length_reached));
    }

    @Override
    public void onMaxLengthReached() {
        ToastUtils.show(this, getString(R.string.maximum_input_length_reached));
    }

    public final void openCountryPicker() {
        // The picked country comes back through onActivityResult under REQUEST_COUNTRY_PICK.
        startActivityForResult(new Intent(this, PickActivity.class), REQUEST_COUNTRY_PICK);
    }

    public final void openRegister() {
        JXRegisterActivity.launch(this);
        // This activity finishes after launching registration, so Back from the register screen
        // does not return here.
        finish();
    }

    public final void openModifyPassword() {
        // Unlike openRegister, this does not finish, so the login screen stays underneath.
        JXModifyPwdActivity.launch(this);
    }

    public final void openTerms() {
        long now = System.currentTimeMillis();
        // For example, a tap at 10 000 ms after an accepted tap at 9 400 ms gives 600 < 1000 and
        // is ignored. Only an accepted tap updates lastClickTime.
        if (now - lastClickTime >= CLICK_INTERVAL_MS) {
            lastClickTime = now;
            Intent intent = new Intent(this, JXTermsActivity.class);
            startActivity(intent);
        }
    }

    public final void openPrivacyPolicy() {
        long now = System.currentTimeMillis();
        if (now - lastClickTime >= CLICK_INTERVAL_MS) {
            lastClickTime = now;
            Intent intent = new Intent(this, JXPrivacyPolicyActivity.class);
            startActivity(intent);
        }
    }

    public final void submitLogin() {
        // Input is trimmed, so whitespace-only input counts as empty in the checks below.
        String phone = phoneInput.getText().toString().trim();
        String email = emailInput.getText().toString().trim();
        String pwd = pwdInput.getText().toString().trim();
        boolean isAgree = agreeCheckBox.isChecked();

        // 非空校验
        if (phoneLayout.getVisibility() == View.VISIBLE) {
            if (phone.isEmpty()) {
                ToastUtils.show(this, getString(R.string.input_phone_num));
                return;
            }
        } else {
            if (email.isEmpty()) {
                ToastUtils.show(this, getString(R.string.input_email_address));
                return;
            }
        }
        // The checks run in order: identity, password, then agreement. Only the first one that
        // fails shows a toast.
        if (pwd.isEmpty()) {
            ToastUtils.show(this, getString(R.string.input_login_pwd));
            return;
        }
        if (!isAgree) {
            ToastUtils.show(this, getString(R.string.agree_privacy_terms_caption_login));
            return;
        }

        // 根据当前登录方式进行验证和提交
        if (phoneLayout.getVisibility() == View.VISIBLE) {
            // 手机号登录
            boolean validPhone = false;
            String errorMsg = getString(R.string.illegal_phone_number);
            String countryCode = countryCodeText.getText().toString().trim();
            // 去掉区号前的 "+"
            String countryCodeNior = countryCode.substring(1, countryCode.length());
            // For example, "+852" becomes "852" and picks the Hong Kong rule and message. Only
            // these four codes have a validator; any other code leaves validPhone false and is
            // refused with the generic illegal_phone_number message.
            if (countryCodeNior.equals("86")) {
                validPhone = Validator.isChineseMobile(phone);
            } else if (countryCodeNior.equals("852")) {
                validPhone = Validator.isPhoneStartingWith5Or6Or9(phone);
                errorMsg = getString(R.string.illegal_phone_number_hk);
            } else if (countryCodeNior.equals("853")) {
                validPhone = Validator.isPhoneStartingWith6(phone);
                errorMsg = getString(R.string.illegal_phone_number_mo);
            } else if (countryCodeNior.equals("886")) {
                validPhone = Validator.isPhoneStartingWith09(phone);
                errorMsg = getString(R.string.illegal_phone_number_tw);
            }

            if (!validPhone) {
                ToastUtils.show(this, errorMsg);
                return;
            }
            if (loginPresenter != null) {
                // The dial code is passed without the "+".
                loginPresenter.loginByPhone(phone, pwd, countryCodeNior);
            }
        } else {
            // 邮箱登录
            if (!Validator.isEmail(email)) {
                ToastUtils.show(this, getString(R.string.illegal_email));
                return;
            }
            if (loginPresenter != null) {
                // In email mode the presenter's sendVerificationCode receives the email and
                // password. showCodeSent has an empty body in this activity.
                loginPresenter.sendVerificationCode(email, pwd);
            }
        }
    }

    public final void toggleLoginMode() {
        // This returns early when the phone row was never built, because its visibility is the
        // only mode state.
        if (phoneLayout == null) return;
        // A visible phone row switches to the email field; otherwise the phone row is brought
        // back.
        if (phoneLayout.getVisibility() == View.VISIBLE) {
            showPhoneLogin();
        } else if (phoneLayout.getVisibility() != View.VISIBLE) {
            showEmailLogin();
        }
    }

    public final void showPhoneLogin() {
        // Hides the phone row and shows the email field, and sets the toggle label to
        // R.string.to_phone_login. INVISIBLE rather than GONE keeps the row's space, so pwdInput,
        // which is anchored to phoneLayout, does not move.
        if (phoneLayout != null && (phoneLayout.getVisibility() != View.INVISIBLE)) phoneLayout.setVisibility(View.INVISIBLE);
        if (emailInput != null && emailInput.getVisibility() != View.VISIBLE) emailInput.setVisibility(View.VISIBLE);
        if (toEmailLoginText != null) toEmailLoginText.setText(R.string.to_phone_login);
    }

    public final void showEmailLogin() {
        // Shows the phone row and hides the email field, and sets the toggle label to
        // R.string.to_email_login. The visibility checks avoid setting a state that is already in
        // place.
        if (phoneLayout != null && phoneLayout.getVisibility() != View.VISIBLE) phoneLayout.setVisibility(View.VISIBLE);
        if (emailInput != null && emailInput.getVisibility() == View.VISIBLE) emailInput.setVisibility(View.INVISIBLE);
        if (toEmailLoginText != null) toEmailLoginText.setText(R.string.to_email_login);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick for this request is handled. Cancelled or unrelated results leave
        // the label unchanged.
        if (requestCode == REQUEST_COUNTRY_PICK && resultCode == Activity.RESULT_OK) {
            Country picked = Country.parse(data.getStringExtra("country"));
            // For example, a parsed code of 853 gives "+853", which submitLogin later strips to
            // "853" for the Macau rule.
            countryCodeText.setText("+" + picked.code);
        }
    }

    @Override
    public void onClick(View view) {
        // Views are matched by id. This works because every built view received an id through
        // ensureViewId. The country code label and its arrow both open the picker.
        if (view.getId() == countryCodeText.getId()) {
            openCountryPicker();
        } else if (view.getId() == countryArrow.getId()) {
            openCountryPicker();
        } else if (view.getId() == termsText.getId()) {
            openTerms();
        } else if (view.getId() == privacyText.getId()) {
            openPrivacyPolicy();
        } else if (view.getId() == loginButton.getId()) {
            // The button's own canClick and recordClick pair gates repeat taps, separately from
            // the lastClickTime debounce.
            if (loginButton.canClick()) {
                loginButton.recordClick();
                submitLogin();
            }
        } else if (view.getId() == registerText.getId()) {
            openRegister();
        } else if (view.getId() == modifyPwdText.getId()) {
            openModifyPassword();
        } else if (view.getId() == toEmailLoginText.getId()) {
            toggleLoginMode();
        }
    }

    public final void buildWelcomeImage(ConstraintLayout parent) {
        int parentId = parent.getId();

        ImageView imageView = new ImageView(this);
        // An id is assigned before any sibling refers to it in a constraint.
        ViewRotationUtils.ensureViewId(imageView);
        imageView.setImageResource(R.drawable.welcome);
        welcomeImage = imageView;

        // A size of 0 in these params means match constraints.
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        // The top gap is 4% of the screen, e.g. 80 px on a 2000 px screen.
        lp.topMargin = (int) (screenHeight * 0.04);
        // 水平方向
        lp.leftToLeft = parentId;
        lp.rightToRight = parentId;
        // 顶部约束
        lp.topToTop = parentId;
        parent.addView(imageView, lp);
    }

    public final void buildPhoneLoginRow(ConstraintLayout parent) {
        int parentId = parent.getId();

        // 手机登录布局
        ConstraintLayout row = new ConstraintLayout(this);
        ViewRotationUtils.ensureViewId(row);
        phoneLayout = row;

        // Created with height 0 and then given fieldHeight, so the row has a fixed height. Its
        // 10.8% top margin below welcomeImage matches the email field, so the two overlap exactly.
        ConstraintLayout.LayoutParams rLp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, 0);
        rLp.height = fieldHeight;
        rLp.topMargin = (int) (screenHeight * 0.108);

        rLp.leftMargin = leftMarginPx;
        rLp.rightMargin = rightMarginPx;
        // 水平方向
        rLp.leftToLeft = parentId;
        rLp.rightToRight = parentId;
        // 顶部约束
        rLp.topToBottom = welcomeImage.getId();

        parent.addView(row, rLp);

        // 区号
        TextView codeText = new TextView(this);
        ViewRotationUtils.ensureViewId(codeText);
        // Starts empty. initViews fills in the dial code afterwards.
        codeText.setText("");
        codeText.setTextColor(Color.BLACK);
        countryCodeText = codeText;

        ConstraintLayout.LayoutParams codeLp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        codeLp.leftMargin = (int) (10 * density);
        codeLp.leftToLeft = row.getId();
        codeLp.topToTop = row.getId();
        codeLp.bottomToBottom = row.getId();
        row.addView(codeText, codeLp);

        // 箭头图标
        ImageView arrowIcon = new ImageView(this);
        ViewRotationUtils.ensureViewId(arrowIcon);
        arrowIcon.setImageResource(R.drawable.arrow_down);
        countryArrow = arrowIcon;

        ConstraintLayout.LayoutParams iconLp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        iconLp.leftMargin = (int) (3 * density);
        // The arrow sits just to the right of the code text, so it moves as the code's width
        // changes.
        iconLp.leftToRight = codeText.getId();
        iconLp.topToTop = row.getId();
        iconLp.bottomToBottom = row.getId();
        row.addView(arrowIcon, iconLp);

        // 手机号输入框
        JXCleanableEditText input = new JXCleanableEditText(this);
        ViewRotationUtils.ensureViewId(input);
        input.setHint(R.string.input_phone_num);
        input.setBackgroundDrawable(createRoundedDrawable(getResources().getColor(R.color.edit_text_bg_color), 0, 10));
        input.setPadding((int) (10 * density), 0, (int) (10 * density), 0);
        input.setRightDrawable(getDrawable(R.drawable.delete_icon));
        input.setTextSize(16f);
        input.setEllipsize(TextUtils.TruncateAt.END);
        // Numeric input type, so the soft keyboard offers digits for the phone number.
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setCallback(this);
        phoneInput = input;

        // With 0 by 0 and constraints on all sides, the field stretches from the arrow to the
        // row's right edge and fills the row's height.
        ConstraintLayout.LayoutParams inputLp = new ConstraintLayout.LayoutParams(0, 0);
        inputLp.leftToRight = arrowIcon.getId();
        inputLp.rightToRight = row.getId();
        inputLp.topToTop = row.getId();
        inputLp.bottomToBottom = row.getId();
        row.addView(input, inputLp);
    }

    public final void buildEmailInput(ConstraintLayout parent) {
        int parentId = parent.getId();

        // 邮箱输入框
        JXCleanableEditText input = new JXCleanableEditText(this);
        ViewRotationUtils.ensureViewId(input);
        input.setHint(R.string.input_email_address);
        input.setBackgroundDrawable(createRoundedDrawable(getResources().getColor(R.color.edit_text_bg_color), 0, 10));
        input.setPadding((int) (10 * density), 0, (int) (10 * density), 0);
        input.setRightDrawable(getDrawable(R.drawable.delete_icon));
        input.setTextSize(16f);
        input.setEllipsize(TextUtils.TruncateAt.END);
        input.setCallback(this);
        // Email input is capped at 100 characters.
        input.setMaxInputLen(100);
        // Starts hidden, so the screen opens in phone mode until initViews chooses otherwise.
        input.setVisibility(View.INVISIBLE);
        emailInput = input;

        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, 0);
        lp.height = fieldHeight;
        // The same anchor and margins as the phone row put this field in the same slot. Only
        // visibility decides which one the user sees.
        lp.topMargin = (int) (screenHeight * 0.108);
        lp.leftMargin = leftMarginPx;
        lp.rightMargin = rightMarginPx;
        // 水平方向
        lp.leftToLeft = parentId;
        lp.rightToRight = parentId;
        // 顶部约束
        lp.topToBottom = welcomeImage.getId();

        parent.addView(emailInput, lp);
    }

    public final void buildPwdInput(ConstraintLayout parent) {
        int parentId = parent.getId();

        JXPwdEditText pwd = new JXPwdEditText(this);
        ViewRotationUtils.ensureViewId(pwd);
        // Length events from the password field come back to onMaxLengthExceeded and
        // onMaxLengthReached.
        pwd.setListener(this);
        pwd.setHintText(R.string.input_pwd);
        pwdInput = pwd;

        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, 0);
        lp.height = fieldHeight;
        // A small gap of 1.35% of the screen, e.g. (int) 27.0 = 27 px on a 2000 px screen,
        // measured below phoneLayout. That row's slot is kept even while it is INVISIBLE.
        lp.topMargin = (int) (screenHeight * 0.0135);

        lp.leftMargin = leftMarginPx;
        lp.rightMargin = rightMarginPx;
        // 水平方向
        lp.leftToLeft = parentId;
        lp.rightToRight = parentId;
        // 顶部约束
        lp.topToBottom = phoneLayout.getId();

        parent.addView(pwd, lp);
    }

    public final void buildTermsRowUnchecked(ConstraintLayout parent) {
        int parentId = parent.getId();

        // 协议布局
        ConstraintLayout row = new ConstraintLayout(this);
        ViewRotationUtils.ensureViewId(row);
        termsLayout = row;

        ConstraintLayout.LayoutParams rLp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        // The gap below the password field leaves room for the mode toggle. For example, on a 2000
        // px screen with fieldHeight 160 it is (int) (67.0 + 320) = 387 px, while the toggle sits
        // 80 px below the same field.
        rLp.topMargin = (int) (screenHeight * 0.0335 + fieldHeight * 2);
        // 水平方向
        rLp.leftToLeft = parentId;
        rLp.rightToRight = parentId;
        // 顶部约束
        rLp.topToBottom = pwdInput.getId();

        parent.addView(row, rLp);

        // 复选框
        CheckBox checkBox = new CheckBox(this);
        ViewRotationUtils.ensureViewId(checkBox);
        // Starts unchecked, so in this variant the user must tick it before submitLogin proceeds.
        checkBox.setButtonDrawable(R.drawable.bg_check_box);
        checkBox.setText("");
        agreeCheckBox = checkBox;

        ConstraintLayout.LayoutParams cbLp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);

        cbLp.topToTop = row.getId();
        cbLp.bottomToBottom = row.getId();

        row.addView(checkBox, cbLp);

        // 协议文本
        TextView part1 = new TextView(this);
        ViewRotationUtils.ensureViewId(part1);
        // The four texts form one horizontal line: the lead-in, the terms link, the joining text
        // and the privacy link, each 10 dp after the previous one.
        part1.setText(getString(R.string.agree_privacy_terms_login));
        part1.setTextSize(14);

        ConstraintLayout.LayoutParams part1Lp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        part1Lp.leftMargin = (int) (10 * density);
        part1Lp.leftToRight = checkBox.getId();
        part1Lp.topToTop = row.getId();
        part1Lp.bottomToBottom = row.getId();

        row.addView(part1, part1Lp);

        TextView part2 = new TextView(this);
        ViewRotationUtils.ensureViewId(part2);
        part2.setText(getString(R.string.terms_of_use));
        part2.setTextSize(14);
        part2.setTextColor(getResources().getColor(R.color.register_btn_color));
        // Only the two link texts are stored, because onClick needs them. The plain texts are not
        // kept.
        termsText = part2;

        ConstraintLayout.LayoutParams part2Lp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        part2Lp.leftMargin = (int) (10 * density);
        part2Lp.leftToRight = part1.getId();
        part2Lp.topToTop = row.getId();
        part2Lp.bottomToBottom = row.getId();

        row.addView(part2, part2Lp);

        TextView part3 = new TextView(this);
        ViewRotationUtils.ensureViewId(part3);
        part3.setText(getString(R.string.agree_privacy_terms_key));
        part3.setTextSize(14);

        ConstraintLayout.LayoutParams part3Lp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        part3Lp.leftMargin = (int) (10 * density);
        part3Lp.leftToRight = part2.getId();
        part3Lp.topToTop = row.getId();
        part3Lp.bottomToBottom = row.getId();

        row.addView(part3, part3Lp);

        TextView part4 = new TextView(this);
        ViewRotationUtils.ensureViewId(part4);
        part4.setText(getString(R.string.privacy_notice));
        part4.setTextSize(14);
        part4.setTextColor(getResources().getColor(R.color.register_btn_color));
        privacyText = part4;

        ConstraintLayout.LayoutParams privacyLp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        privacyLp.leftMargin = (int) (10 * density);
        privacyLp.leftToRight = part3.getId();
        privacyLp.topToTop = row.getId();
        privacyLp.bottomToBottom = row.getId();

        row.addView(part4, privacyLp);
    }

    public final void buildAgreementRow(ConstraintLayout parent) {
        LocaleOption language = LanguageManager
                .getInstance()
                .getCurrentLanguage();
        // Languages where isType1 or isType2 is true get the single-line unchecked row; every
        // other language gets the two-line row with the box pre-checked.
        if (language.isType1() || language.isType2()) {
            buildTermsRowUnchecked(parent);
        } else {
            buildTermsRowChecked(parent);
        }
    }

    public final void buildTermsRowChecked(ConstraintLayout parent) {
        int parentId = parent.getId();

        // 协议布局
        ConstraintLayout row = new ConstraintLayout(this);
        ViewRotationUtils.ensureViewId(row);
        termsLayout = row;

        ConstraintLayout.LayoutParams rLp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        // The same top offset as the unchecked variant, so the login button lands in the same
        // place either way.
        rLp.topMargin = (int) (screenHeight * 0.0335 + fieldHeight * 2);
        // 水平方向
        rLp.leftToLeft = parentId;
        rLp.rightToRight = parentId;
        // 顶部约束
        rLp.topToBottom = pwdInput.getId();

        parent.addView(row, rLp);

        // The first inner row holds the checkbox and the lead-in text. termsRow below it holds the
        // terms and privacy links.
        ConstraintLayout checkBoxRow = new ConstraintLayout(this);
        ViewRotationUtils.ensureViewId(checkBoxRow);

        ConstraintLayout.LayoutParams cbrLp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        cbrLp.leftToLeft = row.getId();
        cbrLp.rightToRight = row.getId();
        cbrLp.topToTop = row.getId();

        row.addView(checkBoxRow, cbrLp);

        // 复选框
        CheckBox checkBox = new CheckBox(this);
        ViewRotationUtils.ensureViewId(checkBox);
        checkBox.setButtonDrawable(R.drawable.bg_check_box);
        checkBox.setText("");
        // Pre-checked, so in this variant the agreement check in submitLogin passes unless the
        // user unticks it.
        checkBox.setChecked(true);
        agreeCheckBox = checkBox;

        ConstraintLayout.LayoutParams cbLp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);

        cbLp.leftToLeft = checkBoxRow.getId();
        cbLp.topToTop = checkBoxRow.getId();
        cbLp.bottomToBottom = checkBoxRow.getId();

        checkBoxRow.addView(checkBox, cbLp);

        // 协议文本
        TextView part1 = new TextView(this);
        ViewRotationUtils.ensureViewId(part1);
        part1.setText(getString(R.string.agree_privacy_terms));
        part1.setTextSize(14);

        ConstraintLayout.LayoutParams part1Lp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        part1Lp.leftMargin = (int) (10 * density);
        part1Lp.leftToRight = checkBox.getId();
        part1Lp.rightToRight = checkBoxRow.getId();
        part1Lp.topToTop = checkBoxRow.getId();
        part1Lp.bottomToBottom = checkBoxRow.getId();

        checkBoxRow.addView(part1, part1Lp);

        // This second line sits 5 dp below checkBoxRow inside the same agreement container.
        ConstraintLayout termsRow = new ConstraintLayout(this);
        ViewRotationUtils.ensureViewId(termsRow);

        ConstraintLayout.LayoutParams termsRowLp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        termsRowLp.topMargin = (int) (density * 5);
        // 水平方向
        termsRowLp.leftToLeft = parentId;
        termsRowLp.rightToRight = parentId;
        // 顶部约束
        termsRowLp.topToBottom = checkBoxRow.getId();

        row.addView(termsRow, termsRowLp);

        TextView part2 = new TextView(this);
        ViewRotationUtils.ensureViewId(part2);
        part2.setText(getString(R.string.terms_of_use));
        part2.setTextSize(14);
        part2.setTextColor(getResources().getColor(R.color.register_btn_color));
        termsText = part2;

        ConstraintLayout.LayoutParams part2Lp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        part2Lp.leftMargin = (int) (10 * density);
        part2Lp.leftToLeft = termsRow.getId();
        part2Lp.topToTop = termsRow.getId();
        part2Lp.bottomToBottom = termsRow.getId();

        termsRow.addView(part2, part2Lp);

        TextView part3 = new TextView(this);
        ViewRotationUtils.ensureViewId(part3);
        part3.setText(getString(R.string.agree_privacy_terms_key));
        part3.setTextSize(14);

        ConstraintLayout.LayoutParams part3Lp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        part3Lp.leftMargin = (int) (10 * density);
        part3Lp.leftToRight = part2.getId();
        part3Lp.topToTop = termsRow.getId();
        part3Lp.bottomToBottom = termsRow.getId();

        termsRow.addView(part3, part3Lp);

        TextView part4 = new TextView(this);
        ViewRotationUtils.ensureViewId(part4);
        part4.setText(getString(R.string.privacy_notice));
        part4.setTextSize(14);
        part4.setTextColor(getResources().getColor(R.color.register_btn_color));
        privacyText = part4;

        ConstraintLayout.LayoutParams privacyLp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        privacyLp.leftMargin = (int) (10 * density);
        privacyLp.leftToRight = part3.getId();
        privacyLp.topToTop = termsRow.getId();
        privacyLp.bottomToBottom = termsRow.getId();

        termsRow.addView(part4, privacyLp);
    }

    public final void buildLoginButton(ConstraintLayout parent) {
        int parentId = parent.getId();

        JXButton button = new JXButton(this);
        ViewRotationUtils.ensureViewId(button);
        button.setText(R.string.login);
        button.setTextColor(Color.BLACK);
        button.setTypeface(null, Typeface.BOLD);
        button.setTextSize(16f);
        button.setBackground(createRoundedDrawable(getResources().getColor(R.color.register_btn_color), 0, 30));
        loginButton = button;

        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(0, 0);
        // The size is fixed in dp, e.g. density 3.0 gives 510 x 180 px.
        lp.width = (int) (170 * density);
        lp.height = (int) (60 * density);
        // The top gap is measured from termsLayout, which is the container from whichever
        // agreement builder ran.
        lp.topMargin = (int) (screenHeight * 0.04);
        // 水平方向
        lp.leftToLeft = parentId;
        lp.rightToRight = parentId;
        // 顶部约束
        lp.topToBottom = termsLayout.getId();

        parent.addView(button, lp);
    }

    public final void buildRegisterRow(ConstraintLayout parent) {
        int parentId = parent.getId();

        // 注册密码修改布局
        ConstraintLayout row = new ConstraintLayout(this);
        ViewRotationUtils.ensureViewId(row);
        int rowId = row.getId();

        ConstraintLayout.LayoutParams rLp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        rLp.topMargin = (int) (screenHeight * 0.04);
        // 水平方向
        rLp.leftToLeft = parentId;
        rLp.rightToRight = parentId;
        // 顶部约束
        rLp.topToBottom = loginButton.getId();

        parent.addView(row, rLp);

        // 注册布局
        ConstraintLayout register = new ConstraintLayout(this);
        ViewRotationUtils.ensureViewId(register);
        int registerId = register.getId();

        // Each half uses MATCH_CONSTRAINT width at 50% of the row. The register half is pinned
        // left and the modify half right.
        ConstraintLayout.LayoutParams rgLp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        rgLp.matchConstraintPercentWidth = 0.5f;
        rgLp.leftToLeft = rowId;
        rgLp.topToTop = rowId;
        rgLp.bottomToBottom = rowId;

        row.addView(register, rgLp);

        // 注册按钮
        TextView registerBtn = new TextView(this);
        ViewRotationUtils.ensureViewId(registerBtn);
        registerBtn.setText(R.string.account_setting_click_for_register);
        registerBtn.setTextSize(16);
        registerBtn.setTypeface(null, Typeface.BOLD);
        registerBtn.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        registerText = registerBtn;

        ConstraintLayout.LayoutParams rbLp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        // Constrained on all four sides of its half, so the text is centred within the left 50%.
        rbLp.leftToLeft = registerId;
        rbLp.rightToRight = registerId;
        rbLp.topToTop = registerId;
        rbLp.bottomToBottom = registerId;

        register.addView(registerBtn, rbLp);

        // 密码修改布局
        ConstraintLayout modify = new ConstraintLayout(this);
        ViewRotationUtils.ensureViewId(modify);
        int modifyId = modify.getId();

        ConstraintLayout.LayoutParams mLp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        mLp.matchConstraintPercentWidth = 0.5f;
        mLp.rightToRight = rowId;
        mLp.topToTop = rowId;
        mLp.bottomToBottom = rowId;

        row.addView(modify, mLp);

        // 修改密码按钮
        TextView modifyBtn = new TextView(this);
        ViewRotationUtils.ensureViewId(modifyBtn);
        modifyBtn.setText(R.string.account_setting_modify_pwd_title);
        modifyBtn.setTextSize(16);
        modifyBtn.setTypeface(null, Typeface.BOLD);
        modifyBtn.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        modifyPwdText = modifyBtn;

        ConstraintLayout.LayoutParams mbLp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        // Centred the same way within the right half.
        mbLp.leftToLeft = modifyId;
        mbLp.rightToRight = modifyId;
        mbLp.topToTop = modifyId;
        mbLp.bottomToBottom = modifyId;

        modify.addView(modifyBtn, mbLp);
    }

    public final void buildEmailLoginToggle(ConstraintLayout parent) {
        int parentId = parent.getId();

        TextView toggle = new TextView(this);
        ViewRotationUtils.ensureViewId(toggle);
        // The starting label matches the one showEmailLogin sets. initViews may replace it.
        toggle.setText(R.string.to_email_login);
        toggle.setTextSize(16);
        toggle.setTypeface(null, Typeface.BOLD);
        toggle.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        toEmailLoginText = toggle;

        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        // Constrained only on the left, so the toggle sits at the left margin just under the
        // password field.
        lp.leftMargin = leftMarginPx;
        lp.rightMargin = rightMarginPx;
        lp.topMargin = (int) (screenHeight * 0.04);
        // 水平方向
        lp.leftToLeft = parentId;
        // 顶部约束
        lp.topToBottom = pwdInput.getId();

        parent.addView(toggle, lp);
    }
}
