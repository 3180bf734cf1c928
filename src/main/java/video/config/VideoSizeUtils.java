/*
 * Maps integer codes for resolution, frame rate and aspect ratio to concrete sizes, rates, ratios
 * and labels. Resolution modes are powers of two: 2, 4 and 8 for the 16:9 sizes 720p, 1080p and
 * 4K, and 16 to 256 for the 4:3 sizes from 600p to 1080p; fps modes 1 to 16 stand for 24 to 240
 * fps. getModeForSize and getSizeForMode convert in both directions through the landscape size
 * helpers. getEncoderProfiles and createProfile choose which (size mode, fps mode) pairs a device
 * type gets, and filterFpsByRanges narrows fps modes to rates a camera reports as fixed ranges.
 */
package video.config;

import android.util.Range;
import android.util.Size;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import download.model.FormatKey;
import download.model.ItemLists;

public class VideoSizeUtils {
    /**
     * Returned by getFpsForMode for any code it does not know; it is public and not final.
     */
    public static int UNKNOWN_FPS = -9;

    public static boolean isLegacyMode(int mode) {
        // Gives false for every mode.
        return false;
    }

    public static Size get600pSize(boolean isPortrait) {
        // isPortrait swaps width and height, as in every size helper here.
        return isPortrait ? new Size(600, 800) : new Size(800, 600);
    }

    public static Size get720p43Size(boolean isPortrait) {
        return isPortrait ? new Size(720, 960) : new Size(960, 720);
    }

    @Nullable
    public static Size getSizeForMode(int videoMode) {
        if (videoMode == 2) {
            return get720pSize(false);
        }
        if (videoMode == 4) {
            return get1080pSize(false);
        }
        if (videoMode == 8) {
            return get4kSize(false);
        }
        if (videoMode == 16) {
            return get600pSize(false);
        }
        if (videoMode == 32) {
            return get720p43Size(false);
        }
        if (videoMode == 64) {
            return get768pSize(false);
        }
        if (videoMode == 128) {
            return get960pSize(false);
        }
        if (videoMode == 256) {
            return get1080p43Size(false);
        }
        return null;
    }

    /**
     * Matches only exact landscape sizes, so 1280x720 gives 2 while the portrait 720x1280 falls
     * through to 1.
     */
    public static int getModeForSize(int width, int height) {
        Size _720p_size = get720pSize(false);
        if (width == _720p_size.getWidth() && height == _720p_size.getHeight()) {
            return 2;
        }
        Size _1080p_size = get1080pSize(false);
        if (width == _1080p_size.getWidth() && height == _1080p_size.getHeight()) {
            return 4;
        }
        Size _4k_size = get4kSize(false);
        if (width == _4k_size.getWidth() && height == _4k_size.getHeight()) {
            return 8;
        }
        Size _600p_size = get600pSize(false);
        if (width == _600p_size.getWidth() && height == _600p_size.getHeight()) {
            return 16;
        }
        Size _720p_4_3_size = get720p43Size(false);
        if (width == _720p_4_3_size.getWidth() && height == _720p_4_3_size.getHeight()) {
            return 32;
        }
        Size _768p_size = get768pSize(false);
        if (width == _768p_size.getWidth() && height == _768p_size.getHeight()) {
            return 64;
        }
        Size _960p_size = get960pSize(false);
        if (width == _960p_size.getWidth() && height == _960p_size.getHeight()) {
            return 128;
        }
        Size _1080p_4_3_size = get1080p43Size(false);
        if (width == _1080p_4_3_size.getWidth() && height == _1080p_4_3_size.getHeight()) {
            return 256;
        }
        return 1;
    }

    /**
     * Order is 4K, 1080p, 720p, then the 4:3 sizes from largest to smallest.
     */
    public static ArrayList<Integer> getPreferredModes() {
        ArrayList<Integer> list = new ArrayList<>();
        list.add(8);
        list.add(4);
        list.add(2);
        list.add(256);
        list.add(128);
        list.add(64);
        list.add(32);
        list.add(16);
        return list;
    }

