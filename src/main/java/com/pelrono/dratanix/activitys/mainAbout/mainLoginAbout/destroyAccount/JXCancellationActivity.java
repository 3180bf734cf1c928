/*
 * Builds an account-cancellation screen in code and takes the user through requesting a
 * verification code, typing it in, and confirming the cancellation. onContentReady places every
 * view on contentLayout in dependency order, onViewsReady attaches click handlers, and
 * onLayoutFinished creates the captcha client and VerifyRequester and prefills the phone number
 * (preferred) or the email from UserInfoManager. Whether phoneSection is VISIBLE decides two
 * things: how a code is requested (captcha then SMS, or email directly) and which cancel call
 * runs. VerifyRequester answers through onCodeSent, onVerifySuccess and onVerifyFailed, which
 * start or stop the 60-second countdown on countButton or leave for JXMainActivity.
 */
package com.pelrono.dratanix.activitys.mainAbout.mainLoginAbout.destroyAccount;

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

import androidx.annotation.Nullable;

import com.aochuan.dratanix.R;
import com.geetest.gtcaptcha4.alicom.AlicomCaptcha4Client;
import com.geetest.gtcaptcha4.alicom.AlicomCaptcha4Config;
import com.pelrono.dratanix.activitys.aBase.JXBaseToolbarActivity;
import com.pelrono.dratanix.activitys.mainAbout.main.JXMainActivity;
import com.pelrono.dratanix.components.base.button.JXButton;
import com.pelrono.dratanix.components.base.dialogView.JXBaseDialogView;
import com.pelrono.dratanix.components.commonAbout.dialog.messageDialog.JXCustomMessageDialog;
import com.pelrono.dratanix.components.mainAbout.littleAbout.countDownButton.JXCountButton;
import com.pelrono.dratanix.components.mainAbout.littleAbout.partCircleView.JXPartCircleView;
import com.pelrono.dratanix.components.publicAbout.cleanableEditText.JXCleanableEditText;

import app.dialog3.TextStyle;
import app.userinfo.UserInfoManager;
import app.verify.VerifyRequester;
import views.ViewHelper;
import drawables.BackgroundFactory;
import toolbar.ToolbarConfig;
import account.AccountInfo;

import java.util.HashMap;

import toast.ToastUtils;

/**
 * 账号注销界面
 * 流程：获取验证码 -> 校验验证码 -> 注销账号
 */
public class JXCancellationActivity extends JXBaseToolbarActivity implements View.OnClickListener, VerifyRequester.VerifyCallback, JXCountButton.CountButtonListener {
    public ConstraintLayout phoneSection;  // 手机号输入区域
    public JXCleanableEditText phoneInput;  // 手机号输入框
    public ImageView areaCodeArrow;  // 手机区号下拉箭头
    public TextView areaCodeText;  // 手机区号显示
    public JXCleanableEditText emailInput;  // 邮箱输入框
    public JXCleanableEditText codeInput;  // 验证码输入框
    public JXCountButton countButton;  // 获取验证码按钮
    public JXButton revokeButton;  // 注销按钮
    public int codeSectionId;  // 验证码区域的 ConstraintLayout ID
    public AccountInfo accountInfo;  // 用户账号信息
    public VerifyRequester verifyRequester;  // 验证请求器
    public int marginLeft;  // 左边距
    public int marginRight;  // 右边距
    public int inputHeight;  // 高度
    /**
     * Created once by initCaptcha during onLayoutFinished and released in onDestroy; it stays null
     * until then, so startCaptchaVerify does nothing before layout finishes.
     */
    public AlicomCaptcha4Client captchaClient;  // CAPTCHA验证客户端
    public ImageView welcomeImage;  // 界面欢迎图片
    public TextView titleView;  // 界面标题

    /**
     * 刷新按钮显示的文本
     */
    @Override
    public void setCountButtonText(String text) {
        // This is a CountButtonListener callback registered on countButton, so it is guarded for
        // the case where the button has not been built.
        if (countButton == null) {
            return;
        }
        countButton.setText(text);
    }

