/*
 * Builds a password-change screen entirely in code and hands requests to a ModifyPwdPresenter,
 * which reports back through the ModifyPwdView methods. onTopLayoutReady stacks the views into
 * bodyLayout, each one anchored to a view built before it. initViews then uses the current
 * language's region and the session login model to choose phone entry or email entry. A phone code
 * goes through a captcha whose success listener asks the presenter, while an email code goes to
 * the presenter directly. The phone row's visibility is the single state that decides the mode,
 * and submit reads it to pick resetPassword or modifyPassword.
 */
package com.pelrono.dratanix.activitys.me.account.setting.modifyPwd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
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
import com.pelrono.dratanix.activitys.me.login.JXLoginActivity;
import com.pelrono.dratanix.components.cleanableEditText.JXCleanableEditText;
import com.pelrono.dratanix.components.countryRegionPicker.PickActivity;
import com.pelrono.dratanix.components.other.JXButton;
import com.pelrono.dratanix.components.other.JXCountButton;
import com.pelrono.dratanix.components.partCircleView.JXPartCircleView;
import com.pelrono.dratanix.components.pwdEditText.JXPwdEditText;
import com.pelrono.dratanix.network.model.JXLoginModel;

import language.LanguageManager;
import app.net.NetworkUtils;
import country.picker.Country;
import session.Session;
import toast.ToastUtils;
import toolbar.ToolbarConfig;
import app.util.Validator;
import app.util.ViewRotationUtils;

import java.util.HashMap;

/**
 * Serves as its own click listener, input callback, max-length listener and countdown listener, so
 * every event from the views it builds arrives back in this class.
 */
