/*
 * Builds, in code, a screen for setting up a third-party live broadcast: a centred title over a
 * white divider with a back icon, then a grey area holding a camera-direction card and a platform
 * card. The platform card has a grid of app models and a caption card below it. onInit builds the
 * views top-down and then wires their clicks. After that, setAppModels fills the grid,
 * setDisplayConfig chooses column counts and spacing, and setDirection or the two direction
 * buttons keep the forward flag and the button highlights in step. User actions and the confirm
 * dialog's buttons are reported through a weakly held ContentListener, and are dropped when that
 * listener is unset or has been collected.
 */
package com.pelrono.dratanix.activitys.cameraPage.liveBroadcast;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.live.select.OnItemClickListener;
import app.live.select.ThirdPartyAppGridAdapter;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;
import com.pelrono.dratanix.model.liveBroadcast.JXThirdPartyAppModel;
import image.decode.DecodeOptions;
import app.dialog.MessageDialog;
import ui.fragments.LayoutParamsFactory;
import app.gl.Logger;
import app.util.ViewRotationUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 功能描述: 第三方直播配置内容视图。
 * 页面用途: 承载顶部标题、分隔线、返回按钮、机位区、平台区和三击提示区。
 */
public class JXLiveSelectContentView extends JXBaseConstraintLayout implements
        MessageDialog.MessageListener, OnItemClickListener {
    public static final String TAG = "JXLiveSelectContentView";

    /**
     * Callbacks for the host. onCancel and onConfirm come from the confirm dialog,
     * onDirectionChanged from the two direction buttons, onAppSelected from grid taps or
     * onAppItemClick, and onBackIconClicked from the back icon; onModeChanged is declared but not
     * called anywhere in this class.
     */
    public interface ContentListener {
        void onBackIconClicked();

        void onCancel();

        void onConfirm();

        void onAppSelected(JXThirdPartyAppModel model);

        void onDirectionChanged(boolean faceToFront);

        void onModeChanged(boolean horizontal);
    }

    public TextView titleText;
    public View divider;
    public ImageView backIcon;
    public TextView tripleClickCaption;
    public JXBaseConstraintLayout cameraPanel;
    public JXBaseConstraintLayout platformPanel;
    public JXBaseConstraintLayout tripleClickPanel;
    public JXBaseConstraintLayout cameraContainer;
    public Button directionPreButton;
    public Button directionBackButton;
    public GridView platformGrid;
    public ThirdPartyAppGridAdapter appAdapter;
    /**
     * The list last passed to setAppModels. Grid taps index into it by position, so it has to be
     * the same list, in the same order, that the adapter shows.
     */
    public ArrayList<JXThirdPartyAppModel> appModels;
    /**
     * Held weakly so this view does not keep the host alive. The host must hold its own strong
     * reference, or callbacks stop silently once the listener is collected.
     */
    public WeakReference<ContentListener> listenerRef;
    /**
     * True means the front direction. It starts true to match the front button, which
     * buildCameraPanel creates with the selected drawable.
     */
    public boolean forward = true;
    /**
     * Created lazily by showDialog and set back to null after either dialog button, so the next
     * showDialog builds a fresh dialog.
     */
    public MessageDialog confirmDialog;
    /**
     * Stays null until setDisplayConfig runs, and applyLayoutConfig does nothing while it is null.
     */
    public DecodeOptions displayConfig;

    public JXLiveSelectContentView(@NonNull Context context) {
        super(context);
    }

    public JXLiveSelectContentView(@NonNull Context context, @Nullable AttributeSet set) {
        super(context, set);
    }

    // 构建顶部标题、分隔线、返回按钮和内容区域
    @Override
    public void onInit() {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(getResources().getColor(R.color.black));
        JXLiveSelectContentView.this.setBackground(shape);

        // The id is read straight after ensureViewId because the divider below constrains its top
        // to labelId.
        ViewRotationUtils.ensureViewId(titleText = new TextView(getContext()));
        int labelId = titleText.getId();
        titleText.setText(R.string.live_face_ScreenFaceTracking);
        titleText.setTextColor(Color.WHITE);
        titleText.setTextSize(18);
        titleText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        titleText.setSingleLine();
        // Wrap-content width, with start and end both tied to the root, centres the title
        // horizontally 8dp below the top edge.
        ConstraintLayout.LayoutParams tp = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tp.topMargin = (int) (density * 8);
        tp.startToStart = JXLiveSelectContentView.this.viewId;
        tp.endToEnd = JXLiveSelectContentView.this.viewId;
        tp.topToTop = JXLiveSelectContentView.this.viewId;
        JXLiveSelectContentView.this.addView(titleText, tp);

        divider = new View(getContext());
        ViewRotationUtils.ensureViewId(divider);
        divider.setBackground(JXLiveSelectContentView.this.getContext().getResources().getDrawable(R.color.white));
        ConstraintLayout.LayoutParams dividerParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (density * 1));
        dividerParams.topMargin = (int) (density * 8);
        // Chaining the divider under the title makes the header height follow the title's text
        // size.
        dividerParams.topToBottom = labelId;
        dividerParams.endToEnd = dividerParams.startToEnd = JXLiveSelectContentView.this.viewId;
        JXLiveSelectContentView.this.addView(divider, dividerParams);

        ViewRotationUtils.ensureViewId(backIcon = new ImageView(getContext()));
        backIcon.setImageResource(R.drawable.menu_return);
        // Both sizes are 0, i.e. match constraints. The height spans from the root top to the
        // divider top, less the two 8dp margins, and the W,1:1 ratio then makes the width equal
        // that height, giving a square icon at the left edge.
        ConstraintLayout.LayoutParams backParams = new ConstraintLayout.LayoutParams(0, 0);
        backParams.startToStart = JXLiveSelectContentView.this.viewId;
        backParams.bottomToTop = divider.getId();
        backParams.topMargin = (int) (density * 8);
        backParams.bottomMargin = (int) (density * 8);
        backParams.leftMargin = (int) (density * 10);
        backParams.matchConstraintPercentWidth = (int) (density * 40);
        backParams.dimensionRatio = "W,1:1";
        backParams.topToTop = JXLiveSelectContentView.this.viewId;
        JXLiveSelectContentView.this.addView(backIcon, backParams);

        ConstraintLayout contentContainer = new ConstraintLayout(context);
        ViewRotationUtils.ensureViewId(contentContainer);
        contentContainer.setBackgroundColor(getResources().getColor(R.color.page_grey_bg_color1));
        // Height 0 between the divider bottom and the root bottom lets this grey container take
        // all the remaining height.
        ConstraintLayout.LayoutParams contentParam = new ConstraintLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
        contentParam.startToStart = viewId;
        contentParam.endToEnd = viewId;
        contentParam.topToBottom = divider.getId();
        contentParam.bottomToBottom = viewId;
        JXLiveSelectContentView.this.addView(contentContainer, contentParam);
        // Order matters here. buildPlatformPanel anchors below cameraPanel.getId(), and
        // bindListeners dereferences backIcon, both direction buttons and platformGrid, so all of
        // them must exist first.
        buildCameraPanel(contentContainer);
        buildPlatformPanel(contentContainer);
        bindListeners();
    }

    // 构建“选择机位”区域及前后方向按钮
    public final void buildCameraPanel(ConstraintLayout parent) {
        int parentId = parent.getId();
        cameraPanel = new JXBaseConstraintLayout(getContext());
        cameraPanel.setRoundedBackground(10, 0, getResources().getColor(R.color.transparent),
                Color.WHITE, 255);
        ConstraintLayout.LayoutParams pp = new ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // These values match the horizontal branch of applyLayoutConfig, so the first layout
        // equals horizontal mode until a config says otherwise.
        pp.topMargin = (int) (density * 20);
        pp.leftMargin = pp.rightMargin = (int) (density * 20);
        pp.topToTop = pp.startToStart = pp.endToEnd = parentId;
        parent.addView(cameraPanel, pp);

        TextView sectionTitle = new TextView(getContext());
        ViewRotationUtils.ensureViewId(sectionTitle);
        sectionTitle.setText("1 " + getResources().getString(R.string.live_face_choose_camera));
        sectionTitle.setTextSize(20);
        sectionTitle.setTextColor(Color.BLACK);
        sectionTitle.setGravity(Gravity.CENTER);
        ConstraintLayout.LayoutParams st = new ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        st.topMargin = (int) (density * 8);
        st.topToTop = st.startToStart = st.endToEnd = cameraPanel.getId();
        cameraPanel.addView(sectionTitle, st);

        cameraContainer = new JXBaseConstraintLayout(getContext());
        cameraContainer.setRoundedBackground(10, 0, getResources().getColor(R.color.transparent),
                getResources().getColor(R.color.page_grey_bg_color1), 255);
        // Width 0 with a 0.94 percent width and both horizontal edges tied to the panel gives a
        // centred inner box. bottomToBottom plus the 10dp bottom margin makes the wrap-content
        // panel grow to enclose it.
        ConstraintLayout.LayoutParams cc = new ConstraintLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        cc.matchConstraintPercentWidth = 0.94f;
        cc.topMargin = (int) (density * 8);
        cc.bottomMargin = (int) (density * 10);
        cc.endToEnd = cc.startToStart = cameraPanel.getId();
        cc.topToBottom = sectionTitle.getId();
        cc.bottomToBottom = cameraPanel.getId();
        cameraPanel.addView(cameraContainer, cc);

        // Two side-by-side halves, each set to 0.5 of cameraContainer's width, each centring one
        // direction button.
        ConstraintLayout leftPanel = new ConstraintLayout(getContext());
        ViewRotationUtils.ensureViewId(leftPanel);
        ConstraintLayout rightPanel = new ConstraintLayout(getContext());
        // The left half's end references rightPanel's id before rightPanel is added. Together with
        // the right half's startToEnd, this links the two halves into a horizontal pair.
        ConstraintLayout.LayoutParams lp = LayoutParamsFactory.create(rightPanel,
                0, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.matchConstraintPercentWidth = 0.5f;
        lp.topToTop = lp.startToStart = lp.bottomToBottom = cameraContainer.getId();
        lp.endToStart = rightPanel.getId();
        cameraContainer.addView(leftPanel, lp);
        ConstraintLayout.LayoutParams rp = new ConstraintLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        rp.matchConstraintPercentWidth = 0.5f;
        rp.startToEnd = leftPanel.getId();
        rp.endToEnd = cameraContainer.getId();
        rp.topToTop = rp.bottomToBottom = cameraContainer.getId();
        cameraContainer.addView(rightPanel, rp);

        // The front button starts with the selected drawable and the back button with the outline,
        // matching forward's initial true.
        ViewRotationUtils.ensureViewId(directionPreButton = new Button(getContext()));
        directionPreButton.setText(R.string.direction_pre);
        directionPreButton.setSingleLine(false);
        directionPreButton.setBackground(getResources().getDrawable(R.drawable.button_select_sel));
        // Built as 0 by 0, but width and height are then overwritten to 100dp by 38dp. At density
        // 2.0 that is 200 by 76 pixels, centred in the left half.
        ConstraintLayout.LayoutParams preParams = new ConstraintLayout.LayoutParams(0, 0);
        preParams.leftMargin = (int) (density * 13);
        preParams.width = (int) (density * 100);
        preParams.height = (int) (density * 38);
        preParams.topToTop = preParams.bottomToBottom = preParams.startToStart =
                preParams.endToEnd = leftPanel.getId();
        leftPanel.addView(directionPreButton, preParams);

        ViewRotationUtils.ensureViewId(directionBackButton = new Button(getContext()));
        directionBackButton.setText(R.string.direction_back);
        directionBackButton.setSingleLine(false);
        directionBackButton.setBackground(createOutlineDrawable());
        ConstraintLayout.LayoutParams backParams = new ConstraintLayout.LayoutParams(0, 0);
        backParams.rightMargin = (int) (density * 13F);
        backParams.width = (int) (density * 100);
        backParams.height = (int) (density * 38);
        backParams.topToTop = backParams.bottomToBottom = backParams.startToStart =
                backParams.endToEnd = rightPanel.getId();
        rightPanel.addView(directionBackButton, backParams);
    }

    // 构建“选择平台”区域、平台网格和三击提示
    public final void buildPlatformPanel(ConstraintLayout parent) {
        int parentId = parent.getId();

        platformPanel = new JXBaseConstraintLayout(getContext());
        platformPanel.setRoundedBackground(10, 0, getResources().getColor(R.color.transparent),
                Color.WHITE, 255);

        ConstraintLayout.LayoutParams pp = new ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pp.topMargin = (int) (density * 20);
        pp.leftMargin = pp.rightMargin = (int) (density * 20);
        pp.startToStart = pp.endToEnd = parentId;
        // Placed under cameraPanel, so buildCameraPanel must already have run.
        pp.topToBottom = cameraPanel.getId();
        parent.addView(platformPanel, pp);

        // This local shadows the titleText field; the field keeps the header title created in
        // onInit.
        TextView titleText = new TextView(getContext());
        ViewRotationUtils.ensureViewId(titleText);
        titleText.setText("2 " + getResources().getString(R.string.live_face_choose_platform));
        titleText.setTextSize(20);
        titleText.setTextColor(Color.BLACK);
        titleText.setGravity(Gravity.CENTER);
        ConstraintLayout.LayoutParams ctp = new ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ctp.topMargin = (int) (density * 8);
        ctp.topToTop = ctp.startToStart = ctp.endToEnd = platformPanel.getId();
        platformPanel.addView(titleText, ctp);

        // No adapter is set here. The grid stays empty until setAppModels runs, and keeps its
        // default column count until applyLayoutConfig runs with a config.
        platformGrid = new GridView(getContext());
        ViewRotationUtils.ensureViewId(platformGrid);
        ConstraintLayout.LayoutParams gp = new ConstraintLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        gp.matchConstraintPercentWidth = 0.74f;
        gp.topMargin = (int) (density * 8);
        gp.endToEnd = platformPanel.getId();
        gp.topToBottom = titleText.getId();
        gp.startToStart = platformPanel.getId();
        platformPanel.addView(platformGrid, gp);

        tripleClickPanel = new JXBaseConstraintLayout(context);
        tripleClickPanel.setRoundedBackground(10, 1, Color.BLACK,
                getResources().getColor(R.color.page_grey_bg_color1), 255);
        ConstraintLayout.LayoutParams cp = new ConstraintLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        cp.matchConstraintPercentWidth = 0.94f;
        cp.topMargin = (int) (density * 8);
        cp.bottomMargin = (int) (density * 10);
        cp.endToEnd = cp.startToStart = platformPanel.getId();
        // Sits between the grid bottom and the panel bottom, so the caption card moves down as the
        // grid gets taller.
        cp.topToBottom = platformGrid.getId();
        cp.bottomToBottom = platformPanel.getId();
        platformPanel.addView(tripleClickPanel, cp);

        ViewRotationUtils.ensureViewId(tripleClickCaption = new TextView(getContext()));
        tripleClickCaption.setText(R.string.live_broadcast_triple_click_caption);
        tripleClickCaption.setTextSize(14);
        tripleClickCaption.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        tripleClickCaption.setPadding((int) (density * 10), (int) (density * 10), (int) (density * 10), (int) (density * 10));
        ConstraintLayout.LayoutParams captionP = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        captionP.startToStart = tripleClickPanel.getId();
        captionP.endToEnd = tripleClickPanel.getId();
        captionP.topToTop = tripleClickPanel.getId();
        captionP.bottomToBottom = tripleClickPanel.getId();
        tripleClickPanel.addView(tripleClickCaption, captionP);
    }

    // 未选中按钮的透明描边圆角背景
    public final GradientDrawable createOutlineDrawable() {
        // Returns a new drawable on each call, so the two buttons never share one instance when
        // they swap backgrounds.
        GradientDrawable buttonBg = new GradientDrawable();
        buttonBg.setColor(Color.TRANSPARENT);
        buttonBg.setStroke((int) (1 * density),
                Color.BLACK);
        // GradientDrawable reads eight radii as x/y pairs for the top-left, top-right,
        // bottom-right and bottom-left corners. All are 25dp here; at density 3.0 that is 75
        // pixels, with a 3-pixel black stroke.
        float[] radii = new float[8];
        radii[0] = 25 * density;
        radii[1] = 25 * density;
        radii[2] = 25 * density;
        radii[3] = 25 * density;
        radii[4] = 25 * density;
        radii[5] = 25 * density;
        radii[6] = 25 * density;
        radii[7] = 25 * density;
        buttonBg.setCornerRadii(radii);
        return buttonBg;
    }

    /**
     * Called once at the end of onInit. Each handler reports to the weak listener and skips the
     * report when the listener is unset or collected.
     */
    public final void bindListeners() {
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.log(TAG, "返回");
                if (listenerRef != null && listenerRef.get() != null) {
                    listenerRef.get().onBackIconClicked();
                }
            }
        });

        directionPreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag and highlights are updated before the callback, so a listener that
                // calls getCurrentDirection sees the new value.
                forward = true;
                directionPreButton.setBackground(getResources().getDrawable(R.drawable.button_select_sel));
                directionBackButton.setBackground(createOutlineDrawable());
                if (listenerRef != null && listenerRef.get() != null) {
                    listenerRef.get().onDirectionChanged(forward);
                }
            }
        });

        directionBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forward = false;
                directionPreButton.setBackground(createOutlineDrawable());
                directionBackButton.setBackground(getResources().getDrawable(R.drawable.button_select_sel));
                if (listenerRef != null && listenerRef.get() != null) {
                    listenerRef.get().onDirectionChanged(forward);
                }
            }
        });

        platformGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position comes straight from the grid, whose adapter setAppModels built on this
                // same list, so the two stay aligned as long as items are added or removed only
                // through setAppModels.
                JXThirdPartyAppModel model = appModels.get(position);
                if (listenerRef != null && listenerRef.get() != null) {
                    listenerRef.get().onAppSelected(model);
                }
            }
        });
    }

    // 按显示模式调整平台列数及各区域的边距与宽度比例
    public void applyLayoutConfig(boolean horizontalEnabled) {
        // Each check returns early. The grid's column count is applied as soon as the grid and
        // config exist, even if the remaining views are missing.
        if (platformGrid == null) {
            return;
        }
        if (displayConfig == null) {
            return;
        }
        // horizontalEnabled picks displayConfig.threshold columns, otherwise maxValue. For
        // example, threshold 4 and maxValue 3 give four columns horizontally and three otherwise.
        platformGrid.setNumColumns(
                horizontalEnabled ? displayConfig.threshold : displayConfig.maxValue);
        if (cameraPanel == null) {
            return;
        }
        if (cameraContainer == null) {
            return;
        }
        if (directionPreButton == null) {
            return;
        }
        if (directionBackButton == null) {
            return;
        }
        if (platformPanel == null) {
            return;
        }
        if (tripleClickPanel == null) {
            return;
        }
        // These casts hold because every view here was added with ConstraintLayout.LayoutParams.
        // The params objects are edited in place.
        ConstraintLayout.LayoutParams cameraPanelParams =
                (ConstraintLayout.LayoutParams) cameraPanel.getLayoutParams();
        ConstraintLayout.LayoutParams cameraContainerParams =
                (ConstraintLayout.LayoutParams) cameraContainer.getLayoutParams();
        ConstraintLayout.LayoutParams preButtonParams =
                (ConstraintLayout.LayoutParams) directionPreButton.getLayoutParams();
        ConstraintLayout.LayoutParams backButtonParams =
                (ConstraintLayout.LayoutParams) directionBackButton.getLayoutParams();
        ConstraintLayout.LayoutParams platformPanelParams =
                (ConstraintLayout.LayoutParams) platformPanel.getLayoutParams();
        ConstraintLayout.LayoutParams platformGridParams =
                (ConstraintLayout.LayoutParams) platformGrid.getLayoutParams();
        ConstraintLayout.LayoutParams tripleClickPanelParams =
                (ConstraintLayout.LayoutParams) tripleClickPanel.getLayoutParams();

        // Horizontal mode restores the build-time sizes (20dp panel gaps, 0.94 inner boxes, 0.74
        // grid) and spaces the buttons 30dp inward. At density 2.0 the panel gap is 40 pixels.
        if (horizontalEnabled) {
            cameraPanelParams.topMargin = (int) (20 * density);
            cameraContainerParams.matchConstraintPercentWidth = 0.94f;
            preButtonParams.rightMargin = (int) (30 * density);
            preButtonParams.topMargin = (int) (13 * density);
            preButtonParams.bottomMargin = (int) (13 * density);
            backButtonParams.leftMargin = (int) (30 * density);
            backButtonParams.topMargin = (int) (13 * density);
            backButtonParams.bottomMargin = (int) (13 * density);
            platformPanelParams.topMargin = (int) (20 * density);
            platformGridParams.matchConstraintPercentWidth = 0.74f;
            tripleClickPanelParams.matchConstraintPercentWidth = 0.94f;
        } else {
            // The other mode shrinks the panel gaps to 4dp and narrows the inner boxes to 0.72. It
            // also widens the grid to 0.82 and moves the buttons 40dp inward with 10dp vertical
            // margins.
            cameraPanelParams.topMargin = (int) (4 * density);
            cameraContainerParams.matchConstraintPercentWidth = 0.72f;
            preButtonParams.rightMargin = (int) (40 * density);
            preButtonParams.topMargin = (int) (10 * density);
            preButtonParams.bottomMargin = (int) (10 * density);
            backButtonParams.leftMargin = (int) (40 * density);
            backButtonParams.topMargin = (int) (10 * density);
            backButtonParams.bottomMargin = (int) (10 * density);
            platformPanelParams.topMargin = (int) (4 * density);
            platformGridParams.matchConstraintPercentWidth = 0.82f;
            tripleClickPanelParams.matchConstraintPercentWidth = 0.72f;
        }
    }

    /**
     * Reuses an open dialog if there is one, replacing its title and message. The listener is set
     * on every call, so button presses reach onSureClick or onCancelClick.
     */
    public void showDialog(String title, String content) {
        if (confirmDialog == null) {
            confirmDialog = new MessageDialog(getContext());
        }
        confirmDialog.setTitleAndMessage(title, content);
        confirmDialog.setListener(this);
        confirmDialog.show();
    }

    // 设置方向
    public void setDirection(boolean faceToFront) {
        // Sets the flag and highlights the same way the button handlers do, but does not call
        // onDirectionChanged. It dereferences both buttons, so call it only after onInit.
        forward = faceToFront;
        if (faceToFront) {
            directionPreButton.setBackground(getResources().getDrawable(R.drawable.button_select_sel));
            directionBackButton.setBackground(createOutlineDrawable());
        } else {
            directionPreButton.setBackground(createOutlineDrawable());
            directionBackButton.setBackground(getResources().getDrawable(R.drawable.button_select_sel));
        }
    }

    /**
     * Needs platformGrid, so call this only after onInit. The adapter is created on the first
     * call and whenever a different list instance is passed; otherwise only notifyDataSetChanged
     * is called.
     */
    public void setAppModels(ArrayList<JXThirdPartyAppModel> configs) {
        // This compares references, not contents. Passing the same list again after editing it
        // only refreshes the adapter, while a new list with equal contents builds a new adapter.
        boolean sameList = configs == this.appModels;
        this.appModels = configs;
        if (appAdapter == null || !sameList) {
            appAdapter = new ThirdPartyAppGridAdapter(getContext(), appModels);
            platformGrid.setAdapter(appAdapter);
        } else {
            appAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 功能描述: 设置展示配置，并按其中的模式刷新布局。
     */
    public void setDisplayConfig(DecodeOptions config) {
        // config must be non-null, and config.enabled picks the mode. If this runs before onInit,
        // the config is stored but applyLayoutConfig returns at the platformGrid check, and
        // nothing in this class applies it later.
        this.displayConfig = config;
        applyLayoutConfig(config.enabled);
    }

    public void setListener(ContentListener listener) {
        // Replaces any earlier listener. Passing null yields a reference whose get() is null,
        // which every callback site treats as having no listener.
        listenerRef = new WeakReference<>(listener);
    }

    // 获取当前方向
    public boolean getCurrentDirection() {
        return forward;
    }

    @Override
    public void onSureClick(int position) {
        // The dialog is cancelled and dropped before the listener is notified, so a listener that
        // calls showDialog again gets a new dialog.
        Logger.log(TAG, "确定");
        if (confirmDialog != null) {
            confirmDialog.cancel();
            confirmDialog = null;
        }
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onConfirm();
        }
    }

    @Override
    public void onCancelClick(int position) {
        // Same teardown as onSureClick, then reports onCancel instead of onConfirm.
        Logger.log(TAG, "取消");
        if (confirmDialog != null) {
            confirmDialog.cancel();
            confirmDialog = null;
        }
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onCancel();
        }
    }

    @Override
    public void onAppItemClick(Object item, View view) {
        // Reached through the OnItemClickListener interface. A null item is ignored, and any other
        // item is cast to JXThirdPartyAppModel, so an item of another type throws
        // ClassCastException.
        if (item == null) {
            return;
        }
        JXThirdPartyAppModel model = (JXThirdPartyAppModel) item;
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onAppSelected(model);
        }
    }
}
