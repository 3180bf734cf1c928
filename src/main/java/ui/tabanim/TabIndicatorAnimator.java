/*
 * Animates a TabLayout indicator between two tabs with each edge on its own easing curve. The edge
 * moving toward the target uses the fast-starting sine curve and the trailing edge the
 * slow-starting cosine curve, so the indicator stretches and then shrinks back.
 */
package ui.tabanim;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabIndicatorInterpolator;

import animation.InterpolationUtils;

public class TabIndicatorAnimator extends TabIndicatorInterpolator {
  /**
   * Maps 0 to 0 and 1 to 1, starting slowly; at 0.5 it gives about 0.293.
   */
  public static float easeIn(@FloatRange(from = 0f, to = 1f) float input) {
    return (float) (1 - Math.cos(input * Math.PI / 2));
  }

  /**
   * Maps 0 to 0 and 1 to 1, starting quickly; at 0.5 it gives about 0.707.
   */
  public static float easeOut(@FloatRange(from = 0f, to = 1f) float input) {
    return (float) Math.sin(input * Math.PI / 2);
  }

  /**
   * 重写此方法，完成缓动动画
   *
   * @param tabLayout      TabLayout 控件
   * @param startTab       开始的 TabView
   * @param endTab         结束的 TabView
   * @param offset         动画缓动进度
   * @param tabIndicator    Tab 指示器
   */
  @Override
  public void updateIndicatorForOffset(TabLayout tabLayout,
                View startTab,
                View endTab,
                float offset,
                @NonNull Drawable tabIndicator) {

    RectF startRect = calculateIndicatorWidthForTab(tabLayout, startTab);
    RectF endRect = calculateIndicatorWidthForTab(tabLayout, endTab);

    float leftFraction;
    float rightFraction;
    // Moving right, the right edge leads; moving left the curves swap so the left edge leads
    // instead.
    if (startRect.left < endRect.left) {
      leftFraction = easeIn(offset);
      rightFraction = easeOut(offset);
    } else {
      leftFraction = easeOut(offset);
      rightFraction = easeIn(offset);
    }

    // Rect edges are cut to int before interpolating, so fractional pixel positions are dropped.
    int newLeft = InterpolationUtils.lerp((int) startRect.left, (int) endRect.left, leftFraction);
    int newRight = InterpolationUtils.lerp((int) startRect.right, (int) endRect.right, rightFraction);
    // Only the horizontal bounds change; top and bottom keep the drawable's current values.
    tabIndicator.setBounds(newLeft, tabIndicator.getBounds().top, newRight, tabIndicator.getBounds().bottom);
  }
}
