/*
 * Serializable record for one saved draft: an id, a title, the list of item models it holds, and a
 * checked flag. The drafts view sets that flag on every draft when manage mode starts and clears
 * it when manage mode ends.
 */
package com.pelrono.dratanix.module.symeLor.master.smart.drafts.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 草稿模型
 * */
public class JXDraftsModel implements Serializable {

    public int id;
    public String title;
    public ArrayList<JXMasterSimpleModel> models;

    public boolean checked = false;
    public int getId() {
        return this.id;
    }

    public String getTitle() {
        return this.title;
    }

    public ArrayList<JXMasterSimpleModel> getModels() {
        return this.models;
    }

    public boolean isChecked() {
        return this.checked;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setModels(ArrayList<JXMasterSimpleModel> arListModels) {
        this.models = arListModels;
    }
}
