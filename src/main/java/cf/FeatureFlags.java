/*
 * Holds mutable sound and vibration switches, both on by default.
 */
package cf;

/**
 * 功能开关（声音 / 震动）的运行时状态。
 */
public class FeatureFlags {

    public boolean soundEnabled = true;
    public boolean vibrateEnabled = true;

    public FeatureFlags() {

    }

}
