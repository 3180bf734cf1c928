/*
 * Holds copies of the sound and vibration flags, plus a ResolutionProfile field.
 */
package app.settings;

import app.camera.profile.ResolutionProfile;

public class PreferenceSnapshot {
    public ResolutionProfile editor;

    public boolean soundEnabled;
    public boolean vibrationEnabled;
}
