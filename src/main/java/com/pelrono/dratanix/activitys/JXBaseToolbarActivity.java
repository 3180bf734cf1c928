/*
 * Builds a base for toolbar pages on top of BaseActivity. onCreate hides the system bars, inflates
 * getLayoutId(), then calls initData, initLayouts, initViews and initListeners in that order.
 * initLayouts fills the root with a container, puts the shared top nav in it, and places a body
 * container below the nav for subclasses. The nav's colours, title and back icon come from
 * getThemeConfig, and a back press runs onToolbarBack before sliding the page out.
 */
package com.pelrono.dratanix.activitys;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.dialog.LoadingDialog;
import ui.fragments.LayoutParamsFactory;
import toolbar.ToolbarConfig;
import app.util.SdkVersion;

import com.aochuan.dratanix.R;

public class JXBaseToolbarActivity extends BaseActivity {
    public ConstraintLayout rootLayout;
    public ConstraintLayout topLayout;
    public ConstraintLayout bodyLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.hideSystemBars();
        // Any layout returned by getLayoutId must contain R.id.layout_root, because initLayouts
        // looks it up.
        setContentView(getLayoutId());
        this.initData();
        // Runs after initData, so data prepared there is available to the title hooks that
        // setupTopNav calls.
        this.initLayouts();
        this.initViews();
        this.initListeners();
    }


    @Override
    public void onBackButtonClick(ImageButton v) {
        // The subclass hook runs before the page finishes with the slide-out animation.
        this.onToolbarBack();
        this.finishWithSlideOut();
    }

    @Override
    public void setBackButtonIcon(ImageButton backButton) {
        // getThemeConfig is called again by each styling hook, so an override should return the
        // same values every time.
        ToolbarConfig config = this.getThemeConfig();
        backButton.setImageResource(config.backIconRes);
    }

    @Override
    public String getTitleText(TextView titleView) {
        ToolbarConfig config = this.getThemeConfig();
        return config.title;
    }

    @Override
    public void styleTitle(TextView title) {
        title.setTextSize(18);
        ToolbarConfig config = this.getThemeConfig();
        // titleColor is treated as a colour resource id and resolved through getColor;
        // backgroundColor below works the same way.
        title.setTextColor(getColor(config.titleColor));
        title.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
    }

    @Override
    public void styleBackground(ConstraintLayout root) {
        GradientDrawable dr = new GradientDrawable();
        ToolbarConfig config = this.getThemeConfig();
        dr.setColor(getColor(config.backgroundColor));
        root.setBackground(dr);
    }

    public void initData() {

    }


    public int getLayoutId() {
        return R.layout.activity_base;
    }

    private void initLayouts() {
        this.rootLayout = this.findViewById(R.id.layout_root);
        this.topLayout = new ConstraintLayout(this);
        ConstraintLayout.LayoutParams topLayoutParams = LayoutParamsFactory.createLayoutParams(topLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (SdkVersion.isSdkAtMost28()) {
            // Adds a fixed 58-pixel top padding only on SDK 28 and below.
            topLayout.setPadding(0, 58, 0, 0);
        }
        topLayoutParams.leftToLeft = rootLayout.getId();
        topLayoutParams.rightToRight = rootLayout.getId();
        topLayoutParams.topToTop = rootLayout.getId();
        topLayoutParams.bottomToBottom = rootLayout.getId();
        this.rootLayout.addView(topLayout, topLayoutParams);

        // setupTopNav must run before the body is built, because the body's top is constrained to
        // topNavLayout.
        this.setupTopNav(this.topLayout);

        this.bodyLayout = new ConstraintLayout(this);
        // Height 0 lets the constraints size the body to the space between the nav bar's bottom
        // and the container's bottom.
        ConstraintLayout.LayoutParams bodyLayoutParams = LayoutParamsFactory.createLayoutParams(bodyLayout, ViewGroup.LayoutParams.MATCH_PARENT, 0);
        bodyLayoutParams.leftToLeft = topLayout.getId();
        bodyLayoutParams.rightToRight = topLayout.getId();
        bodyLayoutParams.topToBottom = topNavLayout.getId();
        bodyLayoutParams.bottomToBottom = topLayout.getId();
        this.topLayout.addView(bodyLayout, bodyLayoutParams);

        // Called once the nav bar and body both exist, so subclasses can add views to bodyLayout
        // here.
        this.onTopLayoutReady();
    }

    public void initViews() {

    }

    // 顶栏已经初始化完毕，供子类实现
    public void onTopLayoutReady() {

    }

    // 返回按钮点击后的事件，供子类实现
    public void onToolbarBack() {

    }

    /**
     * 标题颜色和返回图标，供子类实现。
     */
    public ToolbarConfig getThemeConfig() {
        // Returns a new default ToolbarConfig; subclasses override this to supply their colours,
        // title and icon.
        ToolbarConfig config = new ToolbarConfig();

        return config;
    }

    public void dismissLoadingIfShowing() {
        if (isLoadingShowing()) {
            dismissLoading();
        }
    }

    public void showLoadingView(int fit_index) {
        // Width and height are 0 and the timeout only closes the dialog; because showLoading
        // reuses an existing dialog, these settings apply only when none is open.
        showLoading("", 0, fit_index, 0, 0, R.drawable.loading_view, new LoadingDialog.TimeoutListener() {
            @Override
            public void onTimeout() {
                dismissLoadingIfShowing();
            }
        });
    }

    // 构造圆角形状
    public GradientDrawable createRoundedDrawable(int bgColor, int borderColor, int radius) {
        GradientDrawable dr = new GradientDrawable();
        dr.setStroke(2, borderColor);
        // The stroke is 2 px, while the radius is in dp, e.g. radius 8 at density 2.75 gives 22
        // px.
        dr.setCornerRadius(radius * density);
        dr.setColor(bgColor);
        // mutate() detaches this drawable's state before alpha is set to fully opaque.
        dr.mutate().setAlpha(255);
        return dr;
    }

    public void initListeners() {

    }
}
