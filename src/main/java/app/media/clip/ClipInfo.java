/*
 * Plain data for a clip; the getters return the fields as stored.
 */
package app.media.clip;

import android.net.Uri;

/**
 * One piece of a composition: a media file (uri, or path of a file or asset) and the part of it
 * that is used, in microseconds; index is the segment it belongs to.
 */
public class ClipInfo {
    public int index;
    public String path;
    public Uri uri;
    public long start;
    public long duration;

    public int getIndex() {
        return index;
    }

    public String getPath() {
        return path;
    }

    /**
     * Returns the same field as getPath.
     */
    public String getAssetPath() {
        return path;
    }

    public Uri getUri() {
        return uri;
    }

    public long getStartUs() {
        return start;
    }

    public long getEndUs() {
        // End is start plus duration; for example, start 2,000,000 and duration 500,000 end at
        // 2,500,000 microseconds.
        return start + duration;
    }
}
