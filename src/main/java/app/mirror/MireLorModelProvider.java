/*
 * Builds and caches the selectable mirror-mode entries, each a JXMireLorModel whose name comes
 * from a string resource and whose thumbnail, duration and preview frame are read from bundled
 * asset videos. Six static lists, one per mode family, are filled by the build methods, handed out
 * by getModelsByMode and renamed in place by the update methods. buildModels, getModelsByMode and
 * getModeName share one mode numbering (0 f, 1 pov manual rotation, 2 pf, 3 l, 4 dm, 5 pov), while
 * updateModelNames uses another. Lists stay null until built, so a build must come before any
 * lookup.
 */
package app.mirror;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.JXApplication;
import com.pelrono.dratanix.components.camera.mireLorView.model.JXMireLorModel;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MireLorModelProvider {
    public static final String TAG = "a";

    /**
     * Shared static state: each list is null until its builder runs, and later builds clear and
     * refill the same instance, so callers holding a reference see the new entries.
     */
    public static List<JXMireLorModel> fModels;
    public static List<JXMireLorModel> lModels;
    public static List<JXMireLorModel> pfModels;
    public static List<JXMireLorModel> povModels;
    public static List<JXMireLorModel> dmModels;
    public static List<JXMireLorModel> povManualRotationModels;

    public static final int MODE_COUNT = 6;

    /**
     * Dispatches to one update method with its own numbering (0 l, 1 pf, 2 f, 3 pov, 4 dm, 5 pov
     * manual rotation), so mode 0 here renames the l list while buildModels(0) builds the f list;
     * values outside 0 to 5 do nothing.
     */
    public static void updateModelNames(Context context, int mode) {
        switch (mode) {
            case 0:
                updateLModelNames(context);
                break;

            case 1:
                updatePfModelNames(context);
                break;

            case 2:
                updateFModelNames(context);
                break;

            case 3:
                updatePovModelNames(context);
                break;

            case 4:
                updateDmModelNames(context);
                break;

            case 5:
                updatePovManualRotationModelNames(context);
                break;
        }
    }

    /**
     * Returns the duration in milliseconds, parsed from the METADATA_KEY_DURATION string, or -1
     * when no duration is available. A failure in setDataSource is only printed, and extraction
     * still runs afterwards.
     */
    public static long getResourceVideoDuration(Context context, int resourceId) {
        String uriStr = "android.resource://" + context.getPackageName() + "/" + resourceId;
        Uri uri = Uri.parse(uriStr);

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, uri);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        // Only a null result is mapped to -1; a non-numeric string would make Long.valueOf throw
        // NumberFormatException out of this method, as nothing here catches it.
        Long timestamp = duration == null ? -1L : Long.valueOf(duration);

        try {
            // Release is attempted even when setDataSource failed, and an IOException from it is
            // only printed, so the computed duration is still returned.
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return timestamp;
    }

    /**
     * Returns the duration in milliseconds of a video packed in assets, or -1 when the asset
     * cannot be opened, its descriptor is invalid, or the duration string cannot be parsed.
     */
    public static long getAssetVideoDuration(Context context, String assetName) {
        try {
            AssetFileDescriptor afd = context.getAssets().openFd(assetName);

            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            FileDescriptor fd = afd.getFileDescriptor();
            if (!fd.valid()) {
                throw new IllegalArgumentException("got invalid FileDescriptor for ");
            }
            // A negative declared length (AssetFileDescriptor.UNKNOWN_LENGTH) means the descriptor
            // spans the whole file; otherwise the asset is a slice of a larger file, so start
            // offset and length must be passed for the retriever to read the right bytes.
            if (afd.getDeclaredLength() < 0) {
                try {
                    // A failed setDataSource is only printed; the metadata read below still runs.
                    retriever.setDataSource(fd);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                try {
                    retriever.setDataSource(fd, afd.getStartOffset(), afd.getDeclaredLength());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            // A null or non-numeric duration makes Long.valueOf throw NumberFormatException, a
            // subclass of IllegalArgumentException, so the catch below also handles it and the
            // method returns -1.
            Long timestamp = Long.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));

            retriever.release();
            afd.close();
            return timestamp;
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Creates the dm list on first call and empties it on every call without adding entries, so it
     * always returns an empty list; this is the only place dmModels is created, as buildModels has
     * no dm case.
     */
    public static List<JXMireLorModel> getDmModels(Context context) {
        if (dmModels == null) {
            dmModels = new ArrayList<>();
        }
        dmModels.clear();

        return dmModels;
    }

    /**
     * Sets each dm model's name from its list position through getDmModeDescription; does nothing
     * when the list was never created.
     */
    public static void updateDmModelNames(Context context) {
        if (dmModels != null) {
            for (int n = 0; n < dmModels.size(); ++n) {
                JXMireLorModel model = dmModels.get(n);
                String name = getDmModeDescription(context, n);
                model.setName(name);
            }
        }
    }

    /**
     * Only index 0 maps to a string resource; any other index returns an empty string.
     */
    public static String getDmModeDescription(Context context, int index) {
        String description = "";
        switch (index) {
            case 0:
                description = context.getResources().getString(R.string.master_mirror_mode_dm_0);
                break;
        }
        return description;
    }

    /**
     * Rebuilds the f list with one entry: tag holds the main asset path, thumbnail a frame from it
     * and timestamp its duration in milliseconds (-1 on failure), while title holds the companion
     * _third asset path and preview a frame from that video; all three reads run synchronously on
     * the calling thread.
     */
    public static List<JXMireLorModel> buildFModels(Context context) {
        if (fModels == null) {
            fModels = new ArrayList<>();
        }
        fModels.clear();

        JXMireLorModel mireLorModel = new JXMireLorModel(getFModeDescription(context, 0));
        // The model's mode field uses values separate from this class's mode numbering: pf 0, f 1,
        // l entries 2 to 5, pov 6, pov manual rotation 7.
        mireLorModel.mode = 1;
        mireLorModel.tag = "master/master_mirror_mode_f_0.mp4";
        mireLorModel.checked = true;
        mireLorModel.thumbnail = getAssetThumbnail(context, "master/master_mirror_mode_f_0.mp4");
        mireLorModel.timestamp = getAssetVideoDuration(context, "master/master_mirror_mode_f_0.mp4");
        mireLorModel.title = "master/master_mirror_mode_f_0_third.mp4";
        mireLorModel.preview = getAssetThumbnail(context, "master/master_mirror_mode_f_0_third.mp4");
        fModels.add(mireLorModel);

        return fModels;
    }

    /**
     * Renames models by list position n through getFModeDescription, so names stay correct only
     * while list order matches the order buildFModels added them; a null list is skipped.
     */
    public static void updateFModelNames(Context context) {
        if (fModels != null) {
            for (int n = 0; n < fModels.size(); ++n) {
                JXMireLorModel model = fModels.get(n);
                String name = getFModeDescription(context, n);
                model.setName(name);
            }
        }
    }

    /**
     * Index 0 reads the f string resource; other indexes give an empty string.
     */
    public static String getFModeDescription(Context context, int index) {
        String description = "";
        switch (index) {
            case 0:
                description = context.getResources().getString(R.string.master_mirror_mode_f_0);
                break;
        }
        return description;
    }

    /**
     * Rebuilds the l list with four entries of model modes 2 to 5, and only the first is checked;
     * index is advanced before each entry so its name matches case 0 to 3 of getLModeDescription,
     * the lookup updateLModelNames later applies by position.
     */
    public static List<JXMireLorModel> buildLModels(Context context) {
        if (lModels == null) {
            lModels = new ArrayList<>();
        }
        lModels.clear();

        int index = 0;
        JXMireLorModel mireLorModel = new JXMireLorModel(getLModeDescription(context, index));
        mireLorModel.mode = 2;
        mireLorModel.tag = "master/master_mirror_mode_l_0.mp4";
        mireLorModel.checked = true;
        mireLorModel.thumbnail = getAssetThumbnail(context, "master/master_mirror_mode_l_0.mp4");
        mireLorModel.timestamp = getAssetVideoDuration(context, "master/master_mirror_mode_l_0.mp4");
        mireLorModel.title = "master/master_mirror_mode_l_0_third.mp4";
        mireLorModel.preview = getAssetThumbnail(context, "master/master_mirror_mode_l_0_third.mp4");
        lModels.add(mireLorModel);

        index++;
        mireLorModel = new JXMireLorModel(getLModeDescription(context, index));
        mireLorModel.mode = 3;
        mireLorModel.tag = "master/master_mirror_mode_l_1.mp4";
        mireLorModel.thumbnail = getAssetThumbnail(context, "master/master_mirror_mode_l_1.mp4");
        mireLorModel.timestamp = getAssetVideoDuration(context, "master/master_mirror_mode_l_1.mp4");
        mireLorModel.title = "master/master_mirror_mode_l_1_third.mp4";
        mireLorModel.preview = getAssetThumbnail(context, "master/master_mirror_mode_l_1_third.mp4");
        lModels.add(mireLorModel);

        index++;
        mireLorModel = new JXMireLorModel(getLModeDescription(context, index));
        mireLorModel.mode = 4;
        mireLorModel.tag = "master/master_mirror_mode_l_2.mp4";
        mireLorModel.thumbnail = getAssetThumbnail(context, "master/master_mirror_mode_l_2.mp4");
        mireLorModel.timestamp = getAssetVideoDuration(context, "master/master_mirror_mode_l_2.mp4");
        mireLorModel.title = "master/master_mirror_mode_l_2_third.mp4";
        mireLorModel.preview = getAssetThumbnail(context, "master/master_mirror_mode_l_2_third.mp4");
        lModels.add(mireLorModel);

        // The fourth entry reuses the pf_1 video pair and, through case 3, the pf_1 name string,
        // although it belongs to the l list.
        index++;
        mireLorModel = new JXMireLorModel(getLModeDescription(context, index));
        mireLorModel.mode = 5;
        mireLorModel.tag = "master/master_mirror_mode_pf_1.mp4";
        mireLorModel.thumbnail = getAssetThumbnail(context, "master/master_mirror_mode_pf_1.mp4");
        mireLorModel.timestamp = getAssetVideoDuration(context, "master/master_mirror_mode_pf_1.mp4");
        mireLorModel.title = "master/master_mirror_mode_pf_1_third.mp4";
        mireLorModel.preview = getAssetThumbnail(context, "master/master_mirror_mode_pf_1_third.mp4");
        lModels.add(mireLorModel);

        return lModels;
    }

    /**
     * For example the model at position 3 is renamed with the master_mirror_mode_pf_1 string,
     * matching the entry buildLModels added fourth.
     */
    public static void updateLModelNames(Context context) {
        if (lModels != null) {
            for (int n = 0; n < lModels.size(); ++n) {
                JXMireLorModel model = lModels.get(n);
                String name = getLModeDescription(context, n);
                model.setName(name);
            }
        }
    }

    /**
     * Cases 0 to 3 match the four entries of buildLModels; any other index gives an empty string.
     */
    public static String getLModeDescription(Context context, int index) {
        String description = "";
        switch (index) {
            case 0:
                description = context.getResources().getString(R.string.master_mirror_mode_l_0);
                break;

            case 1:
                description = context.getResources().getString(R.string.master_mirror_mode_l_1);
                break;

            case 2:
                description = context.getResources().getString(R.string.master_mirror_mode_l_2);
                break;

            case 3:
                description = context.getResources().getString(R.string.master_mirror_mode_pf_1);
                break;
        }
        return description;
    }

    /**
     * Rebuilds the pf list with a single checked entry whose model mode is 0, filling tag,
     * thumbnail, duration, title and preview the same way as buildFModels.
     */
    public static List<JXMireLorModel> buildPfModels(Context context) {
        if (pfModels == null) {
            pfModels = new ArrayList<>();
        }
        pfModels.clear();

        JXMireLorModel mireLorModel = new JXMireLorModel(getPfModeDescription(context, 0));
        mireLorModel.mode = 0;
        mireLorModel.tag = "master/master_mirror_mode_pf_0.mp4";
        mireLorModel.checked = true;
        mireLorModel.thumbnail = getAssetThumbnail(context, "master/master_mirror_mode_pf_0.mp4");
        mireLorModel.timestamp = getAssetVideoDuration(context, "master/master_mirror_mode_pf_0.mp4");
        mireLorModel.title = "master/master_mirror_mode_pf_0_third.mp4";
        mireLorModel.preview = getAssetThumbnail(context, "master/master_mirror_mode_pf_0_third.mp4");
        pfModels.add(mireLorModel);

        return pfModels;
    }

    public static void updatePfModelNames(Context context) {
        if (pfModels != null) {
            for (int n = 0; n < pfModels.size(); ++n) {
                JXMireLorModel model = pfModels.get(n);
                String name = getPfModeDescription(context, n);
                model.setName(name);
            }
        }
    }

    public static String getPfModeDescription(Context context, int index) {
        String description = "";
        switch (index) {
            case 0:
                description = context.getResources().getString(R.string.master_mirror_mode_pf_0);
                break;
        }
        return description;
    }

    /**
     * Rebuilds the pov list with one checked entry of model mode 6; index stays 0, so only the
     * first name case is used.
     */
    public static List<JXMireLorModel> buildPovModels(Context context) {
        if (povModels == null) {
            povModels = new ArrayList<>();
        }
        povModels.clear();

        int index = 0;
        JXMireLorModel mireLorModel = new JXMireLorModel(getPovDescription(context, index));
        mireLorModel.mode = 6;
        mireLorModel.tag = "master/master_mirror_mode_pov_0.mp4";
        mireLorModel.checked = true;
        mireLorModel.thumbnail = getAssetThumbnail(context, "master/master_mirror_mode_pov_0.mp4");
        mireLorModel.timestamp = getAssetVideoDuration(context, "master/master_mirror_mode_pov_0.mp4");
        mireLorModel.title = "master/master_mirror_mode_pov_0_third.mp4";
        mireLorModel.preview = getAssetThumbnail(context, "master/master_mirror_mode_pov_0_third.mp4");
        povModels.add(mireLorModel);

        return povModels;
    }

    /**
     * Rebuilds the pov manual rotation list with one checked entry of model mode 7 from the
     * pov_manual_rotation_0 video pair.
     */
    public static List<JXMireLorModel> buildPovManualRotationModels(Context context) {
        if (povManualRotationModels == null) {
            povManualRotationModels = new ArrayList<>();
        }
        povManualRotationModels.clear();

        int index = 0;
        JXMireLorModel mireLorModel = new JXMireLorModel(getPovManualRotationDescription(context, index));
        mireLorModel.mode = 7;
        mireLorModel.tag = "master/master_mirror_mode_pov_manual_rotation_0.mp4";
        mireLorModel.checked = true;
        mireLorModel.thumbnail = getAssetThumbnail(context, "master/master_mirror_mode_pov_manual_rotation_0.mp4");
        mireLorModel.timestamp = getAssetVideoDuration(context, "master/master_mirror_mode_pov_manual_rotation_0.mp4");
        mireLorModel.title = "master/master_mirror_mode_pov_manual_rotation_0_third.mp4";
        mireLorModel.preview = getAssetThumbnail(context, "master/master_mirror_mode_pov_manual_rotation_0_third.mp4");
        povManualRotationModels.add(mireLorModel);
        return povManualRotationModels;
    }

    /**
     * Renames pov models by position through getPovDescription; a null list is skipped.
     */
    public static void updatePovModelNames(Context context) {
        if (povModels != null) {
            for (int n = 0; n < povModels.size(); ++n) {
                JXMireLorModel model = povModels.get(n);
                String name = getPovDescription(context, n);
                model.setName(name);
            }
        }
    }

    /**
     * Only index 0 has a string; any other index returns an empty string.
     */
    public static String getPovManualRotationDescription(Context context, int index) {
        String description = "";
        switch (index) {
            case 0:
                description = context.getResources().getString(R.string.master_mirror_mode_pov_manual_rotation_0);
                break;
        }
        return description;
    }

    public static void updatePovManualRotationModelNames(Context context) {
        if (povManualRotationModels != null) {
            for (int n = 0; n < povManualRotationModels.size(); ++n) {
                JXMireLorModel model = povManualRotationModels.get(n);
                String name = getPovManualRotationDescription(context, n);
                model.setName(name);
            }
        }
    }

    public static String getPovDescription(Context context, int index) {
        String description = "";
        switch (index) {
            case 0:
                description = context.getResources().getString(R.string.master_mirror_mode_pov_0);
                break;
        }
        return description;
    }

    /**
     * Computed once when the class is initialized, so the first call to any method of this class
     * runs JXApplication.getAppContext() and depends on it already returning a context.
     */
    public static final String resourceUriPrefix = "android.resource://" + JXApplication.getAppContext().getPackageName() + "/";

    public static Uri getResourceUri(Context context, int resourceId) {
        String uriStr = "android.resource://" + context.getPackageName() + "/" + resourceId;
        Uri uri = Uri.parse(uriStr);
        return uri;
    }

    /**
     * Unlike getResourceVideoDuration, a setDataSource failure here is not caught and propagates
     * to the caller; getFrameAtTime(1) asks for a frame at the 1 microsecond mark, the start of
     * the video.
     */
    public static Bitmap getResourceThumbnail(Context context, int resourceId) {
        String uriStr = "android.resource://" + context.getPackageName() + "/" + resourceId;
        Uri uri = Uri.parse(uriStr);

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(context, uri);
        Bitmap bitmap = retriever.getFrameAtTime(1);

        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Opens the asset the same way as getAssetVideoDuration, with offset and length when the
     * length is known, and returns a frame near the start, or null when opening fails or the
     * descriptor is invalid.
     */
    public static Bitmap getAssetThumbnail(Context context, String assetName) {
        try {
            AssetFileDescriptor afd = context.getAssets().openFd(assetName);

            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            FileDescriptor fd = afd.getFileDescriptor();
            if (!fd.valid()) {
                throw new IllegalArgumentException("got invalid FileDescriptor for ");
            }
            if (afd.getDeclaredLength() < 0) {
                try {
                    retriever.setDataSource(fd);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                try {
                    retriever.setDataSource(fd, afd.getStartOffset(), afd.getDeclaredLength());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            Bitmap bitmap = retriever.getFrameAtTime(1);

            retriever.release();
            afd.close();
            return bitmap;
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Uses the shared numbering of buildModels and getModelsByMode; any other value returns an
     * empty string.
     */
    public static String getModeName(Context context, int mode) {
        switch (mode) {
            case 0:
                return context.getResources().getString(R.string.master_mirror_mode_name_f);

            case 3:
                return context.getResources().getString(R.string.master_mirror_mode_name_l);

            case 2:
                return context.getResources().getString(R.string.master_mirror_mode_name_pf);

            case 5:
                return context.getResources().getString(R.string.master_mirror_mode_name_pov);

            case 4:
                return context.getResources().getString(R.string.master_mirror_mode_name_dm);

            case 1:
                return context.getResources().getString(R.string.master_mirror_mode_name_pov_manual_rotation);
        }
        return "";
    }

    /**
     * Returns the shared list itself, so a caller's changes affect later lookups; gives null for
     * unknown modes, for families not yet built, and for 4 until getDmModels has run.
     */
    public static List<JXMireLorModel> getModelsByMode(int mode) {
        switch (mode) {
            case 0:
                return fModels;
            case 3:
                return lModels;
            case 2:
                return pfModels;
            case 4:
                return dmModels;
            case 5:
                return povModels;
            case 1:
                return povManualRotationModels;
        }
        return null;
    }

    /**
     * Mode 4 has no case, so the dm list is never built here, and values outside 0 to 5 do
     * nothing; each call rebuilds the chosen list and rereads its asset videos.
     */
    public static void buildModels(Context context, int mode) {
        switch (mode) {
            case 0:
                buildFModels(context);
                break;

            case 3:
                buildLModels(context);
                break;

            case 2:
                buildPfModels(context);
                break;

            case 5:
                buildPovModels(context);
                break;

            case 1:
                buildPovManualRotationModels(context);
                break;
        }
    }
}
