/*
 * Builds a sign-up screen entirely in code, where the user registers with either a phone number
 * and country dial code or an email address, plus a verification code, a password typed twice and
 * an agreement checkbox. onTopLayoutReady creates the rows into bodyLayout and stores them in
 * fields. initViews and initListeners then read those fields, so they rely on the layout having
 * been built first. In phone mode, a captcha must pass before the presenter checks the account; in
 * email mode, the presenter is asked for a code directly. submitRegister validates every field and
 * hands the result to the presenter, which answers through showError, onCodeSent and
 * onRegisterSuccess. The current mode is stored only as the visibility of phoneLayout, which
 * several methods read to choose their branch.
 */
package com.pelrono.dratanix.activitys.me.register;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.aochuan.dratanix.R;
import com.geetest.gtcaptcha4.alicom.AlicomCaptcha4Client;
import com.geetest.gtcaptcha4.alicom.AlicomCaptcha4Config;
import com.pelrono.dratanix.activitys.JXBaseToolbarActivity;
import com.pelrono.dratanix.activitys.main.JXMainActivity;
import com.pelrono.dratanix.activitys.me.account.setting.persionInfo.JXPersonInfoActivity;
import com.pelrono.dratanix.activitys.privacyPolicy.JXPrivacyPolicyActivity;
import com.pelrono.dratanix.activitys.terms.JXTermsActivity;
import com.pelrono.dratanix.components.cleanableEditText.JXCleanableEditText;
import com.pelrono.dratanix.components.countryRegionPicker.PickActivity;
import com.pelrono.dratanix.components.other.JXButton;
import com.pelrono.dratanix.components.other.JXCountButton;
import com.pelrono.dratanix.components.pwdEditText.JXPwdEditText;

import java.util.HashMap;

import app.net.NetworkUtils;
import app.util.ViewRotationUtils;
import app.util.Validator;
import country.picker.Country;
import language.LanguageManager;
import language2.LocaleOption;
import app.gl.Logger;
import toast.ToastUtils;
import toolbar.ToolbarConfig;

/**
 * Acts as the presenter's view, the edit fields' input callback, the password fields' max-length
 * listener and the countdown button's listener, so all these widgets report back to this one
 * object.
 */
public class JXRegisterActivity extends JXBaseToolbarActivity implements View.OnClickListener, RegisterPresenter.RegisterView, JXCleanableEditText.InputCallback, JXPwdEditText.OnMaxLengthListener, JXCountButton.CountDownListener {
    /**
     * Tag passed to Logger when the captcha result is logged.
     */
    public static final String TAG = "JXRegisterActivity";
    /**
     * Request code sent with the country picker intent in openCountryPicker and matched in
     * onActivityResult; both places must use the same value or the picked country is ignored.
     */
    public static final int REQUEST_COUNTRY_PICK = 447;
    /**
     * Minimum gap between openings of the terms and privacy pages. Both pages share lastClickTime,
     * so a tap on terms at t=0 followed by privacy at t=600 is dropped, because 600 < 1000.
     */
    public static final int CLICK_INTERVAL_MS = 1000;

    /**
     * Holds the dial code, arrow and phone field. Its visibility is the only record of the current
     * mode: VISIBLE means phone mode, anything else means email mode.
     */
    public ConstraintLayout phoneLayout;
    public JXCleanableEditText phoneEditText;
    /**
     * Always shows the dial code with a leading '+'. Readers strip the first character with
     * substring(1), so "+852" becomes "852"; the text must be non-empty and start with '+'
     * whenever it is read.
     */
    public TextView countryCodeText;
    public ImageView countryArrowIcon;

    /**
     * Side margins and row height are computed once in onTopLayoutReady and shared by every row
     * builder, so all rows line up.
     */
    public int marginLeft;
    public int marginRight;
    public int fieldHeight;

    /**
     * Top anchor: both the phone container and the email field are constrained below it.
     */
    public ImageView welcomeImage;
    /**
     * Set by whichever agreement builder runs; the register button is constrained below it.
     */
    public ConstraintLayout agreeLayout;
    public JXButton registerButton;
    public TextView switchModeTextView;
    public JXCleanableEditText emailEditText;
    public JXCleanableEditText verifyCodeEditText;
    public JXPwdEditText passwordEditText;
    public JXPwdEditText confirmPasswordEditText;

    public JXCountButton getCodeButton;
    public RegisterPresenter presenter;
    public long lastRequestTime = 0L;
    /**
     * Shared throttle timestamp for openTerms and openPrivacyPolicy.
     */
    public long lastClickTime = 0L;

    /**
     * Created once in initCaptcha and released in onDestroy; phone code requests go through it.
     */
    public AlicomCaptcha4Client captchaClient;

    /**
     * Id of the verification row container. The container has no field of its own, so
     * addPasswordField uses this id to anchor below it.
     */
    public int verifyCodeRowId;

    public CheckBox agreeCheckBox;
    public TextView termsTextView;
    public TextView privacyTextView;

    /**
     * Starts the screen with no extras; everything it shows comes from the locale and from user
     * input.
     */
    public static void launch(Context context) {
        Intent it = new Intent(context, JXRegisterActivity.class);
        context.startActivity(it);
    }

