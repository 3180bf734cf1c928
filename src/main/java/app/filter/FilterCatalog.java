/*
 * Registers one Earlybird filter and routes parameter changes to it. The constructor puts an
 * EarlybirdFilter into the inherited entries list, and that filter's constructor sets up its
 * shader, five texture slots and one float parameter. onParamSet passes a key and value on only
 * when the effect id equals that class's simple name.
 */
package app.filter;

import app.filter.data.BaseFilter;
import app.filter.data.FilterEvents;
import app.filter.data.GlFilter;

/**
 * 滤镜集合。
 */
public class FilterCatalog extends FilterEvents {
  public FilterCatalog() {
    entries.add(new EarlybirdFilter());
  }

  public static String getFilterName() {
    // Resolves to "EarlybirdFilter", the id that onParamSet compares against.
    return EarlybirdFilter.class.getSimpleName();
  }

  public static String getDefaultStrengthKey() {
    return EarlybirdFilter.getStrengthKey();
  }

  /**
   * 滤镜参数
   */
  public static class EarlybirdFilter extends BaseFilter {
    public EarlybirdFilter() {
      shaderName = GlFilter.SHADER_DIR + "filter_earlybird";
      effect = "earlybird";
      vertexName = null;
      fragmentName = GlFilter.DEFAULT_FRAGMENT_NAME;

      // Each key is added to textureKeys in the same order as its TextureParam is appended to
      // textureEntries, so the two lists stay aligned by position.
      textureKeys.add("curveTexture");
      FilterEntries.addEntry("curveTexture", "curve.png", textureEntries);
      textureKeys.add("overlayTexture");
      FilterEntries.addEntry("overlayTexture", "overlay.png", textureEntries);
      textureKeys.add("vignetteTexture");
      FilterEntries.addEntry("vignetteTexture", "vignette.png", textureEntries);
      textureKeys.add("blowoutTexture");
      FilterEntries.addEntry("blowoutTexture", "blowout.png", textureEntries);
      textureKeys.add("mapTexture");
      FilterEntries.addEntry("mapTexture", "map.png", textureEntries);

      // floatKeys, floatModes and floatValues are parallel lists; position 0 is strength, with a
      // default of 1.0.
      floatKeys.add("strength");
      floatModes.add(GlFilter.MODE_SINGLE);
      floatValues.add(1.0f);
    }

    public static String getStrengthKey() {
      return "strength";
    }
  }

  @Override
  public void onParamSet(
      String effectId,
      String key,
      Object filterParam) {

    if (effectId.equals(FilterCatalog.this.getFilterName())) {
      for (final GlFilter filter : entries) {
        // Entries are matched by simple class name, so only EarlybirdFilter instances reach the
        // cast below.
        if (filter.getClass().getSimpleName()
            .equals(FilterCatalog.EarlybirdFilter.class.getSimpleName())) {
          ((EarlybirdFilter) filter).setParam(key,
              filterParam);
        }
      }
    }
  }
}
