/*
 * Runs one-shot property animations on a View (fades, slides combined with fades, scaling and
 * translations) and reports the outcome through AnimationCallback. Each public animation builds
 * its ObjectAnimator or AnimatorSet and passes it through attachListener or attachSetListener.
 * That step sets an accelerate-decelerate curve, the duration and the callback wiring, and the
 * animation is then started at once. The callback hears onEnd or onCancel, each followed by
 * onComplete.
 */
package app.common;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ViewAnimationUtils {

    public static void fadeAlpha(View view, float fromAlpha, float toAlpha, long duration, @Nullable ViewAnimationUtils.AnimationCallback callback) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", fromAlpha, toAlpha);
        attachListener(animator, duration, callback).start();
    }

    /**
     * Returns the same animator so callers can chain start(). The repeat count is forced to 0, so
     * the animation plays once; a null callback just skips the notifications.
     */
    public static ObjectAnimator attachListener(ObjectAnimator animator, long duration, @Nullable final ViewAnimationUtils.AnimationCallback callback) {
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(duration);
        animator.setRepeatCount(0);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(@NonNull Animator animator) {
            }

            @Override
            public void onAnimationEnd(@NonNull Animator animator) {
                if (callback != null) {
                    callback.onEnd();
                    callback.onComplete();
                }
            }

            @Override
            public void onAnimationCancel(@NonNull Animator animator) {
                if (callback != null) {
                    callback.onCancel();
                    callback.onComplete();
                }
            }

            @Override
            public void onAnimationRepeat(@NonNull Animator animator) {
            }
        });
        return animator;
    }

    /**
     * The AnimatorSet counterpart of attachListener. Setting the duration on the set overrides
     * each child animator's own duration, and the interpolator is passed down to the children, so
     * the slide and the fade stay in step. AnimatorSet has no repeat count, so none is set.
     */
    public static AnimatorSet attachSetListener(AnimatorSet animatorSet, long duration, @Nullable final ViewAnimationUtils.AnimationCallback callback) {
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.setDuration(duration);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(@NonNull Animator animator) {
            }

            @Override
            public void onAnimationEnd(@NonNull Animator animator) {
                if (callback != null) {
                    callback.onEnd();
                    callback.onComplete();
                }
            }

            @Override
            public void onAnimationCancel(@NonNull Animator animator) {
                if (callback != null) {
                    callback.onCancel();
                    callback.onComplete();
                }
            }

            @Override
            public void onAnimationRepeat(@NonNull Animator animator) {
            }
        });
        return animatorSet;
    }

    /**
     * The start alpha and position are applied before start, so the view does not show at its old
     * place or opacity before the first frame. The translation and the fade run together for the
     * full duration.
     */
    public static void slideInX(View view, float fromX, float toX, long duration, @Nullable ViewAnimationUtils.AnimationCallback callback) {
        view.setAlpha(0f);
        view.setTranslationX(fromX);
        ObjectAnimator slideAnimator = ObjectAnimator.ofFloat(view, "translationX", fromX, toX);//位移动画
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);//透明度
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(slideAnimator, alphaAnimator);
        attachSetListener(animatorSet, duration, callback).start();
    }

    public static void slideInY(View view, float fromY, float toY, long duration, @Nullable ViewAnimationUtils.AnimationCallback callback) {
        view.setAlpha(0f);
        view.setTranslationY(fromY);
        ObjectAnimator slideAnimator = ObjectAnimator.ofFloat(view, "translationY", fromY, toY);//位移动画
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);//透明度
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(slideAnimator, alphaAnimator);
        attachSetListener(animatorSet, duration, callback).start();
    }

    /**
     * Unlike the slide-in methods, nothing is preset: alpha jumps to 1 on the first frame whatever
     * it was before. The view ends transparent at toY, with its visibility unchanged.
     */
    public static void slideOutY(View view, float fromY, float toY, long duration, @Nullable ViewAnimationUtils.AnimationCallback callback) {
        ObjectAnimator slideAnimator = ObjectAnimator.ofFloat(view, "translationY", fromY, toY);//位移动画
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);//透明度
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(slideAnimator, alphaAnimator);
        attachSetListener(animatorSet, duration, callback).start();
    }

    public static void slideOutX(View view, float fromX, float toX, long duration, @Nullable ViewAnimationUtils.AnimationCallback callback) {
        ObjectAnimator slideAnimator = ObjectAnimator.ofFloat(view, "translationX", fromX, toX);//位移动画
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);//透明度
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(slideAnimator, alphaAnimator);
        attachSetListener(animatorSet, duration, callback).start();
    }

    /**
     * The pivot moves to the top-left corner, so the view scales toward or away from that corner.
     * fromAlpha and toAlpha are the scale factors for both axes; for example, 0 to 1 grows the
     * view from nothing to full size. The pivot stays changed after the animation.
     */
    public static void scaleFromOrigin(View view, float fromAlpha, float toAlpha, long duration, @Nullable ViewAnimationUtils.AnimationCallback callback) {
        view.setPivotX(0f);
        view.setPivotY(0f);
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(view, "scaleX", fromAlpha, toAlpha);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(view, "scaleY", fromAlpha, toAlpha);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animatorX, animatorY);
        attachSetListener(animatorSet, duration, callback).start();
    }

    /**
     * The int positions are widened to float for the translationX property, and any earlier
     * translation is replaced by fromX when the animation starts.
     */
    public static void translateX(View view, int fromX, int toX, long duration, @Nullable ViewAnimationUtils.AnimationCallback callback) {
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(view, "translationX", fromX, toX);//View宽x轴左右可移动
        attachListener(animatorX, duration, callback).start();
    }

    public static void translateY(View view, int fromY, int toY, long duration, @Nullable ViewAnimationUtils.AnimationCallback callback) {
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(view, "translationY", fromY, toY);//View宽y轴上下可移动
        attachListener(animatorY, duration, callback).start();
    }

    /**
     * Only onComplete is abstract, so a lambda can serve as the callback; the other hooks default
     * to doing nothing.
     */
    public interface AnimationCallback {
        void onComplete();

        default void onEnd() {
        }

        default void onStart() {
        }

        default void onRepeat() {
        }

        default void onCancel() {
        }
    }
}
