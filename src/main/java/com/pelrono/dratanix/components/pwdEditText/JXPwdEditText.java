/*
 * Builds a password field from a Material TextInputLayout with a show/hide end icon, which holds a
 * JXCleanableEditText that masks and caps its text. onInit creates both views and registers this
 * class as the edit text's callback, and a reached limit is passed on to a weakly held
 * OnMaxLengthListener. PasswordWatcher cuts over-long text itself and notifies the same listener
 * at most once per showToastIntervalTime, sharing lastToastTime with this class.
 */
package com.pelrono.dratanix.components.pwdEditText;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aochuan.dratanix.R;
import com.google.android.material.textfield.TextInputLayout;
import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;
import com.pelrono.dratanix.components.cleanableEditText.JXCleanableEditText;

import java.lang.ref.WeakReference;

import app.util.ViewRotationUtils;

public class JXPwdEditText extends JXBaseConstraintLayout implements JXCleanableEditText.InputCallback {

    public JXCleanableEditText editText;
    /**
     * The listener is held weakly so this view does not keep it alive, and it may be cleared at
     * any time, so each use checks get() for null.
     */
    public WeakReference<OnMaxLengthListener> listenerRef;
    public TextInputLayout inputLayout;
    public Integer maxInputLength;
    /**
     * Time of the last listener notification from PasswordWatcher, in epoch milliseconds.
     * showToastIntervalTime is the smallest allowed gap between two such notifications.
     */
    public long lastToastTime;
    public int showToastIntervalTime = 5000;

    public JXPwdEditText(@NonNull Context context) {
        super(context);
    }

    public JXPwdEditText(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initScreenMetrics() {
        super.initScreenMetrics();
        // onInit reads maxInputLength when it sets up the edit text, so this default of 20 must
        // already be set when onInit runs. Starting lastToastTime at now means the watcher's first
        // notification waits a full interval.
        maxInputLength = 20;
        lastToastTime = System.currentTimeMillis();
    }

    @Override
    public void onInit() {
        TextInputLayout textInputLayout = new TextInputLayout(context);
        ViewRotationUtils.ensureViewId(textInputLayout);
        textInputLayout.setHintEnabled(false);
        textInputLayout.setEndIconMode(TextInputLayout.END_ICON_PASSWORD_TOGGLE);
        textInputLayout.setBackgroundDrawable(createBackground(getResources().getColor(R.color.edit_text_bg_color), 0, 10));
        inputLayout = textInputLayout;
        ConstraintLayout.LayoutParams textInputLayoutParams =
                new ConstraintLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT);
        textInputLayoutParams.leftToLeft = this.viewId;
        textInputLayoutParams.rightToRight = this.viewId;
        textInputLayoutParams.topToTop = this.viewId;
        textInputLayoutParams.bottomToBottom = this.viewId;
        addView(textInputLayout, textInputLayoutParams);

        // 输入框
        JXCleanableEditText cleanableEditText = new JXCleanableEditText(context);
        ViewRotationUtils.ensureViewId(cleanableEditText);
        cleanableEditText.setBackground(null);
        // Padding is given in dp and scaled by density: at density 3.0 it is 30 px on the left and
        // 330 px on the right.
        cleanableEditText.setPadding((int) (10 * density), 0, (int) (110 * density), 0);
        cleanableEditText.setTextSize(16);
        cleanableEditText.setEllipsize(TextUtils.TruncateAt.END);
        cleanableEditText.setMaxLines(1);
        cleanableEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        cleanableEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // The masking on screen comes from this transformation method, not from the input type,
        // which uses the visible-password variation.
        cleanableEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        cleanableEditText.setCallback(this);
        // setMaxInputLen later passes a new limit on here too.
        cleanableEditText.setMaxInputLen(maxInputLength);
        editText = cleanableEditText;
        LinearLayout.LayoutParams cleanableEditTextParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        textInputLayout.addView(cleanableEditText, cleanableEditTextParam);
    }

