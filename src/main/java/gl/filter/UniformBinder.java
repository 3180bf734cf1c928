/*
 * Feeds one FilterEffect's uniform values and texture images into a single GLES program. The
 * constructor uploads one texture per define. bindLocations must then run once to cache each
 * uniform's location, type and value by name. applyUniforms, called before each draw, pushes those
 * cached values and binds the textures. release deletes the textures and drops the parameters,
 * after which applyUniforms must not run.
 */
package gl.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import app.filter2.FilterEffect;
import glutil.BufferUtils;
import glutil.GlLogger;

public class UniformBinder {

    public static final String TAG = "b";

    /**
     * The four maps are keyed by uniform or attribute name and are filled only by bindLocations.
     */
    public HashMap<String, Integer> textureLocations = new HashMap<>();
    public HashMap<String, Integer> uniformLocations = new HashMap<>();
    public HashMap<String, Integer> uniformTypes = new HashMap<>();
    public HashMap<String, Object> uniformValues = new HashMap<>();

    public int texelWidthLocation = -1;
    public int texelHeightLocation = -1;

    /**
     * Texel sizes stay at 1 until setOutputSize runs.
     */
    public float texelWidth = 1;
    public float texelHeight = 1;

    public String assetDir;

    public FilterEffect params;
    public int[] textureIds;

    public final WeakReference<ShaderFilter> filterRef;

    public UniformBinder(Context context, ShaderFilter filter, FilterEffect params, String assetDir) {
        this.filterRef = new WeakReference<>(filter);
        this.assetDir = assetDir;
        this.params = params;

        loadTextures(context);
    }

    public final void loadTextures(Context context) {
        // 如果没有定义纹理的话 跳过
        if (params.defines == null || params.defines.size() == 0) {
            return;
        }
        // textureIds is indexed like params.defines. Each image is read from assetDir/value,
        // uploaded, then recycled, so only the GL texture remains. A failed load stores -1, which
        // applyUniforms and release skip.
        this.textureIds = new int[params.defines.size()];
        for (int i = 0; i < params.defines.size(); i++) {
            FilterEffect.ShaderDefine define = params.defines.get(i);

            Bitmap bitmap = BufferUtils.loadBitmap(context, this.assetDir + File.separator + define.value);

            if (bitmap != null) {
                this.textureIds[i] = BufferUtils.loadTexture(bitmap);
                bitmap.recycle();
            } else {
                GlLogger.error("Error", "openGL - loading uniformData Error");
                this.textureIds[i] = -1;
            }
        }
    }

    /**
     * 从 program 中获取各变量的位置
     */
    public void bindLocations(int program) {
        if (program == -1 || params == null) {
            return;
        }
        // 如果有动态变化 使用带 offset 的渲染器
        if (params.dirty) {
            // When params.dirty is set, the program's texelWidthOffset and texelHeightOffset
            // uniforms are looked up; otherwise the -1 locations make applyUniforms skip them.
            texelWidthLocation = GLES20.glGetUniformLocation(program, "texelWidthOffset");
            texelHeightLocation = GLES20.glGetUniformLocation(program, "texelHeightOffset");
        } else {
            texelWidthLocation = -1;
            texelHeightLocation = -1;
        }
        // uniformNames, uniformTypes and uniformValues are parallel lists read at the same index,
        // so they must have equal lengths.
        for (int i = 0; i < params.uniformNames.size(); i++) {
            String name = params.uniformNames.get(i);
            int location = GLES20.glGetUniformLocation(program, name);
            uniformLocations.put(name, location);
            uniformTypes.put(name, params.uniformTypes.get(i));
            uniformValues.put(name, params.uniformValues.get(i));
        }
        for (int i = 0; i < params.attributeNames.size(); i++) {
            String name = params.attributeNames.get(i);
            // Attribute names are resolved with glGetUniformLocation and later matched against
            // define names when textures are bound.
            int location = GLES20.glGetUniformLocation(program, name);
            textureLocations.put(name, location);
        }
    }

    /**
     * 设置当前的变量值
     */
    public void applyUniforms() {
        for (int i = 0; i < params.uniformNames.size(); ++i) {
            String name = params.uniformNames.get(i);
            // Unboxing the cached location throws NullPointerException if bindLocations never ran
            // for this name. Each value must match its type: Integer for kindNone, Float for
            // kindFirst, a 16-float array for kindSecond; anything else throws ClassCastException.
            int location = uniformLocations.get(name);
            Object value = uniformValues.get(name);
            Integer type = uniformTypes.get(name);
            if (type == FilterEffect.kindNone) {
                GLES20.glUniform1i(location, (Integer) value);
            } else if (type == FilterEffect.kindFirst) {
                GLES20.glUniform1f(location, (Float) value);
            } else if (type == FilterEffect.kindSecond) {
                GLES20.glUniformMatrix4fv(location, 1, false, (float[]) value, 0);
            }
        }
        // 如果开启了像素着色器 使用附带动态属性的顶点着色器
        if (texelWidthLocation != -1) {
            GLES20.glUniform1f(texelWidthLocation, texelWidth);
        }
        if (texelHeightLocation != -1) {
            GLES20.glUniform1f(texelHeightLocation, texelHeight);
        }
        // Define i is bound on texture unit i + 1, and only when its name has a cached location
        // and its texture loaded.
        if (textureIds != null && params != null) {
            for (int i = 0; i < params.defines.size(); i++) {
                for (int k = 0; k < textureLocations.size(); k++) {
                    Integer location = textureLocations.get(params.defines.get(i).name);
                    if (location != null && textureIds[i] != -1) {
                        BufferUtils.setUniformTexture(location, textureIds[i], i + 1);
                    }
                }
            }
        }
    }

    public void setOutputSize(int width, int height) {
        // This is float division: width 1280 gives about 0.00078, and width 0 gives Infinity
        // rather than an exception.
        this.texelWidth = 1f / width;
        this.texelHeight = 1f / height;
    }

    public void release() {
        // Afterwards params and uniformValues are null, so applyUniforms would throw; ShaderFilter
        // nulls its reference right after calling this.
        this.params = null;
        this.uniformValues.clear();
        this.uniformValues = null;
        if (textureIds != null && textureIds.length > 0) {
            for (int textureId : textureIds) {
                if (textureId != -1) {
                    GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
                }
            }
            this.textureIds = null;
        }
        if (filterRef.get() != null) {
            filterRef.clear();
        }
    }
}
