/*
 * Holds copied active and paused flags; SettingsStore fills only these, leaving owner null.
 */
package app.settings;

import app.resolution.ResolutionModel;

public class SettingsSnapshot {

    public ResolutionModel owner;
    
    public boolean active;
    
    public boolean paused;
}
