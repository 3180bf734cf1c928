/*
 * Turns the camera torch on or off by writing FLASH_MODE into a message obtained from the owning
 * CameraSession and sending that message back to the same session with code 19. turnOn and turnOff
 * both go through setFlash, which returns silently unless the manager is ready, the session
 * exists, its capabilities report a flash unit, and a message can be obtained.
 */
package app.flash;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;

import app.buffer.LogUtils;

import camera2.CameraSession;

import capture.CameraCapabilities;

import capture.SessionMessage;

import manager.BaseManager;

public class FlashlightController extends BaseManager {
    public static final String TAG = "a";
    public static final String LOG_PREFIX = "闪光灯管理器 - ";

    public FlashlightController(CameraSession session){
        super(session);
    }

    @Override
    public void setCharacteristics(CameraCharacteristics characteristics) {
        this.characteristics = characteristics;
    }

    public void turnOn(){
        this.setFlash(true);
    }

    public void turnOff(){
        this.setFlash(false);
    }

    /**
     * Returns false rather than throwing when the manager is not ready or the session or its
     * capabilities are missing, so callers can read false as "do nothing".
     */
    public boolean isFlashAvailable(){
        if (!this.isReady()){
            return false;
        }
        CameraSession session = this.getSession();
        if (session == null){
            return false;
        }
        CameraCapabilities capabilities = session.getCapabilities();
        if (capabilities == null){
            return false;
        }

        return capabilities.flashAvailable;
    }

    public final void setFlash(boolean on){
        if (!this.isReady()){
            return;
        }
        if (!this.isFlashAvailable()){
            return;
        }

        CameraSession session = this.getSession();
        if (session == null){
            return;
        }

        SessionMessage message = session.obtainMessage(TAG);
        if (message == null){
            return;
        }

        // 先关闭闪光灯，再按需切换到常亮或关闭
        message.builder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
        // The mode left in the builder is FLASH_MODE_TORCH when on is true and FLASH_MODE_OFF
        // otherwise; torch keeps the LED lit continuously rather than firing it per capture.
        if (on){
            message.builder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
        }else {
            message.builder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
        }

        LogUtils.debug(TAG,LOG_PREFIX + "需要开启或者关闭闪光灯");
        message.description = "开启或者关闭闪光灯";
        // Hands the configured message back to the session it came from, with code 19 and the
        // description set just above.
        session.sendMessage(19, message);
    }
}