    /**
     * Creates the captcha client only once, so repeated calls do nothing. When the captcha passes,
     * the success listener reads the phone number and the digits of the dial code and asks the
     * presenter to check the account. That is the next step of the phone-mode code request started
     * in sendPhoneCode. A failed status or a failure callback ends the flow silently, without a
     * toast.
     */
    public final void initCaptcha() {
        if (captchaClient == null) {

            // Extra options for the captcha dialog, passed to the config builder through
            // setParams.
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("nextWidth", "290px");

            AlicomCaptcha4Config config = new AlicomCaptcha4Config.Builder()
                    .setDebug(false)
                    .setLanguage("zh")
                    .setTimeOut(8000)
                    .setBackgroundColor(Color.parseColor("#7F000000"))
                    .setCanceledOnTouchOutside(true)
                    .setParams(params)
                    .build();

            captchaClient = AlicomCaptcha4Client.getClient(this)
                    .init("YOUR_CAPTCHA_ID", config)
                    .addOnSuccessListener(new AlicomCaptcha4Client.OnSuccessListener() {
                        @Override
                        public void onSuccess(boolean status, String message) {
                            Logger.log(TAG, new StringBuilder("验证结果：").append(status ? "通过" : "不通过").toString());
                            // A verification that does not pass stops here, so the presenter is
                            // never called and the code button stays idle.
                            if (!status) {
                                return;
                            }
                            String phoneNumber = phoneEditText.getText().toString().trim();
                            // Drops the leading '+', so "+86" gives "86".
                            String statusCode = countryCodeText.getText().toString().trim().substring(1,countryCodeText.getText().toString().trim().length());
                            // If the presenter has not been created yet, a passed captcha leads
                            // nowhere.
                            if (presenter != null) {
                                presenter.checkAccountAvailable(phoneNumber, statusCode);
                            }
                        }
                    })
                    .addOnFailureListener(new AlicomCaptcha4Client.OnFailureListener() {
                        @Override
                        public void onFailure(String errorMsg) {
                        }
                    });
        }
    }

    /**
     * Opened right after a successful registration, using the base class's slide-in start.
     */
    public final void openPersonInfo() {
        Intent intent = new Intent(JXRegisterActivity.this, JXPersonInfoActivity.class);
        startActivityWithSlideIn(intent);
    }

