/*
 * Shows a gesture-picker panel: a title, a vertical list of gesture items between two thin
 * dividers, and a confirm button, plus a large gesture image and a shrink icon that take over when
 * an item is picked. initData fills two item lists, addChildViews builds and constrains the
 * children, and bindDefaultItems or bindVideoItems hands one list to the adapter. Tapping a list
 * item reaches onItemClick through the adapter and switches to the single-image view via
 * showGesture; tapping the image or shrink icon calls restoreControls to bring the list back.
 * Confirm taps go to a weakly held OnConfirmListener.
 */
package com.pelrono.dratanix.components.cameraAbout.littleAbout.EvteMexView;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DefaultItemAnimator;

import app.gesture.EvteMexAdapter;
import app.gesture.OnGestureClickListener;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;

import views.ViewHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;

import model.GestureItem;

public class JXEvteMexView extends JXBaseConstraintLayout implements OnGestureClickListener {

    public static final String TAG = "JXEvteMexView";

    public TextView titleView;
    public CheckBox separator;
    public View bottomDivider;
    public TextView confirmButton;
    public ImageView shrinkIcon;
    public ImageView gestureImage;

    public RecyclerView recyclerView;
    public EvteMexAdapter adapter;

    /**
     * Filled by initData; the two lists share four of their five item objects, so editing a shared
     * item changes both lists.
     */
    public ArrayList<GestureItem> defaultItems;
    public ArrayList<GestureItem> videoItems;

    /**
     * Held weakly, so this view does not keep the listener alive; the caller must keep its own
     * strong reference or confirm taps are dropped.
     */
    public WeakReference<OnConfirmListener> listener;

    public JXEvteMexView(@NonNull Context context) {
        super(context);
        initClickListeners();
    }

