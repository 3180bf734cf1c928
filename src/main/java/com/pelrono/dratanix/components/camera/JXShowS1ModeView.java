/*
 * Places a label view in one of four poses, each a rotation plus a translation: mode 0 is upright
 * and unshifted, 2 turns 90 degrees, 3 turns -90 degrees and 1 turns 180 degrees. applyMode sets a
 * pose at once; when the view has no width yet it posts the work, calling initBounds first to
 * cache height, top, bottom and center and to order the screen size as portrait. animateToMode
 * moves over 200 ms using the same cached fields, so it expects initBounds to have run.
 */
package com.pelrono.dratanix.components.camera;

import app.gl.Logger;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.Nullable;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;

import app.util.ViewRotationUtils;

public class JXShowS1ModeView extends JXBaseConstraintLayout {
    public static final String TAG = "JXShowS1ModeView";
    /**
     * -1 (or -1f) marks a value not yet cached; once set, nothing here resets it, so later layout
     * changes do not reach it.
     */
    public int topBound = -1;
    public int bottomBound = -1;
    public int viewHeight = -1;
    public float centerMargin = -1f;
    public TextView label;

    /**
     * Both constructors call onInit, which creates the label.
     */
    public JXShowS1ModeView(Context context) {
        super(context);
        onInit();
    }

