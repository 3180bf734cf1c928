/*
 * Turns messages from a socket client into actions on the camera app and on a Bluetooth-connected
 * gimbal device. onDataReceived keeps only settings or command messages, parses them, and queues
 * handleCommand through ThreadUtils.post. handleCommand reads the message's parameter map, and the
 * first key it finds present picks one action: a module switch, shutter, focus, zoom, tracking, a
 * settings change or joystick movement. The connect and disconnect callbacks update the frame
 * transfer button, the QR code view, a dialog and an active camera session. On disconnect they
 * also send a zero-speed joystick command. Every handler reaches the host components through the
 * FunctionModuleManager passed to the constructor.
 */
package dratanix.cameranotice;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;

import androidx.constraintlayout.widget.ConstraintLayout;

import bluetooth.BleConnectionManager;

import camera.callback.ComponentProvider;
import camera.protocol.CameraCommands;
import camera.protocol.CommandBuilder;
import camera.ui.CameraOverlayManager;
import camera2.CameraSession;

import app.camera5.CameraParams;
import app.camera5.CameraSettingsManager;
import app.dialog3.TextStyle;
import app.framerate.FrameRateManager;
import app.modules.FunctionModuleManager;
import app.pause.OrientationManager;
import app.resolution.ResolutionModel;

import command.Command;
import frame.CameraFrameParams;
import session.SessionMessage;
import tracking.TrackingItem;
import device.bluetooth.CommandCodes;
import device.bluetooth.CommandLimits;
import device.protocol.CameraMessage;
import app.util.ThreadUtils;
import vft.VftSocketServer;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.cameraAbout.littleAbout.videoFrameTransform.videoFrameTransformBtn.JXVideoFrameTransformBtn;
import com.pelrono.dratanix.components.cameraAbout.menuAbout.settingMenu.JXSettingMenuView;
import com.pelrono.dratanix.components.cameraAbout.trackingAbout.trackingDlg.JXTrackingDlgView;
import com.pelrono.dratanix.components.commonAbout.dialog.messageDialog.JXCustomMessageDialog;
import com.pelrono.dratanix.managers.blueTooth.model.JXDeviceModel;
import com.pelrono.dratanix.managers.cameraAbout.JXCameraManager;
import com.pelrono.dratanix.managers.cameraAbout.manualParameter.zoom.JXZoom;
import com.pelrono.dratanix.managers.cameraAbout.tracking.object.JXObjectTrackingManager;
import com.pelrono.dratanix.managers.cameraAbout.tracking.object.other.JXObjectTrackingConfigure;
import com.pelrono.dratanix.model.screen.JXScreenInfo;
import com.pelrono.dratanix.functionModuleAbout.functionModules.base.BaseCameraModule;

import java.util.Map;

public class SocketLogic implements VftSocketServer.ServerListener {

    /**
     * Used as the tag when obtaining session messages in the connect and disconnect callbacks.
     */
    public static final String TAG = "g";
    public static final String LOG_PREFIX = "SocketLogic类 - ";

    /**
     * The host, camera manager and overlay manager used by every handler are all reached through
     * this manager.
     */
    public FunctionModuleManager controller;

    public SocketLogic(FunctionModuleManager controller) {
        this.controller = controller;
    }

    /**
     * Accepts any Number and truncates it, so 2.7 gives 2. A missing or non-numeric value gives
     * null, and callers then return without acting.
     */
    private static Integer intParam(Map<String, Object> params, String key) {
        Object value = params.get(key);
        return value instanceof Number ? ((Number) value).intValue() : null;
    }

