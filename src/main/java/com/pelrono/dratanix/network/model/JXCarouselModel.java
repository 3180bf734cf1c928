/*
 * Serializable carousel item that can be turned into a JXVideoModel for video-list handling.
 */
package com.pelrono.dratanix.network.model;

import java.io.Serializable;

public class JXCarouselModel implements Serializable {
    public int index;
    public String carousel_type;
    public String carousel_url;//carousel is video, show url
    public String carousel_cover;//carousel is video, show thumbnail

    /**
     * Copies index, URL and cover, sets video_id to 0, and puts carousel_type into video_title.
     */
    public JXVideoModel toVideoModel(){
        JXVideoModel videoModel = new JXVideoModel();
        videoModel.index      = index;
        videoModel.video_id    = 0;
        videoModel.video_url   = carousel_url;
        videoModel.video_cover = carousel_cover;
        videoModel.video_title = carousel_type;
        return videoModel;
    }
}
