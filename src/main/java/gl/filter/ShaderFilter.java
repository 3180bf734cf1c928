/*
 * Runs one GLES shader pass. Its vertex and fragment sources, uniforms, textures and geometry
 * transforms all come from a single FilterEffect, or it uses a plain pass-through when none is
 * given. The constructor hands the sources to ImageFilter and then builds a UniformBinder against
 * the resulting programHandle. After that, onPreDraw pushes uniform values, onSizeChanged feeds
 * texel sizes, and releaseResources tears the binder down.
 */
package gl.filter;

import android.content.Context;
import android.text.TextUtils;
import render.ImageFilter;
import java.io.File;
import java.nio.FloatBuffer;
import app.filter2.FilterEffect;
import glutil.BufferUtils;

/**
 * 着色器滤镜类
 * 继承自ImageFilter，用于处理图像的着色器效果
 */
public class ShaderFilter extends ImageFilter {
    // 滤镜配置参数
    public FilterEffect filterParams;
    public UniformBinder uniformBinder;

    /**
     * 构造函数
     *
     * @param context 上下文
     * @param filters 滤镜配置
     */
    public ShaderFilter(Context context, FilterEffect filters) {
        // The fallback shaders copy aPosition to gl_Position and sample inputTexture at the
        // interpolated coordinate, drawing the input unchanged.
        super(
                context,
                (filters == null)
                        ? "attribute vec4 aPosition;                                  \nattribute vec4 aTextureCoord;                              \nvarying vec2 textureCoordinate;                            \nvoid main() {                                              \n    gl_Position = aPosition;                               \n    textureCoordinate = aTextureCoord.xy;                  \n}                                                          \n"
                        : filters.loadVertexSource(context),
                (filters == null)
                        ? "precision mediump float;                                       \nvarying vec2 textureCoordinate;                                \nuniform sampler2D inputTexture;                                \nvoid main() {                                                  \n    gl_FragColor = texture2D(inputTexture, textureCoordinate); \n}                                                              \n"
                        : filters.loadFragmentSource(context)
        );

        this.filterParams = filters;
        // The binder is built after super so programHandle is already set. Its constructor uploads
        // textures and bindLocations queries uniform locations, so construction needs a current GL
        // context on the calling thread.
        if (filterParams != null) {
            this.uniformBinder = new UniformBinder(context, this, filterParams, filterParams.fragmentDir);
            this.uniformBinder.bindLocations(this.programHandle);
        }
    }

    /**
     * 从assets目录加载着色器代码
     *
     * @param context 上下文
     * @param baseDir 基础目录
     * @param name    文件名
     * @return 着色器代码
     */
    public static String loadShaderFromAssets(
            Context context, String baseDir, String name) {
        // An empty baseDir or name throws IllegalArgumentException; otherwise the asset path is
        // baseDir, then File.separator, then name.
        if (TextUtils.isEmpty(baseDir) || TextUtils.isEmpty(name)) {
            throw new IllegalArgumentException("shader is empty!");
        }
        return BufferUtils.readAsset(context, baseDir + File.separator + name);
    }

    /**
     * 预绘制操作
     */
    @Override
    public void onPreDraw() {
        super.onPreDraw();
        if (uniformBinder != null) {
            uniformBinder.applyUniforms();
        }
    }

    @Override
    public void onSizeChanged(final int width, final int height) {
        // The output size is stored here directly and forwarded to the binder, whose texel sizes
        // become 1/width and 1/height.
        this.outputWidth = width;
        this.outputHeight = height;
        if (uniformBinder != null) {
            this.uniformBinder.setOutputSize(width, height);
        }
    }

    /**
     * 释放资源
     */
    @Override
    public void releaseResources() {
        super.releaseResources();
        // Nulling the binder makes later onPreDraw and onSizeChanged calls skip uniform work
        // instead of touching released state.
        if (uniformBinder != null) {
            uniformBinder.release();
            uniformBinder = null;
        }
    }

    @Override
    public FloatBuffer transformVertices(
            int orientation,
            FloatBuffer transformPositions,
            FloatBuffer position,
            float scaleX,
            float scaleY) {
        // Without a FilterEffect, both transform methods return the transformPositions buffer they
        // were given.
        if (filterParams != null) {
            return filterParams.transformVertices(orientation, transformPositions, position, scaleX, scaleY);
        }
        return transformPositions;
    }

    @Override
    public FloatBuffer transformTexCoords(
            int orientation,
            FloatBuffer transformPositions,
            FloatBuffer texPositions,
            float extraState,
            float extraState1) {
        if (filterParams != null) {
            return filterParams.transformTexCoords(orientation, transformPositions, texPositions, extraState, extraState1);
        }
        return transformPositions;
    }
}