    /**
     * Settings messages get past onDataReceived but stop at the first check here. The else-if
     * chain sets a priority: a message carrying both "Shutter" and "ZM" only presses the shutter.
     */
    private void handleCommand(CameraMessage msg) {
        if (!msg.isCommand()) return;

        Map<String, Object> params = msg.params;
        if (params == null) return;

        FunctionModuleManager fm = controller;

        ComponentProvider host = fm.host;
        JXCameraManager cm = host.getCameraManager();
        CameraOverlayManager cov = host.getRecorderParams();
        BleConnectionManager bcm = BleConnectionManager.getInstance();

        JXZoom cz = cm.getZoomManager();

        // ========== 1. 切换功能 ==========
        if (params.get("SwitchFuncType") != null) {
            Integer moduleIdValue = intParam(params, "SwitchFuncType");
            if (moduleIdValue == null) return;
            int finalModuleId = moduleIdValue;
            fm.selectModuleById(finalModuleId);

        }
        // ========== 2. 快门 ==========
        else if (params.get("Shutter") != null) {
            fm.getRecordController().pressShutter();

        }
        // ========== 3. 切换前后视角 ==========
        else if (params.get("SwitchCameraBackFront") != null) {
            fm.getRecordController().switchCamera();

        }
        // ========== 4. 暂停或重启录制 ==========
        else if (params.get("RecordPause") != null) {
            fm.getRecordController().toggleRecordPause();

        }
        // ========== 5. 切换手机横竖屏 ==========
        else if (params.get("SwitchPortraitLandscape") != null) {
            // Needs a connected Bluetooth device. The orientation flag held by the storage helper
            // is sent as the on/off value.
            JXDeviceModel m = bcm.getConnectedModel();
            if (m == null) return;
            bcm.sendOnOffCommand(m, host.getStorageHelper().getOrientationFlag());

        }
        // ========== 6. 切换全景类型 ==========
        else if (params.get("SwitchPanoramaNormalType") != null) {
            Integer panoramaTypeValue = intParam(params, "SwitchPanoramaNormalType");
            if (panoramaTypeValue == null) return;
            int panoramaType = panoramaTypeValue;

            BaseCameraModule rm = fm.getCurrentModule();
            if (rm == null) return;
            // The panorama type is applied only while the current module reports type 128;
            // otherwise the message is ignored.
            if (rm.getModuleType() != 128) return;

            fm.getRecordController().switchPanoramaType(panoramaType);
        }
        // ========== 7. 点击对焦 ==========
        else if (params.get("PointFocus") != null) {
            // "PointFocus" only selects the branch. The coordinates come from separate keys, in
            // thousandths of the crop range.
            Integer touchXValue = intParam(params, "PointFocus_X");
            Integer touchYValue = intParam(params, "PointFocus_Y");
            if (touchXValue == null || touchYValue == null) return;
            int touchX = touchXValue;
            int touchY = touchYValue;
            float vx = touchX / 1000f;
            float vy = touchY / 1000f;

            JXCameraManager lm = cm;
            FrameRateManager fnm = lm.getResolutionAndFrameManager();
            JXScreenInfo si = host.getScreenInfo();

            ResolutionModel r = fnm.getCurrentModel();
            if (r == null) return;
            CameraFrameParams crr = r.currentModel;
            if (crr == null) return;

            // The crop rectangle depends on the current resolution ratio type, so the point is
            // mapped into that area rather than the whole screen. Example: PointFocus_X 500 with
            // left 100 and width 800 gives vx 0.5 and rx 100 + 400 = 500.
            Rect r1 = si.cropImageRange_getRangeByResolutionRatioType(crr.resolutionRatioType);

            if (r1 == null) return;

            float rx = r1.left + r1.width() * vx;
            float ry = r1.top + r1.height() * vy;

            // Passes screen coordinates together with the touch area size taken from the screen
            // info.
            fm.getRecordController().focusAt(rx, ry, si.touchE_width, si.touchE_height);
        }
        // ========== 8. 云台回中 ==========
        else if (params.get("GimbalMiddle") != null) {
            JXDeviceModel m = bcm.getConnectedModel();
            if (m == null) return;
            bcm.sendQueryCommand(m, null);

        }
        // ========== 9. 变焦 ==========
        else if (params.get("ZM") != null) {
            Integer realZoomValue = intParam(params, "ZM");
            if (realZoomValue == null) return;
            int realZoom = realZoomValue;
            // ZM is in hundredths: 250 becomes a zoom ratio of 2.5, and 99 becomes 0.99.
            float zoomY = realZoom / 100f;
            cz.setZoomRatio(zoomY);
        }
        // ========== 10. 切换跟随类型 ==========
        else if (params.get("Track") != null) {
            Integer trackValue = intParam(params, "Track");
            if (trackValue == null) return;
            int tt = trackValue;
            JXTrackingDlgView tsv2 = cov.getTrackChoiceView().getDialogView();
            // Track value 32 stops tracking. Any other value is looked up in the tracking dialog,
            // and a type with no matching item is ignored.
            if (tt == 32) {
                fm.getRecordController().stopTracking(null);
            } else {
                TrackingItem atm = tsv2.findModelByType(tt);
                if (atm != null) {
                    fm.getRecordController().startTracking(atm);
                }
            }
        }
        // ========== 11. 设置 拍照或视频 固定时长 ==========
        else if (params.get("SwitchFixedTimeType") != null) {
            Integer modeValue = intParam(params, "SwitchFixedTimeType");
            if (modeValue == null) return;
            int mode = modeValue;

            // Copies the current settings into a CameraParams, overwrites one field with the
            // received mode and applies it. The settings menu, if present, gets that same params
            // object before the change is announced.
            CameraSettingsManager csm2 = host.getMediaSource();
            CameraParams ca2 = csm2.toCameraParams();

            ca2.flashMode = mode;
            csm2.applyParams(ca2);

            JXSettingMenuView smv = cov.getSettingMenuView();
            if (smv != null) {
                smv.setMainViewCallback(ca2);
            }
            csm2.notifyChange(0, false);
        }
        // ========== 12. 设置 追踪拖动框 ==========
        else if (params.get("TrackRect") != null) {
            JXObjectTrackingManager objectTrackingManager = cm.getObjectTrackingManager();

            JXObjectTrackingConfigure jxObjectTrackingConfigure = objectTrackingManager.getObjectTrackConfigure();
            if (jxObjectTrackingConfigure == null) return;

            // The incoming rectangle is expressed as fractions of this screen range, so the range
            // must exist before anything is sent.
            Rect screen_trackRangeRect = jxObjectTrackingConfigure.screenTrackRangeRect;
            if (screen_trackRangeRect == null) return;

            float l = screen_trackRangeRect.left;
            float t = screen_trackRangeRect.top;
            float w = screen_trackRangeRect.width();
            float h = screen_trackRangeRect.height();

            float px = 0f;

            Object px_Obj = params.get("TrackRect_X");
            // Only Double and Integer values are read; a missing value or any other type leaves 0.
            if (px_Obj instanceof Double) {
                px = (float) (double) px_Obj;
            } else if (px_Obj instanceof Integer) {
                px = (int) px_Obj;
            }

            float py = 0f;

            Object py_Obj = params.get("TrackRect_Y");
            if (py_Obj instanceof Double) {
                py = (float) (double) py_Obj;
            } else if (py_Obj instanceof Integer) {
                py = (int) py_Obj;
            }

            float pwidth = 0f;

            Object pwidth_Obj = params.get("TrackRect_Width");
            if (pwidth_Obj instanceof Double) {
                pwidth = (float) (double) pwidth_Obj;
            } else if (pwidth_Obj instanceof Integer) {
                pwidth = (int) pwidth_Obj;
            }

            float pheight = 0f;

            Object pheight_Obj = params.get("TrackRect_Height");
            if (pheight_Obj instanceof Double) {
                pheight = (float) (double) pheight_Obj;
            } else if (pheight_Obj instanceof Integer) {
                pheight = (int) pheight_Obj;
            }

            // Converts fractions to absolute edges, and pwidth and pheight end up holding the
            // right and bottom edges that RectF expects. Example: range left 0, top 100, w 1000, h
            // 500, with X 0.2, Y 0.1, W 0.5, H 0.4, gives left 200, top 150, right 700, bottom
            // 350.
            px = l + px * w;
            py = t + py * h;
            pwidth = px + pwidth * w;
            pheight = py + pheight * h;

            RectF targetRect = new RectF(px, py, pwidth, pheight);
            objectTrackingManager.updateTrackingRect(targetRect);
        }
        // ========== 13. 控制VR虚拟遥杆 ==========
        else if (params.get("VR_Status") != null) {
            Object VR_Status_Obj = params.get("VR_Status");
            if (VR_Status_Obj instanceof Double) {
                double VR_Status_Double = (double) VR_Status_Obj;
            } else if (VR_Status_Obj instanceof Integer) {
                int VR_Status_Double = (int) VR_Status_Obj;
            }

            Object VR_Angle_Obj = params.get("VR_Angle");
            float VR_Angle = 0f;
            if (VR_Angle_Obj instanceof Double) {
                VR_Angle = (float) (double) VR_Angle_Obj;
            } else if (VR_Angle_Obj instanceof Integer) {
                VR_Angle = (int) VR_Angle_Obj;
            }
            // Angle and the distance ratios arrive multiplied by 100, so an angle of 9000 becomes
            // 90 and a ratio of 50 becomes 0.5.
            VR_Angle = VR_Angle / (float) 100;

            Object VR_DistanceRatio_Obj = params.get("VR_DistanceRatio");
            float VR_DistanceRatio = 0f;
            if (VR_DistanceRatio_Obj instanceof Double) {
                VR_DistanceRatio = (float) (double) VR_DistanceRatio_Obj;
            } else if (VR_DistanceRatio_Obj instanceof Integer) {
                VR_DistanceRatio = (int) VR_DistanceRatio_Obj;
            }
            VR_DistanceRatio = VR_DistanceRatio / (float) 100;

            Object VR_DistanceXRatio_Obj = params.get("VR_DistanceXRatio");
            float VR_DistanceXRatio = 0f;
            if (VR_DistanceXRatio_Obj instanceof Double) {
                VR_DistanceXRatio = (float) (double) VR_DistanceXRatio_Obj;
            } else if (VR_DistanceXRatio_Obj instanceof Integer) {
                VR_DistanceXRatio = (int) VR_DistanceXRatio_Obj;
            }
            VR_DistanceXRatio = VR_DistanceXRatio / (float) 100;

            Object VR_DistanceYRatio_Obj = params.get("VR_DistanceYRatio");
            float VR_DistanceYRatio = 0f;
            if (VR_DistanceYRatio_Obj instanceof Double) {
                VR_DistanceYRatio = (float) (double) VR_DistanceYRatio_Obj;
            } else if (VR_DistanceYRatio_Obj instanceof Integer) {
                VR_DistanceYRatio = (int) VR_DistanceYRatio_Obj;
            }
            VR_DistanceYRatio = VR_DistanceYRatio / (float) 100;

            boolean VR_IsReverse = false;

            Object VR_IsReverse_Obj = params.get("VR_IsReverse");
            if (VR_IsReverse_Obj instanceof Boolean) {
                VR_IsReverse = (boolean) VR_IsReverse_Obj;
            }

            // Every value is parsed first, but nothing is sent unless a device is connected and
            // its joystick is not disabled.
            JXDeviceModel m = bcm.getConnectedModel();
            if (m == null) return;
            if (m.isJoystickDisabled()) return;

            // The device's status code serves as the video mode, and roc is the device orientation
            // taken from the storage helper.
            int videoMode = m.statusCode;
            int roc = host.getStorageHelper().getDeviceOrientation();

            // ====== 发送 VR 虚拟遥杆 控制指令 ======
            Command cmd = null;
            // The two transport modes use different mode-code tables and speed scales: the
            // magnitude reaches 14 in mode two and 29 in mode one.
            if (m.isTransportModeTwo()) {
                // ======= 云台类型 二 =======
                int vmc = CommandLimits.getModeCode((short) videoMode);
                // A mode code of -2 ends the method without sending anything.
                if (vmc == -2) return;

                float up_down_speed = 0f;
                float left_right_speed = 0f;

                // For mode codes other than 3, orientation 2, orientation 3 or any other value
                // chooses how the X and Y ratios map to the two axes and their signs. The angle
                // then zeroes one axis, so only one axis moves. Example for roc 2: angle 180
                // zeroes up_down, and angle 90 zeroes left_right.
                if (vmc != 3) {
                    if (roc == 2) {
                        up_down_speed = -VR_DistanceYRatio * (15 - 1);
                        left_right_speed = VR_DistanceXRatio * (15 - 1);

                        if (135 < VR_Angle && VR_Angle < 225) {
                            up_down_speed = 0;
                        } else if (45 > VR_Angle || VR_Angle > 315) {
                            up_down_speed = 0;
                        } else {
                            left_right_speed = 0;
                        }
                    } else if (roc == 3) {
                        up_down_speed = VR_DistanceYRatio * (15 - 1);
                        left_right_speed = -VR_DistanceXRatio * (15 - 1);

                        if (135 < VR_Angle && VR_Angle < 225) {
                            up_down_speed = 0;
                        } else if (45 > VR_Angle || VR_Angle > 315) {
                            up_down_speed = 0;
                        } else {
                            left_right_speed = 0;
                        }
                    } else {
                        up_down_speed = -VR_DistanceXRatio * (15 - 1);
                        left_right_speed = -VR_DistanceYRatio * (15 - 1);

                        // The default orientation uses different angle bands: between 45 and 135,
                        // or between 225 and 315, only left_right moves; at any other angle only
                        // up_down moves.
                        if (45 < VR_Angle && VR_Angle < 135) {
                            up_down_speed = 0;
                        } else if (225 < VR_Angle && VR_Angle < 315) {
                            up_down_speed = 0;
                        } else {
                            left_right_speed = 0;
                        }
                    }

                    if (VR_IsReverse) {
                        up_down_speed = up_down_speed * -1;
                        left_right_speed = left_right_speed * -1;
                    }
                } else {
                    // For mode code 3 only the up/down axis moves. Its sign depends on whether the
                    // angle falls between 135 and 315, and its size is DistanceRatio times 14.
                    // Example: ratio 0.5 and angle 200 give 7.
                    if (135 < VR_Angle && VR_Angle < 315) {
                        up_down_speed = (15 - 1) * VR_DistanceRatio;
                    } else {
                        up_down_speed = (15 - 1) * -VR_DistanceRatio;
                    }

                    if (VR_IsReverse) {
                        up_down_speed = up_down_speed * -1;
                    }

                    left_right_speed = 0;
                }

                // The int casts truncate toward zero, so a speed of 6.9 is sent as 6 and -6.9 as
                // -6.
                cmd = CameraCommands.setJoystickDirectionSpeedSigned((int) up_down_speed, (int) left_right_speed);
            } else if (m.isTransportModeOne()) {
                // ======= 云台类型 一 =======
                int vmc = CommandCodes.getModeCode((short) videoMode);
                // A mode code of 254 ends the method without sending anything.
                if (vmc == 254) return;

                int up_down_speed = 0;
                int left_right_speed = 0;

                // Mode one does not lock axes: both speeds come from the ratios, truncated before
                // the sign is applied. Example: roc 3 with Y 0.5 and X 0.2 gives up_down (int)14.5
                // = 14 and left_right (int)5.8 = 5.
                if (vmc != 192) {
                    if (roc == 2) {
                        up_down_speed = -(int) (VR_DistanceYRatio * (30 - 1));
                        left_right_speed = -(int) (VR_DistanceXRatio * (30 - 1));
                    } else if (roc == 3) {
                        up_down_speed = (int) (VR_DistanceYRatio * (30 - 1));
                        left_right_speed = (int) (VR_DistanceXRatio * (30 - 1));
                    } else {
                        up_down_speed = -(int) (VR_DistanceXRatio * (30 - 1));
                        left_right_speed = (int) (VR_DistanceYRatio * (30 - 1));
                    }

                    if (VR_IsReverse) {
                        up_down_speed = up_down_speed * -1;
                        left_right_speed = left_right_speed * -1;
                    }
                } else {
                    // Same angle split as in mode two, but on the 29 scale: ratio 0.5 and angle
                    // 100 give -(int)14.5 = -14.
                    if (135 < VR_Angle && VR_Angle < 315) {
                        up_down_speed = (int) ((30 - 1) * VR_DistanceRatio);
                    } else {
                        up_down_speed = -(int) ((30 - 1) * VR_DistanceRatio);
                    }

                    if (VR_IsReverse) {
                        up_down_speed = up_down_speed * -1;
                    }

                    left_right_speed = 0;
                }

                // The video mode is sent with the command, and the final argument is fixed at 0.
                cmd = CommandBuilder.buildJoystickCommand((short) videoMode, (short) up_down_speed, (short) left_right_speed, (short) 0);
            }

            bcm.sendCommand(m, cmd, null);
        }
    }


