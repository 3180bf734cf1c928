/*
 * Lazily created shared store of the active and paused flags, which snapshot copies out and
 * restore copies back.
 */
package app.settings;

public class SettingsStore {

    /**
     * Volatile, so the unlocked null check reads the latest assignment.
     */
    public static volatile SettingsStore instance;

    public boolean active = false;

    public boolean paused = false;

    public static SettingsStore getInstance() {
        if (instance == null) {
            synchronized (SettingsStore.class) {
                // The second check under the lock stops two racing threads from both creating an
                // instance.
                if (instance == null) {
                    instance = new SettingsStore();
                    instance.init();
                }
            }
        }
        return instance;
    }

    public final void init() {
    }

    public SettingsSnapshot snapshot() {
        SettingsSnapshot s = new SettingsSnapshot();
        s.active = this.active;
        s.paused = this.paused;
        return s;
    }

    /**
     * A null snapshot throws NullPointerException; owner is not copied back.
     */
    public void restore(SettingsSnapshot s) {
        this.active = s.active;
        this.paused = s.paused;
    }
}
