/*
 * Holds metadata for one recorded video: a name, two long values and the frame rate, width and
 * height kept as strings. An instance can be built empty, from explicit values, or from a JSON
 * object. In the JSON case each field is read in its own try block, so a missing or wrongly typed
 * entry leaves only that field at its default. After construction, only the name can be changed.
 */
package com.pelrono.dratanix.activitys.cameraPage.album.model;

import java.io.Serializable;

import net.minidev.json.JSONObject;

public class VideoTime implements Serializable {

    private long mRealDate;
    private long mVideoTime;
    private String mVideoName;
    private String mVideoFps;
    private String mVideoWidth;
    private String mVideoHeight;


    public long getRealDate() { return mRealDate; }

    public String getVideoFps() { return mVideoFps; }

    public String getVideoHeight() { return mVideoHeight; }

    public String getVideoName() { return mVideoName; }

    public long getVideoTime() { return mVideoTime; }

    public String getVideoWidth() { return mVideoWidth; }

    public void setVideoName(String videoName) {
        mVideoName = videoName;
    }

    public VideoTime(){}

    /**
     * The parameters take height before width, which is the reverse of the field order; callers
     * must pass them in this order.
     */
    public VideoTime(String videoName,long realData,long videoTime,String fps,String height ,String width){
        mVideoName = videoName;
        mRealDate = realData;
        mVideoTime = videoTime;
        mVideoFps = fps;
        mVideoHeight = height;
        mVideoWidth = width;
    }

    /**
     * Reads keys named exactly like the fields. A null object leaves every field at its default.
     */
    public VideoTime(JSONObject dataInfo){
        if(dataInfo!=null){
            try{
                // A missing key gives null. A non-String value throws, is printed, and leaves the
                // name null.
                mVideoName = (String) dataInfo.get("mVideoName");
            }catch (Exception e){
                e.printStackTrace();
            }

            try{
                // The value may be any Number (Integer or Long). A missing key or a non-numeric
                // value leaves 0.
                mRealDate = ((Number) dataInfo.get("mRealDate")).longValue();
            }catch (Exception e){
                e.printStackTrace();
            }
            try{
                // Only an Integer value unboxes through this cast. A Long or missing entry throws
                // inside the try and leaves mVideoTime at 0.
                mVideoTime = (int) dataInfo.get("mVideoTime");
            }catch (Exception e){
                e.printStackTrace();
            }

            try{
                mVideoFps = (String) dataInfo.get("mVideoFps");
            }catch (Exception e){
                e.printStackTrace();
            }
            try{
                mVideoWidth = (String) dataInfo.get("mVideoWidth");
            }catch (Exception e){
                e.printStackTrace();
            }
            try{
                mVideoHeight = (String) dataInfo.get("mVideoHeight");
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

}
