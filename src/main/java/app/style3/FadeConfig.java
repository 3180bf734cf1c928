/*
 * Mutable options with defaults: disabled, mode 0, alpha between 0.4 and 0.8, offset 0, visible
 * and not animated.
 */
package app.style3;

public class FadeConfig {
    public boolean enabled = false;
    public int mode = 0;
    public float maxAlpha = 0.8f;
    public float minAlpha = 0.4f;
    public int offset = 0;
    public boolean visible = true;
    public boolean animated = false;
}
