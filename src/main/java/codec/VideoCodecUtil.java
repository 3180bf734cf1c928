/*
 * Looks up the device's H.264 encoder capabilities by scanning the regular codec list.
 */
package codec;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;

public final class VideoCodecUtil {

    /** Video capabilities of the first H.264 encoder of the device, or null when it has none. */
    public static MediaCodecInfo.VideoCapabilities getVideoCapabilities() {
        // Codec list order decides which encoder wins; decoders are skipped and mime types match
        // ignoring case.
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (!info.isEncoder()) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                if (type.equalsIgnoreCase(MediaFormat.MIMETYPE_VIDEO_AVC)) {
                    return info.getCapabilitiesForType(type).getVideoCapabilities();
                }
            }
        }
        // Reached when no encoder lists AVC, so callers must handle null.
        return null;
    }
}
