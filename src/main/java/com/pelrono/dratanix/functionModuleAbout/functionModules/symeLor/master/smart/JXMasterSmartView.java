/*
 * Builds a two-panel horizontal screen for picking video templates. The left panel shows a video
 * preview above a wheel of source models, and the right panel shows a three-column grid of chosen
 * models, a start-recording button, a use-template button and a drafts icon. initData creates the
 * MirrorListController presenter before the layout is built, because addMirrorWheel reads
 * presenter.getSourceModels() without a null check. initExtraViews builds the views, and
 * setupListeners binds clicks only to views that already exist. Wheel snaps set selectedIndex and
 * switch the preview, the use-template button adds that index to the presenter, and the
 * presenter's callbacks refresh the grid, show or hide the start button and forward lists to a
 * weakly held TemplateListener.
 */
package com.pelrono.dratanix.functionModuleAbout.functionModules.symeLor.master.smart;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.functionModuleAbout.functionModules.symeLor.base.JXBaseHorizontalLayout;
import com.pelrono.dratanix.functionModuleAbout.functionModules.symeLor.base.JXBaseHorizontalToolbarLayout;
import com.pelrono.dratanix.functionModuleAbout.functionUIs.symeLor.about.mireLorView.JXMireLorWheelView;
import com.pelrono.dratanix.functionModuleAbout.functionUIs.symeLor.about.mireLorView.model.JXMireLorModel;
import com.pelrono.dratanix.functionModuleAbout.functionUIs.symeLor.about.other.JXFastVideoView;

import camera.callback.ParamsProvider;
import app.decoration.OffsetDecoration;
import ui.fragments.LayoutParamsFactory;
import mirror.MirrorListController;
import app.reorder.ItemTouchCallback;
import app.reorder.MirrorListAdapter;
import toast.ToastUtils;
import views.ViewHelper;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Implements five listener interfaces so one object receives toolbar, wheel, presenter,
 * item-delete and video-playback callbacks, which keeps every handler working on the same fields.
 */
