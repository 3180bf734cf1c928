/*
 * Builds a two-pane horizontal screen for browsing media models loaded from MasterDataSource. The
 * wider left pane (topLayout) holds a back button, a looping asset video and a card with a wheel
 * of models. The narrower right pane (bottomLayout) shows the selected model's title, a second
 * asset video, a caption and a use button. initData must run before the child views are built,
 * because the builders read dataSource, currentModel and the two playback callbacks. Picking a
 * wheel item updates selectedIndex, currentModel, the title and both videos, and back, use and
 * attach events are reported through a weakly held GalviRixListener.
 */
package com.pelrono.dratanix.functionModuleAbout.functionModules.symeLor.galviRix;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.functionModuleAbout.functionModules.symeLor.base.JXBaseHorizontalLayout;
import com.pelrono.dratanix.functionModuleAbout.functionUIs.symeLor.about.mireLorView.JXMireLorWheelView;
import com.pelrono.dratanix.functionModuleAbout.functionUIs.symeLor.about.mireLorView.model.JXMireLorModel;
import com.pelrono.dratanix.functionModuleAbout.functionUIs.symeLor.about.other.JXFastVideoView;

import ui.fragments.LayoutParamsFactory;
import views.ViewHelper;
import mirrordata.MasterDataSource;
import camera.callback.ParamsProvider;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/** @noinspection FieldCanBeLocal*/
public class JXGalviRixView extends JXBaseHorizontalLayout implements JXMireLorWheelView.WheelListener, View.OnClickListener
{
    public static final String LOG_TAG = "JXGalviRixView";
    /**
     * Scaled by deviceUpdateValue and truncated by the int cast, so a factor of 2.5 gives 25
     * pixels; applied as the left padding of bottomLayout.
     */
    public int leftPadding = (int) (deviceUpdateValue * 10); // 右侧容器左边的padding值
    public ConstraintLayout topLayout; // 左侧的容器
    /**
     * Cached id of topLayout that the back button, top video and card all constrain to.
     */
    public int topLayoutId;
    public ConstraintLayout bottomLayout; // 右侧的容器
    /**
     * Cached id of bottomLayout that the title, bottom video, caption and button constrain to.
     */
    public int bottomLayoutId;
    public ImageView backButton; // 返回按钮
    public CardView cardView;
    public MasterDataSource dataSource; // 数据源
    public JXMireLorWheelView wheelView; // 素材轮盘
    /**
     * Set to the first model in initData and then follows wheel selections; the use button selects
     * this model in dataSource and reports it.
     */
    public JXMireLorModel currentModel; // 当前选中的模型
    public JXFastVideoView topVideoView; // 左侧容器中的视频
    /**
     * Id of the most recently created top player, and 0 until one loads; the card's topToBottom
     * points at it.
     */
    public int topVideoId;
    // 右侧容器中的第三方视频
    public JXFastVideoView bottomVideoView;
    /**
     * Id of the most recently created bottom player, and 0 until one loads; tipView's topToBottom
     * points at it.
     */
    public int bottomVideoId;
    public TextView tipView; // 第三方视频说明文本
    public int tipViewId;
    public TextView titleView; // 素材标题
    public int titleViewId;
    public Button actionButton; // 使用按钮
    /**
     * Index into dataSource.getModels() read by both video loaders; onItemSelected updates it, so
     * a reload after a timeout plays the chosen model rather than the first.
     */
    public int selectedIndex = 0;

    // 云镜监听回调
    public WeakReference<GalviRixListener> listener; // 监听回调

    /**
     * Holding the listener in a WeakReference means this view does not keep it alive; every call
     * site checks both the reference and get() for null and skips the callback once it has been
     * collected.
     */
    public void setListener(GalviRixListener listener)
    {
        this.listener = new WeakReference<>(listener);
    }

    /**
     * Implemented by the host; these methods are invoked only from onClick and onAttachedToWindow
     * below.
     */
    public interface GalviRixListener
    {
        // 返回按钮点击
        void onBackClicked(JXBaseHorizontalLayout layout);
        // 视图附加到窗口时回调
        void onGalviRixViewAttached(JXBaseHorizontalLayout layout);
        // 素材使用: 使用当前的素材
        void onUseClicked(JXMireLorModel model);
    }

