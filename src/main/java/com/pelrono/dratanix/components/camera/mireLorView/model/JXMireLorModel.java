/*
 * Holds one item's display and storage state as a plain Serializable bean, with public fields that
 * can be read and written directly or through the matching getters and setters. Only the name is
 * required at construction; every other field starts at its Java default, with locked and loaded
 * set to false explicitly.
 */
package com.pelrono.dratanix.components.camera.mireLorView.model;

import android.graphics.Bitmap;

import java.io.Serializable;

public class JXMireLorModel implements Serializable {

    public int mode;//工作模式
    public String name;//名称
    public boolean checked;
    public Object tag;//用于标记
    public boolean locked = false;
    public boolean loaded = false;//是否完成
    public Bitmap thumbnail;//缩略图
    public long timestamp;//时间
    public String title;//标题
    public String path;//存储地址
    public Bitmap preview;

    public JXMireLorModel(String name) {
        this.name = name;
    }

    /**
     * Builds a new instance from the argument, not from the receiver, so any instance can copy any
     * other. Fields are assigned one by one. The thumbnail and preview Bitmaps and the tag object
     * are shared references, so a change made to one of them through the copy also shows in the
     * original. A null argument throws NullPointerException at the getName call.
     */
    public JXMireLorModel copy(JXMireLorModel model) {
        JXMireLorModel copy = new JXMireLorModel(model.getName());
        copy.mode = model.mode;
        copy.name = model.name;
        copy.checked = model.checked;
        copy.tag = model.tag;
        copy.locked = model.locked;
        copy.loaded = model.loaded;
        copy.thumbnail = model.thumbnail;
        copy.timestamp = model.timestamp;
        copy.title = model.title;
        copy.preview = model.preview;
        copy.path = model.path;
        return copy;
    }

    public String getTitle() {
        return title;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public Object getTag() {
        return tag;
    }

    public int getMode() {
        return mode;
    }

    public String getPath() {
        return path;
    }

    public boolean isLocked() {
        return locked;
    }

    public Bitmap getPreview() {
        return preview;
    }

    public boolean isChecked() {
        return checked;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public String getName() {
        return name;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setPreview(Bitmap preview) {
        this.preview = preview;
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setName(String name) {
        this.name = name;
    }
}