    /**
     * Ignores taps that come within CLICK_INTERVAL_MS of the previous terms or privacy opening, so
     * fast double taps do not stack two pages.
     */
    public final void openPrivacyPolicy() {
        long currentTime = System.currentTimeMillis();
        if(currentTime - lastClickTime >= CLICK_INTERVAL_MS) {
            lastClickTime = currentTime;
            Intent intent = new Intent(JXRegisterActivity.this, JXPrivacyPolicyActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Same throttle as openPrivacyPolicy, and it shares the same timestamp.
     */
    public final void openTerms() {
        long currentTime = System.currentTimeMillis();
        if(currentTime - lastClickTime >= CLICK_INTERVAL_MS) {
            lastClickTime = currentTime;
            Intent intent = new Intent(JXRegisterActivity.this, JXTermsActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onTopLayoutReady() {
        marginLeft = (int) (30 * density);
        marginRight = (int) (30 * density);
        // 行高（Height Each Row）
        fieldHeight = (int) (screenHeight * 0.08);

        addWelcomeImage(bodyLayout);

        //手机号input
        addPhoneInput(bodyLayout);
        // The email field takes the same slot as the phone container (same anchor and top margin);
        // only one of the two is shown at a time.
        addEmailInput(bodyLayout);

        //验证码
        addVerifyCodeRow(bodyLayout);

        //密码输入
        addPasswordField(bodyLayout);

        // 确认密码输入框
        addConfirmPasswordField(bodyLayout);

        addAgreementSection(bodyLayout);

        //注册按钮
        addRegisterButton(bodyLayout);

        // 切换手机/邮箱注册的文本
        addSwitchModeText(bodyLayout);
    }


    @Override
    public void initViews() {
        // Prepares the captcha before any tap can reach sendPhoneCode.
        initCaptcha();

        // Creates the presenter once; later calls keep the existing one.
        if (this.presenter == null) {
            this.presenter = new RegisterPresenter(this, this);
        }

        // The default dial code comes from the system locale's country. When no code is found,
        // "+86" is used, which keeps the '+'-prefixed, non-empty form that the substring(1)
        // readers need.
        String countryCode = LanguageManager.getInstance().getSystemLocale().getCountry();
        String areaCode = Country.getDialCode(this, countryCode);
        if (areaCode.isEmpty()) {
            areaCode = "+86";
        }
        if (countryCodeText != null) {
            countryCodeText.setText(areaCode);
        }
        // Phone sign-up is offered only where Country says it is supported. Otherwise the screen
        // starts in email mode and the switch link is hidden, so the user cannot change to phone
        // mode. This branch needs switchModeTextView to have been built already.
        if (Country.isPhoneRegisterSupported(this, countryCode)) {
            showPhoneMode();
        } else {
            showEmailMode();
            switchModeTextView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void initListeners() {
        if (countryCodeText != null)
            countryCodeText.setOnClickListener(this);

        if (countryArrowIcon != null)
            countryArrowIcon.setOnClickListener(this);

        if (getCodeButton != null)
            getCodeButton.setOnClickListener(this);

        if (termsTextView != null)
            termsTextView.setOnClickListener(this);

        if (privacyTextView != null)
            privacyTextView.setOnClickListener(this);

        if (registerButton != null)
            registerButton.setOnClickListener(this);

        if (switchModeTextView != null)
            switchModeTextView.setOnClickListener(this);
    }

    @Override
    public ToolbarConfig getThemeConfig() {
        ToolbarConfig config = new ToolbarConfig();
        config.title = getString(R.string.register);
        return config;
    }


    @Override
    public void onBackButtonClick(ImageButton backButton) {
        finish();
    }

    @Override
    public void showError(String errorMessage) {
        // 显示错误信息
        dismissLoadingIfShowing();
        if (getCodeButton != null && getCodeButton.isCounting()) {
            getCodeButton.stopCountdown();
        }
        ToastUtils.show(this, errorMessage);
    }

    @Override
    public void showLoading() {
        showLoadingView(5000);
    }

    // 注册成功：回到主界面并打开个人资料页
    @Override
    public void onRegisterSuccess(String message) {
        dismissLoadingIfShowing();
        // Brings up the main screen unless it is already on top, then opens the profile page over
        // it.
        startActivityUnlessTop(JXMainActivity.class);
        openPersonInfo();
    }

    // 验证码发送成功：开始倒计时
    @Override
    public void onCodeSent(String message) {
        // Starts the countdown only if it is not already running, so a repeated success callback
        // does not restart the timer.
        dismissLoadingIfShowing();
        if (getCodeButton != null && !getCodeButton.isCounting()) {
            getCodeButton.startCountdown();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_COUNTRY_PICK && resultCode == RESULT_OK) {
            Country selectedCountry = Country.fromString(data.getStringExtra("country"));
            countryCodeText.setText(new StringBuilder("+").append(selectedCountry.code).toString());
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == countryCodeText.getId()) {
            openCountryPicker();
        } else if (v.getId() == countryArrowIcon.getId()) {
            openCountryPicker();
        } else if (v.getId() == getCodeButton.getId()) {
            requestVerifyCode();
        } else if (v.getId() == termsTextView.getId()) {
            openTerms();
        } else if (v.getId() == privacyTextView.getId()) {
            openPrivacyPolicy();
        } else if (v.getId() == registerButton.getId()) {
            // canClick is checked before recordClick, so the button's own throttle decides whether
            // submitRegister runs, and a click that passes starts a new interval.
            if (registerButton.canClick()) {
                registerButton.recordClick();
                submitRegister();
            }
        } else if (v.getId() == switchModeTextView.getId()) {
            toggleRegisterMode();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (captchaClient != null) {
            captchaClient.destroy();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getCodeButton == null)
            return;
        getCodeButton.addListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (getCodeButton == null)
            return;
        getCodeButton.removeListener(this);
    }

    // 倒计时结束后恢复按钮初始文字
    @Override
    public void onCountDownFinished() {
        if (getCodeButton == null)
            return;
        String initText = getCodeButton.getInitText();
        getCodeButton.setText(initText);
    }

    @Override
    public void onTick(String text) {
        if (getCodeButton == null)
            return;
        // 设置按钮文本
        getCodeButton.setText(text);
    }

    @Override
    public void onTextTrimmed(String old) {
    }

    @Override
    public void onMaxLengthReached() {
        ToastUtils.show(this, getString(R.string.maximum_input_length_reached));
    }

    @Override
    public void onMaxLengthExceeded() {
        ToastUtils.show(this, getString(R.string.maximum_input_length_reached));
    }

    /**
     * 校验邮箱输入
     * @return true 表示合法，可以继续；false 表示不合法，需要终止流程
     */
    public final boolean validateEmailInput() {
        String email = emailEditText.getText().toString().trim();

        if (email.isEmpty()) {
            ToastUtils.show(this, getString(R.string.input_email_address));
            return false;
        }

        if (!Validator.isEmail(email)) {
            ToastUtils.show(this, getString(R.string.illegal_email));
            return false;
        }

        // 检查网络
        if (!NetworkUtils.isNetworkConnected(this)) {
            ToastUtils.show(this, getResources().getString(R.string.network_not_turned_on));
            return false;
        }

        return true;
    }

    /**
     * 校验手机号输入
     * @return true 表示合法，可以继续；false 表示不合法，需要终止流程
     */
    public final boolean validatePhoneInput() {
        String phoneNumber = phoneEditText.getText().toString().trim();

        // 校验1：如果手机号为空
        if (phoneNumber.isEmpty()) {
            ToastUtils.show(this, getString(R.string.input_phone_num));
            return false;
        }

        // 校验2：合法性
        boolean isValidPhone = false;
        String illegalPhoneStr = getString(R.string.illegal_phone_number);
        // Dial code digits without the '+'; these strings are compared in the branches below.
        String countryCode = countryCodeText.getText().toString().trim().substring(1,countryCodeText.getText().toString().trim().length());
        if (countryCode.equals("86")) {
            isValidPhone = Validator.isChineseMobile(phoneNumber);
        } else if (countryCode.equals("852")) {
            isValidPhone = Validator.isPhoneStartingWith5Or6Or9(phoneNumber);
            illegalPhoneStr = getString(R.string.illegal_phone_number_hk);
        } else if (countryCode.equals("853")) {
            isValidPhone = Validator.isPhoneStartingWith6(phoneNumber);
            illegalPhoneStr = getString(R.string.illegal_phone_number_mo);
        } else if (countryCode.equals("886")) {
            isValidPhone = Validator.isPhoneStartingWith09(phoneNumber);
            illegalPhoneStr = getString(R.string.illegal_phone_number_tw);
        }

        if (!isValidPhone) {
            ToastUtils.show(this, illegalPhoneStr);
            return false;
        }

        // 检查网络
        if (!NetworkUtils.isNetworkConnected(this)) {
            ToastUtils.show(this, getResources().getString(R.string.network_not_turned_on));
            return false;
        }

        return true;
    }

    public final void requestVerifyCode(){
        // Ignores new requests while the countdown is running. The mode is then read from
        // phoneLayout's visibility.
        if (getCodeButton != null && getCodeButton.isCounting()) {
            return;
        }
        if (phoneLayout.getVisibility() == View.VISIBLE) {
            sendPhoneCode();
        } else {
            sendEmailCode();
        }
    }

    /**
     * Email mode skips the captcha and asks the presenter for a code directly, passing along the
     * status code that the presenter itself supplies.
     */
    public final void sendEmailCode() {
        boolean result = validateEmailInput();
        if (!result) {
            return;
        }
        String email = emailEditText.getText().toString().trim();
        if (presenter != null) {
            int statusCode = presenter.getStatusCode();
            presenter.sendCode(email, statusCode);
        }
    }

    /**
     * Phone mode does not call the presenter here. It opens the captcha, and the captcha's success
     * listener in initCaptcha carries the request on.
     */
    public final void sendPhoneCode(){
        boolean result = validatePhoneInput();
        if (!result) {
            return;
        }
        if (captchaClient != null) {
            captchaClient.verifyWithCaptcha();
        }
    }

    /**
     * Top of the form: a full-width image placed 4% of the screen height below bodyLayout's top.
     */
    public final void addWelcomeImage(ConstraintLayout bodyLayout) {
        // 欢迎
        int bodyLayoutId = bodyLayout.getId();
        ImageView welcome = new ImageView(this);
        ViewRotationUtils.ensureViewId(welcome);
        welcome.setImageResource(R.drawable.welcome);
        welcomeImage = welcome;
        ConstraintLayout.LayoutParams welcomeParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        welcomeParams.topMargin = (int) (screenHeight * 0.04);
        welcomeParams.leftToLeft = bodyLayoutId;
        welcomeParams.rightToRight = bodyLayoutId;
        welcomeParams.topToTop = bodyLayoutId;
        bodyLayout.addView(welcome, welcomeParams);
    }

    public final void addPhoneInput(ConstraintLayout bodyLayout) {
        // 手机号输入行
        // 先创建一个ConstraintLayout作为容器
        int bodyLayoutId = bodyLayout.getId();
        ConstraintLayout phoneContainer = new ConstraintLayout(this);
        ViewRotationUtils.ensureViewId(phoneContainer);
        phoneLayout = phoneContainer;
        ConstraintLayout.LayoutParams containerParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                0);
        containerParams.height = fieldHeight;
        containerParams.topMargin = (int) (screenHeight * 0.108);
        containerParams.leftMargin = marginLeft;
        containerParams.rightMargin = marginRight;
        containerParams.leftToLeft = bodyLayoutId;
        containerParams.rightToRight = bodyLayoutId;
        containerParams.topToBottom = welcomeImage.getId();
        bodyLayout.addView(phoneContainer, containerParams);

        // （1）TextView (+86)
        TextView countryCode = new TextView(this);
        ViewRotationUtils.ensureViewId(countryCode);
        countryCode.setText("");
        countryCode.setTextColor(Color.BLACK);
        countryCodeText = countryCode;
        ConstraintLayout.LayoutParams codeParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Dial code text and arrow are centred vertically by their top-and-bottom constraints to
        // the container.
        codeParams.leftMargin = (int)(density * 10);
        codeParams.leftToLeft = phoneContainer.getId();
        codeParams.topToTop = phoneContainer.getId();
        codeParams.bottomToBottom = phoneContainer.getId();
        phoneContainer.addView(countryCode, codeParams);

        // （2）ImageView (arrow_down)
        ImageView arrowIcon = new ImageView(this);
        ViewRotationUtils.ensureViewId(arrowIcon);
        arrowIcon.setImageResource(R.drawable.arrow_down);
        countryArrowIcon = arrowIcon;
        ConstraintLayout.LayoutParams arrowParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        arrowParams.leftMargin = (int)(3 * density);
        arrowParams.leftToRight = countryCode.getId();
        arrowParams.topToTop = phoneContainer.getId();
        arrowParams.bottomToBottom = phoneContainer.getId();
        phoneContainer.addView(arrowIcon, arrowParams);

        // （3）JXCleanableEditText (手机号输入框)
        JXCleanableEditText phoneInput = new JXCleanableEditText(this);
        ViewRotationUtils.ensureViewId(phoneInput);
        phoneInput.setHint(R.string.input_phone_num);// 设置提示文字
        phoneInput.setBackgroundDrawable(createRoundedDrawable(getResources().getColor(R.color.edit_text_bg_color), 0, 10));
        phoneInput.setPadding((int)(10 * density), 0, (int)(10 * density), 0);
        phoneInput.setRightDrawable(this.getDrawable(R.drawable.delete_icon));// 右侧清除图标
        phoneInput.setTextSize(16);
        phoneInput.setEllipsize(TextUtils.TruncateAt.END);
        phoneInput.setInputType(InputType.TYPE_CLASS_NUMBER);  // 限制输入类型为数字
        phoneInput.setCallback(this);
        // 输入框占满箭头右侧的剩余宽度
        phoneEditText = phoneInput;
        // A size of 0 in both directions together with the four constraints makes the field
        // stretch. It fills the space from the arrow to the container's right edge, at full row
        // height.
        ConstraintLayout.LayoutParams inputParams = new ConstraintLayout.LayoutParams(0, 0);
        inputParams.leftToRight = arrowIcon.getId();
        inputParams.rightToRight = phoneContainer.getId();
        inputParams.topToTop = phoneContainer.getId();
        inputParams.bottomToBottom = phoneContainer.getId();
        phoneContainer.addView(phoneInput, inputParams);
    }

    public final void addEmailInput(ConstraintLayout bodyLayout) {
        // Placed exactly where the phone container sits, starting invisible for phone mode. Input
        // is capped at 100 characters.
        int bodyLayoutId = bodyLayout.getId();
        JXCleanableEditText emailInput = new JXCleanableEditText(this);
        ViewRotationUtils.ensureViewId(emailInput);
        emailInput.setHint(R.string.input_email_address);
        emailInput.setBackgroundDrawable(createRoundedDrawable(getResources().getColor(R.color.edit_text_bg_color), 0, 10));
        emailInput.setPadding((int)(10 * density), 0, (int)(10 * density), 0);
        emailInput.setRightDrawable(this.getDrawable(R.drawable.delete_icon));
        emailInput.setTextSize(16);
        emailInput.setEllipsize(TextUtils.TruncateAt.END);
        emailInput.setCallback(this);
        // 设置最大输入长度为100
        emailInput.setMaxInputLen(100);
        emailInput.setVisibility(View.INVISIBLE);

        emailEditText = emailInput;
        ConstraintLayout.LayoutParams emailParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                0);
        emailParams.height = fieldHeight;
        emailParams.topMargin = (int) (screenHeight * 0.108);
        emailParams.leftMargin = marginLeft;
        emailParams.rightMargin = marginRight;
        emailParams.leftToLeft = bodyLayoutId;
        emailParams.rightToRight = bodyLayoutId;
        emailParams.topToBottom = welcomeImage.getId();
        bodyLayout.addView(emailInput, emailParams);
    }

    public final void addVerifyCodeRow(ConstraintLayout bodyLayout) {
        // 验证码行（包含验证码输入框和获取验证码按钮）
        int bodyLayoutId = bodyLayout.getId();
        ConstraintLayout verifyCodeContainer = new ConstraintLayout(this);
        ViewRotationUtils.ensureViewId(verifyCodeContainer);
        int verifyCodeContainerId = verifyCodeContainer.getId();
        verifyCodeRowId = verifyCodeContainerId;
        ConstraintLayout.LayoutParams verifyRowParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                0);
        verifyRowParams.height = fieldHeight;
        verifyRowParams.topMargin = (int) (screenHeight * 0.0135);
        verifyRowParams.leftMargin = marginLeft;
        verifyRowParams.rightMargin = marginRight;
        verifyRowParams.leftToLeft = bodyLayoutId;
        verifyRowParams.rightToRight = bodyLayoutId;
        verifyRowParams.topToBottom = phoneLayout.getId();
        bodyLayout.addView(verifyCodeContainer, verifyRowParams);

        // （1）JXCleanableEditText (验证码输入框)
        JXCleanableEditText codeInput = new JXCleanableEditText(this);
        ViewRotationUtils.ensureViewId(codeInput);
        codeInput.setHint(R.string.input_verify_code);
        codeInput.setBackgroundDrawable(createRoundedDrawable(getResources().getColor(R.color.edit_text_bg_color), 0, 10));
        // The 110 dp right padding keeps typed text clear of the button, which is 100 dp wide with
        // a 10 dp right margin (100 + 10 = 110).
        codeInput.setPadding((int)(10 * density), 0, (int)(110 * density), 0); // 右侧留出按钮的位置
        codeInput.setRightDrawable(this.getDrawable(R.drawable.delete_icon));
        codeInput.setTextSize(16);
        codeInput.setEllipsize(TextUtils.TruncateAt.END);
        codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);  // 限制输入类型为数字
        codeInput.setCallback(this);
        // 设置最大输入长度为6
        codeInput.setMaxInputLen(6);
        verifyCodeEditText = codeInput;
        LinearLayout.LayoutParams codeSided = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // The field fills the whole row. The button is added after it, so it is drawn on top of
        // the field's right end.
        verifyCodeContainer.addView(codeInput, codeSided);

        // （2）获取验证码按钮
        final JXCountButton getCodeUI = new JXCountButton(this);

        ViewRotationUtils.ensureViewId(getCodeUI);
        getCodeUI.setInitText(R.string.get_verify_code);

        getCodeUI.setTextColor(Color.WHITE);
        getCodeUI.setTextSize(13);
        int r_square = 10;
        getCodeUI.setBackground(createRoundedDrawable(Color.BLACK, 0, r_square));
        getCodeUI.setCountDownTime(60);
        // The listener is attached here when the button is built, and again in onResume.
        getCodeUI.addListener(this);

        // 移除所有内边距
        getCodeUI.setPadding(0, 0, 0, 0);

        // 去掉默认的最小尺寸
        getCodeUI.setMinimumHeight(0);
        getCodeUI.setMinimumWidth(0);
        getCodeUI.setMinHeight(0);
        getCodeUI.setMinWidth(0);

        getCodeButton = getCodeUI;
        ConstraintLayout.LayoutParams getCodeUIparams = new ConstraintLayout.LayoutParams(0,
                0);
        getCodeUIparams.rightMargin = (int)(10 * density);
        getCodeUIparams.width = (int)(100 * density);
        getCodeUIparams.height = (int)(35 * density);
        getCodeUIparams.rightToRight = verifyCodeContainerId;
        getCodeUIparams.topToTop = verifyCodeContainerId;
        getCodeUIparams.bottomToBottom = verifyCodeContainerId;
        verifyCodeContainer.addView(getCodeUI, getCodeUIparams);
    }

    public final void addPasswordField(ConstraintLayout bodyLayout) {
        // Placed below the verification row through the saved verifyCodeRowId.
        int bodyLayoutId = bodyLayout.getId();
        // 密码输入
        JXPwdEditText pwdInput = new JXPwdEditText(this);
        ViewRotationUtils.ensureViewId(pwdInput);
        pwdInput.setListener(this);
        pwdInput.setHintText(R.string.input_pwd);
        passwordEditText = pwdInput;
        ConstraintLayout.LayoutParams pwdParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                0);
        pwdParams.height = fieldHeight;
        pwdParams.topMargin = (int) (screenHeight * 0.0135);
        pwdParams.leftMargin = marginLeft;
        pwdParams.rightMargin = marginRight;
        pwdParams.leftToLeft = bodyLayoutId;
        pwdParams.rightToRight = bodyLayoutId;
        pwdParams.topToBottom = verifyCodeRowId;
        bodyLayout.addView(pwdInput, pwdParams);
    }

    // 确认密码输入框
    public final void addConfirmPasswordField(ConstraintLayout bodyLayout) {
        // Placed below the first password field; its hint asks for the password a second time.
        int bodyLayoutId = bodyLayout.getId();
        JXPwdEditText confirmPwdInput = new JXPwdEditText(this);
        ViewRotationUtils.ensureViewId(confirmPwdInput);
        confirmPwdInput.setListener(this);
        confirmPwdInput.setHintText(R.string.input_pwd_again);
        confirmPasswordEditText = confirmPwdInput;
        ConstraintLayout.LayoutParams confirmPwdParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                0);
        confirmPwdParams.height = fieldHeight;
        confirmPwdParams.topMargin = (int) (screenHeight * 0.0135);
        confirmPwdParams.leftMargin = marginLeft;
        confirmPwdParams.rightMargin = marginRight;
        confirmPwdParams.leftToLeft = bodyLayoutId;
        confirmPwdParams.rightToRight = bodyLayoutId;
        confirmPwdParams.topToBottom = passwordEditText.getId();
        bodyLayout.addView(confirmPwdInput, confirmPwdParams);
    }

    public final void addAgreementSection(ConstraintLayout bodyLayout) {
        // The current app language picks the layout. For the two language types tested here,
        // everything goes on one row; for the others, it is split into two rows. Both builders set
        // agreeLayout, agreeCheckBox, termsTextView and privacyTextView, so later code works the
        // same with either layout.
        LocaleOption currLan = LanguageManager.getInstance().getCurrentLanguage();
        if(currLan.isType5() || currLan.isType2()) {
            addEmailAgreementSection(bodyLayout);
        }else{
            addPhoneAgreementSection(bodyLayout);
        }
    }

    public final void addPhoneAgreementSection(ConstraintLayout bodyLayout) {
        // Two-line layout, centred horizontally. The first line holds the checkbox and the agree
        // text; the second holds the terms link, the connecting text and the privacy link.
        int bodyLayoutId = bodyLayout.getId();

        // 第一行：勾选框和文本
        ConstraintLayout agreeContainer = new ConstraintLayout(this);
        ViewRotationUtils.ensureViewId(agreeContainer);
        agreeLayout = agreeContainer;
        ConstraintLayout.LayoutParams agreeParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        agreeParams.topMargin = (int) (screenHeight * 0.0335);
        agreeParams.leftToLeft = bodyLayoutId;
        agreeParams.rightToRight = bodyLayoutId;
        agreeParams.topToBottom = confirmPasswordEditText.getId();
        bodyLayout.addView(agreeContainer, agreeParams);

        ConstraintLayout agreeInnerContainer = new ConstraintLayout(this);
        ViewRotationUtils.ensureViewId(agreeInnerContainer);
        ConstraintLayout.LayoutParams agreeInnerContainerParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 居中
        agreeInnerContainerParams.leftToLeft = agreeContainer.getId();
        agreeInnerContainerParams.rightToRight = agreeContainer.getId();
        agreeInnerContainerParams.topToTop = agreeContainer.getId();
        agreeContainer.addView(agreeInnerContainer, agreeInnerContainerParams);

        // 勾选框
        CheckBox checkBox = new CheckBox(this);
        ViewRotationUtils.ensureViewId(checkBox);
        checkBox.setButtonDrawable(R.drawable.bg_check_box);
        checkBox.setText("");
        agreeCheckBox = checkBox;
        ConstraintLayout.LayoutParams checkBoxParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //垂直居中
        checkBoxParams.leftToLeft = agreeInnerContainer.getId();
        checkBoxParams.topToTop = agreeInnerContainer.getId();
        checkBoxParams.bottomToBottom = agreeInnerContainer.getId();
        agreeInnerContainer.addView(checkBox, checkBoxParams);

        // 同意说明文字
        TextView agreeText = new TextView(this);
        ViewRotationUtils.ensureViewId(agreeText);
        agreeText.setText(getString(R.string.agree_privacy_terms));
        agreeText.setTextSize(14);
        ConstraintLayout.LayoutParams agreeTextParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        agreeTextParams.leftMargin = (int) (10 * density);
        agreeTextParams.leftToRight = checkBox.getId();
        agreeTextParams.rightToRight = agreeInnerContainer.getId();
        agreeTextParams.topToTop = agreeInnerContainer.getId();
        agreeTextParams.bottomToBottom = agreeInnerContainer.getId();
        agreeInnerContainer.addView(agreeText, agreeTextParams);

        // newline
        ConstraintLayout agreeInnerContainer2 = new ConstraintLayout(this);
        ViewRotationUtils.ensureViewId(agreeInnerContainer2);
        ConstraintLayout.LayoutParams agreeInnerContainer2Params = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        agreeInnerContainer2Params.topMargin = (int) (5 * density);
        agreeInnerContainer2Params.leftToLeft = bodyLayoutId;
        agreeInnerContainer2Params.rightToRight = bodyLayoutId;
        agreeInnerContainer2Params.topToBottom = agreeInnerContainer.getId();
        agreeContainer.addView(agreeInnerContainer2, agreeInnerContainer2Params);

        // 使用条款链接
        TextView agreementLink = new TextView(this);
        ViewRotationUtils.ensureViewId(agreementLink);
        agreementLink.setText(getString(R.string.terms_of_use));
        agreementLink.setTextSize(14);
        agreementLink.setTextColor(getResources().getColor(R.color.register_btn_color));
        termsTextView = agreementLink;

        ConstraintLayout.LayoutParams agreementParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        agreementParams.leftMargin = (int) (10 * density);
        agreementParams.leftToLeft = agreeInnerContainer2.getId();
        agreementParams.topToTop = agreeInnerContainer2.getId();
        agreementParams.bottomToBottom = agreeInnerContainer2.getId();
        agreeInnerContainer2.addView(agreementLink, agreementParams);

        TextView agreementLink2 = new TextView(this);
        ViewRotationUtils.ensureViewId(agreementLink2);
        agreementLink2.setText(getString(R.string.agree_privacy_terms_key));
        agreementLink2.setTextSize(14);

        ConstraintLayout.LayoutParams agreementParams2 = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        agreementParams2.leftMargin = (int) (10 * density);
        agreementParams2.leftToRight = agreementLink.getId();
        agreementParams2.topToTop = agreeInnerContainer2.getId();
        agreementParams2.bottomToBottom = agreeInnerContainer2.getId();
        agreeInnerContainer2.addView(agreementLink2, agreementParams2);

        // 隐私声明链接
        TextView agreementLink3 = new TextView(this);
        ViewRotationUtils.ensureViewId(agreementLink3);
        agreementLink3.setText(getString(R.string.privacy_notice));
        agreementLink3.setTextSize(14);
        agreementLink3.setTextColor(getResources().getColor(R.color.register_btn_color));
        privacyTextView = agreementLink3;

        ConstraintLayout.LayoutParams agreementParams3 = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        agreementParams3.leftMargin = (int) (10 * density);
        agreementParams3.leftToRight = agreementLink2.getId();
        agreementParams3.topToTop = agreeInnerContainer2.getId();
        agreementParams3.bottomToBottom = agreeInnerContainer2.getId();
        agreeInnerContainer2.addView(agreementLink3, agreementParams3);

    }

    public final void addEmailAgreementSection(ConstraintLayout bodyLayout) {
        // Single-row layout: the checkbox, agree text, terms link, connecting text and privacy
        // link sit side by side, each one constrained to the right of the one before.
        int bodyLayoutId = bodyLayout.getId();

        // 第一行：勾选框和文本
        ConstraintLayout agreeContainer = new ConstraintLayout(this);
        ViewRotationUtils.ensureViewId(agreeContainer);
        agreeLayout = agreeContainer;
        ConstraintLayout.LayoutParams agreeParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        agreeParams.topMargin = (int) (screenHeight * 0.0335);
        agreeParams.leftToLeft = bodyLayoutId;
        agreeParams.rightToRight = bodyLayoutId;
        agreeParams.topToBottom = confirmPasswordEditText.getId();
        bodyLayout.addView(agreeContainer, agreeParams);

        // 勾选框
        CheckBox checkBox = new CheckBox(this);
        ViewRotationUtils.ensureViewId(checkBox);
        checkBox.setButtonDrawable(R.drawable.bg_check_box);
        checkBox.setText("");
        agreeCheckBox = checkBox;
        ConstraintLayout.LayoutParams checkBoxParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        checkBoxParams.topToTop = agreeContainer.getId();
        checkBoxParams.bottomToBottom = agreeContainer.getId();
        agreeContainer.addView(checkBox, checkBoxParams);

        // 同意说明文字
        TextView agreeText = new TextView(this);
        ViewRotationUtils.ensureViewId(agreeText);
        agreeText.setText(getString(R.string.agree_privacy_terms));
        agreeText.setTextSize(14);
        ConstraintLayout.LayoutParams agreeTextParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        agreeTextParams.leftMargin = (int) (10 * density);
        agreeTextParams.leftToRight = checkBox.getId();
        agreeTextParams.topToTop = agreeContainer.getId();
        agreeTextParams.bottomToBottom = agreeContainer.getId();
        agreeContainer.addView(agreeText, agreeTextParams);

        // 使用条款链接
        TextView agreementLink = new TextView(this);
        ViewRotationUtils.ensureViewId(agreementLink);
        agreementLink.setText(getString(R.string.terms_of_use));
        agreementLink.setTextSize(14);
        agreementLink.setTextColor(getResources().getColor(R.color.register_btn_color));
        termsTextView = agreementLink;
        ConstraintLayout.LayoutParams agreementParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        agreementParams.leftMargin = (int) (10 * density);
        agreementParams.leftToRight = agreeText.getId();
        agreementParams.topToTop = agreeContainer.getId();
        agreementParams.bottomToBottom = agreeContainer.getId();
        agreeContainer.addView(agreementLink, agreementParams);

        TextView agreementLink2 = new TextView(this);
        ViewRotationUtils.ensureViewId(agreementLink2);
        agreementLink2.setText(getString(R.string.agree_privacy_terms_key));
        agreementLink2.setTextSize(14);

        ConstraintLayout.LayoutParams agreementParams2 = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        agreementParams2.leftMargin = (int) (10 * density);
        agreementParams2.leftToRight = agreementLink.getId();
        agreementParams2.topToTop = agreeContainer.getId();
        agreementParams2.bottomToBottom = agreeContainer.getId();
        agreeContainer.addView(agreementLink2, agreementParams2);

        // 隐私声明链接
        TextView agreementLink3 = new TextView(this);
        ViewRotationUtils.ensureViewId(agreementLink3);
        agreementLink3.setText(getString(R.string.privacy_notice));
        agreementLink3.setTextSize(14);
        agreementLink3.setTextColor(getResources().getColor(R.color.register_btn_color));
        privacyTextView = agreementLink3;
        ConstraintLayout.LayoutParams agreementParams3 = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        agreementParams3.leftMargin = (int) (10 * density);
        agreementParams3.leftToRight = agreementLink2.getId();
        agreementParams3.topToTop = agreeContainer.getId();
        agreementParams3.bottomToBottom = agreeContainer.getId();
        agreeContainer.addView(agreementLink3, agreementParams3);
    }

    public final void addRegisterButton(ConstraintLayout bodyLayout) {
        // Fixed 170 × 60 dp button, centred horizontally below agreeLayout, which must already
        // exist.
        int bodyLayoutId = bodyLayout.getId();
        // 注册按钮
        JXButton finalRegisterButton = new JXButton(this);
        ViewRotationUtils.ensureViewId(finalRegisterButton);
        finalRegisterButton.setText(R.string.register);
        finalRegisterButton.setTextColor(Color.BLACK);
        finalRegisterButton.setTypeface(null, Typeface.BOLD);
        finalRegisterButton.setTextSize(16);
        int r_square = 30;
        finalRegisterButton.setBackground(createRoundedDrawable(getColor(R.color.register_btn_color), 0, r_square));
        registerButton = finalRegisterButton;
        ConstraintLayout.LayoutParams registerParams = new ConstraintLayout.LayoutParams(0, 0);
        registerParams.width = (int) (170 * density);
        registerParams.height = (int) (60 * density);
        registerParams.topMargin = (int) (screenHeight * 0.04);
        registerParams.leftToLeft = bodyLayoutId;
        registerParams.rightToRight = bodyLayoutId;
        registerParams.topToBottom = agreeLayout.getId();
        bodyLayout.addView(finalRegisterButton, registerParams);
    }

    public final void addSwitchModeText(ConstraintLayout bodyLayout) {
        // The initial text offers a switch to email, which matches phone mode. showPhoneMode and
        // showEmailMode swap this text whenever the mode changes.
        int bodyLayoutId = bodyLayout.getId();
        // 切换手机/邮箱注册的文本
        TextView alreadyHasAccountText = new TextView(this);
        ViewRotationUtils.ensureViewId(alreadyHasAccountText);
        alreadyHasAccountText.setText(R.string.to_email_register);
        alreadyHasAccountText.setTextSize(16);
        alreadyHasAccountText.setTypeface(null, Typeface.BOLD);
        // 设置下划线
        alreadyHasAccountText.setPaintFlags(android.graphics.Paint.UNDERLINE_TEXT_FLAG);
        switchModeTextView = alreadyHasAccountText;
        ConstraintLayout.LayoutParams alreadyHasAccountParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        alreadyHasAccountParams.leftMargin = marginLeft;
        alreadyHasAccountParams.rightMargin = marginRight;
        alreadyHasAccountParams.topMargin = (int) (screenHeight * 0.04);
        alreadyHasAccountParams.leftToLeft = bodyLayoutId;
        alreadyHasAccountParams.rightToRight = bodyLayoutId;
        alreadyHasAccountParams.topToBottom = registerButton.getId();
        bodyLayout.addView(alreadyHasAccountText, alreadyHasAccountParams);
    }

    /**
     * Reads every field first, then checks them in a fixed order, stopping at the first failure
     * with its toast. The order is: mode input, code present, password present, confirmation
     * present, code length, password lengths, agreement, then passwords equal. For example, code
     * "12345" stops at the length check because 5 < 6. Passwords "abcdef" and "abcdeg" pass both
     * length checks and stop at the equality check, unless the box is unticked, which is reported
     * first.
     */
    public final void submitRegister() {
        String phoneNumber = phoneEditText.getText().toString().trim();
        String emailAddress = emailEditText.getText().toString().trim();
        String verificationCode = verifyCodeEditText.getText().toString().trim();
        String password = passwordEditText.getText().toString().trim();
        String confirmPassword = confirmPasswordEditText.getText().toString().trim();
        // Unboxed at the agreement check below; isChecked never returns null.
        Boolean isAgreed = agreeCheckBox.isChecked();
        if (phoneLayout.getVisibility() == View.VISIBLE) {
            boolean result = validatePhoneInput();
            if (!result) {
                return;
            }
            // 校验1：如果手机号为空
            if (phoneNumber.isEmpty()) {
                ToastUtils.show(this, getString(R.string.input_phone_num));
                return;
            }
        } else {
            boolean result = validateEmailInput();
            if (!result) {
                return;
            }
            // 校验1：如果邮箱为空
            if (emailAddress.isEmpty()) {
                ToastUtils.show(this, getString(R.string.input_email_address));
                return;
            }
        }

        // 校验3：如果六位数验证码为空
        if (verificationCode.isEmpty()) {
            ToastUtils.show(this, getString(R.string.input_verify_code));
            return;
        }

        // 校验4：如果密码为空
        if (password.isEmpty()) {
            ToastUtils.show(this, getString(R.string.input_login_pwd));
            return;
        }

        // 校验5：如果第二个密码框为空
        if (confirmPassword.isEmpty()) {
            ToastUtils.show(this, getString(R.string.input_pwd_again));
            return;
        }

        // 校验6：验证码长度至少为6
        if (verificationCode.length() < 6) {
            // 验证码长度不足6位提示
            ToastUtils.show(this, getString(R.string.verify_code_length_caption));
            return;
        }

        // 校验7：密码长度至少为6
        if (password.length() < 6) {
            ToastUtils.show(this, getString(R.string.pwd_length_caption));
            return;
        }
        if (confirmPassword.length() < 6) {
            ToastUtils.show(this, getString(R.string.pwd_length_caption));
            return;
        }

        // 校验8：确保同意《使用条款》和《隐私声明》
        if (!isAgreed) {
            ToastUtils.show(this, getString(R.string.agree_privacy_terms_caption_register));
            return;
        }
        // 校验9：两次密码不一致
        if (!password.equals(confirmPassword)) {
            ToastUtils.show(this, getString(R.string.two_enter_pwd_not_same_caption));
            return;
        }

        // 校验通过，若P存在执行注册
        if (presenter != null) {
            if (phoneLayout.getVisibility() == View.VISIBLE) {// 手机
                String phoneToRegister = phoneEditText.getText().toString().trim();
                String statusCode = countryCodeText.getText().toString().trim().substring(1,countryCodeText.getText().toString().trim().length());
                presenter.register(phoneToRegister, verificationCode, password,statusCode);
            } else {// 邮箱
                presenter.resetPassword(emailAddress, verificationCode,password);
            }
        }
    }

    /**
     * Flips the mode based only on phoneLayout's visibility, and does nothing before the phone row
     * exists.
     */
    public final void toggleRegisterMode() {
        if (phoneLayout == null) {
            return;
        }

        if(phoneLayout.getVisibility() == View.VISIBLE){
            showEmailMode();
        }else if (phoneLayout.getVisibility() != View.VISIBLE) {
            showPhoneMode();
        }
    }

    /**
     * Uses INVISIBLE rather than GONE so the phone container keeps its space. The code row is
     * constrained below it and stays in place while the email field shows in the same slot. The
     * guards make repeated calls do nothing.
     */
    public final void showEmailMode() {
        // 切换到邮箱注册
        if (phoneLayout != null && phoneLayout.getVisibility() != View.INVISIBLE) {
            phoneLayout.setVisibility(View.INVISIBLE);
        }
        if (emailEditText != null && emailEditText.getVisibility() != View.VISIBLE) {
            emailEditText.setVisibility(View.VISIBLE);
        }
        if(switchModeTextView != null){
            switchModeTextView.setText(R.string.to_phone_register);
        }
    }

    /**
     * Mirror of showEmailMode: shows the phone row, hides the email field and resets the switch
     * text to offer email.
     */
    public final void showPhoneMode() {
        // 切换到手机注册
        if (phoneLayout != null && phoneLayout.getVisibility() != View.VISIBLE) {
            phoneLayout.setVisibility(View.VISIBLE);
        }
        if (emailEditText != null && emailEditText.getVisibility() == View.VISIBLE) {
            emailEditText.setVisibility(View.INVISIBLE);
        }
        if(switchModeTextView != null){
            switchModeTextView.setText(R.string.to_email_register);
        }
    }

    /**
     * The chosen country comes back through onActivityResult under REQUEST_COUNTRY_PICK.
     */
    public final void openCountryPicker() {
        Intent intent = new Intent(this, PickActivity.class);
        startActivityForResult(intent, REQUEST_COUNTRY_PICK);
    }

}
