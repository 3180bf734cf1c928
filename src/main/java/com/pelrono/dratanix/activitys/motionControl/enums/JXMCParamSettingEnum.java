/*
 * Groups the update states in a nested enum: eleven constants each name one seekbar (pitch,
 * heading, rotate-stick speed, roll-stick variants) and two name the pitch or heading switch.
 */
package com.pelrono.dratanix.activitys.motionControl.enums;

public class JXMCParamSettingEnum {
    public enum JXParamSettingUpdateState {
        UPDATE_SEEKBAR_FSPITCH,
        UPDATE_SEEKBAR_FSHEADING,
        UPDATE_SEEKBAR_JSPITCH,
        UPDATE_SEEKBAR_JSHEADING,
        UPDATE_SEEKBAR_FDPITCH,
        UPDATE_SEEKBAR_FDHEADING,
        UPDATE_SEEKBAR_ROTATESTICK_SPEED,
        UPDATE_SEEKBAR_AJROLLSTICK,
        UPDATE_SEEKBAR_AJROLLSTICK_POV,
        UPDATE_SEEKBAR_AJPITCH,
        UPDATE_SEEKBAR_AJHEADING,
        UPDATE_SWITCH_PITCH,
        UPDATE_SWITCH_HEADING,
    }
}
