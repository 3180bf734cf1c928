/*
 * Static lookup tables that tie integer codes to video formats. Ratio codes are 2 for 16:9 and 3
 * for 4:3, resolution codes are powers of two from 2 to 256, and fps codes 1 to 16 map to 24 to
 * 240 fps. Conversions run from a code to a Size, label, rate or ratio, and from a landscape width
 * and height back to a code, with 1 or null meaning no match. resolutionFpsPairs and buildProfile
 * combine resolution and fps codes into ModeKey lists.
 */
package video.profile;

import android.util.Range;
import android.util.Size;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import profile.FrameRateTable;
import profile.ModeKey;

public class VideoProfiles {
    /**
     * Sentinel returned by fpsOf for an unknown fps code; because it is negative, it cannot be
     * mistaken for a real rate.
     */
    public static int defaultFps = -9;

    /**
     * Arrays.asList gives a fixed-size list, so callers cannot add or remove entries.
     */
    public static List<Integer> ratioCodes(){
        return Arrays.asList(2,3);
    }
    public static int defaultRatioCode(){return 2;}
    /**
     * Maps a resolution code to its ratio code: 2, 4 and 8 give 2, codes 16 through 256 give 3,
     * and anything else gives 1. For example, 32, sized 960x720, yields 3.
     */
    public static int ratioOfCode(int rCode){
        switch (rCode){
            //16:9
            case 2:
                return 2;
            case 4:
                return 2;
            case 8:
                return 2;
            //4:3
            case 16:
                return 3;
            case 32:
                return 3;
            case 64:
                return 3;
            case 128:
                return 3;
            case 256:
                return 3;
        }
        return 1;
    }
    /**
     * Takes a ratio code, not a resolution code: only 2 and 3 have values, and any other input,
     * resolution code 4 included, yields 0.0f.
     */
    public static float ratioValue(int rCode){
        switch (rCode){
            //16:9
            case 2:
                return 16.0f / 9;
            case 3:
                return 4.0f / 3;
        }
        return 0.0f;
    }
    /**
     * 1920x1080 gives about 1.7778, within 0.0001 of 16/9, so the result is 2. A portrait
     * 1080x1920 gives 0.5625 and returns 1. A zero height produces Infinity or NaN, which never
     * falls below the tolerance, so it also returns 1.
     */
    public static int ratioCodeOf(int w, int h){
        float ratio = w * 1.0f / h;
        if (Math.abs(ratioValue(2) - ratio) < 0.0001f)
            return 2;
        if (Math.abs(ratioValue(3) - ratio) < 0.0001f)
            return 3;
        return 1;
    }
    /**
     * Needs an exact landscape match, so 1280x720 gives 2 while 720x1280 gives 1; the codes
     * returned are the ones sizeOf maps back.
     */
    public static int codeOfSize(int w, int h){
        Size s;
        //16:9
        s = size720p(false);
        if (w == s.getWidth() && h == s.getHeight())
            return 2;
        s = size1080p(false);
        if (w == s.getWidth() && h == s.getHeight())
            return 4;
        s = size4k(false);
        if (w == s.getWidth() && h == s.getHeight())
            return 8;
        //4:3
        s = size600p43(false);
        if (w == s.getWidth() && h == s.getHeight())
            return 16;
        s = size720p43(false);
        if (w == s.getWidth() && h == s.getHeight())
            return 32;
        s = size768p43(false);
        if (w == s.getWidth() && h == s.getHeight())
            return 64;
        s = size960p43(false);
        if (w == s.getWidth() && h == s.getHeight())
            return 128;
        s = size1080p43(false);
        if (w == s.getWidth() && h == s.getHeight())
            return 256;
        return 1;
    }
    /**
     * Each size helper builds a new Size and swaps width and height when isVertical is true, so
     * 960x720 becomes 720x960.
     */
    public static Size size720p43(boolean isVertical){
        return isVertical?new Size(720, 960):new Size(960, 720);
    }
    public static Size size600p43(boolean isVertical){
        return isVertical?new Size(600, 800):new Size(800, 600);
    }
    public static Size size720p(boolean isVertical){
        return isVertical?new Size(720, 1280):
                new Size(1280, 720);
    }
    public static Size size768p43(boolean isVertical){
        return isVertical?new Size(768, 1024):
                new Size(1024, 768);
    }
    public static Size size960p43(boolean isVertical){
        return isVertical?new Size(960, 1280):
                new Size(1280, 960);
    }
    public static Size size1080p43(boolean isVertical){
        return isVertical?new Size(1080, 1440):
                new Size(1440, 1080);
    }
    public static Size size1080p(boolean isVertical){
        return isVertical?new Size(1080, 1920):
                new Size(1920, 1080);
    }
    public static Size size4k(boolean isVertical){
        return isVertical?new Size(2160, 3840):
                new Size(3840, 2160);
    }

