/*
 * Serializable bag of app configuration values, held in public mutable fields with defaults for
 * paging, layout sizes, spacing and a scale factor. Callers read and write the fields directly.
 * The only logic is isActive, which lets the disabled flag override enabled.
 */
package com.pelrono.dratanix.managers.appConfigure;

import com.pelrono.dratanix.activitys.sort.model.JXSearchSortSettingModel;

import java.io.Serializable;
import java.util.ArrayList;

import markers.Level;

import app.prefs.BeautySettings;
import app.prefs.FrameRateMemory;

/**
 * AC App 配置参数。
 */
public class JXAppConfigureParam implements Serializable {


    public boolean flagD  = false;

    public boolean flagF = false;

    public boolean flagG = false;

    public boolean flagH = false;

    public boolean flagI= false;

    public int pageSize = 30;


    /**
     * 是否可用多条件排序,默认为false.
     */
    public boolean enabled = false;
    /**
     * 是否禁止,优先级高于 enabled.
     */
    public boolean disabled = false;


    /**
     * Has no initializer, so this stays null until a caller assigns a list.
     */
    public ArrayList<JXSearchSortSettingModel> sortSettings ;

    public FrameRateMemory settings;
    public int sortMode;
    @Level public  BeautySettings searchConfig ;


    public int sortOrder;

    public int maxItems = 30;

    //高度
    public int itemHeight = 45;

    public int columnCount = 11;

    public int rowCount =  8;

    //左右间距
    public int listPadding = 30;

    //间距
    public int spacing = 4;

    public int offset = 0;

    public boolean flagT = false;

    public boolean flagU = false;

    //比例尺
    public float scale = 0.2f;

    public int pageIndex = 0;

    public  int maxPages = 5;

    public int baseIndex = 0;

    public int startPage = 1;

    public boolean flagZ = false;



    /**
     * 已启用且未被禁止时为 true.
     */
    public boolean isActive(){
        // Example: enabled true and disabled true gives false, and the defaults (both false) also
        // give false; only enabled true with disabled false gives true.
        return this.enabled&&!this.disabled;
    }

}
