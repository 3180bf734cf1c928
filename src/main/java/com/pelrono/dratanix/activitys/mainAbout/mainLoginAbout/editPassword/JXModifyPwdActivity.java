/*
 * Builds a password-reset screen in code and sends the new password to an AuthPresenter after a
 * verification code has been sent by SMS or email. onContentReady stacks the views in a fixed
 * order, because each add method anchors its view to one created earlier; onViewsReady wires the
 * clicks; onLayoutFinished sets up the captcha and presenter and picks phone or email mode from
 * the locale's country and the stored account info. In phone mode a code request first passes a
 * captcha, and that captcha's success callback asks the presenter for an SMS; in email mode the
 * presenter is asked directly. Presenter callbacks start or stop the count button, report errors
 * and close the screen once the reset succeeds. The phone row and the email field share one slot,
 * and which one is visible decides the path that requestCode and submitReset take.
 */
package com.pelrono.dratanix.activitys.mainAbout.mainLoginAbout.editPassword;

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

import app.account.auth.AuthPresenter;
import app.common.ValidatorUtils;
import app.language.LanguageManager;
import app.net.NetworkUtils;
import app.userinfo.UserInfoManager;

import com.aochuan.dratanix.R;
import com.geetest.gtcaptcha4.alicom.AlicomCaptcha4Client;
import com.geetest.gtcaptcha4.alicom.AlicomCaptcha4Config;
import com.pelrono.dratanix.activitys.aBase.JXBaseToolbarActivity;
import com.pelrono.dratanix.activitys.mainAbout.main.JXMainActivity;
import com.pelrono.dratanix.activitys.mainAbout.mainLoginAbout.login.JXLoginActivity;
import com.pelrono.dratanix.components.base.button.JXButton;
import com.pelrono.dratanix.components.mainAbout.littleAbout.countDownButton.JXCountButton;
import com.pelrono.dratanix.components.mainAbout.littleAbout.countryRegionPicker.PickActivity;
import com.pelrono.dratanix.components.mainAbout.littleAbout.partCircleView.JXPartCircleView;
import com.pelrono.dratanix.components.mainAbout.littleAbout.pwdEditText.JXPwdEditText;
import com.pelrono.dratanix.components.publicAbout.cleanableEditText.JXCleanableEditText;

import views.ViewHelper;
import drawables.BackgroundFactory;
import country.CountryUtils;
import toolbar.ToolbarConfig;
import account.AccountInfo;
import settings.AppSettings;
import toast.ToastUtils;

import java.util.HashMap;

/**
 * Acts as its own listener for clicks, presenter results, input-length events and count-down
 * ticks, so every callback below runs on this instance and reads the view fields directly.
 */
public class JXModifyPwdActivity extends JXBaseToolbarActivity  implements View.OnClickListener, AuthPresenter.Callback , JXCleanableEditText.InputListener ,JXPwdEditText.PwdEditTextListener , JXCountButton.CountButtonListener {
    public static final String TAG = "JXModifyPwdActivity";

    /**
     * Horizontal margin for every input row, set in onContentReady as 30 times screenDensity; at
     * density 3.0 each side is 90 px.
     */
    public int sideMarginLeft;
    public int sideMarginRight;

    /**
     * Created in addCodeInput; while it is counting, requestCode ignores taps, so a new code
     * cannot be asked for until the count down ends or an error stops it.
     */
    public JXCountButton countButton;
    public JXButton submitButton;

    /**
     * Created once in onLayoutFinished; every send and reset call checks it for null, so any
     * action before that point does nothing.
     */
    public AuthPresenter authPresenter;

    /**
     * Height shared by the phone, email, code and password rows: 8% of screenHeight, so a 2000 px
     * screen gives 160 px.
     */
    public int fieldHeight;
    /**
     * Its visibility is the mode flag: visible means phone mode, and requestCode, submitReset and
     * toggleRetrieveType all branch on it rather than on a separate field.
     */
    public ConstraintLayout phoneLayout;
    public JXCleanableEditText emailInput;
    public TextView titleView;
    public TextView countryCodeView;
    public ImageView countryArrow;
    public JXPwdEditText pwdInput;
    public JXPwdEditText confirmPwdInput;
    public JXCleanableEditText codeInput;
    public TextView retrieveView;
    public JXCleanableEditText phoneInput;
    /**
     * Built once by initCaptcha and destroyed in onDestroy; its success listener is the only place
     * that asks the presenter for an SMS code.
     */
    public AlicomCaptcha4Client captchaClient;
    /**
     * Read from UserInfoManager in onLayoutFinished; null means no stored account, which is the
     * only case in a phone region where the mode switch link is shown.
     */
    public AccountInfo accountInfo;
    /**
     * Id of the code row container, kept so the count button and the first password field can be
     * constrained to it.
     */
    public int codeLayoutId;
    /**
     * Request code passed to startActivityForResult in openCountryPicker and matched in
     * onActivityResult.
     */
    public static final int REQUEST_COUNTRY_PICK = 0x1BF;

    public ImageView welcomeImage;