    @Override
    public void onDataReceived(VftSocketServer s, CameraMessage msg) {
        // Messages that are neither settings nor command are dropped before parsing. Parsing runs
        // on the thread that delivers the callback, before handleCommand is queued.
        if (!msg.isSettings() && !msg.isCommand()) {
            return;
        }

        msg.parse();

        ThreadUtils.post(() -> handleCommand(msg));
    }

    @Override
    public void onHeartbeatTimeout(VftSocketServer s) {
        // A heartbeat timeout only marks the link as disconnected; unlike onClientDisconnected, it
        // changes no UI and sends no device command.
        ComponentProvider host = controller.getHost();
        host.getLinkState().setConnected(false);
    }

    @Override
    public void onClientConnected(VftSocketServer s) {
        FunctionModuleManager fm = controller;
        if (fm == null) return;

        // Settings are pushed to the new client before the event dispatcher refreshes and the
        // overlay switches to its connected state.
        s.sendSettings();

        fm.getEventDispatcher().refresh();

        ComponentProvider host = fm.getHost();
        JXCameraManager cm = host.getCameraManager();
        CameraOverlayManager cov = host.getRecorderParams();

        if (cov.getVideoFrameQrCodeView() != null) {
            cov.hideVideoFrameQrCode();
        }

        JXVideoFrameTransformBtn vtb = cov.getVideoFrameTransformBtn();
        if (vtb != null)
            vtb.showConnectedIcon();

        CameraSession cse = cm.getCameraSession();
        // A session message with code 19 is sent only when the session is active and obtainMessage
        // returns a message.
        if (cse.isActive()) {
            SessionMessage sm = cse.obtainMessage(TAG);
            if (sm != null) {
                sm.content = "App和App之间的图传连接完成";
                cse.sendMessage(19, sm);
            }
        }

    }

