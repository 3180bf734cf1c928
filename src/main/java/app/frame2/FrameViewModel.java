package app.frame2;

import androidx.lifecycle.ViewModel;

/**
 * Declares no members of its own; all behaviour comes from ViewModel.
 */
public class FrameViewModel extends ViewModel {
}