    /**
     * Launches this screen with no extras, so all starting data comes from UserInfoManager and the
     * locale in onLayoutFinished.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, JXModifyPwdActivity.class);
        context.startActivity(intent);
    }

    /**
     * Order matters: the circle view and title anchor to welcomeImage, the phone and email rows to
     * titleView, the code row to phoneLayout, the password fields to codeLayoutId and pwdInput,
     * and the retrieve link to submitButton. Moving a call ahead of the one that sets its anchor
     * leaves that field null or the id unset.
     */
    @Override
    public void onContentReady() {

        // Margins scale with density and row height with screen height; they are set first because
        // every add method below reads them.
        sideMarginLeft = (int)(screenDensity * 30);
        sideMarginRight = (int)(screenDensity * 30);
        fieldHeight = (int)(screenHeight * 0.08);

        addWelcomeImage(contentLayout);
        addPartCircleView(contentLayout);

        addTitleView(contentLayout);

        // The phone row is added before the email field, and both sit under titleView in the same
        // slot; only one of them is visible at a time.
        addPhoneInput(contentLayout);
        addEmailInput(contentLayout);

        addCodeInput(contentLayout);
        addPasswordInput(contentLayout);
        addConfirmPasswordInput(contentLayout);

        addSubmitButton(contentLayout);
        addRetrieveView(contentLayout);
    }
    /**
     * Each listed view reports to onClick; the input fields instead report through InputListener
     * and PwdEditTextListener, which were set when they were built.
     */
    @Override
    public void onViewsReady() {

        if(null != countryCodeView){
            countryCodeView.setOnClickListener(this);
        }
        if(null != countryArrow){
            countryArrow.setOnClickListener(this);
        }

        if(null != countButton){
            countButton.setOnClickListener(this);
        }
        if(null != submitButton){
            submitButton.setOnClickListener(this);
        }

        if(null != retrieveView){
            retrieveView.setOnClickListener(this);
        }

    }

    /**
     * Runs the setup that needs the views built: captcha, presenter, then mode choice. In a phone
     * region with a stored account, the mode follows the account (email if it has one, else phone)
     * and the switch is hidden. In a phone region without an account, phone mode stays on and the
     * switch shows. Outside phone regions the screen is held in email mode.
     */
    @Override
    public void onLayoutFinished() {

        initCaptcha();

        // The null check keeps a single presenter if this method runs again.
        if(null == authPresenter){
            authPresenter = new AuthPresenter(this);
            authPresenter.setCallback(this);
        }
        accountInfo = UserInfoManager.getInstance().getAccountInfo();

        // The locale's country, not the account, decides whether phone numbers are offered at all.
        String currentCountryCode = LanguageManager.getInstance().getLocale().getCountry();

        if(CountryUtils.isPhoneRegion(JXModifyPwdActivity.this, currentCountryCode)) {

            if (accountInfo != null) {

                String name = accountInfo.nickname;
                // An empty or null nickname gives an empty title rather than the literal text
                // null.
                titleView.setText(null != name && !name.isEmpty() ? accountInfo.nickname : "");

                String email = accountInfo.email;
                // A stored email takes priority over a phone number, even when both are present.
                if(null != email && !email.isEmpty()){
                    emailInput.setText(email);
                    showEmailMode();
                }else{
                    String areaCode = accountInfo.areaCode;
                    String phone = accountInfo.phone;
                    if (null != areaCode && !areaCode.isEmpty() && null != countryCodeView) {
                        // The stored area code is shown with a '+' prefix, which later reads of
                        // this view drop again; for example, areaCode 852 shows as +852.
                        countryCodeView.setText("+" + areaCode);
                    }

                    if (null != phone && !phone.isEmpty() && null != phoneInput) {
                        phoneInput.setText(phone);
                    }


                    // The locale's dial code only fills the view when the account has no area
                    // code, so a stored code always wins.
                    String code = CountryUtils.getDialCode(JXModifyPwdActivity.this, currentCountryCode);
                    if (null != countryCodeView && (null == areaCode || areaCode.isEmpty())) {
                        countryCodeView.setText(code);
                    }


                    showPhoneMode();
                }

                // The mode is fixed by the account, so the switch link is hidden; INVISIBLE keeps
                // its space in the layout.
                retrieveView.setVisibility(View.INVISIBLE);


            } else {

                String code = CountryUtils.getDialCode(JXModifyPwdActivity.this, currentCountryCode);
                if (null != countryCodeView) {
                    countryCodeView.setText(code);
                }
                // With no account the user may switch between phone and email, so the link is
                // shown. Phone mode is already active because phoneLayout starts visible and
                // emailInput starts invisible.
                if (retrieveView.getVisibility() != View.VISIBLE) {
                    retrieveView.setVisibility(View.VISIBLE);
                }
            }
        }else{

            if (accountInfo != null){
                String email = accountInfo.email;
                if(null != email && !email.isEmpty()){
                    emailInput.setText(email);
                }
            }
            // Email mode is set even when the account has no email, which leaves the field empty
            // for typing.
            showEmailMode();
            retrieveView.setVisibility(View.INVISIBLE);

        }

    }

