/*
 * Declares read-only access to a playback component's mode and whether it is active and enabled.
 */
package app.playback2;

public interface PlaybackController
{
	int getMode();

	boolean isActive();

	boolean isEnabled();
}
