/*
 * Mutable bag of camera values passed to and from CameraSettings, plus UI visibility flags that
 * start true and slider ranges that start at -100..100 and 1..100. The cycle and toggle methods
 * each step one mode field through a fixed ring of values. A value outside its ring stays
 * unchanged, except in toggleFocusType, which maps any non-zero value to 0.
 */
package app.camera3;

public class CameraSnapshot {
    public int aspectRatio;
    public int flashMode;
    public int facing;
    public int focusMode;
    public int zoom;
    public int brightness;
    public int contrast;
    public int saturation;
    public int exposure;
    public int hue;
    public int sharpness; // 锐度

    public boolean mirrored;

    public boolean soundEnabled;
    public boolean gridEnabled;
    public boolean timerEnabled;
    public boolean autoFocus;
    public boolean stabilized;
    public boolean continuousShot;
    public boolean shutterSound;
    public boolean fullScreen;
    public boolean highQuality;
    public int timerMode;
    public int focusType;
    public boolean lensSwitched;
    public boolean horizontalLine;
    public boolean expertMode;
    public boolean flashVisible = true;
    public boolean lensSwitchVisible = true;
    public boolean antiShakeVisible = true;
    public boolean timerCloseVisible = true;
    public boolean horizontalAdjustVisible = true;
    public int horizontalAdjustMin = -100;
    public int horizontalAdjustMax = 100;
    public int zoomSpeedMin = 1;
    public int zoomSpeedMax = 100;

    public CameraSnapshot() {
    }

    // 0 -> 1 -> 2 -> 0
    public void cycleFlashMode() {
        if (this.flashMode == 0) {
            this.flashMode = 1;
        } else if (this.flashMode == 1) {
            this.flashMode = 2;
        } else if (this.flashMode == 2) {
            this.flashMode = 0;
        }
    }

    // 0 -> 1 -> (hasFlash ? 0 : 2) -> 0
    public void cycleFocusMode(boolean hasFlash) {
        // hasFlash shortens the ring: with true the sequence is 0, 1, 0, and with false it is 0,
        // 1, 2, 0. A value of 2 returns to 0 whichever flag is passed.
        if (this.focusMode == 0) {
            this.focusMode = 1;
        } else if (this.focusMode == 1) {
            if (hasFlash) {
                this.focusMode = 0;
            } else {
                this.focusMode = 2;
            }
        } else if (this.focusMode == 2) {
            this.focusMode = 0;
        }
    }

    // 0 -> 1 -> 2 -> 3 -> 0
    public void cycleAspectRatio() {
        if (this.aspectRatio == 0) {
            this.aspectRatio = 1;
        } else if (this.aspectRatio == 1) {
            this.aspectRatio = 2;
        } else if (this.aspectRatio == 2) {
            this.aspectRatio = 3;
        } else if (this.aspectRatio == 3) {
            this.aspectRatio = 0;
        }
    }

    /**
     * Swaps 0 and 1; any other value, such as 2, stays as it is.
     */
    public void toggleFacing() {
        if (this.facing == 0) {
            this.facing = 1;
        } else if (this.facing == 1) {
            this.facing = 0;
        }
    }

    // 0 (continuous auto focus) <-> 1 (pulley focus)
    public void toggleFocusType() {
        // Example: a focusType of 3 becomes 0, not 1, because only 0 maps to 1.
        this.focusType = this.focusType == 0 ? 1 : 0;
    }
}