    /**
     * radius is in dp and is multiplied by density, so 10 at density 2.0 gives a 20 px corner. The
     * stroke is 2 px wide, and a strokeColor of 0 makes it fully transparent.
     */
    public GradientDrawable createBackground(int backgroundColor, int strokeColor, int radius) {
        GradientDrawable shape = new GradientDrawable();
        shape.setStroke(2, strokeColor);
        shape.setCornerRadius(radius * density);

        shape.setColor(backgroundColor);
        shape.mutate().setAlpha(255);//0-255
        return shape;
    }

    /**
     * 晃动 输入框
     */
    public void shake() {
        Animation animation = createShakeAnimation(5);
        startAnimation(animation);
    }

    public void setText(String text) {
        TextView editText = this.editText;
        if (editText == null) {
            return;
        }
        editText.setText(text);
    }

    /**
     * 晃动行为
     *
     * @param counts 1秒钟晃动多少下
     */
    public Animation createShakeAnimation(int counts) {
        Animation translateAnimation =
                new TranslateAnimation(
                        0f, 10f, 0f, 10f);
        // CycleInterpolator runs counts sine cycles over the 1000 ms duration, so the view swings
        // between -10 and +10 px on both axes. With counts 5, that is five shakes in one second.
        translateAnimation.setInterpolator(new CycleInterpolator(counts));
        translateAnimation.setDuration(1000);
        return translateAnimation;
    }

    public Editable getText() {
        if (editText == null) {
            return null;
        }
        return editText.getText();
    }

    public void setHintText(int resId) {
        TextView editText = this.editText;
        if (editText == null) {
            return;
        }
        editText.setHint(resId);
    }

    public void setBgColor(@ColorInt int color) {
        View editText = this.inputLayout;
        if (editText == null) {
            return;
        }
        editText.setBackgroundDrawable(createBackground(color, 0, 10));
    }

    public void setListener(OnMaxLengthListener listener) {
        // Only the first listener is kept: once listenerRef is set, later calls are ignored.
        if (listenerRef == null) {
            listenerRef = new WeakReference<>(listener);
        }
    }

    public void setMaxInputLen(int length) {
        this.maxInputLength = length;
        // Unlike the other setters, this has no null check, so onInit must have created editText
        // first.
        editText.setMaxInputLen(length);
    }

    @Override
    public void onTextTrimmed(String trimmedText) {

    }

    @Override
    public void onMaxLengthReached() {
        // This comes straight from the edit text's callback and has no time throttling, unlike
        // PasswordWatcher.
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onMaxLengthExceeded();
        }
    }

    public void setShowToastIntervalTime(int time) {
        this.showToastIntervalTime = time;
    }


    public interface OnMaxLengthListener {
        void onMaxLengthExceeded();
    }

    public static class PasswordWatcher implements TextWatcher {
        public WeakReference<JXPwdEditText> owner;

        public PasswordWatcher(JXPwdEditText owner) {
            if (owner != null) {
                this.owner = new WeakReference<>(owner);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (owner == null) {
                return;
            }
            if (owner.get() == null) {
                return;
            }

            JXPwdEditText parent = owner.get();
            JXCleanableEditText editText = parent.editText;
            String content = parent.getText().toString();
            // Example: with a limit of 20 and 23 characters typed, the text is cut to its first 20
            // characters and the cursor is placed after the last one kept.
            if (content.length() > parent.maxInputLength) {
                content = content.substring(0, parent.maxInputLength);
                // If this watcher is attached to the same edit text, setText calls it again, but
                // the text now fits the limit, so that second pass changes nothing.
                editText.setText(content);
                editText.setSelection(content.length()); // 设置光标位置到末尾
                long currentTime = System.currentTimeMillis();
                // With the default 5000 ms interval, an overflow 3 s after the last notification
                // still cuts the text but notifies no one. lastToastTime only moves forward when a
                // notification is actually sent.
                if (currentTime - parent.lastToastTime >= parent.showToastIntervalTime) {
                    parent.lastToastTime = currentTime;
                    if (parent.listenerRef != null && parent.listenerRef.get() != null) {
                        parent.listenerRef.get().onMaxLengthExceeded();
                    }
                }
            }
        }
    }
}
