/*
 * Shows a hand-gesture help panel: a title, a divider, a vertical list of posture items, a second
 * divider and a confirm text button. Tapping a list item (via onItemClick) switches to caption
 * mode. Caption mode hides the list controls and shows that posture's image plus a shrink icon;
 * tapping either of those switches back through showContent. initData prepares two five-item
 * lists, and refreshSinglePostures or refreshDoublePostures loads one of them into a single shared
 * adapter. The confirm button notifies a weakly held DismissListener.
 */
package com.pelrono.dratanix.components.cameraAbout.littleAbout.handTrackExplain;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;

import adapter.PostureAdapter;
import adapter.PostureClickListener;
import model.PostureItem;
import app.buffer.ViewUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;

public class JXHandTrackExplainView extends JXBaseConstraintLayout implements PostureClickListener {
    public TextView titleView;
    public ImageView shrinkIcon;
    public View bottomDivider;
    public TextView sureButton;
    public RecyclerView postureList;
    public ImageView captionImage;
    /**
     * Held weakly, so this view does not keep the listener alive. If nothing else references the
     * listener, confirm taps become no-ops.
     */
    public WeakReference<DismissListener> listener;

    public static final String TAG = "JXHandTrackExplainView";
    public ArrayList<PostureItem> singlePostures;
    public ArrayList<PostureItem> doublePostures;
    public CheckBox checkBox;

    /**
     * 目前适配器采用同一个对象实例
     */
    public PostureAdapter adapter;


    public JXHandTrackExplainView(@NonNull Context context) {
        super(context);
        // Attaches listeners only to those of shrinkIcon and captionImage that already exist when
        // the constructor reaches this call.
        setupShrinkClicks();
    }

    @Override
    public void initData() {
        super.initData();
        // Both arrays hold five items. The type values are copied as given.
        PostureItem[] singleArray = new PostureItem[5];
        PostureItem[] doubleArray = new PostureItem[5];
        PostureItem singlePosture = new PostureItem(0);
        PostureItem postureItem;
        singlePosture.type = 4;
        singlePosture.imageResId = R.drawable.hand_posture_single_fist;
        singlePosture.titleResId = R.string.hand_posture_type_single_fist;
        singlePosture.captionResId = R.string.hand_posture_type_single_fist_caption;
        singleArray[0] = singlePosture;

        postureItem = new PostureItem(0);
        postureItem.type = 2;
        postureItem.imageResId = R.drawable.hand_posture_single_palm;
        postureItem.titleResId = R.string.hand_posture_type_single_palm;
        postureItem.captionResId = R.string.hand_posture_type_single_palm_caption;
        singleArray[1] = postureItem;

        // Copies the palm image and title from the object stored at singleArray[1], but uses a
        // different caption. It must be built before postureItem is reassigned below.
        PostureItem duplicatedPosture = new PostureItem(0);
        duplicatedPosture.type = 2;
        duplicatedPosture.imageResId = postureItem.imageResId;
        duplicatedPosture.titleResId = postureItem.titleResId;
        duplicatedPosture.captionResId = R.string.hand_posture_type_single_palm_video_caption;

        postureItem = new PostureItem(0);
        postureItem.type = 8;
        postureItem.imageResId = R.drawable.hand_posture_single_ok;
        postureItem.titleResId = R.string.hand_posture_type_single_ok;
        postureItem.captionResId = R.string.hand_posture_type_single_ok_caption;
        singleArray[2] = postureItem;

        postureItem = new PostureItem(0);
        postureItem.type = 32;
        postureItem.imageResId = R.drawable.hand_posture_double_good;
        postureItem.titleResId = R.string.hand_posture_type_double_good;
        postureItem.captionResId = R.string.hand_posture_type_double_good_caption;
        singleArray[3] = postureItem;

        postureItem = new PostureItem(0);
        postureItem.type = 16;
        postureItem.imageResId = R.drawable.hand_posture_double_l;
        postureItem.titleResId = R.string.hand_posture_type_double_l;
        postureItem.captionResId = R.string.hand_posture_type_double_l_caption;
        singleArray[4] = postureItem;

        singlePostures = new ArrayList<>();
        // Indices 0, 2, 3 and 4 reuse the same objects as the single list, so changing one of
        // those items changes it in both lists. Only index 1 differs.
        doubleArray[0] = singlePosture;
        doubleArray[1] = duplicatedPosture;
        doubleArray[2] = singleArray[2];
        doubleArray[3] = singleArray[3];
        doubleArray[4] = singleArray[4];

        // Arrays.asList only wraps the array; addAll copies the references into a resizable list.
        singlePostures.addAll(Arrays.asList(singleArray));
        doublePostures = new ArrayList<>();
        doublePostures.addAll(Arrays.asList(doubleArray));
    }

