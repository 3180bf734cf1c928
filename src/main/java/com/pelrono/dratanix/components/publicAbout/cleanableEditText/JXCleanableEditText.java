/*
 * An EditText that shows its right compound drawable as a clear button only while it holds text,
 * clears the text when a touch is released over that drawable, and cuts input longer than
 * maxInputLen. initView saves the drawable supplied by the layout, then installs focus and text
 * watchers that toggle it through setClearDrawableVisible. The text watcher also reports overflow
 * at most once per showToastIntervalTime ms and passes the trimmed text to a weakly held
 * InputListener after every change.
 */
package com.pelrono.dratanix.components.publicAbout.cleanableEditText;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

import androidx.appcompat.widget.AppCompatEditText;

import app.common.DeviceCheck;

import com.aochuan.dratanix.R;

import java.lang.ref.WeakReference;

// 支持 清除 的 输入框
public class JXCleanableEditText extends AppCompatEditText {
    public boolean focused; //控件是否有焦点

    public WeakReference<InputListener> listener;

    public Drawable rightDrawable;    // 右侧清除图标

    // config
    public int maxInputLen = Integer.MAX_VALUE; // 最大的输入长度
    public long lastToastTime; // 上次显示 toast 的时间
    public int showToastIntervalTime = 5000; // 显示 toast 的间隔时间 ms

    public JXCleanableEditText(Context context) {
        super(context);
        initView();
    }

    public JXCleanableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public JXCleanableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public final void initView() {
        // Overrides the field default, so every instance starts capped at 20 characters until
        // setMaxInputLen is called.
        maxInputLen = 20; // 默认 20 字符长度
        // Starting the clock at construction means the first overflow notice can only come after a
        // full interval, for example 5000 ms after the view was built.
        lastToastTime = System.currentTimeMillis(); // 上次显示 toast 的时间

        // Index 2 is the right drawable. It is saved before being hidden so the clear icon can be
        // restored later, and it stays null if the layout set none.
        Drawable btn_del_photo_protect = getCompoundDrawables()[2];

        rightDrawable = btn_del_photo_protect;

        //设置输入框焦点改变的监听
        setOnFocusChangeListener(new FocusChangeListener());
        //设置输入框内容改变的监听
        addTextChangedListener(new TextChangeWatcher());
        //初始化时右侧图标不可见
        setClearDrawableVisible(false);

        if (DeviceCheck.isAndroidQOrLater()) {
            setTextCursorDrawable(R.drawable.cursor_color);
        }
    }

    public void shake() {
        Animation shakeAnimation = createShakeAnimation(5);
        this.setAnimation(shakeAnimation);
    }

    /**
     * CycleInterpolator makes the 0 to 10 pixel offset swing through counts sine periods, so 5
     * cycles over 1000 ms give one back-and-forth every 200 ms; the movement is diagonal because x
     * and y share the same range.
     */
    public Animation createShakeAnimation(int counts) {
        Animation translateAnimation = new TranslateAnimation(0, 10, 0, 10);
        translateAnimation.setInterpolator(new CycleInterpolator(counts));
        translateAnimation.setDuration(1000);
        return translateAnimation;
    }

    /**
     * Only the first call takes effect, and later calls leave the earlier weak reference in place.
     */
    public void setListener(JXCleanableEditText.InputListener inputListener) {
        if(listener == null){
            listener = new WeakReference<>(inputListener);
        }
    }

    public interface InputListener{
        void onMaxLengthExceeded();    // 最长长度
        void onTextTrimmed(String text);
    }

    /**
     * 当ACTION_UP发生在右侧图标上时，清空文本
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_UP) {
            // The hit zone lies between the start of the total right padding and the plain right
            // padding, which is where the right drawable is drawn. For example, width 300, total
            // right padding 60 and padding 10 accept x from 240 to 290.
            boolean clearIsVisible = event.getX() > (getWidth() - getTotalPaddingRight()) &&
                    (event.getX() < ((getWidth() - getPaddingRight())));

            if (clearIsVisible) {

                setText("");  // 清空 文本内容
            }
        }
        // The event still goes to the superclass, so normal cursor and focus handling still runs
        // after the text is cleared.
        return super.onTouchEvent(event);
    }

    public class FocusChangeListener implements OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {

            // On gaining focus the icon appears only if text exists, and on losing focus it is
            // hidden.
            focused = hasFocus;
            if (focused) {
                //获得焦点
                boolean visible = getText().toString().length() >= 1;
                setClearDrawableVisible(visible);
            } else {
                //失去焦点
                setClearDrawableVisible(false);
            }
        }
    }

    /**
     * 当输入框里面内容发生变化的时候回调的方法
     */
    public class TextChangeWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Unlike the focus listener, this shows the icon for any non-empty text, whether or
            // not the field has focus.
            int len = getText().toString().length();
            boolean visible = len >= 1;
            //输入长度大于等于1显示图标 没有不显示
            setClearDrawableVisible(visible);

            // setText re-enters this watcher, and the nested pass sees exactly maxInputLen
            // characters, so it skips this block. For example, a 25-character paste with the cap
            // at 20 keeps the first 20.
            if (len > maxInputLen) {
                //截取输入超长的部分
                String newText = getText().toString().substring(0, maxInputLen);
                //重新赋值
                setText(newText);
                //设置光标定位
                setSelection(newText.length());


                //按间隔通知输入超长
                long currentTime = System.currentTimeMillis();
                // Throttles the notice. With the 5000 ms default and a notice at time 0, overflows
                // at 2 s and 4 s stay silent and an overflow at 6 s is reported.
                if (currentTime - lastToastTime >= showToastIntervalTime) {
                    lastToastTime = currentTime;
                    if (listener != null && listener.get() != null)
                        listener.get().onMaxLengthExceeded();
                }
            }

            // Runs on every change, including the nested pass caused by truncation, and sends the
            // text with leading and trailing whitespace removed.
            if (listener != null && listener.get() != null) {
                // 去除前后空格
                String text = getText().toString().trim();
                listener.get().onTextTrimmed(text);
            }
        }
    }

    /**
     * 设置删除图标是否可见
     */
    public void setClearDrawableVisible(boolean isVisible) {
        // The left, top and bottom drawables are read back and kept, and only the right slot
        // switches between the saved icon and null.
        Drawable rightDrawable;
        if (isVisible) {
            rightDrawable = this.rightDrawable;
        } else {
            rightDrawable = null;
        }
        setCompoundDrawablesWithIntrinsicBounds(getCompoundDrawables()[0],
                getCompoundDrawables()[1], rightDrawable, getCompoundDrawables()[3]);
    }

    public void setMaxInputLen(int maxInputLen) {
        this.maxInputLen = maxInputLen;
    }

    public void setRightDrawable(Drawable rightDrawable) {
        this.rightDrawable = rightDrawable;
    }

    public void setShowToastIntervalTime(int showToastIntervalTime) {
        this.showToastIntervalTime = showToastIntervalTime;
    }
}
