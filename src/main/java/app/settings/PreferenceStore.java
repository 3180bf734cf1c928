/*
 * Process-wide store of the sound and vibration flags, created lazily by getInstance. snapshot
 * copies both flags into a PreferenceSnapshot, and restore copies them back.
 */
package app.settings;

/**
 * 用户偏好存储（单例）
 */
public class PreferenceStore {

    public volatile static PreferenceStore instance;

    public boolean soundEnabled = false;
    public boolean vibrationEnabled = false;

    /**
     * 获取单例实例
     */
    public static PreferenceStore getInstance() {
        // Double-checked locking: the volatile field makes the unlocked first check see a fully
        // built instance. The second check, under the lock, stops two threads from each creating
        // one.
        if (instance == null) {
            synchronized (PreferenceStore.class) {
                if (instance == null) {
                    instance = new PreferenceStore();
                    instance.init();
                }
            }
        }
        return instance;
    }

    public final void init() {
    }

    /**
     * 创建当前偏好设置的快照。
     */
    public PreferenceSnapshot snapshot() {
        // Only the two flags are copied; editor stays null.
        PreferenceSnapshot prefs = new PreferenceSnapshot();
        prefs.soundEnabled = this.soundEnabled;
        prefs.vibrationEnabled = this.vibrationEnabled;
        return prefs;
    }

    public void restore(PreferenceSnapshot prefs) {
        this.soundEnabled = prefs.soundEnabled;
        this.vibrationEnabled = prefs.vibrationEnabled;
    }

}
