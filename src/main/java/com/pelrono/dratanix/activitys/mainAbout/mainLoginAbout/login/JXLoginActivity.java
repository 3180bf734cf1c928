/*
 * Builds the login screen entirely in code inside the base toolbar activity's body layout, then
 * checks the input and passes phone or email credentials to an AccountLogin presenter.
 * onContentReady stacks the views top to bottom, and each one is constrained below a view created
 * earlier, so the add methods must run in their listed order. onLayoutFinished takes the dial code
 * and the starting phone or email mode from the system locale. The phone row's visibility is the
 * single flag that toggleLoginType, showPhoneLogin, showEmailLogin and submitLogin read to tell
 * which mode is active. Results come back through the LoginCallback methods and through the
 * country picker's activity result.
 */
package com.pelrono.dratanix.activitys.mainAbout.mainLoginAbout.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

import app.account.AccountLogin;
import app.common.ValidatorUtils;
import app.language.LanguageManager;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.activitys.aBase.JXBaseToolbarActivity;
import com.pelrono.dratanix.activitys.homeAbout.privacyPolicy.JXPrivacyPolicyActivity;
import com.pelrono.dratanix.activitys.homeAbout.terms.JXTermsActivity;
import com.pelrono.dratanix.activitys.mainAbout.main.JXMainActivity;
import com.pelrono.dratanix.activitys.mainAbout.mainLoginAbout.editPassword.JXModifyPwdActivity;
import com.pelrono.dratanix.activitys.mainAbout.mainLoginAbout.register.JXRegisterActivity;
import com.pelrono.dratanix.components.base.button.JXButton;
import com.pelrono.dratanix.components.mainAbout.littleAbout.countryRegionPicker.PickActivity;
import com.pelrono.dratanix.components.mainAbout.littleAbout.pwdEditText.JXPwdEditText;
import com.pelrono.dratanix.components.publicAbout.cleanableEditText.JXCleanableEditText;

import java.util.Locale;

import views.ViewHelper;
import drawables.BackgroundFactory;
import country.CountryUtils;
import toolbar.ToolbarConfig;
import toast.ToastUtils;
import locale.LanguageItem;
import settings.AppSettings;

/**
 * 登录界面
 */
