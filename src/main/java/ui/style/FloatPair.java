/*
 * Holds two float values plus two flags; a new pair starts enabled and not expanded.
 */
package ui.style;

public class FloatPair {
    public float first;

    public float second;

    public boolean enabled;

    public boolean expanded;

    public FloatPair(float first, float second) {
        this.first = first;
        this.second = second;
        this.enabled = true;
        this.expanded = false;
    }
}
