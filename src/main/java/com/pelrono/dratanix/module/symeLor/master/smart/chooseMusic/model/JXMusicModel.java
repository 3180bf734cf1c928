/*
 * Holds the description of one audio track as public fields with matching getters and setters. It
 * is Serializable, so a track can be passed on in serialized form. The chooser views read its
 * name, duration and path to show and play the track.
 */
package com.pelrono.dratanix.module.symeLor.master.smart.chooseMusic.model;

import java.io.Serializable;

public class JXMusicModel implements Serializable {
    public int type;
    public String path;
    public long fileSize;
    public String name;
    public long duration;
    public long createTime;
    public String author;
    /**
     * Starts at 0 for every new instance, and only the setter changes it here.
     */
    public long playPosition = 0;
    public String uri;

    /**
     * Sets only the uri, path and duration. type, fileSize and createTime stay 0, and name and
     * author stay null until their setters run.
     */
    public JXMusicModel(String uri, String path, long duration) {
        this.uri = uri;
        this.path = path;
        this.duration = duration;
    }

    public int getType() {
        return type;
    }

    public String getPath() {
        return path;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getName() {
        return name;
    }

    public long getDuration() {
        return duration;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getAuthor() {
        return author;
    }

    public long getPlayPosition() {
        return playPosition;
    }

    public String getUri() {
        return uri;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setPlayPosition(long playPosition) {
        this.playPosition = playPosition;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }
}
