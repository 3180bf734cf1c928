/*
 * Builds a personal-info screen entirely in code: an avatar, three captions, a two-option sex
 * selector, a name input and a confirm button, stacked in bodyLayout by tying each view's top to
 * the id of a view made just before it. After layout, onLayoutFinished reads the stored account
 * from UserInfoManager, fills the avatar, name and selection, creates the ProfileUpdater and
 * prepares the permission model kept in onPairFailed. Tapping the avatar runs the permission flow,
 * and once every permission is granted the image selector opens. The picked picture is turned
 * upright from its EXIF tag, shrunk when large, shown, and sent as Base64 PNG. Confirm sends a
 * copy of the account only when the name or sex changed, and ProfileUpdater answers through
 * onSuccess, onError and onAvatarUpdated.
 */
package com.pelrono.dratanix.activitys.mainAbout.mainPersonAbout.personalInfo;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.text.Editable;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.aochuan.dratanix.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.donkingliang.imageselector.entry.RequestConfig;
import com.pelrono.dratanix.activitys.aBase.JXBaseToolbarActivity;
import com.pelrono.dratanix.activitys.mainAbout.main.JXMainActivity;
import com.pelrono.dratanix.activitys.mainAbout.mainLoginAbout.login.JXLoginActivity;
import com.pelrono.dratanix.components.base.button.JXButton;
import com.pelrono.dratanix.components.publicAbout.cleanableEditText.JXCleanableEditText;

import app.broadcast.BroadcastRegistry;
import app.buffer.BitmapUtils;
import app.buffer.LogUtils;
import app.permission.PermissionCombination;
import app.permission.PermissionGroup;
import permissionmodel.PermissionModel;
import app.profile.ProfileUpdater;
import permission.PermissionManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import toast.ToastUtils;

import image.ImageConfig;

import account.AccountInfo;
import settings.AppSettings;
import toolbar.ToolbarConfig;
import views.ViewHelper;
import drawables.BackgroundFactory;
import drawable.PlaceholderDrawable;
import selector.ImagePicker;
import transform.AvatarTransform;
import app.userinfo.UserInfoManager;

/**
 * 个人信息界面
 */
