/*
 * Shows a centred white card with a close icon, a title, a phone-keypad text field and a confirm
 * label, inside a full-size layout that slides vertically by its translationY. setupViews builds
 * the card through initViews and parks the layout screenHeight below its rest position.
 * showWithAnimation slides it to 0 and then focuses the field and asks for the soft keyboard.
 * dismissWithAnimation hides the keyboard, slides the layout back down and removes it from its
 * parent. Close, confirm, the keyboard's done or Enter key, and a release on the area around the
 * card each reach the weakly held AddressInputListener.
 */
package com.pelrono.dratanix.activitys.videoFrameTransformAbout.appToApp.view.addressInputView;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;
import com.pelrono.dratanix.components.publicAbout.cleanableEditText.JXCleanableEditText;

import drawables.BackgroundFactory;
import views.ViewHelper;

import java.lang.ref.WeakReference;

/**
 * Dialog for entering an address.
 * Slides in from bottom with animation.
 */
public class JXATAInputView extends JXBaseConstraintLayout implements View.OnClickListener {

    /**
     * Held weakly so this view does not keep the host alive; every callback checks both the
     * reference and its target, so events before setListener, or after the listener is collected,
     * are silently dropped.
     */
    public WeakReference<AddressInputListener> listenerRef;

    /**
     * Filled by addContainerLayout; dismissWithAnimation reads its translationY as the start value
     * of the slide-out.
     */
    public JXBaseConstraintLayout containerLayout;
    /**
     * Set by addInputEditText; both submit paths read its text, and addConfirmButton anchors the
     * button below its id.
     */
    public EditText inputEditText;
    public TextView confirmButton;
    public JXBaseConstraintLayout titleBar;
    /**
     * Set by addTitleBar; onClick compares a clicked view's id against this one to detect a close.
     */
    public ImageView closeButton;

    public interface AddressInputListener {
        void onAddressSubmitted(String address);
        void onCloseClicked();
        void onOutsideTouched();
    }

    /**
     * Unlike the two-argument constructor, this one does not call setupClickListeners; the buttons
     * still get their listener when addTitleBar and addConfirmButton create them.
     */
    public JXATAInputView(@NonNull Context context) {
        super(context);
    }