    public JXEvteMexView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initClickListeners();
    }

    /**
     * Adapter callback; the cast requires the adapter to pass GestureItem objects, otherwise a
     * ClassCastException is thrown.
     */
    @Override
    public void onItemClick(Object item, View view) {
        GestureItem gestureItem = (GestureItem) item;
        showGesture(gestureItem);
    }

    @Override
    public void initData() {
        super.initData();
        GestureItem singleFist = new GestureItem();
        singleFist.type = 4;
        singleFist.iconRes = R.drawable.hand_posture_single_fist;
        singleFist.titleRes = R.string.hand_posture_type_single_fist;
        singleFist.captionRes = R.string.hand_posture_type_single_fist_caption;

        GestureItem singlePalm = new GestureItem();
        singlePalm.type = 2;
        singlePalm.iconRes = R.drawable.hand_posture_single_palm;
        singlePalm.titleRes = R.string.hand_posture_type_single_palm;
        singlePalm.captionRes = R.string.hand_posture_type_single_palm_caption;

        GestureItem singlePalmVideo = new GestureItem();
        singlePalmVideo.type = 2;
        singlePalmVideo.iconRes = R.drawable.hand_posture_single_palm;
        singlePalmVideo.titleRes = R.string.hand_posture_type_single_palm;
        singlePalmVideo.captionRes = R.string.hand_posture_type_single_palm_video_caption;

        GestureItem singleOK = new GestureItem();
        singleOK.type = 8;
        singleOK.iconRes = R.drawable.hand_posture_single_ok;
        singleOK.titleRes = R.string.hand_posture_type_single_ok;
        singleOK.captionRes = R.string.hand_posture_type_single_ok_caption;

        GestureItem doubleGood = new GestureItem();
        doubleGood.type = 32;
        doubleGood.iconRes = R.drawable.hand_posture_double_good;
        doubleGood.titleRes = R.string.hand_posture_type_double_good;
        doubleGood.captionRes = R.string.hand_posture_type_double_good_caption;

        GestureItem doubleL = new GestureItem();
        doubleL.type = 16;
        doubleL.iconRes = R.drawable.hand_posture_double_l;
        doubleL.titleRes = R.string.hand_posture_type_double_l;
        doubleL.captionRes = R.string.hand_posture_type_double_l_caption;

        // New lists are made on every call, so rerunning initData replaces the lists rather than
        // appending to them.
        this.defaultItems = new ArrayList<>();
        defaultItems.addAll(Arrays.asList(new GestureItem[]{singleFist, singlePalm, singleOK, doubleGood, doubleL}));

        this.videoItems = new ArrayList<>();
        videoItems.addAll(Arrays.asList(new GestureItem[]{singleFist, singlePalmVideo, singleOK, doubleGood, doubleL}));
    }

    @Override
    public void addChildViews() {
        // Removing existing children first lets addChildViews run again without stacking duplicate
        // views.
        clearChildViews();

        TextView titleView = new TextView(getContext());
        // Ids are assigned before any getId call because later siblings constrain against these
        // ids.
        ViewHelper.assignId(titleView);
        this.titleView = titleView;
        int titleId = titleView.getId();
        titleView.setText(R.string.gesture_control_dlg_title);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(16);
        titleView.setTextAlignment(TEXT_ALIGNMENT_CENTER);
        titleView.setSingleLine();
        ConstraintLayout.LayoutParams titleParams =
            new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT);
        titleParams.leftToLeft = parentId;
        titleParams.rightToRight = parentId;
        titleParams.topToTop = parentId;
        // Margins are dp values converted with density; e.g. at density 3, 8 * 3 gives 24 px.
        titleParams.topMargin = (int) (8 * density);
        addView(titleView, titleParams);

        // right top icon
        ImageView shrinkIcon = new ImageView(getContext());
        ViewHelper.assignId(shrinkIcon);
        this.shrinkIcon = shrinkIcon;
        shrinkIcon.setImageResource(R.drawable.hand_gesture_type_caption_shrink);
        // Stays hidden until showGesture runs; restoreControls hides it again.
        shrinkIcon.setVisibility(View.INVISIBLE);
        ConstraintLayout.LayoutParams shrinkParams =
                new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT,
                        ConstraintLayout.LayoutParams.WRAP_CONTENT);
        shrinkParams.rightToRight = parentId;
        shrinkParams.topToTop = parentId;
        shrinkParams.topMargin = (int) (5 * density);
        shrinkParams.rightMargin = (int) (8 * density);
        addView(shrinkIcon, shrinkParams);

        // One-dp white rule under the title; the list's top edge is anchored to it.
        View dividerTop1 = new View(getContext());
        ViewHelper.assignId(dividerTop1);
        dividerTop1.setBackground(getContext().getResources().getDrawable(R.color.white));
        int dividerTop1Id = dividerTop1.getId();
        ConstraintLayout.LayoutParams dividerTop1Params =
                new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT,
                        (int) (1 * density));
        dividerTop1Params.topToBottom = titleId;
        dividerTop1Params.leftToLeft = parentId;
        dividerTop1Params.rightToRight = parentId;
        dividerTop1Params.topMargin = (int) (8 * density);
        addView(dividerTop1, dividerTop1Params);

        // BottomViews
        TextView confirmButton = new TextView(getContext());
        ViewHelper.assignId(confirmButton);
        this.confirmButton = confirmButton;
        int confirmButtonId = confirmButton.getId();
        confirmButton.setText(R.string.sure);
        confirmButton.setTextColor(Color.WHITE);
        confirmButton.setTextSize(16);
        confirmButton.setTextAlignment(TEXT_ALIGNMENT_CENTER);
        confirmButton.setSingleLine();
        confirmButton.setOnClickListener(createConfirmListener());
        ConstraintLayout.LayoutParams confirmButtonParams =
                new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT,
                        ConstraintLayout.LayoutParams.WRAP_CONTENT);
        confirmButtonParams.leftToLeft = parentId;
        confirmButtonParams.rightToRight = parentId;
        // The confirm button is pinned to the bottom edge and the bottom divider hangs from it, so
        // the bottom stack is laid out upward from the button.
        confirmButtonParams.bottomToBottom = parentId;
        confirmButtonParams.bottomMargin = (int) (8 * density);
        addView(confirmButton, confirmButtonParams);

        View dividerBottom = new View(getContext());
        ViewHelper.assignId(dividerBottom);
        this.bottomDivider = dividerBottom;
        dividerBottom.setBackground(getContext().getResources().getDrawable(R.color.white));
        int dividerBottomIdnoId = dividerBottom.getId();
        ConstraintLayout.LayoutParams dividerBottomParams =
                new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT,
                        (int) (1 * density));
        dividerBottomParams.bottomToTop = confirmButtonId;
        dividerBottomParams.leftToLeft = parentId;
        dividerBottomParams.rightToRight = parentId;
        dividerBottomParams.bottomMargin = (int) (8 * density);
        addView(dividerBottom, dividerBottomParams);

        // 列表视图
        RecyclerView recyclerView = new RecyclerView(getContext());
        ViewHelper.assignId(recyclerView);
        // The cast assumes the RecyclerView still has its default animator. Turning off change
        // animations makes notifyChanged rebind rows in place without the default cross-fade.
        DefaultItemAnimator animator = (DefaultItemAnimator) recyclerView.getItemAnimator();
        animator.setSupportsChangeAnimations(false);
        this.recyclerView = recyclerView;
        // MATCH_CONSTRAINT height, with top and bottom anchored to the two dividers, makes the
        // list fill exactly the gap between them.
        ConstraintLayout.LayoutParams recyclerParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        recyclerParams.leftToLeft = parentId;
        recyclerParams.rightToRight = parentId;
        recyclerParams.topToBottom = dividerTop1Id;
        recyclerParams.bottomToTop = dividerBottomIdnoId;
        addView(recyclerView, recyclerParams);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        ImageView imageView = new ImageView(getContext());
        ViewHelper.assignId(imageView);
        this.gestureImage = imageView;
        imageView.setVisibility(View.INVISIBLE);
        // Width and height are overwritten below with 200 dp, e.g. 600 px at density 3. The square
        // is centered horizontally in the space from the top divider to the bottom edge. Added
        // last, it draws above the list.
        ConstraintLayout.LayoutParams gestureImageParams = new ConstraintLayout.LayoutParams(0, 0);
        gestureImageParams.width = (int) (200 * density);
        gestureImageParams.height = (int) (200 * density);
        gestureImageParams.leftToLeft = parentId;
        gestureImageParams.rightToRight = parentId;
        gestureImageParams.topToBottom = dividerTop1Id;
        gestureImageParams.bottomToBottom = parentId;
        addView(gestureImage, gestureImageParams);
    }

    /**
     * Builds a new listener on each call. It reads the listener field at click time, so a later
     * setListener call affects a button wired earlier, and a missing or collected listener turns
     * the tap into a no-op.
     */
    public final OnClickListener createConfirmListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null || listener.get() == null)
                    return;

                listener.get().onConfirm();
            }
        };
    }

    /**
     * Each handler is attached only if its view already exists when this runs. Both handlers act
     * only while their view is shown, which also requires every ancestor to be visible.
     */
    public final void initClickListeners() {
        if (shrinkIcon != null) {
            shrinkIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (shrinkIcon.isShown()) {
                        restoreControls();
                    }
                }
            });
        }
        if (gestureImage != null) {
            gestureImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (gestureImage.isShown()) {
                        restoreControls();
                    }
                }
            });
        }
    }

    public void setListener(OnConfirmListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    /**
     * Fades the whole panel rather than individual children; the duration goes straight to
     * ViewHelper.
     */
    public void animateCaption(int animHideTime, boolean isShow) {
        if (isShow) {
            ViewHelper.fadeIn(this, animHideTime);
        } else {
            ViewHelper.fadeOut(this, animHideTime);
        }
    }

    /**
     * Needs initData and addChildViews to have run first, since it uses defaultItems and
     * recyclerView. The first bind creates the adapter with this view as its click listener. Later
     * binds keep that adapter and swap its items, so switching between the default and video lists
     * reuses one adapter.
     */
    public void bindDefaultItems() {
        if (adapter == null) {
            adapter = new EvteMexAdapter(this.defaultItems, this);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.replaceItems(defaultItems);
            adapter.notifyChanged();
        }
    }

    /**
     * Uses INVISIBLE rather than GONE, so the hidden controls keep their space and the constraints
     * between the dividers stay intact. Only the image and the shrink icon become visible, with
     * the image showing the picked item's icon.
     */
    public final void showGesture(GestureItem item) {
        if (titleView != null)
            titleView.setVisibility(View.INVISIBLE);
        if (recyclerView != null)
            recyclerView.setVisibility(View.INVISIBLE);
        if (separator != null)
            separator.setVisibility(View.INVISIBLE);
        if (bottomDivider != null)
            bottomDivider.setVisibility(View.INVISIBLE);
        if (confirmButton != null)
            confirmButton.setVisibility(View.INVISIBLE);

        if (shrinkIcon != null)
            shrinkIcon.setVisibility(View.VISIBLE);
        if (gestureImage != null) {
            gestureImage.setVisibility(VISIBLE);
            gestureImage.setImageResource(item.iconRes);
        }
    }

    /**
     * Exact inverse of showGesture's visibility changes; the gesture image keeps its last picture
     * while hidden.
     */
    public final void restoreControls() {
        if (titleView != null)
            titleView.setVisibility(View.VISIBLE);
        if (recyclerView != null)
            recyclerView.setVisibility(View.VISIBLE);
        if (separator != null)
            separator.setVisibility(View.VISIBLE);
        if (bottomDivider != null)
            bottomDivider.setVisibility(View.VISIBLE);
        if (confirmButton != null)
            confirmButton.setVisibility(View.VISIBLE);

        if (shrinkIcon != null)
            shrinkIcon.setVisibility(View.INVISIBLE);
        if (gestureImage != null)
            gestureImage.setVisibility(View.INVISIBLE);
    }

    /**
     * Same flow as bindDefaultItems but with videoItems; whichever bind runs first decides the
     * adapter's initial list.
     */
    public void bindVideoItems() {
        if (adapter == null) {
            adapter = new EvteMexAdapter(this.videoItems, this);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.replaceItems(videoItems);
            adapter.notifyChanged();
        }
    }

    /**
     * Fired by the confirm button through the weak reference in listener.
     */
    public interface OnConfirmListener {
        void onConfirm();
    }
}
