/*
 * Gives subclasses a fixed screen frame: onCreate hides the system bars, inflates getLayoutId(),
 * calls onPreLayout, builds a content layout inside the layout_root view, adds the inherited title
 * bar and a body layout below it, then calls onContentReady, onLayoutFinished and onViewsReady in
 * that order. Title text, title colour, background colour and back icon all come from
 * getThemeConfig(), which subclasses override. Back clicks run onBeforeBack and then finish with
 * the slide-out animation. showLoadingView shows a loading dialog whose timeout dismisses it
 * through onLoadingCancelled.
 */
package com.pelrono.dratanix.activitys.aBase;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import cg.LoadingDialog;

import app.common.DeviceCheck;

import com.aochuan.dratanix.R;

import toolbar.ToolbarConfig;

import ui.fragments.LayoutParamsFactory;

/**
 * 基础工具栏Activity类
 * 提供通用的工具栏、标题栏和加载功能实现
 */
public class JXBaseToolbarActivity extends BaseActivity {
    // UI组件
    public ConstraintLayout contentLayout;
    /**
     * Subclasses place their content here; it fills the space between the bottom of the title bar
     * and the bottom of contentLayout.
     */
    public ConstraintLayout bodyLayout;
    public ConstraintLayout rootLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 隐藏系统栏
        hideSystemBars();

        // 设置布局
        setContentView(getLayoutId());

        // 初始化预处理
        onPreLayout();

        // 初始化布局
        initLayout();

        // 完成布局设置
        onLayoutFinished();

        // 视图就绪回调
        onViewsReady();
    }

    //==================== 布局初始化 ====================//

    /**
     * 初始化布局结构
     */
    private void initLayout() {
        // 获取根布局
        rootLayout = findViewById(R.id.layout_root);

        // 创建内容布局
        contentLayout = new ConstraintLayout(this);
        int matchParent = ViewGroup.LayoutParams.MATCH_PARENT;
        ConstraintLayout.LayoutParams contentParams = LayoutParamsFactory.createLayoutParams(
                contentLayout, matchParent, matchParent);

        // 设置状态栏内边距（如果需要）
        if (DeviceCheck.needsStatusBarPadding()) {
            // A raw 100-pixel top padding that does not scale with density, leaving room for the
            // status bar.
            contentLayout.setPadding(0, 100, 0, 0);
        }

        // 设置布局约束
        int rootLayoutId = rootLayout.getId();
        // The chained assignment ties all four sides to the root layout.
        contentParams.leftToLeft = contentParams.rightToRight = contentParams.topToTop = contentParams.bottomToBottom = rootLayoutId;

        // 添加到根布局
        rootLayout.addView(contentLayout, contentParams);

        // 初始化标题栏
        initTitleBar(contentLayout);

        // 创建主体内容布局
        bodyLayout = new ConstraintLayout(this);
        // Height 0 is "match constraint", so the body stretches between the constraints set below.
        ConstraintLayout.LayoutParams bodyParams = LayoutParamsFactory.createLayoutParams(
                bodyLayout, matchParent, 0);

        // 设置约束
        int contentLayoutId = contentLayout.getId();
        bodyParams.leftToLeft = bodyParams.rightToRight = contentLayoutId;
        // titleBar exists here because initTitleBar ran just before.
        bodyParams.topToBottom = titleBar.getId();
        bodyParams.bottomToBottom = contentLayoutId;

        // 添加到内容布局
        contentLayout.addView(bodyLayout, bodyParams);

        // 内容就绪回调
        onContentReady();
    }

    //==================== 加载界面管理 ====================//

    /**
     * 显示加载视图
     */
    public void showLoadingView(int loadingTime) {
        // Zero alpha, width and height are passed; if a dialog is already held, only its message
        // changes and this timeout and listener are ignored.
        showLoadingDialog("", 0, loadingTime, 0, 0,
                R.drawable.loading_view,
                new LoadingDialog.TimeoutListener() {
                    @Override
                    public void onTimeout() {
                        onLoadingCancelled();
                    }
                });
    }

    //==================== 标题栏定制 ====================//

    @Override
    public void onBackClick(ImageButton barBackButton) {
        // The hook runs before finishing so subclasses can save or clean up first.
        onBeforeBack();
        finishWithAnimation();
    }

    @Override
    public void setBackButtonIcon(ImageButton barBackButton) {
        // getThemeConfig builds a new ToolbarConfig on each call, so each styling hook reads its
        // own instance.
        ToolbarConfig config = getThemeConfig();
        barBackButton.setImageResource(config.iconRes);
    }

    @Override
    public String getTitleText(TextView tvBarTitle) {
        return getThemeConfig().title;
    }

    @Override
    public void styleTitleView(TextView tvBarTitle) {
        tvBarTitle.setTextSize(18f);
        tvBarTitle.setTextColor(getColor(getThemeConfig().titleColorRes));
        tvBarTitle.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
    }

    @Override
    public void setTitleBarBackground(ConstraintLayout title) {
        GradientDrawable shape = new GradientDrawable();
        int backgroundColor = getColor(getThemeConfig().backgroundColorRes);
        shape.setColor(backgroundColor);
        title.setBackground(shape);
    }

    //==================== 回调方法 ====================//

    /**
     * 布局ID
     */
    public int getLayoutId() {
        // The layout must contain a ConstraintLayout with id layout_root, which initLayout looks
        // up.
        int layoutId = R.layout.activity_base;
        return layoutId;
    }

    /**
     * 预布局处理
     */
    public void onPreLayout() {
    }

    /**
     * 布局完成
     */
    public void onLayoutFinished() {
    }

    /**
     * 视图就绪
     */
    public void onViewsReady() {
    }

    /**
     * 内容就绪
     */
    public void onContentReady() {
    }

    /**
     * 返回前回调
     */
    public void onBeforeBack() {
    }

    /**
     * 加载取消回调
     */
    public void onLoadingCancelled() {
        // The guard makes a timeout after a manual dismiss do nothing.
        if (isLoadingShowing()) {
            dismissLoadingDialog();
        }
    }

    //==================== 主题配置 ====================//

    /**
     * 获取工具栏主题配置
     */
    public ToolbarConfig getThemeConfig() {
        // The default config is created fresh on each call; subclasses return their own.
        return new ToolbarConfig();
    }
}
