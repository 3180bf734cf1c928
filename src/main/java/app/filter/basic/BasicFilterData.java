/*
 * Defines a filter with one entry whose shader maps colours through a lookup-table image. The
 * constructor fills in the shader and adds the entry to the inherited entries list, which
 * DataGlFilter turns into one pass per entry. The table texture is attached only when onParamAdded
 * receives the matching parameter and filter names.
 */
package app.filter.basic;

import app.filter.data.FilterEvents;
import app.filter.data.GlFilter;

/**
 * A colour-lookup filter: one pass mapping each colour through a 512x512 lookup table image,
 * whose asset name comes as the parameter paramsKey() / KeyHolder.lookupImageKey().
 */
public class BasicFilterData extends FilterEvents {
    public GlFilter lookup = new GlFilter();

    public BasicFilterData() {
        lookup.name = "lookup";
        // The table is an 8x8 grid of 64x64 tiles, one tile per blue step; blue picks two
        // neighbouring tiles and red/green pick the texel inside them. For b = 0.5, blue = 31.5:
        // tile 31 sits at column 7, row 3 and tile 32 at column 0, row 4, and the two samples are
        // mixed half and half. The rg term adds half a texel and scales to 63/512, so samples stay
        // inside a tile.
        lookup.fragmentShader = ""
                + "precision mediump float;                                                   \n"
                + "varying vec2 textureCoordinate;                                            \n"
                + "uniform sampler2D inputTexture;                                            \n"
                + "uniform sampler2D lookupTexture;                                           \n"
                + "void main() {                                                              \n"
                + "    vec4 color = texture2D(inputTexture, textureCoordinate);               \n"
                + "    float blue = color.b * 63.0;                                           \n"
                + "    vec2 q1; q1.y = floor(floor(blue) / 8.0); q1.x = floor(blue) - q1.y * 8.0;\n"
                + "    vec2 q2; q2.y = floor(ceil(blue) / 8.0); q2.x = ceil(blue) - q2.y * 8.0; \n"
                + "    vec2 rg = 0.5 / 512.0 + (0.125 - 1.0 / 512.0) * color.rg;              \n"
                + "    vec4 c1 = texture2D(lookupTexture, q1 * 0.125 + rg);                   \n"
                + "    vec4 c2 = texture2D(lookupTexture, q2 * 0.125 + rg);                   \n"
                + "    gl_FragColor = vec4(mix(c1, c2, fract(blue)).rgb, color.a);            \n"
                + "}                                                                          \n";
        // Without this add, the entry never becomes a pass.
        entries.add(lookup);
    }

    public static String paramsKey() {
        return "lookup";
    }

    public static class KeyHolder {
        public static String lookupImageKey() {
            return "lookupImage";
        }
    }

    @Override
    public void onParamAdded(String paramName, String filterName, String filterFolder) {
        // Both names must match; any other pair is ignored and no texture is added. filterFolder
        // is passed as the texture's path.
        if (paramsKey().equals(paramName) && KeyHolder.lookupImageKey().equals(filterName)) {
            lookup.addTexture("lookupTexture", filterFolder);
        }
    }
}