    /**
     * 依次向内容布局添加各个控件
     */
    @Override
    public void onContentReady() {
        // The margins and inputHeight must be set before the add calls below, which read them. For
        // example, density 3 and a screen height of 2000 px give 90 px side margins and a 160 px
        // row height.
        marginLeft = (int) (30.f * screenDensity);
        marginRight = (int) (30.f * screenDensity);
        inputHeight = (int) (0.08 * screenHeight);
        // Order matters here. The half circle and the title anchor to welcomeImage's id, the phone
        // and email rows anchor to titleView, and the code row anchors to phoneSection, so each
        // anchor must be added first.
        addWelcomeImage(contentLayout);
        addPartCircleView(contentLayout);
        addTitleView(contentLayout);
        addPhoneSection(contentLayout);
        addEmailInput(contentLayout);
        addVerifyCodeSection(contentLayout);
        addRevokeButton(contentLayout);
    }

    /**
     *  添加分割部分的半圆
     */
    public final void addPartCircleView(ConstraintLayout work) {
        int id = work.getId();
        JXPartCircleView partCircleView = new JXPartCircleView(this);
        ConstraintLayout.LayoutParams l = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        // Constrained below welcomeImage and to the parent bottom. The margin is 28% of screen
        // height, for example 560 px on a 2000 px screen.
        l.topMargin = (int) (0.28 * screenHeight);
        l.leftToLeft = id;
        l.rightToRight = id;
        l.topToBottom = welcomeImage.getId();
        l.bottomToBottom = id;
        work.addView(partCircleView, l);
    }

    /**
     * 添加整体都显示的欢迎图片
     */
    public final void addWelcomeImage(ConstraintLayout work) {
        int id = work.getId();
        ImageView welcome = new ImageView(this);
        // An id is required because later views reference welcome.getId() in their constraints.
        ViewHelper.assignId(welcome);
        welcome.setImageResource(R.drawable.welcome);
        welcomeImage = welcome;
        ConstraintLayout.LayoutParams l = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        l.topMargin = (int) (0.06 * screenHeight);
        l.leftToLeft = id;
        l.rightToRight = id;
        l.topToTop = id;
        work.addView(welcome, l);
    }

    /**
     * 添加标题
     */
    public final void addTitleView(ConstraintLayout work) {
        int id = work.getId();
        TextView titleView = new TextView(this);
        ViewHelper.assignId(titleView);
        titleView.setTextSize(24);
        titleView.setTextColor(Color.BLACK);
        titleView.setTypeface(null, Typeface.BOLD);
        // No text is set on the title in this class and it starts INVISIBLE, but it still takes
        // layout space, so the rows anchored below it keep their position.
        titleView.setVisibility(View.INVISIBLE);
        this.titleView = titleView;
        ConstraintLayout.LayoutParams l = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        l.topMargin = (int) (0.08 * screenHeight);
        l.leftToLeft = id;
        l.rightToRight = id;
        l.topToBottom = this.welcomeImage.getId();
        work.addView(titleView, l);
    }

    /**
     * 弹出图形验证码，验证通过后请求发送手机验证码
     */
    public final void startCaptchaVerify(){
        // The phone code itself is requested later, inside the client's success listener, not
        // here.
        if (captchaClient!=null){
            captchaClient.verifyWithCaptcha();
        }
    }

    /**
     * 获取验证码
     */
    public final void requestVerifyCode() {
        // Clicks during the 60-second countdown are ignored, so a new code cannot be requested
        // until the count ends or onVerifyFailed stops it.
        if (countButton != null && countButton.isCounting()) {  // 按钮正在倒计时
            return;
        }
        // The phone route is taken whenever phoneSection is VISIBLE. That is also its state when
        // no account info loaded, because only showEmailInput hides it.
        int visibility = phoneSection.getVisibility();  // 判断显示手机还是邮箱
        if (visibility == View.VISIBLE) {  // 手机
            startCaptchaVerify();
        } else {  // 邮箱
            sendEmailCode();
        }
    }

    /**
     * 点击返回按钮的回调
     */
    @Override
    public void onBackClick(ImageButton back) {
        finish();
    }

