/*
 * Holds a single EarlybirdFilter in the inherited listeners list and routes parameter changes to
 * it. notifyChanged accepts a class name, key and value, ignores any class name other than
 * EarlybirdFilter's simple name, and passes the key and value to setUniform. EarlybirdFilter's
 * constructor sets its shader locations, registers five texture defines, and registers one
 * "strength" uniform that starts at 1.
 */
package app.filter;

import app.filter2.FilterEffect;
import app.filter2.FilterEventSink;
import app.filter2.GlFilter;

/**
 * EarlybirdFilter 控件组
 */
public class FilterGroup extends FilterEventSink {


    // --------------------------------------- EarlybirdFilter start -----------------------------------------

    public FilterGroup() {
        super();
        // 初始化滤镜
        listeners.add(new EarlybirdFilter());
    }

    /**
     * 滤镜名
     */
    public static String getEarlybirdName() {
        return EarlybirdFilter.class.getSimpleName();
    }

    /**
     * 强度参数的 Key
     */
    public static String getStrengthKey() {
        return EarlybirdFilter.getStrengthParamName();
    }

    @Override
    public void notifyChanged(String clsName, String key, Object value) {
        // Calls equals on clsName, so a null class name throws. A typical call is
        // notifyChanged("EarlybirdFilter", "strength", 0.5f).
        if (clsName.equals(getEarlybirdName())) {
            // 只处理 EarlybirdFilter
            for (FilterEffect filterEffect : listeners) {
                String listenClsName = filterEffect.getClass().getSimpleName();
                // Matches on the simple class name, not instanceof, so only objects whose runtime
                // class is named exactly EarlybirdFilter are updated.
                if (listenClsName.equals(EarlybirdFilter.class.getSimpleName())) {
                    // 改变滤镜
                    EarlybirdFilter filter = (EarlybirdFilter) filterEffect;
                    filter.setUniform(key, value);
                }
            }
        }
    }


    public static class EarlybirdFilter extends FilterEffect {

        public EarlybirdFilter() {
            fragmentDir = GlFilter.shaderDir + "filter_earlybird";
            vertexDir = "earlybird";
            vertexAssetFile = null;
            fragmentAssetFile = GlFilter.fragmentShaderName;

            // earlybird filter operation
            attributeNames.add("curveTexture");
            // Each texture name goes into both attributeNames and defines, in the same order, and
            // the define maps the name to its image file.
            FilterParamUtil.addParam("curveTexture", "curve.png", defines);

            attributeNames.add("overlayTexture");
            FilterParamUtil.addParam("overlayTexture", "overlay.png", defines);

            attributeNames.add("vignetteTexture");
            FilterParamUtil.addParam("vignetteTexture", "vignette.png", defines);

            attributeNames.add("blowoutTexture");
            FilterParamUtil.addParam("blowoutTexture", "blowout.png", defines);

            attributeNames.add("mapTexture");
            FilterParamUtil.addParam("mapTexture", "map.png", defines);

            // uniformNames, uniformTypes and uniformValues are filled together, so the same index
            // in each describes one uniform. Here that is "strength" with initial value 1f.
            uniformNames.add(getStrengthParamName());
            uniformTypes.add(GlFilter.kindFirst);
            uniformValues.add(1f);
        }

        public static String getStrengthParamName() {
            return "strength";
        }
    }
}
