/*
 * Plain value holder for the camera settings that CameraSettingsManager copies in and out, with
 * cycle methods that step the mode fields through fixed ranges.
 */
package app.camera5;

public class CameraParams {
    // 闪光灯，0~2
    public int flashMode;
    // 延迟计时器
    public int timerMode;
    // 比例
    public int ratio;
    // 网格
    public boolean gridOn;
    // 声音
    public boolean soundOn;
    // HDR模式
    public boolean hdrOn;
    // 图片尺寸(清晰度)
    public int quality;
    // 缩放级
    public int zoomMax;
    // 缩放步长
    public int step;
    // 最小计量单位
    public int minValue;
    // 最大计量单位
    public int maxValue;
    // 缩放偏移
    public int offset;
    // 夜景模式，0=关闭，1=开启
    public int nightMode;
    // 对焦模式
    public int focusMode;
    // 曝光锁定
    public boolean lockExposure;
    // 对焦锁定
    public boolean lockFocus;
    // 图像稳定开关
    public boolean stabilize;
    // 快门声音开关
    public boolean shutterSound;
    // 自动对焦
    public boolean autoFocus;
    // 自动曝光
    public boolean autoExposure;
    // 自动白平衡
    public boolean autoWhite;

    /**
     * Steps 0 -> 1 -> 2 -> 0; any value outside 0..2 is left unchanged.
     */
    public void cycleFlashMode(){
        if (this.flashMode == 0) {
            this.flashMode = 1;
        } else if (this.flashMode == 1) {
            this.flashMode = 2;
        } else if (this.flashMode == 2) {
            this.flashMode = 0;
        }
    }

    /**
     * Steps 0 -> 1 -> 2 -> 0, but when isSession is true the step from 1 goes straight back to 0,
     * skipping 2; values outside 0..2 are left unchanged.
     */
    public void cycleTimerMode(boolean isSession) {
        if (this.timerMode == 0) {
            this.timerMode = 1;
        } else if (this.timerMode == 1 ){
            if (isSession) {
                this.timerMode = 0;
            } else {
                this.timerMode = 2;
            }
        } else if (this.timerMode == 2) {
            this.timerMode = 0;
        }
    }

    /**
     * Steps 0 -> 1 -> 2 -> 3 -> 0; any value outside 0..3 is left unchanged.
     */
    public void cycleRatio() {
        if (this.ratio == 0){
            this.ratio = 1;
        } else if (this.ratio == 1) {
            this.ratio = 2;
        } else if (this.ratio == 2) {
            this.ratio = 3;
        } else if (this.ratio == 3) {
            this.ratio = 0;
        }
    }

    /**
     * Flips only between 0 and 1; any other value stays as it is.
     */
    public void toggleNightMode() {
        int mode = this.nightMode;
        if (mode == 0) {
            this.nightMode = 1;
        } else if (mode == 1) {
            this.nightMode = 0;
        }
    }

}