    // Entries are (size mode, fps mode) pairs.
    public static List<FormatKey> getEncoderProfiles(int deviceType, int variant) {
        // Device types not matched below get 1080p and 720p, both at 30 fps.
        List<FormatKey> list = Arrays.asList(new FormatKey(4, 2), new FormatKey(2, 2));
        List<FormatKey> list1 = Arrays.asList(new FormatKey(4, 2), new FormatKey(2, 2));
        if (deviceType == 2) {
            list = Arrays.asList(new FormatKey(256, 2), new FormatKey(128, 2), new FormatKey(64, 2),
                    new FormatKey(32, 2), new FormatKey(16, 2));
            list1 = Arrays.asList(new FormatKey(256, 2), new FormatKey(128, 2), new FormatKey(64, 2),
                    new FormatKey(32, 2), new FormatKey(16, 2));
        }
        if (deviceType == 8) {
            // Type 8 gets only the high-speed rates, 240 and 120 fps, at 1080p and 720p.
            list = Arrays.asList(new FormatKey(4, 16), new FormatKey(4, 8), new FormatKey(2, 16),
                    new FormatKey(2, 8));
            list1 = Arrays.asList(new FormatKey(4, 16), new FormatKey(4, 8), new FormatKey(2, 16),
                    new FormatKey(2, 8));
        }
        if (deviceType == 8192) {
            list = Arrays.asList(new FormatKey(8, 2), new FormatKey(4, 2), new FormatKey(2, 2));
            list1 = Arrays.asList(new FormatKey(8, 2), new FormatKey(4, 2), new FormatKey(2, 2));
        }
        // In every branch list and list1 hold the same pairs, so the result does not depend on
        // variant.
        return variant != 111 ? list1 : list;
    }

    // Builds the (size mode, fps mode) options per resolution; null for unsupported device types.
    @Nullable
    public static ItemLists createProfile(int deviceType, int variant) {
        ItemLists lists = new ItemLists();
        // Start from 24, 30 and 60 fps at each 16:9 size; the branches below narrow or replace
        // these.
        lists.options4k = Arrays.asList(new FormatKey(8, 1), new FormatKey(8, 2), new FormatKey(8, 4));
        lists.options1080p = Arrays.asList(new FormatKey(4, 1), new FormatKey(4, 2), new FormatKey(4, 4));
        lists.options720p = Arrays.asList(new FormatKey(2, 1), new FormatKey(2, 2), new FormatKey(2, 4));
        ItemLists result = null;
        if (deviceType == 16) {
            lists = null;
        }
        if (deviceType == 128) {
            lists = null;
        }
        // Types 16, 128 and 512 leave result null, and so the method returns null for them.
        if (deviceType != 512) {
            result = lists;
        }
        // Each branch tests a single type value, so at most one of them applies. Type 2 drops 4K
        // and 1080p and gets 720p plus each 4:3 size, all at 30 fps only.
        if (deviceType == 2) {
            result.options4k = Collections.emptyList();
            result.options1080p = Collections.emptyList();
            result.options720p = Collections.singletonList(new FormatKey(2, 2));
            result.options1080p43 = Collections.singletonList(new FormatKey(256, 2));
            result.options960p = Collections.singletonList(new FormatKey(128, 2));
            result.options768p = Collections.singletonList(new FormatKey(64, 2));
            result.options720p43 = Collections.singletonList(new FormatKey(32, 2));
            result.options600p = Collections.singletonList(new FormatKey(16, 2));
        }
        // Here 60 fps is removed, so type 32 gets 24 and 30 fps at 4K, 1080p and 720p.
        if (deviceType == 32 || deviceType == 64 || deviceType == 8192) {
            result.options4k = Arrays.asList(new FormatKey(8, 1), new FormatKey(8, 2));
            result.options1080p = Arrays.asList(new FormatKey(4, 1), new FormatKey(4, 2));
            result.options720p = Arrays.asList(new FormatKey(2, 1), new FormatKey(2, 2));
        }
        // Type 8 keeps the default 4K options but moves 1080p and 720p to 240 and 120 fps.
        if (deviceType == 8) {
            result.options1080p = Arrays.asList(new FormatKey(4, 16), new FormatKey(4, 8));
            result.options720p = Arrays.asList(new FormatKey(2, 16), new FormatKey(2, 8));
        }
        if (result != null) {
            result.deviceType = deviceType;
            result.variant = variant;
        }
        return result;
    }

