/*
 * Builds the personal-info screen in code (an avatar, a male/female choice, a nickname field and a
 * confirm button) and edits the logged-in user's profile through ProfileEditPresenter. initViews
 * fills the widgets from Session.loginModel and configures a permission model. Tapping the avatar
 * runs the PermissionManager check, and once all permissions are granted the image selector opens.
 * The chosen image is decoded, rotated by its EXIF tag, shrunk and sent through the presenter.
 * Confirm sends a JXProfileModel built from the field and selectedGender; presenter callbacks
 * update the shared session user, send a broadcast action and, on error code 3, open the main and
 * login screens.
 */
package com.pelrono.dratanix.activitys.me.account.setting.persionInfo;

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
import android.os.Build;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.camera.pages.RoundedImageDrawable;

import app.notification.NotificationRegistrar;

import app.util.ViewRotationUtils;

import com.aochuan.dratanix.R;
import com.bumptech.glide.Glide;
import com.donkingliang.imageselector.entry.RequestConfig;
import com.pelrono.dratanix.activitys.JXBaseToolbarActivity;
import com.pelrono.dratanix.activitys.main.JXMainActivity;
import com.pelrono.dratanix.activitys.me.login.JXLoginActivity;
import com.pelrono.dratanix.components.cleanableEditText.JXCleanableEditText;
import com.pelrono.dratanix.components.other.JXButton;
import com.pelrono.dratanix.network.model.JXLoginModel;
import com.pelrono.dratanix.network.model.JXProfileModel;

import common.ImageRotator;
import app.gl.Logger;

import image.transform.CircleCropTransformation;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import permission.PermissionManager;

import permission2.PermissionCombo;
import permission2.PermissionGroup;

import session.Session;

import toast.ToastUtils;