    public JXATAInputView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Binds only views that already exist: while closeButton and confirmButton are null it
        // does nothing, and the bindings made when those views are built apply instead.
        setupClickListeners();
    }

    public static WeakReference<AddressInputListener> getListenerRef(JXATAInputView view) {
        return view.listenerRef;
    }

    public static EditText getInputEditText(JXATAInputView view) {
        return view.inputEditText;
    }

    public static Context getAnimContext(JXATAInputView view) {
        return view.context;
    }

    public static Context getHostContext(JXATAInputView view) {
        return view.context;
    }

    /**
     * Replaces any earlier listener; because only a weak reference is kept, the caller must hold
     * the listener strongly elsewhere or the callbacks stop.
     */
    public void setListener(AddressInputListener listener) {
        listenerRef = new WeakReference<>(listener);
    }

    // ============================================================================================================
    // 编排 view 信息
    // ============================================================================================================

    @Override
    public void setupViews() {
        setDialogBackgroundStyle(
                    0
                );

        initViews();

        // Starts one full screenHeight below its rest position, so the layout is off-screen until
        // showWithAnimation animates translationY from that value to 0.
        setTranslationY(screenHeight);
    }

    // ============================================================================================================
    // 点击事件
    // ============================================================================================================

    @Override
    public void onClick(View v) {
        if(listenerRef != null && listenerRef.get() != null) {
            // A click is ignored when no live listener is set; otherwise the view is matched by id
            // against the close and confirm buttons.
            if(v.getId() == closeButton.getId()) {
                // 当前点击事件的处理逻辑
                listenerRef.get().onCloseClicked();
            } else if(v.getId() == confirmButton.getId()) {
                // 当前点击事件的处理逻辑
                String address = inputEditText.getText().toString().replace(" ", "");
                // Every space is removed, e.g. "12 34 5" becomes "12345"; an empty field is still
                // submitted, as an empty string.
                listenerRef.get().onAddressSubmitted(address);
            }
        }
    }

    /**
     * Receives touches that no child consumed; the card swallows its own touches, so this handles
     * the area around the card. It returns true for every action so the whole gesture stays here,
     * but notifies the listener only on ACTION_UP, once per gesture; a cancelled gesture notifies
     * nothing.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    
        // 将事件传递给父类
        super.onTouchEvent(event);
        
        if(event.getAction() == MotionEvent.ACTION_UP) {
            if(listenerRef != null && listenerRef.get() != null) {
                // 监听外部点击的作用
                listenerRef.get().onOutsideTouched();
            }

            // Calling performClick on release lets accessibility services see the tap as a click.
            performClick();
        }
        
        // 消费掉这个事件，即拦截掉这个事件
        return true;
    }
    
    @Override
    public boolean performClick() {
        super.performClick();
        return true;
    }

    // ============================================================================================================
    // 动画
    // ============================================================================================================

    public void showWithAnimation() {

        // 创建显示的动画效果
        ValueAnimator animator = ValueAnimator.ofFloat(screenHeight, 0);
        animator.setDuration(200);
        // Each frame moves this whole layout, not just the card, by the animated value.
        animator.addUpdateListener(valueAnimator -> {
            JXATAInputView.this.applyEnterTranslation(valueAnimator);
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(@NonNull Animator animation) {}

            @Override
            public void onAnimationEnd(@NonNull Animator animator) {
                // 到这个位置的时候弹出了输入键盘
                if(JXATAInputView.this.inputEditText != null) {
                    JXATAInputView.this.inputEditText.requestFocus();
                    InputMethodManager imm = (InputMethodManager) JXATAInputView.this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(JXATAInputView.this.inputEditText, InputMethodManager.SHOW_IMPLICIT);
                }
            }

            @Override
            public void onAnimationCancel(@NonNull Animator animator) {}

            @Override
            public void onAnimationRepeat(@NonNull Animator animator) {}
        });
        // The start value is always screenHeight, not the current translationY, so calling this
        // while the view is already shown snaps it down before it slides up again.
        animator.start();
    }

    /**
     * Slides from the card's translationY down to screenHeight and then detaches the view, so it
     * must be added to a parent again before it can be shown.
     */
    public void dismissWithAnimation() {

        // 创建隐藏的动画效果
        ValueAnimator animator = ValueAnimator.ofFloat(containerLayout.getTranslationY(), screenHeight);
        animator.setDuration(200);
        animator.addUpdateListener(valueAnimator -> {
            applyExitTranslation(valueAnimator);
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(@NonNull Animator animator) {
                // The keyboard is hidden as the slide starts, using this view's window token, so
                // it retracts while the panel moves rather than after removal.
                InputMethodManager imm = (InputMethodManager) JXATAInputView.getHostContext(JXATAInputView.this).getSystemService(Context.INPUT_METHOD_SERVICE);
                if(imm != null) {
                    imm.hideSoftInputFromWindow(JXATAInputView.this.getWindowToken(), 0);
                }
            }

            @Override
            public void onAnimationEnd(@NonNull Animator animation) {
                // Removal happens only while the view still has a parent, so a second dismiss
                // finishing after the first does not fail on a null parent.
                if(getParent() != null) {
                    ((ViewGroup) getParent()).removeView(JXATAInputView.this);
                }
            }

            @Override
            public void onAnimationCancel(@NonNull Animator animator) {}

            @Override
            public void onAnimationRepeat(@NonNull Animator animator) {}
        });
        animator.start();
    }

    private void applyExitTranslation(ValueAnimator animation) {
        float translationY = (float) animation.getAnimatedValue();
        setTranslationY(translationY);
    }

    private void applyEnterTranslation(ValueAnimator animation) {
        float value = (float) animation.getAnimatedValue();

        setTranslationY(value);
    }

    // ============================================================================================================
    // 初始化视图
    // ============================================================================================================

    public final void initViews() {
        // Order matters: every step after the first reads a field set by an earlier one, namely
        // containerLayout, then titleBar's id, then inputEditText's id.
        addContainerLayout();
        addTitleBar();
        addInputEditText();
        addConfirmButton();
    }

    @SuppressLint("ClickableViewAccessibility")
    public final JXBaseConstraintLayout addContainerLayout() {
        
        // 容器选项
        JXBaseConstraintLayout containerLayout = new JXBaseConstraintLayout(context);
        containerLayout.setRoundedBackground(
                    10,
                    0,
                    getResources().getColor(R.color.transparent),
                    0xffffffff,
                    0xFF
                );
        // touch 事件进行拦截，不需要做任何事情
        containerLayout.setOnTouchListener(new OnTouchListener() {
            // Consuming every touch on the card keeps taps on its empty areas from reaching
            // onTouchEvent, where they would be reported as outside touches.
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return true;
            }
        });
        this.containerLayout = containerLayout;

        // 改变约束
        ConstraintLayout.LayoutParams containerLayoutLayoutParams = new ConstraintLayout.LayoutParams(
                    0,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT
                );
        // The width of 0 is a match-constraint width with percent 0.78 of this layout, e.g. 780 px
        // when the layout is 1000 px wide.
        containerLayoutLayoutParams.matchConstraintPercentWidth = 0.78f;
        // Top and bottom are both pinned to the parent, so this margin lifts the centred card: in
        // a 2000 px tall layout with screenHeight 2000 the margin is 300 px, and the card's centre
        // sits 850 px from the top instead of 1000.
        containerLayoutLayoutParams.bottomMargin = (int) (screenHeight * 0.15);
        containerLayoutLayoutParams.leftToLeft = parentId;
        containerLayoutLayoutParams.rightToRight = parentId;
        containerLayoutLayoutParams.topToTop = parentId;
        containerLayoutLayoutParams.bottomToBottom = parentId;
        containerLayout.setLayoutParams(containerLayoutLayoutParams);
        this.addView(containerLayout);
        return containerLayout;
    }

    public final void addTitleBar() {
        
        // Requires addContainerLayout to have run first; containerLayout is null before that.
        JXBaseConstraintLayout containerLayout = this.containerLayout;
        int containerLayoutId = containerLayout.getId();

        // 标题栏的创建
        JXBaseConstraintLayout titleBar = new JXBaseConstraintLayout(context);
        // The id is read straight after construction; unlike the icon and text below, this view is
        // not passed to ViewHelper.assignViewId here.
        int titleBarId = titleBar.getId();
        this.titleBar = titleBar;

        ConstraintLayout.LayoutParams layoutParams = new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT
                );
        layoutParams.leftToLeft = containerLayoutId;
        layoutParams.rightToRight = containerLayoutId;
        // With no bottom constraint, the bar sits at the card's top and takes its height from its
        // content.
        layoutParams.topToTop = containerLayoutId;
        titleBar.setLayoutParams(layoutParams);
        containerLayout.addView(titleBar);

        // 关闭图标
        ImageView closeIcon = new ImageView(context);
        ViewHelper.assignViewId(closeIcon);
        closeIcon.setImageResource(R.drawable.home_close);
        closeIcon.setFocusable(false);
        // The click is bound here, and onClick tells this icon apart from the confirm button by
        // id.
        closeIcon.setOnClickListener(this);

        this.closeButton = closeIcon;

        ConstraintLayout.LayoutParams closeIconLayoutParams = new LayoutParams(
                    0,
                    0
                );
        closeIconLayoutParams.leftToLeft = titleBarId;
        closeIconLayoutParams.topToTop = titleBarId;
        closeIconLayoutParams.bottomToBottom = titleBarId;
        closeIconLayoutParams.matchConstraintPercentWidth = 0.06f;
        // Both sizes are match-constraint; the ratio "W,1:1" derives the width from the height, so
        // the icon stays square.
        closeIconLayoutParams.dimensionRatio = "W,1:1";
        // 7 dp is converted by density and truncated, e.g. a density of 2.75 gives 19 px.
        closeIconLayoutParams.leftMargin = (int) (density * 7f);
        closeIconLayoutParams.topMargin = (int) (density * 7f);
        closeIconLayoutParams.bottomMargin = (int) (density * 7f);
        titleBar.addView(closeIcon, closeIconLayoutParams);

        // 标题
        TextView text = new TextView(context);
        ViewHelper.assignViewId(text);
        text.setText(R.string.app_to_app_input_view_title);
        // The title spans the whole bar, so its text is centred across the full width rather than
        // in the space beside the icon.
        text.setGravity(Gravity.CENTER);
        text.setTextSize(14);
        text.setTextColor(0xFF000000);

        ConstraintLayout.LayoutParams textParams = new ConstraintLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT
                );
        textParams.leftToLeft = titleBarId;
        textParams.rightToRight = titleBarId;
        textParams.topToTop = titleBarId;
        textParams.bottomToBottom = titleBarId;
        titleBar.addView(text, textParams);
    }

    public final void addInputEditText() {
        
        JXBaseConstraintLayout containerLayout = this.containerLayout;
        int containerLayoutId = containerLayout.getId();

        // 创建输入框
        EditText input = new JXCleanableEditText(context);
        ViewHelper.assignViewId(input);
        input.setHint(R.string.app_to_app_input_view_hints);
        input.setBackgroundDrawable(BackgroundFactory.createBackground(getResources().getColor(R.color.edit_text_bg_color), 0, 2, (int) (35 * density)));
        // Padding is in raw pixels, unlike the density-scaled margins, so it looks smaller on
        // denser screens.
        input.setPadding(20, 30, 20, 30);
        input.setTextSize(16);
        input.setEllipsize(TextUtils.TruncateAt.END);
        // The phone input type brings up a phone-style numeric keyboard.
        input.setInputType(InputType.TYPE_CLASS_PHONE);
        // Keyboard submit path: either the done action or an Enter key-down submits the same
        // space-stripped text as the confirm button.
        input.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 获取到了输入法按钮点击事件
                if (actionId == EditorInfo.IME_ACTION_DONE ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    
                    if(JXATAInputView.getListenerRef(JXATAInputView.this) != null && JXATAInputView.this.listenerRef.get() != null) {
                        String address = JXATAInputView.this.inputEditText.getText().toString().replace(" ", "");
                        JXATAInputView.this.listenerRef.get().onAddressSubmitted(address);
                    }

                    // Returns true once matched, even with no listener, so the editor's default
                    // handling of that action does not run.
                    return true;
                }
                // Any other action, including an Enter key-up, is left to the default handling.
                return false;
            }
        });

        // Stored before the field is added, so addConfirmButton can anchor to its id.
        this.inputEditText = input;

        // 输入布局的改变
        ConstraintLayout.LayoutParams inputLayoutLayoutParams = new ConstraintLayout.LayoutParams(
                    0,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT
                );
        inputLayoutLayoutParams.matchConstraintPercentWidth = 0.76f;
        inputLayoutLayoutParams.topMargin = (int) (20 * density);
        inputLayoutLayoutParams.leftToLeft = containerLayoutId;
        inputLayoutLayoutParams.rightToRight = containerLayoutId;
        // Placed 20 dp below the title bar, with its width set to 76% of the card.
        inputLayoutLayoutParams.topToBottom = titleBar.getId();
        containerLayout.addView(input, inputLayoutLayoutParams);
    }

    public final void addConfirmButton() {
        
        JXBaseConstraintLayout containerLayout = this.containerLayout;
        int containerLayoutId = containerLayout.getId();

        // 创建确定按钮并添加到布局中
        TextView confirmButton = new TextView(context);
        ViewHelper.assignViewId(confirmButton);
        confirmButton.setText(R.string.confirm);
        confirmButton.setGravity(Gravity.CENTER);
        confirmButton.setTextSize(16);
        confirmButton.setOnClickListener(this);
        this.confirmButton = confirmButton;

        ConstraintLayout.LayoutParams confirmButtonLayoutParams = new ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.WRAP_CONTENT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT
                );
        confirmButtonLayoutParams.topMargin = (int) (density * 20f);
        confirmButtonLayoutParams.bottomMargin = (int) (density * 20f);
        confirmButtonLayoutParams.leftToLeft = containerLayoutId;
        confirmButtonLayoutParams.rightToRight = containerLayoutId;
        // Chained from the field down to the card's bottom; because the card's height wraps its
        // content, the card grows to hold the title, field, button and both 20 dp margins.
        confirmButtonLayoutParams.topToBottom = inputEditText.getId();
        confirmButtonLayoutParams.bottomToBottom = containerLayoutId;
        containerLayout.addView(confirmButton, confirmButtonLayoutParams);
    }

    // ============================================================================================================
    // 初始化点击监听器
    // ============================================================================================================

    public final void setupClickListeners() {

        // 绑定点击事件
        if(closeButton != null) {
            closeButton.setOnClickListener(this);
        }

        if(confirmButton != null) {
            confirmButton.setOnClickListener(this);
        }
    }
}
