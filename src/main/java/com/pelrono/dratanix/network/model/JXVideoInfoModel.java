/*
 * Fields match the response keys one to one. Serializable lets a screen pass the whole model in a
 * Bundle or Intent.
 */
package com.pelrono.dratanix.network.model;

import java.io.Serializable;

/**
 * Data of video/information: the video, its counts and whether the signed-in user liked it.
 */
public class JXVideoInfoModel implements Serializable {
    public int video_id;
    public String video_title;
    public String video_url;
    public String video_cover;
    public String video_desc;
    public int like_count;
    public int share_count;
    public int comment_count;
    public boolean is_like;
}
