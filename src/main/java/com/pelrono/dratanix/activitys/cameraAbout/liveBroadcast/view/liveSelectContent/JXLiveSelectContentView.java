/*
 * Builds a black panel in code for choosing a live broadcast setup. A header holds a title, a
 * return icon and a divider. Below it sit two numbered cards: the first toggles between a pre and
 * a back direction button, and the second shows a grid of JXThirdPartyAppModel platforms above a
 * tip. User actions go out through a weakly held SelectCallback: the icon reports back, the
 * buttons flip and report the shared direction flag, and grid taps report the chosen model.
 * setModels, updateDirection and setLayoutConfig work on the widgets that initViews builds, and
 * setLayoutConfig retunes the grid columns, margins and percent widths for horizontal or vertical
 * mode.
 */
package com.pelrono.dratanix.activitys.cameraAbout.liveBroadcast.view.liveSelectContent;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;
import com.pelrono.dratanix.model.liveBroadcast.JXThirdPartyAppModel;

import views.ViewHelper;
import listeners.ItemClickListener;
import live.select.LiveSelectGridAdapter;
import configs.LayoutConfig;
import app.buffer.LogUtils;
import ui.fragments.LayoutParamsFactory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * A grid tap reaches the callback through the grid's own item listener, and taps can also arrive
 * through ItemClickListener.onItemClick; both end in the same onModelSelected call.
 */
public class JXLiveSelectContentView extends JXBaseConstraintLayout implements ItemClickListener {
    public static final String TAG = "JXLiveSelectContentView";

    /**
     * A single callback gets all three events; onDirectionChanged receives true when the pre
     * button was chosen and false for the back button.
     */
    public interface SelectCallback {
        void onBack();
        void onModelSelected(JXThirdPartyAppModel model);
        void onDirectionChanged(boolean direction);
    }

    // UI Components
    public TextView titleView;
    public View divider;
    public ImageView returnButton;
    public JXBaseConstraintLayout cameraSection;
    public JXBaseConstraintLayout cameraLayout;
    public Button preButton;
    public Button backButton;
    public JXBaseConstraintLayout platformSection;
    public GridView platformGrid;
    public JXBaseConstraintLayout tipLayout;
    public TextView tipText;

    // Data and Configuration
    public WeakReference<SelectCallback> listener;
    /**
     * Starts true, so the pre button is the selected one; setupCameraSection gives the pre button
     * the selected drawable and the back button the outline to match.
     */
    public boolean direction = true;
    /**
     * The list the grid adapter shows. Grid positions index straight into it, so it must be the
     * same list the adapter was built from.
     */
    public ArrayList<JXThirdPartyAppModel> models;
    /**
     * Created in setModels and replaced whenever a different list is passed in.
     */
    public LiveSelectGridAdapter adapter;
    /**
     * Stays null until setLayoutConfig; while it is null, applyLayoutConfig returns without
     * changing anything.
     */
    public LayoutConfig layoutConfig;

    public JXLiveSelectContentView(@NonNull Context context) {
        super(context);
    }

    public JXLiveSelectContentView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The callback is held only through a WeakReference, so the caller must keep its own strong
     * reference. Once the callback is collected, every event is dropped without any error. Passing
     * null gives a reference whose get() is null, which also silences all events.
     */
    public void setListener(SelectCallback listener) {
        this.listener = new WeakReference<>(listener);
    }

    @Override
    public void onItemClick(Object model, View view) {
        // A null model is ignored, so the callback never receives null from this path.
        if(null == model){
            return;
        }
        // Any object other than a JXThirdPartyAppModel throws ClassCastException here, before the
        // callback is checked.
        JXThirdPartyAppModel appModel = (JXThirdPartyAppModel)model;
        if(null != listener && null != listener.get()){
            listener.get().onModelSelected(appModel);
        }
    }

    /**
     * Reflects the last change from either a button tap or updateDirection; true means pre.
     */
    public boolean getCurrentDirection(){
        return direction;
    }

