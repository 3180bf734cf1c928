/*
 * A central set of fixed key strings, each returned by a static getter, so every sender and
 * receiver that uses a getter gets the same literal.
 */
package app.notification;

public class NotificationKeys {

    /**
     * Each getter keeps no state and returns the same literal on every call. Changing a literal
     * changes the key for every caller at once, so both sides of any exchange change together.
     */
    public static String getExceptionGotoMainActivityKey() {return "Key_Exception_Goto_MainActivity";}
    public static String getActivityNameValueKey() {return "ValueKey_ActivityName";}

    /**
     * These two keys use the ValueKey_ prefix, unlike the Key_ strings around them.
     */
    public static String getFpsValueKey() {return "ValueKey_Fps";}
    public static String getTrackTypeValueKey() {return "ValueKey_TrackType";}

    public static String getAlbumPreviewAlbumDeleteKey() {return "Key_AlbumPreviewActivity_AlbumDelete";}

    public static String getAllActivityLanguageInitiateChangeKey() {return "Key_AllActivity_Language_InitiateChange";}

    /**
     * Camera keys follow the pattern Key_CameraActivity_ plus an event name; for example, the
     * pause getter returns Key_CameraActivity_OnPause.
     */
    public static String getCameraModuleManagerInitCompleteKey() {return "Key_CameraActivity_CameraModuleManagerInitComplete";}
    public static String getCameraFpsWillResetKey() { return "Key_CameraActivity_FpsWillReset";}
    public static String getCameraOnPauseKey() {return "Key_CameraActivity_OnPause";}
    public static String getCameraOnResumeKey() {return "Key_CameraActivity_OnResume";}
    public static String getCameraOnStopKey() {return "Key_CameraActivity_OnStop";}
    public static String getCameraTrackTypeChangedKey() {return "Key_CameraActivity_TrackTypeChanged";}
    public static String getCameraValidCameraCompleteCheckKey() {return "Key_CameraActivity_ValidCameraCompleteCheck";}

    /**
     * Panel visibility keys come in Hidden and Show pairs that share the Key_CameraActivity_View_
     * prefix, so each panel has two distinct keys, one per state.
     */
    public static String getBeautyFilterHiddenKey() {return "Key_CameraActivity_View_BeautyFilter_Hidden";}
    public static String getBeautyFilterShowKey() {return "Key_CameraActivity_View_BeautyFilter_Show";}
    public static String getCameraBottomThumbnailUpdateKey() {return "Key_CameraActivity_View_CameraBottom_Thumbnail_Update";}
    public static String getManualParameterHiddenKey() {return "Key_CameraActivity_View_ManualParameter_Hidden";}
    public static String getManualParameterShowKey() {return "Key_CameraActivity_View_ManualParameter_Show";}
    public static String getPanoramaModeHiddenKey() {return "Key_CameraActivity_View_PanoramaMode_Hidden";}
    public static String getPanoramaModeShowKey() {return "Key_CameraActivity_View_PanoramaMode_Show";}
    public static String getSettingMenuHiddenKey() {return "Key_CameraActivity_View_SettingMenu_Hidden";}
    public static String getSettingMenuShowKey() {return "Key_CameraActivity_View_SettingMenu_Show";}
    public static String getTrackChoiceViewHiddenKey() {return "Key_CameraActivity_View_TrackChoiceView_Hidden";}
    public static String getTrackChoiceViewShowKey() {return "Key_CameraActivity_View_TrackChoiceView_Show";}
    public static String getVideoResolutionHiddenKey() {return "Key_CameraActivity_View_VideoResolution_Hidden";}
    public static String getVideoResolutionShowKey() {return "Key_CameraActivity_View_VideoResolution_Show";}

    /**
     * Both strings keep the Key_CameraActivity_ prefix. The destroy key keeps a lowercase "on",
     * unlike OnPause, OnResume and OnStop, and string matching is case-sensitive.
     */
    public static String getWillStartOtherActivityKey() {return "Key_CameraActivity_WillStartOtherActivityInCameraActivity";}
    public static String getCameraOnDestroyKey() {return "Key_CameraActivity_onDestroy";}

    /**
     * Community keys use the Key_Community_ prefix instead of an activity name.
     */
    public static  String getAvatarChangedKey() {return "Key_Community_Avatar_Changed";}
    public static String getCommunityInfoChangedKey() {return "Key_Community_Info_Changed";}
}