public class JXModifyPwdActivity extends JXBaseToolbarActivity
        implements View.OnClickListener,
        ModifyPwdPresenter.ModifyPwdView,
        JXCleanableEditText.InputCallback,
        JXPwdEditText.OnMaxLengthListener,
        JXCountButton.CountDownListener {

    public static final String TAG = "JXModifyPwdActivity";
    /**
     * Passed to startActivityForResult in openCountryPicker. onActivityResult applies the picked
     * country only when this code comes back together with RESULT_OK.
     */
    public static final int REQUEST_COUNTRY_CODE = 447;

    // UI
    public ImageView logoImage;
    public TextView titleView;
    public ConstraintLayout phoneLayout;
    public TextView countryCodeView;
    public ImageView countryArrow;
    public JXCleanableEditText phoneEditText;
    public JXCleanableEditText emailEditText;
    public TextView switchModeView;
    public JXCleanableEditText verifyCodeEditText;
    public JXCountButton verifyCodeButton;
    public JXPwdEditText pwdEditText;
    public JXPwdEditText confirmPwdEditText;
    public JXButton submitButton;

    // Layout
    public int startMarginPx;
    public int endMarginPx;
    public int inputHeightPx;
    /**
     * Holds the verification container's id, because the container itself is only a local variable
     * in addVerifyCodeRow. addPwdField anchors the password field below this id.
     */
    public int verifyLayoutId;

    // Data & NetWork
    public JXLoginModel loginModel;
    public ModifyPwdPresenter presenter;
    /**
     * Built once in initCaptcha and released in onDestroy. Its success listener reads the phone
     * row at the moment the captcha passes, not when the code button was tapped.
     */
    public AlicomCaptcha4Client captchaClient;

    public static void launch(Context context) {
        context.startActivity(new Intent(context, JXModifyPwdActivity.class));
    }

    // region UI Setup
    @Override
    public void onTopLayoutReady() {
        // Side margins scale with display density; at density 3 each side is 90 px. Input rows
        // take 8% of screen height, so a 2000 px screen gives 160 px rows.
        startMarginPx = (int) (30 * density);
        endMarginPx = (int) (30 * density);
        inputHeightPx = (int) (screenHeight * 0.08);

        // top layout
        addLogoImage(bodyLayout);
        addCircleView(bodyLayout);
        // center layout
        addTitleView(bodyLayout);
        addPhoneRow(bodyLayout);
        addEmailField(bodyLayout);
        addVerifyCodeRow(bodyLayout);
        addPwdField(bodyLayout);
        addConfirmPwdField(bodyLayout);
        // bottom layout
        addSubmitButton(bodyLayout);
        addSwitchLink(bodyLayout);
    }

    /**
     * Places the welcome image full width near the top, 6% of the screen height down. The circle
     * view and the title are constrained below its id.
     */
    public final void addLogoImage(ConstraintLayout parent) {
        int pid = parent.getId();
        ImageView logoImage = new ImageView(this);
        ViewRotationUtils.ensureViewId(logoImage);
        logoImage.setImageResource(R.drawable.welcome);
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
        );
        lp.topMargin = (int) (screenHeight * 0.06);
        lp.leftToLeft = pid;
        lp.rightToRight = pid;
        lp.topToTop = pid;
        parent.addView(logoImage, lp);
        this.logoImage = logoImage;
    }

    /**
     * Stretches a decorative circle view between the logo's bottom and the parent's bottom, pushed
     * down by 28% of the screen height. No field keeps a reference to it.
     */
    public final void addCircleView(ConstraintLayout parent) {
        int pid = parent.getId();
        JXPartCircleView circleView = new JXPartCircleView(this);
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
        );
        lp.topMargin = (int) (screenHeight * 0.28);
        lp.leftToLeft = pid;
        lp.rightToRight = pid;
        lp.topToBottom = logoImage.getId();
        lp.bottomToBottom = pid;
        parent.addView(circleView, lp);
    }

    /**
     * The title starts INVISIBLE but still takes up layout space, which it must do because the
     * phone row and the email field are both constrained below it. initViews fills it with the
     * nickname.
     */
    public final void addTitleView(ConstraintLayout parent) {
        int pid = parent.getId();
        TextView titleView = new TextView(this);
        ViewRotationUtils.ensureViewId(titleView);
        titleView.setTextSize(24.f);
        titleView.setTextColor(Color.BLACK);
        titleView.setTypeface(null, Typeface.BOLD);
        titleView.setVisibility(View.INVISIBLE);
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
        );
        lp.topMargin = (int) (screenHeight * 0.08);
        lp.leftToLeft = pid;
        lp.rightToRight = pid;
        lp.topToBottom = logoImage.getId();
        parent.addView(titleView, lp);
        this.titleView = titleView;
    }

    /**
     * Builds one row of fixed height that holds the country code text, a down arrow right after
     * it, and the phone input filling the remaining width.
     */
    public final void addPhoneRow(ConstraintLayout parent) {
        int pid = parent.getId();
        // container
        ConstraintLayout row = new ConstraintLayout(this);
        ViewRotationUtils.ensureViewId(row);

        // Stored before any children are added. toggleAccountMode, onSendCodeClick and submit all
        // read this row's visibility to decide between phone mode and email mode.
        this.phoneLayout = row;

        ConstraintLayout.LayoutParams rowLp = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                0
        );
        // The real height is set here, replacing the 0 that was given to the constructor.
        rowLp.height = inputHeightPx;
        rowLp.topMargin = (int) (screenHeight * 0.025);
        rowLp.leftMargin = startMarginPx;
        rowLp.rightMargin = endMarginPx;
        rowLp.leftToLeft = pid;
        rowLp.rightToRight = pid;
        rowLp.topToBottom = titleView.getId();
        parent.addView(row, rowLp);

        // country code
        TextView countryCode = new TextView(this);
        ViewRotationUtils.ensureViewId(countryCode);
        // Starts empty. initViews or the country picker fills it later, and every reader strips
        // its first character, treating that character as the plus sign.
        countryCode.setText("");
        countryCode.setTextColor(Color.BLACK);
        this.countryCodeView = countryCode;

        ConstraintLayout.LayoutParams ccLp = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
        );
        ccLp.leftMargin = (int) (10 * density);
        ccLp.leftToLeft = row.getId();
        ccLp.topToTop = row.getId();
        ccLp.bottomToBottom = row.getId();
        row.addView(countryCode, ccLp);

        // arrow
        ImageView downArrow = new ImageView(this);
        ViewRotationUtils.ensureViewId(downArrow);
        downArrow.setImageResource(R.drawable.arrow_down);
        this.countryArrow = downArrow;

        ConstraintLayout.LayoutParams arLp = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
        );
        arLp.leftMargin = (int) (3 * density);
        arLp.leftToRight = countryCode.getId();
        arLp.topToTop = row.getId();
        arLp.bottomToBottom = row.getId();
        row.addView(downArrow, arLp);

        // phone edittext (taking the rest width)
        JXCleanableEditText phone = new JXCleanableEditText(this);
        ViewRotationUtils.ensureViewId(phone);
        phone.setHint(R.string.input_phone_num);
        phone.setBackgroundDrawable(createRoundedDrawable(Color.WHITE, 0, 10));
        phone.setPadding((int) (10 * density), 0, (int) (10 * density), 0);
        phone.setRightDrawable(getDrawable(R.drawable.delete_icon));
        phone.setTextSize(16.f);
        phone.setEllipsize(TextUtils.TruncateAt.END);
        phone.setInputType(InputType.TYPE_CLASS_NUMBER);
        phone.setCallback(this);
        this.phoneEditText = phone;

        // A width and height of 0 mean match-constraint, so the input stretches from the arrow's
        // right edge to the row's right edge and fills the row's full height.
        ConstraintLayout.LayoutParams phoneLp = new ConstraintLayout.LayoutParams(
                0,
                0
        );
        phoneLp.leftToRight = downArrow.getId();
        phoneLp.rightToRight = row.getId();
        phoneLp.topToTop = row.getId();
        phoneLp.bottomToBottom = row.getId();
        row.addView(phone, phoneLp);
    }

    /**
     * The email field sits in the same slot as the phone row, below the title with the same top
     * margin and height. Only one of the two is meant to be visible at a time.
     */
    public final void addEmailField(ConstraintLayout parent) {
        int pid = parent.getId();
        JXCleanableEditText email = new JXCleanableEditText(this);
        ViewRotationUtils.ensureViewId(email);
        email.setHint(R.string.input_email_address);
        email.setBackgroundDrawable(createRoundedDrawable(Color.WHITE, 0, 10));
        email.setPadding((int) (10 * density), 0, (int) (10 * density), 0);
        email.setRightDrawable(getDrawable(R.drawable.delete_icon));
        email.setTextSize(16.f);
        email.setEllipsize(TextUtils.TruncateAt.END);
        email.setCallback(this);
        email.setMaxInputLen(100);
        // Starts hidden, so phone entry is the layout's default until initViews or the mode link
        // shows this field.
        email.setVisibility(View.INVISIBLE);
        this.emailEditText = email;

        ConstraintLayout.LayoutParams emailLp = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                0
        );
        emailLp.height = inputHeightPx;
        emailLp.topMargin = (int) (screenHeight * 0.025);
        emailLp.leftMargin = startMarginPx;
        emailLp.rightMargin = endMarginPx;
        emailLp.leftToLeft = pid;
        emailLp.rightToRight = pid;
        emailLp.topToBottom = titleView.getId();
        parent.addView(email, emailLp);
    }

    public final void addVerifyCodeRow(ConstraintLayout parent) {
        int pid = parent.getId();
        ConstraintLayout container = new ConstraintLayout(this);
        ViewRotationUtils.ensureViewId(container);
        int cid = container.getId();

        // Kept so that addPwdField can constrain the password field below this container.
        this.verifyLayoutId = cid;

        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                0
        );
        lp.height = inputHeightPx;
        lp.topMargin = (int) (10 * density);
        lp.leftMargin = startMarginPx;
        lp.rightMargin = endMarginPx;
        lp.leftToLeft = pid;
        lp.rightToRight = pid;
        // Anchored to the phone row rather than the email field. Mode switches use INVISIBLE
        // instead of GONE, so the phone row keeps its space and this row stays in place in email
        // mode too.
        lp.topToBottom = phoneLayout.getId();
        parent.addView(container, lp);

        JXCleanableEditText editText = new JXCleanableEditText(this);
        ViewRotationUtils.ensureViewId(editText);
        editText.setHint(R.string.input_verify_code);
        editText.setBackgroundDrawable(createRoundedDrawable(Color.WHITE, 0, 10));
        // The right padding of 110 dp covers the 100 dp code button plus its 10 dp right margin,
        // so typed digits do not run under the button.
        editText.setPadding(
                (int) (10 * density),
                0,
                (int) (110 * density),
                0
        );
        editText.setRightDrawable(getDrawable(R.drawable.delete_icon));
        editText.setTextSize(16.f);
        editText.setEllipsize(TextUtils.TruncateAt.END);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setCallback(this);
        // Six is also the minimum code length that submit requires.
        editText.setMaxInputLen(6);
        this.verifyCodeEditText = editText;

        LinearLayout.LayoutParams editTextLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        );
        container.addView(editText, editTextLp);

        JXCountButton verifyCodeButton = new JXCountButton(this);
        ViewRotationUtils.ensureViewId(verifyCodeButton);
        verifyCodeButton.setInitText(R.string.get_verify_code);
        verifyCodeButton.setTextColor(Color.WHITE);
        verifyCodeButton.setTextSize(13f);
        verifyCodeButton.setBackground(createRoundedDrawable(Color.BLACK, 0, 10));
        // Sets the countdown length for the button. While the countdown runs, onTick and
        // onCountDownFinished rewrite the button label.
        verifyCodeButton.setCountDownTime(60);
        // Registered here when the view is built. onStop removes this listener and onResume adds
        // it back.
        verifyCodeButton.addListener(this);
        // Padding and minimum sizes are zeroed so that the 100 x 35 dp layout box below alone
        // decides the button's size.
        verifyCodeButton.setPadding(0, 0, 0, 0);
        verifyCodeButton.setMinimumHeight(0);
        verifyCodeButton.setMinimumWidth(0);
        verifyCodeButton.setMinHeight(0);
        verifyCodeButton.setMinWidth(0);

        this.verifyCodeButton = verifyCodeButton;

        ConstraintLayout.LayoutParams verifyLp = new ConstraintLayout.LayoutParams(
                (int) (100 * density),
                (int) (35 * density)
        );
        verifyLp.rightMargin = (int) (10 * density);
        verifyLp.rightToRight = cid;
        verifyLp.topToTop = cid;
        verifyLp.bottomToBottom = cid;
        container.addView(verifyCodeButton, verifyLp);
    }

    public final void addPwdField(ConstraintLayout parent) {
        int pid = parent.getId();

        JXPwdEditText pwdEditText = new JXPwdEditText(this);
        ViewRotationUtils.ensureViewId(pwdEditText);
        // Sends this field's max-length callbacks to this activity, where they show a toast.
        pwdEditText.setListener(this);
        pwdEditText.setHintText(R.string.input_pwd);
        pwdEditText.setBgColor(Color.WHITE);
        this.pwdEditText = pwdEditText;

        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                0
        );
        lp.height = inputHeightPx;
        lp.topMargin = (int) (screenHeight * 0.0135);
        lp.leftMargin = startMarginPx;
        lp.rightMargin = endMarginPx;
        lp.leftToLeft = pid;
        lp.rightToRight = pid;
        // Anchored by the stored id because the verification container was never kept as a field.
        lp.topToBottom = verifyLayoutId;
        parent.addView(pwdEditText, lp);
    }

    public final void addConfirmPwdField(ConstraintLayout parent) {
        int pid = parent.getId();

        JXPwdEditText confirmPwdEditText = new JXPwdEditText(this);
        confirmPwdEditText.setListener(this);
        confirmPwdEditText.setHintText(R.string.input_pwd_again);
        confirmPwdEditText.setBgColor(Color.WHITE);
        this.confirmPwdEditText = confirmPwdEditText;

        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                0
        );
        lp.height = inputHeightPx;
        lp.topMargin = (int) (screenHeight * 0.0135);
        lp.leftMargin = startMarginPx;
        lp.rightMargin = endMarginPx;
        lp.leftToLeft = pid;
        lp.rightToRight = pid;
        // Depends on pwdEditText already having an id, which addPwdField assigns with
        // ensureViewId.
        lp.topToBottom = pwdEditText.getId();
        parent.addView(confirmPwdEditText, lp);
    }

    public final void addSubmitButton(ConstraintLayout parent) {
        int pid = parent.getId();
        JXButton button = new JXButton(this);
        ViewRotationUtils.ensureViewId(button);
        button.setText(R.string.account_setting_modify_pwd);
        button.setTextColor(Color.WHITE);
        button.setTypeface(null, Typeface.BOLD);
        button.setTextSize(16);
        button.setSingleLine(false);
        button.setBackground(createRoundedDrawable(Color.BLACK, 0, 30));
        this.submitButton = button;
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(
                0,
                0
        );
        // The button has a fixed size of 170 x 60 dp. It is pinned to the parent's bottom and
        // raised by 10% of the screen height; the switch link is placed below it.
        lp.width = (int) (170 * density);
        lp.height = (int) (60 * density);
        lp.bottomMargin = (int) (screenHeight * 0.1);
        lp.leftToLeft = pid;
        lp.rightToRight = pid;
        lp.bottomToBottom = pid;
        parent.addView(button, lp);
    }

    /**
     * Adds the mode-switch link under the submit button. It starts with the retrieve-via-email
     * text, and showPhoneMode and showEmailMode rewrite it on each switch.
     */
    public final void addSwitchLink(ConstraintLayout parent) {
        int pid = parent.getId();

        TextView link = new TextView(this);
        ViewRotationUtils.ensureViewId(link);
        link.setText(R.string.retrieve_via_email);
        link.setTextSize(16.f);
        link.setTypeface(null, Typeface.BOLD);
        link.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        this.switchModeView = link;

        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
        );
        lp.leftMargin = startMarginPx;
        lp.rightMargin = endMarginPx;
        lp.topMargin = (int) (screenHeight * 0.04);
        lp.leftToLeft = pid;
        lp.rightToRight = pid;
        lp.topToBottom = submitButton.getId();
        parent.addView(link, lp);
    }
    // endregion

    // region Flow
    @Override
    public void initViews() {
        // The captcha client is created first so that it already exists by the time the code
        // button can be pressed.
        initCaptcha();

        // The presenter is created and attached only once; a repeated initViews call keeps the
        // existing one.
        if (presenter == null) {
            presenter = new ModifyPwdPresenter(this);
            presenter.attachView(this);
        }

        loginModel = Session.loginModel;
        // The country of the current app language decides the flow. Country.isPhoneRegion chooses
        // between entry that allows phone and entry that is email only.
        String defaultRegionCode = LanguageManager.getInstance().getCurrentLanguage().locale.getCountry();
        if (Country.isPhoneRegion(this, defaultRegionCode)) {
            if (loginModel != null) {
                // Falls back to an empty title when the nickname is null or empty.
                titleView.setText(loginModel.nickname != null && !loginModel.nickname.isEmpty() ? loginModel.nickname : "");

                // For a logged-in user with a saved mailbox, the mailbox is filled in and
                // showPhoneMode is called. That hides the phone row and shows the email field.
                if (loginModel.mailbox != null && !loginModel.mailbox.isEmpty()) {
                    emailEditText.setText(loginModel.mailbox);
                    showPhoneMode();
                } else {
                    // The saved area code and phone number fill the phone row only when they are
                    // non-empty. The area code gets a leading plus so that the later substring(1)
                    // calls work on it.
                    String defaultCountryCodeInCn = loginModel.areaCode;
                    String defaultPhoneNumInCn = loginModel.phone;
                    if (defaultCountryCodeInCn != null && !defaultCountryCodeInCn.isEmpty()) {
                        if (countryCodeView != null) {
                            countryCodeView.setText("+" + defaultCountryCodeInCn);
                        }
                    }
                    if (defaultPhoneNumInCn != null && !defaultPhoneNumInCn.isEmpty()) {
                        if (phoneEditText != null) {
                            phoneEditText.setText(defaultPhoneNumInCn);
                        }
                    }

                    // Sets the country code from the locale region only when the login model has
                    // no area code.
                    if (defaultCountryCodeInCn == null || defaultCountryCodeInCn.isEmpty()) {
                        String countryCode = Country.getAreaCode(this, defaultRegionCode);
                        if (countryCodeView != null) {
                            countryCodeView.setText(countryCode);
                        }
                    }

                    // Without a mailbox, the user stays on the phone row filled above.
                    // showEmailMode makes that row visible and hides the email field.
                    showEmailMode();
                }

                // Logged-in users cannot switch modes, so the link is hidden whichever mode was
                // chosen above.
                switchModeView.setVisibility(View.INVISIBLE);
            } else {
                // With no session, only the locale's area code is filled in. The phone row stays
                // the default, and the link is shown so the user can switch to email.
                String countryCode = Country.getAreaCode(this, defaultRegionCode);
                if (countryCodeView != null) {
                    countryCodeView.setText(countryCode);
                }

                if (switchModeView.getVisibility() != View.VISIBLE) {
                    switchModeView.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // Outside a phone region, email entry is forced: any saved mailbox is filled in, the
            // phone row is hidden and the switch link is hidden.
            if (loginModel != null) {
                if (loginModel.mailbox != null && !loginModel.mailbox.isEmpty()) {
                    emailEditText.setText(loginModel.mailbox);
                }
            }

            showPhoneMode();
            switchModeView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void initListeners() {
        // The code text and the arrow share one listener path, and both open the country picker.
        if (countryCodeView != null) countryCodeView.setOnClickListener(this);
        if (countryArrow != null) countryArrow.setOnClickListener(this);
        if (verifyCodeButton != null) verifyCodeButton.setOnClickListener(this);
        if (submitButton != null) submitButton.setOnClickListener(this);
        if (switchModeView != null) switchModeView.setOnClickListener(this);
    }
    // endregion

    //  region Listeners
    @Override
    public ToolbarConfig getThemeConfig() {
        ToolbarConfig config = new ToolbarConfig();
        config.title = getString(R.string.account_setting_modify_pwd);
        return config;
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id. Because of that, each compared view must be non-null and have a
        // distinct id.
        if (v.getId() == countryCodeView.getId()) {
            openCountryPicker();
        } else if (v.getId() == countryArrow.getId()) {
            openCountryPicker();
        } else if (v.getId() == verifyCodeButton.getId()) {
            onSendCodeClick();
        } else if (v.getId() == submitButton.getId()) {
            // Submit runs only when the button's canClick allows it, and recordClick is called
            // before submit starts its checks.
            if (submitButton.canClick()) {
                submitButton.recordClick();
                submit();
            }
        } else if (v.getId() == switchModeView.getId()) {
            toggleAccountMode();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_COUNTRY_CODE && resultCode == Activity.RESULT_OK) {
            // The picker returns the country as a string extra named country. Country.parse
            // rebuilds it, and its phone code is shown with a leading plus; for example, 852 is
            // shown as +852.
            String countryString = data.getStringExtra("country");
            Country country = Country.parse(countryString);
            countryCodeView.setText("+" + country.phoneCode);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the captcha client created in initCaptcha, if one was made.
        if (captchaClient != null) {
            captchaClient.destroy();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (verifyCodeButton == null) return;
        // Adds back the countdown listener that onStop removed, so the label updates again once
        // the screen returns.
        verifyCodeButton.addListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (verifyCodeButton == null) return;
        // Stops countdown callbacks from reaching this activity while it is not visible.
        verifyCodeButton.removeListener(this);
    }

    @Override
    public void onBackButtonClick(ImageButton v) {
        finish();
    }
    // endregion

    // region NetWork
    public final void initCaptcha() {
        // The client is built only once; later calls keep the existing client and its listeners.
        if (captchaClient == null) {
            HashMap<String, Object> configMap = new HashMap<>();
            configMap.put("nextWidth", "290px");
            AlicomCaptcha4Config config =
                    new AlicomCaptcha4Config.Builder()
                            .setDebug(false)
                            .setLanguage("zh")
                            .setTimeOut(8000)
                            .setBackgroundColor(Color.parseColor("#7F000000"))
                            .setCanceledOnTouchOutside(true)
                            .setParams(configMap)
                            .build();

            captchaClient = AlicomCaptcha4Client.getClient(this).init("YOUR_CAPTCHA_ID", config)
                    .addOnSuccessListener(new AlicomCaptcha4Client.OnSuccessListener() {
                @Override
                public void onSuccess(boolean result, String msg) {
                    // A false result ends here, so no request reaches the presenter.
                    if (!result) {
                        return;
                    }
                    String phoneNum = phoneEditText.getText().toString().trim();
                    // The area code is the country text with its first character dropped; for
                    // example, +86 gives 86.
                    String areaCode = countryCodeView.getText().toString()
                            .trim().substring(1, countryCodeView.getText().toString()
                                    .trim().length());
                    if (presenter != null) {
                        // This is the only place the phone path reaches the presenter, and it
                        // passes just the number and the area code.
                        presenter.changePassword(phoneNum, areaCode);
                    }
                }
            }).addOnFailureListener(new AlicomCaptcha4Client.OnFailureListener() {
                @Override
                public void onFailure(String msg) {
                }
            });
        }
    }

    @Override
    public void showLoading() {
        showLoadingView(5000);
    }

    @Override
    public void showInfo(String result) {
        // Called on the presenter's success path. It hides loading and starts the button countdown
        // only if none is running, so a repeated reply does not restart it.
        dismissLoadingIfShowing();
        if (verifyCodeButton == null) return;
        if (!verifyCodeButton.isCounting()) {
            verifyCodeButton.startCountdown();
        }
    }

    @Override
    public void showWarning(String result) {
        dismissLoadingIfShowing();
        // A warning result dismisses loading and closes the screen.
        finish();
    }

    @Override
    public void showError(int errorCode, String result) {
        dismissLoadingIfShowing();
        // Any error stops a running countdown, which frees the code button for another try at
        // once.
        if (verifyCodeButton != null && verifyCodeButton.isCounting()) {
            verifyCodeButton.stopCountdown();
        }
        // Error code 3 shows the verification-code toast, brings the main activity forward unless
        // it is already on top, and then opens login. Any other code shows the server's message.
        if (errorCode == 3) {
            ToastUtils.show(this, getString(R.string.verification_code_error));

            startActivityUnlessTop(JXMainActivity.class);
            JXLoginActivity.launchActivity(this);
        } else {
            ToastUtils.show(this, result);
        }
    }
    // endregion

    // region Input limits
    @Override
    public void onMaxLengthReached() {
        // Reaching the limit and going over it both show this same toast.
        ToastUtils.show(this, getString(R.string.maximum_input_length_reached));
    }

    @Override
    public void onMaxLengthExceeded() {
        ToastUtils.show(this, getString(R.string.maximum_input_length_reached));
    }
    // endregion

    // region Callbacks
    @Override
    public void onTick(String string) {
        if (verifyCodeButton == null) return;
        // Each tick replaces the button label with the string the countdown supplies.
        verifyCodeButton.setText(string);
    }

    @Override
    public void onCountDownFinished() {
        if (verifyCodeButton == null) return;
        // Restores the label given to setInitText in addVerifyCodeRow, which is the
        // get-verify-code text.
        String initText = verifyCodeButton.getInitText();
        verifyCodeButton.setText(initText);
    }

    @Override
    public void onTextTrimmed(String text) {
    }
    // endregion

    // region Verify code
    public final void onSendCodeClick() {
        // Taps are ignored while a countdown runs, so no second request goes out during it.
        if (verifyCodeButton != null && verifyCodeButton.isCounting()) return;

        // A visible phone row means phone mode, which must pass a captcha first. Otherwise the
        // email path goes straight to the presenter.
        if (phoneLayout.getVisibility() == View.VISIBLE) {
            sendPhoneCodeWithCaptcha();
        } else {
            sendEmailCode();
        }
    }

    public final void sendPhoneCodeWithCaptcha() {
        // 手机号
        if (!checkPhoneValid()) return;

        // 发验证码
        if (captchaClient != null) {
            // Only the captcha challenge starts here. The actual request is sent by the success
            // listener set up in initCaptcha.
            captchaClient.verifyWithCaptcha();
        }
    }

    public final void sendEmailCode() {
        if (!checkEmailValid()) return;

        String email = emailEditText.getText().toString().trim();

        if (presenter != null) {
            // The presenter's login status is sent along with the email address.
            int loginStatus = presenter.getLoginStatus();
            presenter.requestVerification(email, loginStatus);
        }
    }
    // endregion

    // region Mode
    public final void toggleAccountMode() {
        // Toggles the mode. A visible phone row leads to showPhoneMode, which hides it and shows
        // email; a hidden phone row leads to showEmailMode, which brings it back.
        if (phoneLayout != null) {
            // 从手机切到邮箱
            if (phoneLayout.getVisibility() == View.VISIBLE) {
                showPhoneMode();
            } else {
                if (phoneLayout.getVisibility() != View.VISIBLE) {
                    showEmailMode();
                }
            }
        }
    }

    // Shows the email input; the link then offers retrieval via phone.
    public final void showPhoneMode() {
        if (phoneLayout != null) {
            if (phoneLayout.getVisibility() != View.INVISIBLE) {
                phoneLayout.setVisibility(View.INVISIBLE);
            }
        }
        if (emailEditText != null) {
            if (emailEditText.getVisibility() != View.VISIBLE) {
                emailEditText.setVisibility(View.VISIBLE);
            }
        }
        if (switchModeView != null) {
            switchModeView.setText(R.string.retrieve_via_phone);
        }
    }

    // Shows the phone input; the link then offers retrieval via email.
    public final void showEmailMode() {
        if (phoneLayout != null) {
            if (phoneLayout.getVisibility() != View.VISIBLE) {
                phoneLayout.setVisibility(View.VISIBLE);
            }
        }
        if (emailEditText != null) {
            if (emailEditText.getVisibility() == View.VISIBLE) {
                emailEditText.setVisibility(View.INVISIBLE);
            }
        }
        if (switchModeView != null) {
            switchModeView.setText(R.string.retrieve_via_email);
        }
    }
    // endregion

    // region Country
    public final void openCountryPicker() {
        // The chosen country comes back in onActivityResult under REQUEST_COUNTRY_CODE.
        startActivityForResult(new Intent(this, PickActivity.class), REQUEST_COUNTRY_CODE);
    }
    //endregion

    // region Confirm
    public final boolean checkPhoneValid() {
        // Checks run in order: the number is non-empty, then it has the right format for its area,
        // then the network is up. The first failure shows its toast and returns false.
        String phoneNum = phoneEditText.getText().toString().trim();
        if (phoneNum.isEmpty()) {
            ToastUtils.show(this, getString(R.string.input_phone_num));
            return false;
        }

        String warning = getString(R.string.illegal_phone_number);
        boolean isLegal = false;
        // The area code is the displayed text without its first character, the plus sign; for
        // example, +853 gives 853.
        String areaCode = countryCodeView.getText().toString()
                .trim().substring(1, countryCodeView.getText().toString()
                        .trim().length());
        // Only 86, 852, 853 and 886 have rules. Any other area code leaves isLegal false, so the
        // generic illegal-number toast shows and the check fails.
        if (areaCode.equals("86")) {
            isLegal = Validator.isChineseMobile(phoneNum);
        } else if (areaCode.equals("852")) {
            isLegal = Validator.isPhoneStartingWith5Or6Or9(phoneNum);
            warning = getString(R.string.illegal_phone_number_hk);
        } else if (areaCode.equals("853")) {
            isLegal = Validator.isPhoneStartingWith6(phoneNum);
            warning = getString(R.string.illegal_phone_number_mo);
        } else if (areaCode.equals("886")) {
            isLegal = Validator.isPhoneStartingWith09(phoneNum);
            warning = getString(R.string.illegal_phone_number_tw);
        }

        if (!isLegal) {
            ToastUtils.show(this, warning);
            return false;
        }

        // The network is checked after the format, so a format error is reported even when
        // offline.
        if (!NetworkUtils.isNetworkConnected(this)) {
            ToastUtils.show(this, getResources().getString(R.string.network_not_turned_on));
            return false;
        }

        return true;
    }

    public final boolean checkEmailValid() {
        // Follows the same order as the phone check: the address is non-empty, then it passes
        // Validator.isEmail, then the network is up.
        String email = emailEditText.getText().toString().trim();
        if (email.isEmpty()) {
            ToastUtils.show(this, getString(R.string.input_email_address));
            return false;
        }

        if (!Validator.isEmail(email)) {
            ToastUtils.show(this, getString(R.string.illegal_email));
            return false;
        }

        if (!NetworkUtils.isNetworkConnected(this)) {
            ToastUtils.show(this, getResources().getString(R.string.network_not_turned_on));
            return false;
        }

        return true;
    }

    public final void submit() {
        // Every input is trimmed, so a password with spaces at either end is compared and sent
        // without them.
        String phoneNum = phoneEditText.getText().toString().trim();
        String email = emailEditText.getText().toString().trim();
        String verifyCode = verifyCodeEditText.getText().toString().trim();
        String pwd = pwdEditText.getText().toString().trim();
        String confirmPwd = confirmPwdEditText.getText().toString().trim();

        // The mode comes from the phone row's visibility. The hidden identifier is read above but
        // is neither checked nor sent.
        if (phoneLayout.getVisibility() == View.VISIBLE) {
            if (!checkPhoneValid()) return;
            if (phoneNum.isEmpty()) {
                ToastUtils.show(this, getString(R.string.input_phone_num));
                return;
            }
        } else {
            if (!checkEmailValid()) return;
            if (email.isEmpty()) {
                ToastUtils.show(this, getString(R.string.input_email_address));
                return;
            }
        }

        // Every field is first checked for being empty, before any length check. So an empty code
        // gets the enter-code toast rather than the length toast.
        if (verifyCode.isEmpty()) {
            ToastUtils.show(this, getString(R.string.input_verify_code));
            return;
        }

        if (pwd.isEmpty()) {
            ToastUtils.show(this, getString(R.string.input_login_pwd));
            return;
        }
        if (confirmPwd.isEmpty()) {
            ToastUtils.show(this, getString(R.string.input_pwd_again));
            return;
        }

        // The code and both passwords each need at least six characters; for example, a five-digit
        // code stops here.
        if (verifyCode.length() < 6) {
            ToastUtils.show(this, getString(R.string.verify_code_length_caption));
            return;
        }
        if (pwd.length() < 6) {
            ToastUtils.show(this, getString(R.string.pwd_length_caption));
            return;
        }
        if (confirmPwd.length() < 6) {
            ToastUtils.show(this, getString(R.string.pwd_length_caption));
            return;
        }

        // The match is checked last; for example, abc123 and abc124 both pass the length checks
        // but fail here.
        if (!pwd.equals(confirmPwd)) {
            ToastUtils.show(this, getString(R.string.two_enter_pwd_not_same_caption));
            return;
        }

        // 可以修改密码
        if (presenter != null) {
            // Phone mode calls resetPassword with the area code stripped of its plus. Email mode
            // calls modifyPassword with no area code.
            if (phoneLayout.getVisibility() == View.VISIBLE) {
                String areaCode = countryCodeView.getText().toString()
                        .trim().substring(1, countryCodeView.getText().toString()
                                .trim().length());

                presenter.resetPassword(
                        phoneNum,
                        verifyCode,
                        pwd,
                        areaCode);
            } else {
                presenter.modifyPassword(
                        email,
                        verifyCode,
                        pwd);
            }
        }
    }
    // endregion
}