    @Override
    public void initViews() {
        setBackgroundColor(Color.BLACK);

        // Create title
        titleView = new TextView(getContext());
        ViewHelper.assignId(titleView);
        titleView.setText(R.string.live_face_ScreenFaceTracking);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(18f);
        titleView.setTextAlignment(TEXT_ALIGNMENT_CENTER);
        titleView.setSingleLine();
        // Constraining both the left and right edges to the parent centres the wrapped title
        // horizontally. It sits 8dp below the top, which at density 2 is 16px.
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.leftToLeft = parentId;
        titleParams.rightToRight = parentId;
        titleParams.topToTop = parentId;
        titleParams.topMargin = (int) (8 * density);
        addView(titleView, titleParams);
        // The id is kept because the divider hangs below the title.
        int titleId = titleView.getId();

        // Create divider
        divider = new View(getContext());
        ViewHelper.assignId(divider);
        divider.setBackground(getContext().getResources().getDrawable(R.color.white));
        // The height is one density unit, so at density 3 the line is 3px tall and spans the full
        // width.
        LayoutParams dividerParams = new LayoutParams(LayoutParams.MATCH_PARENT, (int) (density * 1));
        dividerParams.topToBottom = titleId;
        dividerParams.leftToRight = parentId;
        dividerParams.rightToRight = parentId;
        dividerParams.topMargin = (int) (density * 8);
        addView(divider, dividerParams);

        // Create return button
        returnButton = new ImageView(getContext());
        ViewHelper.assignId(returnButton);
        returnButton.setImageResource(R.drawable.menu_return);
        // Both dimensions are MATCH_CONSTRAINT. The height stretches from the parent top to the
        // divider top, less 8dp on each side. "W,1:1" then derives the width from that height, so
        // the icon stays square and sized to the header.
        LayoutParams returnParams = new LayoutParams(LayoutParams.MATCH_CONSTRAINT, LayoutParams.MATCH_CONSTRAINT);
        returnParams.topMargin = (int)(density * 8);
        returnParams.bottomMargin = (int)(density * 8);
        returnParams.leftMargin = (int)(density * 10);
        returnParams.topToTop = parentId;
        returnParams.bottomToTop = divider.getId();
        returnParams.leftToLeft = parentId;
        returnParams.matchConstraintPercentWidth = (int)(density * 40);
        returnParams.dimensionRatio = "W,1:1";
        addView(returnButton, returnParams);

        // Create content container
        ConstraintLayout container = new ConstraintLayout(context);
        ViewHelper.assignId(container);
        container.setBackgroundColor(getResources().getColor(R.color.page_grey_bg_color1));
        LayoutParams containerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_CONSTRAINT);
        containerParams.leftToLeft = parentId;
        containerParams.rightToRight = parentId;
        containerParams.topToBottom = divider.getId();
        containerParams.bottomToBottom = parentId;
        addView(container, containerParams);

        // Create camera section
        setupCameraSection(container);

        // Create platform section
        setupPlatformSection(container);

