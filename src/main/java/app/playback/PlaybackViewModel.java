/*
 * Empty AndroidX ViewModel for playback, with no state or methods.
 */
package app.playback;

import androidx.lifecycle.ViewModel;

public class PlaybackViewModel extends ViewModel {

}