    public JXGalviRixView(@NonNull Context context)
    {
        super(context);
    }

    public JXGalviRixView(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
    }

    // 添加自己的参数
    public JXGalviRixView(@NonNull Context context, @Nullable AttributeSet attrs, ParamsProvider provider)
    {
        // The provider reaches dataSource only if dataSource is already non-null once super()
        // returns; otherwise it is dropped.
        super(context, attrs);
        if(dataSource != null)
        {
            dataSource.setParamsProvider(provider);
        }
    }

    /**
     * Created in initData and attached to each top player in loadTopVideo, so initData has to run
     * before the players are built.
     */
    public JXFastVideoView.PlaybackListener topVideoCallback;
    public JXFastVideoView.PlaybackListener bottomVideoCallback;

    @Override
    public void initData()
    {
        super.initData();
        // 获取数据源
        // 数据源
        dataSource = new MasterDataSource(context);
        // 初始化数据源
        dataSource.loadModels();
        // With a null or empty list, currentModel stays null.
        ArrayList<JXMireLorModel> list = dataSource.getModels();
        if(list != null && !list.isEmpty())
        {
            currentModel = list.get(0);
        }

        // 上方视频的回调
        topVideoCallback = new JXFastVideoView.PlaybackListener()
        {
            @Override
            public void onFirstFrame()
            {

            }

            // Replaces a stalled top player: it removes the old view, calls loadTopVideo again for
            // the model at selectedIndex, then points the card's topToBottom at the new topVideoId
            // so the card stays below the video. If the reload fails, topVideoId keeps the old id.
            @Override
            public void onTimeout()
            {
                if(getTopVideoView(JXGalviRixView.this) != null)
                {
                    // 删除当前的播放器
                    topLayout.removeView(topVideoView);
                    // 重新加载上面视频
                    refreshTopVideo(JXGalviRixView.this);
                    // 拿到卡片的布局参数
                    ConstraintLayout.LayoutParams cardLP =  (ConstraintLayout.LayoutParams) (getCardView(JXGalviRixView.this).getLayoutParams());
                    // 卡片重新排在新视频下方
                    cardLP.topToBottom = getTopVideoId(JXGalviRixView.this);
                }
            }

            @Override
            public void onRestart() {
            }

        };

        // 下方视频的回调
        bottomVideoCallback = new JXFastVideoView.PlaybackListener()
        {
            @Override
            public void onFirstFrame()
            {

            }

            // Same replacement for the right pane: the bottom player is rebuilt for selectedIndex
            // and tipView is re-anchored under the new bottomVideoId.
            @Override
            public void onTimeout()
            {
                if(getBottomVideoView(JXGalviRixView.this) != null)
                {
                    // 删除当前的播放器
                    bottomLayout.removeView(bottomVideoView);
                    // 重新加载下面视频
                    refreshBottomVideo(JXGalviRixView.this);
                    // 说明文本重新排在新视频下方
                    ConstraintLayout.LayoutParams tipLP = (ConstraintLayout.LayoutParams)
                            (getTipView(JXGalviRixView.this).getLayoutParams());
                    tipLP.topToBottom = getBottomVideoId(JXGalviRixView.this);
                }
            }

            @Override
            public void onRestart()
            {
            }
        };
    }

    @Override
    public void initChildViews()
    {
        // 左右两部分
        buildLayouts();
    }

    /**
     * The left pane is built first because buildBottomLayout ties the right pane's left edge to
     * topLayoutId.
     */
    public final void buildLayouts()
    {
        buildTopLayout();
        buildBottomLayout();
    }

    public final void buildTopLayout()
     {
        {
            ConstraintLayout layout = new ConstraintLayout(context);
            // masterTopLayout
            ConstraintLayout.LayoutParams params = LayoutParamsFactory.createLayoutParams(layout,
                    0, 0);
            // 占宽度的68%
            params.matchConstraintPercentWidth = 0.68f;
            params.topMargin = (int) (deviceUpdateValue * 25);
            // Pinned to the top, bottom and left of contentLayout at 68% width, e.g. 680 of a 1000
            // pixel content width, leaving room for the 32% right pane.
            params.topToTop = params.bottomToBottom
                    = params.leftToLeft = contentLayoutId;
            layout.setLayoutParams(params);
            this.topLayout = layout;
            // Cached before the children are built, since each of them constrains to this id.
            this.topLayoutId = this.topLayout.getId();
            contentLayout.addView(this.topLayout);

            // Order matters here: buildCardAndWheel anchors the card below topVideoId, which
            // loadTopVideo sets.
            buildBackButton();
            loadTopVideo();
            buildCardAndWheel();
        }
    }

