/*
 * Serializable carousel module whose toVideoModuleModel copies index and module, sets module_type
 * to "2", and converts each carousel item in list order.
 */
package com.pelrono.dratanix.network.model;

import java.io.Serializable;
import java.util.ArrayList;

public class JXCarouselModuleModel implements Serializable {
    public String module;//分级模块
    public int index;//分级模块列表排序
    public ArrayList<JXCarouselModel> data;

    public JXVideoModuleModel toVideoModuleModel(){
        JXVideoModuleModel videoModuleModel = new JXVideoModuleModel();

        videoModuleModel.index = index;
        videoModuleModel.module = module;
        videoModuleModel.module_type = "2";
        // A null data list leaves videos null, while an empty list gives an empty videos list.
        if(data != null) {
            videoModuleModel.videos = new ArrayList<JXVideoModel>();
            for (JXCarouselModel model : data) {
                JXVideoModel videoModel = model.toVideoModel();
                videoModuleModel.videos.add(videoModel);
            }
        }
        return  videoModuleModel;
    }
}