public class JXPersonInfoActivity extends JXBaseToolbarActivity implements View.OnClickListener,
        ProfileUpdater.ProfileCallback, JXCleanableEditText.InputListener, PermissionManager.PermissionHost {
    /**
     * Log tag, used when a permission group is refused in onPermissionCancelled.
     */
    public static final String TAG = JXPersonInfoActivity.class.getSimpleName();

    /**
     * Passed to builder.start in openImageSelector; onActivityResult matches it to read the chosen
     * file paths from the returned Intent.
     */
    public static final int REQUEST_SELECT_IMAGE = 1001;
    /**
     * Results with this code are decoded from the imageUri field rather than from the returned
     * Intent, and get no EXIF rotation.
     */
    public static final int REQUEST_PICK_URI_IMAGE = 1002;
    public static final int MAX_IMAGE_BYTES = 4194304;

    /**
     * Account snapshot loaded in onLayoutFinished; submitUserInfo compares the edits against it,
     * and onSuccess writes the accepted name and sex back into it before saving.
     */
    public AccountInfo userInfo;
    public ImageView avatarView;
    public TextView uploadCaptionView;
    public TextView sexCaptionView;
    public ConstraintLayout sexLayout;
    public ImageView maleView;
    public ImageView femaleView;
    public TextView nameCaptionView;
    public JXCleanableEditText nameEditText;
    public JXButton confirmButton;
    /**
     * Source stream for the REQUEST_PICK_URI_IMAGE branch of onActivityResult; it must be set
     * before that result arrives.
     */
    public Uri imageUri;

    /**
     * After onLayoutFinished it holds the stored value, or 2 when the stored value is 0;
     * afterwards only selectMale and selectFemale change it.
     */
    public int sex = 0; // 0 未设置  1 女性  2 男性

    /**
     * Created once in onLayoutFinished with this activity as its callback; submitUserInfo calls it
     * directly, so confirm relies on onLayoutFinished having run.
     */
    public ProfileUpdater avatarUploader;

    /**
     * This method starts the PersonInfoActivity from another activity.
     *
     * @param fromActivity The activity from which the PersonInfoActivity will be started.
     */
    public static void launch(Context fromActivity) {
        // Plain Intent with no extras; everything shown is read later from UserInfoManager.
        Intent intent = new Intent(fromActivity, JXPersonInfoActivity.class);
        fromActivity.startActivity(intent);
    }

    @Override
    public void onContentReady() {
        // Order matters: each add method anchors its view below a field set by an earlier call
        // (upload caption under avatar, sex caption under upload caption, options under sex
        // caption, name caption under options, input under name caption) and reads that view's id,
        // so moving a call up would read a field that is still null.
        addAvatarView(bodyLayout);
        addUploadCaption(bodyLayout);
        addSexCaption(bodyLayout);
        addSexOptions(bodyLayout);
        addNameCaption(bodyLayout);
        addNameInput(bodyLayout);
        addConfirmButton(bodyLayout);
    }

    @Override
    public void onViewsReady() {
        // Each listener is attached only if its view was created, so a skipped add method does not
        // stop the others.
        if (avatarView != null) {
            avatarView.setOnClickListener(this);
        }
        if (maleView != null) {
            maleView.setOnClickListener(this);
        }
        if (femaleView != null) {
            femaleView.setOnClickListener(this);
        }
        if (confirmButton != null) {
            confirmButton.setOnClickListener(this);
        }
    }

    @Override
    public void onLayoutFinished() {
        // 初始化数据
        userInfo = UserInfoManager.getInstance().getUserInfo();
        // 此处初始化 avatarUploader
        if (avatarUploader == null) {
            // The null guard keeps a single uploader and callback if this runs more than once.
            avatarUploader = new ProfileUpdater(this);
            avatarUploader.setCallback(this);
        }
        // 获取性别
        if (userInfo.sex == 0) {
            // Worked case: a stored sex of 0 with an unchanged name still makes confirm send an
            // update, because submitUserInfo compares the stored 0 with this 2.
            sex = 2; // 默认赋值为男性
        } else {
            sex = userInfo.sex;
        }
        // 设置头像
        if (avatarView != null) {
            // 定义占位图片
            Bitmap placeholderBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.main_logo);
            // Both branches below share this placeholder, the AvatarTransform and the cache
            // setting; only the source differs, the URL when it is non-null and non-empty, else
            // the bundled logo.
            PlaceholderDrawable placeholderDrawable = new PlaceholderDrawable(getResources(), placeholderBitmap);

            // Glide.with(this) ties the requests to this activity's lifecycle.
            RequestManager requestManager = Glide.with(this);
            // 加载图片
            if (userInfo.avatarUrl != null && !userInfo.avatarUrl.isEmpty()) {
                // 使用 Glide 加载网络图片
                requestManager.load(userInfo.avatarUrl)
                        .placeholder(placeholderDrawable)
                        .transform(new AvatarTransform(this))
                        .diskCacheStrategy(ImageConfig.DEFAULT)
                        .into(avatarView);
            } else {
                // 加载本地图片
                requestManager.load(R.drawable.main_logo)
                        .placeholder(placeholderDrawable)
                        .transform(new AvatarTransform(this))
                        .diskCacheStrategy(ImageConfig.DEFAULT)
                        .into(avatarView);
            }
        }
        // 用户姓名
        if (nameEditText != null) {
            // A null name and an empty name both leave the field empty.
            if (userInfo.name == null || userInfo.name.isEmpty()) {
                nameEditText.setText("");
            } else {
                nameEditText.setText(userInfo.name);
            }
        }
        // 根据 sex 变量设置性别选择器
        updateSexSelection(sex);
        // 初始化权限处理器
        initPermissionHelper();
    }

    /**
     * 初始化权限管理信息
     */
    public final void initPermissionHelper() {
        // PermissionManager is a shared singleton, so this activity is handed to it before a model
        // is created.
        PermissionManager helper = PermissionManager.getInstance();
        helper.setActivityRef(this);
        // 定义权限处理的组合
        PermissionCombination combination1 = PermissionModel.getDefaultCombination();
        // 创建权限模型并开始权限流程
        ArrayList<PermissionCombination> combinations = new ArrayList<>();
        combinations.add(combination1);
        // The model built from the single default combination is kept in onPairFailed;
        // getPermissionModel returns it, and onAvatarClicked and checkPermissions reuse it.
        onPairFailed = helper.createPermissionModel(combinations);
        // The flow starts before the flags are set; onAvatarClicked repeats resetAll and
        // setRetryLimit(1) before each new check.
        onPairFailed.startPermissionFlow(this);
        onPairFailed.setAllCombinationsFlag(true);
        onPairFailed.resetAll();
        onPairFailed.setSkipTip(true);
        onPairFailed.setRetryLimit(1);
    }

    /**
     * 这个方法将一个输入框添加到父约束布局中。
     * 该输入框被设置为约束布局中的子视图，位于给定的函数参数布局的 ID 的依赖位置
     */
    public final void addNameInput(ConstraintLayout parentLayout) {
        int parentLayoutId = parentLayout.getId();
        // The local shadows the field until it is stored below.
        JXCleanableEditText nameEditText = new JXCleanableEditText(this);
        ViewHelper.assignId(nameEditText);

        // Background colour comes from resources, with a corner radius of 15 dp scaled by density,
        // e.g. 45 px at density 3.
        nameEditText.setBackgroundDrawable(BackgroundFactory.create(
                getResources().getColor(com.aochuan.dratanix.R.color.edit_text_bg_color),
                0, 2, (int) (15 * screenDensity)
        ));
        // Only horizontal padding of 10 dp, so text does not touch the rounded edges or the delete
        // icon.
        nameEditText.setPadding((int) (10 * screenDensity), 0, (int) (10 * screenDensity), 0);
        nameEditText.setRightDrawable(getDrawable(R.drawable.delete_icon));

        nameEditText.setTextSize(16);
        // One line, plain text and a Done action keep the name entry to a single line.
        nameEditText.setMaxLines(1);
        nameEditText.setInputType(InputType.TYPE_CLASS_TEXT);

        nameEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);

        // This activity is the input listener; the text callbacks near the end of the class handle
        // its events.
        nameEditText.setListener(this);

        this.nameEditText = nameEditText;

        // The height starts at 0 and is replaced by a fixed 60 dp.
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        layoutParams.height = (int) (60 * screenDensity);

        // Vertical gaps are fractions of screen height, while sizes use density: 0.0135 of a 2400
        // px screen gives 32 px.
        layoutParams.topMargin = (int) (0.0135 * screenHeight);
        layoutParams.leftMargin = (int) (30 * screenDensity);
        layoutParams.rightMargin = (int) (30 * screenDensity);

        layoutParams.leftToLeft = parentLayoutId;
        layoutParams.rightToRight = parentLayoutId;
        // Needs addNameCaption to have run first, since it reads nameCaptionView's id.
        layoutParams.topToBottom = nameCaptionView.getId();

        parentLayout.addView(nameEditText, layoutParams);
    }

    /**
     * 这个方法将一个文本视图添加到父约束布局中。
     * 该文本视图被设置为约束布局中的子视图，位于给定的函数参数布局的 ID 的依赖位置
     */
    public final void addNameCaption(ConstraintLayout parentLayout) {
        int parentLayoutId = parentLayout.getId();
        TextView nameCaptionView = new TextView(this);
        ViewHelper.assignId(nameCaptionView);

        nameCaptionView.setText(R.string.account_setting_person_info_name);
        nameCaptionView.setTextColor(Color.BLACK);
        nameCaptionView.setTypeface(null, Typeface.BOLD);
        nameCaptionView.setTextSize(16);

        this.nameCaptionView = nameCaptionView;

        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = (int) (42 * screenDensity);
        // 0.04 of the screen height, e.g. 96 px on a 2400 px screen, separating the name block
        // from the options.
        layoutParams.topMargin = (int) (0.04 * screenHeight);

        layoutParams.leftToLeft = parentLayoutId;
        // Needs sexLayout from addSexOptions, so addSexOptions must come first.
        layoutParams.topToBottom = sexLayout.getId();

        parentLayout.addView(nameCaptionView, layoutParams);
    }

    /**
     * 这个方法将一个按钮添加到父约束布局中。
     * 该按钮被设置为约束布局中的子视图，位于给定的函数参数布局的 ID 的依赖位置
     */
    public final void addConfirmButton(ConstraintLayout parentLayout) {
        int parentLayoutId = parentLayout.getId();

        JXButton confirmButton = new JXButton(this);
        ViewHelper.assignId(confirmButton);

        confirmButton.setText(R.string.confirm);
        confirmButton.setTextColor(Color.BLACK);

        confirmButton.setTypeface(null, Typeface.BOLD);
        confirmButton.setTextSize(16);

        // Rounded background with a 30 dp radius, half of the 60 dp height, which gives fully
        // round ends.
        confirmButton.setBackground(BackgroundFactory.create(
                getColor(R.color.register_btn_color),
                0, 2, (int) (30 * screenDensity)));

        this.confirmButton = confirmButton;


        // Fixed at 170 x 60 dp, centred by tying both sides to the parent and pinned to the
        // bottom, unlike the other views, which chain from the top.
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(0, 0);
        layoutParams.width = (int) (170 * screenDensity);
        layoutParams.height = (int) (60 * screenDensity);
        // Lifted by 10 percent of screen height, e.g. 240 px on a 2400 px screen.
        layoutParams.bottomMargin = (int) (0.1 * screenHeight);

        layoutParams.leftToLeft = parentLayoutId;
        layoutParams.rightToRight = parentLayoutId;
        layoutParams.bottomToBottom = parentLayoutId;

        parentLayout.addView(confirmButton, layoutParams);
    }

    /**
     * 这个方法将两个图像视图和一个约束布局添加到父约束布局中。
     * 这些视图被设置为约束布局中的子视图，并根据给定的函数参数布局的 ID 在依赖位置上进行定位。
     */
    public final void addSexOptions(ConstraintLayout parentLayout) {
        int parentLayoutId = parentLayout.getId();

        // An inner container groups the two options so they centre as one unit; its width wraps
        // the pair and its height is fixed at 140 dp.
        ConstraintLayout optionsLayout = new ConstraintLayout(this);
        ViewHelper.assignId(optionsLayout);
        int optionsLayoutId = optionsLayout.getId();

        this.sexLayout = optionsLayout;

        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0);
        layoutParams.topMargin = (int) (0.0135 * screenHeight);

        layoutParams.height = (int) (140 * screenDensity);

        layoutParams.leftToLeft = parentLayoutId;
        layoutParams.rightToRight = parentLayoutId;
        // Needs sexCaptionView from addSexCaption to exist.
        layoutParams.topToBottom = sexCaptionView.getId();

        parentLayout.addView(optionsLayout, layoutParams);

        ImageView maleView = new ImageView(this);
        ViewHelper.assignId(maleView);


        // Male starts highlighted; onLayoutFinished then calls updateSexSelection with the real
        // value.
        maleView.setBackground(createSelectedBackground());
        maleView.setImageResource(R.drawable.sexy_male);

        maleView.setPadding((int) (3 * screenDensity), (int) (3 * screenDensity), (int) (3 * screenDensity), (int) (3 * screenDensity));


        this.maleView = maleView;

        // MATCH_CONSTRAINT width with a 1:1 ratio derives each option's width from its height,
        // giving square tiles as tall as the container.
        ConstraintLayout.LayoutParams maleLayoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ViewGroup.LayoutParams.MATCH_PARENT);

        maleLayoutParams.rightMargin = (int) (15 * screenDensity);

        maleLayoutParams.dimensionRatio = "1:1";


        maleLayoutParams.leftToLeft = optionsLayoutId;
        maleLayoutParams.topToTop = optionsLayoutId;
        maleLayoutParams.bottomToBottom = optionsLayoutId;

        optionsLayout.addView(maleView, maleLayoutParams);

        ImageView femaleView = new ImageView(this);
        ViewHelper.assignId(femaleView);

        femaleView.setImageResource(R.drawable.sexy_female);

        femaleView.setPadding((int) (3 * screenDensity), (int) (3 * screenDensity), (int) (3 * screenDensity), (int) (3 * screenDensity));


        this.femaleView = femaleView;

        ConstraintLayout.LayoutParams femaleLayoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ViewGroup.LayoutParams.MATCH_PARENT);

        femaleLayoutParams.leftMargin = (int) (15 * screenDensity);

        femaleLayoutParams.dimensionRatio = "1:1";


        // Female sits to the right of male; with 15 dp margins on each, the gap between them is 30
        // dp.
        femaleLayoutParams.leftToRight = maleView.getId();
        femaleLayoutParams.rightToRight = optionsLayoutId;
        femaleLayoutParams.topToTop = optionsLayoutId;
        femaleLayoutParams.bottomToBottom = optionsLayoutId;

        optionsLayout.addView(femaleView, femaleLayoutParams);
    }


    /**
     * 这个方法创建了一个 GradientDrawable 对象，用于设置选择区域的背景样式。
     * 该背景使用指定的颜色来填充，有圆角和透明度。
     */
    public final GradientDrawable createSelectedBackground() {
        // A new drawable is built on each call, so each view holds its own instance.
        GradientDrawable selectedBackground = new GradientDrawable();
        selectedBackground.setStroke(0, getResources().getColor(R.color.transparent));
        selectedBackground.setCornerRadius(15 * screenDensity);
        selectedBackground.setColor(Color.parseColor("#fffee100"));
        // mutate keeps the alpha change on this drawable; 125 of 255 is about 49 percent opacity
        // over the fill colour.
        selectedBackground.mutate().setAlpha(125);
        return selectedBackground;
    }

    /**
     * 这个方法将一个文本视图添加到父约束布局中。
     * 该文本视图被设置为约束布局中的子视图，位于给定的函数参数布局的 ID 的依赖位置
     */
    public final void addSexCaption(ConstraintLayout parentLayout) {
        int parentLayoutId = parentLayout.getId();
        TextView sexCaptionView = new TextView(this);
        ViewHelper.assignId(sexCaptionView);

        sexCaptionView.setText(R.string.account_setting_person_info_sexy_caption);
        sexCaptionView.setTextColor(Color.BLACK);
        sexCaptionView.setTypeface(null, Typeface.BOLD);
        sexCaptionView.setTextSize(16);

        this.sexCaptionView = sexCaptionView;

        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = (int) (42 * screenDensity);

        // 0.027 of screen height, twice the 0.0135 gap used elsewhere, e.g. 64 px on a 2400 px
        // screen.
        layoutParams.topMargin = (int) (0.027 * screenHeight);

        layoutParams.leftToLeft = parentLayoutId;
        // Needs uploadCaptionView from addUploadCaption to exist.
        layoutParams.topToBottom = uploadCaptionView.getId();

        parentLayout.addView(sexCaptionView, layoutParams);
    }

    /**
     * 这个方法将一个文本视图添加到父约束布局中。
     * 该文本视图被设置为约束布局中的子视图，位于给定的函数参数布局的 ID 的依赖位置
     */
    public final void addUploadCaption(ConstraintLayout parentLayout) {
        int parentLayoutId = parentLayout.getId();
        TextView uploadCaptionView = new TextView(this);
        ViewHelper.assignId(uploadCaptionView);

        uploadCaptionView.setText(R.string.account_setting_person_info_upload_caption);
        uploadCaptionView.setTextColor(Color.BLACK);
        uploadCaptionView.setTypeface(null, Typeface.BOLD);
        uploadCaptionView.setTextSize(16);

        this.uploadCaptionView = uploadCaptionView;

        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = (int) (0.0135 * screenHeight);

        layoutParams.leftToLeft = parentLayoutId;
        layoutParams.rightToRight = parentLayoutId;
        // Needs avatarView from addAvatarView to exist.
        layoutParams.topToBottom = avatarView.getId();

        parentLayout.addView(uploadCaptionView, layoutParams);
    }

    /**
     * 这个方法将一个图像视图添加到父约束布局中。
     * 该图像视图被设置为约束布局中的子视图，位于给定的函数参数布局的 ID 的依赖位置
     */
    public final void addAvatarView(ConstraintLayout parentLayout) {
        int parentLayoutId = parentLayout.getId();
        ImageView avatarView = new ImageView(this);
        ViewHelper.assignId(avatarView);

        this.avatarView = avatarView;


        // An 80 dp square, centred horizontally, with its top 8 percent of screen height down,
        // e.g. 192 px on a 2400 px screen.
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(0, 0);

        layoutParams.topMargin = (int) (0.08 * screenHeight);
        layoutParams.width = (int) (80 * screenDensity);
        layoutParams.height = (int) (80 * screenDensity);

        layoutParams.leftToLeft = parentLayoutId;
        layoutParams.rightToRight = parentLayoutId;
        layoutParams.topToTop = parentLayoutId;

        parentLayout.addView(avatarView, layoutParams);
    }


    // 提交用户信息
    public final void submitUserInfo() {
        // Nothing is sent before onLayoutFinished has loaded the account.
        if (userInfo == null) {
            return;
        }
        // 用户姓名
        Editable nameEditable = nameEditText.getText();
        // A null and a whitespace-only name show the same toast and send nothing.
        if (nameEditable == null) {
            ToastUtils.show(this, getString(R.string.account_setting_person_info_enter_null_caption));
            return;
        }
        // Leading and trailing spaces are removed, e.g. "  Ann " becomes "Ann".
        String editName = nameEditable.toString().trim();
        if (editName.isEmpty()) {
            ToastUtils.show(this, getString(R.string.account_setting_person_info_enter_null_caption));
            return;
        }

        // Sends only when the name or the sex differs; an unchanged form does nothing and the
        // screen stays open, because finishing happens only in onSuccess.
        if (!editName.equals(userInfo.name) || userInfo.sex != sex) {

            // The copy is edited so that userInfo keeps its old values until onSuccess confirms
            // the update.
            AccountInfo cloneData = userInfo.copy();
            cloneData.name = editName;
            cloneData.sex = sex;

            avatarUploader.updateUserInfo(cloneData);
        }
    }

    /**
     * 根据用户提供的值更新 UI。
     * 如果提供的值为 2，则更新 UI 以指示男性已被选中；否则，如果提供的值为 1，则更新 UI 以指示女性已被选中。
     */
    public final void updateSexSelection(int sexValue) {
        // Values other than 1 and 2 change nothing, so both views keep their current backgrounds.
        if (sexValue == 2) {
            if (maleView != null) {
                maleView.setBackground(createSelectedBackground());
            }
            if (femaleView != null) {
                femaleView.setBackground(null);
            }
        } else if (sexValue == 1) {
            if (maleView != null) {
                maleView.setBackground(null);
            }
            if (femaleView != null) {
                femaleView.setBackground(createSelectedBackground());
            }
        }
    }


    /**
     * 此方法将用户的性别设置为女性。
     */
    public final void selectFemale() {
        // Stores the choice that submitUserInfo will send, then redraws the highlight.
        sex = 1;
        updateSexSelection(sex);
    }

    /**
     * 此方法将用户的性别设置为男性。
     */
    public final void selectMale() {
        sex = 2;
        updateSexSelection(sex);
    }


    // 显示所选头像并上传
    public final void uploadAvatar(Bitmap bitmap) {
        // 定义占位图片
        Bitmap placeholderBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.main_logo);
        // The same placeholder as in onLayoutFinished, shown while Glide loads the new bitmap.
        PlaceholderDrawable placeholderDrawable = new PlaceholderDrawable(getResources(), placeholderBitmap);

        // 使用 Glide 显示所选图片
        Glide.with(this)
                .load(bitmap)
                .placeholder(placeholderDrawable)
                .transform(new AvatarTransform(this))
                .diskCacheStrategy(ImageConfig.DEFAULT)
                .into(avatarView);

        // The scaled bitmap, not the original file, is encoded as Base64 PNG.
        String base64Image = BitmapUtils.toBase64Png(bitmap);

        // 执行上传操作
        if (avatarUploader != null) {
            // The user id falls back to an empty string when no account is loaded.
            avatarUploader.updateAvatar(base64Image, userInfo != null ? userInfo.userId : "");
        }
    }

    // 用于根据指定的角度旋转位图
    public final Bitmap rotateBitmap(int degrees, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        // The rotation is applied through createBitmap, whose result is sized to the rotated
        // bounds, so 90 or 270 swaps the sides, e.g. 4000 x 3000 becomes 3000 x 4000; true enables
        // filtering.
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }


    // 打开图片选择器
    public final void openImageSelector() {
        // Settings go onto the builder's RequestConfig before start; the result comes back to
        // onActivityResult as REQUEST_SELECT_IMAGE.
        ImagePicker.Builder builder = new ImagePicker.Builder();
        RequestConfig config = builder.config;
        config.b = false;
        config.d = true;
        config.e = true;
        config.a = true;
        config.h = 1.0F;
        builder.start(this, REQUEST_SELECT_IMAGE);
    }

    // 获取图像方向
    public final int readExifRotation(String path) {
        // Stays 0 for normal, mirrored or missing orientation and when the file cannot be read, so
        // the caller then skips rotation.
        int rotate = 0;

        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return rotate;
    }


    // 监听器接口 - 当用户点击回退按钮时回调这个函数
    @Override
    public void onBackClick(ImageButton backview) {
        // The back button just closes the screen, discarding unsaved edits.
        finish();
    }


    /**
     * 处理图片选择的返回结果
     *
     * @param requestCode - 通过requestCode识别是哪个Aty的返回数据。也就是哪个Aty传过来的请求码
     * @param resultCode  - 通过resultCode识别是哪个结果码返回的数据。也就是说是被调用的Aty根据不同的情况返回的不同的结果码
     * @param data        - 返回的数据
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SELECT_IMAGE) {
            if (resultCode == Activity.RESULT_OK) {
                // The selector returns chosen file paths under "select_result"; only the first is
                // used.
                ArrayList<String> images = data.getStringArrayListExtra("select_result");
                if (images.isEmpty()) {
                    // 未获得路径
                } else {
                    // 取第一张图片的路径
                    String path = images.get(0);
                    // 读取原始图片
                    Bitmap bitmap = BitmapFactory.decodeFile(path);

                    // Rotation happens before scaling, so the size test below sees the upright
                    // dimensions.
                    int degree = readExifRotation(path);
                    if (degree != 0) {
                        // 执行旋转
                        bitmap = rotateBitmap(degree, bitmap);
                    }

                    // If either side exceeds 2000 px, both sides are divided by 4, keeping the
                    // aspect ratio: 4000 x 3000 becomes 1000 x 750, while 2000 x 1500 stays as it
                    // is because the test is strictly greater than 2000.
                    int maxDim = 2000;
                    int scaleFactor = 4; // 一个缩放因子
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();

                    boolean isWidthLarger = width > maxDim;
                    boolean isHeightLarger = height > maxDim;

                    boolean isParamsLarger = isWidthLarger || isHeightLarger;

                    int currentWidth = isParamsLarger ? (width / scaleFactor) : width;
                    int currentHeight = isParamsLarger ? (height / scaleFactor) : height;

                    // Called even when the sizes are unchanged, so uploadAvatar always receives a
                    // bitmap made here.
                    Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, currentWidth, currentHeight, true);

                    uploadAvatar(scaledBitmap);
                }
            }
        } else if (requestCode == REQUEST_PICK_URI_IMAGE) {
            if (resultCode == Activity.RESULT_OK) {
                ContentResolver resolver = getContentResolver();
                try {
                    // uri：要读取bitmap的uri
                    InputStream stream = resolver.openInputStream(imageUri);
                    // Unlike the path branch, no EXIF rotation is read here; the same 2000 px test
                    // and divide-by-4 rule follow.
                    Bitmap bitmap = BitmapFactory.decodeStream(stream);
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    int maxDim = 2000;
                    int scaleFactor = 4; // 一个缩放因子
                    boolean isWidthLarger = width > maxDim;
                    boolean isHeightLarger = height > maxDim;
                    boolean isParamsLarger = isWidthLarger || isHeightLarger;
                    int currentWidth = isParamsLarger ? (width / scaleFactor) : width;
                    int currentHeight = isParamsLarger ? (height / scaleFactor) : height;
                    Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, currentWidth, currentHeight, true);
                    uploadAvatar(scaledBitmap);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // 交给权限管理器处理
            PermissionManager.getInstance().handleActivityResult(this, requestCode, resultCode, data);
        }
    }

    // 监听器接口 - 操作视图的监听器
    @Override
    public void onClick(View view) {
        // Views are told apart by the ids given out by ViewHelper.assignId.
        if (view.getId() == avatarView.getId()) {
            onAvatarClicked();
        } else if (view.getId() == maleView.getId()) {
            selectMale();
        } else if (view.getId() == femaleView.getId()) {
            selectFemale();
        } else if (view.getId() == confirmButton.getId() && confirmButton.canClick()) {
            confirmButton.recordClick();
            submitUserInfo();
        }
    }

    // 监听器接口 - 请求设备权限
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The superclass goes first, then the shared manager gets the result for its running flow.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 交给权限管理器处理权限申请结果
        PermissionManager.getInstance().handleRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * 权限都已授予时打开图片选择器
     */
    @Override
    public void onAllPermissionsGranted() {
        // The only place the image selector opens, so an avatar change always passes the
        // permission flow first.
        openImageSelector();
    }

    /**
     * 权限组被用户拒绝时调用
     */
    @Override
    public void onPermissionCancelled(PermissionGroup permissionGroup) {
        // 打印权限信息
        LogUtils.debug(TAG, "权限组被用户拒绝，被拒绝的权限信息：");
        // Only logs the refused group; the selector does not open.
        permissionGroup.logInfo();
    }

    /**
     * Left empty: a permanent denial shows nothing and does not open the selector.
     */
    @Override
    public void onPermissionDeniedPermanently(PermissionGroup permissionGroup) {
    }

    /**
     * Left empty: reaching the retry limit shows nothing and does not open the selector.
     */
    @Override
    public void onPermissionMaxRetry(PermissionGroup permissionGroup) {
    }

    /**
     * 返回权限模型对象
     */
    @NonNull
    @Override
    public PermissionModel getPermissionModel() {
        // The model created in initPermissionHelper.
        return onPairFailed;
    }

    /**
     * 当用户点击头像的时候
     */
    public final void onAvatarClicked() {
        // 开始新的权限检测前重置标识
        onPairFailed.resetAll();
        // The retry limit is set back to 1 after resetAll, matching initPermissionHelper, before
        // each check.
        onPairFailed.setRetryLimit(1);
        checkPermissions();
    }

    /**
     * 检测权限流程：若流程正在进行，仅在等待系统设置页面授权时继续；否则重新准备后继续
     */
    public final void checkPermissions() {
        PermissionManager manager = PermissionManager.getInstance();
        // While a flow is running, a tap only continues it when the manager is waiting on the
        // system settings page; otherwise the tap is ignored.
        if (manager.isRunning()) {
            boolean waiting = manager.isWaitingForSettings();
            LogUtils.debug(TAG, "正在检测权限流程 - 是否正在等待安排权限在系统设置页面用户的授权: " + waiting);
            if (waiting) {
                manager.proceed();
            }
        } else {
            // A fresh flow is prepared on the model before the manager proceeds.
            onPairFailed.prepare();
            manager.proceed();
        }
    }

    /**
     * 用户信息更新成功后保存信息并关闭界面
     */
    @Override
    public void onSuccess() {
        if (userInfo != null) {
            // The accepted values go into the cached account, which UserInfoManager then stores,
            // before the screen closes.
            userInfo.name = nameEditText.getText().toString();
            userInfo.sex = sex;
            userInfo.avatarPath = "";
        }
        UserInfoManager.getInstance().update(this, userInfo);
        this.finish();
    }

    /**
     * 处理错误码，3 时回到主界面并打开登录界面，否则提示错误信息
     */
    @Override
    public void onError(int errorCode) {
        // Code 3 brings the main activity forward unless it is already on top, then opens login;
        // any other code shows the message AppSettings returns for it.
        if (errorCode == 3) {
            startActivityIfNotTop(JXMainActivity.class);
            JXLoginActivity.start(this);
        } else {
            // 显示toast消息框
            ToastUtils.show(this, AppSettings.getErrorMessage(this, errorCode));
        }
    }

    /**
     * 当用户更换头像成功的时候调用
     */
    @Override
    public void onAvatarUpdated() {
        // 显示toast消息框
        ToastUtils.show(this, getString(R.string.upload_avatar_suc));

        // Broadcasts a fixed action so that receivers elsewhere in the app can refresh the avatar.
        BroadcastRegistry.sendBroadcastAction(this, "Key_Community_Avatar_Changed");
    }

    // 去掉输入中的反斜杠
    @Override
    public void onTextTrimmed(String trimmedText) {
        // Empty text is skipped; for example a\b becomes ab and the caret moves to the end at 2,
        // and if the callback fires again the text has no backslash, so it stops there.
        if (!trimmedText.isEmpty()) {
            if (trimmedText.indexOf("\\") >= 0) {
                String processText = trimmedText.replace("\\", "");
                nameEditText.setText(processText);
                nameEditText.setSelection(processText.length());
            }
        }
    }

    @Override
    public void onMaxLengthExceeded() {
        // Only a toast; the input widget enforces the length itself.
        ToastUtils.show(this, getString(R.string.maximum_input_length_reached));
    }

    @Override
    public ToolbarConfig getThemeConfig() {
        // Sets only the title on a new ToolbarConfig, leaving the other options as they are.
        ToolbarConfig config = new ToolbarConfig();
        config.title = getString(R.string.account_setting_person_info_title);
        return config;
    }
}