    /**
     * Inverse of codeOfSize for the eight resolution codes, always in landscape orientation; any
     * other code, such as 1 or 512, returns null.
     */
    @Nullable
    public static Size sizeOf(int resolutionCode) {
        switch (resolutionCode) {
            case 2:
                return size720p(false);
            case 4:
                return size1080p(false);
            case 8:
                return size4k(false);
            case 16:
                return size600p43(false);
            case 32:
                return size720p43(false);
            case 64:
                return size768p43(false);
            case 128:
                return size960p43(false);
            case 256:
                return size1080p43(false);
        }

        return null;
    }

    /**
     * Each ModeKey takes a resolution code and then an fps code, so ModeKey(4, 16) pairs 1080p
     * with 240fps. The defaults are 1080p and 720p at 30fps. dataMode 2 switches to the five 4:3
     * sizes at 30fps, 8 switches to 1080p and 720p at 240 and 120fps, and 8192 adds 4K at 30fps.
     */
    public static List<ModeKey> resolutionFpsPairs(int dataMode, int selectedRatioCode){
        List<ModeKey> pairs43 = Arrays.asList(
                new ModeKey(4, 2),
                new ModeKey(2, 2));
        List<ModeKey> pairs169 = Arrays.asList(
                new ModeKey(4, 2),
                new ModeKey(2, 2));

        if (dataMode == 2){
            pairs43 = Arrays.asList(
                    new ModeKey(256, 2),
                    new ModeKey(128, 2),
                    new ModeKey(64, 2),
                    new ModeKey(32, 2),
                    new ModeKey(16, 2));
            pairs169 = Arrays.asList(
                    new ModeKey(256, 2),
                    new ModeKey(128, 2),
                    new ModeKey(64, 2),
                    new ModeKey(32, 2),
                    new ModeKey(16, 2));
        }else if (dataMode == 8){
            pairs43 = Arrays.asList(
                    new ModeKey(4, 16),
                    new ModeKey(4, 8),
                    new ModeKey(2, 16),
                    new ModeKey(2, 8));
            pairs169 = Arrays.asList(
                    new ModeKey(4, 16),
                    new ModeKey(4, 8),
                    new ModeKey(2, 16),
                    new ModeKey(2, 8));
        }else if (dataMode == 8192){
            pairs43 = Arrays.asList(
                    new ModeKey(8, 2),
                    new ModeKey(4, 2),
                    new ModeKey(2, 2));
            pairs169 = Arrays.asList(
                    new ModeKey(8, 2),
                    new ModeKey(4, 2),
                    new ModeKey(2, 2));
        }

        // Only the value 111 picks the 4:3 list; ratio codes 2 and 3 both take the 16:9 list,
        // though in every branch the two lists hold the same pairs.
        if (selectedRatioCode != 111) {
            return pairs169;
        } else {
            return pairs43;
        }
    }

