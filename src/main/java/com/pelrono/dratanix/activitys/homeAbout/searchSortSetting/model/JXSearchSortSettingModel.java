/*
 * One entry in the search sort list: a display title and its position in the order, serializable
 * as a whole.
 */
package com.pelrono.dratanix.activitys.homeAbout.searchSortSetting.model;

import java.io.Serializable;

/**
 * 搜索排序设置数据模型
 */

public class JXSearchSortSettingModel implements Serializable {

    public String title; // 标题
    public int sortIndex; // 排序索引

}
