/*
 * Serializable video entry with an ordering index, numeric id, cover, title and video URL.
 */
package com.pelrono.dratanix.network.model;

import java.io.Serializable;

public class JXVideoModel implements Serializable {
    public int index;
    public int video_id;
    public String video_cover;
    public String video_title;//视频标题
    public String video_url;
}