    public JXShowS1ModeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        onInit();
    }

    /**
     * INVISIBLE keeps the view's space in layout; the state is written only when it changes.
     */
    public void hideView() {
        if (getVisibility() == VISIBLE){
            setVisibility(INVISIBLE);
        }
    }

    /**
     * The label fills this view through constraints on all four sides, starts 5 dp in from the
     * left and aligns its text to the start.
     */
    public void createLabel() {
        label = new TextView(getContext());
        ViewRotationUtils.ensureViewId(label);
        int id = label.getId();
        label.setTextColor(getResources().getColor(R.color.white));

        label.setTextAlignment(TEXT_ALIGNMENT_TEXT_START);

        ConstraintLayout.LayoutParams labelParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        labelParams.leftToLeft = labelParams.topToTop = labelParams.rightToRight = labelParams.bottomToBottom = viewId;
        labelParams.leftMargin = (int)(density * 5);
        addView(label,labelParams);
    }

    /**
     * Fills each cached field only on first use from live geometry, so the view must be laid out;
     * e.g. top 100 and bottom 160 give viewHeight 60 and centerMargin 130.
     */
    public final void initBounds(){
        if (viewHeight == -1){
            viewHeight = getHeight();
        }

        if (topBound == -1){
            topBound = getTop();
        }
        if (bottomBound == -1){
            bottomBound = getBottom();
        }
        if (centerMargin == -1f){
            centerMargin = (float)(bottomBound+topBound)/2f;
        }
        //有时候会出现顺序的问题，将竖屏的width和height互换
        if (screenHeight < screenWidth){
            // The swap edits the shared screen fields, so later formulas treat screenWidth as the
            // shorter side: a reported 2340 x 1080 becomes width 1080, height 2340.
            int temp = screenHeight;
            screenHeight = screenWidth;
            screenWidth = temp;
        }
    }

    public void showView() {
        if (getVisibility() != VISIBLE){
            setVisibility(VISIBLE);
        }
    }
    /**
     * Each animator starts from 0 rather than the current value, so the view jumps to the upright,
     * unshifted pose and then moves to the target; mode 0 therefore snaps straight back. Modes
     * outside 0 to 3 do nothing.
     */
    public void animateToMode(int mode){
        if (mode == 0){
            ObjectAnimator rotateAnim = ObjectAnimator.ofFloat(this, "rotation",
                                                               0,0f);
            rotateAnim.setInterpolator(new LinearInterpolator());
            rotateAnim.setRepeatCount(0);
            rotateAnim.setDuration(200);

            float translationX = 0;
            float translationY =  0;

            ObjectAnimator translateXAnim = ObjectAnimator.ofFloat(this, "translationX",0,translationX);
            translateXAnim.setRepeatCount(0);
            translateXAnim.setDuration(200);
            ObjectAnimator translateYAnim = ObjectAnimator.ofFloat(this, "translationY",0,translationY);
            translateYAnim.setRepeatCount(0);
            translateYAnim.setDuration(200);

            rotateAnim.start();
            translateXAnim.start();
            translateYAnim.start();
            return;
        }
        if (mode == 2){
            Logger.log(TAG,"mScreenWidth = "+screenWidth);
            Logger.log(TAG,"mScreenHeight = "+screenHeight);
            // screenWidth is an int, so screenWidth/2 drops any odd half pixel. Worked: width
            // 1080, density 3, viewHeight 60 give translationY 540 + 15 = 555 and translationX 540
            // - 30 - 90 = 420.
            float translationY = screenWidth/2+5*density;

            float translationX = screenWidth/2f - viewHeight/ 2f-30*density ;
            Logger.log(TAG," ---- centerMargin = "+centerMargin);
            Logger.log(TAG," ---- translationX = "+translationX);
            Logger.log(TAG," ---- translationY = "+translationY);
            ObjectAnimator rotateAnim = ObjectAnimator.ofFloat(this, "rotation",
                                                               0, 90);
            rotateAnim.setInterpolator(new LinearInterpolator());
            rotateAnim.setRepeatCount(0);
            rotateAnim.setDuration(200);

            ObjectAnimator translateXAnim = ObjectAnimator.ofFloat(this, "translationX",0,translationX);
            translateXAnim.setRepeatCount(0);
            translateXAnim.setDuration(200);
            ObjectAnimator translateYAnim = ObjectAnimator.ofFloat(this, "translationY",0,translationY);
            translateYAnim.setRepeatCount(0);
            translateYAnim.setDuration(200);
            rotateAnim.start();
            translateXAnim.start();
            translateYAnim.start();
            return;
        }
        if (mode == 3){
            // Worked: height 2340, width 1080, centerMargin 200, density 3, viewHeight 60 give
            // translationY 1989 - (540 + 200 - 15) = 1264 and translationX -(540 - 30) + 30 =
            // -480.
            float translationY = screenHeight*0.85f - (screenWidth/2+centerMargin-5*density);

            float translationX = -(screenWidth/2f - viewHeight/2f) +10*density;

            Logger.log(TAG," ===== centerMargin = "+centerMargin);
            Logger.log(TAG,"===== translationX = "+translationX);
            Logger.log(TAG," ===== translationY = "+translationY);

            ObjectAnimator rotateAnim = ObjectAnimator.ofFloat(this, "rotation",
                                                               0, -90);
            rotateAnim.setInterpolator(new LinearInterpolator());
            rotateAnim.setRepeatCount(0);
            rotateAnim.setDuration(200);

            ObjectAnimator translateXAnim = ObjectAnimator.ofFloat(this, "translationX",0,translationX);
            translateXAnim.setRepeatCount(0);
            translateXAnim.setDuration(200);
            ObjectAnimator translateYAnim = ObjectAnimator.ofFloat(this, "translationY",0,translationY);
            translateYAnim.setRepeatCount(0);
            translateYAnim.setDuration(200);
            rotateAnim.start();
            translateXAnim.start();
            translateYAnim.start();
            return;
        }

        if (mode == 1){
            // The 44 is in raw pixels while the 45 is scaled by density; with height 2340 and
            // density 3 this gives translationY 1989 - 44 - 135 = 1810 and translationX -135.
            float translationY = screenHeight*0.85f-44-45*density;
            float translationX = -45*density;
            ObjectAnimator translateXAnim = ObjectAnimator.ofFloat(this, "translationX",0,translationX);
            translateXAnim.setRepeatCount(0);
            translateXAnim.setDuration(200);
            ObjectAnimator translateYAnim = ObjectAnimator.ofFloat(this, "translationY",0,translationY);
            translateYAnim.setRepeatCount(0);
            translateYAnim.setDuration(200);
            ObjectAnimator rotateAnim = ObjectAnimator.ofFloat(this, "rotation",
                                                               0, 180);
            rotateAnim.setInterpolator(new LinearInterpolator());
            rotateAnim.setRepeatCount(0);
            rotateAnim.setDuration(200);
            rotateAnim.start();
            translateXAnim.start();
            translateYAnim.start();
        }

    }


    /**
     * Zero width means no layout yet, so measurements would read 0; that case is posted instead.
     * The laid-out path skips initBounds and uses the screen fields in whatever order they hold.
     */
    public void applyMode(int mode) {
        if (getWidth() > 0){
            if (viewHeight == -1){
                viewHeight = getHeight();
            }
            if (mode == 0){

                float translationX = 0;

                // X, Y and rotation are all reset.
                setTranslationX(translationX);
                setTranslationY(0);
                setRotation(0);
            }else if (mode == 2){

                // The same pose as the posted branch and animateToMode(2).
                float translationY = screenWidth/2+5*density;

                // viewHeight is whatever initBounds stored, or the live height if it has never run.
                float translationX = screenWidth/2f - viewHeight/2f -30*density;

                setTranslationY(translationY);
                setTranslationX(translationX);
                setRotation(90);
            }else if (mode == 3){
                Logger.log(TAG,"== mScreenWidth = "+screenWidth);
                Logger.log(TAG,"== mScreenHeight = "+screenHeight);
                int i = getBottom();
                float centerMargin = (float)(getTop() + i)/2f;
                float translationY = -(centerMargin- screenHeight/2f);

                float translationX = (screenWidth/2f - viewHeight/2f)-10*density;
                Logger.log(TAG," == centerMargin = "+centerMargin);
                Logger.log(TAG,"== translationX = "+translationX);
                Logger.log(TAG," == translationY = "+translationY);

                setTranslationY(translationY);
                setTranslationX(translationX);
                setRotation(-90);
            }else if (mode == 1){
                setRotation(180);
            }
            // Full opacity is restored whichever mode ran.
            setAlpha(1f);
        }else {
            // View.post queues the runnable on the UI thread; initBounds runs first because the
            // formulas below read its cached centerMargin and viewHeight and its portrait-ordered
            // screen size.
            this.post(new Runnable() {
                @Override
                public void run() {
                    initBounds();
                    if (mode == 0){


                        float translationX = 0;

                        setTranslationX(translationX);
                        setTranslationY(0);
                        setRotation(0);
                    }else if (mode == 2){
                        Logger.log(TAG,"mScreenWidth = "+screenWidth);
                        Logger.log(TAG,"mScreenHeight = "+screenHeight);

                        float translationY = screenWidth/2+5*density;

                        float translationX = screenWidth/2f - viewHeight/2f -30*density;
                        Logger.log(TAG,"centerMargin = "+centerMargin);
                        Logger.log(TAG,"translationX = "+translationX);
                        Logger.log(TAG,"translationY = "+translationY);

                        setTranslationY(translationY);
                        setTranslationX(translationX);
                        setRotation(90);
                    }else if (mode == 3){
                        Logger.log(TAG,"mScreenWidth = "+screenWidth);
                        Logger.log(TAG,"mScreenHeight = "+screenHeight);


                        // Same target as animateToMode(3), built from the cached centerMargin.
                        float translationY = screenHeight*0.85f - (centerMargin+screenWidth/2-5*density);

                        float translationX = - (screenWidth/2f  -  viewHeight/2f)+10*density;
                        Logger.log(TAG,"centerMargin = "+centerMargin);
                        Logger.log(TAG,"translationX = "+translationX);
                        Logger.log(TAG,"translationY = "+translationY);

                        setTranslationY(translationY);
                        setTranslationX(translationX);
                        setRotation(-90);
                    }else if (mode == 1){
                        setRotation(180);
                    }
                    setAlpha(1f);
                }
            });
        }
    }





    @Override
    public void onInit() {
        createLabel();
    }


    /**
     * Does nothing while the label is absent.
     */
    public void setLabelText(String s) {
        if (label != null){
            label.setText(s);
        }
    }
}