    // 4K is mapped down to 1080p; other sizes pass through.
    public static Size getRequestedSize(int width, int height) {
        // 3840x2160 becomes 1920x1080; the portrait 2160x3840 is not matched and passes through
        // unchanged.
        if (getModeForSize(width, height) == 8) {
            return get1080pSize(false);
        }
        return new Size(width, height);
    }

    @Nullable
    public static List<Integer> getModesForCategory(int ratioMode) {
        if (ratioMode == 2) {
            return Arrays.asList(2);
        }
        if (ratioMode == 3) {
            return Arrays.asList(256, 128, 64, 32, 16);
        }
        return null;
    }

    /**
     * For example mode 8 gives 120; unknown modes give UNKNOWN_FPS.
     */
    public static int getFpsForMode(int fpsMode) {
        if (fpsMode == 1) {
            return 24;
        }
        if (fpsMode == 2) {
            return 30;
        }
        if (fpsMode == 4) {
            return 60;
        }
        if (fpsMode == 8) {
            return 120;
        }
        if (fpsMode == 16) {
            return 240;
        }
        return UNKNOWN_FPS;
    }

    // Keeps the fps modes whose frame rate appears as a fixed range (lower == upper).
    public static ArrayList<Integer> filterFpsByRanges(Range<Integer>[] ranges) {
        ArrayList<Integer> allModes = getAllFpsModes();
        ArrayList<Integer> fixedRates = new ArrayList<>();
        // A range such as [30,30] adds 30, while [15,30] is skipped because it is not fixed.
        for (Range<Integer> range : ranges) {
            if (range.getLower().equals(range.getUpper())) {
                fixedRates.add(range.getLower());
            }
        }
        ArrayList<Integer> supported = new ArrayList<>();
        // Output follows getAllFpsModes order and the break adds each mode once at most; ranges
        // [15,30], [30,30] and [60,60] give fixed rates 30 and 60 and so modes [2, 4].
        for (Integer mode : allModes) {
            int fps = getFpsForMode(mode);
            for (Integer rate : fixedRates) {
                if (rate.intValue() == fps) {
                    supported.add(mode);
                    break;
                }
            }
        }
        return supported;
    }

    /**
     * 24, 30 and 60 fps only, without the high-speed modes.
     */
    public static ArrayList<Integer> getBasicFpsModes() {
        ArrayList<Integer> list = new ArrayList<>();
        list.add(1);
        list.add(2);
        list.add(4);
        return list;
    }

    public static ArrayList<Integer> getAllFpsModes() {
        ArrayList<Integer> list = new ArrayList<>();
        list.add(1);
        list.add(2);
        list.add(4);
        list.add(8);
        list.add(16);
        return list;
    }

    public static List<Integer> getAspectRatioModes() {
        return Arrays.asList(2, 3);
    }

    // Returns 2 for 16:9, 3 for 4:3, otherwise 1.
    public static int getAspectRatioMode(int width, int height) {
        // Multiplying by 1.0F avoids integer division; 1920x1080 gives 1.7777778 and so 2,
        // 1440x1080 gives 1.3333334 and so 3, and portrait 1080x1920 gives 0.5625 and so 1. A zero
        // height yields infinity or NaN, neither of which is within the tolerance, so it returns
        // 1.
        float ratio = width * 1.0F / height;
        if (Math.abs(getAspectRatio(2) - ratio) < 0.0001F) {
            return 2;
        }
        if (Math.abs(getAspectRatio(3) - ratio) < 0.0001F) {
            return 3;
        }
        return 1;
    }

