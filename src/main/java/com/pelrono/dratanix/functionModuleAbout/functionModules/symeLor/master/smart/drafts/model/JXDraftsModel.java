/*
 * Holds one draft as a serializable record: an id, a title, the list of item models it contains,
 * and the selected flag that the drafts view sets on every draft when edit mode changes.
 */
package com.pelrono.dratanix.functionModuleAbout.functionModules.symeLor.master.smart.drafts.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 草稿实体类
 *
 */
public class JXDraftsModel implements Serializable {
    /**
     * 草稿ID
     */
    public int id;

    /**
     * 草稿标题
     */
    public String title;

    /**
     * 模型的选择状态
     */
    public boolean selected = false;

    /**
     * 草稿包含的条目列表
     */
    public ArrayList<JXMasterSimpleModel> models;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Returns the stored list itself, so changes made by the caller affect this draft; the value
     * is null until setModels is called.
     */
    public ArrayList<JXMasterSimpleModel> getModels() {
        return models;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setModels(ArrayList<JXMasterSimpleModel> models) {
        this.models = models;
    }
}