    public interface DismissListener {
        /**
         * 点击了确定按钮
         */
        void onSure();
    }

    @Override
    public void initViews() {
        applyBaseStyle();
        TextView titleView = new TextView(getContext());
        ViewUtils.generateId(titleView);
        this.titleView = titleView;
        int titleViewId = titleView.getId();
        titleView.setText(R.string.gesture_control_dlg_title);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(16);
        titleView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        titleView.setSingleLine();
        ConstraintLayout.LayoutParams titlePara = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titlePara.leftToLeft = parentId;
        titlePara.rightToRight = parentId;
        titlePara.topToTop = parentId;
        titlePara.topMargin = (int)(8 * density);
        addView(titleView, titlePara);

        ImageView shrinkIcon = new ImageView(getContext());
        ViewUtils.generateId(shrinkIcon);
        this.shrinkIcon = shrinkIcon;
        shrinkIcon.setImageResource(R.drawable.hand_gesture_type_caption_shrink);
        // Starts hidden; only showCaption reveals it.
        shrinkIcon.setVisibility(View.INVISIBLE);
        ConstraintLayout.LayoutParams shrinkPara = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        shrinkPara.rightToRight = parentId;
        shrinkPara.topToTop = parentId;
        shrinkPara.topMargin = (int)(5 * density);
        shrinkPara.rightMargin = (int)(8 * density);
        addView(shrinkIcon, shrinkPara);

        View divider1 = new View(getContext());
        ViewUtils.generateId(divider1);
        divider1.setBackground(getContext().getResources().getDrawable(R.color.white));
        int divider1Id = divider1.getId();
        ConstraintLayout.LayoutParams dividerPara1 = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(1 * density));
        dividerPara1.topToBottom = titleViewId;
        dividerPara1.leftToLeft = parentId;
        dividerPara1.rightToRight = parentId;
        dividerPara1.topMargin = (int)(8 * density);
        addView(divider1, dividerPara1);

        TextView sureButton = new TextView(getContext());
        ViewUtils.generateId(sureButton);
        this.sureButton = sureButton;
        int sureButtonId = sureButton.getId();
        sureButton.setText(R.string.sure);
        sureButton.setTextColor(Color.WHITE);
        sureButton.setTextSize(16);
        sureButton.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        sureButton.setSingleLine();
        sureButton.setOnClickListener(createSureClickListener());
        ConstraintLayout.LayoutParams sureButtonPara = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        sureButtonPara.leftToLeft = parentId;
        sureButtonPara.rightToRight = parentId;
        sureButtonPara.bottomToBottom = parentId;
        sureButtonPara.bottomMargin = (int)(8 * density);
        addView(sureButton, sureButtonPara);