    public final void buildBackButton()
    {
        ImageView imageView = new ImageView(context);
        ViewHelper.assignId(imageView);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageResource(R.drawable.menu_return);
        imageView.setOnClickListener(this);
        backButton = imageView;
        // Created at 0×0 and then given a fixed square of 40 × deviceUpdateValue, placed at the
        // top-left of topLayout with a 30-unit left margin.
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(0, 0);
        params.width = (int) (deviceUpdateValue * 40);
        params.height = (int) (deviceUpdateValue * 40);
        params.leftMargin = (int) (30 * deviceUpdateValue);
        params.leftToLeft = params.topToTop = this.topLayoutId;
        imageView.setLayoutParams(params);
        this.topLayout.addView(imageView);
    }

    public final void buildCardAndWheel()
    {
        {
            // 创建卡片式布局，放在右下角
            CardView cardView = new CardView(context);
            ViewHelper.assignId(cardView);
            int cardViewId = cardView.getId();
            // An alpha of 105 out of 255 makes the dark gray card about 41% opaque.
            cardView.setCardBackgroundColor(Color.argb(105, 85, 85, 85));
            cardView.setElevation(0);
            cardView.setRadius(20);
            this.cardView = cardView;
            ConstraintLayout.LayoutParams cardViewLP = new ConstraintLayout.LayoutParams(0,
                    0);
            // 卡片不要太靠近上方，5高度
            cardViewLP.topMargin = (int) (5 * deviceUpdateValue);
            // 宽度占82%
            cardViewLP.matchConstraintPercentWidth = 0.82f;
            // 高度占26%
            cardViewLP.matchConstraintPercentHeight = 0.26f;
            // 上边界在上方视频的下面
            cardViewLP.topToBottom = topVideoId;
            // 与父布局的下边和右边对齐
            cardViewLP.bottomToBottom = cardViewLP.rightToRight = this.topLayoutId;
            cardView.setLayoutParams(cardViewLP);
            topLayout.addView(cardView);

            // The item width below is (screenWidth - 180) / 4 in integer division; for a
            // screenWidth of 1080 that is 900 / 4 = 225 pixels.
            JXMireLorWheelView wheelView = new JXMireLorWheelView(getContext());
            // 每项的宽度
            wheelView.setItemWidth((screenWidth - (60 * 3)) / 4);
            // 窗口占满布局
            ConstraintLayout.LayoutParams wheelLP = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
            // The 5-unit top and bottom margins keep the wheel inset inside the card it fills.
            wheelLP.topMargin = (int) (deviceUpdateValue * 5);
            wheelLP.bottomMargin = (int) (deviceUpdateValue * 5);
            // 四周与卡片对齐
            wheelLP.bottomToBottom = wheelLP.rightToRight = wheelLP.topToTop
                    = wheelLP.leftToLeft = cardViewId;
            wheelView.setLayoutParams(wheelLP);
            // Selections come back to this view through onItemSelected.
            wheelView.setWheelListener(this);
            wheelView.setVideoShow(false);
            // Fed the full model list, so dataSource must already be set by initData.
            wheelView.setDataAndRelayout(this.dataSource.getModels());
            this.wheelView = wheelView;
            cardView.addView(this.wheelView);
        }
    }

