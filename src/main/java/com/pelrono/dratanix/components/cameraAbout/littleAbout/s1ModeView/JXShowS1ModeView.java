/*
 * Shows a text label that can be moved into one of four poses, types 0 to 3, made of translation
 * and rotation. applyMode sets a pose at once, or posts the work for later if the view has no
 * width yet. animateToMode moves to a pose over 200 ms. Both rely on measureBounds, which caches
 * the view's height, top, bottom and centre once and makes screenWidth the shorter screen side.
 * That caching happens only through applyMode. Type values other than 0 to 3 change no pose.
 */
package com.pelrono.dratanix.components.cameraAbout.littleAbout.s1ModeView;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;

import app.buffer.LogUtils;
import views.ViewHelper;

public class JXShowS1ModeView extends JXBaseConstraintLayout {
    public static final String TAG = JXShowS1ModeView.class.getSimpleName();
    /**
     * -1 marks a value that measureBounds has not captured yet.
     */
    public int topPosition=-1;
    public int bottomPosition=-1;

    public int viewHeight=-1;

    /**
     * Holds (top + bottom) / 2 of the view in parent coordinates, stored once by measureBounds.
     */
    public float centerMargin=-1;
    public TextView labelView;

    public JXShowS1ModeView(Context context) {
        super(context);
        initViews();
    }

