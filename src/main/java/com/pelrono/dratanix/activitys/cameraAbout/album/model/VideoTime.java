/*
 * Holds one video's name, date, duration, frame rate and size. It can be filled either from
 * explicit values or from a json-smart JSONObject. Implementing Serializable lets it be passed
 * whole wherever Java serialization is used.
 */
package com.pelrono.dratanix.activitys.cameraAbout.album.model;

import java.io.Serializable;

import net.minidev.json.JSONObject;

public class VideoTime implements Serializable {
    public String videoName;
    public long realDate;
    public long videoTime;
    public String videoFps;
    public String videoWidth;
    public String videoHeight;


    /**
     * The argument order is videoFps, videoHeight, videoWidth, so height comes before width,
     * unlike the field order. Swapping them at a call site silently exchanges the two dimensions.
     */
    public VideoTime(String videoName, long realDate, long videoTime, String videoFps, String videoHeight, String videoWidth) {
        this.videoName = videoName;
        this.realDate = realDate;
        this.videoTime = videoTime;
        this.videoFps = videoFps;
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
    }

    public VideoTime(JSONObject json) {
        // A null json leaves every field at its default: null strings and 0 longs. Each key is
        // read in its own try, so a bad value, such as a non-String name, leaves only that field
        // unset and the rest still load.
        if (json != null) {
            try {
                this.videoName = (String) json.get("videoName");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // The value must be a Number. A null or String value throws, is caught,
                // and realDate stays 0. videoTime below must be an Integer, else it stays 0.
                this.realDate = ((Number) json.get("realDate")).longValue();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                this.videoTime = (int) json.get("videoTime");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                this.videoFps = (String) json.get("videoFps");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                this.videoWidth = (String) json.get("videoWidth");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                this.videoHeight = (String) json.get("videoHeight");
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    public VideoTime() {

    }

}
