/*
 * Field names are the response's JSON keys exactly as written. Serializable lets the model travel
 * in a Bundle or Intent.
 */
package com.pelrono.dratanix.network.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Data of video/comments/get/: the comments of one video, newest first.
 */
public class JXCommentModel implements Serializable {
    public int video_id;
    public ArrayList<Comment> comments;

    public static class Comment implements Serializable {
        public int comment_id;
        public String nickname;
        public String avatar_url;
        /**
         * Holds the text of one comment, not a list.
         */
        public String comments;
        public String time;
    }
}