    public final void buildBottomLayout()
    {
        {
            ConstraintLayout layout = new ConstraintLayout(context);
            // masterBottomLayout
            ConstraintLayout.LayoutParams params = LayoutParamsFactory.createLayoutParams(layout,
                    0, 0);
            // Right pane: 32% width, its left edge tied to the left pane's right edge, offset by a
            // 20-unit margin plus leftPadding.
            params.topMargin = (int) (25 * deviceUpdateValue);
            params.leftMargin = (int) (20 * deviceUpdateValue);
            // 占宽度的32%
            params.matchConstraintPercentWidth = 0.32f;
            // 位于左侧布局的右边
            params.leftToRight = this.topLayoutId;
            params.topToTop = contentLayoutId;
            params.rightToRight = contentLayoutId;
            params.bottomToBottom = contentLayoutId;
            layout.setLayoutParams(params);
            layout.setPadding(leftPadding, 0, 0, 0);
            this.bottomLayout = layout;
            this.bottomLayoutId = this.bottomLayout.getId();
            contentLayout.addView(this.bottomLayout);

            // Order matters: the bottom video sits below titleViewId, the caption below
            // bottomVideoId and the button below tipViewId, so each builder needs the id set by
            // the one before it.
            buildTitleView();
            loadBottomVideo();
            buildTipView();
            buildActionButton();
        }
    }

    public final void buildTitleView()
    {
        // Reads currentModel, so initData must have set it first.
        TextView textView = new TextView(context);
        ViewHelper.assignId(textView);
        // 显示当前素材的名字
        textView.setText(currentModel.getName());
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(18);
        ConstraintLayout.LayoutParams titleLP = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        titleLP.topMargin = (int) (18 * deviceUpdateValue);
        // 与父布局的上、左、右对齐
        titleLP.topToTop = titleLP.leftToLeft = titleLP.rightToRight = this.bottomLayoutId;
        textView.setLayoutParams(titleLP);
        this.titleView = textView;
        this.titleViewId = this.titleView.getId();
        this.bottomLayout.addView(this.titleView);
    }