    public static Size get720pSize(boolean isPortrait) {
        return isPortrait ? new Size(720, 1280) : new Size(1280, 720);
    }

    public static Size get4kSize(boolean isPortrait) {
        return isPortrait ? new Size(2160, 3840) : new Size(3840, 2160);
    }

    public static Size get960pSize(boolean isPortrait) {
        return isPortrait ? new Size(960, 1280) : new Size(1280, 960);
    }

    public static Size get1080pSize(boolean isPortrait) {
        return isPortrait ? new Size(1080, 1920) : new Size(1920, 1080);
    }

    public static Size get768pSize(boolean isPortrait) {
        return isPortrait ? new Size(768, 1024) : new Size(1024, 768);
    }
    public static Size get1080p43Size(boolean isPortrait){
        return isPortrait ? new Size(1080, 1440) : new Size(1440, 1080);
    }
    /**
     * Any code outside the eight resolution modes gives "error".
     */
    public static String getResolutionLabel(int videoMode) {
        if (videoMode == 2) {
            return "720p";
        }
        if (videoMode == 4) {
            return "1080p";
        }
        if (videoMode == 8) {
            return "4K";
        }
        if (videoMode == 16) {
            return "600p(4:3)";
        }
        if (videoMode == 32) {
            return "720p(4:3)";
        }
        if (videoMode == 64) {
            return "768p(4:3)";
        }
        if (videoMode == 128) {
            return "960p(4:3)";
        }
        if (videoMode == 256) {
            return "1080p(4:3)";
        }
        return "error";
    }

    /**
     * Any code outside the five fps modes gives "error".
     */
    public static String getFpsLabel(int fpsMode) {
        if (fpsMode == 16) {
            return "240fps";
        }
        if (fpsMode == 8) {
            return "120fps";
        }
        if (fpsMode == 4) {
            return "60fps";
        }
        if (fpsMode == 2) {
            return "30fps";
        }
        if (fpsMode == 1) {
            return "24fps";
        }
        return "error";
    }

    /**
     * Only 120 and 240 fps count as high speed.
     */
    public static boolean isHighSpeedMode(int fpsMode) {
        if (fpsMode == 8) {
            return true;
        }
        return fpsMode == 16;
    }

    /**
     * 60 fps and above count as high.
     */
    public static boolean isHighFpsMode(int fpsMode) {
        if (fpsMode == 4) {
            return true;
        }
        if (fpsMode == 8) {
            return true;
        }
        return fpsMode == 16;
    }

    /**
     * Uses the same codes as getAspectRatioMode: 2 for the 16:9 modes, 3 for the 4:3 modes, 1 for
     * anything else.
     */
    public static int getAspectCategory(int videoMode) {
        if (videoMode == 2) {
            return 2;
        }
        if (videoMode == 4) {
            return 2;
        }
        if (videoMode == 8) {
            return 2;
        }
        if (videoMode == 16) {
            return 3;
        }
        if (videoMode == 32) {
            return 3;
        }
        if (videoMode == 64) {
            return 3;
        }
        if (videoMode == 128) {
            return 3;
        }
        if (videoMode == 256) {
            return 3;
        }
        return 1;
    }

    /**
     * Float values of 16/9 and 4/3; any other code gives 0, which width over height can only equal
     * when width is 0.
     */
    public static float getAspectRatio(int ratioMode) {
        if (ratioMode == 2) {
            return 1.7777778F;
        }
        if (ratioMode == 3) {
            return 1.3333334F;
        }
        return 0.0F;
    }

    public static int get24Fps() {
        return 24;
    }

    public static int get30Fps() {
        return 30;
    }

    public static int get60Fps() {
        return 60;
    }

    public static int get120Fps() {
        return 120;
    }

    public static int get240Fps() {
        return 240;
    }

    public static int getDefaultMode() {
        // Mode 2 is landscape 720p.
        return 2;
    }
}
