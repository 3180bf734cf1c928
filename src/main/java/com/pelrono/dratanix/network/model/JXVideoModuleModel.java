/*
 * Serializable group of videos with a module name, a sort index and a module_type string;
 * JXCarouselModuleModel sets that string to "2".
 */
package com.pelrono.dratanix.network.model;

import java.io.Serializable;
import java.util.ArrayList;

public class JXVideoModuleModel implements Serializable {
    public String module;//分级模块
    public int index;//分级模块列表排序
    public String module_type;
    public ArrayList<JXVideoModel> videos;
}