    public JXShowS1ModeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }
    /**
     * INVISIBLE keeps the label's layout space, so getTop and getBottom stay valid for later
     * poses.
     */
    public void hide(){
        if (getVisibility() == VISIBLE){
            setVisibility(INVISIBLE);
        }
    }
    public void show(){
        if (getVisibility() != VISIBLE){
            setVisibility(VISIBLE);
        }
    }

    public void applyMode(int type){
        // A width of 0 means no bounds yet. The posted copy reads getHeight, getTop and getBottom
        // later rather than as zeros now.
        if (getWidth()>0) {
            measureBounds();
            if (type == 0) {
                setTranslationX(0);
                setTranslationY(0);
                setRotation(0);
            } else if (type == 2) {
                // The same pose as the deferred branch and animateToMode(2).
                float translationY=screenWidth /2+5.0f*density;
                // screenWidth / 2 is integer division. With screenWidth 1080, density 3 and
                // viewHeight 90, translationY = 540 + 15 = 555 and translationX = 495 - 90 = 405.
                float translationX= ((screenWidth /2.0f) - (viewHeight /2.0f))-(density*30.0f);

                setTranslationY(translationY);
                setTranslationX(translationX);
                setRotation(90.0f);
            } else if (type == 3) {
                LogUtils.debug(TAG,"== mScreenWidth = "+ screenWidth);
                LogUtils.debug(TAG,"== mScreenHeight = "+ screenHeight);
                int bottom=getBottom();
                int top=getTop();

                // With top 100, bottom 190 and screenHeight 1920, the centre is 145, so
                // translationY = -(145 - 960) = 815. This moves the centre down to half the screen
                // height.
                float centerX=(bottom+top)/2f;

                float translationY= -(centerX-(screenHeight /2f));
                /**
                 * 屏幕一半减去view的距离，然后再减去10dp的padding距离
                 */
                LogUtils.debug(TAG," == centerMargin = "+ centerX);
                // With the same numbers, (540 - 45) - 30 = 465 at density 3. Unlike type 2, the
                // inset here is 10 dp.
                float translationX= ((screenWidth /2f) - (viewHeight /2f))-(density*10f);
                LogUtils.debug(TAG,"== translationX = "+ translationX);
                LogUtils.debug(TAG," == translationY = "+ translationY);
                setTranslationY(translationY);
                setTranslationX(translationX);

                setRotation(-90f);
            } else if (type == 1) {
                // Only the rotation is set, so any translation left by an earlier mode stays in
                // place.
                setRotation(180f);
            }
            // Full opacity is restored for every type, including unknown ones.
            setAlpha(1.0f);
        }else {
            post(new Runnable() {
                @Override
                public void run() {
                    measureBounds();
                    if (type == 0) {
                        setTranslationX(0);
                        setTranslationY(0);
                        setRotation(0);
                    } else if (type == 2) {

                        LogUtils.debug(TAG,"mScreenWidth = "+ screenWidth);
                        LogUtils.debug(TAG,"mScreenHeight = "+ screenHeight);
                        float translationY=screenWidth /2+5.0f*density;
                        float translationX= ((screenWidth /2.0f) - (viewHeight /2.0f))-(density*30.0f);
                        LogUtils.debug(TAG,"centerMargin = "+ centerMargin);
                        LogUtils.debug(TAG,"translationX = "+ translationX);
                        LogUtils.debug(TAG,"translationY = "+ translationY);
                        setTranslationY(translationY);
                        setTranslationX(translationX);

                        setRotation(90.0f);
                    } else if (type == 3) {

                        LogUtils.debug(TAG,"mScreenWidth = "+ screenWidth);
                        LogUtils.debug(TAG,"mScreenHeight = "+ screenHeight);
                        // This is not the same formula as the immediate type 3 branch. With
                        // screenHeight 1920, centerMargin 145, screenWidth 1080 and density 3, it
                        // gives 1632 - (145 + 540 - 15) = 962.
                        float translationY= screenHeight*0.85f-(centerMargin+screenWidth/2-5.0f*density);
                        // This is the immediate branch's X offset with its sign flipped, so -465
                        // for the numbers above.
                        float translationX= -((screenWidth /2.0f) - (viewHeight /2.0f))+(density*10.0f);

                        LogUtils.debug(TAG,"centerMargin = "+ centerMargin);
                        LogUtils.debug(TAG,"translationX = "+ translationX);
                        LogUtils.debug(TAG,"translationY = "+ translationY);
                        setTranslationY(translationY);
                        setTranslationX(translationX);

                        setRotation(-90f);
                    } else if (type == 1) {
                        setRotation(180f);
                    }
                    setAlpha(1.0f);
                }
            });
        }
    }
    public void setLabelText(String text){
        if (labelView != null){
            labelView.setText(text);
        }
    }
    /**
     * viewHeight and centerMargin are read as cached. Before applyMode has called measureBounds
     * they are still -1 and screenWidth may be the longer side. Every animator starts from 0, so
     * the view snaps back to the unrotated, untranslated pose before moving.
     */
    public void animateToMode(int type){
        if(type == 0){
            // Each animator here runs from 0 to 0, so rotation and both translations are simply
            // held at zero for 200 ms.
            ObjectAnimator rotationAnimation = ObjectAnimator.ofFloat(JXShowS1ModeView.this, "rotation",0 , 0f);
            rotationAnimation.setInterpolator(new LinearInterpolator());
            rotationAnimation.setRepeatCount(0);
            rotationAnimation.setDuration(200);
            ObjectAnimator translationXAnimation = ObjectAnimator.ofFloat(JXShowS1ModeView.this, "translationX",0, 0);
            translationXAnimation.setRepeatCount(0);
            translationXAnimation.setDuration(200);
            ObjectAnimator translationYAnimation = ObjectAnimator.ofFloat(JXShowS1ModeView.this, "translationY",0, 0);
            translationYAnimation.setRepeatCount(0);
            translationYAnimation.setDuration(200);

            rotationAnimation.start();
            translationXAnimation.start();
            translationYAnimation.start();
        }else if (type == 2) {
            LogUtils.debug(TAG,"mScreenWidth = "+ screenWidth);
            LogUtils.debug(TAG,"mScreenHeight = "+ screenHeight);
            float translationY=screenWidth /2+5.0f*density;
            float translationX= ((screenWidth /2.0f) - (viewHeight /2.0f))-(density*30.0f);

            LogUtils.debug(TAG," ---- centerMargin = "+ centerMargin);
            LogUtils.debug(TAG," ---- translationX = "+ translationX);
            LogUtils.debug(TAG," ---- translationY = "+ translationY);
            ObjectAnimator rotationAnimation = ObjectAnimator.ofFloat(JXShowS1ModeView.this, "rotation",0 , 90f);
            rotationAnimation.setInterpolator(new LinearInterpolator());
            rotationAnimation.setRepeatCount(0);
            rotationAnimation.setDuration(200);
            ObjectAnimator translationXAnimation = ObjectAnimator.ofFloat(JXShowS1ModeView.this, "translationX",0, translationX);
            translationXAnimation.setRepeatCount(0);
            translationXAnimation.setDuration(200);
            ObjectAnimator translationYAnimation = ObjectAnimator.ofFloat(JXShowS1ModeView.this, "translationY",0, translationY);
            translationYAnimation.setRepeatCount(0);
            translationYAnimation.setDuration(200);

            // Rotation uses a linear interpolator while the translations keep the animator
            // default, so the turn and the path do not advance at the same rate.
            rotationAnimation.start();
            translationXAnimation.start();
            translationYAnimation.start();

        }else if (type == 3){
            float translationY= screenHeight*0.85f-(centerMargin+screenWidth/2-5.0f*density);
            float translationX= -((screenWidth /2.0f) - (viewHeight /2.0f))+(density*10.0f);
            LogUtils.debug(TAG," ===== centerMargin = "+ centerMargin);
            LogUtils.debug(TAG,"===== translationX = "+ translationX);
            LogUtils.debug(TAG," ===== translationY = "+ translationY);
            ObjectAnimator rotationAnimation = ObjectAnimator.ofFloat(JXShowS1ModeView.this, "rotation",0, -90f);
            rotationAnimation.setInterpolator(new LinearInterpolator());
            rotationAnimation.setRepeatCount(0);
            rotationAnimation.setDuration(200);
            ObjectAnimator translationXAnimation = ObjectAnimator.ofFloat(JXShowS1ModeView.this, "translationX",0, translationX);
            translationXAnimation.setRepeatCount(0);
            translationXAnimation.setDuration(200);
            ObjectAnimator translationYAnimation = ObjectAnimator.ofFloat(JXShowS1ModeView.this, "translationY",0, translationY);
            translationYAnimation.setRepeatCount(0);
            translationYAnimation.setDuration(200);

            rotationAnimation.start();
            translationXAnimation.start();
            translationYAnimation.start();
        }else if(type == 1){
            // The 44 is not scaled by density. With screenHeight 1920 and density 3 this gives
            // 1632 - 44 - 135 = 1453, and X moves to -135.
            float translationY= screenHeight*0.85f -44.0f-(density*45.0f);
            ObjectAnimator translationXAnimation = ObjectAnimator.ofFloat(JXShowS1ModeView.this, "translationX",0, -45.0f*density);
            translationXAnimation.setRepeatCount(0);
            translationXAnimation.setDuration(200);
            ObjectAnimator translationYAnimation = ObjectAnimator.ofFloat(JXShowS1ModeView.this, "translationY",0, translationY);
            translationYAnimation.setRepeatCount(0);
            translationYAnimation.setDuration(200);
            //设置顺时针旋转动画
            ObjectAnimator rotationAnimation = ObjectAnimator.ofFloat(JXShowS1ModeView.this, "rotation",0 , 180f);
            rotationAnimation.setInterpolator(new LinearInterpolator());
            rotationAnimation.setRepeatCount(0);
            rotationAnimation.setDuration(200);
            rotationAnimation.start();
            translationXAnimation.start();
            translationYAnimation.start();

        }

    }

    @Override
    public void initViews() {
        addLabel();
    }

    public void addLabel() {
        labelView=new TextView(getContext());
        ViewHelper.assignId(labelView);
        labelView.getId();
        labelView.setTextColor(getResources().getColor(R.color.white));
        labelView.setTextAlignment((View.TEXT_ALIGNMENT_TEXT_START));
        LayoutParams params=new LayoutParams(LayoutParams.MATCH_CONSTRAINT,LayoutParams.MATCH_CONSTRAINT);
        params.topToTop=parentId;
        params.bottomToBottom=parentId;
        params.leftToLeft=parentId;
        params.rightToRight=parentId;
        // The label fills the view, with a 5 dp start inset for its start-aligned text.
        params.leftMargin= (int) (density*5f);
        addView(labelView,params);
    }

    public final void measureBounds(){
        // Each cached value is taken on the first call only. If that call happens before layout,
        // zeros are kept, and later layout changes are never picked up.
        if (viewHeight == -1){
            viewHeight =getHeight();
        }
        if (topPosition == -1){
            topPosition=getTop();
        }
        if (bottomPosition == -1){
            bottomPosition=getBottom();
        }
        if (centerMargin == -1){
            // With top 100 and bottom 190 this stores 145.0.
            centerMargin=(bottomPosition+topPosition)/2.0f;
        }
        /**
         * 下面是横屏的适配处理
         */
        if (screenHeight < screenWidth){
            // Swaps the inherited fields themselves, so 1920x1080 becomes 1080x1920. Both
            // orientations then feed the same numbers into the pose formulas.
            int temp=screenWidth;
            screenWidth = screenHeight;
            screenHeight = temp;
        }
    }

}