    @Override
    public void onClientDisconnected(VftSocketServer s) {
        FunctionModuleManager fm = controller;
        if (fm == null) return;

        ComponentProvider host = fm.getHost();
        JXCameraManager cm = host.getCameraManager();
        CameraOverlayManager cov = host.getRecorderParams();

        Activity ac = host.getActivity();

        // The dialog is built only while the activity is neither finishing nor destroyed. It takes
        // the current orientation from OrientationManager so its text matches the screen.
        if (!ac.isFinishing() && !ac.isDestroyed()) {
            Context ctx = fm.context;
            OrientationManager om = OrientationManager.getInstance();

            int v = om.getOrientation();

            String m = ctx.getString(R.string.app_to_app_ata_disconnect);
            TextStyle ts = TextStyle.createDefault();

            ts.orientation = v;

            ConstraintLayout vg = cov.getRootLayout();
            JXCustomMessageDialog dl = new JXCustomMessageDialog(ctx, vg, ts, m);
            dl.show();
        }

        JXVideoFrameTransformBtn vtb = cov.getVideoFrameTransformBtn();
        if (vtb != null)
            vtb.showUnconnectedIcon();

        CameraSession cse = cm.getCameraSession();
        if (cse.isActive()) {
            SessionMessage sm = cse.obtainMessage(TAG);
            if (sm != null) {
                sm.content = "App和App之间的图传连接断开";
                cse.sendMessage(19, sm);
            }
        }

        // Gimbal motion is stopped with a zero-speed command for the device's transport mode,
        // under the same connection and joystick checks as the VR branch.
        BleConnectionManager bcm = BleConnectionManager.getInstance();
        JXDeviceModel m = bcm.getConnectedModel();
        if (m == null) return;
        if (m.isJoystickDisabled()) return;

        int videoMode = m.statusCode;
        Command cmd = null;
        if (m.isTransportModeTwo()) {
            cmd = CameraCommands.setJoystickDirectionSpeedSigned(0, 0);
        } else if (m.isTransportModeOne()) {
            cmd = CommandBuilder.buildJoystickCommand((short) videoMode, (short) 0, (short) 0, (short) 0);
        }
        bcm.sendCommand(m, cmd, null);
    }

}
