/*
 * Four static helpers forward one-axis slide animations to ViewAnimationUtils, passing positions
 * and duration unchanged. Each one turns the optional end listener into that class's callback
 * type.
 */
package animutils;

import android.view.View;

import androidx.annotation.Nullable;

import app.common.ViewAnimationUtils;

/**
 * 滑入滑出动画（位移加透明度），结束时回调
 */
public class AnimationUtils {

    public interface AnimationEndListener {
        void onAnimationEnd();
    }

    public static void slideInHorizontal(View view, int fromX, int toX, long duration, @Nullable AnimationEndListener listener) {
        ViewAnimationUtils.slideInX(view, fromX, toX, duration, callback(listener));
    }

    public static void slideInVertical(View view, int fromY, int toY, long duration, @Nullable AnimationEndListener listener) {
        ViewAnimationUtils.slideInY(view, fromY, toY, duration, callback(listener));
    }

    public static void slideOutHorizontal(View view, int fromX, int toX, long duration, @Nullable AnimationEndListener listener) {
        ViewAnimationUtils.slideOutX(view, fromX, toX, duration, callback(listener));
    }

    public static void slideOutVertical(View view, int fromY, int toY, long duration, @Nullable AnimationEndListener listener) {
        ViewAnimationUtils.slideOutY(view, fromY, toY, duration, callback(listener));
    }

    /**
     * A null listener gives a null callback, so no end callback reaches ViewAnimationUtils;
     * otherwise a method reference calls onAnimationEnd.
     */
    @Nullable
    private static ViewAnimationUtils.AnimationCallback callback(@Nullable AnimationEndListener listener) {
        return listener == null ? null : listener::onAnimationEnd;
    }
}