public class JXMasterSmartView extends JXBaseHorizontalToolbarLayout 
    implements JXBaseHorizontalToolbarLayout.ToolbarListener, JXMireLorWheelView.WheelListener, MirrorListController.MirrorListener, MirrorListAdapter.DeleteListener, JXFastVideoView.PlaybackListener {

  public static final String LOG_TAG = "JXMasterSmartView";

  
    /**
     * Built by addMirrorWheel; reset snaps it back to position 0.
     */
    public JXMireLorWheelView mirrorWheelView;
    /**
     * Id of the left panel, set by addLeftPanel and read by addBottomPanel as its left anchor.
     */
    public int videoContainerId;
    public Button useTemplateButton;
    /**
     * Set by addRecyclerView and read by addStartRecordingButton to place the button under the
     * grid, so the grid must be added first.
     */
    public int recyclerViewId;
    public ConstraintLayout videoContainer;
    public Button startRecordingButton;
    public JXFastVideoView videoView;
    public ImageView draftsIcon;
    /**
     * Last wheel position accepted by onItemSelected and the index the use-template button adds.
     * It starts at 0, so a snap to position 0 is ignored until some other position has been
     * chosen.
     */
    public int selectedIndex;
    /**
     * Set by addListPanel and read by addToolbarPanel for its topToBottom anchor, so the list
     * panel must be added first, as addBottomPanel does.
     */
    public int listLayoutId;
        
    public MirrorListController presenter;
    public MirrorListAdapter adapter;
    /**
     * Every notification calls get() and skips the call when the reference or its target is null,
     * so this view never keeps the listener alive.
     */
    public WeakReference<TemplateListener> listener;
    
    /**
     * The presenter gets this view as its listener before loadModels runs. The last step passes
     * this view to setListener, which routes the ToolbarListener callbacks here.
     */
    @Override
    public void initData() {
        super.initData();
        presenter = new MirrorListController(context);
        presenter.setListener(this);
        presenter.loadModels();
        setListener(this);
    }

    public JXMasterSmartView(@NonNull Context context) {
        super(context);
    }

    /**
     * The provider reaches the presenter only if presenter is already non-null once the super
     * constructor returns; otherwise the provider is dropped.
     */
    public JXMasterSmartView(@NonNull Context context, @Nullable AttributeSet attrs, ParamsProvider provider) {
        super(context, attrs);
        if (presenter != null) {
            presenter.setPlayer(provider);
        }
    }

    public JXMasterSmartView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Callers are notified from four places: onViewDetached from onReturnClicked,
     * onMasterSmartViewAttached from onAttachedToWindow, onTemplateListChanged from
     * onPlaybackStart, and onTemplateListSaved from the drafts click.
     */
    public interface TemplateListener {
      void onViewDetached(JXBaseHorizontalLayout view);
      void onMasterSmartViewAttached(JXBaseHorizontalLayout view);
      void onTemplateListChanged(ArrayList<JXMireLorModel> list);
      void onTemplateListSaved(ArrayList<JXMireLorModel> list);
    }

    
    /**
     * Adds a rounded card along the bottom of the parent, 28% of its height with a 15dp bottom
     * margin, and fills it with the wheel. The card gets a generated id so the wheel can be
     * constrained to it on all four sides.
     */
    public final void addMirrorWheel(ConstraintLayout parent) {
      int id = parent.getId();
      CardView cardView = new CardView(context);
      ViewHelper.generateId(cardView);
      int id2 = cardView.getId();
      
      // Alpha 105 of 255 gives a grey that is about 41% opaque.
      cardView.setCardBackgroundColor(Color.argb(105, 85, 85, 85));
      cardView.setElevation(0);
      cardView.setRadius(20);
      
      ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
      // The percent height takes effect only because the height was given as MATCH_CONSTRAINT.
      params.matchConstraintPercentHeight = 0.28f;
      params.bottomMargin = (int) (density * 15);
      params.leftToLeft = id;
      params.rightToRight = id;
      params.bottomToBottom = id;
      
      cardView.setLayoutParams(params);
      parent.addView(cardView);
      
      mirrorWheelView = new JXMireLorWheelView(getContext(), null, false, false);
      // Four items fit across the screen after 80px is reserved; for example, a 1080px screen
      // gives (1080 - 80) / 4 = 250px per item, using integer division.
      mirrorWheelView.setItemWidth(((screenWidth - 80) / 4));
      ConstraintLayout.LayoutParams itemParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
      itemParams.topToTop = id2;
      itemParams.leftToLeft = id2;
      itemParams.rightToRight = id2;
      itemParams.bottomToBottom = id2;
      mirrorWheelView.setLayoutParams(itemParams);
      
      // Set Listener to play videos...
      mirrorWheelView.setWheelListener(this);
      mirrorWheelView.setVideoShow(false);
      // The wheel is filled from the presenter's source models, the same list addVideoView takes
      // its first path from.
      mirrorWheelView.setDataAndRelayout(presenter.getSourceModels());
      cardView.addView(mirrorWheelView);
            
    }

    /**
     * Creates the preview player for the first source model and pins it to the top of the parent.
     * onTimeout also calls it to rebuild the player.
     */
    public final void addVideoView(ConstraintLayout parent) {
      if (presenter == null) {
        return;
      }
      int parentId = parent.getId();
      
      ArrayList<JXMireLorModel> sourceModels = presenter.getSourceModels();
      // With no presenter or no source models, no player is created and videoView keeps whatever
      // it held before.
      if (sourceModels == null || sourceModels.isEmpty()) {
                return;
      }

            // Первое видео по умолчанию
            String firstPath = (String) sourceModels.get(0).getVideoPath();
            
            try {
                AssetManager assetManager = context.getAssets();
                
                // openFd throws an IOException when the path can't be opened as an asset file
                // descriptor; the catch then leaves no player added and videoView unchanged.
                AssetFileDescriptor afd = assetManager.openFd(firstPath);
                JXFastVideoView view = new JXFastVideoView(context, null, null, null, afd, 1, -1, 5, false, false);
                // Registering this view lets onTimeout and onPlaybackStart receive this player's
                // events.
                view.playbackListener = this;
                videoView = view;
                
                ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
                // The player has a top constraint but no bottom one, so it sits 30dp below the
                // parent's top edge and its height comes from the percent and the 16:9 ratio.
                params.matchConstraintPercentHeight = 0.62f;
                params.topMargin = (int) (density * 30);
                params.leftToLeft = parentId;
                params.topToTop = parentId;
                params.rightToRight = parentId;
                params.dimensionRatio = "16:9";
                view.setLayoutParams(params);
                parent.addView(view);
                
            } catch (IOException e) {
                e.printStackTrace();
            }
    }

    /**
     * The left panel takes 45% of the content width with a 115dp left margin and sits below the
     * toolbar. Its id and reference are kept because addBottomPanel anchors to it and onTimeout
     * swaps the player inside it.
     */
    public final void addLeftPanel() {
        ConstraintLayout panel = new ConstraintLayout(context);
        ViewHelper.generateId(panel);
        videoContainerId = panel.getId();
        videoContainer = panel;
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        params.matchConstraintPercentWidth = 0.45f;
        params.leftMargin = (int) (density * 115);
        params.bottomToBottom = contentLayoutId;
        params.leftToLeft = contentLayoutId;
        params.topToBottom = toolbarLayoutId;
        panel.setLayoutParams(params);
        contentLayout.addView(panel);
        
        // The player is added before the wheel, so the wheel, added last, is drawn above it where
        // the two overlap.
        addVideoView(panel);
        addMirrorWheel(panel);
    }
    
    /**
     * The left panel must come first because addBottomPanel reads videoContainerId.
     */
    public final void buildLayout() {
        addLeftPanel();
        addBottomPanel();
    }
    
    @Override
    public void initExtraViews() {
        buildLayout();
    }
    
    /**
     * Each bind method checks its view for null, so buildLayout must already have run or that
     * click is never bound.
     */
    @Override
    public void setupListeners() {
        super.setupListeners();
        bindDraftsClick();
        bindStartRecordingClick();
        bindUseTemplateClick();
    }
    
    /**
     * Empties the presenter's selection, redraws the grid, hides the start button again and tells
     * the listener the view is being left.
     */
    @Override
    public void onReturnClicked() {
        if (presenter != null) presenter.clearSelected();
        if (adapter != null) {
            presenter.clearSelected();
            adapter.notifyDataSetChanged();
        }
        if (startRecordingButton != null) startRecordingButton.setVisibility(View.INVISIBLE);
        
        TemplateListener listenerInstance = listener == null ? null : listener.get();
        if (listenerInstance != null) {
          listenerInstance.onViewDetached(this);
        }
            
    }

    @Override
    public void onAttachedToWindow() {
      super.onAttachedToWindow();
      TemplateListener listenerInstance = listener == null ? null : listener.get();
      if (listenerInstance != null) {
        listenerInstance.onMasterSmartViewAttached(this);
      }
    }
    
    /**
     * Builds a three-column grid backed by the presenter's selected models. Later add and delete
     * callbacks call notifyDataSetChanged on this adapter to redraw it.
     */
    public final void addRecyclerView(ConstraintLayout parent) {
      int parentId = parent.getId();
      RecyclerView recyclerView = new RecyclerView(context);
      ViewHelper.generateId(recyclerView);
      recyclerView.setHasFixedSize(true);
      recyclerView.setItemViewCacheSize(20);
      recyclerView.setDrawingCacheEnabled(true);
      recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
      recyclerView.addItemDecoration(new OffsetDecoration());
        
        GridLayoutManager layoutManager = new GridLayoutManager(context, 3);
        recyclerView.setLayoutManager(layoutManager);
        
        // The id is read only after generateId has set it, and addStartRecordingButton uses it
        // next.
        recyclerViewId = recyclerView.getId();
        
      ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
      params.topMargin = (int) (density * 30);
      params.leftToLeft = parentId;
      params.rightToRight = parentId;
      params.topToTop = parentId;
      parent.addView(recyclerView, params);
      
      adapter = new MirrorListAdapter(context, presenter.getSelectedModels(), this);
      recyclerView.setAdapter(adapter);

      // Touch gestures on grid items are handed to ItemTouchCallback, which is given the same
      // adapter that renders the items.
      ItemTouchCallback callback = new ItemTouchCallback(adapter);
      ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
      itemTouchHelper.attachToRecyclerView(recyclerView);
    }
    
    /**
     * The list panel fills the top 85% of the right panel; addToolbarPanel uses the bottom 15%.
     */
    public final void addListPanel(ConstraintLayout parent) {
      int parentId = parent.getId();
      ConstraintLayout listPanel = new ConstraintLayout(context);
      ViewHelper.generateId(listPanel);
      listLayoutId = listPanel.getId();
      ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
      params.matchConstraintPercentHeight = 0.85f;
      params.leftToLeft = parentId;
      params.rightToRight = parentId;
      params.topToTop = parentId;
      listPanel.setLayoutParams(params);
      parent.addView(listPanel);
      
      addRecyclerView(listPanel);
      addStartRecordingButton(listPanel);
      
    }
    
    /**
     * The toolbar strip sits below the list panel and runs to the parent's bottom, holding the
     * use-template button on the left and the drafts icon on the right.
     */
    public final void addToolbarPanel(ConstraintLayout parent) {
      int parentId = parent.getId();
      ConstraintLayout toolPanel = new ConstraintLayout(context);
      ConstraintLayout.LayoutParams params = LayoutParamsFactory.createLayoutParams(toolPanel, 
                                                                             ConstraintLayout.LayoutParams.MATCH_PARENT, 
                                                                             ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
      params.matchConstraintPercentHeight = 0.15f;
      params.leftToLeft = parentId;
      params.rightToRight = parentId;
      params.topToBottom = listLayoutId;
      params.bottomToBottom = parentId;
      toolPanel.setLayoutParams(params);
      parent.addView(toolPanel);
      
      addUseTemplateButton(toolPanel);
      addDraftsIcon(toolPanel);
    }
    
    
    /**
     * The right panel takes 35% of the content width, sits below the toolbar and runs from the
     * left panel to the content's right edge.
     */
    public final void addBottomPanel() {
      ConstraintLayout parent = new ConstraintLayout(context);
      ConstraintLayout.LayoutParams params = LayoutParamsFactory.createLayoutParams(parent, 
                                                                 ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, 
                                                                 ConstraintLayout.LayoutParams.MATCH_PARENT);
      params.matchConstraintPercentWidth = 0.35f;
      params.leftMargin = (int) (density * 10);
      params.rightMargin = (int) (density * 15);
      // This anchors to the left panel's id, so addLeftPanel must run before this method, as
      // buildLayout does; in the other order videoContainerId is still 0.
      params.leftToRight = videoContainerId;
      params.rightToRight = contentLayoutId;
      params.topToBottom = toolbarLayoutId;
      // This copies contentLayoutId, so the panel stretches to the content's bottom.
      params.bottomToBottom = params.rightToRight;
      parent.setLayoutParams(params);
      contentLayout.addView(parent);
      
      addListPanel(parent);
      addToolbarPanel(parent);
    }
    /**
     * Builds a yellow, black-bordered, rounded 100x32dp button and anchors it bottom-left in the
     * toolbar strip with a 15dp bottom margin.
     */
    public final void addUseTemplateButton(ConstraintLayout parent) {
      int parentId = parent.getId();
      Button button = new Button(context);
        ViewHelper.generateId(button);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(getResources().getColor(R.color.appThemeYellow));
        bg.setStroke((int) (1 * density), getResources().getColor(R.color.black)); // 边框
        bg.setCornerRadius(16 * density); // 半圆角
        button.setBackground(bg);
        button.setText(getResources().getString(R.string.use_template));
        button.setTextColor(0xFF000000);
        button.setTextSize(12);
        button.setPadding(0, 0, 0, 0);
        // Both the View and TextView minimums are zeroed so the default Button minimum size can't
        // enlarge the fixed 32dp by 100dp size.
        button.setMinimumHeight(0);
        button.setMinimumWidth(0);
        button.setMinHeight(0);
        button.setMinWidth(0);
        
        ConstraintLayout.LayoutParams buttonParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        // The MATCH_CONSTRAINT sizes are overwritten here with fixed pixel values, so the
        // constraints only position the button.
        buttonParams.height = (int)(32*density);
        buttonParams.width = (int)(100*density);
        buttonParams.bottomMargin = (int)(15*density);
        buttonParams.leftToLeft = parentId;
        buttonParams.bottomToBottom = parentId;
        button.setLayoutParams(buttonParams);
        useTemplateButton = button;
        parent.addView(button);

    }
    /**
     * The 30dp drafts icon sits on the right, centred between the strip's top and bottom; the 15dp
     * bottom margin pushes it slightly upward.
     */
    public final void addDraftsIcon(ConstraintLayout parent) {
      int parentId = parent.getId();
        
        ImageView button = new ImageView(context);
          ViewHelper.generateId(button);
        button.setImageResource(R.drawable.icon_drafts_sel);
        button.setScaleType(ImageView.ScaleType.FIT_CENTER);
        draftsIcon = button;
        
        ConstraintLayout.LayoutParams buttonParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        buttonParams.width = (int)(30*density);
        buttonParams.height = (int)(30*density);
        buttonParams.rightMargin = (int)(20*density);
        buttonParams.bottomMargin = (int)(15*density);
        buttonParams.rightToRight = parentId;
        buttonParams.topToTop = parentId;
        buttonParams.bottomToBottom = parentId;
        button.setLayoutParams(buttonParams);
        parent.addView(button);
    }
    
    /**
     * The button starts INVISIBLE, so it already takes its space under the grid; onSelectionAdded
     * shows it once two models are chosen.
     */
    public final void addStartRecordingButton(ConstraintLayout parent) {
      int parentId = parent.getId();
      Button button = new Button(context);
        ViewHelper.generateId(button);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(getResources().getColor(R.color.red));
        bg.setStroke((int) (1 * density), getResources().getColor(R.color.black)); // 边框
        bg.setCornerRadius(16 * density); // 半圆角
        button.setBackground(bg);
        
        button.setText(getResources().getString(R.string.start_recording));
        button.setTextColor(0xFFFFFFFF);
        button.setTextSize(12);
        button.setVisibility(View.INVISIBLE);
        button.setPadding(0, 0, 0, 0);
        button.setMinimumHeight(0);
        button.setMinimumWidth(0);
        button.setMinHeight(0);
        button.setMinWidth(0);
        
        ConstraintLayout.LayoutParams buttonParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        buttonParams.height = (int)(32*density);
        buttonParams.width = (int)(100*density);
        buttonParams.topToBottom = recyclerViewId;
        buttonParams.leftToLeft = parentId;
        button.setLayoutParams(buttonParams);
        startRecordingButton = button;
        parent.addView(button);
    }
    
    /**
     * A click calls notifyReset on the presenter, then passes the selected models to
     * onTemplateListSaved.
     */
    public final void bindDraftsClick() {
      if (draftsIcon != null) {
        draftsIcon.setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View v) {
            if (presenter != null) presenter.notifyReset();
            
            TemplateListener listenerInstance = listener == null ? null : listener.get();
            if (listenerInstance != null) {
              listenerInstance.onTemplateListSaved(presenter.getSelectedModels());
            }
          }
        });
      }
    }
    
    public final void bindStartRecordingClick() {
      if (startRecordingButton != null) {
        startRecordingButton.setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View v) {
            // The presenter is given its own selected list to play.
            if (presenter != null) presenter.playSelected(presenter.getSelectedModels());
          }
        });
      }
    }
    
    public final void bindUseTemplateClick() {
      if (useTemplateButton != null) {
        useTemplateButton.setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View v) {
            // Only the index is passed here; the grid refresh and start-button visibility are
            // handled in onSelectionAdded.
            if (presenter != null) presenter.addSelected(selectedIndex);

          }
        });
      }
    }
    
    /**
     * Removes the current player from the left panel and builds a new one. addVideoView starts
     * again from the first source model whatever selectedIndex is.
     */
    @Override
    public void onTimeout() {
        if (videoView == null) return;
        // 移除video，重新创建video
        videoContainer.removeView(videoView);
        addVideoView(videoContainer);
    }
    @Override
    public void onPlaybackStart() {
      // Each playback start reports the current selection to the listener.
      TemplateListener listenerInstance = listener == null ? null : listener.get();
      if (listenerInstance != null && presenter != null) {
        listenerInstance.onTemplateListChanged(presenter.getSelectedModels());
      }
    }
    @Override
    public void onVideoReady() {};
    @Override
    public void onFirstFrame() {};
    
    /**
     * Only a weak reference is kept, so the caller must hold the listener elsewhere or the
     * callbacks stop silently.
     */
    public void setTemplateListener(TemplateListener listener) {
      this.listener = new WeakReference<>(listener);
    }
    
    @Override
    public void onSelectionCleared() {};
    
    /**
     * Two is the threshold for recording: with one model selected the button stays hidden, and
     * adding a second shows it. The grid is redrawn either way.
     */
    @Override
    public void onSelectionAdded() {
      if (presenter != null) {
          if (presenter.getSelectedModels().size() >= 2) {
              if (startRecordingButton != null) startRecordingButton.setVisibility(View.VISIBLE);
          }
          if (adapter != null) adapter.notifyDataSetChanged();
      }
    };
    
    @Override
    public void onSelectionFull() {
      ToastUtils.show(context, context.getResources().getString(R.string.template_max_limit), 2); 
    };
    
    /**
     * Negative or out-of-range positions are ignored. With three models selected, deleting
     * position 1 leaves two and the button stays; the next delete leaves one and hides the button,
     * matching the threshold in onSelectionAdded.
     */
    @Override
    public void onItemDelete(int position) {
      if (position < 0) return;
      if (presenter.getSelectedModels().size() > position) {
        presenter.removeSelected(position);
        if (adapter != null) adapter.notifyDataSetChanged();
        if (presenter.getSelectedModels().size() < 2) {
          if (startRecordingButton != null) startRecordingButton.setVisibility(View.INVISIBLE);
        }
      }
    };
    
    @Override
    public void onItemSelected(JXMireLorWheelView view, int snapPosition, JXMireLorModel model) {
      // A repeated snap to the current position does nothing; a null model also leaves
      // selectedIndex and the player untouched.
      if (selectedIndex == snapPosition) {
        return;
      }
      if (model != null) {
            // The player is resumed before the new asset path is set.
            if (videoView != null) videoView.resume();
            selectedIndex = snapPosition;
            String path = (String) model.getVideoPath();
            if (videoView != null) videoView.setVideoAssetFileDescriptor(path);
        }
    }
    
    @Override
    public void onRestart() {
      
    }
    
    @Override
    public void onRelease() {}
    
    /**
     * Clears the presenter's selection, redraws the grid, hides the start button and snaps the
     * wheel back to position 0.
     */
    public void reset() {
        if (presenter != null) {
          presenter.resetSelection();
          presenter.clearSelected();
        }
        if (adapter != null) {
          presenter.clearSelected();
          adapter.notifyDataSetChanged();
        }
        if (startRecordingButton != null) startRecordingButton.setVisibility(View.INVISIBLE);
        if (mirrorWheelView != null) {
          mirrorWheelView.onSnapPositionSelected(0);
        }
    }
}