    public final void loadTopVideo()
    {
        // No player is added when dataSource or its list is missing, selectedIndex is out of
        // range, the model is null, or its video name is null or empty. In those cases
        // topVideoView and topVideoId keep their earlier values.
        if(this.dataSource == null)
        {
            return;
        }
        ArrayList list = this.dataSource.getModels();
        if(list == null || list.size() <= this.selectedIndex)
        {
            return;
        }
        JXMireLorModel model = (JXMireLorModel) list.get(this.selectedIndex);
        if(model != null)
        {
            // 拿到master_mirror模型
            String fileName = (String) model.getVideoName();
            if(fileName != null)
            {
                if(!fileName.isEmpty())
                {
                    // 加载出来
                    try
                    {
                        // 文件描述符
                        AssetFileDescriptor fileDescriptor =
                                context.getAssets().openFd(fileName);
                        // 创建视频控件
                        JXFastVideoView picAndVideoView = new JXFastVideoView(context,
                                null, null, null, fileDescriptor, 1, -1, 5,
                                false, false);
                        // With this listener attached, a timeout on this player runs
                        // topVideoCallback.onTimeout, which rebuilds it.
                        picAndVideoView.playbackListener = this.topVideoCallback;
                        ConstraintLayout.LayoutParams videoLP1 = new ConstraintLayout.LayoutParams(0,
                                0);
                        // 宽度占82%
                        videoLP1.matchConstraintPercentWidth = 0.82f;
                        // 与父布局的上边和右边对齐
                        videoLP1.topToTop = videoLP1.rightToRight = this.topLayoutId;
                        // Height follows width at 16:9; at 82% of a 680 pixel pane the player is
                        // about 557 pixels wide and 313 high.
                        videoLP1.dimensionRatio = "16:9";
                        picAndVideoView.setLayoutParams(videoLP1);
                        this.topLayout.addView(picAndVideoView);
                        // The id and reference are updated only after the asset opens, so an
                        // IOException leaves the previous values.
                        this.topVideoId = picAndVideoView.getId();
                        this.topVideoView = picAndVideoView;
                    }
                    catch(IOException e)
                    {
                        // A failed open is only printed; the pane is left without a new player.
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public final void buildTipView()
    {
        TextView textView = new TextView(context);
        ViewHelper.assignId(textView);
        // 第三方视频说明
        textView.setText(getResources().getString(R.string.third_party_video));
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(14);
        ConstraintLayout.LayoutParams tipLP = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        // The caption is placed under bottomVideoId, which stays 0 if no bottom video has loaded.
        tipLP.topMargin = (int) (5 * deviceUpdateValue);
        // 位于下方视频的下面
        tipLP.topToBottom = bottomVideoId;
        // 与父布局的左右对齐
        tipLP.rightToRight = tipLP.leftToLeft = bottomLayoutId;
        textView.setLayoutParams(tipLP);
        this.tipView = textView;
        this.tipViewId = this.tipView.getId();
        this.bottomLayout.addView(this.tipView);
    }

    public final void loadBottomVideo()
    {
        if(this.dataSource == null)
        {
            return;
        }
        ArrayList list = this.dataSource.getModels();
        if(list == null || list.size() <= this.selectedIndex)
        {
            return;
        }
        JXMireLorModel model = (JXMireLorModel) list.get(this.selectedIndex);
        if(model != null)
        {
            // The right pane plays the model's third-party video, not the one shown in the left
            // pane.
            String fileName = model.getThirdPartyVideoName();
            if(fileName != null)
            {
                if(!fileName.isEmpty())
                {
                    // 加载出来
                    try
                    {
                        // 文件描述符
                        AssetFileDescriptor fileDescriptor =
                                context.getAssets().openFd(fileName);
                        // 创建视频控件
                        JXFastVideoView picAndVideoView = new JXFastVideoView(context,
                                null, null, null, fileDescriptor, 1, -1, 5,
                                true, false);
                        // A timeout on this player runs bottomVideoCallback.onTimeout, which
                        // rebuilds it.
                        picAndVideoView.playbackListener = this.bottomVideoCallback;
                        ConstraintLayout.LayoutParams videoLP1 = new ConstraintLayout.LayoutParams(0,
                                0);
                        // The player sits 30 units below the title, is 80% of the pane wide and
                        // follows a 16:9 ratio.
                        videoLP1.topMargin = (int) (30 * deviceUpdateValue);
                        videoLP1.dimensionRatio = "16:9";
                        // 宽度占80%
                        videoLP1.matchConstraintPercentWidth = 0.8f;
                        // 位于标题下方
                        videoLP1.topToBottom = titleViewId;
                        // 与父布局左边对齐
                        videoLP1.leftToLeft = bottomLayoutId;
                        picAndVideoView.setLayoutParams(videoLP1);
                        this.bottomLayout.addView(picAndVideoView);
                        this.bottomVideoId = picAndVideoView.getId();
                        this.bottomVideoView = picAndVideoView;
                    }
                    catch(IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public final void buildActionButton()
    {
        Button button = new Button(context);
        ViewHelper.assignId(button);
        GradientDrawable mGroupDrawable = new GradientDrawable();
        // Yellow fill with a 1-unit black stroke and 16-unit corners, both scaled by
        // deviceUpdateValue.
        mGroupDrawable.setColor(getResources().getColor(R.color.appThemeYellow));
        mGroupDrawable.setStroke((int) (1 * deviceUpdateValue),
                getResources().getColor(R.color.black));
        //设置4个角的弧度
        mGroupDrawable.setCornerRadius(16 * deviceUpdateValue);
        button.setBackground(mGroupDrawable);
        button.setText(getResources().getString(R.string.to_use));
        button.setTextColor(Color.BLACK);
        button.setTextSize(12);
        // Padding and both pairs of minimum sizes are cleared so the button's default minimums do
        // not enlarge the fixed 100 × 32 unit size set in packLP.
        button.setPadding(0, 0, 0, 0);
        button.setMinimumHeight(0);
        button.setMinimumWidth(0);
        button.setMinHeight(0);
        button.setMinWidth(0);
        button.setOnClickListener(this);
        ConstraintLayout.LayoutParams packLP = new ConstraintLayout.LayoutParams(0, 0);
        packLP.topMargin = (int) (15 * deviceUpdateValue);
        packLP.height = (int) (32 * deviceUpdateValue);
        packLP.width = (int) (100 * deviceUpdateValue);
        // 位于说明文本下方, 左对齐
        packLP.topToBottom = tipViewId;
        packLP.leftToLeft = bottomLayoutId;
        button.setLayoutParams(packLP);
        this.actionButton = button;
        this.bottomLayout.addView(this.actionButton);
    }

    @Override
    public void onClick(View v)
    {
        // The two clickable views are told apart by id; both received ids from
        // ViewHelper.assignId.
        if(v.getId() == backButton.getId())
        {
            if(listener != null && listener.get() != null)
            {
                listener.get().onBackClicked(this);
            }
        }
        else if(v.getId() == actionButton.getId())
        {
            // The model is selected in dataSource before the listener is told, and that selection
            // is skipped if dataSource is null while the listener is still notified.
            if(dataSource != null)
            {
                // 选中当前类型
                this.dataSource.selectModel(currentModel);
            }
            // 通知使用当前素材
            if(listener != null && listener.get() != null)
            {
                listener.get().onUseClicked(currentModel);
            }
        }
    }

    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // Lets the host react once the view is on screen; nothing is sent if the listener is gone.
        if(this.listener != null && this.listener.get() != null)
        {
            this.listener.get().onGalviRixViewAttached(this);
        }
    }

    @Override
    public void onWindowVisibilityChanged(int visibility)
    {
        super.onWindowVisibilityChanged(visibility);
        // Only GONE leads to any work here; VISIBLE and INVISIBLE changes do nothing beyond the
        // super call.
        if(visibility == View.GONE)
        {
            // When the window goes GONE, resume() is called on each player that exists.
            if(this.topVideoView != null)
            {
                this.topVideoView.resume();
            }
            if(this.bottomVideoView != null)
            {
                this.bottomVideoView.resume();
            }
        }
    }

    /**
     * Required by the wheel listener interface; no action is taken.
     */
    @Override
    public void onVideoReady()
    {

    }

    @Override
    public void onItemSelected(JXMireLorWheelView wheel, int position,
                               JXMireLorModel model)
    {
        // A null model is ignored, leaving the selection, title and videos unchanged.
        if(model == null)
        {
            return;
        }
        // Stored before anything else so that any later reload after a timeout uses this position.
        this.selectedIndex = position;
        if(this.topVideoView != null)
        {
            // Each existing player is resumed before its asset is switched below.
            this.topVideoView.resume();
        }
        if(this.bottomVideoView != null)
        {
            this.bottomVideoView.resume();
        }

        // 更新标题
        this.currentModel = model;
        if(this.titleView != null)
        {
            this.titleView.setText(model.getName());
        }

        // 更新视频显示
        String videoName = (String) model.getVideoName();
        String secondVideoName =  model.getThirdPartyVideoName();

        // 更新视听
        if(this.topVideoView != null)
        {
            // Existing players are switched to the new asset names in place rather than rebuilt; a
            // side whose player was never created keeps showing nothing.
            this.topVideoView.setVideoAssetFileDescriptor(videoName);
        }
        if(this.bottomVideoView != null)
        {
            this.bottomVideoView.setVideoAssetFileDescriptor(secondVideoName);
        }
    }

    /**
     * Required override; nothing is released here.
     */
    @Override
    public void onRelease()
    {

    }

    /**
     * These static accessors are what the anonymous playback callbacks use, through
     * JXGalviRixView.this, to reach the players, layouts and ids.
     */
    public static JXFastVideoView getTopVideoView(JXGalviRixView view)
    {
        return view.topVideoView;
    }
    public static ConstraintLayout getTopLayout(JXGalviRixView view)
    {
        return view.topLayout;
    }
    /**
     * Adds a new top player for selectedIndex through loadTopVideo; removing the old one is left
     * to the caller.
     */
    public static void refreshTopVideo(JXGalviRixView view)
    {
        view.loadTopVideo();
    }
    public static CardView getCardView(JXGalviRixView view)
    {
        return view.cardView;
    }
    public static int getTopVideoId(JXGalviRixView view)
    {
        return view.topVideoId;
    }

    public static JXFastVideoView getBottomVideoView(JXGalviRixView view)
    {
        return view.bottomVideoView;
    }
    public static ConstraintLayout getBottomLayout(JXGalviRixView view)
    {
        return view.bottomLayout;
    }
    /**
     * Adds a new bottom player for selectedIndex through loadBottomVideo; removing the old one is
     * left to the caller.
     */
    public static void refreshBottomVideo(JXGalviRixView view)
    {
        view.loadBottomVideo();
    }
    public static TextView getTipView(JXGalviRixView view)
    {
        return view.tipView;
    }
    public static int getBottomVideoId(JXGalviRixView view)
    {
        return view.bottomVideoId;
    }
}
