/*
 * Supplies fixed strings, one per static method taking no arguments, which code can pass to
 * BroadcastRegistry as actions or send with sendBroadcastAction.
 */
package app.broadcast;

public class BroadcastKeys {
    /**
     * BroadcastRegistry compares actions with String.equals, and IntentFilter matching is exact as
     * well. Sender and receiver must therefore use the same method here, since a literal with one
     * letter changed would never match.
     */
    public static String exceptionGotoMainKey() {
        return "Key_Exception_Goto_MainActivity";
    }

    /**
     * The strings from here through trackTypeKey start with ValueKey_, unlike the Key_ strings
     * that follow.
     */
    public static String activityNameKey() {
        return "ValueKey_ActivityName";
    }

    public static String fpsKey() { return  "ValueKey_Fps"; }
    public static String trackTypeKey() { return "ValueKey_TrackType"; }

    public static String albumDeleteKey() {
        return "Key_AlbumPreviewActivity_AlbumDelete";
    }
    public static String languageInitiateChangeKey() {
        return "Key_AllActivity_Language_InitiateChange";
    }
    public static String cameraModuleInitCompleteKey() {
        return "Key_CameraActivity_CameraModuleManagerInitComplete";
    }

    public static String fpsWillResetKey() { return  "Key_CameraActivity_FpsWillReset"; }

    /**
     * Each of these five strings is a separate action, so a BroadcastRegistry must add every one
     * it needs; adding one does not cover the others.
     */
    public static String cameraOnPauseKey() { return "Key_CameraActivity_OnPause"; }
    public static String cameraOnResumeKey() { return "Key_CameraActivity_OnResume"; }
    public static String cameraOnStartKey() { return "Key_CameraActivity_OnStart"; }
    public static String cameraOnStopKey() { return "Key_CameraActivity_OnStop"; }
    public static String cameraDestroyKey() { return "Key_CameraActivity_onDestroy"; }

    public static String trackTypeChangedKey() { return  "Key_CameraActivity_TrackTypeChanged"; }

    public static String validCameraCheckKey() {
        return "Key_CameraActivity_ValidCameraCompleteCheck";
    }
    /**
     * Show and hide come as separate strings. A listener for both needs two actions and must
     * branch on the action passed to Listener.onAction.
     */
    public static String beautyFilterHiddenKey() {
        return "Key_CameraActivity_View_BeautyFilter_Hidden";
    }
    public static String beautyFilterShowKey() {
        return "Key_CameraActivity_View_BeautyFilter_Show";
    }
    public static String thumbnailUpdateKey() {
        return "Key_CameraActivity_View_CameraBottom_Thumbnail_Update";
    }
    public static String manualParameterHiddenKey() {
        return "Key_CameraActivity_View_ManualParameter_Hidden";
    }
    public static String manualParameterShowKey() {
        return "Key_CameraActivity_View_ManualParameter_Show";
    }
    public static String panoramaModeHiddenKey() {
        return "Key_CameraActivity_View_PanoramaMode_Hidden";
    }
    public static String panoramaModeShowKey() {
        return "Key_CameraActivity_View_PanoramaMode_Show";
    }
    public static String settingMenuHiddenKey() {
        return "Key_CameraActivity_View_SettingMenu_Hidden";
    }
    public static String settingMenuShowKey() {
        return "Key_CameraActivity_View_SettingMenu_Show";
    }
    public static String trackChoiceHiddenKey() {
        return "Key_CameraActivity_View_TrackChoiceView_Hidden";
    }
    public static String trackChoiceShowKey() {
        return "Key_CameraActivity_View_TrackChoiceView_Show";
    }
    public static String videoResolutionHiddenKey() {
        return "Key_CameraActivity_View_VideoResolution_Hidden";
    }
    public static String videoResolutionShowKey() {
        return "Key_CameraActivity_View_VideoResolution_Show";
    }
    public static String startOtherActivityKey() {
        return "Key_CameraActivity_WillStartOtherActivityInCameraActivity";
    }

    /**
     * Both community strings share the Key_Community_ start, but matching is on the whole string,
     * never on a prefix.
     */
    public static String communityInfoChangedKey() {
        return "Key_Community_Info_Changed";
    }

    public static String avatarChangedKey() {
        return "Key_Community_Avatar_Changed";
    }

}
