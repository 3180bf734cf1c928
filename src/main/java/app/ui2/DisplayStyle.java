package app.ui2;

import android.graphics.Rect;

import c.l_2;

/**
 * A plain holder of display tuning values. Every field is public and mutable.
 */
public class DisplayStyle {

    public float  threshold = 40;
    @l_2
    public int    color    = 0xFF888888;
    public int    cacheSize = 600;
    public float  scale    = 1f;
    public int    delayMs  = 3000;
    public float  ratio    = 2.2f;

    public Rect   bounds = new Rect();
    public int    mode    = 0;

}
