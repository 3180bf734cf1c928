/*
 * Wraps a key and value in a GlFilter.ShaderDefine and appends it to the list the caller passes
 * in.
 */
package app.filter;

import app.filter2.GlFilter;

import java.util.List;

/**
 * 滤镜参数工具类
 */
public final class FilterParamUtil {

    /**
     * 添加滤镜参数
     */
    public static void addParam(String key, String value, List<GlFilter.ShaderDefine> list) {
        GlFilter.ShaderDefine param = new GlFilter.ShaderDefine(key, value);
        list.add(param);
    }
}
