package app.frame2;

import androidx.lifecycle.x_2;

/**
 * Declares no members of its own; all behaviour comes from x_2.
 */
public class FrameViewModel extends x_2 {
}