    public static int fps30(){
        return 30;
    }
    public static int fps60(){
        return 60;
    }
    public static int fps120(){
        return 120;
    }
    public static int fps240(){
        return 240;
    }
    public static int fps24(){
        return 24;
    }
    /**
     * Codes double from 1 to 16 as the rates go 24, 30, 60, 120 and 240; an unmapped code such as
     * 3 returns defaultFps.
     */
    public static int fpsOf(int fpsCode){
        switch (fpsCode){
            case 16:
                return 240;
            case 8:
                return 120;
            case 4:
                return 60;
            case 2:
                return 30;
            case 1:
                return 24;
        }
        return defaultFps;
    }
    public static String fpsLabel(int fpsCode){
        switch (fpsCode){
            case 16:
                return "240fps";
            case 8:
                return "120fps";
            case 4:
                return "60fps";
            case 2:
                return "30fps";
            case 1:
                return "24fps";
        }
        return "error";
    }
    /**
     * Builds a new mutable list in ascending rate order on each call; supportedFps keeps this
     * order in its result.
     */
    public static ArrayList<Integer> allFpsCodes(){
        ArrayList<Integer> fpsCodes = new ArrayList<>();
        fpsCodes.add(1);
        fpsCodes.add(2);
        fpsCodes.add(4);
        fpsCodes.add(8);
        fpsCodes.add(16);
        return fpsCodes;
    }
    public static ArrayList<Integer> baseFpsCodes(){
        ArrayList<Integer> fpsCodes = new ArrayList<>();
        fpsCodes.add(1);
        fpsCodes.add(2);
        fpsCodes.add(4);
        return fpsCodes;
    }
    /**
     * Lists 16:9 codes from largest to smallest, then 4:3 codes from largest to smallest, in a
     * fresh list on each call.
     */
    public static ArrayList<Integer> allResolutionCodes(){
        ArrayList<Integer> resolutionCodes = new ArrayList<>();
        resolutionCodes.add(8);
        resolutionCodes.add(4);
        resolutionCodes.add(2);
        resolutionCodes.add(256);
        resolutionCodes.add(128);
        resolutionCodes.add(64);
        resolutionCodes.add(32);
        resolutionCodes.add(16);
        return resolutionCodes;
    }

    /**
     * Ratio 2 lists only 720p, not 1080p or 4K, while ratio 3 lists every 4:3 code from largest
     * down; any other ratio returns null.
     */
    @Nullable
    public static List<Integer> codesForRatio(int ratioCode) {
        if (ratioCode == 2) {
            return Arrays.asList(2);
        }
        if (ratioCode == 3) {
            return Arrays.asList(256, 128, 64, 32, 16);
        }
        return null;
    }
    /**
     * True for codes 4, 8 and 16, which fpsOf maps to 60, 120 and 240.
     */
    public static boolean isFpsAtLeast60(int fpsCode){
        switch (fpsCode){
            case 8:
            case 16:
            case 4:
                return true;
            default:
                return false;
        }
    }

    /**
     * Only fixed ranges, where lower equals upper, count as offered rates. For example, [30, 30],
     * [15, 30] and [60, 60] leave 30 and 60, so the result is codes 2 and 4. A rate with no code,
     * such as 25, never appears, and an empty array yields an empty list.
     */
    public static ArrayList<Integer> supportedFps(Range<Integer>[] intervals) {
        ArrayList<Integer> fpsCodes = VideoProfiles.allFpsCodes();
        ArrayList<Integer> availFps = new ArrayList<>();
        for(Range<Integer> range : intervals) {
            if (range.getLower().equals(range.getUpper())) {
                availFps.add(range.getLower());
            }
        }

        ArrayList<Integer> supportedFps = new ArrayList<>();
        for (Integer code : fpsCodes) {
            int fps = VideoProfiles.fpsOf(code);
            for (Integer fps_ : availFps) {
                if (fps_ == fps) {
                    supportedFps.add(code);
                    break;
                }
            }
        }

        return supportedFps;
    }