        View divider2 = new View(getContext());
        ViewUtils.generateId(divider2);
        this.bottomDivider = divider2;
        divider2.setBackground(getContext().getResources().getDrawable(R.color.white));
        int divider2Id = divider2.getId();
        ConstraintLayout.LayoutParams dividerPara2 = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(1 * density));
        dividerPara2.bottomToTop = sureButtonId;
        dividerPara2.leftToLeft = parentId;
        dividerPara2.rightToRight = parentId;
        dividerPara2.bottomMargin = (int)(8 * density);
        addView(divider2, dividerPara2);


        RecyclerView postureList = new RecyclerView(getContext());
        ViewUtils.generateId(postureList);
        // The default animator is a DefaultItemAnimator. Turning off change animations stops
        // rebound items from cross-fading.
        SimpleItemAnimator animator = (DefaultItemAnimator) postureList.getItemAnimator();
        if (animator != null) {
            animator.setSupportsChangeAnimations(false);
        }
        this.postureList = postureList;
        // Match-constraint height makes the list fill exactly the space between the two dividers.
        ConstraintLayout.LayoutParams listPara = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        listPara.rightToRight = parentId;
        listPara.leftToLeft = parentId;
        listPara.topToBottom = divider1Id;
        listPara.bottomToTop = divider2Id;
        addView(postureList, listPara);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        postureList.setLayoutManager(layoutManager);

        ImageView captionImage = new ImageView(getContext());
        ViewUtils.generateId(captionImage);
        this.captionImage = captionImage;
        captionImage.setVisibility(View.INVISIBLE);
        ConstraintLayout.LayoutParams captionImagePara = new ConstraintLayout.LayoutParams(0, 0);
        // A fixed 200dp square (600 px at density 3.0), centred horizontally and between divider1
        // and the parent bottom. It overlaps the list area and is visible only in caption mode.
        captionImagePara.height = captionImagePara.width = (int)(200 * density);
        captionImagePara.leftToLeft = parentId;
        captionImagePara.rightToRight = parentId;
        captionImagePara.topToBottom = divider1Id;
        captionImagePara.bottomToBottom = parentId;
        addView(captionImage, captionImagePara);
    }

    private View.OnClickListener createSureClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing if setListener was never called or the listener has been collected.
                // The view does not hide itself here.
                if (listener != null && listener.get() != null) {
                    listener.get().onSure();
                }
            }
        };
    }

    /**
     * 针对外界更改界面背景的动作可重写此函数完成自定义
     */
    public void setHighlight(int gestureKind, boolean highlight) {
        // Passes gestureKind unchanged to ViewUtils. true selects the highlight call; false
        // selects the plain background call.
        if (highlight) {
            ViewUtils.setHighlightColor(this, gestureKind);
        } else {
            ViewUtils.setBackgroundColor(this, gestureKind);
        }
    }

    /**
     * The first call of either refresh method creates the adapter, with this view as click
     * listener, and attaches it. Later calls only swap the data, so switching between the single
     * and double lists reuses one adapter. postureList must already exist.
     */
    public void refreshSinglePostures() {
        if (adapter == null) {
            adapter = new PostureAdapter(singlePostures, this);
            postureList.setAdapter(adapter);
        } else {
            adapter.setData(singlePostures);
            adapter.notifyDataSetChanged();
        }
    }

    public void refreshDoublePostures() {
        if (adapter == null) {
            adapter = new PostureAdapter(doublePostures, this);
            postureList.setAdapter(adapter);
        } else {
            adapter.setData(doublePostures);
            adapter.notifyDataSetChanged();
        }
    }

    public JXHandTrackExplainView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setupShrinkClicks();
    }

    public void setListener(DismissListener listener) {
        // A null listener is still wrapped. get() then returns null, and the confirm click ignores
        // it.
        this.listener = new WeakReference<>(listener);
    }

    /**
     * The exact reverse of showCaption's visibility changes. Each view is null-checked, so this
     * can run before the views exist.
     */
    public final void showContent() {
        if (titleView != null) titleView.setVisibility(VISIBLE);
        if (postureList != null) postureList.setVisibility(VISIBLE);
        if (checkBox != null) checkBox.setVisibility(VISIBLE);
        if (bottomDivider != null) bottomDivider.setVisibility(VISIBLE);
        if (sureButton != null) sureButton.setVisibility(VISIBLE);
        if (shrinkIcon != null) shrinkIcon.setVisibility(INVISIBLE);
        if (captionImage != null) captionImage.setVisibility(INVISIBLE);
    }

    /**
     * item is dereferenced only when captionImage exists, and then it must be non-null.
     */
    public final void showCaption(PostureItem item) {
        if (titleView != null) titleView.setVisibility(INVISIBLE);
        if (postureList != null) postureList.setVisibility(INVISIBLE);
        if (checkBox != null) checkBox.setVisibility(INVISIBLE);
        if (bottomDivider != null) bottomDivider.setVisibility(INVISIBLE);
        if (sureButton != null) sureButton.setVisibility(INVISIBLE);
        if (shrinkIcon != null) shrinkIcon.setVisibility(VISIBLE);
        if (captionImage != null) {
            captionImage.setVisibility(VISIBLE);
            captionImage.setImageResource(item.imageResId);
        }
    }

    @Override
    public void onItemClick(Object object, View v) {
        // Any object other than a PostureItem throws ClassCastException here.
        PostureItem item = (PostureItem) object;
        showCaption(item);
    }

    private void setupShrinkClicks() {
        if (shrinkIcon != null) {
            shrinkIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isShown also requires every ancestor to be visible, so taps are ignored
                    // while the panel itself is hidden.
                    if (shrinkIcon.isShown()) {
                        showContent();
                    }
                }
            });
        }
        if (captionImage != null) {
            captionImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (captionImage.isShown()) {
                        showContent();
                    }
                }
            });
        }
    }
}
