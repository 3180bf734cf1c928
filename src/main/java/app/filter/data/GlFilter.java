/*
 * Describes one shader filter: its inline shader sources or asset file names, its texture
 * parameters, and uniform names, types and values kept in parallel lists. getVertexSource and
 * getFragmentSource each try three sources of GLSL in order: inline code, then an asset read under
 * the filter's name, then a built-in pass-through shader. addTexture and setUniformValue change
 * the parameter lists. The two process methods hand back their input buffers unchanged.
 */
package app.filter.data;

import android.content.Context;
import android.text.TextUtils;

import app.filter.FilterEntries;
import app.gl.GlUtils;

import java.io.File;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * 滤镜数据
 */
public class GlFilter {

    /**
     * Directory prefix that ends in the platform separator, for example shader/ on Android.
     */
    public static String SHADER_DIR = new StringBuilder("shader").append(File.separator).toString();
    public static String DEFAULT_FRAGMENT_NAME = "fragment.glsl";

    public static Integer MODE_NONE = 0;
    public static Integer MODE_SINGLE = 1;
    public static Integer MODE_DOUBLE = 2;

    public String name;
    public String folder;

    // shader
    public String vertexShader = null;
    /**
     * When non-empty, this inline source takes precedence over fragmentShaderFile.
     */
    public String fragmentShader = null;

    // shader file path
    public String vertexShaderFile = null;
    /**
     * The asset path is resolved under the directory given by name, not by folder.
     */
    public String fragmentShaderFile = null;

    // texture param names
    public List<String> textureNames = new ArrayList<>();
    // texture params
    public List<TextureParam> textureParams = new ArrayList<>();
    // uniform names
    public List<String> uniformNames = new ArrayList<>();
    // uniform types
    public List<Integer> uniformTypes = new ArrayList<>();
    // uniform values
    public List<Object> uniformValues = new ArrayList<>();

    public boolean ready = false;


    /**
     * get vertex shader source code
     *
     * @param context
     * @return vertex shader source code
     */
    public String getVertexSource(Context context) {
        // TextUtils.isEmpty treats null and the empty string alike, so an empty inline source
        // falls through to the file and then to the default.
        if (!TextUtils.isEmpty(vertexShader)) {
            return vertexShader;
        }
        if (!TextUtils.isEmpty(vertexShaderFile)) {
            // Asset path is name plus separator plus file; for example, name blur and file v.glsl
            // read blur/v.glsl.
            return GlUtils.readAssetText(context, name + File.separator + vertexShaderFile);
        }
        // 没有顶点着色器时使用默认着色器
        return ""
                + "attribute vec4 aPosition;                                  \n"
                + "attribute vec4 aTextureCoord;                              \n"
                + "varying vec2 textureCoordinate;                            \n"
                + "void main() {                                              \n"
                + "    gl_Position = aPosition;                               \n"
                + "    textureCoordinate = aTextureCoord.xy;                  \n"
                + "}                                                          \n";
    }

    /**
     * get fragment shader
     * 首先使用成员中的着色器代码，如果没有就使用外部文件，还是没有，那么使用最简单的默认着色器
     * @param context
     * @return fragment shader source code
     */
    public String getFragmentSource(Context context) {
        // Same fallback order as the vertex source; the default samples inputTexture at the
        // textureCoordinate varying that the default vertex shader writes.
        if (!TextUtils.isEmpty(fragmentShader)) {
            return fragmentShader;
        }
        if (!TextUtils.isEmpty(fragmentShaderFile)) {
            return GlUtils.readAssetText(context, name + File.separator + fragmentShaderFile);
        }
        // 没有片段着色器时使用默认着色器
        return ""
                + "precision mediump float;                                       \n"
                + "varying vec2 textureCoordinate;                                \n"
                + "uniform sampler2D inputTexture;                                \n"
                + "void main() {                                                  \n"
                + "    gl_FragColor = texture2D(inputTexture, textureCoordinate); \n"
                + "}                                                              \n";
    }

    /**
     * 添加纹理
     *
     * @param filterName
     * @param filterPath
     */
    public void addTexture(String filterName, String filterPath) {
        // A null or empty name or path is ignored without error.
        if (TextUtils.isEmpty(filterName) || TextUtils.isEmpty(filterPath)) {
            return;
        }
        // The linear scan keeps textureNames free of duplicates; a repeated name keeps its first
        // path, and the later path is dropped.
        for (String tn : textureNames) {
            if (tn.equals(filterName)) {
                return;
            }
        }
        textureNames.add(filterName);
        // textureParams is handed to FilterEntries.addEntry together with the name and path; this
        // method does not add to that list itself.
        FilterEntries.addEntry(filterName, filterPath, textureParams);
    }

    /**
     * set uniform variable values
     *
     * @param name 着色器参数的名称
     * @param value
     */
    public void setUniformValue(String name, Object value) {
        // 遍历着色器参数
        for (int i = 0; i < uniformNames.size(); i++) {
            // name must be non-null, or equals throws. An unknown name changes nothing. Only the
            // first matching index is replaced, so uniformValues must be at least as long as
            // uniformNames.
            if (name.equals(uniformNames.get(i))) {
                uniformValues.set(i, value);
                break;
            }
        }
    }

    /**
     * 顶点数据处理, 默认直接返回顶点缓冲
     *
     * @param index
     * @param vertex
     * @param texture
     * @param width
     * @param height
     * @return buffer vertex buffer
     */
    public FloatBuffer processVertices(int index, FloatBuffer vertex, FloatBuffer texture, float width, float height) {
        // Returns the same vertex buffer and ignores index, texture and size.
        return vertex;
    }

    /**
     * 纹理坐标处理, 默认直接返回纹理坐标缓冲
     *
     * @param index 索引
     * @param vertex 顶点
     * @param texture 纹理坐标
     * @param width 播放宽度
     * @param height 播放高度
     * @return buffer texture coordinate buffer
     */
    public FloatBuffer processTextureCoords(int index, FloatBuffer vertex, FloatBuffer texture, float width, float height) {
        // Returns the same texture buffer and ignores index, vertex and size.
        return texture;
    }

    /**
     * Pairs a texture parameter name with its path; both fields stay public and mutable.
     */
    public static class TextureParam{
        public TextureParam(String name, String path){
            this.name = name;
            this.path = path;
        }
        public String name;
        public String path;
    }
}
