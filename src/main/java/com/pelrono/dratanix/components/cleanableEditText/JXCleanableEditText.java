/*
 * Provides a text field that shows a clear (X) button in its right compound drawable slot and caps
 * how much text it keeps. init keeps the layout's right drawable in clearDrawable and hides it;
 * the focus listener and the text watcher then restore or remove it through
 * setClearDrawableVisible, and a touch released over that slot empties the field. The watcher also
 * cuts overlong text, reports the overflow to a weakly held InputCallback at most once per
 * showToastIntervalTime, and passes it the trimmed text after every change.
 */
package com.pelrono.dratanix.components.cleanableEditText;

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

import com.aochuan.dratanix.R;

import java.lang.ref.WeakReference;

import app.util.SdkVersion;

/**
 *  自定义带清除按钮的EditText
 */
public class JXCleanableEditText extends AppCompatEditText{
    // 定义焦点状态
    public boolean focusedState;
    /**
     * Held apart from the compound drawables because hiding sets the right slot to null; this is
     * the only copy used to show the X again.
     */
    public Drawable clearDrawable; // 删除按钮图片
    // 默认最大输入长度
    public int maxInputLen = Integer.MAX_VALUE;
    /**
     * 最大输入提示, 和 trim 输出提示
     */
    public interface InputCallback {
        void onMaxLengthReached();
        void onTextTrimmed(String trimmedData);
    }

    /**
     * divide whether be in edit or not
     */
    public class FocusChangeListener implements OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            focusedState = hasFocus;// store the state
            //判断是对焦到editText上
            if (focusedState) {
                boolean canShow = JXCleanableEditText.this.getText().toString().length() >= 1;
                setClearDrawableVisible(canShow);// Display X
            } //判断从相关联的editText上移开焦点
            else {
                setClearDrawableVisible(false);// Hide X
            }
        }
    }

    /**
     * change of text content
     */
    public class TextChangeWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Unlike the focus listener, this shows the X for any non-empty text even without
            // focus, for example after setText from code.
            int len = JXCleanableEditText.this.getText().toString().length() ;
            // 处理清除按钮出现情况
            setClearDrawableVisible(len >= 1);
            // 处理输入最大长度的情况
            if( len > maxInputLen) {
                // With maxInputLen 20, text that grows to 25 characters keeps the first 20 and the
                // cursor is put after the 20th.
                String retText = JXCleanableEditText.this.getText().toString().substring(0, maxInputLen);
                // setText runs afterTextChanged again from inside this call; that nested pass sees
                // exactly maxInputLen characters, skips truncation and already calls
                // onTextTrimmed, which then runs once more below.
                JXCleanableEditText.this.setText(retText);
                JXCleanableEditText.this.setSelection(retText.length());

                long thisToastTime = System.currentTimeMillis();
                // lastToastTime starts at construction time, so with the default 5000 ms an
                // overflow 3000 ms after creation reports nothing, while one at 6000 ms reports
                // and moves lastToastTime to that moment.
                if( thisToastTime - lastToastTime >= showToastIntervalTime) {
                    lastToastTime = thisToastTime;
                    if( callback != null && callback.get() != null )
                        callback.get().onMaxLengthReached();
                }
            }
            // 输出 callback 内容
            if( callback != null && callback.get() != null ) {
                callback.get().onTextTrimmed(JXCleanableEditText.this.getText().toString().trim());
            }
        }
    }

    /**
     * 写入 callback
     * @param inputCallback
     */
    public void setCallback(InputCallback inputCallback) {
        // Only the first callback is kept and later calls are ignored; being weakly held, it must
        // be kept alive by the caller, and once collected get() returns null and notifications
        // stop.
        if( callback == null ) {
            callback = new WeakReference<InputCallback>(inputCallback);
        }
    }

    public JXCleanableEditText(Context context, AttributeSet attrs,
                               int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public JXCleanableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public JXCleanableEditText(Context context) {
        super(context);
        init();
    }

    /**
     * framework initation
     */
    public final void init() {
        // Every constructor ends here, so this limit of 20 replaces the field's default; call
        // setMaxInputLen afterwards for another. The right drawable must be read before the X is
        // hidden below, or it would be lost.
        this.maxInputLen = 20;
        // toast 记录
        lastToastTime = System.currentTimeMillis();
        // x position setting
        clearDrawable = getCompoundDrawables()[2];
        // 焦点监控
        setOnFocusChangeListener(new FocusChangeListener());
        // 文字变化监控
        addTextChangedListener(new TextChangeWatcher());
        // 初始清除按钮不可见
        setClearDrawableVisible(false);

        // 设置光标样式
        if (SdkVersion.isSdkAbove28()) {
            setTextCursorDrawable(R.drawable.cursor_color);
        }
    }

    public void playShakeAnimation(){
        this.setAnimation(createShakeAnimation(5));
    }


    /**
     *
     * @param counts 1秒钟晃动多少下
     */
    public Animation createShakeAnimation(int counts){
        // Moves toward 10 pixels right and down; CycleInterpolator shapes this as a sine, so the
        // view swings between -10 and +10 on both axes, here five times in one second.
        Animation translateAnimation = new TranslateAnimation(0,10,0,10);
        translateAnimation.setInterpolator(new CycleInterpolator(counts));
        translateAnimation.setDuration(1000);
        return translateAnimation;
    }

    /**
     * clear the text when x is touched
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {

            // A hit lies between the text area's right edge (width minus total right padding,
            // which includes the drawable) and the plain right padding; while the X is hidden both
            // bounds are equal, so nothing clears.
            boolean touchable = event.getX() > (getWidth()
                    - getTotalPaddingRight())
                    && (event.getX() < ((getWidth() - getPaddingRight())));

            if (touchable) {
                this.setText("");
            }
        }

        return super.onTouchEvent(event);
    }

    /**
     *
     * display or hide x
     */
    public void setClearDrawableVisible(boolean visible) {
        Drawable rightDrawable;
        if (visible) {
            rightDrawable = clearDrawable;
        } else {
            rightDrawable = null;
        }
        // Keeps the left, top and bottom drawables and swaps only the right one, sized to its
        // intrinsic bounds.
        setCompoundDrawablesWithIntrinsicBounds(
                getCompoundDrawables()[0],
                getCompoundDrawables()[1], rightDrawable,
                getCompoundDrawables()[3]);
    }

    // 最大输入字符串长度
    public void setMaxInputLen(int maxLen) {
        this.maxInputLen = maxLen;
    }
    public void setRightDrawable(Drawable rightDrawable){
        this.clearDrawable = rightDrawable;
    }
    // 改变最大值时候 toast 的显示间隔时间
    public void setShowToastIntervalTime(int intervalTime) {
        showToastIntervalTime = intervalTime;
    }
    public int showToastIntervalTime = 5000;
    public long lastToastTime;
    public WeakReference<InputCallback> callback;
}