public class JXLoginActivity extends JXBaseToolbarActivity implements View.OnClickListener,
        AccountLogin.LoginCallback, JXCleanableEditText.InputListener, JXPwdEditText.PwdEditTextListener {
    public static final String TAG = "JXLoginActivity";
    /**
     * Request code passed to startActivityForResult in openCountryPicker and matched in
     * onActivityResult; a reply under any other code is not treated as a country pick.
     */
    public static final int REQUEST_COUNTRY_PICK = 447;
    /**
     * Minimum gap in milliseconds between two accepted taps on the terms or privacy links,
     * measured against lastClickTime.
     */
    public static final int CLICK_INTERVAL_MS = 1000;
    /**
     * In pixels, set in onContentReady to 30 times the screen density (density 3 gives 90). The
     * phone row, email input, password input and switch link all share it.
     */
    public int sideMarginLeft; // 左侧外边距
    public int sideMarginRight; // 右侧外边距
    /**
     * Pixel height of each input row: 8% of screen height (a 2000 px screen gives 160). It is also
     * reused to push the agreement section down.
     */
    public int fieldHeight; // 输入框高度
    public ImageView welcomeImage; // 欢迎图片
    /**
     * Its visibility decides the login mode: VISIBLE means phone login, anything else means email
     * login.
     */
    public ConstraintLayout phoneLayout; // 手机号选择区域
    /**
     * Holds the dial code with a leading "+", for example "+852". submitLogin strips the first
     * character to get the code sent to the presenter.
     */
    public TextView countryCodeView; // 区号显示
    public ImageView countryArrow; // 区号下拉箭头
    public JXCleanableEditText phoneInput; // 手机号输入框
    /**
     * Occupies the same slot as phoneLayout and starts INVISIBLE, so only one of the two shows at
     * a time.
     */
    public JXCleanableEditText emailInput; // 邮箱号输入框
    public JXPwdEditText pwdInput; // 密码输入框
    /**
     * Its text names the mode the user would switch to, not the current one.
     */
    public TextView switchLoginTypeView; // 切换登录方式
    public ConstraintLayout agreementLayout; // 协议区域
    /**
     * Set by whichever agreement layout was built. submitLogin refuses to log in while it is
     * unchecked.
     */
    public CheckBox agreeCheckBox; // 勾选框
    public TextView termsView; // 用户协议
    public TextView privacyView; // 隐私政策
    public JXButton loginButton; // 登录按钮
    public TextView registerView; // 注册链接
    public TextView modifyPwdView; // 改密码链接
    /**
     * Created lazily in onLayoutFinished; submitLogin skips the login call while it is still null.
     */
    public AccountLogin presenter; // 登录逻辑
    /**
     * Shared by openTerms and openPrivacyPolicy, so a tap on either link blocks both for
     * CLICK_INTERVAL_MS. Starting at 0 lets the first tap through.
     */
    public long lastClickTime = 0; // 记录上次点击时间

    /**
     * Launches this screen with a plain intent that carries no extras.
     */
    public static void start(Context c) {
        Intent i = new Intent(c, JXLoginActivity.class);
        c.startActivity(i);
    }

    /**
     * Derives the shared dimensions first, because every add method reads them, then builds the
     * views top to bottom. Each add method constrains its view below one stored by an earlier call
     * (welcomeImage, phoneLayout, pwdInput, agreementLayout, loginButton). Reordering these calls
     * would dereference a field that is still null.
     */
    @Override
    public void onContentReady() {
        final float density = screenDensity;
        sideMarginLeft = (int)(density * 30);
        sideMarginRight = (int)(density * 30);
        fieldHeight = (int)(screenHeight * 0.08);
        addWelcomeImage(bodyLayout);
        addPhoneInput(bodyLayout);
        addEmailInput(bodyLayout);
        addPasswordInput(bodyLayout);
        addSwitchLoginTypeView(bodyLayout);
        addAgreementSection(bodyLayout);
        addLoginButton(bodyLayout);
        addRegisterLinks(bodyLayout);
    }

    /**
     * Routes taps on every clickable view to onClick; the null checks let it run even if a view
     * was not created.
     */
    @Override
    public void onViewsReady() {
        if (countryCodeView != null) {
            countryCodeView.setOnClickListener(this);
        }
        if (countryArrow != null) {
            countryArrow.setOnClickListener(this);
        }
        if (termsView != null) {
            termsView.setOnClickListener(this);
        }
        if (privacyView != null) {
            privacyView.setOnClickListener(this);
        }
        if (loginButton != null) {
            loginButton.setOnClickListener(this);
        }
        if (registerView != null) {
            registerView.setOnClickListener(this);
        }
        if (modifyPwdView != null) {
            modifyPwdView.setOnClickListener(this);
        }
        if (switchLoginTypeView != null) {
            switchLoginTypeView.setOnClickListener(this);
        }
    }

    /**
     * Finishes setup once the views exist. It creates the presenter only once, passing this
     * activity (which implements its LoginCallback) for both arguments, then fills in the dial
     * code and picks the starting mode from the locale's country.
     */
    @Override
    public void onLayoutFinished() {
        if (presenter == null) {
            presenter = new AccountLogin(this, this);
        }
        // Uses the system locale here, while addAgreementSection reads the app's current language
        // instead.
        final Locale loc = LanguageManager.getInstance().getSystemLocale();
        String country = loc.getCountry();
        // Looks up the dial code for the locale's country; an empty result falls back to mainland.
        String code = CountryUtils.getDialCode(this, country);
        if (code.isEmpty()) {
            code = "+86"; // 默认大陆
        }
        if (countryCodeView != null) {
            countryCodeView.setText(code);
        }
        // Countries without phone login start in email mode and hide the switch link with
        // INVISIBLE, which keeps its space. The user then has no way to move to phone login.
        if (CountryUtils.isPhoneLoginSupported(this, country)) {
            showPhoneLogin();
        } else {
            showEmailLogin();
            switchLoginTypeView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Gives the toolbar the login title; the other config fields keep their defaults.
     */
    @Override
    public ToolbarConfig getThemeConfig() {
        ToolbarConfig con = new ToolbarConfig();
        con.title = getString(R.string.login);
        return con;
    }

    /**
     * Trimming notices from the input fields are ignored.
     */
    @Override
    public void onTextTrimmed(String originalText) {
    }

    /**
     * The length-limit hooks from the two input listener interfaces both show this same toast.
     */
    @Override
    public void onMaxLengthExceeded() {
        ToastUtils.show(this, getString(R.string.maximum_input_length_reached));
    }

    @Override
    public void onMaxInputLengthReached() {
        ToastUtils.show(this, getString(R.string.maximum_input_length_reached));
    }

    /**
     * Places the welcome image full width at the top, 4% of screen height down. The phone row and
     * the email input anchor below it.
     */
    public final void addWelcomeImage(ConstraintLayout parent) {
        final int pid = parent.getId();
        final ImageView img = new ImageView(this);
        ViewHelper.applyDefaultStyle(img);
        img.setImageResource(R.drawable.welcome);
        welcomeImage = img;
        ConstraintLayout.LayoutParams ilp = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT);
        ilp.topMargin = (int)(screenHeight * 0.04); // 留出顶部空间
        ilp.leftToLeft = pid;
        ilp.rightToRight = pid;
        ilp.topToTop = pid;
        parent.addView(img, ilp);
    }

    /**
     * Builds the phone row from three parts: a dial code label 10 dp from the left, a down arrow 3
     * dp to its right, and a numeric input stretching from the arrow to the row's right edge.
     * Tapping either the label or the arrow opens the country picker through onClick.
     */
    public final void addPhoneInput(ConstraintLayout parent) {
        final int pid = parent.getId();
        final ConstraintLayout phoneRow = new ConstraintLayout(this);
        ViewHelper.applyDefaultStyle(phoneRow);
        phoneLayout = phoneRow;

        ConstraintLayout.LayoutParams plp = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        // The MATCH_CONSTRAINT placeholder is replaced by a fixed height so the row matches
        // fieldHeight.
        plp.height = fieldHeight;
        // Sits 10.8% of screen height below the welcome image. addEmailInput uses the same offset,
        // so both fields overlay in one slot.
        plp.topMargin = (int)(screenHeight * 0.108);
        plp.leftMargin = sideMarginLeft;
        plp.rightMargin = sideMarginRight;
        plp.leftToLeft = pid;
        plp.rightToRight = pid;
        plp.topToBottom = welcomeImage.getId();
        parent.addView(phoneRow, plp);

        // 添加国家区号视图
        final TextView code = new TextView(this);
        ViewHelper.applyDefaultStyle(code);
        // Left empty here; onLayoutFinished or the country picker result supplies the code.
        code.setText("");
        code.setTextColor(0xFF000000);
        countryCodeView = code;
        ConstraintLayout.LayoutParams clp = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT);
        clp.leftMargin = (int)(screenDensity * 10);
        clp.leftToLeft = phoneRow.getId();
        clp.topToTop = phoneRow.getId();
        clp.bottomToBottom = phoneRow.getId();
        phoneRow.addView(code, clp);

        // 添加下拉箭头图标
        final ImageView arrow = new ImageView(this);
        ViewHelper.applyDefaultStyle(arrow);
        arrow.setImageResource(R.drawable.arrow_down);
        countryArrow = arrow;
        ConstraintLayout.LayoutParams alp = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT);
        alp.leftMargin = (int)(screenDensity * 3);
        alp.leftToRight = code.getId();
        alp.topToTop = phoneRow.getId();
        alp.bottomToBottom = phoneRow.getId();
        phoneRow.addView(arrow, alp);

        // 添加手机号输入框
        final JXCleanableEditText in = new JXCleanableEditText(this);
        ViewHelper.applyDefaultStyle(in);
        in.setHint(R.string.input_phone_num);
        in.setBackgroundDrawable(BackgroundFactory.createBackground(getResources().getColor(R.color.edit_text_bg_color), 0, 2, (int)(screenDensity * 10)));
        in.setPadding((int)(screenDensity * 10), 0, (int)(screenDensity * 10), 0);
        in.setRightDrawable(getDrawable(R.drawable.delete_icon));
        in.setTextSize(16);
        in.setEllipsize(TextUtils.TruncateAt.END);
        // Number keyboard only; the dial code lives in countryCodeView, not in this field.
        in.setInputType(InputType.TYPE_CLASS_NUMBER);
        in.setListener(this);
        phoneInput = in;
        // Width and height are both MATCH_CONSTRAINT, so the field fills the full row height and
        // the space between the arrow and the row's right edge.
        ConstraintLayout.LayoutParams ilp = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        ilp.leftToRight = arrow.getId();
        ilp.rightToRight = phoneRow.getId();
        ilp.topToTop = phoneRow.getId();
        ilp.bottomToBottom = phoneRow.getId();
        phoneRow.addView(in, ilp);
    }

    /**
     * Email field with the same look as the phone input plus a 100-character input limit. Its
     * constraints repeat the phone row's exactly, so the two swap in place.
     */
    public final void addEmailInput(ConstraintLayout parent) {
        final int pid = parent.getId();
        final JXCleanableEditText in = new JXCleanableEditText(this);
        ViewHelper.applyDefaultStyle(in);
        in.setHint(R.string.input_email_address);
        in.setBackgroundDrawable(BackgroundFactory.createBackground(getResources().getColor(R.color.edit_text_bg_color), 0, 2, (int)(screenDensity * 10)));
        in.setPadding((int)(screenDensity * 10), 0, (int)(screenDensity * 10), 0);
        in.setRightDrawable(getDrawable(R.drawable.delete_icon));
        in.setTextSize(16);
        in.setEllipsize(TextUtils.TruncateAt.END);
        in.setListener(this);
        in.setMaxInputLen(100);
        // Starts hidden until showEmailLogin reveals it. INVISIBLE rather than GONE keeps it laid
        // out in its slot.
        in.setVisibility(View.INVISIBLE);
        emailInput = in;
        ConstraintLayout.LayoutParams ilp = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        ilp.height = fieldHeight;
        ilp.topMargin = (int)(screenHeight * 0.108);
        ilp.leftMargin = sideMarginLeft;
        ilp.rightMargin = sideMarginRight;
        ilp.leftToLeft = pid;
        ilp.rightToRight = pid;
        ilp.topToBottom = welcomeImage.getId();
        parent.addView(in, ilp);
    }

    /**
     * Password field placed directly below the phone row.
     */
    public final void addPasswordInput(ConstraintLayout parent) {
        final int pid = parent.getId();
        final JXPwdEditText pw = new JXPwdEditText(this);
        ViewHelper.applyDefaultStyle(pw);
        pw.setListener(this);
        pw.setHintText(R.string.input_pwd);
        pwdInput = pw;
        ConstraintLayout.LayoutParams plp = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        plp.height = fieldHeight;
        plp.topMargin = (int)(screenHeight * 0.0135);
        plp.leftMargin = sideMarginLeft;
        plp.rightMargin = sideMarginRight;
        plp.leftToLeft = pid;
        plp.rightToRight = pid;
        // Stays anchored to phoneLayout even in email mode. Because the row is hidden with
        // INVISIBLE, not GONE, it still takes space, so the password field does not move when
        // modes switch.
        plp.topToBottom = phoneLayout.getId();
        parent.addView(pw, plp);
    }

    /**
     * Underlined bold link under the password field, aligned left. Its label starts as the
     * email-mode option, and showPhoneLogin and showEmailLogin rewrite it.
     */
    public final void addSwitchLoginTypeView(ConstraintLayout parent) {
        final int pid = parent.getId();
        final TextView sw = new TextView(this);
        ViewHelper.applyDefaultStyle(sw);
        sw.setText(R.string.to_email_login);
        sw.setTextSize(16);
        sw.setTypeface(null, Typeface.BOLD);
        sw.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        switchLoginTypeView = sw;
        ConstraintLayout.LayoutParams slp = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT);
        slp.leftMargin = sideMarginLeft;
        slp.rightMargin = sideMarginRight;
        slp.topMargin = (int)(screenHeight * 0.04);
        slp.leftToLeft = pid;
        slp.topToBottom = pwdInput.getId();
        parent.addView(sw, slp);
    }

    /**
     * English and German get the single-row agreement, whose checkbox starts unchecked. Every
     * other language gets the two-row layout, whose checkbox starts checked.
     */
    public final void addAgreementSection(ConstraintLayout parent) {
        final LanguageItem lang = LanguageManager.getInstance().getCurrentLanguage();
        if (lang.isEnglish() || lang.isGerman()) {
            addLoginAgreementViews(parent);
        } else {
            addRegisterAgreementViews(parent);
        }
    }

    /**
     * One row in this order: checkbox, intro text, terms link, connecting text, privacy link. Each
     * piece sits 10 dp right of the previous one and is centered vertically in the section. The
     * CheckBox keeps its default unchecked state, so the user must tick it before submitLogin
     * proceeds.
     */
    public final void addLoginAgreementViews(ConstraintLayout parent) {
        final int pid = parent.getId();
        final ConstraintLayout sec = new ConstraintLayout(this);
        ViewHelper.applyDefaultStyle(sec);
        agreementLayout = sec;
        ConstraintLayout.LayoutParams slp = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT);
        // Skips two field heights past the password field, clearing the switch link. With a 2000
        // px screen, fieldHeight is 160 and the margin is 67 + 320 = 387 px.
        slp.topMargin = (int)(screenHeight * 0.0335) + fieldHeight * 2;
        slp.leftToLeft = pid;
        slp.rightToRight = pid;
        slp.topToBottom = pwdInput.getId();
        parent.addView(sec, slp);

        final CheckBox box = new CheckBox(this);
        ViewHelper.applyDefaultStyle(box);
        box.setButtonDrawable(R.drawable.bg_check_box);
        // The checkbox gets an empty label because the text beside it is a separate TextView.
        box.setText("");
        agreeCheckBox = box;
        ConstraintLayout.LayoutParams clp = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT);
        clp.topToTop = sec.getId();
        clp.bottomToBottom = sec.getId();
        sec.addView(box, clp);

        final TextView intro = new TextView(this);
        ViewHelper.applyDefaultStyle(intro);
        intro.setText(getString(R.string.agree_privacy_terms_login).replace("ACMEBRAND", "ACMEBRAND"));
        intro.setTextSize(14);
        ConstraintLayout.LayoutParams llp = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT);
        llp.leftMargin = (int)(screenDensity * 10);
        llp.leftToRight = box.getId();
        llp.topToTop = sec.getId();
        llp.bottomToBottom = sec.getId();
        sec.addView(intro, llp);

        final TextView terms = new TextView(this);
        ViewHelper.applyDefaultStyle(terms);
        terms.setText(getString(R.string.terms_of_use));
        terms.setTextSize(14);
        // Only the terms and privacy views are stored in fields and get click listeners; the
        // connecting text between them is plain.
        terms.setTextColor(getResources().getColor(R.color.register_btn_color));
        termsView = terms;
        ConstraintLayout.LayoutParams tlp = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT);
        tlp.leftMargin = (int)(screenDensity * 10);
        tlp.leftToRight = intro.getId();
        tlp.topToTop = sec.getId();
        tlp.bottomToBottom = sec.getId();
        sec.addView(terms, tlp);

        final TextView link = new TextView(this);
        ViewHelper.applyDefaultStyle(link);
        link.setText(getString(R.string.agree_privacy_terms_key));
        link.setTextSize(14);
        ConstraintLayout.LayoutParams dlp = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT);
        dlp.leftMargin = (int)(screenDensity * 10);
        dlp.leftToRight = terms.getId();
        dlp.topToTop = sec.getId();
        dlp.bottomToBottom = sec.getId();
        sec.addView(link, dlp);

        final TextView privacy = new TextView(this);
        ViewHelper.applyDefaultStyle(privacy);
        privacy.setText(getString(R.string.privacy_notice));
        privacy.setTextSize(14);
        privacy.setTextColor(getResources().getColor(R.color.register_btn_color));
        privacyView = privacy;
        ConstraintLayout.LayoutParams movePriv = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT);
        movePriv.leftMargin = (int)(screenDensity * 10);
        movePriv.leftToRight = link.getId();
        movePriv.topToTop = sec.getId();
        movePriv.bottomToBottom = sec.getId();
        sec.addView(privacy, movePriv);
    }

    /**
     * Two stacked rows inside the section. The first holds the checkbox and the intro text; the
     * second, 5 dp lower, holds the terms link, connecting text and privacy link.
     */
    public final void addRegisterAgreementViews(ConstraintLayout parent) {
        final int pid = parent.getId();
        final ConstraintLayout secR = new ConstraintLayout(this);
        ViewHelper.applyDefaultStyle(secR);
        agreementLayout = secR;
        ConstraintLayout.LayoutParams rlp = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT);
        // Same offset as the single-row layout, so the login button's anchor starts at the same
        // height in both variants.
        rlp.topMargin = (int)(screenHeight * 0.0335) + fieldHeight * 2;
        rlp.leftToLeft = pid;
        rlp.rightToRight = pid;
        rlp.topToBottom = pwdInput.getId();
        parent.addView(secR, rlp);

        final ConstraintLayout sub = new ConstraintLayout(this);
        ViewHelper.applyDefaultStyle(sub);
        ConstraintLayout.LayoutParams slp = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT);
        slp.leftToLeft = secR.getId();
        slp.rightToRight = secR.getId();
        slp.topToTop = secR.getId();
        secR.addView(sub, slp);

        final CheckBox box = new CheckBox(this);
        ViewHelper.applyDefaultStyle(box);
        box.setButtonDrawable(R.drawable.bg_check_box);
        box.setText("");
        // Pre-checked, so in these languages the agreement check in submitLogin passes unless the
        // user unticks it.
        box.setChecked(true);
        agreeCheckBox = box;
        ConstraintLayout.LayoutParams clp = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT);
        clp.leftToLeft = sub.getId();
        clp.topToTop = sub.getId();
        clp.bottomToBottom = sub.getId();
        sub.addView(box, clp);

        final TextView intro = new TextView(this);
        ViewHelper.applyDefaultStyle(intro);
        intro.setText(getString(R.string.agree_privacy_terms).replace("ACMEBRAND", "ACMEBRAND"));
        intro.setTextSize(14);
        ConstraintLayout.LayoutParams llp = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT);
        llp.leftMargin = (int)(screenDensity * 10);
        llp.leftToRight = box.getId();
        llp.rightToRight = sub.getId();
        llp.topToTop = sub.getId();
        llp.bottomToBottom = sub.getId();
        sub.addView(intro, llp);

        final ConstraintLayout linksSec = new ConstraintLayout(this);
        ViewHelper.applyDefaultStyle(linksSec);
        ConstraintLayout.LayoutParams tlp = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT);
        tlp.topMargin = (int)(screenDensity * 5);
        tlp.leftToLeft = pid;
        tlp.rightToRight = pid;
        tlp.topToBottom = sub.getId();
        secR.addView(linksSec, tlp);

        final TextView terms = new TextView(this);
        ViewHelper.applyDefaultStyle(terms);
        terms.setText(getString(R.string.terms_of_use));
        terms.setTextSize(14);
        terms.setTextColor(getResources().getColor(R.color.register_btn_color));
        termsView = terms;
        ConstraintLayout.LayoutParams dlp = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT);
        dlp.leftMargin = (int)(screenDensity * 10);
        dlp.leftToLeft = linksSec.getId();
        dlp.topToTop = linksSec.getId();
        dlp.bottomToBottom = linksSec.getId();
        linksSec.addView(terms, dlp);

        final TextView link = new TextView(this);
        ViewHelper.applyDefaultStyle(link);
        link.setText(getString(R.string.agree_privacy_terms_key));
        link.setTextSize(14);
        ConstraintLayout.LayoutParams plp = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT);
        plp.leftMargin = (int)(screenDensity * 10);
        plp.leftToRight = terms.getId();
        plp.topToTop = linksSec.getId();
        plp.bottomToBottom = linksSec.getId();
        linksSec.addView(link, plp);

        final TextView privacy = new TextView(this);
        ViewHelper.applyDefaultStyle(privacy);
        privacy.setText(getString(R.string.privacy_notice));
        privacy.setTextSize(14);
        privacy.setTextColor(getResources().getColor(R.color.register_btn_color));
        privacyView = privacy;
        ConstraintLayout.LayoutParams movePriv = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT);
        movePriv.leftMargin = (int)(screenDensity * 10);
        movePriv.leftToRight = link.getId();
        movePriv.topToTop = linksSec.getId();
        movePriv.bottomToBottom = linksSec.getId();
        linksSec.addView(privacy, movePriv);
    }

    /**
     * Login button 170 by 60 dp, centered horizontally below whichever agreement section was
     * built. Density 3 gives 510 by 180 px.
     */
    public final void addLoginButton(ConstraintLayout parent) {
        final int pid = parent.getId();
        final JXButton btn = new JXButton(this);
        ViewHelper.applyDefaultStyle(btn);
        btn.setText(R.string.login);
        btn.setTextColor(0xFF000000);
        btn.setTypeface(null, Typeface.BOLD);
        btn.setTextSize(16);
        btn.setBackground(BackgroundFactory.createBackground(getResources().getColor(R.color.register_btn_color), 0, 2, (int)(screenDensity * 30)));
        loginButton = btn;
        ConstraintLayout.LayoutParams blp = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        // These fixed pixel sizes replace the MATCH_CONSTRAINT placeholders passed to the
        // constructor.
        blp.width = (int)(screenDensity * 170);
        blp.height = (int)(screenDensity * 60);
        blp.topMargin = (int)(screenHeight * 0.04);
        blp.leftToLeft = pid;
        blp.rightToRight = pid;
        blp.topToBottom = agreementLayout.getId();
        parent.addView(btn, blp);
    }

    /**
     * Full-width row below the login button, split into two halves. The left half centers the
     * register link and the right half centers the change-password link.
     */
    public final void addRegisterLinks(ConstraintLayout parent) {
        final int pid = parent.getId();
        final ConstraintLayout container = new ConstraintLayout(this);
        ViewHelper.applyDefaultStyle(container);
        final int containerId = container.getId();
        ConstraintLayout.LayoutParams clp = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT);
        clp.topMargin = (int)(screenHeight * 0.04);
        clp.leftToLeft = pid;
        clp.rightToRight = pid;
        clp.topToBottom = loginButton.getId();
        parent.addView(container, clp);

        final ConstraintLayout regView = new ConstraintLayout(this);
        ViewHelper.applyDefaultStyle(regView);
        final int regViewId = regView.getId();
        // A width of 0 means MATCH_CONSTRAINT, which lets the 0.5 percent width apply, so the cell
        // is half the container width. mlp mirrors this on the right edge.
        ConstraintLayout.LayoutParams rlp = new ConstraintLayout.LayoutParams(
                0,
                ConstraintLayout.LayoutParams.MATCH_PARENT);
        rlp.matchConstraintPercentWidth = 0.5f;
        rlp.leftToLeft = containerId;
        rlp.topToTop = containerId;
        rlp.bottomToBottom = containerId;
        container.addView(regView, rlp);

        final TextView regText = new TextView(this);
        ViewHelper.applyDefaultStyle(regText);
        regText.setText(R.string.account_setting_click_for_register);
        regText.setTextSize(16);
        regText.setTypeface(null, Typeface.BOLD);
        regText.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        registerView = regText;
        ConstraintLayout.LayoutParams regTextLp = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT);
        regTextLp.leftToLeft = regViewId;
        regTextLp.rightToRight = regViewId;
        regTextLp.topToTop = regViewId;
        regTextLp.bottomToBottom = regViewId;
        regView.addView(regText, regTextLp);

        final ConstraintLayout modView = new ConstraintLayout(this);
        ViewHelper.applyDefaultStyle(modView);
        final int modViewId = modView.getId();
        ConstraintLayout.LayoutParams mlp = new ConstraintLayout.LayoutParams(
                0,
                ConstraintLayout.LayoutParams.MATCH_PARENT);
        mlp.matchConstraintPercentWidth = 0.5f;
        mlp.rightToRight = containerId;
        mlp.topToTop = containerId;
        mlp.bottomToBottom = containerId;
        container.addView(modView, mlp);

        final TextView modText = new TextView(this);
        ViewHelper.applyDefaultStyle(modText);
        modText.setText(R.string.account_setting_modify_pwd_title);
        modText.setTextSize(16);
        modText.setTypeface(null, Typeface.BOLD);
        modText.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        modifyPwdView = modText;
        ConstraintLayout.LayoutParams modTextLp = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT);
        modTextLp.leftToLeft = modViewId;
        modTextLp.rightToRight = modViewId;
        modTextLp.topToTop = modViewId;
        modTextLp.bottomToBottom = modViewId;
        modView.addView(modText, modTextLp);
    }

    /**
     * Dispatches by comparing view ids in a fixed order, and the first match wins. The code label
     * and the arrow both open the picker. The login button is gated by its own canClick check,
     * with recordClick called before submitting.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == countryCodeView.getId()) {
            openCountryPicker();
        } else if (v.getId() == countryArrow.getId()) {
            openCountryPicker();
        } else if (v.getId() == termsView.getId()) {
            openTerms();
        } else if (v.getId() == privacyView.getId()) {
            openPrivacyPolicy();
        } else if (v.getId() == loginButton.getId()) {
            if (loginButton.canClick()) {
                loginButton.recordClick();
                submitLogin();
            }
        } else if (v.getId() == registerView.getId()) {
            openRegister();
        } else if (v.getId() == modifyPwdView.getId()) {
            openModifyPassword();
        } else if (v.getId() == switchLoginTypeView.getId()) {
            toggleLoginType();
        }
    }

    /**
     * Reads and trims all three fields, then stops at the first failing check with a single toast.
     * The order is: the visible mode's field empty, password empty, agreement unchecked, then
     * format. The hidden mode's field is ignored. Because the password is trimmed, a password of
     * only spaces counts as empty, and leading or trailing spaces are not passed on.
     */
    public final void submitLogin() {
        final String phone = phoneInput.getText().toString().trim();
        final String email = emailInput.getText().toString().trim();
        final String pwd = pwdInput.getText().toString().trim();
        final boolean agree = agreeCheckBox.isChecked();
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
        if (pwd.isEmpty()) {
            ToastUtils.show(this, getString(R.string.input_login_pwd));
            return;
        }
        if (!agree) {
            ToastUtils.show(this, getString(R.string.agree_privacy_terms_caption_login));
            return;
        }

        if (phoneLayout.getVisibility() == View.VISIBLE) {
            boolean valid = false;
            String errorMsg = getString(R.string.illegal_phone_number);
            String dial = countryCodeView.getText().toString().trim();
            // For example, "+852" becomes "852". This expects the leading "+" that
            // onActivityResult prepends.
            dial = dial.substring(1, dial.length()); // 去除 +
            // Only these four codes have validators. For any other code, valid stays false, so
            // phone login shows the generic illegal-number toast and never reaches the presenter.
            if (dial.equals("86")) {
                valid = ValidatorUtils.isValidMainlandPhone(phone);
            } else if (dial.equals("852")) {
                valid = ValidatorUtils.isValidHkPhone(phone);
                errorMsg = getString(R.string.illegal_phone_number_hk);
            } else if (dial.equals("853")) {
                valid = ValidatorUtils.isValidMoPhone(phone);
                errorMsg = getString(R.string.illegal_phone_number_mo);
            } else if (dial.equals("886")) {
                valid = ValidatorUtils.isValidTwPhone(phone);
                errorMsg = getString(R.string.illegal_phone_number_tw);
            }
            if (!valid) {
                ToastUtils.show(this, errorMsg);
                return;
            }
            if (presenter != null) {
                // Passes the dial code without "+" together with the trimmed phone and password.
                // The outcome arrives through onLoginSucceeded or onLoginFailed.
                presenter.loginByPhone(phone, pwd, dial);
            }
        } else {
            if (!ValidatorUtils.isValidEmail(email)) {
                ToastUtils.show(this, getString(R.string.illegal_email));
                return;
            }
            if (presenter != null) {
                presenter.loginByEmail(email, pwd);
            }
        }
    }

    /**
     * Opens the country list; the chosen country comes back through onActivityResult under
     * REQUEST_COUNTRY_PICK.
     */
    public final void openCountryPicker() {
        final Intent pick = new Intent(this, PickActivity.class);
        startActivityForResult(pick, REQUEST_COUNTRY_PICK);
    }

    public final void openTerms() {
        // Example: a tap at 5000 ms and another at 5600 ms gives 600 < 1000, so the second tap is
        // dropped and lastClickTime stays 5000.
        final long now = System.currentTimeMillis();
        if (now - lastClickTime >= CLICK_INTERVAL_MS) {
            lastClickTime = now;
            final Intent term = new Intent(this, JXTermsActivity.class);
            startActivity(term);
        }
    }

    public final void openPrivacyPolicy() {
        final long now = System.currentTimeMillis();
        if (now - lastClickTime >= CLICK_INTERVAL_MS) {
            lastClickTime = now;
            final Intent priv = new Intent(this, JXPrivacyPolicyActivity.class);
            startActivity(priv);
        }
    }

    /**
     * Finishes this screen after starting registration, so going back from there does not return
     * here. openModifyPassword, by contrast, keeps this screen on the stack.
     */
    public final void openRegister() {
        JXRegisterActivity.start(this);
        finish();
    }

    public final void openModifyPassword() {
        JXModifyPwdActivity.start(this);
    }

    /**
     * Flips the mode based on the phone row's current visibility, and does nothing before
     * phoneLayout exists.
     */
    public final void toggleLoginType() {
        if (phoneLayout != null) {
            if (phoneLayout.getVisibility() == View.VISIBLE) {
                showEmailLogin();
            } else if (phoneLayout.getVisibility() != View.VISIBLE) {
                showPhoneLogin();
            }
        }
    }

    /**
     * Hides the phone row with INVISIBLE so the password field keeps its position, shows the email
     * input, and relabels the switch link to offer phone login. Visibility is set only when it
     * differs from the current state.
     */
    public final void showEmailLogin() {
        if (phoneLayout != null && phoneLayout.getVisibility() != View.INVISIBLE) {
            phoneLayout.setVisibility(View.INVISIBLE);
        }
        if (emailInput != null && emailInput.getVisibility() != View.VISIBLE) {
            emailInput.setVisibility(View.VISIBLE);
        }
        if (switchLoginTypeView != null) {
            switchLoginTypeView.setText(R.string.to_phone_login);
        }
    }

    /**
     * Mirror of showEmailLogin. onLayoutFinished also uses it to set the initial phone mode.
     */
    public final void showPhoneLogin() {
        if (phoneLayout != null && phoneLayout.getVisibility() != View.VISIBLE) {
            phoneLayout.setVisibility(View.VISIBLE);
        }
        if (emailInput != null && emailInput.getVisibility() == View.VISIBLE) {
            emailInput.setVisibility(View.INVISIBLE);
        }
        if (switchLoginTypeView != null) {
            switchLoginTypeView.setText(R.string.to_email_login);
        }
    }

    /**
     * Moves to the main screen through the base class helper.
     */
    @Override
    public void onLoginSucceeded() {
        startActivityIfNotTop(JXMainActivity.class);
    }

    /**
     * Maps the presenter's error code to a message through AppSettings and shows it. The screen
     * stays open for another try.
     */
    @Override
    public void onLoginFailed(int errorCode) {
        final String msg = AppSettings.getErrorMessage(this, errorCode);
        ToastUtils.show(this, msg);
    }

    /**
     * Acts only on a successful country pick. It reads the "country" extra, looks up that country,
     * and shows its dial code with a "+" prefix, which submitLogin later strips.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_COUNTRY_PICK && resultCode == Activity.RESULT_OK) {
            final String cc = data.getStringExtra("country");
            final CountryUtils info = CountryUtils.findCountry(cc);
            countryCodeView.setText("+" + info.dialCode);
        }
    }

    /**
     * The toolbar back button just closes this screen.
     */
    @Override
    public void onBackClick(ImageButton btn) {
        finish();
    }
}
