/*
 * Builds the account-cancellation screen in code and drives it through CancellationPresenter.
 * onTopLayoutReady stacks a banner image, a curve, a title, a phone row and an email field sharing
 * one slot, a code row with a countdown button, and a bottom revoke button. initViews then fills
 * the phone or the email from Session.loginModel and shows the matching view. Tapping the count
 * button on a phone account runs a captcha whose success requests a phone code, while an email
 * account requests a code directly. Revoke asks for confirmation, and onSureClick cancels through
 * whichever section is visible; on success the session is cleared and JXMainActivity opens.
 */
package com.pelrono.dratanix.activitys.me.account.setting.cancellation;

import android.graphics.Color;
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
import com.pelrono.dratanix.components.cleanableEditText.JXCleanableEditText;
import com.pelrono.dratanix.components.other.JXButton;
import com.pelrono.dratanix.components.other.JXCountButton;
import com.pelrono.dratanix.components.partCircleView.JXPartCircleView;
import com.pelrono.dratanix.network.model.JXLoginModel;

import java.util.HashMap;

import session.Session;

import app.util.ViewRotationUtils;

import app.dialog.MessageDialog;

import toast.ToastUtils;

import toolbar.ToolbarConfig;

public class JXCancellationActivity extends JXBaseToolbarActivity implements View.OnClickListener, CancellationPresenter.CancellationView, JXCountButton.CountDownListener{

    public ImageView welcomeImage;
    public TextView titleText;
    public ConstraintLayout phoneSection;
    public JXCleanableEditText phoneInput;
    public ImageView areaArrow;
    public TextView areaCodeText;
    public JXCleanableEditText emailInput;
    public JXCleanableEditText verifyCodeInput;
    public JXCountButton countButton;
    public JXButton revokeButton;
    /**
     * Id of the code row container, used as the anchor for the count button's constraints.
     */
    public int verifyRowId;

    /**
     * Set in onTopLayoutReady before any view is added, because the phone, email and code rows
     * read them when building their layout params.
     */
    public int horizontalMargin;
    public int rightMargin;
    public int inputHeight;

    /**
     * Created once by initCaptcha and released in onDestroy.
     */
    public AlicomCaptcha4Client captchaClient;
    public JXLoginModel loginModel;
    public CancellationPresenter presenter;

    @Override
    public ToolbarConfig getThemeConfig() {
        ToolbarConfig config = new ToolbarConfig();
        config.title = getString(R.string.account_setting_account_cancellation);
        return config;
    }

    @Override
    public void onBackButtonClick(ImageButton backButton) {
        finish();
    }

    @Override
    public void onTopLayoutReady() {
        // At density 3 and a screen height of 2000px, both margins come to 90px and each input row
        // is 160px tall.
        horizontalMargin = (int)(30 * density);
        rightMargin = (int)(30 * density);
        inputHeight = (int)(0.08 * screenHeight);
        // The order matters. The curve and the title anchor below welcomeImage's id, the email
        // field and the phone row anchor below titleText, and the code row anchors below
        // phoneSection, so each view must exist before the view that reads its id.
        addWelcomeImage(bodyLayout);
        addPartCircle(bodyLayout);
        addTitleText(bodyLayout);
        addPhoneSection(bodyLayout);
        addEmailInput(bodyLayout);
        addVerifySection(bodyLayout);
        addRevokeButton(bodyLayout);
    }

