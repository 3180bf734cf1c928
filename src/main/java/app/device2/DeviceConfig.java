/*
 * Maps the current device type from DeviceType.getCurrentType to per-type resource ids, model-name
 * lists, id lists and feature switches, returning null, an empty list or a default where a type
 * has no entry. Model flags are single bits (1, 2, 4, 8, 0x10, 0x40, 0x80, 0x100, 0x200, 0x400).
 * getModelNames fills one static list per flag the first time that flag is asked for, using
 * whatever type is current then. getSupportedMask probes every flag through getModelNames and
 * caches the resulting bitmask. Both caches are static and never refreshed, so the type must be
 * set before these methods first run.
 */
package app.device2;

import androidx.annotation.Nullable;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.managers.cameraAbout.tracking.mediaPipe.handTracker.JXHandleTrackerEnum;

import app.device3.ProductNames;
import language.TrackingTypes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DeviceConfig extends DeviceType {
    /**
     * Returned by getRawVideoId for type 6 with flag 16 in place of a resource constant; stays 0
     * unless a caller reassigns it.
     */
    public static Integer fallbackRawId = 0;

    /**
     * Memo for getSupportedMask where 0 means not yet computed, so a computed mask of 0 is
     * recomputed on every call.
     */
    public static int cachedMask = 0;

    /**
     * Each list is built lazily by getModelNames and is null until its flag is first requested.
     * The same instance is returned afterwards, so edits made by a caller show up in later calls
     * and in getSupportedMask.
     */
    public static ArrayList<String> s2Models;
    public static ArrayList<String> xModels;
    public static ArrayList<String> xrModels;
    public static ArrayList<String> xProModels;
    public static ArrayList<String> x2Models;
    public static ArrayList<String> p2Models;
    public static ArrayList<String> xeModels;
    public static ArrayList<String> g1Models;
    public static ArrayList<String> v8Models;
    public static ArrayList<String> s1Models;

    /**
     * Only types 3 to 10 have an entry, each for a single flag (4, 16 or 64 depending on the
     * type). Any other type or flag, type 1 included, gives null. Types 3 and 4 share one
     * drawable.
     */
    @Nullable
    public static Integer getDrawableId(int flag) {
        int type = getCurrentType();
        if (type == 4) {
            if (flag == 4) return R.drawable.xr_video;
        } else if (type == 3) {
            if (flag == 4) return R.drawable.xr_video;
        } else if (type == 5) {
            if (flag == 16) return R.drawable.xpro_video_izi;
        } else if (type == 6) {
            if (flag == 16) return R.drawable.jx_startpage;
        } else if (type == 7) {
            if (flag == 16) return R.drawable.xpro_video_digitek;
        } else if (type == 8) {
            if (flag == 64) return R.drawable.xe_video_hiffin;
        } else if (type == 9) {
            if (flag == 64) return R.drawable.xe_video_inbex;
        } else if (type == 10) {
            if (flag == 16) return R.drawable.xpro_video_gxv3;
        }
        return null;
    }

    /**
     * 0x100 is the same bit getModelNames uses for x2Models; only type 1 gets it, and every other
     * type gets 0.
     */
    public static int getSpecialFlag() {
        return getCurrentType() == 1 ? 0x100 : 0;
    }

    /**
     * Follows the same type-and-flag table as getDrawableId but yields raw resource ids. Type 6
     * returns fallbackRawId instead, so its result is 0, not null, unless that field was changed.
     */
    @Nullable
    public static Integer getRawVideoId(int flag) {
        int type = getCurrentType();
        if (type == 4) {
            if (flag == 4) return R.raw.xr_blitzwolf_video;
        } else if (type == 3) {
            if (flag == 4) return R.raw.xr_ismart_video;
        } else if (type == 5) {
            if (flag == 16) return R.raw.xpro_izi_video;
        } else if (type == 6) {
            if (flag == 16) return fallbackRawId;
        } else if (type == 7) {
            if (flag == 16) return R.raw.xpro_digitek_video;
        } else if (type == 8) {
            if (flag == 64) return R.raw.xe_hiffin_video;
        } else if (type == 9) {
            if (flag == 64) return R.raw.xe_inbex_video;
        } else if (type == 10) {
            if (flag == 16) return R.raw.xpro_gxv3_video;
        }
        return null;
    }

    /**
     * Depends only on flag, not on the device type: flags 0 to 5 each give a fixed list, and any
     * other flag gives a one-element list. Lists from Arrays.asList are fixed-size, so callers
     * cannot add to them or remove from them.
     */
    public static List<String> getPackageNames(int flag) {
        if (flag == 0) return Arrays.asList("com.zhiliaoapp.musically", "com.ss.android.ugc.aweme", "com.ss.android.ugc.aweme.lite");
        if (flag == 1) return Arrays.asList("com.smile.gifmaker", "com.kuaishou.nebula");
        if (flag == 2) return Arrays.asList("com.meitu.meiyancamera");
        if (flag == 3) return Arrays.asList("com.instagram.android");
        if (flag == 4) return Arrays.asList("com.google.android.youtube");
        if (flag == 5) return Arrays.asList("com.facebook.katana");
        return Arrays.asList("");
    }

    /**
     * For a handled flag, builds that flag's static list once from the type current at that moment
     * and returns the cached instance from then on. A type with no names for the flag gets an
     * empty list, which is cached too, so a later type switch still sees it empty. Unhandled
     * flags, 0x20 among them, get a fresh empty list on each call.
     */
    public static ArrayList<String> getModelNames(int flag) {
        int type = getCurrentType();
        if (flag == 1) {
            if (s1Models == null) {
                s1Models = new ArrayList<>();
                if (type == 1) {
                    s1Models.addAll(Arrays.asList("stalibizer_E001", "stalibizer_001", "SMART_S1"));
                }
            }
            return s1Models;
        } else if (flag == 2) {
            if (s2Models == null) {
                s2Models = new ArrayList<>();
                if (type == 1) {
                    s2Models.addAll(Arrays.asList("SMART_S2"));
                }
            }
            return s2Models;
        } else if (flag == 4) {
            if (xrModels == null) {
                xrModels = new ArrayList<>();
                if (type == 1 || type == 3 || type == 4) {
                    xrModels.addAll(Arrays.asList("stalibizer_E003", "stalibizer_003", "Smart XR", "SMART_XR"));
                }
            }
            return xrModels;
        } else if (flag == 8) {
            if (xModels == null) {
                xModels = new ArrayList<>();
                if (type == 1) {
                    xModels.addAll(Arrays.asList("Smart X", "stalibizer_002", "SMART_X"));
                }
            }
            return xModels;
        } else if (flag == 0x10) {
            // Here the type picks which name set replaces the empty list: types 1, 5, 6, 7 and 10
            // each get one set, and any other type keeps the empty list created above.
            if (xProModels == null) {
                xProModels = new ArrayList<>();
                List<String> ownNames = Arrays.asList("Smart X Pro", "stalibizer_004", "SMART_Xpro");
                List<String> izi = Arrays.asList("IZI GO-X");
                List<String> digitek = Arrays.asList("HunteX G5", "GoChek HunteX G5");
                List<String> gos = Arrays.asList("DSG 010 PRO");
                List<String> gxv3 = Arrays.asList("GXV-3");
                // Copying into a new ArrayList keeps the cached list growable, unlike the
                // fixed-size Arrays.asList source.
                if (type == 1) {
                    xProModels = new ArrayList<>(ownNames);
                } else if (type == 5) {
                    xProModels = new ArrayList<>(izi);
                } else if (type == 6) {
                    xProModels = new ArrayList<>(digitek);
                } else if (type == 7) {
                    xProModels = new ArrayList<>(gos);
                } else if (type == 10) {
                    xProModels = new ArrayList<>(gxv3);
                }
            }
            return xProModels;
        } else if (flag == 0x100) {
            if (x2Models == null) {
                x2Models = new ArrayList<>();
                if (type == 1) {
                    x2Models.addAll(Arrays.asList("SMART_X2"));
                }
            }
            return x2Models;
        } else if (flag == 0x200) {
            if (p2Models == null) {
                p2Models = new ArrayList<>();
                if (type == 1) {
                    p2Models.addAll(Arrays.asList("SMART_P2"));
                }
            }
            return p2Models;
        } else if (flag == 0x400) {
            // Types 1 and 10 each get a different single name; every other type keeps the empty
            // list.
            if (v8Models == null) {
                v8Models = new ArrayList<>();
                if (type == 1) {
                    v8Models.addAll(Arrays.asList("SMART_V8"));
                } else if (type == 10) {
                    v8Models.addAll(Arrays.asList("MAGIPEA_360"));
                }
            }
            return v8Models;
        } else if (flag == 0x40) {
            // Types 1 and 9 get the same one-name list, type 8 a different one, and any other type
            // keeps the empty list.
            if (xeModels == null) {
                xeModels = new ArrayList<>();
                List<String> ownNames = Arrays.asList("SMART_XE");
                List<String> hiffin = Arrays.asList("HIFFIN SMART X");
                if (type == 1) {
                    xeModels = new ArrayList<>(ownNames);
                } else if (type == 9) {
                    xeModels = new ArrayList<>(ownNames);
                } else if (type == 8) {
                    xeModels = new ArrayList<>(hiffin);
                }
            }
            return xeModels;
        } else if (flag == 0x80) {
            if (g1Models == null) {
                g1Models = new ArrayList<>();
                if (type == 1) {
                    g1Models.addAll(Arrays.asList("Smart G1"));
                }
            }
            return g1Models;
        }
        // Fresh, uncached result for flags with no branch above.
        return new ArrayList<>();
    }

    public static boolean isSpecialModel() {
        int type = getCurrentType();
        return type == 1 || type == 10;
    }

    /**
     * Among types 1 to 10, false only for 2, 3 and 4.
     */
    public static boolean supportsExtendedModes() {
        int type = getCurrentType();
        return type == 1 || type == 5 || type == 6 || type == 7 || type == 8 || type == 9 || type == 10;
    }

    /**
     * Same rule as getHandCount: 9 for type 6 and 3 otherwise. isStandardDevice is true exactly
     * when both return 3.
     */
    public static int getMaxTracks() {
        return getCurrentType() == 6 ? 9 : 3;
    }

    public static int getHandCount() {
        return getCurrentType() == 6 ? 9 : 3;
    }

    public static boolean isStandardDevice() {
        return getCurrentType() != 6;
    }

    // Bitmask of every model flag that has at least one known model name; cached after the first call.
    public static int getSupportedMask() {
        int mask = cachedMask;
        // Computing the mask calls getModelNames for every listed flag, which fixes their cached
        // lists for the current type.
        if (mask == 0) {
            // Ten flags are probed, and 32 is left out, as getModelNames has no branch for it.
            // Example: with type 1 every list has names, so the mask is
            // 1+2+4+8+16+64+128+256+512+1024 = 2015 (0x7DF). With type 5 only the 0x10 list has
            // names, giving 16.
            ArrayList<Integer> list = new ArrayList<>();
            list.add(1);
            list.add(2);
            list.add(4);
            list.add(8);
            list.add(16);
            list.add(64);
            list.add(128);
            list.add(256);
            list.add(512);
            list.add(1024);
            int n = list.size();
            int foundMask = 0;
            for (int i = 0; i < n; i++) {
                int flag = list.get(i);
                boolean has = getModelNames(flag).size() > 0;
                if (has) foundMask |= flag;
            }
            cachedMask = foundMask;
            return foundMask;
        }
        return mask;
    }

    /**
     * Delegates to JXHandleTrackerEnum; the result does not depend on the device type.
     */
    public static int getAllHandPostTypes() {
        return JXHandleTrackerEnum.HandPostType_GetAllType();
    }

    /**
     * Types 5 and 8 give ids 3, 4, 6; types 7 and 9 give 0, 1, 6; type 6 gives 0, 5, 6. Every
     * other type, type 1 included, gets all seven ids in the order 0, 1, 2, 4, 5, 3, 6, and
     * callers iterating the list see that order.
     */
    public static List<Integer> getSupportedTypeIds() {
        int type = getCurrentType();
        return type == 5 ? Arrays.asList(3, 4, 6) : (type == 6 ? Arrays.asList(0, 5, 6) : (type == 8 ? Arrays.asList(3, 4, 6) : (type == 9 ? Arrays.asList(0, 1, 6) : (type == 7 ? Arrays.asList(0, 1, 6) : Arrays.asList(0, 1, 2, 4, 5, 3, 6)))));
    }

    /**
     * Type 6 uses its own pair, 9 then 3; every other type takes TrackingTypes.getDefaultTypes().
     */
    public static List<Integer> getFallbackTypes() {
        return getCurrentType() == 6 ? Arrays.asList(9, 3) : TrackingTypes.getDefaultTypes();
    }

    /**
     * Builds a new list on each call: type 1 gets eight asset paths, type 5 gets four, and any
     * other type gets an empty list. Order follows the addStrings calls below.
     */
    public static ArrayList<String> getMirrorVideoNames() {
        ArrayList<String> list = new ArrayList<>();
        int type = getCurrentType();
        if (type == 1) {
            ListUtils.addStrings(list, "master/master_mirror_mode_f_0.mp4", "master/master_mirror_mode_pov_manual_rotation_0.mp4", "master/master_mirror_mode_pf_0.mp4", "master/master_mirror_mode_l_0.mp4");
            ListUtils.addStrings(list, "master/master_mirror_mode_l_1.mp4", "master/master_mirror_mode_l_2.mp4", "master/master_mirror_mode_pf_1.mp4", "master/master_mirror_mode_pov_0.mp4");
        } else if (type == 5) {
            ListUtils.addStrings(list, "master/master_mirror_mode_pov_manual_rotation_0.mp4", "master/master_mirror_mode_pf_0.mp4", "master/master_mirror_mode_l_0.mp4", "master/master_mirror_mode_pf_1.mp4");
        }
        return list;
    }

    /**
     * 2 for types 1 and 5, 1 for every other type.
     */
    public static int getGridSpan() {
        int type = getCurrentType();
        return type == 1 ? 0x02 : (type == 5 ? 0x02 : 0x01);
    }

    /**
     * For types 4, 5, 6, 7, 8 and 10 the result depends only on flag, and input is ignored. Type 1
     * checks input only when flag is 16, via ProductNames.matchesName. Types 2, 3 and 9, and any
     * unmatched flag, give null.
     */
    @Nullable
    public static String getModelName(int flag, @Nullable String input) {
        int type = getCurrentType();
        if (type == 4) {
            return flag == 4 ? "BW-BS14 Pro" : null;
        }
        if (type == 5) {
            return flag == 16 ? "IZI GO-X" : null;
        }
        if (type == 6) {
            return flag == 16 ? "GoChek HunteX G5" : null;
        }
        if (type == 7) {
            return flag == 16 ? "DSG 010 PRO" : null;
        }
        if (type == 8) {
            return flag == 64 ? "HIFFIN SMART X" : null;
        }
        if (type == 10) {
            return flag == 16 ? "GXV-3" : flag == 0x400 ? "MAGIPEA_360" : null;
        }
        if (type == 1) {
            if (flag == 16 && input != null) {
                if (ProductNames.matchesName(input, "GXV-3")) return "GXV-3";
            }
        }
        return null;
    }
}
