/*
 * Describes one GL shader filter: where its vertex and fragment shader text comes from, plus lists
 * of attributes, defines and uniforms. Each load method takes inline source first, then an asset
 * file under its directory, then a built-in pass-through shader. The uniform name and value lists
 * are matched by index, so setUniform can only replace a value whose name is already registered.
 * addAttribute records each name once and hands it to FilterParamUtil, which fills the defines
 * list. Both transform methods return their input buffer unchanged.
 */
package app.filter2;

import android.content.Context;
import android.text.TextUtils;

import app.filter.FilterParamUtil;
import app.gl.GlUtils;

import java.io.File;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

public class GlFilter {
    public static class ShaderDefine {
        public String name;
        public String value;

        public ShaderDefine(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }

    /**
     * Built once as "shader" plus the platform separator, for example "shader/" on Android.
     */
    public static String shaderDir = new StringBuilder("shader")
            .append(File.separator)
            .toString();
    public static  String fragmentShaderName = "fragment.glsl";
    public static Integer kindNone = 0;
    public static Integer kindFirst = 1;
    public static Integer kindSecond = 2;


    public String fragmentDir;
    public String vertexDir;


    public String vertexSource = null;
    public String fragmentSource = null;
    public String vertexAssetFile = null;
    public String fragmentAssetFile = null;

    /**
     * 属性变量名
     */
    public List<String> attributeNames;

    /**
     * Filled by addAttribute through FilterParamUtil.addParam rather than directly.
     */
    public List<ShaderDefine> defines;

    /**
     * uniform 变量名
     */
    public List<String> uniformNames;

    /**
     * uniform 变量类型
     */
    public List<Integer> uniformTypes;

    /**
     * uniform 变量值
     */
    public List<Object> uniformValues;

    public boolean dirty;



    public GlFilter() {
        this.attributeNames = new ArrayList<>();
        this.defines = new ArrayList<>();
        this.uniformNames = new ArrayList<>();
        this.uniformTypes = new ArrayList<>();
        this.uniformValues = new ArrayList<>();
        this.dirty = false;
    }

    public String loadFragmentSource(Context ctx) {
        // TextUtils.isEmpty treats null and "" alike, so an empty inline source falls through to
        // the asset file.
        if(!TextUtils.isEmpty(this.fragmentSource)) {
            return this.fragmentSource;
        }
        if(!TextUtils.isEmpty(this.fragmentAssetFile)) {
            // The path is fragmentDir, a separator, then the file name, for example "fx" and
            // "blur.glsl" give "fx/blur.glsl".
            return GlUtils.readAssetText(ctx, this.fragmentDir + File.separator + this.fragmentAssetFile);
        }
        // The fallback copies inputTexture at textureCoordinate unchanged, and its varying name
        // matches the default vertex shader.
        return "precision mediump float;                                       \n" +
                "varying vec2 textureCoordinate;                                \n" +
                "uniform sampler2D inputTexture;                                \n" +
                "void main() {                                                  \n" +
                "    gl_FragColor = texture2D(inputTexture, textureCoordinate); \n" +
                "}                                                              \n";
    }

    public String loadVertexSource(Context ctx) {
        if(!TextUtils.isEmpty(this.vertexSource)) {
            return this.vertexSource;
        }
        if(!TextUtils.isEmpty(this.vertexAssetFile)) {
            return GlUtils.readAssetText(ctx, this.vertexDir + File.separator + this.vertexAssetFile);
        }
        // Passes the position through and forwards only the xy of aTextureCoord to the fragment
        // stage.
        return "attribute vec4 aPosition;                                  \n" +
                "attribute vec4 aTextureCoord;                              \n" +
                "varying vec2 textureCoordinate;                            \n" +
                "void main() {                                              \n" +
                "    gl_Position = aPosition;                               \n" +
                "    textureCoordinate = aTextureCoord.xy;                  \n" +
                "}                                                          \n";
    }

    /**
     * frameWidth, recyle, mirror and flip are ignored here, and the caller gets back the same
     * buffer object.
     */
    public FloatBuffer transformVertices(int frameWidth, FloatBuffer vertices, FloatBuffer recyle, float mirror, float flip) {
        return vertices;
    }

    public FloatBuffer transformTexCoords(int frameWidth, FloatBuffer texcoords, FloatBuffer recyle, float mirror, float flip) {
        return texcoords;
    }

    public void setUniform(String name, Object val) {
        // A linear search. uniformNames and uniformValues must stay the same length, because a
        // match at index i writes uniformValues at i. An unknown name is ignored silently, and a
        // null name throws NullPointerException.
        for (int i = 0; i < this.uniformNames.size(); i++) {
            if (name.equals(this.uniformNames.get(i))) {
                this.uniformValues.set(i, val);
                return;
            }
        }
    }

    public void addAttribute(String name, String source) {
        // A null or empty name or source is ignored without any change.
        if (name == null || name.length() == 0 || source == null || source.length() == 0) {
            return;
        }
        // A repeated name is dropped, so the source given first is the one kept in defines.
        for (String s : this.attributeNames) {
            if (s.equals(name)) {
                return;
            }
        }
        this.attributeNames.add(name);
        FilterParamUtil.addParam(name, source, this.defines);
    }
}