    /**
     * Narrower than isFpsAtLeast60: it is true only for codes 8 and 16, that is 120 and 240fps.
     */
    public static boolean isHighFps(int fpsCode){
        switch (fpsCode){
            case 8:
            case 16:
                return true;
            default:
                return false;
        }
    }
    /**
     * Every profile starts with 4K, 1080p and 720p each at fps codes 1, 2 and 4; the branches
     * below then trim these lists for particular resolution codes.
     */
    @Nullable
    public static FrameRateTable buildProfile(int resolutionCode, int ratioCode){
        FrameRateTable profile = new FrameRateTable();
        profile.modes4k = Arrays.asList(
                new ModeKey(8, 1),
                new ModeKey(8, 2),
                new ModeKey(8, 4)
        );
        profile.modes1080p = Arrays.asList(
                new ModeKey(4, 1),
                new ModeKey(4, 2),
                new ModeKey(4, 4)
        );
        profile.modes720p = Arrays.asList(
                new ModeKey(2, 1),
                new ModeKey(2, 2),
                new ModeKey(2, 4)
        );

        // these codes have no profile
        if (resolutionCode == 16 || resolutionCode == 128 || resolutionCode == 512) {
            // None of the later branches test 16, 128 or 512, so a null profile is never
            // dereferenced and is returned as it is.
            profile = null;
        }

        // Code 2 empties 4K and 1080p, keeps 720p only at 30fps, and gives each 4:3 tier a single
        // 30fps entry.
        if (resolutionCode == 2){
            profile.modes4k = Collections.emptyList();
            profile.modes1080p = Collections.emptyList();
            profile.modes720p = Collections.singletonList(new ModeKey(2, 2));
            profile.modes1080p43 = Collections.singletonList(new ModeKey(256, 2));
            profile.modes960p43 = Collections.singletonList(new ModeKey(128, 2));
            profile.modes768p43 = Collections.singletonList(new ModeKey(64, 2));
            profile.modes720p43 = Collections.singletonList(new ModeKey(32, 2));
            profile.modes600p43 = Collections.singletonList(new ModeKey(16, 2));
        }
        // For 32, 64 and 8192 the 60fps entries are dropped, leaving each 16:9 tier at 24 and
        // 30fps.
        if (resolutionCode == 32 ||
                resolutionCode == 64 || resolutionCode == 8192){
            profile.modes4k = Arrays.asList(
                    new ModeKey(8, 1),
                    new ModeKey(8, 2)
            );
            profile.modes1080p = Arrays.asList(
                    new ModeKey(4, 1),
                    new ModeKey(4, 2)
            );
            profile.modes720p = Arrays.asList(
                    new ModeKey(2, 1),
                    new ModeKey(2, 2)
            );
        }
        // Code 8 gives 1080p and 720p only their 240 and 120fps entries, while 4K keeps its
        // default list.
        if (resolutionCode == 8){
            profile.modes1080p = Arrays.asList(
                    new ModeKey(4, 16),
                    new ModeKey(4, 8)
            );
            profile.modes720p = Arrays.asList(
                    new ModeKey(2, 16),
                    new ModeKey(2, 8)
            );
        }


        if (profile!=null){
            profile.mode = resolutionCode;
            profile.ratioCode = ratioCode;
        }

        return profile;
    }
    /**
     * Only a landscape 3840x2160 is replaced by 1920x1080, since codeOfSize ignores portrait
     * sizes; 2160x3840 comes back unchanged.
     */
    public static Size toSize(int width, int height){
        // 4k sizes are reported as 1080p
        if (VideoProfiles.codeOfSize(width, height) == 8){
            return size1080p(false);
        }
        return new Size(width, height);
    }
    public static boolean isSupported(int fpsCode) {
        return false;
    }
    /**
     * Labels the same eight codes that sizeOf knows, and returns the string error for any other
     * code.
     */
    public static String resolutionLabel(int resolutionCode){
        switch (resolutionCode){
            case 2:
                return "720p";
            case 4:
                return "1080p";
            case 8:
                return "4K";
            case 16:
                return "600p(4:3)";
            case 32:
                return "720p(4:3)";
            case 64:
                return "768p(4:3)";
            case 128:
                return "960p(4:3)";
            case 256:
                return "1080p(4:3)";
        }
        return "error";
    }
}
