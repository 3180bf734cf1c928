/*
 * Holds three public integer settings that both the constructor and create() start at 50, 10 and
 * 2, and any caller may overwrite.
 */
package config2;

public class SettingsConfig {
    public int maxItems;
    public int pollInterval;
    public int retryCount;

    public SettingsConfig() {
        maxItems = 50;
        pollInterval = 10;
        retryCount = 2;
    }

    public static SettingsConfig create() {
        return new SettingsConfig();
    }
}