    /**
     * Full-width top image placed 6% of screen height below the parent top; later views use its
     * generated id as their anchor, so it must be added first.
     */
    public final void addWelcomeImage(ConstraintLayout constraintLayout){

        int id = constraintLayout.getId();

        ImageView imageView = new ImageView(this);
        ViewHelper.generateId(imageView);

        imageView.setImageResource(R.drawable.welcome);

        welcomeImage = imageView;

        ConstraintLayout.LayoutParams imageParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);

        imageParams.topMargin = (int) (screenHeight * 0.06);

        imageParams.leftToLeft = id;
        imageParams.rightToRight = id;


        imageParams.topToTop = id;

        constraintLayout.addView(imageView, imageParams);

    }
    /**
     * Stretches from welcomeImage's bottom to the parent's bottom, pushed down by 28% of screen
     * height; it gets no generated id, and no view in this class anchors to it.
     */
    public final void addPartCircleView(ConstraintLayout constraintLayout) {

        int id = constraintLayout.getId();

        JXPartCircleView view = new JXPartCircleView(this);

        ConstraintLayout.LayoutParams viewParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);

        viewParams.topMargin = (int) (screenHeight * 0.28);

        viewParams.leftToLeft = id;
        viewParams.rightToRight = id;

        viewParams.topToBottom = welcomeImage.getId();
        viewParams.bottomToBottom = id;

        constraintLayout.addView(view, viewParams);
    }

    /**
     * Centered bold title 8% of screen height under welcomeImage. It starts INVISIBLE but still
     * holds its space, so the phone and email rows anchored below it keep their position.
     */
    public final void addTitleView(ConstraintLayout constraintLayout){

        int id = constraintLayout.getId();

        TextView textView = new TextView(this);
        ViewHelper.generateId(textView);

        textView.setTextSize(24);
        textView.setTextColor(Color.BLACK);
        textView.setTypeface(null, Typeface.BOLD);
        textView.setVisibility(View.INVISIBLE);

        titleView = textView;

        ConstraintLayout.LayoutParams textViewParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);

        textViewParams.topMargin = (int)(screenHeight*0.08);
        textViewParams.leftToLeft = id;
        textViewParams.rightToRight = id;

        textViewParams.topToBottom = welcomeImage.getId();

        constraintLayout.addView(textView, textViewParams);
    }

    /**
     * Email field placed in exactly the slot of phoneLayout: same height, margins and top anchor
     * under titleView. It starts INVISIBLE, so phone mode is the default until showEmailMode runs.
     * Its max input length is 100 and its InputListener is this activity, so the length callbacks
     * below show their toast.
     */
    public final void addEmailInput(ConstraintLayout constraintLayout){

        int id = constraintLayout.getId();

        JXCleanableEditText editText = new JXCleanableEditText(this);
        ViewHelper.generateId(editText);

        editText.setHint(R.string.input_email_address);

        editText.setBackgroundDrawable(BackgroundFactory.createRoundRect(Color.WHITE, 0, 2, (int) (screenDensity * 10)));
        editText.setPadding((int) (screenDensity * 10), 0, (int) (screenDensity * 10), 0);
        editText.setRightDrawable(getDrawable(R.drawable.delete_icon));
        editText.setTextSize(16);
        editText.setEllipsize(TextUtils.TruncateAt.END);
        editText.setInputListener(this);
        editText.setMaxInputLen(100);
        editText.setVisibility(View.INVISIBLE);

        emailInput = editText;

        ConstraintLayout.LayoutParams editTextParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, 0);

        editTextParams.height = fieldHeight;

        editTextParams.topMargin = (int) (screenHeight * 0.025);
        editTextParams.leftMargin = sideMarginLeft;
        editTextParams.rightMargin = sideMarginRight;

        editTextParams.leftToLeft = id;
        editTextParams.rightToRight = id;

        editTextParams.topToBottom = titleView.getId();

        constraintLayout.addView(editText, editTextParams);

    }

    /**
     * Builds the phone row as its own ConstraintLayout: the country code text on the left, the
     * down arrow to its right, and the number field stretched from the arrow to the row's right
     * edge. Both the code text and the arrow open the country picker through onClick.
     */
    public final void addPhoneInput(ConstraintLayout constraintLayout) {

        int id = constraintLayout.getId();

        ConstraintLayout phoneLayout = new ConstraintLayout(this);
        ViewHelper.generateId(phoneLayout);
        // Kept as a field because addCodeInput anchors below it and the mode methods toggle its
        // visibility.
        this.phoneLayout = phoneLayout;

        ConstraintLayout.LayoutParams phoneLayoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, 0);

        phoneLayoutParams.height = fieldHeight;

        phoneLayoutParams.topMargin = (int)(screenHeight*0.025);
        phoneLayoutParams.leftMargin = sideMarginLeft;

        phoneLayoutParams.rightMargin = sideMarginRight;

        phoneLayoutParams.leftToLeft = id;
        phoneLayoutParams.rightToRight = id;

        phoneLayoutParams.topToBottom = titleView.getId();

        constraintLayout.addView(phoneLayout, phoneLayoutParams);

        //country code

        TextView textView = new TextView(this);
        ViewHelper.generateId(textView);
        // Starts empty; onLayoutFinished or the country picker fills it later.
        textView.setText("");
        textView.setTextColor(Color.BLACK);

        this.countryCodeView = textView;

        ConstraintLayout.LayoutParams textViewParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);

        textViewParams.leftMargin = (int) (screenDensity * 10);

        textViewParams.leftToLeft = phoneLayout.getId();
        textViewParams.topToTop = phoneLayout.getId();
        textViewParams.bottomToBottom = phoneLayout.getId();

        phoneLayout.addView(textView, textViewParams);


        ImageView imageView = new ImageView(this);
        ViewHelper.generateId(imageView);

        imageView.setImageResource(R.drawable.arrow_down);

        this.countryArrow = imageView;

        ConstraintLayout.LayoutParams imageParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);

        imageParams.leftMargin = (int) (screenDensity * 3);

        imageParams.leftToRight = textView.getId();

        imageParams.topToTop = phoneLayout.getId();
        imageParams.bottomToBottom = phoneLayout.getId();

        phoneLayout.addView(imageView, imageParams);


        JXCleanableEditText editText = new JXCleanableEditText(this);
        ViewHelper.generateId(editText);

        editText.setHint(R.string.input_phone_num);

        editText.setBackgroundDrawable(BackgroundFactory.createRoundRect(Color.WHITE, 0, 2, (int) (screenDensity * 10)));
        editText.setPadding((int) (screenDensity * 10), 0, (int) (screenDensity * 10), 0);
        editText.setRightDrawable(getDrawable(R.drawable.delete_icon));
        editText.setTextSize(16);
        editText.setEllipsize(TextUtils.TruncateAt.END);
        // Number-only keyboard; unlike the email and code fields, no max input length is set here.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setInputListener(this);

        this.phoneInput = editText;


        // MATCH_CONSTRAINT lets the width follow the arrow-to-edge constraints and the height fill
        // the row.
        ConstraintLayout.LayoutParams editTextParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);

        editTextParams.leftToRight = imageView.getId();
        editTextParams.rightToRight = phoneLayout.getId();
        editTextParams.topToTop = phoneLayout.getId();
        editTextParams.bottomToBottom = phoneLayout.getId();

        phoneLayout.addView(editText, editTextParams);

    }

    /**
     * Code row: a full-width code field with the count button laid over its right end, both inside
     * one ConstraintLayout anchored under phoneLayout. Because phoneLayout is only ever made
     * INVISIBLE, this row keeps its place in email mode too.
     */
    public final void addCodeInput(ConstraintLayout constraintLayout) {

        int id = constraintLayout.getId();

        ConstraintLayout codeLayout = new ConstraintLayout(this);
        ViewHelper.generateId(codeLayout);

        // Read just below by the count button constraints and later by addPasswordInput.
        this.codeLayoutId = codeLayout.getId();

        ConstraintLayout.LayoutParams codeLayoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, 0);

        codeLayoutParams.height = fieldHeight;

        codeLayoutParams.topMargin = (int)(screenDensity*10);
        codeLayoutParams.leftMargin = sideMarginLeft;

        codeLayoutParams.rightMargin = sideMarginRight;

        codeLayoutParams.leftToLeft = id;
        codeLayoutParams.rightToRight = id;

        codeLayoutParams.topToBottom = phoneLayout.getId();

        constraintLayout.addView(codeLayout, codeLayoutParams);


        JXCleanableEditText editText = new JXCleanableEditText(this);
        ViewHelper.generateId(editText);

        editText.setHint(R.string.input_verify_code);

        editText.setBackgroundDrawable(BackgroundFactory.createRoundRect(Color.WHITE, 0, 2, (int) (screenDensity * 10)));
        // Right padding leaves room for the count-down button
        editText.setPadding((int) (screenDensity * 10), 0, (int) (screenDensity * 110), 0);
        editText.setRightDrawable(getDrawable(R.drawable.delete_icon));
        editText.setTextSize(16);
        editText.setEllipsize(TextUtils.TruncateAt.END);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setInputListener(this);
        // The six-character cap matches the minimum length that submitReset checks.
        editText.setMaxInputLen(6);

        this.codeInput = editText;

        LinearLayout.LayoutParams editTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        codeLayout.addView(editText, editTextParams);


        JXCountButton countButton = new JXCountButton(this);
        ViewHelper.generateId(countButton);
        countButton.setInitText(R.string.get_verify_code);

        countButton.setTextColor(Color.WHITE);

        countButton.setTextSize(13);

        countButton.setBackground(BackgroundFactory.createRoundRect(Color.BLACK, 0, 2, (int) (screenDensity * 10)));



        // The count starts at 60; each tick goes to onCountUpdate and the end goes to
        // onCountFinished.
        countButton.setCountDownTime(60);
        // Registered here as well; onStop removes the listener and onResume adds it back, so the
        // activity gets no ticks while it is stopped.
        countButton.addCountListener(this);

        // Padding and minimum sizes are zeroed so the fixed 100 by 35 size set below is not
        // enlarged by the button's default minimums.
        countButton.setPadding(0, 0, 0, 0);
        countButton.setMinimumHeight(0);
        countButton.setMinimumWidth(0);

        countButton.setMinHeight(0);
        countButton.setMinWidth(0);

        this.countButton = countButton;

        ConstraintLayout.LayoutParams countButtonParams = new ConstraintLayout.LayoutParams(0, 0);

        countButtonParams.rightMargin = (int) (screenDensity * 10);

        // 100 units wide plus the 10-unit right margin equals the code field's 110-unit right
        // padding, so typed digits do not run under the button.
        countButtonParams.width = (int) (screenDensity * 100);
        countButtonParams.height = (int) (screenDensity * 35);

        countButtonParams.rightToRight = codeLayoutId;

        countButtonParams.topToTop = codeLayoutId;
        countButtonParams.bottomToBottom = codeLayoutId;

        codeLayout.addView(countButton, countButtonParams);

    }

    /**
     * First password field, under the code row with a top margin of 1.35% of screen height; its
     * generated id is the anchor for the confirm field.
     */
    public final void addPasswordInput(ConstraintLayout constraintLayout) {

        int id = constraintLayout.getId();

        JXPwdEditText pwdTextView = new JXPwdEditText(this);

        pwdTextView.setPwdEditTextListener(this);

        ViewHelper.generateId(pwdTextView);
        pwdTextView.setHintText(R.string.input_pwd);
        pwdTextView.setBgColor(Color.WHITE);

        this.pwdInput = pwdTextView;

        ConstraintLayout.LayoutParams checkBoxParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, 0);

        checkBoxParams.height = fieldHeight;

        checkBoxParams.topMargin = (int)(screenHeight*0.0135);

        checkBoxParams.leftMargin = sideMarginLeft;
        checkBoxParams.rightMargin = sideMarginRight;

        checkBoxParams.leftToLeft = id;
        checkBoxParams.rightToRight = id;

        checkBoxParams.topToBottom = codeLayoutId;

        constraintLayout.addView(pwdTextView, checkBoxParams);

    }

    /**
     * Second password field, anchored under pwdInput; submitReset requires its trimmed text to
     * equal the first field's.
     */
    public final void addConfirmPasswordInput(ConstraintLayout constraintLayout) {

        int id = constraintLayout.getId();

        JXPwdEditText pwdTextView = new JXPwdEditText(this);

        pwdTextView.setPwdEditTextListener(this);

        pwdTextView.setHintText(R.string.input_pwd_again);
        pwdTextView.setBgColor(Color.WHITE);

        this.confirmPwdInput = pwdTextView;

        ConstraintLayout.LayoutParams checkBoxParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, 0);

        checkBoxParams.height = fieldHeight;

        checkBoxParams.topMargin = (int)(screenHeight*0.0135);

        checkBoxParams.leftMargin = sideMarginLeft;
        checkBoxParams.rightMargin = sideMarginRight;

        checkBoxParams.leftToLeft = id;
        checkBoxParams.rightToRight = id;

        checkBoxParams.topToBottom = pwdInput.getId();

        constraintLayout.addView(pwdTextView, checkBoxParams);

    }

    /**
     * Bottom-centered button, 170 by 60 density units, lifted 10% of screen height off the bottom.
     * It is pinned to the parent's bottom rather than to the fields above, so its position does
     * not depend on the input stack.
     */
    public final void addSubmitButton(ConstraintLayout constraintLayout) {

        int id = constraintLayout.getId();

        JXButton button = new JXButton(this);
        ViewHelper.generateId(button);
        button.setText(R.string.account_setting_modify_pwd);

        button.setTextColor(Color.WHITE);

        button.setTypeface(null, Typeface.BOLD);
        button.setTextSize(16);
        button.setSingleLine(false);

        button.setBackground(BackgroundFactory.createRoundRect(Color.BLACK, 0, 2, (int) (screenDensity * 30)));

        this.submitButton = button;

        ConstraintLayout.LayoutParams buttonParams = new ConstraintLayout.LayoutParams(0, 0);

        buttonParams.width = (int) (screenDensity * 170);
        buttonParams.height = (int) (screenDensity * 60);

        buttonParams.bottomMargin = (int) (screenHeight * 0.1);

        buttonParams.leftToLeft = id;
        buttonParams.rightToRight = id;

        buttonParams.bottomToBottom = id;

        constraintLayout.addView(button, buttonParams);

    }

    /**
     * Underlined link below the submit button that switches between phone and email mode; its text
     * starts as the switch-to-email label because phone mode is the starting mode.
     */
    public final void addRetrieveView(ConstraintLayout constraintLayout) {

        int id = constraintLayout.getId();

        TextView textView = new TextView(this);
        ViewHelper.generateId(textView);
        textView.setText(R.string.retrieve_via_email);

        textView.setTextSize(16);
        textView.setTypeface(null, Typeface.BOLD);
        textView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

        this.retrieveView = textView;

        ConstraintLayout.LayoutParams registerViewParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);

        registerViewParams.leftMargin = sideMarginLeft;
        registerViewParams.rightMargin = sideMarginRight;

        registerViewParams.topMargin = (int)(screenHeight*0.04);

        registerViewParams.leftToLeft = id;
        registerViewParams.rightToRight = id;

        registerViewParams.topToBottom = submitButton.getId();

        constraintLayout.addView(textView, registerViewParams);

    }


    /**
     * Builds the captcha client once; later calls do nothing while captchaClient is set. The
     * client only shows a challenge when requestSmsCode calls verifyWithCaptcha, and the SMS is
     * requested from the success listener, so an SMS request never goes out unless the captcha
     * passes.
     */
    public final void initCaptcha(){

        if(null == captchaClient){

            HashMap<String, Object> setParams = new HashMap<>();
            setParams.put("nextWidth","290px");

            AlicomCaptcha4Config config = new AlicomCaptcha4Config
                    .Builder()
                    .setDebug(false)
                    .setLanguage("zh")
                    .setTimeOut(8000)
                    .setBackgroundColor(Color.parseColor("#7F000000"))
                    .setCanceledOnTouchOutside(true)
                    .setParams(setParams)
                    .build();


            String captchaId = "YOUR_CAPTCHA_ID";
            captchaClient = AlicomCaptcha4Client.getClient(this).init(captchaId, config).addOnSuccessListener(new AlicomCaptcha4Client.OnSuccessListener() {
                @Override
                public void onSuccess(boolean bSuccess, String data) {

                    // Only a passed check reaches the presenter.
                    if (bSuccess) {

                        // Phone and area code are read when the callback fires, so they reflect
                        // the fields as they are when the captcha finishes. The area code drops
                        // its first character, for example +86 gives 86.
                        String phone = phoneInput.getText().toString().trim();
                        String areaCode = countryCodeView.getText().toString().trim().substring(1, countryCodeView.getText().toString().trim().length());

                        if(null != authPresenter) {
                            authPresenter.sendSmsCode(phone, areaCode);
                        }
                    }
                }
            }).addOnFailureListener(new AlicomCaptcha4Client.OnFailureListener() {
                @Override
                public void onFailure(String errMessage) {

                }
            });
        }

    }

    /**
     * Entry point for the count button. A running count down blocks repeat requests, then the
     * visible row picks SMS or email; the count down itself starts later, in onCodeSent.
     */
    public final void requestCode(){

        if(null != countButton && countButton.isCounting()){
            return;
        }

        if(phoneLayout.getVisibility() == View.VISIBLE){
            requestSmsCode();
        }else{
            requestEmailCode();
        }

    }

    /**
     * Validates first, then shows the captcha; the SMS request happens in the success listener set
     * up in initCaptcha.
     */
    public final void requestSmsCode(){

        if(!checkPhoneInput()) return;

        if(null != captchaClient){
            captchaClient.verifyWithCaptcha();
        }

    }

    /**
     * Checks, in order, for an empty number, the number's format for the selected area code and
     * network access; it shows a toast and returns false at the first failure. Only area codes 86,
     * 852, 853 and 886 have a validator; any other code is rejected with the general
     * invalid-number message, so +1 fails before the number is checked.
     */
    public final boolean checkPhoneInput(){
        String phone = phoneInput.getText().toString().trim();

        String errorMessage;

        if(phone.isEmpty()){
            ToastUtils.show(JXModifyPwdActivity.this, getString(R.string.input_phone_num));
            return false;
        }

        boolean isValid = false;
        // The country code text starts with '+'
        String areaCode = countryCodeView.getText().toString().trim().substring(1, countryCodeView.getText().toString().trim().length());
        // Each branch pairs a region validator with its own error text, so the toast names the
        // region whose format failed.
        if(areaCode.equals("86")){
            isValid = ValidatorUtils.isValidMainlandPhone(phone);
            errorMessage = getString(R.string.illegal_phone_number);
        }else if(areaCode.equals("852")){
            isValid = ValidatorUtils.isValidHongKongPhone(phone);
            errorMessage = getString(R.string.illegal_phone_number_hk);
        }else if(areaCode.equals("853")){
            isValid = ValidatorUtils.isValidMacauPhone(phone);
            errorMessage = getString(R.string.illegal_phone_number_mo);
        }else if(areaCode.equals("886")){
            isValid = ValidatorUtils.isValidTaiwanPhone(phone);
            errorMessage = getString(R.string.illegal_phone_number_tw);
        }else{
            isValid = false;
            errorMessage = getString(R.string.illegal_phone_number);
        }

        if(!isValid){
            ToastUtils.show(JXModifyPwdActivity.this, errorMessage);
            return false;
        }

        // Network is checked last, so format errors are still reported while offline.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.show(JXModifyPwdActivity.this, getResources().getString(R.string.network_not_turned_on));
            return false;
        }

        return true;
    }

    /**
     * The email path has no captcha step: after validation the presenter is asked directly, and
     * onCodeSent starts the count down once the send is confirmed.
     */
    public final void requestEmailCode(){

        if(!checkEmailInput()) return;

        String email = emailInput.getText().toString().trim();

        if(null != authPresenter){
            authPresenter.sendEmailCode(email);
        }


    }

    /**
     * Same order as checkPhoneInput: empty, then format through ValidatorUtils.isValidEmail, then
     * network; the first failure shows a toast and returns false.
     */
    public final boolean checkEmailInput(){

        String email = emailInput.getText().toString().trim();

        if(email.isEmpty()){
            ToastUtils.show(JXModifyPwdActivity.this, getString(R.string.input_email_address));
            return false;
        }

        if (!ValidatorUtils.isValidEmail(email)) {
            ToastUtils.show(JXModifyPwdActivity.this, getString(R.string.illegal_email));
            return false;
        }

        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.show(JXModifyPwdActivity.this, getResources().getString(R.string.network_not_turned_on));
            return false;
        }

        return true;
    }

    /**
     * Each tick replaces the button text with the remaining value the button passes in.
     */
    @Override
    public void onCountUpdate(String remaining) {

        if(null == countButton){
            return;
        }
        countButton.setText(remaining);

    }

    /**
     * Restores the label set with setInitText in addCodeInput, so the button reads as a request
     * button again.
     */
    @Override
    public void onCountFinished() {
        if(null == countButton){
            return;
        }

        String text = countButton.getInitText();
        countButton.setText(text);

    }

    /**
     * Any presenter error stops a running count down so the user can ask for a new code at once,
     * then shows the mapped message when AppSettings returns a non-empty one.
     */
    @Override
    public void onError(int errCode) {

        if(null != countButton && countButton.isCounting()){
            countButton.stopCountDown();
        }

        String errorMessage = AppSettings.getErrorMessage(this, errCode);

        if(!TextUtils.isEmpty(errorMessage)){
            ToastUtils.show(this, errorMessage);
        }

        // Error code 3 also returns to JXMainActivity and then opens the login screen, in that
        // order.
        if(errCode == 3){
            backToActivity(JXMainActivity.class);
            JXLoginActivity.start(this);
        }

    }

    /**
     * The count down starts only after the presenter confirms a send, and only if it is not
     * already running.
     */
    @Override
    public void onCodeSent() {

        if(null != countButton && !countButton.isCounting()) {
            countButton.startCountDown();
        }

    }

    /**
     * Reads all fields and validates the active contact, phone or email, chosen by the visible
     * row. It then checks, in order, that the code, password and confirmation are filled, that
     * each has at least 6 characters and that the two passwords match; the first failure shows its
     * toast and stops. Only then is the reset sent by phone or by email.
     */
    public final void submitReset(){

        String phone = phoneInput.getText().toString().trim();
        String email = emailInput.getText().toString().trim();
        String verificationCode = codeInput.getText().toString().trim();
        // Passwords are trimmed, so leading or trailing spaces are not part of the sent password
        // and do not count toward the length of 6.
        String password = pwdInput.getText().toString().trim();
        String confirmPassword = confirmPwdInput.getText().toString().trim();

        if(phoneLayout.getVisibility() == View.VISIBLE) {
            // The phone checks include the network check, so submitting offline stops here.
            if (!checkPhoneInput()) {
                return;
            }

            if (phone.isEmpty()) {
                ToastUtils.show(JXModifyPwdActivity.this, getString(R.string.input_phone_num));
                return;
            }
        }else{
            // The email checks also include the network check, so an offline submit in email mode
            // stops here.
            if(!checkEmailInput()) return;

            if(email.isEmpty()){
                ToastUtils.show(JXModifyPwdActivity.this, getString(R.string.input_email_address));
                return;
            }
        }

        if (verificationCode.isEmpty()) {
            ToastUtils.show(JXModifyPwdActivity.this, getString(R.string.input_verify_code));
            return;
        }

        if (password.isEmpty()) {
            ToastUtils.show(JXModifyPwdActivity.this, getString(R.string.input_login_pwd));
            return;
        }

        if (confirmPassword.isEmpty()) {
            ToastUtils.show(JXModifyPwdActivity.this, getString(R.string.input_pwd_again));
            return;
        }

        // The code field is capped at 6 in addCodeInput, so this asks for all six characters; for
        // example, 12345 is rejected.
        if (verificationCode.length() < 6) {
            ToastUtils.show(JXModifyPwdActivity.this, getString(R.string.verify_code_length_caption));
            return;
        }

        if (password.length() < 6) {
            ToastUtils.show(JXModifyPwdActivity.this, getString(R.string.pwd_length_caption));
            return;
        }

        if (confirmPassword.length() < 6) {
            ToastUtils.show(JXModifyPwdActivity.this, getString(R.string.pwd_length_caption));
            return;
        }

        // Compared after trimming, so "abc123 " and "abc123" count as equal.
        if (!password.equals(confirmPassword)) {
            ToastUtils.show(JXModifyPwdActivity.this, getString(R.string.two_enter_pwd_not_same_caption));
            return;
        }

        if(null != authPresenter) {
            if(phoneLayout.getVisibility() == View.VISIBLE){
                // The area code is read from the view at submit time without its first character;
                // +852 sends 852.
                String areaCode = countryCodeView.getText().toString().trim().substring(1, countryCodeView.getText().toString().trim().length());
                authPresenter.resetPasswordByPhone(phone, verificationCode, password, areaCode);
            }else{
                authPresenter.resetPasswordByEmail(email, verificationCode, password);
            }
        }

    }

    /**
     * Closes the screen once the presenter reports a successful reset.
     */
    @Override
    public void onPasswordReset() {
        finish();
    }

    /**
     * Toolbar back just finishes the activity; the field contents are not kept.
     */
    @Override
    public void onBackClick(ImageButton imageButton) {

        finish();

    }

    /**
     * Flips between the two modes, with phoneLayout's visibility as the only state; it does
     * nothing before addPhoneInput has run.
     */
    public final void toggleRetrieveType(){

        if(null == phoneLayout){
            return;
        }

        if(phoneLayout.getVisibility() == View.VISIBLE){
            showEmailMode();
        }else{
            if(this.phoneLayout.getVisibility() != View.VISIBLE) {
                showPhoneMode();
            }
        }
    }

    /**
     * Shows the phone row, hides the email field and relabels the link to offer email. Views are
     * made INVISIBLE rather than GONE so the code row, anchored under phoneLayout, keeps its
     * place.
     */
    public final void showPhoneMode() {
        if(null != phoneLayout && phoneLayout.getVisibility() != View.VISIBLE){
            phoneLayout.setVisibility(View.VISIBLE);
        }

        if(null != emailInput && emailInput.getVisibility() == View.VISIBLE){
            emailInput.setVisibility(View.INVISIBLE);
        }

        if(null != retrieveView){
            retrieveView.setText(R.string.retrieve_via_email);
        }

    }

    /**
     * Mirror of showPhoneMode: phoneLayout only becomes INVISIBLE, so its space stays, and the
     * email field shown in the same slot lines up with the code row below.
     */
    public final void showEmailMode() {

        if(null != phoneLayout && phoneLayout.getVisibility() != View.INVISIBLE){
            phoneLayout.setVisibility(View.INVISIBLE);
        }

        if(null != emailInput && emailInput.getVisibility() != View.VISIBLE){
            emailInput.setVisibility(View.VISIBLE);
        }

        if(null != retrieveView){
            retrieveView.setText(R.string.retrieve_via_phone);
        }

    }

    /**
     * Opens the picker for a result; the chosen country comes back through onActivityResult under
     * REQUEST_COUNTRY_PICK.
     */
    public final void openCountryPicker() {
        Intent intent = new Intent(this, PickActivity.class);
        startActivityForResult(intent, REQUEST_COUNTRY_PICK);
    }

    /**
     * Only an OK result for the picker request changes the code; a cancelled pick keeps the old
     * value.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_COUNTRY_PICK
                && resultCode == Activity.RESULT_OK) {
            String currentField = data.getStringExtra("country");
            CountryUtils country = CountryUtils.parse(currentField);
            // Writes the code with a leading '+', the form that the substring reads in
            // checkPhoneInput, submitReset and the captcha listener expect; for example, code 853
            // shows as +853.
            countryCodeView.setText("+" + country.code);
        }
    }


    /**
     * Dispatches by view id, and the code text and the arrow both open the picker. A submit tap
     * goes through the button's canClick and recordClick pair before submitReset runs.
     */
    @Override
    public void onClick(View v) {
        if(v.getId() == countryCodeView.getId()){
            openCountryPicker();

        }else if(v.getId() == countryArrow.getId()){
            openCountryPicker();

        }else if(v.getId() == countButton.getId()){

            requestCode();

        }else if(v.getId() == submitButton.getId()){
            if(submitButton.canClick()) {
                submitButton.recordClick();
                submitReset();
            }
        }else if(v.getId() == retrieveView.getId()){
            toggleRetrieveType();
        }

    }


    /**
     * Shows the same toast as onMaxLengthExceeded; onTextTrimmed below does nothing.
     */
    @Override
    public void onMaxInputLengthReached() {
        ToastUtils.show(JXModifyPwdActivity.this, getString(R.string.maximum_input_length_reached));
    }

    @Override
    public void onMaxLengthExceeded() {
        ToastUtils.show(JXModifyPwdActivity.this, getString(R.string.maximum_input_length_reached));
    }

    @Override
    public void onTextTrimmed(String trimmedText) {

    }

    /**
     * Releases the captcha client after the base class cleanup.
     */
    @Override
    public void onDestroy() {

        super.onDestroy();

        if(null != captchaClient) {
            captchaClient.destroy();
        }
    }

    /**
     * Adds the tick listener back after onStop removed it, so later ticks of a count down that
     * kept running update the button text again.
     */
    @Override
    public void onResume() {
        super.onResume();

        if(null == countButton){
            return;
        }

        countButton.addCountListener(this);

    }

    /**
     * Stops tick delivery while the screen is not visible; the count down itself is not stopped
     * here.
     */
    @Override
    public void onStop() {
        super.onStop();

        if(null == countButton){
            return;
        }

        countButton.removeCountListener(this);
    }

    /**
     * The toolbar title uses the same string as the submit button.
     */
    @Override
    public ToolbarConfig getThemeConfig() {

        ToolbarConfig toolbarConfig = new ToolbarConfig();
        toolbarConfig.title = getString(R.string.account_setting_modify_pwd);

        return toolbarConfig;
    }
}