        // Setup click listeners
        setupClickListeners();
    }

    public final void setupCameraSection(ConstraintLayout container) {
        int containerId = container.getId();

        // Camera section card
        cameraSection = new JXBaseConstraintLayout(getContext());
        // The white card inset from the grey container that holds step one.
        cameraSection.setBackgroundStyle(10, 0, getResources().getColor(R.color.transparent), Color.WHITE, 255);
        ConstraintLayout.LayoutParams labelSectionParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        labelSectionParams.topMargin = (int) (20 * density);
        labelSectionParams.leftMargin = (int) (20 * density);
        labelSectionParams.rightMargin = (int) (20 * density);
        labelSectionParams.leftToLeft = containerId;
        labelSectionParams.rightToRight = containerId;
        labelSectionParams.topToTop = containerId;
        // The card spans the container width minus 20dp on each side and sits 20dp below the
        // container top; at density 2 that is 40px per margin.
        container.addView(cameraSection, labelSectionParams);
        TextView cameraLabel = new TextView(getContext());
        ViewHelper.assignId(cameraLabel);
        // The "1 " prefix numbers the step, matching the "2 " on the platform card.
        cameraLabel.setText("1 " + getResources().getString(R.string.live_face_choose_camera));
        cameraLabel.setTextSize(20f);
        cameraLabel.setTextColor(Color.BLACK);
        cameraLabel.setGravity(Gravity.CENTER);
        ConstraintLayout.LayoutParams cameraLabelParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        cameraLabelParams.topMargin = (int)(density * 8);
        cameraLabelParams.leftToLeft = cameraSection.getId();
        cameraLabelParams.rightToRight = cameraSection.getId();
        cameraLabelParams.topToTop = cameraSection.getId();
        cameraSection.addView(cameraLabel, cameraLabelParams);

        // Camera container
        cameraLayout = new JXBaseConstraintLayout(getContext());
        cameraLayout.setBackgroundStyle(10, 0, getResources().getColor(R.color.transparent), getResources().getColor(R.color.page_grey_bg_color1), 255);
        ConstraintLayout.LayoutParams cameraParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        // Sized at 94% of the card width. For example, a 500px card gives a 470px inner box,
        // centred by its left and right constraints.
        cameraParams.matchConstraintPercentWidth = 0.94f;
        cameraParams.topMargin = (int) (8 * density);
        cameraParams.bottomMargin = (int) (10 * density);
        cameraParams.leftToLeft = cameraSection.getId();
        cameraParams.rightToRight = cameraSection.getId();
        cameraParams.topToBottom = cameraLabel.getId();
        // Constraining the bottom to the card's bottom with a 10dp margin makes the WRAP_CONTENT
        // card grow to enclose the label plus this box.
        cameraParams.bottomToBottom = cameraSection.getId();
        cameraSection.addView(cameraLayout, cameraParams);

        // Left half, holds the pre button
        ConstraintLayout cameraContent = new ConstraintLayout(getContext());
        ViewHelper.assignId(cameraContent);

        // Right half, holds the back button
        ConstraintLayout buttonsContainer = new ConstraintLayout(getContext());
        // These params are created through the factory with buttonsContainer, but they are
        // attached to cameraContent. They give the left half 50% of cameraLayout's width, pinned
        // to its left, top and bottom edges.
        ConstraintLayout.LayoutParams buttonsParams = LayoutParamsFactory.createLayoutParams(buttonsContainer, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        buttonsParams.matchConstraintPercentWidth = 0.5f;
        buttonsParams.leftToLeft = cameraLayout.getId();
        buttonsParams.topToTop = cameraLayout.getId();
        buttonsParams.bottomToBottom = cameraLayout.getId();
        buttonsParams.rightToLeft = buttonsContainer.getId();
        cameraLayout.addView(cameraContent, buttonsParams);

        // These params go to buttonsContainer, which takes the other 50% starting at
        // cameraContent's right edge and ending at cameraLayout's right edge.
        ConstraintLayout.LayoutParams contentGridParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        contentGridParams.matchConstraintPercentWidth = 0.5f;
        contentGridParams.leftToRight = cameraContent.getId();
        contentGridParams.rightToRight = cameraLayout.getId();
        contentGridParams.topToTop = cameraLayout.getId();
        contentGridParams.bottomToBottom = cameraLayout.getId();
        cameraLayout.addView(buttonsContainer, contentGridParams);

        // Pre-direction button
        preButton = new Button(getContext());
        ViewHelper.assignId(preButton);
        preButton.setText(R.string.direction_pre);
        preButton.setSingleLine(false);
        // The pre button starts with the selected drawable, consistent with direction being true.
        preButton.setBackground(getResources().getDrawable(R.drawable.button_select_sel));
        // The MATCH_CONSTRAINT sizes are overwritten just below with fixed pixels, so the button
        // is 100x38dp, which is 200x76px at density 2. Constraints on all four sides of its half
        // centre it there, and the 13dp left margin shifts that centre.
        LayoutParams preButtonParams = new LayoutParams(LayoutParams.MATCH_CONSTRAINT, LayoutParams.MATCH_CONSTRAINT);
        preButtonParams.leftMargin = (int)(density * 13);
        preButtonParams.width = (int) (100 * density);
        preButtonParams.height = (int) (38 * density);
        preButtonParams.topToTop = cameraContent.getId();
        preButtonParams.bottomToBottom = cameraContent.getId();
        preButtonParams.leftToLeft = cameraContent.getId();
        preButtonParams.rightToRight = cameraContent.getId();
        cameraContent.addView(preButton, preButtonParams);

        // back direction button
        backButton = new Button(getContext());
        ViewHelper.assignId(backButton);
        backButton.setText(R.string.direction_back);
        backButton.setSingleLine(false);
        // The back button starts with the outlined, unselected look.
        backButton.setBackground(createRoundedBorder());
        ConstraintLayout.LayoutParams backButtonParams = new ConstraintLayout.LayoutParams(LayoutParams.MATCH_CONSTRAINT, LayoutParams.MATCH_CONSTRAINT);
        // This mirrors the pre button: the same fixed size, centred in the right half, with a 13dp
        // margin on the outer side.
        backButtonParams.rightMargin = (int)(density * 13);
        backButtonParams.width = (int) (100 * density);
        backButtonParams.height = (int) (38 * density);
        backButtonParams.topToTop = buttonsContainer.getId();
        backButtonParams.bottomToBottom = buttonsContainer.getId();
        backButtonParams.leftToLeft = buttonsContainer.getId();
        backButtonParams.rightToRight = buttonsContainer.getId();
        buttonsContainer.addView(backButton, backButtonParams);
    }

    public final void setupPlatformSection(ConstraintLayout container) {
        int containerId = container.getId();

        // Platform section card
        platformSection = new JXBaseConstraintLayout(getContext());
        // The second white card, styled like the camera card.
        platformSection.setBackgroundStyle(10, 0, getResources().getColor(R.color.transparent), Color.WHITE, 255);
        ConstraintLayout.LayoutParams platformLabelSectionParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        platformLabelSectionParams.topMargin = (int) (20 * density);
        platformLabelSectionParams.leftMargin = (int) (20 * density);
        platformLabelSectionParams.rightMargin = (int) (20 * density);
        platformLabelSectionParams.leftToLeft = containerId;
        platformLabelSectionParams.rightToRight = containerId;
        // It stacks 20dp below the camera card rather than at the container top.
        platformLabelSectionParams.topToBottom = cameraSection.getId();
        container.addView(platformSection, platformLabelSectionParams);
        TextView platformLabel = new TextView(getContext());
        ViewHelper.assignId(platformLabel);
        platformLabel.setText("2 " + getResources().getString(R.string.live_face_choose_platform));
        platformLabel.setTextSize(20f);
        platformLabel.setTextColor(Color.BLACK);
        platformLabel.setGravity(Gravity.CENTER);
        ConstraintLayout.LayoutParams platformLabelParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        platformLabelParams.topMargin = (int) (8 * density);
        platformLabelParams.leftToLeft = platformSection.getId();
        platformLabelParams.rightToRight = platformSection.getId();
        platformLabelParams.topToTop = platformSection.getId();
        platformSection.addView(platformLabel, platformLabelParams);

        // Platform grid
        platformGrid = new GridView(getContext());
        ViewHelper.assignId(platformGrid);
        ConstraintLayout.LayoutParams gridParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        // The grid takes 74% of the card width, which is the horizontal value; applyLayoutConfig
        // switches it to 82% for vertical mode.
        gridParams.matchConstraintPercentWidth = 0.74f;
        gridParams.topMargin = (int) (8 * density);
        gridParams.leftToLeft = platformSection.getId();
        gridParams.rightToRight = platformSection.getId();
        gridParams.topToBottom = platformLabel.getId();
        platformSection.addView(platformGrid, gridParams);

        // Tip layout
        tipLayout = new JXBaseConstraintLayout(context);
        // It uses different border arguments from the cards, so the tip box is drawn with its own
        // outline.
        tipLayout.setBackgroundStyle(10, 1, Color.BLACK, getResources().getColor(R.color.page_grey_bg_color1), 255);
        ConstraintLayout.LayoutParams tipContainerParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        tipContainerParams.matchConstraintPercentWidth = 0.94f;
        tipContainerParams.topMargin = (int) (8 * density);
        tipContainerParams.bottomMargin = (int) (10 * density);
        tipContainerParams.leftToLeft = platformSection.getId();
        tipContainerParams.rightToRight = platformSection.getId();
        // The tip sits between the grid's bottom and the card's bottom, so the card's wrapped
        // height is the label plus the grid plus the tip plus their margins.
        tipContainerParams.topToBottom = platformGrid.getId();
        tipContainerParams.bottomToBottom = platformSection.getId();
        platformSection.addView(tipLayout, tipContainerParams);

        // Tip text
        tipText = new TextView(getContext());
        ViewHelper.assignId(tipText);
        tipText.setText(R.string.live_broadcast_triple_click_caption);
        tipText.setTextSize(14f);
        tipText.setTextAlignment(TEXT_ALIGNMENT_CENTER);
        // The text has 10dp of padding on every side, which is 20px at density 2.
        tipText.setPadding((int)(density * 10),(int)(density * 10),(int)(density * 10),(int)(density * 10));
        LayoutParams tipTextParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        tipTextParams.leftToLeft = tipLayout.getId();
        tipTextParams.rightToRight = tipLayout.getId();
        tipTextParams.topToTop = tipLayout.getId();
        tipTextParams.bottomToBottom = tipLayout.getId();
        tipLayout.addView(tipText, tipTextParams);
    }

    /**
     * Each call builds a new GradientDrawable, so the two buttons never share one drawable
     * instance.
     */
    public final GradientDrawable createRoundedBorder() {
        GradientDrawable drawable = new GradientDrawable();

        // 设置背景为透明
        drawable.setColor(Color.TRANSPARENT);
        // 设置边框颜色
        drawable.setStroke((int)(density * 1), Color.BLACK);

        // 设置圆角半径，可以是标量值或者每个角独立设置
        drawable.setCornerRadii(new float[]{25 * density, 25 * density, 25 * density, 25 * density, 25 * density, 25 * density, 25 * density, 25 * density});
        // The eight radii are x/y pairs for the four corners, all set to 25dp, which is 50px at
        // density 2. The transparent fill with a one-unit black stroke gives the outline used for
        // the unselected button.
        return drawable;
    }

    public final void setupClickListeners() {
        // Return button listener
        returnButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.error(TAG, "返回");
                // The callback is notified only if one was set and has not been collected.
                if(null != listener && null != listener.get()){
                    listener.get().onBack();
                }
            }
        });

        // Pre-button listener
        preButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap sets the flag, swaps the two backgrounds and then notifies the callback.
                // updateDirection does the same swap without the notification.
                direction = true;
                preButton.setBackground(getResources().getDrawable(R.drawable.button_select_sel));
                backButton.setBackground(createRoundedBorder());
                if(null != listener && null != listener.get()){
                    listener.get().onDirectionChanged(direction);
                }
            }
        });

        // Back-button listener
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // This mirrors the pre tap with the roles reversed, reporting false.
                direction = false;
                preButton.setBackground(createRoundedBorder());
                backButton.setBackground(getResources().getDrawable(R.drawable.button_select_sel));
                if(null != listener && null != listener.get()){
                    listener.get().onDirectionChanged(direction);
                }
            }
        });

        // Platform grid listener
        platformGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes models directly. This relies on the adapter having been
                // built over this same list in setModels, so grid cells and list entries line up.
                JXThirdPartyAppModel model = models.get(position);
                if(null != listener && null != listener.get()){
                    listener.get().onModelSelected(model);
                }
            }
        });
    }

    public void applyLayoutConfig(boolean isHorizontal) {
        // This does nothing before the grid exists or before a config is stored; setLayoutConfig
        // stores the config first and then calls here.
        if(null == platformGrid){
            return;
        }

        if(null == layoutConfig){
            return;
        }
        // Column count follows the layout mode
        platformGrid.setNumColumns(isHorizontal ? layoutConfig.horizontalColumns : layoutConfig.verticalColumns);

        // The column count above is applied even when any of these views is missing. The margin
        // and width changes below run only when all of them exist.
        if(null == cameraSection){
            return;
        }
        if(null == cameraLayout){
            return;
        }
        if(null == preButton){
            return;
        }
        if(null == backButton){
            return;
        }
        if(null == platformSection){
            return;
        }
        if(null == tipLayout){
            return;
        }

        // Adjust margins and widths
        ConstraintLayout.LayoutParams cameraSectionParams = (ConstraintLayout.LayoutParams)cameraSection.getLayoutParams();
        ConstraintLayout.LayoutParams cameraLayoutParams = (ConstraintLayout.LayoutParams)cameraLayout.getLayoutParams();
        ConstraintLayout.LayoutParams preButtonLayoutParams = (ConstraintLayout.LayoutParams)preButton.getLayoutParams();
        ConstraintLayout.LayoutParams backButtonLayoutParams = (ConstraintLayout.LayoutParams)backButton.getLayoutParams();
        ConstraintLayout.LayoutParams platformSectionParams = (ConstraintLayout.LayoutParams)platformSection.getLayoutParams();
        ConstraintLayout.LayoutParams gridParams = (ConstraintLayout.LayoutParams)platformGrid.getLayoutParams();
        ConstraintLayout.LayoutParams tipLayoutParams = (ConstraintLayout.LayoutParams)tipLayout.getLayoutParams();

        // The horizontal values match those set at build time for the card margins, the 94% inner
        // box, the 74% grid and the 94% tip box. The buttons get 13dp top and bottom margins.
        if(isHorizontal){
            cameraSectionParams.topMargin = (int) (20 * density);
            cameraLayoutParams.matchConstraintPercentWidth = 0.94f;
            // Each button is constrained on both sides of its half, so a 30dp margin on the side
            // facing the other half pushes the two buttons apart.
            preButtonLayoutParams.rightMargin = (int) (30 * density);
            preButtonLayoutParams.topMargin = (int)(13 * density);
            preButtonLayoutParams.bottomMargin = (int)(13 * density);
            backButtonLayoutParams.leftMargin = (int)(30 * density);
            backButtonLayoutParams.topMargin = (int)(13 * density);
            backButtonLayoutParams.bottomMargin = (int)(13 * density);
            platformSectionParams.topMargin = (int) (20 * density);
            gridParams.matchConstraintPercentWidth = 0.74f;
            tipLayoutParams.matchConstraintPercentWidth = 0.94f;
        }
        else{
            // Vertical mode tightens the card top margins to 4dp, narrows the camera box and tip
            // box to 72% and widens the grid to 82%.
            cameraSectionParams.topMargin = (int) (4 * density);
            cameraLayoutParams.matchConstraintPercentWidth = 0.72f;
            // At density 2 this inner margin is 80px, and the top and bottom margins are 20px
            // each.
            preButtonLayoutParams.rightMargin = (int)(40 * density);
            preButtonLayoutParams.topMargin = (int)(10 * density);
            preButtonLayoutParams.bottomMargin = (int)(10 * density);
            backButtonLayoutParams.leftMargin = (int)(40 * density);
            backButtonLayoutParams.topMargin = (int)(10 * density);
            backButtonLayoutParams.bottomMargin = (int)(10 * density);
            platformSectionParams.topMargin = (int) (4 * density);
            gridParams.matchConstraintPercentWidth = 0.82f;
            tipLayoutParams.matchConstraintPercentWidth = 0.72f;
        }
    }

    /**
     * Update direction state
     * @param direction true selects the pre button, false the back button
     */
    public void updateDirection(boolean direction) {
        // Unlike a button tap, this never calls onDirectionChanged, so it can mirror a state
        // without echoing it back. It needs setupCameraSection to have run, or the button fields
        // are null.
        this.direction = direction;
        if(direction){
            preButton.setBackground(getResources().getDrawable(R.drawable.button_select_sel));
            backButton.setBackground(createRoundedBorder());
        }
        else{
            preButton.setBackground(createRoundedBorder());
            backButton.setBackground(getResources().getDrawable(R.drawable.button_select_sel));
        }
    }

    /**
     * Set the platform list
     * @param models Platforms to display in the grid
     */
    public void setModels(ArrayList<JXThirdPartyAppModel> models) {
        // The first call, or a call with a different list, creates the adapter over this list and
        // attaches it. Later calls with the same list only notify the existing adapter, so
        // platformGrid must be built before the first call.
        boolean sameList = this.models == models;
        this.models = models;

        if(null == adapter || !sameList){
            // On the first call the adapter is null, so one is created; a different list also
            // replaces it. Passing the same list again only refreshes the views, so the caller
            // must change that list's contents in place for new items to show.
            adapter = new LiveSelectGridAdapter(getContext(), this.models);
            platformGrid.setAdapter(adapter);
        }
        else{
            adapter.notifyDataSetChanged();
        }
    }

    public void setLayoutConfig(LayoutConfig layoutConfig) {
        this.layoutConfig = layoutConfig;
        // The config must be non-null, since its horizontal flag is read here. It is stored before
        // the call so that applyLayoutConfig can read the column counts from it.
        applyLayoutConfig(layoutConfig.horizontal);
    }
}
