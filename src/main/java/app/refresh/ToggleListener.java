/*
 * Callback receiving a boolean's new value with its previous value.
 */
package app.refresh;

public interface ToggleListener {
    void onEnabledChanged(boolean value, boolean oldValue);
}
