/*
 * Holds public, freely writable style values (sizes, spacing, colors, font strings and three
 * switches) with declared defaults, on top of FadeConfig. The constructor turns on the inherited
 * animated flag, and createDefault builds an instance through that constructor and then changes
 * only styleType.
 */
package app.dialog3;

import android.graphics.Color;

import androidx.annotation.ColorInt;

import androidx.annotation.Nullable;

import app.style3.FadeConfig;

// 样式配置模型
public class TextStyle extends FadeConfig {

  /**
   * Defaults to 2 for objects made with new TextStyle(), while createDefault sets it to 1.
   */
  public int styleType = 2;

  /**
   * 文本
   */
  public boolean dismissOnAction = true;

  /**
   * 可用
   */
  public boolean linksClickable = true;

  /**
   * 字体样式
   */
  public boolean italic = true;

  /**
   * 字体
   */
  @Nullable
  public String fontFamily = null;

  /**
   * 标题大小
   */
  public float titleSize = 16;


  /**
   * 展示大小
   */
  public float bodySize = 14;
  @Nullable
  public String fontPath = null;
  @Nullable
  public String altFontFamily = null;

  /**
   * 行间距
   */
  public float lineSpacing = 14f;
  /**
   * 字间距
   */
  public float letterSpacing = 14f;
  /**
   * 文本颜色
   */
  public @ColorInt
  int textColor = Color.BLACK;

  /**
   * 背景颜色
   */
  public @ColorInt
  int backgroundColor = Color.BLACK;

  public TextStyle() {
    // 父类中的开关
    animated = true;
  }

  public static TextStyle createDefault() {
    TextStyle config = new TextStyle();
    config.styleType = 1;
    return config;
  }
}