    /**
     * 添加注销按钮
     */
    public final void addRevokeButton(ConstraintLayout work) {
        int id = work.getId();
        JXButton revokeButton = new JXButton(this);
        ViewHelper.assignId(revokeButton);
        revokeButton.setText(R.string.account_setting_cancellation_revoke);
        revokeButton.setTextColor(Color.WHITE);
        revokeButton.setTypeface(null, Typeface.BOLD);
        revokeButton.setTextSize(16);
        revokeButton.setSingleLine(false);
        revokeButton.setBackground(BackgroundFactory.createBackground(Color.BLACK, 0, 2, (int) (30 * screenDensity)));
        this.revokeButton = revokeButton;
        // Width and height are filled in below in px (170×60 dp). With only left, right and bottom
        // constraints, the button is centred horizontally and sits 10% of screen height above the
        // bottom.
        ConstraintLayout.LayoutParams l = new ConstraintLayout.LayoutParams(0, 0);
        l.width = (int) (170 * screenDensity);
        l.height = (int) (60 * screenDensity);
        l.bottomMargin = (int) (0.1 * screenHeight);
        l.leftToLeft = id;
        l.rightToRight = id;
        l.bottomToBottom = id;
        work.addView(revokeButton, l);
    }

    /**
     * 添加邮箱输入框
     */
    public final void addEmailInput(ConstraintLayout work) {
        int id = work.getId();
        JXCleanableEditText emailInput = new JXCleanableEditText(this);
        ViewHelper.assignId(emailInput);
        emailInput.setHint(R.string.input_email_address);
        emailInput.setBackgroundDrawable(BackgroundFactory.createBackground(Color.WHITE, 0, 2, (int) (10 * screenDensity)));
        emailInput.setPadding((int) (10 * screenDensity), 0, (int) (10 * screenDensity), 0);
        emailInput.setRightDrawable(null);
        emailInput.setTextSize(16);
        emailInput.setEllipsize(TextUtils.TruncateAt.END);
        emailInput.setListener(null);
        emailInput.setMaxInputLen(100);
        // showEmailInput later reveals this field but never enables it, so the prefilled address
        // stays read-only.
        emailInput.setVisibility(View.INVISIBLE);  // 隐藏邮箱输入区域
        emailInput.setEnabled(false);
        this.emailInput = emailInput;
        ConstraintLayout.LayoutParams l = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, 0);
        l.height = inputHeight;
        l.topMargin = (int) (0.025 * screenHeight);
        l.leftMargin = marginLeft;
        l.rightMargin = marginRight;
        l.leftToLeft = id;
        l.rightToRight = id;
        // Anchored exactly where phoneSection sits. showPhoneInput and showEmailInput keep only
        // one of the two visible.
        l.topToBottom = titleView.getId();
        work.addView(this.emailInput, l);
    }

    /**
     * Builds the phone row as a nested ConstraintLayout: area-code text, then a down arrow, then
     * the number field. All three are disabled, so the prefilled values cannot be changed.
     */
    public final void addPhoneSection(ConstraintLayout work) {
        int id = work.getId();
        // ConstraintLayout ，包含区号TextView和输入框EditText
        ConstraintLayout inputSection = new ConstraintLayout(this);
        ViewHelper.assignId(inputSection);
        // Must be assigned before addVerifyCodeSection runs, because that method anchors the code
        // row to phoneSection's id.
        phoneSection = inputSection;
        ConstraintLayout.LayoutParams l = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, 0);
        l.height = inputHeight;
        l.topMargin = (int) (0.025 * screenHeight);
        l.leftMargin = marginLeft;
        l.rightMargin = marginRight;
        l.leftToLeft = id;
        l.rightToRight = id;
        l.topToBottom = titleView.getId();
        work.addView(inputSection, l);
        // 区号显示，左侧留出 10 的边距，垂直居中，尺寸自适应
        TextView tessBox = new TextView(this);
        ViewHelper.assignId(tessBox);
        // Stays empty until onLayoutFinished writes "+" plus the account's area code. The captcha
        // success listener depends on that leading character.
        tessBox.setText("");
        tessBox.setTextColor(Color.BLACK);
        tessBox.setEnabled(false);
        areaCodeText = tessBox;
        ConstraintLayout.LayoutParams l1 = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        l1.leftMargin = (int) (10 * screenDensity);
        l1.leftToLeft = inputSection.getId();
        l1.topToTop = inputSection.getId();
        l1.bottomToBottom = inputSection.getId();
        inputSection.addView(tessBox, l1);
        // 区号后的下拉箭头
        ImageView arrow = new ImageView(this);
        ViewHelper.assignId(arrow);
        arrow.setImageResource(R.drawable.arrow_down);
        arrow.setEnabled(false);
        areaCodeArrow = arrow;
        ConstraintLayout.LayoutParams l3 = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        l3.leftMargin = (int) (3 * screenDensity);
        l3.leftToRight = tessBox.getId();
        l3.topToTop = inputSection.getId();
        l3.bottomToBottom = inputSection.getId();
        inputSection.addView(arrow, l3);
        // 输入框
        JXCleanableEditText inputField = new JXCleanableEditText(this);
        ViewHelper.assignId(inputField);
        inputField.setHint(R.string.input_phone_num);
        inputField.setBackgroundDrawable(BackgroundFactory.createBackground(Color.WHITE, 0, 2, (int) (10 * screenDensity)));
        inputField.setPadding((int) (10 * screenDensity), 0, (int) (10 * screenDensity), 0);
        inputField.setRightDrawable(null);
        inputField.setTextSize(16);
        inputField.setEllipsize(TextUtils.TruncateAt.END);
        inputField.setInputType(InputType.TYPE_CLASS_NUMBER);
        inputField.setListener(null);
        inputField.setEnabled(false);
        phoneInput = inputField;
        // MATCH_CONSTRAINT stretches the field across the space from the arrow's right edge to the
        // section's right edge.
        ConstraintLayout.LayoutParams l4 = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        l4.leftToRight = arrow.getId();
        l4.rightToRight = inputSection.getId();
        l4.topToTop = inputSection.getId();
        l4.bottomToBottom = inputSection.getId();
        inputSection.addView(inputField, l4);
    }

    /**
     * 添加验证码输入框，以及右侧对应按钮
     */
    public final void addVerifyCodeSection(ConstraintLayout work) {
        int id = work.getId();
        // ConstraintLayout    包含“输入框”和“获取验证码按钮”，位于手机号区域下方
        ConstraintLayout verifyCodeSection = new ConstraintLayout(this);
        ViewHelper.assignId(verifyCodeSection);
        int id1 = verifyCodeSection.getId();
        codeSectionId = id1;  // 获取验证码区域 ConstraintLayout 的 ID
        ConstraintLayout.LayoutParams l = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, 0);
        l.height = inputHeight;
        // phoneSection is only ever made INVISIBLE, never GONE, so this row keeps its place even
        // when the email field is shown instead.
        l.topMargin = (int) (10 * screenDensity);
        l.leftMargin = marginLeft;
        l.rightMargin = marginRight;
        l.leftToLeft = id;
        l.rightToRight = id;
        l.topToBottom = phoneSection.getId();
        work.addView(verifyCodeSection, l);
        // 内嵌输入框，填满整个区域，右侧留出按钮的位置
        JXCleanableEditText verifyCodeInput = new JXCleanableEditText(this);
        ViewHelper.assignId(verifyCodeInput);
        verifyCodeInput.setHint(R.string.input_verify_code);
        verifyCodeInput.setBackgroundDrawable(BackgroundFactory.createBackground(Color.WHITE, 0, 2, (int) (10 * screenDensity)));
        // The right padding of 110 dp keeps typed digits clear of the 100 dp button plus its 10 dp
        // right margin.
        verifyCodeInput.setPadding((int) (10 * screenDensity), 0, (int) (110 * screenDensity), 0);
        verifyCodeInput.setRightDrawable(getDrawable(R.drawable.delete_icon));
        verifyCodeInput.setTextSize(16);
        verifyCodeInput.setEllipsize(TextUtils.TruncateAt.END);
        verifyCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        verifyCodeInput.setListener(null);
        // Limits the code to 6 characters; confirmRevoke only checks that the field is non-empty.
        verifyCodeInput.setMaxInputLen(6);
        codeInput = verifyCodeInput;
        verifyCodeSection.addView(verifyCodeInput, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // 验证码按钮，尺寸固定，靠右并垂直居中
        JXCountButton verifyCodeButton = new JXCountButton(this);
        ViewHelper.assignId(verifyCodeButton);
        // resetCountdownText restores this text through getInitText.
        verifyCodeButton.setInitText(R.string.get_verify_code);
        verifyCodeButton.setTextColor(Color.WHITE);
        verifyCodeButton.setTextSize(13);
        verifyCodeButton.setBackground(BackgroundFactory.createBackground(Color.BLACK, 0, 2, (int) (10 * screenDensity)));
        verifyCodeButton.setCountDownTime(60);
        // The listener is registered here, added again in onResume and removed in onStop, so tick
        // and reset callbacks reach this screen while it is visible.
        verifyCodeButton.addListener(this);
        verifyCodeButton.setPadding(0, 0, 0, 0);
        verifyCodeButton.setMinimumHeight(0);
        verifyCodeButton.setMinimumWidth(0);
        verifyCodeButton.setMinHeight(0);
        verifyCodeButton.setMinWidth(0);
        countButton = verifyCodeButton;
        ConstraintLayout.LayoutParams l2 = new ConstraintLayout.LayoutParams(0, 0);
        l2.rightMargin = (int) (10 * screenDensity);
        l2.width = (int) (100 * screenDensity);
        l2.height = (int) (35 * screenDensity);
        l2.rightToRight = id1;
        l2.topToTop = id1;
        l2.bottomToBottom = id1;
        verifyCodeSection.addView(verifyCodeButton, l2);
    }

    /**
     * 设置各控件的点击监听
     */
    @Override
    public void onViewsReady() {
        // Each view is null-checked in case the content methods did not create it.
        if (areaCodeText != null) {
            areaCodeText.setOnClickListener(this);
        }
        if (areaCodeArrow != null) {
            areaCodeArrow.setOnClickListener(this);
        }
        if (countButton != null) {
            countButton.setOnClickListener(this);  // 获取验证码
        }
        if (revokeButton != null) {
            revokeButton.setOnClickListener(this);  // 点击注销
        }
    }

    /**
     * Runs only while captchaClient is null, so repeated onLayoutFinished calls reuse the existing
     * client.
     */
    public final void initCaptcha(){
        if (captchaClient!=null){
            return;
        }
        // 配置验证码参数
        HashMap<String, Object> map = new HashMap<>();
        // 设置下一个验证框宽度
        map.put("nextWidth", "290px");

        // 配置构建器
        AlicomCaptcha4Config.Builder builder = new AlicomCaptcha4Config.Builder()
                .setDebug(false)  // 关闭debug
                .setLanguage("zh")  // 设置语言
                .setTimeOut(8000)  // 设置超时时间, 单位:毫秒
                .setBackgroundColor(Color.parseColor("#7F000000"))  // 设置蒙层背景色
                .setCanceledOnTouchOutside(true)  // 点击弹窗外部可关闭
                .setParams(map);  // 传入自定义参数

        AlicomCaptcha4Config config = builder.build();

        // 初始化验证码客户端
        captchaClient = AlicomCaptcha4Client.getClient(this)
                .init("YOUR_CAPTCHA_ID", config)
                // 设置验证成功回调
                .addOnSuccessListener(new AlicomCaptcha4Client.OnSuccessListener() {
                    @Override
                    public void onSuccess(boolean result, String message) {
                        // When the captcha reports a false result, no code is requested.
                        if (!result){
                            return;  // 失败
                        }
                        // The phone number is trimmed here, while confirmRevoke later reads the
                        // field without trimming.
                        String phone = phoneInput.getText().toString().trim();
                        // Drops the first character, the "+" that onLayoutFinished puts before the
                        // area code, so "+86" is sent as "86". An empty text requests no code.
                        if (areaCodeText.getText().toString().trim().isEmpty()) {
                            return;
                        }
                        String areaCode = areaCodeText.getText().toString().trim().substring(1, areaCodeText.getText().toString().trim().length());
                        if (verifyRequester != null) {  // 请求获取验证码
                            // The outcome returns through the VerifyCallback that onLayoutFinished
                            // set on the requester.
                            verifyRequester.requestPhoneCode(phone, areaCode);
                        }
                    }
                })
                // 设置失败回调
                .addOnFailureListener(new AlicomCaptcha4Client.OnFailureListener() {
                    @Override
                    public void onFailure(String message) {
                        // 验证失败时不做处理
                    }
                });
    }

    /**
     * 恢复按钮的初始文本
     */
    @Override
    public void resetCountdownText() {
        if (countButton == null) {
            return;
        }
        // Falls back to the initial text set in addVerifyCodeSection.
        String initText = countButton.getInitText();
        countButton.setText(initText);
    }

    /**
     * 显示手机号输入框
     */
    public final void showPhoneInput() {
        // Each visibility change is applied only when needed. The hidden view becomes INVISIBLE
        // rather than GONE, so views constrained to it do not move.
        if (phoneSection != null && phoneSection.getVisibility() != View.VISIBLE) {
            phoneSection.setVisibility(View.VISIBLE);
        }
        if (emailInput != null && emailInput.getVisibility() == View.VISIBLE) {
            emailInput.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 显示邮箱输入框
     */
    public final void showEmailInput() {
        if (phoneSection != null && phoneSection.getVisibility() != View.INVISIBLE) {
            // Uses INVISIBLE so that verifyCodeSection, which is anchored below phoneSection,
            // keeps its position when the email field takes this spot.
            phoneSection.setVisibility(View.INVISIBLE);
        }
        if (emailInput != null && emailInput.getVisibility() != View.VISIBLE) {
            emailInput.setVisibility(View.VISIBLE);
        }
    }


    /**
     * 使用邮箱获取验证码
     */
    public final void sendEmailCode() {
        // The trimmed text is passed on even when it is empty; no format check is made here.
        String emailAddress = emailInput.getText().toString().trim();
        if (verifyRequester != null) {  // 请求获取验证码
            verifyRequester.requestEmailCode(emailAddress);
        }
    }

    /**
     * 验证码已发送的回调
     */
    @Override
    public void onCodeSent(@Nullable String message) {
        // The toast appears only for a non-empty message, but the countdown starts either way.
        if (!TextUtils.isEmpty(message)) {
            ToastUtils.show(this, message);
        }
        if (countButton != null) {
            // Skips startCount when a count is already running, so a duplicate callback does not
            // restart it.
            if (!countButton.isCounting()) {
                countButton.startCount();
            }
        }
    }

    /**
     * 点击按钮的回调分配
     */
    @Override
    public void onClick(View v) {
        // Dispatches on view id. Clicks on the area-code text or arrow, which also have this
        // listener, match neither id and do nothing.
        if (v.getId() == countButton.getId()) {  // 验证码按钮
            requestVerifyCode();
        } else if (v.getId() == revokeButton.getId()) {  // 注销按钮
            // The revoke button's own canClick check gates the action, and recordClick is called
            // before confirmRevoke, so rejected clicks are not recorded.
            if (!revokeButton.canClick()) {
                return;
            }
            revokeButton.recordClick();
            confirmRevoke();  // 执行操作
        }
    }

    /**
     * 使用手机号或邮箱以及验证码，执行注销
     */
    public final void confirmRevoke() {
        // An empty code stops here with a toast that reuses the input hint string; the confirm
        // dialog is not shown.
        if (codeInput.getText().toString().isEmpty()) {
            ToastUtils.show(this, getString(R.string.input_verify_code));
            return;
        }
        String alertText = getString(R.string.account_setting_cancellation_revoke_alert);
        // Cancellation runs only from the dialog's sure callback. Dismissing the dialog sends
        // nothing.
        JXBaseDialogView alert = new JXCustomMessageDialog(this, rootLayout, new TextStyle(), alertText);
        alert.listener = new JXCustomMessageDialog.CustomDialogListener() {
            @Override
            public void onDialogSure(JXCustomMessageDialog dialog) {
                String phoneNumber, areaCode, emailAddress, verifyCode;
                // The visible row is checked again at confirm time, so the cancel route always
                // matches the route used to request the code.
                int visibility = phoneSection.getVisibility();
                if (visibility == View.VISIBLE) {  // 手机
                    if (verifyRequester != null) {
                        phoneNumber = phoneInput.getText().toString();
                        verifyCode = codeInput.getText().toString();
                        // The area code is sent as displayed, with the "+" prefix, whereas the
                        // captcha listener strips it before requesting the SMS.
                        areaCode = areaCodeText.getText().toString();
                        verifyRequester.cancelByPhone(phoneNumber, verifyCode, areaCode);
                    }
                } else {  // 邮箱
                    if (verifyRequester != null) {
                        emailAddress = emailInput.getText().toString();
                        verifyCode = codeInput.getText().toString();
                        verifyRequester.cancelByEmail(emailAddress, verifyCode);
                    }
                }
            }
        };
        alert.show();
    }

    /**
     * 页面关闭时释放验证码客户端
     */
    @Override
    public void onDestroy(){
        // The captcha client is released after the superclass teardown.
        super.onDestroy();
        if (captchaClient!=null){
            captchaClient.destroy();
        }
    }

    /**
     * 重新注册倒计时按钮的监听
     */
    @Override
    public void onResume() {
        super.onResume();
        if (countButton == null) {
            return;
        }
        // Restores the listener that onStop removed.
        countButton.addListener(this);
    }

    /**
     * 移除倒计时按钮的监听
     */
    @Override
    public void onStop() {
        super.onStop();
        if (countButton == null) {
            return;
        }
        // From here until onResume, the count button no longer calls back into this screen.
        countButton.removeListener(this);
    }

    /**
     * 工具栏配置，设置标题
     */
    @Override
    public ToolbarConfig getThemeConfig() {
        ToolbarConfig config = new ToolbarConfig();
        // The toolbar title comes from a string resource; the in-page titleView is not touched
        // here.
        config.title = getString(R.string.account_setting_account_cancellation);
        return config;
    }

    /**
     * 初始化验证码客户端、请求器，并填充账号信息
     */
    @Override
    public void onLayoutFinished() {
        initCaptcha();
        // Account info is fetched each time this runs, but the requester is created only once and
        // keeps this screen as its callback.
        accountInfo = UserInfoManager.getInstance().getUserInfo();
        if (verifyRequester == null) {
            verifyRequester = new VerifyRequester(this);
            verifyRequester.setCallback(this);
        }
        if (accountInfo == null) {
            return;
        }
        // A non-empty phone takes priority over email. If neither is present, the phone row stays
        // visible and empty.
        String phoneNumber = accountInfo.phone;  // 有手机号时优先使用手机号
        if (phoneNumber != null && !phoneNumber.isEmpty()) {
            AccountInfo userInfo = accountInfo;
            String areaCode = userInfo.areaCode;
            String phone = userInfo.phone;
            if (areaCodeText != null) {
                // For example, an area code "86" is shown as "+86", and the captcha listener later
                // sends it back as "86".
                areaCodeText.setText("+" + areaCode);
            }
            if (phone != null && !phone.isEmpty()) {
                if (phoneInput != null) {
                    phoneInput.setText(phone);
                }
            }
            showPhoneInput();  // 显示手机号输入区域
        } else {
            String emailAddress = accountInfo.email;
            if (emailAddress != null && !emailAddress.isEmpty()) {
                emailInput.setText(emailAddress);
                showEmailInput();  // 显示邮箱输入区域
            }
        }
    }

    /**
     * 注销请求成功：提示信息，更新用户信息并返回主界面
     */
    @Override
    public void onVerifySuccess(@Nullable String message) {
        if (!TextUtils.isEmpty(message)) {
            ToastUtils.show(this, message);
        }
        // UserInfoManager.update is called with null, then JXMainActivity is opened through
        // startActivityIfNotTop.
        UserInfoManager.getInstance().update(this, null);
        startActivityIfNotTop(JXMainActivity.class);  //跳转至MainActivity
    }

    /**
     * 刷新验证码按钮
     */
    @Override
    public void onVerifyFailed() {
        // Stopping the count clears the guard in requestVerifyCode, so the user can request a new
        // code right away.
        if (countButton != null && countButton.isCounting()) {
            countButton.stopCount();  // 停止倒计时
        }
    }
}