    public final void addWelcomeImage(ConstraintLayout parent){
        int parentId = parent.getId();

        ImageView welcomeImage = new ImageView(this);
        ViewRotationUtils.ensureViewId(welcomeImage);
        welcomeImage.setImageResource(R.drawable.welcome);
        this.welcomeImage = welcomeImage;

        ConstraintLayout.LayoutParams params_of_welcomeImage = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT);
        params_of_welcomeImage.topMargin = (int) (0.06 * screenHeight);
        params_of_welcomeImage.leftToLeft = parentId;
        params_of_welcomeImage.rightToRight = parentId;
        params_of_welcomeImage.topToTop = parentId;
        parent.addView(welcomeImage,params_of_welcomeImage);
    }

    public final void addPartCircle(ConstraintLayout parent){
        int parentId = parent.getId();

        // No other view anchors to the curve, so it gets no id.
        JXPartCircleView ninety_degree_curve = new JXPartCircleView(this);
        ConstraintLayout.LayoutParams ninety_degree_curve_params = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
        );
        ninety_degree_curve_params.topMargin = (int)(0.28 * screenHeight);
        ninety_degree_curve_params.leftToLeft = parentId;
        ninety_degree_curve_params.rightToRight = parentId;
        ninety_degree_curve_params.topToBottom = welcomeImage.getId();
        // With constraints to both the image bottom and the parent bottom, the curve is placed
        // between them, offset by its top margin.
        ninety_degree_curve_params.bottomToBottom = parentId;
        parent.addView(ninety_degree_curve, ninety_degree_curve_params);
    }

    public final void addTitleText(ConstraintLayout parent){
        int parentId = parent.getId();

        TextView titleText = new TextView(this);
        ViewRotationUtils.ensureViewId(titleText);
        titleText.setTextSize(24);
        titleText.setTextColor(Color.BLACK);
        titleText.setTypeface(null, Typeface.BOLD);
        // The title is invisible but still takes up space, so the rows anchored below it keep
        // their position.
        titleText.setVisibility(View.INVISIBLE);
        this.titleText = titleText;

        ConstraintLayout.LayoutParams params_of_titleText = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
        );
        params_of_titleText.topMargin = (int)( 0.08 * screenHeight);
        params_of_titleText.leftToLeft = parentId;
        params_of_titleText.rightToRight = parentId;
        params_of_titleText.topToBottom = welcomeImage.getId();
        parent.addView(titleText, params_of_titleText);
    }

    public final void addPhoneSection(ConstraintLayout parent){
        int parentId = parent.getId();

        // ----- 1. ConstraintLayout 容器 -----
        ConstraintLayout phoneSection = new ConstraintLayout(this);
        ViewRotationUtils.ensureViewId(phoneSection);
        this.phoneSection = phoneSection;

        ConstraintLayout.LayoutParams params_of_phoneSection = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                0
        );
        // Uses the same height as the email field, which occupies the same slot.
        params_of_phoneSection.height = inputHeight;
        params_of_phoneSection.topMargin = (int) (0.025 * screenHeight);
        params_of_phoneSection.leftMargin = horizontalMargin;
        params_of_phoneSection.rightMargin = rightMargin;
        params_of_phoneSection.leftToLeft = parentId;
        params_of_phoneSection.rightToRight = parentId;
        // Anchored below the title like emailInput, so the two overlap; showPhoneSection and
        // showEmailSection keep only one of them visible.
        params_of_phoneSection.topToBottom = titleText.getId();
        parent.addView(phoneSection, params_of_phoneSection);

        // ----- 2. 区号 -----
        TextView areaCodeText = new TextView(this);
        ViewRotationUtils.ensureViewId(areaCodeText);
        areaCodeText.setText("");
        areaCodeText.setTextColor(Color.BLACK);
        // The area code is display-only; initViews fills it as "+" followed by the stored area
        // code, for example "+44".
        areaCodeText.setEnabled(false);
        this.areaCodeText = areaCodeText;

        ConstraintLayout.LayoutParams params_of_areaCodeText = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
        );
        params_of_areaCodeText.leftMargin = (int) (10 * density);
        params_of_areaCodeText.leftToLeft = phoneSection.getId();
        params_of_areaCodeText.topToTop = phoneSection.getId();
        params_of_areaCodeText.bottomToBottom = phoneSection.getId();
        phoneSection.addView(areaCodeText, params_of_areaCodeText);

        // ----- 3. 箭头 -----
        ImageView areaArrow = new ImageView(this);
        ViewRotationUtils.ensureViewId(areaArrow);
        areaArrow.setImageResource(R.drawable.arrow_down);
        areaArrow.setEnabled(false);
        this.areaArrow = areaArrow;

        ConstraintLayout.LayoutParams params_of_areaArrow = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
        );
        params_of_areaArrow.leftMargin = (int) (3 * density);
        params_of_areaArrow.leftToRight = areaCodeText.getId();
        params_of_areaArrow.topToTop = phoneSection.getId();
        params_of_areaArrow.bottomToBottom = phoneSection.getId();
        phoneSection.addView(areaArrow, params_of_areaArrow);

        // ----- 4. 手机号输入框 -----
        JXCleanableEditText phoneInput = new JXCleanableEditText(this);
        ViewRotationUtils.ensureViewId(phoneInput);
        phoneInput.setHint(R.string.input_phone_num);
        phoneInput.setBackgroundDrawable(createRoundedDrawable(Color.WHITE, Color.TRANSPARENT, 10));
        phoneInput.setPadding((int) (10 * density), 0, (int) (10 * density), 0);
        phoneInput.setRightDrawable(null);
        phoneInput.setTextSize(16);
        phoneInput.setEllipsize(TextUtils.TruncateAt.END);
        phoneInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        phoneInput.setCallback(null);
        // The number is display-only and is filled by initViews from the login model.
        phoneInput.setEnabled(false);
        this.phoneInput = phoneInput;

        ConstraintLayout.LayoutParams params_of_phoneInput = new ConstraintLayout.LayoutParams(
                0,
                0
        );
        // A width and height of 0 with constraints on both sides make the field stretch from the
        // arrow to the row's right edge.
        params_of_phoneInput.leftToRight = areaArrow.getId();
        params_of_phoneInput.rightToRight = phoneSection.getId();
        params_of_phoneInput.topToTop = phoneSection.getId();
        params_of_phoneInput.bottomToBottom = phoneSection.getId();
        phoneSection.addView(phoneInput, params_of_phoneInput);
    }

    public final void addEmailInput(ConstraintLayout parent){
        int parentId = parent.getId();

        JXCleanableEditText emailInput = new JXCleanableEditText(this);
        ViewRotationUtils.ensureViewId(emailInput);
        emailInput.setHint(R.string.input_email_address);
        emailInput.setBackgroundDrawable(createRoundedDrawable(Color.WHITE,Color.TRANSPARENT,10));
        emailInput.setPadding((int) (10 * density),0,(int) (10 * density),0);
        emailInput.setRightDrawable(null);
        emailInput.setTextSize(16);
        emailInput.setEllipsize(TextUtils.TruncateAt.END);
        emailInput.setCallback(null);
        emailInput.setMaxInputLen(100);
        // Starts hidden and disabled; showEmailSection reveals it for accounts that have an email
        // but no phone.
        emailInput.setVisibility(View.INVISIBLE);
        emailInput.setEnabled(false);
        this.emailInput = emailInput;

        ConstraintLayout.LayoutParams params_of_emailInput = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                0
        );
        params_of_emailInput.height = inputHeight;
        params_of_emailInput.topMargin = (int) (0.025 * screenHeight);
        params_of_emailInput.leftMargin = horizontalMargin;
        params_of_emailInput.rightMargin = rightMargin;
        params_of_emailInput.leftToLeft = parentId;
        params_of_emailInput.rightToRight = parentId;
        // Shares the anchor, margins and height of phoneSection, so it sits exactly where the
        // phone row would be.
        params_of_emailInput.topToBottom = titleText.getId();
        parent.addView(emailInput, params_of_emailInput);
    }

    public final void addVerifySection(ConstraintLayout parent){
        int parentId = parent.getId();

        // ----- 1. 验证码布局容器 -----
        ConstraintLayout verifyContainer = new ConstraintLayout(this);
        ViewRotationUtils.ensureViewId(verifyContainer);
        // Kept so the count button can constrain itself to the container.
        verifyRowId = verifyContainer.getId();

        ConstraintLayout.LayoutParams params_of_verify = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                0
        );
        params_of_verify.height = inputHeight;
        params_of_verify.topMargin = (int) (10 * density);
        params_of_verify.leftMargin = horizontalMargin;
        params_of_verify.rightMargin = rightMargin;
        params_of_verify.leftToLeft = parentId;
        params_of_verify.rightToRight = parentId;
        // Anchored to phoneSection even when that row is invisible; INVISIBLE keeps its size, so
        // the code row stays directly below the email field as well.
        params_of_verify.topToBottom = phoneSection.getId();
        parent.addView(verifyContainer, params_of_verify);

        // ----- 2. 验证码输入框 -----
        JXCleanableEditText verifyCodeInput = new JXCleanableEditText(this);
        ViewRotationUtils.ensureViewId(verifyCodeInput);
        verifyCodeInput.setHint(R.string.input_verify_code);
        verifyCodeInput.setBackgroundDrawable(createRoundedDrawable(Color.WHITE, Color.TRANSPARENT, 10));
        // The 110dp right padding leaves room for the 100dp-wide count button plus its 10dp right
        // margin, so typed digits never run underneath it.
        verifyCodeInput.setPadding((int) (10 * density), 0, (int) (110 * density), 0);
        verifyCodeInput.setRightDrawable(getDrawable(R.drawable.delete_icon));
        verifyCodeInput.setTextSize(16);
        verifyCodeInput.setEllipsize(TextUtils.TruncateAt.END);
        verifyCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        verifyCodeInput.setCallback(null);
        verifyCodeInput.setMaxInputLen(6);
        this.verifyCodeInput = verifyCodeInput;

        LinearLayout.LayoutParams params_of_verifyCodeInput = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        );
        verifyContainer.addView(verifyCodeInput, params_of_verifyCodeInput);

        // ----- 3. 获取验证码按钮 -----
        JXCountButton verifyBtn = new JXCountButton(this);
        ViewRotationUtils.ensureViewId(verifyBtn);
        verifyBtn.setInitText(R.string.get_verify_code);
        verifyBtn.setTextColor(Color.WHITE);
        verifyBtn.setTextSize(13);
        verifyBtn.setBackground(createRoundedDrawable(Color.BLACK, Color.TRANSPARENT, 10));
        verifyBtn.setCountDownTime(60);
        // This activity receives onTick and onCountDownFinished from the button; onStop removes
        // the listener and onResume adds it again.
        verifyBtn.addListener(this);
        verifyBtn.setPadding(0, 0, 0, 0);
        verifyBtn.setMinimumHeight(0);
        verifyBtn.setMinimumWidth(0);
        verifyBtn.setMinHeight(0);
        verifyBtn.setMinWidth(0);
        this.countButton = verifyBtn;

        ConstraintLayout.LayoutParams params_of_verifyBtn = new ConstraintLayout.LayoutParams(
                0,
                0
        );
        params_of_verifyBtn.rightMargin = (int) (10 * density);
        params_of_verifyBtn.width = (int) (100 * density);
        params_of_verifyBtn.height = (int)(35 * density);
        params_of_verifyBtn.rightToRight = verifyRowId;
        params_of_verifyBtn.topToTop = verifyRowId;
        params_of_verifyBtn.bottomToBottom = verifyRowId;
        verifyContainer.addView(verifyBtn, params_of_verifyBtn);
    }

    public final void addRevokeButton(ConstraintLayout parent){
        int parentId = parent.getId();

        JXButton revokeBtn = new JXButton(this);
        ViewRotationUtils.ensureViewId(revokeBtn);
        revokeBtn.setText(R.string.account_setting_cancellation_revoke);
        revokeBtn.setTextColor(Color.WHITE);
        revokeBtn.setTypeface(null, Typeface.BOLD);
        revokeBtn.setTextSize(16);
        revokeBtn.setSingleLine(false);
        revokeBtn.setBackground(createRoundedDrawable(Color.BLACK, Color.TRANSPARENT, 30));
        this.revokeButton = revokeBtn;

        ConstraintLayout.LayoutParams params_of_revokeBtn = new ConstraintLayout.LayoutParams(
                0,
                0
        );
        params_of_revokeBtn.width = (int)(170 * density);
        params_of_revokeBtn.height = (int)(60 * density);
        // Pinned to the parent bottom and raised by a tenth of the screen height, which is 200px
        // on a 2000px screen.
        params_of_revokeBtn.bottomMargin = (int)(0.1 * screenHeight);
        params_of_revokeBtn.leftToLeft = parentId;
        params_of_revokeBtn.rightToRight = parentId;
        params_of_revokeBtn.bottomToBottom = parentId;
        parent.addView(revokeBtn, params_of_revokeBtn);
    }

    @Override
    public void initViews() {
        // The captcha is set up first so that it already exists when the count button is tapped.
        initCaptcha();
        loginModel = Session.loginModel;
        // The presenter is created and attached only once, so repeated initViews calls reuse it.
        if(presenter == null) {
            presenter = new CancellationPresenter(this);
            presenter.attachView(this);
        }
        // Without a logged-in model, the phone row keeps its default visibility with empty text
        // and the email field stays hidden.
        if (loginModel == null) {
            return;
        }
        String phone = loginModel.phone;
        String email = loginModel.mailbox;
        // A stored phone number takes priority over an email, so an account with both shows only
        // the phone row.
        if (phone != null && !phone.isEmpty()) {
            String areaCode = loginModel.areaCode;
            String isoCode = loginModel.phone;

            if (areaCodeText != null) {
                areaCodeText.setText("+" + areaCode);
            }
            if (isoCode != null && !isoCode.isEmpty()) {
                if (phoneInput != null) {
                    phoneInput.setText(isoCode);
                }
            }
            showPhoneSection();
        } else if (email != null && !email.isEmpty()) {
            emailInput.setText(email);
            showEmailSection();
        }

    }

    @Override
    public void initListeners() {
        // Each view is null-checked, so this works even if some views were never built.
        if(areaCodeText!= null){
            areaCodeText.setOnClickListener(this);
        }
        if(areaArrow!= null){
            areaArrow.setOnClickListener(this);
        }
        if (countButton != null) {
            countButton.setOnClickListener(this);
        }
        if (revokeButton != null) {
            revokeButton.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view ids assigned through ensureViewId. Revoke goes ahead only when
        // canClick allows it, and recordClick marks the accepted tap before the confirmation
        // opens.
        if (v.getId() == countButton.getId()) {
            onGetCodeClicked();
        } else if (v.getId() == revokeButton.getId()) {
            if(revokeButton.canClick()){
                revokeButton.recordClick();
                confirmRevoke();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the captcha client created in initCaptcha.
        if (captchaClient != null) {
            captchaClient.destroy();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (countButton == null) {
            return;
        }
        // Restores the countdown listener that onStop removed, so ticks update the button text
        // again.
        countButton.addListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (countButton == null) {
            return;
        }
        countButton.removeListener(this);
    }

    public final void initCaptcha() {
        // Returns early when a client already exists, so later calls never build a second one.
        if (captchaClient != null) return;
        String appId = "YOUR_CAPTCHA_ID";
        HashMap<String,Object> moreParams = new HashMap<>();
        moreParams.put("nextWidth","290px");
        AlicomCaptcha4Config config = new AlicomCaptcha4Config.Builder()
                .setDebug(false)
                .setLanguage("zh")
                .setTimeOut(8000)
                .setBackgroundColor(Color.parseColor("#7F000000"))
                .setCanceledOnTouchOutside(true)
                .setParams(moreParams)
                .build();
        // The success listener acts only when result is true, requesting a phone code from the
        // displayed number and area code; onFailure does nothing with the error.
        captchaClient = AlicomCaptcha4Client.getClient(this).init(appId, config)
                .addOnSuccessListener(new AlicomCaptcha4Client.OnSuccessListener() {
                    @Override
                    public void onSuccess(boolean result, String resultMsg) {
                        if (result) {
                            String phone = getPhoneInput(JXCancellationActivity.this).getText().toString().trim();
                            // Drops the first character, which is the "+" that initViews puts
                            // before the area code, e.g. "+44" becomes "44". An empty text
                            // requests no code.
                            if (areaCodeText.getText().toString().trim().isEmpty()) {
                                return;
                            }
                            String areaCode = areaCodeText.getText().toString().trim().substring(1,areaCodeText.getText().toString().trim().length());
                            if (presenter != null) {
                                presenter.requestPhoneCode(phone,areaCode);
                            }
                        }
                    }
                }).
                addOnFailureListener(new AlicomCaptcha4Client.OnFailureListener() {
                    @Override
                    public void onFailure(String errorMsg) {

                    }
                });

    }

    @Override
    public void onTick(String text) {
        if (countButton == null) {
            return;
        }
        countButton.setText(text);
    }

    @Override
    public void onCountDownFinished() {
        if (countButton == null) {
            return;
        }
        // Puts back the button's initial text, the get-verify-code string set in addVerifySection.
        String text = countButton.getInitText();
        countButton.setText(text);
    }

    public final void onGetCodeClicked() {

        // Taps are ignored while a countdown runs, so a new code can be requested only after the
        // countdown ends or onVerifyError stops it.
        if(countButton!=null && countButton.isCounting()){
            return;
        }

        // The visible section decides the channel: for phone accounts the captcha's success
        // listener sends the request, while email accounts request a code directly.
        if (phoneSection.getVisibility() == View.VISIBLE) {
            startCaptchaVerify();
        } else {
            requestEmailCode();
        }
    }

    public final void startCaptchaVerify() {
        // Does nothing if initCaptcha has not built the client.
        if (captchaClient != null) {
            captchaClient.verifyWithCaptcha();
        }
    }

    public final void confirmRevoke(){
        // An empty code shows a toast with the input hint instead of the dialog; the code's
        // content is not checked any further here.
        if (verifyCodeInput.getText().toString().isEmpty()) {
            ToastUtils.showToast(this, getString(R.string.input_verify_code));
            return;
        }
        // The confirmation is handled in onSureClick, which ignores the dialog token.
        showMessageDialog(getString(R.string.account_setting_cancellation_revoke_alert),0,MessageDialog.styleD, 2);
    }

    @Override
    public void onSureClick(int dialogToken) {
        // The dialog is closed first. The same visibility check as onGetCodeClicked then picks the
        // channel, so the cancellation goes through the channel the code was requested on.
        dismissMessageDialog();

        if (phoneSection.getVisibility() == View.VISIBLE) {
            if(presenter!=null){
                String phone = phoneInput.getText().toString();
                String code = verifyCodeInput.getText().toString();
                String areaCode = areaCodeText.getText().toString();

                presenter.cancelWithPhoneCode(phone,code,areaCode);
            }
        } else {
            if(presenter!=null){
                String email = emailInput.getText().toString();
                String code = verifyCodeInput.getText().toString();
                presenter.cancelWithEmailCode(email,code);
            }
        }
    }

    @Override
    public void onCodeSent(String message) {
        // Starts the countdown only when none is running, so a repeated success response does not
        // restart it.
        if (countButton != null && !countButton.isCounting()) {
            countButton.startCountdown();
        }
    }

    @Override
    public void onAccountCancelled(String message) {
        // Clears the stored login before leaving, so code that reads Session.loginModel afterwards
        // sees no account.
        Session.loginModel = null;
        startActivityUnlessTop(JXMainActivity.class);
    }

    @Override
    public void onVerifyError(String message) {
        // Stops a running countdown so the user can request another code, then shows the text that
        // the presenter mapped from the error code.
        if (countButton != null && countButton.isCounting()) {
            countButton.stopCountdown();
        }
        ToastUtils.showToast(JXCancellationActivity.this, message);
    }

    /**
     * Switches with INVISIBLE rather than GONE so the hidden view keeps its layout space; the code
     * row anchors below phoneSection and would move if that row collapsed.
     */
    public final void showPhoneSection() {
        if (phoneSection != null && phoneSection.getVisibility() != View.VISIBLE) {
            phoneSection.setVisibility(View.VISIBLE);
        }
        if (emailInput != null && emailInput.getVisibility() == View.VISIBLE) {
            emailInput.setVisibility(View.INVISIBLE);
        }
    }

    public final void showEmailSection() {
        if(phoneSection!=null && phoneSection.getVisibility()!= View.INVISIBLE){
            phoneSection.setVisibility(View.INVISIBLE);
        }
        if(emailInput!=null && emailInput.getVisibility()!=View.VISIBLE){
            emailInput.setVisibility(View.VISIBLE);
        }
    }


    public final void requestEmailCode() {
        // The email is trimmed; an empty value makes sendEmailCode return without sending a
        // request, so the tap has no effect.
        String email = emailInput.getText().toString().trim();
        if (presenter != null) {
            int verifyType = presenter.getVerifyType();
            presenter.sendEmailCode(email, verifyType);
        }
    }

    /**
     * Static accessor that the captcha success listener uses to read the phone field from the
     * outer instance.
     */
    public static JXCleanableEditText getPhoneInput(JXCancellationActivity activity) {
        return activity.phoneInput;
    }

    public static CancellationPresenter getPresenter(JXCancellationActivity activity) {
        return activity.presenter;
    }

    public static TextView getAreaCodeText(JXCancellationActivity activity) {
        return activity.areaCodeText;
    }
}
