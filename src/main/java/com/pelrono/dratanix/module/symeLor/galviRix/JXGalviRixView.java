/*
 * Builds a side-by-side panel where the user picks a model on a scrolling wheel, sees two asset
 * videos for it, and applies it with a button. initScreenMetrics creates and loads the repository,
 * takes the first model as currentModel, registers this view as toolbar listener and builds both
 * playback listeners. When the toolbar reports ready, the left container (main video plus a card
 * holding the wheel) and the right container (title, second video, caption, button) are built.
 * Each wheel change swaps the title and both videos to the new model's assets. Outside events go
 * to a GalviRixListener that is held weakly.
 */
package com.pelrono.dratanix.module.symeLor.galviRix;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import bh.MasterModelRepository;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.camera.mireLorView.JXMireLorWheelView;
import com.pelrono.dratanix.components.camera.mireLorView.model.JXMireLorModel;
import com.pelrono.dratanix.module.symeLor.base.JXBaseHorizontalLayout;
import com.pelrono.dratanix.module.symeLor.base.JXBaseHorizontalToolbarLayout;
import com.pelrono.dratanix.ui.JXFastVideoView;

import ui.fragments.LayoutParamsFactory;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import app.camera.callback.FilterChainProvider;

import app.util.ViewRotationUtils;

public class JXGalviRixView extends JXBaseHorizontalToolbarLayout implements JXBaseHorizontalToolbarLayout.ToolbarListener, JXMireLorWheelView.WheelListener {
    public static final String TAG = "JXGalviRixView";

    /**
     * Held weakly so this view never keeps its listener alive; every callback checks both the
     * reference and its referent before calling it.
     */
    public WeakReference<GalviRixListener> listenerRef;

    public void setGalviRixListener(GalviRixListener listener) {
        this.listenerRef = new WeakReference<>(listener);
    }

    public ConstraintLayout videoContainer;
    public int videoContainerId;
    public ConstraintLayout infoContainer;
    public int infoContainerId;

    /**
     * Ten density-independent pixels in raw pixels, e.g. density 3 gives 30; it is used as the
     * info container's left padding.
     */
    public int padding = (int)(10 * density);


    public JXFastVideoView firstVideo;
    public int firstVideoId;
    public CardView cardView;
    public JXMireLorWheelView wheelView;

    public TextView titleText;
    public int titleTextId;

    public JXFastVideoView secondVideo;
    public int secondVideoId;


    public TextView thirdPartyVideoText;
    public int thirdPartyVideoTextId;

    public Button actionButton;

    /**
     * Position in the repository's model list that addFirstVideo and addSecondVideo read. It
     * starts at 0 to match currentModel, which initScreenMetrics sets to the first list entry.
     */
    public int selectedIndex = 0;
    public interface GalviRixListener {
        void onGalviRixViewDetached(JXBaseHorizontalLayout view);

        void onViewAttached(JXBaseHorizontalLayout view);

        void onUseClicked(JXMireLorModel model);

    }

    public JXGalviRixView(@NonNull Context context) {
        super(context);
    }

    public JXGalviRixView(@NonNull Context context, @Nullable AttributeSet attrs,  app.camera.callback.FilterChainProvider filterProvider) {
        super(context, attrs);
        // The repository is only created in initScreenMetrics, so the provider is attached only if
        // the repository already exists when the superclass constructor returns; otherwise it is
        // dropped.
        if (modelRepository != null) {
            modelRepository.setFilterChainProvider(filterProvider);
        }
    }

    public JXGalviRixView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MasterModelRepository modelRepository;

