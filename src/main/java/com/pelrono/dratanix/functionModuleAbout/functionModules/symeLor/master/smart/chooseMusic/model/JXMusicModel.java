/*
 * Serializable record of one audio file: where it lives (path and url), its size, name, duration,
 * modification time, author and type, plus a playback position. The constructor sets only url,
 * path and duration. Every other field keeps its Java default (0 or null) until a setter assigns
 * it, and position starts explicitly at 0. The fields are public, so callers can also bypass the
 * getters and setters.
 */
package com.pelrono.dratanix.functionModuleAbout.functionModules.symeLor.master.smart.chooseMusic.model;

import java.io.Serializable;

//音频实体类
public class JXMusicModel implements Serializable {

    public int type;
    public String path;//文件路径
    public long size ;//文件长度
    public String name;//文件名
    public long duration;//文件时长
    public long modifiedTime;//文件最后一次修改时间
    public String author;//文件作者
    public long position = 0;//音乐当前播放位置
    public String url;//音乐url

    /**
     * Size, name, modified time, author and type must be set afterwards through setters or field
     * writes. Otherwise getName returns null, which the dialog view would show as the name.
     */
    public JXMusicModel(String url, String path, long duration) {
        this.url = url;
        this.path = path;
        this.duration = duration;
    }

    public int getType() {
        return type;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    public String getName() {
        return name;
    }

    public long getDuration() {
        return duration;
    }

    public long getModifiedTime() {
        return modifiedTime;
    }

    public String getAuthor() {
        return author;
    }

    public long getPosition() {
        return position;
    }

    public String getUrl() {
        return url;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setModifiedTime(long modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
