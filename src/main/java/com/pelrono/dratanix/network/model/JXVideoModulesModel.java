/*
 * Top-level grouping of one carousel module plus a list of video modules.
 */
package com.pelrono.dratanix.network.model;

import java.util.ArrayList;

//分级模块
//轮播
public class JXVideoModulesModel {
    public JXCarouselModuleModel carousel;
    public ArrayList<JXVideoModuleModel> modules;
}