    public JXMireLorModel currentModel;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onViewAttached(this);
        }
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Only GONE releases the players; INVISIBLE leaves both videos as they are.
        if (visibility == View.GONE) {
            if (firstVideo != null) {
                firstVideo.release();
            }
            if (secondVideo != null) {
                secondVideo.release();
            }
        }
    }

    @Override
    public void onItemChanged(JXMireLorWheelView view, int position, JXMireLorModel selectedItem) {
        // A null selection is ignored, so the previous model, index and videos stay as they were.
        if (selectedItem != null) {
            selectedIndex = position;
            // Both players are released before they are pointed at the new model's assets.
            if (firstVideo != null) {
                firstVideo.release();
            }
            if (secondVideo != null) {
                secondVideo.release();
            }
            currentModel = selectedItem;
            if (titleText != null) {
                titleText.setText(selectedItem.getName());
            }
            // The tag carries the asset path of the main video and the title carries the path of
            // the second video, while the name is the display text. A tag that is not a String
            // throws ClassCastException.
            String firstVideoPath = (String) selectedItem.getTag();
            String thirdPartyVideoPath = selectedItem.getTitle();
            // A video view that failed to build during setup stays null, and a selection change
            // does not create it.
            if (firstVideo != null) {
                firstVideo.setVideoAssetFileDescriptor(firstVideoPath);
            }
            if (secondVideo != null) {
                secondVideo.setVideoAssetFileDescriptor(thirdPartyVideoPath);
            }

        }
    }

    @Override
    public void onVideoShown() {

    }

    @Override
    public void onVideoReleased() {

    }
    @Override
    public void onBackClick() {
        if (listenerRef != null && listenerRef.get() != null) {
            // Only notifies the listener; removing the panel is left to the receiver.
            listenerRef.get().onGalviRixViewDetached(this);
        }
    }

    @Override
    public void onToolbarReady() {
        setupLayoutsAndVideos();
    }
    @Override
    public void setupBackButtonClick() {
        super.setupBackButtonClick();
        // Dereferences actionButton, so this must run after addActionButton has built it.
        actionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (modelRepository != null) {
                    // currentModel is still null here if the repository loaded no models.
                    modelRepository.applyModel(currentModel);
                }

                if (listenerRef != null && listenerRef.get() != null) {
                    listenerRef.get().onUseClicked(currentModel);
                }
            }
        });
    }


    /**
     * Takes the left 70% below the title bar and must be built before addInfoContainer, which
     * anchors to videoContainerId. The first video is added before the card because the card's top
     * anchors to firstVideoId.
     */
    public final void addVideoContainer() {
        ConstraintLayout container = new ConstraintLayout(context);
        ConstraintLayout.LayoutParams layoutParams = LayoutParamsFactory.createLayoutParams(container,ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        layoutParams.matchConstraintPercentWidth = 0.70f;
        layoutParams.leftToLeft = rootLayoutId;
        layoutParams.topToBottom = titleBarId;
        layoutParams.bottomToBottom = rootLayoutId;
        container.setLayoutParams(layoutParams);

        videoContainer = container;
        videoContainerId = container.getId();

        rootLayout.addView(container);

        addFirstVideo();
        addCardWithWheel();
    }

    public final void addCardWithWheel() {
        CardView card = new CardView(context);
        ViewRotationUtils.ensureViewId(card);
        int cardId = card.getId();
        // Semi-transparent gray: alpha 105 of 255 is about 41% opacity.
        card.setCardBackgroundColor(Color.argb(105, 85, 85, 85));
        card.setElevation(0);
        card.setRadius(20);
        cardView = card;

        ConstraintLayout.LayoutParams cardLayoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        cardLayoutParams.topMargin = (int) (5 * density);
        // The card has the same 75% width and right anchor as the first video, so it sits flush
        // under the video at 30% of the container's height.
        cardLayoutParams.matchConstraintPercentWidth = 0.75f;

        cardLayoutParams.matchConstraintPercentHeight = 0.3f;
        cardLayoutParams.topToBottom = firstVideoId;
        cardLayoutParams.bottomToBottom = videoContainerId;
        cardLayoutParams.rightToRight = videoContainerId;

        card.setLayoutParams(cardLayoutParams);

        videoContainer.addView(card);

        JXMireLorWheelView wheelView = new JXMireLorWheelView(getContext());
        // Four items fit across the screen less 80 px, using integer division; e.g. a screenWidth
        // of 1080 gives (1080 - 80) / 4 = 250 px per item.
        int itemWidth = (screenWidth - 80) / 4;
        wheelView.setItemWidth(itemWidth);
        ConstraintLayout.LayoutParams wheelLayoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);

        wheelLayoutParams.topMargin = (int) (5 * density);
        wheelLayoutParams.bottomMargin = (int) (5 * density);

        wheelLayoutParams.topToTop = cardId;
        wheelLayoutParams.leftToLeft = cardId;
        wheelLayoutParams.rightToRight = cardId;
        wheelLayoutParams.bottomToBottom = cardId;

        wheelView.setLayoutParams(wheelLayoutParams);

        wheelView.setWheelListener(this);
        // The wheel is told not to show video itself, because this view plays previews through its
        // own two video views.
        wheelView.setVideoShow(false);

        // Unlike the video builders there is no null check, so initScreenMetrics must already have
        // created the repository.
        wheelView.setDataAndPlay(modelRepository.getModels());
        this.wheelView = wheelView;
        card.addView(wheelView);
    }

    /**
     * Fills the right 30% beside the video container with a 20 dp gap. Children are added in a
     * fixed order because each one anchors its top to the id of the one before: title, second
     * video, caption, button.
     */
    public final void addInfoContainer() {
        ConstraintLayout container = new ConstraintLayout(context);
        ConstraintLayout.LayoutParams layoutParams = LayoutParamsFactory.createLayoutParams(container,ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        layoutParams.leftMargin = (int) (20 * density);
        layoutParams.matchConstraintPercentWidth = 0.30f;
        layoutParams.leftToRight = videoContainerId;
        layoutParams.topToBottom = titleBarId;
        layoutParams.rightToRight = rootLayoutId;
        layoutParams.bottomToBottom = rootLayoutId;

        container.setLayoutParams(layoutParams);
        container.setPadding(padding,0,0,0);
        infoContainer = container;
        infoContainerId = container.getId();

        rootLayout.addView(container);

        addTitleText();
        addSecondVideo();
        addThirdPartyVideoText();
        addActionButton();
    }

    public final void addTitleText() {
        TextView title = new TextView(context);
        ViewRotationUtils.ensureViewId(title);

        // Requires currentModel, which is only set when the repository returned at least one
        // model.
        title.setText(currentModel.getName());
        title.setTextColor(Color.WHITE);
        title.setTextSize(18);

        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);

        layoutParams.leftToLeft = infoContainerId;
        layoutParams.topToTop = infoContainerId;
        layoutParams.rightToRight = infoContainerId;

        title.setLayoutParams(layoutParams);

        titleText = title;
        titleTextId = title.getId();

        infoContainer.addView(title);
    }

    /**
     * Returns silently when the repository, list, selected item or tag path is missing, so
     * firstVideo and firstVideoId keep their previous values. Because it reads selectedIndex, a
     * rebuild after a timeout uses the current selection.
     */
    public final void addFirstVideo() {
        if (modelRepository == null) {
            return;
        }

        ArrayList<JXMireLorModel> list = modelRepository.getModels();
        if (list == null || list.size() <= selectedIndex) {
            return;
        }

        JXMireLorModel currentItem = list.get(selectedIndex);
        if (currentItem == null) {
            return;
        }

        String firstVideoPath = (String) currentItem.getTag();
        if (firstVideoPath == null || firstVideoPath.isEmpty()) {
            return;
        }

        try {
            // Opens the path from the APK assets; an IOException, such as for a missing asset, is
            // printed and no view is added.
            AssetFileDescriptor pFileDescriptor = context.getAssets().openFd(firstVideoPath);

            JXFastVideoView video = new JXFastVideoView(context, null, null, null, pFileDescriptor, 1, -1, 10,false, false);
            video.listener = firstVideoListener;

            ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
            // 75% width with a 16:9 ratio: in a 1000 px container the video is 750 px wide and
            // about 422 px high.
            layoutParams.matchConstraintPercentWidth = 0.75f;
            layoutParams.topToTop = videoContainerId;
            layoutParams.rightToRight = videoContainerId;
            layoutParams.dimensionRatio = "16:9";

            video.setLayoutParams(layoutParams);
            videoContainer.addView(video);

            // The id is stored for the card's top anchor and for re-anchoring after a timeout
            // rebuild.
            firstVideoId = video.getId();
            firstVideo = video;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    public final void addThirdPartyVideoText() {
        TextView text = new TextView(context);
        ViewRotationUtils.ensureViewId(text);

        // Caption placed directly under the second video through secondVideoId.
        text.setText(this.getResources().getString(R.string.third_party_video));
        text.setTextColor(Color.WHITE);
        text.setTextSize(14);

        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = (int) (5 * density);


        layoutParams.leftToLeft = infoContainerId;
        layoutParams.topToBottom = secondVideoId;
        layoutParams.rightToRight = infoContainerId;

        text.setLayoutParams(layoutParams);

        thirdPartyVideoText = text;
        thirdPartyVideoTextId = text.getId();

        infoContainer.addView(text);
    }

    /**
     * Mirrors addFirstVideo but takes its asset path from the model's title and places the video
     * in the info container. It returns silently on a missing repository, list, item or path.
     */
    public final void addSecondVideo() {
        if (modelRepository == null) {
            return;
        }

        ArrayList<JXMireLorModel> list = modelRepository.getModels();
        if (list == null || list.size() <= selectedIndex) {
            return;
        }

        JXMireLorModel currentItem = list.get(selectedIndex);
        if (currentItem == null) {
            return;
        }

        String localPath = currentItem.getTitle();
        if (localPath == null || localPath.isEmpty()) {
            return;
        }


        try {
            AssetFileDescriptor pFileDescriptor = context.getAssets().openFd(localPath);
            JXFastVideoView video = new JXFastVideoView(context, null, null, null, pFileDescriptor, 1, -1, 10,true, false);
            video.listener = secondVideoListener;

            ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
            // 25 dp below the title, 80% of the info container's width, with 16:9 height.
            layoutParams.topMargin = (int) (25 * density);
            layoutParams.dimensionRatio = "16:9";
            layoutParams.matchConstraintPercentWidth = 0.80f;
            layoutParams.topToBottom = titleTextId;
            layoutParams.leftToLeft = infoContainerId;

            video.setLayoutParams(layoutParams);
            infoContainer.addView(video);

            secondVideoId = video.getId();
            secondVideo = video;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a fixed-size rounded yellow button with a thin black border. setupBackButtonClick
     * later attaches its click handler.
     */
    public final void addActionButton() {
        Button button = new Button(context);
        ViewRotationUtils.ensureViewId(button);

        GradientDrawable bg = new GradientDrawable();
        bg.setColor(this.getResources().getColor(R.color.appThemeYellow));
        bg.setStroke((int) (1 * density), this.getResources().getColor(R.color.black));
        bg.setCornerRadius(16 * density);
        button.setBackground(bg);

        button.setText(this.getResources().getString(R.string.to_use));
        button.setTextColor(Color.BLACK);
        button.setTextSize(12);

        // Padding and minimum sizes are cleared so the fixed 80 by 32 dp size is not enlarged by
        // the default button minimums. View and TextView keep separate minimums, so both setter
        // pairs are called.
        button.setPadding(0, 0, 0, 0);
        button.setMinimumHeight(0);
        button.setMinimumWidth(0);
        button.setMinHeight(0);
        button.setMinWidth(0);

        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        layoutParams.topMargin = (int) (20 * density);

        // These overwrite the MATCH_CONSTRAINT values from the constructor, e.g. density 2 gives a
        // 160 by 64 px button.
        layoutParams.height = (int) (32 * density);
        layoutParams.width = (int) (80 * density);

        layoutParams.leftToLeft = infoContainerId;
        layoutParams.topToBottom = thirdPartyVideoTextId;
        button.setLayoutParams(layoutParams);

        actionButton = button;

        infoContainer.addView(button);
    }

    /**
     * Created in initScreenMetrics. They must exist before the video builders run, since each new
     * video copies the current field value.
     */
    public JXFastVideoView.PlaybackListener firstVideoListener;
    public JXFastVideoView.PlaybackListener secondVideoListener;

    /**
     * The video container is built first because the info container anchors to its id.
     */
    public final void setupLayoutsAndVideos() {
        addVideoContainer();
        addInfoContainer();
    }

    @Override
    public void initScreenMetrics() {
        super.initScreenMetrics();
        // The repository is created and loaded here, before any layout is built, since the
        // builders and the wheel read its model list.
        modelRepository = new MasterModelRepository(context);
        modelRepository.loadModels();

        ArrayList<JXMireLorModel> list = modelRepository.getModels();
        if (list != null && list.size() > 0) {
            currentModel = list.get(0);
        }

        // Registers for onToolbarReady, which triggers setupLayoutsAndVideos.
        setToolbarListener(this);

        firstVideoListener = new JXFastVideoView.PlaybackListener() {
            @Override
            public void onPlaybackStopped() {

            }

            @Override
            public void onVideoInfo() {

            }

            @Override
            public void onOpenTimeout() {
                // Recreate the video view and re-anchor the card below it
                if (firstVideo != null) {
                    // The old view is removed before addFirstVideo builds its replacement for the
                    // current selectedIndex. If the rebuild returns early, firstVideo and
                    // firstVideoId still refer to the removed view.
                    videoContainer.removeView(firstVideo);
                    addFirstVideo();

                    ((ConstraintLayout.LayoutParams)cardView.getLayoutParams()).topToBottom = firstVideoId;
                }
            }
        };

        secondVideoListener = new JXFastVideoView.PlaybackListener() {
            @Override
            public void onPlaybackStopped() {

            }

            @Override
            public void onVideoInfo() {

            }

            @Override
            public void onOpenTimeout() {
                // Recreate the video view and re-anchor the caption below it
                if (secondVideo != null) {
                    // Same rebuild as the first video, but inside the info container and with the
                    // caption re-anchored. If addSecondVideo returns early, secondVideo and
                    // secondVideoId keep their old values.
                    infoContainer.removeView(secondVideo);
                    addSecondVideo();

                    ((ConstraintLayout.LayoutParams)thirdPartyVideoText.getLayoutParams()).topToBottom = secondVideoId;
                }
            }
        };

    }

}
