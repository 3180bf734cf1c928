package ui.style;

import android.graphics.Color;

import c.l_2;

public class ViewStyle {

    @l_2
    public int shadowColor = Color.parseColor("#33000000");
    public
    @l_2
    int borderColor = Color.parseColor("#4D000000");


    public
    @l_2
    int textColor = Color.WHITE;

    public
    @l_2
    int highlightColor = Color.parseColor("#FFFEE100");

    public int titleSize = 13;
    public int subtitleSize = 13;
    public boolean enabled = true;

    public float dimAmount = 0.1f;

    public float cornerRadius = 5f;

    public
    @l_2
    int backgroundColor = Color.parseColor("#33000000");

    public float strokeWidth = 1f;
    public float lineSpacing = 2f;
    public float padding = 10;
    public
    @l_2 int iconColor = Color.WHITE;
    public float iconSize = 3f;
    public
    @l_2 int selectedColor = Color.WHITE;
    public float indicatorSize = 3f;
    public
    @l_2 int dividerColor = Color.WHITE;
    public int buttonTextSize = 13;
    public
    @l_2 int hintColor = Color.WHITE;
    public float alphaStep = 0.1f;
    public float scale = 1.0f;
    public float spacing = 2f;
    public int durationMillis = 300;
}