import toolbar.ToolbarConfig;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class JXPersonInfoActivity extends JXBaseToolbarActivity implements View.OnClickListener, ProfileEditPresenter.ProfileView, JXCleanableEditText.InputCallback, PermissionManager.PermissionHost {
    public static final String LOG_TAG = "JXPersonInfoActivity";

    public static void start(Context context) {
        // No extras are passed; everything the screen shows comes from Session.loginModel in
        // initViews.
        Intent person = new Intent(context, JXPersonInfoActivity.class);
        context.startActivity(person);
    }

    /**
     * Created lazily in initViews, which also makes this activity its view, so a second initViews
     * call reuses it.
     */
    public ProfileEditPresenter personInfoPresenter;
    public static final int MAX_IMAGE_BYTES = 4 * 1024 * 1024;
    public static final int REQUEST_CODE_PICK_IMAGE = 1001;
    public static final int REQUEST_CODE_CAMERA = 1002;

    @Override
    public void onAllPermissionsGranted() {
        // The permission flow ends here on success, so the picker opens only after every requested
        // permission is granted.
        openImageSelector();
    }

    @Override
    public void onPermissionRetryExceeded(PermissionGroup permissionGroup) {

    }

    @Override
    public void onPermissionCancelled(PermissionGroup permissionGroup) {
        Logger.log(LOG_TAG, "权限组被用户拒绝，被拒绝的权限信息：");
        permissionGroup.logDetails();
    }

    @Override
    public void showSettingsDialog(PermissionGroup permissionGroup) {
    }

    @Override
    @NonNull
    public permission2.PermissionManager getPermissionInfo() {
        // Hands the model built in setupPermissionRequest to the permission framework; it holds
        // nothing useful before that method has run.
        return this.loadingHelper;
    }

    /**
     * Makes this activity the host of the PermissionManager singleton and wraps the single default
     * combo in a model stored in loadingHelper. The calls below leave every group visible, enabled
     * and limited to 1, the same limit that requestAvatarPermission sets again before each check.
     */
    public final void setupPermissionRequest() {
        // 配置权限组
        PermissionManager permissionHelper = PermissionManager.getInstance();
        permissionHelper.setHost(this);
        // 创建权限组
        PermissionCombo storageGroup = permission2.PermissionManager.getDefaultCombo();

        // 构建权限管理模型
        ArrayList<PermissionCombo> groups = new ArrayList<>();
        groups.add(storageGroup);
        this.loadingHelper = permissionHelper.buildPermissionGroupModel(groups);

        // 设置权限组属性和参数
        this.loadingHelper.saveAll(this);
        this.loadingHelper.setAllVisible(true);
        this.loadingHelper.resetAll();
        this.loadingHelper.setAllEnabled(true);
        this.loadingHelper.setLimitAll(1);
    }

    /**
     * While a check is running, this restarts it only if the user was sent to the system settings
     * page; otherwise it returns, so a second check never starts on top of the first. When no
     * check is running, it restores the groups and starts a fresh one.
     */
    public final void checkPermissionStatus() {
        PermissionManager manager = PermissionManager.getInstance();

        // 检查是否正在检测中，处理系统设置页返回
        if (manager.isChecking()) {
            // 检测中，检查是否正在等待系统设置页授权
            boolean isOpenedSettings = manager.isOpenedSettings();
            Logger.log(LOG_TAG, "正在检测权限流程 - 是否正在等待安排权限在系统设置页面用户的授权: " + isOpenedSettings);

            if (isOpenedSettings) {
                manager.startPermissionCheck();
            }

            return;
        }

        // 不在检测中，恢复状态并重新启动权限检测
        this.loadingHelper.restoreGroups();
        manager.startPermissionCheck();
    }

    /**
     * Null when nobody is logged in; the token sent to the presenter then becomes an empty string.
     */
    public JXLoginModel currentUser;
    public ImageView avatarView;
    public TextView uploadCaptionView;
    public TextView genderCaptionView;
    public TextView nameCaptionView;
    public ImageView maleIcon;
    public ImageView femaleIcon;
    public ConstraintLayout genderRow;
    public JXCleanableEditText nicknameEdit;
    public JXButton confirmButton;

    /**
     * 2 marks male and 1 marks female, the only values updateGenderSelection acts on; 0 is the
     * initial value.
     */
    public int selectedGender = 0;

    public Uri cameraImageUri;


    @Override
    public void onTopLayoutReady() {
        // Order matters: each add method anchors its view below one created earlier and reads that
        // view's id, so avatarView, uploadCaptionView, genderCaptionView, genderRow and
        // nameCaptionView must exist before the calls that follow them.
        addAvatarView(bodyLayout);
        addUploadCaptionView(bodyLayout);
        addGenderCaptionView(bodyLayout);
        addGenderRow(bodyLayout);
        addNameCaptionView(bodyLayout);
        addNicknameInput(bodyLayout);
        addConfirmButton(bodyLayout);
    }

    @Override
    public void initViews() {
        // currentUser is the same object as Session.loginModel. The edits in onProfileUpdated
        // change the session user directly.
        currentUser = Session.loginModel;
        if (this.personInfoPresenter == null) {
            this.personInfoPresenter = new ProfileEditPresenter(this);
            this.personInfoPresenter.setView(this);
        }

        if (currentUser != null) {
            selectedGender = currentUser.gender;
            // Gender 0 is treated as unset. It becomes 2, which highlights the male icon; the
            // session user keeps 0 until the profile is saved.
            if (selectedGender == 0) {
                selectedGender = 2;
            }

            if (avatarView != null) {
                // The rounded bundled logo is shown as the placeholder until Glide finishes
                // loading.
                Bitmap roundedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.main_logo);
                RoundedImageDrawable roundDrawable = new RoundedImageDrawable(getResources(), roundedBitmap);
                // Glide gets either this drawable id or the avatar URL string; a null or empty
                // avatar_url keeps the logo id.
                Object resource = R.drawable.main_logo;
                if (currentUser.avatar_url != null && !currentUser.avatar_url.isEmpty()) {
                    resource = currentUser.avatar_url;
                }
                Glide.with(this)
                        .load(resource)
                        .placeholder(roundDrawable)
                        .transform(new CircleCropTransformation(this))
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .into(avatarView);
            }

            if (nicknameEdit != null) {
                String name = currentUser.nickname != null && !currentUser.nickname.isEmpty()
                        ? currentUser.nickname
                        : "";
                nicknameEdit.setText(name);
            }
            // Applies the highlight for the loaded gender; because of the 0-to-2 mapping above, a
            // user without a gender sees male selected.
            updateGenderSelection(selectedGender);
        }

        // Runs even when no user is logged in, so the avatar tap always has a permission model to
        // reset.
        setupPermissionRequest();
    }

    public final void addAvatarView(ConstraintLayout parent) {
        int parentId = parent.getId();
        avatarView = new ImageView(this);
        ViewRotationUtils.ensureViewId(avatarView);
        ConstraintLayout.LayoutParams params =
                new ConstraintLayout.LayoutParams(
                        ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
                        ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        // The MATCH_CONSTRAINT size is overridden by fixed 80dp sides, so the avatar is a square
        // centred horizontally; the top margin is 8% of screen height, e.g. 160 px on a 2000 px
        // screen.
        params.topMargin = (int) (this.screenHeight * 0.08);
        params.width = (int) (80 * this.density);
        params.height = (int) (80 * this.density);
        params.leftToLeft = parentId;
        params.rightToRight = parentId;
        params.topToTop = parentId;
        parent.addView(avatarView, params);
    }

    public final void addUploadCaptionView(ConstraintLayout parent) {
        int parentId = parent.getId();
        uploadCaptionView = new TextView(this);
        ViewRotationUtils.ensureViewId(uploadCaptionView);
        uploadCaptionView.setText(R.string.account_setting_person_info_upload_caption);
        uploadCaptionView.setTextColor(Color.BLACK);
        uploadCaptionView.setTypeface(null, Typeface.BOLD);
        uploadCaptionView.setTextSize(16f);

        ConstraintLayout.LayoutParams params =
                new ConstraintLayout.LayoutParams(
                        ConstraintLayout.LayoutParams.WRAP_CONTENT,
                        ConstraintLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = (int) (this.screenHeight * 0.0135);
        params.leftToLeft = parentId;
        params.rightToRight = parentId;
        params.topToBottom = avatarView.getId();
        parent.addView(uploadCaptionView, params);
    }

    public final void addGenderCaptionView(ConstraintLayout parent) {
        int parentId = parent.getId();
        genderCaptionView = new TextView(this);
        ViewRotationUtils.ensureViewId(genderCaptionView);
        genderCaptionView.setText(R.string.account_setting_person_info_sexy_caption);
        genderCaptionView.setTextColor(Color.BLACK);
        genderCaptionView.setTypeface(null, Typeface.BOLD);
        genderCaptionView.setTextSize(16f);

        ConstraintLayout.LayoutParams params =
                new ConstraintLayout.LayoutParams(
                        ConstraintLayout.LayoutParams.WRAP_CONTENT,
                        ConstraintLayout.LayoutParams.WRAP_CONTENT);
        // Sits 42dp from the parent's left edge, like the name caption, while the upload caption
        // is centred.
        params.leftMargin = (int) (42 * this.density);
        params.topMargin = (int) (this.screenHeight * 0.027);
        params.leftToLeft = parentId;
        params.topToBottom = uploadCaptionView.getId();
        parent.addView(genderCaptionView, params);
    }


    public final void updateGenderSelection(int gender) {
        // Any value other than 1 or 2 leaves both backgrounds as they were.
        if (gender == 2) {
            if (maleIcon != null) {
                maleIcon.setBackground(createGenderBackground());
            }

            if (femaleIcon != null) {
                femaleIcon.setBackground(null);
            }
        } else if (gender == 1) {
            if (maleIcon != null) {
                maleIcon.setBackground(null);
            }

            if (femaleIcon != null) {
                femaleIcon.setBackground(createGenderBackground());
            }
        }
    }

    public final GradientDrawable createGenderBackground() {
        // A new drawable is built on each call, so each icon holds its own instance; an alpha of
        // 125 out of 255 makes the fill roughly half transparent.
        GradientDrawable border = new GradientDrawable();
        border.setStroke(0, getResources().getColor(R.color.transparent));
        border.setCornerRadius(15 * this.density);
        border.setColor(Color.parseColor("#fffee100"));
        border.mutate().setAlpha(125);
        return border;
    }

    public final void addGenderRow(ConstraintLayout parent) {
        int parentId = parent.getId();

        ConstraintLayout rowLayout = new ConstraintLayout(this);
        ViewRotationUtils.ensureViewId(rowLayout);
        int rowId = rowLayout.getId();

        genderRow = rowLayout;
        ConstraintLayout.LayoutParams rowParams =
                new ConstraintLayout.LayoutParams(
                        ConstraintLayout.LayoutParams.WRAP_CONTENT,
                        0);
        rowParams.topMargin = (int) (this.screenHeight * 0.0135);
        // The row is 140dp tall, and each icon, with MATCH_PARENT height and a 1:1 ratio, becomes
        // a 140dp square; at density 3 that is 420 px per side.
        rowParams.height = (int) (140 * this.density);
        rowParams.leftToLeft = parentId;
        rowParams.rightToRight = parentId;
        rowParams.topToBottom = genderCaptionView.getId();
        parent.addView(rowLayout, rowParams);

        ImageView male = new ImageView(this);
        ViewRotationUtils.ensureViewId(male);
        // Only the male icon starts highlighted, which matches gender 2 until
        // updateGenderSelection runs.
        male.setBackground(createGenderBackground());
        male.setImageResource(R.drawable.sexy_male);
        male.setPadding((int) (3 * this.density), (int) (3 * this.density), (int) (3 * this.density), (int) (3 * this.density));
        maleIcon = male;
        ConstraintLayout.LayoutParams maleParams =
                new ConstraintLayout.LayoutParams(
                        0,
                        ConstraintLayout.LayoutParams.MATCH_PARENT);
        maleParams.rightMargin = (int) (15 * this.density);
        maleParams.dimensionRatio = "1:1";
        maleParams.leftToLeft = rowId;
        maleParams.topToTop = rowId;
        maleParams.bottomToBottom = rowId;

        rowLayout.addView(male, maleParams);

        ImageView female = new ImageView(this);
        ViewRotationUtils.ensureViewId(female);
        female.setImageResource(R.drawable.sexy_female);
        female.setPadding((int) (3 * this.density), (int) (3 * this.density), (int) (3 * this.density), (int) (3 * this.density));
        femaleIcon = female;
        ConstraintLayout.LayoutParams femaleParams =
                new ConstraintLayout.LayoutParams(
                        0,
                        ConstraintLayout.LayoutParams.MATCH_PARENT);
        femaleParams.leftMargin = (int) (15 * this.density);
        femaleParams.dimensionRatio = "1:1";
        femaleParams.leftToRight = maleIcon.getId();
        femaleParams.rightToRight = rowId;
        femaleParams.topToTop = rowId;
        femaleParams.bottomToBottom = rowId;

        rowLayout.addView(female, femaleParams);
    }

    public final void addNameCaptionView(ConstraintLayout parent) {
        int parentId = parent.getId();
        nameCaptionView = new TextView(this);
        ViewRotationUtils.ensureViewId(nameCaptionView);
        nameCaptionView.setText(R.string.account_setting_person_info_name);
        nameCaptionView.setTextColor(Color.BLACK);
        nameCaptionView.setTypeface(null, Typeface.BOLD);
        nameCaptionView.setTextSize(16f);

        ConstraintLayout.LayoutParams params =
                new ConstraintLayout.LayoutParams(
                        ConstraintLayout.LayoutParams.WRAP_CONTENT,
                        ConstraintLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = (int) (42 * this.density);
        params.topMargin = (int) (this.screenHeight * 0.04);
        params.leftToLeft = parentId;
        params.topToBottom = genderRow.getId();
        parent.addView(nameCaptionView, params);
    }

    public final void addNicknameInput(ConstraintLayout parent) {
        int parentId = parent.getId();
        JXCleanableEditText input = new JXCleanableEditText(this);
        ViewRotationUtils.ensureViewId(input);
        input.setBackgroundDrawable(createRoundedDrawable(getResources().getColor(R.color.edit_text_bg_color), Color.TRANSPARENT, 15));
        input.setPadding((int) (10 * this.density), 0, (int) (10 * this.density), 0);
        input.setRightDrawable(getDrawable(R.drawable.delete_icon));
        input.setTextSize(16f);
        input.setMaxLines(1);
        input.setInputType(android.text.InputType.TYPE_CLASS_TEXT);
        input.setImeOptions(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        // Registers this activity for the field's onMaxLengthReached and onTextTrimmed callbacks.
        input.setCallback(this);
        nicknameEdit = input;
        ConstraintLayout.LayoutParams params =
                new ConstraintLayout.LayoutParams(
                        ConstraintLayout.LayoutParams.MATCH_PARENT,
                        0);
        params.height = (int) (60 * this.density);
        params.topMargin = (int) (this.screenHeight * 0.0135);
        params.leftMargin = (int) (30 * this.density);
        params.rightMargin = (int) (30 * this.density);
        params.leftToLeft = parentId;
        params.rightToRight = parentId;
        params.topToBottom = nameCaptionView.getId();
        parent.addView(input, params);
    }

    public final void addConfirmButton(ConstraintLayout parent) {
        int parentId = parent.getId();
        JXButton button = new JXButton(this);
        ViewRotationUtils.ensureViewId(button);
        button.setText(R.string.confirm);
        button.setTextColor(Color.BLACK);
        button.setTypeface(null, Typeface.BOLD);
        button.setTextSize(16f);
        button.setBackground(createRoundedDrawable(getColor(R.color.register_btn_color), Color.TRANSPARENT, 30));
        confirmButton = button;
        ConstraintLayout.LayoutParams params =
                new ConstraintLayout.LayoutParams(
                        ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
                        ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        params.width = (int) (170 * this.density);
        params.height = (int) (60 * this.density);
        // Anchored to the parent's bottom rather than to the nickname field, 10% of screen height
        // above it, e.g. 200 px on a 2000 px screen.
        params.bottomMargin = (int) (this.screenHeight * 0.1);
        params.leftToLeft = parentId;
        params.rightToRight = parentId;
        params.bottomToBottom = parentId;
        parent.addView(button, params);
    }

    @Override
    public void initListeners() {
        if (avatarView != null) {
            avatarView.setOnClickListener(this);
        }
        if (maleIcon != null) {
            maleIcon.setOnClickListener(this);
        }
        if (femaleIcon != null) {
            femaleIcon.setOnClickListener(this);
        }
        if (confirmButton != null) {
            confirmButton.setOnClickListener(this);
        }
    }

    /**
     * Maps the EXIF orientation tag to degrees. A missing tag, a mirrored orientation or an
     * IOException while reading leaves 0, so no rotation is applied.
     */
    public final int readImageRotation(String imagePath) {
        int rotate = 0;
        try {
            ExifInterface exif = new ExifInterface(imagePath);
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
                default:
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rotate;
    }

    public final Bitmap rotateBitmap(int rotate, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(rotate);
        // Builds a new bitmap through the matrix with filtering on; for 90 or 270 degrees the
        // width and height are swapped, and the size checks in onActivityResult see the swapped
        // values.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public final void openImageSelector() {
        // Configures a single-image pick without the camera, with cropping at a 1:1 ratio; the
        // result comes back to onActivityResult under REQUEST_CODE_PICK_IMAGE.
        com.donkingliang.imageselector.utils.ImageSelector.ImageSelectorBuilder config = com.donkingliang.imageselector.utils.ImageSelector.builder();
        RequestConfig requestConfig = config.config;
        requestConfig.useCamera = false;
        requestConfig.isSingle = true;
        requestConfig.canPreview = true;
        requestConfig.isCrop = true;
        requestConfig.cropRatio = 1.0F;
        config.start(this, REQUEST_CODE_PICK_IMAGE);
    }

    public final void uploadAvatar(Bitmap bitmap) {
        Bitmap roundedSource = BitmapFactory.decodeResource(getResources(), R.drawable.main_logo);
        RoundedImageDrawable roundDrawable = new RoundedImageDrawable(getResources(), roundedSource);
        // Shows the new image right away, before the presenter reports the upload result.
        Glide.with(this)
                .load(bitmap)
                .placeholder(roundDrawable)
                .transform(new CircleCropTransformation(this))
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .into(avatarView);

        // The bitmap goes to the presenter as a string from ImageRotator.bitmapToString, together
        // with the user's token, or an empty token when no user is logged in.
        String uploadContent = ImageRotator.bitmapToString(bitmap);
        if (personInfoPresenter != null) {
            String token = currentUser != null ? currentUser.token : "";
            personInfoPresenter.updateNickname(uploadContent, token);
        }
    }

    @Override
    public void onClick(View view) {
        // Views are matched by the ids that ensureViewId assigned when each one was created.
        if (view.getId() == avatarView.getId()) {
            requestAvatarPermission();
        } else if (view.getId() == maleIcon.getId()) {
            selectMale();
        } else if (view.getId() == femaleIcon.getId()) {
            selectFemale();
        } else if (view.getId() == confirmButton.getId()) {
            // The press goes ahead only when canClick allows it, and recordClick then notes it
            // before the profile is submitted.
            if (confirmButton.canClick()) {
                confirmButton.recordClick();
                submitProfile();
            }
        }
    }

    public final void requestAvatarPermission() {
        // Resets the groups and the limit of 1 before every check, so each tap starts from the
        // state set up in setupPermissionRequest.
        this.loadingHelper.resetAll();
        this.loadingHelper.setLimitAll(1);
        checkPermissionStatus();
    }

    public final void selectMale() {
        selectedGender = 2;
        updateGenderSelection(selectedGender);
    }

    public final void selectFemale() {
        selectedGender = 1;
        updateGenderSelection(selectedGender);
    }

    public final void submitProfile() {
        if (personInfoPresenter == null) {
            return;
        }
        // Stops with a toast when the trimmed nickname is empty, e.g. when the field holds only
        // spaces.
        if (nicknameEdit.getText().toString().trim().isEmpty()) {
            ToastUtils.show(this, getString(R.string.account_setting_person_info_enter_null_caption));
            return;
        }
        // Nothing is sent when the trimmed nickname equals the stored one and the gender is
        // unchanged: field text "Ann " with stored "Ann" and the same gender returns here with no
        // feedback.
        if (currentUser != null && nicknameEdit.getText().toString().trim().equals(currentUser.nickname) && currentUser.gender == selectedGender) {
            return;
        }
        JXProfileModel model = new JXProfileModel();
        model.nickname = nicknameEdit.getText().toString().trim();
        model.gender = selectedGender;
        if (currentUser != null) {
            model.age = currentUser.age;
        }
        // The signature is always sent empty and the age is copied from the session user, so only
        // the nickname and gender come from this screen.
        model.signature = "";
        String token = currentUser != null ? currentUser.token : "";
        personInfoPresenter.saveProfile(model, token);
    }

    @Override
    public void onProfileUpdated(String msg) {
        dismissLoadingIfShowing();
        if (currentUser != null) {
            // Writes straight into Session.loginModel through the shared reference, so the session
            // already holds the new nickname and gender when the broadcast is sent.
            currentUser.nickname = nicknameEdit.getText().toString();
            currentUser.gender = selectedGender;
            currentUser.signature = "";
        }
        NotificationRegistrar.sendAction(this, "Key_Community_Info_Changed");
        finish();
    }

    @Override
    public void onAvatarUpdated(String msg) {
        dismissLoadingIfShowing();
        ToastUtils.show(this, getString(R.string.upload_avatar_suc));
        NotificationRegistrar.sendAction(this, "Key_Community_Avatar_Changed");
    }

    @Override
    public void showError(int result, String comment) {
        dismissLoadingIfShowing();

        // 结果码 3 时回到主页并打开登录页
        if (result == 3) {
            startActivityUnlessTop(JXMainActivity.class);
            JXLoginActivity.launchActivity(this);
        } else {
            ToastUtils.show(this, comment);
        }
    }

    @Override
    public void showLoading() {
        // Passes 5 * 1000 = 5000 to showLoadingView; the result callbacks above each dismiss the
        // loading view when a reply arrives.
        showLoadingView(5 * 1000);
    }

    @Override
    public void onBackButtonClick(ImageButton backButton) {
        finish();
    }

    @Override
    public void onMaxLengthReached() {
        ToastUtils.show(this, getString(R.string.maximum_input_length_reached));
    }

    @Override
    public void onTextTrimmed(String trimmedText) {
        // Removes every backslash and moves the cursor to the end; the rewritten text has no
        // backslash, so a later call with it makes no further change.
        if (trimmedText.isEmpty()) return;
        int index = trimmedText.indexOf("\\");
        if (index >= 0) {
            String modifiedContent = trimmedText.replace("\\", "");
            nicknameEdit.setText(modifiedContent);
            nicknameEdit.setSelection(modifiedContent.length());
        }
    }

    @Override
    public ToolbarConfig getThemeConfig() {
        ToolbarConfig config = new ToolbarConfig();
        config.title = getString(R.string.account_setting_person_info_title);
        return config;
    }


    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forwarded to the singleton so that the flow started in checkPermissionStatus can
        // continue.
        PermissionManager.getInstance().onRequestPermissionsResult(
                this, requestCode, permissions, grantResults
        );
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_PICK_IMAGE) {
            if (resultCode != RESULT_OK) {
                return;
            }
            // The selector returns paths under "select_result"; only the first path is used,
            // matching the single-choice setting.
            ArrayList<String> selectPaths = data.getStringArrayListExtra("select_result");
            if (selectPaths.size() == 0) return;
            String filePath = selectPaths.get(0);

            // The image is decoded at full size and rotated before any scaling, so the size checks
            // below see the displayed width and height.
            Bitmap bitmap = BitmapFactory.decodeFile(filePath);
            int rotate = readImageRotation(filePath);
            if (rotate != 0) {
                bitmap = rotateBitmap(rotate, bitmap);
            }

            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int radio = 1;
            boolean isChanged = false;
            // If either side exceeds 2000 px, both sides are divided by 4, keeping the aspect
            // ratio: 3000x1800 becomes 750x450, while 2000x2000 stays as it is because the check
            // is strictly greater than.
            if (width > 2000) {
                isChanged = true;
                radio = 4;
            }
            if (height > 2000) {
                isChanged = true;
                radio = 4;
            }
            // When no shrinking applies, createScaledBitmap is still called, with the unchanged
            // size.
            bitmap = Bitmap.createScaledBitmap(bitmap, isChanged ? width / radio : width, isChanged ? height / radio : height, true);
            uploadAvatar(bitmap);
        } else if (requestCode == REQUEST_CODE_CAMERA) {
            if (resultCode != RESULT_OK) {
                return;
            }
            ContentResolver cr = this.getContentResolver();
            Bitmap bitmap = null;
            try {
                // The camera branch reads the image from cameraImageUri through the
                // ContentResolver and applies the same 2000 px check and factor of 4, but no EXIF
                // rotation.
                bitmap = BitmapFactory.decodeStream(cr.openInputStream(cameraImageUri));

                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                int radio = 1;
                boolean isChanged = false;
                if (width > 2000) {
                    isChanged = true;
                    radio = 4;
                }
                if (height > 2000) {
                    isChanged = true;
                    radio = 4;
                }
                bitmap = Bitmap.createScaledBitmap(bitmap, isChanged ? width / radio : width, isChanged ? height / radio : height, true);
                uploadAvatar(bitmap);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            // Every other request code is handed to PermissionManager so the permission flow can
            // handle it.
            PermissionManager.getInstance().onActivityResult(this, requestCode, resultCode, data);
        }
    }
}
